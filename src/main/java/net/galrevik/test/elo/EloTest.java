/*
 * Computes two Elo-style rating changes from a list of per-match statistics and prints each step.
 * Every library or class call goes through a numbered cell that is linked once through a lookup
 * table and then reused. A static initializer fills four tables in a fixed order: integer
 * constants, text, member descriptors, then field types. main, death and kill read those tables to
 * label their output. Each call helper asks target for the handle in its cell, and target builds
 * it through bootstrap and caches it, or caches the linkage error, in Linkage.cells.
 */
package net.galrevik.test.elo;

import java.io.PrintStream;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EloTest {

    /**
     * Text table filled by initStrings; its entries are both output labels and raw member
     * descriptors copied into bootstrapArgs.
     */
    private static String[] strings;
    /**
     * Member descriptors indexed by call site name; bootstrap splits one entry into class, member
     * name, type and kind fields.
     */
    private static String[] bootstrapArgs;
    /**
     * Field types for getter and setter lookups, indexed by the number stored in a descriptor's
     * third field.
     */
    private static Class[] clazzes;
    /**
     * Integer constants used as indexes and sizes by every other table and method, so they must
     * exist before anything else runs.
     */
    private static int[] ints;

    static {
        // Order matters: initStrings and initBootstrapArgs index through ints, and
        // initBootstrapArgs copies entries out of strings, so reordering these calls would read
        // null arrays.
        initInts();
        initStrings();
        initBootstrapArgs();
        initClasses();
    }

    // Resolves an encoded member reference into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String siteName, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site name is parsed as a decimal index into bootstrapArgs, and the entry is cut
            // on the separator held in strings, giving class, member name, type and kind fields.
            String[] lookupString = bootstrapArgs[Integer.parseInt(siteName)].split(strings[ints[22]]);
            Class<?> callerClass = Class.forName(lookupString[ints[0]]);
            String callerMethod = lookupString[ints[1]];
            MethodType methodTypeLookup;
            Class typeLookup;
            MethodHandle methodHandle = null;
            // Only the length of the kind field matters, not its characters: lengths up to ints[2]
            // select a method with a descriptor in the type field, and longer ones select a field.
            int invokeId = lookupString[ints[3]].length();
            if (invokeId <= ints[2]) {
                // The descriptor is resolved with this class's loader, so it may name types such
                // as EloStats that the bootstrap class loader does not see.
                methodTypeLookup = MethodType.fromMethodDescriptorString(
                    lookupString[ints[2]], EloTest.class.getClassLoader());
                // A length equal to ints[2] means an instance method, so the handle takes the
                // receiver as its first argument; shorter lengths mean a static method.
                if (invokeId == ints[2]) {
                    methodHandle = caller.findVirtual(callerClass, callerMethod, methodTypeLookup);
                } else {
                    methodHandle = caller.findStatic(callerClass, callerMethod, methodTypeLookup);
                }
            } else {
                // For fields the type field is not a descriptor but a decimal index into clazzes.
                typeLookup = clazzes[Integer.parseInt(lookupString[ints[2]])];
                if (invokeId == ints[3]) {
                    methodHandle = caller.findGetter(callerClass, callerMethod, typeLookup);
                } else if (invokeId == ints[4]) {
                    methodHandle = caller.findStaticGetter(callerClass, callerMethod, typeLookup);
                } else if (invokeId == ints[5]) {
                    methodHandle = caller.findSetter(callerClass, callerMethod, typeLookup);
                } else {
                    methodHandle = caller.findStaticSetter(callerClass, callerMethod, typeLookup);
                }
            }
            // A constant call site never changes its target, which lets target cache the site for
            // good after the first link.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // On any lookup failure the stack trace is printed and null is returned; Linkage.site
            // then rejects the null as not a CallSite and raises a BootstrapMethodError for that
            // cell.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cell 0 yields a starting long value and cell 2 runs with no arguments. The difference of
     * cell 8's long and the start is appended to a fresh builder first, then a table label, and
     * the text is printed through cells 3 and 4.
     */
    public static void main(String[] args) {
        long startTime = callLong(0);
        callVoid(2);
        callVoid(3, callPrintStream(4), callString(5, callStringBuilder(6, callStringBuilder(7, new StringBuilder(), callLong(8) - startTime), strings[ints[0]])));
    }

    /**
     * Each slot gets one descriptor string from the text table; the slot index is the call site
     * name that bootstrap later parses.
     */
    private static void initBootstrapArgs() {
        bootstrapArgs = new String[ints[23]];
        bootstrapArgs[ints[1]] = strings[ints[24]];
        bootstrapArgs[ints[25]] = strings[ints[26]];
        bootstrapArgs[ints[8]] = strings[ints[27]];
        bootstrapArgs[ints[28]] = strings[ints[29]];
        bootstrapArgs[ints[10]] = strings[ints[25]];
        bootstrapArgs[ints[0]] = strings[ints[30]];
        bootstrapArgs[ints[17]] = strings[ints[31]];
        bootstrapArgs[ints[11]] = strings[ints[28]];
        bootstrapArgs[ints[29]] = strings[ints[32]];
        bootstrapArgs[ints[3]] = strings[ints[33]];
        bootstrapArgs[ints[5]] = strings[ints[34]];
        bootstrapArgs[ints[2]] = strings[ints[17]];
        bootstrapArgs[ints[22]] = strings[ints[23]];
        bootstrapArgs[ints[26]] = strings[ints[15]];
        bootstrapArgs[ints[4]] = strings[ints[35]];
        bootstrapArgs[ints[6]] = strings[ints[36]];
        bootstrapArgs[ints[31]] = strings[ints[37]];
        bootstrapArgs[ints[32]] = strings[ints[38]];
        bootstrapArgs[ints[30]] = strings[ints[39]];
        bootstrapArgs[ints[7]] = strings[ints[40]];
        bootstrapArgs[ints[27]] = strings[ints[41]];
        bootstrapArgs[ints[33]] = strings[ints[42]];
        bootstrapArgs[ints[24]] = strings[ints[43]];
        bootstrapArgs[ints[34]] = strings[ints[44]];
    }

    private static void initClasses() {
        // One slot only; any descriptor whose type field points at another index would fail with
        // an array index error inside bootstrap.
        clazzes = new Class[ints[1]];
        clazzes[ints[0]] = PrintStream.class;
    }

    /**
     * Sums a double from each stat in one list as deltar, weighs each entry's gap to that sum by
     * position, clamps the weight to 20..70 and the rating ratio to 5..30, then prints (weight +
     * ratio) * 1.1 * 0.65. For example, weight 20 and ratio 5 give 25 * 1.1 * 0.65 = 17.875.
     */
    public static void death() {
        double deltar = 0;
        // A manual iterator loop over the list from cell 10, with the hasNext-style test in cell
        // 11 and the element fetch in cell 12.
        for (Iterator iterator = callIterator(9, callList(10)); callBoolean(11, iterator); ) {
            EloStats eloStats = (EloStats) callObject(12, iterator);
            deltar += callDouble(13, eloStats);
        }
        callVoid(14, callPrintStream(15), callString(16, callStringBuilder(17, callStringBuilder(18, new StringBuilder(), strings[ints[1]]), deltar)));

        // Fetched once before the loop so that the same object is used as the divisor below.
        EloStats playerEloStats = callEloStats(19);

        double wichtung = 0;
        // The list is fetched again for every size test and element read, so each pass calls cells
        // 20 through 24 anew instead of reusing the earlier list.
        for (int i = 1; i <= callInt(20, callList(21)); i++) {
            // Later entries count more: with deltar 100 and an entry worth 80 at i = 2, the term
            // is (100 - 80) / 5 * 2 = 8.
            wichtung += (deltar - callDouble(22, (EloStats) callObject(23, callList(24), i - 1))) / 5 * i;
        }

        // An empty list leaves the weight at 0, which this lower bound raises to 20.
        if (wichtung < 20) {
            wichtung = 20;
        } else if (wichtung > 70) {
            wichtung = 70;
        }

        callVoid(25, callPrintStream(26), callString(27, callStringBuilder(28, callStringBuilder(29, new StringBuilder(), strings[ints[2]]), wichtung)));

        // This is a double division, so a zero divisor gives Infinity, which clamps to 30, or NaN,
        // which fails both tests and reaches the final result unchanged.
        double ratingaffected = callDouble(30, callEloStats(31)) / callDouble(32, playerEloStats);
        if (ratingaffected < 5) {
            ratingaffected = 5;
        } else if (ratingaffected > 30) {
            ratingaffected = 30;
        }

        callVoid(33, callPrintStream(34), callString(35, callStringBuilder(36, callStringBuilder(37, new StringBuilder(), strings[ints[3]]), ratingaffected)));

        // Fixed factor for this case; kill uses 0.9 instead.
        double etha = 1.1;

        callVoid(38, callPrintStream(39), callString(40, callStringBuilder(41, callStringBuilder(42, new StringBuilder(), strings[ints[4]]), etha)));

        // 0.65 scales this result below kill's, which applies a damage weight in its place.
        double elo = (wichtung + ratingaffected) * etha * 0.65;

        callVoid(43, callPrintStream(44), callString(45, callStringBuilder(46, callStringBuilder(47, new StringBuilder(), strings[ints[5]]), elo)));
    }

    public static double getRating(EloStats stat) {
        // The first int is widened and passed with 0.75 to a two-double call, and the result is
        // divided by a second int from the same stat; as a double division, a zero divisor gives
        // Infinity or NaN rather than an exception.
        return callDouble(48, callInt(49, stat), 0.75) / callInt(50, stat);
    }

    /**
     * Returns a new mutable list each time: two stats fetched through cells 52 and 54, then four
     * built here, each with three int setter calls and added in this order.
     */
    public static List<EloStats> getStats() {

        List<EloStats> statsList = new ArrayList<>();

        callBoolean(51, statsList, callEloStats(52));

        callBoolean(53, statsList, callEloStats(54));

        EloStats firstStats = new EloStats();
        callVoid(55, firstStats, ints[16]);
        callVoid(56, firstStats, ints[17]);
        callVoid(57, firstStats, ints[18]);
        callBoolean(58, statsList, firstStats);

        EloStats secondStats = new EloStats();
        // The second and fourth entries use the same three constants, so they hold equal values.
        callVoid(59, secondStats, ints[2]);
        callVoid(60, secondStats, ints[19]);
        callVoid(61, secondStats, ints[4]);
        callBoolean(62, statsList, secondStats);

        EloStats thirdStats = new EloStats();
        callVoid(63, thirdStats, ints[20]);
        callVoid(64, thirdStats, ints[17]);
        callVoid(65, thirdStats, ints[21]);
        callBoolean(66, statsList, thirdStats);

        EloStats fourthStats = new EloStats();
        callVoid(67, fourthStats, ints[2]);
        callVoid(68, fourthStats, ints[19]);
        callVoid(69, fourthStats, ints[4]);
        callBoolean(70, statsList, fourthStats);

        return statsList;
    }

    public static EloStats getPlayerStats() {
        // Builds a fresh stat from three table constants; each call returns a new object.
        EloStats stat = new EloStats();
        callVoid(71, stat, ints[15]);
        callVoid(72, stat, ints[13]);
        callVoid(73, stat, ints[11]);
        return stat;
    }

    public static EloStats getAffectedStats() {
        // Same pattern as getPlayerStats with different constants; kill and death divide this
        // stat's value by the player's.
        EloStats stat = new EloStats();
        callVoid(74, stat, ints[12]);
        callVoid(75, stat, ints[13]);
        callVoid(76, stat, ints[14]);
        return stat;
    }

    /**
     * Same steps as death, with these changes: a divisor of 4, the weight clamped to 30..100, the
     * ratio clamped to 5..50, a factor of 0.9, and a damage weight in place of 0.65. With weight
     * 30, ratio 5 and damage weight 1.05 the result is 35 * 0.9 * 1.05 = 33.075.
     */
    public static void kill() {
        double deltar = 0;
        for (Iterator iterator = callIterator(77, callList(78)); callBoolean(79, iterator); ) {
            EloStats eloStats = (EloStats) callObject(80, iterator);
            deltar += callDouble(81, eloStats);
        }
        callVoid(82, callPrintStream(83), callString(84, callStringBuilder(85, callStringBuilder(86, new StringBuilder(), strings[ints[6]]), deltar)));

        EloStats playerEloStats = callEloStats(87);

        double wichtung = 0;
        for (int i = 1; i <= callInt(88, callList(89)); i++) {
            // The divisor 4 makes each positional term a quarter larger than in death, which
            // divides by 5.
            wichtung += (deltar - callDouble(90, (EloStats) callObject(91, callList(92), i - 1))) / 4 * i;
        }

        if (wichtung < 30) {
            wichtung = 30;
        } else if (wichtung > 100) {
            wichtung = 100;
        }

        callVoid(93, callPrintStream(94), callString(95, callStringBuilder(96, callStringBuilder(97, new StringBuilder(), strings[ints[7]]), wichtung)));

        double ratingaffected = callDouble(98, callEloStats(99)) / callDouble(100, playerEloStats);
        if (ratingaffected < 5) {
            ratingaffected = 5;
        } else if (ratingaffected > 50) {
            ratingaffected = 50;
        }

        callVoid(101, callPrintStream(102), callString(103, callStringBuilder(104, callStringBuilder(105, new StringBuilder(), strings[ints[8]]), ratingaffected)));

        double etha = 0.9;

        // The damage value comes from the constant table, not from any stat.
        int killDamage = ints[9];
        // Scales damage linearly: a damage of 10 gives 10 * 1.05 / 10 = 1.05, inside the bounds.
        double damageWichtung = ((double) killDamage * 1.05 / 10);

        // The bounds do not overlap, so testing the upper bound before the lower one gives the
        // same result as the reverse order.
        if (damageWichtung > 1.4) {
            damageWichtung = 1.4;
        }
        if (damageWichtung < 0.75) {
            damageWichtung = 0.75;
        }

        callVoid(106, callPrintStream(107), callString(108, callStringBuilder(109, callStringBuilder(110, new StringBuilder(), strings[ints[10]]), damageWichtung)));

        double elo = (wichtung + ratingaffected) * etha * damageWichtung;

        callVoid(111, callPrintStream(112), callString(113, callStringBuilder(114, callStringBuilder(115, new StringBuilder(), strings[ints[11]]), elo)));
    }

    private static String decryptXor(String text, String key) {
        // The input is Base64 text whose decoded bytes are read back as UTF-8, so the XOR works on
        // chars, not raw bytes.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key index starts at ints[0] and advances once per char, cycling through the key with
        // the modulo.
        int counter = ints[0];
        for (char c : text.toCharArray()) {
            result.append((char) (c ^ keyChars[counter++ % keyChars.length]));
        }
        return String.valueOf(result);
    }

    private static String decryptBlockCipher(String text, String key) {
        try {
            // The key is the digest of the key text's UTF-8 bytes, used whole as the secret key
            // with the named algorithm.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[2] is passed as the Cipher operation mode constant.
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and yields null, so the matching strings slot is null and
            // later uses of it fail there.
            return null;
        }
    }

    private static String decryptDesHashed(String text, String key) {
        try {
            // Unlike decryptBlockCipher, the digest is cut to its first ints[8] bytes to form the
            // DES key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Slots are filled in no particular order; the index is whatever the ints entry holds, so
        // the ints table must be complete first.
        strings = new String[ints[45]];
        strings[ints[0]] = decryptDesHashed("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptDesHashed("", "");
        strings[ints[3]] = decryptDesHashed("", "");
        strings[ints[4]] = decryptDesHashed("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[6]] = decryptDesHashed("", "");
        strings[ints[7]] = decryptBlockCipher("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[11]] = decryptDesHashed("", "");
        strings[ints[22]] = decryptXor("", "");
        strings[ints[24]] = decryptXor("", "");
        strings[ints[26]] = decryptXor("", "");
        strings[ints[27]] = decryptXor("", "");
        strings[ints[29]] = decryptXor("", "");
        strings[ints[25]] = decryptXor("", "");
        strings[ints[30]] = decryptBlockCipher("", "");
        strings[ints[31]] = decryptXor("", "");
        strings[ints[28]] = decryptDesHashed("", "");
        strings[ints[32]] = decryptBlockCipher("", "");
        strings[ints[33]] = decryptDesHashed("", "");
        strings[ints[34]] = decryptXor("", "");
        strings[ints[17]] = decryptXor("", "");
        strings[ints[23]] = decryptDesHashed("", "");
        strings[ints[15]] = decryptBlockCipher("", "");
        strings[ints[35]] = decryptXor("", "");
        strings[ints[36]] = decryptBlockCipher("", "");
        strings[ints[37]] = decryptBlockCipher("", "");
        strings[ints[38]] = decryptBlockCipher("", "");
        strings[ints[39]] = decryptXor("", "");
        strings[ints[40]] = decryptBlockCipher("", "");
        strings[ints[41]] = decryptDesHashed("", "");
        strings[ints[42]] = decryptXor("", "");
        strings[ints[43]] = decryptXor("", "");
        strings[ints[44]] = decryptXor("", "");
    }

    private static void initInts() {
        // Each entry is a constant computed from literal arithmetic and string lengths; the table
        // has 46 slots, and the last one sizes strings.
        ints = new int[46];
        ints[0] = (0x2D ^ 6) & ~(0x38 ^ 0x13);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x8C ^ 0x88;
        ints[5] = 0xC4 ^ 0xC1;
        ints[6] = 0x24 ^ 0x22;
        ints[7] = 0x81 ^ 0x86;
        ints[8] = 0x40 ^ 0x48;
        ints[9] = 0xFD ^ 0xC1;
        ints[10] = 5 ^ 0x78 ^ (0x50 ^ 0x24);
        ints[11] = 0x8E ^ 0xB4 ^ (0x2A ^ 0x1A);
        ints[12] = ~0x2409 & 0x25FD;
        ints[13] = 140 + 30 - -33 + 19 ^ 12 + 96 - -30 + 48;
        ints[14] = ~0x1614 & 0x17DC;
        ints[15] = ("   ").length() ^ 0x51 ^ 0x4B;
        ints[16] = 0x3D ^ 0x7B;
        ints[17] = 0xA3 ^ 0xB4;
        ints[18] = 0x43 ^ 0x28 ^ (0xF1 ^ 0xA8);
        ints[19] = 0x94 ^ 0xBC;
        ints[20] = ~0x4421 & 0x4565;
        ints[21] = -(~0x680 & 0x77C9) & (~0xC11 & 0x7F7F);
        ints[22] = 0xAD ^ 0xAB ^ (0x7E ^ 0x73);
        ints[23] = ("   ").length() ^ (0xDD ^ 0xC6);
        ints[24] = 0x4D ^ 0x41;
        ints[25] = 0xBB ^ 0x8F ^ (0x17 ^ 0x33);
        ints[26] = 0x2E ^ 0x5D ^ (0 ^ 0x7E);
        ints[27] = 0x3B ^ 0x35;
        ints[28] = 0x21 ^ 0x32;
        ints[29] = 0x9E ^ 0x91;
        ints[30] = 36 + 93 - 36 + 39 ^ 66 + 24 - 21 + 80;
        ints[31] = 4 ^ 0x16;
        ints[32] = 0x6D ^ 0xE ^ (0x5C ^ 0x2B);
        ints[33] = 8 ^ 0x1D;
        ints[34] = 0x4B ^ 0x5D;
        ints[35] = 0xD ^ 0x6B ^ (3 ^ 0x7F);
        ints[36] = 0xB6 ^ 0xAD;
        ints[37] = 0x7D ^ 0x61;
        ints[38] = 0xB1 ^ 0xAC;
        ints[39] = 0x7A ^ 0x66 ^ ("  ").length();
        ints[40] = 0x41 ^ 0x5E;
        ints[41] = 0x44 ^ 0x64;
        ints[42] = 0xE6 ^ 0xC7;
        ints[43] = 0x47 ^ 0x65;
        ints[44] = 0x5C ^ 0x7F;
        ints[45] = 55 + 29 - -25 + 19 ^ 92 + 48 - 115 + 139;
    }

    // Resolves the bootstrap method once and caches the result or the failure.
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is never passed by any call helper, so this class keeps it for the bootstrap
        // method handle.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EloTest.class, "",
                        MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (ReflectiveOperationException error) {
                // A failed lookup becomes a LinkageError and is cached, so every later call
                // rethrows the same error without looking up again.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws the cached error if there is one, otherwise it returns the handle.
        return (MethodHandle) linked.get();
    }

    // Links the call site stored in the given cell on first use and returns its target.
    private static MethodHandle target(int cell, MethodType type) {
        // On first use of a cell, bootstrap runs with a fresh lookup and the requested type; after
        // that the stored call site is reused.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // If two threads link the same cell at once, both may run bootstrap, but keep
                // stores only the first result and both return that one.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                // Linkage.site turns every non-Error failure into a BootstrapMethodError, which is
                // a LinkageError, so such failures are cached here; other Errors pass through
                // without being cached.
                linked = Linkage.keep(cell, null, error);
            }
        }
        return ((CallSite) linked.get()).getTarget();
    }

    private static long callLong(int cell) {
        try {
            // invokeExact needs the call's type to match the handle's type exactly, which is why
            // the result is cast to long and the type built here matches this helper's signature.
            return (long) target(cell, MethodType.methodType(long.class)).invokeExact();
        } catch (Throwable thrown) {
            // Any throwable from the target, checked or not, is rethrown unchanged instead of
            // being wrapped.
            throw Linkage.pass(thrown);
        }
    }

    private static void callVoid(int cell) {
        try {
            target(cell, MethodType.methodType(void.class)).invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void callVoid(int cell, PrintStream p0, String p1) {
        try {
            // Each helper builds the MethodType from its own parameter types, so a cell must
            // always be called through the same helper, or the linked type check fails.
            target(cell, MethodType.methodType(void.class, PrintStream.class, String.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PrintStream callPrintStream(int cell) {
        try {
            return (PrintStream) target(cell, MethodType.methodType(PrintStream.class)).invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String callString(int cell, StringBuilder p0) {
        try {
            return (String) target(cell, MethodType.methodType(String.class, StringBuilder.class)).invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder callStringBuilder(int cell, StringBuilder p0, String p1) {
        try {
            return (StringBuilder) target(cell, MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder callStringBuilder(int cell, StringBuilder p0, long p1) {
        try {
            // This overload is picked by the static type of the second argument; a long and a
            // double give different MethodTypes and so need different linked targets.
            return (StringBuilder) target(cell, MethodType.methodType(StringBuilder.class, StringBuilder.class, long.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder callStringBuilder(int cell, StringBuilder p0, double p1) {
        try {
            return (StringBuilder) target(cell, MethodType.methodType(StringBuilder.class, StringBuilder.class, double.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Iterator callIterator(int cell, List p0) {
        try {
            return (Iterator) target(cell, MethodType.methodType(Iterator.class, List.class)).invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static List callList(int cell) {
        try {
            return (List) target(cell, MethodType.methodType(List.class)).invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean callBoolean(int cell, Iterator p0) {
        try {
            return (boolean) target(cell, MethodType.methodType(boolean.class, Iterator.class)).invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object callObject(int cell, Iterator p0) {
        try {
            return (Object) target(cell, MethodType.methodType(Object.class, Iterator.class)).invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double callDouble(int cell, EloStats p0) {
        try {
            return (double) target(cell, MethodType.methodType(double.class, EloStats.class)).invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static EloStats callEloStats(int cell) {
        try {
            return (EloStats) target(cell, MethodType.methodType(EloStats.class)).invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int callInt(int cell, List p0) {
        try {
            return (int) target(cell, MethodType.methodType(int.class, List.class)).invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object callObject(int cell, List p0, int p1) {
        try {
            return (Object) target(cell, MethodType.methodType(Object.class, List.class, int.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double callDouble(int cell, double p0, double p1) {
        try {
            // Both arguments are doubles here, so getRating's int argument is widened before the
            // exact call.
            return (double) target(cell, MethodType.methodType(double.class, double.class, double.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int callInt(int cell, EloStats p0) {
        try {
            return (int) target(cell, MethodType.methodType(int.class, EloStats.class)).invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean callBoolean(int cell, List p0, Object p1) {
        try {
            return (boolean) target(cell, MethodType.methodType(boolean.class, List.class, Object.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void callVoid(int cell, EloStats p0, int p1) {
        try {
            target(cell, MethodType.methodType(void.class, EloStats.class, int.class)).invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds a linked value or the linkage error for one call site slot.
    private static final class Linkage {
        /**
         * One slot per cell: helpers use cells 0 and 2 through 115, and cell 1 holds the bootstrap
         * handle, so the size is 116.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(116);
        /**
         * Exactly one of value and error is used: get rethrows error when it is set and returns
         * value otherwise.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first Linkage stored in a cell, and the re-read returns that
            // winner even when this call's value was discarded.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // The same error object is thrown on every access, so a cell that failed once
                // always fails the same way.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null or non-CallSite result is rejected here, and the outer catch turns that
                // rejection into a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The linked target must have exactly the requested type, arguments[2], or
                // invokeExact in the helpers would fail later with a less clear error.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is, with no new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default is IncompatibleClassChangeError; the three tests below replace it with
            // the matching error for access, method or field failures.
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
            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so a checked throwable leaves without being
            // declared; the method never returns normally, and the RuntimeException return type
            // lets callers write throw.
            throw (T) thrown;
        }
    }
}
