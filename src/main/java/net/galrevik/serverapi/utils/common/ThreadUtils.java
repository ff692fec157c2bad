/*
 * Provides two static helpers, one that reports an exception when a check on the core returns
 * true, and one that returns the current thread's id; both reach their targets through lazily
 * linked call sites rather than direct calls. A static initializer first fills a table of integer
 * constants, then decodes a table of strings using those constants, then builds link descriptors
 * from the strings. Each private forwarding method resolves its call site once through a bootstrap
 * handle and caches the site, or the linkage error, in a shared atomic slot of Linkage. Every
 * later call invokes the cached site's target.
 */
package net.galrevik.serverapi.utils.common;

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

import net.galrevik.serverapi.CloudBasedCore;

public class ThreadUtils {

    /**
     * Warns if the current thread is the main thread
     */
    public static void warnOnMainThread() {
        // Returns early unless the linked check on the core returns true; getCore is resolved and
        // called first, so a linking failure in either surfaces here as an unchecked throw.
        if (!isOnMainThread(getCore())) return;
        try {
            // The exception is thrown and caught only so that it carries a stack trace of this
            // call before it is handed to reportError; it never leaves the method.
            throw new IllegalAccessException(strings[0]);
        } catch (IllegalAccessException ex) {
            reportError(ex);
        }
    }

    /**
     * @return The id of the current thread
     */
    public static long getId() {
        // Both steps go through linked call sites, so the first call pays the linking cost and
        // later calls reuse the cached sites.
        return getThreadId(currentThread());
    }

    /*
    Hide strings, ints and links
    ===========================
     */

    static {
        // Order matters: initStrings reads ints for its array size and cipher settings, and
        // initLinkData copies from strings, so reordering would read null arrays.
        initInts();
        initStrings();
        initLinkData();
    }

    /**
     * Integer constants used as array sizes, indices, the cipher mode and the key length
     * throughout the class.
     */
    private static int[] ints;

    /**
     * Decoded text: entry 0 is the warning message, entry 1 is the separator used to split link
     * descriptors, and entries 2 to 6 feed linkData.
     */
    private static String[] strings;

    /**
     * Link descriptors, indexed by the number given as a call-site name to bootstrap; each splits
     * into owner class, member name, kind token and a method descriptor or type index.
     */
    private static String[] linkData;

    /**
     * Field types, looked up by index when a descriptor names a field access instead of a method.
     */
    private static Class[] linkClasses;

    private static void initInts() {
        ints = new int[9];
        ints[0] = (0xB8 ^ 0x9F ^ (0x16 ^ 0x37)) & (0x6C ^ 6 ^ (0xd1 ^ 0xbd) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x49 ^ 0x4D;
        ints[5] = 128 + 172 - 298 + 192 ^ 194 + 96 - 128 + 37;
        ints[6] = 0x71 ^ 0x77;
        ints[7] = 0x15 ^ 0x12;
        ints[8] = 0x44 ^ 0x4C;
    }

    private static void initStrings() {
        // The array length comes from ints[7], so every index written below must stay under it.
        strings = new String[ints[7]];
        strings[0] = decryptHashed("","");
        strings[1] = decodeXor("","");
        strings[2] = decodeXor("","");
        strings[3] = decryptDesTruncated("","");
        strings[4] = decryptHashed("","");
        strings[5] = decryptDesTruncated("","");
        strings[6] = decryptDesTruncated("","");
    }

    /**
     * Hashes the key with the named digest and uses the whole digest as the secret key. It then
     * runs the cipher in the mode from ints[3] over the Base64-decoded input and reads the output
     * as UTF-8. Any failure, such as an unknown algorithm or bad padding, is printed and turned
     * into null, so callers receive null instead of an exception.
     */
    private static String decryptHashed(final String obj, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptHashed, except the digest is cut to ints[8] bytes for a DES key;
     * Arrays.copyOf would pad with zeros if the digest were shorter. Failures print and return
     * null.
     */
    private static String decryptDesTruncated(final String obj, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            final Cipher instance2 = Cipher.getInstance("DES");
            instance2.init(ints[3], secretKeySpec);
            return new String(instance2.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key character picked by
     * a counter that advances with the position and wraps at the key length, so a three-character
     * key repeats every three characters.
     */
    private static String decodeXor(final String obj, final String key) {
        final String s = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray2 = key.toCharArray();
        int n = ints[0];
        final char[] charArray3 = s.toCharArray();
        final int length = charArray3.length;
        int n2 = ints[0];
        while (n2 < length) {
            sb.append((char) (charArray3[n2] ^ charArray2[n % charArray2.length]));
            ++n;
            ++n2;
        }
        return String.valueOf(sb);
    }

    private static void initLinkData() {
        // The slot order here is the order bootstrap expects: a call site named with a number
        // reads the descriptor at that index.
        linkData = new String[ints[5]];
        linkData[1] = strings[2];
        linkData[3] = strings[3];
        linkData[2] = strings[4];
        linkData[0] = strings[5];
        linkData[4] = strings[6];
        // Sized from ints[0]; bootstrap reads this array only for field-access descriptors.
        linkClasses = new Class[ints[0]];
    }

    // Resolves the link entry at the given index into a constant call site (method or field access)
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name must be a decimal index into linkData; a non-numeric name or an
            // out-of-range index is caught below and yields null.
            final String[] split = linkData[Integer.parseInt(s)].split(strings[1]);
            final Class<?> forName = Class.forName(split[ints[0]]);
            final String s2 = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of the kind token picks the lookup. A length of ints[3] means an instance
            // method and a shorter one a static method. Longer tokens mean a field access, and the
            // fourth part is then an index into linkClasses instead of a method descriptor.
            final int length = split[ints[2]].length();
            if (length <= ints[3]) {
                // The descriptor is parsed with this class's loader, so every type it names must
                // be visible from that loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ints[3]], ThreadUtils.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            } else {
                final Class forName2 = linkClasses[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(forName, s2, forName2);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, forName2);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(forName, s2, forName2);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s2, forName2);
                }
            }
            // A ConstantCallSite fixes its target, so the site never needs relinking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On failure, null is returned; Linkage.site then rejects the null as not a CallSite
            // and raises BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static boolean isOnMainThread(final CloudBasedCore cloudBasedCore) {
        // Slot 0 caches this call site; the first caller resolves it, and Linkage.keep settles any
        // race so that all callers use the same stored result.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isOnMainThreadType()), null);
            } catch (LinkageError linkageError) {
                // A linking failure is cached as well, so every later call rethrows the same error
                // instead of retrying.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs a target type of exactly (CloudBasedCore)boolean, which
            // Linkage.site already checked against isOnMainThreadType.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable t) {
            // Linkage.pass rethrows any throwable, checked ones included, without wrapping; the
            // throw keyword here only satisfies the compiler.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to a static method of this class with the bootstrap signature;
        // slots 0 and 2 to 5 all link through it.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ThreadUtils.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup exceptions are turned into the matching LinkageError so they
                // can be cached and rethrown like other link failures.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the (Lookup, String, MethodType)CallSite signature that bootstrap declares.
     */
    private static MethodType bootstrapType() {
        final Class<CallSite> rtype = CallSite.class;
        final Class<?>[] array = new Class<?>[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(rtype, array);
    }

    private static MethodType isOnMainThreadType() {
        return MethodType.methodType(Boolean.TYPE, CloudBasedCore.class);
    }

    private static CloudBasedCore getCore() {
        // Same caching pattern as isOnMainThread, using slot 2 and a target that takes no
        // arguments and returns CloudBasedCore.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getCoreType() {
        final Class<CloudBasedCore> rtype = CloudBasedCore.class;
        final Class<?>[] array = new Class<?>[0];
        return MethodType.methodType(rtype, array);
    }

    private static void reportError(final IllegalAccessException exception) {
        // Slot 3 holds the site for this method; its expected type comes from reportErrorType.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", reportErrorType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        // The call has no result, but invokeExact still requires a target type of exactly
        // (IllegalAccessException)void.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(exception);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType reportErrorType() {
        return MethodType.methodType(Void.TYPE, IllegalAccessException.class);
    }

    private static long getThreadId(final Thread thread) {
        // Slot 4 holds the site for this method, typed (Thread)long by threadIdType.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", threadIdType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(thread);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType threadIdType() {
        final Class<Long> rtype = Long.TYPE;
        final Class<?>[] array = new Class<?>[1];
        array[0] = Thread.class;
        return MethodType.methodType(rtype, array);
    }

    private static Thread currentThread() {
        // Slot 5 holds the site for this method, typed ()Thread by currentThreadType.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", currentThreadType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Thread) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType currentThreadType() {
        final Class<Thread> rtype = Thread.class;
        final Class<?>[] array = new Class<?>[0];
        return MethodType.methodType(rtype, array);
    }

    /**
     * Holds one link result per slot; the callers here always store either a value or the error
     * raised while linking, never both.
     */
    private static final class Linkage {
        final Object value;

        final LinkageError error;

        static final AtomicReferenceArray<Linkage> cells;

        static {
            // Six slots, indexed 0 to 5, one for each forwarding method and one for the bootstrap
            // handle.
            cells = new AtomicReferenceArray<Linkage>(6);
        }

        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet stores only into an empty slot, so when two threads link at once the
            // first stored Linkage wins, and both get it back from the read that follows.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is rethrown on every access.
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the expected MethodType passed by the caller; a site of any other
                // type is rejected here, so later invokeExact calls cannot fail on type.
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

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a handle taking at least two parameters with a Lookup first; its result
                // is then passed through an identity handle of the class in array[2], which casts
                // it to that class.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // error, with each later check overriding the IncompatibleClassChangeError default.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is set to the original cause when there is one, else to the exception
            // itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to T lets a checked throwable escape without being declared; the
         * declared return type only lets callers write throw Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
