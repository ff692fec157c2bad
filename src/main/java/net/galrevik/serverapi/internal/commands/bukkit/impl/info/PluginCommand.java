/*
 * Handles the plugin listing command aliases by sending the sender three messages, and routes
 * every library call through method handles that are linked on first use and then cached. The
 * static initializer fills an int table, then a string table from encoded text, then a table of
 * link descriptions, and each step indexes the table built before it. onDefault resolves the
 * player, builds two lines with StringBuilder steps and sends them, followed by a third fixed
 * line. Each helper reads its slot in Linkage.cells, links a call site through the bootstrap when
 * the slot is empty, and invokes the target with an exact type.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("plugin|plugins|pl")
public class PluginCommand extends BaseCommand {

    static {
        // This order is required. initStrings sizes and indexes its array through constants, and
        // initLinkSpecs reads both constants and strings, so running either one first throws
        // NullPointerException.
        initConstants();
        initStrings();
        initLinkSpecs();
    }

    /**
     * Builds the key by hashing the UTF-8 bytes of secretKey with the named digest. It then
     * Base64-decodes the text and runs the cipher in the mode held in constants[2], which is 2,
     * the value of Cipher.DECRYPT_MODE. Any exception, such as an unknown algorithm or bad
     * padding, is printed and the method returns null, so callers get null rather than a throw.
     */
    private static String decryptDefault(String encryptedData, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], key);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Link descriptions, indexed by the decimal string the bootstrap receives. Each entry is split
     * into the owner class name, the member name, a descriptor or classTable index, and a kind
     * marker whose length picks the member kind.
     */
    private static String[] linkSpecs;

    /**
     * Small integers used for every array index and most array sizes in this class. initConstants
     * must fill it before anything else runs.
     */
    private static int[] constants;

    /**
     * Decoded texts. Entries constants[0] to constants[4] are message pieces, constants[5] is the
     * separator for link descriptions, and constants[6] to constants[11] are the link
     * descriptions.
     */
    private static String[] strings;

    /**
     * Field types, looked up by the numeric third part of a field link description. initLinkSpecs
     * sizes it with constants[0].
     */
    private static Class[] classTable;

    /**
     * Copies the six link descriptions from strings into linkSpecs at the slots named by
     * constants. For example, linkSpecs[constants[1]], slot 1, receives strings[constants[6]], so
     * that slot's index string links against that description.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[constants[6]];
        linkSpecs[constants[1]] = strings[constants[6]];
        linkSpecs[constants[4]] = strings[constants[7]];
        linkSpecs[constants[3]] = strings[constants[8]];
        linkSpecs[constants[0]] = strings[constants[9]];
        linkSpecs[constants[5]] = strings[constants[10]];
        linkSpecs[constants[2]] = strings[constants[11]];
        classTable = new Class[constants[0]];
    }

    /**
     * Runs for any alias, with or without arguments, and never reads args. It resolves the sender
     * to a player through the core. It then sends three lines in order: prefix plus name plus
     * suffix from strings 0 and 1, the same shape from strings 2 and 3 with a second name lookup,
     * and strings[constants[4]] unchanged.
     */
    @Default
    public static void onDefault(final CommandSender sender, @Optional final String[] args) {
        final APIPlayer player = resolvePlayer(getCore(), sender);
        // Read from the inside out. appendPrefix adds strings[constants[0]] to an empty builder,
        // appendName adds the player's name, appendSuffix adds strings[constants[1]], and
        // toStringValue produces the text that sendMessage delivers.
        sendMessage(player, toStringValue(appendSuffix(appendName(appendPrefix(new StringBuilder(), strings[constants[0]]), getName(player)), strings[constants[1]])));
        sendSecondMessage(player, secondToStringValue(appendSecondSuffix(appendSecondName(appendSecondPrefix(new StringBuilder(), strings[constants[2]]), getSecondName(player)), strings[constants[3]])));
        sendThirdMessage(player, strings[constants[4]]);
    }

    /**
     * Base64-decodes data into a UTF-8 string, then XORs each char with the keyword char at the
     * same position modulo the keyword length, so the keyword repeats. For example, with a
     * three-char keyword, chars 0, 3 and 6 all use keyword char 0.
     */
    private static String decodeXor(final String data, String keyword) {
        String decodedData = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = keyword.toCharArray();
        // index and i start from the same value and step together, so the keyword position follows
        // the char position.
        int index = constants[0];
        char[] charArray = decodedData.toCharArray();
        int length = charArray.length;
        int i = constants[0];
        while (i < length) {
            final char c = charArray[i];
            stringBuilder.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    // Bootstrap for the call sites below; it is resolved reflectively by name.
    private static CallSite lIlllIIIlllll(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // Parses the index argument as decimal, takes that link description and splits it on
        // strings[constants[5]]. Part 0 is the owner class, loaded with Class.forName, and part 1
        // is the member name. Any failure while parsing, loading or looking up is printed and
        // returns null. Linkage.site then rejects that null with ClassCastException wrapped in
        // BootstrapMethodError.
        try {
            String[] parts = linkSpecs[Integer.parseInt(index)].split(strings[constants[5]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // the length of the fourth part selects the kind of member
            int kind = parts[constants[3]].length();
            // A marker of length two or less means a method, and part 2 is a JVM method descriptor
            // resolved with this class's loader. Length exactly two picks findVirtual, which makes
            // the receiver the first handle parameter, and a shorter marker picks findStatic. For
            // example, a marker "ab" links an instance method.
            if (kind <= constants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]],
                        PluginCommand.class.getClassLoader());
                if (kind == constants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // A longer marker means a field, and part 2 is a decimal index into classTable
                // that gives the field type. Length 3 picks an instance getter. The next two kinds
                // come from constants[4] and constants[5], and any other length falls through to a
                // static setter.
                Class fieldType = classTable[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently, so each cached slot stays bound to
            // one member for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * constants[1], [2] and [3] come from string lengths 1, 2 and 3, and the rest come from XOR
     * expressions. constants[12] later sizes the strings table.
     */
    private static void initConstants() {
        constants = new int[13];
        constants[0] = (0x30 ^ 0x64) & ~(0x2F ^ 0x7B);
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = (0xE1 ^ 0xBE) ^ (0x67 ^ 0x3C);
        constants[5] = 0x19 ^ 0x1C;
        constants[6] = 0x12 ^ 0x14;
        // Java precedence applies: the additions and subtractions on each side run before the XOR,
        // so this is 197 ^ 194, which gives 7.
        constants[7] = 29 + 31 - -85 + 52 ^ 119 + 34 - 116 + 157;
        // 0x8C ^ 0x84 is 8, the byte length decryptDes truncates its digest to.
        constants[8] = 0x8C ^ 0x84;
        constants[9] = 0x74 ^ 0x7D;
        constants[10] = (0xEF ^ 0xC4) ^ (0x60 ^ 0x41);
        // Same precedence rule: (14+149-86+112) ^ (62+96-55+79) is 189 ^ 182, which gives 11.
        constants[11] = 14 + 149 - 86 + 112 ^ 62 + 96 - 55 + 79;
        constants[12] = 0x17 ^ 0x1B;
    }

    /**
     * Each text goes through one of three decoders. decryptDes and decryptDefault return null on
     * failure, and that null is stored in the slot as is.
     */
    private static void initStrings() {
        strings = new String[constants[12]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decryptDefault("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decryptDefault("", "");
        strings[constants[11]] = decodeXor("", "");
    }

    /**
     * Links slot constants[0] as (CloudBasedCore, Object) to APIPlayer and calls it with the core
     * and the sender. Every helper below shares this pattern: an empty slot triggers linking. A
     * LinkageError raised while linking is stored in the slot, so later calls rethrow that same
     * error from Linkage.get instead of retrying.
     */
    private static APIPlayer resolvePlayer(final CloudBasedCore core, final Object sender) {
        Linkage linkage = Linkage.cells.get(constants[0]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[0], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolvePlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(constants[0], null, linkageError);
            }
        }
        try {
            // invokeExact needs the symbolic type to match exactly. Linkage.site has already
            // checked the target against resolvePlayerType, and the APIPlayer cast together with
            // the Object-typed sender keeps the two equal.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchecked, so an exception from the linked
            // member reaches the command framework unwrapped. The throw keyword only satisfies the
            // compiler.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Caches the handle to this class's bootstrap in slot constants[1]. A reflective failure is
     * turned into the matching LinkageError by Linkage.failure and cached, so every call site that
     * needs the bootstrap fails the same way afterwards.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(constants[1]);
        if (linkage == null) {
            try {
                final MethodHandles.Lookup caller = MethodHandles.lookup();
                final Class declaringClass = PluginCommand.class;
                final String name = "";
                final MethodType methodType = bootstrapType();
                linkage = Linkage.keep(constants[1], caller.findStatic(declaringClass, name, methodType), null);
            } catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(constants[1], null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(constants[1], null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The standard bootstrap shape, (Lookup, String, MethodType) returning CallSite. It must match
     * the bootstrap's declared parameters, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        final Class[] parameters = new Class[3];
        final Class firstType = MethodHandles.Lookup.class;
        parameters[constants[0]] = firstType;
        parameters[constants[1]] = String.class;
        parameters[constants[2]] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType resolvePlayerType() {
        final Class[] parameters = new Class[2];
        final Class firstType = CloudBasedCore.class;
        parameters[constants[0]] = firstType;
        parameters[constants[1]] = Object.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Uses slot constants[2], and its target takes no arguments, so each call simply returns
     * whatever the linked member yields.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(constants[2]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[2], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(constants[2], null, linkageError);
            }
        }
        try {
            // The CloudBasedCore cast fixes the return part of the symbolic type to match
            // getCoreType for invokeExact.
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCoreType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * sendMessage, sendSecondMessage and sendThirdMessage share sendMessageType but keep separate
     * slots, so each one is linked and cached independently.
     */
    private static void sendMessage(final APIPlayer player, final String message) {
        Linkage linkage = Linkage.cells.get(constants[3]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[3], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(constants[3], null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType sendMessageType() {
        final Class[] parameters = new Class[2];
        final Class firstType = APIPlayer.class;
        parameters[constants[0]] = firstType;
        parameters[constants[1]] = String.class;
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot constants[4]. The parameter must stay typed StringBuilder to match toStringType
     * exactly.
     */
    private static String toStringValue(final StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(constants[4]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[4], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(constants[4], null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toStringType() {
        Class[] parameters = new Class[1];
        Class firstType = StringBuilder.class;
        parameters[constants[0]] = firstType;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Follows the same flow as decryptDefault, but Arrays.copyOf keeps only the first 8 bytes of
     * the digest, the size of a DES key. The cipher name alone leaves mode and padding to the
     * provider's defaults.
     */
    private static String decryptDes(String data, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Slot constants[5]. Like appendName and appendPrefix it uses appendType and returns the
     * builder the target returns, which lets the calls in onDefault nest.
     */
    private static StringBuilder appendSuffix(final StringBuilder sb, final String content) {
        Linkage linkage = Linkage.cells.get(constants[5]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[5], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError ex) {
                linkage = Linkage.keep(constants[5], null, ex);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType appendType() {
        Class[] parameters = new Class[2];
        Class firstType = StringBuilder.class;
        parameters[constants[0]] = firstType;
        parameters[constants[1]] = String.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot constants[6]. Its argument is the name returned by getName.
     */
    private static StringBuilder appendName(final StringBuilder sb, final String content) {
        Linkage linkage = Linkage.cells.get(constants[6]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[6], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(constants[6], null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot constants[7]. In onDefault it is the innermost step, applied to a new empty builder.
     */
    private static StringBuilder appendPrefix(final StringBuilder sb, final String content) {
        Linkage linkage = Linkage.cells.get(constants[7]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[7], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(constants[7], null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot constants[8], typed APIPlayer to String by getNameType.
     */
    private static String getName(final APIPlayer player) {
        Linkage linkage = Linkage.cells.get(constants[8]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[8], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(constants[8], null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getNameType() {
        Class[] parameters = new Class[1];
        Class firstType = APIPlayer.class;
        parameters[constants[0]] = firstType;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot constants[9], used for the second line.
     */
    private static void sendSecondMessage(final APIPlayer player, final String message) {
        Linkage linkage = Linkage.cells.get(constants[9]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[9], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(constants[9], null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot constants[10]. It has the same type as toStringValue but its own cache.
     */
    private static String secondToStringValue(final StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(constants[10]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[10], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(constants[10], null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot constants[11], the suffix step of the second line.
     */
    private static StringBuilder appendSecondSuffix(final StringBuilder sb, final String content) {
        Linkage linkage = Linkage.cells.get(constants[11]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[11], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(constants[11], null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot constants[12], which appends the result of getSecondName.
     */
    private static StringBuilder appendSecondName(final StringBuilder sb, final String content) {
        Linkage linkage = Linkage.cells.get(constants[12]);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(constants[12], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(constants[12], null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Uses the literal slot 13 rather than a constants entry. cells has 16 slots, so 13, 14 and 15
     * are the top three.
     */
    private static StringBuilder appendSecondPrefix(final StringBuilder sb, final String content) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, content);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Literal slot 14, with the same type as getName.
     */
    private static String getSecondName(final APIPlayer player) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Literal slot 15, the last index cells allows. It sends strings[constants[4]] without
     * building anything.
     */
    private static void sendThirdMessage(final APIPlayer player, final String message) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * A write-once cache cell. Each slot holds either the linked value or the LinkageError that
     * linking raised.
     */
    private static final class Linkage {
        /**
         * Sixteen slots shared by all helpers. Because of compareAndSet in keep, threads that race
         * to link one slot all end up using the first stored result.
         */
        static final AtomicReferenceArray<Linkage> cells;

        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(16);
        }

        Linkage(final Object v, final LinkageError e) {
            value = v;
            error = e;
        }

        /**
         * Writes only while the slot is still null. A thread that loses the race drops its own
         * Linkage, including any error, and returns the winner's.
         */
        static Linkage keep(final int slot, final Object v, final LinkageError e) {
            cells.compareAndSet(slot, null, new Linkage(v, e));
            return cells.get(slot);
        }

        /**
         * Rethrows the cached LinkageError on every call, so a slot that failed to link keeps
         * failing without a new attempt.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type). A result that is not a CallSite, null
         * included, raises ClassCastException. A target whose type differs from args[2] raises
         * WrongMethodTypeException. Both are wrapped in BootstrapMethodError, while Errors pass
         * through unchanged.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires the bootstrap to take at least two parameters with a Lookup first. Its result
         * then passes through an identity handle for the class in args[2], which casts or unboxes
         * it to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Object v = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(v);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps reflective exceptions to linkage errors. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError. The cause is set to the original cause, or to
         * the exception itself when it has none.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                e = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(ex.getMessage());
            }
            e.initCause(ex.getCause() == null ? ex : ex.getCause());
            return e;
        }

        /**
         * The cast to T is erased at runtime, so any Throwable, checked or not, is thrown
         * unwrapped, and callers need no throws clause.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

}
