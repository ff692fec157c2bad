/*
 * Handles a command registered under the aliases on the class. onDefault resolves the sender's
 * APIPlayer and BukkitAPIPlayer, collects an int from every other online Player, reads a double
 * through a MinecraftServer object, and sends six messages: two strings taken straight from the
 * APIPlayer and four built with StringBuilder. Each library call goes through a private static
 * helper that links its own call site on first use and caches it, or its LinkageError, in one slot
 * of the shared Linkage.cells table. The bootstrap resolves each site from a linkNames entry, so
 * ints, then strings, then linkNames must be filled before any helper runs.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.info;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.server.v1_8_R3.MinecraftServer;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.nms.entity.craftplayer.XCraftPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * ACF splits the alias list on the bar, so any of the five names reaches the same handler,
 * onDefault.
 */
@CommandAlias("tps|performance|lag|ms|ping")
public class TpsCommand extends BaseCommand {

    /**
     * Field types that getter and setter link entries can name; an entry picks one by the integer
     * in its third part.
     */
    private static Class<?>[] linkTypes;
    /**
     * One link entry per call site; linkBootstrap parses the site name as an integer and reads the
     * entry at that index.
     */
    private static String[] linkNames;
    /**
     * Index and size table read by nearly every array access, array length and comparison in the
     * class, so changing one entry shifts every lookup that uses it.
     */
    private static int[] ints;
    /**
     * Decoded text shared by initLinks, the bootstrap's separator, and the fragments that
     * onDefault puts into its messages.
     */
    private static String[] strings;

    /**
     * Must run first, because initStrings, initLinks, the decoders and linkBootstrap all index
     * through this table. Entries 2, 3 and 4 come from string lengths and are therefore 1, 2 and
     * 3; they serve as small indices and array sizes throughout, for example the three-parameter
     * array in bootstrapType.
     */
    private static void initInts() {
        ints = new int[43];
        ints[0] = (0xC3 ^ 0x91) & ~(0xE5 ^ 0xB7);
        ints[1] = 0xC2 ^ 0xA6;
        ints[2] = " ".length();
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        ints[5] = 0x3E ^ 0x3A;
        ints[6] = 0x27 ^ 0x40 ^ (0x2D ^ 0x4F);
        ints[7] = 0xC2 ^ 0xC4;
        ints[8] = 0xB ^ 0xC;
        ints[9] = 0xB9 ^ 0xB1;
        ints[10] = 0x2A ^ 0x23;
        ints[11] = 0x8C ^ 0x93;
        ints[12] = 0xA9 ^ 0xA3;
        ints[13] = 0x93 ^ 0x98;
        ints[14] = 7 ^ 0x1E;
        // Java gives + and - higher precedence than ^, so each side is summed first and only the
        // two sums are XORed; the expressions on the similar lines below follow the same rule.
        ints[15] = 0 + 136 - 127 + 144 ^ 80 + 89 - 45 + 25;
        ints[16] = 0xAB ^ 0x92 ^ (0xA4 ^ 0x8D);
        ints[17] = 0x3C ^ 0x31;
        ints[18] = 84 + 165 - 116 + 48 ^ 169 + 172 - 324 + 170;
        ints[19] = 0xEB ^ 0x92 ^ (4 ^ 0x68);
        ints[20] = 0x16 ^ 0x63 ^ (0 ^ 0x7A);
        ints[21] = 142 + 100 - 108 + 38 ^ 20 + 33 - -100 + 36;
        ints[22] = 0x95 ^ 0x87;
        ints[23] = 0x89 ^ 0x9D;
        ints[24] = 0x41 ^ 0x52;
        ints[25] = 114 + 21 - 101 + 138 ^ 109 + 124 - 139 + 89;
        ints[26] = 0x42 ^ 0x54;
        ints[27] = 0x20 ^ 0x79 ^ (0x48 ^ 0xC);
        ints[28] = 0x34 ^ 0x26 ^ (0 ^ 5);
        ints[29] = 0x4A ^ 0x51 ^ "   ".length();
        ints[30] = 0xD ^ 0x17;
        ints[31] = 4 + 184 - 56 + 88 ^ 187 + 123 - 134 + 16;
        ints[32] = 0xB8 ^ 0xA6;
        ints[33] = 116 + 73 - 52 + 50 ^ 92 + 82 - 125 + 106;
        ints[34] = 159 + 158 - 226 + 133 ^ 99 + 131 - 109 + 72;
        ints[35] = 5 ^ 0x27;
        ints[36] = 0xD9 ^ 0xBA ^ (0x80 ^ 0xC0);
        ints[37] = 0x47 ^ 0x63;
        ints[38] = 0x69 ^ 0x75 ^ (9 ^ 0x30);
        ints[39] = 0x15 ^ 0x33;
        ints[40] = 0xF6 ^ 0xAE ^ 44 + 35 - -10 + 38;
        ints[41] = 6 + 41 - 4 + 141 ^ 111 + 32 - 86 + 87;
        ints[42] = "  ".length() ^ (0xB7 ^ 0x9C);
    }

    /**
     * Slots are filled in a mixed order, so a slot's position says nothing about its place in this
     * method. When decryptCipher or decryptDes fails it returns null after printing the trace, so
     * that slot stays null and class initialization goes on instead of failing.
     */
    private static void initStrings() {
        strings = new String[ints[42]];
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[2]] = decryptCipher("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[6]] = decryptCipher("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[18]] = decryptCipher("", "");
        strings[ints[20]] = decodeXor("", "");
        strings[ints[16]] = decodeXor("", "");
        strings[ints[21]] = decryptCipher("", "");
        strings[ints[22]] = decodeXor("", "");
        strings[ints[24]] = decodeXor("", "");
        strings[ints[23]] = decryptCipher("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[26]] = decryptDes("", "");
        strings[ints[28]] = decryptDes("", "");
        strings[ints[29]] = decryptCipher("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[30]] = decryptDes("", "");
        strings[ints[25]] = decryptCipher("", "");
        strings[ints[31]] = decodeXor("", "");
        strings[ints[27]] = decryptCipher("", "");
        strings[ints[32]] = decodeXor("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[33]] = decryptCipher("", "");
        strings[ints[34]] = decryptDes("", "");
        strings[ints[35]] = decryptCipher("", "");
        strings[ints[36]] = decodeXor("", "");
        strings[ints[37]] = decryptCipher("", "");
        strings[ints[38]] = decryptDes("", "");
        strings[ints[39]] = decodeXor("", "");
        strings[ints[40]] = decodeXor("", "");
        strings[ints[41]] = decodeXor("", "");
    }

    /**
     * Copies decoded strings into linkNames by pairs of table indices; the array size, ints[11],
     * bounds the indices a call site name may parse to.
     */
    private static void initLinks() {
        linkNames = new String[ints[11]];
        linkNames[ints[6]] = strings[ints[12]];
        linkNames[ints[3]] = strings[ints[13]];
        linkNames[ints[14]] = strings[ints[15]];
        linkNames[ints[16]] = strings[ints[17]];
        linkNames[ints[5]] = strings[ints[18]];
        linkNames[ints[19]] = strings[ints[20]];
        linkNames[ints[8]] = strings[ints[16]];
        linkNames[ints[9]] = strings[ints[21]];
        linkNames[ints[18]] = strings[ints[22]];
        linkNames[ints[23]] = strings[ints[24]];
        linkNames[ints[25]] = strings[ints[23]];
        linkNames[ints[26]] = strings[ints[19]];
        linkNames[ints[21]] = strings[ints[26]];
        linkNames[ints[27]] = strings[ints[28]];
        linkNames[ints[20]] = strings[ints[29]];
        linkNames[ints[0]] = strings[ints[14]];
        linkNames[ints[13]] = strings[ints[30]];
        linkNames[ints[30]] = strings[ints[25]];
        linkNames[ints[4]] = strings[ints[31]];
        linkNames[ints[24]] = strings[ints[27]];
        linkNames[ints[7]] = strings[ints[32]];
        linkNames[ints[32]] = strings[ints[11]];
        linkNames[ints[22]] = strings[ints[33]];
        linkNames[ints[29]] = strings[ints[34]];
        linkNames[ints[2]] = strings[ints[35]];
        linkNames[ints[15]] = strings[ints[36]];
        linkNames[ints[17]] = strings[ints[37]];
        linkNames[ints[12]] = strings[ints[38]];
        linkNames[ints[28]] = strings[ints[39]];
        linkNames[ints[31]] = strings[ints[40]];
        linkNames[ints[10]] = strings[ints[41]];
        // The array has ints[2] slots, which is one, so only index 0 is valid and it holds
        // double[].class, the single type a field link entry can use.
        linkTypes = new Class[ints[2]];
        linkTypes[ints[0]] = double[].class;
    }

    // Bootstrap for the call sites: the entry is "owner, name, descriptor or type index, kind"
    private static CallSite linkBootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // The separator is itself a decoded string, strings[ints[10]], so linking only works after
        // initStrings. Part ints[0] is loaded with Class.forName, part ints[2] is the member name,
        // and only the length of part ints[4] matters, not its text.
        try {
            final String[] split = linkNames[Integer.parseInt(s)].split(strings[ints[10]]);
            final Class<?> classIn = Class.forName(split[ints[0]]);
            final String name = split[ints[2]];
            MethodHandle methodHandle = null;
            final int length = split[ints[4]].length();
            // Lengths up to two mean a method: length two uses findVirtual, and lengths zero or
            // one use findStatic. For example, a kind part "ab" with a descriptor such as
            // (Ljava/lang/Object;)Z links an instance method that takes an Object and returns a
            // boolean.
            if (length <= ints[3]) {
                // The descriptor is resolved with this class's own loader, so classes from the
                // plugin's jar and the server can both appear in it.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ints[3]], TpsCommand.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, fromMethodDescriptorString);
                }
            } else {
                // Longer kind parts mean a field: length three is an instance getter, ints[5] a
                // static getter, ints[6] an instance setter, and any other length a static setter,
                // each with the type picked from linkTypes.
                final Class typeLookup = linkTypes[Integer.parseInt(split[ints[3]])];
                if (length == ints[4]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[6]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite can never change its target, so a linked call stays bound for the
            // life of its Linkage cell.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // The order is required: initStrings indexes through ints and the decoders read ints[0],
        // ints[3] and ints[9], and initLinks copies out of strings.
        initInts();
        initStrings();
        initLinks();
    }

    /**
     * Builds the key from the digest of the UTF-8 seed, Base64-decodes the text, decrypts it, and
     * reads the bytes back as UTF-8. Any exception is printed and the method returns null rather
     * than throwing.
     */
    private static String decryptCipher(String cipherText, String seed) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(seed.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptCipher, except that Arrays.copyOf cuts the digest to ints[9] bytes, or
     * pads it with zero bytes if it is shorter, before it becomes the DES key spec; failure again
     * gives null.
     */
    private static String decryptDes(String encryptedText, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the text and XORs it with the repeating key
    private static String decodeXor(final String s, final String s2) {
        // The key position advances once per character and wraps through the modulo, so with a
        // three-character key the fourth character reuses the key character of the first. XOR
        // undoes itself, so the same key both encodes and decodes; it works on UTF-16 chars, not
        // on the decoded bytes.
        String str = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = ints[0];
        final char[] charArray2 = str.toCharArray();
        for (int length = charArray2.length, i = ints[0]; i < length; ++i) {
            final char c = charArray2[i];
            // Both operands are chars, so the XOR fits in 16 bits and the cast back to char loses
            // nothing.
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * ACF calls this handler when the command is run with no matching subcommand.
     */
    @Default
    public static void onDefault(final CommandSender commandSender, @Optional final String[] array) {
        // Every message below goes to this APIPlayer, resolved from the core for the sender.
        final APIPlayer apiPlayer = findApiPlayer(getCloudCore(), commandSender);
        // This lookup by UUID runs before the console check, so it is also done when the console
        // runs the command.
        final BukkitAPIPlayer apiPlayer2 = getBukkitApiPlayer(getBukkitCore(getCloudCore2()), getApiPlayerUuid(apiPlayer));
        // On the console branch the value is ints[0], and neither getCraftPlayer nor getPing is
        // called.
        final int ping = isConsoleSender(apiPlayer) ? ints[0] : getPing(getCraftPlayer(apiPlayer2));
        // Raw list of boxed ints collected from the other players.
        final ArrayList list = new ArrayList<>();
        final Iterator<Player> iterator = iteratorOf(getOnlinePlayers());
        // Walks the collection from getOnlinePlayers through the hasNext and nextObject helpers,
        // casting each element to Player.
        while (hasNext(iterator)) {
            final Player player = (Player) nextObject(iterator);
            // Each player's BukkitAPIPlayer comes through cells 14 to 16, separate call sites from
            // the ones used for the sender above.
            final BukkitAPIPlayer apiPlayers = getBukkitApiPlayer2(getBukkitCore2(getCloudCore3()), getPlayerUuid(player));
            // The empty branch skips the entry that isSameObject matches with the sender's own
            // Player, so the sender's value is never collected.
            if (isSameObject(player, getPlayer(apiPlayer2))) {
            } else {
                final int allPing = getPing2(getCraftPlayer2(apiPlayers));
                // Only values greater than ints[1] are dropped; a value equal to ints[1] is still
                // added.
                if (allPing > ints[1]) {
                } else {
                    listAdd(list, boxInt(allPing));
                }
            }
        }
        // Text shown when no other player's value was collected.
        String s = strings[ints[0]];
        if (listSize(list) != 0) {
            // The list becomes an Object[], then an int[], and only the element at ints[0] is
            // turned into text, so a single collected value reaches the message however many were
            // added.
            s = intToString(toIntArray(listToArray(list))[ints[0]]);
        }
        // The first element is scaled by 100 and the long result is divided by 100.0. For example,
        // 19.987 becomes 1998.7; a long result of 1999 then gives 19.99.
        final double n = roundToLong(getRecentTps(getServer())[ints[0]] * 100.0) / 100.0;
        // First of the six messages, a string taken from the APIPlayer itself.
        sendMessage(apiPlayer, getDefaultMessage(apiPlayer));
        // The calls nest inside out: appendString3 adds strings[ints[2]] first, then the player
        // label, then strings[ints[3]], then the rounded double, so the sent text reads in that
        // order.
        sendMessage2(apiPlayer, builderToString(appendDouble(appendString(appendString2(appendString3(new StringBuilder(), strings[ints[2]]), getPlayerLabel(apiPlayer)), strings[ints[3]]), n)));
        // Same shape as the line above, with the fragments at ints[4] and ints[5] and the sender's
        // own int value at the end.
        setMessage(apiPlayer, builderToString2(appendInt(appendString4(appendString5(appendString6(new StringBuilder(), strings[ints[4]]), getPlayerLabel2(apiPlayer)), strings[ints[5]]), ping)));
        // Same shape again, ending with the text built from the collected values, or the default
        // from strings[ints[0]].
        setMessage2(apiPlayer, builderToString3(appendString7(appendString8(appendString9(appendString10(new StringBuilder(), strings[ints[6]]), getPlayerLabel3(apiPlayer)), strings[ints[7]]), s)));
        // This message has only three parts: the fragment at ints[8], the label, and the fragment
        // at ints[9], with no value appended.
        setMessage3(apiPlayer, builderToString4(appendString11(appendString12(appendString13(new StringBuilder(), strings[ints[8]]), getPlayerLabel4(apiPlayer)), strings[ints[9]])));
        // The last message is a label from the APIPlayer, sent without any building.
        setMessage4(apiPlayer, getPlayerLabel5(apiPlayer));
    }

    /**
     * Every helper below follows this pattern: read its own cell, link on first use, then call.
     * Linking goes through Linkage.site with bootstrapHandle, a lookup for this class, a name and
     * the expected type. invokeExact needs the static argument types, here CloudBasedCore and
     * Object, and the cast to APIPlayer to match findApiPlayerType exactly, or it throws
     * WrongMethodTypeException.
     */
    private static APIPlayer findApiPlayer(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // keep stores only if the cell is still empty, so if two threads link at once both
                // go on with the winner's value.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findApiPlayerType()), null);
            } catch (LinkageError error) {
                // The error is cached, so later calls rethrow it from get instead of trying to
                // link again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // get throws the cached error inside this try, so it leaves through pass like any
            // exception thrown by the target.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, o);
        } catch (Throwable t) {
            // pass rethrows the original throwable unchanged, checked exceptions included, so
            // callers see the target's own exception rather than a wrapper.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 holds a MethodHandle to the bootstrap, not a CallSite. Every other helper calls this
     * on its first link, so a failure cached here makes every later first link fail as well.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(TpsCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex2) {
                // Reflective exceptions are not LinkageErrors, so failure converts them before
                // they are cached like the others.
                linkage = Linkage.keep(1, null, Linkage.failure(ex2));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Describes the bootstrap as taking (Lookup, String, MethodType) and returning CallSite, which
     * is linkBootstrap's signature; the ints[4] size gives the three slots.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] p0 = new Class[ints[4]];
        p0[ints[0]] = MethodHandles.Lookup.class;
        p0[ints[2]] = String.class;
        p0[ints[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, p0);
    }

    /**
     * Linkage.site compares this type with the linked target's type using equals, so it must be
     * kept in step with the invokeExact call in findApiPlayer.
     */
    private static MethodType findApiPlayerType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = CloudBasedCore.class;
        p0[ints[2]] = Object.class;
        return MethodType.methodType(APIPlayer.class, p0);
    }

    /**
     * Cell 2; the target takes no arguments and its result must be exactly CloudBasedCore.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCloudCoreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The parameter array has length ints[0] and all three sites built from this type, cells 2, 5
     * and 16, are invoked with no arguments.
     */
    private static MethodType noArgCloudCoreType() {
        final Class<?>[] p0 = new Class[ints[0]];
        return MethodType.methodType(CloudBasedCore.class, p0);
    }

    /**
     * Cell 3; the UUID from getApiPlayerUuid selects the sender's BukkitAPIPlayer from the
     * BukkitCore.
     */
    private static BukkitAPIPlayer getBukkitApiPlayer(final BukkitCore bukkitCore, final UUID uuid) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitApiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore, uuid);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 3 and 14, which both pass a BukkitCore and a UUID and cast to
     * BukkitAPIPlayer.
     */
    private static MethodType bukkitApiPlayerType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = BukkitCore.class;
        p0[ints[2]] = UUID.class;
        return MethodType.methodType(BukkitAPIPlayer.class, p0);
    }

    /**
     * Cell 4; turns the CloudBasedCore from getCloudCore2 into the BukkitCore used by
     * getBukkitApiPlayer.
     */
    private static BukkitCore getBukkitCore(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 4 and 15.
     */
    private static MethodType bukkitCoreType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = CloudBasedCore.class;
        return MethodType.methodType(BukkitCore.class, p0);
    }

    /**
     * Same type as cell 2 but kept in cell 5, so it is linked and cached on its own; a link error
     * in one of these cells does not mark the other.
     */
    private static CloudBasedCore getCloudCore2() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCloudCoreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6; reads the UUID of the sender's APIPlayer.
     */
    private static UUID getApiPlayerUuid(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerUuidType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * One APIPlayer parameter, UUID result.
     */
    private static MethodType apiPlayerUuidType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = APIPlayer.class;
        return MethodType.methodType(UUID.class, p0);
    }

    /**
     * Cell 7; the primitive boolean cast must match the Boolean.TYPE return in
     * booleanApiPlayerType, or invokeExact rejects the call.
     */
    private static boolean isConsoleSender(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanApiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Return type is the primitive boolean, not the Boolean wrapper.
     */
    private static MethodType booleanApiPlayerType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = APIPlayer.class;
        return MethodType.methodType(Boolean.TYPE, p0);
    }

    /**
     * Cell 8; reached only for senders that are not the console.
     */
    private static int getPing(final XCraftPlayer xCraftPlayer) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intCraftPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(xCraftPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 8 and 20; the result is a primitive int.
     */
    private static MethodType intCraftPlayerType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = XCraftPlayer.class;
        return MethodType.methodType(Integer.TYPE, p0);
    }

    /**
     * Cell 9; maps the sender's BukkitAPIPlayer to the XCraftPlayer passed to getPing.
     */
    private static XCraftPlayer getCraftPlayer(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (XCraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 9 and 21.
     */
    private static MethodType craftPlayerType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = BukkitAPIPlayer.class;
        return MethodType.methodType(XCraftPlayer.class, p0);
    }

    /**
     * Cell 10; the raw Collection argument matches the Collection.class parameter of iteratorType
     * exactly.
     */
    private static Iterator iteratorOf(final Collection c) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(c);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Collection in, Iterator out.
     */
    private static MethodType iteratorType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Collection.class;
        return MethodType.methodType(Iterator.class, p0);
    }

    /**
     * Cell 11; supplies the Players walked in onDefault's loop.
     */
    private static Collection getOnlinePlayers() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * No parameters; returns Collection.
     */
    private static MethodType onlinePlayersType() {
        final Class<?>[] p0 = new Class[ints[0]];
        return MethodType.methodType(Collection.class, p0);
    }

    /**
     * Cell 12; the loop condition in onDefault.
     */
    private static boolean hasNext(final Iterator iterator) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Iterator in, primitive boolean out.
     */
    private static MethodType hasNextType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, p0);
    }

    /**
     * Cell 13; the Object cast matches nextType's Object return, and the cast to Player happens
     * afterwards in onDefault.
     */
    private static Object nextObject(final Iterator iterator) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Iterator in, Object out.
     */
    private static MethodType nextType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Iterator.class;
        return MethodType.methodType(Object.class, p0);
    }

    /**
     * Cell 14; called once per loop iteration, for each Player.
     */
    private static BukkitAPIPlayer getBukkitApiPlayer2(final BukkitCore bukkitCore, final UUID uuid) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitApiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore, uuid);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15; used inside the loop, separate from cell 4.
     */
    private static BukkitCore getBukkitCore2(final CloudBasedCore cloudBasedCore) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16; the loop's own zero-argument core lookup.
     */
    private static CloudBasedCore getCloudCore3() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCloudCoreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17; takes a Bukkit Player, unlike getApiPlayerUuid, which takes an APIPlayer.
     */
    private static UUID getPlayerUuid(final Player player) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Player in, UUID out.
     */
    private static MethodType playerUuidType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Player.class;
        return MethodType.methodType(UUID.class, p0);
    }

    /**
     * Cell 18; both parameters are typed Object so that any two references can be passed, and its
     * result decides which loop entry is skipped.
     */
    private static boolean isSameObject(final Object o, final Object o2) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Two Object parameters, primitive boolean result.
     */
    private static MethodType equalsType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = Object.class;
        p0[ints[2]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, p0);
    }

    /**
     * Cell 19; called once per loop iteration with the sender's BukkitAPIPlayer.
     */
    private static Player getPlayer(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * BukkitAPIPlayer in, Player out.
     */
    private static MethodType playerType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = BukkitAPIPlayer.class;
        return MethodType.methodType(Player.class, p0);
    }

    /**
     * Cell 20; reads the int value for each other player inside the loop.
     */
    private static int getPing2(final XCraftPlayer xCraftPlayer) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intCraftPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(xCraftPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21; the loop's counterpart to cell 9.
     */
    private static XCraftPlayer getCraftPlayer2(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (XCraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22; onDefault ignores the boolean result.
     */
    private static boolean listAdd(final List list, final Object o) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * List and Object parameters, boolean result.
     */
    private static MethodType listAddType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = List.class;
        p0[ints[2]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, p0);
    }

    /**
     * Cell 23; boxing is needed because the list is raw and listAdd takes an Object.
     */
    private static Integer boxInt(final int p0) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Primitive int in, Integer out.
     */
    private static MethodType boxIntType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Integer.TYPE;
        return MethodType.methodType(Integer.class, p0);
    }

    /**
     * Cell 24; onDefault only compares the result with 0.
     */
    private static int listSize(final List list) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listSizeType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * List in, primitive int out.
     */
    private static MethodType listSizeType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = List.class;
        return MethodType.methodType(Integer.TYPE, p0);
    }

    /**
     * Cell 25; turns the selected int into the text for the third built message.
     */
    private static String intToString(final int n) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Primitive int in, String out.
     */
    private static MethodType intStringType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Integer.TYPE;
        return MethodType.methodType(String.class, p0);
    }

    /**
     * Cell 26; takes the Object[] from listToArray.
     */
    private static int[] toIntArray(final Object[] p0) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Object[] in, int[] out.
     */
    private static MethodType intArrayType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Object[].class;
        return MethodType.methodType(int[].class, p0);
    }

    /**
     * Cell 27; the first step in turning the collected list into an int array.
     */
    private static Object[] listToArray(final List list) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listToArrayType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Object[]) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * List in, Object[] out.
     */
    private static MethodType listToArrayType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = List.class;
        return MethodType.methodType(Object[].class, p0);
    }

    /**
     * Cell 28; its long result is divided by 100.0 in onDefault.
     */
    private static long roundToLong(final double n) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", roundLongType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Primitive double in, primitive long out.
     */
    private static MethodType roundLongType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = Double.TYPE;
        return MethodType.methodType(Long.TYPE, p0);
    }

    /**
     * Cell 29; onDefault reads index ints[0] of the result, so an empty array would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static double[] getRecentTps(final MinecraftServer minecraftServer) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", recentTpsType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (double[]) ((CallSite) linkage.get()).getTarget().invokeExact(minecraftServer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * MinecraftServer in, double[] out; double[] is also the one field type in linkTypes.
     */
    private static MethodType recentTpsType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = MinecraftServer.class;
        return MethodType.methodType(double[].class, p0);
    }

    /**
     * Cell 30; no arguments, and the result feeds getRecentTps.
     */
    private static MinecraftServer getServer() {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            return (MinecraftServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * No parameters; returns MinecraftServer.
     */
    private static MethodType serverType() {
        final Class<?>[] p0 = new Class[ints[0]];
        return MethodType.methodType(MinecraftServer.class, p0);
    }

    /**
     * Cell 31; because the type returns void, invokeExact is written as a bare statement with no
     * cast.
     */
    private static void sendMessage(final APIPlayer apiPlayer, final String s) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPlayerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 31, 33, 40, 47, 54 and 60, the six message calls.
     */
    private static MethodType voidPlayerStringType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = APIPlayer.class;
        p0[ints[2]] = String.class;
        return MethodType.methodType(Void.TYPE, p0);
    }

    /**
     * Cell 32; its string is sent unchanged as the first message.
     */
    private static String getDefaultMessage(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 32, 39, 46, 53, 59 and 61.
     */
    private static MethodType playerStringType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = APIPlayer.class;
        return MethodType.methodType(String.class, p0);
    }

    /**
     * Cell 33; sends the message that ends with the rounded double.
     */
    private static void sendMessage2(final APIPlayer apiPlayer, final String s) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPlayerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34; finishes the first built message.
     */
    private static String builderToString(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 34, 41, 48 and 55.
     */
    private static MethodType builderStringType() {
        final Class<?>[] p0 = new Class[ints[2]];
        p0[ints[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, p0);
    }

    /**
     * Cell 35; the double parameter stays primitive to match appendDoubleType.
     */
    private static StringBuilder appendDouble(final StringBuilder sb, final double p0) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendDoubleType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * StringBuilder and primitive double in, StringBuilder out.
     */
    private static MethodType appendDoubleType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = StringBuilder.class;
        p0[ints[2]] = Double.TYPE;
        return MethodType.methodType(StringBuilder.class, p0);
    }

    /**
     * Cell 36; appends the fragment at ints[3] in the first built message.
     */
    private static StringBuilder appendString(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by all thirteen string-append helpers, cells 36 to 38, 43 to 45, 49 to 52 and 56 to
     * 58.
     */
    private static MethodType appendStringType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = StringBuilder.class;
        p0[ints[2]] = String.class;
        return MethodType.methodType(StringBuilder.class, p0);
    }

    /**
     * Cell 37; appends the first player label.
     */
    private static StringBuilder appendString2(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 38; starts the first built message with the fragment at ints[2].
     */
    private static StringBuilder appendString3(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 39; the label for the first built message.
     */
    private static String getPlayerLabel(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 40; sends the message that ends with the sender's own int.
     */
    private static void setMessage(final APIPlayer apiPlayer, final String s) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPlayerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 41; finishes the second built message.
     */
    private static String builderToString2(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 42; the int parameter stays primitive to match appendIntType.
     */
    private static StringBuilder appendInt(final StringBuilder sb, final int n) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, n);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * StringBuilder and primitive int in, StringBuilder out.
     */
    private static MethodType appendIntType() {
        final Class<?>[] p0 = new Class[ints[3]];
        p0[ints[0]] = StringBuilder.class;
        p0[ints[2]] = Integer.TYPE;
        return MethodType.methodType(StringBuilder.class, p0);
    }

    /**
     * Cell 43; appends the fragment at ints[5].
     */
    private static StringBuilder appendString4(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 44; appends the second label.
     */
    private static StringBuilder appendString5(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 45; starts the second built message with the fragment at ints[4].
     */
    private static StringBuilder appendString6(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46; the label for the second built message.
     */
    private static String getPlayerLabel2(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 47; sends the message carrying the collected value, or the default text.
     */
    private static void setMessage2(final APIPlayer apiPlayer, final String s) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPlayerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 48; finishes the third built message.
     */
    private static String builderToString3(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 49; appends the selected value text last.
     */
    private static StringBuilder appendString7(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 50; appends the fragment at ints[7].
     */
    private static StringBuilder appendString8(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 51; appends the third label.
     */
    private static StringBuilder appendString9(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(51, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 52; starts the third built message with the fragment at ints[6].
     */
    private static StringBuilder appendString10(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 53; the label for the third built message.
     */
    private static String getPlayerLabel3(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 54; sends the fourth built message, which has no value.
     */
    private static void setMessage3(final APIPlayer apiPlayer, final String s) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPlayerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(54, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 55; finishes the fourth built message.
     */
    private static String builderToString4(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 56; appends the closing fragment at ints[9].
     */
    private static StringBuilder appendString11(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(56, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 57; appends the fourth label.
     */
    private static StringBuilder appendString12(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 58; starts the fourth built message with the fragment at ints[8].
     */
    private static StringBuilder appendString13(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 59; the label for the fourth built message.
     */
    private static String getPlayerLabel4(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 60; sends the final message, a label with nothing built around it.
     */
    private static void setMessage4(final APIPlayer apiPlayer, final String s) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidPlayerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(60, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 61, the last slot in the 62-slot table.
     */
    private static String getPlayerLabel5(final APIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(61, null, error);
            }
        }
    try {
        return (String)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
    }
    catch (Throwable t2) {
        throw Linkage.pass(t2);
    }
    }

    // Lazily linked call sites, one cell per call; a link failure is kept and rethrown on every use
    private static final class Linkage
    {
        /**
         * A CallSite in every cell except 1, which holds the bootstrap MethodHandle; null when
         * linking failed.
         */
        final Object value;
        /**
         * Indices 0 to 61 each belong to one helper, and a cell never changes once it is set.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Non-null only when linking failed; get then throws this instead of returning value.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet writes only into an empty slot, and the re-read returns whatever is
         * stored, so the first result, success or error, is the one every caller uses.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Throwing the same cached error on every call keeps a failed link failing the same way
         * each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * The arguments are the lookup, the name and the expected type, so array[3 - 1] is the
         * MethodType that the linked target must equal.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Comparing types here makes a link-entry mismatch fail once at link time, instead
                // of as a WrongMethodTypeException on each call.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[3 - 1])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error t) {
                throw t;
            } catch (Throwable t2) {
                throw new BootstrapMethodError(t2);
            }
        }
        
        /**
         * Requires a handle with at least two parameters whose first is a Lookup, calls it, and
         * passes the result through an identity handle of the class in array[2], which checks it
         * against that class.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 1 + 1 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[3 - 1]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error cause) {
                throw cause;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A cause that is already a LinkageError is returned as it is; otherwise the checks run in
         * sequence, so the last matching exception type picks the error class, with
         * IncompatibleClassChangeError as the default.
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
            // Uses the underlying cause when there is one, so the stack trace points at the real
            // failure rather than at the reflective wrapper.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * The cast to T is erased, so any throwable, checked or not, is rethrown unchanged; the
         * declared RuntimeException return only lets callers write throw in front of the call.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // Sized to 62, one slot for each cell index from 0 to 61.
            cells = new AtomicReferenceArray<Linkage>(62);
        }
    }
}
