/*
 * Fills a public int table, indexed by Environment ordinal, with small codes for up to four
 * Environment constants while the class initializes. No member is accessed directly. Each helper
 * such as switchMap1 or environment1 gets a handle to this class's bootstrap method from
 * bootstrapHandle and calls it through Linkage.site. It then caches the resulting call site, or
 * the linkage error, in its own Linkage cell. bootstrap splits a decoded reference string into
 * owner, member name, type and kind, and looks up the matching handle. The static block must run
 * initConstants, initDecryptedStrings and initBootstrapStrings in that order, because each one
 * reads arrays filled by the one before.
 */
package net.galrevik.modules;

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

import net.galrevik.serverapi.utils.common.Environment;

class ModuleHandler$1 {
    /**
     * Indexed by Environment ordinal; a slot stays zero when the static block's write for it
     * throws NoSuchFieldError.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$utils$common$Environment;
    /**
     * Decoded strings: the entry at constants[4] is the separator that bootstrap splits on, and
     * the other entries are copied into bootstrapStrings.
     */
    private static String[] decryptedStrings;
    /**
     * Encoded member references, selected in bootstrap by parsing the invoked name as a decimal
     * index.
     */
    private static String[] bootstrapStrings;
    /**
     * Field types that bootstrap picks by index for getter and setter lookups.
     */
    private static Class[] parameterTypes;
    /**
     * Shared small integers used as array sizes, indices and the cipher mode, so they must be set
     * before anything else runs.
     */
    private static int[] constants;

    /**
     * Base64-decodes the input, decrypts it with a key built from a digest of the UTF-8 key text,
     * and returns the UTF-8 plaintext.
     */
    private static String decryptBase64Cipher(String obf, String key) {
        String input = obf;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[1] is the length of two spaces, 2, which is Cipher.DECRYPT_MODE.
            cipher.init(constants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // The null returned here is stored in decryptedStrings; bootstrap later fails on it
            // and wraps that failure in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Assigns slots of decryptedStrings, choosing one of three decoders per slot; both the array
     * length and every index come from constants.
     */
    private static void initDecryptedStrings() {
        decryptedStrings = new String[constants[8]];
        decryptedStrings[constants[4]] = decryptDes("", "");
        decryptedStrings[constants[0]] = decryptXor("", "");
        decryptedStrings[constants[1]] = decryptBase64Cipher("", "");
        decryptedStrings[constants[2]] = decryptXor("", "");
        decryptedStrings[constants[3]] = decryptXor("", "");
        decryptedStrings[constants[5]] = decryptBase64Cipher("", "");
        decryptedStrings[constants[7]] = decryptDes("", "");
        decryptedStrings[constants[6]] = decryptXor("", "");
    }

    /**
     * Same flow as decryptBase64Cipher, but uses DES, and Arrays.copyOf sizes the digest to
     * constants[8] bytes before the key is built.
     */
    private static String decryptDes(String obf, String key) {
        String input = obf;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies decoded strings into bootstrapStrings at permuted indices, so a call-site index does
     * not equal the decoded slot it reads; it must run after initDecryptedStrings.
     */
    private static void initBootstrapStrings() {
        bootstrapStrings = new String[constants[6]];
        bootstrapStrings[constants[7]] = decryptedStrings[constants[0]];
        bootstrapStrings[constants[3]] = decryptedStrings[constants[1]];
        bootstrapStrings[constants[0]] = decryptedStrings[constants[2]];
        bootstrapStrings[constants[1]] = decryptedStrings[constants[3]];
        bootstrapStrings[constants[4]] = decryptedStrings[constants[5]];
        bootstrapStrings[constants[5]] = decryptedStrings[constants[7]];
        bootstrapStrings[constants[2]] = decryptedStrings[constants[6]];
        // Two field types; the slot at constants[0], which is 1, holds Environment, and the slot
        // at constants[4] holds int[].
        parameterTypes = new Class[constants[1]];
        parameterTypes[constants[0]] = Environment.class;
        parameterTypes[constants[4]] = int[].class;
    }

    // Resolves an encoded member reference (owner, name, descriptor or field type, kind) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The invoked name is a decimal index into bootstrapStrings, and the chosen entry is
            // split on the separator decoded into decryptedStrings[constants[4]].
            String[] split = bootstrapStrings[Integer.parseInt(invokedName)].split(decryptedStrings[constants[4]]);
            // The part at constants[4] names the owner class, which Class.forName loads and
            // initializes.
            Class<?> parent = Class.forName(split[constants[4]]);
            String targetName = split[constants[0]];
            MethodHandle mh = null;
            // The length of the part at constants[2] encodes the access kind: at most two
            // characters means a method, and anything longer means a field.
            int length = split[constants[2]].length();
            if (length <= constants[1]) {
                // For a method, the part at constants[1] is a JVM descriptor such as (I)V,
                // resolved with this class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(split[constants[1]], ModuleHandler$1.class.getClassLoader());
                // Exactly two characters selects an instance method; one or none selects a static
                // method.
                if (length == constants[1]) {
                    mh = caller.findVirtual(parent, targetName, methodType);
                } else {
                    mh = caller.findStatic(parent, targetName, methodType);
                }
            } else {
                // For a field, the same part is a decimal index into parameterTypes, so for
                // example "1" selects Environment.
                Class fieldType = parameterTypes[Integer.parseInt(split[constants[1]])];
                // Three characters selects an instance getter, the lengths constants[3] and
                // constants[5] select a static getter and an instance setter, and any other length
                // selects a static setter.
                if (length == constants[2]) {
                    mh = caller.findGetter(parent, targetName, fieldType);
                } else if (length == constants[3]) {
                    mh = caller.findStaticGetter(parent, targetName, fieldType);
                } else if (length == constants[5]) {
                    mh = caller.findSetter(parent, targetName, fieldType);
                } else {
                    mh = caller.findStaticSetter(parent, targetName, fieldType);
                }
            }
            // A ConstantCallSite fixes its target, so the type check in Linkage.site compares
            // against this exact handle type.
            CallSite callSite = new ConstantCallSite(mh);
            return callSite;
        }
        catch (Exception e) {
            // A reflective lookup failure becomes the matching LinkageError; any other exception,
            // such as a bad index or an unknown class name, is wrapped in BootstrapMethodError.
            throw e instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) e) : new BootstrapMethodError(e);
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key's chars in turn,
     * starting at offset constants[4] and wrapping modulo the key length.
     */
    private static String decryptXor(String obf, String key) {
        String input = new String(Base64.getDecoder().decode(obf.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] kchar = key.toCharArray();
        int k = constants[4];
        for (char c : input.toCharArray()) {
            result.append((char)(c ^ kchar[k++ % kchar.length]));
        }
        return String.valueOf(result);
    }

    /**
     * Computes the nine shared integers: the first three are the lengths of one, two and three
     * spaces (1, 2 and 3), and the rest come from fixed arithmetic.
     */
    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = "  ".length();
        constants[2] = "   ".length();
        constants[3] = 193 ^ 197;
        constants[4] = (87 ^ 92 ^ (29 ^ 88)) & (94 ^ 13 ^ (82 ^ 79) ^ -" ".length());
        constants[5] = 196 ^ 193;
        constants[6] = 88 ^ 65 ^ (169 ^ 183);
        constants[7] = 0 + 145 - 135 + 158 ^ 66 + 79 - 21 + 50;
        constants[8] = 33 + 185 - 29 + 14 ^ 7 + 18 - -99 + 71;
    }

    static {
        // constants sizes and indexes the string tables, and bootstrap reads bootstrapStrings when
        // the call sites below are linked.
        initConstants();
        initDecryptedStrings();
        initBootstrapStrings();
        // The table length is the size of the Environment array returned through call-site cell 0.
        $SwitchMap$net$galrevik$serverapi$utils$common$Environment = new int[environmentValues().length];
        // Each block writes the next code, constants[0] through constants[3], at the ordinal of
        // one Environment constant.
        try {
            // A NoSuchFieldError is swallowed so the remaining writes still happen and this slot
            // stays zero; any other error aborts class initialization.
            switchMap1()[ordinal1(environment1())] = constants[0];
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            switchMap2()[ordinal2(environment2())] = constants[1];
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            switchMap3()[ordinal3(environment3())] = constants[2];
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            switchMap4()[ordinal4(environment4())] = constants[3];
        }
        catch (NoSuchFieldError noSuchFieldError) {
        }
    }

    /**
     * Links cell 0 on first use, then invokes its target with no arguments to get the Environment
     * array.
     */
    private static Environment[] environmentValues() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentArrayType()), null);
            } catch (LinkageError error) {
                // The failure is cached as well, so later calls rethrow the same error instead of
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs this cast to match the call-site type exactly; Linkage.site has
            // already checked that type against environmentArrayType().
            return (Environment[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with bootstrapType's signature; a
     * reflective failure is turned into a LinkageError by Linkage.failure before it is cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ModuleHandler$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: Lookup, String and MethodType in, CallSite out.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType environmentArrayType() {
        // A no-argument call returning Environment[]; Linkage.site rejects a call site whose
        // target has any other type.
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment[].class, parameters);
    }

    /**
     * Resolves, through cell 2, a no-argument call returning the int table that receives
     * constants[0].
     */
    private static int[] switchMap1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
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

    private static MethodType intArrayType() {
        // A no-argument call returning int[], shared by the four switchMap helpers.
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Resolves, through cell 3, a call from one Environment to int, and applies it to the argument
     * to get the table index for the first write.
     */
    private static int ordinal1(Environment environment) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(environment);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        // An Environment in and an int out, shared by the four ordinal helpers.
        Class<?>[] parameters = {Environment.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Resolves, through cell 4, a no-argument call returning the Environment whose slot receives
     * the first code.
     */
    private static Environment environment1() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType environmentType() {
        // A no-argument call returning a single Environment, shared by the four environment
        // helpers.
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment.class, parameters);
    }

    /**
     * Same pattern as switchMap1, using cell 5; its table receives constants[1].
     */
    private static int[] switchMap2() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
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
     * Uses cell 6 and supplies the index for the second write.
     */
    private static int ordinal2(Environment environment) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(environment);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 7 and supplies the Environment for the second write.
     */
    private static Environment environment2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 8; its table receives constants[2].
     */
    private static int[] switchMap3() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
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
     * Uses cell 9 and supplies the index for the third write.
     */
    private static int ordinal3(Environment environment) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(environment);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 10 and supplies the Environment for the third write.
     */
    private static Environment environment3() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 11; its table receives constants[3].
     */
    private static int[] switchMap4() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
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
     * Uses cell 12 and supplies the index for the fourth write.
     */
    private static int ordinal4(Environment environment) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(environment);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 13, the last of the fourteen cells, and supplies the Environment for the fourth
     * write.
     */
    private static Environment environment4() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site, or the linkage error it failed with, per cell.
    private static final class Linkage {
        /**
         * Fourteen slots, one per helper above (cells 0 to 13); a slot stays null until its first
         * link attempt.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Only the first entry stored in a cell survives; a thread that loses the race gets the
         * winner's entry back, so racing callers share one result.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * Rethrows the cached linkage error on every call instead of linking again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with lookup, name and type, and accepts the result only if it
         * is a CallSite whose target type equals the requested type at objectArray[2].
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle whose first parameter is a Lookup and that takes at least two
         * parameters; it runs that handle and passes the result through an identity handle for the
         * class at objectArray[2], which converts the result to that type or rejects it.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other type.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error keeps the underlying cause, or the reflective exception itself when
            // there is no cause.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        /**
         * Rethrows any throwable, checked or not, without wrapping, because the cast to T is
         * erased; the RuntimeException return type lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
