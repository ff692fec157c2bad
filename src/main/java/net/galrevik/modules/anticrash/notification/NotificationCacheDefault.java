/*
 * Keeps ExploitData entries keyed by UUID in a cache that each instance builds from a builder, the
 * number 10 and a TimeUnit, and exposes add, find and remove over it. Every cache operation and
 * every builder step goes through a small static wrapper that, on first use, calls the bootstrap
 * method to resolve a member described by the decoded string table, then stores the resulting call
 * site in one Linkage cell for reuse. The static initializer fills the integer constants, then the
 * decoded strings, then the bootstrap table, because each step indexes the arrays filled before
 * it; all of this finishes before any instance field is built.
 */
package net.galrevik.modules.anticrash.notification;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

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
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.anticrash.utils.ExploitData;

public class NotificationCacheDefault implements NotificationCache {

    /**
     * Arguments are evaluated left to right, so newBuilder and expiryUnit run before withExpiry,
     * whose result then goes to buildCache; each of these links its own call site on the first
     * construction and reuses it afterwards.
     */
    public final Cache<UUID, ExploitData> hackers = buildCache(withExpiry(newBuilder(), 10, expiryUnit()));

    /**
     * Index constants used throughout for array sizes, slots and comparisons; every other static
     * table is read only through these entries.
     */
    private static int[] intConstants;
    private static Class[] classes;
    private static String[] decodedStrings;
    /**
     * Each entry is one encoded member reference, split by the separator string into class name,
     * member name, a kind string and a descriptor or class index.
     */
    private static String[] bootstrapData;

    static {
        // Order matters: initDecodedStrings and initBootstrapData both index intConstants, and
        // initBootstrapData also reads decodedStrings, so reordering these calls would make them
        // index arrays that are still null.
        initIntConstants();
        initDecodedStrings();
        initBootstrapData();
    }

    @Override
    public ExploitData findCache(UUID uniqueID) {
        // Two linked calls: cell 6 maps this instance to a Cache, then cell 5 applies a (Cache,
        // Object) to Object handle to that cache and the id.
        return (ExploitData) getEntry(cacheForLookup(this), uniqueID);
    }

    private static void initBootstrapData() {
        // Copies decoded strings into bootstrap slots in a permuted order, so a bootstrap index
        // string does not match the decoded string's own slot.
        bootstrapData = new String[intConstants[6]];
        bootstrapData[intConstants[7]] = decodedStrings[intConstants[1]];
        bootstrapData[intConstants[3]] = decodedStrings[intConstants[3]];
        bootstrapData[intConstants[8]] = decodedStrings[intConstants[2]];
        bootstrapData[intConstants[5]] = decodedStrings[intConstants[4]];
        bootstrapData[intConstants[2]] = decodedStrings[intConstants[5]];
        bootstrapData[intConstants[4]] = decodedStrings[intConstants[8]];
        bootstrapData[intConstants[1]] = decodedStrings[intConstants[7]];
        bootstrapData[intConstants[0]] = decodedStrings[intConstants[6]];
        // Field types cannot be written as method descriptors, so field references carry an index
        // into this array instead.
        classes = new Class[intConstants[3]];
        classes[intConstants[0]] = TimeUnit.class;
        classes[intConstants[1]] = Cache.class;
    }

    // Resolves an encoded member reference (class, name, kind, descriptor) into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Resolution always reads the index string passed as the call-site name, not the
            // MethodType argument; the MethodType is checked only afterwards, by Linkage.site.
            String[] split = bootstrapData[Integer.parseInt(index)].split(decodedStrings[intConstants[0]]);
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind field is used: it picks method versus field access and
            // then which of the virtual, static, getter or setter lookups applies.
            int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // For method kinds the fourth field is a JVM method descriptor, resolved with this
                // class's loader so the referenced classes load from the same place.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], NotificationCacheDefault.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                    " ".length();
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                    "  ".length();
                }
            } else {
                // For field kinds the fourth field is a decimal index into classes rather than a
                // descriptor.
                Class fieldType = classes[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, fieldType);
                    "   ".length();
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, fieldType);
                    "    ".length();
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, fieldType);
                    "     ".length();
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good, so a resolved member cannot be swapped
            // later.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning null here makes Linkage.site throw ClassCastException, which it wraps in a
            // BootstrapMethodError that the caller then stores in its cell.
            return null;
        }
    }

    private static void initIntConstants() {
        intConstants = new int[10];
        intConstants[0] = (2 ^ 0x36) & ~(0x17 ^ 0x23);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x59 ^ 0x5f ^ "  ".length();
        intConstants[5] = 0x24 ^ 3 ^ (0x6c ^ 0x4e);
        intConstants[6] = 0x57 ^ 0x5f;
        intConstants[7] = 47 + 119 - 73 + 92 ^ 186 + 183 - 208 + 29;
        intConstants[8] = 1 ^ 7;
        intConstants[9] = 50 + 129 - 137 + 148 ^ 86 + 138 - 162 + 121;
    }

    /**
     * Hashes the key with MessageDigest, uses the whole digest as the secret key, Base64-decodes
     * the input and decrypts it as UTF-8 text; any failure prints the stack trace and yields null,
     * which then sits in decodedStrings.
     */
    private static String decryptWithDigestKey(String input, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            // The first argument of Cipher.init is the operation mode, taken from the constant
            // table like every other number here.
            instance.init(intConstants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void removeCache(UUID uniqueID) {
        // Looks up the cache through cell 8 and removes the entry through cell 7, each linked on
        // its first use.
        removeEntry(cacheForRemoval(this), uniqueID);
    }

    /**
     * Base64-decodes the input, then XORs each character with a key character; the key position
     * and the input position start from the same constant and advance together, so with a
     * three-character key the key repeats after every third character.
     */
    private static String xorDecode(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = intConstants[0];
        final char[] charArray2 = input.toCharArray();
        final int length = charArray2.length;
        int i = intConstants[0];
        while (i < length) {
            sb.append((char) (charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }

    @Override
    public void addCache(UUID uniqueID, ExploitData exp) {
        // Looks up the cache through cell 10 and stores the pair through cell 9; the id and data
        // are passed as Object to match the linked (Cache, Object, Object) type.
        putEntry(cacheForInsertion(this), uniqueID, exp);
    }

    private static String decryptDes(String input, String key) {
        try {
            // Arrays.copyOf fits the digest to the constant's byte length, cutting a longer digest
            // and padding a shorter one with zero bytes, because DES needs a key of fixed size.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            instance.init(intConstants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initDecodedStrings() {
        // Each slot is filled by one of the three decoders; a decoder that fails leaves null in
        // its slot, and a null separator or entry then fails inside bootstrap.
        decodedStrings = new String[intConstants[9]];
        decodedStrings[intConstants[0]] = decryptWithDigestKey("",
                "");
        decodedStrings[intConstants[1]] = xorDecode("",
                "");
        decodedStrings[intConstants[3]] = xorDecode("",
                "");
        decodedStrings[intConstants[2]] = xorDecode("",
                "");
        decodedStrings[intConstants[4]] = decryptDes("",
                "");
        decodedStrings[intConstants[5]] = xorDecode("",
                "");
        decodedStrings[intConstants[8]] = decryptDes("",
                "");
        decodedStrings[intConstants[7]] = xorDecode("",
                "");
        decodedStrings[intConstants[6]] = decryptDes("",
                "");
    }

    private static Cache buildCache(final CacheBuilder cacheBuilder) {
        // A cell is filled at most once: a later call that finds it set skips linking, and a
        // stored error is thrown again by get without another linking attempt.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildCacheType()), null);
            } catch (LinkageError linkageError) {
                // BootstrapMethodError, the error Linkage.site raises, is itself a LinkageError,
                // so failed bootstrapping ends up stored here.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact takes its symbolic type from the argument types and the cast, so the
            // (Cache) cast and the CacheBuilder argument must match buildCacheType exactly or the
            // call throws WrongMethodTypeException.
            return (Cache) ((CallSite) linkage.get()).getTarget().invokeExact(cacheBuilder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Resolves a static method of this class with the bootstrap signature; every other
                // cell links through this shared handle.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(NotificationCacheDefault.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective exceptions are converted to a LinkageError so the cell can hold them
                // like any other linking failure.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType buildCacheType() {
        Class<?>[] parameters = {CacheBuilder.class};
        return MethodType.methodType(Cache.class, parameters);
    }

    private static CacheBuilder withExpiry(final CacheBuilder cacheBuilder, final long n, final TimeUnit timeUnit) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", withExpiryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The long parameter must stay a primitive long, since withExpiryType declares
            // Long.TYPE and invokeExact does not box.
            return (CacheBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(cacheBuilder, n, timeUnit);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType withExpiryType() {
        Class<?>[] parameters = {CacheBuilder.class, Long.TYPE, TimeUnit.class};
        return MethodType.methodType(CacheBuilder.class, parameters);
    }

    private static CacheBuilder newBuilder() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newBuilderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (CacheBuilder) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType newBuilderType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CacheBuilder.class, parameters);
    }

    private static TimeUnit expiryUnit() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", expiryUnitType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (TimeUnit) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType expiryUnitType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(TimeUnit.class, parameters);
    }

    private static Object getEntry(final Cache cache, final Object o) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getEntryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            // The (Object) cast is required: without it the call's return type would be void and
            // no longer match getEntryType.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(cache, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getEntryType() {
        Class<?>[] parameters = {Cache.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static Cache cacheForLookup(final NotificationCacheDefault notificationCacheDefault) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hackersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (Cache) ((CallSite) linkage.get()).getTarget().invokeExact(notificationCacheDefault);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 6, 8 and 10; each still links its own call site, so the three lookups
     * resolve independently.
     */
    private static MethodType hackersType() {
        Class<?>[] parameters = {NotificationCacheDefault.class};
        return MethodType.methodType(Cache.class, parameters);
    }

    private static void removeEntry(final Cache cache, final Object o) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", removeEntryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cache, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType removeEntryType() {
        Class<?>[] parameters = {Cache.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static Cache cacheForRemoval(final NotificationCacheDefault notificationCacheDefault) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hackersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Cache) ((CallSite) linkage.get()).getTarget().invokeExact(notificationCacheDefault);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void putEntry(final Cache cache, final Object o, final Object o2) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putEntryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cache, o, o2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType putEntryType() {
        Class<?>[] parameters = {Cache.class, Object.class, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static Cache cacheForInsertion(final NotificationCacheDefault notificationCacheDefault) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hackersType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (Cache) ((CallSite) linkage.get()).getTarget().invokeExact(notificationCacheDefault);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Lazily linked call sites, one cell per invocation site; a linkage failure is cached and rethrown
    private static final class Linkage {

        /**
         * Eleven cells, one for each index from 0 to 10 used by the wrappers above; a new wrapper
         * needs a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet keeps the first stored result, and reading the cell back means threads
            // racing to link all use that same Linkage.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type), then checks that the result is a
         * CallSite whose target type equals the requested type in array[2]; Errors pass through
         * unchanged and every other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup, invokes it, and
         * passes the result through an identity handle of the class in array[2], which checks and
         * casts the value to that class.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the matching error type is chosen,
         * with IncompatibleClassChangeError as the fallback, and the cause is set to the original
         * cause or, if none, to the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                err = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ex.getMessage());
            }
            err.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return err;
        }

        /**
         * The unchecked cast to T is erased, so any throwable, checked ones included, is rethrown
         * unchanged; the declared return type lets callers write throw pass(t), though it never
         * returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
