/*
 * Implements a team chat command for a BungeeCord proxy. The default handler joins the command
 * arguments into one message. An empty message sends the sender a reply built from their name and
 * a stored text. Otherwise it builds a TeamNotify from stored texts, two player-name lookups and
 * the message with one stored substring replaced, then sends it. Every library call goes through a
 * static wrapper that links a method handle once through bootstrap and caches it in a Linkage
 * cell. Static initialization must fill ints, then strings, then bootstrapStrings, because each
 * step indexes the arrays filled before it.
 */
package net.galrevik.modules.punishment.proxied.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TeamNotify;

/**
 * The command framework registers this class under the aliases below, and only senders holding the
 * permission may run it.
 */
@CommandPermission("system.team")
@CommandAlias("tc|teamchat")
public class TeamChatCommand extends BaseCommand {

    /**
     * Field-type table read by bootstrap for getter and setter links; initBootstrapStrings
     * allocates it with ints[0] slots and nothing in this class fills them.
     */
    private static Class[] classes;
    /**
     * Decoded text table, filled by initStrings and always indexed through ints rather than by
     * literal positions.
     */
    private static String[] strings;
    /**
     * Index and size table used by every other array access in the class, so it has to be filled
     * before any other static array.
     */
    private static int[] ints;
    /**
     * Link descriptors read by bootstrap, one per call-site name; each holds parts joined by the
     * separator stored in strings[ints[8]].
     */
    private static String[] bootstrapStrings;

    static {
        // The order matters: initStrings indexes through ints, and initBootstrapStrings copies
        // from strings, so reordering these calls causes an ArrayIndexOutOfBoundsException or a
        // NullPointerException during class initialization.
        initInts();
        initStrings();
        initBootstrapStrings();
    }

    @Description("Sende einen Rundfunk")
    @Syntax("<Nachricht>")
    @Default
    public static void onBroadCast(CommandSender commandSender, String[] args) {
        // The sender is passed as Object because the wrapper's call-site type is (CloudBasedCore,
        // Object) and invokeExact needs that exact shape.
        APIPlayer apiPlayer = getApiPlayer(getCloudCore(), commandSender);
        StringBuilder msg = new StringBuilder();
        // The separator is appended only once the buffer is non-empty, so the joined text has no
        // leading separator: for args a and b the buffer becomes a, then the separator, then b.
        for (String arg : args) {
            if (!isEmpty(builderToString(msg))) {
                append(msg, strings[ints[0]]);
            }
            appendSecond(msg, arg);
        }
        // With no arguments the buffer stays empty, so the sender gets a reply and the method
        // returns before any TeamNotify is created.
        if (isEmptyBuilder(builderToStringSecond(msg))) {
            // Reads inside out: the player's name is appended to a new builder, then the stored
            // text, and the result is sent to that player.
            sendMessage(apiPlayer, builderToStringThird(appendThird(appendFourth(new StringBuilder(), getName(apiPlayer)), strings[ints[1]])));
            return;
        }
        // The notification is created with a stored text before any message line is added to it.
        TeamNotify teamNotify = new TeamNotify(strings[ints[2]]);
        // The nested calls run from the innermost outward. appendTenth starts with
        // strings[ints[3]], then the first name lookup, strings[ints[4]], the second name lookup
        // and strings[ints[5]] follow. The joined message, with strings[ints[6]] replaced by
        // strings[ints[7]], comes last. Changing the nesting changes the order of the parts.
        addMessage(teamNotify, builderToStringFourth(appendFifth(appendSixth(appendSeventh(appendEighth(appendNinth(appendTenth(new StringBuilder(), strings[ints[3]]), getPlayerName(apiPlayer)), strings[ints[4]]), getPlayerNameSecond(apiPlayer)), strings[ints[5]]), replace(builderToStringFifth(msg), strings[ints[6]], strings[ints[7]]))));
        // The notification is sent only after its single line has been added; the TeamNotify
        // returned by addMessage is not used.
        send(teamNotify);
    }

    /**
     * Copies decoded texts into bootstrapStrings at slots chosen through ints. Each slot gets one
     * entry, so a link name that parses to a slot left unset makes bootstrap split a null and
     * fail.
     */
    private static void initBootstrapStrings() {
        bootstrapStrings = new String[ints[9]];
        bootstrapStrings[ints[8]] = strings[ints[10]];
        bootstrapStrings[ints[3]] = strings[ints[11]];
        bootstrapStrings[ints[1]] = strings[ints[12]];
        bootstrapStrings[ints[2]] = strings[ints[13]];
        bootstrapStrings[ints[13]] = strings[ints[9]];
        bootstrapStrings[ints[10]] = strings[ints[14]];
        bootstrapStrings[ints[7]] = strings[ints[15]];
        bootstrapStrings[ints[4]] = strings[ints[16]];
        bootstrapStrings[ints[12]] = strings[ints[17]];
        bootstrapStrings[ints[11]] = strings[ints[18]];
        bootstrapStrings[ints[6]] = strings[ints[19]];
        bootstrapStrings[ints[5]] = strings[ints[20]];
        bootstrapStrings[ints[0]] = strings[ints[21]];
        // Allocated last, after the descriptor table, with slots left null.
        classes = new Class[ints[0]];
    }

    /**
     * Each slot is decoded by one of three helpers. The two cipher helpers print the stack trace
     * and return null on any exception, so a bad entry leaves a null slot instead of aborting
     * class initialization.
     */
    private static void initStrings() {
        strings = new String[ints[22]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[2]] = xorDecode("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = xorDecode("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = xorDecode("", "");
        strings[ints[8]] = xorDecode("", "");
        strings[ints[10]] = xorDecode("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[15]] = decryptCipher("", "");
        strings[ints[16]] = decryptCipher("", "");
        strings[ints[17]] = decryptCipher("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[20]] = decryptCipher("", "");
        strings[ints[21]] = xorDecode("", "");
    }

    /**
     * The key is the message digest of code, and str is Base64-decoded, decrypted and read back as
     * UTF-8. The digest and cipher algorithm names come from the getInstance arguments.
     */
    private static String decryptCipher(String str, String code) {
        try {
            MessageDigest md = MessageDigest
                    .getInstance("");
            // The digest is used whole as key material, so its length must suit the chosen cipher,
            // or init throws and the catch below returns null.
            byte[] key = md.digest(code
                    .getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(
                    key, "");
            Cipher cipher = Cipher
                    .getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder()
                            .decode(str.getBytes(
                                    StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure lands here, such as an unknown algorithm, invalid Base64, a wrong key
            // length or bad padding. The caller then receives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Help subcommand taking an optional page argument; the framework supplies the CommandHelp and
     * the call is passed on to showHelp.
     */
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    @HelpCommand
    public static void onHelp(CommandHelp help) {
        showHelp(help);
    }

    /**
     * The text is Base64-decoded to UTF-8, then each character is XORed with a key character. The
     * key position is the running counter modulo the key length, so a two-character key is used
     * alternately. The counter starts at ints[0].
     */
    private static String xorDecode(String text, String key) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        int i = ints[0];
        for (char c : text.toCharArray()) {
            // toCharArray is called twice per character, and each call copies the key. XOR of two
            // chars fits in 16 bits, so the cast loses nothing.
            decrypted.append(
                    (char) (c ^ key.toCharArray()[i % key.toCharArray().length]));
            i++;
        }
        return String.valueOf(decrypted);
    }

    /**
     * Uses the first ints[8] bytes of the digest of code as a DES key. Arrays.copyOf truncates a
     * longer digest and zero-pads a shorter one. Cipher.getInstance("DES") uses the provider's
     * default mode and padding for DES.
     */
    private static String decryptDes(String str, String code) {
        try {
            MessageDigest md = MessageDigest
                    .getInstance("");
            byte[] digestOfPassword = md
                    .digest(code.getBytes(StandardCharsets.UTF_8));
            byte[] keyBytes = Arrays
                    .copyOf(digestOfPassword, ints[8]);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher
                    .getInstance("DES");
            // A key whose length does not suit DES makes init throw InvalidKeyException, which
            // ends in the null return below.
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(
                    cipher.doFinal(Base64.getDecoder()
                            .decode(str.getBytes(
                                    StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Errors are printed and swallowed, matching decryptCipher, so callers see null rather
            // than an exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills every slot with a constant expression. In each one the additions and subtractions run
     * before the XORs, because + and - bind tighter than ^ in Java. The & on the first slot joins
     * the two parenthesized groups.
     */
    private static void initInts() {
        // Twenty-three slots cover indices 0 through 22, the highest index assigned below.
        ints = new int[23];
        // XOR with -" ".length() complements every bit of the other operand inside that group.
        ints[0] = (60 + 0 - 25 + 126 ^ 13 + 123 - 124 + 165)
                & (162 + 67 - 214 + 149 ^ 107 + 12 - 49 + 110 ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0xa5 ^ 0xbb ^ (0x86 ^ 0x9c);
        ints[5] = 0x40 ^ 0x45;
        ints[6] = 0x6a ^ 0x6c;
        ints[7] = 0x55 ^ 0x52;
        ints[8] = 104 + 97 - 131 + 87 ^ 117 + 135 - 133 + 30;
        ints[9] = 0x44 ^ 0x49;
        ints[10] = 71 + 73 - 35 + 24 ^ 84 + 64 - 71 + 63;
        ints[11] = 0xf ^ 0x57 ^ (0x79 ^ 0x2b);
        ints[12] = 0x1e ^ 0x2b ^ (0x3c ^ 2);
        ints[13] = 0xcd ^ 0xc1;
        ints[14] = 50 + 127 - 112 + 68 ^ 98 + 12 - 108 + 137;
        ints[15] = 0x76 ^ 0x79;
        ints[16] = 0xe ^ 0x1e;
        ints[17] = 0x18 ^ 9;
        ints[18] = 0xb9 ^ 0x81 ^ (0x4b ^ 0x61);
        ints[19] = 0xfd ^ 0x8a ^ (0xd4 ^ 0xb0);
        ints[20] = 0x35 ^ 0x21;
        ints[21] = 0xb7 ^ 0xa2;
        ints[22] = 0x88 ^ 0x9e;
    }

    // Builds a call site from an encoded "owner, member name, descriptor or type index" entry;
    // the length of the last part selects virtual/static method or getter/setter lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Integer.parseInt(name) picks the descriptor slot, so a non-numeric name throws
        // NumberFormatException. That and every lookup failure are caught, printed and turned into
        // a null return. Linkage.site then rejects the null as not a CallSite.
        try {
            // String.split treats the separator as a regular expression, so regex metacharacters
            // in it change where the descriptor is cut.
            String[] parts = bootstrapStrings[Integer.parseInt(name)].split(strings[ints[8]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle methodHandle = null;
            // The kind comes from the character count of one part, not from its contents, so any
            // text of the right length selects the same lookup.
            int kind = parts[ints[3]].length();
            if (kind <= ints[2]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible from that loader.
                MethodType type = MethodType.fromMethodDescriptorString(parts[ints[2]], TeamChatCommand.class.getClassLoader());
                if (kind == ints[2]) {
                    methodHandle = lookup.findVirtual(owner, memberName, type);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, type);
                }
            } else {
                // For field links the same part is read as a decimal index into classes rather
                // than as a descriptor.
                Class<?> clazz = classes[Integer.parseInt(parts[ints[2]])];
                if (kind == ints[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, clazz);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, clazz);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, clazz);
                }
            }
            // A ConstantCallSite never changes its target, so each wrapper's cached link stays
            // fixed for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cell 0 is linked on first use with the type from methodType1, and the resulting call site or
     * LinkageError is stored. Later calls reuse the cell. invokeExact needs the static argument
     * types and the cast to match the call-site type exactly.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore p0, Object p1) {
        // Each wrapper has its own cell number, so wrappers with the same signature still link
        // separately and may target different members.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The empty name string is what reaches bootstrap's Integer.parseInt for this
                // link.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                // The error is cached, so every later call rethrows the same LinkageError through
                // get() without trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            // pass rethrows the original throwable unchanged and unchecked; the throw keyword only
            // satisfies the compiler, because pass never returns.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 holds the handle of the static bootstrap method, looked up with the type from
     * methodType0 and shared by every other wrapper.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(TeamChatCommand.class, "", methodType0()), null);
            } catch (ReflectiveOperationException e) {
                // Lookup exceptions are converted to the matching LinkageError so they can be
                // cached and rethrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType methodType0() {
        // Must match bootstrap's own parameter and return types, or findStatic fails with
        // NoSuchMethodException.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType methodType1() {
        // Linkage.site compares this type with the built call site's target type and rejects any
        // mismatch.
        return MethodType.methodType(APIPlayer.class, new Class<?>[]{CloudBasedCore.class, Object.class});
    }

    /**
     * Uses cell 2; the call site takes no arguments and returns the core used by onBroadCast.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType2() {
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[]{});
    }

    /**
     * Uses cell 3. The result is cast to the primitive boolean, because invokeExact needs the
     * exact return type, and a Boolean cast would not match.
     */
    private static boolean isEmpty(String p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType3() {
        return MethodType.methodType(boolean.class, new Class<?>[]{String.class});
    }

    /**
     * Uses cell 4 to turn the buffer into a String for the emptiness check inside the loop.
     */
    private static String builderToString(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType4() {
        return MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
    }

    /**
     * Uses cell 5. The call site returns the builder, which lets onBroadCast nest further appends
     * on the result.
     */
    private static StringBuilder append(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType5() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, String.class});
    }

    /**
     * Uses cell 6 and the same type as append, but is linked separately.
     */
    private static StringBuilder appendSecond(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 7 and takes the String produced by builderToStringSecond, with the same type as
     * isEmpty.
     */
    private static boolean isEmptyBuilder(String p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 8; its result feeds the empty-message check after the loop.
     */
    private static String builderToStringSecond(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 9 with a void call-site type.
     */
    private static void sendMessage(APIPlayer p0, String p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        // A statement-form invokeExact has a void symbolic return type, which matches the void
        // type from methodType6.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType6() {
        return MethodType.methodType(void.class, new Class<?>[]{APIPlayer.class, String.class});
    }

    /**
     * Uses cell 10; it turns the reply builder into the text sent to the player.
     */
    private static String builderToStringThird(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 11 for the append that adds the stored reply text.
     */
    private static StringBuilder appendThird(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 12 for the append that adds the player's name to the reply.
     */
    private static StringBuilder appendFourth(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 13; its result is appended first in the reply for an empty message.
     */
    private static String getName(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType7() {
        return MethodType.methodType(String.class, new Class<?>[]{APIPlayer.class});
    }

    /**
     * Uses cell 14. The returned TeamNotify is discarded by onBroadCast, which keeps its own
     * reference.
     */
    private static TeamNotify addMessage(TeamNotify p0, String p1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (TeamNotify) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType8() {
        return MethodType.methodType(TeamNotify.class, new Class<?>[]{TeamNotify.class, String.class});
    }

    /**
     * Uses cell 15 to turn the finished notification line into a String.
     */
    private static String builderToStringFourth(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 16 for the append of the replaced message, the last part added to the notification
     * line.
     */
    private static StringBuilder appendFifth(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 17 for the append of strings[ints[5]].
     */
    private static StringBuilder appendSixth(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 18 for the append of the second name lookup.
     */
    private static StringBuilder appendSeventh(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 19 for the append of strings[ints[4]].
     */
    private static StringBuilder appendEighth(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 20 for the append of the first name lookup.
     */
    private static StringBuilder appendNinth(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 21 for the first append of the notification line, on a fresh builder.
     */
    private static StringBuilder appendTenth(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 22; it shares its type with getName and getPlayerNameSecond but links on its own.
     */
    private static String getPlayerName(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 23; it is appended after getPlayerName's result in the notification line.
     */
    private static String getPlayerNameSecond(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 24 with three String parameters: the text, then the two stored strings passed by
     * onBroadCast.
     */
    private static String replace(String p0, String p1, String p2) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType9() {
        return MethodType.methodType(String.class, new Class<?>[]{String.class, String.class, String.class});
    }

    /**
     * Uses cell 25 to read the joined message before the replacement.
     */
    private static String builderToStringFifth(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 26; it is called only after addMessage has filled the notification.
     */
    private static void send(TeamNotify p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType10() {
        return MethodType.methodType(void.class, new Class<?>[]{TeamNotify.class});
    }

    /**
     * Uses cell 27, the highest index the cells array allows.
     */
    private static void showHelp(CommandHelp p0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType11() {
        return MethodType.methodType(void.class, new Class<?>[]{CommandHelp.class});
    }

    // Caches each linked call site (or the linkage error) once per cell.
    private static final class Linkage {
        /**
         * The 28 cells cover indices 0 through 27: cell 1 holds the bootstrap handle, and each
         * other cell holds one wrapper's call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        /**
         * Holds the linked call site or method handle, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs an entry only into an empty cell, and the cell is read back
         * afterwards. When two threads link at once, both use the first stored entry and the later
         * one is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown on every call, so a broken link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals the requested type. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError. A null result fails the instanceof check
         * and ends up wrapped as well.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object manufactured = bootstrap.invokeWithArguments(args);
                if (!(manufactured instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) manufactured).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return manufactured;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: an existing LinkageError cause is
         * returned as it is. Otherwise the later checks override the earlier ones, so
         * NoSuchMethodException becomes NoSuchMethodError with the same message. The original
         * exception, or its cause if there is one, is attached as the cause.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so callers need no throws clause.
         * The cast is erased at runtime, so the original checked or unchecked throwable propagates
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
