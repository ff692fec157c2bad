/*
 * Builds enum switch tables for Bukkit Material and XMaterial, and reaches each class, member and
 * array it needs through call sites that are linked lazily by the private bootstrap method. The
 * static initializer must run three steps in order: it computes an int table, then a string table
 * through Cipher, Base64 and XOR routines, then a descriptor table that bootstrap splits into
 * class name, member name, type information and an access kind. Each private accessor links its
 * call site once, caches the CallSite or the LinkageError in the shared Linkage cell array, and
 * then calls the target with invokeExact. The static initializer uses these accessors to write one
 * case label per enum constant and skips constants that do not exist at runtime.
 */
package net.galrevik.xversions;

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

import org.bukkit.Material;

/**
 * All state is static and is set up in the static initializer, so bootstrap depends on
 * initBootstrapTables having finished before any accessor links its call site.
 */
class XBlockSwitchMaps {

    /**
     * strings receives the output of initStrings. bootstrapNames holds the descriptors that
     * bootstrap splits on the separator string stored at strings[constants[11]].
     */
    private static String[] strings, bootstrapNames;

    /**
     * Every array size, slot index, cipher mode and case label in the class comes from this table,
     * so initConstants must fill it before any other step reads it.
     */
    private static int[] constants;

    /**
     * Holds the field types for getter and setter links, indexed by the numeric descriptor part
     * that bootstrap parses.
     */
    private static Class[] bootstrapClasses;

    /**
     * Base64-decodes obj and runs it through a DES Cipher whose key is a digest of key's UTF-8
     * bytes. The cipher mode comes from constants[1], and the output bytes are read as UTF-8 text.
     * Any exception is printed and null is returned, so a failure shows up as a null slot in
     * strings rather than as an exception from the static initializer.
     */
    private static String decryptDes(final String obj, final String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest so the key always has exactly
            // constants[7] bytes, whatever the digest size is.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                Arrays.copyOf(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    XBlockSwitchMaps.constants[7]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The mode argument is shared with decryptDesRaw through the same constants slot, so
            // changing that slot changes both routines.
            instance.init(XBlockSwitchMaps.constants[1], secretKeySpec);
            // Base64 decoding must come before doFinal, because the cipher works on raw bytes and
            // not on the encoded text.
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // The stack trace is only printed. Execution continues with a null result, and later
            // steps must cope with that null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills each slot of strings through one of the three decoding routines. Both the array size
     * and every slot index come from constants, and the routines read constants themselves, so
     * initConstants must already have run.
     */
    private static void initStrings() {
        strings = new String[constants[19]];

        // This slot supplies the separator that bootstrap splits descriptors on.
        // initBootstrapTables copies every other filled slot into bootstrapNames but not this one.
        strings[constants[11]] = decryptDes("", "");
        strings[constants[0]] = xorDecode("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[2]] = xorDecode("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDesRaw("", "");
        strings[constants[5]] = decryptDesRaw("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = xorDecode("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decryptDesRaw("", "");
        strings[constants[17]] = decryptDesRaw("", "");
        strings[constants[16]] = decryptDes("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[13]] = xorDecode("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[18]] = xorDecode("", "");
        strings[constants[12]] = xorDecode("", "");
    }

    /**
     * Follows the same steps as decryptDes but keys the cipher with the whole digest, without
     * truncation, and names the key and cipher algorithms separately. It prints any exception and
     * returns null.
     */
    private static String decryptDesRaw(final String obj, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // The cipher mode comes from constants[1], the same slot decryptDes uses.
            instance.init(XBlockSwitchMaps.constants[1], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Computes the int table from string lengths and XOR expressions. The values are fixed once
     * the class is loaded, and everything else in the static initializer indexes through them.
     */
    private static void initConstants() {
        constants = new int[20];
        constants[0] = " ".length();
        constants[1] = "  ".length();
        constants[2] = "   ".length();
        constants[3] = 0x5e ^ 0x5a;
        constants[4] = 0xc2 ^ 0xc7;
        constants[5] = 0x7c ^ 0x7a;
        // In Java, + and - bind tighter than ^, so the whole sum is evaluated before it is XORed
        // with the parenthesized right side.
        constants[6] = 90 + 30 - 79 + 86 ^ (0xc1 ^ 0xb9);
        constants[7] = 0x6e ^ 0x3b ^ (0xa ^ 0x57);
        constants[8] = 0xc8 ^ 0xc1;
        constants[9] = 0x45 ^ 0x42 ^ (0x60 ^ 0x6d);
        constants[10] = 0x43 ^ 5 ^ (0x43 ^ 0xe);
        // & binds looser than ^, so each side is evaluated fully before the AND. The unary minus
        // applies to the length before the XORs on its side.
        constants[11] = (0x29 ^ 4 ^ (0xc7 ^ 0xbd)) & (0xb9 ^ 0x94 ^ (0xe9 ^ 0x93) ^ -" ".length());
        constants[12] = 0xad ^ 0xbf;
        constants[13] = 0xb3 ^ 0xbc;
        constants[14] = 0x29 ^ 0x15 ^ (0x70 ^ 0x5c);
        constants[15] = 0x40 ^ 0x4e;
        constants[16] = 0x9d ^ 0x90;
        constants[17] = 0x32 ^ 0x3e;
        constants[18] = 0x52 ^ 0x4e ^ (0x62 ^ 0x6f);
        constants[19] = 0x98 ^ 0x8b;
    }

    /**
     * Copies strings into bootstrapNames under a second permutation of indices, so the number that
     * selects a descriptor is not the number of the string slot it came from. Then it fills the
     * field-type table. It reads strings, so initStrings must run first.
     */
    private static void initBootstrapTables() {
        bootstrapNames = new String[constants[12]];
        bootstrapNames[constants[10]] = strings[constants[0]];
        bootstrapNames[constants[13]] = strings[constants[1]];
        bootstrapNames[constants[8]] = strings[constants[2]];
        bootstrapNames[constants[1]] = strings[constants[3]];
        bootstrapNames[constants[5]] = strings[constants[4]];
        bootstrapNames[constants[11]] = strings[constants[5]];
        bootstrapNames[constants[4]] = strings[constants[6]];
        bootstrapNames[constants[2]] = strings[constants[7]];
        bootstrapNames[constants[14]] = strings[constants[8]];
        bootstrapNames[constants[3]] = strings[constants[9]];
        bootstrapNames[constants[15]] = strings[constants[10]];
        bootstrapNames[constants[16]] = strings[constants[17]];
        bootstrapNames[constants[6]] = strings[constants[16]];
        bootstrapNames[constants[7]] = strings[constants[15]];
        bootstrapNames[constants[9]] = strings[constants[13]];
        bootstrapNames[constants[17]] = strings[constants[14]];
        bootstrapNames[constants[0]] = strings[constants[18]];
        bootstrapNames[constants[18]] = strings[constants[12]];
        // Three slots are assigned here: XMaterial, int[] and Material. A field descriptor's
        // numeric part must name one of these slots, or bootstrap gets a null or out-of-range
        // class.
        bootstrapClasses = new Class[constants[2]];
        bootstrapClasses[constants[1]] = XMaterial.class;
        bootstrapClasses[constants[11]] = int[].class;
        bootstrapClasses[constants[0]] = Material.class;
    }

    /**
     * Base64-decodes obj into UTF-8 text, then XORs each character with the key character at the
     * running position n, wrapping around the key with modulo.
     */
    private static String xorDecode(String obj, final String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // The key position starts at constants[11] and not at the first character, so the same key
        // with a different start gives different output.
        int n = XBlockSwitchMaps.constants[11];
        for (final char c : obj.toCharArray()) {
            // Worked example: with a three-character key and n starting at 0, characters 0 through
            // 4 of the decoded text use key positions 0, 1, 2, 0 and 1, because n % 3 wraps at 3.
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Links one call site. ix is parsed as an index into bootstrapNames, and the chosen descriptor
     * is split on the separator string. The class part is loaded with Class.forName, the member
     * part gives the name, and the kind is chosen from the length of another part. The returned
     * ConstantCallSite fixes the target for good.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, String ix, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // A non-numeric ix throws NumberFormatException, and an index past the table throws
            // ArrayIndexOutOfBoundsException. The catch below wraps both in BootstrapMethodError.
            final String[] split = bootstrapNames[Integer.parseInt(ix)].split(strings[constants[11]]);
            // Class.forName without a loader argument uses this class's defining loader and
            // initializes the named class.
            Class<?> forName = Class.forName(split[constants[11]]);
            String s = split[constants[0]];
            MethodHandle methodHandle = null;
            // the length of the third part selects method or field access
            int length = split[constants[2]].length();
            if (length <= constants[1]) {
                // For method links, this part is a JVM method descriptor. It is resolved with this
                // class's loader, so every type it names must be visible to that loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[1]], XBlockSwitchMaps.class.getClassLoader());
                if (length == constants[1]) {
                    // A kind string of exactly constants[1] characters selects an instance method.
                    // Shorter strings select a static method.
                    methodHandle = lookup.findVirtual(forName, s, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s, fromMethodDescriptorString);
                }
            } else {
                // For field links, the same part is a decimal index into bootstrapClasses that
                // gives the field's declared type.
                final Class<?> clazz = XBlockSwitchMaps.bootstrapClasses[Integer.parseInt(split[constants[1]])];
                if (length == constants[2]) {
                    // The remaining lengths choose a getter, static getter or setter. Any other
                    // length longer than constants[1] falls through to a static setter.
                    methodHandle = lookup.findGetter(forName, s, clazz);
                } else if (length == constants[3]) {
                    methodHandle = lookup.findStaticGetter(forName, s, clazz);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findSetter(forName, s, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s, clazz);
                }
            }
            // Linkage.site later checks that this target's type equals the requested MethodType,
            // because the accessors call it with invokeExact.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Reflective failures become the matching LinkageError, so a NoSuchFieldException
            // reaches the static initializer as NoSuchFieldError. Any other exception becomes a
            // BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    // Fills the enum switch tables; constants missing at runtime are skipped
    static {
        // The order is required: initStrings indexes through constants, and initBootstrapTables
        // copies from strings.
        initConstants();
        initStrings();
        initBootstrapTables();
        // Sizing the array to the number of Material constants makes every ordinal a valid index.
        // Entries that are never written keep the default 0.
        $SwitchMap$org$bukkit$Material = new int[materials().length];
        try {
            // Reads the switch map through a call site, links one Material constant and its
            // ordinal, and stores case label constants[0] there. If the constant is missing, its
            // link fails with NoSuchFieldError, which is stored in the cell and rethrown from
            // Linkage.get. The empty catch then leaves the entry at 0.
            materialSwitchMap()[ordinalOfMaterial(materialConstant())] = XBlockSwitchMaps.constants[0];
        } catch (NoSuchFieldError e) {
        }
        // This array is sized from XMaterial's constants, and each of the blocks below writes one
        // entry of it.
        $SwitchMap$net$galrevik$xversions$XMaterial = new int[xMaterials().length];
        try {
            xMaterialSwitchMap()[ordinalOfXMaterial(xMaterialConstant())] = XBlockSwitchMaps.constants[0];
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            // Each block uses its own trio of accessors and the next case label, constants[1]
            // through constants[10]. A missing constant therefore skips only its own entry and
            // does not stop the blocks after it.
            xMaterialSwitchMap2()[ordinalOfXMaterial2(xMaterialConstant2())] = XBlockSwitchMaps.constants[1];
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            xMaterialSwitchMap3()[ordinalOfXMaterial3(xMaterialConstant3())] = XBlockSwitchMaps.constants[2];
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            xMaterialSwitchMap4()[ordinalOfXMaterial4(xMaterialConstant4())] = XBlockSwitchMaps.constants[3];
        } catch (NoSuchFieldError noSuchFieldError4) {
        }
        try {
            xMaterialSwitchMap5()[ordinalOfXMaterial5(xMaterialConstant5())] = XBlockSwitchMaps.constants[4];
        } catch (NoSuchFieldError noSuchFieldError5) {
        }
        try {
            xMaterialSwitchMap6()[ordinalOfXMaterial6(xMaterialConstant6())] = XBlockSwitchMaps.constants[5];
        } catch (NoSuchFieldError noSuchFieldError6) {
        }
        try {
            xMaterialSwitchMap7()[ordinalOfXMaterial7(xMaterialConstant7())] = XBlockSwitchMaps.constants[6];
        } catch (NoSuchFieldError noSuchFieldError7) {
        }
        try {
            xMaterialSwitchMap8()[ordinalOfXMaterial8(xMaterialConstant8())] = XBlockSwitchMaps.constants[7];
        } catch (NoSuchFieldError noSuchFieldError8) {
        }
        try {
            xMaterialSwitchMap9()[ordinalOfXMaterial9(xMaterialConstant9())] = XBlockSwitchMaps.constants[8];
        } catch (NoSuchFieldError noSuchFieldError9) {
        }
        try {
            xMaterialSwitchMap10()[ordinalOfXMaterial10(xMaterialConstant10())] = XBlockSwitchMaps.constants[9];
        } catch (NoSuchFieldError noSuchFieldError10) {
        }
        try {
            xMaterialSwitchMap11()[ordinalOfXMaterial11(xMaterialConstant11())] = XBlockSwitchMaps.constants[10];
        } catch (NoSuchFieldError noSuchFieldError11) {
        }
    }

    /**
     * A write-once cache cell for one link attempt. The accessors create a cell with either a
     * value or an error, and get() returns the value or rethrows the error.
     */
    private static final class Linkage {
        /**
         * Holds 39 cells, and each index from 0 to 38 is used by exactly one accessor. A new
         * accessor needs a new index, and the length must grow to cover it.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(
            39);

        /**
         * value holds a CallSite or a MethodHandle. error is set only when linking failed, and in
         * that case the accessors leave value null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new cell only if the slot is still empty, and the method then
         * returns whatever the slot holds. Threads that race on first use all get the first
         * winner's result, even if that result is an error, and the losers' results are discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage linked = new Linkage(value, error);
            cells.compareAndSet(cell, null, linked);
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored error object on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap handle with the lookup, name and type, and checks that the result is
         * a CallSite whose target type equals the requested type. A wrong result throws
         * ClassCastException and a wrong type throws WrongMethodTypeException, and both are
         * wrapped in BootstrapMethodError. Errors thrown by bootstrap, such as NoSuchFieldError,
         * pass through unchanged.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the MethodType the accessor asked for. The types must be exactly
                // equal because the accessor's invokeExact fails on any difference.
                if (!(((CallSite) made).getTarget()
                    .type()
                    .equals(arguments[2])))
                    throw new WrongMethodTypeException();

                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters, the first being Lookup. It
         * then invokes the handle and passes the result through an identity handle for the class
         * in arguments[2]. invoke casts the result to that class, and a mismatch surfaces as a
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                    .parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2])
                    .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError. If the cause already is one, that
         * cause is returned as is. Otherwise the error type is picked from the exception type, for
         * example NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            // Other reflective exceptions, such as ClassNotFoundException, fall back to
            // IncompatibleClassChangeError. The more specific checks below can override this
            // default.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());

            // The new error's cause is the original underlying cause if there is one, and
            // otherwise the reflective exception itself, so the trace is kept.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so x is rethrown unchanged. At the call sites T is inferred as
         * RuntimeException, which lets checked Throwables from invokeExact escape without being
         * declared or wrapped. The return type is never produced and only lets callers write
         * throw.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }

    /**
     * Indexed by Material ordinal. An entry holds the case label written by the static
     * initializer, or 0 if the constant was absent or never set.
     */
    public static final int[] $SwitchMap$org$bukkit$Material;

    /**
     * Uses cell 0 and links a no-argument call site that returns a Material array, whose length
     * sizes the Material switch map.
     */
    private static Material[] materials() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        materialsType()),
                    null);
            } catch (LinkageError e) {
                // A failure is stored like a success, so the next call rethrows the same error
                // without calling bootstrap again.
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // The cast fixes the call type at exactly ()Material[]. invokeExact throws
            // WrongMethodTypeException if this differs from the linked target's type.
            return (Material[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 1 and looks up this class's static bootstrap entry with bootstrapType. The handle
     * is cached once and shared by every other accessor, so a lookup failure makes every later
     * link fail with the same stored error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                    MethodHandles.lookup()
                        .findStatic(XBlockSwitchMaps.class, "",
                            bootstrapType()),
                    null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures go through Linkage.failure, so they are stored as
                // LinkageErrors, the same as errors raised directly.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, which matches bootstrap's signature and the three
     * arguments that Linkage.site passes in that order.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
            new Class<?>[] {MethodHandles.Lookup.class, String.class,
                MethodType.class});
    }

    /**
     * The call type for materials: no parameters, returning Material[].
     */
    private static MethodType materialsType() {
        return MethodType.methodType(Material[].class, new Class<?>[] {});
    }

    /**
     * Uses cell 2 and links a no-argument call site that returns an int array. The static
     * initializer writes Material case labels into that array.
     */
    private static int[] materialSwitchMap() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Shared by all twelve switch-map accessors. Each of them casts its invokeExact result to
     * int[] so the call type matches exactly.
     */
    private static MethodType intArrayType() {
        return MethodType.methodType(int[].class, new Class<?>[] {});
    }

    /**
     * Uses cell 3 and links a call site of type (Material)int. The static initializer uses the
     * result as the index into the Material switch map.
     */
    private static int ordinalOfMaterial(Material material) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "",
                    ordinalOfMaterialType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            // The int cast and the single Material argument must match ordinalOfMaterialType
            // exactly, or invokeExact fails.
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * The shape for the Material ordinal link. Only ordinalOfMaterial uses it.
     */
    private static MethodType ordinalOfMaterialType() {
        return MethodType.methodType(int.class, new Class<?>[] {Material.class});
    }

    /**
     * Uses cell 4 and links a no-argument call site that returns one Material constant. A missing
     * constant fails here with NoSuchFieldError, which the static initializer catches.
     */
    private static Material materialConstant() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", materialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * The shape for the Material constant link: no parameters, returning Material.
     */
    private static MethodType materialType() {
        return MethodType.methodType(Material.class, new Class<?>[] {});
    }

    /**
     * Indexed by XMaterial ordinal. Each of the eleven blocks in the static initializer writes at
     * most one entry, and all other entries stay 0.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$XMaterial;

    /**
     * Uses cell 5 and links a no-argument call site that returns an XMaterial array, whose length
     * sizes the XMaterial switch map.
     */
    private static XMaterial[] xMaterials() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        xMaterialsType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (XMaterial[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * The shape for the XMaterial array link. Only xMaterials uses it.
     */
    private static MethodType xMaterialsType() {
        return MethodType.methodType(XMaterial[].class, new Class<?>[] {});
    }

    /**
     * Uses cell 6 and links an int-array call site. The first XMaterial block writes case label
     * constants[0] into it.
     */
    private static int[] xMaterialSwitchMap() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 7 and links a call site of type (XMaterial)int. The first XMaterial block uses it
     * to find the index to write.
     */
    private static int ordinalOfXMaterial(XMaterial material) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Shared by all eleven XMaterial ordinal accessors, each of which has its own cell and call
     * site.
     */
    private static MethodType ordinalOfXMaterialType() {
        return MethodType.methodType(int.class, new Class<?>[] {XMaterial.class});
    }

    /**
     * Uses cell 8 and links the XMaterial constant for the first block. A NoSuchFieldError from
     * this link skips only that block.
     */
    private static XMaterial xMaterialConstant() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Shared by all eleven XMaterial constant accessors.
     */
    private static MethodType xMaterialType() {
        return MethodType.methodType(XMaterial.class, new Class<?>[] {});
    }

    /**
     * Uses cell 9 and follows the same flow as xMaterialSwitchMap, but is linked and cached
     * separately, so its outcome does not depend on cell 6.
     */
    private static int[] xMaterialSwitchMap2() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 10 and is the ordinal link for the block that writes case label constants[1].
     */
    private static int ordinalOfXMaterial2(XMaterial material) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 11 and links the constant for the block with label constants[1]. A failure here is
     * cached in this cell only.
     */
    private static XMaterial xMaterialConstant2() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 12 and links the switch-map call site for the block that writes label
     * constants[2].
     */
    private static int[] xMaterialSwitchMap3() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 13 and links the ordinal call site for the constants[2] block, with the shared
     * (XMaterial)int shape.
     */
    private static int ordinalOfXMaterial3(XMaterial material) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 14 and links the constant for the constants[2] block. A missing constant leaves
     * that entry at 0.
     */
    private static XMaterial xMaterialConstant3() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 15 and links the switch-map call site for the block that writes label
     * constants[3].
     */
    private static int[] xMaterialSwitchMap4() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(15, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 16 and links the ordinal call site for the constants[3] block.
     */
    private static int ordinalOfXMaterial4(XMaterial material) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 17 and links the constant for the constants[3] block.
     */
    private static XMaterial xMaterialConstant4() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(17, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 18 and links the switch-map call site for the block that writes label
     * constants[4].
     */
    private static int[] xMaterialSwitchMap5() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 19 and links the ordinal call site for the constants[4] block.
     */
    private static int ordinalOfXMaterial5(XMaterial material) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(19, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 20 and links the constant for the constants[4] block.
     */
    private static XMaterial xMaterialConstant5() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 21 and links the switch-map call site for the block that writes label
     * constants[5].
     */
    private static int[] xMaterialSwitchMap6() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 22 and links the ordinal call site for the constants[5] block.
     */
    private static int ordinalOfXMaterial6(XMaterial material) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 23 and links the constant for the constants[5] block.
     */
    private static XMaterial xMaterialConstant6() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(23, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 24 and links the switch-map call site for the block that writes label
     * constants[6].
     */
    private static int[] xMaterialSwitchMap7() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(24, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 25 and links the ordinal call site for the constants[6] block.
     */
    private static int ordinalOfXMaterial7(XMaterial material) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(25, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 26 and links the constant for the constants[6] block.
     */
    private static XMaterial xMaterialConstant7() {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(26, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 27 and links the switch-map call site for the block that writes label
     * constants[7].
     */
    private static int[] xMaterialSwitchMap8() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(27, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 28 and links the ordinal call site for the constants[7] block.
     */
    private static int ordinalOfXMaterial8(XMaterial material) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(28, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 29 and links the constant for the constants[7] block.
     */
    private static XMaterial xMaterialConstant8() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(29, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 30 and links the switch-map call site for the block that writes label
     * constants[8].
     */
    private static int[] xMaterialSwitchMap9() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(30, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 31 and links the ordinal call site for the constants[8] block.
     */
    private static int ordinalOfXMaterial9(XMaterial material) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(31, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 32 and links the constant for the constants[8] block.
     */
    private static XMaterial xMaterialConstant9() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(32, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 33 and links the switch-map call site for the block that writes label
     * constants[9].
     */
    private static int[] xMaterialSwitchMap10() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(33, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 34 and links the ordinal call site for the constants[9] block.
     */
    private static int ordinalOfXMaterial10(XMaterial material) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(34, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 35 and links the constant for the constants[9] block.
     */
    private static XMaterial xMaterialConstant10() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(35, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 36 and links the switch-map call site for the last block, which writes label
     * constants[10].
     */
    private static int[] xMaterialSwitchMap11() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        intArrayType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(36, null, e);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 37 and links the ordinal call site for the last block.
     */
    private static int ordinalOfXMaterial11(XMaterial material) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        ordinalOfXMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(37, null, e);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget()
                .invokeExact(material);
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Uses cell 38, the highest index in the 39-cell array, and links the constant for the last
     * block.
     */
    private static XMaterial xMaterialConstant11() {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38,
                    Linkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", xMaterialType()),
                    null);
            } catch (LinkageError e) {
                linked = Linkage.keep(38, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                .invokeExact();
        } catch (Throwable x) {
            throw Linkage.pass(x);
        }
    }
}
