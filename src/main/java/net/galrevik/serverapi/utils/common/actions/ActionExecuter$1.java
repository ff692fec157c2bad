/*
 * Builds a switch map from ActionExecuter.ActionType ordinals to case numbers. The static
 * initializer fills the int table, decodes six strings, copies them into the member-description
 * table and then sizes and fills the public array. Every read of the enum, its ordinal or the
 * array goes through a call site that is linked on first use: each site method asks bootstrap,
 * through bootstrapHandle, to turn a string-table entry into a MethodHandle, caches it or its
 * LinkageError in a fixed Linkage cell, and calls it with invokeExact. The initializer's order
 * matters, because every index comes from intConstants and every site needs the finished string
 * and class tables.
 */
package net.galrevik.serverapi.utils.common.actions;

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

class ActionExecuter$1 {
    /**
     * Field types for getter and setter lookups, chosen by the number stored in a description's
     * third part; filled in initStringTable.
     */
    private static Class[] classTable;
    /**
     * Every array size and index in this class is read from here, so this table must be filled
     * before anything else runs.
     */
    private static int[] intConstants;
    /**
     * Member descriptions read by bootstrap, each split into parts by the separator string held in
     * encryptedStrings.
     */
    private static String[] stringTable;
    private static String[] encryptedStrings;
    /**
     * Indexed by ActionType ordinal; an ordinal whose entry is never written keeps the default 0.
     */
    public static final int[] $SwitchMap$net$galrevik$serverapi$utils$common$actions$ActionExecuter$ActionType;

    static {
        // initEncryptedStrings sizes and indexes its array with intConstants, and initStringTable
        // copies from encryptedStrings, so these three calls must keep this order.
        initConstants();
        initEncryptedStrings();
        initStringTable();
        // The length is the number of enum constants returned through valuesSite, so any ordinal
        // is a valid index.
        $SwitchMap$net$galrevik$serverapi$utils$common$actions$ActionExecuter$ActionType = new int[valuesSite().length];
        firstEntry: {
            try {
                // intConstants[0] is " ".length(), which is 1, so the first mapped constant gets
                // case number 1 and the second gets 2 from intConstants[1].
                switchMapSite1()[ordinalSite1(actionTypeSite1())] = ActionExecuter$1.intConstants[0];
            } catch (NoSuchFieldError e) {
                // A NoSuchFieldError, such as one raised when a constant cannot be resolved at run
                // time, skips only this entry, leaving it 0 while the second entry is still tried.
                break firstEntry;
            }
        }
        secondEntry: {
            try {
                switchMapSite2()[ordinalSite2(actionTypeSite2())] = ActionExecuter$1.intConstants[1];
            } catch (NoSuchFieldError e) {
                break secondEntry;
            }
        }
    }

    private static void initEncryptedStrings() {
        // The size comes from intConstants[6], and each slot below is chosen by a table index
        // rather than by its position in the code.
        encryptedStrings = new String[intConstants[6]];
        // The string in the slot at intConstants[2] is the separator that bootstrap splits
        // descriptions on; initStringTable does not copy it.
        encryptedStrings[intConstants[2]] = decryptDes("", "");
        encryptedStrings[intConstants[0]] = decryptDes("", "");
        encryptedStrings[intConstants[1]] = decryptCipher("", "");
        encryptedStrings[intConstants[3]] = decryptXor("", "");
        encryptedStrings[intConstants[4]] = decryptXor("", "");
        encryptedStrings[intConstants[5]] = decryptDes("", "");
    }

    /**
     * Hashes the key text as UTF-8, keeps intConstants[7] bytes of the digest as a DES key
     * (Arrays.copyOf pads with zeros if the digest is shorter), Base64-decodes the input, runs it
     * through the cipher and reads the output as UTF-8. On any exception it prints the stack trace
     * and returns null, which is then stored in the table.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance("")
                                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]),
                    "DES"
            );
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[1] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the member described by the string table entry at index {@code name}
     * into a constant call site (method, getter or setter, virtual or static).
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name is parsed as an index into stringTable; parts[intConstants[2]] names the
            // owner class, parts[intConstants[0]] the member, parts[intConstants[1]] a descriptor
            // or class-table index, and the length of parts[intConstants[3]] selects the kind of
            // handle.
            String[] parts = stringTable[Integer.parseInt(name)].split(encryptedStrings[intConstants[2]]);
            Class<?> owner = Class.forName(parts[intConstants[2]]);
            String memberName = parts[intConstants[0]];
            MethodHandle methodHandle = null;
            int kind = parts[intConstants[3]].length();
            // A kind length of at most 2 means a method: exactly 2 gives a virtual lookup, 0 or 1
            // a static one; the descriptor is resolved with this class's loader.
            if (kind <= intConstants[1]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[1]], ActionExecuter$1.class.getClassLoader());
                if (kind == intConstants[1]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // Longer kinds mean a field: length 3 gives an instance getter, intConstants[4] a
                // static getter, intConstants[5] an instance setter, and any other length a static
                // setter.
                Class<?> fieldType = classTable[Integer.parseInt(parts[intConstants[1]])];
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // The call site is constant, so each site is resolved once and its target never
            // changes.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // Reflective lookup failures become the matching LinkageError through Linkage.failure;
            // any other exception, such as a missing part after the split, is wrapped in
            // BootstrapMethodError.
            throw exception instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) exception) : new BootstrapMethodError(exception);
        }
    }

    /**
     * Same path as decryptDes, except that the whole digest is used as the key with no truncation.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                    ""
            );
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Eight slots, indexes 0 to 7, matching the largest index the other methods read.
        intConstants = new int[8];
        // Lengths of one, two and three spaces give 1, 2 and 3 here and at the two slots after.
        intConstants[0] = " ".length();
        intConstants[1] = "  ".length();
        intConstants[2] = (63 + 93 - 27 + 46 ^ 125 + 73 - 99 + 30)
                & (62 + 53 - 73 + 115 ^ 93 + 9 - 78 + 155 ^ -" ".length());
        intConstants[3] = "   ".length();
        intConstants[4] = 0x95 ^ 0x9d ^ (0x36 ^ 0x3a);
        intConstants[5] = "  ".length() ^ (0x36 ^ 0x31);
        intConstants[6] = 46 + 78 - 24 + 63 ^ 47 + 85 - 120 + 153;
        intConstants[7] = 0x58 ^ 0x1b ^ (0xc0 ^ 0x8b);
    }

    /**
     * Base64-decodes the input, reads it as UTF-8 and XORs each character with the key's
     * characters in turn; unlike the cipher variants it has no catch, so bad Base64 throws
     * IllegalArgumentException out of the static initializer.
     */
    private static String decryptXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        int keyIndex = intConstants[2];
        char[] keyChars = key.toCharArray();
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        int index = intConstants[2];
        while (index < length) {
            char c = chars[index];
            // The modulo cycles through the key: with a three-character key, text characters use
            // key positions 0, 1, 2, 0, 1 and so on.
            stringBuilder.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static void initStringTable() {
        // Five decoded strings are copied into a different slot order; bootstrap reaches them only
        // through these stringTable indexes.
        stringTable = new String[intConstants[5]];
        stringTable[intConstants[0]] = encryptedStrings[intConstants[0]];
        stringTable[intConstants[3]] = encryptedStrings[intConstants[1]];
        stringTable[intConstants[4]] = encryptedStrings[intConstants[3]];
        stringTable[intConstants[1]] = encryptedStrings[intConstants[4]];
        stringTable[intConstants[2]] = encryptedStrings[intConstants[5]];
        // Two entries: the enum class at index 1 and int[] at index intConstants[2], the field
        // types needed to read the enum constants and the switch-map array.
        classTable = new Class[intConstants[1]];
        classTable[intConstants[0]] = ActionExecuter.ActionType.class;
        classTable[intConstants[2]] = int[].class;
    }

    /**
     * Cell 0; the first call links the site and caches either the site or the LinkageError, so
     * later calls reuse it or rethrow the same error without linking again.
     */
    private static ActionExecuter.ActionType[] valuesSite() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep only stores into an empty cell, so if two threads link at once both go on
                // with whichever result was stored first.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", valuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and arguments to match the target type exactly;
            // Linkage.site has already checked that the type equals valuesType.
            return (ActionExecuter.ActionType[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with the bootstrap signature; a
     * lookup failure is turned into a LinkageError and cached like a result.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ActionExecuter$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature, (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * No parameters, returning ActionType[]; this is the type the linked target must have.
     */
    private static MethodType valuesType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ActionExecuter.ActionType[].class, parameters);
    }

    /**
     * Cell 2; returns the switch-map array for the first entry.
     */
    private static int[] switchMapSite1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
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

    private static MethodType switchMapType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Cell 3; passes the constant through to the linked target and returns its int result.
     */
    private static int ordinalSite1(ActionExecuter.ActionType actionType) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(actionType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType() {
        Class<?>[] parameters = {ActionExecuter.ActionType.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 4; yields the enum constant whose ordinal picks the first switch-map slot.
     */
    private static ActionExecuter.ActionType actionTypeSite1() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ActionExecuter.ActionType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType actionTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ActionExecuter.ActionType.class, parameters);
    }

    /**
     * Cell 5; same type as switchMapSite1 but a separate cell, so it is linked and cached on its
     * own.
     */
    private static int[] switchMapSite2() {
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

    /**
     * Cell 6; ordinal lookup for the second entry.
     */
    private static int ordinalSite2(ActionExecuter.ActionType actionType) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(actionType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; yields the constant for the second switch-map slot.
     */
    private static ActionExecuter.ActionType actionTypeSite2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ActionExecuter.ActionType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches each linked call site, or the error raised while linking it, in a fixed cell.
     */
    private static final class Linkage {
        /**
         * One cell per site method, 0 to 7, each used by exactly one method.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        /**
         * Holds the linked site or handle; it is null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer to an empty cell wins, and the cell is read back so a losing
            // caller returns the winner's Linkage instead of its own.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A failed link throws the same stored error on every later use.
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and expected type, then checks that the result is
         * a CallSite whose target type equals arguments[2]; Errors pass through as they are and
         * other throwables are wrapped in BootstrapMethodError.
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
         * A cause that is already a LinkageError is returned as it is; otherwise the exception
         * type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other type. The NoSuchFieldError case is the one
         * the static initializer catches.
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
            // The new error's cause is the original's cause when there is one, otherwise the
            // original exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so a checked throwable leaves unchanged; the
            // RuntimeException return type lets callers write throw so the compiler sees the
            // method end.
            throw (T) thrown;
        }
    }
}
