/*
 * Handles a player leaving the server. The annotated handler passes null as the quit message,
 * looks up the player's API object by UUID, removes it from the core's player list and lowers a
 * counter by one. It then hands a callback to the listener provider and resets the player's click
 * counter and action bar. Every outbound call goes through a private static wrapper that links a
 * call site on first use: the wrapper asks bootstrap, through Linkage.site, to resolve a member
 * reference from stringRefs, stores the result or LinkageError in its own Linkage cell, then calls
 * the target with invokeExact. The static initializer must run initInts, initStrings and
 * initStringRefs in that order.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.Actionbar;
import net.galrevik.serverapi.utils.bukkit.ClicksCounter;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Receives PlayerQuitEvent two ways: through the annotated handler and through the generic
 * handleEvent(Event) override declared by BukkitEventHandler.
 */
public class PlayerQuitEventHandler extends BukkitEventHandler {

    /**
     * Decoded string table indexed through ints; the entry at ints[1] is the separator bootstrap
     * splits references on, and every other entry is copied into stringRefs.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter references, picked by the decimal index stored in a
     * reference's part at ints[3]; allocated at the end of initStringRefs.
     */
    private static Class[] classes;
    /**
     * Member references, each a string of parts joined by the separator in strings[ints[1]];
     * bootstrap selects one by parsing its name argument as an index.
     */
    private static String[] stringRefs;
    /**
     * Small integer constants used as array lengths, slot indices and the cipher mode; filled once
     * by initInts before anything else reads them.
     */
    private static int[] ints;

    static {
        // Order matters: initStrings sizes and indexes its array with ints, and initStringRefs
        // copies from the filled strings table, so any other order would read a null array.
        initInts();
        initStrings();
        initStringRefs();
    }

    /**
     * Fills strings by running each encoded entry through one of three decoders; each of ints[0]
     * through ints[21] is used exactly once as a slot index, and the array length is ints[22].
     */
    private static void initStrings() {
        strings = new String[ints[22]];
        // The cipher helpers return null on failure while decodeXor throws, so a bad entry either
        // leaves a null slot here or aborts class initialization.
        strings[ints[1]] = decryptDes("", "");
        strings[ints[0]] = decodeXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[4]] = decryptDigestKey("", "");
        strings[ints[5]] = decryptDigestKey("", "");
        strings[ints[7]] = decryptDigestKey("", "");
        strings[ints[12]] = decodeXor("", "");
        strings[ints[14]] = decryptDigestKey("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[18]] = decodeXor("", "");
        strings[ints[19]] = decryptDigestKey("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[8]] = decryptDigestKey("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[10]] = decryptDigestKey("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[20]] = decryptDigestKey("", "");
        strings[ints[9]] = decryptDigestKey("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[15]] = decodeXor("", "");
        strings[ints[6]] = decryptDigestKey("", "");
    }

    /**
     * Bukkit calls this on quit; the steps run in this order, and each wrapper links its own call
     * site the first time it is reached.
     */
    @EventHandler
    public void handleEvent(PlayerQuitEvent event) {
        // The wrapper is typed (PlayerQuitEvent, String)void and receives null for the string
        // argument.
        setQuitMessage(event, null);
        // The player's UUID is the lookup key; the result is held in apiPlayer so the list
        // removal, the listener callback and the cleanup below all act on the same object.
        BukkitAPIPlayer apiPlayer = getAPIPlayer(toBukkitCore(getCloudCore()), getUniqueId(getPlayer(event)));
        // The boolean returned by the removal is ignored, so the handler continues whatever the
        // list contained.
        listRemove(getPlayerList(toBukkitCore2(getCloudCore2())), apiPlayer);
        // The counter is read through one chain of calls and written through a second; ints[0] is
        // 1, from a one-character string, so a read value of 5 is written back as 4.
        setCount(getCounter(toBukkitCore3(getCloudCore3())), getCount(getCounter2(toBukkitCore4(getCloudCore4()))) - ints[0]);
        // The lambda captures apiPlayer and event and forwards each BukkitHandler the provider
        // gives it to handleQuit; when and how often it runs is decided by the provider.
        execute(getListenerProvider(toBukkitCore5(getCloudCore5())), run -> handleQuit(run, apiPlayer, event));
        resetClicks(getClicksCounter(apiPlayer));
        // Clears the entries list held by the player's action bar before the separate hide call on
        // the next line.
        clearAll(getActionbarEntries(getActionbar(apiPlayer)));
        hideActionbar(getActionbar2(apiPlayer));
    }

    /**
     * Decrypts a Base64 cipher text with a key made from the full digest of the UTF-8 key string;
     * the digest and cipher algorithms are named by the string literals here. Any failure prints
     * the stack trace and yields null.
     */
    private static String decryptDigestKey(String string, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // ints[3] is 2, the length of a two-space string, which is the value of
            // Cipher.DECRYPT_MODE.
            instance.init(ints[3], secretKeySpec);
            // Steps in order: the input is Base64-decoded to bytes, decrypted, and the plain bytes
            // are read back as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDigestKey but builds a DES key: the digest is cut to ints[14] bytes with
     * Arrays.copyOf, which would also zero-pad a shorter digest. Failure again prints the trace
     * and returns null.
     */
    private static String decryptDes(String string, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[14]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the 23 constants, assigning each index from 0 to 22 exactly once. ints[0], ints[2]
     * and ints[3] come from string lengths (1, 3 and 2); the rest are bit and arithmetic
     * expressions.
     */
    private static void initInts() {
        ints = new int[23];
        ints[0] = " ".length();
        // The parentheses fix the grouping here; without them & would bind before ^.
        ints[1] = (0x56 ^ 0x70) & ~(0x26 ^ 0);
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x5B ^ 0x5F;
        // In Java + and - bind tighter than ^, so this line XORs two complete sums rather than
        // folding left to right; the same holds for every line written in this form.
        ints[5] = 150 + 58 - 195 + 140 ^ 41 + 94 - 38 + 59;
        ints[6] = 0x8A ^ 0xC7 ^ (0xEC ^ 0xB4);
        ints[7] = 142 + 109 - 134 + 74 ^ 8 + 26 - -33 + 118;
        ints[8] = 0x78 ^ 0x37 ^ (0x67 ^ 0x25);
        ints[9] = 23 + 28 - -91 + 19 ^ 37 + 123 - 48 + 67;
        ints[10] = 0x45 ^ 0x4A;
        ints[11] = 0x8E ^ 0xB3 ^ (0xAE ^ 0x83);
        ints[12] = 0x69 ^ 0x6E;
        ints[13] = 0x70 ^ 0x7C;
        ints[14] = 0x5 ^ 0xD;
        ints[15] = 0x14 ^ 0;
        ints[16] = 0xB ^ 0x2;
        ints[17] = 16 + 23 - -92 + 45 ^ 8 + 73 - -62 + 47;
        ints[18] = 0xBC ^ 0xB6;
        ints[19] = 0x27 ^ 0x2C;
        ints[20] = 21 + 124 - -1 + 29 ^ 116 + 92 - 123 + 105;
        ints[21] = 0x2A ^ 0x39;
        ints[22] = 0x40 ^ 0xE ^ (0xDF ^ 0x87);
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key's
     * characters in turn, starting at key position ints[1] and wrapping with the modulo. With a
     * two-character key, successive characters alternate between the key's two characters. It has
     * no catch, so malformed Base64 throws IllegalArgumentException out of the static initializer.
     */
    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = ints[1];
        for (final char c : string.toCharArray()) {
            // The cast back to char keeps the result in 16 bits; XOR with the same key character
            // restores the original, so the step is its own inverse.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Copies 21 entries from strings into stringRefs in a shuffled order, so a reference's index
     * differs from its strings index. strings[ints[1]] is the one entry not copied, because it
     * serves as the separator. The slots written are ints[0] through ints[21] except ints[6],
     * which is the array length.
     */
    private static void initStringRefs() {
        stringRefs = new String[ints[6]];
        stringRefs[ints[7]] = PlayerQuitEventHandler.strings[ints[0]];
        stringRefs[ints[4]] = PlayerQuitEventHandler.strings[ints[3]];
        stringRefs[ints[5]] = PlayerQuitEventHandler.strings[ints[2]];
        stringRefs[ints[8]] = PlayerQuitEventHandler.strings[ints[4]];
        stringRefs[ints[9]] = PlayerQuitEventHandler.strings[ints[5]];
        stringRefs[ints[10]] = PlayerQuitEventHandler.strings[ints[7]];
        stringRefs[ints[11]] = PlayerQuitEventHandler.strings[ints[12]];
        stringRefs[ints[13]] = PlayerQuitEventHandler.strings[ints[14]];
        stringRefs[ints[15]] = PlayerQuitEventHandler.strings[ints[16]];
        stringRefs[ints[17]] = PlayerQuitEventHandler.strings[ints[18]];
        stringRefs[ints[14]] = PlayerQuitEventHandler.strings[ints[19]];
        stringRefs[ints[2]] = PlayerQuitEventHandler.strings[ints[13]];
        stringRefs[ints[3]] = PlayerQuitEventHandler.strings[ints[8]];
        stringRefs[ints[16]] = PlayerQuitEventHandler.strings[ints[17]];
        stringRefs[ints[18]] = PlayerQuitEventHandler.strings[ints[10]];
        stringRefs[ints[12]] = PlayerQuitEventHandler.strings[ints[11]];
        stringRefs[ints[1]] = PlayerQuitEventHandler.strings[ints[20]];
        stringRefs[ints[0]] = PlayerQuitEventHandler.strings[ints[9]];
        stringRefs[ints[20]] = PlayerQuitEventHandler.strings[ints[21]];
        stringRefs[ints[19]] = PlayerQuitEventHandler.strings[ints[15]];
        stringRefs[ints[21]] = PlayerQuitEventHandler.strings[ints[6]];
        // classes is allocated last with length ints[1]; bootstrap reads field types from it by
        // index.
        PlayerQuitEventHandler.classes = new Class[ints[1]];
    }

    /**
     * Entry from the generic dispatch in BukkitEventHandler: the cast throws ClassCastException
     * for any event that is not a PlayerQuitEvent, and the call then goes through cell 31 with
     * this handler and the event.
     */
    @Override
    public void handleEvent(final Event event) {
        dispatchQuit(this, (PlayerQuitEvent)event);
    }

    // Resolves an encoded member reference (class, name, kind, descriptor) into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split treats the separator as a regular expression. After the split, the part
            // at ints[1] names the owner class and the part at ints[0] names the member.
            final String[] split = PlayerQuitEventHandler.stringRefs[Integer.parseInt(s)].split(PlayerQuitEventHandler.strings[ints[1]]);
            final Class<?> forName = Class.forName(split[ints[1]]);
            final String s2 = split[ints[0]];
            MethodHandle methodHandle = null;
            // The length of the part at ints[2] selects the kind of member: 2 or less means a
            // method, anything longer a field.
            final int length = split[ints[2]].length();
            if (length <= ints[3]) {
                // For methods, the part at ints[3] is a JVM method descriptor resolved with this
                // class's loader. Length 2 gives findVirtual, which makes the receiver the first
                // parameter; lengths 0 or 1 give findStatic.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ints[3]], PlayerQuitEventHandler.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, the same part is instead a decimal index into classes giving the
                // field type. Length 3 gives an instance getter, ints[4] a static getter, ints[5]
                // an instance setter, and any other length a static setter.
                final Class<?> clazz = PlayerQuitEventHandler.classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // ConstantCallSite fixes the target for good; the wrappers never relink because they
            // cache this site in Linkage.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure here, such as an out-of-range index or a missing member, becomes a
            // printed trace and a null result. Linkage.site rejects the null, and the calling
            // wrapper caches the resulting BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Every wrapper below follows this pattern with its own cell: read the cell, link on a miss,
     * store success or LinkageError with keep, then call the target. Cell 0 holds the site typed
     * (PlayerQuitEvent, String)void.
     */
    private static void setQuitMessage(final PlayerQuitEvent playerQuitEvent, final String s) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site passes (lookup, name, type) to the bootstrap handle and checks that
                // the returned site's target type equals setQuitMessageType(); a bad result
                // reaches the catch below as a LinkageError.
                linkage = PlayerQuitEventHandler.Linkage.keep(0, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setQuitMessageType()), null);
            }
            catch (LinkageError linkageError) {
                // Caching the error makes later calls rethrow it from get() without another
                // attempt. Errors that are not LinkageErrors escape uncaught and are not cached,
                // so those calls retry.
                linkage = PlayerQuitEventHandler.Linkage.keep(0, null, linkageError);
            }
        }
        // invokeExact requires the static argument and return types at the call to match the
        // target type exactly, so each wrapper's parameters mirror its MethodType; changing one
        // without the other gives WrongMethodTypeException.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(playerQuitEvent, s);
        }
        catch (Throwable t) {
            // pass rethrows t unchanged, checked or not; the throw keyword only tells the compiler
            // this path ends.
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle to this class's static bootstrap method, found by name with
     * bootstrapType(). A ReflectiveOperationException is converted by failure into the matching
     * LinkageError so it can be cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerQuitEventHandler.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = PlayerQuitEventHandler.Linkage.keep(1, null, PlayerQuitEventHandler.Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(1, null, linkageError);
            }
        }
        // Returns the cached handle, or rethrows the cached error on every call once the lookup
        // has failed.
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters: (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(CallSite.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType setQuitMessageType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { PlayerQuitEvent.class, String.class });
    }

    /**
     * Cell 2: (BukkitCore, UUID) returning BukkitAPIPlayer; the cast on the result sets the exact
     * call type rather than converting at run time.
     */
    private static BukkitAPIPlayer getAPIPlayer(final BukkitCore bukkitCore, final UUID uuid) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(2, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getAPIPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(bukkitCore, uuid);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getAPIPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, (Class<?>[])new Class[] { BukkitCore.class, UUID.class });
    }

    /**
     * Cell 3. toBukkitCore2 to toBukkitCore5 share this type through toBukkitCoreType(), but each
     * owns a separate cell and links on its own first call.
     */
    private static BukkitCore toBukkitCore(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(3, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (BukkitCore)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType toBukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, (Class<?>[])new Class[] { CloudBasedCore.class });
    }

    /**
     * Cell 4 takes no arguments, so the linked target can only be a static method or a static
     * getter. getCloudCore2 to getCloudCore5 repeat this in cells 10, 14, 18 and 22.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(4, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getCloudCoreType() {
        return MethodType.methodType(CloudBasedCore.class, (Class<?>[])new Class[0]);
    }

    /**
     * Cell 5: (Player) returning UUID.
     */
    private static UUID getUniqueId(final Player player) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(5, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getUniqueIdType() {
        return MethodType.methodType(UUID.class, (Class<?>[])new Class[] { Player.class });
    }

    /**
     * Cell 6: (PlayerQuitEvent) returning Player.
     */
    private static Player getPlayer(final PlayerQuitEvent playerQuitEvent) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(6, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(playerQuitEvent);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getPlayerType() {
        return MethodType.methodType(Player.class, (Class<?>[])new Class[] { PlayerQuitEvent.class });
    }

    /**
     * Cell 7 is typed (List, Object)boolean; the (boolean) cast makes the exact type end in the
     * primitive rather than Object.
     */
    private static boolean listRemove(final List list, final Object o) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(7, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listRemoveType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(list, o);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType listRemoveType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[])new Class[] { List.class, Object.class });
    }

    /**
     * Cell 8: (BukkitCore) returning List; the raw List matches getPlayerListType().
     */
    private static List getPlayerList(final BukkitCore bukkitCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(8, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerListType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (List)((CallSite)linkage.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getPlayerListType() {
        return MethodType.methodType(List.class, (Class<?>[])new Class[] { BukkitCore.class });
    }

    /**
     * Cell 9, the core conversion used for the list removal in handleEvent.
     */
    private static BukkitCore toBukkitCore2(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(9, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (BukkitCore)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 10, the core source used for the list removal.
     */
    private static CloudBasedCore getCloudCore2() {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(10, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 11 takes a primitive int, so the exact type is (AtomicInteger, int)void; boxing the
     * argument would break the match.
     */
    private static void setCount(final AtomicInteger atomicInteger, final int n) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(11, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setCountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(11, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(atomicInteger, n);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType setCountType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { AtomicInteger.class, Integer.TYPE });
    }

    /**
     * Cell 12 supplies the counter written in handleEvent; the counter that is read comes from
     * getCounter2 in cell 16.
     */
    private static AtomicInteger getCounter(final BukkitCore bukkitCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(12, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCounterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (AtomicInteger)((CallSite)linkage.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getCounterType() {
        return MethodType.methodType(AtomicInteger.class, (Class<?>[])new Class[] { BukkitCore.class });
    }

    /**
     * Cell 13, the core conversion on the write side of the counter update.
     */
    private static BukkitCore toBukkitCore3(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(13, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (BukkitCore)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 14, the core source on the write side of the counter update.
     */
    private static CloudBasedCore getCloudCore3() {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(14, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 15; the (int) cast gives an int return, which an Integer cast would not match.
     */
    private static int getCount(final AtomicInteger atomicInteger) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(15, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(atomicInteger);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getCountType() {
        return MethodType.methodType(Integer.TYPE, (Class<?>[])new Class[] { AtomicInteger.class });
    }

    /**
     * Cell 16, the counter that is read on the read side of the update.
     */
    private static AtomicInteger getCounter2(final BukkitCore bukkitCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(16, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCounterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (AtomicInteger)((CallSite)linkage.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 17, the core conversion on the read side of the counter update.
     */
    private static BukkitCore toBukkitCore4(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(17, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (BukkitCore)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 18, the core source on the read side of the counter update.
     */
    private static CloudBasedCore getCloudCore4() {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(18, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 19: (ListenerProvider, Runnabled)void; generics are erased, so the MethodType names
     * only Runnabled.
     */
    private static void execute(final ListenerProvider listenerProvider, final Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(19, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", executeType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(19, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(listenerProvider, runnabled);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType executeType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { ListenerProvider.class, Runnabled.class });
    }

    /**
     * Cell 20: (BukkitCore) returning ListenerProvider.
     */
    private static ListenerProvider getListenerProvider(final BukkitCore bukkitCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(20, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getListenerProviderType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (ListenerProvider)((CallSite)linkage.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getListenerProviderType() {
        return MethodType.methodType(ListenerProvider.class, (Class<?>[])new Class[] { BukkitCore.class });
    }

    /**
     * Cell 21, the core conversion for the listener provider.
     */
    private static BukkitCore toBukkitCore5(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(21, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (BukkitCore)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 22, the core source for the listener provider.
     */
    private static CloudBasedCore getCloudCore5() {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(22, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 23 is called from the lambda built in handleEvent, once for each time the provider runs
     * it; the first such run does the linking.
     */
    private static void handleQuit(final BukkitHandler bukkitHandler, final BukkitAPIPlayer bukkitAPIPlayer, final PlayerQuitEvent playerQuitEvent) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(23, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleQuitType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(23, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitHandler, bukkitAPIPlayer, playerQuitEvent);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType handleQuitType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { BukkitHandler.class, BukkitAPIPlayer.class, PlayerQuitEvent.class });
    }

    /**
     * Cell 24: (ClicksCounter)void.
     */
    private static void resetClicks(final ClicksCounter clicksCounter) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(24, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resetClicksType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(24, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(clicksCounter);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType resetClicksType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { ClicksCounter.class });
    }

    /**
     * Cell 25: (BukkitAPIPlayer) returning ClicksCounter.
     */
    private static ClicksCounter getClicksCounter(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(25, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getClicksCounterType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (ClicksCounter)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getClicksCounterType() {
        return MethodType.methodType(ClicksCounter.class, (Class<?>[])new Class[] { BukkitAPIPlayer.class });
    }

    /**
     * Cell 26: (List)void, applied to the action bar's entries.
     */
    private static void clearAll(final List list) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(26, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clearAllType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(26, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(list);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType clearAllType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { List.class });
    }

    /**
     * Cell 27: (Actionbar) returning List.
     */
    private static List getActionbarEntries(final Actionbar actionbar) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(27, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getActionbarEntriesType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (List)((CallSite)linkage.get()).getTarget().invokeExact(actionbar);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getActionbarEntriesType() {
        return MethodType.methodType(List.class, (Class<?>[])new Class[] { Actionbar.class });
    }

    /**
     * Cell 28, the action-bar read used for clearing entries.
     */
    private static Actionbar getActionbar(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(28, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getActionbarType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (Actionbar)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType getActionbarType() {
        return MethodType.methodType(Actionbar.class, (Class<?>[])new Class[] { BukkitAPIPlayer.class });
    }

    /**
     * Cell 29: (Actionbar)void.
     */
    private static void hideActionbar(final Actionbar actionbar) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(29, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hideActionbarType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(29, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(actionbar);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType hideActionbarType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { Actionbar.class });
    }

    /**
     * Same type as getActionbar but a separate cell, 30, so the two action-bar reads in
     * handleEvent are linked independently.
     */
    private static Actionbar getActionbar2(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(30, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getActionbarType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (Actionbar)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    /**
     * Cell 31, the highest index, which fits the 32-slot array.
     */
    private static void dispatchQuit(final PlayerQuitEventHandler playerQuitEventHandler, final PlayerQuitEvent playerQuitEvent) {
        Linkage linkage = PlayerQuitEventHandler.Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = PlayerQuitEventHandler.Linkage.keep(31, PlayerQuitEventHandler.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchQuitType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = PlayerQuitEventHandler.Linkage.keep(31, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(playerQuitEventHandler, playerQuitEvent);
        }
        catch (Throwable t) {
            throw PlayerQuitEventHandler.Linkage.pass(t);
        }
    }

    private static MethodType dispatchQuitType() {
        return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { PlayerQuitEventHandler.class, PlayerQuitEvent.class });
    }

    // Lazily linked call sites and method handles, one cell per call site; a linkage failure is cached and rethrown.
    private static final class Linkage
    {
        /**
         * One slot per wrapper, indices 0 to 31; a null slot means that wrapper has not linked
         * yet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked object: a MethodHandle for cell 1 and a CallSite for every other cell.
         */
        final Object value;
        /**
         * Non-null when linking failed, in which case value is null.
         */
        final LinkageError error;
        
        static {
            // Length 32 is the highest index, 31, plus one; another wrapper needs a larger array.
            cells = new AtomicReferenceArray<Linkage>(32);
        }
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet installs only when the slot is still null, and the slot is read again
         * afterwards. If two threads link the same slot at once, both use the first stored result
         * and the other's work is dropped.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            PlayerQuitEventHandler.Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return PlayerQuitEventHandler.Linkage.cells.get(n);
        }
        
        Object get() {
            // Throws the stored error on every call, so one failed link makes that wrapper fail
            // for as long as the class stays loaded.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap handle with the array (lookup, name, expected type) and returns the
         * call site only if its target type equals array[2].
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // A null result from bootstrap fails this test too, since null is not an instance
                // of CallSite.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Runs a handle that must take at least ints[3] (2) parameters, with Lookup at position
         * ints[1], then passes its result through an identity handle for the Class in array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < ints[3] || methodHandle.type().parameterType(ints[1]) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // invoke, unlike invokeExact, adapts the argument, so a result of the wrong type
                // raises ClassCastException, which the catch below wraps.
                return MethodHandles.identity((Class<?>) array[ints[3]]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is; otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * give the matching error, and any other exception gives IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the exception's own cause when present, otherwise the exception itself,
            // so the trace still leads to the original lookup.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        // Rethrows any throwable without the compiler requiring it to be declared.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to the type variable is unchecked and erased, so t is thrown as is; the
            // RuntimeException return type lets callers write throw pass(t).
            throw (T) t;
        }
    }
}
