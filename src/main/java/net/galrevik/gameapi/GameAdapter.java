/*
 * Holds a GameAPI for subclasses and exposes it through getGameAPI, which gets its value from a
 * method handle linked on first call instead of reading the field directly. The static initializer
 * fills the integer constants, decrypts two strings and builds the one-entry site table, in that
 * order, because each step reads arrays the step before filled. resolveGameAPI asks
 * bootstrapHandle for the bootstrap method and runs it through Linkage.site to get a
 * ConstantCallSite. It caches that site, or the failure, in Linkage.cells so later calls reuse it.
 * Both cache slots are set by compare-and-set, so concurrent first calls share one result.
 */
package net.galrevik.gameapi;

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

public abstract class GameAdapter<T> {

    /**
     * Small indices computed at class init: entries 0 to 5 hold 0, 1, 3, 2, 4 and 5, and almost
     * every array index and mode value in the class is read from here.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter sites, indexed by the number in the fourth descriptor
     * part.
     */
    private static Class[] classConstants;
    /**
     * Site descriptors indexed by the site number passed to bootstrap; only index 0 is filled.
     */
    private static String[] decodedStrings;
    /**
     * Decrypted strings: entry 0 is the separator that splits a descriptor, entry 1 the descriptor
     * copied into decodedStrings.
     */
    private static String[] encodedStrings;
    public final GameAPI gameAPI;

    public GameAdapter(GameAPI gameAPI) {
        this.gameAPI = gameAPI;
    }

    private static void initDecodedStrings() {
        // Size is intConstants[1], which is 1, so "0" is the only valid site number.
        decodedStrings = new String[intConstants[1]];
        decodedStrings[intConstants[0]] = encodedStrings[intConstants[1]];
        classConstants = new Class[intConstants[1]];
        // Slot 0 lets a field site whose fourth part is "0" resolve its type to GameAPI.
        classConstants[intConstants[0]] = GameAPI.class;
    }

    // Bootstrap for the call sites; looked up by this exact name in bootstrapHandle().
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType siteType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Splitting on encodedStrings[0] gives the owner class, the member name, a kind marker
            // whose length picks the handle type, and either a method descriptor or a
            // classConstants index.
            String[] parts = decodedStrings[Integer.parseInt(siteIndex)].split(encodedStrings[intConstants[0]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle handle = null;
            // Only the marker's length counts: 0 or 1 is a static method, 2 a virtual method, 3 a
            // getter, 4 a static getter, 5 a setter, and anything longer a static setter.
            int kind = parts[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                // Class names in the descriptor are resolved with this class's loader, so they
                // must be visible to it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], GameAdapter.class.getClassLoader());
                if (kind == intConstants[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Field sites take their type from classConstants by index instead of parsing a
                // descriptor.
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[3]])];
                if (kind == intConstants[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A constant site keeps this target for good; Linkage.site then checks that its type
            // matches the requested type.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure is printed and turned into null, which Linkage.site rejects with a
            // ClassCastException wrapped in a BootstrapMethodError.
            return null;
        }
    }

    private static void initEncodedStrings() {
        // Two slots, since intConstants[3] is 2; a null from decryptString here makes the split in
        // bootstrap fail, so bootstrap returns null.
        encodedStrings = new String[intConstants[3]];
        encodedStrings[intConstants[0]] = decryptString("bKbXUhpEtMI=", "jCUYL");
        encodedStrings[intConstants[1]] = decryptString("yot5wYw2GitAz2ABKqxHn+/3HYKs8DnN+XxsZWIjj/ihApMdtjW1TXyirysDgP8b", "Nnhmq");
    }

    private static void initIntConstants() {
        intConstants = new int[6];
        // The terms cancel to 0: 0x8E^0x94 is 0x1A, 0x74^0x7E is 0x0A, their AND is 0x0A, and
        // 0x6D^0x67 is also 0x0A.
        intConstants[0] = (((0x8E ^ 0x94) & (0x74 ^ 0x7E)) ^ (0x6D ^ 0x67));
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        // 0x2C^0x28 is 4 and, on the next line, 0xB4^0xB1 is 5; bootstrap compares the kind length
        // with these two values.
        intConstants[4] = 0x2C ^ 0x28;
        intConstants[5] = 0xB4 ^ 0xB1;
    }

    static {
        // Order matters: decryptString and both later initializers index intConstants, and
        // initDecodedStrings copies from encodedStrings.
        initIntConstants();
        initEncodedStrings();
        initDecodedStrings();
    }

    public GameAPI getGameAPI() {
        // Returns whatever the linked handle yields for this instance; the first call links the
        // site, and a failed link is rethrown on every later call.
        return resolveGameAPI(this);
    }

    private static String decryptString(String encodedString, String salt) {
        try {
            // The key is the 16-byte MD5 digest of the UTF-8 salt; getInstance("Blowfish") uses
            // the provider's default mode and padding for that name.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(salt.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], keySpec);
            // The Base64 text is decoded first, then decrypted, and the plaintext bytes are read
            // as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static GameAPI resolveGameAPI(GameAdapter receiver) {
        // Cell 0 caches the call site for site "0"; cell 1 holds the bootstrap handle.
        Linkage linkage = Linkage.cells.get(intConstants[0]);
        if (linkage == null) {
            try {
                // Site name "0" selects decodedStrings[0]; gameAPIType, (GameAdapter)GameAPI, is
                // the type the site's target must have.
                linkage = Linkage.keep(intConstants[0], Linkage.site(GameAdapter.bootstrapHandle(), MethodHandles.lookup(), "0", GameAdapter.gameAPIType()), null);
            } catch (LinkageError linkageError) {
                // A failed link is cached too, so later calls rethrow the same error instead of
                // retrying.
                linkage = Linkage.keep(intConstants[0], null, linkageError);
            }
        }
        try {
            // invokeExact needs the GameAPI cast and the GameAdapter argument to match gameAPIType
            // exactly, or it raises WrongMethodTypeException.
            return (GameAPI) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            // pass rethrows any Throwable unchanged, checked ones included; the throw keyword only
            // satisfies the compiler, since pass never returns.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(intConstants[1]);
        if (linkage == null) {
            try {
                // Found by the name "bootstrap" and bootstrapType, so renaming bootstrap or
                // changing its signature breaks linking.
                linkage = Linkage.keep(intConstants[1], MethodHandles.lookup().findStatic(GameAdapter.class, "bootstrap", GameAdapter.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError so that it
                // can be cached and rethrown.
                linkage = Linkage.keep(intConstants[1], null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(intConstants[1], null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Three slots, because intConstants[2] is 3, filled as Lookup, String, MethodType to match
        // bootstrap's parameters.
        Class[] parameterBuffer = new Class[intConstants[2]];
        parameterBuffer[intConstants[0]] = MethodHandles.Lookup.class;
        parameterBuffer[intConstants[1]] = String.class;
        parameterBuffer[intConstants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameterBuffer);
    }

    private static MethodType gameAPIType() {
        // One parameter: the receiver the resolved target is called on.
        Class[] parameterBuffer = new Class[intConstants[1]];
        parameterBuffer[intConstants[0]] = GameAdapter.class;
        return MethodType.methodType(GameAPI.class, parameterBuffer);
    }

    /**
     * Immutable holder of either a linked value or the error from linking it, kept in the two
     * slots of cells.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            // Only the first writer for a slot wins; later callers get the stored Linkage back, so
            // racing threads all see one result.
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A stored error makes every get throw it.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals objectArray[2].
         */
        static Object site(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object made = methodHandle.invokeWithArguments(objectArray);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged; other throwables become a BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    BootstrapMethodError e = new BootstrapMethodError();
                    throw e;
                }
                return MethodHandles.identity((Class) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // Reuses a LinkageError cause when there is one; otherwise the exception class picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError as the fallback.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                e = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself.
            e.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return e;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Erasure makes the cast to T unchecked, so checked throwables leave without any
            // throws clause naming them.
            throw (T) throwable;
        }
    }

}
