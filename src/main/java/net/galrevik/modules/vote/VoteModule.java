/*
 * Makes a VoteModule reachable through static accessors that read and write it by calling method
 * handles linked at runtime, not by touching a field directly. A static initializer fills an int
 * table, then decrypted strings, then member descriptors, in that order because each step indexes
 * into the one before. bootstrap turns a descriptor into a static or virtual method handle or a
 * field getter or setter, Linkage.site checks that handle's type, and Linkage.cells caches the
 * result per slot. load passes this module to one setter call site, unload passes null to another,
 * and getInstance reads through a getter call site.
 */
package net.galrevik.modules.vote;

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

import net.galrevik.modules.Module;

public class VoteModule extends Module {

    /**
     * Int table from initIntConstants that supplies every table size, index, key length and cipher
     * mode below, so it must be filled first; its values work out to {0, 1, 3, 2, 4, 5, 8}.
     */
    private static int[] constants;
    /**
     * Three decrypted entries: index 0 is the separator bootstrap splits descriptors on, and
     * indices 1 and 2 are copied into callSiteNames.
     */
    private static String[] strings;
    /**
     * Two descriptors that bootstrap picks by the numeric name it receives; each splits into owner
     * class, member name, kind marker and type.
     */
    private static String[] callSiteNames;
    /**
     * Field types for getter and setter descriptors, indexed by a descriptor's fourth part; its
     * only entry is VoteModule.
     */
    private static Class[] memberTypes;
    public static VoteModule instance;

    static {
        // initStrings sizes its array from constants and initCallSiteNames copies out of strings,
        // so reordering these calls would read a null array.
        initIntConstants();
        initStrings();
        initCallSiteNames();
    }

    /**
     * Slot 2 holds a no-argument call site returning VoteModule; the first call links it and
     * caches either the call site or the LinkageError, and later calls reuse that cached result.
     */
    private static VoteModule loadInstance() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // keep stores with compareAndSet, so when two threads link at the same time both
                // continue with whichever entry landed first.
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The VoteModule cast is part of the invokeExact call type; without it the call would
            // be typed ()Object and fail with WrongMethodTypeException against the ()VoteModule
            // target.
            return (VoteModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, checked ones included, rather than
            // wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    private static void initStrings() {
        // Length constants[2] = 3, filled at indices 0, 1 and 2 (constants[0], [1] and [3]).
        strings = new String[constants[2]];
        strings[constants[0]] = decrypt("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[3]] = decryptDes("", "");
    }

    /**
     * Same lazy linking as loadInstance, but on slot 3 with a (VoteModule)void call site; load
     * uses it to hand this module over.
     */
    private static void registerInstance(VoteModule module) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void initIntConstants() {
        constants = new int[7];
        // Worked values: 68 & ~110 = 0, so [1] = 1 >>> 0 = 1, [2] = 3, [3] = 2, [4] = 4, [5] = 5,
        // [6] = 8. [1], [2] and [3] shift by [0], so [0] must be assigned first.
        constants[0] = ((95 ^ 27) & ~(80 ^ 62));
        constants[1] = (" ".length() >>> constants[0]);
        constants[6] = (104 ^ 96);
        constants[5] = (92 ^ 89);
        constants[2] = ("   ".length() >>> constants[0]);
        constants[4] = (62 ^ 58);
        constants[3] = ("  ".length() >>> constants[0]);
    }

    @Override
    public void load() {
        registerInstance(this);
    }

    private static void initCallSiteNames() {
        // Two descriptors (constants[3] = 2), taken from strings[1] and strings[2]; memberTypes
        // gets a single slot (constants[1] = 1).
        callSiteNames = new String[constants[3]];
        callSiteNames[constants[0]] = strings[constants[1]];
        callSiteNames[constants[1]] = strings[constants[3]];
        memberTypes = new Class[constants[1]];
        memberTypes[constants[0]] = VoteModule.class;
    }

    @Override
    public void unload() {
        // Passes null through slot 0, a call site linked separately from the slot 3 one that load
        // uses.
        updateInstance(null);
    }

    // Resolves a call-site entry: owner class, member name, access kind (encoded as length) and descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup methodHandle, String methodType, MethodType methodType1)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as an index into callSiteNames and split on strings[0].
            // Part 0 is loaded as a class and part 1 is the member name.
            String[] callsiteNameSplit = VoteModule.callSiteNames[Integer.parseInt(methodType)].split(VoteModule.strings[constants[0]]);
            Class<?> userClass = Class.forName(callsiteNameSplit[constants[0]]);
            String memberName = callsiteNameSplit[constants[1]];
            MethodHandle methodHandle1 = null;
            // The kind comes from the length of part 2, not its text. Length 0 or 1 gives
            // findStatic, 2 gives findVirtual, 3 findGetter, 4 findStaticGetter, 5 findSetter, and
            // any greater length findStaticSetter.
            int invokeType = callsiteNameSplit[constants[2]].length();
            if (invokeType <= constants[3]) {
                // For methods, part 3 is a JVM method descriptor resolved against VoteModule's
                // class loader.
                MethodType memberType = MethodType.fromMethodDescriptorString(callsiteNameSplit[constants[3]], VoteModule.class.getClassLoader());
                if (invokeType == constants[3]) {
                    methodHandle1 = methodHandle.findVirtual(userClass, memberName, memberType);
                } else {
                    methodHandle1 = methodHandle.findStatic(userClass, memberName, memberType);
                }
            } else {
                // For fields, part 3 is a decimal index into memberTypes.
                Class<?> memberType = VoteModule.memberTypes[Integer.parseInt(callsiteNameSplit[constants[3]])];
                if (invokeType == constants[2]) {
                    methodHandle1 = methodHandle.findGetter(userClass, memberName, memberType);
                } else if (invokeType == constants[4]) {
                    methodHandle1 = methodHandle.findStaticGetter(userClass, memberName, memberType);
                } else if (invokeType == constants[5]) {
                    methodHandle1 = methodHandle.findSetter(userClass, memberName, memberType);
                } else {
                    methodHandle1 = methodHandle.findStaticSetter(userClass, memberName, memberType);
                }
            }
            return new ConstantCallSite(methodHandle1);
        } catch (Exception exception) {
            // Any parse or lookup failure is printed and null is returned; Linkage.site then
            // rejects the null with a ClassCastException, which it wraps in BootstrapMethodError.
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Slot 0 counterpart of registerInstance, with the same (VoteModule)void type.
     */
    private static void updateInstance(VoteModule module) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(module);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to a static method of bootstrapType in VoteModule. Reflective
     * failures are turned into LinkageErrors by failure, so a failed lookup is rethrown on every
     * later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VoteModule.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches bootstrap's (Lookup, String, MethodType)CallSite signature, and Linkage.site
        // supplies its arguments in that order.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType setterType() {
        Class<?>[] parameters = {VoteModule.class};
        // (VoteModule)void, shared by the slot 0 and slot 3 call sites.
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType getterType() {
        Class<?>[] parameters = {};
        // ()VoteModule, the type of the slot 2 getter.
        return MethodType.methodType(VoteModule.class, parameters);
    }

    private static String decrypt(String input, String password) {
        // Base64-decodes the input into UTF-8 text, then XORs each char with the password char at
        // the same position modulo the password length, so the password repeats. Example: char
        // 0x41 with key char 0x20 gives 0x61.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] passwordChars = password.toCharArray();
        int counter = constants[0];
        for(char character : input.toCharArray()) {
            decryptedString.append((char)(character ^ passwordChars[counter % passwordChars.length]));
            counter++;
        }
        return String.valueOf(decryptedString);
    }

    public static VoteModule getInstance() {
        // Each call after the first goes through the already-cached slot 2 call site.
        return loadInstance();
    }

    private static String decryptDes(String string, String string2) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            // Hashes the key string and keeps the first constants[6] = 8 bytes as the DES key;
            // Arrays.copyOf pads with zeros if the digest is shorter.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(string2.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode constants[3] = 2 is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKeySpec);
            byte[] encrypted = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure prints the trace and returns null, which is stored as that strings
            // entry.
            exception.printStackTrace();
            return null;
        }
    }

    // Caches each linked call site (or the error from linking it) per slot.
    private static final class Linkage {

        /**
         * The linked CallSite or MethodHandle, or null when error is set.
         */
        final Object value;
        final java.lang.LinkageError error;


        static Object constant(MethodHandle bootstrapMethod, Object ... arguments) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrapMethod.invokeWithArguments(arguments));
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        Linkage(Object object, java.lang.LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet writes only into an empty slot and the slot is then read again, so the
         * first stored result wins and a racing thread's own result is dropped.
         */
        static net.galrevik.modules.vote.VoteModule.Linkage keep(int callSiteName, Object object, java.lang.LinkageError linkageError) {
            net.galrevik.modules.vote.VoteModule.Linkage.cells.compareAndSet(callSiteName, null, new net.galrevik.modules.vote.VoteModule.Linkage(object, linkageError));
            return cells.get(callSiteName);
        }

        /**
         * Rethrows the cached error each time, so a slot that failed once fails the same way on
         * every later call and never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals arguments[2]. Errors pass through as they are, and any other throwable becomes a
         * BootstrapMethodError, which is a LinkageError that callers cache.
         */
        static Object site(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                Object callSite = bootstrapMethod.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns the cause directly if it is already a LinkageError. Otherwise it picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, falls back
         * to IncompatibleClassChangeError, and chains the underlying cause or the exception
         * itself.
         */
        static java.lang.LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            java.lang.LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * The cast to T is erased, so the throwable is thrown unchanged without needing a checked
         * declaration; the RuntimeException return type only lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
        /**
         * Slots: 0 updateInstance, 1 the bootstrap handle, 2 loadInstance, 3 registerInstance;
         * null means not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
    }

}
