/*
 * Builds the table that maps each XVersions.Version ordinal to a small case number, for use by
 * switch statements over versions. Static setup fills constants, then strings, then names, in that
 * order, because each step reads the arrays the step before it filled. It then writes case numbers
 * 1, 2 and 3 into the arrays returned by the three switch-map accessors, one write per version.
 * Every member access goes through a call site that is linked on first use by bootstrap, using the
 * names table, and then cached in Linkage.cells.
 */
package net.galrevik.xversions.nms.entity.craftplayer;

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

class XCraftPlayer$1 {

    /**
     * Small integers used as array indexes, array sizes and the cipher mode; every other static
     * step reads them, so initConstants must run first.
     */
    private static int[] constants;
    /**
     * Field types for field accessors, chosen by the number stored in a names record; bootstrap
     * reads them for getters and setters.
     */
    private static Class[] classes;
    /**
     * Decoded texts; the slot at constants[3] (0) holds the separator that bootstrap splits each
     * names record on.
     */
    private static String[] strings;
    /**
     * Indexed by Version ordinal; a slot that no try block below writes stays 0, which matches no
     * case.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$XVersions$Version;
    /**
     * One delimited record per linked member; the decimal text passed as a call site name selects
     * the record.
     */
    private static String[] names;

    static {
        initConstants();
        initStrings();
        initNames();
        // Sized to the number of versions, so any ordinal is a valid index.
        $SwitchMap$net$galrevik$xversions$XVersions$Version = new int[versions().length];
        // Versions missing at runtime are skipped
        try {
            // constants[0] is " ".length(), so this version gets case 1; if the version is
            // missing, only the resulting NoSuchFieldError is swallowed and the other versions are
            // still written.
            firstSwitchMap()[firstOrdinal(firstVersion())] = XCraftPlayer$1.constants[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Same pattern: case 2 (constants[1]).
            secondSwitchMap()[secondOrdinal(secondVersion())] = XCraftPlayer$1.constants[1];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Same pattern: case 3 (constants[2]).
            thirdSwitchMap()[thirdOrdinal(thirdVersion())] = XCraftPlayer$1.constants[2];
        } catch (NoSuchFieldError ignored) {
        }
    }

    /**
     * This block is used to set the class and member names for each linked java member.
     * MethodHandles needs these information to get the member objects of a class.
     */
    private static void initNames() {
        names = new String[constants[6]];
        names[constants[3]] = strings[constants[0]];
        names[constants[2]] = strings[constants[1]];
        names[constants[1]] = strings[constants[2]];
        names[constants[5]] = strings[constants[4]];
        names[constants[4]] = strings[constants[5]];
        names[constants[0]] = strings[constants[6]];
        // Two slots: index 0 (constants[3]) holds int[].class and index 1 holds Version.class,
        // matching the switch-map and version field types.
        classes = new Class[constants[1]];
        classes[constants[3]] = int[].class;
        classes[constants[0]] = XVersions.Version.class;
    }

    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = "  ".length();
        constants[2] = "   ".length();
        // n & ~n is 0 for any n, so this constant is index 0.
        constants[3] = " ".length() & ~" ".length();
        constants[4] = 0x4b ^ 0x4f;
        constants[5] = 0x77 ^ 0x72;
        constants[6] = 110 + 26 - 0 + 18 ^ 134 + 56 - 167 + 133;
        constants[7] = 0x21 ^ 0x26;
        constants[8] = 0xb3 ^ 0xa7 ^ (0x4d ^ 0x51);
    }

    /**
     * Decrypts an obfuscated XOR'd string with a given keyword
     *
     * @param obj - encrypted string
     * @param key - keyword
     * @return decoded string
     */
    private static String decodeXor(String obj, String key) {
        // The Base64 text is decoded first; each resulting char is then XORed with the key char at
        // the same position modulo the key length. For example, with a 3-char key, chars 0 to 5
        // use key chars 0, 1, 2, 0, 1, 2.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder chars = new StringBuilder();
        char[] keys = key.toCharArray();
        int i = constants[3];
        for (char t : obj.toCharArray()) {
            chars.append((char) (t ^ keys[i % keys.length]));
            i++;
        }
        return String.valueOf(chars);
    }

    /**
     * This block is used to decode all the strings we use.
     */
    private static void initStrings() {
        // Slots are filled by three different decoders; the DES and digest-keyed decoders leave
        // null after printing a stack trace if they fail.
        strings = new String[constants[7]];
        strings[constants[3]] = decodeDigestKeyed("", "");
        strings[constants[0]] = decodeDigestKeyed("", "");
        strings[constants[1]] = decodeDes("", "");
        strings[constants[2]] = decodeDes("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decodeDes("", "");
        strings[constants[6]] = decodeDigestKeyed("", "");
    }

    /**
     * This block gets called wherever the JVM wants to use the linked java elements.
     * It generates the java member object with MethodHandles.
     *
     * @param lookup lookup instance for that class
     * @param name   index of "names" array
     * @param type   requested call site type
     * @return java member objects for use in java
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // A record splits into: part 0, the class name; part 1, the member name; part 3, a kind
        // marker whose length picks the lookup; and part 2, a method descriptor or an index into
        // classes. Kind lengths 1 or less mean a static method and 2 a virtual method; 3 is a
        // getter, 4 (0x4b ^ 0x4f) a static getter, 5 (0x77 ^ 0x72) a setter, and any other length
        // a static setter.
        CallSite target = null;
        try {
            // Gets the class name and member name from array
            String[] split = names[Integer.parseInt(name)].split(strings[constants[3]]);
            Class<?> clazz = Class.forName(split[constants[3]]);
            String name1 = split[constants[0]];
            MethodHandle handle = null;
            int type1 = split[constants[2]].length();
            // Java member is method
            if (type1 <= constants[1]) {
                // For methods, the requested type is replaced by the one parsed from the record's
                // descriptor, resolved with this class's loader.
                type = MethodType.fromMethodDescriptorString(split[constants[1]], XCraftPlayer$1.class.getClassLoader());
                // Member is non-static
                if (type1 == constants[1]) {
                    handle = lookup.findVirtual(clazz, name1, type);
                } else {
                    // Member is static
                    handle = lookup.findStatic(clazz, name1, type);
                }
            } else {
                // Java member is field
                Class field = classes[Integer.parseInt(split[constants[1]])];
                // Member is non-static getter
                if (type1 == constants[2]) {
                    handle = lookup.findGetter(clazz, name1, field);
                } else if (type1 == constants[4]) {
                    // Member is static getter
                    handle = lookup.findStaticGetter(clazz, name1, field);
                } else if (type1 == constants[5]) {
                    // Member is non-static setter
                    handle = lookup.findSetter(clazz, name1, field);
                } else {
                    // Member is static setter
                    handle = lookup.findStaticSetter(clazz, name1, field);
                }
            }
            // A constant call site fixes the target, so each cell links only once.
            target = new ConstantCallSite(handle);
        } catch (Exception e) {
            // Reflective failures become the matching LinkageError via Linkage.failure; any other
            // exception is wrapped in a BootstrapMethodError.
            throw e instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) e) : new BootstrapMethodError(e);
        }
        return target;
    }

    /**
     * Decrypts an obfuscated des encrypted string with a given keyword
     *
     * @param obj - encrypted string
     * @param key - keyword
     * @return decrypted string
     */
    private static String decodeDes(String obj, String key) {
        try {
            // The digest of the keyword is cut or zero-padded to constants[8] bytes, which works
            // out to 8, the size of a DES key; mode constants[1] is 2, Cipher.DECRYPT_MODE.
            SecretKeySpec key1 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[1], key1);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts an obfuscated string with a cipher keyed by the digest of a given keyword
     *
     * @param obj - encrypted string
     * @param key - keyword
     * @return decrypted string
     */
    private static String decodeDigestKeyed(String obj, String key) {
        try {
            // Unlike decodeDes, the full digest is used as the key, without truncation.
            SecretKeySpec key1 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[1], key1);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cell 0 pattern: read the cell; if it is empty, link through bootstrap and keep the result,
     * or keep the LinkageError if linking failed, so later calls rethrow that error instead of
     * retrying.
     */
    private static XVersions.Version[] versions() {
        XCraftPlayer$1.Linkage site = XCraftPlayer$1.Linkage.cells.get(0);
        if (site == null) {
            try {
                site = XCraftPlayer$1.Linkage.keep(0, XCraftPlayer$1.Linkage.site(XCraftPlayer$1.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer$1.versionsType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer$1.Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs this exact cast; Linkage.site has already checked that the target
            // type equals versionsType.
            return (XVersions.Version[]) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows any Throwable unchanged, without declaring or wrapping it.
            throw XCraftPlayer$1.Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrap itself; a reflective lookup failure is converted to a
     * LinkageError and cached like any other failure.
     */
    private static MethodHandle bootstrapHandle() {
        XCraftPlayer$1.Linkage site = XCraftPlayer$1.Linkage.cells.get(1);
        if (site == null) {
            try {
                site = XCraftPlayer$1.Linkage.keep(1, MethodHandles.lookup().findStatic(XCraftPlayer$1.class, "", XCraftPlayer$1.bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                site = XCraftPlayer$1.Linkage.keep(1, null, XCraftPlayer$1.Linkage.failure(exception));
            } catch (LinkageError error) {
                site = XCraftPlayer$1.Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's parameters (Lookup, String, MethodType) and its CallSite return
        // type exactly, or findStatic fails.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType versionsType() {
        return MethodType.methodType(XVersions.Version[].class, new Class<?>[]{});
    }

    private static MethodType switchMapType() {
        return MethodType.methodType(int[].class, new Class<?>[]{});
    }

    private static MethodType ordinalType() {
        return MethodType.methodType(int.class, new Class<?>[]{XVersions.Version.class});
    }

    private static MethodType versionType() {
        return MethodType.methodType(XVersions.Version.class, new Class<?>[]{});
    }

    /**
     * Each accessor owns its own cell (2 to 10), so each member links and caches separately.
     */
    private static int[] firstSwitchMap() {
        return switchMapAt(2);
    }

    private static int firstOrdinal(XVersions.Version version) {
        return ordinalAt(3, version);
    }

    private static XVersions.Version firstVersion() {
        return versionAt(4);
    }

    private static int[] secondSwitchMap() {
        return switchMapAt(5);
    }

    private static int secondOrdinal(XVersions.Version version) {
        return ordinalAt(6, version);
    }

    private static XVersions.Version secondVersion() {
        return versionAt(7);
    }

    private static int[] thirdSwitchMap() {
        return switchMapAt(8);
    }

    private static int thirdOrdinal(XVersions.Version version) {
        return ordinalAt(9, version);
    }

    private static XVersions.Version thirdVersion() {
        return versionAt(10);
    }

    /**
     * Shared by the three switch-map accessors; the cell number is the only thing that differs
     * between them.
     */
    private static int[] switchMapAt(int cell) {
        XCraftPlayer$1.Linkage site = XCraftPlayer$1.Linkage.cells.get(cell);
        if (site == null) {
            try {
                site = XCraftPlayer$1.Linkage.keep(cell, XCraftPlayer$1.Linkage.site(XCraftPlayer$1.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer$1.switchMapType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer$1.Linkage.keep(cell, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw XCraftPlayer$1.Linkage.pass(t);
        }
    }

    /**
     * The version is passed straight through to the linked target, which must have type
     * (Version)int.
     */
    private static int ordinalAt(int cell, XVersions.Version version) {
        XCraftPlayer$1.Linkage site = XCraftPlayer$1.Linkage.cells.get(cell);
        if (site == null) {
            try {
                site = XCraftPlayer$1.Linkage.keep(cell, XCraftPlayer$1.Linkage.site(XCraftPlayer$1.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer$1.ordinalType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer$1.Linkage.keep(cell, null, error);
            }
        }
        try {
            return (int) ((CallSite) site.get()).getTarget().invokeExact(version);
        } catch (Throwable t) {
            throw XCraftPlayer$1.Linkage.pass(t);
        }
    }

    /**
     * Links a target of type ()Version for the given cell.
     */
    private static XVersions.Version versionAt(int cell) {
        XCraftPlayer$1.Linkage site = XCraftPlayer$1.Linkage.cells.get(cell);
        if (site == null) {
            try {
                site = XCraftPlayer$1.Linkage.keep(cell, XCraftPlayer$1.Linkage.site(XCraftPlayer$1.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer$1.versionType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer$1.Linkage.keep(cell, null, error);
            }
        }
        try {
            return (XVersions.Version) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw XCraftPlayer$1.Linkage.pass(t);
        }
    }

    /**
     * An immutable cell entry holding either the linked value or the error that linking threw;
     * exactly one of the two is expected to be set.
     */
    private static final class Linkage {

        final Object value;

        final LinkageError error;

        /**
         * 11 cells: 0 for the versions list, 1 for the bootstrap handle, and 2 to 10 for the three
         * switch-map, ordinal and version triples.
         */
        final static AtomicReferenceArray<XCraftPlayer$1.Linkage> cells = new AtomicReferenceArray<>(11);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static XCraftPlayer$1.Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet lets the first stored entry win when threads race; the re-read returns
            // that winner, so every caller sees the same entry.
            XCraftPlayer$1.Linkage.cells.compareAndSet(i, null, new XCraftPlayer$1.Linkage(value, error));
            return XCraftPlayer$1.Linkage.cells.get(i);
        }

        Object get() {
            // A stored failure is rethrown on every call, so a member that failed to link keeps
            // failing the same way.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Calls bootstrap with (lookup, name, type); arguments[2] is the requested type,
                // which the result's target must equal.
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                // Errors pass through as they are; anything else becomes a BootstrapMethodError,
                // which the callers catch as a LinkageError and cache.
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));

            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException rfe) {
            // A LinkageError cause is reused directly. Otherwise each later check overrides the
            // earlier default, so, for example, a NoSuchFieldException becomes a NoSuchFieldError
            // carrying the same message.
            if (rfe.getCause() instanceof LinkageError)
                return (LinkageError) rfe.getCause();

            LinkageError error = new IncompatibleClassChangeError(rfe.getMessage());

            if (rfe instanceof IllegalAccessException)
                error = new IllegalAccessError(rfe.getMessage());

            if (rfe instanceof NoSuchMethodException)
                error = new NoSuchMethodError(rfe.getMessage());

            if (rfe instanceof NoSuchFieldException)
                error = new NoSuchFieldError(rfe.getMessage());

            // The cause is the original cause when there is one, otherwise the exception itself.
            error.initCause(rfe.getCause() == null ? rfe : rfe.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // T is erased, so the cast has no effect and t is thrown as is; the declared return
            // type lets callers write throw pass(t).
            throw (T) t;
        }
    }
}
