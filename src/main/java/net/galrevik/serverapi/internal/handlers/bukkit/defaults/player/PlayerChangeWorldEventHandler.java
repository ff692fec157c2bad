package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class PlayerChangeWorldEventHandler extends BukkitHandler {

    /**
     * Bukkit listener entry point: resolves the API player for the event's player, then hands
     * every listener run the listener provider produces the player and the event. Every step goes
     * through a lazily linked call site, and the helpers are evaluated innermost first: event to
     * Player, Player to UUID, core lookup, core conversion, then player lookup.
     */
    @EventHandler
    public void handleEvent(PlayerChangedWorldEvent e) {
        // The player is resolved once, before any listener runs, and the lambda captures it, so
        // all listener runs see the same BukkitAPIPlayer instance.
        BukkitAPIPlayer player = PlayerChangeWorldEventHandler.getPlayer(PlayerChangeWorldEventHandler.getBukkitCore(PlayerChangeWorldEventHandler.getCore()), PlayerChangeWorldEventHandler.getEventPlayerUuid(PlayerChangeWorldEventHandler.getEventPlayer(e)));
        // The lambda receives each handler from execute and forwards it, with the captured player
        // and the original event, to the call site typed (handler, BukkitAPIPlayer,
        // PlayerChangedWorldEvent) -> void.
        PlayerChangeWorldEventHandler.execute(PlayerChangeWorldEventHandler.getListenerProvider(PlayerChangeWorldEventHandler.getBukkitCoreFromCloud(PlayerChangeWorldEventHandler.getCoreAgain())), run -> PlayerChangeWorldEventHandler.invokeHandleEvent(run, player, e));
    }

    /**
     * Untyped dispatch path; the cast throws ClassCastException for any event that is not a
     * PlayerChangedWorldEvent, before any call site is linked.
     */
    @Override
    public void handleEvent(Event event) {
        PlayerChangeWorldEventHandler.invokeTypedHandleEvent(this, (PlayerChangedWorldEvent) event);
    }

    /**
     * Call site in cell 0, typed (BukkitCore, UUID) -> BukkitAPIPlayer; which member it targets is
     * decided by the bootstrap entry, not by this method's name.
     */
    private static BukkitAPIPlayer getPlayer(BukkitCore core, UUID uuid) {
        // A null cell means no link attempt has finished yet. Concurrent first calls may each
        // link, but keep stores only the first result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.playerLookupType()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached instead of thrown here, so every later call rethrows
                // the same error from linked.get() without bootstrapping again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the symbolic type to match the target type exactly. The argument
            // types and the BukkitAPIPlayer cast form that type, and dropping the cast would raise
            // WrongMethodTypeException.
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uuid);
        }
        catch (Throwable linkageFailure) {
            // pass rethrows the original Throwable unchanged, checked ones included. Its
            // RuntimeException return type lets the compiler treat this throw statement as the end
            // of the method.
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Fills the strings table that both bootstrap and initLinkStrings read. It depends on initInts
     * having run first, because the array size and every slot index come from ints.
     */
    private static void initStrings() {
        // The size comes from ints[10], so each slot index used below must stay under that value.
        PlayerChangeWorldEventHandler.strings = new String[PlayerChangeWorldEventHandler.ints[10]];
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[0]] = PlayerChangeWorldEventHandler.decryptDes("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[1]] = PlayerChangeWorldEventHandler.decryptDesRaw("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[3]] = PlayerChangeWorldEventHandler.decryptXor("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[2]] = PlayerChangeWorldEventHandler.decryptXor("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[4]] = PlayerChangeWorldEventHandler.decryptDesRaw("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[5]] = PlayerChangeWorldEventHandler.decryptDes("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[7]] = PlayerChangeWorldEventHandler.decryptDes("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[9]] = PlayerChangeWorldEventHandler.decryptDesRaw("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[8]] = PlayerChangeWorldEventHandler.decryptXor("", "");
        PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[6]] = PlayerChangeWorldEventHandler.decryptDesRaw("", "");
    }

    /**
     * Shared handle, cached in cell 1, to the static bootstrap method of this class with signature
     * (Lookup, String, MethodType) -> CallSite. Every call-site helper passes it to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The member name given to findStatic decides which static method becomes the
                // bootstrap. It must match bootstrapType or the lookup fails.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerChangeWorldEventHandler.class, "", PlayerChangeWorldEventHandler.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflection exceptions are converted to the matching LinkageError subtype so the
                // cell can cache them. LinkageErrors are cached as they are.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed. Otherwise it returns the same handle for
        // every caller.
        return (MethodHandle) linked.get();
    }

    // Resolves an encoded "class, member, access, descriptor" entry into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as an index into linkStrings. The chosen entry is split
            // on the separator held in strings[ints[0]] into class, member, access marker and
            // descriptor parts.
            String[] data = PlayerChangeWorldEventHandler.linkStrings[Integer.parseInt(name)].split(PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[0]]);
            Class<?> clazz = Class.forName(data[PlayerChangeWorldEventHandler.ints[0]]);
            String member = data[PlayerChangeWorldEventHandler.ints[1]];
            // Only the length of the access part counts, not its characters. ints[3] is "
            // ".length(), which is 2, and ints[2] is "   ".length(), which is 3.
            int access = data[PlayerChangeWorldEventHandler.ints[2]].length();
            MethodHandle methodHandle;
            // Worked case: a two-character access part gives access 2 and a virtual method lookup.
            // A shorter one gives a static method lookup. Anything longer takes the field branch.
            if (access <= PlayerChangeWorldEventHandler.ints[3]) {
                // For methods, the fourth part is a JVM method descriptor string, resolved against
                // this class's class loader.
                MethodType desc = MethodType.fromMethodDescriptorString(data[PlayerChangeWorldEventHandler.ints[3]], PlayerChangeWorldEventHandler.class.getClassLoader());
                methodHandle = access == PlayerChangeWorldEventHandler.ints[3] ? lookup.findVirtual(clazz, member, desc) : lookup.findStatic(clazz, member, desc);
            } else {
                // For fields, the fourth part is a decimal index into classes, which gives the
                // field's type.
                Class<?> fieldType = PlayerChangeWorldEventHandler.classes[Integer.parseInt(data[PlayerChangeWorldEventHandler.ints[3]])];
                // A three-character access part (ints[2]) gives an instance getter. ints[4] gives
                // a static getter and ints[5] an instance setter. Any other length gives a static
                // setter.
                methodHandle = (access == PlayerChangeWorldEventHandler.ints[2] ? lookup.findGetter(clazz, member, fieldType) : (access == PlayerChangeWorldEventHandler.ints[4] ? lookup.findStaticGetter(clazz, member, fieldType) : (access == PlayerChangeWorldEventHandler.ints[5] ? lookup.findSetter(clazz, member, fieldType) : lookup.findStaticSetter(clazz, member, fieldType))));
            }
            // The call site is constant, so once a cell holds it the target never changes for the
            // life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null makes Linkage.site fail its CallSite check, so a bootstrap failure
            // reaches the caller as a BootstrapMethodError wrapping a ClassCastException.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the (Lookup, String, MethodType) -> CallSite signature that findStatic needs to find
     * the bootstrap method.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Copies entries from strings into linkStrings slots so bootstrap can select them by number.
     * It must run after initStrings, or it copies nulls.
     */
    private static void initLinkStrings() {
        PlayerChangeWorldEventHandler.linkStrings = new String[PlayerChangeWorldEventHandler.ints[6]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[7]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[1]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[8]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[3]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[2]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[2]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[0]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[4]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[4]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[5]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[3]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[7]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[9]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[9]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[5]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[8]];
        PlayerChangeWorldEventHandler.linkStrings[PlayerChangeWorldEventHandler.ints[1]] = PlayerChangeWorldEventHandler.strings[PlayerChangeWorldEventHandler.ints[6]];
        // classes holds the field types looked up by the field branch of bootstrap. Its length
        // comes from ints[0].
        PlayerChangeWorldEventHandler.classes = new Class[PlayerChangeWorldEventHandler.ints[0]];
    }

    /**
     * The type built here must equal the bootstrapped target's type exactly, or Linkage.site
     * throws WrongMethodTypeException.
     */
    private static MethodType playerLookupType() {
        Class<?>[] parameters = {BukkitCore.class, UUID.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Cell 2, typed (CloudBasedCore) -> BukkitCore. getBukkitCoreFromCloud has the same type but
     * uses cell 8, so the two link and cache on their own.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    /**
     * Cell 3, a zero-argument site returning CloudBasedCore. getCoreAgain shares the type but
     * links separately through cell 9.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 4, typed (Player) -> UUID. In the handler its result is the key passed to the player
     * lookup in cell 0.
     */
    private static UUID getEventPlayerUuid(Player player) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.uuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType uuidType() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 5, typed (PlayerChangedWorldEvent) -> Player. It is the innermost call of the
     * player-resolution chain.
     */
    private static Player getEventPlayer(PlayerChangedWorldEvent playerChangedWorldEvent) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.eventPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(playerChangedWorldEvent);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType eventPlayerType() {
        Class<?>[] parameters = {PlayerChangedWorldEvent.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 6, typed (ListenerProvider, Runnabled) -> void. The raw Runnabled in executeType
     * matches the erased parameter type, because generics are not part of a MethodType.
     */
    private static void execute(ListenerProvider listenerProvider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.executeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider, runnabled);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType executeType() {
        Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 7, typed (BukkitCore) -> ListenerProvider. Its result is the provider given to execute.
     */
    private static ListenerProvider getListenerProvider(BukkitCore bukkitCore) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.listenerProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType listenerProviderType() {
        Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Cell 8. It repeats the type of cell 2 but uses its own cell, so a failure here does not
     * affect getBukkitCore.
     */
    private static BukkitCore getBukkitCoreFromCloud(CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 9, zero-argument, returns CloudBasedCore, and feeds the listener-provider chain rather
     * than the player chain.
     */
    private static CloudBasedCore getCoreAgain() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    /**
     * Cell 10, called once for each handler run that execute passes to the lambda in the typed
     * handleEvent.
     */
    private static void invokeHandleEvent(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler bukkitHandler, BukkitAPIPlayer bukkitAPIPlayer, PlayerChangedWorldEvent playerChangedWorldEvent) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(bukkitHandler, bukkitAPIPlayer, playerChangedWorldEvent);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType handleType() {
        Class<?>[] parameters = {net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, BukkitAPIPlayer.class, PlayerChangedWorldEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 11, used by the untyped handleEvent override. The receiver is passed as the first
     * argument so a virtual target can be linked.
     */
    private static void invokeTypedHandleEvent(PlayerChangeWorldEventHandler playerChangeWorldEventHandler, PlayerChangedWorldEvent playerChangedWorldEvent) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(PlayerChangeWorldEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", PlayerChangeWorldEventHandler.overrideType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(playerChangeWorldEventHandler, playerChangedWorldEvent);
        }
        catch (Throwable linkageFailure) {
            throw Linkage.pass(linkageFailure);
        }
    }

    private static MethodType overrideType() {
        Class<?>[] parameters = {PlayerChangeWorldEventHandler.class, PlayerChangedWorldEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Decrypts Base64 text with DES, using a key derived by hashing the UTF-8 key string. Any
     * failure is printed and null is returned, so a strings slot may end up null.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest is cut to its first ints[8] bytes before it becomes the DES key. The rest
            // of the hash is discarded.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), PlayerChangeWorldEventHandler.ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(PlayerChangeWorldEventHandler.ints[3], secretKeySpec);
            // The Base64 text is decoded to bytes, decrypted, and the plaintext is read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Like decryptDes, but the whole digest is used as the key with no truncation, and the
     * algorithm comes from the literal names passed to SecretKeySpec and Cipher.getInstance.
     */
    private static String decryptDesRaw(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(PlayerChangeWorldEventHandler.ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes Base64 to a UTF-8 string, then XORs each character with the key's characters,
     * repeating the key as often as needed. There is no catch, so malformed Base64 throws
     * IllegalArgumentException.
     */
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The position counter starts at ints[0] and goes up by one for each character.
        int index = PlayerChangeWorldEventHandler.ints[0];
        for (char c : encrypted.toCharArray()) {
            // Worked case: with a three-character key and the counter at 4, 4 % 3 = 1, so that
            // character is XORed with keyChars[1].
            sb.append((char)(c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds the eleven-entry index table that every other initializer and bootstrap use. It must
     * run before any of them.
     */
    private static void initInts() {
        PlayerChangeWorldEventHandler.ints = new int[11];
        PlayerChangeWorldEventHandler.ints[0] = (0x15 ^ 0x18) & ~(0x36 ^ 0x3B);
        // Entries 1 to 3 come from the lengths of space strings: 1, 3 and 2 in that order.
        PlayerChangeWorldEventHandler.ints[1] = " ".length();
        PlayerChangeWorldEventHandler.ints[2] = "   ".length();
        PlayerChangeWorldEventHandler.ints[3] = "  ".length();
        PlayerChangeWorldEventHandler.ints[4] = 0xEA ^ 0xB5 ^ (0x33 ^ 0x68);
        PlayerChangeWorldEventHandler.ints[5] = 14 + 7 - 18 + 185 ^ 180 + 76 - 195 + 124;
        PlayerChangeWorldEventHandler.ints[6] = 0x22 ^ 0x2B;
        PlayerChangeWorldEventHandler.ints[7] = 0x6C ^ 0x6A;
        PlayerChangeWorldEventHandler.ints[8] = 0x21 ^ 0x29;
        PlayerChangeWorldEventHandler.ints[9] = 2 ^ 0x3F ^ (4 ^ 0x3E);
        PlayerChangeWorldEventHandler.ints[10] = 55 + 22 - 28 + 108 ^ 52 + 25 - 60 + 134;
    }

    /**
     * Decrypted texts, filled by initStrings. Slot strings[ints[0]] is the separator bootstrap
     * splits link entries on.
     */
    private static String[] strings;

    /**
     * Encoded linkage entries, each holding class, member, access marker and descriptor. bootstrap
     * selects one by the number in its name argument.
     */
    private static String[] linkStrings;

    /**
     * Index and size table, filled by initInts and read by almost every method here.
     */
    private static int[] ints;

    /**
     * Field types, indexed by the number in a field entry's fourth part.
     */
    private static Class[] classes;

    static {
        // Order matters: ints feeds strings, and strings feeds linkStrings. Reordering these calls
        // would give out-of-bounds or null lookups.
        PlayerChangeWorldEventHandler.initInts();
        PlayerChangeWorldEventHandler.initStrings();
        PlayerChangeWorldEventHandler.initLinkStrings();
    }

    // Lazily linked call sites, one cell per call site; a failed link is cached and rethrown.
    private static final class Linkage {
        /**
         * Set when linking succeeded: a CallSite or MethodHandle that callers cast back.
         */
        final Object value;
        /**
         * Set when linking failed. get() then throws this error instead of returning value.
         */
        final LinkageError error;
        /**
         * Twelve slots, one for each call-site index from 0 to 11. Each slot is written at most
         * once, by compareAndSet.
         */
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only replaces a null slot. When two threads race, the first result
            // stays and the loser gets that result back instead of its own.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Failures are rethrown on each access, so a site that failed to link keeps failing in the
         * same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals arguments[2], the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Without this check, a target of the wrong type would only fail later inside
                // invokeExact.
                if (!((CallSite)value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Runs a bootstrap meant to produce a constant. It then passes the result through identity
         * for the class in arguments[2], which casts or unboxes it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // A bootstrap taking fewer than two parameters, or not taking a Lookup first, is
                // rejected before it runs.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Turns a reflection exception into the LinkageError that the matching bytecode-level
         * failure would raise. If the cause is already a LinkageError, it is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it for access,
            // method and field failures. The checks are exclusive because these exception types do
            // not extend one another.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the underlying cause when there is one, otherwise the exception itself, so the
            // original stack trace is not lost.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * T is inferred as an unchecked type at the call sites, so checked Throwables can be
         * thrown without a throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T)throwable;
        }

        static {
            // Created in Linkage's own static initializer, so the cells exist before the first
            // keep or get on any slot.
            cells = new AtomicReferenceArray<Linkage>(12);
        }
    }
}
