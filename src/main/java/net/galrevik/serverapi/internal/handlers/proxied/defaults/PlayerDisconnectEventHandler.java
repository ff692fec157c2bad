/*
 * Handles a proxy player-disconnect event by resolving the player's API wrapper, queueing a
 * per-handler disconnect callback with the listener provider, then removing the wrapper and
 * setting its disconnect time to zero. Every cross-class call goes through a private static helper
 * that links a method handle once and caches it by index in Linkage. Linking runs a bootstrap that
 * reads a string table built in the static initializer from decrypted entries. Because of that
 * dependency, the three init methods must run in their fixed order before any event arrives.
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

public class PlayerDisconnectEventHandler extends ProxyHandler {

    /**
     * Generic entry point from the ProxyHandler base; it only forwards to the typed overload
     * through a linked call site.
     */
    @Override
    @EventHandler(priority = -64)
    public void handleEvent(Event event) {
        // The cast throws ClassCastException for any event that is not a PlayerDisconnectEvent,
        // before any call site is linked.
        callHandleEvent(this, (PlayerDisconnectEvent) event);
    }

    /**
     * Carries the same priority value as the generic overload so both registrations are ordered
     * alike.
     */
    @EventHandler(priority = -64)
    public void handleEvent(PlayerDisconnectEvent event) {
        // Reads inside out: cloud core, then its Bungee core, then the event's player and that
        // player's UUID, then the API player for that UUID. The wrapper is resolved here because
        // the callback and the removal below both need it.
        ProxiedAPIPlayer proxiedAPIPlayer = getApiPlayer(getBungeeCore(getCloudCore()), getUniqueId(getPlayer(event)));

        // A second cloud core and Bungee core lookup, through separate cache cells, yields the
        // listener provider that receives the callback.
        registerRunnable(getListenerProvider(getBungeeCoreForListener(getCloudCoreForListener())), run -> {
            // The lambda captures proxiedAPIPlayer and the event, so the callback still holds the
            // wrapper after the removal below runs.
            handleDisconnect(run, proxiedAPIPlayer, event);
        });

        // The second argument is passed as null, so the removal relies on the API wrapper alone.
        removePlayer(proxiedAPIPlayer, null);
        // Runs after removal, so the wrapper's disconnect time is set even though it is no longer
        // registered.
        setDisconnectTime(proxiedAPIPlayer, 0);
    }

    // Each helper below links its call site once through the bootstrap method and caches it.
    private static void callHandleEvent(PlayerDisconnectEventHandler handler, PlayerDisconnectEvent event) {
        // Cell 0 is shared by every caller; a null cell means no thread has linked this site yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The call site is built from the bootstrap handle, this class's lookup, a name
                // string and the exact (handler, event)void type. invokeExact below needs that
                // exact type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleEventType()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached instead of the site, so every later call rethrows the
                // same error rather than retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact requires the call shape to match the target type exactly; Linkage.site has
        // already checked the target against handleEventType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, is rethrown unwrapped through
            // Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with the signature (Lookup, String,
     * MethodType)CallSite. Every other helper passes this handle to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic resolves against this class, so the target has to be a static method
                // declared here with bootstrapType.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PlayerDisconnectEventHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure such as a missing method is turned into the matching
                // LinkageError subtype and cached like any other linkage error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a cached error, so a failed lookup fails all thirteen call sites that
        // depend on it.
        return (MethodHandle) linked.get();
    }

    /**
     * Same shape as bootstrap's parameter list, which lets the handle found above be invoked with
     * a lookup, a name and a type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType handleEventType() {
        Class<?>[] parameters = {PlayerDisconnectEventHandler.class, PlayerDisconnectEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2: maps a Bungee core and a UUID to the API player; the cast on the invokeExact result
     * is part of the exact call type.
     */
    private static ProxiedAPIPlayer getApiPlayer(BungeeCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType apiPlayerType() {
        Class<?>[] parameters = {BungeeCore.class, UUID.class};
        return MethodType.methodType(ProxiedAPIPlayer.class, parameters);
    }

    /**
     * Cell 3 links a (CloudBasedCore)BungeeCore target; getBungeeCoreForListener uses the same
     * type through its own cell 9.
     */
    private static BungeeCore getBungeeCore(CloudBasedCore cloudCore) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bungeeCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, parameters);
    }

    /**
     * Cell 4 links a no-argument target that returns the cloud core; cell 10 is a separate cache
     * for the same type.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 5: gets the UUID of a proxied player.
     */
    private static UUID getUniqueId(ProxiedPlayer player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType uniqueIdType() {
        Class<?>[] parameters = {ProxiedPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 6: gets the player carried by the disconnect event.
     */
    private static ProxiedPlayer getPlayer(PlayerDisconnectEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerType() {
        Class<?>[] parameters = {PlayerDisconnectEvent.class};
        return MethodType.methodType(ProxiedPlayer.class, parameters);
    }

    /**
     * Cell 7: hands the provider a Runnabled of ProxiedHandler. The site's type uses the raw
     * Runnabled class, which matches the erased parameter here.
     */
    private static void registerRunnable(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> runnable) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerRunnableType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, runnable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerRunnableType() {
        Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 8: gets the listener provider from a Bungee core.
     */
    private static ListenerProvider getListenerProvider(BungeeCore core) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType listenerProviderType() {
        Class<?>[] parameters = {BungeeCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Separate cache cell from getBungeeCore, so the two uses link and fail independently despite
     * sharing bungeeCoreType.
     */
    private static BungeeCore getBungeeCoreForListener(CloudBasedCore cloudCore) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudCore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Separate cache cell from getCloudCore, with the same zero-argument type.
     */
    private static CloudBasedCore getCloudCoreForListener() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11: invoked from the registered lambda, once for each ProxiedHandler the provider runs
     * it with.
     */
    private static void handleDisconnect(ProxiedHandler handler, ProxiedAPIPlayer apiPlayer, PlayerDisconnectEvent event) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleDisconnectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, apiPlayer, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleDisconnectType() {
        Class<?>[] parameters = {ProxiedHandler.class, ProxiedAPIPlayer.class, PlayerDisconnectEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 12: takes the API player and a proxied player; the only caller here passes null for the
     * latter.
     */
    private static void removePlayer(ProxiedAPIPlayer apiPlayer, ProxiedPlayer player) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", removePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType removePlayerType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class, ProxiedPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 13: the long parameter stays a primitive in both the method type and the invokeExact
     * call; boxing it would break the exact type match.
     */
    private static void setDisconnectTime(ProxiedAPIPlayer apiPlayer, long time) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", disconnectTimeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, time);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType disconnectTimeType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches linked call sites (or the error that linking produced) per call-site index.
    private static final class Linkage {
        /**
         * Holds one slot for each call-site index, 0 through 13. A slot is filled at most once; a
         * null slot means the site is not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);

        /**
         * The linked object, either a CallSite or, for cell 1, the bootstrap MethodHandle. It is
         * null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value; this.error = error;
        }

        /**
         * If two threads link the same index concurrently, compareAndSet keeps only the first
         * result. Both threads then read back that stored Linkage, so every caller uses one site.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error, so a cached failure surfaces at every use instead of returning
         * null.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * arguments are (lookup, name, type). The bootstrap result must be a CallSite whose target
         * type equals arguments[2]. A null result, for example from bootstrap catching an
         * exception, fails the instanceof check and ends up as a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first. It then
         * passes the bootstrap's result through an identity handle of the class in arguments[2],
         * which converts the result to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as it stands.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // Otherwise the exception type chooses the error: IllegalAccessException becomes
            // IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
            // NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
            // IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the original exception's cause when present, else the exception itself,
            // so the stack trace leads back to the reflective failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets a checked throwable escape without being declared or
         * wrapped. The RuntimeException return type only lets callers write "throw"; the method
         * never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Results of the decrypt calls, indexed through intConstants; slot intConstants[0] is the
     * separator bootstrap splits on.
     */
    private static String[] encryptedStrings;
    /**
     * The per-index descriptor entries bootstrap reads; its indices are the name strings given to
     * Linkage.site, parsed as integers.
     */
    private static String[] stringTable;
    /**
     * Small integers used as array sizes, array indices, split positions, kind thresholds and the
     * cipher mode by the rest of the class.
     */
    private static int[] intConstants;
    /**
     * Field types for bootstrap's getter and setter branches, looked up by the number in the
     * fourth descriptor part.
     */
    private static Class[] classConstants;

    /**
     * Each slot is computed from a constant expression. It must run first because the decrypt
     * helpers and both table builders index into this array.
     */
    private static void initIntConstants() {
        intConstants = new int[13];
        intConstants[0] = (0x69 ^ 0x29) & ~ (0x6A ^ 0x2A);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x96 ^ 0x92;
        intConstants[5] = 0x2E ^ 0x2B;
        intConstants[6] = 0x4E ^ 0x17 ^ 0x40 ^ 0x12;
        intConstants[7] = 0xB2 ^ 0xBA;
        intConstants[8] = 0x81 ^ 0x87;
        intConstants[9] = 0x6C ^ 0x50 ^ 0xA2 ^ 0x99;
        intConstants[10] = 4 ^ 13;
        intConstants[11] = 0x56 ^ 0x15 ^ 0xD9 ^ 0x90;
        intConstants[12] = 0x57 ^ 0x1C ^ (0xDE ^ 0x99);
    }

    // Base64-decodes the input and XORs it with the repeated key characters.
    private static String decodeXorBase64(final String str, final String key) {

        // The Base64 bytes are read back as UTF-8 text, so the XOR works on chars, not raw bytes.
        String decodedStr = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // The key position starts from intConstants[0] and advances one per character, so the key
        // repeats cyclically. A key with no characters would make the modulo divide by zero.
        int index = intConstants[0];
        for (final char c : decodedStr.toCharArray()) {
            final char keyChar = keyChars[index % keyChars.length];
            sb.append((char)(c ^ keyChar));
            ++index;
        }
        return String.valueOf(sb);
    }

    // Decrypts Base64 input with DES, using the first 8 bytes of the key digest.
    private static String decryptDes(final String encrypted, final String key) {
        try {
            // Arrays.copyOf truncates the digest to intConstants[7] bytes, or pads it with zeros
            // if the digest is shorter. intConstants[3] selects the Cipher mode passed to init.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure prints the stack trace and returns null, which leaves a null slot in
            // encryptedStrings rather than stopping class initialization.
            ex.printStackTrace();
            return null;
        }
    }

    // Decrypts Base64 input using the full key digest as the secret key.
    private static String decryptDesAlt(final String encrypted, final String key) {
        try {
            // The whole digest becomes the key, so its length depends on the digest algorithm.
            // Failures return null exactly as in decryptDes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The array length comes from intConstants[12]. Slots are filled out of numeric order through
     * the intConstants indices, and one slot uses the XOR decoder instead of a cipher.
     */
    private static void initEncryptedStrings() {
        encryptedStrings = new String[intConstants[12]];
        encryptedStrings[intConstants[0]] = decryptDes("", "");
        encryptedStrings[intConstants[1]] = decryptDesAlt("", "");
        encryptedStrings[intConstants[3]] = decryptDes("", "");
        encryptedStrings[intConstants[2]] = decryptDesAlt("", "");
        encryptedStrings[intConstants[4]] = decryptDes("", "");
        encryptedStrings[intConstants[5]] = decryptDesAlt("", "");
        encryptedStrings[intConstants[8]] = decryptDes("", "");
        encryptedStrings[intConstants[9]] = decodeXorBase64("", "");
        encryptedStrings[intConstants[7]] = decryptDes("", "");
        encryptedStrings[intConstants[10]] = decryptDes("", "");
        encryptedStrings[intConstants[11]] = decryptDes("", "");
        encryptedStrings[intConstants[6]] = decryptDesAlt("", "");
    }

    /**
     * Copies decrypted entries into new positions. It must run after initEncryptedStrings, or
     * every copied slot would be read from a null array.
     */
    private static void initStringTable() {
        stringTable = new String[intConstants[6]];
        stringTable[intConstants[7]] = encryptedStrings[intConstants[1]];
        stringTable[intConstants[8]] = encryptedStrings[intConstants[3]];
        stringTable[intConstants[5]] = encryptedStrings[intConstants[2]];
        stringTable[intConstants[9]] = encryptedStrings[intConstants[4]];
        stringTable[intConstants[1]] = encryptedStrings[intConstants[5]];
        stringTable[intConstants[10]] = encryptedStrings[intConstants[8]];
        stringTable[intConstants[0]] = encryptedStrings[intConstants[9]];
        stringTable[intConstants[11]] = encryptedStrings[intConstants[7]];
        stringTable[intConstants[2]] = encryptedStrings[intConstants[10]];
        stringTable[intConstants[3]] = encryptedStrings[intConstants[11]];
        stringTable[intConstants[4]] = encryptedStrings[intConstants[6]];
        // Sized by intConstants[0]; bootstrap's field branches index this array.
        classConstants = new Class[intConstants[0]];
    }

    // Resolves a call site from the string table entry "owner, name, kind, descriptor".
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Throws NumberFormatException if the name is not an integer, which the catch below
            // turns into a null result.
            final String[] split = stringTable[Integer.parseInt(index)].split(encryptedStrings[intConstants[0]]);
            final Class<?> owner = Class.forName(split[intConstants[0]]);
            final String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            final int length;
            // The length of the third part selects the member kind. A length at or below
            // intConstants[3] means a method: exactly intConstants[3] picks findVirtual, any
            // shorter length picks findStatic.
            if ((length = split[intConstants[2]].length()) <= intConstants[3]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], PlayerDisconnectEventHandler.class.getClassLoader());
                // The descriptor is parsed with this class's loader, so any types it names must be
                // visible to that loader.
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            }
            else {
                // Longer kind strings mean a field, whose type comes from classConstants. The
                // length then picks getter, static getter or setter, and any other length falls
                // through to static setter.
                final Class<?> clazz = classConstants[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(owner, name, clazz);
                }
                else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, clazz);
                }
                else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, clazz);
                }
            }
            // A ConstantCallSite never changes target, so caching it once per cell in Linkage is
            // enough.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Resolution failures print a trace and return null. Linkage.site then rejects the
            // null and turns it into a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // Order is required: the constants feed decryption, and decryption fills the table the
        // string table is built from.
        initIntConstants();
        initEncryptedStrings();
        initStringTable();
    }

}
