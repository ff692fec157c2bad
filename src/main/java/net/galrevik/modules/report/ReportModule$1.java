/*
 * Builds an Environment switch map: the static initializer sizes an int array to the number of
 * Environment values and writes 1 at one constant's ordinal, so a switch can branch on that
 * constant. Each member access goes through a link method that checks its slot in Linkage.cells,
 * links a ConstantCallSite through bootstrap on first use, and caches either the site or the
 * LinkageError. bootstrap reads its entry from strings, which initStrings copies from encrypted,
 * which initEncrypted fills by decrypting with ints. So initInts, initEncrypted and initStrings
 * must run in that order before any link call.
 */
package net.galrevik.modules.report;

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

class ReportModule$1 {

    /**
     * Entries that bootstrap picks by parsing its name argument as an index; initStrings sizes
     * this to ints[4] = 4 slots.
     */
    private static String[] strings;

    /**
     * Decrypted texts. Slot 0 is the separator that bootstrap splits entries on, and slots 1 to 4
     * are copied into strings.
     */
    private static String[] encrypted;

    /**
     * Worked out from initInts, the values are {1, 0, 3, 2, 4, 5, 8}. They serve as indexes, array
     * sizes, the cipher mode and a key length.
     */
    private static int[] ints;

    /**
     * Indexed by Environment ordinal. The static initializer writes 1 at one ordinal, and every
     * other entry keeps the default 0.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$utils$common$Environment;

    /**
     * Field types for bootstrap's getter and setter entries, chosen by the index in the entry: 0
     * holds int[].class and 1 holds Environment.class.
     */
    private static Class[] classes;

    static {
        // Order matters: initEncrypted reads ints, and initStrings copies from encrypted, so each
        // must follow the one before it.
        initInts();
        initEncrypted();
        initStrings();
        // Sized from the values array returned through call site 0, so every ordinal has a slot.
        $SwitchMap$net$galrevik$serverapi$utils$common$Environment = new int[linkValues().length];
        l1: {
            try {
                // Gets an Environment through call site 4 and its ordinal through call site 3,
                // then stores ints[0] = 1 at that index of the array from call site 2.
                linkSwitchMap()[linkOrdinal(linkEnvironment())] = ReportModule$1.ints[0];
            }
            catch (NoSuchFieldError e) {
                // A NoSuchFieldError raised while linking or reading the constant is swallowed.
                // Class initialization then completes with the map left all zeros.
                break l1;
            }
        }
    }

    /**
     * Base64-decodes obj and decrypts it with a DES key. The key is the first ints[6] = 8 bytes of
     * a digest of key's UTF-8 bytes, the length a DES key takes, and the plaintext is read back as
     * UTF-8.
     */
    private static String decryptDesCopy(String obj, String key) {
        String string = null;
        try {
            SecretKeySpec dsKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[3], dsKey);
            string = new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure is printed and null is returned, so the encrypted slot being filled
            // stays null.
            ex.printStackTrace();
        }
        return string;
    }

    /**
     * With ints = {1, 0, 3, 2, 4, 5, 8}, strings[0..3] receive encrypted[3], encrypted[2],
     * encrypted[4] and encrypted[1]. encrypted[0] stays out of strings because it is the
     * separator.
     */
    private static void initStrings() {
        strings = new String[ints[4]];
        strings[ints[2]] = encrypted[ints[0]];
        strings[ints[0]] = encrypted[ints[3]];
        strings[ints[1]] = encrypted[ints[2]];
        strings[ints[3]] = encrypted[ints[4]];
        // ints[3] = 2 slots, filled by the next two lines.
        classes = new Class[ints[3]];
        classes[ints[1]] = int[].class;
        classes[ints[0]] = Environment.class;
    }

    /**
     * Same steps as decryptDesCopy, except the whole digest becomes the key and the key and cipher
     * algorithms come from the string literals. On failure it prints the trace and returns null.
     */
    private static String decryptDes(String obj, String key) {
        String string = null;
        try {
            SecretKeySpec dsKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[3], dsKey);
            string = new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    // Resolves a member from its encoded entry: class, name, kind and descriptor or type index
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            MethodHandle methodHandle = null;
            // With ints as computed, values[0] names the class and values[1] the member. values[2]
            // holds a method descriptor or a classes index, and the length of values[3] selects
            // the kind of lookup.
            String[] values = strings[Integer.parseInt(s)].split(encrypted[ints[1]]);
            Class<?> classIn = Class.forName(values[ints[1]]);
            String name = values[ints[0]];
            int length = values[ints[2]].length();
            // Kind lengths: 2 finds a virtual method, 0 or 1 a static method, 3 an instance
            // getter, 4 a static getter, 5 an instance setter, and anything longer a static
            // setter.
            if (length <= ints[3]) {
                // Types named in the descriptor are resolved in this class's loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(values[ints[3]], ReportModule$1.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // For field entries values[2] is a decimal index into classes; for example "1"
                // gives Environment.class.
                Class typeLookup = classes[Integer.parseInt(values[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes target, so the site cached in Linkage stays valid
            // for every later call.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Reflective failures become the matching LinkageError through Linkage.failure, and
            // anything else is wrapped in BootstrapMethodError. Both are LinkageErrors, which the
            // link methods catch and cache.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Fills the ints[5] = 5 slots, each with either decryptDes or decryptDesCopy. Any slot whose
     * decryption fails ends up null.
     */
    private static void initEncrypted() {
        encrypted = new String[ints[5]];
        encrypted[ints[1]] = decryptDes("", "");
        encrypted[ints[0]] = decryptDesCopy("", "");
        encrypted[ints[3]] = decryptDes("", "");
        encrypted[ints[2]] = decryptDes("", "");
        encrypted[ints[4]] = decryptDesCopy("", "");
    }

    /**
     * Values come from string lengths and bit arithmetic. For example, ints[4] is (85+127-132+77)
     * ^ (14+49+16+74) = 157 ^ 153 = 4, because + and - bind tighter than ^.
     */
    private static void initInts() {
        ints = new int[7];
        ints[0] = " ".length();
        ints[1] = ((0x49 ^ 0x78) & ~(0x35 ^ 4));
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = (85 + 127 - 132 + 77 ^ 14 + 49 - -16 + 74);
        ints[5] = (0x83 ^ 0x86);
        ints[6] = (3 ^ 0xB);
    }

    /**
     * Cell 0 caches the call site typed () -> Environment[]. The first caller links it, and a
     * linking error is cached as well, so later calls rethrow that same error.
     */
    private static Environment[] linkValues() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site runs bootstrap with the lookup, name and type, and rejects a site
                // whose target type differs from valuesType().
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", valuesType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The inline cast fixes the symbolic type that invokeExact must match exactly, here ()
            // -> Environment[].
            return (Environment[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // pass rethrows the Throwable unchanged, including checked ones, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to this class's static method with bootstrapType(), found by the
     * given name. A reflective failure is turned into the matching LinkageError before it is
     * cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ReportModule$1.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The signature bootstrap declares: (Lookup, String, MethodType) -> CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType valuesType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment[].class, parameters);
    }

    /**
     * Same link-and-cache pattern on cell 2, with type () -> int[].
     */
    private static int[] linkSwitchMap() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType switchMapType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Cell 3, typed (Environment) -> int; p0 is passed straight to the target.
     */
    private static int linkOrdinal(Environment p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        Class<?>[] parameters = {Environment.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 4, typed () -> Environment.
     */
    private static Environment linkEnvironment() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType environmentType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment.class, parameters);
    }

    /**
     * Holds one link result per cell, either a value or the LinkageError raised while linking. A
     * cell is never relinked once set.
     */
    private static final class Linkage {
        /**
         * Five cells, one for each index 0 to 4 used by the link methods above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first result win when threads race. Every caller then
         * returns what the cell holds, so all threads see the same site or error.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle and rejects a result that is not a CallSite or whose target
         * type differs from arguments[2]. Errors pass through as they are, and other throwables
         * become BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and any other exception to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The new error keeps the original cause, or the exception itself when there is none.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased at run time, so a checked Throwable leaves without a
         * throws clause. The RuntimeException return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
