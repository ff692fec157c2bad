/*
 * Builds an int array with one slot per StandaloneType constant. It then writes 1, 2 and 3 into
 * the arrays returned by three switch-map handles, at the ordinals of three constants returned by
 * three other handles. Every enum access goes through a lazily linked call site: getValues,
 * getSwitchMapN, getTypeN and getOrdinalN each own a Linkage cell, and all of them share the
 * bootstrap handle in cell 1. The static initializer first fills ints, then strings, then
 * descriptors and classes, and only then builds and fills the array, since linking reads those
 * tables. A missing constant skips only its own entry.
 */
package net.galrevik.serverapi;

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

import net.galrevik.serverapi.enums.StandaloneType;

class StandAloneCore$3 {
    private static int[] ints;
    /**
     * Sized in the static initializer by the length of getValues(). Every slot stays 0 until
     * written.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$enums$StandaloneType;
    private static Class[] classes;
    private static String[] descriptors;
    private static String[] strings;

    static {
        // ints feeds strings, and strings feeds descriptors. getValues links through bootstrap, so
        // it must come after all three.
        initInts();
        initStrings();
        initDescriptorsAndClasses();
        $SwitchMap$net$galrevik$serverapi$enums$StandaloneType = new int[getValues().length];
        // Java evaluates getSwitchMap1() before getOrdinal1(getType1()), then stores ints[0] = 1
        // at that ordinal.
        first: {
            try {
                getSwitchMap1()[getOrdinal1(getType1())] = ints[0];
            } catch (NoSuchFieldError e) {
                break first;
            }
        }
        second: {
            try {
                // The second entry is written in the same order, with ints[1] = 2.
                getSwitchMap2()[getOrdinal2(getType2())] = ints[1];
            } catch (NoSuchFieldError e) {
                break second;
            }
        }
        third: {
            try {
                // The third entry gets ints[2] = 3 and catches only the same error.
                getSwitchMap3()[getOrdinal3(getType3())] = ints[2];
            } catch (NoSuchFieldError e) {
                break third;
            }
        }
    }

    private static void initStrings() {
        // There are ints[7] = 7 slots. Slot 0 (ints[3]), the separator, and slots 2 and 3 come
        // from decrypt. Slot 1 comes from xorDecrypt, and slots 4 to 6 from desDecrypt.
        strings = new String[ints[7]];
        strings[ints[3]] = decrypt("", "");
        strings[ints[0]] = xorDecrypt("", "");
        strings[ints[1]] = decrypt("", "");
        strings[ints[2]] = decrypt("", "");
        strings[ints[4]] = desDecrypt("", "");
        strings[ints[5]] = desDecrypt("", "");
        strings[ints[6]] = desDecrypt("", "");
    }

    private static String decrypt(String encrypted, String key) {
        try {
            // The whole digest is the key, with no cut to a fixed length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // In this class ints[1] holds 2, which is Cipher.DECRYPT_MODE.
            cipher.init(ints[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure stores null in the table instead of stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }

    private static void initInts() {
        // ints[3] holds 0 and ints[0] holds 1, so for slots 0 to 3 the index and the value differ.
        ints = new int[9];
        ints[0] = 1;
        ints[1] = 2;
        ints[2] = 3;
        ints[3] = 0;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
    }

    private static void initDescriptorsAndClasses() {
        // There are six slots. Descriptors 0, 1 and 2 come from strings 4, 5 and 6, and
        // descriptors 3, 4 and 5 come from strings 2, 3 and 1.
        descriptors = new String[ints[6]];
        descriptors[ints[5]] = strings[ints[0]];
        descriptors[ints[2]] = strings[ints[1]];
        descriptors[ints[4]] = strings[ints[2]];
        descriptors[ints[3]] = strings[ints[4]];
        descriptors[ints[0]] = strings[ints[5]];
        descriptors[ints[1]] = strings[ints[6]];
        // classes has ints[1] = 2 slots. Field index 0 names int[] and 1 names StandaloneType.
        classes = new Class[ints[1]];
        classes[ints[0]] = StandaloneType.class;
        classes[ints[3]] = int[].class;
    }

    // Resolves an encoded member descriptor into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // ints[3] is 0 and ints[0] is 1 here, so the parts read are 0 for the owner, 1 for the
            // name, 2 for the descriptor or classes index, and 3 for the marker.
            String[] parts = descriptors[Integer.parseInt(index)].split(strings[ints[3]]);
            Class<?> owner = Class.forName(parts[ints[3]]);
            String name = parts[ints[0]];
            MethodHandle handle = null;
            // The marker's length picks the lookup: 2 is findVirtual and 0 or 1 is findStatic. For
            // fields, 3 is a getter, 4 a static getter, 5 a setter, and 6 or more a static setter.
            int kind = parts[ints[2]].length();
            if (kind <= ints[1]) {
                // Types named in the descriptor resolve through this class's own loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[1]], StandAloneCore$3.class.getClassLoader());
                if (kind == ints[1]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }

            } else {
                Class fieldType = classes[Integer.parseInt(parts[ints[1]])];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A constant call site never changes its target, so the cached site keeps calling one
            // handle.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Errors are thrown, not printed. Reflective exceptions become the matching
            // LinkageError through failure, and anything else becomes BootstrapMethodError. site
            // passes both on, and the getter that asked caches them, which is how NoSuchFieldError
            // reaches the static initializer.
            throw e instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) e) : new BootstrapMethodError(e);
        }
    }

    private static String desDecrypt(String encrypted, String key) {
        try {
            // The key bytes are the digest cut or zero-padded to ints[8] = 8, the DES key length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[1] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(ints[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String xorDecrypt(String encrypted, String key) {
        // The decoded bytes are read as UTF-8 first, so the XOR works on chars, not raw bytes.
        // With a three-char key, chars 0 to 4 use key chars 0, 1, 2, 0, 1.
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and charIndex both start at ints[3] = 0 and advance together.
        int keyIndex = ints[3];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        int charIndex = ints[3];
        while (charIndex < length) {
            char c = chars[charIndex];
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(result);
    }

    private static StandaloneType[] getValues() {
        // Cell 0 holds the ()StandaloneType[] site, and a cached error is rethrown on later calls.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", valuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // The cast makes the call type ()StandaloneType[], which invokeExact needs to match
            // exactly.
            return (StandaloneType[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 keeps the bootstrap handle, shared by all ten call sites in this class.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StandAloneCore$3.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A lookup exception is turned into the matching LinkageError before caching.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The result is (Lookup, String, MethodType)CallSite, the signature that bootstrap has.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType valuesType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(StandaloneType[].class, parameters);
    }

    /**
     * Cells 2, 5 and 8 each link a separate ()int[] site, one per entry, even though the three
     * share a type.
     */
    private static int[] getSwitchMap1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            // The int[] cast gives the call type ()int[].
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
     * Cells 3, 6 and 9 each hold a (StandaloneType)int site.
     */
    private static int getOrdinal1(StandaloneType type) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            // The int cast and the StandaloneType argument make the call type (StandaloneType)int.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        Class<?>[] parameters = {StandaloneType.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cells 4, 7 and 10 each hold a ()StandaloneType site. A NoSuchFieldError from linking is
     * cached here and rethrown to the static initializer.
     */
    private static StandaloneType getType1() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            // The cast gives the call type ()StandaloneType.
            return (StandaloneType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType constantType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(StandaloneType.class, parameters);
    }

    private static int[] getSwitchMap2() {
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

    private static int getOrdinal2(StandaloneType type) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StandaloneType getType2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (StandaloneType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int[] getSwitchMap3() {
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

    private static int getOrdinal3(StandaloneType type) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StandaloneType getType3() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (StandaloneType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site.
    private static final class Linkage {
        /**
         * Cell 0 is getValues and cell 1 the bootstrap handle. Entry N then uses three cells for
         * its switch map, ordinal and constant: 2 to 4, 5 to 7 and 8 to 10.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet fills only an empty cell, so the first stored result wins and every
            // caller gets it back.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A Linkage holds either a value or an error. If it holds an error, get throws it on
            // every call.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the expected MethodType, and the target's type must equal it
                // exactly.
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is reused. Otherwise the exception's class picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
            // IncompatibleClassChangeError, with the cause set to the original cause or the
            // exception.
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if(thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static <X extends Throwable> RuntimeException pass(Throwable thrown) throws X {
            // The unchecked cast to the erased X lets any throwable escape undeclared. Callers
            // write throw pass(t) so the compiler sees the branch end.
            throw (X) thrown;
        }
    }
}
