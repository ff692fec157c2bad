/*
 * Builds an int table keyed by XVersions.Version ordinal, exposed as
 * $SwitchMap$net$galrevik$xversions$XVersions$Version, once when the class initializes. The static
 * block first fills the numeric constants, then the string table, then the link specs and field
 * classes, and each step reads arrays the previous one filled. Every later access to Version
 * members goes through call sites that bootstrap resolves from a link spec, and Linkage caches
 * each result or failure per cell. Three versions get case numbers 1, 2 and 3, and every other
 * slot stays 0.
 */
package net.galrevik.packetwrapper;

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

import net.galrevik.xversions.XVersions;

class WrapperPlayServerScoreboardTeam$1 {
    /**
     * Each entry is split on strings[0] into a class name, a member name, a type part and a kind
     * part, all read by bootstrap.
     */
    private static String[] linkSpecs;
    /**
     * After initConstants this holds 1, 2, 3, 0, 4, 5, 6, 7, 8, used as array indices, a loop
     * start, the cipher mode and the key length.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter specs, picked by the decimal index in a spec's third part.
     */
    private static Class[] classes;
    /**
     * Slot 0 is the separator used to split link specs, and slots 1 to 6 are copied into
     * linkSpecs.
     */
    private static String[] strings;
    /**
     * Sized in the static block to the number of values versionValues returns, so it starts all
     * zero.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$XVersions$Version;
    
    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length; with a three-char key, char 4 uses key char 1. The counter n
     * starts at constants[3], which is 0, so it always equals i.
     */
    private static String decodeXor(String obj, final String keyInput) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = keyInput.toCharArray();
        int n = WrapperPlayServerScoreboardTeam$1.constants[3];
        final char[] chars = obj.toCharArray();
        final int length = chars.length;
        for (int i = WrapperPlayServerScoreboardTeam$1.constants[3]; i < length; ++i, ++n) {
            final char c = chars[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
        }
        return String.valueOf(sb);
    }
    
    /**
     * Hashes the key with MessageDigest and uses the digest as the key bytes; mode constants[1] is
     * 2, the value of Cipher.DECRYPT_MODE. Any failure is printed and null is returned, so the
     * string slot it fills is null.
     */
    private static String decryptHashed(final String s, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(new String("")).digest(key.getBytes(StandardCharsets.UTF_8)), new String(""));
            final Cipher instance = Cipher.getInstance(new String(""));
            instance.init(WrapperPlayServerScoreboardTeam$1.constants[1], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Each value comes from arithmetic rather than a literal, and `" ".length()` gives 1, two
     * spaces 2, three spaces 3.
     */
    private static void initConstants() {
        (WrapperPlayServerScoreboardTeam$1.constants = new int[9])[0] = " ".length();
        WrapperPlayServerScoreboardTeam$1.constants[1] = "  ".length();
        WrapperPlayServerScoreboardTeam$1.constants[2] = "   ".length();
        // Left side: 0xFC ^ 0xB6 ^ 0x72 is 56; right side: 188 ^ 132 is 56, and 56 ^ -1 is ~56. So
        // 56 & ~56 gives 0.
        WrapperPlayServerScoreboardTeam$1.constants[3] = ((0xFC ^ 0xB6 ^ (0x71 ^ 0x3)) & (13 + 98 - -30 + 47 ^ 108 + 70 - 144 + 98 ^ -" ".length()));
        WrapperPlayServerScoreboardTeam$1.constants[4] = (0xBA ^ 0xB1 ^ (0x2D ^ 0x22));
        WrapperPlayServerScoreboardTeam$1.constants[5] = (0x7D ^ 0x39 ^ (0x4 ^ 0x45));
        WrapperPlayServerScoreboardTeam$1.constants[6] = (0x4D ^ 0x4B);
        WrapperPlayServerScoreboardTeam$1.constants[7] = (0x85 ^ 0xA8 ^ (0x25 ^ 0xF));
        WrapperPlayServerScoreboardTeam$1.constants[8] = (0xA2 ^ 0xAA);
    }
    
    /**
     * The name argument s is parsed as a decimal index into linkSpecs. A NumberFormatException
     * from it falls into the catch below.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            final String[] split = WrapperPlayServerScoreboardTeam$1.linkSpecs[Integer.parseInt(s)].split(WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[3]]);
            final Class<?> forName = Class.forName(split[WrapperPlayServerScoreboardTeam$1.constants[3]]);
            final String s2 = split[WrapperPlayServerScoreboardTeam$1.constants[0]];
            MethodHandle methodHandle = null;
            // The length of the fourth part selects the member kind: 0 or 1 is a static method, 2
            // a virtual method, 3 an instance getter, 4 a static getter, 5 a setter, and anything
            // longer a static setter.
            final int length = split[WrapperPlayServerScoreboardTeam$1.constants[2]].length();
            if (length <= WrapperPlayServerScoreboardTeam$1.constants[1]) {
                // For methods the third part is a JVM method descriptor, resolved with this
                // class's loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[WrapperPlayServerScoreboardTeam$1.constants[1]], WrapperPlayServerScoreboardTeam$1.class.getClassLoader());
                if (length == WrapperPlayServerScoreboardTeam$1.constants[1]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields the third part is a decimal index into classes, so it must be 0 or 1.
                final Class<?> clazz = WrapperPlayServerScoreboardTeam$1.classes[Integer.parseInt(split[WrapperPlayServerScoreboardTeam$1.constants[1]])];
                if (length == WrapperPlayServerScoreboardTeam$1.constants[2]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == WrapperPlayServerScoreboardTeam$1.constants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == WrapperPlayServerScoreboardTeam$1.constants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // A ConstantCallSite never changes its target, so each cell needs linking only once.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Reflective failures become the matching LinkageError through Linkage.failure. Any
            // other exception is wrapped in BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }
    
    private static String decryptDes(final String s, final String key) {
        try {
            // The digest is cut to constants[8], which is 8 bytes, the key length DES takes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(new String("")).digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerScoreboardTeam$1.constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(WrapperPlayServerScoreboardTeam$1.constants[1], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Fills the six slots in a permuted order: linkSpecs[0..5] get strings 1, 2, 4, 6, 3 and 5.
     */
    private static void initLinkSpecs() {
        (WrapperPlayServerScoreboardTeam$1.linkSpecs = new String[WrapperPlayServerScoreboardTeam$1.constants[6]])[WrapperPlayServerScoreboardTeam$1.constants[3]] = WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[0]];
        WrapperPlayServerScoreboardTeam$1.linkSpecs[WrapperPlayServerScoreboardTeam$1.constants[0]] = WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[1]];
        WrapperPlayServerScoreboardTeam$1.linkSpecs[WrapperPlayServerScoreboardTeam$1.constants[4]] = WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[2]];
        WrapperPlayServerScoreboardTeam$1.linkSpecs[WrapperPlayServerScoreboardTeam$1.constants[1]] = WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[4]];
        WrapperPlayServerScoreboardTeam$1.linkSpecs[WrapperPlayServerScoreboardTeam$1.constants[5]] = WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[5]];
        WrapperPlayServerScoreboardTeam$1.linkSpecs[WrapperPlayServerScoreboardTeam$1.constants[2]] = WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[6]];
        (WrapperPlayServerScoreboardTeam$1.classes = new Class[WrapperPlayServerScoreboardTeam$1.constants[1]])[WrapperPlayServerScoreboardTeam$1.constants[3]] = int[].class;
        WrapperPlayServerScoreboardTeam$1.classes[WrapperPlayServerScoreboardTeam$1.constants[0]] = XVersions.Version.class;
    }
    
    /**
     * Must run after initConstants because every slot index and the array size of 7 come from
     * constants.
     */
    private static void initStrings() {
        (WrapperPlayServerScoreboardTeam$1.strings = new String[WrapperPlayServerScoreboardTeam$1.constants[7]])[WrapperPlayServerScoreboardTeam$1.constants[3]] = decryptHashed("", "");
        WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[0]] = decryptDes("", "");
        WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[1]] = decryptHashed("", "");
        WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[2]] = decodeXor("", "");
        WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[4]] = decryptDes("", "");
        WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[5]] = decodeXor("", "");
        WrapperPlayServerScoreboardTeam$1.strings[WrapperPlayServerScoreboardTeam$1.constants[6]] = decryptHashed("", "");
    }
    
    // Resolves the bootstrap method of this class once and caches it in cell 1.
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is kept for this handle; the linkSite calls in the static block use cells 0 and 2
        // to 10.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerScoreboardTeam$1.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            }
            catch (ReflectiveOperationException error) {
                // The failure is stored, so every later call rethrows the same error instead of
                // searching again.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    
    // Links the call site of the given cell on first use; a linkage failure is kept and rethrown on every later use.
    private static CallSite linkSite(final int cell, final MethodType type) {
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // Passes the lookup, a name and the expected type to bootstrap. Linkage.site
                // checks that the target type equals this type before it is cached.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }
    
    private static XVersions.Version[] versionValues() {
        try {
            // invokeExact needs the call type to match exactly, here no arguments and a Version[]
            // result, which is the type linkSite checked.
            return (XVersions.Version[]) linkSite(0, MethodType.methodType(XVersions.Version[].class)).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // The return type of pass lets this be written as a throw, so the compiler sees the
            // method end.
            throw Linkage.pass(thrown);
        }
    }
    
    private static int[] switchMap(final int cell) {
        try {
            return (int[]) linkSite(cell, MethodType.methodType(int[].class)).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static int versionOrdinal(final int cell, final XVersions.Version version) {
        try {
            return (int) linkSite(cell, MethodType.methodType(int.class, XVersions.Version.class)).getTarget().invokeExact(version);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static XVersions.Version versionConstant(final int cell) {
        try {
            return (XVersions.Version) linkSite(cell, MethodType.methodType(XVersions.Version.class)).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    static {
        initConstants();
        initStrings();
        initLinkSpecs();
        // The number of versions sizes the table, so one slot exists per ordinal.
        $SwitchMap$net$galrevik$xversions$XVersions$Version = new int[versionValues().length];
        try {
            // Java evaluates the array from cell 2 first, then the constant from cell 4 and its
            // ordinal from cell 3, and stores case number 1 there.
            switchMap(2)[versionOrdinal(3, versionConstant(4))] = WrapperPlayServerScoreboardTeam$1.constants[0];
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            // Same pattern through cells 5 to 7, storing case number 2.
            switchMap(5)[versionOrdinal(6, versionConstant(7))] = WrapperPlayServerScoreboardTeam$1.constants[1];
        }
        catch (NoSuchFieldError ignored) {
        }
        try {
            // Same pattern through cells 8 to 10, storing case number 3.
            switchMap(8)[versionOrdinal(9, versionConstant(10))] = WrapperPlayServerScoreboardTeam$1.constants[2];
        }
        catch (NoSuchFieldError ignored) {
        }
    }
    
    private static final class Linkage {
        /**
         * Eleven cells cover indices 0 to 10, and each cell holds one immutable result or error.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet keeps the first stored result; the re-read returns that winner, so
            // threads racing on one cell all get the same object.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        /**
         * A stored error is thrown on every call, so a failed link never yields a null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        
        /**
         * arguments[2] is the MethodType from linkSite. A result that is not a CallSite, or has
         * another target type, fails here. Errors pass through unchanged, and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
        
        /**
         * Requires a bootstrap with at least two parameters whose first is Lookup. The identity
         * handle for the class in arguments[2] converts the result to that type, and an
         * incompatible value fails with ClassCastException, which is wrapped in
         * BootstrapMethodError.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * A cause that is already a LinkageError is returned as is. Otherwise
         * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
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
            // For example, a NoSuchFieldException without a cause becomes a NoSuchFieldError whose
            // cause is that exception, which is the error the static block catches.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        // Rethrows any throwable unchanged without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
