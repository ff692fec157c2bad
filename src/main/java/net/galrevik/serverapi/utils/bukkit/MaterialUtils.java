/*
 * Tests whether an XMaterial belongs to the stained glass, stained glass pane or wool group. It
 * obtains a name for the material and checks whether that name contains a stored fragment. Both
 * the name lookup and the contains check go through method handles that are linked on first use. A
 * bootstrap method splits an entry of bootstrapNames into class, member name, descriptor and kind,
 * looks up the handle, and wraps it in a ConstantCallSite. Each link result, or its failure, is
 * stored once per slot in Linkage.cells. The static initializer must run initConstants, then
 * initStrings, then initBootstrapNames, because each step indexes through the arrays built before
 * it.
 */
package net.galrevik.serverapi.utils.bukkit;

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

import net.galrevik.xversions.XMaterial;

public class MaterialUtils {

    /**
     * Small integers used as array indices, array sizes and comparison values throughout the
     * class.
     */
    private static int[] constants;
    /**
     * Texts produced at class load by the decrypt helpers; entries from the two catching helpers
     * are null if decryption failed.
     */
    private static String[] strings;
    /**
     * Descriptor strings read by bootstrap, each split into class name, member name, descriptor or
     * class index, and kind.
     */
    private static String[] bootstrapNames;
    /**
     * Field types looked up by index when bootstrap resolves a getter or setter.
     */
    private static Class[] classes;

    static {
        initConstants();
        initStrings();
        initBootstrapNames();
    }
    /**
     * Sized by constants[2] and filled from strings, so it must run after initStrings.
     */
    private static void initBootstrapNames() {
        bootstrapNames = new String[constants[2]];
        bootstrapNames[constants[1]] = strings[constants[4]];
        bootstrapNames[constants[0]] = strings[constants[5]];
        classes = new Class[constants[0]];
    }
    /**
     * Initializes the string array with the decrypted strings.
     */
    private static void initStrings() {
        // Sized by constants[6]; the slots filled here are the indices the public methods and
        // bootstrap read later.
        strings = new String[constants[6]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptCipherKey("", "");
        strings[constants[2]] = decryptXor("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[4]] = decryptXor("", "");
        strings[constants[5]] = decryptDes("", "");
    }

    /**
     * Gets the material's name through call-site slot 2 and tests it against strings[constants[1]]
     * through slot 0; each public method uses its own pair of slots, so each links separately on
     * its first call.
     */
    public static boolean isStainedGlass(XMaterial material) {
        return containsStainedGlassName(materialName(material), strings[constants[1]]);
    }
    public static boolean isStainedGlassPane(XMaterial material) {
        return containsPaneName(paneMaterialName(material), strings[constants[0]]);
    }

    public static boolean isWool(XMaterial material) {
        return containsWoolName(woolMaterialName(material), strings[constants[2]]);
    }

    /**
     * Decrypt a cipher using a key.
     *
     * @param obj  The obj to decrypt.
     * @param code The key to use.
     * @return The decrypted value.
     */

    private static String decryptCipherKey(String obj, String code) {
        // Hashes the UTF-8 key bytes with MessageDigest, uses the digest as the secret key,
        // Base64-decodes obj, runs the cipher's doFinal, and reads the result back as UTF-8.
        try {
            byte[] keyBytes = code.getBytes(StandardCharsets.UTF_8);

            MessageDigest sha = MessageDigest.getInstance("");
            keyBytes = sha.digest(keyBytes);

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKey);

            String decryptedString = new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

            return decryptedString;

        } catch (Exception e) {
            // Any failure is only printed, and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypt a XOR obj
     *
     * @param obj  The obj to decrypt.
     * @param code The key to use.
     * @return The decrypted value.
     */
    private static String decryptXor(final String obj, final String code) {
        // Base64-decodes obj, then XORs each character with the key characters in turn; with a
        // three-character key, successive characters use key positions 0, 1, 2, 0 and so on,
        // offset by the starting index constants[0].
        String encoded = obj;

        // Unlike the other two helpers, this one has no catch, so a decoding error propagates out
        // of the static initializer.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();

        final char[] keyChars = code.toCharArray();

        int index = constants[0];
        for (final char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
        }

        return String.valueOf(builder);
    }

    /**
     * Decrypt a DES cipher obj
     *
     * @param obj  The obj to decrypt.
     * @param code The key to use.
     * @return The decrypted value.
     */
    private static String decryptDes(final String obj, final String code) {
        // Follows the same hash-then-decode path as decryptCipherKey, but builds a DES key and
        // returns null after printing any exception.
        try {
            byte[] keyBytes = code.getBytes(StandardCharsets.UTF_8);

            final MessageDigest digest = MessageDigest.getInstance("");
            keyBytes = digest.digest(keyBytes);

            // Arrays.copyOf trims the digest to constants[7] bytes, or pads it with zero bytes up
            // to that length, before the DES key spec is built.
            keyBytes = Arrays.copyOf(keyBytes, constants[7]);
            final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");

            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Initializes the constants int array.
     */
    private static void initConstants() {
        // Values come from character XORs and string lengths; this must run first, since every
        // other initializer and lookup indexes through this array.
        constants = new int[8];
        constants[0] = ('/' ^ '(' ^ ('A' ^ 'U')) & ('ð' ^ '½' ^ ('\u009e' ^ 'À') ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = ('\u0085' ^ '\u0081');
        constants[5] = ('}' ^ 'x');
        constants[6] = ('\u0098' ^ '\u009e');
        constants[7] = ('E' ^ 'I' ^ ('z' ^ '~'));
    }
    /**
     * Resolves the static bootstrap method once and stores it in slot 1. A reflective failure is
     * converted by failure into a LinkageError and stored, so every later call rethrows that same
     * error through get().
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandle h = MethodHandles.lookup().findStatic(MaterialUtils.class, "", bootstrapType());
                linked = Linkage.keep(1, h, null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Links slot 3 on first use by passing the lookup, a name and containsType to bootstrap
     * through Linkage.site. invokeExact needs the exact static types (String, CharSequence)
     * returning boolean, hence the boolean cast.
     */
    private static boolean containsPaneName(String str, CharSequence searchString) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(str, searchString);
        } catch (final Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Same linking pattern as containsPaneName, using slot 5.
     */
    private static boolean containsWoolName(String str, CharSequence searchString) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(str, searchString);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Same linking pattern, using slot 0.
     */
    private static boolean containsStainedGlassName(String str, CharSequence searchString) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(str, searchString);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Links slot 2 with nameType; the String cast and the XMaterial argument must match that type
     * exactly for invokeExact.
     */
    private static String materialName(XMaterial material) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Same as materialName, using slot 4.
     */
    private static String paneMaterialName(XMaterial material) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Same as materialName, using slot 6.
     */
    private static String woolMaterialName(XMaterial material) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType nameType() {
        return MethodType.methodType(String.class, XMaterial.class);
    }

    private static MethodType containsType() {
        return MethodType.methodType(boolean.class, String.class, CharSequence.class);
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Parses i as an index into bootstrapNames and splits that entry on the separator
     * strings[constants[3]]. Part 0 names the host class and part 1 names the member. Part 2 is a
     * method descriptor or an index into classes.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String i, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] m = bootstrapNames[Integer.parseInt(i)].split(strings[constants[3]]);
            Class<?> hostClass = Class.forName(m[constants[0]]);
            String name = m[constants[1]];
            MethodHandle handle = null;
            // the length of the fourth part selects the kind of member
            int length = m[constants[3]].length();
            // A fourth part no longer than constants[2] means a method: a virtual one when its
            // length equals constants[2], otherwise a static one. Longer parts select a field
            // getter or setter.
            if (length <= constants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(m[constants[2]], MaterialUtils.class.getClassLoader());
                if (length == constants[2]) {
                    handle = caller.findVirtual(hostClass, name, descriptor);
                } else {
                    handle = caller.findStatic(hostClass, name, descriptor);
                }
            } else {
                Class fieldType = classes[Integer.parseInt(m[constants[2]])];
                if (length == constants[3]) {
                    handle = caller.findGetter(hostClass, name, fieldType);
                } else if (length == constants[4]) {
                    handle = caller.findStaticGetter(hostClass, name, fieldType);
                } else if (length == constants[5]) {
                    handle = caller.findSetter(hostClass, name, fieldType);
                } else {
                    handle = caller.findStaticSetter(hostClass, name, fieldType);
                }
            }
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // On any exception this prints and returns null; Linkage.site then fails the
            // instanceof CallSite check and the resulting ClassCastException reaches callers
            // wrapped in a BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * One immutable link result per slot, holding either the linked value or the LinkageError that
     * linking produced.
     */
    private static final class Linkage {
        /**
         * Seven slots, one per linked member: 0 stained glass check, 1 bootstrap handle, 2
         * material name, 3 pane check, 4 pane name, 5 wool check, 6 wool name.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet installs only into an empty slot, so when threads race on a first call
         * they all return the single winning entry, and the losers' results are dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * Rethrows the stored error on every call, so a slot that failed to link never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The unchecked generic cast lets any Throwable escape as if it were unchecked. The
         * RuntimeException return type exists only so callers can write throw, and no value is
         * ever returned.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * arguments[2] is the MethodType requested by the caller; comparing it with the target's
         * type ensures the later invokeExact casts match. Errors pass through unchanged, and any
         * other Throwable is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object obj = bootstrap.invokeWithArguments(arguments);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodHandle target = ((CallSite) obj).getTarget();
                Object expected = arguments[2];
                if (!target.type().equals(expected)) {
                    throw new WrongMethodTypeException();
                }

                return obj;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                int mods = bootstrap.type().parameterCount();
                if (mods < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> clazz = (Class<?>) arguments[2];
                MethodHandle identity = MethodHandles.identity(clazz);
                return identity.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise IllegalAccessException maps
         * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, and
         * NoSuchFieldException to NoSuchFieldError, with IncompatibleClassChangeError as the
         * default.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // Keeps the original cause if there is one, otherwise the exception itself, for stack
            // traces.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }
    }
}
