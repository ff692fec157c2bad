/*
 * Builds two int tables, one sized to PrivateServerVersion's value count and one to
 * MinecraftVersion's, and writes 1 or 2 into the slots at the ordinals of two constants of each
 * enum. The slots it never writes stay 0. Every enum access goes through a private accessor: the
 * values array, each constant, its ordinal and the target table. Each accessor resolves its call
 * site once through bootstrap, using spec strings decoded at class load, and caches the site or
 * the error in a Linkage cell. The static initializer has to run initConstants, then initStrings,
 * then initSpecs, because each step reads the arrays filled by the step before.
 */
package net.galrevik.modules.privateserver.utils;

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

import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;

class PrivateServerVersion$1 {
    /**
     * Ten spec strings, indexed by the call-site name that bootstrap parses as an integer.
     * Bootstrap splits each spec by strings[0] into owner class name, member name, descriptor or
     * field-type index, and a kind tag.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter specs, which name one of them by decimal index: 0 is
     * int[], 1 is PrivateServerVersion and 2 is MinecraftVersion.
     */
    private static Class[] bootstrapTypes;
    /**
     * Allocated in the static initializer with one slot per PrivateServerVersion value. A slot
     * holds 0 unless a mapping wrote 1 or 2 into it.
     */
    public static final int[] $SwitchMap$net$galrevik$modules$privateserver$utils$PrivateServerVersion;
    /**
     * Eleven decoded strings. Index 0 is the separator that bootstrap splits specs by, and indexes
     * 1 to 10 are copied into bootstrapSpecs.
     */
    private static String[] strings;
    /**
     * Twelve small ints used for every index, size and comparison in this class. In order they are
     * 1, 2, 0, 3, 4, 5, 10, 9, 7, 6, 8, 11, so constants[2] is 0 and constants[11] is 11.
     */
    private static int[] constants;
    /**
     * Allocated with one slot per MinecraftVersion value and filled the same way as the
     * PrivateServerVersion table.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$utils$bukkit$MinecraftVersion;
    
    /**
     * Copies strings 1 to 10 into the ten spec slots in a permuted order. For example,
     * constants[7] is 9 and constants[0] is 1, so spec 9 receives strings[1]. It then fills the
     * three field types, and it needs both constants and strings already set.
     */
    private static void initSpecs() {
        (bootstrapSpecs = new String[constants[6]])[constants[7]] = strings[constants[0]];
        bootstrapSpecs[constants[8]] = strings[constants[1]];
        bootstrapSpecs[constants[3]] = strings[constants[3]];
        bootstrapSpecs[constants[5]] = strings[constants[4]];
        bootstrapSpecs[constants[1]] = strings[constants[5]];
        bootstrapSpecs[constants[9]] = strings[constants[9]];
        bootstrapSpecs[constants[10]] = strings[constants[8]];
        bootstrapSpecs[constants[2]] = strings[constants[10]];
        bootstrapSpecs[constants[4]] = strings[constants[7]];
        bootstrapSpecs[constants[0]] = strings[constants[6]];
        (bootstrapTypes = new Class[constants[3]])[constants[0]] = PrivateServerVersion.class;
        bootstrapTypes[constants[1]] = MinecraftVersion.class;
        bootstrapTypes[constants[2]] = int[].class;
    }
    
    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key's chars in turn.
     * The key index starts at constants[2], which is 0, and wraps with a modulo, so with a 3-char
     * key, input chars 0, 1, 2 and 3 use key chars 0, 1, 2 and 0.
     */
    private static String xorBase64Decode(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int index = constants[2];
        for (final char c : decoded.toCharArray()) {
            sb.append((char)(c ^ keyChars[index % keyChars.length]));
            index++;
        }
        return String.valueOf(sb);
    }
    
    static {
        // The order is required: initStrings indexes through constants, and initSpecs reads both
        // constants and strings.
        initConstants();
        initStrings();
        initSpecs();
        // Sized from the values array fetched through cell 0, so every ordinal has a slot.
        $SwitchMap$net$galrevik$modules$privateserver$utils$PrivateServerVersion = new int[privateServerVersionValues().length];
        try {
            // Writes 1 (constants[0]) at the first constant's ordinal. If a field cannot be
            // resolved, Linkage.failure turns NoSuchFieldException into NoSuchFieldError, which is
            // caught here, and the slot keeps 0.
            versionSwitchMapFirst()[versionOrdinalFirst(versionConstantFirst())] = constants[0];
        }
        catch (NoSuchFieldError ignored) {
            // constant missing at runtime, leave its slot unmapped
        }
        try {
            // Same step for the second constant, whose slot receives 2 (constants[1]).
            versionSwitchMapSecond()[versionOrdinalSecond(versionConstantSecond())] = constants[1];
        }
        catch (NoSuchFieldError ignored) {
            // constant missing at runtime, leave its slot unmapped
        }
        // Same scheme for MinecraftVersion, through cells 8 to 14.
        $SwitchMap$net$galrevik$serverapi$utils$bukkit$MinecraftVersion = new int[minecraftVersionValues().length];
        try {
            minecraftSwitchMapFirst()[minecraftOrdinalFirst(minecraftConstantFirst())] = constants[0];
        }
        catch (NoSuchFieldError ignored) {
            // constant missing at runtime, leave its slot unmapped
        }
        try {
            minecraftSwitchMapSecond()[minecraftOrdinalSecond(minecraftConstantSecond())] = constants[1];
        }
        catch (NoSuchFieldError ignored) {
            // constant missing at runtime, leave its slot unmapped
        }
    }
    
    /**
     * Runs first because every later index and array size is read from this table.
     */
    private static void initConstants() {
        (constants = new int[12])[0] = " ".length();
        constants[1] = "  ".length();
        // Evaluates to 0. The left side is 39, and the right side is 176 ^ 151 ^ -1, which is ~39,
        // so the AND clears every bit.
        constants[2] = (6 ^ 0x2e ^ (0x13 ^ 0x1c)) & (49 + 61 - 40 + 106 ^ 24 + 34 - -87 + 6 ^ -" ".length());
        constants[3] = "   ".length();
        constants[4] = 0x65 ^ 0x61;
        constants[5] = 0x4e ^ 0x4b;
        constants[6] = 0xf9 ^ 0xa1 ^ (0x90 ^ 0xc2);
        constants[7] = 0xb ^ 2;
        constants[8] = 87 + 39 - 105 + 109 ^ 39 + 118 - 49 + 25;
        constants[9] = 0x63 ^ 0x65;
        constants[10] = 140 + 22 - 90 + 81 ^ 76 + 61 - 107 + 115;
        constants[11] = 0xa5 ^ 0xae;
    }
    
    /**
     * Hashes the UTF-8 key with a MessageDigest and uses the whole digest as the secret key, then
     * decrypts the Base64-decoded input. Mode constants[1] is 2, which is Cipher.DECRYPT_MODE. Any
     * exception is printed and the method returns null, which leaves that strings slot null.
     */
    private static String decryptWithDigest(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Fills all eleven slots, indexes 0 through 10, each from one of the three decoders. A decoder
     * that fails leaves a null slot, and initSpecs copies that null into the specs.
     */
    private static void initStrings() {
        (strings = new String[constants[11]])[constants[2]] = decryptDes("", "");
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = xorBase64Decode("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptWithDigest("", "");
        strings[constants[9]] = decryptWithDigest("", "");
        strings[constants[8]] = xorBase64Decode("", "");
        strings[constants[10]] = xorBase64Decode("", "");
        strings[constants[7]] = decryptWithDigest("", "");
        strings[constants[6]] = decryptWithDigest("", "");
    }
    
    /**
     * Works like decryptWithDigest, except that it cuts the digest to its first constants[10]
     * bytes, that is 8, the DES key length, before building a DES key.
     */
    private static String decryptDes(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Resolves one call site. siteName is parsed as an index into bootstrapSpecs, and the spec's
     * part 3 is a tag whose length picks the handle kind. Length 0 or 1 gives a static method, 2 a
     * virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and any
     * longer tag a static setter.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = bootstrapSpecs[Integer.parseInt(siteName)].split(strings[constants[2]]);
            final Class<?> owner = Class.forName(split[constants[2]]);
            final String memberName = split[constants[0]];
            MethodHandle methodHandle = null;
            final int length = split[constants[3]].length();
            if (length <= constants[1]) {
                // Method kinds read part 2 as a JVM method descriptor and resolve its classes with
                // this class's loader.
                final MethodType methodDescriptor = MethodType.fromMethodDescriptorString(split[constants[1]], PrivateServerVersion$1.class.getClassLoader());
                if (length == constants[1]) {
                    methodHandle = lookup.findVirtual(owner, memberName, methodDescriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, methodDescriptor);
                }
            }
            else {
                // Field kinds read part 2 as a decimal index into bootstrapTypes; for example "2"
                // selects MinecraftVersion.
                final Class bootstrapType = bootstrapTypes[Integer.parseInt(split[constants[1]])];
                if (length == constants[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, bootstrapType);
                }
                else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, bootstrapType);
                }
                else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, bootstrapType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, bootstrapType);
                }
            }
            // The target of a ConstantCallSite cannot be changed, so each cell keeps the handle
            // found here.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // A reflective lookup failure becomes the matching LinkageError through
            // Linkage.failure, and any other exception is wrapped in BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }
    
    /**
     * Every accessor below follows one pattern. It reads its own cell, resolves the site on first
     * use through bootstrapHandle with the exact MethodType of its result, caches the site or the
     * LinkageError, then calls invokeExact. The result cast and the argument types must match that
     * MethodType exactly, or invokeExact throws WrongMethodTypeException. This accessor uses cell
     * 0.
     */
    private static PrivateServerVersion[] privateServerVersionValues() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (PrivateServerVersion[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked ones included; the throw
            // keyword here only satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Looks up a static method of this class with bootstrap's signature and caches it in cell 1. A
     * lookup failure is converted to a LinkageError and cached, so later calls rethrow the same
     * error instead of looking up again.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PrivateServerVersion$1.class, "", bootstrapMethodType()), null);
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
     * The (Lookup, String, MethodType) to CallSite signature, matching the three arguments that
     * Linkage.site passes to the handle.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType versionArrayType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PrivateServerVersion[].class, parameters);
    }
    
    /**
     * Cell 2 returns the int[] table that receives the first PrivateServerVersion mapping.
     */
    private static int[] versionSwitchMapFirst() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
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
    
    private static MethodType intArrayType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }
    
    /**
     * Cell 3 takes an enum value and returns the int used as the slot index. An index at or past
     * the table length would throw ArrayIndexOutOfBoundsException, which the static initializer
     * does not catch.
     */
    private static int versionOrdinalFirst(PrivateServerVersion version) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionToIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(version);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType versionToIntType() {
        Class<?>[] parameters = {PrivateServerVersion.class};
        return MethodType.methodType(int.class, parameters);
    }
    
    /**
     * Cell 4 returns the PrivateServerVersion whose slot receives 1.
     */
    private static PrivateServerVersion versionConstantFirst() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PrivateServerVersion) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType versionType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PrivateServerVersion.class, parameters);
    }
    
    /**
     * Cells 5 to 7 repeat cells 2 to 4 for the constant whose slot receives 2.
     */
    private static int[] versionSwitchMapSecond() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static int versionOrdinalSecond(PrivateServerVersion version) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionToIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(version);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static PrivateServerVersion versionConstantSecond() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PrivateServerVersion) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Cell 8 returns the MinecraftVersion values array that sizes the second table.
     */
    private static MinecraftVersion[] minecraftVersionValues() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftVersionArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (MinecraftVersion[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType minecraftVersionArrayType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(MinecraftVersion[].class, parameters);
    }
    
    /**
     * Cells 9 to 11 supply the table, ordinal and constant for the MinecraftVersion slot that
     * receives 1.
     */
    private static int[] minecraftSwitchMapFirst() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static int minecraftOrdinalFirst(MinecraftVersion version) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftVersionToIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(version);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType minecraftVersionToIntType() {
        Class<?>[] parameters = {MinecraftVersion.class};
        return MethodType.methodType(int.class, parameters);
    }
    
    private static MinecraftVersion minecraftConstantFirst() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftVersionType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (MinecraftVersion) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType minecraftVersionType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(MinecraftVersion.class, parameters);
    }
    
    /**
     * Cells 12 to 14 do the same for the slot that receives 2. Cell 14 is the last of the fifteen.
     */
    private static int[] minecraftSwitchMapSecond() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static int minecraftOrdinalSecond(MinecraftVersion version) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftVersionToIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(version);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MinecraftVersion minecraftConstantSecond() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", minecraftVersionType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (MinecraftVersion) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    // Lazily resolves and caches each call site (or its linkage error) in its own cell.
    private static final class Linkage {
        /**
         * One cell per accessor, indexes 0 to 14. A cell holds null until its first resolution.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        /**
         * A cell stores either a resolved value with a null error, or a null value with an error.
         * Because get throws a stored error, a failed resolution fails the same way on every later
         * call.
         */
        final Object value;
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet keeps whichever entry was stored first. When threads race, the loser drops
         * its own result and returns the winner's, so all callers share one site per cell.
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
         * Calls the bootstrap with (lookup, name, type). It accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the requested MethodType. Errors
         * propagate as thrown, and other throwables become BootstrapMethodError.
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
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Requires a bootstrap with at least two parameters, the first being Lookup, then calls
         * it. The result goes through an identity handle for the class in arguments[2], whose
         * invoke converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Returns a LinkageError cause unchanged. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError and NoSuchFieldException
         * to NoSuchFieldError; any other exception gets IncompatibleClassChangeError.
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
            // The new error's cause is the original exception's cause when there is one, or else
            // the original exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        
        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Erasure makes this cast unchecked, so a checked throwable leaves without a throws
            // clause. The declared return type lets callers write throw pass(t), even though the
            // method never returns.
            throw (T) thrown;
        }
    }
}
