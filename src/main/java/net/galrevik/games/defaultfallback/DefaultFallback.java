/*
 * Fallback game whose lifecycle calls (load, unload, getInstance, getNewGamePlayer) reach their
 * targets through lazily linked method handles instead of direct calls. The static initializer
 * fills the constant, string and name tables, in that order. Each private site method builds a
 * CallSite on first use by calling a bootstrap-shaped static method of this class, caches the
 * outcome in a Linkage slot, and invokes the site's target exactly. The bootstrap step reads an
 * entry from names, splits it into owner, member name, kind marker and descriptor, and looks up a
 * method or field handle. Linkage stores either the linked value or the LinkageError, so a failed
 * link fails the same way on every later call.
 */
package net.galrevik.games.defaultfallback;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.Game;

public class DefaultFallback extends Game {
  /**
   * Decoded strings read through constants; strings[constants[0]] is the separator that bootstrap
   * splits entries on.
   */
  private static String[] strings;

  /**
   * Call-site entries; bootstrap parses the site name as an index into this array.
   */
  private static String[] names;

  /**
   * Small indices used instead of literals; every other table is sized and indexed through it, so
   * it must be filled first.
   */
  private static int[] constants;

  /**
   * Field types for accessor entries, picked by the index in an entry's fourth part.
   */
  private static Class[] classes;

  public static DefaultFallback instance;

  static {
    // initStrings and initNames both index through constants, and initNames copies from strings,
    // so a different order would hit a null array.
    initConstants();
    initStrings();
    initNames();
  }

  private static void initConstants() {
    // Seven slots; constants[1], [2] and [3] are the lengths of one, three and two spaces, so 1, 3
    // and 2.
    constants = new int[7];
    constants[0] = (0x10 ^ 0x71) & ~(0x4B ^ 0x2A);
    constants[1] = " ".length();
    constants[2] = "   ".length();
    constants[3] = "  ".length();
    constants[4] = 0x92 ^ 0x96;
    constants[5] = 0xF2 ^ 0xB8 ^ 0xE4 ^ 0xAB;
    constants[6] = 0xAA ^ 0xA2;
  }

  @Override
  public void unload() {
    // Passes null as the argument, so the unload target receives no instance.
    unloadSite(null);
  }

  /**
   * Builds the player directly; its receiver-plus-UUID shape matches the type that
   * newGamePlayerSite expects from its target.
   */
  public DefaultFallBackGamePlayer getNewGamePlayer_2(UUID uuid) {
    return new DefaultFallBackGamePlayer(uuid);
  }

  private static String decryptDes(String paramString1, String paramString2) {
    try {
      // Hashes the key string, keeps the first constants[6] digest bytes as the DES key, then
      // decrypts the Base64-decoded input; constants[3] is 2, which is Cipher.DECRYPT_MODE.
      SecretKeySpec secretKeySpec = new SecretKeySpec(
          Arrays.copyOf(MessageDigest.getInstance("").digest(paramString2.getBytes(StandardCharsets.UTF_8)),
              constants[6]),
          "DES");
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(constants[3], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception exception) {
      // Any failure, from the digest lookup to bad padding, is printed and becomes null, so the
      // table slot holds null rather than the call throwing.
      exception.printStackTrace();
      return null;
    }
  }

  public static DefaultFallback getInstance() {
    // Links through slot 2; the target takes no arguments and must return exactly DefaultFallback
    // for invokeExact.
    return getInstanceSite();
  }

  private static void initStrings() {
    // Sized by constants[4]; the writes below fill indices constants[0], [1], [3] and [2].
    strings = new String[constants[4]];
    strings[constants[0]] = decryptDes("", "");
    strings[constants[1]] = decryptDes("", "");
    strings[constants[3]] = decodeXor("",
        "");
    strings[constants[2]] = decryptDesEmpty("", "");
  }

  /**
   * Base64-decodes the first argument, then XORs each char with the key chars in a cycle starting
   * at key index constants[0]; with key "ab" and a start of 0, input chars pair with a, b, a, b.
   * An empty key throws ArithmeticException as soon as there is a character to decode.
   */
  private static String decodeXor(String paramString1, String paramString2) {
    paramString1 = new String(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8)),
        StandardCharsets.UTF_8);
    StringBuilder stringBuilder = new StringBuilder();
    char[] arrayOfChar = paramString2.toCharArray();
    int i = constants[0];
    for (char c : paramString1.toCharArray())
      stringBuilder.append((char) (c ^ arrayOfChar[i++ % arrayOfChar.length]));
    return String.valueOf(stringBuilder);
  }

  @Override
  public void load(GameAPI gameAPI) {
    // Passes this to the slot-3 site, which has the same (DefaultFallback) to void type as unload
    // but its own cell.
    loadSite(this);
  }

  private static void initNames() {
    // Each of the three entries is copied from strings, so a null left by a failed decrypt carries
    // over; classes gets one slot, holding this class.
    names = new String[constants[2]];
    names[constants[3]] = strings[constants[1]];
    names[constants[0]] = strings[constants[3]];
    names[constants[1]] = strings[constants[2]];
    classes = new Class[constants[1]];
    classes[constants[0]] = DefaultFallback.class;
  }

  // Resolves a call site from an encoded "owner, name, kind, descriptor" entry.
  private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
    try {
      // String.split treats the separator as a regex.
      String[] bootstrap = names[Integer.parseInt(name)].split(strings[constants[0]]);
      Class<?> clazz = Class.forName(bootstrap[constants[0]]);
      name = bootstrap[constants[1]];
      MethodHandle methodHandle = null;
      // The length of the third part, not its content, picks the handle kind: longer than
      // constants[3] means a field accessor, otherwise a method.
      int num = bootstrap[constants[2]].length();
      if (num > constants[3]) {
        Class typeLookup;
        boolean typeCheck = (num == constants[2]);
        // Field entries hold an index into classes, not a descriptor; lengths constants[2], [4]
        // and [5] pick an instance getter, a static getter and an instance setter, and any other
        // length a static setter.
        typeLookup = classes[Integer.parseInt(bootstrap[constants[3]])];
        if (typeCheck) {
          methodHandle = lookup.findGetter(clazz, name, typeLookup);
        } else if (num == constants[4])
          methodHandle = lookup.findStaticGetter(clazz, name, typeLookup);
        else if (num == constants[5])
          methodHandle = lookup.findSetter(clazz, name, typeLookup);
        else
          methodHandle = lookup.findStaticSetter(clazz, name, typeLookup);
      } else {
        MethodType methodDesc;
        boolean bool = (num == constants[3]);
        // For methods the fourth part is a JVM descriptor such as (Ljava/util/UUID;)V, resolved
        // with this class's loader; length constants[3] selects a virtual handle, whose type gains
        // the receiver as its first parameter, and a shorter length a static one.
        methodDesc = MethodType.fromMethodDescriptorString(bootstrap[constants[3]], DefaultFallback.class.getClassLoader());
        if (bool) {
          methodHandle = lookup.findVirtual(clazz, name, methodDesc);
        } else {
          methodHandle = lookup.findStatic(clazz, name, methodDesc);
        }
      }
      // The target is fixed for good, and callers cache the site in a Linkage cell, so a slot that
      // links once is not linked again.
      return new ConstantCallSite(methodHandle);
    } catch (Exception exception) {
      // Linkage.site rejects this null with ClassCastException, which it wraps in
      // BootstrapMethodError.
      exception.printStackTrace();
      return null;
    }
  }

  private static String decryptDesEmpty(String paramString1, String paramString2) {
    try {
      // Same flow as decryptDes, but the whole digest is the key and the algorithm names come from
      // this method's own literals, not DES.
      SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(paramString2.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(constants[3], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(paramString1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }

  @Override
  public void register() {

  }

  @Override
  public AbstractGamePlayer getNewGamePlayer(UUID uuid) {
    // The slot-4 target's DefaultFallBackGamePlayer is returned widened to AbstractGamePlayer.
    return newGamePlayerSite(this, uuid);
  }

  private static void unloadSite(DefaultFallback fallback) {
    Object site;
    Linkage cell = Linkage.cells.get(0);
    // A null cell means no attempt is stored yet; either the site or the LinkageError is kept.
    if (cell == null) {
      try {
        site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFallbackType());
        // keep stores only into an empty slot, so when threads race they all use the first stored
        // cell.
        cell = Linkage.keep(0, site, (LinkageError) null);
      } catch (LinkageError err) {
        cell = Linkage.keep(0, (Object) null, err);
      }
    }
    try {
      // cell.get rethrows a stored LinkageError, so every later call fails the same way and
      // linking is not retried.
      site = cell.get();
      MethodHandle mh;
      mh = ((CallSite) site).getTarget();
      // Linkage.site has already checked the target type against voidFallbackType, which
      // invokeExact requires exactly.
      mh.invokeExact(fallback);
    } catch (Throwable thr) {
      // pass rethrows the throwable unchanged, checked ones included.
      throw Linkage.pass(thr);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage cell = Linkage.cells.get(1);
    if (cell == null) {
      try {
        MethodHandle handle;
        // Finds a static method of this class with signature (Lookup, String, MethodType) to
        // CallSite under the name given here, cached in slot 1 so every site shares one handle.
        handle = MethodHandles.lookup().findStatic(DefaultFallback.class, "", bootstrapType());
        cell = Linkage.keep(1, handle, (LinkageError) null);
      } catch (ReflectiveOperationException err) {
        // Reflective failures become the matching LinkageError so they fit the cell;
        // NoSuchMethodException becomes NoSuchMethodError.
        cell = Linkage.keep(1, (Object) null, Linkage.failure(err));
      } catch (LinkageError err) {
        cell = Linkage.keep(1, (Object) null, err);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    // The order matches the lookup, name and type that Linkage.site passes to the bootstrap
    // handle.
    Class[] arrayOfClass1 = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, arrayOfClass1);
  }

  private static MethodType voidFallbackType() {
    Class[] arrayOfClass1 = {DefaultFallback.class};
    return MethodType.methodType(void.class, arrayOfClass1);
  }

  private static DefaultFallback getInstanceSite() {
    Linkage cell = Linkage.cells.get(2);
    if (cell == null) {
      try {
        Object site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            getInstanceType());
        cell = Linkage.keep(2, site, (LinkageError) null);
      } catch (LinkageError err) {
        cell = Linkage.keep(2, (Object) null, err);
      }
    }
    try {
      // invokeExact accepts the cast only if the target returns exactly DefaultFallback.
      return (DefaultFallback) ((CallSite) cell.get()).getTarget().invokeExact();
    } catch (Throwable thr) {
      throw Linkage.pass(thr);
    }
  }

  private static MethodType getInstanceType() {
    Class[] arrayOfClass1 = {};
    return MethodType.methodType(DefaultFallback.class, arrayOfClass1);
  }

  private static void loadSite(DefaultFallback fallback) {
    Object site;
    // Slot 3: the same lazy link and rethrow pattern as unloadSite.
    Linkage cell = Linkage.cells.get(3);
    if (cell == null) {
      try {
        site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFallbackType());
        cell = Linkage.keep(3, site, (LinkageError) null);
      } catch (LinkageError err) {
        cell = Linkage.keep(3, (Object) null, err);
      }
    }
    try {
      site = cell.get();
      MethodHandle mh;
      mh = ((CallSite) site).getTarget();
      mh.invokeExact(fallback);
    } catch (Throwable thr) {
      throw Linkage.pass(thr);
    }
  }

  private static DefaultFallBackGamePlayer newGamePlayerSite(DefaultFallback fallback, UUID uniqueId) {
    Object site;
    // Slot 4: the same pattern, with a two-argument target that returns the player.
    Linkage cell = Linkage.cells.get(4);
    if (cell == null) {
      try {
        site = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newGamePlayerType());
        cell = Linkage.keep(4, site, (LinkageError) null);
      } catch (LinkageError err) {
        cell = Linkage.keep(4, (Object) null, err);
      }
    }
    try {
      site = cell.get();
      MethodHandle mh;
      mh = ((CallSite) site).getTarget();
      return (DefaultFallBackGamePlayer) mh.invokeExact(fallback, uniqueId);
    } catch (Throwable thr) {
      throw Linkage.pass(thr);
    }
  }

  private static MethodType newGamePlayerType() {
    // The receiver comes first, then the UUID, as a virtual handle for a UUID-taking method on
    // this class would require.
    Class[] arrayOfClass1 = {DefaultFallback.class, UUID.class};
    return MethodType.methodType(DefaultFallBackGamePlayer.class, arrayOfClass1);
  }

  /**
   * Holds one link attempt's outcome, a value or a LinkageError.
   */
  private static final class Linkage {
    /**
     * One slot per lazily linked item: 0 unload, 1 bootstrap handle, 2 getInstance, 3 load, 4 new
     * player.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);

    final Object value;

    final LinkageError error;

    Linkage(Object paramObject, LinkageError paramLinkageError) {
      this.value = paramObject;
      this.error = paramLinkageError;
    }

    static Linkage keep(int paramInt, Object paramObject, LinkageError paramLinkageError) {
      // A stored cell is never replaced; the re-read returns whichever cell now holds the slot.
      cells.compareAndSet(paramInt, null, new Linkage(paramObject, paramLinkageError));
      return cells.get(paramInt);
    }

    Object get() {
      if (this.error != null)
        throw this.error;
      return this.value;
    }

    static Object site(MethodHandle paramMethodHandle, Object... paramVarArgs) {
      try {
        // Calls the bootstrap with lookup, name and type, then accepts only a CallSite whose
        // target type equals paramVarArgs[2], the requested type.
        Object object = paramMethodHandle.invokeWithArguments(paramVarArgs);
        if (!(object instanceof CallSite))
          throw new ClassCastException();
        CallSite callSite = (CallSite) object;
        if (!callSite.getTarget().type().equals(paramVarArgs[2]))
          throw new WrongMethodTypeException();
        return object;
      } catch (Error error) {
        // Errors pass through as they are, so a LinkageError from the bootstrap is not wrapped
        // twice.
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle paramMethodHandle, Object... paramVarArgs) {
      try {
        if (paramMethodHandle.type().parameterCount() < 2 || paramMethodHandle
            .type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        MethodHandle methodHandle = MethodHandles.identity((Class<?>) paramVarArgs[2]);
        return methodHandle.invoke(paramMethodHandle.invokeWithArguments(paramVarArgs));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static LinkageError failure(ReflectiveOperationException paramReflectiveOperationException) {
      // An existing LinkageError cause is reused; otherwise the exception type picks the error,
      // and later checks override the IncompatibleClassChangeError default.
      if (paramReflectiveOperationException.getCause() instanceof LinkageError)
        return (LinkageError) paramReflectiveOperationException.getCause();
      LinkageError linkageError = new IncompatibleClassChangeError(paramReflectiveOperationException.getMessage());
      if (paramReflectiveOperationException instanceof IllegalAccessException)
        linkageError = new IllegalAccessError(paramReflectiveOperationException.getMessage());
      if (paramReflectiveOperationException instanceof NoSuchMethodException)
        linkageError = new NoSuchMethodError(paramReflectiveOperationException.getMessage());
      if (paramReflectiveOperationException instanceof NoSuchFieldException)
        linkageError = new NoSuchFieldError(paramReflectiveOperationException.getMessage());
      // The chained cause is the root cause when there is one, else the exception itself.
      linkageError.initCause((paramReflectiveOperationException.getCause() == null) ? paramReflectiveOperationException : paramReflectiveOperationException.getCause());
      return linkageError;
    }

    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      // The unchecked cast lets a checked Throwable leave a method that declares none; the
      // RuntimeException return type only lets callers write throw pass(...).
      throw (T) throwable;
    }
  }
}
