/*
 * Handles the proxy's post-login event by running each listener step through method handles that
 * are linked on first use and then cached. handleEvent(Event) casts the event and sends it through
 * a linked call. The typed handleEvent walks from the cloud core to the Bungee core to the
 * listener provider twice: first with a callback for the raw player, then, after resolving the API
 * player by the player's UUID, with a callback for that wrapper. Each linked call owns one slot of
 * the shared Linkage.cells array. It asks the static bootstrap method for a call site whose target
 * type must equal the MethodType it requests. The static initializer must build the int table
 * first, then the encrypted strings, then the decoded lookup table that the bootstrap reads.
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
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

/**
 * Registered as a ProxyHandler; both event entry points end in linked calls, so the work they
 * trigger is whatever targets the bootstrap method resolves.
 */
public class FirstPostLoginEventHandler extends ProxyHandler {

    /**
     * Field types for getter and setter links, indexed by the number in part 2 of a decoded entry;
     * allocated in initStrings with length ints[0].
     */
    private static Class[] classes;
    /**
     * Bootstrap lookup table. Each entry is a separator-joined reference of class name, member
     * name, descriptor or classes index, and kind marker, selected by the call-site name parsed as
     * an int.
     */
    private static String[] decoded;
    /**
     * Index remapping table filled first by initInts; nearly every array index and the cipher mode
     * in this class go through it, so changing a value changes every user.
     */
    private static int[] ints;
    /**
     * Strings from the three decryptors; slot 0 is kept as the split separator for decoded
     * entries, and slots 1 to 10 are copied into decoded.
     */
    private static String[] encrypted;

    static {
        // Order matters: initEncrypted and initStrings both index through ints, and initStrings
        // copies from encrypted, so running either earlier would hit a null array.
        initInts();
        initEncrypted();
        initStrings();
    }

    private static void initStrings() {
        // decoded gets ints[6] = 10 slots and the ten assignments fill indices 0 to 9 once each;
        // for example, decoded[ints[5]] = decoded[5] takes encrypted[ints[1]] = encrypted[1].
        decoded = new String[ints[6]];
        decoded[ints[5]] = encrypted[ints[1]];
        decoded[ints[0]] = encrypted[ints[3]];
        decoded[ints[3]] = encrypted[ints[2]];
        decoded[ints[7]] = encrypted[ints[4]];
        decoded[ints[2]] = encrypted[ints[5]];
        decoded[ints[8]] = encrypted[ints[9]];
        decoded[ints[4]] = encrypted[ints[8]];
        decoded[ints[10]] = encrypted[ints[7]];
        decoded[ints[9]] = encrypted[ints[10]];
        decoded[ints[1]] = encrypted[ints[6]];
        classes = new Class[ints[0]];
    }

    /**
     * Hashes the key text as UTF-8 with MessageDigest and uses the whole digest as the secret key.
     * It then Base64-decodes the input, decrypts it and reads the plaintext as UTF-8. On any
     * exception it prints the stack trace and returns null, which ends up in encrypted.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(ints[3], secretKey);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 12-entry index table; several pairs are swapped (ints[2] = 3, ints[3] = 2, ints[6]
     * = 10, ints[10] = 9), so ints[i] is not i in general.
     */
    private static void initInts() {
        ints = new int[12];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 10;
        ints[7] = 8;
        ints[8] = 7;
        ints[9] = 6;
        ints[10] = 9;
        ints[11] = 11;
    }

    /**
     * Resolves an encoded "class:member:descriptor" reference into a constant call site.
     */
    private static CallSite lllIIllIlll(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is the decimal index into decoded, so "4" selects decoded[4]. The
            // entry is split on encrypted[0] into class name (part 0), member name (part 1),
            // descriptor or classes index (part 2), and a marker (part 3) whose length chooses the
            // kind of handle.
            final String[] split = decoded[Integer.parseInt(s)].split(encrypted[ints[0]]);
            // Class.forName uses this class's defining loader; a missing class raises
            // ClassNotFoundException, which is caught below.
            final Class<?> forName = Class.forName(split[ints[0]]);
            final String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // split[ints[2]] is split[3]; its length is compared against ints values, so 2 or less
            // means a method and 3 or more means a field accessor.
            final int length = split[ints[2]].length();
            // Lengths 0 to 2 parse part 2 as a method descriptor with this class's loader; length
            // 2 links a virtual method, and 0 or 1 a static one.
            if (length <= ints[3]) {
                final MethodType methodDescriptor = MethodType.fromMethodDescriptorString(split[ints[3]], FirstPostLoginEventHandler.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(forName, name, methodDescriptor);
                } else {
                    methodHandle = lookup.findStatic(forName, name, methodDescriptor);
                }
            } else {
                // For field kinds, part 2 is a decimal index into classes giving the field type;
                // length 3 is an instance getter, 4 a static getter, 5 an instance setter, and
                // anything longer a static setter.
                final Class fieldType = classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(forName, name, fieldType);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, name, fieldType);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(forName, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently, so once a cell stores this site the
            // same handle serves every later call.
            return new ConstantCallSite(methodHandle);
        } catch (final Exception ex) {
            // On failure it returns null, and Linkage.site then rejects the null as not a CallSite
            // and raises BootstrapMethodError, which the calling wrapper caches in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs two passes in order. The first resolves the listener provider and gives it a callback
     * calling handlePlayer with the event's ProxiedPlayer. The second resolves the
     * ProxiedAPIPlayer by that player's UUID and gives a fresh provider lookup a callback calling
     * handleApiPlayer.
     */
    @EventHandler
    public void handleEvent(PostLoginEvent event) {
        // Arguments evaluate innermost first: lookupCloudCore, then lookupBungeeCore, then
        // lookupListenerProvider. lookupPlayer(event) runs only inside the callback, whenever the
        // callback is invoked.
        callProvider(lookupListenerProvider(lookupBungeeCore(lookupCloudCore())), run -> handlePlayer(run, lookupPlayer(event), event));
        // The API player is fetched once, after the first pass returns, and captured by the second
        // callback, so every run of that callback gets the same instance.
        ProxiedAPIPlayer apiPlayer = lookupApiPlayer(bungeeCoreForApiPlayer(cloudCoreForApiPlayer()), lookupUniqueId(playerForApiPlayer(event)));
        callProviderForApiHandlers(listenerProviderForApiHandlers(bungeeCoreForApiHandlers(cloudCoreForApiHandlers())), run -> handleApiPlayer(run, apiPlayer, event));
    }

    /**
     * Base64-decodes the input to a UTF-8 string and XORs each character with the key, cycling
     * through it; with a two-character key, characters 0, 1 and 2 use key[0], key[1] and key[0].
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = ints["".length()];
        for (final char c : encoded.toCharArray()) {
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return sb.toString();
    }

    /**
     * Generic entry point. The cast throws ClassCastException for any event other than
     * PostLoginEvent, and the call goes through the linked cell 17 rather than straight to the
     * typed method.
     */
    @Override
    @EventHandler
    public void handleEvent(Event event) {
        dispatchPostLogin(this, (PostLoginEvent) event);
    }

    /**
     * Same flow as decryptWithDigestKey but with DES: the digest is cut to ints[7] = 8 bytes, the
     * DES key size, and a failure likewise prints the trace and yields null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(java.util.Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ints[3], secretKey);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all ints[11] = 11 slots; the ints indices used cover 0 to 10 once each, so
     * encrypted[ints[3]] is encrypted[2]. A failure in either cipher decryptor leaves null in that
     * slot.
     */
    private static void initEncrypted() {
        encrypted = new String[ints[11]];
        encrypted[ints[0]] = decryptXor("", "");
        encrypted[ints[1]] = decryptDes("", "");
        encrypted[ints[3]] = decryptDes("", "");
        encrypted[ints[2]] = decryptDes("", "");
        encrypted[ints[4]] = decryptWithDigestKey("", "");
        encrypted[ints[5]] = decryptXor("", "");
        encrypted[ints[9]] = decryptXor("", "");
        encrypted[ints[8]] = decryptDes("", "");
        encrypted[ints[7]] = decryptXor("", "");
        encrypted[ints[10]] = decryptDes("", "");
        encrypted[ints[6]] = decryptXor("", "");
    }

    /**
     * Cell 0. Each linked-call wrapper has this shape: read its cell, and if the cell is empty,
     * bootstrap a call site for its MethodType via Linkage.site and store it, or store the
     * LinkageError. It then invokes the target with invokeExact and rethrows failures unchanged
     * through Linkage.pass.
     */
    private static void callProvider(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> runnable) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, both may bootstrap, but keep's compare-and-set
                // stores only the first result and both continue with that stored entry.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerCallType()), null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so every later call rethrows the same error
                // from get() without bootstrapping again.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the call's static types to equal the target type, which site checked
        // against providerCallType, so these argument types and that MethodType must change
        // together.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, runnable);
        } catch (Throwable thrown) {
            // pass rethrows checked throwables from the target without wrapping them or declaring
            // them.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by all other cells: a static method of this class
     * with the (Lookup, String, MethodType) to CallSite signature, the shape lllIIllIlll has.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FirstPostLoginEventHandler.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError. When get()
                // later throws that error inside another wrapper's try, that wrapper's
                // LinkageError catch caches it in its own cell too.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature every bootstrap must match: lookup, name and requested type in, CallSite out; site
     * passes its arguments in this order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type shared by cells 0 and 12: (ListenerProvider, Runnabled) returning void.
     */
    private static MethodType providerCallType() {
        Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2. The cast makes the call's symbolic return type ListenerProvider, matching
     * listenerProviderType; a different cast would make invokeExact throw
     * WrongMethodTypeException.
     */
    private static ListenerProvider lookupListenerProvider(BungeeCore core) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 2 and 13.
     */
    private static MethodType listenerProviderType() {
        Class<?>[] parameters = {BungeeCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Cell 3. Cells 8 and 14 link separate sites of the same bungeeCoreType, and each is cached on
     * its own.
     */
    private static BungeeCore lookupBungeeCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 3, 8 and 14.
     */
    private static MethodType bungeeCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, parameters);
    }

    /**
     * Cell 4. invokeExact() is called with no arguments, so the linked target must have zero
     * parameters.
     */
    private static CloudBasedCore lookupCloudCore() {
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

    /**
     * Zero-parameter type shared by cells 4, 9 and 15.
     */
    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 5; invoked on each run of the first pass's callback, with the handler passed to the
     * callback, the event's player and the event.
     */
    private static void handlePlayer(ProxiedHandler handler, ProxiedPlayer player, PostLoginEvent event) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, player, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerHandlerType() {
        Class<?>[] parameters = {ProxiedHandler.class, ProxiedPlayer.class, PostLoginEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 6, evaluated inside the first callback; cell 11 links a separate site of the same
     * playerType for the second pass.
     */
    private static ProxiedPlayer lookupPlayer(PostLoginEvent event) {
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
        Class<?>[] parameters = {PostLoginEvent.class};
        return MethodType.methodType(ProxiedPlayer.class, parameters);
    }

    /**
     * Cell 7; its Bungee core and UUID arguments come from cells 8 and 10, and the returned
     * wrapper is held for the whole second pass.
     */
    private static ProxiedAPIPlayer lookupApiPlayer(BungeeCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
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
     * Cell 8. The API player chain links its own copies of the core lookups instead of reusing
     * cells 3 and 4.
     */
    private static BungeeCore bungeeCoreForApiPlayer(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, the first call of the API player chain in handleEvent.
     */
    private static CloudBasedCore cloudCoreForApiPlayer() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; turns the player from cell 11 into the UUID key passed to lookupApiPlayer.
     */
    private static UUID lookupUniqueId(ProxiedPlayer player) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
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
     * Cell 11, evaluated before cell 10 because its result is lookupUniqueId's argument.
     */
    private static ProxiedPlayer playerForApiPlayer(PostLoginEvent event) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, the same type as cell 0 but linked separately; it starts the second pass.
     */
    private static void callProviderForApiHandlers(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler> runnable) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerCallType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, runnable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, evaluated after cells 15 and 14, which supply its argument.
     */
    private static ListenerProvider listenerProviderForApiHandlers(BungeeCore core) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BungeeCore bungeeCoreForApiHandlers(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, the first call made by the second pass.
     */
    private static CloudBasedCore cloudCoreForApiHandlers() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; run from the second callback with the API player captured before that pass began.
     */
    private static void handleApiPlayer(ProxiedHandler handler, ProxiedAPIPlayer apiPlayer, PostLoginEvent event) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, apiPlayer, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType apiPlayerHandlerType() {
        Class<?>[] parameters = {ProxiedHandler.class, ProxiedAPIPlayer.class, PostLoginEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 17; passes this handler instance and the cast event, in the order dispatchType
     * declares, to whatever target the bootstrap resolves.
     */
    private static void dispatchPostLogin(FirstPostLoginEventHandler handler, PostLoginEvent event) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType dispatchType() {
        Class<?>[] parameters = {FirstPostLoginEventHandler.class, PostLoginEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Caches the linked call site (or the linkage failure) of each call position.
     */
    private static final class Linkage {
        /**
         * One slot per call position, 0 to 17. Each wrapper hard-codes its index, so a new linked
         * call needs an unused index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        /**
         * Either the linked CallSite or MethodHandle (value) or the LinkageError (error); every
         * caller of keep passes one of them and leaves the other null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only if the cell is still empty and returns whatever the cell then
         * holds, so the first stored result wins under races.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so a cell that failed to link never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are (lookup, name, type). The result must be a CallSite whose target type
         * equals arguments[2]; otherwise the ClassCastException or WrongMethodTypeException thrown
         * here is wrapped as BootstrapMethodError. Errors from the bootstrap pass through
         * unchanged.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, and
         * passes the result through an identity handle of the class in arguments[2], which casts
         * it to that type. Failures are handled as in site.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError a failed link would raise. A
         * LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
         * anything else to IncompatibleClassChangeError, with the cause or the exception itself
         * attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws its argument unchecked: T is inferred as RuntimeException at call sites, so
         * checked throwables escape without a throws clause. The return type only lets callers
         * write throw pass(...), so the compiler sees the path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
