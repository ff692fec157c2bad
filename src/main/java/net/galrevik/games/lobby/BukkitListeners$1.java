/*
 * Builds three int lookup tables, each indexed by an enum position, for Bukkit's Action, XMaterial
 * and PlayerHideState, and stores small numbers (1 to 5 for Action, 1 for XMaterial, 1 to 4 for
 * PlayerHideState) in selected slots. Every enum value, table and index lookup used while filling
 * them goes through a method handle resolved on first use. A per-slot accessor asks a bootstrap
 * method for a ConstantCallSite, caches the site or the linkage error in a shared
 * AtomicReferenceArray cell, then invokes its target. The bootstrap finds each target from a
 * descriptor string split into owner class, member name, a type part and a kind part. The static
 * initializer must run initConstants, then initStrings, then initDescriptors, because each step
 * reads the arrays the one before it filled.
 */
package net.galrevik.games.lobby;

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

import org.bukkit.event.block.Action;

class BukkitListeners$1 {
    /**
     * Lookup table for Action, sized to the number of Action values; slots not set in the static
     * block stay 0.
     */
    public static final int[] $SwitchMap$org$bukkit$event$block$Action;
    /**
     * Lookup table for XMaterial; the static block sets only one slot, to 1, and every other slot
     * stays 0.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$XMaterial;
    /**
     * Lookup table for PlayerHideState; the static block sets up to four slots, to 1 through 4.
     */
    public static final int[] $SwitchMap$net$galrevik$games$lobby$PlayerHideState;
    /**
     * Field types for getter and setter lookups, indexed by the number parsed from a descriptor's
     * type part: 0 is int[], 1 Action, 2 XMaterial, 3 PlayerHideState.
     */
    private static Class[] fieldTypes;
    /**
     * Decoded text shared by initDescriptors and by bootstrap, which reads its split separator
     * from here.
     */
    private static String[] strings;
    /**
     * Small integers used as array sizes, indexes, cipher modes and store values, so nearly every
     * other method depends on initConstants having run first.
     */
    private static int[] constants;
    /**
     * Member descriptors looked up by bootstrap, which parses the call site name as an index into
     * this array.
     */
    private static String[] descriptors;

    static {
        // Order matters: initStrings indexes by constants and initDescriptors copies from strings,
        // so any other order would hit a null array.
        initConstants();
        initStrings();
        initDescriptors();
        // The table length comes from the enum's own value count, so any position returned by an
        // index lookup for that enum fits inside it.
        $SwitchMap$org$bukkit$event$block$Action = new int[actionValues().length];
        // Each store sits in its own try, so a NoSuchFieldError raised while resolving one enum
        // value only leaves that slot at 0 and the remaining stores still run. For example, if
        // actionIndex returns 3, slot 3 of the array from actionMap becomes constants[0], which is
        // 1.
        try {
            actionMap()[actionIndex(actionValue())] = constants[0];
        } catch (NoSuchFieldError unused) {
        }
        try {
            actionMap2()[actionIndex2(actionValue2())] = constants[1];
        } catch (NoSuchFieldError unused2) {
        }
        try {
            actionMap3()[actionIndex3(actionValue3())] = constants[2];
        } catch (NoSuchFieldError unused3) {
        }
        try {
            actionMap4()[actionIndex4(actionValue4())] = constants[3];
        } catch (NoSuchFieldError unused4) {
        }
        try {
            actionMap5()[actionIndex5(actionValue5())] = constants[4];
        } catch (NoSuchFieldError unused5) {
        }
        // Only one XMaterial slot is filled, with the value 1.
        $SwitchMap$net$galrevik$xversions$XMaterial = new int[materialValues().length];
        try {
            materialMap()[materialIndex(materialValue())] = constants[0];
        } catch (NoSuchFieldError unused6) {
        }
        // Fills four PlayerHideState slots with 1 through 4, each store guarded separately like
        // the Action ones.
        $SwitchMap$net$galrevik$games$lobby$PlayerHideState = new int[hideStateValues().length];
        try {
            hideStateMap()[hideStateIndex(hideStateValue())] = constants[0];
        } catch (NoSuchFieldError unused7) {
        }
        try {
            hideStateMap2()[hideStateIndex2(hideStateValue2())] = constants[1];
        } catch (NoSuchFieldError unused8) {
        }
        try {
            hideStateMap3()[hideStateIndex3(hideStateValue3())] = constants[2];
        } catch (NoSuchFieldError unused9) {
        }
        try {
            hideStateMap4()[hideStateIndex4(hideStateValue4())] = constants[3];
        } catch (NoSuchFieldError unused10) {
        }
    }

    // DES with the digest of the key cut down to eight bytes
    private static String decryptDesTruncatedKey(String encrypted, String key) {
        try {
            // The digest is trimmed or zero-padded by Arrays.copyOf to constants[15] bytes, the
            // eight-byte key length DES takes.
            SecretKeySpec deskey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[15]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[1] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            des.init(constants[1], deskey);
            // The input is Base64 text; the decrypted bytes are read back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure (unknown algorithm, bad key, bad padding or bad Base64) prints the trace
            // and returns null, so the matching strings slot stays null and later use of it fails
            // during linking.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDesTruncatedKey, but the key spec takes the full digest and the cipher
     * and key algorithms come from their own arguments.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            // The whole digest becomes the key, so its length must suit whatever key algorithm is
            // named here or init throws and null is returned.
            SecretKeySpec deskey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[1], deskey);
            return new String(des.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text, then XORs each character with the key character at the same
     * position, going round the key as often as needed.
     */
    private static String decryptXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // constants[5] evaluates to zero (a value ANDed with its own complement), so the first
        // character is XORed with the first key character.
        int index = constants[5];
        // The key position wraps with modulo: with a three-character key the fifth character
        // (index 4) uses keyChars[1].
        for (char c : decoded.toCharArray()) {
            result.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
        }
        return String.valueOf(result);
    }

    /**
     * Fills all constants[20] (20) slots, each from one of the three decoders; the slots are
     * independent, so the order of these lines does not matter.
     */
    private static void initStrings() {
        strings = new String[constants[20]];
        strings[constants[5]] = decryptDes("", "");
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[4]] = decryptDesTruncatedKey("", "");
        strings[constants[12]] = decryptDesTruncatedKey("", "");
        strings[constants[13]] = decryptDesTruncatedKey("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[8]] = decryptDesTruncatedKey("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[16]] = decryptDesTruncatedKey("", "");
        strings[constants[7]] = decryptDesTruncatedKey("", "");
        strings[constants[9]] = decryptDesTruncatedKey("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[11]] = decryptDesTruncatedKey("", "");
        strings[constants[19]] = decryptDesTruncatedKey("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[6]] = decryptDesTruncatedKey("", "");
    }

    /**
     * Plain integers built from string lengths and XOR arithmetic; constants[0], constants[1] and
     * constants[2] are 1, 2 and 3 from the lengths of one, two and three spaces.
     */
    private static void initConstants() {
        constants = new int[21];
        constants[0] = " ".length();
        constants[1] = "  ".length();
        constants[2] = "   ".length();
        constants[3] = 0xB3 ^ 0x94 ^ (0x1D ^ 0x3E);
        constants[4] = 0x55 ^ 0x50;
        // Both XOR pairs give the same value, and x & ~x is always 0, so this slot holds zero.
        constants[5] = (0xC0 ^ 0x9D) & ~(0xC4 ^ 0x99);
        constants[6] = "  ".length() ^ (0x10 ^ 1);
        constants[7] = 0x21 ^ 0x2D;
        constants[8] = 0x3F ^ 0x36;
        constants[9] = 0x14 ^ 0x19;
        constants[10] = 0x4D ^ 0x5F;
        constants[11] = 38 + 10 - -87 + 8 ^ 70 + 102 - 142 + 129;
        constants[12] = 169 + 71 - 105 + 59 ^ 160 + 23 - 174 + 187;
        constants[13] = 0x26 ^ 0x21;
        constants[14] = 0x5F ^ 0x55;
        constants[15] = 20 + 46 - -34 + 77 ^ 29 + 61 - 4 + 99;
        constants[16] = 0x32 ^ 0x39;
        constants[17] = 0x7A ^ 0x74;
        constants[18] = 0x2C ^ 0x23;
        constants[19] = 0xB9 ^ 0xA5 ^ (0xB7 ^ 0xBA);
        // Evaluates to 20, used both as the size of strings and as a Linkage cell index in
        // materialValue.
        constants[20] = 0xFF ^ 0xAB ^ (0x12 ^ 0x52);
    }

    /**
     * Copies decoded strings into descriptor slots in a fixed permutation, then fills the
     * field-type table that bootstrap uses for getter and setter targets.
     */
    private static void initDescriptors() {
        // The descriptor table has constants[6] slots; each index written below must stay below
        // that size or this throws during class initialization.
        descriptors = new String[constants[6]];
        descriptors[constants[7]] = strings[constants[0]];
        descriptors[constants[8]] = strings[constants[1]];
        descriptors[constants[9]] = strings[constants[2]];
        descriptors[constants[10]] = strings[constants[3]];
        descriptors[constants[3]] = strings[constants[4]];
        descriptors[constants[11]] = strings[constants[12]];
        descriptors[constants[2]] = strings[constants[13]];
        descriptors[constants[14]] = strings[constants[15]];
        descriptors[constants[4]] = strings[constants[8]];
        descriptors[constants[1]] = strings[constants[14]];
        descriptors[constants[5]] = strings[constants[16]];
        descriptors[constants[0]] = strings[constants[7]];
        descriptors[constants[17]] = strings[constants[9]];
        descriptors[constants[15]] = strings[constants[17]];
        descriptors[constants[12]] = strings[constants[18]];
        descriptors[constants[18]] = strings[constants[11]];
        descriptors[constants[13]] = strings[constants[19]];
        descriptors[constants[16]] = strings[constants[10]];
        descriptors[constants[19]] = strings[constants[6]];
        // constants[3] is 4, one slot for each field type set below.
        fieldTypes = new Class[constants[3]];
        fieldTypes[constants[5]] = int[].class;
        fieldTypes[constants[0]] = Action.class;
        fieldTypes[constants[2]] = PlayerHideState.class;
        fieldTypes[constants[1]] = XMaterial.class;
    }

    // Resolves the descriptor selected by the call site name; the length of the third part picks the kind of member
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call site name is a decimal index into descriptors, and the separator also comes
            // from the strings table, so both tables must already be filled.
            String[] items = descriptors[Integer.parseInt(name)].split(strings[constants[5]]);
            // The first part is a class name, loaded through Class.forName, which also initializes
            // that class.
            Class<?> ownerClass = Class.forName(items[constants[5]]);
            String methodName = items[constants[0]];
            MethodHandle methodHandle = null;
            // Lengths up to 2 select a method and longer lengths select a field: 2 means an
            // instance method, 0 or 1 a static method, 3 a getter, 4 a static getter, 5 a setter
            // and anything longer a static setter.
            int invocationType = items[constants[2]].length();
            if (invocationType <= constants[1]) {
                // For methods, part 2 is a JVM method descriptor resolved with this class's
                // loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(items[constants[1]], BukkitListeners$1.class.getClassLoader());
                if (invocationType == constants[1]) {
                    methodHandle = caller.findVirtual(ownerClass, methodName, methodType);
                } else {
                    methodHandle = caller.findStatic(ownerClass, methodName, methodType);
                }
            } else {
                // For fields, part 2 is a number into fieldTypes; for example "1" picks
                // Action.class.
                Class<?> fieldType = fieldTypes[Integer.parseInt(items[constants[1]])];
                if (invocationType == constants[2]) {
                    methodHandle = caller.findGetter(ownerClass, methodName, fieldType);
                } else if (invocationType == constants[3]) {
                    methodHandle = caller.findStaticGetter(ownerClass, methodName, fieldType);
                } else if (invocationType == constants[4]) {
                    methodHandle = caller.findSetter(ownerClass, methodName, fieldType);
                } else {
                    methodHandle = caller.findStaticSetter(ownerClass, methodName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so the handle found here is the one
            // each later call through the cached cell uses.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Reflective failures are turned into the matching LinkageError by Linkage.failure;
            // any other exception, such as a bad number, a short split or a null descriptor,
            // becomes a BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Returns the handle to the static bootstrap method of this class, found once and kept in cell
     * 1 along with any lookup failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup uses bootstrapType, so the handle found must take (Lookup, String,
                // MethodType) and return CallSite, matching bootstrap.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BukkitListeners$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A failed lookup is cached as an error, so every later call rethrows the same
                // error instead of searching again.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        // Throws the cached error if the lookup failed; otherwise the value is a MethodHandle.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // constants[0] + constants[1] is 3, one slot for each bootstrap parameter.
        Class[] clsArr = new Class[constants[0] + constants[1]];
        clsArr[0] = MethodHandles.Lookup.class;
        clsArr[constants[0]] = String.class;
        clsArr[constants[1]] = MethodType.class;
        return MethodType.methodType(CallSite.class, clsArr);
    }

    // Lazily linked call sites, one cell per site
    private static final class Linkage {
        /**
         * One cell for each of the 34 cached lookups, indexes 0 to 33: cell 1 holds the bootstrap
         * handle and each other cell belongs to exactly one accessor below.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);
        /**
         * Either a CallSite or a MethodHandle, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first value stored in a cell; a caller that loses the race
         * gets the winner's entry back, so every caller of one cell sees the same result.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Replays a cached failure by throwing the same error object each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap with (lookup, name, type) and returns its result only if it is a
         * CallSite whose target has exactly the requested type.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; the check is needed because the
                // accessors call invokeExact, which needs an exact type match.
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap that must take a Lookup first and at least two parameters, then passes
         * its result through an identity handle for the class in arguments[2], which converts the
         * result to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception into the LinkageError the JVM would raise for the same
         * failure, reusing the cause if it already is one.
         */
        static LinkageError failure(ReflectiveOperationException origin) {
            if (origin.getCause() instanceof LinkageError) {
                return (LinkageError) origin.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the three checks below cover disjoint
            // exception types, so at most one of them replaces it.
            LinkageError fail = new IncompatibleClassChangeError(origin.getMessage());
            if (origin instanceof IllegalAccessException) {
                fail = new IllegalAccessError(origin.getMessage());
            }
            if (origin instanceof NoSuchMethodException) {
                fail = new NoSuchMethodError(origin.getMessage());
            }
            if (origin instanceof NoSuchFieldException) {
                fail = new NoSuchFieldError(origin.getMessage());
            }
            // Keeps the deepest known cause so the stack trace still shows where the lookup
            // failed.
            fail.initCause(origin.getCause() == null ? origin : origin.getCause());
            return fail;
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            // The unchecked cast lets a checked Throwable escape without a throws clause; the
            // RuntimeException return type only lets callers write throw pass(th) so the compiler
            // sees that the method ends there.
            throw (T) cause;
        }
    }

    /**
     * Every accessor below follows this pattern: read its own cell, link through bootstrapHandle
     * and Linkage.callSite on first use, cache the site or the error, then invoke the target. A
     * LinkageError from linking is cached and rethrown on each later call.
     */
    private static Action[] actionValues() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionValuesType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type, here no arguments and an Action[] result,
            // to equal the target type, which callSite already checked against actionValuesType.
            return (Action[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * The requested type for cell 0: no parameters, returning Action[].
     */
    private static MethodType actionValuesType() {
        return MethodType.methodType(Action[].class, new Class[0]);
    }

    /**
     * Returns the int[] found through cell 2; the static block writes a value into it at the
     * position from actionIndex.
     */
    private static int[] actionMap() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * constants[5] is zero, so the array is empty and the type takes no parameters and returns
     * int[]; every table accessor shares it.
     */
    private static MethodType intArrayType() {
        return MethodType.methodType(int[].class, new Class[constants[5]]);
    }

    /**
     * Cell 4 holds an Action value found through its own call site; its position picks which table
     * slot receives 1.
     */
    private static Action actionValue() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * No parameters, returning Action; shared by all five Action value accessors.
     */
    private static MethodType actionValueType() {
        return MethodType.methodType(Action.class, new Class[constants[5]]);
    }

    /**
     * Maps an Action to an int through cell 3; the result is used as an array index, so it must
     * fall inside the table length.
     */
    private static int actionIndex(Action arg) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The argument is passed as its declared Action type so the exact-type call matches
            // actionIndexType.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * One Action parameter, returning the primitive int (Integer.TYPE).
     */
    private static MethodType actionIndexType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Action.class});
    }

    /**
     * Same as actionMap but with its own cell 5, so it links through its own call site name.
     */
    private static int[] actionMap2() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 7; its position in the table receives 2.
     */
    private static Action actionValue2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Index lookup through cell 6 for the value returned by actionValue2.
     */
    private static int actionIndex2(Action arg) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 8, used for the store of 3.
     */
    private static int[] actionMap3() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Index lookup through cell 9 for the value returned by actionValue3.
     */
    private static int actionIndex3(Action arg) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 10; its position in the table receives 3.
     */
    private static Action actionValue3() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 11, used for the store of 4.
     */
    private static int[] actionMap4() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Index lookup through cell 12 for the value returned by actionValue4.
     */
    private static int actionIndex4(Action arg) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 13; its position in the table receives 4.
     */
    private static Action actionValue4() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            return (Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 14, used for the store of 5.
     */
    private static int[] actionMap5() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Index lookup through cell 15 for the value returned by actionValue5.
     */
    private static int actionIndex5(Action arg) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 16; the last Action value, whose position receives 5.
     */
    private static Action actionValue5() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", actionValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        try {
            return (Action) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 17; its array length sets the size of the XMaterial table.
     */
    private static XMaterial[] materialValues() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", materialValuesType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        }
        try {
            return (XMaterial[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * No parameters, returning XMaterial[].
     */
    private static MethodType materialValuesType() {
        return MethodType.methodType(XMaterial[].class, new Class[constants[5]]);
    }

    /**
     * Cell 18, the table that the single XMaterial store writes into.
     */
    private static int[] materialMap() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Maps an XMaterial to an int through cell 19.
     */
    private static int materialIndex(XMaterial arg) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", materialIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * One XMaterial parameter, returning int.
     */
    private static MethodType materialIndexType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{XMaterial.class});
    }

    /**
     * The cell index is constants[20], which is 20, so this fills the gap between cells 19 and 21.
     */
    private static XMaterial materialValue() {
        Linkage linked = Linkage.cells.get(constants[20]);
        if (linked == null) {
            try {
                linked = Linkage.keep(constants[20], Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", materialValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(constants[20], null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * No parameters, returning XMaterial.
     */
    private static MethodType materialValueType() {
        return MethodType.methodType(XMaterial.class, new Class[constants[5]]);
    }

    /**
     * Cell 21; its array length sets the size of the PlayerHideState table.
     */
    private static PlayerHideState[] hideStateValues() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateValuesType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            return (PlayerHideState[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * No parameters, returning PlayerHideState[].
     */
    private static MethodType hideStateValuesType() {
        return MethodType.methodType(PlayerHideState[].class, new Class[constants[5]]);
    }

    /**
     * Cell 22, used for the PlayerHideState store of 1.
     */
    private static int[] hideStateMap() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Maps a PlayerHideState to an int through cell 23.
     */
    private static int hideStateIndex(PlayerHideState arg) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * One PlayerHideState parameter, returning int.
     */
    private static MethodType hideStateIndexType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{PlayerHideState.class});
    }

    /**
     * Cell 24; its position in the table receives 1.
     */
    private static PlayerHideState hideStateValue() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        }
        try {
            return (PlayerHideState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * No parameters, returning PlayerHideState; shared by all four PlayerHideState value
     * accessors.
     */
    private static MethodType hideStateValueType() {
        return MethodType.methodType(PlayerHideState.class, new Class[constants[5]]);
    }

    /**
     * Cell 25, used for the store of 2.
     */
    private static int[] hideStateMap2() {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Index lookup through cell 26 for the value returned by hideStateValue2.
     */
    private static int hideStateIndex2(PlayerHideState arg) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 27; its position in the table receives 2.
     */
    private static PlayerHideState hideStateValue2() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        }
        try {
            return (PlayerHideState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 28, used for the store of 3.
     */
    private static int[] hideStateMap3() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Index lookup through cell 29 for the value returned by hideStateValue3.
     */
    private static int hideStateIndex3(PlayerHideState arg) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 30; its position in the table receives 3.
     */
    private static PlayerHideState hideStateValue3() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        }
        try {
            return (PlayerHideState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 31, used for the store of 4.
     */
    private static int[] hideStateMap4() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Index lookup through cell 32 for the value returned by hideStateValue4.
     */
    private static int hideStateIndex4(PlayerHideState arg) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateIndexType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(arg);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Cell 33, the last index that the 34-cell array allows; a new accessor would need a larger
     * array.
     */
    private static PlayerHideState hideStateValue4() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", hideStateValueType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        }
        try {
            return (PlayerHideState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }
}
