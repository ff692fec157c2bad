/*
 * Starts the standalone server by loading libraries through a LibraryLoader and then constructing
 * StandAloneCore with a StandaloneType. The static initializer fills lookup tables of integers,
 * decoded strings and classes, and the later steps index every array through those integers. Each
 * outgoing call goes through a call site that the private bootstrap method resolves from an
 * encoded entry, and Linkage caches the result per slot so that each site is linked once. If
 * loading fails, a stored message and the exception are reported through two more such call sites,
 * and main returns without starting the core.
 */
package net.galrevik.bootstrap;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.StandAloneCore;
import net.galrevik.serverapi.enums.StandaloneType;
import net.galrevik.serverapi.utils.common.LibraryLoader;

public class RestAPIBootstrap {

    /**
     * Six decoded strings: index 0 is main's failure message, index 1 is the separator for
     * bootstrap entries, and indices 2 to 5 are copied into bootstrapStrings.
     */
    private static String[] strings;
    private static Class[] classes;
    private static int[] ints;
    /**
     * Encoded call-site entries, chosen by the numeric call-site name that bootstrap parses.
     */
    private static String[] bootstrapStrings;

    static {
        // The order matters: initStrings and initBootstrapStrings index through ints, and
        // initBootstrapStrings copies values that initStrings must already have set.
        initInts();
        initStrings();
        initBootstrapStrings();
    }

    /**
     * Hashes s2 to build the key, Base64-decodes s, and decrypts it. Any failure prints the stack
     * trace and yields null.
     */
    private static String decrypt(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // ints[3] is 2, which is Cipher.DECRYPT_MODE.
            instance.init(RestAPIBootstrap.ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // ints[6] is 6, so slots 0 to 5 are all filled below.
        strings = new String[RestAPIBootstrap.ints[6]];
        RestAPIBootstrap.strings[RestAPIBootstrap.ints[0]] = decodeXor("", "");
        RestAPIBootstrap.strings[RestAPIBootstrap.ints[1]] = decrypt("","");
        RestAPIBootstrap.strings[RestAPIBootstrap.ints[3]] = decodeXor("", "");
        RestAPIBootstrap.strings[RestAPIBootstrap.ints[2]] = decodeXor("", "");
        RestAPIBootstrap.strings[RestAPIBootstrap.ints[4]] = decrypt("", "");
        RestAPIBootstrap.strings[RestAPIBootstrap.ints[5]] = decodeXor("", "");
    }

    /**
     * Produces the table {0, 1, 3, 2, 4, 5, 6}. For slot 0, the left part is 0x11^0x22^0x20 = 19
     * and the right part is 165^182^-1 = 19^-1 = -20, so 19 & -20 = 0. Slot 4 is 153 ^ 157 = 4.
     */
    private static void initInts() {
        (ints = new int[7])[0] = (0x11 ^ 0x22 ^ (0xB9 ^ 0x99)) & (131 + 82 - 186 + 138 ^ 100 + 7 - -35 + 40 ^ -" ".length());
        RestAPIBootstrap.ints[1] = " ".length();
        RestAPIBootstrap.ints[2] = "   ".length();
        RestAPIBootstrap.ints[3] = "  ".length();
        RestAPIBootstrap.ints[4] = (109 + 98 - 67 + 13 ^ 47 + 97 - 134 + 147);
        RestAPIBootstrap.ints[5] = (0x2D ^ 0x28);
        RestAPIBootstrap.ints[6] = (7 ^ 1);
    }

    /**
     * Base64-decodes s and XORs each character with the key character at the same position,
     * wrapping around the key. With a 3-character key, the character at index 4 uses key[1].
     */
    private static String decodeXor(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = RestAPIBootstrap.ints[0];
        for (final char c : s.toCharArray()) {
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static void initBootstrapStrings() {
        // ints[4] is 4, so indices 0 to 3 receive strings[5], strings[4], strings[3] and
        // strings[2] in turn.
        bootstrapStrings = new String[RestAPIBootstrap.ints[4]];
        RestAPIBootstrap.bootstrapStrings[RestAPIBootstrap.ints[2]] = RestAPIBootstrap.strings[RestAPIBootstrap.ints[3]];
        RestAPIBootstrap.bootstrapStrings[RestAPIBootstrap.ints[3]] = RestAPIBootstrap.strings[RestAPIBootstrap.ints[2]];
        RestAPIBootstrap.bootstrapStrings[RestAPIBootstrap.ints[1]] = RestAPIBootstrap.strings[RestAPIBootstrap.ints[4]];
        RestAPIBootstrap.bootstrapStrings[RestAPIBootstrap.ints[0]] = RestAPIBootstrap.strings[RestAPIBootstrap.ints[5]];
        // Field-kind entries name their field type as an index into this one-element array.
        classes = new Class[RestAPIBootstrap.ints[1]];
        RestAPIBootstrap.classes[RestAPIBootstrap.ints[0]] = StandaloneType.class;
    }

    // Resolves a call site from an encoded "owner, name, kind, descriptor" entry.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an index into bootstrapStrings. The entry splits on
            // strings[1] into owner class, member name, kind field and, last, either a descriptor
            // or a class index.
            final String[] split = RestAPIBootstrap.bootstrapStrings[Integer.parseInt(s)].split(RestAPIBootstrap.strings[RestAPIBootstrap.ints[1]]);
            final Class<?> forName = Class.forName(split[RestAPIBootstrap.ints[0]]);
            final String s2 = split[RestAPIBootstrap.ints[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind field matters. A length of 0 or 1 selects a static
            // method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
            // setter, and any greater length a static setter.
            final int length = split[RestAPIBootstrap.ints[2]].length();
            if (length <= RestAPIBootstrap.ints[3]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible to that loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[RestAPIBootstrap.ints[3]], RestAPIBootstrap.class.getClassLoader());
                if (length == RestAPIBootstrap.ints[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            } else {
                // The fourth field is a decimal index into classes, and only index 0 is set.
                final Class clazz = RestAPIBootstrap.classes[Integer.parseInt(split[RestAPIBootstrap.ints[3]])];
                if (length == RestAPIBootstrap.ints[2]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                } else if (length == RestAPIBootstrap.ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                } else if (length == RestAPIBootstrap.ints[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // A constant site fixes the target, so the cached Linkage entry never needs relinking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null makes createCallSite's instanceof check fail, so the caller sees a
            // BootstrapMethodError instead of this exception.
            ex.printStackTrace();
            return null;
        }
    }

    public static void main(final String[] array) {
        try {
            // Any Exception from loading, including a checked one rethrown by start, is reported
            // through the message and exception sites, and main returns without starting the core.
            // Errors are not caught here.
            start(new LibraryLoader());
        } catch (Exception ex) {
            printMessage(RestAPIBootstrap.strings[RestAPIBootstrap.ints[0]]);
            printException(ex);
            return;
        }
        // Runs only after loading succeeds.
        new StandAloneCore(RestAPIBootstrap.getStandaloneType());
    }

    /**
     * Uses slot 0, with a site typed (LibraryLoader)void.
     */
    private static void start(final LibraryLoader libraryLoader) {
        Linkage linked = Linkage.cells.get(RestAPIBootstrap.ints[0]);
        if (linked == null) {
            try {
                // BootstrapMethodError is a LinkageError, so a failed link is stored and every
                // later call rethrows that same error.
                linked = Linkage.store(RestAPIBootstrap.ints[0], Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", loadType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.store(RestAPIBootstrap.ints[0], null, linkageError);
            }
        }
        // invokeExact needs the call's static type to match loadType exactly. A Throwable from the
        // target is rethrown unchanged and unchecked.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(libraryLoader);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Uses slot 1 and finds a static method on this class whose type is (Lookup, String,
     * MethodType)CallSite, the shape of bootstrap.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(RestAPIBootstrap.ints[1]);
        if (linked == null) {
            try {
                linked = Linkage.store(RestAPIBootstrap.ints[1], MethodHandles.lookup().findStatic(RestAPIBootstrap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // A reflective failure is converted to the matching LinkageError and cached like
                // any other link failure.
                linked = Linkage.store(RestAPIBootstrap.ints[1], null, Linkage.toLinkageError(ex));
            } catch (LinkageError linkageError) {
                linked = Linkage.store(RestAPIBootstrap.ints[1], null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // ints[2] is 3, and the three slots are filled through ints[0], ints[1] and ints[3], that
        // is 0, 1 and 2.
        final Class<?>[] array = new Class[RestAPIBootstrap.ints[2]];
        array[RestAPIBootstrap.ints[0]] = MethodHandles.Lookup.class;
        array[RestAPIBootstrap.ints[1]] = String.class;
        array[RestAPIBootstrap.ints[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType loadType() {
        final Class<?>[] array = new Class[RestAPIBootstrap.ints[1]];
        array[RestAPIBootstrap.ints[0]] = LibraryLoader.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Uses slot 3, with a site typed (String)void.
     */
    private static void printMessage(final String s) {
        Linkage linked = Linkage.cells.get(RestAPIBootstrap.ints[3]);
        if (linked == null) {
            try {
                linked = Linkage.store(RestAPIBootstrap.ints[3], Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.store(RestAPIBootstrap.ints[3], null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType messageType() {
        final Class<?>[] array = new Class[RestAPIBootstrap.ints[1]];
        array[RestAPIBootstrap.ints[0]] = String.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Uses slot 2, with a site typed (Exception)void, matching the static type of the argument.
     */
    private static void printException(final Exception ex) {
        Linkage linked = Linkage.cells.get(RestAPIBootstrap.ints[2]);
        if (linked == null) {
            try {
                linked = Linkage.store(RestAPIBootstrap.ints[2], Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.store(RestAPIBootstrap.ints[2], null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(ex);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType exceptionType() {
        final Class<?>[] array = new Class[RestAPIBootstrap.ints[1]];
        array[RestAPIBootstrap.ints[0]] = Exception.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Uses slot 4. The target takes no arguments and must return exactly StandaloneType for
     * invokeExact to accept the cast.
     */
    private static StandaloneType getStandaloneType() {
        Linkage linked = Linkage.cells.get(RestAPIBootstrap.ints[4]);
        if (linked == null) {
            try {
                linked = Linkage.store(RestAPIBootstrap.ints[4], Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", standaloneType()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.store(RestAPIBootstrap.ints[4], null, linkageError);
            }
        }
        try {
            return (StandaloneType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType standaloneType() {
        // ints[0] is 0, so the type has no parameters.
        return MethodType.methodType(StandaloneType.class, new Class[RestAPIBootstrap.ints[0]]);
    }

    // Caches each resolved call site (or the error it failed with) in its own slot.
    private static final class Linkage
    {
        /**
         * Slots 0 to 4 belong to start, bootstrapHandle, printException, printMessage and
         * getStandaloneType.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds either a CallSite or, for slot 1, a MethodHandle. It is null whenever error is
         * set.
         */
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(5);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps the first entry stored in a slot. When two threads race, both get
         * the winner back, and a later store never replaces a cached success or failure.
         */
        static Linkage store(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * A cached failure is rethrown on every use rather than retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are (lookup, name, type), so array[2] is the expected MethodType. The
         * result must be a CallSite whose target has exactly that type.
         */
        static Object createCallSite(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error result) {
                // Errors, including the ClassCastException's wrapper case excluded, pass through
                // unchanged. Any other throwable is wrapped in BootstrapMethodError.
                throw result;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object createConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error result) {
                throw result;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The default covers any other reflective failure. The checks below replace it for the
            // three specific exception types.
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the deepest available cause, so the original failure stays visible in stack
            // traces.
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }

        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            // T is inferred as RuntimeException at each call site, so checked throwables escape
            // without a throws clause. The RuntimeException return type lets callers write throw,
            // which ends the flow for the compiler.
            throw (T) t;
        }
    }
}
