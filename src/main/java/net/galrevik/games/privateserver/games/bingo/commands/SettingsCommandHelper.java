/*
 * Builds, at class load, an int table keyed by BingoType, with the values 1, 2 and 3 set for three
 * types, together with the means it reads them through. Strings are recovered from encoded text by
 * three decoders and arranged into linkNames. linkCallSite splits each of those entries into an
 * owner class, a member name and a kind code, then finds a method or field handle from them. Each
 * *Site method reaches its target through a call site that a shared bootstrap handle builds once
 * and stores in Linkage.cells, so either a success or a failure is remembered per cell. The static
 * initializer fixes the order: constants, then strings, then link names, then the table.
 */
package net.galrevik.games.privateserver.games.bingo.commands;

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

import net.galrevik.games.privateserver.games.bingo.BingoType;

class SettingsCommandHelper {

    /**
     * Six entries copied from encodedStrings by initLinkNames; linkCallSite picks one by the
     * integer parsed from the site name.
     */
    private static String[] linkNames;
    /**
     * Seven decoded strings; entry 0 is the separator linkCallSite splits on, and entries 1 to 6
     * become linkNames.
     */
    private static String[] encodedStrings;
    /**
     * Sized to the number of BingoType values returned through bingoTypeArraySite and indexed by
     * the int each bingoTypeToIntSite yields; entries never set stay 0.
     */
    public static final int[] $SwitchMap$net$galrevik$games$privateserver$games$bingo$BingoType;
    /**
     * Small ints used as indexes and codes by every other step, so they must be filled before
     * anything else in the static initializer runs.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter links, chosen by the number in the third part of a link
     * name: 0 is int[], 1 is BingoType.
     */
    private static Class[] linkTypes;

    static {
        // Order matters: the decoders and the index writes below read constants, and initLinkNames
        // copies from encodedStrings.
        initConstants();
        initEncodedStrings();
        initLinkNames();
        $SwitchMap$net$galrevik$games$privateserver$games$bingo$BingoType = new int[bingoTypeArraySite().length];
        try {
            // Stores 1 for the first chosen type; if that type's field can't be found,
            // NoSuchFieldError leaves its entry at 0 and the next two writes still run.
            intArraySite1()[bingoTypeToIntSite1(bingoTypeSite1())] = constants[0];
        } catch (NoSuchFieldError ignored) {
            // entry left unmapped
        }
        try {
            // Same pattern for the second type, with the value 2.
            intArraySite2()[bingoTypeToIntSite2(bingoTypeSite2())] = constants[1];
        } catch (NoSuchFieldError ignored) {
            // entry left unmapped
        }
        try {
            // Same pattern for the third type, with the value 3.
            intArraySite3()[bingoTypeToIntSite3(bingoTypeSite3())] = constants[2];
        } catch (NoSuchFieldError ignored) {
            // entry left unmapped
        }
    }

    /**
     * Fills nine slots: 1, 2 and 3 from string lengths, then 0, 4, 5, 6, 7 and 8 from XOR pairs.
     */
    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = "  ".length();
        constants[2] = "   ".length();
        constants[3] = (57 ^ 112) & ~(62 ^ 119);
        constants[4] = 111 ^ 107;
        constants[5] = 124 ^ 121;
        constants[6] = 42 ^ 44;
        constants[7] = 90 ^ 93;
        constants[8] = 131 ^ 139;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with a key char, wrapping
     * through the key; with a three-char key, the fifth char (j = 4) uses key char 1.
     */
    private static String decryptXor(String string, final String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // constants[3] is 0, so the first char pairs with key char 0.
        int j = constants[3];
        for (final char c : string.toCharArray()) {
            sb.append((char) (c ^ charArray[j % charArray.length]));
            ++j;
        }
        return String.valueOf(sb);
    }

    /**
     * Places encodedStrings 1 to 6 into linkNames in a shuffled order, e.g. encodedStrings[1] goes
     * to linkNames[2] and encodedStrings[4] goes to linkNames[0]; entry 0 is not copied because it
     * serves as the separator.
     */
    private static void initLinkNames() {
        linkNames = new String[constants[6]];
        linkNames[constants[1]] = encodedStrings[constants[0]];
        linkNames[constants[4]] = encodedStrings[constants[1]];
        linkNames[constants[0]] = encodedStrings[constants[2]];
        linkNames[constants[3]] = encodedStrings[constants[4]];
        linkNames[constants[2]] = encodedStrings[constants[5]];
        linkNames[constants[5]] = encodedStrings[constants[6]];
        // Two field types, indexed 0 and 1.
        linkTypes = new Class[constants[1]];
        linkTypes[constants[3]] = int[].class;
        linkTypes[constants[0]] = BingoType.class;
    }

    /**
     * Hashes the key with MessageDigest, uses the whole digest as the secret key bytes, and
     * decrypts the Base64-decoded text; any failure prints the stack trace and returns null
     * instead of throwing.
     */
    private static String decryptWithDigestKey(final String string, final String key) {
        try {
            final byte[] digest = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec keySpec = new SecretKeySpec(digest, "");
            final Cipher instance = Cipher.getInstance("");
            // constants[1] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(constants[1], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Each entry comes from one of three decoders; the two cipher decoders leave null in their
     * slot when they fail.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[constants[7]];
        encodedStrings[constants[3]] = decryptXor("", "");
        encodedStrings[constants[0]] = decryptWithDigestKey("", "");
        encodedStrings[constants[1]] = decryptXor("", "");
        encodedStrings[constants[2]] = decryptDes("", "");
        encodedStrings[constants[4]] = decryptDes("", "");
        encodedStrings[constants[5]] = decryptWithDigestKey("", "");
        encodedStrings[constants[6]] = decryptXor("", "");
    }

    /**
     * Its signature matches bootstrapType. The site name indexes linkNames, and the entry is split
     * into an owner class, a member name, a descriptor or linkTypes index, and a kind part whose
     * length picks the lookup. Lengths 0 to 2 link a method (2 means virtual, otherwise static); 3
     * links a getter, 4 a static getter, 5 a setter, and any longer length a static setter.
     * Example: a four-char kind part gives findStaticGetter on the field typed by linkTypes.
     */
    private static CallSite linkCallSite(final MethodHandles.Lookup lookup, final String siteName, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String[] split = linkNames[Integer.parseInt(siteName)].split(encodedStrings[constants[3]]);
            final Class<?> owner = Class.forName(split[constants[3]]);
            final String memberName = split[constants[0]];
            final int length = split[constants[2]].length();
            MethodHandle methodHandle = null;
            if (length <= constants[1]) {
                // The descriptor is resolved with this class's loader, so any type it names must
                // be visible there.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[1]], SettingsCommandHelper.class.getClassLoader());
                if (length == constants[1]) {
                    methodHandle = lookup.findVirtual(owner, memberName, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, fromMethodDescriptorString);
                }
            } else {
                final Class typeLookup = linkTypes[Integer.parseInt(split[constants[1]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, typeLookup);
                }
            }
            // ConstantCallSite fixes the target, so a linked site never relinks.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Reflective failures become the matching LinkageError through Linkage.failure;
            // anything else is wrapped in BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Works like decryptWithDigestKey but uses DES: Arrays.copyOf cuts or zero-pads the digest to
     * 8 bytes, since constants[8] is 8 and a DES key is 8 bytes long.
     */
    private static String decryptDes(final String string, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(constants[1], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Each *Site method links its call site once (cached in Linkage.cells) and then invokes it.

    private static BingoType[] bingoTypeArraySite() {
        // Cell 0 caches this site; the first caller links it, and a LinkageError is stored so
        // every later call rethrows it rather than retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bingoTypeArrayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (no arguments, a BingoType[] result), which
            // Linkage.site has already checked against the target.
            return (BingoType[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows the target's throwable unchanged, whether checked or not.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by every site; a reflective failure is
        // converted to a LinkageError before it is stored, so get() can throw it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SettingsCommandHelper.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap shape: a Lookup, a name and the expected type go in, and a CallSite comes out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType bingoTypeArrayType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(BingoType[].class, parameters);
    }

    /**
     * Cell 2, using the same link-once pattern, typed () -> int[].
     */
    private static int[] intArraySite1() {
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
     * Cell 3 takes a BingoType and returns an int, which the initializer uses as the table index.
     */
    private static int bingoTypeToIntSite1(BingoType type) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bingoTypeToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The type that Linkage.site checks each BingoType-to-int target against.
     */
    private static MethodType bingoTypeToIntType() {
        Class<?>[] parameters = {BingoType.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 4 supplies the first BingoType whose table entry is set.
     */
    private static BingoType bingoTypeSite1() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bingoTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (BingoType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bingoTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(BingoType.class, parameters);
    }

    /**
     * Cell 5 gives the table for the initializer's second write.
     */
    private static int[] intArraySite2() {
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
     * Cell 6 gives the index for the second type.
     */
    private static int bingoTypeToIntSite2(BingoType type) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bingoTypeToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 supplies the second BingoType.
     */
    private static BingoType bingoTypeSite2() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bingoTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (BingoType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8 gives the table for the third write.
     */
    private static int[] intArraySite3() {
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
     * Cell 9 gives the index for the third type.
     */
    private static int bingoTypeToIntSite3(BingoType type) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bingoTypeToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 supplies the third BingoType; it is the last of the eleven cells.
     */
    private static BingoType bingoTypeSite3() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bingoTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (BingoType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds either a linked value or the linkage error it failed with, per cell.
    private static final class Linkage {
        /**
         * One slot for each cell index from 0 to 10 used above; an empty slot means that cell is
         * not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a value; a thread that lost the race gets
         * the winner's value back, so all callers see one result per cell.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are a lookup, a name and the expected MethodType. The result must be a
         * CallSite whose target type equals that MethodType, or else a ClassCastException or
         * WrongMethodTypeException is raised. Those two exceptions, like any throwable that isn't
         * an Error, end up as the cause of a BootstrapMethodError, while Errors pass through
         * unchanged.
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
         * Requires a bootstrap with at least two parameters and a Lookup first, then runs it and
         * passes the result through an identity handle for the class in arguments[2], converting
         * it to that type.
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
         * A cause that is already a LinkageError is returned as is; otherwise the exception type
         * picks IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, for any other type,
         * IncompatibleClassChangeError, keeping the message.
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
            // The cause becomes the original's own cause when it has one, and otherwise the
            // original itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // It is declared to return RuntimeException so that callers can write throw pass(t);
            // the unchecked cast to T lets a checked exception escape.
            throw (T) thrown;
        }
    }

}
