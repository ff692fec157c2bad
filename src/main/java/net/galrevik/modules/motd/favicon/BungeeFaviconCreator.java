/*
 * Turns a BufferedImage into a Favicon by invoking a member that is looked up at runtime from a
 * decoded text description rather than called directly. The static initializer fills small integer
 * constants, decodes two Base64 ciphertexts with DES and Blowfish into strings, and copies one of
 * them into names, so it must run before any lookup. On the first create call, createFavicon gets
 * a handle to bootstrap, which parses that description and builds a ConstantCallSite. Linkage
 * keeps the handle and the call site, or the LinkageError raised while building either, in a
 * two-slot atomic array so later calls reuse them.
 */
package net.galrevik.modules.motd.favicon;

import java.awt.image.BufferedImage;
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

import net.md_5.bungee.api.Favicon;

public class BungeeFaviconCreator implements IFavIconCreator {
    private static int[] constants;
    private static String[] strings;
    private static String[] names;
    private static Class[] types;

    @Override
    public Object create(java.awt.image.BufferedImage image) {
        // Returns the Favicon as a plain Object so callers of the interface need no Favicon type.
        return createFavicon(image);
    }

    // Resolves the call site for member "0" once and invokes it with the image.
    private static Favicon createFavicon(java.awt.image.BufferedImage image) {
        // Slot 0 holds the call site. Two threads may both find it null and both bootstrap, but
        // keep stores only the first result, and each thread continues with the stored one.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", faviconType()), null);
            } catch (LinkageError error) {
                // The failure is cached, so every later call rethrows the same LinkageError from
                // get instead of retrying the lookup.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type to match exactly (BufferedImage)Favicon. site
            // has already checked this against faviconType, and the cast on the result keeps the
            // call shape exact.
            return (Favicon) ((CallSite) linkage.get()).getTarget().invokeExact(image);
        } catch (Throwable throwable) {
            // Any throwable from the target, checked or not, leaves this method unwrapped.
            throw Linkage.pass(throwable);
        }
    }

    private static void initConstants() {
        // The string lengths give 1 for index 1, 3 for index 2 and 2 for index 3. The XOR
        // expressions work out to 0, 4, 5 and 8. Index 0 is used as the first array slot
        // throughout.
        constants = new int[7];
        BungeeFaviconCreator.constants[0] = (0xe2 ^ 0x81 ^ (0xfc ^ 0x8f)) & ((0x2f ^ 3) & ~(0xa6 ^ 0x8a) ^ (0x69 ^ 0x79) ^ -" ".length());
        BungeeFaviconCreator.constants[1] = " ".length();
        BungeeFaviconCreator.constants[2] = "   ".length();
        BungeeFaviconCreator.constants[3] = "  ".length();
        BungeeFaviconCreator.constants[4] = 0x5e ^ 0x66 ^ (0x55 ^ 0x69);
        BungeeFaviconCreator.constants[5] = 0x1c ^ 0x19;
        BungeeFaviconCreator.constants[6] = 0x80 ^ 0x88;
    }

    private static void initStrings() {
        // Two entries: slot 0 holds the separator used to split member descriptions, and slot 1
        // holds the description itself.
        strings = new String[constants[3]];
        BungeeFaviconCreator.strings[constants[0]] = decryptBlowfish("gwzpRorUZMw=", "TrUMa");
        // A failed decryption leaves null here, and the later split or lookup in bootstrap then
        // fails.
        BungeeFaviconCreator.strings[constants[1]] = decryptDes("vCZH4nMtkTW4yZxI6Dp1/iQOnj+4WFeENZuh+1/gWmJkTdPy9yX2uY5yu4ue2/B/m26oKn0e/0O19ZBpMAF4+6A7bogbSnOX8ZErlfTlzs2tpyKKCYa10duJe2iqAYFVUcet6+8lhUk=", "mBzQB");
    }

    private static void initNames() {
        // Holds one description, reached through the call-site name "0", which bootstrap parses as
        // an index.
        names = new String[constants[1]];
        BungeeFaviconCreator.names[constants[0]] = strings[constants[1]];
        // An empty array, so only method descriptions can be resolved. A field description would
        // index past its end.
        BungeeFaviconCreator.types = new Class[constants[0]];
    }

    static {
        // Order matters: strings index through constants, and names reads from strings.
        BungeeFaviconCreator.initConstants();
        BungeeFaviconCreator.initStrings();
        BungeeFaviconCreator.initNames();
    }

    // Builds a call site from an encoded member description: owner, name, kind and descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        int kind;
        try {
            Class owner;
            String[] parts;
            MethodHandle methodHandle;
            block5:
            {
                methodHandle = null;
                // Parts are [owner class, member name, kind marker, descriptor or type index].
                // Only the length of the kind marker is read.
                parts = names[Integer.parseInt(index)].split(strings[constants[0]]);
                owner = Class.forName(parts[constants[0]]);
                String memberName = parts[constants[1]];
                // A kind length of 2 gives findVirtual, and 0 or 1 gives findStatic. Greater
                // lengths select field access: 3 gives a getter, 4 a static getter, 5 a setter,
                // and anything longer a static setter.
                if ((kind = parts[constants[2]].length()) <= constants[3]) {
                    // The descriptor is parsed with this class's loader, so types named in it must
                    // be visible to that loader.
                    MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], BungeeFaviconCreator.class.getClassLoader());
                    if (kind == constants[3]) {
                        methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                        break block5;
                    }
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                    break block5;
                }
                Class fieldType = types[Integer.parseInt(parts[constants[3]])];
                if (kind == constants[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static MethodType faviconType() {
        Class<?>[] parameters = new Class<?>[]{BufferedImage.class};
        return MethodType.methodType(Favicon.class, parameters);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // DES takes an 8-byte key, so the 16-byte MD5 digest of the key text is cut to its
            // first constants[6] = 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            // A bare "DES" name uses the provider's default mode and padding, which must match how
            // the text was encrypted.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String encrypted, String key) {
        try {
            // Blowfish accepts the full 16-byte MD5 digest as its key, so no truncation is needed.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters exactly, or findStatic in bootstrapHandle fails with
        // NoSuchMethodException.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // Slot 1 caches the bootstrap handle separately from the call site in slot 0.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(BungeeFaviconCreator.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective lookup failures are turned into the matching LinkageError so that
                // they fit the cache's single error type.
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    // Caches a resolved value or the linkage error raised while resolving it.
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<Linkage> cells;

        static {
            cells = new AtomicReferenceArray<Linkage>(2);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast to T is erased, so any throwable passes through even though no
            // checked exception is declared. The return type lets callers write throw pass(...).
            throw (T) throwable;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A target of another type would make
                // invokeExact fail later, so the mismatch is reported here.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap that takes a Lookup first and at least two parameters. It
                // passes the result through an identity handle of the requested class, which casts
                // it or throws.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
                Object result = bootstrap.invokeWithArguments(arguments);
                return identity.invoke(result);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first stored Linkage wins. Reading the slot back gives every caller the
            // same cached value or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A cause that is already a LinkageError is returned as is, with no wrapper.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The later checks replace it with a
            // more specific error for access, method or field failures.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            if (exception.getCause() == null) {
                error.initCause(exception);
            } else {
                error.initCause(exception.getCause());
            }
            return error;
        }
    }

}
