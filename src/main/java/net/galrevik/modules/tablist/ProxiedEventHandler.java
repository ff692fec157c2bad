/*
 * On a proxy server connect, looks up the current tab list module, converts the proxied player to
 * an APIPlayer, and hands both to a connect routine. Each of those three calls goes through a call
 * site built on first use by this class's own bootstrap method and cached in the shared
 * Linkage.cells array, together with the bootstrap handle itself. The bootstrap splits a spec
 * string to find an owner class, a member name and a member kind, and returns a fixed handle to
 * that member. The static initializer must fill ints, then strings, then bootstrapSpecs, because
 * each step reads the arrays built before it.
 */
package net.galrevik.modules.tablist;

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

import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

/**
 * Passes server connections on the proxy to the tab list module.
 */
public class ProxiedEventHandler extends ProxiedHandler {

    /**
     * Java evaluates the arguments left to right, so the module is resolved before the player is
     * converted, and a linkage failure in either call stops the event before handleServerConnect
     * runs.
     */
    @Override
    public void onServerConnect(ProxiedAPIPlayer player, ServerConnectedEvent event) {
        TabListModule tabListModule = currentTabListModule();
        handleServerConnect(tabListModule, toApiPlayer(player));
    }

    static {
        // Reordering these calls would make initStrings or initBootstrapSpecs index into a null
        // array.
        initInts();
        initStrings();
        initBootstrapSpecs();
    }

    /**
     * Holds the decoded texts: the slot at ints[0] is the separator the bootstrap splits on, and
     * the other three become bootstrap specs.
     */
    private static String[] strings;
    /**
     * Field types, picked by a decimal index in a field spec.
     */
    private static Class[] classes;
    private static int[] ints;
    private static String[] bootstrapSpecs;

    private static void initBootstrapSpecs() {
        // Three spec slots are filled crosswise from strings: slot 2 from strings[1], slot 1 from
        // strings[2], and slot ints[0] from strings[3].
        ProxiedEventHandler.bootstrapSpecs = new String[ProxiedEventHandler.ints[2]];
        ProxiedEventHandler.bootstrapSpecs[ProxiedEventHandler.ints[3]] = ProxiedEventHandler.strings[ProxiedEventHandler.ints[1]];
        ProxiedEventHandler.bootstrapSpecs[ProxiedEventHandler.ints[1]] = ProxiedEventHandler.strings[ProxiedEventHandler.ints[3]];
        ProxiedEventHandler.bootstrapSpecs[ProxiedEventHandler.ints[0]] = ProxiedEventHandler.strings[ProxiedEventHandler.ints[2]];
        // The length ints[0] bounds which indexes a field spec can name.
        ProxiedEventHandler.classes = new Class[ProxiedEventHandler.ints[0]];
    }

    private static void initInts() {
        (ints = new int[7])[0] = ("   ".length() ^ ((0xD8 ^ 0x98) & (0x13 ^ 0x33) ^ " ".length())) & ((75 + 8 - -17 + 98 ^ 14 + 90 - 48 + 71) & ((0x71 ^ 0x21) & (140 + 181 - 98 + 8 ^ 89 + 99 - 89 + 126 ^ -" ".length())));
        // These take the values 1, 3, 2, 4, 5 and 8; 2 doubles as Cipher.DECRYPT_MODE and 8 as the
        // DES key length in bytes.
        ProxiedEventHandler.ints[1] = " ".length();
        ProxiedEventHandler.ints[2] = "   ".length();
        ProxiedEventHandler.ints[3] = "  ".length();
        ProxiedEventHandler.ints[4] = 4;
        ProxiedEventHandler.ints[5] = 5;
        ProxiedEventHandler.ints[6] = 8;
    }

    private static void initStrings() {
        // Four slots, each filled by one of the three decoders.
        ProxiedEventHandler.strings = new String[ProxiedEventHandler.ints[4]];
        // This slot uses the XOR decoder, while the others go through a cipher.
        ProxiedEventHandler.strings[ProxiedEventHandler.ints[0]] = xorDecode("", "");
        ProxiedEventHandler.strings[ProxiedEventHandler.ints[1]] = decryptDesWithHash("", "");
        ProxiedEventHandler.strings[ProxiedEventHandler.ints[3]] = decryptDesWithHash("", "");
        ProxiedEventHandler.strings[ProxiedEventHandler.ints[2]] = decryptWithCipher("", "");
    }

    private static String decryptDesWithHash(String encrypted, String password) {
        try {
            // Arrays.copyOf cuts the password digest to its first 8 bytes, or pads it with zero
            // bytes if it is shorter, because DES takes an 8-byte key.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), ProxiedEventHandler.ints[6]), "DES");
            Cipher decipher = Cipher.getInstance("DES");
            decipher.init(ProxiedEventHandler.ints[3], key);
            // Any failure, such as bad Base64 or a wrong key, is printed and gives null, which
            // then sits in the strings slot.
            return new String(decipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithCipher(String encrypted, String password) {
        try {
            // Unlike the DES path, the whole digest becomes the key.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher decipher = Cipher.getInstance("");
            decipher.init(ProxiedEventHandler.ints[3], key);
            return new String(decipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with the repeating key.
    private static String xorDecode(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        final char[] chars = encoded.toCharArray();
        // keyIndex moves with index, so the key repeats: with a 3-char key, chars 0 to 4 use key
        // chars 0, 1, 2, 0, 1. An empty key makes the modulo throw ArithmeticException once there
        // is any input.
        for (int keyIndex = ProxiedEventHandler.ints[0], length = chars.length, index = ProxiedEventHandler.ints[0]; index < length; ++index) {
            final char c = chars[index];
            result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(result);
    }

    // Bootstrap for the dynamic calls below; it is looked up reflectively by this name.
    private static CallSite lllIllIllIll(MethodHandles.Lookup lookup, String index, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a slot in bootstrapSpecs, and String.split treats
            // the separator as a regular expression.
            String[] spec = ProxiedEventHandler.bootstrapSpecs[Integer.parseInt(index)].split(ProxiedEventHandler.strings[ProxiedEventHandler.ints[0]]);
            Class<?> owner = Class.forName(spec[ProxiedEventHandler.ints[0]]);
            String name = spec[ProxiedEventHandler.ints[1]];
            MethodHandle handle = null;
            // The length of the third part selects the kind of member.
            int kind = spec[ProxiedEventHandler.ints[2]].length();
            // Lengths 0 to 2 mean methods: 2 is a virtual method and 0 or 1 a static one, with
            // part 2 as a JVM descriptor. Length 3 is an instance getter, 4 a static getter, 5 an
            // instance setter, and any other length a static setter.
            if (kind <= ProxiedEventHandler.ints[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(spec[ProxiedEventHandler.ints[3]],
                        ProxiedEventHandler.class.getClassLoader());
                if (kind == ProxiedEventHandler.ints[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, part 2 is a decimal index into classes.
                Class fieldType = ProxiedEventHandler.classes[Integer.parseInt(spec[ProxiedEventHandler.ints[3]])];
                if (kind == ProxiedEventHandler.ints[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ProxiedEventHandler.ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ProxiedEventHandler.ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // The target of a ConstantCallSite can never change. If any step fails, the trace is
            // printed and null is returned, and Linkage.site then rejects null as not being a
            // CallSite.
            return new ConstantCallSite(handle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 0 caches the call site. A LinkageError raised while building it is cached too, so every
     * later event rethrows that same error.
     */
    private static void handleServerConnect(TabListModule module, APIPlayer player) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverConnectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(module, player);
        } catch (Throwable thrown) {
            // The target's own exception escapes unchanged, even a checked one.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to this class's static bootstrap, looked up by name with the
     * signature from bootstrapType, and the three call sites share it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ProxiedEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflection failures are turned into the matching LinkageError so that they can
                // be cached like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error instead of returning, if one was stored.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * invokeExact in handleServerConnect needs the target to have exactly this type, and
     * Linkage.site checks it against this value.
     */
    private static MethodType serverConnectType() {
        Class<?>[] parameters = {TabListModule.class, APIPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 2: a call site with no arguments whose result is cast to TabListModule.
     */
    private static TabListModule currentTabListModule() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", tabListModuleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (TabListModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Must match the cast and the empty argument list used in currentTabListModule.
     */
    private static MethodType tabListModuleType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(TabListModule.class, parameters);
    }

    /**
     * Slot 3: a call site that maps a ProxiedAPIPlayer to an APIPlayer.
     */
    private static APIPlayer toApiPlayer(ProxiedAPIPlayer player) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Must match the exact call in toApiPlayer.
     */
    private static MethodType apiPlayerType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }


    /**
     * An immutable record that holds either a linked value or the error hit while linking it. Its
     * four cells are the connect call, the bootstrap handle, the module getter and the player
     * converter.
     */
    private static final class Linkage {

        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(4);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // The compareAndSet only fills an empty cell, and the read after it returns whichever
            // record won. Concurrent first callers therefore agree, and the first result, even a
            // failure, stays for good.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap whose first parameter is a Lookup, then passes the result through
         * identity of the class in arguments[2]. The invoke call converts the result to that class
         * or throws.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final MethodType type = bootstrap.type();
                if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                // Errors pass through as they are, and any other Throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * The arguments are the lookup, the name and the expected MethodType. The result must be a
         * CallSite whose target has exactly that type.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * An existing LinkageError cause is reused as it is. Otherwise the later instanceof checks
         * win over the IncompatibleClassChangeError default: a NoSuchMethodException with no cause
         * becomes a NoSuchMethodError caused by that exception.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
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
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * At the call sites T is inferred as RuntimeException, so a checked Throwable is thrown
         * without being declared. The return type lets callers write throw so that the method
         * still compiles.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
