/*
 * Builds an int table indexed by XMaterial ordinal in which four chosen constants get the values 1
 * to 4, so that a switch over XMaterial can branch on them. Each enum lookup, table read and
 * ordinal call in the initializer goes through a call site that lIlllIllllIII builds from a text
 * spec. Each site is linked once, on first use, and kept in a Linkage cell. The static initializer
 * fixes the order: numbers first, because every index is read from it, then strings, then
 * handleSpecs copied from strings, and only then the table fill.
 */
package net.galrevik.games.skywars.phase.lobby;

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

// Switch map for a switch over XMaterial; fields and methods are reached through linked method handles.
class LobbyEventHandler$1 {
    /**
     * Entries that are never set stay 0; the four entries set in the initializer hold 1, 2, 3 and
     * 4 at their materials' ordinals.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$XMaterial;
    /**
     * Field types chosen by index from a getter or setter spec: index 0 is int[] and index 1 is
     * XMaterial.
     */
    private static Class[] fieldTypes;
    /**
     * Small constants used for every array size and index; after initNumbers it holds {1, 2, 3, 4,
     * 0, 5, 7, 6, 8}.
     */
    private static int[] numbers;
    /**
     * Decoded text: slot 0 is the separator the bootstrap splits specs on, and slots 1 to 7 become
     * handle specs.
     */
    private static String[] strings;
    /**
     * One spec per call site, chosen by the integer the bootstrap parses from its name argument.
     */
    private static String[] handleSpecs;

    static {
        // Must run before the other two init calls, which index through numbers.
        initNumbers();
        initStrings();
        initHandleSpecs();
        // Sized to the number of XMaterial constants, fetched through the site in cell 0, so that
        // every ordinal is a valid index.
        $SwitchMap$net$galrevik$xversions$XMaterial = new int[materialValues().length];
        l1: {
            try {
                // If linking any of these three calls fails with NoSuchFieldError, the catch skips
                // only this entry and leaves it 0.
                switchMap1()[ordinal1(material1())] = LobbyEventHandler$1.numbers[0];
            } catch (NoSuchFieldError e) {
                break l1;
            }
        }
        l2: {
            try {
                // Same pattern with value 2, using its own cells, so a failure in entry 1 does not
                // block this one.
                switchMap2()[ordinal2(material2())] = LobbyEventHandler$1.numbers[1];
            } catch (NoSuchFieldError e) {
                break l2;
            }
        }
        l3: {
            try {
                // Same pattern with value 3.
                switchMap3()[ordinal3(material3())] = LobbyEventHandler$1.numbers[2];
            } catch (NoSuchFieldError e) {
                break l3;
            }
        }
        l4: {
            try {
                // Same pattern with value 4.
                switchMap4()[ordinal4(material4())] = LobbyEventHandler$1.numbers[3];
            } catch (NoSuchFieldError e) {
                break l4;
            }
        }
    }

    /**
     * Base64-decodes obj into UTF-8 text, then XORs each char with the key, cycling through the
     * key; i and i1 both start at numbers[4] = 0 and step together. Example: with a 3-char key,
     * char 4 is XORed with key char 4 % 3 = 1.
     */
    private static String xorDecrypt(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = numbers[4];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = numbers[4];
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the key with the named digest, keeps the first numbers[8] = 8 bytes as a DES key, and
     * runs the cipher in mode numbers[1] = 2, which is Cipher.DECRYPT_MODE, over the
     * Base64-decoded input. Any exception prints a stack trace and returns null, and that null is
     * then stored in strings.
     */
    private static String desDecrypt(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(numbers[1], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Eight slots, filled at indices 0, 1, 2, 3, 4, 5, 6, 7 once the numbers are resolved,
        // using three different decoders.
        strings = new String[numbers[8]];
        // Slot 0 is the separator that lIlllIllllIII splits every spec on.
        strings[numbers[4]] = desDecrypt("", "");
        strings[numbers[0]] = desDecrypt("",
                "");
        strings[numbers[1]] = xorDecrypt("",
                "");
        strings[numbers[2]] = xorDecrypt("",
                "");
        strings[numbers[3]] = desDecrypt("",
                "");
        strings[numbers[5]] = cipherDecrypt("",
                "");
        strings[numbers[7]] = cipherDecrypt("",
                "");
        strings[numbers[6]] = cipherDecrypt("",
                "");
    }

    /**
     * Works like desDecrypt, except that the whole digest becomes the key bytes, with no cut to 8
     * bytes. A failure likewise prints a stack trace and yields null.
     */
    private static String cipherDecrypt(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(numbers[1], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each value comes from literal arithmetic: [0] = 1, [1] = 2 and [2] = 3 come from string
     * lengths, and [3] = 0x4a ^ 0x4e = 4.
     */
    private static void initNumbers() {
        numbers = new int[9];
        numbers[0] = " ".length();
        numbers[1] = "  ".length();
        numbers[2] = "   ".length();
        numbers[3] = 0x4a ^ 0x4e;
        // Addition binds tighter than ^, so the left side is 208 ^ 145 = 65 and the right side is
        // 199 ^ 134 ^ -1 = ~65 = -66. Then 65 & -66 = 0.
        numbers[4] = (45 + 54 - -72 + 37 ^ 133 + 76 - 78 + 14)
                & (136 + 52 - 156 + 167 ^ 112 + 55 - 77 + 44 ^ -" ".length());
        // 0x10 ^ 0x15 = 5, and the next line gives 0x45 ^ 0x42 = 7.
        numbers[5] = 0x10 ^ 0x15;
        numbers[6] = 0x45 ^ 0x42;
        // 0x1b ^ 0x6f = 0x74, and 0x72 ^ 0x74 = 6.
        numbers[7] = 0x72 ^ 0 ^ (0x1b ^ 0x6f);
        // 0x7d ^ 0x2c = 0x51 and 0x5f ^ 6 = 0x59, so the result is 0x51 ^ 0x59 = 8.
        numbers[8] = 0x7d ^ 0x2c ^ (0x5f ^ 6);
    }

    /**
     * Copies strings 1 to 7 into handleSpecs slots 4, 2, 0, 5, 3, 6 and 1, in that order. It must
     * run after initStrings, or every spec would be null.
     */
    private static void initHandleSpecs() {
        handleSpecs = new String[numbers[6]];
        handleSpecs[numbers[3]] = strings[numbers[0]];
        handleSpecs[numbers[1]] = strings[numbers[1]];
        handleSpecs[numbers[4]] = strings[numbers[2]];
        handleSpecs[numbers[5]] = strings[numbers[3]];
        handleSpecs[numbers[2]] = strings[numbers[5]];
        handleSpecs[numbers[7]] = strings[numbers[7]];
        handleSpecs[numbers[0]] = strings[numbers[6]];
        // Two entries; a getter or setter spec names one of them by the index in its third part.
        fieldTypes = new Class[numbers[1]];
        fieldTypes[numbers[4]] = int[].class;
        fieldTypes[numbers[0]] = XMaterial.class;
    }

    // Bootstrap: the spec's last part length selects virtual/static method or field getter/setter.
    private static CallSite lIlllIllllIII(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // s is parsed as an index into handleSpecs. The spec splits into a class name, a
            // member name, a descriptor or field-type index, and a kind marker.
            String[] split = handleSpecs[Integer.parseInt(s)].split(strings[numbers[4]]);
            Class<?> classIn = Class.forName(split[numbers[4]]);
            String name = split[numbers[0]];
            MethodHandle methodHandle = null;
            // Only the length of the kind part counts: 0 or 1 means static method, 2 virtual
            // method, 3 getter, 4 static getter, 5 setter, and any other length static setter.
            int length = split[numbers[2]].length();
            if (length <= numbers[1]) {
                // The descriptor is resolved with this class's loader, so types such as XMaterial
                // in it resolve the same way as here.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[numbers[1]],
                        LobbyEventHandler$1.class.getClassLoader());
                if (length == numbers[1]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields the third part is an index into fieldTypes; for example "1" selects
                // XMaterial.class.
                Class typeLookup = fieldTypes[Integer.parseInt(split[numbers[1]])];
                if (length == numbers[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == numbers[3]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == numbers[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so the cached site never needs relinking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Reflective exceptions become matching LinkageErrors, for example
            // NoSuchFieldException becomes NoSuchFieldError, which the initializer's catches
            // expect. Anything else is wrapped in BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Links cell 0 to a site of type () XMaterial[] on first use. A LinkageError is stored in the
     * cell, so every later call rethrows that same error instead of linking again.
     */
    private static XMaterial[] materialValues() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", valuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast to match the site type exactly, or it throws
            // WrongMethodTypeException.
            return (XMaterial[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw unchanged, checked exceptions included.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method, which every other cell uses when linking.
     * A reflective failure is turned into a LinkageError before it is cached, so that get can
     * throw it unchecked.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(LobbyEventHandler$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // The required bootstrap shape: (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType valuesType() {
        Class<?>[] parameters = {};
        // No arguments, returning XMaterial[]; Linkage.site checks the linked target against
        // exactly this type.
        return MethodType.methodType(XMaterial[].class, parameters);
    }

    /**
     * Table reads use cells 2, 5, 8 and 11, one per entry, so linking and failures stay separate
     * per site.
     */
    private static int[] switchMap1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType switchMapType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Ordinal calls use cells 3, 6, 9 and 12; the material goes in and the int comes back through
     * the site.
     */
    private static int ordinal1(XMaterial material) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        Class<?>[] parameters = {XMaterial.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Material lookups use cells 4, 7, 10 and 13.
     */
    private static XMaterial material1() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType materialType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 5: table read for the second entry.
     */
    private static int[] switchMap2() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6: ordinal for the second entry.
     */
    private static int ordinal2(XMaterial material) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7: material for the second entry.
     */
    private static XMaterial material2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8: table read for the third entry.
     */
    private static int[] switchMap3() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9: ordinal for the third entry.
     */
    private static int ordinal3(XMaterial material) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10: material for the third entry.
     */
    private static XMaterial material3() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11: table read for the fourth entry.
     */
    private static int[] switchMap4() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12: ordinal for the fourth entry.
     */
    private static int ordinal4(XMaterial material) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13: material for the fourth entry, the last cell of the fourteen.
     */
    private static XMaterial material4() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown.
    private static final class Linkage {
        /**
         * Fourteen cells: 0 for the values call, 1 for the bootstrap handle, and 2 to 13 for three
         * sites per table entry.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        /**
         * Callers pass either a value with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell and the cell is then read back. Threads
         * racing to link therefore all get the first stored result, and later results are dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every access rather than retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are (lookup, name, type); arguments[2] is the requested type, so a site
         * whose target type differs is rejected. Errors pass through unwrapped, so LinkageError
         * subtypes keep their identity.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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

        /**
         * Requires a bootstrap with at least two parameters and Lookup first. Its result passes
         * through an identity handle for the class in arguments[2], and invoke adapts the result
         * to that type.
         */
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
         * A cause that is already a LinkageError is returned as it is. Otherwise the default
         * IncompatibleClassChangeError is replaced by the error matching the exception type, and
         * the cause is set to the original cause, or to the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so any Throwable, checked or not, is thrown unchanged. The
         * RuntimeException return type lets callers write throw pass(x), which ends the method's
         * flow for the compiler.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
