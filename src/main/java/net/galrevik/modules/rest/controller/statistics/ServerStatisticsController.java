/*
 * Serves three GET endpoints under the controller's base path: a map of version statistics, an
 * online player count and a registered player count. Each endpoint calls a chain of private static
 * helpers, and these do not call their targets directly. Each helper resolves a CallSite once
 * through a bootstrap method, stores it in a shared array of Linkage cells and then calls the
 * target with invokeExact. The bootstrap reads an owner class, a member name and a descriptor from
 * callSiteNames. The static initializer fills that table from the ints and strings tables, in that
 * order.
 */
package net.galrevik.modules.rest.controller.statistics;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayerManager;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;
import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestParam;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.rest.controller.RestRequestController;
import net.galrevik.modules.serverstatistics.ServerStatisticsModule;
import net.galrevik.modules.serverstatistics.versions.VersionStatistics;

import org.bson.Document;

@RestController(
    path = "core/statistics/server/"
)
public class ServerStatisticsController extends RestRequestController {
  /**
   * Serves GET at the versions sub-path, guarded by its own permission string; force is an
   * optional request parameter.
   */
  @RequestMapping(
      additionalPath = "versions",
      requestType = RequestType.GET,
      permission = "system.web.statistics.versions"
  )
  public Document versions(@RequestParam(parameterName = "force", required = false) boolean force) {
    // The force flag goes unchanged to the target resolved for getVersions, together with the
    // VersionStatistics taken from the module; what the flag changes depends on that target.
    HashMap<Integer, Integer> versionMap = getVersions(getVersionStatistics(getModule()), force);
    Document document = new Document();
    // Each map entry becomes one field of the document, with the key turned into a String by toKey
    // because Document keys are strings; the lambda changes the captured document and ignores
    // putDocument's return value.
    forEachEntry(versionMap, (key, value) -> {
          putDocument(document, toKey(key), value);
        }
    );
    // The document holds one field per map entry, so an empty map gives an empty document.
    return document;
  }

  @RequestMapping(
      additionalPath = "onlinecount",
      requestType = RequestType.GET,
      permission = "system.web.statistics.onlinecount"
  )
  public int onlineCount() {
    // The chain runs from cloud API to player manager to promise to awaited result to int; the
    // cast throws ClassCastException if the awaited value is not an Integer.
    return toInt((Integer) awaitResult(getOnlinePromise(getPlayerManager(getCloudApi()))));
  }

  @RequestMapping(
      additionalPath = "registeredCount",
      requestType = RequestType.GET,
      permission = "system.web.statistics.registeredCount"
  )
  public int registeredCount() {
    // Same shape as onlineCount, but every helper here uses its own cells (12 to 16), so these
    // call sites are resolved separately even where their method types match onlineCount's.
    return toRegisteredInt((Integer) awaitRegisteredResult(getRegisteredPromise(getRegisteredPlayerManager(getRegisteredCloudApi()))));
  }

  /**
   * Decoded string table; bootstrap uses entry 0 as the separator for splitting call site entries,
   * and entries 1 to 12 are copied into callSiteNames.
   */
  private static String[] strings;

  /**
   * Small integer constants used as array sizes, indexes, the cipher mode and the length markers
   * that bootstrap compares, so this table must be filled before anything else reads it.
   */
  private static int[] ints;

  private static void initInts() {
    // Fourteen slots cover every index from 0 to 13 that the rest of the class reads.
    ints = new int[14];
    ints[0] = (0x88 ^ 0xB4) & ~(0x1F ^ 0x23);
    ints[1] = " ".length();
    ints[2] = "   ".length();
    ints[3] = "  ".length();
    ints[4] = 0x44 ^ 0x40;
    ints[5] = 0xB1 ^ 0xB4;
    ints[6] = 172 + 47 - 41 + 22 ^
        22 + 27 - -2 + 145;
    ints[7] = 0xA6 ^ 0xA0;
    ints[8] = 0x4E ^ 0x45;
    ints[9] = 0x94 ^ 0x93;
    ints[10] = 0x69 ^ 0x26 ^ (0x65 ^ 0x23);
    ints[11] = 0xB2 ^ 0xB8;
    ints[12] = 0xBA ^ 0xB2;
    ints[13] = 0xCE ^ 0xC3;
  }

  /**
   * Field type table that bootstrap indexes when it builds getter or setter handles; it is
   * allocated at the end of initCallSiteNames.
   */
  private static Class[] classes;

  private static void initStrings() {
    // The size comes from ints[13], and entries 0 to 12 are assigned below, so that value must be
    // at least 13 or an ArrayIndexOutOfBoundsException is thrown during class initialization.
    strings = new String[ints[13]];
    // Entry 0 goes through the XOR routine and becomes the separator that bootstrap splits on.
    strings[0] = decryptXor("", "");
    strings[1] = decryptDes("",
        "");
    strings[2] = decryptXor("",
        "");
    strings[3] = decryptDes("",
        "");
    strings[4] = decryptDes("",
        "");
    strings[5] = decryptXor("",
        "");
    strings[6] = decryptDesTruncated("",
        "");
    strings[7] = decryptDes("",
        "");
    strings[8] = decryptDesTruncated("",
        "");
    strings[9] = decryptDes("",
        "");
    strings[10] = decryptDesTruncated("",
        "");
    strings[11] = decryptXor("",
        "");
    strings[12] = decryptDes("",
        "");
  }

  /**
   * One entry per call site id; bootstrap parses its String argument as an integer index into this
   * array.
   */
  private static String[] callSiteNames;
  static {
    // Order matters: initStrings sizes its array and seeds the XOR index from ints, and
    // initCallSiteNames copies from strings.
    initInts();
    initStrings();
    initCallSiteNames();
  }

  private static void initCallSiteNames() {
    // The table is sized from ints[6], and its twelve entries go to positions read from ints
    // rather than in sequence, so each strings entry lands at the id its call site uses.
    callSiteNames = new String[ints[6]];
    callSiteNames[ints[1]] = strings[1];
    callSiteNames[ints[7]] = strings[2];
    callSiteNames[ints[8]] = strings[3];
    callSiteNames[ints[9]] = strings[4];
    callSiteNames[ints[10]] = strings[5];
    callSiteNames[ints[11]] = strings[6];
    callSiteNames[ints[0]] = strings[7];
    callSiteNames[ints[12]] = strings[8];
    callSiteNames[ints[3]] = strings[9];
    callSiteNames[ints[4]] = strings[10];
    callSiteNames[ints[2]] = strings[11];
    callSiteNames[ints[5]] = strings[12];
    // classes is allocated last and is not filled here.
    classes = new Class[ints[0]];
  }

  /**
   * Base64-decodes the input, reads the bytes as UTF-8 and XORs each char with a key char chosen
   * by index modulo key length. For example, a 3-char key and an index of 4 select keyChars[1].
   */
  private static String decryptXor(String obj, String key) {
    obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

    StringBuilder sb = new StringBuilder();

    char[] keyChars = key.toCharArray();

    // The index starts at ints[0], so the first key character used depends on that constant.
    int i = ints[0];
    for (char c : obj.toCharArray()) {
      sb.append((char) (c ^ keyChars[i % keyChars.length]));
      i++;
    }

    return String.valueOf(sb);
  }

  /**
   * Hashes the key with the named digest, uses the hash bytes as the secret key, then
   * Base64-decodes and runs the cipher. Any failure is printed and null is returned, so the
   * strings entry is left null.
   */
  private static String decryptDes(String obj, String key) {
    try {
      byte[] shaKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
      SecretKeySpec keySpec = new SecretKeySpec(shaKey, "");
      Cipher cipher = Cipher.getInstance("");
      // The cipher mode constant comes from ints[3], the same entry bootstrap uses as its
      // method/field length threshold.
      cipher.init(ints[3], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Works like decryptDes, except that the digest is cut to ints[12] bytes before use as a DES
   * key. A DES key needs 8 bytes of material, so the cut length has to supply at least that.
   */
  private static String decryptDesTruncated(String obj, String key) {
    try {
      byte[] tmp = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

      byte[] realDes = Arrays.copyOf(tmp, ints[12]);

      SecretKeySpec keySpec = new SecretKeySpec(realDes, "DES");
      Cipher cipher = Cipher.getInstance("DES");
      // Failures here are also printed and turned into a null return, not thrown.
      cipher.init(ints[3], keySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  // Resolves the call site whose owner, name and descriptor are encoded in callSiteNames
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
      throws IllegalAccessException, NoSuchMethodException {

    try {
      // The pieces are the owner class name, the member name, a marker whose length picks the kind
      // of lookup, and either a method descriptor or an index into classes.
      String[] split = callSiteNames[Integer.parseInt(s)].split(strings[0]);

      // Class.forName uses this class's defining loader, so the owner must be visible to it.
      Class<?> classIn = Class.forName(split[ints[0]]);

      String name = split[ints[1]];
      MethodHandle methodHandle = null;

      int length = split[ints[2]].length();
      // A marker length up to ints[3] means a method: equal selects findVirtual and shorter
      // selects findStatic. Longer markers select field access.
      if (length <= ints[3]) {
        // The descriptor is parsed with this class's loader, so every type it names must load
        // there.
        MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], ServerStatisticsController.class.getClassLoader());
        if (length == ints[3]) {
          methodHandle = lookup.findVirtual(classIn, name, methodDesc);
        }
        else {
          methodHandle = lookup.findStatic(classIn, name, methodDesc);
        }
      }
      else {
        // For fields, the type is taken from classes by index instead of being parsed from text.
        Class fieldClass = classes[Integer.parseInt(split[ints[3]])];
        // A length of ints[2] gives an instance getter, ints[4] a static getter, ints[5] an
        // instance setter, and any other length a static setter.
        if (length == ints[2]) {
          methodHandle = lookup.findGetter(classIn, name, fieldClass);
        }
        else if (length == ints[4]) {
          methodHandle = lookup.findStaticGetter(classIn, name, fieldClass);
        }
        else if (length == ints[5]) {
          methodHandle = lookup.findSetter(classIn, name, fieldClass);
        }
        else {
          methodHandle = lookup.findStaticSetter(classIn, name, fieldClass);
        }
      }
      // A ConstantCallSite's target never changes, so the resolved member stays fixed for the life
      // of the cell.
      return new ConstantCallSite(methodHandle);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // Errors are printed and null returned. Linkage.site then sees a non-CallSite, throws
    // ClassCastException and wraps it in BootstrapMethodError.
    return null;
  }

  /**
   * Holds either a resolved value or the LinkageError from resolving it, so a failed resolution is
   * rethrown on every later call instead of being retried.
   */
  private static final class Linkage {
    /**
     * There are 17 cells for ids 0 to 16. Cell 1 holds the bootstrap handle and each other cell
     * holds one helper's CallSite.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
    final Object value;
    final LinkageError error;

    Linkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet from null means the first stored result wins when threads race; a later result
     * is dropped, and every caller returns what the cell holds.
     */
    static Linkage keep(final int cell, final Object value, final LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the stored error, if there is one, so callers never receive a value from a failed
     * cell.
     */
    Object get() {
      if (error != null) throw this.error;
      return value;
    }

    /**
     * Calls the bootstrap with lookup, name and type, then checks that it returned a CallSite
     * whose target type equals the requested type in arguments[2].
     */
    static Object site(final MethodHandle bootstrap, final Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
        return made;
      } catch (final Error error) {
        throw error;
      } catch (final Throwable reason) {
        throw new BootstrapMethodError(reason);
      }
    }

    /**
     * Requires a bootstrap with at least two parameters and Lookup first, calls it, and passes the
     * result through an identity handle for the class in arguments[2], which checks it against
     * that type.
     */
    static Object constant(final MethodHandle bootstrap, final Object... arguments) {
      try {
        if ((bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class))
          throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (final Error error) {
        throw error;
      } catch (final Throwable reason) {
        throw new BootstrapMethodError(reason);
      }
    }

    /**
     * Turns a reflective exception into the matching LinkageError. IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and any
     * other becomes IncompatibleClassChangeError; a cause that is already a LinkageError is
     * returned as is.
     */
    static LinkageError failure(final ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
      if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
      if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
      // The cause is the exception's own cause when it has one, otherwise the exception itself.
      error.initCause(exception.getCause() == null ? exception : exception.getCause());
      return error;
    }

    /**
     * The unchecked generic cast lets a checked Throwable from invokeExact leave without being
     * wrapped or declared. It never returns; the RuntimeException return type only lets callers
     * write throw.
     */
    static <T extends Throwable> RuntimeException pass(final Throwable exception) throws T {
      throw (T)exception;
    }
  }

  /**
   * Each helper follows the same pattern: read its cell, resolve once, store a LinkageError if
   * resolving fails, then call the target. invokeExact needs the call's static types to equal
   * getVersionsType exactly, so changing a parameter type or the HashMap cast leads to
   * WrongMethodTypeException.
   */
  private static HashMap getVersions(final VersionStatistics p0, final boolean p1) {
    Linkage linked = Linkage.cells.get(0);
    // Two threads can both find the cell empty and both resolve; keep ensures only one result is
    // kept.
    if (linked == null) try {
      linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", getVersionsType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(0, null, error);
    }
    try {
      // Exceptions thrown by the target reach the endpoint unchanged through pass.
      return (HashMap)((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Resolved once into cell 1 and shared by every helper. Reflective failures go through
   * Linkage.failure, so the stored error is always a LinkageError.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) try {
      linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerStatisticsController.class, "", bootstrapType()), null);
    }
    catch (final ReflectiveOperationException exception) {
      linked = Linkage.keep(1, null, Linkage.failure(exception));
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(1, null, error);
    }
    return (MethodHandle)linked.get();
  }

  /**
   * Must match bootstrap's signature, (Lookup, String, MethodType) returning CallSite, or
   * findStatic fails.
   */
  private static MethodType bootstrapType() {
    final Class<?>[] classes = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, classes);
  }

  /**
   * Site type for cell 0: (VersionStatistics, boolean) returning HashMap.
   */
  private static MethodType getVersionsType() {
    final Class<?>[] classes = {VersionStatistics.class, boolean.class};
    return MethodType.methodType(HashMap.class, classes);
  }

  /**
   * Uses cell 2; the VersionStatistics cast gives invokeExact the return type that
   * getVersionStatisticsType declares.
   */
  private static VersionStatistics getVersionStatistics(final ServerStatisticsModule p0) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) try {
      linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", getVersionStatisticsType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(2, null, error);
    }
    try {
      return (VersionStatistics)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType getVersionStatisticsType() {
    final Class<?>[] classes = {ServerStatisticsModule.class};
    return MethodType.methodType(VersionStatistics.class, classes);
  }

  /**
   * Uses cell 3. It takes no arguments, matching the empty parameter list in getModuleType.
   */
  private static ServerStatisticsModule getModule() {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) try {
      linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", getModuleType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(3, null, error);
    }
    try {
      return (ServerStatisticsModule)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType getModuleType() {
    final Class<?>[] classes = {};
    return MethodType.methodType(ServerStatisticsModule.class, classes);
  }

  /**
   * Uses cell 4. The call is a bare statement because the site type returns void, and any cast
   * would change the type invokeExact checks.
   */
  private static void forEachEntry(final HashMap p0, final BiConsumer p1) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) try {
      linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", forEachEntryType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(4, null, error);
    }
    try {
      ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType forEachEntryType() {
    final Class<?>[] classes = {HashMap.class, BiConsumer.class};
    return MethodType.methodType(void.class, classes);
  }

  /**
   * Uses cell 5, with parameters typed exactly Document, String and Object to match
   * putDocumentType.
   */
  private static Document putDocument(final Document p0, final String p1, final Object p2) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) try {
      linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", putDocumentType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(5, null, error);
    }
    try {
      return (Document)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType putDocumentType() {
    final Class<?>[] classes = {Document.class, String.class, Object.class};
    return MethodType.methodType(Document.class, classes);
  }

  /**
   * Uses cell 6. The parameter is Object, so the map's Integer keys are passed widened to Object,
   * as the site type requires.
   */
  private static String toKey(final Object p0) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) try {
      linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", toKeyType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(6, null, error);
    }
    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType toKeyType() {
    final Class<?>[] classes = {Object.class};
    return MethodType.methodType(String.class, classes);
  }

  /**
   * Uses cell 7. It shares intType with toRegisteredInt but has its own cell, so each is resolved
   * separately.
   */
  private static int toInt(final Integer p0) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) try {
      linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", intType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(7, null, error);
    }
    try {
      return (int)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Site type (Integer) returning int, used by cells 7 and 12.
   */
  private static MethodType intType() {
    final Class<?>[] classes = {Integer.class};
    return MethodType.methodType(int.class, classes);
  }

  /**
   * Uses cell 8; the explicit Object cast is needed so that invokeExact sees an Object return
   * type.
   */
  private static Object awaitResult(final ICommunicationPromise p0) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) try {
      linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", awaitType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(8, null, error);
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType awaitType() {
    final Class<?>[] classes = {ICommunicationPromise.class};
    return MethodType.methodType(Object.class, classes);
  }

  /**
   * Uses cell 9; playerPromiseType is shared with getRegisteredPromise in cell 14.
   */
  private static ICommunicationPromise getOnlinePromise(final ICloudPlayerManager p0) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) try {
      linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", playerPromiseType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(9, null, error);
    }
    try {
      return (ICommunicationPromise)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType playerPromiseType() {
    final Class<?>[] classes = {ICloudPlayerManager.class};
    return MethodType.methodType(ICommunicationPromise.class, classes);
  }

  /**
   * Uses cell 10; getPlayerManagerType is shared with cell 15.
   */
  private static ICloudPlayerManager getPlayerManager(final ICloudAPI p0) {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) try {
      linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", getPlayerManagerType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(10, null, error);
    }
    try {
      return (ICloudPlayerManager)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType getPlayerManagerType() {
    final Class<?>[] classes = {ICloudAPI.class};
    return MethodType.methodType(ICloudPlayerManager.class, classes);
  }

  /**
   * Uses cell 11. It takes no arguments, and getCloudApiType is shared with cell 16.
   */
  private static ICloudAPI getCloudApi() {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) try {
      linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", getCloudApiType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(11, null, error);
    }
    try {
      return (ICloudAPI)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  private static MethodType getCloudApiType() {
    final Class<?>[] classes = {};
    return MethodType.methodType(ICloudAPI.class, classes);
  }

  /**
   * Uses cell 12; its site type is the same as toInt's.
   */
  private static int toRegisteredInt(final Integer p0) {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) try {
      linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", intType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(12, null, error);
    }
    try {
      return (int)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Uses cell 13; its site type is the same as awaitResult's.
   */
  private static Object awaitRegisteredResult(final ICommunicationPromise p0) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) try {
      linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", awaitType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(13, null, error);
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Uses cell 14, resolved separately from getOnlinePromise's cell 9.
   */
  private static ICommunicationPromise getRegisteredPromise(final ICloudPlayerManager p0) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) try {
      linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", playerPromiseType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(14, null, error);
    }
    try {
      return (ICommunicationPromise)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Uses cell 15, resolved separately from getPlayerManager's cell 10.
   */
  private static ICloudPlayerManager getRegisteredPlayerManager(final ICloudAPI p0) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) try {
      linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", getPlayerManagerType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(15, null, error);
    }
    try {
      return (ICloudPlayerManager)((CallSite)linked.get()).getTarget().invokeExact(p0);
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }

  /**
   * Uses cell 16, the last cell, so an array of 17 cells is exactly enough for ids 0 to 16.
   */
  private static ICloudAPI getRegisteredCloudApi() {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) try {
      linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),"", getCloudApiType()), null);
    }
    catch (final LinkageError error) {
      linked  = Linkage.keep(16, null, error);
    }
    try {
      return (ICloudAPI)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (final Throwable e) {
      throw Linkage.pass(e);
    }
  }
}
