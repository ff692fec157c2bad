/*
 * Converts an integer id into a pair of strings or into an XMaterial for glass, glass plane, wool
 * or terracotta; ids 5 and 13 share a result and any unlisted id falls to a default. A static
 * initializer fills an index table, then decodes a string table, then copies its upper entries
 * into a spec table. Each XMaterial comes from a private accessor that, on first use, calls the
 * bootstrap method through a method handle; bootstrap parses one spec entry into a method or field
 * handle wrapped in a call site. Results and linkage errors are cached per accessor in a shared
 * atomic array, so later calls skip the lookup.
 */
package net.galrevik.serverapi.utils.common;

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

import net.galrevik.xversions.XMaterial;

public class DesignUtils {

    /**
     * Decoded strings, 49 slots (intTable[49]). Slots 0–15 hold the pairs returned by
     * translateToColors, slot 16 holds the separator used to split spec entries, and slots 17–48
     * feed specTable.
     */
    private static String[] stringTable;
    /**
     * Field types for bootstrap's getter and setter cases, looked up by the number in a spec
     * entry; initSpecTable gives it one slot, holding XMaterial.class.
     */
    private static Class[] classTable;
    /**
     * Call-site specs, 32 slots (intTable[17]). Bootstrap splits each one into owner class, member
     * name, descriptor or class-table index, and kind marker.
     */
    private static String[] specTable;
    /**
     * Index indirection read by every other table and by the decoders. Most entries equal their
     * own position, but some are permuted: for example intTable[0] is 2 and intTable[1] is 0.
     */
    private static int[] intTable;

    static {
        // Order matters: every other initializer indexes through intTable, and initSpecTable
        // copies from stringTable, so reordering these calls would throw a NullPointerException
        // during class initialization.
        initIntTable();
        initStringTable();
        initSpecTable();
    }

    /**
     * Returns a fresh two-element array read from stringTable. The case groups match the XMaterial
     * translators, so one id picks the matching pair and materials. Through intTable, id 10 reads
     * slots 2 and 3, id 1 reads slots 0 and 1, and any unlisted id such as 0 or -1 reads slots 14
     * and 15. A slot whose decoder returned null is handed back as a null element rather than
     * raising.
     */
    public static String[] translateToColors(int id) {
        switch (id) {
            case 1:
                return new String[]{stringTable[intTable[1]], stringTable[intTable[2]]};
            case 4:
                return new String[]{stringTable[intTable[12]], stringTable[intTable[13]]};
            case 5:
            // Ids 5 and 13 fall through to the same pair, slots 8 and 9.
            case 13:
                return new String[]{stringTable[intTable[8]], stringTable[intTable[9]]};
            case 7:
                return new String[]{stringTable[intTable[6]], stringTable[intTable[7]]};
            case 9:
                return new String[]{stringTable[intTable[4]], stringTable[intTable[5]]};
            case 10:
                return new String[]{stringTable[intTable[0]], stringTable[intTable[3]]};
            case 11:
                return new String[]{stringTable[intTable[10]], stringTable[intTable[11]]};
            default:
                return new String[]{stringTable[intTable[14]], stringTable[intTable[15]]};
        }
    }

    /**
     * Picks one of eight accessors (xMaterialSite0–7) by id. Each accessor resolves and caches its
     * own call site on its first call, and a link failure is cached and rethrown on every later
     * call for that id.
     */
    public static XMaterial translateToXMaterialGlass(int id) {
        switch (id) {
            case 1:
                return xMaterialSite0();
            case 4:
                return xMaterialSite1();
            case 5:
            // Ids 5 and 13 share xMaterialSite2 and therefore one cached call site.
            case 13:
                return xMaterialSite2();
            case 7:
                return xMaterialSite3();
            case 9:
                return xMaterialSite4();
            case 10:
                return xMaterialSite5();
            case 11:
                return xMaterialSite6();
            default:
                return xMaterialSite7();
        }
    }

    /**
     * Same id layout as translateToXMaterialGlass, dispatching to xMaterialSite24–31, which use
     * cells 25–32 of Linkage.cells.
     */
    public static XMaterial translateToXMaterialGlassPlane(int id) {
        switch (id) {
            case 1:
                return xMaterialSite24();
            case 4:
                return xMaterialSite25();
            case 5:
            case 13:
                return xMaterialSite26();
            case 7:
                return xMaterialSite27();
            case 9:
                return xMaterialSite28();
            case 10:
                return xMaterialSite29();
            case 11:
                return xMaterialSite30();
            default:
                return xMaterialSite31();
        }
    }

    /**
     * Same switch shape, using xMaterialSite8–15 and cells 9–16.
     */
    public static XMaterial translateToXMaterialWool(int id) {
        switch (id) {
            case 1:
                return xMaterialSite8();
            case 4:
                return xMaterialSite9();
            case 5:
            case 13:
                return xMaterialSite10();
            case 7:
                return xMaterialSite11();
            case 9:
                return xMaterialSite12();
            case 10:
                return xMaterialSite13();
            case 11:
                return xMaterialSite14();
            default:
                return xMaterialSite15();
        }
    }

    /**
     * Same switch shape, using xMaterialSite16–23 and cells 17–24.
     */
    public static XMaterial translateToXMaterialTerracotta(int id) {
        switch (id) {
            case 1:
                return xMaterialSite16();
            case 4:
                return xMaterialSite17();
            case 5:
            case 13:
                return xMaterialSite18();
            case 7:
                return xMaterialSite19();
            case 9:
                return xMaterialSite20();
            case 10:
                return xMaterialSite21();
            case 11:
                return xMaterialSite22();
            default:
                return xMaterialSite23();
        }
    }


    /**
     * Base64-decodes the input, then decrypts it with a DES key built from a digest of the key
     * string cut to its first 8 bytes (intTable[8]), the key length DES uses. Any exception is
     * printed and null is returned, so the caller's stringTable slot stays null.
     */
    private static String decryptDesTruncated(String string, String key) {
        String result = null;
        try {
            byte[] keyBytes;
            // Arrays.copyOf keeps only the first intTable[8] bytes of the digest.
            keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[8]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");

            // intTable[0] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            cipher.init(intTable[0], secretKey);

            // The decrypted bytes are read back as UTF-8 text.
            result = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Follows the same Base64-then-decrypt path as decryptDesTruncated, except that the whole
     * digest becomes the key and the algorithm names come from the literal arguments instead of
     * DES. Failures likewise print a stack trace and yield null.
     */
    private static String decryptCipher(String string, String key) {
        String result = null;
        try {
            byte[] keyBytes;
            keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");

            // Mode 2 again selects decryption.
            cipher.init(intTable[0], secretKey);

            result = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key characters
     * in turn, wrapping around the key. With a three-character key, positions 0, 1, 2 and 3 use
     * key characters 0, 1, 2 and 0. Unlike the other two decoders it catches nothing, so a failure
     * here escapes from the static initializer.
     */
    private static String decryptXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keys = key.toCharArray();
        // impX starts at intTable[1], which is 0, so the first character pairs with the first key
        // character.
        int impX = intTable[1];
        for (char c : string.toCharArray()) {
            // Characters are combined as 16-bit values and the result is cast back to char.
            result.append((char) (c ^ keys[impX % keys.length]));
            impX++;
        }
        return String.valueOf(result);
    }

    /**
     * Fills all 49 slots, indices 0–48, and assigns each exactly once through intTable. The order
     * of the statements differs from slot order; only the intTable index decides where a value
     * lands. Each slot uses one of the three decoders.
     */
    private static void initStringTable() {
        stringTable = new String[intTable[49]];
        // intTable[1] is 0 and intTable[2] is 1, so these first two writes fill slots 0 and 1, the
        // pair returned for id 1.
        stringTable[intTable[1]] = decryptXor("", "");
        stringTable[intTable[2]] = decryptXor("", "");
        // intTable[0] is 2, so this fills slot 2, the first string returned for id 10.
        stringTable[intTable[0]] = decryptCipher("", "");
        stringTable[intTable[3]] = decryptCipher("", "");
        stringTable[intTable[4]] = decryptXor("", "");
        stringTable[intTable[5]] = decryptDesTruncated("", "");
        stringTable[intTable[6]] = decryptXor("", "");
        stringTable[intTable[7]] = decryptDesTruncated("", "");
        stringTable[intTable[8]] = decryptCipher("", "");
        stringTable[intTable[9]] = decryptCipher("", "");
        stringTable[intTable[10]] = decryptDesTruncated("", "");
        stringTable[intTable[11]] = decryptXor("", "");
        stringTable[intTable[12]] = decryptDesTruncated("", "");
        stringTable[intTable[13]] = decryptXor("", "");
        stringTable[intTable[14]] = decryptDesTruncated("", "");
        stringTable[intTable[15]] = decryptXor("", "");
        // Slot 16 is the separator that bootstrap splits spec entries on.
        stringTable[intTable[16]] = decryptXor("", "");
        stringTable[intTable[19]] = decryptXor("", "");
        stringTable[intTable[20]] = decryptDesTruncated("", "");
        stringTable[intTable[22]] = decryptCipher("", "");
        stringTable[intTable[23]] = decryptDesTruncated("", "");
        stringTable[intTable[24]] = decryptXor("", "");
        stringTable[intTable[21]] = decryptDesTruncated("", "");
        stringTable[intTable[18]] = decryptDesTruncated("", "");
        stringTable[intTable[26]] = decryptXor("", "");
        stringTable[intTable[27]] = decryptXor("", "");
        stringTable[intTable[29]] = decryptCipher("", "");
        stringTable[intTable[30]] = decryptDesTruncated("", "");
        stringTable[intTable[25]] = decryptDesTruncated("", "");
        stringTable[intTable[28]] = decryptDesTruncated("", "");
        stringTable[intTable[31]] = decryptCipher("", "");
        stringTable[intTable[32]] = decryptXor("", "");
        // intTable[17] is 32, so this fills slot 32, which initSpecTable later copies into
        // specTable slot 27.
        stringTable[intTable[17]] = decryptCipher("", "");
        stringTable[intTable[33]] = decryptCipher("", "");
        stringTable[intTable[34]] = decryptXor("", "");
        stringTable[intTable[35]] = decryptCipher("", "");
        stringTable[intTable[36]] = decryptDesTruncated("", "");
        stringTable[intTable[37]] = decryptCipher("", "");
        stringTable[intTable[38]] = decryptCipher("", "");
        stringTable[intTable[39]] = decryptCipher("", "");
        stringTable[intTable[40]] = decryptCipher("", "");
        stringTable[intTable[41]] = decryptCipher("", "");
        stringTable[intTable[42]] = decryptXor("", "");
        stringTable[intTable[43]] = decryptDesTruncated("", "");
        stringTable[intTable[44]] = decryptDesTruncated("", "");
        stringTable[intTable[45]] = decryptDesTruncated("", "");
        stringTable[intTable[46]] = decryptXor("", "");
        stringTable[intTable[47]] = decryptCipher("", "");
        stringTable[intTable[48]] = decryptCipher("", "");
    }

    // Index table used to address the string, spec and class tables
    private static void initIntTable() {
        // intTable[49] (49) sizes stringTable, intTable[17] (32) sizes specTable and intTable[2]
        // (1) sizes classTable. The array has 50 entries, so indices up to 49 are valid.
        intTable = new int[50];
        // Indices 0–2 are rotated: position 0 holds 2, position 1 holds 0 and position 2 holds 1.
        intTable[0] = 2;
        intTable[1] = 0;
        intTable[2] = 1;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        // Positions 17–32 hold a permutation of 17–32 rather than their own values. From 33 onward
        // each position holds its own index.
        intTable[17] = 32;
        intTable[18] = 23;
        intTable[19] = 17;
        intTable[20] = 18;
        intTable[21] = 22;
        intTable[22] = 19;
        intTable[23] = 20;
        intTable[24] = 21;
        intTable[25] = 28;
        intTable[26] = 24;
        intTable[27] = 25;
        intTable[28] = 29;
        intTable[29] = 26;
        intTable[30] = 27;
        intTable[31] = 30;
        intTable[32] = 31;
        intTable[33] = 33;
        intTable[34] = 34;
        intTable[35] = 35;
        intTable[36] = 36;
        intTable[37] = 37;
        intTable[38] = 38;
        intTable[39] = 39;
        intTable[40] = 40;
        intTable[41] = 41;
        intTable[42] = 42;
        intTable[43] = 43;
        intTable[44] = 44;
        intTable[45] = 45;
        intTable[46] = 46;
        intTable[47] = 47;
        intTable[48] = 48;
        intTable[49] = 49;
    }

    /**
     * Copies stringTable slots 17–48 into all 32 specTable slots, filling each slot exactly once,
     * then creates the one-slot class table. For example, the first statement resolves to
     * specTable[23] = stringTable[17].
     */
    private static void initSpecTable() {
        specTable = new String[intTable[17]];
        specTable[intTable[18]] = stringTable[intTable[19]];
        specTable[intTable[6]] = stringTable[intTable[20]];
        specTable[intTable[21]] = stringTable[intTable[22]];
        specTable[intTable[1]] = stringTable[intTable[23]];
        specTable[intTable[5]] = stringTable[intTable[24]];
        specTable[intTable[23]] = stringTable[intTable[21]];
        specTable[intTable[25]] = stringTable[intTable[18]];
        specTable[intTable[2]] = stringTable[intTable[26]];
        specTable[intTable[22]] = stringTable[intTable[27]];
        specTable[intTable[28]] = stringTable[intTable[29]];
        specTable[intTable[13]] = stringTable[intTable[30]];
        specTable[intTable[26]] = stringTable[intTable[25]];
        specTable[intTable[14]] = stringTable[intTable[28]];
        specTable[intTable[12]] = stringTable[intTable[31]];
        specTable[intTable[15]] = stringTable[intTable[32]];
        specTable[intTable[30]] = stringTable[intTable[17]];
        specTable[intTable[0]] = stringTable[intTable[33]];
        specTable[intTable[27]] = stringTable[intTable[34]];
        specTable[intTable[3]] = stringTable[intTable[35]];
        specTable[intTable[9]] = stringTable[intTable[36]];
        specTable[intTable[11]] = stringTable[intTable[37]];
        specTable[intTable[31]] = stringTable[intTable[38]];
        specTable[intTable[10]] = stringTable[intTable[39]];
        specTable[intTable[4]] = stringTable[intTable[40]];
        specTable[intTable[32]] = stringTable[intTable[41]];
        specTable[intTable[24]] = stringTable[intTable[42]];
        specTable[intTable[8]] = stringTable[intTable[43]];
        specTable[intTable[16]] = stringTable[intTable[44]];
        specTable[intTable[7]] = stringTable[intTable[45]];
        specTable[intTable[19]] = stringTable[intTable[46]];
        specTable[intTable[20]] = stringTable[intTable[47]];
        specTable[intTable[29]] = stringTable[intTable[48]];
        // classTable has intTable[2] = 1 slot. Index 0 (intTable[1]) holds XMaterial.class, the
        // only field type bootstrap can resolve.
        classTable = new Class[intTable[2]];
        classTable[intTable[1]] = XMaterial.class;
    }

    // Builds a call site from a spec entry: owner class, member name, descriptor or field type index, and a kind marker
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, String siteIndex, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Matches the shape built by bootstrapType, which lets bootstrapHandle find it. The name
        // argument is read as a decimal index into specTable. Any exception, such as a bad index
        // or an unknown class, is printed and null is returned, which Linkage.site then rejects.
        try {
            // String.split takes a regular expression, so the separator in slot 16 is read as a
            // regex. The resulting parts 0, 1, 2 and 3 are addressed through intTable[1], [2], [0]
            // and [3].
            String[] split = specTable[Integer.parseInt(siteIndex)].split(stringTable[intTable[16]]);
            // Class.forName resolves the owner class with the loader of DesignUtils.
            Class<?> classIn = Class.forName(split[intTable[1]]);
            String name = split[intTable[2]];
            MethodHandle methodHandle = null;
            // The length of part 3, not its content, picks the kind of handle. For example, a
            // two-character marker means a virtual method and a three-character one an instance
            // getter.
            int length = split[intTable[3]].length();
            // Lengths up to 2 (intTable[0]) mean a method, with part 2 read as a JVM method
            // descriptor.
            if (length <= intTable[0]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intTable[0]], DesignUtils.class.getClassLoader());
                if (length == intTable[0]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, part 2 is a decimal index into classTable giving the field type;
                // only index 0 is filled.
                Class typeLookup = classTable[Integer.parseInt(split[intTable[0]])];
                // Length 3 gives an instance getter, 4 a static getter and 5 an instance setter; 6
                // or more falls to a static setter.
                if (length == intTable[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intTable[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intTable[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes its target, so a call site cached in Linkage never changes
            // once linked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Holds the outcome of one linking step, either a value or a LinkageError. Once a cell of the
     * shared cells array is set, later calls reuse it instead of linking again.
     */
    private static final class Linkage {

        /**
         * 33 cells: cell 1 holds the bootstrap handle, cell 0 the call site for xMaterialSite0,
         * and cells 2–32 those for xMaterialSite1–31.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(33);
        /**
         * Set when linking succeeded; null whenever error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Under contention several threads may each build a Linkage, but compareAndSet lets only
         * the first into an empty cell. Every caller gets back the stored one, so all threads see
         * the same result.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage linkage = new Linkage(value, error);
            cells.compareAndSet(index, null, linkage);
            return cells.get(index);
        }

        /**
         * A stored error is rethrown on each call, so a failed link fails the same way every time
         * without retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). It accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the requested type; a null from
         * bootstrap's failure path fails the instanceof test. Errors pass through unchanged and
         * other throwables are wrapped in BootstrapMethodError, as the JVM reports invokedynamic
         * bootstrap failures.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first. It passes
         * the bootstrap's result through an identity handle for the class in arguments[2], which
         * adapts the result to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    MethodHandle lookup = MethodHandles.identity((Class<?>) arguments[2]);
                    return lookup.invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError. A LinkageError cause
         * is returned as is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. The new
         * error's cause is the original cause, or the exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                LinkageError te = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    te = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    te = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    te = new NoSuchFieldError(exception.getMessage());
                }

                return (LinkageError) te.initCause(exception.getCause() == null ? exception : exception.getCause());
            }
        }

        // Rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is unchecked and erased, so a checked Throwable escapes without being
            // declared. The RuntimeException return type lets callers write throw pass(t), so the
            // compiler treats that path as ending.
            throw (T) throwable;
        }
    }

    /**
     * Lazily links cell 0 on its first call. bootstrapHandle supplies the handle, Linkage.site
     * runs it with a fresh lookup and siteType, and the call site or LinkageError is kept; later
     * calls read the cell directly. translateToXMaterialGlass uses it for id 1.
     */
    private static XMaterial xMaterialSite0() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A LinkageError from linking, including a BootstrapMethodError from Linkage.site,
                // is cached so this accessor does not retry.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly ()XMaterial, which Linkage.site
            // already checked against siteType. A stored LinkageError is rethrown by get before
            // the call.
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, so errors and exceptions from the target
            // reach the caller as they are.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds this class's static bootstrap method and keeps the handle in cell 1, shared by all 32
     * accessors. A ReflectiveOperationException is turned into a LinkageError by Linkage.failure
     * before caching, so accessors that have not linked yet then fail with that same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(DesignUtils.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linkage.get();
    }

    /**
     * Returns (Lookup, String, MethodType) with a CallSite result, the shape bootstrap declares
     * and the one the handle lookup must match.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Returns a type with no parameters and an XMaterial result, the exact type each accessor
     * invokes.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Same lazy link-and-invoke as xMaterialSite0, on cell 2; translateToXMaterialGlass uses it
     * for id 4.
     */
    private static XMaterial xMaterialSite1() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; glass for ids 5 and 13.
     */
    private static XMaterial xMaterialSite2() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; glass for id 7.
     */
    private static XMaterial xMaterialSite3() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; glass for id 9.
     */
    private static XMaterial xMaterialSite4() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; glass for id 10.
     */
    private static XMaterial xMaterialSite5() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; glass for id 11.
     */
    private static XMaterial xMaterialSite6() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; the glass default, reached by any id outside the listed cases.
     */
    private static XMaterial xMaterialSite7() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; first of the accessors used by translateToXMaterialWool, for id 1.
     */
    private static XMaterial xMaterialSite8() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; wool for id 4.
     */
    private static XMaterial xMaterialSite9() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; wool for ids 5 and 13.
     */
    private static XMaterial xMaterialSite10() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; wool for id 7.
     */
    private static XMaterial xMaterialSite11() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; wool for id 9.
     */
    private static XMaterial xMaterialSite12() {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; wool for id 10.
     */
    private static XMaterial xMaterialSite13() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; wool for id 11.
     */
    private static XMaterial xMaterialSite14() {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; the wool default for unlisted ids.
     */
    private static XMaterial xMaterialSite15() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; first of the accessors used by translateToXMaterialTerracotta, for id 1.
     */
    private static XMaterial xMaterialSite16() {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; terracotta for id 4.
     */
    private static XMaterial xMaterialSite17() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; terracotta for ids 5 and 13.
     */
    private static XMaterial xMaterialSite18() {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; terracotta for id 7.
     */
    private static XMaterial xMaterialSite19() {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; terracotta for id 9.
     */
    private static XMaterial xMaterialSite20() {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; terracotta for id 10.
     */
    private static XMaterial xMaterialSite21() {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; terracotta for id 11.
     */
    private static XMaterial xMaterialSite22() {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24; the terracotta default for unlisted ids.
     */
    private static XMaterial xMaterialSite23() {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25; first of the accessors used by translateToXMaterialGlassPlane, for id 1.
     */
    private static XMaterial xMaterialSite24() {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26; translateToXMaterialGlassPlane for id 4.
     */
    private static XMaterial xMaterialSite25() {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27; translateToXMaterialGlassPlane for ids 5 and 13.
     */
    private static XMaterial xMaterialSite26() {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28; translateToXMaterialGlassPlane for id 7.
     */
    private static XMaterial xMaterialSite27() {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29; translateToXMaterialGlassPlane for id 9.
     */
    private static XMaterial xMaterialSite28() {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30; translateToXMaterialGlassPlane for id 10.
     */
    private static XMaterial xMaterialSite29() {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31; translateToXMaterialGlassPlane for id 11.
     */
    private static XMaterial xMaterialSite30() {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32, the last index of the 33-cell array; the translateToXMaterialGlassPlane default for
     * unlisted ids.
     */
    private static XMaterial xMaterialSite31() {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

}
