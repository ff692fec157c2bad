/*
 * Builds, while the class initialises, an int array with one slot per XVersions.Version constant
 * and writes the labels 1, 2 and 3 into up to three of its slots, each at the ordinal of a Version
 * constant that is reached indirectly. Every member access goes through a small private helper.
 * The helper reads its entry from an eleven-slot Metadata cache. On first use it asks a handle
 * with the (Lookup, String, MethodType) → CallSite shape for a call site, checks the site's type,
 * stores the site or the LinkageError it hit, and then invokes the target. The string and
 * descriptor tables that bootstrap reads are decoded in the static block. The number table must
 * therefore be filled before either of them.
 */
package net.galrevik.xversions.nms.entity.item;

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

// Maps XVersions.Version ordinals to switch case labels
@SuppressWarnings("all")
class XEntityItem$1 {

    /**
     * Indexed by Version ordinal and sized from getVersionValues. The static block writes the
     * labels 1, 2 and 3 into at most three slots, and every other slot keeps the default 0.
     */
    public static final int[] $SwitchMap$net$galrevik$xversions$XVersions$Version;
    /**
     * Descriptor strings chosen by the numeric name handed to bootstrap. Each is split into an
     * owner class name, a member name, a method descriptor or class-table index, and a part whose
     * length picks the lookup kind.
     */
    private static String[] methodNames;
    /**
     * Filled by initStringConstants and read by initMethodNames and by bootstrap, which takes its
     * split separator from here. An entry is null when its decryption failed.
     */
    private static String[] stringConstants;
    /**
     * Field types for getter and setter lookups, picked by the decimal index text inside a field
     * descriptor.
     */
    private static Class[] classConstants;
    /**
     * Shared number table: every table size and index in this class is read from it, so it has to
     * be filled before anything else.
     */
    private static int[] intConstants;

    static {
        // Keep this order: the decoders and table sizes read intConstants, and initMethodNames
        // copies entries out of stringConstants, which must already be decoded.
        XEntityItem$1.initIntConstants();
        XEntityItem$1.initStringConstants();
        XEntityItem$1.initMethodNames();
        // Sized to the number of Version constants present at run time, so any ordinal obtained
        // below has a slot.
        $SwitchMap$net$galrevik$xversions$XVersions$Version = new int[getVersionValues().length];
        // Each write is guarded on its own. A Version constant that cannot be resolved surfaces as
        // NoSuchFieldError from the cached call site, and catching it skips only that label
        // instead of failing class initialisation.
        try {
            firstSwitchMap()[firstOrdinal(firstVersion())] = XEntityItem$1.intConstants[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Second label, 2. For example, if the resolved constant has ordinal 4, slot 4 becomes
            // 2.
            secondSwitchMap()[secondOrdinal(secondVersion())] = XEntityItem$1.intConstants[1];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Third label, 3. Its helpers use cache slots 8, 9 and 10.
            thirdSwitchMap()[thirdOrdinal(thirdVersion())] = XEntityItem$1.intConstants[2];
        } catch (NoSuchFieldError ignored) {
        }
    }

    // Resolves an encoded member descriptor into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String dynMethName, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // dynMethName is parsed as a decimal index into methodNames, and that descriptor is
            // split on the separator held in stringConstants. A non-numeric name or an index
            // outside the table ends in the catch below.
            final String[] descriptor = methodNames[Integer.parseInt(dynMethName)].split(stringConstants[intConstants[3]]);
            // Class.forName with a single argument also initialises the owner class as part of
            // linking this site.
            final Class<?> ownerClass = Class.forName(descriptor[intConstants[3]]);
            final String memberName = descriptor[intConstants[0]];
            MethodHandle invocationType = null;
            // The lookup kind is the length of one descriptor part, not its text: lengths up to 2
            // mean a method and longer ones mean a field.
            final int kind = descriptor[intConstants[2]].length();
            if (kind <= intConstants[1]) {
                // The method type is parsed from a JVM descriptor string with this class's loader,
                // so every type it names must be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(descriptor[intConstants[1]], XEntityItem$1.class.getClassLoader());
                // A kind of length exactly 2 gives an instance (virtual) handle, and lengths 0 and
                // 1 give a static one.
                if (kind == intConstants[1]) {
                    invocationType = caller.findVirtual(ownerClass, memberName, methodDesc);
                } else {
                    invocationType = caller.findStatic(ownerClass, memberName, methodDesc);
                }
            } else {
                // For fields the same descriptor part holds a decimal index into classConstants
                // that names the field's type.
                final Class<?> lookupClass = classConstants[Integer.parseInt(descriptor[intConstants[1]])];
                // Length 3 gives an instance getter, intConstants[4] a static getter and
                // intConstants[5] an instance setter. Any other length gives a static setter.
                if (kind == intConstants[2]) {
                    invocationType = caller.findGetter(ownerClass, memberName, lookupClass);
                } else if (kind == intConstants[4]) {
                    invocationType = caller.findStaticGetter(ownerClass, memberName, lookupClass);
                } else if (kind == intConstants[5]) {
                    invocationType = caller.findSetter(ownerClass, memberName, lookupClass);
                } else {
                    invocationType = caller.findStaticSetter(ownerClass, memberName, lookupClass);
                }
            }
            // A ConstantCallSite never changes target, so each resolved member is linked once and
            // is not rebound later.
            return new ConstantCallSite(invocationType);
        } catch (Exception ex) {
            // Reflective failures, such as a missing class, a missing member or no access, become
            // the matching LinkageError. Anything else, such as a bad number or a descriptor with
            // too few parts, is wrapped in BootstrapMethodError.
            throw ex instanceof ReflectiveOperationException ? Metadata.toLinkageError((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
        }
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with a key character. The
     * key position starts at intConstants[3], advances by one per character and wraps by modulo
     * key length. With a three-character key the positions run k, k+1, k+2 modulo 3 and then
     * repeat.
     */
    private static String decodeXor(final String stringParam, final String key) {
        final String stringValue = new String(Base64.getDecoder().decode(stringParam.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        int keyParam = XEntityItem$1.intConstants[3];
        final char[] charArray = key.toCharArray();
        for (char v : stringValue.toCharArray()) sb.append((char) (v ^ charArray[keyParam++ % charArray.length]));
        return String.valueOf(sb);
    }

    /**
     * Builds a DES key by hashing the key string's UTF-8 bytes with the named digest and keeping
     * the first intConstants[8] bytes; Arrays.copyOf pads with zeros if the digest is shorter. It
     * then Base64-decodes the input, decrypts it and reads the result as UTF-8.
     */
    private static String decryptDes(final String stringParam, final String inputKey) {
        String strDataDecode = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            final byte[] digestOfPassword = md.digest(inputKey.getBytes(StandardCharsets.UTF_8));
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, XEntityItem$1.intConstants[8]);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            final Cipher decipher = Cipher.getInstance("DES");
            // Mode 2, taken from intConstants[1], is Cipher.DECRYPT_MODE.
            decipher.init(XEntityItem$1.intConstants[1], key);
            final byte[] plainText = stringParam.getBytes(StandardCharsets.UTF_8);
            final byte[] decodedVal = Base64.getDecoder().decode(plainText);
            strDataDecode = new String(decipher.doFinal(decodedVal), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDataDecode;
    }

    /**
     * Runs after initIntConstants because the array size and every slot index come from
     * intConstants. Slots not written here stay null.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[7]];
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[0]] = decodeXor("", "");
        stringConstants[intConstants[1]] = decryptDesPlain("", "");
        stringConstants[intConstants[2]] = decodeXor("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
    }

    /**
     * Same decode path as decryptDes, but the whole digest is used as key material, and the key
     * and cipher algorithms come from the names given.
     */
    private static String decryptDesPlain(final String stringParam, final String inputKey) {
        String strDataDecode = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            final byte[] digestOfPassword = md.digest(inputKey.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
            final Cipher decipher = Cipher.getInstance("");
            decipher.init(XEntityItem$1.intConstants[1], key);
            final byte[] plainText = stringParam.getBytes(StandardCharsets.UTF_8);
            final byte[] decodeStrValue = Base64.getDecoder().decode(plainText);
            strDataDecode = new String(decipher.doFinal(decodeStrValue), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDataDecode;
    }

    /**
     * Must follow initStringConstants, because it copies decoded strings into the methodNames
     * slots that bootstrap looks up. It then builds classConstants, a two-entry table holding the
     * Version type and int[].
     */
    private static void initMethodNames() {
        methodNames = new String[XEntityItem$1.intConstants[6]];
        methodNames[XEntityItem$1.intConstants[0]] = XEntityItem$1.stringConstants[XEntityItem$1.intConstants[0]];
        methodNames[XEntityItem$1.intConstants[4]] = XEntityItem$1.stringConstants[XEntityItem$1.intConstants[1]];
        methodNames[XEntityItem$1.intConstants[5]] = XEntityItem$1.stringConstants[XEntityItem$1.intConstants[2]];
        methodNames[XEntityItem$1.intConstants[3]] = XEntityItem$1.stringConstants[XEntityItem$1.intConstants[4]];
        methodNames[XEntityItem$1.intConstants[2]] = XEntityItem$1.stringConstants[XEntityItem$1.intConstants[5]];
        methodNames[XEntityItem$1.intConstants[1]] = XEntityItem$1.stringConstants[XEntityItem$1.intConstants[6]];
        classConstants = new Class[XEntityItem$1.intConstants[1]];
        classConstants[XEntityItem$1.intConstants[0]] = XVersions.Version.class;
        classConstants[XEntityItem$1.intConstants[3]] = int[].class;
    }

    /**
     * Evaluated once during class initialisation. The first three values are 1, 2 and 3 by string
     * length, and the rest come from constant bitwise expressions.
     */
    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = " ".length();
        intConstants[1] = "  ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = ((0x65 ^ 0x73) & (~(0x12 ^ 4)));
        intConstants[4] = (166 + 150 - 170 + 27 ^ 153 + 138 - 257 + 135);
        intConstants[5] = 0x2F ^ 0x2A;
        intConstants[6] = 0x7E ^ 0x78;
        intConstants[7] = (67 + 83 - 38 + 17 ^ 6 + 12 - -28 + 88);
        intConstants[8] = 0x7E ^ 0x48 ^ (0x4D ^ 0x73);
    }

    /**
     * Uses cache slot 0. On first use it bootstraps a site of type () → Version[]. A LinkageError
     * from that step is stored, so later calls rethrow the same error instead of retrying.
     */
    private static XVersions.Version[] getVersionValues() {
        Object z_metadata = Metadata.cache.get(0);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(0, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", versionValuesType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(0, null, err);
            }
        }
        XVersions.Version[] value;
        try {
            // invokeExact requires the cast to Version[] and the empty argument list to match the
            // site's type exactly. Changing either gives WrongMethodTypeException at run time.
            value = (XVersions.Version[]) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // rethrow lets any throwable, checked or not, leave unchanged, and the throw keyword
            // only ends this control path.
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Looks up, once, a static method of this class with the (Lookup, String, MethodType) →
     * CallSite shape and caches the handle in slot 1. A lookup failure is cached as a LinkageError
     * and rethrown by every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Object z_metadata = Metadata.cache.get(1);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(1, MethodHandles.lookup().findStatic(XEntityItem$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                z_metadata = Metadata.store(1, null, Metadata.toLinkageError(err));
            } catch (LinkageError err) {
                z_metadata = Metadata.store(1, null, err);
            }
        }
        return (MethodHandle) ((Metadata) z_metadata).get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType versionValuesType() {
        Class<?>[] params = {};
        return MethodType.methodType(XVersions.Version[].class, params);
    }

    /**
     * Follows the same pattern as getVersionValues in its own cache slot, 2, with a site of type
     * () → int[].
     */
    private static int[] firstSwitchMap() {
        Object z_metadata = Metadata.cache.get(2);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(2, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(2, null, err);
            }
        }
        int[] value;
        try {
            value = (int[]) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType switchMapType() {
        Class<?>[] params = {};
        return MethodType.methodType(int[].class, params);
    }

    /**
     * Slot 3: the target has type (Version) → int, and its result indexes the switch map, so it
     * must be below the map's length.
     */
    private static int firstOrdinal(XVersions.Version ref) {
        Object z_metadata = Metadata.cache.get(3);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(3, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(3, null, err);
            }
        }
        int value;
        try {
            value = (int) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType ordinalType() {
        Class<?>[] params = {XVersions.Version.class};
        return MethodType.methodType(int.class, params);
    }

    /**
     * Slot 4: a site of type () → Version supplies the constant whose ordinal receives label 1.
     */
    private static XVersions.Version firstVersion() {
        Object z_metadata = Metadata.cache.get(4);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(4, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(4, null, err);
            }
        }
        XVersions.Version value;
        try {
            value = (XVersions.Version) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType versionType() {
        Class<?>[] params = {};
        return MethodType.methodType(XVersions.Version.class, params);
    }

    /**
     * Slot 5: same shape as firstSwitchMap, resolved separately.
     */
    private static int[] secondSwitchMap() {
        Object z_metadata = Metadata.cache.get(5);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(5, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(5, null, err);
            }
        }
        int[] value;
        try {
            value = (int[]) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 6: same shape as firstOrdinal.
     */
    private static int secondOrdinal(XVersions.Version ref) {
        Object z_metadata = Metadata.cache.get(6);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(6, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(6, null, err);
            }
        }
        int value;
        try {
            value = (int) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 7: supplies the constant whose ordinal receives label 2.
     */
    private static XVersions.Version secondVersion() {
        Object z_metadata = Metadata.cache.get(7);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(7, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(7, null, err);
            }
        }
        XVersions.Version value;
        try {
            value = (XVersions.Version) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 8: same shape as firstSwitchMap.
     */
    private static int[] thirdSwitchMap() {
        Object z_metadata = Metadata.cache.get(8);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(8, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(8, null, err);
            }
        }
        int[] value;
        try {
            value = (int[]) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 9: same shape as firstOrdinal.
     */
    private static int thirdOrdinal(XVersions.Version ref) {
        Object z_metadata = Metadata.cache.get(9);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(9, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(9, null, err);
            }
        }
        int value;
        try {
            value = (int) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 10, the last index the eleven-entry cache allows. It supplies the constant for label 3.
     */
    private static XVersions.Version thirdVersion() {
        Object z_metadata = Metadata.cache.get(10);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(10, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(10, null, err);
            }
        }
        XVersions.Version value;
        try {
            value = (XVersions.Version) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * One cache entry holds either a resolved value or the LinkageError met while resolving it. A
     * failed entry is never retried.
     */
    private static final class Metadata {

        final Object value;
        final LinkageError error;
        /**
         * Eleven slots, one per helper index from 0 to 10. An empty slot means the helper has not
         * resolved yet.
         */
        static final AtomicReferenceArray<Metadata> cache = new AtomicReferenceArray<>(11);

        Metadata(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only while the slot is still empty, and the slot is
         * read back afterwards. If two threads race, both end up using the first entry stored.
         */
        static Metadata store(final int param, final Object value, final LinkageError error) {
            Metadata.cache.compareAndSet(param, null, new Metadata(value, error));
            return Metadata.cache.get(param);
        }

        /**
         * Rethrows the stored error on every access, so a failed link fails the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type). The result must be a CallSite
         * whose target type equals the requested type at param[2]. Errors pass through unchanged,
         * and other throwables become BootstrapMethodError.
         */
        static Object bootstrapSite(final MethodHandle bootstrap, final Object... param) {
            try {
                final Object value = bootstrap.invokeWithArguments(param);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(param[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires the handle to take a Lookup first and at least two parameters. It then calls
         * the handle and passes the result through an identity handle of the class at param[2],
         * which casts the value to that class.
         */
        static Object bootstrapConstant(final MethodHandle bootstrap, final Object... param) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) param[2]).invoke(bootstrap.invokeWithArguments(param));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Keeps a cause that is already a LinkageError. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts and anything
         * else to IncompatibleClassChangeError. The cause attached is the original's cause, or the
         * exception itself when it has none.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                err = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(error.getMessage());
            }
            err.initCause((error.getCause() == null) ? error : error.getCause());
            return err;
        }

        /**
         * The unchecked cast to T lets any Throwable leave without a throws clause, and the
         * declared RuntimeException return value is never produced.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
