/*
 * Answers a chat command with server tick-rate and latency figures. The handler first resolves the
 * sender to a player object. It then hands a task to the core that reads three recent tick-rate
 * values, the sender's own ping and one ping from the other online players, and sends six
 * formatted lines. Every outside call goes through a private static helper: on first use it asks
 * the bootstrap method for a call site, stores that site (or the linkage error) in a shared
 * per-index cache, and then invokes its target with an exact signature. The bootstrap resolves
 * entries of a call-target table, and those entries, like the message fragments, are decoded from
 * Base64 by one of three routines during class initialisation.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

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
 * The five aliases all map to this one class, and the command framework sends a sender with no
 * subcommand to the method marked as default.
 */
@CommandAlias("tps|performance|lag|ping|ms")
public class TpsCommand extends BaseCommand {

    /**
     * Decoded texts. They hold the message fragments, the separator used to split call targets,
     * and the texts the call-target table is filled from. The table is filled once in the static
     * initialiser and only read afterwards.
     */
    private static String[] strings;
    /**
     * Integer constants used as table indices, array sizes, the cipher mode, the ping ceiling and
     * the selectors that pick a lookup kind in the bootstrap. The string and call-target tables
     * are both built through these values, so this table must be filled first.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter targets, indexed by the number written in a call-target
     * description. Only one entry is ever stored, of type double[].
     */
    private static Class[] fieldTypes;
    /**
     * Call-target descriptions. Each one is a class name, a member name, a descriptor or
     * field-type index, and a kind marker, joined by a separator. The bootstrap picks one by
     * parsing the call-site name as an index.
     */
    private static String[] callTargets;

    static {
        // The order is required. The string table is sized by ints[45] and indexed through ints,
        // and the call-target table is filled from strings. Swapping these calls would index
        // arrays that are still null and stop class initialisation.
        initInts();
        initStrings();
        initCallTargets();
    }

    /**
     * Entry point for every alias. The optional arguments are accepted but never read, so any
     * trailing words give the same output.
     */
    @Default
    public static void onDefault(final CommandSender sender, @Optional final String[] args) {

        // Resolved on the calling thread. The sender is passed as a plain Object, so the linked
        // target decides how console and player senders are wrapped.
        final APIPlayer player = getApiPlayer(getCore1(), sender);
        // The sender's Bukkit-side player is looked up by the resolved player's unique id, through
        // the Bukkit core obtained from the cloud core. This also runs for console senders. Its
        // result is only used for the sender's own ping and to skip the sender in the loop below.
        final BukkitAPIPlayer bukkitPlayer = getBukkitApiPlayer1(getBukkitCore1(getCore2()), getUniqueId1(player));

        // All measuring and messaging happens inside this task. onDefault returns once the task is
        // handed to the core, so no caller waits for the lines to be sent.
        runAsync(getCore3(), () -> {

            // Each reading is multiplied by 100, passed through a long(double) call and divided
            // back by 100. If that call rounds to nearest, 19.987 becomes 1998.7, then 1999, then
            // 19.99, so the shown value keeps two decimals. This first reading is the array entry
            // at ints[0].
            double tps1 = round1(getRecentTps1(getServer1())[ints[0]] * 100);
            // tps1 already holds a double here, so dividing by the int literal 100 stays in
            // floating point and keeps the fraction. Long division would drop it.
            tps1 = tps1 / 100;

            // Same scaling as above, applied to the entry at ints[1], which is 1 because it is the
            // length of a one-space string.
            double tps2 = round2(getRecentTps2(getServer2())[ints[1]] * 100);
            tps2 = tps2 / 100;

            // Third reading, at index ints[2], the length of a two-space string. The three
            // getRecentTps and getServer helpers share method types but each links in its own
            // cache cell.
            double tps3 = round3(getRecentTps3(getServer3())[ints[2]] * 100);
            tps3 = tps3 / 100;

            // A console sender has no connection to measure, so it takes the constant ints[0]
            // instead of a measured ping.
            int myPing;
            if (isConsole(player)) {
                myPing = ints[0];
            } else {
                // A player sender's ping comes from the wrapper returned for the Bukkit API player
                // that was looked up before the task started.
                myPing = getPing1(getCraftPlayer1(bukkitPlayer));
            }
            final int finalMyPing = myPing;

            // Collects the pings of the other online players that pass the ceiling check. Only one
            // element of this list is ever shown.
            final List<Integer> globalPings = new ArrayList<>();
            // Every element from this iterator is cast to Player below, so the collection returned
            // by getOnlinePlayers must hold only players, or the cast throws inside the task.
            final Iterator iterator = iteratorOf(getOnlinePlayers());
            while (hasNext(iterator)) {
                final Player playerq = (Player) next(iterator);
                // This lookup runs before the self-check, so it is also made for the sender's own
                // entry, which is then discarded.
                final BukkitAPIPlayer apiPlayer = getBukkitApiPlayer2(getBukkitCore2(getCore4()), getUniqueId2(playerq));
                // Skips the sender so their own ping is not counted among the others. The sender's
                // Bukkit player is fetched again on every pass and compared through an (Object,
                // Object) boolean call.
                if (isEqual(playerq, getBukkitPlayer(bukkitPlayer)))
                    continue;

                // Another player's ping, read through the same kind of wrapper as the sender's own
                // ping but via separate cache cells.
                int ping = getPing2(getCraftPlayer2(apiPlayer));

                // Pings above ints[3] are left out, so they can never become the shown figure. A
                // ping exactly equal to the ceiling is kept.
                if (ping > ints[3])
                    continue;

                // The ping is boxed before it is added because the list holds Integer objects.
                // Insertion order follows the iterator's order.
                add(globalPings, boxInt(ping));
            }
            // Default text for the reference-ping line. It is used when nobody passed the checks,
            // for example when the sender is the only player online.
            String languagedGlobalPing = strings[ints[0]];
            // With at least one collected ping, the list becomes an Object array, then an int
            // array, and the element at ints[0] is turned into text. If the pings 40, 55 and 90
            // were collected in that order, the one shown is the one at that position in the list,
            // not an average or a minimum.
            if (size(globalPings) != 0)
                languagedGlobalPing = intToString(toIntArray(toArray(globalPings))[ints[0]]);

            // Opening line, read from the player object and sent before the data lines.
            sendMessage1(player, getLine1(player));
            // Tick-rate line: fragment ints[1], the player's prefix, fragment ints[2], the first
            // reading, fragment ints[4], the second reading, fragment ints[5], the third reading.
            // The calls are nested, so the innermost append runs first and each one returns the
            // builder for the next.
            sendMessage2(player, toString1(appendDouble1(appendString1(appendDouble2(appendString2(appendDouble3(appendString3(appendString4(appendString5(new StringBuilder(), strings[ints[1]]), getPrefix1(player)), strings[ints[2]]), tps1), strings[ints[4]]), tps2), strings[ints[5]]), tps3)));
            // Own-ping line: fragment ints[6], the prefix, fragment ints[7], then the ping chosen
            // above, appended as an int.
            sendMessage3(player, toString2(appendInt(appendString6(appendString7(appendString8(new StringBuilder(), strings[ints[6]]), getPrefix2(player)), strings[ints[7]]), finalMyPing)));
            // Reference-ping line: fragment ints[8], the prefix, fragment ints[9], then either the
            // text built from the collected pings or the default fragment.
            sendMessage4(player, toString3(appendString9(appendString10(appendString11(appendString12(new StringBuilder(), strings[ints[8]]), getPrefix3(player)), strings[ints[9]]), languagedGlobalPing)));
            // Fourth data line, built only from fragment ints[10], the prefix and fragment
            // ints[11]. It carries no measured value.
            sendMessage5(player, toString4(appendString13(appendString14(appendString15(new StringBuilder(), strings[ints[10]]), getPrefix4(player)), strings[ints[11]])));
            // Closing line, sent last so the four data lines sit between the two lines read from
            // the player object.
            sendMessage6(player, getLine2(player));
        });
    }

    /**
     * Fills all 46 constants. Every right-hand side is a compile-time constant expression, so the
     * values never change between runs. What matters when editing is which index each caller
     * reads.
     */
    private static void initInts() {
        ints = new int[46];
        ints[0] = (0x98 ^ 0x8A) & ~(0x54 ^ 0x46);
        // Length-based entries: ints[1] is 1, ints[2] is 2 and ints[4] is 3. ints[2] also serves
        // as the mode passed to Cipher.init, where 2 is the value of Cipher.DECRYPT_MODE.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        // Used in the ping loop as the ceiling; any player ping above it is left out of the
        // collected list.
        ints[3] = (0x64 ^ 0x6c) & ~(0x65 ^ 0x6d) ^ (0xe1 ^ 0x85);
        ints[4] = "   ".length();
        // In these mixed lines, + and - bind tighter than ^. Each side is summed first, and only
        // then are the two sums XORed.
        ints[5] = 80 + 123 - 131 + 58 ^ 5 + 39 - 6 + 96;
        ints[6] = 0xA6 ^ 0xA3;
        ints[7] = (0x3B ^ 0x15) ^ (0x17 ^ 0x3F);
        ints[8] = 0xB ^ 0xC;
        ints[9] = ((0x9A ^ 0xF1) ^ (0xAB ^ 0xC8));
        ints[10] = (0x9A ^ 0xCE) ^ (0x32 ^ 0x6F);
        ints[11] = 0x2C ^ 0x26;
        // ints[12] indexes the separator string that the bootstrap splits every call-target
        // description on.
        ints[12] = "  ".length() ^ (0x18 ^ 0x11);
        // ints[13] is the length of the call-target table. It also indexes one of the decoded
        // strings.
        ints[13] = 0xA5 ^ 0xC7 ^ (0x59 ^ 0x1B);
        ints[14] = (0x93 ^ 0xF1) ^ (0xA0 ^ 0xCE);
        ints[15] = 0xAD ^ 0xA0;
        ints[16] = 0x92 ^ 0x9C;
        ints[17] = 0xAE ^ 0xA1;
        ints[18] = 0x46 ^ 0x56;
        ints[19] = 0x29 ^ 0xA ^ (0x5B ^ 0x63);
        ints[20] = "   ".length() ^ (0x32 ^ 0x20);
        ints[21] = 0x51 ^ 0x43;
        ints[22] = 0x6 ^ 0x29 ^ (0xA1 ^ 0x9D);
        ints[23] = 43 + 91 - 14 + 94 ^ 96 + 50 - 48 + 96;
        ints[24] = 103 + 159 - 218 + 122 ^ 130 + 25 - 28 + 59;
        ints[25] = 79 + 115 - 99 + 114 ^ 132 + 38 - 57 + 83;
        ints[26] = 64 + 99 - 48 + 67 ^ 148 + 120 - 189 + 82;
        ints[27] = 0x76 ^ 0x60;
        ints[28] = 0xDA ^ 0xC0;
        ints[29] = (0x9E ^ 0x8D) ^ (0x93 ^ 0x98);
        ints[30] = (0x5A ^ 0x55) ^ (0x6F ^ 0x79);
        ints[31] = 0x11 ^ 0xE;
        ints[32] = 0x76 ^ 0x2B ^ (0x2F ^ 0x6F);
        ints[33] = 0xDB ^ 0xC5;
        ints[34] = 0x18 ^ 0x39;
        ints[35] = 164 + 170 - 165 + 3 ^ 29 + 13 - -31 + 69;
        ints[36] = 0xB2 ^ 0x91;
        ints[37] = 0xC ^ 0x28;
        ints[38] = (0x7E ^ 0x69) ^ (0x59 ^ 0x6B);
        ints[39] = 0x44 ^ 0x73 ^ (0x8D ^ 0x9C);
        ints[40] = 0xBC ^ 0x9B;
        ints[41] = 0x1D ^ 0x25 ^ (0x69 ^ 0x79);
        ints[42] = 0x8D ^ 0xA4;
        ints[43] = 144 + 113 - 189 + 92 ^ 114 + 131 - 109 + 2;
        ints[44] = 0x57 ^ 0x49 ^ (0x22 ^ 0x17);
        // ints[45] sizes the string table, so it must be larger than every index used in
        // initStrings, or that method throws.
        ints[45] = 0x90 ^ 0x99 ^ (0x26 ^ 0x3);
    }

    /**
     * Each call-target slot is filled from a decoded string, and the slot and source indices are
     * scattered. The slot number is what a call-site name must parse to; the source index only
     * says which decoded text fills it.
     */
    private static void initCallTargets() {
        callTargets = new String[ints[13]];
        callTargets[ints[10]] = strings[ints[14]];
        callTargets[ints[5]] = strings[ints[15]];
        callTargets[ints[15]] = strings[ints[16]];
        callTargets[ints[0]] = strings[ints[17]];
        callTargets[ints[1]] = strings[ints[18]];
        callTargets[ints[19]] = strings[ints[20]];
        callTargets[ints[14]] = strings[ints[21]];
        callTargets[ints[7]] = strings[ints[22]];
        callTargets[ints[8]] = strings[ints[23]];
        callTargets[ints[24]] = strings[ints[25]];
        callTargets[ints[26]] = strings[ints[27]];
        callTargets[ints[17]] = strings[ints[26]];
        callTargets[ints[28]] = strings[ints[29]];
        callTargets[ints[27]] = strings[ints[30]];
        callTargets[ints[21]] = strings[ints[28]];
        callTargets[ints[31]] = strings[ints[19]];
        callTargets[ints[23]] = strings[ints[24]];
        callTargets[ints[11]] = strings[ints[32]];
        callTargets[ints[29]] = strings[ints[33]];
        callTargets[ints[4]] = strings[ints[31]];
        callTargets[ints[32]] = strings[ints[13]];
        callTargets[ints[18]] = strings[ints[34]];
        callTargets[ints[6]] = strings[ints[35]];
        callTargets[ints[12]] = strings[ints[36]];
        callTargets[ints[2]] = strings[ints[37]];
        callTargets[ints[22]] = strings[ints[38]];
        callTargets[ints[9]] = strings[ints[39]];
        callTargets[ints[30]] = strings[ints[40]];
        callTargets[ints[16]] = strings[ints[41]];
        callTargets[ints[20]] = strings[ints[42]];
        callTargets[ints[25]] = strings[ints[43]];
        callTargets[ints[33]] = strings[ints[44]];
        // The field-type table holds a single class. Any getter or setter description must
        // therefore name index ints[0]; any other index fails inside the bootstrap's catch, and
        // that site is never linked.
        fieldTypes = new Class[ints[1]];
        fieldTypes[ints[0]] = double[].class;
    }

    /**
     * Each slot gets the result of one of the three decoding routines. Every slot that takes the
     * DES or cipher routine holds null when that routine fails, because both return null on any
     * exception.
     */
    private static void initStrings() {
        strings = new String[ints[45]];
        // Slot ints[0] is the default text for the reference-ping line when no ping was collected.
        strings[ints[0]] = cipherDecrypt("", "");
        strings[ints[1]] = xorDecrypt("", "");
        strings[ints[2]] = desDecrypt("", "");
        strings[ints[4]] = desDecrypt("", "");
        strings[ints[5]] = xorDecrypt("", "");
        strings[ints[6]] = desDecrypt("", "");
        strings[ints[7]] = cipherDecrypt("", "");
        strings[ints[8]] = desDecrypt("", "");
        strings[ints[9]] = cipherDecrypt("", "");
        strings[ints[10]] = cipherDecrypt("", "");
        strings[ints[11]] = desDecrypt("", "");
        // Slot ints[12] is the separator the bootstrap splits call-target descriptions on, so it
        // must be decoded before any helper links a site.
        strings[ints[12]] = xorDecrypt("", "");
        strings[ints[14]] = cipherDecrypt("", "");
        strings[ints[15]] = xorDecrypt("", "");
        strings[ints[16]] = xorDecrypt("", "");
        strings[ints[17]] = cipherDecrypt("", "");
        strings[ints[18]] = xorDecrypt("", "");
        strings[ints[20]] = xorDecrypt("", "");
        strings[ints[21]] = cipherDecrypt("", "");
        strings[ints[22]] = xorDecrypt("", "");
        strings[ints[23]] = desDecrypt("", "");
        strings[ints[25]] = desDecrypt("", "");
        strings[ints[27]] = xorDecrypt("", "");
        strings[ints[26]] = xorDecrypt("", "");
        strings[ints[29]] = desDecrypt("", "");
        strings[ints[30]] = cipherDecrypt("", "");
        strings[ints[28]] = xorDecrypt("", "");
        strings[ints[19]] = desDecrypt("", "");
        strings[ints[24]] = desDecrypt("", "");
        strings[ints[32]] = desDecrypt("", "");
        strings[ints[33]] = cipherDecrypt("", "");
        strings[ints[31]] = cipherDecrypt("", "");
        strings[ints[13]] = xorDecrypt("", "");
        strings[ints[34]] = desDecrypt("", "");
        strings[ints[35]] = desDecrypt("", "");
        strings[ints[36]] = desDecrypt("", "");
        strings[ints[37]] = xorDecrypt("", "");
        strings[ints[38]] = xorDecrypt("", "");
        strings[ints[39]] = xorDecrypt("", "");
        strings[ints[40]] = desDecrypt("", "");
        strings[ints[41]] = desDecrypt("", "");
        strings[ints[42]] = cipherDecrypt("", "");
        strings[ints[43]] = xorDecrypt("", "");
        strings[ints[44]] = desDecrypt("", "");
    }

    /**
     * Base64-decodes the first argument into UTF-8 text, then XORs each character with a key
     * character. The key position advances by one per character and wraps modulo the key length,
     * so with a three-character key the key characters repeat every three text characters.
     */
    private static String xorDecrypt(String string, final String s) {
        // The decoded bytes are read as UTF-8. Any byte sequence that is not valid UTF-8 becomes a
        // replacement character before the XOR step and cannot be recovered.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] array = s.toCharArray();
        int i = ints[0];
        final char[] charArray = string.toCharArray();
        final int length = charArray.length;

        // i2 walks the text and i selects the key character. Both start at ints[0] and advance
        // together on each pass.
        int i2 = ints[0];
        while (i2 < length) {
            final char c = charArray[i2];
            // XORing two chars gives an int whose value fits in 16 bits, so the cast back to char
            // keeps the full result.
            sb.append((char) (c ^ array[i % array.length]));
            ++i;
            ++i2;
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts Base64 ciphertext with DES, keyed by the first 8 bytes of a digest of the second
     * argument. A DES key is 8 bytes long, so the digest is cut down with Arrays.copyOf.
     */
    private static String desDecrypt(String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt
            // rather than encrypt.
            instance.init(ints[2], key);
            // The Base64 text is decoded to bytes, decrypted in a single doFinal call, and the
            // resulting plaintext is read as UTF-8.
            s = new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return s;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same decrypt flow as desDecrypt, except that the whole digest is used as the key. Its length
     * must therefore suit the algorithm named in the key spec.
     */
    private static String cipherDecrypt(String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ints[2], key);
            s = new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return s;
        } catch (Exception ex) {
            // As in desDecrypt, any error becomes a printed stack trace and a null result.
            ex.printStackTrace();
            return null;
        }
    }

    // Resolves the encoded call target with the given index into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Stays null if any step below throws. Linkage.linkSite then rejects the null because it
        // is not a CallSite, and that rejection becomes a cached error.
        CallSite site = null;
        try {
            // The call-site name is parsed as the index of a description, which is then split on
            // the separator string. A non-numeric name throws NumberFormatException, which the
            // catch below prints.
            final String[] split = callTargets[Integer.parseInt(s)].split(strings[ints[12]]);
            // Part 0 is a class name, loaded with Class.forName, which also initialises that class
            // if it was not initialised yet.
            final Class<?> forName = Class.forName(split[ints[0]]);
            final String s2 = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of part 3, not its content, selects the lookup kind. Up to ints[2]
            // characters means a method; anything longer means a field access.
            final int length = split[ints[4]].length();
            if (length <= ints[2]) {
                // For methods, part 2 is a JVM method descriptor such as (Ljava/lang/String;)V,
                // resolved with this class's loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ints[2]], TpsCommand.class.getClassLoader());
                // Exactly ints[2] characters selects an instance method, whose handle takes the
                // receiver as its first parameter. Any shorter length selects a static method.
                if (length == ints[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            } else {
                // For fields, part 2 is a decimal index into fieldTypes, naming the type of the
                // field.
                final Class<?> clazz = fieldTypes[Integer.parseInt(split[ints[2]])];
                // A length of ints[4] selects an instance getter, ints[5] a static getter, ints[6]
                // an instance setter, and any other length a static setter.
                if (length == ints[4]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                } else if (length == ints[6]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            final MethodHandle methodHandle2 = methodHandle;
            // A ConstantCallSite never changes its target, so each linked site keeps the handle
            // found here for as long as the class is loaded.
            site = new ConstantCallSite(methodHandle2);
        } catch (Exception ex) {
            // Failures are printed and swallowed here. The caller then turns the null result into
            // an error.
            ex.printStackTrace();
        }
        return site;
    }

    private static APIPlayer getApiPlayer(final CloudBasedCore cloudBasedCore, final Object o) {
        // Cell 0 of the shared cache. The first call links and stores a call site, and later calls
        // reuse it without running the bootstrap again.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Links through the bootstrap handle, this class's lookup, the call-site name and
                // the required type, here APIPlayer from CloudBasedCore and Object. linkSite
                // checks that the returned site has exactly that type.
                linkage = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError linkageError) {
                // A failed link is stored too, so later calls rethrow the same error instead of
                // trying to link again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the static argument and return types at the call to match the
            // site type exactly. That is why the cast sits in the same expression as the call.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, o);
        } catch (Throwable t) {
            // rethrow lets checked throwables from the target leave this method unwrapped. The
            // throw keyword is only there to satisfy the compiler's flow analysis.
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Returns the handle of this class's bootstrap method. It is looked up once and kept in cell
     * 1, a slot that no call-site helper uses.
     */
    private static MethodHandle bootstrapHandle() {

        final Linkage linkage = Linkage.cells.get(1);
        if (linkage == null)
            try {
                // findStatic uses the bootstrap type and the name given here. On success the
                // handle is stored in cell 1 and returned.
                return (MethodHandle) Linkage.keep(1, MethodHandles.lookup().findStatic(TpsCommand.class, "", bootstrapType()), null).get();
            } catch (final ReflectiveOperationException ex) {
                // Reflective exceptions become matching LinkageError types through failure, so the
                // cached entry carries an error that callers catch as LinkageError.
                return (MethodHandle) Linkage.keep(1, null, Linkage.failure(ex)).get();
            } catch (final LinkageError error) {
                // If another thread stored an entry first, keep returns that entry, and get either
                // returns its handle or throws its error.
                return (MethodHandle) Linkage.keep(1, null, error).get();
            }
        // Later calls take this path. A cached error is thrown from get, and the helper that
        // called this method then stores it in its own cell as well.
        return (MethodHandle) linkage.get();
    }

    /**
     * The signature every bootstrap is looked up with: lookup, call-site name and requested type
     * in, CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Required type for cell 0: takes the core and the sender as Object and returns an APIPlayer.
     */
    private static MethodType getApiPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class[]{CloudBasedCore.class, Object.class});
    }

    private static CloudBasedCore getCore1() {
        // Cell 2 holds the site for the cloud core used to resolve the sender. getCore2, getCore3
        // and getCore4 use the same zero-argument type but each has its own cell.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // Of the handle kinds the bootstrap produces, only a static method or a static getter
            // can have this argument-free type.
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Shared by the four core helpers. A fresh MethodType on each call is fine, because linkSite
     * compares types with equals, which compares by content.
     */
    private static MethodType cloudCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[]{});
    }

    private static BukkitAPIPlayer getBukkitApiPlayer1(final BukkitCore bukkitCore, final UUID uuid) {
        // Cell 3: the sender's Bukkit-side player, looked up by Bukkit core and unique id.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitApiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore, uuid);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (BukkitCore, UUID) to BukkitAPIPlayer. getBukkitApiPlayer2 shares this type but links
     * separately in cell 25.
     */
    private static MethodType bukkitApiPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class[]{BukkitCore.class, UUID.class});
    }

    private static BukkitCore getBukkitCore1(final CloudBasedCore cloudBasedCore) {
        // Cell 4: turns the cloud core into the Bukkit core. With a single parameter, an instance
        // method or getter on the core, or a static method taking it, can fit.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType bukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, new Class[]{CloudBasedCore.class});
    }

    private static CloudBasedCore getCore2() {
        // Cell 5, holding the core passed to getBukkitCore1 while resolving the sender.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static UUID getUniqueId1(final APIPlayer apiPlayer) {
        // Cell 6: the unique id of the resolved API player, used as the key for the sender's
        // Bukkit player lookup.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType playerUuidType() {
        return MethodType.methodType(UUID.class, new Class[]{APIPlayer.class});
    }

    private static void runAsync(final CloudBasedCore cloudBasedCore, final Runnable runnable) {
        // Cell 7: hands the task to the core. The void type means nothing is returned, and any
        // error from handing the task over reaches the command's thread.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, runnable);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * void return with a (CloudBasedCore, Runnable) argument list; Void.TYPE is the class object
     * that stands for void.
     */
    private static MethodType runType() {
        return MethodType.methodType(Void.TYPE, new Class[]{CloudBasedCore.class, Runnable.class});
    }

    private static CloudBasedCore getCore3() {
        // Cell 8, holding the core that receives the measuring task.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static long round1(final double n) {
        // Cell 9. round2 and round3 share roundType but link independently in cells 12 and 15, so
        // each one's link result is cached on its own.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", roundType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            // The long result is widened to double by the assignment in the caller, before the
            // division by 100.
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * long from double, the shape of a rounding call such as Math.round(double).
     */
    private static MethodType roundType() {
        return MethodType.methodType(Long.TYPE, new Class[]{Double.TYPE});
    }

    private static double[] getRecentTps1(final MinecraftServer minecraftServer) {
        // Cell 10: reads the array of recent tick rates from the server instance. Its type
        // double[] matches the single entry of fieldTypes, so this site can be bound to an
        // instance field getter.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", recentTpsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (double[]) ((CallSite) linkage.get()).getTarget().invokeExact(minecraftServer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * double[] from MinecraftServer, the shape of an instance getter on the server class.
     */
    private static MethodType recentTpsType() {
        return MethodType.methodType(double[].class, new Class[]{MinecraftServer.class});
    }

    private static MinecraftServer getServer1() {
        // Cell 11: the server instance passed to getRecentTps1. A server is fetched separately for
        // each of the three readings.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", minecraftServerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (MinecraftServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Zero-argument type returning the server, shared by getServer1, getServer2 and getServer3.
     */
    private static MethodType minecraftServerType() {
        return MethodType.methodType(MinecraftServer.class, new Class[]{});
    }

    private static long round2(final double n) {
        // Cell 12, used for the second reading.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", roundType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static double[] getRecentTps2(final MinecraftServer minecraftServer) {
        // Cell 13. It returns the whole array, of which the caller reads index ints[1].
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", recentTpsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (double[]) ((CallSite) linkage.get()).getTarget().invokeExact(minecraftServer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MinecraftServer getServer2() {
        // Cell 14, holding the server for the second reading.
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", minecraftServerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (MinecraftServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static long round3(final double n) {
        // Cell 15, used for the third reading.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", roundType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static double[] getRecentTps3(final MinecraftServer minecraftServer) {
        // Cell 16. The caller reads index ints[2], so the returned array must have at least three
        // entries, or the task throws.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", recentTpsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (double[]) ((CallSite) linkage.get()).getTarget().invokeExact(minecraftServer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MinecraftServer getServer3() {
        // Cell 17, holding the server for the third reading.
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", minecraftServerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (MinecraftServer) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static boolean isConsole(final APIPlayer apiPlayer) {
        // Cell 18: decides between the constant ping and a measured one.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", isConsoleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * boolean from APIPlayer, the shape of an instance test on the player object.
     */
    private static MethodType isConsoleType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{APIPlayer.class});
    }

    private static int getPing1(final XCraftPlayer xCraftPlayer) {
        // Cell 19: the sender's ping, read from the wrapper.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", pingType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(xCraftPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * int from XCraftPlayer, shared by getPing1 and getPing2.
     */
    private static MethodType pingType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{XCraftPlayer.class});
    }

    private static XCraftPlayer getCraftPlayer1(final BukkitAPIPlayer bukkitAPIPlayer) {
        // Cell 20: the wrapper for the sender's Bukkit API player, used only for reading the ping.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (XCraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * XCraftPlayer from BukkitAPIPlayer, shared by getCraftPlayer1 and getCraftPlayer2.
     */
    private static MethodType craftPlayerType() {
        return MethodType.methodType(XCraftPlayer.class, new Class[]{BukkitAPIPlayer.class});
    }

    private static Iterator iteratorOf(final Collection collection) {
        // Cell 21: the iterator for the online-player loop. The raw Collection parameter lets the
        // site bind to a method declared on Collection.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(collection);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, new Class[]{Collection.class});
    }

    private static Collection getOnlinePlayers() {
        // Cell 22: the collection of players, fetched once for each run of the command.
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", onlinePlayersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType onlinePlayersType() {
        return MethodType.methodType(Collection.class, new Class[]{});
    }

    private static boolean hasNext(final Iterator iterator) {
        // Cell 23, the loop condition, called once per loop pass and once more when the loop ends.
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType hasNextType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Iterator.class});
    }

    private static Object next(final Iterator iterator) {
        // Cell 24: returns the next element as Object, which the caller then casts to Player.
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            // The (Object) cast fixes the static return type that invokeExact checks against the
            // site type. Without a cast, invokeExact is not treated as returning Object.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Object from Iterator, the erased shape of Iterator.next.
     */
    private static MethodType nextType() {
        return MethodType.methodType(Object.class, new Class[]{Iterator.class});
    }

    private static BukkitAPIPlayer getBukkitApiPlayer2(final BukkitCore bukkitCore, final UUID uuid) {
        // Cell 25: the Bukkit API player for each iterated player, keyed by that player's unique
        // id.
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitApiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore, uuid);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static BukkitCore getBukkitCore2(final CloudBasedCore cloudBasedCore) {
        // Cell 26: the Bukkit core for the per-player lookup, fetched again on every loop pass.
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static CloudBasedCore getCore4() {
        // Cell 27, holding the cloud core passed to getBukkitCore2.
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static UUID getUniqueId2(final Player player) {
        // Cell 28. It takes a Bukkit Player, unlike getUniqueId1, which takes an APIPlayer, so the
        // two need different site types.
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * UUID from Player, the shape of the Bukkit unique-id getter.
     */
    private static MethodType bukkitPlayerUuidType() {
        return MethodType.methodType(UUID.class, new Class[]{Player.class});
    }

    private static boolean isEqual(final Object o, final Object o2) {
        // Cell 29: compares an iterated player with the sender's Bukkit player so the sender can
        // be skipped.
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", areEqualType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (Object, Object) to boolean, the shape of Object.equals with the receiver first.
     */
    private static MethodType areEqualType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class, Object.class});
    }

    private static Player getBukkitPlayer(final BukkitAPIPlayer bukkitAPIPlayer) {
        // Cell 30: the Bukkit Player behind the sender's API player, used only for the self-check.
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType bukkitPlayerType() {
        return MethodType.methodType(Player.class, new Class[]{BukkitAPIPlayer.class});
    }

    private static int getPing2(final XCraftPlayer xCraftPlayer) {
        // Cell 31: an iterated player's ping. It is separate from cell 19 although the type is the
        // same.
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", pingType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(xCraftPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static XCraftPlayer getCraftPlayer2(final BukkitAPIPlayer bukkitAPIPlayer) {
        // Cell 32, holding the wrapper for an iterated player's ping.
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (XCraftPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static boolean add(final List list, final Object o) {
        // Cell 33: adds a boxed ping to the list. The caller ignores the boolean result.
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, o);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (List, Object) to boolean, the erased shape of List.add.
     */
    private static MethodType listAddType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{List.class, Object.class});
    }

    private static Integer boxInt(final int i) {
        // Cell 34: boxes the ping so it can be stored in the list.
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(i);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Integer from int, the shape of Integer.valueOf.
     */
    private static MethodType boxIntType() {
        return MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
    }

    private static int size(final List list) {
        // Cell 35: the emptiness check that decides between the default text and a collected ping.
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", sizeType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType sizeType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{List.class});
    }

    private static String intToString(final int i) {
        // Cell 36: turns the chosen ping into text.
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(i);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType intToStringType() {
        return MethodType.methodType(String.class, new Class[]{Integer.TYPE});
    }

    private static int[] toIntArray(final Object[] array) {
        // Cell 37: turns the Object array from toArray into an int array. The target must unbox
        // each Integer element.
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toIntArrayType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return (int[]) ((CallSite) linkage.get()).getTarget().invokeExact(array);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType toIntArrayType() {
        return MethodType.methodType(int[].class, new Class[]{Object[].class});
    }

    private static Object[] toArray(final List list) {
        // Cell 38: copies the list into an Object array, the first step in reading one ping back
        // out.
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toArrayType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (Object[]) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType toArrayType() {
        return MethodType.methodType(Object[].class, new Class[]{List.class});
    }

    private static void sendMessage1(final APIPlayer apiPlayer, final String s) {
        // Cell 39: sends the opening line. The six sendMessage helpers share setLineType but each
        // has its own cell: 39, 41, 52, 59, 66 and 72.
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * void from (APIPlayer, String), the shape of sending one line to the player.
     */
    private static MethodType setLineType() {
        return MethodType.methodType(Void.TYPE, new Class[]{APIPlayer.class, String.class});
    }

    private static String getLine1(final APIPlayer apiPlayer) {
        // Cell 40: the opening line, read from the player object.
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * String from APIPlayer. getLine1, getLine2 and the four prefix helpers all use this type.
     */
    private static MethodType getLineType() {
        return MethodType.methodType(String.class, new Class[]{APIPlayer.class});
    }

    private static void sendMessage2(final APIPlayer apiPlayer, final String s) {
        // Cell 41: sends the tick-rate line.
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String toString1(final StringBuilder sb) {
        // Cell 42: turns the tick-rate builder into the message text.
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * String from StringBuilder, shared by the four toString helpers.
     */
    private static MethodType toStringType() {
        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    private static StringBuilder appendDouble1(final StringBuilder sb, final double n) {
        // Cell 43: appends the third reading, the last value in the tick-rate line.
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendDoubleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (StringBuilder, double) to StringBuilder. Returning the builder is what lets the appends
     * nest.
     */
    private static MethodType appendDoubleType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, Double.TYPE});
    }

    private static StringBuilder appendString1(final StringBuilder sb, final String s) {
        // Cell 44: appends fragment ints[5] just before the third reading.
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (StringBuilder, String) to StringBuilder, used by all fifteen string appends.
     */
    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    private static StringBuilder appendDouble2(final StringBuilder sb, final double n) {
        // Cell 45: appends the second reading.
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendDoubleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString2(final StringBuilder sb, final String s) {
        // Cell 46: appends fragment ints[4], between the first and second readings.
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendDouble3(final StringBuilder sb, final double n) {
        // Cell 47: appends the first reading, right after fragment ints[2].
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendDoubleType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString3(final StringBuilder sb, final String s) {
        // Cell 48: appends fragment ints[2], after the prefix.
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString4(final StringBuilder sb, final String s) {
        // Cell 49: appends the player's prefix in the tick-rate line.
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString5(final StringBuilder sb, final String s) {
        // Cell 50, the innermost call of the tick-rate line, so fragment ints[1] is the first text
        // in the builder.
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String getPrefix1(final APIPlayer apiPlayer) {
        // Cell 51: the prefix for the tick-rate line. Each line fetches the prefix through its own
        // helper and cell.
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void sendMessage3(final APIPlayer apiPlayer, final String s) {
        // Cell 52: sends the own-ping line.
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String toString2(final StringBuilder sb) {
        // Cell 53, which turns the own-ping builder into text.
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendInt(final StringBuilder sb, final int n) {
        // Cell 54: appends the sender's ping as a decimal number.
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (StringBuilder, int) to StringBuilder, used only by appendInt.
     */
    private static MethodType appendIntType() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, Integer.TYPE});
    }

    private static StringBuilder appendString6(final StringBuilder sb, final String s) {
        // Cell 55: appends fragment ints[7], just before the ping.
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString7(final StringBuilder sb, final String s) {
        // Cell 56: appends the prefix in the own-ping line.
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString8(final StringBuilder sb, final String s) {
        // Cell 57, the innermost append of the own-ping line, adding fragment ints[6].
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String getPrefix2(final APIPlayer apiPlayer) {
        // Cell 58, holding the prefix for the own-ping line.
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void sendMessage4(final APIPlayer apiPlayer, final String s) {
        // Cell 59: sends the reference-ping line.
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String toString3(final StringBuilder sb) {
        // Cell 60, which turns the reference-ping builder into text.
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString9(final StringBuilder sb, final String s) {
        // Cell 61: appends the reference-ping text, the last part of its line.
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString10(final StringBuilder sb, final String s) {
        // Cell 62: appends fragment ints[9].
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(62, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString11(final StringBuilder sb, final String s) {
        // Cell 63: appends the prefix in the reference-ping line.
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(63, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString12(final StringBuilder sb, final String s) {
        // Cell 64, the innermost append of the reference-ping line, adding fragment ints[8].
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(64, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String getPrefix3(final APIPlayer apiPlayer) {
        // Cell 65, holding the prefix for the reference-ping line.
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(65, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void sendMessage5(final APIPlayer apiPlayer, final String s) {
        // Cell 66: sends the fourth data line.
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(66, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String toString4(final StringBuilder sb) {
        // Cell 67, which turns the fourth line's builder into text.
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(67, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(67, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString13(final StringBuilder sb, final String s) {
        // Cell 68: appends fragment ints[11], which ends the fourth line.
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(68, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(68, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString14(final StringBuilder sb, final String s) {
        // Cell 69: appends the prefix in the fourth line.
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(69, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(69, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static StringBuilder appendString15(final StringBuilder sb, final String s) {
        // Cell 70, the innermost append of the fourth line, adding fragment ints[10].
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(70, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(70, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String getPrefix4(final APIPlayer apiPlayer) {
        // Cell 71, holding the prefix for the fourth data line.
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(71, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(71, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static void sendMessage6(final APIPlayer apiPlayer, final String s) {
        // Cell 72: sends the closing line.
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(72, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(72, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static String getLine2(final APIPlayer apiPlayer) {
        // Cell 73 is the highest index in use, so the 74-cell cache has no spare slot. A new
        // helper needs both a new index and a larger array.
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(73, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getLineType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(73, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    // Caches the linked call site (or the linkage error) of each call-site index.
    private static final class Linkage {

        /**
         * One slot per index. Each slot supports atomic compare-and-set, and writes become visible
         * to other threads without locking.
         */
        static final AtomicReferenceArray<Linkage> cells;

        static {
            // 74 slots cover indices 0 to 73. Cell 1 holds the bootstrap handle, and every other
            // cell holds one call site.
            cells = new AtomicReferenceArray<>(74);
        }

        /**
         * The linked object, either a call site or the bootstrap handle. It is null when error is
         * set.
         */
        final Object value;
        /**
         * Non-null marks a failed link, and get throws it on every access.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet only succeeds on an empty slot. If two threads link the same index at
            // once, the first stored entry wins, both return it, and the losing thread's result is
            // dropped.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            // Throwing the stored error means a failed link fails the same way on every later
            // call, with no retry.
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object linkSite(final MethodHandle methodHandle, final Object... array) {
            try {
                // Calls the bootstrap with the lookup, the name and the requested type.
                // invokeWithArguments adapts the argument list to the handle's type, much as
                // invoke does.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // A null result, such as the one the bootstrap returns after printing an
                // exception, is not a CallSite and fails here.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the requested MethodType. A site whose target has any other type is
                // rejected, so the helper's later invokeExact cannot fail on a type mismatch.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                // Every other throwable, including the ClassCastException and
                // WrongMethodTypeException thrown above, is wrapped in BootstrapMethodError. That
                // class is a LinkageError, so the helpers' catch blocks store it in the cache.
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching LinkageError, so it can be cached and
         * rethrown like any other link failure.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is, with nothing wrapped
            // around it.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Default kind for any other exception type. The checks below replace it for the three
            // known kinds, which are separate classes, so at most one of them applies.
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
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself, so the stack trace points at the real failure.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The cast to T is erased at run time, so the throwable leaves unchanged even when it is
         * checked. Callers infer T as RuntimeException and need no throws clause.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
