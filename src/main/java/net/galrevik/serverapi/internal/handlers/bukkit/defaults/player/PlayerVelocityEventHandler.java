/*
 * Sends Bukkit player velocity events on to the server API's listener handlers, making every
 * cross-object call through a lazily linked method-handle call site instead of a direct call. The
 * Bukkit-facing handleEvent(Event) casts and dispatches through one site, and the @EventHandler
 * method chains several sites. That chain resolves the core, then the API player for the event's
 * player UUID, then the listener provider, and finally forwards player, velocity and event to each
 * callback invocation. Each site is linked once through bootstrap and kept in a shared 13-slot
 * atomic array of CallSiteLinkage cells. The static tables that bootstrap reads must be filled in
 * a fixed order when the class loads.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.util.Vector;

public class PlayerVelocityEventHandler extends BukkitHandler {
    /**
     * Small integers used as array indices, cipher mode and member-kind markers by the decoders
     * and by bootstrap; they must be set before any other static table is built.
     */
    private static int[] intConstants;
    /**
     * Link specs indexed by the number bootstrap receives as specIndex; each spec holds owner
     * class, member name, kind marker and a descriptor or class index, joined by the separator
     * kept in strings[intConstants[0]].
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter specs, picked by parsing the spec's fourth part as an
     * index.
     */
    private static Class[] classes;
    /**
     * Decoded text produced by initStrings and copied into bootstrapSpecs by initClasses.
     */
    private static String[] strings;

    static {
        // The order is required: both decoders and every table size read intConstants, and
        // initClasses copies from strings, so running it earlier would copy unset entries.
        initIntConstants();
        initStrings();
        initClasses();
    }

    /**
     * Base64-decodes the text to UTF-8 and XORs each char with the key char at the same position,
     * repeating the key. For example, three chars with a two-char key "xy" use x, y, then x again.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and index start at the same constant and advance together, so the key offset
        // always equals the char position.
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intConstants[0];

        while(index < length) {
            char current = chars[index];
            // The modulo wraps the key; a non-empty text with an empty key would throw
            // ArithmeticException here.
            builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));

            ++keyIndex;
            ++index;
        }

        return String.valueOf(builder);
    }

    /**
     * Hashes the key's UTF-8 bytes with a MessageDigest, uses the digest as the secret key, then
     * decrypts the Base64-decoded input and reads it as UTF-8. Any failure prints a stack trace
     * and yields null, so the entry that receives it in strings can be null.
     */
    private static String decryptString(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 12 slots; slots 1, 2 and 3 are string lengths (1, 3 and 2), and the rest come from
     * fixed arithmetic expressions evaluated once here.
     */
    private static void initIntConstants() {
        intConstants = new int[12];
        intConstants[0] = (9 ^ 4) & ~(0x3f ^ 0x32);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x44 ^ 0x40;
        intConstants[5] = 0x52 ^ 0x57;
        intConstants[6] = 0x1d ^ 0x17;
        intConstants[7] = 157 + 3 - 153 + 197 ^ 22 + 35 - -112 + 27;
        intConstants[8] = 76 + 116 - 164 + 142 ^ 11 + 75 - -51 + 26;
        intConstants[9] = 0x2a ^ 0x2c;
        intConstants[10] = 0x59 ^ 0x70 ^ (1 ^ 0x2f);
        intConstants[11] = 46 + 85 - 66 + 71 ^ 121 + 13 - 60 + 57;
    }

    /**
     * Resolves the API player once, before any callback runs, so every callback invocation shares
     * that player. getVelocity is evaluated inside the lambda, so each invocation reads the
     * event's value at that moment rather than a value captured up front. The core is fetched
     * again through separate slots for the provider lookup.
     */
    @EventHandler
    public void handleEvent(PlayerVelocityEvent event) {
        BukkitAPIPlayer apiPlayer = PlayerVelocityEventHandler.getApiPlayer(PlayerVelocityEventHandler.getBukkitCore(PlayerVelocityEventHandler.getCloudCore()), PlayerVelocityEventHandler.getPlayerUniqueId(PlayerVelocityEventHandler.getPlayerFromEvent(event)));
        PlayerVelocityEventHandler.runOnListenerProvider(PlayerVelocityEventHandler.getListenerProvider(PlayerVelocityEventHandler.getBukkitCoreFromCloud(PlayerVelocityEventHandler.getCloudCoreAgain())), run -> PlayerVelocityEventHandler.handleVelocity(run, apiPlayer, PlayerVelocityEventHandler.getVelocity(event), event));
    }

    // Resolves a call site from its encoded spec: class, member name, kind and descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String specIndex, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any failure in this block is printed and turns into a null result, which site() rejects,
        // so the slot caches a BootstrapMethodError.
        try {
            // String.split treats the separator as a regular expression.
            String[] spec = bootstrapSpecs[Integer.parseInt(specIndex)].split(strings[intConstants[0]]);
            Class<?> owner = Class.forName(spec[intConstants[0]]);
            String name = spec[intConstants[1]];
            MethodHandle handle = null;
            // The length of the third part encodes the member kind, not its content. Lengths of 2
            // or less mean a method: exactly 2 gives findVirtual, 1 or 0 gives findStatic. Length
            // 3 is an instance getter, and the lengths in intConstants[4] and [5] pick a static
            // getter or an instance setter. Any other length falls through to a static setter.
            int kind = spec[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                // Method descriptors are resolved with this class's loader, so named types must be
                // visible to it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(spec[intConstants[3]], PlayerVelocityEventHandler.class.getClassLoader());
                if (kind == intConstants[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }

            } else {
                // For field kinds the fourth part is a decimal index into classes instead of a
                // descriptor.
                Class fieldType = classes[Integer.parseInt(spec[intConstants[3]])];
                if (kind == intConstants[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // ConstantCallSite fixes the target, so a linked slot never changes afterwards.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Any event that is not a PlayerVelocityEvent fails the cast with ClassCastException before
     * dispatch. The dispatch goes through slot 12 with this handler as receiver.
     */
    @Override
    public void handleEvent(Event event) {
        dispatchEvent(this, (PlayerVelocityEvent)event);
    }

    /**
     * Sized by intConstants[11]; entries are filled in a shuffled index order, and each one is
     * decoded by whichever of the two decoders its line names.
     */
    private static void initStrings() {
        strings = new String[intConstants[11]];
        strings[intConstants[0]] = decryptString("", "");
        strings[intConstants[1]] = decryptString("", "");
        strings[intConstants[3]] = decodeXor("", "");
        strings[intConstants[2]] = decryptString("", "");
        strings[intConstants[4]] = decryptString("", "");
        strings[intConstants[5]] = decodeXor("", "");
        strings[intConstants[9]] = decryptString("", "");
        strings[intConstants[10]] = decryptString("", "");
        strings[intConstants[7]] = decodeXor("", "");
        strings[intConstants[8]] = decryptString("", "");
        strings[intConstants[6]] = decryptString("", "");
    }

    /**
     * Copies decoded strings into spec slots, again in shuffled order, so a spec's index differs
     * from its source index in strings.
     */
    private static void initClasses() {
        bootstrapSpecs = new String[intConstants[6]];
        bootstrapSpecs[intConstants[0]] = strings[intConstants[1]];
        bootstrapSpecs[intConstants[2]] = strings[intConstants[3]];
        bootstrapSpecs[intConstants[5]] = strings[intConstants[2]];
        bootstrapSpecs[intConstants[1]] = strings[intConstants[4]];
        bootstrapSpecs[intConstants[7]] = strings[intConstants[5]];
        bootstrapSpecs[intConstants[8]] = strings[intConstants[9]];
        bootstrapSpecs[intConstants[9]] = strings[intConstants[10]];
        bootstrapSpecs[intConstants[3]] = strings[intConstants[7]];
        bootstrapSpecs[intConstants[10]] = strings[intConstants[8]];
        bootstrapSpecs[intConstants[4]] = strings[intConstants[6]];
        classes = new Class[intConstants[0]];
    }

    /**
     * Slot 0 follows the pattern used by every accessor below. If the slot is empty, a call site
     * is linked through the bootstrap handle and stored. A LinkageError is stored in its place, so
     * later calls rethrow that same error without retrying.
     */
    private static BukkitAPIPlayer getApiPlayer(BukkitCore core, UUID playerId) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The second site argument reaches bootstrap as specIndex and the third as its
                // MethodType, which site() then checks against the target's type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument and return types to match apiPlayerType exactly; the
            // cast on the result is what makes the return type match.
            return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, playerId);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw unchanged, checked exceptions included.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 1 holds the handle to bootstrap itself and is shared by every other slot. Reflective
     * lookup failures are converted by failure() into a LinkageError and cached like any other.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PlayerVelocityEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Must match bootstrap's signature (Lookup, String, MethodType) returning CallSite, or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * site() demands this exact type from the linked target, otherwise it throws
     * WrongMethodTypeException.
     */
    private static MethodType apiPlayerType() {
        Class<?>[] parameters = new Class[]{BukkitCore.class, UUID.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Slot 2, called with the core returned from slot 3.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore cloudBasedCore) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (BukkitCore)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] parameters = new Class[]{CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    /**
     * Slot 3 takes no arguments, so invokeExact is called with none.
     */
    private static CloudBasedCore getCloudCore() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Slot 4 maps the Bukkit player to the UUID used for the API player lookup.
     */
    private static UUID getPlayerUniqueId(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerUniqueIdType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (UUID)((CallSite)linked.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType playerUniqueIdType() {
        Class<?>[] parameters = new Class[]{Player.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Slot 5 reads the player from the event.
     */
    private static Player getPlayerFromEvent(PlayerVelocityEvent event) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerFromEventType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType playerFromEventType() {
        Class<?>[] parameters = new Class[]{PlayerVelocityEvent.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Slot 6 returns void; invokeExact is used as a statement, matching the void return in
     * runOnListenerProviderType.
     */
    private static void runOnListenerProvider(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnable) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runOnListenerProviderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(provider, runnable);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Void.TYPE stands for a void return in a MethodType.
     */
    private static MethodType runOnListenerProviderType() {
        Class<?>[] parameters = new Class[]{ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 7 takes the core from slot 8, not from slot 2.
     */
    private static ListenerProvider getListenerProvider(BukkitCore core) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (ListenerProvider)((CallSite)linked.get()).getTarget().invokeExact(core);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType listenerProviderType() {
        Class<?>[] parameters = new Class[]{BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Shares bukkitCoreType with slot 2 but uses its own slot, so it links and caches
     * independently of slot 2.
     */
    private static BukkitCore getBukkitCoreFromCloud(CloudBasedCore cloudBasedCore) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (BukkitCore)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 9 links independently of slot 3 even though both use cloudCoreType.
     */
    private static CloudBasedCore getCloudCoreAgain() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 10 runs inside the lambda, so it can be invoked once per callback the provider makes.
     */
    private static void handleVelocity(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler handler, BukkitAPIPlayer player, Vector velocity, PlayerVelocityEvent event) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleVelocityType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(handler, player, velocity, event);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * The first parameter is the listener-side BukkitHandler type, distinct from the BukkitHandler
     * this class extends.
     */
    private static MethodType handleVelocityType() {
        Class<?>[] parameters = new Class[]{net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, BukkitAPIPlayer.class, Vector.class, PlayerVelocityEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Slot 11 reads the velocity from the event.
     */
    private static Vector getVelocity(PlayerVelocityEvent event) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", velocityType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (Vector)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType velocityType() {
        Class<?>[] parameters = new Class[]{PlayerVelocityEvent.class};
        return MethodType.methodType(Vector.class, parameters);
    }

    /**
     * Slot 12 is reached from handleEvent(Event) and receives this handler plus the cast event.
     */
    private static void dispatchEvent(PlayerVelocityEventHandler handler, PlayerVelocityEvent event) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchEventType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(handler, event);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodType dispatchEventType() {
        Class<?>[] parameters = new Class[]{PlayerVelocityEventHandler.class, PlayerVelocityEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class CallSiteLinkage {
        /**
         * Holds the linked CallSite or MethodHandle; it is null when error is set.
         */
        private final Object value;
        /**
         * Holds the linkage failure; get rethrows it on every call.
         */
        private final LinkageError error;
        /**
         * Slots 0 to 12 are each used by exactly one accessor above.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(13);

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a slot; a thread that loses a race returns
         * the winner's entry, so all callers share one result.
         */
        private static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error instead of returning a value, so a failed slot fails the same
         * way on every call.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with the given lookup, name and type. A null or non-CallSite result
         * gives ClassCastException, and a target type that differs from arguments[2] gives
         * WrongMethodTypeException; both are wrapped in BootstrapMethodError. Errors pass through
         * unchanged.
         */
        private static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with Lookup first. The result is
         * passed through an identity handle for the class in arguments[2], which casts it to that
         * class.
         */
        private static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly if it is already a LinkageError; otherwise it maps the
         * exception type to the matching linkage error. The three exception types are disjoint, so
         * at most one override applies, and IncompatibleClassChangeError is the default.
         */
        private static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                // Keeps the underlying cause when there is one, otherwise the reflective exception
                // itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so nothing is checked at runtime. The declared
            // RuntimeException return only lets callers write throw pass(t); the method never
            // returns normally.
            throw (T) thrown;
        }
    }
}
