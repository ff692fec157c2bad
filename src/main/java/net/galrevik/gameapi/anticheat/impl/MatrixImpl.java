/*
 * Adapts the game API's anticheat hooks to the Matrix plugin: it resets a player's violations,
 * grants a timed bypass, and maps a reason text to a DetectionType. Each call into Matrix, the
 * player wrapper, DetectionType and the string helpers goes through a MethodHandle resolved at run
 * time instead of a direct call. The static initializer fills the ints table, then decodes the
 * strings table from it, then builds the specs table from strings, and bootstrap turns one spec
 * into a handle. linkedCallSite links each numbered cell once through bootstrapHandle and
 * bootstrapCommon and caches the result or failure in Linkage.cells, and the small wrappers invoke
 * the cached target with invokeExact.
 */
package net.galrevik.gameapi.anticheat.impl;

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

import me.rerere.matrix.api.HackType;
import me.rerere.matrix.api.MatrixAPI;

import net.galrevik.gameapi.anticheat.AntiCheat;
import net.galrevik.gameapi.anticheat.DetectionType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

/**
 * The public overrides only chain private static wrappers, so every behaviour depends on the
 * static tables being filled before the first call, which the class initializer guarantees.
 */
public class MatrixImpl extends AntiCheat {

    /**
     * Records that bootstrap splits into class name, member name, descriptor or class index, and a
     * kind marker; indexed by the call site's invoked name.
     */
    private static String[] specs;
    /**
     * Decoded text shared by initSpecs, bootstrap's separator and matchType's comparison values;
     * an entry is null if its decoding threw.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter handles, chosen by the index in a spec's third part; it
     * holds one entry, DetectionType.
     */
    private static Class<?>[] classes;
    /**
     * Small constants used as array indices, sizes and cipher arguments; for example ints[2] = "
     * ".length() = 1, ints[3] = 2 and ints[4] = 3.
     */
    private static int[] ints;
    private static String decryptXor(String string, String key) {
        // The input is Base64 text whose decoded bytes are read as UTF-8, and the XOR is applied
        // per char, not per byte.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // The key position starts at ints[1], which evaluates to 0: the left side is 165 ^ 158 =
        // 59 and the mask is 59 ^ -1, so 59 & ~59 = 0.
        int i = ints[1];
        for (char c : string.toCharArray()) {
            // The modulo wraps the key, so a 3-char key applied to 7 chars uses key positions
            // 0,1,2,0,1,2,0.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }
    private static String decryptCipher(String string, String key) {
        try {
            // The cipher key is the digest of the key text rather than the text itself, so keys of
            // any length give a fixed-size key.
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher only decrypts here.
            cipher.init(ints[3], secretKey);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and turned into null, so the matching strings entry stays
            // null and shows up later as a null spec or comparison value.
            exception.printStackTrace();
            return null;
        }
    }
    private static String decryptDes(String string, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Same mode as decryptCipher: ints[3] = 2 selects decryption.
            cipher.init(ints[3], secretKey);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // As with decryptCipher, the error is printed and null is returned instead of thrown,
            // so class initialization continues.
            exception.printStackTrace();
            return null;
        }
    }
    private static void initStrings() {
        // ints[39] works out to 170 ^ 140 = 38, so the valid indices are 0 to 37; the highest one
        // written is ints[38] = 0x82 ^ 0xa7 = 37.
        strings = new String[ints[39]];
        // Each slot is filled through an ints lookup rather than a literal index, so initInts must
        // already have run; the static block keeps that order.
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[4]] = decryptCipher("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[6]] = decryptCipher("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[11]] = decryptCipher("", "");
        strings[ints[12]] = decryptCipher("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[14]] = decryptCipher("", "");
        strings[ints[15]] = decryptCipher("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[18]] = decryptCipher("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decryptCipher("", "");
        strings[ints[22]] = decryptCipher("", "");
        strings[ints[23]] = decryptCipher("", "");
        strings[ints[24]] = decryptXor("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[25]] = decryptCipher("", "");
        strings[ints[26]] = decryptXor("", "");
        strings[ints[27]] = decryptXor("", "");
        strings[ints[28]] = decryptDes("", "");
        strings[ints[29]] = decryptDes("", "");
        strings[ints[30]] = decryptDes("", "");
        strings[ints[31]] = decryptXor("", "");
        strings[ints[32]] = decryptXor("", "");
        strings[ints[33]] = decryptXor("", "");
        strings[ints[34]] = decryptDes("", "");
        strings[ints[35]] = decryptCipher("", "");
        strings[ints[36]] = decryptCipher("", "");
        strings[ints[37]] = decryptCipher("", "");
        strings[ints[38]] = decryptCipher("", "");
    }
    private static void initSpecs() {
        // ints[16] is 0xe ^ 0x19 = 23, the number of spec records bootstrap can select by index.
        specs = new String[ints[16]];
        // Specs are read from strings, so initStrings must finish first; a null string here
        // becomes a null spec and makes bootstrap fail for that index.
        specs[ints[2]] = strings[ints[17]];
        specs[ints[14]] = strings[ints[18]];
        specs[ints[19]] = strings[ints[20]];
        specs[ints[21]] = strings[ints[21]];
        specs[ints[20]] = strings[ints[22]];
        specs[ints[12]] = strings[ints[23]];
        specs[ints[22]] = strings[ints[24]];
        specs[ints[15]] = strings[ints[19]];
        specs[ints[24]] = strings[ints[16]];
        specs[ints[8]] = strings[ints[25]];
        specs[ints[23]] = strings[ints[26]];
        specs[ints[17]] = strings[ints[27]];
        specs[ints[7]] = strings[ints[28]];
        specs[ints[13]] = strings[ints[29]];
        specs[ints[5]] = strings[ints[30]];
        specs[ints[18]] = strings[ints[31]];
        specs[ints[9]] = strings[ints[32]];
        specs[ints[11]] = strings[ints[33]];
        specs[ints[10]] = strings[ints[34]];
        specs[ints[3]] = strings[ints[35]];
        specs[ints[4]] = strings[ints[36]];
        specs[ints[6]] = strings[ints[37]];
        specs[ints[1]] = strings[ints[38]];
        // ints[2] = 1, so classes has the single slot ints[1] = 0 set on the next line.
        classes = new Class<?>[ints[2]];
        classes[ints[1]] = DetectionType.class;
    }
    private static void initInts() {
        // Forty slots cover every index from ints[0] to ints[39] that the other init methods and
        // bootstrap read.
        ints = new int[40];
        // Evaluates to -1, the length of a one-char string negated.
        ints[0] = -" ".length();
        // Java's ^ binds weaker than + and -, so each side is summed first: (165 ^ 158) & (59 ^
        // -1) = 59 & ~59 = 0.
        ints[1] = (107 + 94 - 46 + 10 ^ 7 + 113 - -13 + 25) & (0x79 ^ 0x71 ^ (0x97 ^ 0xa4) ^ -" ".length());
        ints[2] = " ".length();
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        // 0xa0 ^ 0xa4 = 4, the parameter count used for the four-argument method types below.
        ints[5] = 0xa0 ^ 0xa4;
        // (72 + 107 - 157 + 115) ^ (135 + 50 - 147 + 102) = 137 ^ 140 = 5, the kind marker
        // bootstrap reads as a setter.
        ints[6] = 72 + 107 - 157 + 115 ^ 135 + 50 - 147 + 102;
        ints[7] = 0x99 ^ 0x9f;
        ints[8] = 122 + 34 - 89 + 72 ^ 76 + 131 - 86 + 19;
        ints[9] = 5 ^ 0xd;
        ints[10] = 0xf0 ^ 0x89 ^ (9 ^ 0x79);
        ints[11] = 0x3f ^ 0x35;
        ints[12] = 0x2d ^ 0x26;
        ints[13] = 0x5b ^ 0x21 ^ (0xcd ^ 0xbb);
        ints[14] = 76 + 0 - 34 + 95 ^ 43 + 113 - 62 + 38;
        ints[15] = 0xdc ^ 0x8a ^ (0xe0 ^ 0xb8);
        ints[16] = 0xe ^ 0x19;
        ints[17] = 0x2c ^ 0x23;
        ints[18] = 0xa3 ^ 0xb3;
        ints[19] = 0x73 ^ 0x65;
        ints[20] = 48 + 33 - -66 + 24 ^ 33 + 109 - 42 + 86;
        ints[21] = 0x54 ^ 0x46;
        ints[22] = 82 + 117 - 174 + 147 ^ 29 + 80 - 15 + 97;
        ints[23] = 0x63 ^ 0x77;
        ints[24] = 0xa6 ^ 0xb3;
        ints[25] = 16 + 95 - 95 + 167 ^ 20 + 113 - 32 + 74;
        ints[26] = 0x4c ^ 0x55;
        ints[27] = 0x18 ^ 2;
        ints[28] = 0x9e ^ 0xa5 ^ (0x28 ^ 8);
        ints[29] = 47 + 6 - 38 + 126 ^ 113 + 141 - 132 + 23;
        ints[30] = 0xbc ^ 0xa1;
        ints[31] = (0x18 ^ 1) & ~(0x7e ^ 0x67) ^ (5 ^ 0x1b);
        ints[32] = 0x19 ^ 6;
        ints[33] = 33 + 52 - -38 + 63 ^ 144 + 58 - 124 + 76;
        ints[34] = 164 + 164 - 197 + 48 ^ 128 + 116 - 155 + 57;
        ints[35] = 0x4a ^ 0x68;
        ints[36] = 0x90 ^ 0xb3;
        ints[37] = 0xeb ^ 0x90 ^ (0x77 ^ 0x28);
        ints[38] = 0x82 ^ 0xa7;
        ints[39] = 146 + 158 - 244 + 110 ^ 84 + 53 - 29 + 32;
    }
    static {
        // Order matters: strings are indexed through ints, and specs are copied out of strings.
        initInts();
        initStrings();
        initSpecs();
    }
    // Resolves a method or field handle from the encoded spec selected by the invoked name.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The invoked name must be a decimal index into specs; a non-numeric name or one
            // outside 0..22 throws and ends in the catch below.
            final String spec = specs[Integer.parseInt(invokedName)];
            // The separator itself is one of the decoded strings, so the spec format is split[0]
            // owner class, split[1] member name, split[2] descriptor or class index, split[3] kind
            // marker.
            final String[] split = spec.split(strings[ints[15]]);
            // The owner is loaded with Class.forName from the spec, so a class missing at run time
            // fails here and the call site is not linked.
            final Class<?> c = Class.forName(split[ints[1]]);
            final String name = split[ints[2]];
            MethodHandle methodHandle = null;
            // The kind is the length of the fourth part, not its content: length 2 picks a virtual
            // method, shorter a static method, 3 a getter, 4 a static getter, 5 a setter, anything
            // longer a static setter.
            final int length = split[ints[4]].length();
            if (length <= ints[3]) {
                // Method descriptors resolve through this class's loader, so every type they name
                // must be visible to it.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], MatrixImpl.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = caller.findVirtual(c, name, methodDesc);
                } else {
                    methodHandle = caller.findStatic(c, name, methodDesc);
                }
            } else {
                // For fields the third part is an index into classes, whose only entry is
                // DetectionType at 0.
                final Class<?> arg = classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[4]) {
                    methodHandle = caller.findGetter(c, name, arg);
                } else if (length == ints[5]) {
                    methodHandle = caller.findStaticGetter(c, name, arg);
                } else if (length == ints[6]) {
                    methodHandle = caller.findSetter(c, name, arg);
                } else {
                    methodHandle = caller.findStaticSetter(c, name, arg);
                }
            }
            // A ConstantCallSite keeps the resolved handle for good, so one spec resolves once per
            // cell.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // On failure the error is printed and null is returned; bootstrapCommon then rejects
            // the null as not a CallSite and reports a BootstrapMethodError.
            exception.printStackTrace();
        }
        return null;
    }
    @Override
    public void resetViolations(BukkitAPIPlayer apiPlayer, DetectionType type) {
        // The last argument is ints[1], which is 0, passed as the int parameter of the cell 0
        // target.
        matrixResetViolations(getMatrixApi(), toPlayer(apiPlayer), toHackType(toHackName(type)), ints[1]);
    }
    @Override
    public void tempByPass(BukkitAPIPlayer apiPlayer, DetectionType type, long ticks) {
        // Uses its own cells (36, 37, 38, 39, 35) instead of the ones resetViolations uses, and
        // the long tick count is boxed through cell 40 because the cell 35 type takes a Long.
        matrixTempByPass(getMatrixApiAlt(), toPlayerAlt(apiPlayer), toHackTypeAlt(toHackNameAlt(type)), toLong(ticks));
    }
    @Override
    public DetectionType matchType(String reason) {
        // The switch selects on the int that the cell 6 target returns for the reason; each case
        // then confirms with a two-argument check against a decoded string, so a different reason
        // that yields the same int does not match.
        switch (reasonHash(reason)) {
            case -2096062211:
                if (matchesReason0(reason, strings[ints[9]])) {
                    return detectionType8();
                }
                break;
            case -2046415436:
                if (matchesReason1(reason, strings[ints[2]])) {
                    return detectionType1();
                }
                break;
            case -1371250304:
                if (matchesReason2(reason, strings[ints[10]])) {
                    return detectionType9();
                }
                break;
            case -1163128617:
                if (matchesReason3(reason, strings[ints[6]])) {
                    return detectionType5();
                }
                break;
            case -964915700:
                if (matchesReason4(reason, strings[ints[13]])) {
                    return detectionType12();
                }
                break;
            case -540863999:
                if (matchesReason5(reason, strings[ints[1]])) {
                    return detectionType0();
                }
                break;
            case -269443770:
                if (matchesReason6(reason, strings[ints[5]])) {
                    return detectionType4();
                }
                break;
            case -39033649:
                if (matchesReason7(reason, strings[ints[3]])) {
                    return detectionType2();
                }
                break;
            case 65197416:
                if (matchesReason8(reason, strings[ints[4]])) {
                    return detectionType3();
                }
                break;
            case 65915235:
                if (matchesReason9(reason, strings[ints[12]])) {
                    return detectionType11();
                }
                break;
            case 71463702:
                if (matchesReason10(reason, strings[ints[8]])) {
                    return detectionType7();
                }
                break;
            case 635946928:
                if (matchesReason11(reason, strings[ints[7]])) {
                    return detectionType6();
                }
                break;
            case 1502170281:
                if (matchesReason12(reason, strings[ints[11]])) {
                    return detectionType10();
                }
                break;
            case 2006722316:
                if (matchesReason13(reason, strings[ints[14]])) {
                    return detectionType13();
                }
                break;
        }
        // Reached for any reason whose int matches no case or whose confirming check fails, so
        // callers must handle null.
        return null;
    }
    private static void matrixResetViolations(MatrixAPI matrixAPI, Player player, HackType hackType, int n) {
        CallSite fluidCallSite = null;
        try {
            // Cell 0 is bound to a (MatrixAPI, Player, HackType, int) void type; invokeExact needs
            // the arguments to have exactly these static types.
            fluidCallSite = linkedCallSite(0, matrixResetViolationsMethodType());
            fluidCallSite.getTarget().invokeExact(matrixAPI, player, hackType, n);
        } catch (Throwable throwable) {
            // Any throwable, including a cached link error, is rethrown unchanged without being
            // wrapped.
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType matrixResetViolationsMethodType() {
        // Four parameter slots, ints[5] = 4, filled at indices 0 to 3.
        final Class<?>[] array = new Class[ints[5]];
        array[ints[1]] = MatrixAPI.class;
        array[ints[2]] = Player.class;
        array[ints[3]] = HackType.class;
        array[ints[4]] = Integer.TYPE;
        return MethodType.methodType(Void.TYPE, array);
    }
    private static MatrixAPI getMatrixApi() {
        CallSite fluidCallSite = null;
        try {
            // Cells 2 and 36 share this type, yet each links and caches on its own.
            fluidCallSite = linkedCallSite(2, getMatrixApiMethodType());
            // The cast to MatrixAPI is part of the call shape that invokeExact checks against the
            // no-argument MatrixAPI type.
            return (MatrixAPI) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MatrixAPI getMatrixApiAlt() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(36, getMatrixApiMethodType());
            return (MatrixAPI) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static Player toPlayer(BukkitAPIPlayer player){
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(3, toPlayerMethodType());
            // The argument is typed BukkitAPIPlayer and the result cast to Player, matching
            // toPlayerMethodType exactly as invokeExact needs.
            return (Player) fluidCallSite.getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType toPlayerMethodType() {
        return MethodType.methodType(Player.class, new Class[]{BukkitAPIPlayer.class});
    }
    private static HackType toHackType(String name){
        CallSite fluidCallSite = null;
        try {
            // Cell 4 turns a name into a HackType; its input comes from toHackName's cell 5 in
            // resetViolations.
            fluidCallSite = linkedCallSite(4, toHackTypeMethodType());
            return (HackType) fluidCallSite.getTarget().invokeExact(name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static String toHackName(DetectionType detectionType){
        CallSite fluidCallSite = null;
        try {
            // The DetectionType argument type matches toHackNameMethodType, which cells 5 and 39
            // share.
            fluidCallSite = linkedCallSite(5, toHackNameMethodType());
            return (String) fluidCallSite.getTarget().invokeExact(detectionType);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType getMatrixApiMethodType() {
        // ints[1] = 0, so this is an empty parameter list: a no-argument method returning
        // MatrixAPI.
        final Class<?>[] array = new Class[ints[1]];
        return MethodType.methodType(MatrixAPI.class, array);
    }
    private static MethodType matrixTempByPassMethodType() {
        final Class<?>[] array = new Class[ints[5]];
        array[ints[1]] = MatrixAPI.class;
        array[ints[2]] = Player.class;
        array[ints[3]] = HackType.class;
        // The last parameter is the boxed Long class, not long.class, which is why tempByPass
        // converts through toLong first.
        array[ints[4]] = Long.class;
        return MethodType.methodType(Void.TYPE, array);
    }
    private static String toHackNameAlt(DetectionType detectionType){
        CallSite fluidCallSite = null;
        try {
            // Same shape as toHackName but linked in cell 39, so the two cache separately.
            fluidCallSite = linkedCallSite(39, toHackNameMethodType());
            return (String) fluidCallSite.getTarget().invokeExact(detectionType);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static Player toPlayerAlt(BukkitAPIPlayer player){
        CallSite fluidCallSite = null;
        try {
            // Same shape as toPlayer but cached in cell 37.
            fluidCallSite = linkedCallSite(37, toPlayerMethodType());
            return (Player) fluidCallSite.getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static HackType toHackTypeAlt(String name){
        CallSite fluidCallSite = null;
        try {
            // Same shape as toHackType but cached in cell 38.
            fluidCallSite = linkedCallSite(38, toHackTypeMethodType());
            return (HackType) fluidCallSite.getTarget().invokeExact(name);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static void matrixTempByPass(MatrixAPI matrixAPI, Player player, HackType hackType, Long n) {
        CallSite fluidCallSite = null;
        try {
            // The Long parameter n matches the Long.class slot of matrixTempByPassMethodType
            // exactly; passing a primitive here would not fit invokeExact.
            fluidCallSite = linkedCallSite(35, matrixTempByPassMethodType());
            fluidCallSite.getTarget().invokeExact(matrixAPI, player, hackType, n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType toLongMethodType() {
        final Class<?>[] array = new Class[ints[2]];
        // Takes a primitive long and returns a boxed Long; cell 40 is the highest index that
        // Linkage.cells, sized 41, can hold.
        array[ints[1]] = Long.TYPE;
        return MethodType.methodType(Long.class, array);
    }
    private static MethodType toHackTypeMethodType() {
        final Class<?>[] array = new Class[ints[2]];
        array[ints[1]] = String.class;
        return MethodType.methodType(HackType.class, array);
    }
    private static MethodType toHackNameMethodType() {
        final Class<?>[] array = new Class[ints[2]];
        array[ints[1]] = DetectionType.class;
        return MethodType.methodType(String.class, array);
    }
    private static Long toLong(long n) {
        CallSite fluidCallSite = null;
        try {
            // The primitive argument and Long cast together give the (long)Long shape that
            // invokeExact checks.
            fluidCallSite = linkedCallSite(40, toLongMethodType());
            return (Long) fluidCallSite.getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is kept for the bootstrap handle itself, which is why the call sites use cell 0
        // and cells 2 to 40.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static method of this class with the (Lookup, String,
                // MethodType)CallSite shape built below.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MatrixImpl.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup failures become LinkageErrors so they can be cached and
                // rethrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed, on this call and every later one.
        return (MethodHandle) linked.get();
    }
    private static MethodType bootstrapMethodType() {
        // Three parameter slots, ints[4] = 3, filled at indices 0 to 2.
        final Class<?>[] array = new Class[ints[4]];
        array[ints[1]] = MethodHandles.Lookup.class;
        array[ints[2]] = String.class;
        array[ints[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }
    // Links the call site of the given cell once; a link failure is cached and rethrown on every later use.
    private static CallSite linkedCallSite(int cell, MethodType methodType) {
        // A cell is filled at most once; later calls skip linking and reuse the stored CallSite or
        // error.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // The lookup passed in belongs to this class, so bootstrap resolves members with
                // this class's access rights.
                linked = Linkage.keep(cell, bootstrapCommon(bootstrapHandle(), MethodHandles.lookup(), "", methodType), null);
            } catch (LinkageError error) {
                // Only LinkageErrors are cached; bootstrapCommon wraps other failures in
                // BootstrapMethodError, which is one, so a failed link is not tried again.
                linked = Linkage.keep(cell, null, error);
            }
        }
        // Rethrows the stored error when linking failed, so one failure makes every later call
        // through this cell fail the same way.
        return (CallSite) linked.get();
    }
    private static CallSite bootstrapCommon(MethodHandle methodHandle, MethodHandles.Lookup lookup, String s, MethodType methodType) {
        try {
            // invokeWithArguments adapts the three arguments to the handle's type, and a null
            // result fails the instanceof test below.
            Object o = methodHandle.invokeWithArguments(lookup, s, methodType);
            if (!(o instanceof CallSite)) {
                throw new ClassCastException();
            }
            // The target must have exactly the requested type; otherwise the wrappers' invokeExact
            // would fail at call time instead of here.
            if (!((CallSite) o).getTarget().type().equals(methodType)) {
                throw new WrongMethodTypeException();
            }
            return (CallSite) o;
        } catch (Error error) {
            // Errors pass through unchanged, but WrongMethodTypeException and ClassCastException
            // are not Errors and get wrapped below.
            throw error;
        } catch (Throwable throwable) {
            // BootstrapMethodError extends LinkageError, so linkedCallSite caches it.
            throw new BootstrapMethodError(throwable);
        }
    }
    private static MethodType reasonHashType() {
        final Class<?>[] array = new Class[ints[2]];
        array[ints[1]] = String.class;
        // Shape of cell 6: a String in, a primitive int out, to fit the switch in matchType.
        return MethodType.methodType(Integer.TYPE, array);
    }
    private static int reasonHash(String s) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(6, reasonHashType());
            return (int) fluidCallSite.getTarget().invokeExact(s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType reasonMatchType() {
        final Class<?>[] array = new Class[ints[3]];
        array[ints[1]] = String.class;
        // The second parameter is Object, so the String from strings is passed as an Object to
        // keep the call shape exact.
        array[ints[2]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    private static boolean matchesReason0(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(7, reasonMatchType());
            // Cells 7 to 20 each link on their own and share only this type.
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason1(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(8, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason2(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(9, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason3(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(10, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason4(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(11, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason5(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(12, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason6(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(13, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason7(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(14, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason8(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(15, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason9(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(16, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason10(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(17, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason11(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(18, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason12(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(19, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static boolean matchesReason13(String reason, Object spec) {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(20, reasonMatchType());
            return (boolean) fluidCallSite.getTarget().invokeExact(reason, spec);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static MethodType detectionTypeType() {
        final Class<?>[] array = new Class[ints[1]];
        // No parameters, since ints[1] is 0; cells 21 to 34 each return one DetectionType for
        // matchType.
        return MethodType.methodType(DetectionType.class, array);
    }
    private static DetectionType detectionType0() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(21, detectionTypeType());
            // Each detectionTypeN uses its own cell, so which value comes back depends only on the
            // spec resolved for that cell.
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType1() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(22, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType2() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(23, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType3() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(24, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType4() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(25, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType5() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(26, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType6() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(27, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType7() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(28, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType8() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(29, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType9() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(30, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType10() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(31, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType11() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(32, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType12() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(33, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static DetectionType detectionType13() {
        CallSite fluidCallSite = null;
        try {
            fluidCallSite = linkedCallSite(34, detectionTypeType());
            return (DetectionType) fluidCallSite.getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // One cell per call site, holding either the linked value or the error the linking failed with.
    private static final class Linkage {
        /**
         * Size 41 covers cells 0 to 40; a higher cell index would throw IndexOutOfBoundsException
         * from the array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(41);
        /**
         * The linked object, a CallSite or MethodHandle, or null when the entry records an error.
         */
        final Object value;
        /**
         * Non-null means linking failed, and get rethrows it.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // The first entry stored wins; a thread that links the same cell at the same time gets
            // the entry already stored, so all callers see one value.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The error is checked before value, so a failed entry never hands out its null value.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The handle must take at least two parameters and start with a Lookup before it
                // is invoked; otherwise a BootstrapMethodError is thrown at once.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Object produced = bootstrap.invokeWithArguments(arguments);
                // arguments[2] is cast to a Class and the identity handle of that class converts
                // the produced value to it, so a value of the wrong type fails with
                // ClassCastException.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(produced);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as it is rather than wrapped a second time.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error;
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            } else if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            } else if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            } else {
                // Any other reflective failure is reported as the more general
                // IncompatibleClassChangeError.
                error = new IncompatibleClassChangeError(exception.getMessage());
            }
            // The cause chain points to the original cause when there is one, otherwise to the
            // exception itself, so the reflective detail stays in the stack trace.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        // Rethrows the given throwable unchanged, checked or not.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast to T erases at run time, so checked throwables escape without a
            // throws clause, and this method never returns normally.
            throw (T) throwable;
        }
    }
}
