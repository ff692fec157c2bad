/*
 * Builds an int array indexed by Environment ordinals and sets two of its slots to 1 and 2,
 * reaching every member it touches through method handles linked on first use. The static block
 * fills the constants table first, then the decoded string table, then the call-site specs and
 * class table, each step reading arrays made before it. Each site method reads its cell in
 * Linkage, links it once through bootstrap if the cell is empty, and caches either the call site
 * or the LinkageError. bootstrap splits a spec into owner class, member name, type and a kind
 * whose length picks the handle type.
 */
package net.galrevik.modules.punishment;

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

class PunishmentModule$1 {

    /**
     * Five specs, each split by bootstrap on the separator string into owner, name, type and kind
     * parts.
     */
    private static String[] callSiteSpecs;
    /**
     * Sized to the number of Environment values; slots not written in the static block stay 0.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$utils$common$Environment;
    /**
     * Six decoded strings; slot 0 is the separator bootstrap splits specs on, and the rest are
     * copied into callSiteSpecs.
     */
    private static String[] encryptedStrings;
    /**
     * Index table, filled before anything else because every other initializer indexes through it;
     * its values are 1, 2, 0, 3, 4, 5, 6, 8.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter handles, looked up by the number in a spec's third part.
     */
    private static Class[] classTable;

    static {
        initConstants();
        initEncryptedStrings();
        initCallSiteSpecs();
        // The length comes from the Environment[] returned through cell 0, so every ordinal has a
        // slot.
        $SwitchMap$net$galrevik$serverapi$utils$common$Environment = new int[environmentValuesSite().length];
        // Constants missing from the loaded Environment version are skipped
        try {
            // Writes 1 at the ordinal of the Environment obtained from cell 4, in the int[]
            // obtained from cell 2.
            firstSwitchMapSite()[firstOrdinalSite(firstEnvironmentSite())] = constants[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Same as the write above, using cells 7, 6 and 5 and writing 2.
            secondSwitchMapSite()[secondOrdinalSite(secondEnvironmentSite())] = constants[1];
        } catch (NoSuchFieldError ignored) {
        }
    }

    private static void initCallSiteSpecs() {
        // constants[5] is 5, so specs 0 to 4 are filled from decoded strings 5, 3, 4, 1 and 2 in
        // that order.
        callSiteSpecs = new String[constants[5]];
        callSiteSpecs[constants[3]] = encryptedStrings[constants[0]];
        callSiteSpecs[constants[4]] = encryptedStrings[constants[1]];
        callSiteSpecs[constants[0]] = encryptedStrings[constants[3]];
        callSiteSpecs[constants[1]] = encryptedStrings[constants[4]];
        callSiteSpecs[constants[2]] = encryptedStrings[constants[5]];
        // Two entries: slot 1 holds Environment and slot 0 holds int[].
        classTable = new Class[constants[1]];
        classTable[constants[0]] = Environment.class;
        classTable[constants[2]] = int[].class;
    }

    private static void initEncryptedStrings() {
        // Six slots; slots 1 and 2 use the XOR decoder and the others DES. Slot 0 must be set
        // before bootstrap runs, since it is the split separator.
        encryptedStrings = new String[constants[6]];
        encryptedStrings[constants[2]] = decryptDes("", "");
        encryptedStrings[constants[0]] = decryptXor("", "");
        encryptedStrings[constants[1]] = decryptXor("", "");
        encryptedStrings[constants[3]] = decryptDes("", "");
        encryptedStrings[constants[4]] = decryptDes("", "");
        encryptedStrings[constants[5]] = decryptDes("", "");
    }

    // Method to decrypt a string using the DES encryption algorithm.
    private static String decryptDes(String encoded, String key) {
        try {
            // Create a new key from the digest of the given key
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            // Initialize the DES cipher in decryption mode
            Cipher cipher = Cipher.getInstance("DES");
            // constants[1] is 2, the value of Cipher.DECRYPT_MODE; the key is the digest cut or
            // zero-padded to constants[7], 8 bytes, the DES key length.
            cipher.init(constants[1], keySpec);
            // Decode the input string using Base64
            byte[] bytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            // Decrypt the input bytes using the initialized cipher
            bytes = cipher.doFinal(bytes);
            // Convert the decrypted bytes to a UTF-8 string and return it
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // If an exception occurs, print the stack trace and return null
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text as UTF-8, then XORs each char with the key cycled from index 0; a
     * key of length 3 over five chars uses key chars 0, 1, 2, 0, 1. A non-empty text with an empty
     * key throws ArithmeticException from the modulo.
     */
    private static String decryptXor(String encoded, String key) {
        // Decode the input string using Base64 and convert it to UTF-8
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        // Create a StringBuilder to hold the decrypted string
        StringBuilder decrypted = new StringBuilder();
        // Convert the key string to a character array
        char[] keyChars = key.toCharArray();
        // Initialize the index variable for the key characters
        int keyIndex = constants[2];
        // Iterate over each character in the encoded string
        for (char encodedChar : encoded.toCharArray()) {
            // Decrypt the character using bitwise XOR with the corresponding key character
            char decryptedChar = (char) (encodedChar ^ keyChars[keyIndex % keyChars.length]);
            // Append the decrypted character to the StringBuilder
            decrypted.append(decryptedChar);
            // Increment the index variable for the key characters
            keyIndex++;
        }
        return String.valueOf(decrypted);
    }

    private static void initConstants() {
        constants = new int[8];
        constants[0] = 1;
        constants[1] = 2;
        // 0x87 ^ 0xC7 and 0x81 ^ 0xC1 are both 0x40, so 0x40 & ~0x40 gives 0.
        constants[2] = (0x87 ^ 0xC7) & ~(0x81 ^ 0xC1);
        constants[3] = 3;
        constants[4] = 0x27 ^ 0x23;
        // 0x47 ^ 0x42 gives 5; the next two lines give 6 and 8 the same way.
        constants[5] = 0xD7 ^ 0x90 ^ (0xCE ^ 0x8C);
        constants[6] = 0x6C ^ 0x58 ^ (0xB8 ^ 0x8A);
        constants[7] = 0x59 ^ 0x42 ^ (0xD ^ 0x1E);
    }

    // Method to bootstrap a CallSite object for a method handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // The name argument is parsed as an index into callSiteSpecs; the type argument plays no
        // part in the lookup, though Linkage.site later checks the handle against it.
        try {
            // Get the call site spec for the given index
            String[] split = callSiteSpecs[Integer.parseInt(s)].split(encryptedStrings[constants[2]]);
            // Get the class and member name from the split string
            Class<?> owner = Class.forName(split[constants[2]]);
            String name = split[constants[0]];
            // Determine the type of call site based on the length of the kind part
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters: 0 or 1 gives a static method, 2 a virtual method,
            // 3 an instance getter, 4 a static getter, 5 an instance setter, and anything longer a
            // static setter.
            int kindLength = split[constants[3]].length();
            if (kindLength <= constants[1]) {
                // For methods, part 2 is a JVM method descriptor resolved with this class's
                // loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[1]], PunishmentModule$1.class.getClassLoader());
                if (kindLength == constants[1]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // For fields, part 2 is a number indexing classTable, so only 0 (int[]) and 1
                // (Environment) resolve.
                Class fieldType = classTable[Integer.parseInt(split[constants[1]])];
                if (kindLength == constants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kindLength == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kindLength == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // Create and return a ConstantCallSite object for the method handle
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // If an exception occurs, rethrow it as a linkage error
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Links cell 0 on the first call; a LinkageError from linking is cached, so later calls
     * rethrow it instead of relinking. The cast on invokeExact is part of the call's type and must
     * match Environment[], or the call throws WrongMethodTypeException.
     */
    private static Environment[] environmentValuesSite() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.keep retains whichever value reached the cell first, so racing threads
                // all use the same call site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentArrayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Environment[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows checked exceptions unchanged without declaring them.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves bootstrap itself as a static handle cached in cell 1; reflective failures are
     * converted to a matching LinkageError before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PunishmentModule$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if resolving failed.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType environmentArrayType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment[].class, parameters);
    }

    /**
     * Returns the int[] from the call site in cell 2, the array the first write in the static
     * block targets.
     */
    private static int[] firstSwitchMapSite() {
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
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Passes environment to the call site in cell 3 and returns its int result, which the static
     * block uses as the array index.
     */
    private static int firstOrdinalSite(Environment environment) {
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
        Class<?>[] parameters = {Environment.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Returns the Environment from cell 4; a NoSuchFieldError raised here is caught by the static
     * block.
     */
    private static Environment firstEnvironmentSite() {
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
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment.class, parameters);
    }

    /**
     * Same pattern as firstSwitchMapSite, using cell 5.
     */
    private static int[] secondSwitchMapSite() {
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
     * Same as firstOrdinalSite, using cell 6.
     */
    private static int secondOrdinalSite(Environment environment) {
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
     * Same as firstEnvironmentSite, using cell 7.
     */
    private static Environment secondEnvironmentSite() {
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

    // Caches each linked call site or the error raised while linking it
    private static final class Linkage {
        /**
         * One slot per linked member: cells 0 and 2 to 7 hold call sites, cell 1 the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell; rereading returns the stored Linkage,
            // which may be another thread's rather than the one just built.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and expected MethodType; the check against arguments[2]
         * rejects a call site whose target type differs.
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
         * Invokes bootstrap for a constant and passes the result through an identity handle for
         * the class in arguments[2], which throws if the value does not fit that type. The
         * bootstrap must take a Lookup first and have at least two parameters.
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
         * Returns the cause itself if it is already a LinkageError; otherwise maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, defaulting to IncompatibleClassChangeError.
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
            // Attaches the exception's own cause when it has one, else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as RuntimeException at each call site, so checked exceptions escape
            // undeclared; the return type lets callers write throw pass(...) to end the branch.
            throw (T) thrown;
        }
    }

}
