/*
 * Builds three static lookup tables, indexed by enum ordinal, that map Action, XMaterial and
 * PlayerHideState constants to small case numbers for switch statements. The static block first
 * fills the integer table, then the decoded string table, then the descriptor and class tables,
 * because each later step indexes the earlier ones. Every table read, enum read and ordinal call
 * goes through a call site that is linked lazily and cached per cell in Linkage, using bootstrap
 * to turn a descriptor string into a method or field handle. A constant that cannot be resolved at
 * run time surfaces as NoSuchFieldError, which the static block catches so that entry is left at
 * zero.
 */
package net.galrevik.games.oldlobby;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import net.galrevik.xversions.XMaterial;

import org.bukkit.event.block.Action;

class BukkitListeners$1 {
    /**
     * Descriptor strings, each split by bootstrap into owner, name, type and kind; filled by
     * initStrings as a reordering of encodedStrings.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter descriptors, chosen by the numeric type part of a
     * descriptor.
     */
    private static java.lang.Class[] classes;
    /**
     * Shared integer table; almost every index, size and mode in this class is read from here, so
     * it must be filled before anything else runs.
     */
    private static int[] constants;
    /**
     * Strings produced by the three decoding helpers; bootstrap also reads its descriptor
     * separator from slot 0.
     */
    private static String[] encodedStrings;
    /**
     * Each map is indexed by an enum's ordinal and holds the case number for that constant; a slot
     * left at 0 matches no case.
     */
    public static final int[] $SwitchMap$net$galrevik$games$oldlobby$PlayerHideState;
    public static final int[] $SwitchMap$net$galrevik$xversions$XMaterial;
    public static final int[] $SwitchMap$org$bukkit$event$block$Action;

    static {
        // initConstants must run first, and initEncodedStrings before initStrings, since
        // initStrings copies from encodedStrings and bootstrap needs both strings and classes.
        initConstants();
        initEncodedStrings();
        initStrings();
        // each entry is skipped when the constant does not exist in the running version
        $SwitchMap$org$bukkit$event$block$Action = new int[actionValues().length];
        try {
            // The map array comes from a site typed () -> int[], the constant from a site typed ()
            // -> Action, and the index from a site typed (Action) -> int; cases are numbered from
            // constants[0], which is 1.
            switchMap(2)[actionOrdinal(3, action(4))] = constants[0];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(5)[actionOrdinal(6, action(7))] = constants[1];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(8)[actionOrdinal(9, action(10))] = constants[2];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(11)[actionOrdinal(12, action(13))] = constants[3];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(14)[actionOrdinal(15, action(16))] = constants[4];
        } catch (NoSuchFieldError e) {
        }
        // Sized by the length of the array returned through cell 17, so every ordinal of that enum
        // has a slot.
        $SwitchMap$net$galrevik$xversions$XMaterial = new int[materialValues().length];
        try {
            switchMap(18)[materialOrdinal(19, material(20))] = constants[0];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(21)[materialOrdinal(22, material(23))] = constants[1];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(24)[materialOrdinal(25, material(26))] = constants[2];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(27)[materialOrdinal(28, material(29))] = constants[3];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(30)[materialOrdinal(31, material(32))] = constants[4];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(33)[materialOrdinal(34, material(35))] = constants[5];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(36)[materialOrdinal(37, material(38))] = constants[6];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(39)[materialOrdinal(40, material(41))] = constants[7];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(42)[materialOrdinal(43, material(44))] = constants[8];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(45)[materialOrdinal(46, material(47))] = constants[9];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(48)[materialOrdinal(49, material(50))] = constants[10];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(51)[materialOrdinal(52, material(53))] = constants[11];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(54)[materialOrdinal(55, material(56))] = constants[12];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(57)[materialOrdinal(58, material(59))] = constants[13];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(60)[materialOrdinal(61, material(62))] = constants[14];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(63)[materialOrdinal(64, material(65))] = constants[15];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(66)[materialOrdinal(67, material(68))] = constants[16];
        } catch (NoSuchFieldError e) {
        }
        // Sized from cell 69; the four entries below take the case numbers 1 to 4 from
        // constants[0] to constants[3].
        $SwitchMap$net$galrevik$games$oldlobby$PlayerHideState = new int[hideStateValues().length];
        try {
            switchMap(70)[hideStateOrdinal(71, hideState(72))] = constants[0];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(73)[hideStateOrdinal(74, hideState(75))] = constants[1];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(76)[hideStateOrdinal(77, hideState(78))] = constants[2];
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap(79)[hideStateOrdinal(80, hideState(81))] = constants[3];
        } catch (NoSuchFieldError e) {
        }
    }

    /**
     * Hashes the key with MessageDigest, uses the digest as the key bytes, and decrypts the Base64
     * input with the named cipher.
     */
    private static String decryptDefault(String obj, String key) {
        try {
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
            javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("");
            // constants[1] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            des.init(constants[1], keySpec);
            return new String(des.doFinal(java.util.Base64.getDecoder().decode(obj.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and turned into a null result, so the matching encodedStrings
            // slot holds null instead of stopping the static block.
            e.printStackTrace();
            return null;
        }
    }

    // Builds a call site from a descriptor "owner, name, type, kind"; the kind's length selects the handle type.
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String index, java.lang.invoke.MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Index is the decimal position in strings; split[0] is the owner class, split[1] the
            // member name, split[2] the type and split[3] the kind.
            String[] split = strings[Integer.parseInt(index)].split(encodedStrings[constants[17]]);
            java.lang.Class<?> classIn = java.lang.Class.forName(split[constants[17]]);
            String name = split[constants[0]];
            java.lang.invoke.MethodHandle methodHandle = null;
            // Only the length of the kind part matters: 2 selects a virtual method, under 2 a
            // static method, 3 an instance getter, and larger lengths the remaining getter and
            // setter forms.
            int length = split[constants[2]].length();
            if (length <= constants[1]) {
                // Method kinds carry a JVM method descriptor string, resolved with this class's
                // loader.
                java.lang.invoke.MethodType methodDesc = java.lang.invoke.MethodType.fromMethodDescriptorString(split[constants[1]], BukkitListeners$1.class.getClassLoader());
                if (length == constants[1]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Field kinds carry a decimal index into classes instead of a descriptor, for
                // example 0 for int[] or 2 for XMaterial.
                java.lang.Class typeLookup = classes[Integer.parseInt(split[constants[1]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[3]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the handle for good, so each cell links at most once.
            return new java.lang.invoke.ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Reflective failures become the matching LinkageError through Linkage.failure, for
            // example NoSuchFieldException becomes NoSuchFieldError; any other exception is
            // wrapped in BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each char with the key chars in turn, starting
     * at key index 0 (constants[17]).
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(java.util.Base64.getDecoder().decode(obj.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[17];
        for (char c : obj.toCharArray()) {
            // The key repeats by modulo: with a 3-char key, the fourth char of the input uses key
            // char 0 again; an empty key would divide by zero here.
            sb.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Like decryptDefault, but the digest is cut to constants[7] bytes with Arrays.copyOf to form
     * the DES key.
     */
    private static String decryptDes(String obj, String key) {
        try {
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), constants[7]), "DES");
            javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES");
            des.init(constants[1], keySpec);
            // Decoding assumes UTF-8 both for the Base64 text and for the plaintext bytes.
            return new String(des.doFinal(java.util.Base64.getDecoder().decode(obj.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Places each decoded string at its descriptor position; for example strings[32] takes
     * encodedStrings[1], as constants[19] is 32 and constants[0] is 1.
     */
    private static void initStrings() {
        // 35 slots, matching the highest descriptor position written below, 34.
        strings = new String[constants[18]];
        strings[constants[19]] = encodedStrings[constants[0]];
        strings[constants[11]] = encodedStrings[constants[1]];
        strings[constants[10]] = encodedStrings[constants[2]];
        strings[constants[20]] = encodedStrings[constants[3]];
        strings[constants[5]] = encodedStrings[constants[4]];
        strings[constants[21]] = encodedStrings[constants[5]];
        strings[constants[22]] = encodedStrings[constants[6]];
        strings[constants[16]] = encodedStrings[constants[7]];
        strings[constants[23]] = encodedStrings[constants[8]];
        strings[constants[24]] = encodedStrings[constants[9]];
        strings[constants[25]] = encodedStrings[constants[10]];
        strings[constants[26]] = encodedStrings[constants[11]];
        strings[constants[13]] = encodedStrings[constants[12]];
        strings[constants[27]] = encodedStrings[constants[13]];
        strings[constants[15]] = encodedStrings[constants[14]];
        strings[constants[28]] = encodedStrings[constants[15]];
        strings[constants[0]] = encodedStrings[constants[16]];
        strings[constants[29]] = encodedStrings[constants[30]];
        strings[constants[3]] = encodedStrings[constants[20]];
        strings[constants[31]] = encodedStrings[constants[27]];
        strings[constants[6]] = encodedStrings[constants[32]];
        strings[constants[1]] = encodedStrings[constants[23]];
        strings[constants[30]] = encodedStrings[constants[24]];
        strings[constants[32]] = encodedStrings[constants[33]];
        strings[constants[34]] = encodedStrings[constants[25]];
        strings[constants[2]] = encodedStrings[constants[22]];
        strings[constants[35]] = encodedStrings[constants[26]];
        strings[constants[14]] = encodedStrings[constants[34]];
        strings[constants[4]] = encodedStrings[constants[29]];
        strings[constants[33]] = encodedStrings[constants[31]];
        strings[constants[9]] = encodedStrings[constants[28]];
        strings[constants[12]] = encodedStrings[constants[19]];
        strings[constants[17]] = encodedStrings[constants[21]];
        strings[constants[7]] = encodedStrings[constants[35]];
        strings[constants[8]] = encodedStrings[constants[18]];
        // Four types are placed at 0 to 3: int[] at 0, Action at 1, XMaterial at 2 and
        // PlayerHideState at 3.
        classes = new java.lang.Class[constants[3]];
        classes[constants[1]] = XMaterial.class;
        classes[constants[17]] = int[].class;
        classes[constants[0]] = org.bukkit.event.block.Action.class;
        classes[constants[2]] = PlayerHideState.class;
    }

    private static void initConstants() {
        // 37 entries, indexes 0 to 36; indexes 0 to 16 hold 1 to 17 in order, and constants[17]
        // holds 0.
        constants = new int[37];
        constants[0] = 1;
        constants[1] = 2;
        constants[2] = 3;
        constants[3] = (0x2b ^ 0x6f) ^ (0x6c ^ 0x2c);
        constants[4] = 0x35 ^ 0x30;
        constants[5] = 6;
        constants[6] = (0x6a ^ 0x70) ^ (0x4d ^ 0x50);
        constants[7] = (0x69 ^ 0x1d) ^ (0x7b ^ 0x07);
        constants[8] = (0x96 ^ 0xbf) ^ (0x62 ^ 0x42);
        constants[9] = 0x97 ^ 0x9d;
        constants[10] = (0x41 ^ 0x24) ^ (0x32 ^ 0x5c);
        constants[11] = 0x7d ^ 0x71;
        constants[12] = 13;
        constants[13] = 14;
        constants[14] = 15;
        constants[15] = 16;
        constants[16] = 17;
        constants[17] = 0;
        constants[18] = 35;
        constants[19] = 32;
        constants[20] = 19;
        constants[21] = 33;
        constants[22] = 26;
        constants[23] = 22;
        constants[24] = 23;
        constants[25] = 25;
        constants[26] = 27;
        constants[27] = 0x5a ^ 0x4e;
        constants[28] = 31;
        constants[29] = 29;
        constants[30] = 18;
        constants[31] = 30;
        constants[32] = 21;
        constants[33] = 24;
        constants[34] = 28;
        constants[35] = 34;
        constants[36] = 36;
    }

    private static void initEncodedStrings() {
        // 36 slots; constants[36] is 36, and the slot indexes used below run from 0 to 35.
        encodedStrings = new String[constants[36]];
        encodedStrings[constants[17]] = decryptDefault("", "");
        encodedStrings[constants[0]] = decryptDefault("", "");
        encodedStrings[constants[1]] = decryptDes("", "");
        encodedStrings[constants[2]] = decryptDes("", "");
        encodedStrings[constants[3]] = decryptDes("", "");
        encodedStrings[constants[4]] = decodeXor("", "");
        encodedStrings[constants[5]] = decryptDefault("", "");
        encodedStrings[constants[6]] = decodeXor("", "");
        encodedStrings[constants[7]] = decryptDes("", "");
        encodedStrings[constants[8]] = decodeXor("", "");
        encodedStrings[constants[9]] = decryptDefault("", "");
        encodedStrings[constants[10]] = decryptDefault("", "");
        encodedStrings[constants[11]] = decodeXor("", "");
        encodedStrings[constants[12]] = decodeXor("", "");
        encodedStrings[constants[13]] = decryptDes("", "");
        encodedStrings[constants[14]] = decryptDefault("", "");
        encodedStrings[constants[15]] = decodeXor("", "");
        encodedStrings[constants[16]] = decryptDes("", "");
        encodedStrings[constants[30]] = decryptDes("", "");
        encodedStrings[constants[20]] = decryptDefault("", "");
        encodedStrings[constants[27]] = decryptDefault("", "");
        encodedStrings[constants[32]] = decodeXor("", "");
        encodedStrings[constants[23]] = decryptDefault("", "");
        encodedStrings[constants[24]] = decodeXor("", "");
        encodedStrings[constants[33]] = decodeXor("", "");
        encodedStrings[constants[25]] = decryptDefault("", "");
        encodedStrings[constants[22]] = decryptDefault("", "");
        encodedStrings[constants[26]] = decodeXor("", "");
        encodedStrings[constants[34]] = decryptDefault("", "");
        encodedStrings[constants[29]] = decryptDefault("", "");
        encodedStrings[constants[31]] = decryptDes("", "");
        encodedStrings[constants[28]] = decryptDefault("", "");
        encodedStrings[constants[19]] = decryptDefault("", "");
        encodedStrings[constants[21]] = decryptDefault("", "");
        encodedStrings[constants[35]] = decodeXor("", "");
        encodedStrings[constants[18]] = decodeXor("", "");
    }

    /**
     * Cell 0 holds the site that returns every Action constant; only its length is used, to size
     * the map.
     */
    private static Action[] actionValues() {
        return (Action[]) invokeSite(0, MethodType.methodType(Action[].class));
    }

    /**
     * The cell number names a site typed () -> int[]; the entries for one enum each use their own
     * cell but expect the same array.
     */
    private static int[] switchMap(int cell) {
        return (int[]) invokeSite(cell, MethodType.methodType(int[].class));
    }

    /**
     * The site must take one Action and return int; the result is the slot index in the map.
     */
    private static int actionOrdinal(int cell, Action action) {
        return (int) invokeSite(cell, MethodType.methodType(int.class, Action.class), action);
    }

    /**
     * If the constant cannot be resolved, linking throws NoSuchFieldError, which the static block
     * catches for that entry.
     */
    private static Action action(int cell) {
        return (Action) invokeSite(cell, MethodType.methodType(Action.class));
    }

    /**
     * Cell 17 plays for XMaterial the part cell 0 plays for Action.
     */
    private static XMaterial[] materialValues() {
        return (XMaterial[]) invokeSite(17, MethodType.methodType(XMaterial[].class));
    }

    private static int materialOrdinal(int cell, XMaterial material) {
        return (int) invokeSite(cell, MethodType.methodType(int.class, XMaterial.class), material);
    }

    private static XMaterial material(int cell) {
        return (XMaterial) invokeSite(cell, MethodType.methodType(XMaterial.class));
    }

    /**
     * Cell 69 plays the same part for PlayerHideState.
     */
    private static PlayerHideState[] hideStateValues() {
        return (PlayerHideState[]) invokeSite(69, MethodType.methodType(PlayerHideState[].class));
    }

    private static int hideStateOrdinal(int cell, PlayerHideState state) {
        return (int) invokeSite(cell, MethodType.methodType(int.class, PlayerHideState.class), state);
    }

    private static PlayerHideState hideState(int cell) {
        return (PlayerHideState) invokeSite(cell, MethodType.methodType(PlayerHideState.class));
    }

    // Links the call site kept in the given cell on first use, then invokes its target.
    private static Object invokeSite(int cell, MethodType type, Object... arguments) {
        // A cell holds either a linked site or the LinkageError raised when linking it; both are
        // cached, so a failing cell throws the same error on every later call.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // Links via the bootstrap handle with this class's lookup and the expected type;
                // Linkage.site rejects a site whose target type differs from that type.
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                // Only LinkageError is cached; BootstrapMethodError and NoSuchFieldError are both
                // LinkageError, so bootstrap failures end up here.
                linked = Linkage.keep(cell, null, error);
            }
        }
        try {
            // get rethrows a cached error before any call; the arguments are passed as given, so
            // their count and types must fit the MethodType named for the cell.
            return ((CallSite) linked.get()).getTarget().invokeWithArguments(arguments);
        } catch (Throwable thrown) {
            // Target exceptions escape unchanged, including checked ones, since pass throws the
            // original object.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method typed (Lookup, String, MethodType) ->
     * CallSite; no other site uses cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BukkitListeners$1.class, "",
                        MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into a LinkageError first so they can be cached
                // like any other linking error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * One immutable record per cell: a linked value or the error from linking it, never changed
     * once stored.
     */
    private static final class Linkage {
        /**
         * 82 cells, 0 to 81, which covers the highest site number used in the static block, 81.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(82);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first record per cell; a thread that loses a race gets
            // the winner's record back from get, so all callers see one result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A record built with an error always throws it, even if a value was also given.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle, then checks that the result is a CallSite and that its
         * target type equals the expected type in arguments[2].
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
                // Errors pass through as thrown; any other throwable, such as the
                // ClassCastException above, is wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Calls a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, and casts its result to the class given in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invoking the identity handle for that class casts the result; a value of another
                // type fails with ClassCastException, wrapped below.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is, without building a new error.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it with the
            // closer error for access, method and field failures.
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
            // The new error's cause is the original cause when there is one, else the exception
            // itself, so the reflective detail is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast is not checked at run time, so checked throwables leave without
            // wrapping; the RuntimeException return type lets callers write throw Linkage.pass(e)
            // to end a branch.
            throw (T) thrown;
        }
    }
}
