/*
 * Processes a message held as a String[] of words, passed between a sending APIPlayer and a
 * target, by running perform. perform runs five guard checks in order. When a guard fails, it
 * hands one language message to a linked (APIPlayer, LanguagePerformer) site and returns. When all
 * pass, it hands over two placeholder-based messages whose placeholder value joins the words, then
 * stores a player pair in a HashMap obtained from the module. Almost every outside call goes
 * through a private static helper. On first use the helper links a call site through bootstrap,
 * which reads a descriptor from linkTargets, and caches the result or the LinkageError in its own
 * Linkage cell. The static initializer must build ints first, then strings (sized and indexed
 * through ints), then linkTargets and linkClasses, which copy out of strings.
 */
package net.galrevik.modules.message;

import eu.thesimplecloud.api.service.ICloudService;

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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.PlayerModuleAction;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderContext;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The constructors, perform and the static initializer reach most outside members indirectly
 * through the link helpers below; the exceptions are new PlayerText(), StringBuilder creation and
 * the loop control in perform, which are called directly.
 */
public class MessageAction extends PlayerModuleAction {

    /**
     * Descriptor strings read by bootstrap, one slot per link target. A site name is parsed as a
     * decimal slot index, so site names must be numeric strings within this array's bounds.
     */
    private static String[] linkTargets;
    /**
     * Field types for getter and setter link targets, indexed by the number in a target's third
     * part; initLinkTargets fills only slot 0.
     */
    private static Class[] linkClasses;
    /**
     * Decoded text table, filled once at class initialization. perform takes builder texts,
     * placeholder names and join separators from it, bootstrap takes its split pattern from it,
     * and initLinkTargets copies the raw link descriptors out of it.
     */
    private static String[] strings;
    /**
     * Index constants computed at class initialization; every other static table is sized or
     * indexed through this array, so it must be filled before anything else reads it.
     */
    private static int[] ints;
    static {
        // Order matters: initStrings sizes and indexes its table through ints, and initLinkTargets
        // reads both ints and strings, so swapping these calls would hit a null array during class
        // initialization.
        initInts();
        initStrings();
        initLinkTargets();
    }
    /**
     * Fills the strings table with one decoded value per slot. A slot decoded by decryptDes or
     * decryptDesNamed holds null if decryption fails. A Base64 or key error inside decodeXor is
     * not caught and escapes the class initializer as an ExceptionInInitializerError.
     */
    private static void initStrings() {
        // ints[74] is 0x18 ^ 0x52 = 0x4A = 74, which gives room for the slots addressed through
        // ints[0] to ints[73] below.
        MessageAction.strings = new String[MessageAction.ints[74]];
        // Each slot is addressed through ints rather than by a literal, so the assignment order in
        // this method does not fix the slot a value lands in; ints[36], ints[37] and ints[38] are
        // written out of order below.
        MessageAction.strings[MessageAction.ints[0]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[1]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[2]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[3]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[4]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[5]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[6]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[7]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[8]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[9]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[10]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[11]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[12]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[13]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[14]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[15]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[16]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[17]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[18]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[19]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[20]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[21]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[22]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[23]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[24]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[25]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[26]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[27]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[28]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[29]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[30]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[31]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[32]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[33]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[34]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[35]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[37]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[38]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[36]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[39]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[40]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[41]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[42]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[43]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[44]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[45]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[46]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[47]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[48]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[49]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[50]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[51]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[52]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[53]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[54]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[55]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[56]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[57]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[58]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[59]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[60]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[61]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[62]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[63]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[64]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[65]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[66]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[67]] = decryptDes("", "");
        MessageAction.strings[MessageAction.ints[68]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[69]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[70]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[71]] = decodeXor("", "");
        MessageAction.strings[MessageAction.ints[72]] = decryptDesNamed("", "");
        MessageAction.strings[MessageAction.ints[73]] = decryptDes("", "");
    }
    /**
     * Builds the 75 index constants from constant arithmetic. In the expressions, + and - bind
     * tighter than ^, and ^ binds tighter than the parenthesised groups only where parentheses
     * force it.
     */
    private static void initInts() {
        MessageAction.ints = new int[75];
        // 0x4f ^ 0x1d is 0x52 and 0x7f ^ 0x2d is also 0x52, so 0x52 & ~0x52 yields 0; decodeXor
        // and bootstrap use this as the first index.
        MessageAction.ints[0] = (0x4f ^ 0x1d) & ~(0x7f ^ 0x2d);
        // The length of a one-space literal is 1; the next two lines use the same trick for 2 and
        // 3.
        MessageAction.ints[1] = " ".length();
        MessageAction.ints[2] = "  ".length();
        MessageAction.ints[3] = "   ".length();
        MessageAction.ints[4] = 0x96 ^ 0x92;
        MessageAction.ints[5] = 0x2b ^ 0x2e;
        MessageAction.ints[6] = 0x98 ^ 0x9e;
        // Additive terms group first: 178 + 36 - 25 + 7 = 196 (0xC4) and 4 + 192 - 103 + 102 = 195
        // (0xC3), so the XOR gives 0x07 = 7.
        MessageAction.ints[7] = 178 + 36 - 25 + 7 ^ 4 + 192 - 103 + 102;
        MessageAction.ints[8] = 0x76 ^ 0x7e;
        MessageAction.ints[9] = 0x6a ^ 0x63;
        MessageAction.ints[10] = 0x6a ^ 0x60;
        MessageAction.ints[11] = 0xcf ^ 0xc4;
        MessageAction.ints[12] = 83 + 84 - 104 + 79 ^ 129 + 122 - 124 + 3;
        // XOR associates left to right: 0x39 ^ 0x35 = 0x0C, then 0x0C ^ 1 = 0x0D = 13.
        MessageAction.ints[13] = 0x39 ^ 0x35 ^ " ".length();
        MessageAction.ints[14] = 0xc ^ 0x26 ^ (1 ^ 0x25);
        MessageAction.ints[15] = 0x49 ^ 0x46;
        MessageAction.ints[16] = 0x1c ^ 0xc;
        MessageAction.ints[17] = 0x1c ^ 0xd;
        MessageAction.ints[18] = 0x43 ^ 0x4b ^ (0x77 ^ 0x6d);
        MessageAction.ints[19] = 0x38 ^ 0x2b;
        MessageAction.ints[20] = 0x98 ^ 0x8c;
        MessageAction.ints[21] = 0xab ^ 0x94 ^ (0x8b ^ 0xa1);
        MessageAction.ints[22] = 0x20 ^ 0x4f ^ (0x4b ^ 0x32);
        MessageAction.ints[23] = 0xe4 ^ 0x85 ^ (0xfb ^ 0x8d);
        MessageAction.ints[24] = 0x21 ^ 0x39;
        MessageAction.ints[25] = 0xba ^ 0x85 ^ (0xb7 ^ 0x91);
        MessageAction.ints[26] = 0x4a ^ 0x50;
        MessageAction.ints[27] = 0x66 ^ 0x5a ^ (0x30 ^ 0x17);
        MessageAction.ints[28] = 0x2f ^ 0x33;
        MessageAction.ints[29] = 65 + 126 - 172 + 153 ^ 6 + 98 - -72 + 1;
        MessageAction.ints[30] = 0x8d ^ 0x93;
        MessageAction.ints[31] = 0x94 ^ 0x8b;
        MessageAction.ints[32] = 106 + 127 - 89 + 11 ^ 79 + 114 - 53 + 47;
        MessageAction.ints[33] = 103 + 132 - 162 + 61 ^ 7 + 128 - 57 + 89;
        MessageAction.ints[34] = 0x2a ^ 8;
        MessageAction.ints[35] = 0x4f ^ 0x11 ^ (0x7c ^ 1);
        MessageAction.ints[36] = 0x8a ^ 0xc7 ^ (0xdc ^ 0xb7);
        MessageAction.ints[37] = 0xbf ^ 0x9b;
        MessageAction.ints[38] = 0x26 ^ 3;
        MessageAction.ints[39] = 0x8f ^ 0xa8;
        MessageAction.ints[40] = 0x7e ^ 0x56;
        MessageAction.ints[41] = 124 + 97 - 86 + 4 ^ 160 + 16 - 63 + 49;
        MessageAction.ints[42] = 0x2c ^ 6;
        MessageAction.ints[43] = 0x7d ^ 0xe ^ (0xc2 ^ 0x9a);
        MessageAction.ints[44] = " ".length() ^ (0x1c ^ 0x31);
        MessageAction.ints[45] = 46 + 121 - 131 + 149 ^ 35 + 33 - 42 + 122;
        MessageAction.ints[46] = 39 + 58 - 26 + 102 ^ 0 + 25 - -78 + 28;
        MessageAction.ints[47] = 0x3e ^ 0x11;
        MessageAction.ints[48] = 5 ^ 0x62 ^ (0x3f ^ 0x68);
        MessageAction.ints[49] = 102 + 129 - 77 + 91 ^ 33 + 2 - 32 + 193;
        MessageAction.ints[50] = 0x35 ^ 7;
        MessageAction.ints[51] = 0x43 ^ 0x70;
        MessageAction.ints[52] = 10 + 43 - -116 + 1 ^ 36 + 98 - 52 + 76;
        MessageAction.ints[53] = 0x45 ^ 0x70;
        MessageAction.ints[54] = 0xe7 ^ 0x99 ^ (0x7a ^ 0x32);
        MessageAction.ints[55] = 67 + 118 - 153 + 99 ^ 78 + 99 - 33 + 36;
        MessageAction.ints[56] = 98 + 45 - 96 + 132 ^ 0 + 109 - 38 + 68;
        MessageAction.ints[57] = 0x59 ^ 0x60;
        MessageAction.ints[58] = 0x87 ^ 0xbd;
        MessageAction.ints[59] = 0xdf ^ 0x91 ^ (0x42 ^ 0x37);
        MessageAction.ints[60] = 118 + 59 - 115 + 76 ^ 150 + 179 - 182 + 35;
        MessageAction.ints[61] = 147 + 71 - 170 + 123 ^ 5 + 37 - -61 + 47;
        MessageAction.ints[62] = 0x43 ^ 0x58 ^ (0x7d ^ 0x58);
        MessageAction.ints[63] = 0xbb ^ 0xa3 ^ (0xe5 ^ 0xc2);
        MessageAction.ints[64] = 0x49 ^ 9;
        MessageAction.ints[65] = 74 + 220 - 258 + 202 ^ 44 + 153 - 110 + 88;
        MessageAction.ints[66] = 0xd3 ^ 0x91;
        MessageAction.ints[67] = 207 + 40 - 177 + 181 ^ 75 + 68 - 80 + 121;
        MessageAction.ints[68] = 0xab ^ 0x8e ^ (0xd ^ 0x6c);
        MessageAction.ints[69] = 0x4a ^ 0xf;
        MessageAction.ints[70] = 0xdc ^ 0xbe ^ (0x42 ^ 0x66);
        MessageAction.ints[71] = 0xb6 ^ 0x81 ^ (0xc6 ^ 0xb6);
        MessageAction.ints[72] = 107 + 90 - -3 + 0 ^ 37 + 43 - -37 + 11;
        MessageAction.ints[73] = 0x7f ^ 0x36;
        // This last entry is the size of the strings table and is not used as a slot index in
        // initStrings.
        MessageAction.ints[74] = 0x18 ^ 0x52;
    }
    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(final String str, final String key) {
        // The Base64 bytes are turned into a UTF-8 String before the XOR, so the key is applied
        // per char, not per byte; malformed Base64 throws IllegalArgumentException, which this
        // method does not catch.
        final String s1 = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // Starts at ints[0], which is 0, so the first decoded char uses the first key char.
        int index = MessageAction.ints[0];
        for (final char c : s1.toCharArray()) {
            // The index wraps modulo the key length. For example, a two-char key "ab" over three
            // decoded chars uses a, b, a. An empty key with non-empty input throws
            // ArithmeticException from the modulo.
            sb.append((char)(c ^ charArray[index % charArray.length]));
            ++index;
        }
        return String.valueOf(sb);
    }
    /**
     * Hashes the key text with the named MessageDigest, uses the full digest as the key bytes for
     * the named cipher, and decrypts the Base64 input into a UTF-8 String. Any failure prints a
     * stack trace and returns null, which ends up stored in the strings slot.
     */
    private static String decryptDes(final String str, final String secretKey) {
        try {
            // The digest output is used untruncated, so its length must suit the cipher algorithm
            // named beside it or init will throw.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up for
            // decryption.
            instance.init(MessageAction.ints[2], secretKeySpec);
            // Base64 decoding runs before doFinal, so both malformed Base64 and a bad padding or
            // key end in the catch below.
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Returning null rather than rethrowing lets class initialization continue; a later
            // read of that strings slot sees null instead of text.
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Same steps as decryptDes, but fixed to the DES algorithm with a key cut to 8 bytes; a
     * failure likewise prints a stack trace and yields null.
     */
    private static String decryptDesNamed(final String str, final String secretKey) {
        try {
            // ints[8] is 0x76 ^ 0x7e = 8, the DES key length in bytes. Arrays.copyOf keeps the
            // first 8 digest bytes and would pad a shorter digest with zero bytes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), MessageAction.ints[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode ints[2] is 2, Cipher.DECRYPT_MODE, as in decryptDes.
            instance.init(MessageAction.ints[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The word array is stored as the exact reference handed to either constructor, so later
     * changes to the caller's array are visible here.
     */
    public final String[] message;

    /**
     * Builds an action aimed at a known target player. The String passed up to the super
     * constructor comes from the linked (APIPlayer) to String site applied to the target.
     */
    public MessageAction(APIPlayer apiPlayer, APIPlayer targetApiPlayer, String[] message) {
        // resolveServerName is static, so it can run as a super argument before this object
        // exists; a linking failure thrown there aborts construction.
        super(apiPlayer, resolveServerName(targetApiPlayer), targetApiPlayer);
        this.message = message;
    }

    /**
     * Builds an action from a target name only; the super constructor gets the name as given and a
     * null target player.
     */
    public MessageAction(APIPlayer apiPlayer, String targetName, String[] message) {
        super(apiPlayer, targetName, null);
        this.message = message;
    }

    // Link targets are split into owner class, member name, descriptor (or type index) and a kind marker
    // whose length selects the kind of handle to look up.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        // Every exception below is caught and turned into a null return. Linkage.site then rejects
        // null as not a CallSite and throws a BootstrapMethodError, which the calling helper
        // caches as its link failure.
        try {
            // String.split treats strings[ints[35]] as a regular expression. Parts 0 to 3 are
            // owner class, member name, descriptor or type index, and kind marker; fewer than four
            // parts throws ArrayIndexOutOfBoundsException into the catch.
            String[] split = linkTargets[Integer.parseInt(siteName)].split(strings[ints[35]]);
            // Class.forName(String) loads the owner through this class's loader and initialises
            // it, so owner static initializers run during linking.
            Class<?> owner = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters, not its characters. For example, a two-character
            // marker gives kind 2.
            int kind = split[ints[3]].length();
            // ints[2] is 2, so kinds 0, 1 and 2 are method links whose third part is a JVM method
            // descriptor.
            if (kind <= ints[2]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible from here.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]],
                        MessageAction.class.getClassLoader());
                // Kind 2 links an instance method. The receiver becomes the handle's first
                // parameter, which is why the helper types put the owner object first.
                if (kind == ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    // Kinds 0 and 1 both link a static method.
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // For field kinds, the third part is a decimal index into linkClasses. Only index
                // 0, String[].class, exists, so any other index throws into the catch.
                Class fieldType = linkClasses[Integer.parseInt(split[ints[2]])];
                if (kind == ints[3]) {
                    // Kind 3, ints[3] = 3, gives an instance field getter that takes the owner
                    // object.
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    // Kind 4, ints[4] = 0x96 ^ 0x92 = 4, gives a static field getter with no
                    // parameters.
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    // Kind 5, ints[5] = 0x2b ^ 0x2e = 5, gives an instance field setter taking the
                    // owner object and the new value.
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    // Any marker longer than five characters falls through to a static field
                    // setter.
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target for good, so each helper's cached site always
            // invokes the handle resolved here.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // The trace is printed here, but the caller only learns of the failure through the
            // null return.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the action. Each guard hands a deferred LanguagePerformer to a linked send site and
     * returns, and only an action that passes every guard reaches the two final sends and the map
     * update.
     */
    @Override
    public void perform() {
        // First guard: an empty word array stops here. Because this is a direct .length read, a
        // null array from the site throws NullPointerException.
        if (getMessageArray(this).length == 0) {
            // The player argument is fetched now, but the lambda's builder chain runs only when
            // the send target invokes the performer, and each call of it builds a fresh
            // PlayerText.
            emptySend(emptySender(this),
                    () -> emptyKey(emptyAppend(emptyBuilder(strings[ints[33]]),
                    emptyTextString(emptyAppendText(emptyNewText(new PlayerText()), strings[ints[34]])))));
            return;
        }
        // Second guard: the linked (MessageAction) to boolean site decides whether processing
        // continues.
        if (!hasMessage(this)) {
            unsetSend(unsetSender(this),
                    () -> unsetKey(unsetAppend(unsetBuilder(strings[ints[31]]),
                    unsetTextString(unsetAppendText(unsetNewText(new PlayerText()), strings[ints[32]])))));
            return;
        }
        // Third guard: two players read from this action through separate cells are compared by an
        // (Object, Object) to boolean site; true stops here.
        if (sameAsSender(selfPlayer(this), selfTarget(this))) {
            selfSend(selfSender(this),
                    () -> selfKey(selfAppend(selfBuilder(strings[ints[29]]),
                    selfTextString(selfAppendText(selfNewText(new PlayerText()), strings[ints[30]])))));
            return;
        }
        // Fourth guard: the player from cell 32 is tested by an (APIPlayer) to boolean site, and
        // false stops here.
        if (!isPlayer(unknownPlayer(this))) {
            unknownSend(unknownSender(this),
                    () -> unknownKey(unknownAppend(unknownBuilder(strings[ints[27]]),
                    unknownTextString(unknownAppendText(unknownNewText(new PlayerText()), strings[ints[28]])))));
            return;
        }
        // Fifth guard: it passes if the module's String setting list contains the service name of
        // the player from cell 47, or if that player's friend list contains the player from cell
        // 52. Only when both tests fail is the error sent, and && skips the friend lookup whenever
        // the setting test passes.
        if (!settingsContains(getSettingList(getSetting(getModule()), strings[ints[0]], String.class),
                getServiceName(getService(deniedCheckSender(this)))) && !friendsContains(getFriendList(getFriends(friendsSender(this))), friendsTarget(this))) {
            deniedSend(deniedSender(this),
                    () -> deniedKey(deniedAppend(deniedBuilder(strings[ints[25]]),
                    deniedTextString(deniedAppendText(deniedNewText(new PlayerText()), strings[ints[26]])))));
            return;
        }
        // Main message: a fresh PlayerText goes through the chain from mainWrapColor out to
        // mainAppendText, consuming strings[ints[14]] to strings[ints[22]] in order. Its text is
        // appended to a builder started from strings[ints[13]], and placeholder strings[ints[23]]
        // is bound to the word-joining lambda. The provider is combined with this action as a
        // PlaceholderCollection and built for the player from cell 95.
        mainSend(mainSender(this),
                () -> mainKey(mainBuild(mainCollect(mainPlaceholder(mainProvider(mainAppend(mainBuilder(strings[ints[13]]),
                mainTextString(mainAppendText(mainAppendLine(mainAppendSpace(mainAppendTag(mainWrapText(mainCopyText(mainAppendValue(mainWrapValue(mainAppendHover(mainAppendClick(mainWrapHover(mainWrapClick(mainWrapExtra(mainAppendExtra(mainWrapBold(mainAppendBold(mainWrapItalic(mainWrapColor(new PlayerText())),
                strings[ints[14]])), strings[ints[15]])))),
                strings[ints[16]]), strings[ints[17]])), strings[ints[18]]))),
                strings[ints[19]]), strings[ints[20]]), strings[ints[21]]),
                strings[ints[22]])))), strings[ints[23]], () -> {
            // Placeholder value: joins the words with strings[ints[24]] between them. It runs
            // whenever the placeholder context is evaluated, so it reads the word array at that
            // moment.
            StringBuilder builder = new StringBuilder();
            String[] parts = mainMessageArray(this);
            int count = parts.length;
            // Starts at ints[0], which is 0, so every part is visited once in array order.
            int i = ints[0];
            while (i < count) {
                String part = parts[i];
                // The separator step is skipped whenever the (String) to boolean site returns true
                // for the builder's current text. With an emptiness test there, ["a", "b"] yields
                // a, separator, b, and a leading "" part adds no separator before the next one.
                if (!mainIsEmpty(mainBuilderString(builder))) {
                    mainAppendStr(builder, strings[ints[24]]);
                }
                // The part itself is always appended, including empty strings.
                mainAppendPart(builder, part);
                i++;
            }
            // The lambda's result is the builder's final text, taken through the (StringBuilder)
            // to String site in cell 94.
            return mainBuilderToString(builder);
        }), this), mainSenderOf(this))));
        // Second message, built the same way but through cells 96 to 130: its builder starts from
        // strings[ints[1]], its chain runs from lastCopyFooter out to lastAppendText over
        // strings[ints[2]] to strings[ints[10]], its placeholder is strings[ints[11]], and it is
        // built for the player from cell 130.
        lastSend(lastSender(this),
                () -> lastKey(lastBuild(lastCollect(lastPlaceholder(lastProvider(lastAppend(lastBuilder(strings[ints[1]]),
                lastTextString(lastAppendText(lastAppendLabel(lastAppendHead(lastAppendTail(lastWrapText(lastCopyText(lastAppendName(lastWrapName(lastAppendDesc(lastAppendTitle(lastWrapTitle(lastWrapSuffix(lastCopySuffix(lastAppendSuffix(lastWrapPrefix(lastAppendPrefix(lastWrapFooter(lastCopyFooter(new PlayerText())),
                strings[ints[2]])), strings[ints[3]])))), strings[ints[4]]),
                strings[ints[5]])), strings[ints[6]]))), strings[ints[7]]),
                strings[ints[8]]), strings[ints[9]]), strings[ints[10]])))),
                strings[ints[11]], () -> {
            // Same join as the main placeholder, but with separator strings[ints[12]] and the
            // cells 124 to 129.
            StringBuilder builder = new StringBuilder();
            String[] parts = lastMessageArray(this);
            int count = parts.length;
            int i = ints[0];
            while (i < count) {
                String part = parts[i];
                if (!lastIsEmpty(lastBuilderString(builder))) {
                    // Here the separator goes through lastAppendPart and the word through
                    // lastAppendSegment, which is the reverse of the helper naming in the main
                    // lambda.
                    lastAppendPart(builder, strings[ints[12]]);
                }
                lastAppendSegment(builder, part);
                i++;
            }
            return lastBuilderToString(builder);
        }), this), lastPlayerOf(this))));
        // Runs only after both sends have returned without throwing: the players from cells 134
        // and 135 go into the HashMap obtained from the module in cell 133, and the site's return
        // value is discarded.
        hashMapPut(moduleMap(currentModule()), lastPlayer(this), lastTarget(this));
    }

    /**
     * Copies link descriptors from strings[ints[36]] to strings[ints[73]] into linkTargets, then
     * sets up linkClasses. It must run after initStrings, because it reads that table.
     */
    private static void initLinkTargets() {
        // Sized by ints[36]; each slot index below is a value from ints, so bootstrap site names
        // must match those values.
        MessageAction.linkTargets = new String[MessageAction.ints[36]];
        MessageAction.linkTargets[MessageAction.ints[22]] = MessageAction.strings[MessageAction.ints[37]];
        MessageAction.linkTargets[MessageAction.ints[0]] = MessageAction.strings[MessageAction.ints[38]];
        MessageAction.linkTargets[MessageAction.ints[8]] = MessageAction.strings[MessageAction.ints[36]];
        MessageAction.linkTargets[MessageAction.ints[15]] = MessageAction.strings[MessageAction.ints[39]];
        MessageAction.linkTargets[MessageAction.ints[30]] = MessageAction.strings[MessageAction.ints[40]];
        MessageAction.linkTargets[MessageAction.ints[31]] = MessageAction.strings[MessageAction.ints[41]];
        MessageAction.linkTargets[MessageAction.ints[24]] = MessageAction.strings[MessageAction.ints[42]];
        MessageAction.linkTargets[MessageAction.ints[27]] = MessageAction.strings[MessageAction.ints[43]];
        MessageAction.linkTargets[MessageAction.ints[35]] = MessageAction.strings[MessageAction.ints[44]];
        MessageAction.linkTargets[MessageAction.ints[19]] = MessageAction.strings[MessageAction.ints[45]];
        MessageAction.linkTargets[MessageAction.ints[29]] = MessageAction.strings[MessageAction.ints[46]];
        MessageAction.linkTargets[MessageAction.ints[21]] = MessageAction.strings[MessageAction.ints[47]];
        MessageAction.linkTargets[MessageAction.ints[17]] = MessageAction.strings[MessageAction.ints[48]];
        MessageAction.linkTargets[MessageAction.ints[33]] = MessageAction.strings[MessageAction.ints[49]];
        MessageAction.linkTargets[MessageAction.ints[6]] = MessageAction.strings[MessageAction.ints[50]];
        MessageAction.linkTargets[MessageAction.ints[14]] = MessageAction.strings[MessageAction.ints[51]];
        MessageAction.linkTargets[MessageAction.ints[1]] = MessageAction.strings[MessageAction.ints[52]];
        MessageAction.linkTargets[MessageAction.ints[3]] = MessageAction.strings[MessageAction.ints[53]];
        MessageAction.linkTargets[MessageAction.ints[32]] = MessageAction.strings[MessageAction.ints[54]];
        MessageAction.linkTargets[MessageAction.ints[5]] = MessageAction.strings[MessageAction.ints[55]];
        MessageAction.linkTargets[MessageAction.ints[25]] = MessageAction.strings[MessageAction.ints[56]];
        MessageAction.linkTargets[MessageAction.ints[4]] = MessageAction.strings[MessageAction.ints[57]];
        MessageAction.linkTargets[MessageAction.ints[18]] = MessageAction.strings[MessageAction.ints[58]];
        MessageAction.linkTargets[MessageAction.ints[9]] = MessageAction.strings[MessageAction.ints[59]];
        MessageAction.linkTargets[MessageAction.ints[34]] = MessageAction.strings[MessageAction.ints[60]];
        MessageAction.linkTargets[MessageAction.ints[12]] = MessageAction.strings[MessageAction.ints[61]];
        MessageAction.linkTargets[MessageAction.ints[13]] = MessageAction.strings[MessageAction.ints[62]];
        MessageAction.linkTargets[MessageAction.ints[28]] = MessageAction.strings[MessageAction.ints[63]];
        MessageAction.linkTargets[MessageAction.ints[2]] = MessageAction.strings[MessageAction.ints[64]];
        MessageAction.linkTargets[MessageAction.ints[11]] = MessageAction.strings[MessageAction.ints[65]];
        MessageAction.linkTargets[MessageAction.ints[7]] = MessageAction.strings[MessageAction.ints[66]];
        MessageAction.linkTargets[MessageAction.ints[16]] = MessageAction.strings[MessageAction.ints[67]];
        MessageAction.linkTargets[MessageAction.ints[38]] = MessageAction.strings[MessageAction.ints[68]];
        MessageAction.linkTargets[MessageAction.ints[26]] = MessageAction.strings[MessageAction.ints[69]];
        MessageAction.linkTargets[MessageAction.ints[20]] = MessageAction.strings[MessageAction.ints[70]];
        MessageAction.linkTargets[MessageAction.ints[23]] = MessageAction.strings[MessageAction.ints[71]];
        MessageAction.linkTargets[MessageAction.ints[37]] = MessageAction.strings[MessageAction.ints[72]];
        MessageAction.linkTargets[MessageAction.ints[10]] = MessageAction.strings[MessageAction.ints[73]];
        // linkClasses is sized by ints[1], which is 1, so it has exactly one slot.
        MessageAction.linkClasses = new Class[MessageAction.ints[1]];
        // ints[0] is 0, so a field link whose third part is "0" gets String[] as its field type.
        MessageAction.linkClasses[MessageAction.ints[0]] = String[].class;
    }

    /**
     * Applies the (APIPlayer) to String site linked in cell 0. Every helper below repeats this
     * pattern: read the cell, link once and cache the outcome, then call the site target with
     * invokeExact.
     */
    private static String resolveServerName(APIPlayer player) {
        // A non-null cell means an earlier call already linked this site, whether it succeeded or
        // failed, and that outcome is reused.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site calls the bootstrap handle with (lookup, name, type), the same
                // three arguments a JVM bootstrap receives, and checks that the returned site's
                // type equals serverNameType().
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverNameType()), null);
            }
            catch (LinkageError error) {
                // Caching the LinkageError makes every later call throw the same error instead of
                // trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the handle exactly. The (String)
            // cast and the APIPlayer argument make up the (APIPlayer)String call type, and
            // removing the cast would raise WrongMethodTypeException.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            // pass rethrows any Throwable unchecked, and throw-ing its declared result tells the
            // compiler this path ends.
            throw Linkage.pass(t);
        }
    }
    /**
     * Resolves and caches, in cell 1, the handle to a static method of this class with the
     * bootstrap signature. Every other helper calls this before linking its own site, so a failure
     * here is rethrown by all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Unlike the call-site cells, this cell stores a MethodHandle, which get() hands
                // back for the cast below.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MessageAction.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup failures become LinkageErrors through Linkage.failure, so all
                // link failures are cached in the same form.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() throws the cached error if the lookup failed, so this method never returns null
        // because of a failure.
        return (MethodHandle)linked.get();
    }
    /**
     * The (Lookup, String, MethodType) to CallSite shape matches bootstrap's parameter list, and
     * findStatic needs it to match exactly.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    /**
     * Call type for the site in cell 0; it has to equal the linked target's type, or Linkage.site
     * throws WrongMethodTypeException.
     */
    private static MethodType serverNameType() {
        return MethodType.methodType(String.class, APIPlayer.class);
    }
    /**
     * Applies the (MessageAction) to String[] site in cell 2; perform tests the result's length
     * before any other step.
     */
    private static String[] getMessageArray(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (String[]) cast belongs to the exact call type, matching messageArrayType().
            return (String[])((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by cells 2, 89 and 124. Each has its own cell, so the three may link to different
     * targets even though they share this type.
     */
    private static MethodType messageArrayType() {
        return MethodType.methodType(String[].class, MessageAction.class);
    }
    /**
     * Applies the void (APIPlayer, LanguagePerformer) site in cell 3 for the empty-array guard in
     * perform.
     */
    private static void emptySend(final APIPlayer apiPlayer, final LanguagePerformer languagePerformer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        // No cast here: the call's static return type is void, matching sendType(), and adding a
        // cast would change the exact type.
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(apiPlayer, languagePerformer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by the seven send helpers in cells 3, 12, 23, 33, 53, 61 and 96.
     */
    private static MethodType sendType() {
        return MethodType.methodType(Void.TYPE, APIPlayer.class, LanguagePerformer.class);
    }
    /**
     * Reads an APIPlayer from the action through cell 4. It runs before the performer lambda is
     * created, because Java evaluates arguments left to right.
     */
    private static APIPlayer emptySender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type shared by every helper that reads an APIPlayer from a MessageAction, for example
     * cells 4, 21, 22, 95, 134 and 135.
     */
    private static MethodType senderType() {
        return MethodType.methodType(APIPlayer.class, MessageAction.class);
    }
    /**
     * Cell 5 turns the chat builder into the LanguageKey that the first guard's performer returns.
     */
    private static LanguageKey emptyKey(final LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by the key helpers for the five guard messages; the two final messages use
     * keyBuilderType() instead.
     */
    private static MethodType keyType() {
        return MethodType.methodType(LanguageKey.class, LanguageChatMessage.Builder.class);
    }
    /**
     * Cell 6 takes the builder and a String and returns a builder; in the first guard it receives
     * the text of the PlayerText chain.
     */
    private static LanguageChatMessage.Builder emptyAppend(final LanguageChatMessage.Builder builder, final String s) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the (Builder, String) to Builder step used in cells 6, 15, 26, 36, 56, 68 and
     * 103.
     */
    private static MethodType appendBuilderType() {
        return MethodType.methodType(LanguageChatMessage.Builder.class, LanguageChatMessage.Builder.class, String.class);
    }
    /**
     * Cell 7 creates the chat builder for the first guard from strings[ints[33]].
     */
    private static LanguageChatMessage.Builder emptyBuilder(final String s) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the (String) to Builder sites that start each message chain.
     */
    private static MethodType newBuilderType() {
        return MethodType.methodType(LanguageChatMessage.Builder.class, String.class);
    }
    /**
     * Cell 8 converts the first guard's PlayerText into the String handed to emptyAppend.
     */
    private static String emptyTextString(final PlayerText playerText) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(playerText);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared by the PlayerText to String step of all seven chains.
     */
    private static MethodType textStringType() {
        return MethodType.methodType(String.class, PlayerText.class);
    }
    /**
     * Cell 9 applies strings[ints[34]] to the first guard's PlayerText.
     */
    private static PlayerText emptyAppendText(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for (PlayerText, String) to PlayerText steps; many chain cells share it, including
     * 9, 71 and 106.
     */
    private static MethodType appendTextType() {
        return MethodType.methodType(PlayerText.class, PlayerText.class, String.class);
    }
    /**
     * Cell 10 is the first step on the fresh PlayerText created inside the first guard's lambda.
     */
    private static PlayerText emptyNewText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for one-argument PlayerText steps, including every Wrap and Copy cell in the two
     * final chains.
     */
    private static MethodType newTextType() {
        return MethodType.methodType(PlayerText.class, PlayerText.class);
    }
    /**
     * Cell 11 gives the boolean for the second guard; false sends that guard's message and ends
     * perform.
     */
    private static boolean hasMessage(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasMessageType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Boolean.TYPE is primitive boolean, which is why the call site casts to (boolean) and not to
     * Boolean.
     */
    private static MethodType hasMessageType() {
        return MethodType.methodType(Boolean.TYPE, MessageAction.class);
    }
    /**
     * Send site for the second guard, cell 12.
     */
    private static void unsetSend(final APIPlayer apiPlayer, final LanguagePerformer languagePerformer) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(apiPlayer, languagePerformer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Reads the second guard's receiving player through cell 13.
     */
    private static APIPlayer unsetSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 14 finishes the second guard's builder into its LanguageKey.
     */
    private static LanguageKey unsetKey(final LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 15 appends the second guard's PlayerText string to its builder.
     */
    private static LanguageChatMessage.Builder unsetAppend(final LanguageChatMessage.Builder builder, final String s) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 16 starts the second guard's builder from strings[ints[31]].
     */
    private static LanguageChatMessage.Builder unsetBuilder(final String s) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 17 converts the second guard's PlayerText to a String.
     */
    private static String unsetTextString(final PlayerText playerText) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(playerText);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 18 applies strings[ints[32]] to the second guard's PlayerText.
     */
    private static PlayerText unsetAppendText(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 19 is the first step on the second guard's fresh PlayerText.
     */
    private static PlayerText unsetNewText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 20 compares two values typed as Object, so the APIPlayer arguments in perform widen to
     * match equalsType() exactly.
     */
    private static boolean sameAsSender(final Object o, final Object o2) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The parameters are Object, not APIPlayer, so callers must pass Object-typed expressions; an
     * APIPlayer argument widens at the call.
     */
    private static MethodType equalsType() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
    }
    /**
     * Left operand of the third guard's comparison, read through cell 21.
     */
    private static APIPlayer selfPlayer(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Right operand of the third guard's comparison, read through cell 22.
     */
    private static APIPlayer selfTarget(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Send site for the third guard, cell 23.
     */
    private static void selfSend(final APIPlayer apiPlayer, final LanguagePerformer languagePerformer) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(apiPlayer, languagePerformer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Reads the third guard's receiving player through cell 24, separately from the two compared
     * players.
     */
    private static APIPlayer selfSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 25 finishes the third guard's builder into its LanguageKey.
     */
    private static LanguageKey selfKey(final LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 26 appends the third guard's PlayerText string to its builder.
     */
    private static LanguageChatMessage.Builder selfAppend(final LanguageChatMessage.Builder builder, final String s) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 27 starts the third guard's builder from strings[ints[29]].
     */
    private static LanguageChatMessage.Builder selfBuilder(final String s) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 28 converts the third guard's PlayerText to a String.
     */
    private static String selfTextString(final PlayerText playerText) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(playerText);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 29 applies strings[ints[30]] to the third guard's PlayerText.
     */
    private static PlayerText selfAppendText(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 30 is the first step on the third guard's fresh PlayerText.
     */
    private static PlayerText selfNewText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 31 tests the player given by unknownPlayer; false triggers the fourth guard.
     */
    private static boolean isPlayer(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isPlayerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the (APIPlayer) to boolean test in cell 31.
     */
    private static MethodType isPlayerType() {
        return MethodType.methodType(Boolean.TYPE, APIPlayer.class);
    }
    /**
     * Cell 32 supplies the player that the fourth guard tests.
     */
    private static APIPlayer unknownPlayer(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Send site for the fourth guard, cell 33.
     */
    private static void unknownSend(final APIPlayer apiPlayer, final LanguagePerformer languagePerformer) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(apiPlayer, languagePerformer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Reads the fourth guard's receiving player through cell 34.
     */
    private static APIPlayer unknownSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 35 finishes the fourth guard's builder into its LanguageKey.
     */
    private static LanguageKey unknownKey(final LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 36 appends the fourth guard's PlayerText string to its builder.
     */
    private static LanguageChatMessage.Builder unknownAppend(final LanguageChatMessage.Builder builder, final String s) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 37 starts the fourth guard's builder from strings[ints[27]].
     */
    private static LanguageChatMessage.Builder unknownBuilder(final String s) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 38 converts the fourth guard's PlayerText to a String.
     */
    private static String unknownTextString(final PlayerText playerText) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(playerText);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 39 applies strings[ints[28]] to the fourth guard's PlayerText.
     */
    private static PlayerText unknownAppendText(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 40 is the first step on the fourth guard's fresh PlayerText.
     */
    private static PlayerText unknownNewText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 41 tests whether the raw setting list holds the service name. Its true result is enough
     * for the fifth guard to pass without the friend lookup.
     */
    private static boolean settingsContains(final List list, final Object o) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Raw List and Object parameters, shared with friendsContains in cell 48; the List argument
     * must have static type List for invokeExact.
     */
    private static MethodType containsType() {
        return MethodType.methodType(Boolean.TYPE, List.class, Object.class);
    }
    /**
     * Cell 42 reads a typed list from a ServerSetting by key; perform passes strings[ints[0]] and
     * String.class.
     */
    private static List getSettingList(final ServerSetting serverSetting, final String s, final Class clazz) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingListType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (List)((CallSite)linked.get()).getTarget().invokeExact(serverSetting, s, clazz);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * The Class parameter is raw, matching the raw Class passed in perform.
     */
    private static MethodType settingListType() {
        return MethodType.methodType(List.class, ServerSetting.class, String.class, Class.class);
    }
    /**
     * Cell 43 takes the module's ServerSetting, the first step of the fifth guard's setting test.
     */
    private static ServerSetting getSetting(final MessageModule messageModule) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleSettingType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (ServerSetting)((CallSite)linked.get()).getTarget().invokeExact(messageModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for reading a ServerSetting from a MessageModule.
     */
    private static MethodType moduleSettingType() {
        return MethodType.methodType(ServerSetting.class, MessageModule.class);
    }
    /**
     * Cell 44 has no arguments, so invokeExact() is called with none; it supplies the module for
     * the setting test.
     */
    private static MessageModule getModule() {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", currentModuleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (MessageModule)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * new Class[ints[0]] is a zero-length array, since ints[0] is 0, so the type has no
     * parameters; cells 44 and 133 share it.
     */
    private static MethodType currentModuleType() {
        return MethodType.methodType(MessageModule.class, new Class[MessageAction.ints[0]]);
    }
    /**
     * Cell 45 reads a String from the player's ICloudService, and the setting test looks that
     * String up.
     */
    private static String getServiceName(final ICloudService cloudService) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceNameType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(cloudService);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the ICloudService to String step.
     */
    private static MethodType serviceNameType() {
        return MethodType.methodType(String.class, ICloudService.class);
    }
    /**
     * Cell 46 takes the ICloudService for the player read in cell 47.
     */
    private static ICloudService getService(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serviceType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (ICloudService)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the APIPlayer to ICloudService step.
     */
    private static MethodType serviceType() {
        return MethodType.methodType(ICloudService.class, APIPlayer.class);
    }
    /**
     * Cell 47 gives the player whose service name the setting test uses.
     */
    private static APIPlayer deniedCheckSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 48 checks the friend list for the player from cell 52. It runs only when the setting
     * test fails.
     */
    private static boolean friendsContains(final List list, final Object o) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(list, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 49 extracts a raw List from a Friends object.
     */
    private static List getFriendList(final Friends friends) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", friendListType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (List)((CallSite)linked.get()).getTarget().invokeExact(friends);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the Friends to List step.
     */
    private static MethodType friendListType() {
        return MethodType.methodType(List.class, Friends.class);
    }
    /**
     * Cell 50 looks up the Friends object for the player from cell 51.
     */
    private static Friends getFriends(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", friendsType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (Friends)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the APIPlayer to Friends step.
     */
    private static MethodType friendsType() {
        return MethodType.methodType(Friends.class, APIPlayer.class);
    }
    /**
     * Cell 51 gives the player whose friends are searched.
     */
    private static APIPlayer friendsSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 52 gives the player looked for in that friend list.
     */
    private static APIPlayer friendsTarget(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Send site for the fifth guard, used only when both the setting and friend tests fail.
     */
    private static void deniedSend(final APIPlayer apiPlayer, final LanguagePerformer languagePerformer) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(apiPlayer, languagePerformer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Reads the fifth guard's receiving player through cell 54.
     */
    private static APIPlayer deniedSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 55 finishes the fifth guard's builder into its LanguageKey.
     */
    private static LanguageKey deniedKey(final LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 56 appends the fifth guard's PlayerText string to its builder.
     */
    private static LanguageChatMessage.Builder deniedAppend(final LanguageChatMessage.Builder builder, final String s) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 57 starts the fifth guard's builder from strings[ints[25]].
     */
    private static LanguageChatMessage.Builder deniedBuilder(final String s) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 58 converts the fifth guard's PlayerText to a String.
     */
    private static String deniedTextString(final PlayerText playerText) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(playerText);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 59 applies strings[ints[26]] to the fifth guard's PlayerText.
     */
    private static PlayerText deniedAppendText(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 60 is the first step on the fifth guard's fresh PlayerText.
     */
    private static PlayerText deniedNewText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Send site for the first final message, cell 61; it runs only after all five guards pass.
     */
    private static void mainSend(final APIPlayer apiPlayer, final LanguagePerformer languagePerformer) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(apiPlayer, languagePerformer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 62 gives the player that receives the first final message.
     */
    private static APIPlayer mainSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 63 turns a LanguageBuilder, not a chat builder, into the LanguageKey, because the final
     * messages go through placeholder building first.
     */
    private static LanguageKey mainKey(final LanguageBuilder languageBuilder) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(languageBuilder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type shared by cells 63 and 98.
     */
    private static MethodType keyBuilderType() {
        return MethodType.methodType(LanguageKey.class, LanguageBuilder.class);
    }
    /**
     * Cell 64 builds the first final message from the placeholder provider for the player from
     * cell 95.
     */
    private static LanguageBuilder mainBuild(final PlaceholderProvider placeholderProvider, final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (LanguageBuilder)((CallSite)linked.get()).getTarget().invokeExact(placeholderProvider, apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the (PlaceholderProvider, APIPlayer) to LanguageBuilder step, shared by cells
     * 64 and 99.
     */
    private static MethodType buildType() {
        return MethodType.methodType(LanguageBuilder.class, PlaceholderProvider.class, APIPlayer.class);
    }
    /**
     * Cell 65 combines the provider with a PlaceholderCollection; perform passes this action, so
     * the class must implement PlaceholderCollection for that call to compile.
     */
    private static PlaceholderProvider mainCollect(final PlaceholderProvider placeholderProvider, final PlaceholderCollection placeholderCollection) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(placeholderProvider, placeholderCollection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for adding a PlaceholderCollection to a provider.
     */
    private static MethodType collectType() {
        return MethodType.methodType(PlaceholderProvider.class, PlaceholderProvider.class, PlaceholderCollection.class);
    }
    /**
     * Cell 66 registers a named placeholder whose value comes from the context lambda, which runs
     * later.
     */
    private static PlaceholderProvider mainPlaceholder(final PlaceholderProvider placeholderProvider, final String s, final PlaceholderContext placeholderContext) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", placeholderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(placeholderProvider, s, placeholderContext);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for registering a name with its PlaceholderContext, shared by cells 66 and 101.
     */
    private static MethodType placeholderType() {
        return MethodType.methodType(PlaceholderProvider.class, PlaceholderProvider.class, String.class, PlaceholderContext.class);
    }
    /**
     * Cell 67 converts the finished chat builder into a PlaceholderProvider.
     */
    private static PlaceholderProvider mainProvider(final LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the Builder to PlaceholderProvider step.
     */
    private static MethodType providerType() {
        return MethodType.methodType(PlaceholderProvider.class, LanguageChatMessage.Builder.class);
    }
    /**
     * Cell 68 appends the finished main-chain text to the builder started in cell 69.
     */
    private static LanguageChatMessage.Builder mainAppend(final LanguageChatMessage.Builder builder, final String s) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 69 starts the first final message's builder from strings[ints[13]].
     */
    private static LanguageChatMessage.Builder mainBuilder(final String s) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 70 converts the finished main PlayerText to a String.
     */
    private static String mainTextString(final PlayerText playerText) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(playerText);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Last step of the main chain, applying strings[ints[22]].
     */
    private static PlayerText mainAppendText(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainAppendSpace, applying strings[ints[21]].
     */
    private static PlayerText mainAppendLine(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainAppendTag, applying strings[ints[20]].
     */
    private static PlayerText mainAppendSpace(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainWrapText, applying strings[ints[19]].
     */
    private static PlayerText mainAppendTag(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument main chain step after mainCopyText.
     */
    private static PlayerText mainWrapText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument main chain step after mainAppendValue.
     */
    private static PlayerText mainCopyText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainWrapValue, applying strings[ints[18]].
     */
    private static PlayerText mainAppendValue(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument main chain step after mainAppendHover.
     */
    private static PlayerText mainWrapValue(final PlayerText text) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainAppendClick, applying strings[ints[17]].
     */
    private static PlayerText mainAppendHover(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainWrapHover, applying strings[ints[16]].
     */
    private static PlayerText mainAppendClick(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument main chain step after mainWrapClick.
     */
    private static PlayerText mainWrapHover(final PlayerText text) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument main chain step after mainWrapExtra.
     */
    private static PlayerText mainWrapClick(final PlayerText text) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument main chain step after mainAppendExtra.
     */
    private static PlayerText mainWrapExtra(final PlayerText text) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainWrapBold, applying strings[ints[15]].
     */
    private static PlayerText mainAppendExtra(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument main chain step after mainAppendBold.
     */
    private static PlayerText mainWrapBold(final PlayerText text) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Main chain step after mainWrapItalic, applying strings[ints[14]], the first text argument of
     * the chain.
     */
    private static PlayerText mainAppendBold(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second step of the main chain, applied to mainWrapColor's result.
     */
    private static PlayerText mainWrapItalic(final PlayerText text) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * First step of the main chain, applied to the fresh PlayerText created inside the lambda.
     */
    private static PlayerText mainWrapColor(final PlayerText text) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 89 reads the word array inside the placeholder lambda, so it runs each time the
     * placeholder is evaluated and not when perform starts.
     */
    private static String[] mainMessageArray(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            return (String[])((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 90 is the boolean test that decides whether a separator is added before the next word.
     */
    private static boolean mainIsEmpty(final String s) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", emptyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the (String) to boolean test, shared by cells 90 and 125.
     */
    private static MethodType emptyType() {
        return MethodType.methodType(Boolean.TYPE, String.class);
    }
    /**
     * Cell 91 gives the builder's current text to the separator test.
     */
    private static String mainBuilderString(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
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
     * Call type for StringBuilder to String, used both for the separator test input and for the
     * joined result.
     */
    private static MethodType builderStringType() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }
    /**
     * Cell 92 appends the separator strings[ints[24]] between words.
     */
    private static StringBuilder mainAppendStr(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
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
     * Call type for the (StringBuilder, String) to StringBuilder steps; the lambdas ignore the
     * returned builder and keep using their own.
     */
    private static MethodType appendStringType() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }
    /**
     * Cell 93 appends the word itself.
     */
    private static StringBuilder mainAppendPart(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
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
     * Cell 94 gives the joined text that the main placeholder lambda returns.
     */
    private static String mainBuilderToString(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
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
     * Cell 95 gives the player that the first final message is built for.
     */
    private static APIPlayer mainSenderOf(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Send site for the second final message, cell 96; it runs after mainSend returns.
     */
    private static void lastSend(final APIPlayer apiPlayer, final LanguagePerformer languagePerformer) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(apiPlayer, languagePerformer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 97 gives the player that receives the second final message.
     */
    private static APIPlayer lastSender(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 98 turns the second message's LanguageBuilder into the performer's LanguageKey.
     */
    private static LanguageKey lastKey(final LanguageBuilder languageBuilder) {
        Linkage linked = Linkage.cells.get(98);
        if (linked == null) {
            try {
                linked = Linkage.keep(98, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(98, null, error);
            }
        }
        try {
            return (LanguageKey)((CallSite)linked.get()).getTarget().invokeExact(languageBuilder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 99 builds the second message for the player from cell 130.
     */
    private static LanguageBuilder lastBuild(final PlaceholderProvider placeholderProvider, final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(99);
        if (linked == null) {
            try {
                linked = Linkage.keep(99, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(99, null, error);
            }
        }
        try {
            return (LanguageBuilder)((CallSite)linked.get()).getTarget().invokeExact(placeholderProvider, apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 100 adds this action as PlaceholderCollection to the second provider.
     */
    private static PlaceholderProvider lastCollect(final PlaceholderProvider placeholderProvider, final PlaceholderCollection placeholderCollection) {
        Linkage linked = Linkage.cells.get(100);
        if (linked == null) {
            try {
                linked = Linkage.keep(100, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(100, null, error);
            }
        }
        try {
            return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(placeholderProvider, placeholderCollection);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 101 registers placeholder strings[ints[11]] with the second join lambda.
     */
    private static PlaceholderProvider lastPlaceholder(final PlaceholderProvider placeholderProvider, final String s, final PlaceholderContext placeholderContext) {
        Linkage linked = Linkage.cells.get(101);
        if (linked == null) {
            try {
                linked = Linkage.keep(101, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", placeholderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(101, null, error);
            }
        }
        try {
            return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(placeholderProvider, s, placeholderContext);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 102 turns the second chat builder into a PlaceholderProvider.
     */
    private static PlaceholderProvider lastProvider(final LanguageChatMessage.Builder builder) {
        Linkage linked = Linkage.cells.get(102);
        if (linked == null) {
            try {
                linked = Linkage.keep(102, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(102, null, error);
            }
        }
        try {
            return (PlaceholderProvider)((CallSite)linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 103 appends the finished second-chain text to the builder from cell 104.
     */
    private static LanguageChatMessage.Builder lastAppend(final LanguageChatMessage.Builder builder, final String s) {
        Linkage linked = Linkage.cells.get(103);
        if (linked == null) {
            try {
                linked = Linkage.keep(103, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(103, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 104 starts the second message's builder from strings[ints[1]].
     */
    private static LanguageChatMessage.Builder lastBuilder(final String s) {
        Linkage linked = Linkage.cells.get(104);
        if (linked == null) {
            try {
                linked = Linkage.keep(104, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(104, null, error);
            }
        }
        try {
            return (LanguageChatMessage.Builder)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 105 converts the finished second PlayerText to a String.
     */
    private static String lastTextString(final PlayerText playerText) {
        Linkage linked = Linkage.cells.get(105);
        if (linked == null) {
            try {
                linked = Linkage.keep(105, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(105, null, error);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(playerText);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Last step of the second chain, applying strings[ints[10]].
     */
    private static PlayerText lastAppendText(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(106);
        if (linked == null) {
            try {
                linked = Linkage.keep(106, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(106, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastAppendHead, applying strings[ints[9]].
     */
    private static PlayerText lastAppendLabel(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(107);
        if (linked == null) {
            try {
                linked = Linkage.keep(107, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(107, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastAppendTail, applying strings[ints[8]].
     */
    private static PlayerText lastAppendHead(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(108);
        if (linked == null) {
            try {
                linked = Linkage.keep(108, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(108, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastWrapText, applying strings[ints[7]].
     */
    private static PlayerText lastAppendTail(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(109);
        if (linked == null) {
            try {
                linked = Linkage.keep(109, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(109, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument second chain step after lastCopyText.
     */
    private static PlayerText lastWrapText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(110);
        if (linked == null) {
            try {
                linked = Linkage.keep(110, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(110, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument second chain step after lastAppendName.
     */
    private static PlayerText lastCopyText(final PlayerText text) {
        Linkage linked = Linkage.cells.get(111);
        if (linked == null) {
            try {
                linked = Linkage.keep(111, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(111, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastWrapName, applying strings[ints[6]].
     */
    private static PlayerText lastAppendName(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(112);
        if (linked == null) {
            try {
                linked = Linkage.keep(112, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(112, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument second chain step after lastAppendDesc.
     */
    private static PlayerText lastWrapName(final PlayerText text) {
        Linkage linked = Linkage.cells.get(113);
        if (linked == null) {
            try {
                linked = Linkage.keep(113, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(113, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastAppendTitle, applying strings[ints[5]].
     */
    private static PlayerText lastAppendDesc(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(114);
        if (linked == null) {
            try {
                linked = Linkage.keep(114, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(114, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastWrapTitle, applying strings[ints[4]].
     */
    private static PlayerText lastAppendTitle(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(115);
        if (linked == null) {
            try {
                linked = Linkage.keep(115, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(115, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument second chain step after lastWrapSuffix.
     */
    private static PlayerText lastWrapTitle(final PlayerText text) {
        Linkage linked = Linkage.cells.get(116);
        if (linked == null) {
            try {
                linked = Linkage.keep(116, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(116, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument second chain step after lastCopySuffix.
     */
    private static PlayerText lastWrapSuffix(final PlayerText text) {
        Linkage linked = Linkage.cells.get(117);
        if (linked == null) {
            try {
                linked = Linkage.keep(117, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(117, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument second chain step after lastAppendSuffix.
     */
    private static PlayerText lastCopySuffix(final PlayerText text) {
        Linkage linked = Linkage.cells.get(118);
        if (linked == null) {
            try {
                linked = Linkage.keep(118, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(118, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastWrapPrefix, applying strings[ints[3]].
     */
    private static PlayerText lastAppendSuffix(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(119);
        if (linked == null) {
            try {
                linked = Linkage.keep(119, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(119, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * One-argument second chain step after lastAppendPrefix.
     */
    private static PlayerText lastWrapPrefix(final PlayerText text) {
        Linkage linked = Linkage.cells.get(120);
        if (linked == null) {
            try {
                linked = Linkage.keep(120, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(120, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second chain step after lastWrapFooter, applying strings[ints[2]], the first text argument
     * of this chain.
     */
    private static PlayerText lastAppendPrefix(final PlayerText text, final String s) {
        Linkage linked = Linkage.cells.get(121);
        if (linked == null) {
            try {
                linked = Linkage.keep(121, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(121, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Second step of the second chain, applied to lastCopyFooter's result.
     */
    private static PlayerText lastWrapFooter(final PlayerText text) {
        Linkage linked = Linkage.cells.get(122);
        if (linked == null) {
            try {
                linked = Linkage.keep(122, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(122, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * First step of the second chain, applied to the fresh PlayerText created inside its lambda.
     */
    private static PlayerText lastCopyFooter(final PlayerText text) {
        Linkage linked = Linkage.cells.get(123);
        if (linked == null) {
            try {
                linked = Linkage.keep(123, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newTextType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(123, null, error);
            }
        }
        try {
            return (PlayerText)((CallSite)linked.get()).getTarget().invokeExact(text);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 124 reads the word array each time the second placeholder is evaluated.
     */
    private static String[] lastMessageArray(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(124);
        if (linked == null) {
            try {
                linked = Linkage.keep(124, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(124, null, error);
            }
        }
        try {
            return (String[])((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 125 is the boolean test that decides whether the second join adds a separator.
     */
    private static boolean lastIsEmpty(final String s) {
        Linkage linked = Linkage.cells.get(125);
        if (linked == null) {
            try {
                linked = Linkage.keep(125, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", emptyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(125, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 126 gives the second builder's current text to that test.
     */
    private static String lastBuilderString(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(126);
        if (linked == null) {
            try {
                linked = Linkage.keep(126, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(126, null, error);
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
     * Cell 127 appends the separator strings[ints[12]] in the second join.
     */
    private static StringBuilder lastAppendPart(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(127);
        if (linked == null) {
            try {
                linked = Linkage.keep(127, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(127, null, error);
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
     * Cell 128 appends each word in the second join.
     */
    private static StringBuilder lastAppendSegment(final StringBuilder sb, final String s) {
        Linkage linked = Linkage.cells.get(128);
        if (linked == null) {
            try {
                linked = Linkage.keep(128, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(128, null, error);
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
     * Cell 129 gives the joined text that the second placeholder lambda returns.
     */
    private static String lastBuilderToString(final StringBuilder sb) {
        Linkage linked = Linkage.cells.get(129);
        if (linked == null) {
            try {
                linked = Linkage.keep(129, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(129, null, error);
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
     * Cell 130 gives the player that the second final message is built for.
     */
    private static APIPlayer lastPlayerOf(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(130);
        if (linked == null) {
            try {
                linked = Linkage.keep(130, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(130, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 131 applies the (HashMap, Object, Object) to Object site at the end of perform; the
     * returned Object is discarded there.
     */
    private static Object hashMapPut(final HashMap hashMap, final Object o, final Object o2) {
        Linkage linked = Linkage.cells.get(131);
        if (linked == null) {
            try {
                linked = Linkage.keep(131, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapPutType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(131, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(hashMap, o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Raw HashMap and Object types; perform's APIPlayer arguments widen to Object to match
     * exactly.
     */
    private static MethodType mapPutType() {
        return MethodType.methodType(Object.class, HashMap.class, Object.class, Object.class);
    }
    /**
     * Cell 132 reads the HashMap from the module given by cell 133.
     */
    private static HashMap moduleMap(final MessageModule messageModule) {
        Linkage linked = Linkage.cells.get(132);
        if (linked == null) {
            try {
                linked = Linkage.keep(132, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(132, null, error);
            }
        }
        try {
            return (HashMap)((CallSite)linked.get()).getTarget().invokeExact(messageModule);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Call type for the MessageModule to HashMap step.
     */
    private static MethodType moduleMapType() {
        return MethodType.methodType(HashMap.class, MessageModule.class);
    }
    /**
     * Cell 133 is a no-argument site with the same type as getModule, but it has its own cell and
     * may link elsewhere.
     */
    private static MessageModule currentModule() {
        Linkage linked = Linkage.cells.get(133);
        if (linked == null) {
            try {
                linked = Linkage.keep(133, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", currentModuleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(133, null, error);
            }
        }
        try {
            return (MessageModule)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 134 gives the first object stored by the map step.
     */
    private static APIPlayer lastPlayer(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(134);
        if (linked == null) {
            try {
                linked = Linkage.keep(134, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(134, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Cell 135 gives the second object stored by the map step.
     */
    private static APIPlayer lastTarget(final MessageAction messageAction) {
        Linkage linked = Linkage.cells.get(135);
        if (linked == null) {
            try {
                linked = Linkage.keep(135, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", senderType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(135, null, error);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(messageAction);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is cached and rethrown on each use.
    private static final class Linkage {

        /**
         * One slot per helper cell index, 0 to 135; a helper using an index outside that range
         * would throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * A CallSite for most cells, a MethodHandle for cell 1, and null when linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get() rethrows it on every call.
         */
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(136);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a cell's outcome unless another thread stored one first, and returns whichever
         * outcome is in the slot.
         */
        static Linkage keep(final int i, final Object value, final LinkageError error) {
            // compareAndSet succeeds only while the slot is still null, so when two threads link
            // at once the first stored result wins and later ones are dropped.
            Linkage.cells.compareAndSet(i, null, new Linkage(value, error));
            // Re-reading the slot makes every caller use the stored winner, not its own possibly
            // discarded result.
            return Linkage.cells.get(i);
        }

        /**
         * Returns the linked object, or throws the cached LinkageError, so a failed link fails
         * every call the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls a bootstrap handle with (lookup, name, type) and checks the result the way the JVM
         * checks an invokedynamic bootstrap result.
         */
        static Object site(final MethodHandle bootstrapHandle, final Object... args) {
            try {
                // invokeWithArguments spreads the varargs into the handle's three parameters,
                // adapting types as needed.
                final Object invoke = bootstrapHandle.invokeWithArguments(args);
                // A null or non-CallSite result is rejected here; the ClassCastException is then
                // wrapped in BootstrapMethodError below.
                if (!(invoke instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected MethodType. A target of any other type would break the
                // helper's invokeExact, so it is rejected while linking instead.
                if (!((CallSite)invoke).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invoke;
            }
            catch (Error error) {
                // Errors, including LinkageErrors from nested linking, pass through unwrapped so
                // helpers can cache them as they are.
                throw error;
            }
            catch (Throwable t) {
                // Any other throwable, for example an exception from the bootstrap, becomes a
                // BootstrapMethodError, a LinkageError that the helpers catch and cache.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes a handle whose first parameter is a Lookup with the given arguments, and passes
         * the result through an identity handle for the Class in array[2], which checks that the
         * result fits that class.
         */
        static Object constant(final MethodHandle obj, final Object... array) {
            try {
                // Requires at least two parameters with a Lookup first; any other handle shape
                // throws BootstrapMethodError.
                if (obj.type().parameterCount() >= 2) {
                    if (obj.type().parameterType(0) == MethodHandles.Lookup.class) {
                        // invoke on the identity handle casts the bootstrap result to array[2]'s
                        // class, so a mismatched result throws ClassCastException, which is
                        // wrapped below.
                        return MethodHandles.identity((Class<?>)array[2]).invoke(obj.invokeWithArguments(array));
                    }
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup exception into a LinkageError so that bootstrapHandle can
         * cache it like any other link failure.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is, not wrapped again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback for reflective exceptions not matched
            // by the checks below.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            // The checks below do not return early; a later match would replace an earlier one,
            // though the three exception types do not overlap.
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's cause when there is one, otherwise the
            // exception itself, so the stack trace still shows where the lookup failed.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Rethrows any Throwable without the compiler requiring it to be declared. The declared
         * RuntimeException return lets callers write throw pass(t) so each catch block visibly
         * ends.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is unchecked and erased at runtime, so the original throwable, checked
            // or not, propagates unchanged.
            throw (T) t;
        }
    }
}
