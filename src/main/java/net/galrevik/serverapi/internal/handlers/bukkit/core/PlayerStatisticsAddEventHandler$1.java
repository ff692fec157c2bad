/*
 * Builds the ordinal-indexed array that the statistics handler switches on. At class init it fills
 * a table of small ints, decodes a table of strings and copies most of them into member specs. It
 * then sizes the array from the StatisticsType values count and writes entries for two constants.
 * Each access to the enum values, ordinals or the array goes through an accessor that links a
 * ConstantCallSite once via createCallSite and caches it in Linkage.cells. The init order matters:
 * createCallSite reads constants, encodedStrings and memberSpecs, so all three must exist before
 * the first accessor runs.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.core;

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

import net.galrevik.serverapi.enums.StatisticsType;

/**
 * Static-only holder; nothing instantiates it, and all its state is set up by the static
 * initializer below.
 */
class PlayerStatisticsAddEventHandler$1 {
    /**
     * One slot per StatisticsType ordinal. Slots not written by the initializer keep the int
     * default 0, which the handler's switch treats as its default branch.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$enums$StatisticsType;
    /**
     * Filled by initEncodedStrings. Slot 0 holds the separator createCallSite splits specs on, and
     * slots 1–5 are copied into memberSpecs.
     */
    private static String[] encodedStrings;
    /**
     * Field types for getter and setter specs, indexed by the number parsed from a spec's third
     * part: 0 gives int[].class, 1 gives StatisticsType.class.
     */
    private static Class[] memberTypes;
    /**
     * Index table read by nearly every method here. After initConstants it holds 1, 2, 0, 3, 4, 5,
     * 6, 8 in slots 0–7.
     */
    private static int[] constants;
    /**
     * Each entry is one string that createCallSite splits into class name, member name, descriptor
     * or type index, and a marker whose length picks the lookup kind.
     */
    private static String[] memberSpecs;

    static {
        // Must run first, because the two following init methods size and index their arrays
        // through this table.
        initConstants();
        // Runs before initMemberSpecs, because that method copies from encodedStrings.
        initEncodedStrings();
        initMemberSpecs();
        // The length comes from the values array returned through call-site cell 0, so the array
        // has one slot per enum constant.
        $SwitchMap$net$galrevik$serverapi$enums$StatisticsType = new int[getStatisticsTypes().length];
        try {
            // The kill constant's ordinal slot gets constants[0], which is 1. A NoSuchFieldError
            // from linking a missing constant is caught, so that slot stays 0.
            getSwitchMap()[getStatisticsOrdinal(getKillStatisticsType())] = constants[0];
        }
        catch (NoSuchFieldError e) {
            // constant missing at runtime; its entry stays unset
        }
        try {
            // The death constant's slot gets constants[1], which is 2. It is guarded separately,
            // so a failure here does not undo the kill entry.
            getSwitchMapForDeath()[getDeathOrdinal(getDeathStatisticsType())] = constants[1];
        }
        catch (NoSuchFieldError e) {
            // constant missing at runtime; its entry stays unset
        }
    }

    /**
     * Every slot is a small int computed from length or XOR expressions. Later code uses them only
     * as array indices, lengths and modes.
     */
    private static void initConstants()
    {
        constants = new int[8];
        // " ".length() is 1; the next lines give 2 and, three lines later, 3 the same way.
        constants[0] = " ".length();
        constants[1] = "  ".length();
        // 0xad ^ 0xb2 and 0xb9 ^ 0xa6 are both 0x1f, so the mask clears every bit and the result
        // is 0.
        constants[2] = (0xad ^ 0xb2) & ~(0xb9 ^ 0xa6);
        constants[3] = "   ".length();
        constants[4] = 2 ^ 0x41 ^ (0xd1 ^ 0x96);
        constants[5] = 0x75 ^ 0x5e ^ (0x7e ^ 0x50);
        constants[6] = 0xb ^ 0x38 ^ (0x57 ^ 0x62);
        // 0x72 ^ 0x7a is 8, the byte length decryptWithDes truncates its digest to.
        constants[7] = 0x72 ^ 0x7a;
    }

    /**
     * Allocates constants[5] = 5 spec slots and fills slots 1, 0, 4, 3, 2 from strings 1–5 in that
     * order. String 0 stays out because it is the separator, not a spec. It then allocates the
     * two-slot memberTypes array.
     */
    private static void initMemberSpecs() {
        (PlayerStatisticsAddEventHandler$1.memberSpecs = new String[constants[5]])[constants[0]] = PlayerStatisticsAddEventHandler$1.encodedStrings[constants[0]];
        PlayerStatisticsAddEventHandler$1.memberSpecs[constants[2]] = PlayerStatisticsAddEventHandler$1.encodedStrings[constants[1]];
        PlayerStatisticsAddEventHandler$1.memberSpecs[constants[4]] = PlayerStatisticsAddEventHandler$1.encodedStrings[constants[3]];
        PlayerStatisticsAddEventHandler$1.memberSpecs[constants[3]] = PlayerStatisticsAddEventHandler$1.encodedStrings[constants[4]];
        PlayerStatisticsAddEventHandler$1.memberSpecs[constants[1]] = PlayerStatisticsAddEventHandler$1.encodedStrings[constants[5]];
        (PlayerStatisticsAddEventHandler$1.memberTypes = new Class[constants[1]])[constants[2]] = int[].class;
        // Slot constants[0], which is 1, so a field spec whose type index is "1" resolves with
        // StatisticsType as its field type.
        PlayerStatisticsAddEventHandler$1.memberTypes[constants[0]] = StatisticsType.class;
    }

    /**
     * Hashes the key text with MessageDigest, keeps the first constants[7] = 8 digest bytes as a
     * DES key, Base64-decodes the input and decrypts it as UTF-8. Any exception is printed and
     * null is returned, so a failed entry becomes null in encodedStrings. That null surfaces only
     * later, when createCallSite splits or uses it.
     */
    private static String decryptWithDes(final String s, final String s2) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // constants[1] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(constants[1], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each char with the key char at the running index
     * modulo the key length, so the key repeats. For example, a three-char text with a two-char
     * key uses key chars 0, 1, 0.
     */
    private static String decodeXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // constants[2] is 0, so the first char pairs with the key's first char.
        int n = constants[2];
        for (final char c : s3.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Allocates constants[6] = 6 slots and fills each by one of the three decoding routines. A
     * routine that fails leaves null in its slot.
     */
    private static void initEncodedStrings() {
        (PlayerStatisticsAddEventHandler$1.encodedStrings = new String[constants[6]])[constants[2]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler$1.encodedStrings[constants[0]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler$1.encodedStrings[constants[1]] = decryptWithDes("", "");
        PlayerStatisticsAddEventHandler$1.encodedStrings[constants[3]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler$1.encodedStrings[constants[4]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler$1.encodedStrings[constants[5]] = decryptWithDes("", "");
    }

    // Bootstrap: resolves the member spec selected by the call-site name into a constant call site
    private static CallSite createCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Called through bootstrapHandle with the call-site name and requested type. The name is
        // parsed as an index into memberSpecs.
        try {
            // After splitting on the separator, part 0 is the class name, part 1 the member name,
            // part 2 a method descriptor or memberTypes index, and part 3 the kind marker.
            final String[] split = memberSpecs[Integer.parseInt(s)].split(encodedStrings[constants[2]]);
            final Class<?> classIn = Class.forName(split[constants[2]]);
            final String name = split[constants[0]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters. A length of 2 is findVirtual, and 0 or 1 is
            // findStatic. For fields, 3 is an instance getter, 4 a static getter, 5 an instance
            // setter, and anything longer a static setter. For example, a four-char marker with
            // part 2 "1" yields a static getter typed StatisticsType.
            final int length = split[constants[3]].length();
            if (length <= constants[1]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible from that loader.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[1]], PlayerStatisticsAddEventHandler$1.class.getClassLoader());
                if (length == constants[1]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // Field lookups take their type from memberTypes rather than from a descriptor, so
                // part 2 must parse to 0 or 1 here.
                final Class typeLookup = memberTypes[Integer.parseInt(split[constants[1]])];
                if (length == constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A constant call site never relinks, so the member resolved on the first call serves
            // every later call through the same cell.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Reflective lookup failures become the matching LinkageError via Linkage.failure.
            // Anything else is wrapped in BootstrapMethodError, so callers only ever see Errors
            // from linking.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Like decryptWithDes, but it uses the whole digest as the key and takes the algorithm names
     * from its literals. Failures are likewise printed and turned into null.
     */
    private static String decryptWithDigestKey(final String s, final String s2) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            instance.init(constants[1], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0, typed () StatisticsType[]. The static initializer calls it to size the switch-map
     * array.
     */
    private static StatisticsType[] getStatisticsTypes()
    {
        // The first read takes no lock. Two threads may both bootstrap, but keep's compare-and-set
        // makes one result win and both then use it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        0,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        valuesType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                // Caches the failure, so every later call rethrows the same error instead of
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try
        {
            // invokeExact needs the cast to match valuesType exactly. Linkage.site has already
            // checked that the target has that type.
            return (StatisticsType[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            // pass rethrows the throwable unchanged, checked ones included. The throw keyword only
            // tells the compiler this path ends.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap MethodHandle itself rather than a call site. Every other
     * accessor calls this first, so a failure to find the bootstrap method breaks all of them with
     * the same stored error.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
        {
            try
            {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = Linkage.keep(1, lookup.findStatic(PlayerStatisticsAddEventHandler$1.class, "", bootstrapType()), null);
            }
            catch (final ReflectiveOperationException error)
            {
                // Converts a missing or inaccessible bootstrap method into a LinkageError, because
                // cells store only that kind of error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Has to match createCallSite's signature, (Lookup, String, MethodType) CallSite, or
     * findStatic fails.
     */
    private static MethodType bootstrapType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };

        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType valuesType()
    {
        final Class<?>[] parameters = new Class<?>[]{
        };

        return MethodType.methodType(StatisticsType[].class, parameters);
    }

    /**
     * Cell 2, typed () int[]. The initializer writes the kill entry into the array this returns.
     */
    private static int[] getSwitchMap()
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        2,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        switchMapType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(2, null, error);
            }
        }
        try
        {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 2 and 5. Each cell still links on its own through its own spec.
     */
    private static MethodType switchMapType()
    {
        final Class<?>[] parameters = new Class<?>[]{
        };

        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Cell 3, typed (StatisticsType) int. It supplies the slot index for the kill entry.
     */
    private static int getStatisticsOrdinal(final StatisticsType type)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        3,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        ordinalType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(3, null, error);
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 3 and 6.
     */
    private static MethodType ordinalType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                StatisticsType.class
        };

        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 4, typed () StatisticsType, with no arguments. A NoSuchFieldError raised while linking
     * or reading it is what the initializer's first catch absorbs.
     */
    private static StatisticsType getKillStatisticsType()
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        4,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        statisticsTypeType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(4, null, error);
            }
        }
        try
        {
            return (StatisticsType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A no-argument type returning StatisticsType, shared by cells 4 and 7.
     */
    private static MethodType statisticsTypeType()
    {
        final Class<?>[] parameters = new Class<?>[]{
        };

        return MethodType.methodType(StatisticsType.class, parameters);
    }

    /**
     * Cell 5, the same type as cell 2 but a separate cache slot, so the death entry's array access
     * links independently of the kill entry's.
     */
    private static int[] getSwitchMapForDeath()
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        5,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        switchMapType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(5, null, error);
            }
        }
        try
        {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6 gives the death constant's ordinal. It mirrors cell 3 with its own cache slot.
     */
    private static int getDeathOrdinal(final StatisticsType type)
    {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        6,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        ordinalType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(6, null, error);
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Its failure is caught by the initializer's second NoSuchFieldError handler.
     */
    private static StatisticsType getDeathStatisticsType()
    {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        7,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        statisticsTypeType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(7, null, error);
            }
        }
        try
        {
            return (StatisticsType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each call site (or its linkage failure) once per cell
    private static final class Linkage
    {
        /**
         * One slot per accessor, indexed by the accessor's fixed cell number. Slots start null and
         * are written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Set on success, with error null; on failure value is null and error holds the cause.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value2, final LinkageError error2)
        {
            value = value2;
            error = error2;
        }

        /**
         * Compare-and-set from null means the first stored result wins. Reading the slot back
         * returns the winner, even when this caller's own result was dropped.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));

            return cells.get(cell);
        }

        /**
         * Throwing the stored error on every call makes a failed link fail the same way each time.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }

            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). The result must be a CallSite whose
         * target type equals arguments[2] exactly; otherwise ClassCastException or
         * WrongMethodTypeException is raised. Errors pass through, and anything else becomes a
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments)
        {
            try
            {
                Object mutated = bootstrap.invokeWithArguments(arguments);

                if (!(mutated instanceof CallSite))
                {
                    throw new ClassCastException();
                }

                if (!(((CallSite) mutated).getTarget().type().equals(arguments[2])))
                {
                    throw new WrongMethodTypeException();
                }

                return mutated;
            }
            catch (Error thrown)
            {
                throw thrown;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Rejects a bootstrap with fewer than two parameters or a non-Lookup first parameter.
         * Otherwise it passes the bootstrap's result through an identity handle of type
         * arguments[2], which casts and checks it before returning it.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error thrown)
            {
                throw thrown;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error: IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, and NoSuchFieldException becomes
         * NoSuchFieldError. Any other exception falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown)
        {
            if (thrown.getCause() instanceof LinkageError)
            {
                return (LinkageError) thrown.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());

            if (thrown instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            // Keeps the deepest available cause: the original exception's cause if it has one,
            // otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());

            return error;
        }

        /**
         * Generic erasure makes the cast to T unchecked, so any throwable leaves without being
         * declared. The RuntimeException return type only lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T
        {
            throw (T) thrown;
        }

        static
        {
            // Eight slots cover cells 0–7; an accessor using a higher number would throw
            // IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<>(8);
        }
    }
}
