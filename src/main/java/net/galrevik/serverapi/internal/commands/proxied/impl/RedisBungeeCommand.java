/*
 * Registers a redisbungee command with list, startwith, get, set and info subcommands that read
 * and write Redis through the core's pool and report results and timings. Calls on other types go
 * through private static helpers, apart from the direct close in startwith and the StringBuilder
 * constructors. On first use, each helper has the bootstrap method resolve a member named in the
 * decoded name table. The helper wraps that member in a call site and caches it in its own slot of
 * Linkage.cells, and later calls reuse the slot. The static initializer must fill intTable, then
 * stringTable, then nameTable, because each step indexes through the tables before it and
 * bootstrap reads all three.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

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
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.database.redis.RedisPoolConnection;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

import redis.clients.jedis.JedisPool;

@CommandPermission("system.redis")
@CommandAlias("redisbungee")
public class RedisBungeeCommand extends CoreCommand {

    /**
     * Field types for field-access entries, looked up by the number in the third part of a name
     * entry. It is allocated at the end of initNameTable with length intTable[0].
     */
    private static Class[] classTable;
    /**
     * Small integer constants that stand in for literals used as array indexes, array lengths, the
     * cipher mode and the member-kind lengths in bootstrap. It must be filled before the other
     * tables are touched.
     */
    private static int[] intTable;
    /**
     * Member descriptors that bootstrap reads, indexed by the call-site name parsed as an int.
     * Each entry is a stringTable value placed at a different index by initNameTable.
     */
    private static String[] nameTable;
    /**
     * Decoded text: the labels and suffixes the handlers use, the separator bootstrap splits on,
     * and the raw descriptors that initNameTable copies into nameTable.
     */
    private static String[] stringTable;

    static {
        // Order matters. initStringTable sizes and indexes stringTable through intTable, and
        // initNameTable copies stringTable entries. Swapping these calls would read a null array
        // during class load.
        initIntTable();
        initStringTable();
        initNameTable();
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decodeXor(String s, final String s2) {
        // The Base64 bytes are read back as UTF-8, so the XOR works on chars, not raw bytes. A
        // byte sequence that is not valid UTF-8 is replaced with the replacement char before any
        // XOR happens.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // n and i start from the same table value and both rise by one per char, so input position
        // i always meets key char i modulo the key length. With key "ab", positions 0, 1 and 2 are
        // XORed with 'a', 'b' and 'a'.
        int n = RedisBungeeCommand.intTable[0];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, i = RedisBungeeCommand.intTable[0]; i < length; ++i) {
            final char c = charArray2[i];
            // XOR is its own inverse, so running the same key over the output gives the input
            // back. A key with no chars makes the modulo divide by zero as soon as there is one
            // input char.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        // No catch surrounds this method, so a Base64 format error escapes to the static
        // initializer and stops class initialization.
        return String.valueOf(sb);
    }

    @Subcommand("list")
    public void onList(final CommandSender sender) {
        // Builds label plus int and sends it to the sender. The int comes from the chain core,
        // Redis pool connection, JedisPool, then an int-returning member, and each hop goes
        // through its own cached call site in slots 0 and 2 to 8.
        sendMessage0(sender, builderToString1(appendInt2(append3(new StringBuilder(), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[0]]), poolSize4(getJedisPool5(getRedisPool6(getCore7()))))));
        // Same shape with the label at intTable[1], but linked through slots 9 to 16. The int
        // member is therefore resolved separately and can differ from the first line's member even
        // though the signatures match.
        sendMessage8(sender, builderToString9(appendInt10(append11(new StringBuilder(), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[1]]), poolSize12(getJedisPool13(getRedisPool14(getCore15()))))));
    }

    @Subcommand("startwith")
    public void onStartWith(final CommandSender commandSender, final String s) {
        // Borrows a connection from the core's pool. The argument s is handed unchanged to the
        // Set-returning member in keys17.
        final RedisConnection connection = getConnection18(getRedisPool19(getCore20()));
        final Iterator iterator = iterator16(keys17(connection, s));
        // The connection is closed right after the Set comes back and before the loop, so
        // iteration only touches the returned Set. If keys17 throws, this close is never reached.
        connection.close();
        // An empty Set sends nothing at all; there is no reply telling the sender that nothing
        // matched.
        while (hasNext21(iterator)) {
            // Each element is cast to String. An element of another type would throw
            // ClassCastException and cut the output off partway, after the earlier keys were
            // already sent.
            final String p1 = (String)next22(iterator);
            sendMessage23(commandSender, p1);
        }
    }

    @Syntax("<Key>")
    @Subcommand("get")
    public void onGet(final CommandSender sender, final String key) {
        // The core and the sender, widened to Object, go to a two-argument lookup that returns an
        // APIPlayer. A second call turns it into the ProxiedAPIPlayer that receives every reply in
        // this handler.
        final ProxiedAPIPlayer player = toProxiedPlayer24(getPlayer25(getCore26(), sender));
        // Both clocks are read before the connection is taken, so the reported times cover
        // acquisition, the read and the close. For example, a start of 1000 ms and an end of 1004
        // ms reports 4.
        final long n = currentTimeMillis27();
        final long n2 = nanoTime28();
        final RedisConnection connection = getConnection29(getRedisPool30(getCore31()));
        // The value is read before close33, so the connection is closed before any message is
        // built or sent.
        final String value = get32(connection, key);
        close33(connection);
        // Reports elapsed milliseconds between the label at intTable[6] and the suffix at
        // intTable[7]. currentTimeMillis39 is only read here, while the message is built after the
        // close.
        sendMessage34(player, builderToString35(append36(appendLong37(append38(new StringBuilder(), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[6]]), currentTimeMillis39() - n), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[7]])));
        // Same for nanoseconds, using labels at intTable[8] and intTable[9]. nanoTime deltas do
        // not follow wall-clock adjustments, while the millisecond delta can jump if the system
        // clock is changed.
        sendMessage40(player, builderToString41(append42(appendLong43(append44(new StringBuilder(), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[8]]), nanoTime45() - n2), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[9]])));
        // Four appends nest here, and the innermost, append51, runs first. Read inside out, the
        // line is: text at intTable[10], key, text at intTable[11], value.
        sendMessage46(player, builderToString47(append48(append49(append50(append51(new StringBuilder(), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[10]]), key), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[11]]), value)));
    }

    /**
     * Fills 38 ints at class load from constant expressions. Entries 1, 2 and 3 are the lengths of
     * one, two and three spaces, so they hold 1, 2 and 3.
     */
    private static void initIntTable() {
        RedisBungeeCommand.intTable = new int[38];
        // Entry 0 serves as the first index of every small array built in this class and as the
        // starting count in decodeXor.
        RedisBungeeCommand.intTable[0] = (0x5E ^ 0x6E ^ (0xE ^ 0x78)) & (0x12 ^ 0x63 ^ (0xF ^ 0x38) ^ -" ".length());
        RedisBungeeCommand.intTable[1] = " ".length();
        // Entry 2 is used as an index, as the cipher mode in both cipher decoders, and as the
        // method-kind length limit in bootstrap.
        RedisBungeeCommand.intTable[2] = "  ".length();
        RedisBungeeCommand.intTable[3] = "   ".length();
        // Entries 4 and 5 are the kind lengths bootstrap maps to a static getter and an instance
        // setter, and they also index onSet's nanosecond label and suffix.
        RedisBungeeCommand.intTable[4] = (53 + 154 - 106 + 88 ^ 105 + 80 - 154 + 154);
        RedisBungeeCommand.intTable[5] = (0x4F ^ 0xE ^ (0x76 ^ 0x32));
        RedisBungeeCommand.intTable[6] = (40 + 41 - 17 + 74 ^ 71 + 31 - -7 + 31);
        RedisBungeeCommand.intTable[7] = (138 + 76 - 170 + 125 ^ 126 + 14 - 36 + 70);
        // Entry 8 is both a stringTable index and the key length that decodeDes passes to
        // Arrays.copyOf.
        RedisBungeeCommand.intTable[8] = (0x77 ^ 0x7F);
        RedisBungeeCommand.intTable[9] = (0x20 ^ 0x32 ^ (0x73 ^ 0x68));
        RedisBungeeCommand.intTable[10] = (0xB2 ^ 0xB8);
        RedisBungeeCommand.intTable[11] = (0xBD ^ 0xB6);
        // Entry 12 selects the stringTable text that bootstrap splits name entries on.
        RedisBungeeCommand.intTable[12] = (0x62 ^ 0x6E);
        // Entry 13 gives nameTable its length, and is also a stringTable index copied into
        // nameTable.
        RedisBungeeCommand.intTable[13] = (84 + 108 - 190 + 130 ^ 98 + 77 - 38 + 19);
        RedisBungeeCommand.intTable[14] = (0x65 ^ 0x6B);
        RedisBungeeCommand.intTable[15] = (0xA6 ^ 0xAB);
        RedisBungeeCommand.intTable[16] = (0x4D ^ 0x53 ^ (0x30 ^ 0x21));
        RedisBungeeCommand.intTable[17] = (0xD7 ^ 0xC7);
        RedisBungeeCommand.intTable[18] = (0x79 ^ 0x68);
        RedisBungeeCommand.intTable[19] = (61 + 25 - 39 + 96 ^ 89 + 102 - 51 + 17);
        RedisBungeeCommand.intTable[20] = (0x50 ^ 0x43);
        RedisBungeeCommand.intTable[21] = (104 + 143 - 202 + 111 ^ 24 + 80 - -30 + 2);
        RedisBungeeCommand.intTable[22] = (0xD1 ^ 0xC7);
        RedisBungeeCommand.intTable[23] = (0x20 ^ 0x35);
        RedisBungeeCommand.intTable[24] = (0x61 ^ 0x6C ^ (0xDA ^ 0xC0));
        RedisBungeeCommand.intTable[25] = (0xBA ^ 0xA3);
        RedisBungeeCommand.intTable[26] = (0xA ^ 0x10);
        RedisBungeeCommand.intTable[27] = (0x77 ^ 0x33 ^ (0xC6 ^ 0x99));
        RedisBungeeCommand.intTable[28] = (0xC7 ^ 0x88 ^ (0xED ^ 0xBE));
        RedisBungeeCommand.intTable[29] = (0x13 ^ 0x39 ^ (0x32 ^ 5));
        RedisBungeeCommand.intTable[30] = (70 + 102 - 171 + 148 ^ 118 + 32 - 22 + 11);
        RedisBungeeCommand.intTable[31] = (0x22 ^ 0x3D);
        RedisBungeeCommand.intTable[32] = (2 + 24 - -122 + 28 ^ 31 + 129 - 104 + 88);
        RedisBungeeCommand.intTable[33] = (0x58 ^ 0x3B ^ (0x5F ^ 0x1D));
        RedisBungeeCommand.intTable[34] = (123 + 62 - 124 + 66 ^ (0x2B ^ 0x76));
        RedisBungeeCommand.intTable[35] = (0x55 ^ 0x76);
        RedisBungeeCommand.intTable[36] = (0xD2 ^ 0xAF ^ (0xFA ^ 0xA3));
        // Entry 37 is the length of stringTable, so it must exceed every index that
        // initStringTable writes.
        RedisBungeeCommand.intTable[37] = (" ".length() ^ (0x5B ^ 0x7F));
    }

    /**
     * Moves decoded descriptors into nameTable in a shuffled order, so the index a call-site name
     * parses to need not equal the stringTable index of its text. It runs after initStringTable,
     * and any entry left null there is copied as null.
     */
    private static void initNameTable() {
        // nameTable's length comes from intTable[13]. Every index written below must be smaller
        // than it, or the class load fails with an index error.
        RedisBungeeCommand.nameTable = new String[RedisBungeeCommand.intTable[13]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[14]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[15]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[10]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[14]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[8]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[16]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[9]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[17]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[4]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[18]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[0]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[19]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[16]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[20]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[6]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[21]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[22]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[23]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[7]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[22]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[15]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[24]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[18]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[13]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[2]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[25]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[12]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[26]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[23]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[27]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[17]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[28]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[5]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[29]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[1]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[30]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[11]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[31]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[3]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[32]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[24]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[33]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[21]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[34]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[20]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[35]];
        RedisBungeeCommand.nameTable[RedisBungeeCommand.intTable[19]] = RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[36]];
        // classTable is created here, after nameTable. bootstrap reads it only for field-access
        // entries, where part two of the entry is a number.
        RedisBungeeCommand.classTable = new Class[RedisBungeeCommand.intTable[0]];
    }

    // DES-decrypts the Base64 input with a key derived from the hashed key string
    private static String decodeDes(final String s, final String s2) {
        try {
            // The key bytes are a digest of the key string's UTF-8 bytes, trimmed to intTable[8]
            // bytes by Arrays.copyOf. copyOf would also zero-pad if the digest were shorter.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), RedisBungeeCommand.intTable[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // The mode value intTable[2] is 2, which equals Cipher.DECRYPT_MODE.
            cipher.init(RedisBungeeCommand.intTable[2], keySpec);
            // Base64 text becomes ciphertext bytes, then plaintext bytes, then a UTF-8 string. A
            // wrong key or bad padding raises an exception that is caught below.
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure is printed and yields null. The matching stringTable slot then holds
            // null, and a later user of that entry meets the null instead of this exception.
            ex.printStackTrace();
            return null;
        }
    }

    @Syntax("<Key> <Value>")
    @Subcommand("set")
    public void onSet(final CommandSender sender, final String key, final String value) {
        // Resolves the reply player the same way as onGet, but through slots 53 to 55.
        final ProxiedAPIPlayer player = toProxiedPlayer52(getPlayer53(getCore54(), sender));
        // Timing starts before the connection is borrowed, so both deltas include acquisition, the
        // write and the close.
        final long n = currentTimeMillis55();
        final long n2 = nanoTime56();
        final RedisConnection connection = getConnection57(getRedisPool58(getCore59()));
        // The write returns nothing, so onSet reports only elapsed times and never confirms the
        // stored value.
        set60(connection, key, value);
        close61(connection);
        // The millisecond line uses stringTable entries at intTable[2] and intTable[3] as label
        // and suffix.
        sendMessage62(player, builderToString63(append64(appendLong65(append66(new StringBuilder(), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[2]]), currentTimeMillis67() - n), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[3]])));
        // The nanosecond line uses entries at intTable[4] and intTable[5]. Its end time is read
        // after the millisecond line is sent, so it also covers that send.
        sendMessage68(player, builderToString69(append70(appendLong71(append72(new StringBuilder(), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[4]]), nanoTime73() - n2), RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[5]])));
    }

    private static void initStringTable() {
        // stringTable's length comes from intTable[37]. Each slot below is filled by one of three
        // decoders, each given an encoded text and a key text.
        RedisBungeeCommand.stringTable = new String[RedisBungeeCommand.intTable[37]];
        // The decoders run in this fixed order during class load. A failure inside decodeDes or
        // decodeCipher leaves null in its slot and loading goes on, while an exception in
        // decodeXor aborts class initialization.
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[0]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[1]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[2]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[3]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[4]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[5]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[6]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[7]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[8]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[9]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[10]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[11]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[12]] = decodeCipher("", "");
        // Slot 15 is written before 14, and later 23 before 22 and 13 near the end. The order is
        // harmless because each call only writes its own slot.
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[15]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[14]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[16]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[17]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[18]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[19]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[20]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[21]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[23]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[22]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[24]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[13]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[25]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[26]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[27]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[28]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[29]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[30]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[31]] = decodeDes("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[32]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[33]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[34]] = decodeXor("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[35]] = decodeCipher("", "");
        RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[36]] = decodeCipher("", "");
    }

    @Subcommand("info")
    @Default
    public void onInfo(final CommandSender sender) {
        // Java evaluates the arguments left to right, so the reply player is fully resolved before
        // the connection is borrowed. The member reached by info78 turns that connection into one
        // String, which is sent whole.
        sendMessage77(toProxiedPlayer74(getPlayer75(getCore76(), sender)), info78(getConnection79(getRedisPool80(getCore81()))));
    }

    // Resolves an encoded "class name descriptor kind" entry into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as a decimal index into nameTable, and the entry is
            // split on the text at stringTable[intTable[12]]. String.split treats that text as a
            // regular expression.
            final String[] split = RedisBungeeCommand.nameTable[Integer.parseInt(name)].split(RedisBungeeCommand.stringTable[RedisBungeeCommand.intTable[12]]);
            // Part 0 names the owner class, loaded through Class.forName with the class loader of
            // this class.
            final Class<?> forName = Class.forName(split[RedisBungeeCommand.intTable[0]]);
            final String s = split[RedisBungeeCommand.intTable[1]];
            MethodHandle methodHandle = null;
            // Part 3 is read only for its length, which picks the member kind. Up to two chars
            // means a method; more means a field.
            final int length = split[RedisBungeeCommand.intTable[3]].length();
            if (length <= RedisBungeeCommand.intTable[2]) {
                // For methods, part 2 is a JVM method descriptor resolved with this class's
                // loader, so every type it names must be visible from here.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[RedisBungeeCommand.intTable[2]], RedisBungeeCommand.class.getClassLoader());
                // Length exactly 2 finds an instance method, whose handle takes the receiver as
                // its first argument, as RedisConnection is in getType. Length 0 or 1 finds a
                // static method.
                if (length == RedisBungeeCommand.intTable[2]) {
                    methodHandle = lookup.findVirtual(forName, s, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, part 2 is an index into classTable that supplies the field's type.
                final Class class1 = RedisBungeeCommand.classTable[Integer.parseInt(split[RedisBungeeCommand.intTable[2]])];
                // Length 3 gives an instance getter, length intTable[4] a static getter, length
                // intTable[5] an instance setter, and any other length a static setter.
                if (length == RedisBungeeCommand.intTable[3]) {
                    methodHandle = lookup.findGetter(forName, s, class1);
                }
                else if (length == RedisBungeeCommand.intTable[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s, class1);
                }
                else if (length == RedisBungeeCommand.intTable[5]) {
                    methodHandle = lookup.findSetter(forName, s, class1);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s, class1);
                }
            }
            // A ConstantCallSite fixes its target, so each cached slot keeps the member resolved
            // on its first use for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure is printed and null is returned. Linkage.site then sees a non-CallSite
            // and raises a BootstrapMethodError, which the calling helper stores in its slot.
            ex.printStackTrace();
            return null;
        }
    }

    // Decrypts the Base64 input with a cipher keyed by the hashed key string
    private static String decodeCipher(final String s, final String s2) {
        try {
            // Unlike decodeDes, the whole digest is used as the key, so the key length equals the
            // digest length of the hash that was chosen.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // Same decrypt mode 2 as decodeDes.
            cipher.init(RedisBungeeCommand.intTable[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Failures are handled as in decodeDes: printed, then null returned for that table
            // slot.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Lazily links slot 0, typed (CommandSender, String) to void, and invokes it. Every later
     * helper follows this same pattern with its own slot and type. On a first call the helper
     * fetches the bootstrap handle and asks Linkage.site for a call site.
     */
    private static void sendMessage0(final CommandSender sender, final String message) {
        // A null cell means not linked yet. Two threads may both link, but keep stores only the
        // first result, and both go on with that stored Linkage.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site passes the lookup, name and type to the bootstrap handle. The
                // lookup made here carries this class's full access rights, which bootstrap uses
                // for its find calls.
                linked = Linkage.keep(0, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                // Storing the error makes linking one-shot: Linkage.get throws this same error on
                // every later call through slot 0, with no retry.
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        // invokeExact needs the static argument and return types to match the target exactly. site
        // already checked the target type against sendMessageType(), so this call matches.
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(sender, message);
        }
        catch (Throwable t) {
            // pass rethrows the original Throwable unwrapped, even a checked one. The throw
            // keyword only satisfies the compiler, since pass never returns.
            throw Linkage.pass(t);
        }
    }

    /**
     * Finds the static bootstrap method once and caches its handle in slot 1, which every other
     * helper shares. Failures are stored as LinkageErrors, so each later link attempt fails the
     * same way.
     */
    private static MethodHandle findBootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The handle type must be bootstrapType(), (Lookup, String, MethodType) to
                // CallSite, matching bootstrap's parameter list exactly.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RedisBungeeCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // A reflective exception is converted to fit the LinkageError slot; for example, a
                // NoSuchMethodException becomes a NoSuchMethodError.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        // get returns the handle or throws the stored error. Callers catch that error as a
        // LinkageError and store it in their own slot as well.
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // Three parameters in the order Linkage.site passes its array: lookup, name, type.
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[3]];
        array[RedisBungeeCommand.intTable[0]] = MethodHandles.Lookup.class;
        array[RedisBungeeCommand.intTable[1]] = String.class;
        array[RedisBungeeCommand.intTable[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * The (CommandSender, String) to void shape, shared by the three helpers that message the
     * command sender directly.
     */
    private static MethodType sendMessageType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = CommandSender.class;
        array[RedisBungeeCommand.intTable[1]] = String.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 2 links a StringBuilder-to-String call that finishes the first list line.
     */
    private static String builderToString1(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * One StringBuilder parameter returning String, shared by the seven helpers that finish a
     * message.
     */
    private static MethodType builderToStringType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Slot 3 appends the pool int after the first list label, and the returned builder is passed
     * on to builderToString1.
     */
    private static StringBuilder appendInt2(final StringBuilder sb, final int n) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendIntType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Integer.TYPE is the primitive int class, so the target must take int, not Integer, or the
     * exact type check in site fails.
     */
    private static MethodType appendIntType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = StringBuilder.class;
        array[RedisBungeeCommand.intTable[1]] = Integer.TYPE;
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Slot 4 appends the label at intTable[0] to the fresh builder. It is the innermost call of
     * the first list line, so it runs first.
     */
    private static StringBuilder append3(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The (StringBuilder, String) to StringBuilder shape. Every string-appending helper uses it,
     * which is what lets each of them feed the next.
     */
    private static MethodType appendStringType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = StringBuilder.class;
        array[RedisBungeeCommand.intTable[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Slot 5 reads an int from a JedisPool, which becomes the number on the first list line.
     */
    private static int poolSize4(final JedisPool jedisPool) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", poolSizeType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(jedisPool);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Maps a JedisPool to a primitive int. A target returning Integer would fail the type equality
     * check in Linkage.site.
     */
    private static MethodType poolSizeType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = JedisPool.class;
        return MethodType.methodType(Integer.TYPE, array);
    }

    /**
     * Slot 6 maps the pool connection to its JedisPool for the first list line.
     */
    private static JedisPool getJedisPool5(final RedisPoolConnection redisPoolConnection) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", jedisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (JedisPool)((CallSite)linked.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType jedisPoolType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = RedisPoolConnection.class;
        return MethodType.methodType(JedisPool.class, array);
    }

    /**
     * Slot 7 gets the RedisPoolConnection from a CloudBasedCore, the first step after the core
     * lookup.
     */
    private static RedisPoolConnection getRedisPool6(final CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", redisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The CloudBasedCore to RedisPoolConnection shape, shared by the six pool helpers across the
     * handlers.
     */
    private static MethodType redisPoolType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = CloudBasedCore.class;
        return MethodType.methodType(RedisPoolConnection.class, array);
    }

    /**
     * Slot 8 is a no-argument call returning the CloudBasedCore. With no receiver in the type,
     * bootstrap can only match it as a static method or static getter.
     */
    private static CloudBasedCore getCore7() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The () to CloudBasedCore shape, used by the nine core helpers; each handler fetches the core
     * again instead of sharing one.
     */
    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[RedisBungeeCommand.intTable[0]]);
    }

    /**
     * Slot 9 sends the second list line. It is linked apart from slot 0 even though the shape is
     * the same.
     */
    private static void sendMessage8(final CommandSender sender, final String message) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(sender, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 10 finishes the second list line's builder.
     */
    private static String builderToString9(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 11 appends the second pool int.
     */
    private static StringBuilder appendInt10(final StringBuilder sb, final int n) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendIntType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 12 appends the label at intTable[1] to the second list line's fresh builder.
     */
    private static StringBuilder append11(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 13 reads the second int, using a target linked separately from slot 5.
     */
    private static int poolSize12(final JedisPool jedisPool) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", poolSizeType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(jedisPool);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 14 maps the pool connection to its JedisPool for the second list line.
     */
    private static JedisPool getJedisPool13(final RedisPoolConnection redisPoolConnection) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", jedisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (JedisPool)((CallSite)linked.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 15 gets the pool connection for the second list line.
     */
    private static RedisPoolConnection getRedisPool14(final CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", redisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 16 fetches the core again for the second line instead of reusing the first line's
     * result.
     */
    private static CloudBasedCore getCore15() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 17 turns the Set from keys17 into the Iterator that onStartWith walks.
     */
    private static Iterator iterator16(final Set set) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", iteratorType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (Iterator)((CallSite)linked.get()).getTarget().invokeExact(set);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Raw Set and Iterator types, so elements come out as Object, and onStartWith casts each one
     * to String.
     */
    private static MethodType iteratorType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = Set.class;
        return MethodType.methodType(Iterator.class, array);
    }

    /**
     * Slot 18 queries the connection with the command argument and returns a Set of results.
     */
    private static Set keys17(final RedisConnection redisConnection, final String s) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", keysType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (Set)((CallSite)linked.get()).getTarget().invokeExact(redisConnection, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The (RedisConnection, String) to Set shape. The connection comes first, so an instance
     * target would use it as the receiver.
     */
    private static MethodType keysType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = RedisConnection.class;
        array[RedisBungeeCommand.intTable[1]] = String.class;
        return MethodType.methodType(Set.class, array);
    }

    /**
     * Slot 19 borrows a connection for onStartWith, which closes it once the Set is in hand.
     */
    private static RedisConnection getConnection18(final RedisPoolConnection redisPoolConnection) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linked.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The RedisPoolConnection to RedisConnection shape, used by the four connection helpers.
     */
    private static MethodType connectionType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = RedisPoolConnection.class;
        return MethodType.methodType(RedisConnection.class, array);
    }

    /**
     * Slot 20 gets the pool connection for onStartWith.
     */
    private static RedisPoolConnection getRedisPool19(final CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", redisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 21 fetches the core for onStartWith.
     */
    private static CloudBasedCore getCore20() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 22 is the loop test of onStartWith. It returns a primitive boolean, so the while
     * condition needs no unboxing.
     */
    private static boolean hasNext21(final Iterator iterator) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", hasNextType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The Iterator to primitive boolean shape; a target returning Boolean would fail the type
     * check.
     */
    private static MethodType hasNextType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Slot 23 fetches the next element. The (Object) cast on invokeExact is required because
     * invokeExact takes its return type from that cast.
     */
    private static Object next22(final Iterator iterator) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", nextType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The Iterator to Object shape, matching the raw iterator's element type.
     */
    private static MethodType nextType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = Iterator.class;
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Slot 24 sends each key line to the command sender itself, not to a resolved player.
     */
    private static void sendMessage23(final CommandSender sender, final String message) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(sender, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 25 converts the APIPlayer into the ProxiedAPIPlayer that receives onGet's replies.
     */
    private static ProxiedAPIPlayer toProxiedPlayer24(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", proxiedPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (ProxiedAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The APIPlayer to ProxiedAPIPlayer shape, shared by the three conversion helpers, one per
     * handler that replies to a player.
     */
    private static MethodType proxiedPlayerType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = APIPlayer.class;
        return MethodType.methodType(ProxiedAPIPlayer.class, array);
    }

    /**
     * Slot 26 looks up the APIPlayer for the sender. The sender is typed Object here, so the call
     * matches the (CloudBasedCore, Object) shape exactly.
     */
    private static APIPlayer getPlayer25(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * If the resolved member is an instance method, the core is its receiver and the Object is the
     * only real argument.
     */
    private static MethodType playerType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = CloudBasedCore.class;
        array[RedisBungeeCommand.intTable[1]] = Object.class;
        return MethodType.methodType(APIPlayer.class, array);
    }

    /**
     * Slot 27 fetches the core for onGet's player lookup.
     */
    private static CloudBasedCore getCore26() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 28 records onGet's millisecond start, taken before the connection is borrowed.
     */
    private static long currentTimeMillis27() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The () to long shape, shared by all eight clock helpers. Their slots, not their shapes, keep
     * milliseconds and nanoseconds apart.
     */
    private static MethodType longType() {
        return MethodType.methodType(Long.TYPE, new Class[RedisBungeeCommand.intTable[0]]);
    }

    /**
     * Slot 29 records onGet's nanosecond start, read just after the millisecond start.
     */
    private static long nanoTime28() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 30 borrows the connection for onGet.
     */
    private static RedisConnection getConnection29(final RedisPoolConnection redisPoolConnection) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linked.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 31 gets the pool connection for onGet.
     */
    private static RedisPoolConnection getRedisPool30(final CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", redisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 32 fetches the core that onGet's pool chain starts from, separate from slot 27.
     */
    private static CloudBasedCore getCore31() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 33 reads the String for the key, which is shown unchanged at the end of onGet's last
     * line.
     */
    private static String get32(final RedisConnection redisConnection, final String s) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", getType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(redisConnection, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The (RedisConnection, String) to String shape; it differs from keysType only in its return
     * type.
     */
    private static MethodType getType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = RedisConnection.class;
        array[RedisBungeeCommand.intTable[1]] = String.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Slot 34 closes onGet's connection through a call site, whereas onStartWith calls close()
     * directly.
     */
    private static void close33(final RedisConnection redisConnection) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", closeType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(redisConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The RedisConnection to void shape, shared by close33 and close61.
     */
    private static MethodType closeType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = RedisConnection.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 35 sends onGet's millisecond line to the resolved player.
     */
    private static void sendMessage34(final ProxiedAPIPlayer proxiedAPIPlayer, final String message) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendProxiedMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(proxiedAPIPlayer, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The (ProxiedAPIPlayer, String) to void shape, shared by the six player-message helpers;
     * sender messages use sendMessageType instead.
     */
    private static MethodType sendProxiedMessageType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = ProxiedAPIPlayer.class;
        array[RedisBungeeCommand.intTable[1]] = String.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 36 finishes onGet's millisecond line.
     */
    private static String builderToString35(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 37 appends the suffix at intTable[7] after the millisecond count.
     */
    private static StringBuilder append36(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 38 appends the millisecond delta.
     */
    private static StringBuilder appendLong37(final StringBuilder sb, final long n) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Long.TYPE keeps the value primitive, so a 64-bit delta passes through without boxing and the
     * type check stays exact.
     */
    private static MethodType appendLongType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[2]];
        array[RedisBungeeCommand.intTable[0]] = StringBuilder.class;
        array[RedisBungeeCommand.intTable[1]] = Long.TYPE;
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Slot 39 appends the label at intTable[6], as the innermost step of the millisecond line.
     */
    private static StringBuilder append38(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 40 reads the end time while the message is built, after close33 has run.
     */
    private static long currentTimeMillis39() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 41 sends onGet's nanosecond line.
     */
    private static void sendMessage40(final ProxiedAPIPlayer proxiedAPIPlayer, final String message) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendProxiedMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(proxiedAPIPlayer, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 42 finishes the nanosecond line.
     */
    private static String builderToString41(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 43 appends the suffix at intTable[9].
     */
    private static StringBuilder append42(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 44 appends the nanosecond delta.
     */
    private static StringBuilder appendLong43(final StringBuilder sb, final long n) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 45 appends the label at intTable[8].
     */
    private static StringBuilder append44(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 46 reads the end nanoseconds after the millisecond line has already been sent, so this
     * delta includes that send.
     */
    private static long nanoTime45() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 47 sends the key and value line.
     */
    private static void sendMessage46(final ProxiedAPIPlayer proxiedAPIPlayer, final String message) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendProxiedMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(proxiedAPIPlayer, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 48 finishes the key and value line.
     */
    private static String builderToString47(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 49 appends the value as the outermost append, so it ends the line.
     */
    private static StringBuilder append48(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 50 appends the separator text at intTable[11] between key and value.
     */
    private static StringBuilder append49(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 51 appends the key typed by the sender.
     */
    private static StringBuilder append50(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 52 appends the label at intTable[10] and runs first on this line.
     */
    private static StringBuilder append51(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 53 converts onSet's APIPlayer into the player that receives its replies.
     */
    private static ProxiedAPIPlayer toProxiedPlayer52(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", proxiedPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            return (ProxiedAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 54 looks up onSet's player from the sender, widened to Object.
     */
    private static APIPlayer getPlayer53(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 55 fetches the core for onSet's player lookup.
     */
    private static CloudBasedCore getCore54() {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 56 records onSet's millisecond start.
     */
    private static long currentTimeMillis55() {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 57 records onSet's nanosecond start.
     */
    private static long nanoTime56() {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 58 borrows the connection that onSet writes through and then closes.
     */
    private static RedisConnection getConnection57(final RedisPoolConnection redisPoolConnection) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linked.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 59 gets the pool connection for onSet.
     */
    private static RedisPoolConnection getRedisPool58(final CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", redisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 60 fetches the core that onSet's pool chain starts from.
     */
    private static CloudBasedCore getCore59() {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 61 writes the value under the key. Its result type is void, so nothing about the write
     * reaches onSet.
     */
    private static void set60(final RedisConnection redisConnection, final String s, final String s2) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", setType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(redisConnection, s, s2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The arguments run connection, key, value, in the same order onSet passes them.
     */
    private static MethodType setType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[3]];
        array[RedisBungeeCommand.intTable[0]] = RedisConnection.class;
        array[RedisBungeeCommand.intTable[1]] = String.class;
        array[RedisBungeeCommand.intTable[2]] = String.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Slot 62 closes onSet's connection before either timing line is built.
     */
    private static void close61(final RedisConnection redisConnection) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", closeType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(62, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(redisConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 63 sends onSet's millisecond line.
     */
    private static void sendMessage62(final ProxiedAPIPlayer proxiedAPIPlayer, final String message) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendProxiedMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(63, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(proxiedAPIPlayer, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 64 finishes the millisecond line.
     */
    private static String builderToString63(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(64, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 65 appends the suffix at intTable[3].
     */
    private static StringBuilder append64(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(65, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 66 appends the millisecond delta.
     */
    private static StringBuilder appendLong65(final StringBuilder sb, final long n) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(66, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 67 appends the label at intTable[2].
     */
    private static StringBuilder append66(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(67, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 68 reads onSet's end milliseconds after the close.
     */
    private static long currentTimeMillis67() {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(68, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 69 sends onSet's nanosecond line.
     */
    private static void sendMessage68(final ProxiedAPIPlayer proxiedAPIPlayer, final String message) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendProxiedMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(69, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(proxiedAPIPlayer, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 70 finishes the nanosecond line.
     */
    private static String builderToString69(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(70, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 71 appends the suffix at intTable[5].
     */
    private static StringBuilder append70(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(71, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 72 appends the nanosecond delta.
     */
    private static StringBuilder appendLong71(final StringBuilder sb, final long n) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(72, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 73 appends the label at intTable[4].
     */
    private static StringBuilder append72(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(73, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 74 reads onSet's end nanoseconds after the millisecond line is sent.
     */
    private static long nanoTime73() {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(74, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 75 converts onInfo's APIPlayer into the player that receives its text.
     */
    private static ProxiedAPIPlayer toProxiedPlayer74(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", proxiedPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(75, null, linkageError);
            }
        }
        try {
            return (ProxiedAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 76 looks up onInfo's player.
     */
    private static APIPlayer getPlayer75(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(76, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 77 fetches the core for onInfo's player lookup.
     */
    private static CloudBasedCore getCore76() {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(77, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 78 sends onInfo's whole String as one message.
     */
    private static void sendMessage77(final ProxiedAPIPlayer proxiedAPIPlayer, final String message) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", sendProxiedMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(78, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(proxiedAPIPlayer, message);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 79 turns a connection into the single String that onInfo sends.
     */
    private static String info78(final RedisConnection redisConnection) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", infoType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(79, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(redisConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The RedisConnection to String shape, with no key argument, unlike getType.
     */
    private static MethodType infoType() {
        final Class<?>[] array = new Class[RedisBungeeCommand.intTable[1]];
        array[RedisBungeeCommand.intTable[0]] = RedisConnection.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Slot 80 borrows onInfo's connection.
     */
    private static RedisConnection getConnection79(final RedisPoolConnection redisPoolConnection) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(80, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linked.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 81 gets the pool connection for onInfo.
     */
    private static RedisPoolConnection getRedisPool80(final CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", redisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(81, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 82 is the last one; cells holds 83 entries for indexes 0 to 82.
     */
    private static CloudBasedCore getCore81() {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(findBootstrap(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(82, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Per-site cache of resolved call sites or the linkage error that occurred
    private static final class Linkage
    {
        /**
         * Holds one cell per helper index. A null cell means not yet linked, and once a cell is
         * set it never changes, because keep only writes over null.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked object: a CallSite for call helpers, or the bootstrap MethodHandle in cell 1.
         */
        final Object value;
        /**
         * The failure from linking. The helpers store exactly one of value or error, so an error
         * means value is null.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        /**
         * Publishes a result only if the cell is still empty, then returns whatever the cell
         * holds. Racing threads all end up with the first stored Linkage, and a later success can
         * never replace a stored error.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Throws the stored error on every call, so a slot that failed to link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type) and requires a CallSite back.
         * Errors pass through untouched and any other Throwable is wrapped in
         * BootstrapMethodError, so callers only need to catch LinkageError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Comparing the target's type with the requested type at array[2] is what lets the
                // helpers use invokeExact later without a WrongMethodTypeException.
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
         * Rejects a handle with fewer than two parameters or a first parameter that is not a
         * Lookup. Otherwise it returns the handle's result, converted to the class in array[2] by
         * invoking an identity handle of that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Maps a reflective exception onto the matching LinkageError. A cause that is already a
         * LinkageError is returned as is; otherwise the default is IncompatibleClassChangeError.
         * For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError.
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
            // The cause is the original's own cause when it has one, else the exception itself, so
            // the root of the failure stays in the stack trace.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Casts to the generic T, which is erased at run time, so checked throwables escape
         * without wrapping. It always throws; the return type exists only so callers can write
         * throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // 83 cells: index 1 holds the bootstrap handle, and each other index belongs to one
            // call helper.
            cells = new AtomicReferenceArray<>(83);
        }
    }
}
