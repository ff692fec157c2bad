/*
 * Produces a player-specific text by turning the given player into its proxied form, building a
 * StringBuilder from this object, converting it to a String and resolving that String for the
 * proxied player. Each of those four steps goes through a call site that is linked on first use: a
 * shared bootstrap handle is invoked with a lookup, a name and the expected MethodType, and the
 * resulting CallSite is cached in a Linkage slot before invokeExact is called on its target. Slots
 * 0 to 4 each belong to exactly one helper or to the bootstrap handle, and a linking error is
 * cached in the slot instead of being retried. The static initializer must fill constants first,
 * then encodedStrings, then strings, because each step indexes or copies from the one before.
 */
package net.galrevik.serverapi.language.text;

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

import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class ProxiedPlayerText extends PlayerText {

    @Override
    public String result(APIPlayer player) {
        // Slot 0 links this conversion; any failure while linking or running the target is
        // rethrown unchanged.
        ProxiedAPIPlayer proxiedPlayer = resolvePlayer(player);
        // Evaluated inside out: buildText(this) yields a StringBuilder, toText turns it into a
        // String, and resolveText combines that String with the proxied player.
        return resolveText(proxiedPlayer, toText(buildText(this)));
    }

    /**
     * Filled by initEncodedStrings with constants[5] entries; entry 0 is the separator that
     * bootstrap splits on, and entries 1 to 4 are copied into strings.
     */
    private static String[] encodedStrings;
    /**
     * Lookup table for bootstrap, indexed by the numeric call-site name.
     */
    private static String[] strings;
    /**
     * Field types used by bootstrap, indexed by a number taken from the entry; created with length
     * constants[0].
     */
    private static Class[] classes;

    /**
     * Small index values that every other array and slot here depends on, so they must be set
     * before anything else.
     */
    private static int[] constants;

    private static void initConstants() {
        constants = new int[6];
        // The left side is 0x4a ^ 0x07 = 0x4d, and the right side is 0x05 ^ 0x48 = 0x4d xored with
        // -1, which is ~0x4d, so the result is 0.
        constants[0] = (0xa ^ 0x40 ^ (0x8d ^ 0x8a)) & (0xa2 ^ 0xa7 ^ (0xf5 ^ 0xbd) ^ -" ".length());
        // String lengths give 1, 3 and 2 for slots 1, 2 and 3; slot 4 is 0x60 ^ 0x64 = 4.
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x60 ^ 0x64;
        // ^ binds looser than + and -, so it applies to the two sums: 193 ^ 196 = 5.
        constants[5] = (191 + 51 - 121 + 72 ^ 1 + 63 - -67 + 65);
    }

    static {
        initConstants();
        initEncodedStrings();
        initStrings();
    }

    private static void initStrings() {
        // Size 4, so indices 0 to 3. The mapping is strings[0] = encodedStrings[1], strings[2] =
        // encodedStrings[2], strings[3] = encodedStrings[3] and strings[1] = encodedStrings[4].
        strings = new String[constants[4]];
        strings[constants[0]] = encodedStrings[constants[1]];
        strings[constants[3]] = encodedStrings[constants[3]];
        strings[constants[2]] = encodedStrings[constants[2]];
        strings[constants[1]] = encodedStrings[constants[4]];
        classes = new Class[constants[0]];
    }

    private static void initEncodedStrings() {
        // Size 5. Slots 0, 2 and 4 go through decodeXor, and slots 1 and 3 go through decryptDes.
        encodedStrings = new String[constants[5]];
        encodedStrings[constants[0]] = decodeXor("", "");
        encodedStrings[constants[1]] = decryptDes("", "");
        encodedStrings[constants[3]] = decodeXor("", "");
        encodedStrings[constants[2]] = decryptDes("", "");
        encodedStrings[constants[4]] = decodeXor("", "");
    }

    // Resolves an encoded member reference ("class, name, kind, descriptor") into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // name must be a decimal index into strings; a non-numeric or out-of-range name
            // throws, and the catch below turns that into a null result.
            String original = strings[Integer.parseInt(name)];
            String[] parts = original.split(encodedStrings[constants[0]]);
            Class<?> clazz = Class.forName(parts[constants[0]]);
            name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // The length of the third part picks the kind. A length of 2 means a virtual method, 0
            // or 1 a static method, 3 an instance getter, 4 a static getter, 5 an instance setter,
            // and anything longer a static setter.
            int i = parts[constants[2]].length();
            if (i <= constants[3]) {
                // For methods, the part at index 2 is a method descriptor resolved with this
                // class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[3]], ProxiedPlayerText.class.getClassLoader());
                if (i == constants[3]) {
                    methodHandle = lookup.findVirtual(clazz, name, methodType);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, methodType);
                }
            } else {
                // For fields, the same part is read instead as a decimal index into classes.
                Class classTypeName = classes[Integer.parseInt(parts[constants[3]])];
                if (i == constants[2]) {
                    methodHandle = lookup.findGetter(clazz, name, classTypeName);
                } else if (i == constants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, classTypeName);
                } else if (i == constants[5]) {
                    methodHandle = lookup.findSetter(clazz, name, classTypeName);
                } else
                    methodHandle = lookup.findStaticSetter(clazz, name, classTypeName);
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String encoded, String key) {
        // Base64-decodes the input, then XORs each char with the key, cycling through the key.
        // With a key of length 3, the fourth char uses key_char[0] again.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] key_char = key.toCharArray();
        int key_index = constants[0];
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ key_char[key_index % key_char.length]));
            key_index++;
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String encryptedString, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // The key bytes are the digest of the key text, so the key length equals the digest's
            // output length.
            SecretKeySpec secretKey = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], secretKey);
            byte[] encrypted = Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // A null return here ends up stored in encodedStrings.
            exception.printStackTrace();
            return null;
        }
    }

    private static ProxiedAPIPlayer resolvePlayer(APIPlayer player) {
        // A null slot means this call site has not been linked yet.
        Linkage linkage = Linkage.cells.get(constants[0]);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                // keep stores only if the slot is still empty, so threads racing on first use all
                // end up with the same linkage.
                linkage = Linkage.keep(constants[0], Linkage.site(handle, MethodHandles.lookup(), "", resolvePlayerType()), null);
            } catch (LinkageError error) {
                // The error is cached, so each later call rethrows it through get instead of
                // linking again.
                linkage = Linkage.keep(constants[0], null, error);
            }
        }
        try {
            MethodHandle handle = ((CallSite) linkage.get()).getTarget();
            // invokeExact needs the static argument and return types to match the target type
            // exactly; site has already checked that this type equals resolvePlayerType().
            return (ProxiedAPIPlayer) handle.invokeExact(player);
        } catch (Throwable failure) {
            // pass rethrows the throwable as it is, checked or not; the throw keyword only
            // satisfies the compiler and is never reached.
            throw Linkage.pass(failure);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap handle that all four linking helpers share.
        Linkage linkage = Linkage.cells.get(constants[1]);
        if (linkage == null) {
            try {
                MethodHandle handle =
                        MethodHandles.lookup().findStatic(ProxiedPlayerText.class, "", bootstrapType());
                linkage = Linkage.keep(constants[1], handle, null);
            } catch (ReflectiveOperationException exception) {
                // A reflective failure is converted into the matching LinkageError before it is
                // cached.
                linkage = Linkage.keep(constants[1], null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(constants[1], null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Three parameters: index 0 is Lookup, index 1 is String and index 2 (constants[3]) is
        // MethodType.
        Class<?>[] params = new Class[constants[2]];
        params[constants[0]] = MethodHandles.Lookup.class;
        params[constants[1]] = String.class;
        params[constants[3]] = MethodType.class;
        MethodType type = MethodType.methodType(CallSite.class, params);
        return type;
    }

    private static MethodType resolvePlayerType() {
        Class<?>[] params = new Class[constants[1]];
        params[constants[0]] = APIPlayer.class;
        MethodType type = MethodType.methodType(ProxiedAPIPlayer.class, params);
        return type;
    }

    private static String resolveText(ProxiedAPIPlayer player0,
                                      String source0) {
        // Slot 2, with the two-argument type (ProxiedAPIPlayer, String)String.
        Linkage linkage = Linkage.cells.get(constants[3]);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                linkage = Linkage.keep(constants[3], Linkage.site(handle, MethodHandles.lookup(), "", resolveTextType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(constants[3], null, error);
            }
        }
        try {
            MethodHandle handle = ((CallSite) linkage.get()).getTarget();
            return (String) handle.invokeExact(player0, source0);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType resolveTextType() {
        Class<?>[] params = new Class[constants[3]];
        params[constants[0]] = ProxiedAPIPlayer.class;
        params[constants[1]] = String.class;
        MethodType type = MethodType.methodType(String.class, params);
        return type;
    }

    private static String toText(StringBuilder builder0) {
        // The literals 3 and 4 used here and in buildText are slot numbers, within the five cells.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                linkage = Linkage.keep(3, Linkage.site(handle, MethodHandles.lookup(), "", toTextType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            MethodHandle handle = ((CallSite) linkage.get()).getTarget();
            return (String) handle.invokeExact(builder0);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType toTextType() {
        Class<?>[] params = new Class[constants[1]];
        params[constants[0]] = StringBuilder.class;
        MethodType type = MethodType.methodType(String.class, params);
        return type;
    }

    private static StringBuilder buildText(ProxiedPlayerText proxiedPlayerText) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                linkage = Linkage.keep(4, Linkage.site(handle, MethodHandles.lookup(), "", buildTextType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            MethodHandle handle = ((CallSite) linkage.get()).getTarget();
            return (StringBuilder) handle.invokeExact(proxiedPlayerText);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType buildTextType() {
        Class<?>[] params = new Class[constants[1]];
        params[constants[0]] = ProxiedPlayerText.class;
        MethodType type = MethodType.methodType(StringBuilder.class, params);
        return type;
    }

    // Lazily linked call sites and bootstrap handle, each cached once per slot together with any linkage error.
    private static final class Linkage {
        /**
         * One entry per slot, each set at most once through compareAndSet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value0, LinkageError error0) {
            value = value0;
            error = error0;
        }

        static Linkage keep(int n, Object value0, LinkageError error0) {
            // If another thread stored an entry first, that entry is returned and this one is
            // dropped.
            cells.compareAndSet(n, null, new Linkage(value0, error0));
            return cells.get(n);
        }

        Object get() {
            if (error != null) {
                // The same stored error object is thrown on every call.
                throw error;
            }
            return value;
        }

        static RuntimeException pass(Throwable failure) {
            return Linkage.<RuntimeException>cast(failure);
        }

        @SuppressWarnings("unchecked")
        static <X extends Throwable> X cast(Throwable failure) throws X {
            // The cast is erased, so any Throwable escapes without wrapping; this method never
            // returns normally.
            throw (X) failure;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object handled = bootstrap.invokeWithArguments(args);
                if (!(handled instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the caller expects; a call site of any other type is
                // refused here rather than failing later at invokeExact.
                if (!((CallSite) handled).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return handled;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters whose first is Lookup.
                if (bootstrap.type().parameterCount() < 2 ||
                        (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                // args[2] is read as a Class; invoking the identity handle converts the bootstrap
                // result to that type and throws if it cannot.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A cause that is already a LinkageError is returned as it is.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // Starts as IncompatibleClassChangeError; the checks below narrow it to an access,
            // method or field error.
            LinkageError failure = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                failure = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the exception's own cause when there is one, otherwise the exception
            // itself.
            failure.initCause(exception.getCause() == null ? exception : exception.getCause());
            return failure;
        }
    }
}
