/*
 * Almost every call in perform goes through a site$ wrapper that links a method handle the first
 * time it runs. The static initializer builds an int table, then a string table from three
 * decoders, then the descriptor and class tables, in that order because later steps index earlier
 * ones. bootstrap turns the descriptor that a numeric name selects into a ConstantCallSite. Each
 * wrapper keeps that call site, or the link error, in its own Linkage cell and calls the target
 * through invokeExact. perform stops at the first of seven guards that fires; otherwise it makes
 * two list calls, may build a CloudText, and ends with two descriptor-25 calls.
 */
package net.galrevik.modules.friend.actions.impl;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.friend.actions.FriendAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The class declares no interfaces of its own, yet this is passed where a PlaceholderCollection is
 * expected (site$8 and its siblings). That compiles only because FriendAction's hierarchy supplies
 * that type.
 */
public class FriendAddAction extends FriendAction {


    /**
     * Field types for descriptors of field kind, looked up by the decimal index in part 2 of a
     * split descriptor. It holds one entry, CloudText.ClickEventType, set at the end of
     * initDescriptors.
     */
    private static Class[] classes;
    /**
     * Member descriptors indexed by the numeric name a wrapper passes to bootstrap, so names must
     * stay within 0 to 37: the table has constants[24] = 186 ^ 156 = 38 slots. Each entry is split
     * by strings[23] into class name, member name, type part and kind part.
     */
    private static String[] descriptors;
    /**
     * Decoded texts in constants[62] = 62 slots. Entries 0 to 22 are each read somewhere in
     * perform, entry 23 is the separator bootstrap splits on, and the entries initDescriptors
     * reads are copied into descriptors.
     */
    private static String[] strings;
    /**
     * Index table read by the other initializers, the decoders and bootstrap. Entries 0 to 23
     * equal their own index, checked one by one; from 24 on they are shuffled, for example
     * constants[24] is 38 and constants[25] is 24.
     */
    private static int[] constants;

    static {
        // initConstants must run first because initStrings, initDescriptors and the decoders all
        // index constants. initStrings must run before initDescriptors, which copies from strings.
        initConstants();
        initStrings();
        initDescriptors();
    }

    /**
     * Fills each slot by rotating through decryptDes, decodeXor and decryptBlowfish. The DES and
     * Blowfish decoders print and return null on any exception, so a bad entry only shows up where
     * its slot is later used, not here.
     */
    private static void initStrings() {
        // constants[62] is 0xa6 ^ 0x98 = 62.
        strings = new String[constants[62]];
        // constants[0] to constants[23] equal their index, so this block writes strings[0] through
        // strings[23] in order.
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[2]] = decryptBlowfish("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decryptBlowfish("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decodeXor("", "");
        strings[constants[8]] = decryptBlowfish("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decodeXor("", "");
        strings[constants[11]] = decryptBlowfish("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[13]] = decodeXor("", "");
        strings[constants[14]] = decryptBlowfish("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[16]] = decodeXor("", "");
        strings[constants[17]] = decryptBlowfish("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[19]] = decodeXor("", "");
        strings[constants[20]] = decryptBlowfish("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[22]] = decodeXor("", "");
        strings[constants[23]] = decryptBlowfish("", "");
        // From here the indices are shuffled: constants[25] = (2 ^ 0x12) ^ (0x41 ^ 0x49) = 0x10 ^
        // 0x08 = 24, so this line writes strings[24], not strings[25].
        strings[constants[25]] = decryptDes("", "");
        strings[constants[26]] = decodeXor("", "");
        strings[constants[28]] = decryptBlowfish("", "");
        strings[constants[30]] = decryptDes("", "");
        strings[constants[31]] = decodeXor("", "");
        strings[constants[33]] = decryptBlowfish("", "");
        strings[constants[34]] = decryptDes("", "");
        strings[constants[35]] = decodeXor("", "");
        // constants[32] is 0x87 ^ 0xa7 = 32, so this slot keeps its own number even though it is
        // written out of order.
        strings[constants[32]] = decryptBlowfish("", "");
        strings[constants[36]] = decryptDes("", "");
        strings[constants[27]] = decodeXor("", "");
        strings[constants[37]] = decryptBlowfish("", "");
        strings[constants[29]] = decryptDes("", "");
        strings[constants[38]] = decodeXor("", "");
        // constants[24] is 38, so this line fills strings[38].
        strings[constants[24]] = decryptBlowfish("", "");
        strings[constants[39]] = decryptDes("", "");
        strings[constants[40]] = decodeXor("", "");
        strings[constants[41]] = decryptBlowfish("", "");
        strings[constants[42]] = decryptDes("", "");
        strings[constants[43]] = decodeXor("", "");
        strings[constants[44]] = decryptBlowfish("", "");
        strings[constants[45]] = decryptDes("", "");
        strings[constants[46]] = decodeXor("", "");
        strings[constants[47]] = decryptBlowfish("", "");
        strings[constants[48]] = decryptDes("", "");
        strings[constants[49]] = decodeXor("", "");
        strings[constants[50]] = decryptBlowfish("", "");
        strings[constants[51]] = decryptDes("", "");
        strings[constants[52]] = decodeXor("", "");
        strings[constants[53]] = decryptBlowfish("", "");
        strings[constants[54]] = decryptDes("", "");
        strings[constants[55]] = decodeXor("", "");
        strings[constants[56]] = decryptBlowfish("", "");
        strings[constants[57]] = decryptDes("", "");
        strings[constants[58]] = decodeXor("", "");
        strings[constants[59]] = decryptBlowfish("", "");
        strings[constants[60]] = decryptDes("", "");
        strings[constants[61]] = decodeXor("", "");
    }

    // decrypt des
    private static String decryptDes(String s, String key) {
        // Everything that can throw sits inside this try. A missing algorithm, invalid Base64 and
        // a failed decryption all end in the same printed stack trace and a null result.
        try {
            // DES takes an 8-byte key, so the 16-byte MD5 digest of the UTF-8 key is cut to its
            // first constants[8] = 0x98 ^ 0x90 = 8 bytes.
            SecretKeySpec desKey = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance("MD5").digest(
                                    key
                                            .getBytes(StandardCharsets.UTF_8)
                            ), constants[8]
                    ), "DES"
            );
            // Only the algorithm is named, so the provider's default mode and padding apply, and
            // they must match how the input was produced.
            Cipher c = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            c.init(constants[2], desKey);
            // The input is Base64 text. Its decoded bytes are decrypted, and the plain bytes are
            // read back as UTF-8.
            return new String(c.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception.
        return null;
    }

    /**
     * Computes every index the class uses, at load time, from XOR, arithmetic and length
     * expressions. It allocates 63 slots and assigns all of 0 through 62.
     */
    private static void initConstants() {
        constants = new int[63];
        // 0x3a ^ 0x70 and 0x7d ^ 0x37 are both 0x4a, and 0x4a & ~0x4a is 0.
        constants[0] = (0x3a ^ 0x70) & ~(0x7d ^ 0x37);
        // String lengths give 1, 2 and 3 for these three slots.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x43 ^ 0x47;
        // Addition binds tighter than ^, so this is 173 ^ 168 = 5.
        constants[5] = 36 + 51 - 13 + 99 ^ 131 + 157 - 256 + 136;
        constants[6] = 0xa7 ^ 0xa1;
        constants[7] = 0x77 ^ 0x70;
        // 0x98 ^ 0x90 = 8, which decryptDes also uses as the DES key length.
        constants[8] = 0x98 ^ 0x90;
        // 0x0d ^ 0x51 = 0x5c and 0xfd ^ 0xa8 = 0x55, giving 0x5c ^ 0x55 = 9.
        constants[9] = 0xd ^ 0x51 ^ (0xfd ^ 0xa8);
        constants[10] = 122 + 108 - 185 + 113 ^ 140 + 56 - 128 + 80;
        constants[11] = 0x2f ^ 0x24;
        constants[12] = 0xf5 ^ 0xbd ^ (0x56 ^ 0x12);
        constants[13] = 2 ^ 0x16 ^ (0x9c ^ 0x85);
        constants[14] = 0x51 ^ 0x5f;
        constants[15] = 0xa4 ^ 0x93 ^ (0x43 ^ 0x7b);
        // 172 ^ 188 = 16.
        constants[16] = 101 + 72 - 104 + 103 ^ 156 + 168 - 206 + 70;
        constants[17] = 0x89 ^ 0x98;
        constants[18] = 4 ^ 0x16;
        constants[19] = 0x42 ^ 0x46 ^ (0x56 ^ 0x41);
        constants[20] = 0x46 ^ 0x23 ^ (0xf5 ^ 0x84);
        constants[21] = 0x57 ^ 0x42;
        constants[22] = 87 + 65 - 9 + 0 ^ 133 + 1 - 28 + 47;
        // 166 ^ 177 = 23, the slot that holds the separator bootstrap splits descriptors on.
        constants[23] = 136 + 10 - 60 + 80 ^ 78 + 14 - 38 + 123;
        // 186 ^ 156 = 38. This is the size of descriptors and the first entry that differs from
        // its own index.
        constants[24] = 100 + 90 - 24 + 20 ^ 100 + 42 - 135 + 149;
        // 0x10 ^ 0x08 = 24.
        constants[25] = 2 ^ 0x12 ^ (0x41 ^ 0x49);
        constants[26] = 0x49 ^ 0x1c ^ (0xf6 ^ 0xba);
        // 185 ^ 155 = 34.
        constants[27] = 78 + 77 - 107 + 137 ^ 8 + 75 - 54 + 126;
        constants[28] = 33 + 119 - 37 + 65 ^ 136 + 2 - 78 + 114;
        constants[29] = 0x17 ^ 0x33;
        constants[30] = 9 ^ 0x38 ^ (0x1a ^ 0x30);
        constants[31] = 131 + 40 - 115 + 111 ^ 81 + 75 - 4 + 35;
        // 0x87 ^ 0xa7 = 32.
        constants[32] = 0x87 ^ 0xa7;
        constants[33] = 0x59 ^ 0x44;
        constants[34] = 0x5f ^ 0x2c ^ (7 ^ 0x6a);
        constants[35] = 0xac ^ 0xb3;
        constants[36] = 0xc1 ^ 0xc7 ^ (0xb8 ^ 0x9f);
        constants[37] = 0xfd ^ 0x95 ^ (0xdb ^ 0x90);
        constants[38] = 33 + 149 - 165 + 149 ^ 130 + 76 - 94 + 19;
        constants[39] = 0x46 ^ 6 ^ (0xf2 ^ 0x95);
        constants[40] = 0x6d ^ 0x45;
        constants[41] = 0x13 ^ 0x7e ^ (0xec ^ 0xa8);
        constants[42] = 0x34 ^ 0x1e;
        constants[43] = 0xb0 ^ 0x9b;
        constants[44] = 0x6d ^ 0x41;
        constants[45] = 2 ^ 0x2f;
        constants[46] = 0xa4 ^ 0x8a;
        constants[47] = 0xb ^ 0x24;
        constants[48] = 0x35 ^ 5;
        constants[49] = 0x6c ^ 0x4d ^ (0x18 ^ 8);
        constants[50] = 0x5b ^ 0x46 ^ (2 ^ 0x2d);
        constants[51] = 0xbc ^ 0x8f;
        constants[52] = 0x16 ^ 0x22;
        constants[53] = 0x79 ^ 0x72 ^ (0x60 ^ 0x5e);
        constants[54] = 0xa4 ^ 0x92;
        constants[55] = 0xb5 ^ 0x82;
        constants[56] = 0x35 ^ 0xd;
        constants[57] = 0xb8 ^ 0x81;
        constants[58] = 0x31 ^ 0xb;
        constants[59] = 0x1b ^ 0xd ^ (0x47 ^ 0x6a);
        constants[60] = 0x43 ^ 0x67 ^ (0x75 ^ 0x6d);
        constants[61] = 57 + 53 - 70 + 208 ^ 112 + 105 - 132 + 112;
        // 0xa6 ^ 0x98 = 62, the length of strings.
        constants[62] = 0xa6 ^ 0x98;
    }

    // decrypt xor with key
    private static String decodeXor(String s, String key) {
        s = new String(
                Base64.getDecoder().decode(
                        s
                                .getBytes(StandardCharsets.UTF_8)
                ), StandardCharsets.UTF_8
        );
        StringBuilder builder = new StringBuilder();
        char[] charArray = key.toCharArray();
        // keyIndex and index both start at constants[0] = 0 and advance together, so they always
        // hold the same value.
        int keyIndex = constants[0];
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // char ^ char yields an int, so the cast narrows each result back to a 16-bit char.
            builder.append((char) (c ^ charArray[keyIndex % charArray.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(builder);
    }

    /**
     * Copies strings into descriptors in two passes, where the last assignment to a slot decides
     * its value. It also sets up classes, which bootstrap reads for field descriptors, so it must
     * complete before any wrapper links.
     */
    private static void initDescriptors() {
        // constants[24] is 38, which covers the largest numeric name, "37", that any wrapper
        // passes.
        descriptors = new String[constants[24]];
        descriptors[constants[0]] = strings[constants[25]];
        descriptors[constants[1]] = strings[constants[26]];
        descriptors[constants[2]] = strings[constants[28]];
        descriptors[constants[3]] = strings[constants[30]];
        descriptors[constants[4]] = strings[constants[31]];
        descriptors[constants[5]] = strings[constants[33]];
        descriptors[constants[6]] = strings[constants[34]];
        descriptors[constants[7]] = strings[constants[35]];
        descriptors[constants[8]] = strings[constants[32]];
        descriptors[constants[9]] = strings[constants[36]];
        descriptors[constants[10]] = strings[constants[27]];
        descriptors[constants[11]] = strings[constants[37]];
        descriptors[constants[12]] = strings[constants[29]];
        descriptors[constants[13]] = strings[constants[38]];
        descriptors[constants[14]] = strings[constants[24]];
        descriptors[constants[15]] = strings[constants[39]];
        descriptors[constants[16]] = strings[constants[40]];
        descriptors[constants[17]] = strings[constants[41]];
        descriptors[constants[18]] = strings[constants[42]];
        descriptors[constants[19]] = strings[constants[43]];
        descriptors[constants[20]] = strings[constants[44]];
        descriptors[constants[21]] = strings[constants[45]];
        descriptors[constants[22]] = strings[constants[46]];
        descriptors[constants[23]] = strings[constants[47]];
        descriptors[constants[25]] = strings[constants[48]];
        descriptors[constants[26]] = strings[constants[49]];
        descriptors[constants[28]] = strings[constants[50]];
        descriptors[constants[30]] = strings[constants[51]];
        descriptors[constants[31]] = strings[constants[52]];
        descriptors[constants[33]] = strings[constants[53]];
        descriptors[constants[34]] = strings[constants[54]];
        descriptors[constants[35]] = strings[constants[55]];
        descriptors[constants[32]] = strings[constants[56]];
        descriptors[constants[36]] = strings[constants[57]];
        descriptors[constants[27]] = strings[constants[58]];
        descriptors[constants[37]] = strings[constants[59]];
        descriptors[constants[29]] = strings[constants[60]];
        descriptors[constants[38]] = strings[constants[61]];
        // The second pass begins here. Traced through constants, its indices cover 0 to 37 once
        // each, so every slot is written again and bootstrap sees only these values. For example,
        // constants[23] = 23 and constants[25] = 24, so descriptors[23] ends up holding
        // strings[24].
        descriptors[constants[23]] = strings[constants[25]];
        descriptors[constants[21]] = strings[constants[26]];
        descriptors[constants[27]] = strings[constants[28]];
        descriptors[constants[29]] = strings[constants[30]];
        descriptors[constants[26]] = strings[constants[31]];
        descriptors[constants[32]] = strings[constants[33]];
        descriptors[constants[17]] = strings[constants[34]];
        descriptors[constants[8]] = strings[constants[35]];
        // descriptors[0], the slot named by the "0" wrappers, takes strings[32] here, since
        // constants[0] = 0 and constants[32] = 32.
        descriptors[constants[0]] = strings[constants[32]];
        descriptors[constants[2]] = strings[constants[36]];
        descriptors[constants[1]] = strings[constants[27]];
        descriptors[constants[19]] = strings[constants[37]];
        descriptors[constants[16]] = strings[constants[29]];
        descriptors[constants[7]] = strings[constants[38]];
        descriptors[constants[22]] = strings[constants[24]];
        descriptors[constants[30]] = strings[constants[39]];
        descriptors[constants[12]] = strings[constants[40]];
        descriptors[constants[13]] = strings[constants[41]];
        descriptors[constants[14]] = strings[constants[42]];
        descriptors[constants[28]] = strings[constants[43]];
        descriptors[constants[35]] = strings[constants[44]];
        descriptors[constants[20]] = strings[constants[45]];
        descriptors[constants[4]] = strings[constants[46]];
        descriptors[constants[5]] = strings[constants[47]];
        descriptors[constants[3]] = strings[constants[48]];
        descriptors[constants[31]] = strings[constants[49]];
        descriptors[constants[34]] = strings[constants[50]];
        descriptors[constants[33]] = strings[constants[51]];
        descriptors[constants[11]] = strings[constants[52]];
        descriptors[constants[6]] = strings[constants[53]];
        // constants[38] = 37, so this fills descriptors[37], the slot named by the descriptor-37
        // wrappers.
        descriptors[constants[38]] = strings[constants[54]];
        descriptors[constants[15]] = strings[constants[55]];
        descriptors[constants[18]] = strings[constants[56]];
        descriptors[constants[9]] = strings[constants[57]];
        descriptors[constants[37]] = strings[constants[58]];
        descriptors[constants[36]] = strings[constants[59]];
        descriptors[constants[10]] = strings[constants[60]];
        descriptors[constants[25]] = strings[constants[61]];
        // constants[1] = 1, so classes has a single slot.
        classes = new Class[constants[1]];
        // Index 0 is the only field type a field descriptor can name. site$120 and site$128, both
        // typed ()CloudText.ClickEventType, are the wrappers whose result has this type.
        classes[constants[0]] = CloudText.ClickEventType.class;
    }

    /**
     * Resolves one call site. The numeric name selects a descriptor, which is split into class
     * name, member name, type part and kind part, and the kind decides which Lookup method makes
     * the handle. The lookup comes from the wrapper, so access is checked as FriendAddAction. The
     * type argument does not steer the choice; Linkage.site compares it with the handle's type
     * afterwards.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodClassString, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // strings[23] is the separator; for name "37" this splits descriptors[37]. Parts 0 to
            // 3 must exist, or the array access throws and the method returns null.
            String[] methodClassStringParts = descriptors[Integer.parseInt(methodClassString)].split(strings[constants[23]]);
            // Class.forName with one argument uses this class's loader and initializes the named
            // class if needed.
            Class<?> methodClass = Class.forName(methodClassStringParts[constants[0]]);
            String methodName = methodClassStringParts[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters, not its text. Length 0 or 1 means static method,
            // 2 virtual method, 3 getter, 4 static getter, 5 setter, and anything longer static
            // setter, because constants[2] to constants[5] are 2 to 5.
            int methodType = methodClassStringParts[constants[3]].length();
            if (methodType <= constants[2]) {
                // For methods, part 2 is a JVM method descriptor resolved with this class's
                // loader. With findVirtual the receiver is not in it, but the handle takes the
                // receiver first: a no-argument String method on APIPlayer yields
                // (APIPlayer)String.
                MethodType desc = MethodType.fromMethodDescriptorString(
                        methodClassStringParts[constants[2]],
                        FriendAddAction.class.getClassLoader());
                if (methodType == constants[2]) {
                    methodHandle = lookup.findVirtual(methodClass, methodName, desc);
                } else {
                    methodHandle = lookup.findStatic(methodClass, methodName, desc);
                }
            } else {
                // For fields, part 2 is instead a decimal index into classes; with one entry, only
                // "0" resolves.
                Class fieldType = classes[Integer.parseInt(methodClassStringParts[constants[2]])];
                if (methodType == constants[3]) {
                    methodHandle = lookup.findGetter(methodClass, methodName, fieldType);
                } else if (methodType == constants[4]) {
                    methodHandle = lookup.findStaticGetter(methodClass, methodName, fieldType);
                } else if (methodType == constants[5]) {
                    methodHandle = lookup.findSetter(methodClass, methodName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(methodClass, methodName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, which is what lets a Linkage cell cache
            // it permanently.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Any failure, such as a bad descriptor, a bad number or a missing member, is printed
            // and becomes a null result. Linkage.site then rejects null as not a CallSite and
            // raises BootstrapMethodError, which the wrapper stores.
            e.printStackTrace();
        }
        return null;
    }

    // decrypt blowfish with key
    private static String decryptBlowfish(String s, String key) {
        // Same steps as decryptDes but with Blowfish, which accepts variable key lengths, so the
        // whole 16-byte MD5 digest serves as the key.
        try {
            SecretKeySpec desKey = new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(
                            key
                                    .getBytes(StandardCharsets.UTF_8)
                    ),
                    "Blowfish"
            );
            Cipher c = Cipher.getInstance("Blowfish");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            c.init(constants[2], desKey);
            return new String(c.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are printed, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public FriendAddAction(APIPlayer apiPlayer, String targetName, APIPlayer targetApiPlayer) {
        super(apiPlayer, targetName, targetApiPlayer);
    }

    /**
     * Runs up to seven guards in order. The first that fires either passes a LanguagePerformer to
     * descriptor 4 or, for the sixth, runs a FriendAcceptAction, and then returns, so the later
     * steps run only when every guard passes. Two players recur: the one from descriptor 0 and the
     * one from descriptor 7, both read off this action. Arguments evaluate left to right and
     * innermost first, so cells link in that order on a first run, and a link failure anywhere
     * aborts perform with the stored error.
     */
    @Override
    public void perform() {
        // First guard. Descriptor 3 tests two strings: the descriptor-1 string of the descriptor-0
        // player and the descriptor-2 string of this action. Evaluation order is site$2, site$1,
        // site$3, then site$0.
        if (site$0(site$1(site$2(this)), site$3(this))) {
            // Hands the descriptor-0 player and a LanguagePerformer lambda to descriptor 4; the
            // lambda's body runs only when that target calls it. The body starts a
            // LanguageChatMessage.Builder from strings[21] via descriptor 30 and joins a fresh
            // PlayerText carrying strings[22]. It then runs descriptors 34 to 37, with this action
            // as the placeholder collection and the descriptor-0 player, and returns the
            // LanguageKey.
            site$4(site$5(this),
                    () -> site$6(site$7(site$8(site$9(site$10(site$11(strings[constants[21]]),
                    site$12(site$13(new PlayerText()), strings[constants[22]]))), this), site$14(this))));
            return;
        }
        // Second guard: the same descriptor-3 test, but the first operand is the descriptor-5
        // string of the descriptor-0 player instead of its descriptor-1 string.
        if (site$15(site$16(site$17(this)), site$18(this))) {
            // Same performer chain as the first guard, using strings[19] and strings[20].
            site$19(site$20(this),
                    () -> site$21(site$22(site$23(site$24(site$25(site$26(strings[constants[19]]),
                    site$27(site$28(new PlayerText()), strings[constants[20]]))), this), site$29(this))));
            return;
        }
        // Third guard: fires when descriptor 6, a boolean read off this action alone, is false.
        if (!site$30(this)) {
            // Performer built from strings[17] and strings[18], handed to descriptor 4 with the
            // descriptor-0 player.
            site$31(site$32(this),
                    () -> site$33(site$34(site$35(site$36(site$37(site$38(strings[constants[17]]),
                    site$39(site$40(new PlayerText()), strings[constants[18]]))), this), site$41(this))));
            return;
        }
        // Fourth guard. Descriptor 8 must be true for the descriptor-7 player, and && skips the
        // rest when it is false. The second part fires when descriptor 3 rejects the pair of that
        // player's descriptor-5 string and this action's descriptor-2 string.
        if (site$42(site$43(this)) && !site$44(site$45(site$46(this)), site$47(this))) {
            // Performer from strings[15] and strings[16].
            site$48(site$49(this),
                    () -> site$50(site$51(site$52(site$53(site$54(site$55(strings[constants[15]]),
                    site$56(site$57(new PlayerText()), strings[constants[16]]))), this), site$58(this))));
            return;
        }

        // Fifth guard. Descriptor 9 gets a Friends object from the descriptor-0 player and
        // descriptor 10 a List from it. Descriptor 12 then tests that list against the
        // descriptor-7 player's UUID from descriptor 11.
        if (site$59(site$60(site$61(site$62(this))), site$63(site$64(this)))) {
            // Performer from strings[13] and strings[14].
            site$65(site$66(this),
                    () -> site$67(site$68(site$69(site$70(site$71(site$72(strings[constants[13]]),
                    site$73(site$74(new PlayerText()), strings[constants[14]]))), this), site$75(this))));
            return;
        }

        // Sixth guard: the same descriptor-12 test, but on the list that descriptor 13 returns
        // from the descriptor-0 player's Friends.
        if (site$76(site$77(site$78(site$79(this))), site$80(site$81(this)))) {
            // The arguments are the descriptor-0 player, the descriptor-7 player's descriptor-5
            // string and the descriptor-7 player, in the order FriendAcceptAction's constructor
            // takes them.
            FriendAcceptAction acceptFriendAction = new FriendAcceptAction(
                    site$82(this),
                    site$83(site$84(this)),
                    site$85(this)
            );
            // Descriptor 14 takes the new FriendAcceptAction and returns nothing. This guard
            // passes no performer of its own.
            site$86(acceptFriendAction);
            return;
        }

        // Seventh guard: descriptor 12 again, now on the descriptor-15 list of the descriptor-0
        // player's Friends.
        if (site$87(site$88(site$89(site$90(this))), site$91(site$92(this)))) {
            // Performer from strings[11] and strings[12].
            site$93(site$94(this),
                    () -> site$95(site$96(site$97(site$98(site$99(site$100(strings[constants[11]]),
                    site$101(site$102(new PlayerText()), strings[constants[12]]))), this), site$103(this))));
            return;
        }

        // Reached only when no guard fired. Descriptor 16 takes the same descriptor-15 list the
        // seventh guard tested, together with the descriptor-7 player's UUID; its boolean result
        // is discarded.
        site$104(site$105(site$106(site$107(this))), site$108(site$109(this)));

        // Mirror of the previous call with the roles swapped. The descriptor-13 list comes from
        // the descriptor-7 player's Friends and the UUID from the descriptor-0 player; the result
        // is again discarded.
        site$110(site$111(site$112(site$113(this))), site$114(site$115(this)));

        // The CloudText block runs only when descriptor 17 is true for the descriptor-7 player.
        // The two descriptor-25 calls at the end run either way.
        if (site$116(site$117(this))) {

            // Starts from strings[0]. Descriptor 18 then applies strings[1], and the CloudText it
            // returns is discarded, so only its effect on textComponent matters.
            CloudText textComponent = new CloudText(strings[constants[0]]);
            site$118(textComponent, strings[constants[1]]);
            // Descriptor 22 takes the click event type from descriptor 19 and a String finished by
            // descriptor 21. That String comes from two descriptor-20 calls on a new
            // StringBuilder: strings[2] first, then the descriptor-0 player's descriptor-5 string.
            site$119(textComponent, site$120(),
                    site$121(site$122(site$123(new StringBuilder(), strings[constants[2]]),
                    site$124(site$125(this)))));

            // Built the same way as textComponent, from strings[3], strings[4] and strings[5].
            CloudText cancelText = new CloudText(strings[constants[3]]);
            site$126(cancelText, strings[constants[4]]);
            site$127(cancelText, site$128(),
                    site$129(site$130(site$131(new StringBuilder(), strings[constants[5]]),
                    site$132(site$133(this)))));

            // A plain text from strings[6]; it gets no click event.
            CloudText separator = new CloudText(strings[constants[6]]);

            // The two descriptor-23 calls chain the three texts: cancelText is joined to separator
            // first, then separator to textComponent.
            site$134(separator, cancelText);

            site$135(textComponent, separator);

            // Descriptor 24 takes the descriptor-7 player and a Consumer<ICloudPlayer>. The body
            // runs whenever that target calls it, possibly after perform has returned. It captures
            // textComponent, so that local must stay effectively final.
            site$136(site$137(this), cloudPlayer -> {

                // Inside the consumer, the descriptor-0 player is first handed to descriptor 4
                // with a performer built from strings[9] and strings[10].
                site$138(site$139(this),
                        () -> site$140(site$141(site$142(site$143(site$144(site$145(strings[constants[9]]),
                        site$146(site$147(new PlayerText()), strings[constants[10]]))), this), site$148(this))));

                // Descriptor 27 takes the ICloudPlayer and a String, here the descriptor-26 string
                // of the descriptor-7 player. The returned ICommunicationPromise is ignored, so
                // nothing waits on it.
                site$149(cloudPlayer, site$150(site$151(this)));

                // The String is built by four descriptor-20 calls in this order: strings[7], the
                // descriptor-7 player's descriptor-28 string, the descriptor-0 player's
                // descriptor-1 string, and strings[8]. Descriptor 21 then turns the builder into a
                // String.
                site$152(cloudPlayer,
                        site$153(site$154(site$155(site$156(site$157(new StringBuilder(), strings[constants[7]]),
                        site$158(site$159(this))), site$160(site$161(this))), strings[constants[8]])));

                // Descriptor 29 takes the ICloudPlayer and the assembled textComponent, with the
                // separator and cancelText already chained in.
                site$162(cloudPlayer, textComponent);

                // Ends with the same descriptor-26 string of the descriptor-7 player as the first
                // descriptor-27 call in this consumer.
                site$163(cloudPlayer, site$164(site$165(this)));
            });

        }

        // Descriptor 25 runs on this action with the descriptor-0 player, then with the
        // descriptor-7 player.
        site$166(this, site$167(this));
        site$168(this, site$169(this));

    }

    /**
     * Wrapper for the first guard's descriptor-3 test, typed (String, String)boolean by type$1. It
     * owns cell 0, while every other site$N uses cell N + 1 because cell 1 belongs to handle$0.
     */
    private static boolean site$0(String p0, String p1) {
        // A null cell means this site has not been linked yet, or another thread is still linking
        // it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site calls bootstrap with this class's lookup, name "3" and type$1, then
                // checks the result. keep stores it only if the cell is still empty, so when two
                // threads race, both continue with whichever result was stored first.
                linked = Linkage.keep(0, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$1()), null);
            } catch (LinkageError error) {
                // A LinkageError, including the BootstrapMethodError that Linkage.site raises, is
                // stored in the cell, so later calls rethrow it instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // get rethrows a stored error. invokeExact needs the call's static types, (String,
            // String)boolean here, to equal the target's type exactly, so changing this method's
            // parameter or return types breaks the call with WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, reaches the caller unchanged through
            // pass.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Handle to the private static bootstrap method, cached in cell 1 and shared by every wrapper.
     * It is found with this class's own lookup, which can see private members.
     */
    private static MethodHandle handle$0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic needs the exact signature, which type$0 supplies.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FriendAddAction.class, "bootstrap", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // findStatic reports failure with checked exceptions; failure maps them to a
                // matching LinkageError so the cell can store them like any other link error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Rethrows a stored error, so a failed lookup makes every wrapper fail from then on.
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the signature bootstrap declares; Linkage.site passes
     * its arguments in this order.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of the descriptor-3 wrappers: two Strings in, a boolean out.
     */
    private static MethodType type$1() {
        Class<?>[] parameters = {String.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2, descriptor 1, (APIPlayer)String: the first operand of the first guard, read off the
     * descriptor-0 player that site$2 returns.
     */
    private static String site$1(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (APIPlayer)String, shared by the descriptor-1, -5, -26 and -28 wrappers.
     */
    private static MethodType type$2() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3, descriptor 0, (FriendAddAction)APIPlayer: yields the descriptor-0 player for the
     * first guard.
     */
    private static APIPlayer site$2(FriendAddAction p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (FriendAddAction)APIPlayer, shared by the descriptor-0 and descriptor-7 wrappers. The
     * numeric name, not the type, decides which player comes back.
     */
    private static MethodType type$3() {
        Class<?>[] parameters = {FriendAddAction.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 4, descriptor 2: a String read off this action, the second operand of the first guard.
     */
    private static String site$3(FriendAddAction p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (FriendAddAction)String, used only by the three descriptor-2 wrappers.
     */
    private static MethodType type$4() {
        Class<?>[] parameters = {FriendAddAction.class};
        return MethodType.methodType(String.class, parameters);
    }



    // Call sites are linked lazily on first use and cached by index in Linkage.cells.
    private static PlayerText site$74(PlayerText param) {
        // Cell 75, descriptor 31, (PlayerText)PlayerText: applied to the fifth guard's fresh
        // PlayerText before site$73 pairs it with strings[14].
        Linkage cell = Linkage.cells.get(75);
        if (cell == null) {
            try { cell = Linkage.keep(75, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage.keep(75, null, error); }
        }
        try { return (PlayerText)((CallSite) cell.get()).getTarget().invokeExact(param); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 76, descriptor 0: the descriptor-0 player given to descriptor 36 in the fifth guard's
     * performer.
     */
    private static APIPlayer site$75(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(76);
        if (cell == null) {
            try { cell = Linkage.keep(76, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(76, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 77, descriptor 12, (List, Object)boolean: the sixth guard's test. The UUID arrives
     * typed as Object, so the call matches type$16 exactly.
     */
    private static boolean site$76(List list, Object value) {
        Linkage cell = Linkage.cells.get(77);
        if (cell == null) {
            try { cell = Linkage.keep(77, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$16()), null); }
            catch (LinkageError error) { cell = Linkage.keep(77, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 78, descriptor 13, (Friends)List: the list the sixth guard tests.
     */
    private static List site$77(Friends friends) {
        Linkage cell = Linkage.cells.get(78);
        if (cell == null) {
            try { cell = Linkage.keep(78, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$17()), null); }
            catch (LinkageError error) { cell = Linkage.keep(78, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 79, descriptor 9, (APIPlayer)Friends: the descriptor-0 player's Friends for the sixth
     * guard.
     */
    private static Friends site$78(APIPlayer player) {
        Linkage cell = Linkage.cells.get(79);
        if (cell == null) {
            try { cell = Linkage.keep(79, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null); }
            catch (LinkageError error) { cell = Linkage.keep(79, null, error); }
        }
        try { return (Friends)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 80, descriptor 0: the player whose Friends the sixth guard reads.
     */
    private static APIPlayer site$79(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(80);
        if (cell == null) {
            try { cell = Linkage.keep(80, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(80, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 81, descriptor 11, (APIPlayer)UUID: the descriptor-7 player's UUID tested by the sixth
     * guard.
     */
    private static UUID site$80(APIPlayer player) {
        Linkage cell = Linkage.cells.get(81);
        if (cell == null) {
            try { cell = Linkage.keep(81, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null); }
            catch (LinkageError error) { cell = Linkage.keep(81, null, error); }
        }
        try { return (UUID)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 82, descriptor 7, (FriendAddAction)APIPlayer: the descriptor-7 player that supplies
     * that UUID.
     */
    private static APIPlayer site$81(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(82);
        if (cell == null) {
            try { cell = Linkage.keep(82, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(82, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 83, descriptor 0: the first argument of the FriendAcceptAction constructor.
     */
    private static APIPlayer site$82(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(83);
        if (cell == null) {
            try { cell = Linkage.keep(83, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(83, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 84, descriptor 5, (APIPlayer)String: the descriptor-7 player's string passed as the
     * second constructor argument.
     */
    private static String site$83(APIPlayer player) {
        Linkage cell = Linkage.cells.get(84);
        if (cell == null) {
            try { cell = Linkage.keep(84, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$2()), null); }
            catch (LinkageError error) { cell = Linkage.keep(84, null, error); }
        }
        try { return (String)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 85, descriptor 7: the player site$83 reads from.
     */
    private static APIPlayer site$84(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(85);
        if (cell == null) {
            try { cell = Linkage.keep(85, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(85, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 86, descriptor 7: the third constructor argument, fetched through its own cell rather
     * than reusing site$84's result.
     */
    private static APIPlayer site$85(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(86);
        if (cell == null) {
            try { cell = Linkage.keep(86, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(86, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 87, descriptor 14, (FriendAcceptAction)void: runs on the action the sixth guard builds.
     * No value comes back, so invokeExact is used as a statement, matching the void type.
     */
    private static void site$86(FriendAcceptAction action) {
        Linkage cell = Linkage.cells.get(87);
        if (cell == null) {
            try { cell = Linkage.keep(87, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$20()), null); }
            catch (LinkageError error) { cell = Linkage.keep(87, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(action); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Void.TYPE is the same Class object as void.class, so this equals the void types built
     * elsewhere.
     */
    private static MethodType type$20() {
        Class[] parameters = new Class[]{FriendAcceptAction.class}; return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 88, descriptor 12: the seventh guard's test.
     */
    private static boolean site$87(List list, Object value) {
        Linkage cell = Linkage.cells.get(88);
        if (cell == null) {
            try { cell = Linkage.keep(88, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$16()), null); }
            catch (LinkageError error) { cell = Linkage.keep(88, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 89, descriptor 15, (Friends)List: the list the seventh guard tests. site$105 links the
     * same descriptor again for the later descriptor-16 call.
     */
    private static List site$88(Friends friends) {
        Linkage cell = Linkage.cells.get(89);
        if (cell == null) {
            try { cell = Linkage.keep(89, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null); }
            catch (LinkageError error) { cell = Linkage.keep(89, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 90, descriptor 9: the Friends of the descriptor-0 player for the seventh guard.
     */
    private static Friends site$89(APIPlayer player) {
        Linkage cell = Linkage.cells.get(90);
        if (cell == null) {
            try { cell = Linkage.keep(90, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null); }
            catch (LinkageError error) { cell = Linkage.keep(90, null, error); }
        }
        try { return (Friends)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 91, descriptor 0: the player feeding site$89.
     */
    private static APIPlayer site$90(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(91);
        if (cell == null) {
            try { cell = Linkage.keep(91, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(91, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 92, descriptor 11: the descriptor-7 player's UUID for the seventh guard.
     */
    private static UUID site$91(APIPlayer player) {
        Linkage cell = Linkage.cells.get(92);
        if (cell == null) {
            try { cell = Linkage.keep(92, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null); }
            catch (LinkageError error) { cell = Linkage.keep(92, null, error); }
        }
        try { return (UUID)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 93, descriptor 7: the player feeding site$91.
     */
    private static APIPlayer site$92(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(93);
        if (cell == null) {
            try { cell = Linkage.keep(93, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(93, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 94, descriptor 4, (APIPlayer, LanguagePerformer)void: takes the seventh guard's
     * performer. This wrapper does not run the performer's body itself.
     */
    private static void site$93(APIPlayer player, LanguagePerformer builder) {
        Linkage cell = Linkage.cells.get(94);
        if (cell == null) {
            try { cell = Linkage.keep(94, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null); }
            catch (LinkageError error) { cell = Linkage.keep(94, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(player, builder); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 95, descriptor 0: the player passed as site$93's first argument.
     */
    private static APIPlayer site$94(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(95);
        if (cell == null) {
            try { cell = Linkage.keep(95, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(95, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 96, descriptor 37, (LanguageBuilder)LanguageKey: the last step of the seventh guard's
     * performer and the value it returns.
     */
    private static LanguageKey site$95(LanguageBuilder builder) {
        Linkage cell = Linkage.cells.get(96);
        if (cell == null) {
            try { cell = Linkage.keep(96, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null); }
            catch (LinkageError error) { cell = Linkage.keep(96, null, error); }
        }
        try { return (LanguageKey)((CallSite) cell.get()).getTarget().invokeExact(builder); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 97, descriptor 36, (PlaceholderProvider, APIPlayer)LanguageBuilder: combines the
     * provider with the descriptor-0 player from site$103.
     */
    private static LanguageBuilder site$96(PlaceholderProvider provider, APIPlayer player) {
        Linkage cell = Linkage.cells.get(97);
        if (cell == null) {
            try { cell = Linkage.keep(97, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null); }
            catch (LinkageError error) { cell = Linkage.keep(97, null, error); }
        }
        try { return (LanguageBuilder)((CallSite) cell.get()).getTarget().invokeExact(provider, player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 98, descriptor 35: passes this action as the PlaceholderCollection.
     */
    private static PlaceholderProvider site$97(PlaceholderProvider provider, PlaceholderCollection collection) {
        Linkage cell = Linkage.cells.get(98);
        if (cell == null) {
            try { cell = Linkage.keep(98, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null); }
            catch (LinkageError error) { cell = Linkage.keep(98, null, error); }
        }
        try { return (PlaceholderProvider)((CallSite) cell.get()).getTarget().invokeExact(provider, collection); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 99, descriptor 34: turns the builder from site$99 into the PlaceholderProvider that
     * site$97 takes.
     */
    private static PlaceholderProvider site$98(LanguageChatMessage.Builder builder) {
        Linkage cell = Linkage.cells.get(99);
        if (cell == null) {
            try { cell = Linkage.keep(99, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null); }
            catch (LinkageError error) { cell = Linkage.keep(99, null, error); }
        }
        try { return (PlaceholderProvider)((CallSite) cell.get()).getTarget().invokeExact(builder); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 100, descriptor 33: takes the builder started from strings[11] and the PlayerText from
     * site$101.
     */
    private static LanguageChatMessage.Builder site$99(LanguageChatMessage.Builder builder, PlayerText text) {
        Linkage cell = Linkage.cells.get(100);
        if (cell == null) {
            try { cell = Linkage.keep(100, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null); }
            catch (LinkageError error) { cell = Linkage.keep(100, null, error); }
        }
        try { return (LanguageChatMessage.Builder)((CallSite) cell.get()).getTarget().invokeExact(builder, text); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 101, descriptor 30, (String)LanguageChatMessage.Builder: starts the seventh guard's
     * chain from strings[11].
     */
    private static LanguageChatMessage.Builder site$100(String key) {
        Linkage cell = Linkage.cells.get(101);
        if (cell == null) {
            try { cell = Linkage.keep(101, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null); }
            catch (LinkageError error) { cell = Linkage.keep(101, null, error); }
        }
        try { return (LanguageChatMessage.Builder)((CallSite) cell.get()).getTarget().invokeExact(key); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 102, descriptor 32, (PlayerText, String)PlayerText: pairs the prepared PlayerText with
     * strings[12].
     */
    private static PlayerText site$101(PlayerText text, String value) {
        Linkage cell = Linkage.cells.get(102);
        if (cell == null) {
            try { cell = Linkage.keep(102, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null); }
            catch (LinkageError error) { cell = Linkage.keep(102, null, error); }
        }
        try { return (PlayerText)((CallSite) cell.get()).getTarget().invokeExact(text, value); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 103, descriptor 31: applied to the new PlayerText before site$101.
     */
    private static PlayerText site$102(PlayerText param) {
        Linkage cell = Linkage.cells.get(103);
        if (cell == null) {
            try { cell = Linkage.keep(103, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage.keep(103, null, error); }
        }
        try { return (PlayerText)((CallSite) cell.get()).getTarget().invokeExact(param); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 104, descriptor 0: the player given to descriptor 36.
     */
    private static APIPlayer site$103(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(104);
        if (cell == null) {
            try { cell = Linkage.keep(104, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(104, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 105, descriptor 16, (List, Object)boolean: the first call after the guards; perform
     * drops its result.
     */
    private static boolean site$104(List list, Object value) {
        Linkage cell = Linkage.cells.get(105);
        if (cell == null) {
            try { cell = Linkage.keep(105, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null); }
            catch (LinkageError error) { cell = Linkage.keep(105, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 106, descriptor 15: the same kind of list the seventh guard tested, again from the
     * descriptor-0 player.
     */
    private static List site$105(Friends friends) {
        Linkage cell = Linkage.cells.get(106);
        if (cell == null) {
            try { cell = Linkage.keep(106, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$17()), null); }
            catch (LinkageError error) { cell = Linkage.keep(106, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 107, descriptor 9: the Friends of the descriptor-0 player.
     */
    private static Friends site$106(APIPlayer player) {
        Linkage cell = Linkage.cells.get(107);
        if (cell == null) {
            try { cell = Linkage.keep(107, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null); }
            catch (LinkageError error) { cell = Linkage.keep(107, null, error); }
        }
        try { return (Friends)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 108, descriptor 0: the player whose Friends site$106 reads.
     */
    private static APIPlayer site$107(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(108);
        if (cell == null) {
            try { cell = Linkage.keep(108, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(108, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 109, descriptor 11: the descriptor-7 player's UUID, widened to Object for site$104.
     */
    private static UUID site$108(APIPlayer player) {
        Linkage cell = Linkage.cells.get(109);
        if (cell == null) {
            try { cell = Linkage.keep(109, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null); }
            catch (LinkageError error) { cell = Linkage.keep(109, null, error); }
        }
        try { return (UUID)((CallSite) cell.get()).getTarget().invokeExact(player); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 110, descriptor 7: the source of that UUID.
     */
    private static APIPlayer site$109(FriendAddAction instance) {
        Linkage cell = Linkage.cells.get(110);
        if (cell == null) {
            try { cell = Linkage.keep(110, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(110, null, error); }
        }
        try { return (APIPlayer)((CallSite) cell.get()).getTarget().invokeExact(instance); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 111, descriptor 16: the second, mirrored call; its result is also dropped.
     */
    private static boolean site$110(List list, Object value) {
        Linkage cell = Linkage.cells.get(111);
        if (cell == null) {
            try { cell = Linkage.keep(111, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$16()), null); }
            catch (LinkageError error) { cell = Linkage.keep(111, null, error); }
        }
        try { return (boolean)((CallSite) cell.get()).getTarget().invokeExact(list, value); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 112, descriptor 13: the list from the descriptor-7 player's Friends.
     */
    private static List site$111(Friends friends) {
        Linkage cell = Linkage.cells.get(112);
        if (cell == null) {
            try { cell = Linkage.keep(112, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$17()), null); }
            catch (LinkageError error) { cell = Linkage.keep(112, null, error); }
        }
        try { return (List)((CallSite) cell.get()).getTarget().invokeExact(friends); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }



    /**
     * Cell 113, descriptor 9: the descriptor-7 player's Friends for site$111.
     */
    private static Friends site$112(APIPlayer player) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            return (Friends) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 114, descriptor 7: the player site$112 reads.
     */
    private static APIPlayer site$113(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 115, descriptor 11: the descriptor-0 player's UUID for site$110.
     */
    private static UUID site$114(APIPlayer player) {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 116, descriptor 0: the source of that UUID.
     */
    private static APIPlayer site$115(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 117, descriptor 17, (APIPlayer)boolean via type$15: decides whether the CloudText block
     * runs.
     */
    private static boolean site$116(APIPlayer player) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 118, descriptor 7: the player descriptor 17 is asked about.
     */
    private static APIPlayer site$117(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 119, descriptor 18, (CloudText, String)CloudText: applies strings[1] to textComponent.
     */
    private static CloudText site$118(CloudText text, String value) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            return (CloudText) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by both descriptor-18 wrappers.
     */
    private static MethodType type$21() {
        Class<?>[] parameters = {CloudText.class, String.class};
        return MethodType.methodType(CloudText.class, parameters);
    }

    /**
     * Cell 120, descriptor 22: gives textComponent a click event type and a String value.
     */
    private static CloudText site$119(CloudText text, CloudText.ClickEventType type, String value) {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            return (CloudText) ((CallSite) linked.get()).getTarget().invokeExact(text, type, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The enum parameter must be exactly CloudText.ClickEventType, matching the declared
     * parameters of site$119 and site$127.
     */
    private static MethodType type$22() {
        Class<?>[] parameters = {CloudText.class, CloudText.ClickEventType.class, String.class};
        return MethodType.methodType(CloudText.class, parameters);
    }

    /**
     * Cell 121, descriptor 19: returns a CloudText.ClickEventType from a target that takes no
     * arguments at all, not even a receiver.
     */
    private static CloudText.ClickEventType site$120() {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (CloudText.ClickEventType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The empty parameter array gives ()CloudText.ClickEventType.
     */
    private static MethodType type$23() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudText.ClickEventType.class, parameters);
    }

    /**
     * Cell 122, descriptor 21, (StringBuilder)String: finishes textComponent's value.
     */
    private static String site$121(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every descriptor-21 wrapper.
     */
    private static MethodType type$24() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 123, descriptor 20, (StringBuilder, String)StringBuilder: takes the builder from
     * site$123 and the descriptor-0 player's descriptor-5 string.
     */
    private static StringBuilder site$122(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every descriptor-20 wrapper.
     */
    private static MethodType type$25() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 124, descriptor 20: the first step, given a new StringBuilder and strings[2].
     */
    private static StringBuilder site$123(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 125, descriptor 5: the descriptor-0 player's string for textComponent's value.
     */
    private static String site$124(APIPlayer player) {
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 126, descriptor 0: the player site$124 reads.
     */
    private static APIPlayer site$125(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 127, descriptor 18: applies strings[4] to cancelText; the result is discarded.
     */
    private static CloudText site$126(CloudText text, String value) {
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
            }
        }
        try {
            return (CloudText) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 128, descriptor 22: the click event for cancelText.
     */
    private static CloudText site$127(CloudText text, CloudText.ClickEventType type, String value) {
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
            }
        }
        try {
            return (CloudText) ((CallSite) linked.get()).getTarget().invokeExact(text, type, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 129, descriptor 19: a second read of the click event type, linked separately from
     * site$120.
     */
    private static CloudText.ClickEventType site$128() {
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
            }
        }
        try {
            return (CloudText.ClickEventType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 130, descriptor 21: finishes cancelText's value.
     */
    private static String site$129(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 131, descriptor 20: takes the descriptor-0 player's string as the second step.
     */
    private static StringBuilder site$130(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage.keep(131, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(131, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 132, descriptor 20: starts cancelText's value with strings[5].
     */
    private static StringBuilder site$131(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage.keep(132, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(132, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 133, descriptor 5: the descriptor-0 player's string for cancelText.
     */
    private static String site$132(APIPlayer player) {
        Linkage linked = Linkage.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage.keep(133, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(133, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 134, descriptor 0: the player site$132 reads.
     */
    private static APIPlayer site$133(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage.keep(134, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(134, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 135, descriptor 23, (CloudText, CloudText)CloudText: joins cancelText to separator; the
     * result is discarded.
     */
    private static CloudText site$134(CloudText text, CloudText other) {
        Linkage linked = Linkage.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage.keep(135, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(135, null, error);
            }
        }
        try {
            return (CloudText) ((CallSite) linked.get()).getTarget().invokeExact(text, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by both descriptor-23 wrappers.
     */
    private static MethodType type$26() {
        Class<?>[] parameters = {CloudText.class, CloudText.class};
        return MethodType.methodType(CloudText.class, parameters);
    }

    /**
     * Cell 136, descriptor 23: joins separator to textComponent, after site$134 has run.
     */
    private static CloudText site$135(CloudText text, CloudText other) {
        Linkage linked = Linkage.cells.get(136);
        if (linked == null) {
            try {
                linked = Linkage.keep(136, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(136, null, error);
            }
        }
        try {
            return (CloudText) ((CallSite) linked.get()).getTarget().invokeExact(text, other);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 137, descriptor 24, (APIPlayer, Consumer)void: hands over the consumer. The raw
     * Consumer in type$27 matches Consumer<ICloudPlayer> because generics are erased.
     */
    private static void site$136(APIPlayer player, Consumer<ICloudPlayer> consumer) {
        Linkage linked = Linkage.cells.get(137);
        if (linked == null) {
            try {
                linked = Linkage.keep(137, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(137, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, consumer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Consumer.class is the erased type, so it matches the parameterized parameter of site$136.
     */
    private static MethodType type$27() {
        Class<?>[] parameters = {APIPlayer.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 138, descriptor 7: the player given to descriptor 24.
     */
    private static APIPlayer site$137(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(138);
        if (linked == null) {
            try {
                linked = Linkage.keep(138, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(138, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 139, descriptor 4: used inside the consumer with a performer built from strings[9] and
     * strings[10].
     */
    private static void site$138(APIPlayer player, LanguagePerformer performer) {
        Linkage linked = Linkage.cells.get(139);
        if (linked == null) {
            try {
                linked = Linkage.keep(139, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(139, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, performer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 140, descriptor 0: the player the consumer hands to descriptor 4.
     */
    private static APIPlayer site$139(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(140);
        if (linked == null) {
            try {
                linked = Linkage.keep(140, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(140, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 141, descriptor 37: the LanguageKey the consumer's performer returns.
     */
    private static LanguageKey site$140(LanguageBuilder builder) {
        Linkage linked = Linkage.cells.get(141);
        if (linked == null) {
            try {
                linked = Linkage.keep(141, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(141, null, error);
            }
        }
        try {
            return (LanguageKey) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 142, descriptor 36: adds the descriptor-0 player from site$148.
     */
    private static LanguageBuilder site$141(PlaceholderProvider provider, APIPlayer player) {
        Linkage linked = Linkage.cells.get(142);
        if (linked == null) {
            try {
                linked = Linkage.keep(142, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(142, null, error);
            }
        }
        try {
            return (LanguageBuilder) ((CallSite) linked.get()).getTarget().invokeExact(provider, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 143, descriptor 35: passes this action as the PlaceholderCollection inside the
     * consumer.
     */
    private static PlaceholderProvider site$142(PlaceholderProvider provider, PlaceholderCollection collection) {
        Linkage linked = Linkage.cells.get(143);
        if (linked == null) {
            try {
                linked = Linkage.keep(143, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(143, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(provider, collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 144, descriptor 34: provider step of the consumer's performer.
     */
    private static PlaceholderProvider site$143(LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(144);
        if (linked == null) {
            try {
                linked = Linkage.keep(144, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(144, null, error);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 145, descriptor 33: joins the strings[9] builder with the PlayerText from site$146.
     */
    private static LanguageChatMessage.Builder site$144(LanguageChatMessage.Builder builder, PlayerText text) {
        Linkage linked = Linkage.cells.get(145);
        if (linked == null) {
            try {
                linked = Linkage.keep(145, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(145, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 146, descriptor 30: starts the consumer's performer chain from strings[9].
     */
    private static LanguageChatMessage.Builder site$145(String key) {
        Linkage linked = Linkage.cells.get(146);
        if (linked == null) {
            try {
                linked = Linkage.keep(146, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(146, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 147, descriptor 32: pairs the PlayerText with strings[10].
     */
    private static PlayerText site$146(PlayerText text, String value) {
        Linkage linked = Linkage.cells.get(147);
        if (linked == null) {
            try {
                linked = Linkage.keep(147, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(147, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 148, descriptor 31: applied to the consumer's fresh PlayerText.
     */
    private static PlayerText site$147(PlayerText text) {
        Linkage linked = Linkage.cells.get(148);
        if (linked == null) {
            try {
                linked = Linkage.keep(148, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(148, null, error);
            }
        }
        try {
            return (PlayerText) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }



    /**
     * Cell 149, descriptor 0: the player for descriptor 36 in the consumer's performer.
     */
    private static APIPlayer site$148(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(149);
        if (linked == null) {
            try {
                linked = Linkage.keep(149, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(149, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 150, descriptor 27, (ICloudPlayer, String)ICommunicationPromise: the first String
     * passed to the ICloudPlayer.
     */
    private static ICommunicationPromise site$149(ICloudPlayer player, String text) {
        Linkage linked = Linkage.cells.get(150);
        if (linked == null) {
            try {
                linked = Linkage.keep(150, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(150, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the three descriptor-27 wrappers.
     */
    private static MethodType type$28() {
        Class<?>[] parameters = {ICloudPlayer.class, String.class};
        return MethodType.methodType(ICommunicationPromise.class, parameters);
    }

    /**
     * Cell 151, descriptor 26: the descriptor-7 player's string for the first descriptor-27 call.
     */
    private static String site$150(APIPlayer player) {
        Linkage linked = Linkage.cells.get(151);
        if (linked == null) {
            try {
                linked = Linkage.keep(151, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(151, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 152, descriptor 7: the player site$150 reads.
     */
    private static APIPlayer site$151(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(152);
        if (linked == null) {
            try {
                linked = Linkage.keep(152, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(152, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 153, descriptor 27: passes the String assembled from four parts.
     */
    private static ICommunicationPromise site$152(ICloudPlayer player, String text) {
        Linkage linked = Linkage.cells.get(153);
        if (linked == null) {
            try {
                linked = Linkage.keep(153, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(153, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 154, descriptor 21: turns the four-part builder into that String.
     */
    private static String site$153(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(154);
        if (linked == null) {
            try {
                linked = Linkage.keep(154, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(154, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 155, descriptor 20: the fourth and last step, adding strings[8].
     */
    private static StringBuilder site$154(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(155);
        if (linked == null) {
            try {
                linked = Linkage.keep(155, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(155, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 156, descriptor 20: the third step, the descriptor-0 player's descriptor-1 string.
     */
    private static StringBuilder site$155(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(156);
        if (linked == null) {
            try {
                linked = Linkage.keep(156, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(156, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 157, descriptor 20: the second step, the descriptor-7 player's descriptor-28 string.
     */
    private static StringBuilder site$156(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(157);
        if (linked == null) {
            try {
                linked = Linkage.keep(157, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(157, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 158, descriptor 20: the first step, a new StringBuilder with strings[7].
     */
    private static StringBuilder site$157(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(158);
        if (linked == null) {
            try {
                linked = Linkage.keep(158, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(158, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 159, descriptor 28, (APIPlayer)String: used only here, for the second part of the
     * four-part String.
     */
    private static String site$158(APIPlayer player) {
        Linkage linked = Linkage.cells.get(159);
        if (linked == null) {
            try {
                linked = Linkage.keep(159, Linkage.site(handle$0(), MethodHandles.lookup(), "28", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(159, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 160, descriptor 7: the player site$158 reads.
     */
    private static APIPlayer site$159(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(160);
        if (linked == null) {
            try {
                linked = Linkage.keep(160, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(160, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 161, descriptor 1: the descriptor-0 player's string for the third part.
     */
    private static String site$160(APIPlayer player) {
        Linkage linked = Linkage.cells.get(161);
        if (linked == null) {
            try {
                linked = Linkage.keep(161, Linkage.site(handle$0(), MethodHandles.lookup(), "1", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(161, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 162, descriptor 0: the player site$160 reads.
     */
    private static APIPlayer site$161(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(162);
        if (linked == null) {
            try {
                linked = Linkage.keep(162, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(162, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 163, descriptor 29, (ICloudPlayer, CloudText)ICommunicationPromise: takes the finished
     * textComponent.
     */
    private static ICommunicationPromise site$162(ICloudPlayer player, CloudText text) {
        Linkage linked = Linkage.cells.get(163);
        if (linked == null) {
            try {
                linked = Linkage.keep(163, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(163, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The second parameter is CloudText rather than String, which separates descriptor 29 from
     * descriptor 27.
     */
    private static MethodType type$29() {
        Class<?>[] parameters = {ICloudPlayer.class, CloudText.class};
        return MethodType.methodType(ICommunicationPromise.class, parameters);
    }

    /**
     * Cell 164, descriptor 27: the last call inside the consumer.
     */
    private static ICommunicationPromise site$163(ICloudPlayer player, String text) {
        Linkage linked = Linkage.cells.get(164);
        if (linked == null) {
            try {
                linked = Linkage.keep(164, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(164, null, error);
            }
        }
        try {
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(player, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 165, descriptor 26: the descriptor-7 player's string for that last call.
     */
    private static String site$164(APIPlayer player) {
        Linkage linked = Linkage.cells.get(165);
        if (linked == null) {
            try {
                linked = Linkage.keep(165, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(165, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 166, descriptor 7: the player site$164 reads.
     */
    private static APIPlayer site$165(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(166);
        if (linked == null) {
            try {
                linked = Linkage.keep(166, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(166, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 167, descriptor 25, (FriendAddAction, APIPlayer)void: the first closing call, with the
     * descriptor-0 player.
     */
    private static void site$166(FriendAddAction action, APIPlayer player) {
        Linkage linked = Linkage.cells.get(167);
        if (linked == null) {
            try {
                linked = Linkage.keep(167, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(167, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by both descriptor-25 wrappers; the action comes first, then the player.
     */
    private static MethodType type$30() {
        Class<?>[] parameters = {FriendAddAction.class, APIPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 168, descriptor 0: the player for site$166.
     */
    private static APIPlayer site$167(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(168);
        if (linked == null) {
            try {
                linked = Linkage.keep(168, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(168, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 169, descriptor 25: the second closing call, with the descriptor-7 player.
     */
    private static void site$168(FriendAddAction action, APIPlayer player) {
        Linkage linked = Linkage.cells.get(169);
        if (linked == null) {
            try {
                linked = Linkage.keep(169, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(169, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 170, descriptor 7: the highest cell in use; Linkage.cells has 171 slots, so this is the
     * last one available.
     */
    private static APIPlayer site$169(FriendAddAction action) {
        Linkage linked = Linkage.cells.get(170);
        if (linked == null) {
            try {
                linked = Linkage.keep(170, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(170, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds either a linked call site or the error its linking raised; the first stored result per cell wins.
    private static void site$4(APIPlayer p0, LanguagePerformer p1) {
        // Cell 5, descriptor 4: the first guard hands the descriptor-0 player and its performer
        // over here.
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try { cell = Linkage.keep(5, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null); }
            catch (LinkageError error) { cell = Linkage.keep(5, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 6, descriptor 0: the player site$4 receives.
     */
    private static APIPlayer site$5(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try { cell = Linkage.keep(6, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(6, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 7, descriptor 37: the LanguageKey the first guard's performer returns.
     */
    private static LanguageKey site$6(LanguageBuilder p0) {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try { cell = Linkage.keep(7, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null); }
            catch (LinkageError error) { cell = Linkage.keep(7, null, error); }
        }
        try { return (LanguageKey) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 8, descriptor 36: adds the descriptor-0 player from site$14.
     */
    private static LanguageBuilder site$7(PlaceholderProvider p0, APIPlayer p1) {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try { cell = Linkage.keep(8, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null); }
            catch (LinkageError error) { cell = Linkage.keep(8, null, error); }
        }
        try { return (LanguageBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 9, descriptor 35: passes this action as the PlaceholderCollection.
     */
    private static PlaceholderProvider site$8(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try { cell = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null); }
            catch (LinkageError error) { cell = Linkage.keep(9, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 10, descriptor 34: provider step of the first guard's performer.
     */
    private static PlaceholderProvider site$9(LanguageChatMessage.Builder p0) {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try { cell = Linkage.keep(10, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null); }
            catch (LinkageError error) { cell = Linkage.keep(10, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 11, descriptor 33: joins the strings[21] builder with the PlayerText.
     */
    private static LanguageChatMessage.Builder site$10(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try { cell = Linkage.keep(11, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null); }
            catch (LinkageError error) { cell = Linkage.keep(11, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 12, descriptor 30: starts the first guard's chain from strings[21].
     */
    private static LanguageChatMessage.Builder site$11(String p0) {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try { cell = Linkage.keep(12, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null); }
            catch (LinkageError error) { cell = Linkage.keep(12, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 13, descriptor 32: pairs the PlayerText with strings[22].
     */
    private static PlayerText site$12(PlayerText p0, String p1) {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try { cell = Linkage.keep(13, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null); }
            catch (LinkageError error) { cell = Linkage.keep(13, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 14, descriptor 31: applied to the first guard's fresh PlayerText.
     */
    private static PlayerText site$13(PlayerText p0) {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try { cell = Linkage.keep(14, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage.keep(14, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 15, descriptor 0: the player for descriptor 36 in the first guard's performer.
     */
    private static APIPlayer site$14(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try { cell = Linkage.keep(15, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(15, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 16, descriptor 3: the second guard's string test.
     */
    private static boolean site$15(String p0, String p1) {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try { cell = Linkage.keep(16, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$1()), null); }
            catch (LinkageError error) { cell = Linkage.keep(16, null, error); }
        }
        try { return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 17, descriptor 5: the descriptor-0 player's string, the first operand of the second
     * guard.
     */
    private static String site$16(APIPlayer p0) {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try { cell = Linkage.keep(17, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$2()), null); }
            catch (LinkageError error) { cell = Linkage.keep(17, null, error); }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 18, descriptor 0: the player site$16 reads.
     */
    private static APIPlayer site$17(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try { cell = Linkage.keep(18, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(18, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 19, descriptor 2: this action's string, the second operand of the second guard.
     */
    private static String site$18(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try { cell = Linkage.keep(19, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$4()), null); }
            catch (LinkageError error) { cell = Linkage.keep(19, null, error); }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 20, descriptor 4: takes the second guard's performer.
     */
    private static void site$19(APIPlayer p0, LanguagePerformer p1) {
        Linkage cell = Linkage.cells.get(20);
        if (cell == null) {
            try { cell = Linkage.keep(20, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null); }
            catch (LinkageError error) { cell = Linkage.keep(20, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 21, descriptor 0: the player passed with that performer.
     */
    private static APIPlayer site$20(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(21);
        if (cell == null) {
            try { cell = Linkage.keep(21, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(21, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 22, descriptor 37: the second guard's returned LanguageKey.
     */
    private static LanguageKey site$21(LanguageBuilder p0) {
        Linkage cell = Linkage.cells.get(22);
        if (cell == null) {
            try { cell = Linkage.keep(22, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null); }
            catch (LinkageError error) { cell = Linkage.keep(22, null, error); }
        }
        try { return (LanguageKey) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 23, descriptor 36: adds the descriptor-0 player from site$29.
     */
    private static LanguageBuilder site$22(PlaceholderProvider p0, APIPlayer p1) {
        Linkage cell = Linkage.cells.get(23);
        if (cell == null) {
            try { cell = Linkage.keep(23, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null); }
            catch (LinkageError error) { cell = Linkage.keep(23, null, error); }
        }
        try { return (LanguageBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 24, descriptor 35: this action as the PlaceholderCollection.
     */
    private static PlaceholderProvider site$23(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage cell = Linkage.cells.get(24);
        if (cell == null) {
            try { cell = Linkage.keep(24, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null); }
            catch (LinkageError error) { cell = Linkage.keep(24, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 25, descriptor 34: provider step of the second guard.
     */
    private static PlaceholderProvider site$24(LanguageChatMessage.Builder p0) {
        Linkage cell = Linkage.cells.get(25);
        if (cell == null) {
            try { cell = Linkage.keep(25, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null); }
            catch (LinkageError error) { cell = Linkage.keep(25, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 26, descriptor 33: joins the strings[19] builder with the PlayerText.
     */
    private static LanguageChatMessage.Builder site$25(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage cell = Linkage.cells.get(26);
        if (cell == null) {
            try { cell = Linkage.keep(26, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null); }
            catch (LinkageError error) { cell = Linkage.keep(26, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 27, descriptor 30: starts the second guard's chain from strings[19].
     */
    private static LanguageChatMessage.Builder site$26(String p0) {
        Linkage cell = Linkage.cells.get(27);
        if (cell == null) {
            try { cell = Linkage.keep(27, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null); }
            catch (LinkageError error) { cell = Linkage.keep(27, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 28, descriptor 32: pairs the PlayerText with strings[20].
     */
    private static PlayerText site$27(PlayerText p0, String p1) {
        Linkage cell = Linkage.cells.get(28);
        if (cell == null) {
            try { cell = Linkage.keep(28, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null); }
            catch (LinkageError error) { cell = Linkage.keep(28, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 29, descriptor 31: applied to the second guard's fresh PlayerText.
     */
    private static PlayerText site$28(PlayerText p0) {
        Linkage cell = Linkage.cells.get(29);
        if (cell == null) {
            try { cell = Linkage.keep(29, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage.keep(29, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 30, descriptor 0: the player for descriptor 36 in the second guard.
     */
    private static APIPlayer site$29(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(30);
        if (cell == null) {
            try { cell = Linkage.keep(30, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(30, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 31, descriptor 6, (FriendAddAction)boolean via type$14: perform negates it for the
     * third guard.
     */
    private static boolean site$30(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(31);
        if (cell == null) {
            try { cell = Linkage.keep(31, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$14()), null); }
            catch (LinkageError error) { cell = Linkage.keep(31, null, error); }
        }
        try { return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 32, descriptor 4: takes the third guard's performer.
     */
    private static void site$31(APIPlayer p0, LanguagePerformer p1) {
        Linkage cell = Linkage.cells.get(32);
        if (cell == null) {
            try { cell = Linkage.keep(32, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null); }
            catch (LinkageError error) { cell = Linkage.keep(32, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 33, descriptor 0: the player passed with that performer.
     */
    private static APIPlayer site$32(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(33);
        if (cell == null) {
            try { cell = Linkage.keep(33, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(33, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 34, descriptor 37: the third guard's returned LanguageKey.
     */
    private static LanguageKey site$33(LanguageBuilder p0) {
        Linkage cell = Linkage.cells.get(34);
        if (cell == null) {
            try { cell = Linkage.keep(34, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null); }
            catch (LinkageError error) { cell = Linkage.keep(34, null, error); }
        }
        try { return (LanguageKey) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 35, descriptor 36: adds the descriptor-0 player from site$41.
     */
    private static LanguageBuilder site$34(PlaceholderProvider p0, APIPlayer p1) {
        Linkage cell = Linkage.cells.get(35);
        if (cell == null) {
            try { cell = Linkage.keep(35, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null); }
            catch (LinkageError error) { cell = Linkage.keep(35, null, error); }
        }
        try { return (LanguageBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 36, descriptor 35: this action as the PlaceholderCollection.
     */
    private static PlaceholderProvider site$35(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage cell = Linkage.cells.get(36);
        if (cell == null) {
            try { cell = Linkage.keep(36, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null); }
            catch (LinkageError error) { cell = Linkage.keep(36, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 37, descriptor 34: provider step of the third guard.
     */
    private static PlaceholderProvider site$36(LanguageChatMessage.Builder p0) {
        Linkage cell = Linkage.cells.get(37);
        if (cell == null) {
            try { cell = Linkage.keep(37, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null); }
            catch (LinkageError error) { cell = Linkage.keep(37, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 38, descriptor 33: joins the strings[17] builder with the PlayerText.
     */
    private static LanguageChatMessage.Builder site$37(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage cell = Linkage.cells.get(38);
        if (cell == null) {
            try { cell = Linkage.keep(38, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null); }
            catch (LinkageError error) { cell = Linkage.keep(38, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 39, descriptor 30: starts the third guard's chain from strings[17].
     */
    private static LanguageChatMessage.Builder site$38(String p0) {
        Linkage cell = Linkage.cells.get(39);
        if (cell == null) {
            try { cell = Linkage.keep(39, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null); }
            catch (LinkageError error) { cell = Linkage.keep(39, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 40, descriptor 32: pairs the PlayerText with strings[18].
     */
    private static PlayerText site$39(PlayerText p0, String p1) {
        Linkage cell = Linkage.cells.get(40);
        if (cell == null) {
            try { cell = Linkage.keep(40, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null); }
            catch (LinkageError error) { cell = Linkage.keep(40, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 41, descriptor 31: applied to the third guard's fresh PlayerText.
     */
    private static PlayerText site$40(PlayerText p0) {
        Linkage cell = Linkage.cells.get(41);
        if (cell == null) {
            try { cell = Linkage.keep(41, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage.keep(41, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 42, descriptor 0: the player for descriptor 36 in the third guard.
     */
    private static APIPlayer site$41(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(42);
        if (cell == null) {
            try { cell = Linkage.keep(42, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(42, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 43, descriptor 8, (APIPlayer)boolean: the first half of the fourth guard; when it is
     * false, cells 45 to 48 are not reached on this run.
     */
    private static boolean site$42(APIPlayer p0) {
        Linkage cell = Linkage.cells.get(43);
        if (cell == null) {
            try { cell = Linkage.keep(43, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$15()), null); }
            catch (LinkageError error) { cell = Linkage.keep(43, null, error); }
        }
        try { return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 44, descriptor 7: the player descriptor 8 is asked about.
     */
    private static APIPlayer site$43(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(44);
        if (cell == null) {
            try { cell = Linkage.keep(44, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(44, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 45, descriptor 3: the fourth guard's string test, negated by perform.
     */
    private static boolean site$44(String p0, String p1) {
        Linkage cell = Linkage.cells.get(45);
        if (cell == null) {
            try { cell = Linkage.keep(45, Linkage.site(handle$0(), MethodHandles.lookup(), "3", type$1()), null); }
            catch (LinkageError error) { cell = Linkage.keep(45, null, error); }
        }
        try { return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 46, descriptor 5: the descriptor-7 player's string for that test.
     */
    private static String site$45(APIPlayer p0) {
        Linkage cell = Linkage.cells.get(46);
        if (cell == null) {
            try { cell = Linkage.keep(46, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$2()), null); }
            catch (LinkageError error) { cell = Linkage.keep(46, null, error); }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 47, descriptor 7: the player site$45 reads.
     */
    private static APIPlayer site$46(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(47);
        if (cell == null) {
            try { cell = Linkage.keep(47, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(47, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 48, descriptor 2: this action's string for that test.
     */
    private static String site$47(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(48);
        if (cell == null) {
            try { cell = Linkage.keep(48, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$4()), null); }
            catch (LinkageError error) { cell = Linkage.keep(48, null, error); }
        }
        try { return (String) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 49, descriptor 4: takes the fourth guard's performer.
     */
    private static void site$48(APIPlayer p0, LanguagePerformer p1) {
        Linkage cell = Linkage.cells.get(49);
        if (cell == null) {
            try { cell = Linkage.keep(49, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null); }
            catch (LinkageError error) { cell = Linkage.keep(49, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 50, descriptor 0: the player passed with that performer.
     */
    private static APIPlayer site$49(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(50);
        if (cell == null) {
            try { cell = Linkage.keep(50, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(50, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 51, descriptor 37: the fourth guard's returned LanguageKey.
     */
    private static LanguageKey site$50(LanguageBuilder p0) {
        Linkage cell = Linkage.cells.get(51);
        if (cell == null) {
            try { cell = Linkage.keep(51, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null); }
            catch (LinkageError error) { cell = Linkage.keep(51, null, error); }
        }
        try { return (LanguageKey) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 52, descriptor 36: adds the descriptor-0 player from site$58.
     */
    private static LanguageBuilder site$51(PlaceholderProvider p0, APIPlayer p1) {
        Linkage cell = Linkage.cells.get(52);
        if (cell == null) {
            try { cell = Linkage.keep(52, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null); }
            catch (LinkageError error) { cell = Linkage.keep(52, null, error); }
        }
        try { return (LanguageBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 53, descriptor 35: this action as the PlaceholderCollection.
     */
    private static PlaceholderProvider site$52(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage cell = Linkage.cells.get(53);
        if (cell == null) {
            try { cell = Linkage.keep(53, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null); }
            catch (LinkageError error) { cell = Linkage.keep(53, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 54, descriptor 34: provider step of the fourth guard.
     */
    private static PlaceholderProvider site$53(LanguageChatMessage.Builder p0) {
        Linkage cell = Linkage.cells.get(54);
        if (cell == null) {
            try { cell = Linkage.keep(54, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null); }
            catch (LinkageError error) { cell = Linkage.keep(54, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 55, descriptor 33: joins the strings[15] builder with the PlayerText.
     */
    private static LanguageChatMessage.Builder site$54(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage cell = Linkage.cells.get(55);
        if (cell == null) {
            try { cell = Linkage.keep(55, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null); }
            catch (LinkageError error) { cell = Linkage.keep(55, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 56, descriptor 30: starts the fourth guard's chain from strings[15].
     */
    private static LanguageChatMessage.Builder site$55(String p0) {
        Linkage cell = Linkage.cells.get(56);
        if (cell == null) {
            try { cell = Linkage.keep(56, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null); }
            catch (LinkageError error) { cell = Linkage.keep(56, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 57, descriptor 32: pairs the PlayerText with strings[16].
     */
    private static PlayerText site$56(PlayerText p0, String p1) {
        Linkage cell = Linkage.cells.get(57);
        if (cell == null) {
            try { cell = Linkage.keep(57, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null); }
            catch (LinkageError error) { cell = Linkage.keep(57, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 58, descriptor 31: applied to the fourth guard's fresh PlayerText.
     */
    private static PlayerText site$57(PlayerText p0) {
        Linkage cell = Linkage.cells.get(58);
        if (cell == null) {
            try { cell = Linkage.keep(58, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$13()), null); }
            catch (LinkageError error) { cell = Linkage.keep(58, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 59, descriptor 0: the player for descriptor 36 in the fourth guard.
     */
    private static APIPlayer site$58(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(59);
        if (cell == null) {
            try { cell = Linkage.keep(59, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(59, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 60, descriptor 12: the fifth guard's list test.
     */
    private static boolean site$59(List p0, Object p1) {
        Linkage cell = Linkage.cells.get(60);
        if (cell == null) {
            try { cell = Linkage.keep(60, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$16()), null); }
            catch (LinkageError error) { cell = Linkage.keep(60, null, error); }
        }
        try { return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 61, descriptor 10, (Friends)List: the only use of descriptor 10, giving the list the
     * fifth guard tests.
     */
    private static List site$60(Friends p0) {
        Linkage cell = Linkage.cells.get(61);
        if (cell == null) {
            try { cell = Linkage.keep(61, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$17()), null); }
            catch (LinkageError error) { cell = Linkage.keep(61, null, error); }
        }
        try { return (List) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 62, descriptor 9: the descriptor-0 player's Friends for the fifth guard.
     */
    private static Friends site$61(APIPlayer p0) {
        Linkage cell = Linkage.cells.get(62);
        if (cell == null) {
            try { cell = Linkage.keep(62, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$18()), null); }
            catch (LinkageError error) { cell = Linkage.keep(62, null, error); }
        }
        try { return (Friends) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 63, descriptor 0: the player site$61 reads.
     */
    private static APIPlayer site$62(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(63);
        if (cell == null) {
            try { cell = Linkage.keep(63, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(63, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 64, descriptor 11: the descriptor-7 player's UUID for the fifth guard.
     */
    private static UUID site$63(APIPlayer p0) {
        Linkage cell = Linkage.cells.get(64);
        if (cell == null) {
            try { cell = Linkage.keep(64, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$19()), null); }
            catch (LinkageError error) { cell = Linkage.keep(64, null, error); }
        }
        try { return (UUID) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 65, descriptor 7: the player site$63 reads.
     */
    private static APIPlayer site$64(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(65);
        if (cell == null) {
            try { cell = Linkage.keep(65, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(65, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 66, descriptor 4: takes the fifth guard's performer.
     */
    private static void site$65(APIPlayer p0, LanguagePerformer p1) {
        Linkage cell = Linkage.cells.get(66);
        if (cell == null) {
            try { cell = Linkage.keep(66, Linkage.site(handle$0(), MethodHandles.lookup(), "4", type$5()), null); }
            catch (LinkageError error) { cell = Linkage.keep(66, null, error); }
        }
        try { ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 67, descriptor 0: the player passed with that performer.
     */
    private static APIPlayer site$66(FriendAddAction p0) {
        Linkage cell = Linkage.cells.get(67);
        if (cell == null) {
            try { cell = Linkage.keep(67, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$3()), null); }
            catch (LinkageError error) { cell = Linkage.keep(67, null, error); }
        }
        try { return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 68, descriptor 37: the fifth guard's returned LanguageKey.
     */
    private static LanguageKey site$67(LanguageBuilder p0) {
        Linkage cell = Linkage.cells.get(68);
        if (cell == null) {
            try { cell = Linkage.keep(68, Linkage.site(handle$0(), MethodHandles.lookup(), "37", type$6()), null); }
            catch (LinkageError error) { cell = Linkage.keep(68, null, error); }
        }
        try { return (LanguageKey) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 69, descriptor 36: adds the descriptor-0 player from site$75.
     */
    private static LanguageBuilder site$68(PlaceholderProvider p0, APIPlayer p1) {
        Linkage cell = Linkage.cells.get(69);
        if (cell == null) {
            try { cell = Linkage.keep(69, Linkage.site(handle$0(), MethodHandles.lookup(), "36", type$7()), null); }
            catch (LinkageError error) { cell = Linkage.keep(69, null, error); }
        }
        try { return (LanguageBuilder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 70, descriptor 35: this action as the PlaceholderCollection.
     */
    private static PlaceholderProvider site$69(PlaceholderProvider p0, PlaceholderCollection p1) {
        Linkage cell = Linkage.cells.get(70);
        if (cell == null) {
            try { cell = Linkage.keep(70, Linkage.site(handle$0(), MethodHandles.lookup(), "35", type$8()), null); }
            catch (LinkageError error) { cell = Linkage.keep(70, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 71, descriptor 34: provider step of the fifth guard.
     */
    private static PlaceholderProvider site$70(LanguageChatMessage.Builder p0) {
        Linkage cell = Linkage.cells.get(71);
        if (cell == null) {
            try { cell = Linkage.keep(71, Linkage.site(handle$0(), MethodHandles.lookup(), "34", type$9()), null); }
            catch (LinkageError error) { cell = Linkage.keep(71, null, error); }
        }
        try { return (PlaceholderProvider) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 72, descriptor 33: joins the strings[13] builder with the PlayerText.
     */
    private static LanguageChatMessage.Builder site$71(LanguageChatMessage.Builder p0, PlayerText p1) {
        Linkage cell = Linkage.cells.get(72);
        if (cell == null) {
            try { cell = Linkage.keep(72, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$10()), null); }
            catch (LinkageError error) { cell = Linkage.keep(72, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 73, descriptor 30: starts the fifth guard's chain from strings[13].
     */
    private static LanguageChatMessage.Builder site$72(String p0) {
        Linkage cell = Linkage.cells.get(73);
        if (cell == null) {
            try { cell = Linkage.keep(73, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$11()), null); }
            catch (LinkageError error) { cell = Linkage.keep(73, null, error); }
        }
        try { return (LanguageChatMessage.Builder) ((CallSite) cell.get()).getTarget().invokeExact(p0); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Cell 74, descriptor 32: pairs the PlayerText with strings[14].
     */
    private static PlayerText site$73(PlayerText p0, String p1) {
        Linkage cell = Linkage.cells.get(74);
        if (cell == null) {
            try { cell = Linkage.keep(74, Linkage.site(handle$0(), MethodHandles.lookup(), "32", type$12()), null); }
            catch (LinkageError error) { cell = Linkage.keep(74, null, error); }
        }
        try { return (PlayerText) ((CallSite) cell.get()).getTarget().invokeExact(p0, p1); }
        catch (Throwable t) { throw Linkage.pass(t); }
    }

    /**
     * Type of the descriptor-4 wrappers. The second parameter is the LanguagePerformer interface
     * itself, so the lambdas perform passes match it exactly.
     */
    private static MethodType type$5() {
        Class[] parameters = new Class[]{APIPlayer.class, LanguagePerformer.class}; return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * (LanguageBuilder)LanguageKey for descriptor 37, whose result is the value each performer
     * lambda returns.
     */
    private static MethodType type$6() {
        Class[] parameters = new Class[]{LanguageBuilder.class}; return MethodType.methodType(LanguageKey.class, parameters);
    }

    /**
     * (PlaceholderProvider, APIPlayer)LanguageBuilder for descriptor 36.
     */
    private static MethodType type$7() {
        Class[] parameters = new Class[]{PlaceholderProvider.class, APIPlayer.class}; return MethodType.methodType(LanguageBuilder.class, parameters);
    }

    /**
     * (PlaceholderProvider, PlaceholderCollection)PlaceholderProvider for descriptor 35, where
     * callers pass this action as the collection.
     */
    private static MethodType type$8() {
        Class[] parameters = new Class[]{PlaceholderProvider.class, PlaceholderCollection.class}; return MethodType.methodType(PlaceholderProvider.class, parameters);
    }

    /**
     * (LanguageChatMessage.Builder)PlaceholderProvider for descriptor 34.
     */
    private static MethodType type$9() {
        Class[] parameters = new Class[]{LanguageChatMessage.Builder.class}; return MethodType.methodType(PlaceholderProvider.class, parameters);
    }

    /**
     * (LanguageChatMessage.Builder, PlayerText)LanguageChatMessage.Builder for descriptor 33.
     */
    private static MethodType type$10() {
        Class[] parameters = new Class[]{LanguageChatMessage.Builder.class, PlayerText.class}; return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
    }

    /**
     * (String)LanguageChatMessage.Builder for descriptor 30, the start of every performer chain.
     */
    private static MethodType type$11() {
        Class[] parameters = new Class[]{String.class}; return MethodType.methodType(LanguageChatMessage.Builder.class, parameters);
    }

    /**
     * (PlayerText, String)PlayerText for descriptor 32.
     */
    private static MethodType type$12() {
        Class[] parameters = new Class[]{PlayerText.class, String.class}; return MethodType.methodType(PlayerText.class, parameters);
    }

    /**
     * (PlayerText)PlayerText for descriptor 31.
     */
    private static MethodType type$13() {
        Class[] parameters = new Class[]{PlayerText.class}; return MethodType.methodType(PlayerText.class, parameters);
    }

    /**
     * (FriendAddAction)boolean, used only by descriptor 6 in site$30.
     */
    private static MethodType type$14() {
        Class[] parameters = new Class[]{FriendAddAction.class}; return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * (APIPlayer)boolean, shared by descriptor 8 and descriptor 17.
     */
    private static MethodType type$15() {
        Class[] parameters = new Class[]{APIPlayer.class}; return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * (List, Object)boolean for descriptors 12 and 16. The second parameter is Object, not UUID,
     * so those wrappers must declare Object too for invokeExact to match.
     */
    private static MethodType type$16() {
        Class[] parameters = new Class[]{List.class, Object.class}; return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * (Friends)List with the raw List, shared by descriptors 10, 13 and 15.
     */
    private static MethodType type$17() {
        Class[] parameters = new Class[]{Friends.class}; return MethodType.methodType(List.class, parameters);
    }

    /**
     * (APIPlayer)Friends for descriptor 9.
     */
    private static MethodType type$18() {
        Class[] parameters = new Class[]{APIPlayer.class}; return MethodType.methodType(Friends.class, parameters);
    }

    /**
     * (APIPlayer)UUID for descriptor 11.
     */
    private static MethodType type$19() {
        Class[] parameters = new Class[]{APIPlayer.class}; return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Static support shared by every wrapper. cells is indexed by wrapper, site runs and checks
     * bootstrap, failure converts reflective exceptions, and pass rethrows without wrapping.
     */
    private static final class Linkage {
        /**
         * 171 slots for cells 0 to 170. A new wrapper needs an unused index, and one above 170
         * needs a larger array, or the AtomicReferenceArray access throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(171);
        /**
         * Typed Object so that handle$0 can keep a MethodHandle in the same kind of cell where
         * wrappers keep CallSites; each reader casts.
         */
        final Object value;
        /**
         * Non-null only when linking failed, in which case value is null.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only on an empty slot, and the return re-reads the slot, so a
         * caller whose result lost a race continues with the winner's value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call instead of returning, so one failed link fails
         * every later call of that wrapper.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are the lookup, the numeric name and the expected MethodType, in bootstrap's
         * parameter order, so index 2 is the expected type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // bootstrap returns null after a failure, which fails this check; the
                // ClassCastException becomes a BootstrapMethodError below.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a handle whose type differs from the wrapper's, for example an
                // Object-returning method for a wrapper typed (APIPlayer)String, so the mismatch
                // surfaces once at link time.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a ReflectiveOperationException from findStatic into a LinkageError that a cell
         * can store.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already attached as the cause is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default when no more specific type matches. The three checks below test
            // unrelated exception classes, so at most one of them replaces it.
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
            // The cause is the original exception, unless that exception has its own cause, which
            // is then used instead.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException at each call site, so the compiler sees no checked
            // exception, and the erased cast lets the original throwable propagate as is. The
            // RuntimeException return type only lets callers write throw Linkage.pass(t); that
            // outer throw is never reached.
            throw (T) thrown;
        }
    }
}
