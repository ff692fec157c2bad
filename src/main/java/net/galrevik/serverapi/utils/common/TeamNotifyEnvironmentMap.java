/*
 * Fills a public int table with 1, 2 and 3 at positions given by three Environment values passed
 * through (Environment)int sites, sizing the table from an Environment[] site. Every access goes
 * through call sites linked lazily by this class's own bootstrap and Linkage helper. The static
 * block must prepare the number, string and description tables before linking anything, because
 * bootstrap reads them. Each entry uses its own three cells and its own try block, so a
 * NoSuchFieldError for one entry leaves that slot at 0 while the others are still written.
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

class TeamNotifyEnvironmentMap {

    /**
     * Final and assigned once in the static block. Its length follows the array from cell 0, and
     * slots that no try block reaches stay 0.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$utils$common$Environment;

    static {
        // These calls must come first: bootstrap reads ints, strings, bootstrapNames and
        // classTable, and every later line links a site.
        initInts();
        initStrings();
        initBootstrapNames();
        // An index at or past this length throws ArrayIndexOutOfBoundsException, which the catch
        // blocks below do not handle.
        $SwitchMap$net$galrevik$serverapi$utils$common$Environment = new int[getEnvironmentValues().length];
        try {
            // Only NoSuchFieldError is caught; other link failures or exceptions escape the static
            // block and fail class initialization. Trace: a field lookup in bootstrap throws
            // NoSuchFieldException, Linkage.failure turns it into NoSuchFieldError, site rethrows
            // it as an Error, the wrapper caches it, and get throws it here, where it is
            // swallowed.
            getMapArray()[getOrdinalOf(getFirstEnvironment())] = TeamNotifyEnvironmentMap.ints[0];
        } catch (NoSuchFieldError e) {
        }
        try {
            // Uses cells 5, 6 and 7, apart from the first entry's 2, 3 and 4, so an error cached
            // for one entry does not block the others.
            getMapArrayTwo()[getOrdinalOfTwo(getSecondEnvironment())] = TeamNotifyEnvironmentMap.ints[1];
        } catch (NoSuchFieldError e) {
        }
        try {
            getMapArrayThree()[getOrdinalOfThree(getThirdEnvironment())] = TeamNotifyEnvironmentMap.ints[2];
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * The digest is cut to 8 bytes to fit a DES key; failures are printed and return null instead
     * of aborting initialization.
     */
    private static String decryptDes(String input, String key) {
        try {
            byte[] encodedInput = input.getBytes(StandardCharsets.UTF_8);
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] encryptedKey = Arrays.copyOf(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), 8);
            SecretKeySpec secretKey = new SecretKeySpec(encryptedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedInput)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Declared after the static block but without an initializer, so the values that block stores
     * are kept; an initializer here would overwrite them when textual initialization reaches this
     * line.
     */
    private static String[] strings;
    private static int[] ints;

    /**
     * Several entries come from string lengths or bit expressions rather than literals. Bootstrap
     * uses them as array, split and marker positions, so each value must stay as it is.
     */
    private static void initInts() {
        ints = new int[9];
        ints[0] = " ".length();
        ints[1] = "  ".length();
        ints[2] = "   ".length();
        ints[3] = ((" _Y".length() ^ " (2".length()) & (" *'".length() ^ " =\\".length() ^ -" ".length())) | (" 68".length() ^ " ?;".length() ^ " 3<".length() ^ " 88".length());
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
    }

    /**
     * Also allocates classTable, since its declaration has no initializer; two slots are filled
     * with field types that a field-kind description can name by index.
     */
    private static void initBootstrapNames() {
        bootstrapNames = new String[ints[6]];
        bootstrapNames[ints[0]] = strings[ints[0]];
        bootstrapNames[ints[3]] = strings[ints[1]];
        bootstrapNames[ints[5]] = strings[ints[2]];
        bootstrapNames[ints[1]] = strings[ints[4]];
        bootstrapNames[ints[2]] = strings[ints[5]];
        bootstrapNames[ints[4]] = strings[ints[6]];
        classTable = new Class[ints[1]];
        classTable[ints[3]] = int[].class;
        classTable[ints[0]] = Environment.class;
    }

    /**
     * Same rule as strings and ints: giving these an initializer would erase what
     * initBootstrapNames stored during the static block.
     */
    private static String[] bootstrapNames;
    private static Class<?>[] classTable;

    // Each entry is split into owner class, member name, a kind marker (its length picks the lookup) and a descriptor or classTable index.
    private static CallSite bootstrap(MethodHandles.Lookup callerClass, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The int in invokedName selects the description; the owner part goes to
            // Class.forName, so an unknown class name surfaces as ClassNotFoundException.
            String[] bootstrapTypes = bootstrapNames[Integer.parseInt(invokedName)].split(strings[ints[3]]);
            Class<?> bootstrapOwner = Class.forName(bootstrapTypes[ints[3]]);
            String bootstrapName = bootstrapTypes[ints[0]];
            MethodHandle bootstrapContent = null;
            int bootstrapKind = bootstrapTypes[ints[2]].length();
            if (bootstrapKind <= ints[1]) {
                MethodType bootstrapType = MethodType.fromMethodDescriptorString(bootstrapTypes[ints[1]], TeamNotifyEnvironmentMap.class.getClassLoader());
                if (bootstrapKind == ints[1]) {
                    bootstrapContent = callerClass.findVirtual(bootstrapOwner, bootstrapName, bootstrapType);
                } else {
                    bootstrapContent = callerClass.findStatic(bootstrapOwner, bootstrapName, bootstrapType);
                }
            } else {
                Class<?> bootstrapType = classTable[Integer.parseInt(bootstrapTypes[ints[1]])];
                if (bootstrapKind == ints[2])
                    bootstrapContent = callerClass.findGetter(bootstrapOwner, bootstrapName, bootstrapType);
                else if (bootstrapKind == ints[4])
                    bootstrapContent = callerClass.findStaticGetter(bootstrapOwner, bootstrapName, bootstrapType);
                else if (bootstrapKind == ints[5])
                    bootstrapContent = callerClass.findSetter(bootstrapOwner, bootstrapName, bootstrapType);
                else
                    bootstrapContent = callerClass.findStaticSetter(bootstrapOwner, bootstrapName, bootstrapType);
            }
            return new ConstantCallSite(bootstrapContent);
        } catch (Exception exception) {
            // Unlike TeamNotify's bootstrap, this one throws on failure. A ClassNotFoundException
            // becomes IncompatibleClassChangeError through Linkage.failure, and a
            // NumberFormatException from a bad name becomes BootstrapMethodError.
            throw exception instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) exception) : new BootstrapMethodError(exception);
        }
    }

    /**
     * Uses the whole digest as the key; failures are printed and return null.
     */
    private static String decryptDefault(String input, String key) {
        try {
            byte[] encodedInput = input.getBytes(StandardCharsets.UTF_8);
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] encryptedKey = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(encryptedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedInput)), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static void initStrings() {
        // strings has ints[7] slots, and each decoder call fills one; a failed decryptDes or
        // decryptDefault leaves null there.
        strings = new String[ints[7]];
        strings[ints[3]] = decryptDes("", "");
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDefault("", "");
        strings[ints[6]] = decryptDes("", "");
    }

    /**
     * Cycles the key by index modulo key length; decoding errors are not caught, so they escape
     * the static block.
     */
    private static String decryptXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyCharArray = key.toCharArray();
        int c = 0;
        for (char character : input.toCharArray()) {
            decrypted.append((char) (character ^ keyCharArray[c % keyCharArray.length]));
            c++;
        }
        return String.valueOf(decrypted);
    }

    /**
     * Cell 0 takes no arguments and yields an Environment[]; the static block uses it only to size
     * the table.
     */
    private static Environment[] getEnvironmentValues() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentValuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Environment[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches this class's bootstrap handle for every other cell; reflective failures become
     * LinkageErrors, so the cell never holds a checked exception.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(TeamNotifyEnvironmentMap.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType environmentValuesType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment[].class, parameters);
    }

    /**
     * Cells 2, 5 and 8 are linked separately even though all three use mapArrayType.
     */
    private static int[] getMapArray() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapArrayType()), null);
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

    private static MethodType mapArrayType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * The int returned here is used directly as an array index; a null argument is passed to the
     * target unchanged.
     */
    private static int getOrdinalOf(Environment param1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        Class<?>[] parameters = {Environment.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * A no-argument site returning Environment, so its target is static; this getter and the two
     * after it differ only in their cell.
     */
    private static Environment getFirstEnvironment() {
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

    private static int[] getMapArrayTwo() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapArrayType()), null);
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

    private static int getOrdinalOfTwo(Environment param1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Environment getSecondEnvironment() {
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

    private static int[] getMapArrayThree() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapArrayType()), null);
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

    private static int getOrdinalOfThree(Environment param1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(param1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Environment getThirdEnvironment() {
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

    // Lazily links call sites and caches either the result or the linkage error, one cell per site.
    private static final class Linkage {
        /**
         * Eleven slots, one per cell index 0 to 10 used above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first stored result wins; every later caller gets that result back.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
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
         * Returns only a CallSite whose target type equals arguments[2]; any other outcome becomes
         * an Error.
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
         * The last matching check wins; a LinkageError cause is returned as is, and the chosen
         * error keeps the original cause.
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
         * Rethrows without wrapping; the generic T is erased, so checked throwables pass through
         * as they are.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
