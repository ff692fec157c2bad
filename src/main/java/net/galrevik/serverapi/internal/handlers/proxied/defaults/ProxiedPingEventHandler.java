/*
 * Forwards each proxy ping event to the plugin's registered proxied listeners, with every call to
 * outside code going through lazily linked method handles instead of direct calls. The entry point
 * casts the event and hands it to a dispatch call site, which reaches the typed handler. That
 * handler reads the ping and the pending connection from the event, walks from the cloud core to
 * the Bungee core to its listener provider, and runs each listener with those values. Call sites
 * are resolved on first use by a bootstrap method that parses entries from a string table built
 * once in the static initializer, and are cached in the shared Linkage cells.
 */
package net.galrevik.serverapi.internal.handlers.proxied.defaults;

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

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

/**
 * A ProxyHandler for ping events whose static tables must be filled, in the order set by the
 * static block, before any call site is linked.
 */
public class ProxiedPingEventHandler extends ProxyHandler {
  /**
   * Lookup table used by bootstrap for getter and setter entries, picked by a number parsed from
   * the entry; initStrings sizes it with ints[0] and sets no slot.
   */
  private static Class[] classes;
  /**
   * Call-site descriptors indexed by the number passed to bootstrap as its name argument; filled
   * by initStrings from encryptedStrings.
   */
  private static String[] strings;
  /**
   * Small integer constants used as array indexes, lengths and the cipher mode; every other
   * initializer reads them, so initInts runs first.
   */
  private static int[] ints;
  /**
   * Decoded text: slot ints[0] holds the separator that bootstrap splits entries on, and the other
   * slots are copied into strings.
   */
  private static String[] encryptedStrings;

  // order matters: the decoders need ints, the call-site table needs the decoded strings
  static {
    initInts();
    initEncryptedStrings();
    initStrings();
  }

  @Override
  @EventHandler
  public void handleEvent(Event e) {
    // The cast throws ClassCastException for any event other than ProxyPingEvent; the event goes
    // through the dispatch call site rather than a direct call to the typed overload.
    dispatchHandleEvent(this, (ProxyPingEvent) e);
  }
  /**
   * Decodes Base64 text and decrypts it with DES, using the key string's digest cut to ints[6]
   * bytes as the key.
   */
  private static String decryptDes(String str, String keyString) {
  try {
    SecretKeySpec secretKeySpec = new SecretKeySpec(
        Arrays.copyOf(
            MessageDigest.getInstance("").digest(keyString.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
    Cipher cipher = Cipher.getInstance("DES");
    // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
    cipher.init(ints[3], secretKeySpec);
    return new String(
        cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
  } catch (Exception ex) {
    // Any failure is printed and turns into a null result, so a bad entry shows up as a null slot
    // in encryptedStrings rather than an exception.
    ex.printStackTrace();
    return null;
  }
}
  @EventHandler
  public void handleEvent(ProxyPingEvent event) {
    ServerPing serverPing = getServerPing(event);
    // The ping is read before the listeners run, so every listener receives the same ServerPing
    // object; the lambda reads the pending connection once per listener run.
    invokeListener(getListenerProvider(getBungeeCore(getCloudCore())), run -> {
    handlePing(run, serverPing, getPendingConnection(event), event);
});
  }

/**
 * Fills the constant table; ints[1], ints[3] and ints[2] are 1, 2 and 3 through string lengths,
 * and the other slots come from XOR and arithmetic expressions.
 */
private static void initInts() {
  ints = new int[10];
  ints[0] = (0x27 ^ 0) & ~(0x72 ^ 0x55);
  ints[1] = " ".length();
  ints[2] = "   ".length();
  ints[3] = "  ".length();
  ints[4] = 91 + 36 - 73 + 93 ^ 112 + 70 - 151 + 120;
  ints[5] = 41 + 152 - 124 + 89 ^ 125 + 153 - 146 + 23;
  ints[6] = 134 + 135 - 179 + 54 ^ 16 + 125 - 76 + 87;
  ints[7] = 0x2f ^ 0x28;
  ints[8] = 0xa3 ^ 0xa5;
  ints[9] = 0x30 ^ 0x35 ^ (0x1e ^ 0x12);
}

  /**
   * Same decoding as decryptDes, except that the whole digest is used as the key and the algorithm
   * names are passed as given.
   */
  private static String decryptDesDefault(String str, String password)  {
    try {
      SecretKeySpec secretKeySpec = new SecretKeySpec(
              MessageDigest.getInstance("")
                      .digest(password.getBytes(StandardCharsets.UTF_8)), "");
      Cipher cipher = Cipher.getInstance("");
      cipher.init(ints[3], secretKeySpec);
      return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)))
              , StandardCharsets.UTF_8);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

/**
 * Copies decoded entries into call-site slots in a fixed permutation, so a descriptor's index in
 * strings differs from its slot in encryptedStrings.
 */
private static void initStrings() {
  strings = new String[ints[6]];
  strings[ints[3]] = encryptedStrings[ints[1]];
  strings[ints[4]] = encryptedStrings[ints[3]];
  strings[ints[2]] = encryptedStrings[ints[2]];
  strings[ints[7]] = encryptedStrings[ints[4]];
  strings[ints[8]] = encryptedStrings[ints[5]];
  strings[ints[5]] = encryptedStrings[ints[8]];
  strings[ints[1]] = encryptedStrings[ints[7]];
  strings[ints[0]] = encryptedStrings[ints[6]];
  // The classes table is only sized here; its slots stay null.
  classes = new Class[ints[0]];
}

// resolves a call site from an encoded "class, name, kind, descriptor" entry in strings
private static CallSite bootstrap(MethodHandles.Lookup lookup, String desc, MethodType type) throws IllegalAccessException, NoSuchMethodException {
  try {
       // The name argument is parsed as an index into strings, and the entry is split into class
       // name, member name, kind marker and descriptor or class index.
       String[] argv = strings[Integer.parseInt(desc)].split(encryptedStrings[ints[0]]);
       Class<?> clazz = Class.forName(argv[ints[0]]);
       String name = argv[ints[1]];
       MethodHandle handle = null;
       // Only the length of the kind marker matters: length 2 or less means a method, any greater
       // length picks a field accessor.
       int argc = argv[ints[2]].length();
       // For length 2 a virtual method is looked up, and for length 0 or 1 a static one; the
       // descriptor is resolved with this class's loader.
       if(argc <= ints[3]){
           MethodType methodType = MethodType.fromMethodDescriptorString(argv[ints[3]], ProxiedPingEventHandler.class.getClassLoader());
           if(argc == ints[3]){
               handle = lookup.findVirtual(clazz, name, methodType);
           }else{
               handle = lookup.findStatic(clazz, name, methodType);
           }
       }else{
           // Field entries carry a number instead of a descriptor, which picks the field type from
           // classes; length 3 gives a getter, ints[4] a static getter, ints[5] a setter, and any
           // other length a static setter.
           Class<?> returnType = classes[Integer.parseInt(argv[ints[3]])];
           if(argc == ints[2]){
               handle = lookup.findGetter(clazz, name, returnType);
           }else if(argc == ints[4]){
               handle = lookup.findStaticGetter(clazz, name, returnType);
           }else if(argc == ints[5]){
               handle = lookup.findSetter(clazz, name, returnType);
           }else {
               handle = lookup.findStaticSetter(clazz, name, returnType);
           }
      }
      return new ConstantCallSite(handle);
   }catch (Exception ex){
      ex.printStackTrace();
      return null;
   }
}

  /**
   * Base64-decodes the input, then XORs each character with the key character at the same position
   * modulo the key length, so with a two-character key characters 0, 2 and 4 all use the first key
   * character.
   */
  private static String xorDecode(String str, String keyString) {
    str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    StringBuilder stringBuilder = new StringBuilder();
    char[] keyChars = keyString.toCharArray();
    int keyIndex = ints[0];
    char[] chars = str.toCharArray();
    int length = chars.length;
    for (int i = ints[0]; i<length; i++) {
      char c = chars[i];
      stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
      keyIndex++;
    }
    return String.valueOf(stringBuilder);
  }

/**
 * Every slot is decoded once, in the static initializer, before initStrings copies them.
 */
private static void initEncryptedStrings() {
  encryptedStrings = new String[ints[9]];
  encryptedStrings[ints[0]] = decryptDesDefault("", "");
  encryptedStrings[ints[1]] = decryptDesDefault("", "");
  encryptedStrings[ints[3]] = decryptDes("", "");
  encryptedStrings[ints[2]] = xorDecode("", "");
  encryptedStrings[ints[4]] = decryptDesDefault("", "");
  encryptedStrings[ints[5]] = decryptDesDefault("", "");
  encryptedStrings[ints[8]] = decryptDes("", "");
  encryptedStrings[ints[7]] = xorDecode("", "");
  encryptedStrings[ints[6]] = xorDecode("", "");
}

/**
 * On first use it links cell 0 through the bootstrap handle with dispatchType; later calls reuse
 * the cached call site.
 */
private static void dispatchHandleEvent(ProxiedPingEventHandler callee, ProxyPingEvent arg) {
  Linkage cell;
if ((cell = Linkage.cells.get(0)) == null)
try {
  cell = Linkage.keep(0, Linkage.site(getHandle(), MethodHandles.lookup(), "", dispatchType()), null);
} catch (LinkageError error) {
    // A linkage failure is cached too, so every later call rethrows the same error instead of
    // trying to link again.
    cell = Linkage.keep(0, null, error);
}
try {
  ((CallSite) cell.get()).getTarget().invokeExact(callee, arg);
} catch (Throwable ex) {
    // pass rethrows the target's exception unchanged, so checked exceptions leave without being
    // wrapped.
    throw Linkage.pass(ex);
}
}

/**
 * Caches in cell 1 a handle to a static method of this class whose type is bootstrapType;
 * reflective lookup failures are turned into LinkageErrors first.
 */
private static MethodHandle getHandle() {
  Linkage cell;
if ((cell = Linkage.cells.get(1)) == null)
try {
  cell = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxiedPingEventHandler.class, "", bootstrapType()), null);
} catch (ReflectiveOperationException ex0) {
    cell = Linkage.keep(1, null, Linkage.failure(ex0));
} catch (LinkageError error) {
    cell = Linkage.keep(1, null, error);
}
return (MethodHandle) cell.get();
}

/**
 * Must match bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type, or
 * findStatic fails.
 */
private static MethodType bootstrapType() {
  Class<?>[] types = {
      java.lang.invoke.MethodHandles.Lookup.class,
      java.lang.String.class,
      java.lang.invoke.MethodType.class
  };
  return MethodType.methodType(CallSite.class, types);
}

/**
 * Linkage.site checks the linked target against this type, and invokeExact needs it to match the
 * call's static argument and return types exactly.
 */
private static MethodType dispatchType() {
  Class<?>[] types = {
      ProxiedPingEventHandler.class,
      ProxyPingEvent.class
  };
  return MethodType.methodType(void.class, types);
}

/**
 * Cell 2 links a call taking the event and returning ServerPing; the cast on the result is needed
 * for invokeExact to see the declared return type.
 */
private static ServerPing getServerPing(ProxyPingEvent arg) {
  Linkage cell;
if ((cell = Linkage.cells.get(2)) == null)
try {
  cell = Linkage.keep(2, Linkage.site(getHandle(), MethodHandles.lookup(), "", serverPingType()), null);
} catch (LinkageError error) {
    cell = Linkage.keep(2, null, error);
}
try {
  return (ServerPing) ((CallSite) cell.get()).getTarget().invokeExact(arg);
} catch (Throwable ex) {
    throw Linkage.pass(ex);
}
}

private static MethodType serverPingType() {
  Class<?>[] types = {
      ProxyPingEvent.class
  };
  return MethodType.methodType(ServerPing.class, types);
}

/**
 * Cell 3; the argument is cast to the raw Runnabled type at the call so that its static type
 * equals invokeListenerType exactly.
 */
private static void invokeListener(ListenerProvider arg, Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> arg0) {
  Linkage cell;
if ((cell = Linkage.cells.get(3)) == null)
try {
  cell = Linkage.keep(3, Linkage.site(getHandle(), MethodHandles.lookup(), "", invokeListenerType()), null);
} catch (LinkageError error) {
    cell = Linkage.keep(3, null, error);
}
try {
  ((CallSite) cell.get()).getTarget().invokeExact(arg, (Runnabled) arg0);
} catch (Throwable ex) {
    throw Linkage.pass(ex);
}
}

private static MethodType invokeListenerType() {
  Class<?>[] types = {
      ListenerProvider.class,
      Runnabled.class
  };
  return MethodType.methodType(void.class, types);
}

/**
 * Cell 4 links a call from a BungeeCore to its ListenerProvider.
 */
private static ListenerProvider getListenerProvider(BungeeCore arg) {
  Linkage cell;
if ((cell = Linkage.cells.get(4)) == null)
try {
  cell = Linkage.keep(4, Linkage.site(getHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
} catch (LinkageError error) {
    cell = Linkage.keep(4, null, error);
}
try {
  return (ListenerProvider) ((CallSite) cell.get()).getTarget().invokeExact(arg);
} catch (Throwable ex) {
    throw Linkage.pass(ex);
}
}

private static MethodType listenerProviderType() {
  Class<?>[] types = {
      BungeeCore.class
  };
  return MethodType.methodType(ListenerProvider.class, types);
}

/**
 * Cell 5 links a call that maps a CloudBasedCore to a BungeeCore.
 */
private static BungeeCore getBungeeCore(CloudBasedCore arg) {
  Linkage cell;
if ((cell = Linkage.cells.get(5)) == null)
try {
  cell = Linkage.keep(5, Linkage.site(getHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
} catch (LinkageError error) {
    cell = Linkage.keep(5, null, error);
}
try {
  return (BungeeCore) ((CallSite) cell.get()).getTarget().invokeExact(arg);
} catch (Throwable ex) {
    throw Linkage.pass(ex);
}
}

private static MethodType bungeeCoreType() {
  Class<?>[] types = {
      CloudBasedCore.class
  };
  return MethodType.methodType(BungeeCore.class, types);
}

/**
 * Cell 6 links a call with no arguments, which matches the empty parameter list of cloudCoreType.
 */
private static CloudBasedCore getCloudCore() {
  Linkage cell;
if ((cell = Linkage.cells.get(6)) == null)
try {
  cell = Linkage.keep(6, Linkage.site(getHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
} catch (LinkageError error) {
    cell = Linkage.keep(6, null, error);
}
try {
  return (CloudBasedCore) ((CallSite) cell.get()).getTarget().invokeExact();
} catch (Throwable ex) {
    throw Linkage.pass(ex);
}
}

private static MethodType cloudCoreType() {
  Class<?>[] types = {
      
  };
  return MethodType.methodType(CloudBasedCore.class, types);
}

/**
 * Cell 7 links the call that passes the listener, ping, connection and event on, with no result.
 */
private static void handlePing(ProxiedHandler arg, ServerPing arg0, PendingConnection arg1, ProxyPingEvent arg2) {
  Linkage cell;
if ((cell = Linkage.cells.get(7)) == null)
try {
  cell = Linkage.keep(7, Linkage.site(getHandle(), MethodHandles.lookup(), "", handlePingType()), null);
} catch (LinkageError error) {
    cell = Linkage.keep(7, null, error);
}
try {
  ((CallSite) cell.get()).getTarget().invokeExact(arg, arg0, arg1, arg2);
} catch (Throwable ex) {
    throw Linkage.pass(ex);
}
}

private static MethodType handlePingType() {
  Class<?>[] types = {
      ProxiedHandler.class,
      ServerPing.class,
      PendingConnection.class,
      ProxyPingEvent.class
  };
  return MethodType.methodType(void.class, types);
}

/**
 * Cell 8 links a call that reads the PendingConnection from the event.
 */
private static PendingConnection getPendingConnection(ProxyPingEvent arg) {
  Linkage cell;
if ((cell = Linkage.cells.get(8)) == null)
try {
  cell = Linkage.keep(8, Linkage.site(getHandle(), MethodHandles.lookup(), "", pendingConnectionType()), null);
} catch (LinkageError error) {
    cell = Linkage.keep(8, null, error);
}
try {
  return (PendingConnection) ((CallSite) cell.get()).getTarget().invokeExact(arg);
} catch (Throwable ex) {
    throw Linkage.pass(ex);
}
}

private static MethodType pendingConnectionType() {
  Class<?>[] types = {
      ProxyPingEvent.class
  };
  return MethodType.methodType(PendingConnection.class, types);
}

/**
 * Holds either a linked value or the error from linking it, one per cell index, shared by all the
 * linking methods above.
 */
private static final class Linkage {
    /**
     * Nine slots, one per linking method: 0 dispatch, 1 bootstrap handle, 2 ping, 3 listener
     * invocation, 4 provider, 5 Bungee core, 6 cloud core, 7 ping handling, 8 connection.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
    final Object value;
    final LinkageError error;
    Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
    static Linkage keep(int index, Object value, LinkageError error) {
        // compareAndSet keeps the first stored result when threads race, and reading the slot back
        // makes every caller use that same winner.
        cells.compareAndSet(index, null, new Linkage(value, error));
        return cells.get(index);
    }
    Object get() { if (error != null) throw error; return value; }

    /**
     * Runs the bootstrap handle with lookup, name and type, where args[2] must be the MethodType
     * the caller expects.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
        try {
            Object site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite)) throw new ClassCastException();
            // A call site whose target type differs from the requested one is rejected here, since
            // invokeExact on it would fail at each call.
            if (!((CallSite) site).getTarget().type().equals(args[2])) {
                throw new WrongMethodTypeException();
            }
            return site;
        }
        catch (Error ex) { throw ex; }
        catch (Throwable ex) { throw new BootstrapMethodError(ex); }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
        try {
            if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke (
                    bootstrap.invokeWithArguments(args)
            );
        }
        catch (Error ex) { throw ex; }
        catch (Throwable ex) { throw new BootstrapMethodError(ex); }
    }

    /**
     * Maps a reflective exception to the matching LinkageError subclass, returning a LinkageError
     * cause unchanged; later checks override earlier ones, with IncompatibleClassChangeError as
     * the fallback.
     */
    static LinkageError failure(ReflectiveOperationException ex) {
        LinkageError error;
        if (ex.getCause() instanceof LinkageError) {
            return (LinkageError) ex.getCause();
        }
        error = new IncompatibleClassChangeError(ex.getMessage());
        if (ex instanceof IllegalAccessException) {
            error = new IllegalAccessError(ex.getMessage());
        }
        if (ex instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(ex.getMessage());
        }
        if (ex instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(ex.getMessage());
        }
        // The new error's cause is the original cause when there is one, otherwise the reflective
        // exception itself.
        error.initCause(ex.getCause() == null ? ex : ex.getCause());
        return error;
    }

    /**
     * T is inferred as RuntimeException at each call site, so any Throwable, checked ones
     * included, is rethrown as is; the return type lets callers write throw in front of the call.
     */
    static <T extends Throwable> RuntimeException pass(Throwable ex) throws T { throw (T) ex; }
}
}
