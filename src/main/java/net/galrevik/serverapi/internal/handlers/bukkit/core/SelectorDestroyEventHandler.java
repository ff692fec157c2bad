/*
 * Handles a selector-destroy event by fetching a core object, deriving a listener provider from it
 * and registering a callback that, when run, receives the event's player, its selector and the
 * event itself. Each of those steps goes through a private static helper that links a CallSite
 * once into its own slot of Linkage.cells and then calls its target with invokeExact. The static
 * initialiser fills ints, then strings, then specs, and createCallSite reads these tables, plus
 * classes, to resolve owner class, member name and member kind. Linking is lazy, so no slot is
 * resolved until its helper is first called.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.core;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;

/**
 * Both handleEvent overloads reach their work through call sites held in Linkage.cells rather than
 * through direct calls.
 */
public class SelectorDestroyEventHandler extends BukkitEventHandler {

    /**
     * Indexed through ints and filled by initStrings; initSpecs copies its slots into specs, so it
     * must be filled before initSpecs runs.
     */
    private static String strings[];

    static {
        // Order matters: initStrings and initSpecs index ints, and initSpecs reads strings, so
        // swapping these calls would read a null array.
        initInts();
        initStrings();
        initSpecs();
    }

    /**
     * Each entry is one spec string that createCallSite splits into parts; the slot used is chosen
     * by parsing the call-site name as an integer.
     */
    private static String specs[];

    private static void initSpecs() {
        // Array length is ints[6]; each assignment maps a strings slot to a different specs slot,
        // so the two arrays are not in the same order.
        specs = new String[ints[6]];
        specs[ints[2]] = strings[ints[1]];
        specs[ints[0]] = strings[ints[3]];
        specs[ints[7]] = strings[ints[2]];
        specs[ints[4]] = strings[ints[4]];
        specs[ints[8]] = strings[ints[5]];
        specs[ints[1]] = strings[ints[8]];
        specs[ints[5]] = strings[ints[7]];
        specs[ints[3]] = strings[ints[6]];
        // Sized by ints[0]; createCallSite reads field types from this array by index.
        classes = new Class[ints[0]];
    }

    private static Class<?> classes[];

    /**
     * Casts the generic event, so any other Event subtype throws ClassCastException before any
     * linking; the call then goes through slot 0.
     */
    @Override
    public void handleEvent(Event event) {
        __invokeHandleEvent(this, (SelectorDestroyEvent) event);
    }

    // Resolves a call site from an encoded spec: owner class, member name, kind and descriptor or type index
    private static CallSite createCallSite(MethodHandles.Lookup caller, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The spec slot comes from the call-site name parsed as a decimal integer; a
            // non-numeric name throws NumberFormatException, which the catch below turns into a
            // printed stack trace and a null result.
            String[] spec = specs[Integer.parseInt(name)].split(strings[ints[0]]);
            Class<?> clazz = Class.forName(spec[ints[0]]);
            String memberName = spec[ints[1]];
            MethodHandle handle = null;
            // Only the length of the kind part matters, not its characters: length 2 (ints[3])
            // means a virtual method, any shorter length a static method, length 3 (ints[2]) an
            // instance getter, ints[4] a static getter, ints[5] an instance setter, and any other
            // length falls through to a static setter.
            int kind = spec[ints[2]].length();
            if (kind <= ints[3]) {
                // Method kinds parse part ints[3] as a JVM descriptor, resolving named types with
                // this class's loader; for example "(Ljava/lang/String;)V" gives the MethodType
                // (String)void.
                MethodType methodType = MethodType.fromMethodDescriptorString(spec[ints[3]], SelectorDestroyEventHandler.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = caller.findVirtual(clazz, memberName, methodType);
                } else {
                    handle = caller.findStatic(clazz, memberName, methodType);
                }
            } else {
                // Field kinds reuse part ints[3] as a decimal index into classes instead of a
                // descriptor.
                Class<?> fieldType = classes[Integer.parseInt(spec[ints[3]])];
                if (kind == ints[2]) {
                    handle = caller.findGetter(clazz, memberName, fieldType);
                } else if (kind == ints[4]) {
                    handle = caller.findStaticGetter(clazz, memberName, fieldType);
                } else if (kind == ints[5]) {
                    handle = caller.findSetter(clazz, memberName, fieldType);
                } else {
                    handle = caller.findStaticSetter(clazz, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes its target permanently, so each slot resolves its member
            // only once.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Small constant table used as array sizes, array indices and the cipher mode; its values come
     * from string lengths and XOR expressions.
     */
    private static int ints[];

    private static void initInts() {
        ints = new int[10];
        ints[0] = ((0x86 ^ 0xAC) & ~(0x8 ^ 0x22));
        // ints[1], ints[2] and ints[3] are 1, 3 and 2, the lengths of one-, three- and two-space
        // strings; the kind checks in createCallSite rely on these values.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = (0x12 ^ 0x16);
        ints[5] = (0xC ^ 0x52) ^ (0x13 ^ 0x48);
        ints[6] = (0x89 ^ 0x81);
        ints[7] = (0x4A ^ 0x1E) ^ (0xED ^ 0xBE);
        ints[8] = (0xBB ^ 0xBD);
        ints[9] = (0xDC ^ 0xB4) ^ (0x46 ^ 0x27);
    }

    private static void initStrings() {
        // Sized by ints[9]; each slot is decoded with one of three schemes, so the scheme chosen
        // for a slot must match how its data was produced.
        strings = new String[ints[9]];
        strings[ints[0]] = decryptDefault("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptDefault("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[8]] = decryptDefault("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[6]] = decryptXor("", "");
    }

    /**
     * Base64-decodes the data into UTF-8 text, then XORs character i with the key character at
     * index (ints[0] + i) modulo the key length, cycling through the key. It has no catch, so bad
     * Base64 input throws instead of returning null.
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        int n = ints[0];
        char[] toCharArray;
        int length = (toCharArray = data.toCharArray()).length;
        int i = ints[0];
        while (i < length) {
            int c = toCharArray[i];
            stringBuilder.append((char) (c ^ chars[n % chars.length]));
            ++n;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String data, String key) {
        try {
            // The key is the digest of the UTF-8 key text, truncated or zero-padded by
            // Arrays.copyOf to ints[6] bytes, and used as a DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays
                    .copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as decryptDes but uses the whole digest as the key, with no
     * truncation.
     */
    private static String decryptDefault(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Arguments are evaluated innermost first, so the core, the BukkitCore view and the listener
     * provider resolve in that order before anything is registered. The callback captures the
     * event, so the player and the selector are read each time the callback runs, not when it is
     * registered.
     */
    @EventHandler
    public void handleEvent(SelectorDestroyEvent event) {
      __invokeRegister(__invokeListenerProvider(__getBukkitCore(__getCloudCore())),run -> __invokeRun(run, __getPlayer(event), __getSelector(event), event));
    }

    /**
     * Slot 0 links lazily: the first caller bootstraps, Linkage.store keeps only the first cell
     * stored, and later calls reuse it; a LinkageError is cached as well, so every later call
     * throws that same error.
     */
    private static void __invokeHandleEvent(SelectorDestroyEventHandler p0, SelectorDestroyEvent p1){
      Linkage cell = Linkage.cells.get(0);
      if (cell == null) {
        try {
          cell = Linkage.store(0, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __handleEventType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(0, null, e);
        }
      }
      // invokeExact needs the target type to equal (SelectorDestroyEventHandler,
      // SelectorDestroyEvent)void exactly; Linkage.bootstrap has already compared it with
      // __handleEventType.
      try {
        ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable t) {
        // rethrow lets checked throwables from the target escape unwrapped while still satisfying
        // the compiler.
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __handleEventType(){
      Class<?>[] types = {SelectorDestroyEventHandler.class,SelectorDestroyEvent.class};
      return MethodType.methodType(void.class, types);
    }

    /**
     * Slot 1 caches the bootstrap handle itself, a static method of this class taking Lookup,
     * String and MethodType and returning CallSite. A reflective failure is turned into the
     * matching LinkageError and cached, so every later linking attempt fails the same way.
     */
    private static MethodHandle __bootstrapHandle(){
      Linkage cell = Linkage.cells.get(1);
      if (cell == null) {
        try {
          cell = Linkage.store(1, MethodHandles.lookup().findStatic(SelectorDestroyEventHandler.class, "", __bootstrapMethodType()),
              null);
        } catch (ReflectiveOperationException e) {
          cell = Linkage.store(1, null, Linkage.toLinkageError(e));
        } catch (LinkageError e) {
          cell = Linkage.store(1, null, e);
        }
      }
      return (MethodHandle) cell.get();
    }

    private static MethodType __bootstrapMethodType(){
      Class<?>[] types = {MethodHandles.Lookup.class,String.class,MethodType.class};
      return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Slot 2; passes the listener provider and the callback unchanged to the linked target.
     */
    private static void __invokeRegister(net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider p0, net.galrevik.serverapi.utils.common.Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> p1){
      Linkage cell = Linkage.cells.get(2);
      if (cell == null) {
        try {
          cell = Linkage.store(2, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __registerType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(2, null, e);
        }
      }
      try {
        ((CallSite) cell.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable t) {
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __registerType(){
      Class<?>[] types = {net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider.class,net.galrevik.serverapi.utils.common.Runnabled.class};
      return MethodType.methodType(void.class, types);
    }

    /**
     * Slot 3; turns a BukkitCore into its ListenerProvider through the linked target.
     */
    private static net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider __invokeListenerProvider(net.galrevik.serverapi.BukkitCore p0){
      Linkage cell = Linkage.cells.get(3);
      if (cell == null) {
        try {
          cell = Linkage.store(3, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __listenerProviderType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(3, null, e);
        }
      }
      try {
        return (net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __listenerProviderType(){
      Class<?>[] types = {net.galrevik.serverapi.BukkitCore.class};
      return MethodType.methodType(net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider.class, types);
    }

    /**
     * Slot 4; turns a CloudBasedCore into a BukkitCore through the linked target.
     */
    private static net.galrevik.serverapi.BukkitCore __getBukkitCore(net.galrevik.serverapi.CloudBasedCore p0){
      Linkage cell = Linkage.cells.get(4);
      if (cell == null) {
        try {
          cell = Linkage.store(4, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __bukkitCoreType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(4, null, e);
        }
      }
      try {
        return (net.galrevik.serverapi.BukkitCore) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __bukkitCoreType(){
      Class<?>[] types = {net.galrevik.serverapi.CloudBasedCore.class};
      return MethodType.methodType(net.galrevik.serverapi.BukkitCore.class, types);
    }

    /**
     * Slot 5; it takes no arguments, so its call-site type is ()CloudBasedCore.
     */
    private static net.galrevik.serverapi.CloudBasedCore __getCloudCore(){
      Linkage cell = Linkage.cells.get(5);
      if (cell == null) {
        try {
          cell = Linkage.store(5, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __cloudCoreType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(5, null, e);
        }
      }
      try {
        return (net.galrevik.serverapi.CloudBasedCore) ((CallSite) cell.get()).getTarget().invokeExact();
      } catch (Throwable t) {
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __cloudCoreType(){
      Class<?>[] types = {};
      return MethodType.methodType(net.galrevik.serverapi.CloudBasedCore.class, types);
    }

    /**
     * Slot 6; called from the callback with the BukkitHandler the callback receives plus the
     * event's player, its selector and the event.
     */
    private static void __invokeRun(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler p0, net.galrevik.serverapi.player.impl.BukkitAPIPlayer p1, net.galrevik.gameapi.selector.AbstractSelector p2, net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent p3){
      Linkage cell = Linkage.cells.get(6);
      if (cell == null) {
        try {
          cell = Linkage.store(6, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __runType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(6, null, e);
        }
      }
      try {
        ((CallSite) cell.get()).getTarget().invokeExact(p0, p1, p2, p3);
      } catch (Throwable t) {
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __runType(){
      Class<?>[] types = {net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class,net.galrevik.serverapi.player.impl.BukkitAPIPlayer.class,net.galrevik.gameapi.selector.AbstractSelector.class,net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent.class};
      return MethodType.methodType(void.class, types);
    }

    /**
     * Slot 7; reads the BukkitAPIPlayer from the event through the linked target.
     */
    private static net.galrevik.serverapi.player.impl.BukkitAPIPlayer __getPlayer(net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent p0){
      Linkage cell = Linkage.cells.get(7);
      if (cell == null) {
        try {
          cell = Linkage.store(7, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __playerType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(7, null, e);
        }
      }
      try {
        return (net.galrevik.serverapi.player.impl.BukkitAPIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __playerType(){
      Class<?>[] types = {net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent.class};
      return MethodType.methodType(net.galrevik.serverapi.player.impl.BukkitAPIPlayer.class, types);
    }

    /**
     * Slot 8; reads the AbstractSelector from the event through the linked target.
     */
    private static net.galrevik.gameapi.selector.AbstractSelector __getSelector(net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent p0){
      Linkage cell = Linkage.cells.get(8);
      if (cell == null) {
        try {
          cell = Linkage.store(8, Linkage.bootstrap(__bootstrapHandle(), MethodHandles.lookup(), "", __selectorType()), null);
        } catch (LinkageError e) {
          cell = Linkage.store(8, null, e);
        }
      }
      try {
        return (net.galrevik.gameapi.selector.AbstractSelector) ((CallSite) cell.get()).getTarget().invokeExact(p0);
      } catch (Throwable t) {
        throw Linkage.rethrow(t);
      }
    }

    private static MethodType __selectorType(){
      Class<?>[] types = {net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent.class};
      return MethodType.methodType(net.galrevik.gameapi.selector.AbstractSelector.class, types);
    }

    // Caches each linked call site (or its linkage failure) once per slot
    private static final class Linkage {

      /**
       * Nine slots, one per helper: 0 handleEvent, 1 bootstrap handle, 2 register, 3 listener
       * provider, 4 BukkitCore, 5 core, 6 run, 7 player, 8 selector.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);

      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error){
        this.value = value;
        this.error = error;
      }

      /**
       * compareAndSet writes only into an empty slot, so when threads race, the first cell wins
       * and every caller gets that same cell back, including a cell that holds an error.
       */
      static Linkage store(int index, Object value, LinkageError error){
        cells.compareAndSet(index, null, new Linkage(value, error));
        return cells.get(index);
      }

      Object get(){
        // A cached failure is rethrown on every access, so a slot that failed to link is never
        // retried.
        if (error != null) throw error;
        return value;
      }

      /**
       * Calls the bootstrap handle with (lookup, name, type), then requires a CallSite whose
       * target type equals the requested type in args[2]; Errors pass through unchanged and any
       * other throwable is wrapped in BootstrapMethodError.
       */
      static Object bootstrap(MethodHandle handle, Object... args){
        try {
          Object result = handle.invokeWithArguments(args);
          if (!(result instanceof CallSite)) throw new ClassCastException();
          CallSite callSite = (CallSite) result;
          if (!callSite.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
          return result;
        } catch(Error e){
          throw e;
        } catch(Throwable t){
          throw new BootstrapMethodError(t);
        }
      }

      static Object constant(MethodHandle handle, Object... args){
        try {
          if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
          return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
        } catch(Error e){
          throw e;
        } catch(Throwable t){
          throw new BootstrapMethodError(t);
        }
      }

      /**
       * Prefers a cause that is already a LinkageError. Otherwise it picks the error matching the
       * exception kind, defaulting to IncompatibleClassChangeError, and sets the cause to the
       * original cause when there is one, else to the exception itself.
       */
      static LinkageError toLinkageError(ReflectiveOperationException ex){
        if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();
        LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
        if (ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
        if (ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
        if (ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());
        error.initCause(ex.getCause() == null ? ex : ex.getCause());
        return error;
      }

      /**
       * T is inferred as RuntimeException where this is called, so the unchecked cast lets any
       * throwable, checked or not, be thrown as it is; the declared return type only lets callers
       * write throw.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
      }
    }
}
