/*
 * Handles the redisbukkit command for senders with the system.redis permission, with set, get,
 * info and list subcommands that act on the Redis connection reached through the core. The
 * handlers call nothing directly. Each call goes through a private static helper that, on first
 * use, asks a bootstrap handle for a CallSite of the helper's MethodType. The helper caches that
 * site, or the LinkageError from linking it, in its own cell of Linkage.cells, and then invokes
 * the target exactly. Reply texts come from the strings table, and the bootstrap resolves members
 * from the names table, so the static initializer must build ints, then strings, then names. The
 * timing replies subtract readings taken before the Redis work from readings taken after it.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.redis.RedisConnection;
import net.galrevik.database.redis.RedisPoolConnection;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

import redis.clients.jedis.JedisPool;

/**
 * Represents the command to manage the redis instance.
 */
@CommandAlias("redisbukkit")
@CommandPermission("system.redis")
public class RedisBukkitCommand extends CoreCommand {
    /**
     * Small integers that every other table lookup, array size, loop start and branch test in this
     * class goes through. initInts fills it before anything else reads it.
     */
    private static int[] ints;
    /**
     * Decoded texts. Slots ints[0] to ints[15] are reply fragments, slot ints[16] is the separator
     * bootstrapCallSite splits on, and the remaining slots are copied into names. A slot whose
     * decoder fails holds null.
     */
    private static String[] strings;
    /**
     * Member descriptors read by bootstrapCallSite, filled from strings by initNames. Each entry
     * splits into a class name, a member name, a signature or type index, and a kind marker.
     */
    private static String[] names;
    /**
     * Field types for the getter and setter branches of bootstrapCallSite, looked up by the index
     * parsed from a descriptor. initNames allocates it with ints[0] slots.
     */
    private static Class[] classes;

    static {
        // The order matters: initStrings and initNames index through ints, and initNames copies
        // from strings, so running either one earlier would dereference a null array.
        initInts();
        initStrings();
        initNames();
    }

    // Resolves a method or field handle from an encoded entry of the names table.
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as a decimal index into names, and the entry is split
            // on the separator in strings[ints[16]]. A name that is not a number throws
            // NumberFormatException, which the catch below turns into a null return.
            final String[] split = RedisBukkitCommand.names[Integer.parseInt(s)].split(RedisBukkitCommand.strings[ints[16]]);
            final Class<?> forName = Class.forName(split[ints[0]]);
            final String s2 = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part, not its content, picks the kind of handle. Because
            // ints[2] is 2, a marker of length 2 gives a virtual method, length 0 or 1 a static
            // method, and anything longer one of the four field accessors.
            final int length = split[ints[3]].length();
            if (length <= ints[2]) {
                // In the method branches the third part is read as a JVM method descriptor,
                // resolved with this class's loader so its types come from the loader that loaded
                // the command.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ints[2]], RedisBukkitCommand.class.getClassLoader());
                if (length == ints[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // In the field branches the third part is read instead as a decimal index into
                // classes, which supplies the field's type.
                final Class<?> typeLookup = RedisBukkitCommand.classes[Integer.parseInt(split[ints[2]])];
                // ints[3] is 3, so a marker of length 3 gives an instance getter. ints[4] selects
                // a static getter and ints[5] an instance setter, and any longer marker falls
                // through to a static setter.
                if (length == ints[3]) {
                    methodHandle = lookup.findGetter(forName, s2, typeLookup);
                }
                else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, typeLookup);
                }
                else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(forName, s2, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, typeLookup);
                }
            }
            // A ConstantCallSite fixes its target permanently, so a resolved site is never
            // relinked. Linkage.site then checks this target's type against the MethodType that
            // was requested.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure, such as a missing class or member, is printed and reported as null.
            // Linkage.site rejects the null as not a CallSite, and that rejection ends in a
            // BootstrapMethodError the calling helper caches.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses Base64 followed by DES. The key is a digest of s, cut or zero-padded by
     * Arrays.copyOf to ints[8] bytes. The cipher is initialised with ints[2], which is 2 and so
     * equals Cipher.DECRYPT_MODE.
     */
    private static String decryptDes(final String raw, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), RedisBukkitCommand.ints[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ints[2], key);
            // The ciphertext is Base64-decoded from its UTF-8 bytes, decrypted, and the plaintext
            // is read back as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(raw.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure, such as an unknown algorithm, bad padding or malformed Base64, is
            // printed and yields null, which is then stored in the strings slot being filled.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same Base64-then-decrypt path as decryptDes, with two differences: the full
     * digest becomes the key without resizing, and the key algorithm and cipher transformation are
     * taken from this method's own literals.
     */
    private static String decryptDesRaw(final String raw, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ints[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(raw.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // On failure it prints the error and returns null, the same contract as decryptDes.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    @Default
    public void onHelp(final CommandHelp commandHelp) {
        super.onHelp(commandHelp);
    }

    /**
     * Writes one key and value, then reports two timings. The replies are sent even when the write
     * failed, because the catch only prints the error and falls through to them.
     */
    @Subcommand("set")
    @Syntax("<Key> <Value>")
    public void onSet(final CommandSender commandSender, final String key, final String value) {
        // The sender is passed with the core to toApiPlayer61, and the result to toBukkitPlayer60.
        // This runs before the try, so a failure here ends the command with no reply at all.
        final BukkitAPIPlayer bukkitPlayer = toBukkitPlayer60(toApiPlayer61(getCore62(), commandSender));
        // Both start readings are taken before the connection chain, so the later differences also
        // cover fetching the pool connection and the connection.
        final long currentMillis = currentMillis63();
        final long nanoTime = nanoTime64();
        try {
            // A fresh connection is obtained on every call through the chain core, pool
            // connection, connection, before the key and value are handed to redisSet68.
            redisSet68(getConnection65(getPoolConnection66(getCore67())), key, value);
        }
        catch (Exception ex) {
            printError69(ex);
        }
        // Each reply is a table string, then an elapsed difference, then another table string. For
        // example, readings of 1000 before and 1012 after put 12 between strings[ints[6]] and
        // strings[ints[7]].
        sendMessage70(bukkitPlayer, builderToString71(append72(appendLong73(append74(new StringBuilder(), RedisBukkitCommand.strings[ints[6]]), currentMillis75() - currentMillis), RedisBukkitCommand.strings[ints[7]])));
        // The closing reading for this reply is taken only after the first reply has been sent, so
        // this difference also includes the time the first send took.
        sendMessage76(bukkitPlayer, builderToString77(append78(appendLong79(append80(new StringBuilder(), RedisBukkitCommand.strings[ints[8]]), nanoTime81() - nanoTime), RedisBukkitCommand.strings[ints[9]])));
    }

    /**
     * Reads one key. Only if the whole chain succeeds does it send three replies: two timings,
     * then the key with its value.
     */
    @Subcommand("get")
    @Syntax("<Key>")
    public void onGet(final CommandSender commandSender, final String key) {
        final BukkitAPIPlayer bukkitPlayer = toBukkitPlayer0(toApiPlayer1(getCore2(), commandSender));
        final long currentMillis = currentMillis3();
        final long nanoTime = nanoTime4();
        try {
            // The value is whatever the redisGet8 site returns for this key on a freshly obtained
            // connection.
            final String redisGet = redisGet8(getConnection5(getPoolConnection6(getCore7())), key);
            // The end readings are taken after the read has returned, so these timings cover the
            // connection chain and the read, and the second one also covers the first send.
            sendMessage9(bukkitPlayer, builderToString10(append11(appendLong12(append13(new StringBuilder(), RedisBukkitCommand.strings[ints[10]]), currentMillis14() - currentMillis), RedisBukkitCommand.strings[ints[11]])));
            sendMessage15(bukkitPlayer, builderToString16(append17(appendLong18(append19(new StringBuilder(), RedisBukkitCommand.strings[ints[12]]), nanoTime20() - nanoTime), RedisBukkitCommand.strings[ints[13]])));
            // The nested appends run from the inside out: strings[ints[14]], then the key, then
            // strings[ints[15]], then the value.
            sendMessage21(bukkitPlayer, builderToString22(append23(append24(append25(append26(new StringBuilder(), RedisBukkitCommand.strings[ints[14]]), key), RedisBukkitCommand.strings[ints[15]]), redisGet)));
        }
        catch (Exception ex) {
            // Unlike onSet, an error here ends the command without any reply to the sender. Only
            // the printed error remains.
            printError27(ex);
            return;
        }
    }

    /**
     * Repeats the write amount times, fetching a new connection on each iteration, and reports the
     * total time across all attempts.
     */
    @Subcommand("set")
    @Syntax("<Key> <Value> <Amount>")
    public void onSet(final CommandSender commandSender, final String key, final String value, final int amount) {
        final BukkitAPIPlayer bukkitPlayer = toBukkitPlayer28(toApiPlayer29(getCore30(), commandSender));
        final long currentMillis = currentMillis31();
        final long nanoTime = nanoTime32();
        // ints[0] is 0, so an amount of 3 runs iterations 0, 1 and 2. Zero or a negative amount
        // performs no write, but both replies are still sent.
        int i = ints[0];
        while (i < amount) {
            try {
                redisSet36(getConnection33(getPoolConnection34(getCore35())), key, value);
            }
            catch (Exception ex) {
                // A failing write is printed and the loop continues. With an amount of 5 and two
                // failures, the reported time still covers all five attempts.
                printError37(ex);
            }
            ++i;
        }
        // This overload builds its replies from strings slots ints[0] to ints[3], while the
        // two-argument set uses ints[6] to ints[9].
        sendMessage38(bukkitPlayer, builderToString39(append40(appendLong41(append42(new StringBuilder(), RedisBukkitCommand.strings[ints[0]]), currentMillis43() - currentMillis), RedisBukkitCommand.strings[ints[1]])));
        sendMessage44(bukkitPlayer, builderToString45(append46(appendLong47(append48(new StringBuilder(), RedisBukkitCommand.strings[ints[2]]), nanoTime49() - nanoTime), RedisBukkitCommand.strings[ints[3]])));
    }

    /**
     * Sends the sender whatever the redisInfo57 site returns for a freshly obtained connection,
     * then passes that connection to closeConnection58.
     */
    @Subcommand("info")
    public void onInfo(final CommandSender commandSender) {
        final BukkitAPIPlayer bukkitPlayer = toBukkitPlayer50(toApiPlayer51(getCore52(), commandSender));
        try {
            final RedisConnection connection = getConnection53(getPoolConnection54(getCore55()));
            sendMessage56(bukkitPlayer, redisInfo57(connection));
            // The close comes after the send, so an exception from the info or send call skips it
            // and goes straight to the catch.
            closeConnection58(connection);
        }
        catch (Exception ex) {
            // No reply is sent on failure; the error is only printed.
            printError59(ex);
            return;
        }
    }

    /**
     * Sends two lines straight to the CommandSender, without the player wrapping the other
     * subcommands use. Each line is a table string followed by an int read from the pool of the
     * core's pool connection.
     */
    @Subcommand("list")
    @Description("Liste auf")
    public void onList(final CommandSender commandSender) {
        sendCommandMessage82(commandSender, builderToString83(appendInt84(append85(new StringBuilder(), RedisBukkitCommand.strings[ints[4]]), getPoolCount86(getJedisPool87(getPoolConnection88(getCore89()))))));
        // The second line walks the core, pool connection and pool chain again through its own
        // cells, so its number is read separately from the first line's.
        sendCommandMessage90(commandSender, builderToString91(appendInt92(append93(new StringBuilder(), RedisBukkitCommand.strings[ints[5]]), getPoolCount94(getJedisPool95(getPoolConnection96(getCore97()))))));
    }

    /**
     * Base64-decodes s into UTF-8 text and XORs each character with the key s2, cycling through
     * the key. For example, with a two-character key, text positions 0, 1, 2 and 3 use key
     * characters 0, 1, 0 and 1.
     */
    private static String decodeXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // n2 indexes the key and n3 the text. Both start at ints[0] and advance together, and n2 %
        // charArray.length wraps the key index back to its start.
        int n2 = ints[0];
        final char[] charArray2 = s3.toCharArray();
        final int length = charArray2.length;
        int n3 = ints[0];
        while (n3 < length) {
            final char c = charArray2[n3];
            // XOR is its own inverse, so applying the same key to the result would give back the
            // Base64-decoded text.
            sb.append((char)(c ^ charArray[n2 % charArray.length]));
            ++n2;
            ++n3;
        }
        return String.valueOf(sb);
    }

    /**
     * Fills the strings table one slot at a time with one of the three decoders. The slots are
     * independent, so out-of-order assignments such as ints[17] after ints[21] do not change the
     * result.
     */
    private static void initStrings() {
        // The table is sized by ints[38], and every slot from ints[0] to ints[37] is assigned
        // below.
        RedisBukkitCommand.strings = new String[ints[38]];
        RedisBukkitCommand.strings[ints[0]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[1]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[2]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[3]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[4]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[5]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[6]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[7]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[8]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[9]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[10]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[11]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[12]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[13]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[14]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[15]] = decryptDesRaw("", "");
        // This slot holds the separator that bootstrapCallSite splits each names entry on.
        RedisBukkitCommand.strings[ints[16]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[18]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[19]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[20]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[21]] = decryptDesRaw("", "");
        // Slots ints[17] to ints[37] are not used as reply text; initNames copies them into names.
        RedisBukkitCommand.strings[ints[17]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[22]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[23]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[24]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[25]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[26]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[27]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[28]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[29]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[30]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[31]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[32]] = decodeXor("", "");
        RedisBukkitCommand.strings[ints[33]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[34]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[35]] = decryptDesRaw("", "");
        RedisBukkitCommand.strings[ints[36]] = decryptDes("", "");
        RedisBukkitCommand.strings[ints[37]] = decodeXor("", "");
    }

    /**
     * Computes each slot from a constant expression. ints[0] is (7 ^ 0x37) & ~(0xAA ^ 0x9A), which
     * is 0x30 & ~0x30, so 0.
     */
    private static void initInts() {
        (RedisBukkitCommand.ints = new int[39])[0] = ((7 ^ 0x37) & ~(0xAA ^ 0x9A));
        // Slots 1 to 3 are the lengths of one, two and three spaces, so they hold 1, 2 and 3.
        RedisBukkitCommand.ints[1] = " ".length();
        RedisBukkitCommand.ints[2] = "  ".length();
        RedisBukkitCommand.ints[3] = "   ".length();
        RedisBukkitCommand.ints[4] = (0xAF ^ 0xAB);
        RedisBukkitCommand.ints[5] = (0x9C ^ 0xAF ^ (0x79 ^ 0x4F));
        RedisBukkitCommand.ints[6] = (0x41 ^ 0x47);
        RedisBukkitCommand.ints[7] = (0x6C ^ 0x32 ^ (0x9E ^ 0xC7));
        RedisBukkitCommand.ints[8] = (0x8C ^ 0x84);
        RedisBukkitCommand.ints[9] = (0x1D ^ 0x14);
        RedisBukkitCommand.ints[10] = (0x9F ^ 0x95);
        // The + and - operators bind tighter than ^, so each side is summed first and the two sums
        // are then XORed.
        RedisBukkitCommand.ints[11] = (150 + 46 - 69 + 75 ^ 143 + 90 - 95 + 55);
        RedisBukkitCommand.ints[12] = (0xDC ^ 0xC1 ^ (0x6C ^ 0x7D));
        RedisBukkitCommand.ints[13] = (0x65 ^ 0x57 ^ (0x2E ^ 0x11));
        RedisBukkitCommand.ints[14] = (0x5D ^ 0x33 ^ (0x26 ^ 0x46));
        RedisBukkitCommand.ints[15] = (0x39 ^ 0x36);
        RedisBukkitCommand.ints[16] = (0x46 ^ 0x11 ^ (0xC7 ^ 0x80));
        RedisBukkitCommand.ints[17] = (5 ^ 0x10);
        RedisBukkitCommand.ints[18] = (101 + 8 - 83 + 123 ^ 58 + 66 - 82 + 90);
        RedisBukkitCommand.ints[19] = (0xAD ^ 0xBF);
        RedisBukkitCommand.ints[20] = " ".length() ^ (0x49 ^ 0x5B);
        RedisBukkitCommand.ints[21] = (0xB0 ^ 0xA4);
        RedisBukkitCommand.ints[22] = (0x81 ^ 0x97);
        RedisBukkitCommand.ints[23] = (0x74 ^ 0x63);
        RedisBukkitCommand.ints[24] = (17 + 93 - 3 + 35 ^ 77 + 6 - -42 + 25);
        RedisBukkitCommand.ints[25] = (0xA1 ^ 0xB8);
        RedisBukkitCommand.ints[26] = (0xAB ^ 0xB1);
        // The & operator binds tighter than ^, so the masked value is computed first and then
        // XORed with the last term.
        RedisBukkitCommand.ints[27] = ((0xAC ^ 0x8B) & ~(0x42 ^ 0x65) ^ (0x6D ^ 0x76));
        RedisBukkitCommand.ints[28] = (0xE5 ^ 0x83 ^ (0x2C ^ 0x56));
        RedisBukkitCommand.ints[29] = (0x56 ^ 0x41 ^ (0x7D ^ 0x77));
        RedisBukkitCommand.ints[30] = (38 + 121 - 81 + 101 ^ 53 + 115 - 162 + 167);
        RedisBukkitCommand.ints[31] = (0x30 ^ 0x2F);
        RedisBukkitCommand.ints[32] = (0xA5 ^ 0x85);
        RedisBukkitCommand.ints[33] = (0x5A ^ 0x7B);
        RedisBukkitCommand.ints[34] = (0x6F ^ 0x4D);
        RedisBukkitCommand.ints[35] = (0x83 ^ 0xC1 ^ (0x59 ^ 0x38));
        RedisBukkitCommand.ints[36] = (0xBA ^ 0x9E);
        RedisBukkitCommand.ints[37] = (0x3F ^ 0x1A);
        // This slot sizes the strings table in initStrings.
        RedisBukkitCommand.ints[38] = (0x25 ^ 0x3);
    }

    /**
     * Copies descriptors from strings into names under a reordered index map. It reads strings, so
     * it must run after initStrings.
     */
    private static void initNames() {
        // names holds ints[17] entries, and bootstrapCallSite reaches each one through the decimal
        // call-site name.
        RedisBukkitCommand.names = new String[ints[17]];
        RedisBukkitCommand.names[ints[7]] = RedisBukkitCommand.strings[ints[18]];
        RedisBukkitCommand.names[ints[19]] = RedisBukkitCommand.strings[ints[19]];
        RedisBukkitCommand.names[ints[16]] = RedisBukkitCommand.strings[ints[20]];
        RedisBukkitCommand.names[ints[5]] = RedisBukkitCommand.strings[ints[21]];
        RedisBukkitCommand.names[ints[15]] = RedisBukkitCommand.strings[ints[17]];
        RedisBukkitCommand.names[ints[11]] = RedisBukkitCommand.strings[ints[22]];
        RedisBukkitCommand.names[ints[20]] = RedisBukkitCommand.strings[ints[23]];
        RedisBukkitCommand.names[ints[3]] = RedisBukkitCommand.strings[ints[24]];
        RedisBukkitCommand.names[ints[14]] = RedisBukkitCommand.strings[ints[25]];
        RedisBukkitCommand.names[ints[8]] = RedisBukkitCommand.strings[ints[26]];
        RedisBukkitCommand.names[ints[6]] = RedisBukkitCommand.strings[ints[27]];
        RedisBukkitCommand.names[ints[1]] = RedisBukkitCommand.strings[ints[28]];
        RedisBukkitCommand.names[ints[21]] = RedisBukkitCommand.strings[ints[29]];
        RedisBukkitCommand.names[ints[0]] = RedisBukkitCommand.strings[ints[30]];
        RedisBukkitCommand.names[ints[12]] = RedisBukkitCommand.strings[ints[31]];
        RedisBukkitCommand.names[ints[9]] = RedisBukkitCommand.strings[ints[32]];
        RedisBukkitCommand.names[ints[10]] = RedisBukkitCommand.strings[ints[33]];
        RedisBukkitCommand.names[ints[4]] = RedisBukkitCommand.strings[ints[34]];
        RedisBukkitCommand.names[ints[18]] = RedisBukkitCommand.strings[ints[35]];
        RedisBukkitCommand.names[ints[2]] = RedisBukkitCommand.strings[ints[36]];
        RedisBukkitCommand.names[ints[13]] = RedisBukkitCommand.strings[ints[37]];
        // classes is created here, after names, with ints[0] slots.
        RedisBukkitCommand.classes = new Class[ints[0]];
    }

    // Caches each linked call site (or its linkage failure) in its own cell.
    private static final class Linkage
    {
        /**
         * One cell per linked helper. Each helper hard-codes its index, from 0 up to 98, so adding
         * a helper with a higher index needs a longer array.
         */
        private static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked object: a CallSite in helper cells, or the bootstrap MethodHandle in cell 1.
         * It is null when error is set.
         */
        private final Object value;
        /**
         * The failure that get rethrows on every use; null when linking succeeded.
         */
        private final LinkageError error;

        static {
            // AtomicReferenceArray provides volatile reads and a per-cell compare-and-set, so
            // concurrent first calls can race without locks.
            cells = new AtomicReferenceArray<Linkage>(99);
        }

        private Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only if the cell is still empty, then returns whatever the cell
         * holds. When two threads link the same site at once, both continue with the first stored
         * result and the other result is dropped.
         */
        static Linkage keep(final int index, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        /**
         * A cached failure is thrown again on every use, so a site that failed to link keeps
         * failing without the bootstrap being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target has exactly the requested type, array[2]. That check is what makes
         * the invokeExact calls in the helpers match.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, a target of type (Object)String returned for a request of
                // (RedisConnection)String is rejected here, instead of failing later inside
                // invokeExact.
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
         * Handles a bootstrap that returns a value instead of a CallSite. It requires a handle
         * taking at least two parameters with a Lookup first, invokes it, and converts the result
         * to the class in array[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
            	if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
            		throw new BootstrapMethodError();
            	}
                // The identity handle's invoke casts the result to the class in array[2]. A value
                // of the wrong type therefore raises an exception here, which the catch below
                // wraps.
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
         * Maps a reflective lookup exception to the LinkageError the JVM raises for the same
         * problem. A LinkageError cause is returned as is. IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become their Error counterparts, and
         * anything else becomes an IncompatibleClassChangeError.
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
            // The new error keeps the underlying cause, or the exception itself when it has none,
            // so the trace still points at the failed lookup.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Throws any Throwable without declaring it. The cast to T is erased at run time, so
         * checked exceptions from invokeExact leave the helper unchanged. The RuntimeException
         * return type lets callers write throw pass(t), so the compiler sees that path end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Cell 0, used by onGet. Like every helper below, it links once through the bootstrap, here
     * with type (APIPlayer)BukkitAPIPlayer, and then invokes the cached target. The first caller
     * does the linking, and a LinkageError during linking is cached, so later calls rethrow it.
     */
    private static BukkitAPIPlayer toBukkitPlayer0(final APIPlayer apiPlayer) {
        Linkage linkage;
        // A null cell means the site is not linked yet. A stored failure is not null, so a failed
        // link is never attempted again.
        if ((linkage = Linkage.cells.get(0)) == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToBukkitType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the cast and argument types to match the site type exactly.
            // site has already checked the target against playerToBukkitType, so the two agree.
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            // Exceptions from the target, checked or unchecked, leave this helper unchanged
            // through pass.
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 1 holds the handle that every helper passes to Linkage.site: the static method of this
     * class found with bootstrapType's shape. It is looked up once and shared, and a lookup
     * failure is cached and rethrown to every helper.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(1)) == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(RedisBukkitCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Builds the type (Lookup, String, MethodType)CallSite, which matches bootstrapCallSite's
     * parameters. The array has ints[3], that is three, slots.
     */
    private static MethodType bootstrapType() {
        final Class[] array = new Class[ints[3]];
        array[ints[0]] = MethodHandles.Lookup.class;
        array[ints[1]] = String.class;
        array[ints[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * The type (APIPlayer)BukkitAPIPlayer, shared by the four toBukkitPlayer helpers.
     */
    private static MethodType playerToBukkitType() {
        final Class[] array = new Class[ints[1]];
        array[ints[0]] = APIPlayer.class;
        return MethodType.methodType(BukkitAPIPlayer.class, array);
    }

    /**
     * Cell 2, onGet's first conversion. It takes the core and the raw sender typed as Object and
     * returns the APIPlayer from the linked target.
     */
    private static APIPlayer toApiPlayer1(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (CloudBasedCore, Object)APIPlayer. Typing the sender as Object lets the
     * CommandSender be passed without a cast at the call.
     */
    private static MethodType toApiPlayerType() {
        final Class[] array = new Class[ints[2]];
        array[ints[0]] = CloudBasedCore.class;
        array[ints[1]] = Object.class;
        return MethodType.methodType(APIPlayer.class, array);
    }

    /**
     * Cell 3, a zero-argument site returning CloudBasedCore for onGet's player lookup. getCore7
     * makes the same kind of call through its own cell.
     */
    private static CloudBasedCore getCore2() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * A type with no parameters: the array has ints[0], that is zero, slots.
     */
    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[ints[0]]);
    }

    /**
     * Cell 4. onGet stores its result before the read and later subtracts it from currentMillis14.
     */
    private static long currentMillis3() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type ()long, shared by every start and end reading in the commands.
     */
    private static MethodType longType() {
        return MethodType.methodType(Long.TYPE, new Class[ints[0]]);
    }

    /**
     * Cell 5, onGet's second start reading, which is paired with nanoTime20 after the first reply
     * has been sent.
     */
    private static long nanoTime4() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6. Turns the RedisPoolConnection from getPoolConnection6 into the RedisConnection onGet
     * passes to redisGet8.
     */
    private static RedisConnection getConnection5(final RedisPoolConnection redisPoolConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linkage.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (RedisPoolConnection)RedisConnection, shared by all four getConnection helpers.
     */
    private static MethodType connectionType() {
        return MethodType.methodType(RedisConnection.class, new Class[] { RedisPoolConnection.class });
    }

    /**
     * Cell 7. Takes the core from getCore7 and returns the pool connection onGet draws its
     * connection from.
     */
    private static RedisPoolConnection getPoolConnection6(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(7)) == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolConnectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (CloudBasedCore)RedisPoolConnection, used by every getPoolConnection helper,
     * including the two that feed onList.
     */
    private static MethodType poolConnectionType() {
        return MethodType.methodType(RedisPoolConnection.class, new Class[] { CloudBasedCore.class });
    }

    /**
     * Cell 8, the core at the start of onGet's connection chain. It is separate from getCore2, so
     * the player lookup and the read each link their own site.
     */
    private static CloudBasedCore getCore7() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(8)) == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9. Takes a connection and a key and returns the String that onGet appends last in its
     * third reply.
     */
    private static String redisGet8(final RedisConnection redisConnection, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(9)) == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", redisGetType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(redisConnection, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (RedisConnection, String)String.
     */
    private static MethodType redisGetType() {
        return MethodType.methodType(String.class, new Class[] { RedisConnection.class, String.class });
    }

    /**
     * Cell 10, which sends onGet's first timing reply to the wrapped player.
     */
    private static void sendMessage9(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(10)) == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Void.TYPE makes the return type void, so the helpers call invokeExact as a bare statement.
     * Adding a cast there would change the call's type and break the exact match.
     */
    private static MethodType sendMessageType() {
        return MethodType.methodType(Void.TYPE, new Class[] { BukkitAPIPlayer.class, String.class });
    }

    /**
     * Cell 11. Turns onGet's first finished builder into the text handed to sendMessage9.
     */
    private static String builderToString10(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(11)) == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (StringBuilder)String, shared by every builderToString helper.
     */
    private static MethodType builderToStringType() {
        return MethodType.methodType(String.class, new Class[] { StringBuilder.class });
    }

    /**
     * Cell 12, the outermost append of onGet's first reply, adding strings[ints[11]] after the
     * elapsed value.
     */
    private static StringBuilder append11(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(12)) == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (StringBuilder, String)StringBuilder. Because the builder is returned, the commands
     * can nest appends and read them from the innermost call outward.
     */
    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, String.class });
    }

    /**
     * Cell 13, which appends the elapsed difference of onGet's first reply. The argument stays a
     * primitive long to match the site type exactly.
     */
    private static StringBuilder appendLong12(final StringBuilder sb, final long n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(13)) == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Long.TYPE is the primitive long, not java.lang.Long, so a boxed argument would not match.
     */
    private static MethodType appendLongType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, Long.TYPE });
    }

    /**
     * Cell 14, the innermost append of onGet's first reply, which puts strings[ints[10]] into the
     * new builder.
     */
    private static StringBuilder append13(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(14)) == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15, onGet's end reading, called after append13 has run and subtracted from
     * currentMillis3.
     */
    private static long currentMillis14() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(15)) == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16, which sends onGet's second timing reply. It runs after sendMessage9 has returned.
     */
    private static void sendMessage15(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(16)) == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17. Turns onGet's second builder into the text for sendMessage15.
     */
    private static String builderToString16(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(17)) == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18, the outermost append of onGet's second reply, adding strings[ints[13]].
     */
    private static StringBuilder append17(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(18)) == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 19, which appends the difference between nanoTime20 and nanoTime4.
     */
    private static StringBuilder appendLong18(final StringBuilder sb, final long n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(19)) == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 20, the innermost append of onGet's second reply, adding strings[ints[12]].
     */
    private static StringBuilder append19(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(20)) == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21, onGet's second end reading. It is taken after the first reply has been sent, so
     * that send is included in the difference.
     */
    private static long nanoTime20() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(21)) == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22, which sends onGet's third reply, the one carrying the key and value.
     */
    private static void sendMessage21(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(22)) == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23. Turns the key-and-value builder into text.
     */
    private static String builderToString22(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(23)) == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 24, the outermost append of onGet's third reply, which adds the value returned by
     * redisGet8.
     */
    private static StringBuilder append23(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(24)) == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 25, which appends strings[ints[15]] between the key and the value.
     */
    private static StringBuilder append24(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(25)) == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 26, which appends the key the sender supplied.
     */
    private static StringBuilder append25(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(26)) == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 27, the innermost append of the third reply, which puts strings[ints[14]] into the new
     * builder.
     */
    private static StringBuilder append26(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(27)) == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 28, which receives the exception from onGet's catch. Its type (Exception)void is shared
     * with the other printError helpers.
     */
    private static void printError27(final Exception ex) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(28)) == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printErrorType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(ex);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (Exception)void. The parameter is Exception, not Throwable, matching what the
     * command catches.
     */
    private static MethodType printErrorType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Exception.class });
    }

    /**
     * Cell 29, which wraps the sender for the amount overload of set.
     */
    private static BukkitAPIPlayer toBukkitPlayer28(final APIPlayer apiPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(29)) == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToBukkitType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30, which turns the core and the sender into an APIPlayer for the amount overload of
     * set.
     */
    private static APIPlayer toApiPlayer29(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(30)) == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 31, the core used only for the player lookup in the amount overload.
     */
    private static CloudBasedCore getCore30() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(31)) == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 32, the start reading taken before the loop. currentMillis43 is subtracted against it
     * after the loop.
     */
    private static long currentMillis31() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(32)) == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33, the second start reading before the loop, paired with nanoTime49.
     */
    private static long nanoTime32() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(33)) == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 34, called once per loop iteration. Only the first call ever links; later iterations
     * reuse the cached site.
     */
    private static RedisConnection getConnection33(final RedisPoolConnection redisPoolConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(34)) == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linkage.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35, which gives each iteration its pool connection from the core returned by getCore35.
     */
    private static RedisPoolConnection getPoolConnection34(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(35)) == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolConnectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36, the core fetched again on every iteration of the amount loop.
     */
    private static CloudBasedCore getCore35() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(36)) == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 37. Takes a connection, a key and a value and returns nothing, once per iteration.
     */
    private static void redisSet36(final RedisConnection redisConnection, final String s, final String s2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(37)) == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", redisSetType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(redisConnection, s, s2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (RedisConnection, String, String)void, shared with redisSet68.
     */
    private static MethodType redisSetType() {
        return MethodType.methodType(Void.TYPE, new Class[] { RedisConnection.class, String.class, String.class });
    }

    /**
     * Cell 38, which receives each iteration's exception, after which the loop moves on.
     */
    private static void printError37(final Exception ex) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(38)) == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printErrorType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(ex);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 39, which sends the first timing reply after all iterations have finished.
     */
    private static void sendMessage38(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(39)) == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 40. Turns the builder for the first loop timing into text.
     */
    private static String builderToString39(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(40)) == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 41, the outermost append of the first loop reply, adding strings[ints[1]].
     */
    private static StringBuilder append40(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(41)) == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 42, which appends the elapsed difference covering every iteration.
     */
    private static StringBuilder appendLong41(final StringBuilder sb, final long n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(42)) == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 43, the innermost append of the first loop reply, adding strings[ints[0]].
     */
    private static StringBuilder append42(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(43)) == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 44, the end reading taken after the loop, so the difference includes failed attempts
     * too.
     */
    private static long currentMillis43() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(44)) == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 45, which sends the second loop timing reply after the first send has returned.
     */
    private static void sendMessage44(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(45)) == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 46. Turns the second loop builder into text.
     */
    private static String builderToString45(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(46)) == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 47, the outermost append of the second loop reply, adding strings[ints[3]].
     */
    private static StringBuilder append46(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(47)) == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 48, which appends the difference between nanoTime49 and nanoTime32.
     */
    private static StringBuilder appendLong47(final StringBuilder sb, final long n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(48)) == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 49, the innermost append of the second loop reply, adding strings[ints[2]].
     */
    private static StringBuilder append48(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(49)) == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 50, read after the first loop reply has been sent.
     */
    private static long nanoTime49() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(50)) == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 51, which wraps the sender for onInfo outside its try, so a failure here propagates
     * instead of being printed.
     */
    private static BukkitAPIPlayer toBukkitPlayer50(final APIPlayer apiPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(51)) == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToBukkitType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 52, which turns the core and the sender into an APIPlayer for onInfo.
     */
    private static APIPlayer toApiPlayer51(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(52)) == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 53, the core used only for onInfo's player lookup.
     */
    private static CloudBasedCore getCore52() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(53)) == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 54, which returns the connection that onInfo keeps in a local so it can later pass it
     * to closeConnection58.
     */
    private static RedisConnection getConnection53(final RedisPoolConnection redisPoolConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(54)) == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linkage.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 55, which returns onInfo's pool connection.
     */
    private static RedisPoolConnection getPoolConnection54(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(55)) == null) {
            try {
                linkage = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolConnectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 56, the core that starts onInfo's connection chain.
     */
    private static CloudBasedCore getCore55() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(56)) == null) {
            try {
                linkage = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 57, which sends the text returned by redisInfo57 unchanged, with no table strings
     * added.
     */
    private static void sendMessage56(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(57)) == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 58. Takes the connection and returns the String that onInfo sends.
     */
    private static String redisInfo57(final RedisConnection redisConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(58)) == null) {
            try {
                linkage = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", redisInfoType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(redisConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (RedisConnection)String.
     */
    private static MethodType redisInfoType() {
        return MethodType.methodType(String.class, new Class[] { RedisConnection.class });
    }

    /**
     * Cell 59, which receives the same connection after the send. It is skipped if the info or
     * send call throws.
     */
    private static void closeConnection58(final RedisConnection redisConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(59)) == null) {
            try {
                linkage = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", closeConnectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(redisConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (RedisConnection)void.
     */
    private static MethodType closeConnectionType() {
        return MethodType.methodType(Void.TYPE, new Class[] { RedisConnection.class });
    }

    /**
     * Cell 60, which receives the exception from onInfo's catch, after which onInfo returns with
     * no reply.
     */
    private static void printError59(final Exception ex) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(60)) == null) {
            try {
                linkage = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printErrorType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(ex);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 61, the last step in wrapping the sender for the two-argument set.
     */
    private static BukkitAPIPlayer toBukkitPlayer60(final APIPlayer apiPlayer) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(61)) == null) {
            try {
                linkage = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToBukkitType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 62, which turns the core and the sender into an APIPlayer for the two-argument set.
     */
    private static APIPlayer toApiPlayer61(final CloudBasedCore cloudBasedCore, final Object o) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(62)) == null) {
            try {
                linkage = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(62, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 63, the core used only for the two-argument set's player lookup.
     */
    private static CloudBasedCore getCore62() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(63)) == null) {
            try {
                linkage = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(63, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 64, the start reading taken before the write. currentMillis75 is subtracted against it.
     */
    private static long currentMillis63() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(64)) == null) {
            try {
                linkage = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(64, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 65, the second start reading before the write, paired with nanoTime81.
     */
    private static long nanoTime64() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(65)) == null) {
            try {
                linkage = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(65, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 66, which returns the connection for the single write.
     */
    private static RedisConnection getConnection65(final RedisPoolConnection redisPoolConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(66)) == null) {
            try {
                linkage = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(66, null, linkageError);
            }
        }
        try {
            return (RedisConnection)((CallSite)linkage.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 67, which returns the pool connection for the single write.
     */
    private static RedisPoolConnection getPoolConnection66(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(67)) == null) {
            try {
                linkage = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolConnectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(67, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 68, the core that starts the single write's connection chain.
     */
    private static CloudBasedCore getCore67() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(68)) == null) {
            try {
                linkage = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(68, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 69, which performs the single write with the sender's key and value.
     */
    private static void redisSet68(final RedisConnection redisConnection, final String s, final String s2) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(69)) == null) {
            try {
                linkage = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", redisSetType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(69, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(redisConnection, s, s2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 70, which receives a write failure. The replies are still sent afterwards.
     */
    private static void printError69(final Exception ex) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(70)) == null) {
            try {
                linkage = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", printErrorType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(70, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(ex);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 71, which sends the first timing reply of the two-argument set.
     */
    private static void sendMessage70(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(71)) == null) {
            try {
                linkage = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(71, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 72. Turns the first set builder into text.
     */
    private static String builderToString71(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(72)) == null) {
            try {
                linkage = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(72, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 73, the outermost append of the first set reply, adding strings[ints[7]].
     */
    private static StringBuilder append72(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(73)) == null) {
            try {
                linkage = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(73, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 74, which appends the difference between currentMillis75 and currentMillis63.
     */
    private static StringBuilder appendLong73(final StringBuilder sb, final long n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(74)) == null) {
            try {
                linkage = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(74, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 75, the innermost append of the first set reply, adding strings[ints[6]].
     */
    private static StringBuilder append74(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(75)) == null) {
            try {
                linkage = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(75, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 76, the end reading taken after the try, whether or not the write succeeded.
     */
    private static long currentMillis75() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(76)) == null) {
            try {
                linkage = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(76, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 77, which sends the second timing reply after the first send has returned.
     */
    private static void sendMessage76(final BukkitAPIPlayer bukkitAPIPlayer, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(77)) == null) {
            try {
                linkage = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(77, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 78. Turns the second set builder into text.
     */
    private static String builderToString77(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(78)) == null) {
            try {
                linkage = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(78, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 79, the outermost append of the second set reply, adding strings[ints[9]].
     */
    private static StringBuilder append78(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(79)) == null) {
            try {
                linkage = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(79, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 80, which appends the difference between nanoTime81 and nanoTime64.
     */
    private static StringBuilder appendLong79(final StringBuilder sb, final long n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(80)) == null) {
            try {
                linkage = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendLongType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(80, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 81, the innermost append of the second set reply, adding strings[ints[8]].
     */
    private static StringBuilder append80(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(81)) == null) {
            try {
                linkage = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(81, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 82, read after the first set reply has been sent.
     */
    private static long nanoTime81() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(82)) == null) {
            try {
                linkage = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(82, null, linkageError);
            }
        }
        try {
            return (long)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 83, which sends onList's first line to the raw CommandSender instead of a wrapped
     * player.
     */
    private static void sendCommandMessage82(final CommandSender commandSender, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(83)) == null) {
            try {
                linkage = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendCommandMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(83, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(commandSender, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (CommandSender, String)void, used only by the two onList senders.
     */
    private static MethodType sendCommandMessageType() {
        return MethodType.methodType(Void.TYPE, new Class[] { CommandSender.class, String.class });
    }

    /**
     * Cell 84. Turns onList's first builder into text.
     */
    private static String builderToString83(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(84)) == null) {
            try {
                linkage = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(84, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 85, which appends the first count. The argument stays a primitive int to match the site
     * type.
     */
    private static StringBuilder appendInt84(final StringBuilder sb, final int n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(85)) == null) {
            try {
                linkage = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(85, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Integer.TYPE is the primitive int, which is also what getPoolCount86 returns, so no boxing
     * happens between them.
     */
    private static MethodType appendIntType() {
        return MethodType.methodType(StringBuilder.class, new Class[] { StringBuilder.class, Integer.TYPE });
    }
    /**
     * Cell 86, which puts strings[ints[4]] into onList's first builder before the count.
     */
    private static StringBuilder append85(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(86)) == null) {
            try {
                linkage = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(86, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 87. Takes the JedisPool from getJedisPool87 and returns the int shown on the first
     * line.
     */
    private static int getPoolCount86(final JedisPool jedisPool) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(87)) == null) {
            try {
                linkage = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolCountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(87, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(jedisPool);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (JedisPool)int.
     */
    private static MethodType poolCountType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { JedisPool.class });
    }

    /**
     * Cell 88, which returns the JedisPool of the first line's pool connection.
     */
    private static JedisPool getJedisPool87(final RedisPoolConnection redisPoolConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(88)) == null) {
            try {
                linkage = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", jedisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(88, null, linkageError);
            }
        }
        try {
            return (JedisPool)((CallSite)linkage.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The type (RedisPoolConnection)JedisPool.
     */
    private static MethodType jedisPoolType() {
        return MethodType.methodType(JedisPool.class, new Class[] { RedisPoolConnection.class });
    }

    /**
     * Cell 89, which returns the pool connection behind the first line.
     */
    private static RedisPoolConnection getPoolConnection88(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(89)) == null) {
            try {
                linkage = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolConnectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(89, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 90, the core that starts the first line's chain.
     */
    private static CloudBasedCore getCore89() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(90)) == null) {
            try {
                linkage = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(90, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 91, which sends onList's second line after the first has been sent.
     */
    private static void sendCommandMessage90(final CommandSender commandSender, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(91)) == null) {
            try {
                linkage = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendCommandMessageType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(91, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(commandSender, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 92. Turns onList's second builder into text.
     */
    private static String builderToString91(final StringBuilder sb) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(92)) == null) {
            try {
                linkage = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(92, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 93, which appends the second count as a primitive int.
     */
    private static StringBuilder appendInt92(final StringBuilder sb, final int n) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(93)) == null) {
            try {
                linkage = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(93, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 94, which puts strings[ints[5]] into onList's second builder before the count.
     */
    private static StringBuilder append93(final StringBuilder sb, final String s) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(94)) == null) {
            try {
                linkage = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(94, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 95. Takes the second line's JedisPool and returns its int, read separately from
     * getPoolCount86.
     */
    private static int getPoolCount94(final JedisPool jedisPool) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(95)) == null) {
            try {
                linkage = Linkage.keep(95, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolCountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(95, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(jedisPool);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 96, which returns the JedisPool behind the second line.
     */
    private static JedisPool getJedisPool95(final RedisPoolConnection redisPoolConnection) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(96)) == null) {
            try {
                linkage = Linkage.keep(96, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", jedisPoolType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(96, null, linkageError);
            }
        }
        try {
            return (JedisPool)((CallSite)linkage.get()).getTarget().invokeExact(redisPoolConnection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 97, which returns the pool connection behind the second line.
     */
    private static RedisPoolConnection getPoolConnection96(final CloudBasedCore cloudBasedCore) {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(97)) == null) {
            try {
                linkage = Linkage.keep(97, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", poolConnectionType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(97, null, linkageError);
            }
        }
        try {
            return (RedisPoolConnection)((CallSite)linkage.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 98, the core that starts the second line's chain. It is the highest index used and the
     * last slot of the 99-cell array.
     */
    private static CloudBasedCore getCore97() {
        Linkage linkage;
        if ((linkage = Linkage.cells.get(98)) == null) {
            try {
                linkage = Linkage.keep(98, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(98, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
