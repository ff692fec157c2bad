/*
 * Reacts to a clutch-finish event by sending the event's player a title built from stored text
 * around an int read from the event, then broadcasting a line made of the player's name, that int
 * and more stored text. The static initializer fills an int table, decodes a string table through
 * XOR, DES or digest-keyed ciphers, and copies eight of those strings into the bootstrap entries.
 * Each private helper owns one cell of Linkage.cells. On first use it runs bootstrap to resolve a
 * method or field handle from its entry, caches the resulting call site or linkage error, and then
 * invokes the target with exact types.
 */
package net.galrevik.games.test;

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

import net.galrevik.serverapi.internal.events.bukkit.impl.clutch.ClutchFinishEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Every helper is static and caches into shared static cells, so all listener instances reuse the
 * same resolved call sites.
 */
public class ClutchFinishListener implements Listener {
    /**
     * Index table filled by initConstants. Slot i holds the number other code uses as an array
     * index, size or mode flag.
     */
    private static int[] constants;
    /**
     * Decoded text, indexed through constants. It holds message pieces, the bootstrap entries and
     * the separator bootstrap splits on.
     */
    private static String[] strings;
    /**
     * Field types that bootstrap picks by number when an entry names a field rather than a method.
     */
    private static Class[] classTable;
    /**
     * Eight entries, one per bootstrap site index. Each is a string that bootstrap splits into
     * owner, name, descriptor or type index, and kind.
     */
    private static String[] bootstrapArgs;


    @EventHandler
    public void onClutchFinish(ClutchFinishEvent event) {
        // Title path. constants 0, 1 and 2 are 0, 1 and 2, so the title is strings[0], then the
        // event int, then strings[1], and strings[2] is the second text. The int arguments are
        // constants[3], [4] and [3], which are 10, 20 and 10.
        sendFinishMessage(getPlayer(event), buildString(appendText(appendInt(appendTextA(new StringBuilder(), strings[constants[0x0]]), getEventInt(event)), strings[constants[0x1]])), strings[constants[0x2]], constants[0x3], constants[0x4], constants[0x3]);
        // Broadcast path. It builds the player name, then strings[3] (constants[5] is 3), then the
        // event int, then strings[4] (constants[6] is 4). The int returned by broadcast is
        // ignored.
        broadcast(buildStringB(appendTextB(appendIntB(appendTextC(appendTextD(new StringBuilder(), getPlayerName(getPlayerFromEvent(event))), strings[constants[0x5]]), getEventIntValue(event)), strings[constants[0x6]])));
    }

    /**
     * Must run before initStrings and initBootstrapArgs, because both size and index their arrays
     * through this table.
     */
    private static void initConstants() {
        constants = new int[16];
        // 0x1e^0xc is 0x12 and 0x66^0x74 is also 0x12, so x & ~x gives 0.
        constants[0] = (0x1e ^ 0xc) & ~(0x66 ^ 0x74);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = 0x58 ^ 0x52;
        constants[4] = 0x63 ^ 0x77;
        constants[5] = "   ".length();
        constants[6] = 0x2f ^ 0x2b;
        // Addition binds tighter than ^, so this is 128 ^ 133, which is 5.
        constants[7] = 101+124-101+4 ^ 56+74-66+69;
        constants[8] = 0x9e ^ 0x96;
        constants[9] = 0xa6 ^ 0xa0;
        constants[10] = 0xc0 ^ 0xc7;
        constants[11] = 0x64 ^ 0x10 ^ (0x10 ^ 0x6d);
        constants[12] = 0x69 ^ 0x57 ^ (0x16 ^ 0x23);
        constants[13] = 0x5e ^ 0x52;
        constants[14] = 0x61 ^ 0x6c;
        // 0xb0^0x80 is 0x30 and 0x2f^0x11 is 0x3e. Their XOR is 0x0e, or 14, which is the length
        // of strings.
        constants[15] = 0xb0 ^ 0x80 ^ (0x2f ^ 0x11);
    }

    /**
     * Each slot is decoded once at class load. A cipher failure leaves that slot null rather than
     * aborting the load.
     */
    private static void initStrings() {
        // There are 14 slots, for indices 0 through 13. The assignments below set each of them
        // exactly once.
        strings = new String[constants[15]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = decodeXor("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptWithDigestKey("", "");
        strings[constants[7]] = decryptWithDigestKey("", "");
        strings[constants[9]] = decryptWithDigestKey("", "");
        strings[constants[10]] = decodeXor("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[12]] = decodeXor("", "");
        strings[constants[13]] = decodeXor("", "");
        strings[constants[14]] = decodeXor("", "");
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each char with the key char at the same
     * position modulo the key length. For example, with a two-char key, char 2 reuses key char 0.
     */
    private static String decodeXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at constants[0], which is 0. keyIndex moves in step with index, so the modulo
        // alone makes the key repeat.
        int keyIndex = constants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while(index < length) {
            char c = chars[index];
            // An empty key would make keyChars.length zero, and this modulo would throw
            // ArithmeticException.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key with a MessageDigest and uses the full digest as the secret key. It decrypts
     * the Base64 input and returns the UTF-8 text, or null after printing the stack trace on any
     * failure.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps each site index to its decoded entry. Here constants[8] is 8, so the indices run 0
     * through 7 and each is set once.
     */
    private static void initBootstrapArgs() {
        // The lines below are not in index order. Site 0 takes strings[6], site 1 takes
        // strings[3], and so on through the constants table.
        bootstrapArgs = new String[constants[8]];
        bootstrapArgs[constants[0]] = strings[constants[9]];
        bootstrapArgs[constants[9]] = strings[constants[10]];
        bootstrapArgs[constants[10]] = strings[constants[8]];
        bootstrapArgs[constants[6]] = strings[constants[11]];
        bootstrapArgs[constants[1]] = strings[constants[3]];
        bootstrapArgs[constants[2]] = strings[constants[12]];
        bootstrapArgs[constants[7]] = strings[constants[13]];
        bootstrapArgs[constants[5]] = strings[constants[14]];
        classTable = new Class[constants[0]];
    }

    /**
     * Works like decryptWithDigestKey, but uses DES. The digest is cut down to the key length that
     * DES needs.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // constants[8] is 8, and DES takes an 8-byte key, so only the first eight digest bytes
            // are kept.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters. initStrings indexes through constants, and initBootstrapArgs reads
        // strings.
        initConstants();
        initStrings();
        initBootstrapArgs();
    }

    // Resolves a call site from the encoded owner/name/descriptor entry selected by the site index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // siteIndex must parse as an int from 0 to 7. Anything else throws inside the try,
            // which then returns null.
            String[] parts = bootstrapArgs[Integer.parseInt(siteIndex)].split(strings[constants[7]]);
            // parts[0] is a binary class name resolved with Class.forName. parts[1] is the member
            // name.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part matters, and its characters are ignored. For
            // example, a length of 2 selects findVirtual.
            int kind = parts[constants[5]].length();
            // Lengths up to 2 are methods, and parts[2] is then a method descriptor string. Longer
            // lengths are fields, and parts[2] is then a number indexing classTable.
            if (kind <= constants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], ClutchFinishListener.class.getClassLoader());
                // A length of 2 gives a virtual method. A length of 0 or 1 gives a static one.
                if (kind==constants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // A non-numeric parts[2] or an out-of-range index throws here and ends in the null
                // return.
                Class fieldType = classTable[Integer.parseInt(parts[constants[2]])];
                // The lengths map this way: 3 is an instance getter, 4 a static getter, 5 an
                // instance setter, and anything longer a static setter.
                if (kind == constants[5]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (kind==constants[6]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (kind==constants[7]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so caching it per cell is enough.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null does not fail here. Linkage.link later rejects the non-CallSite
            // result with a ClassCastException wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Cell 0. It is linked with type (BukkitAPIPlayer, String, String, int, int, int)void, and the
     * invokeExact arguments must match that type exactly.
     */
    private static void sendFinishMessage(BukkitAPIPlayer player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The null check lets concurrent first calls both try to link. Linkage.store keeps
        // whichever result reaches the cell first.
        Linkage linked = Linkage.cells.get(0);
        if(linked == null) {
            try {
                // bootstrapHandle runs first, so a failure to find the bootstrap method also
                // surfaces here as a cached LinkageError.
                linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", sendFinishMessageType()), (LinkageError)null);
            } catch (LinkageError error) {
                // This caches the failure too, so every later call rethrows the same error without
                // retrying the link.
                linked = Linkage.store(0, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(player, title, subtitle, fadeIn, stay, fadeOut);
        } catch (Throwable thrown) {
            // It passes through checked and unchecked throwables from the target unchanged, so the
            // method needs no throws clause.
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 1 caches the bootstrap MethodHandle itself. All the other cells share it, so the lookup
     * happens at most once per successful store.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if(linked == null) {
            try {
                // This looks up a static method of this class with the (Lookup, String,
                // MethodType)CallSite shape from bootstrapType.
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(ClutchFinishListener.class, "", bootstrapType()), (LinkageError)null);
            } catch (ReflectiveOperationException error) {
                // The reflective failure is converted so it can be cached and rethrown in the same
                // way as linkage failures.
                linked = Linkage.store(1, (Object)null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, (Object)null, error);
            }
        }

        // If cell 1 holds an error, get throws it instead of returning.
        return (MethodHandle)linked.get();
    }
    /**
     * This must match bootstrap's parameters, or findStatic cannot locate it.
     */
    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    /**
     * Linkage.link compares the resolved target against this type, so it must agree with the
     * invokeExact call in sendFinishMessage.
     */
    private static MethodType sendFinishMessageType() {
        Class[] parameters = new Class[]{BukkitAPIPlayer.class, String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 2. Its type is (ClutchFinishEvent)BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer getPlayer(ClutchFinishEvent event) {
        Linkage linked = Linkage.cells.get(2);
        if(linked == null) {
            try {
                linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, (Object)null, error);
            }
        }

        try {
            // The cast is part of invokeExact's signature. Without it the call would expect an
            // Object return and fail with WrongMethodTypeException.
            return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType getPlayerType() {
        Class[] parameters = new Class[]{ClutchFinishEvent.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }
    /**
     * Cell 3. Its type is (StringBuilder)String, and it is used for the title text.
     */
    private static String buildString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(3);
        if(linked == null) {
            try {
                linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType buildStringType() {
        Class[] parameters = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 4. Its type is (StringBuilder, String)StringBuilder and it returns the builder so that
     * calls can nest. It is the last text step in the title chain.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(4);
        if(linked == null) {
            try {
                linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType appendTextType() {
        Class[] parameters = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 5. Its type is (StringBuilder, int)StringBuilder, and it takes the event int in the
     * title chain.
     */
    private static StringBuilder appendInt(StringBuilder builder, int value) {
        Linkage linked = Linkage.cells.get(5);
        if(linked == null) {
            try {
                linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType appendIntType() {
        Class[] parameters = new Class[]{StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 6. It has the same type as appendText but its own cell, and it starts the title chain
     * on a new builder.
     */
    private static StringBuilder appendTextA(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(6);
        if(linked == null) {
            try {
                linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7. Its type is (ClutchFinishEvent)int, and it supplies the number in the title.
     */
    private static int getEventInt(ClutchFinishEvent event) {
        Linkage linked = Linkage.cells.get(7);
        if(linked == null) {
            try {
                linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getEventIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, (Object)null, error);
            }
        }

        try {
            // The (int) cast fixes the exact return type that invokeExact checks.
            return (int)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getEventIntType() {
        Class[] parameters = new Class[]{ClutchFinishEvent.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 8. Its type is (String)int, and it receives the finished broadcast text.
     */
    private static int broadcast(String text) {
        Linkage linked = Linkage.cells.get(8);
        if(linked == null) {
            try {
                linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", broadcastType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, (Object)null, error);
            }
        }

        try {
            // The target must return int, or Linkage.link rejects the site before this call.
            return (int)((CallSite)linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType broadcastType() {
        Class[] parameters = new Class[]{String.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 9. It has the same type as buildString, but a separate cell for the broadcast chain.
     */
    private static String buildStringB(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(9);
        if(linked == null) {
            try {
                linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 10. It appends the last text piece of the broadcast.
     */
    private static StringBuilder appendTextB(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(10);
        if(linked == null) {
            try {
                linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 11. It appends the event int in the broadcast chain.
     */
    private static StringBuilder appendIntB(StringBuilder builder, int value) {
        Linkage linked = Linkage.cells.get(11);
        if(linked == null) {
            try {
                linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 12. It appends strings[3] after the player name.
     */
    private static StringBuilder appendTextC(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(12);
        if(linked == null) {
            try {
                linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 13. It starts the broadcast chain with the player name on a new builder.
     */
    private static StringBuilder appendTextD(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(13);
        if(linked == null) {
            try {
                linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 14. Its type is (BukkitAPIPlayer)String, and it supplies the name that opens the
     * broadcast.
     */
    private static String getPlayerName(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(14);
        if(linked == null) {
            try {
                linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getPlayerNameType() {
        Class[] parameters = new Class[]{BukkitAPIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 15. It has the same type as getPlayer, but its own cell, for the broadcast path.
     */
    private static BukkitAPIPlayer getPlayerFromEvent(ClutchFinishEvent event) {
        Linkage linked = Linkage.cells.get(15);
        if(linked == null) {
            try {
                linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, (Object)null, error);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 16, the last of the 17 cells. It has the same type as getEventInt, for the broadcast
     * path.
     */
    private static int getEventIntValue(ClutchFinishEvent event) {
        Linkage linked = Linkage.cells.get(16);
        if(linked == null) {
            try {
                linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getEventIntType()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, (Object)null, error);
            }
        }

        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is kept and rethrown on each use.
    private static final class Linkage {
        /**
         * Either a CallSite or MethodHandle is stored here, or null when error is set.
         */
        final Object value;
        final LinkageError error;
        /**
         * There are 17 cells, indexed 0 to 16, one for each helper. Each cell starts null and is
         * written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Returns the cell's current content, not the new object. If another thread stored first,
         * both callers share that first result.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Every call rethrows the same cached error object, so a failed site never relinks.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The arguments are Lookup, name and MethodType. The bootstrap result must be a CallSite
         * whose target type equals arguments[2] exactly.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(made instanceof CallSite) {
                    // Matching the exact type here ensures the helpers' invokeExact calls do not
                    // hit a type mismatch later.
                    if(((CallSite)made).getTarget().type().equals(arguments[2])) {
                        return made;
                    } else {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                // Errors from the bootstrap pass through unchanged. That includes the wrong-type
                // and cast errors thrown above, since both are wrapped only by the next catch.
                throw error;
            } catch (Throwable thrown) {
                // Any other Throwable, such as a checked exception, becomes a
                // BootstrapMethodError, which the helpers catch as a LinkageError and cache.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two bootstrap parameters, with a Lookup first. It invokes the
         * bootstrap and passes the result through an identity handle of the class in arguments[2],
         * which converts the value to that type.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective exception into the matching linkage error, so failures from
         * findStatic can be cached like other link errors.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            LinkageError error;
            // An existing LinkageError cause is reused as it is, with no new wrapper.
            if(thrown.getCause() instanceof LinkageError) {
                error = (LinkageError)thrown.getCause();
            } else {
                // This is the fallback. Each later check replaces it, and the last matching type
                // wins.
                error = new IncompatibleClassChangeError(thrown.getMessage());
                if(thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is set to the original cause when there is one, and otherwise to the
                // exception itself.
                error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            }

            return error;
        }

        /**
         * The generic type parameter erases the cast, so any Throwable escapes without a throws
         * clause. The RuntimeException return type only lets callers write "throw".
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }



}
