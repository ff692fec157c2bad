/*
 * Defines an event that carries a player object and a nickname, whose getters reach those fields
 * through method handles rather than reading them directly. Class initialization first fills a
 * small integer table, then decrypts text entries, then copies two of them into member specs and
 * records the field types. On the first call to a getter, a shared bootstrap method parses one
 * spec into a field or method handle, wraps it in a constant call site, and stores it in a
 * write-once cell. Later calls reuse that cell, and they also reuse a cached linkage failure, so a
 * bad spec fails the same way every time.
 */
package net.galrevik.serverapi.internal.events.bukkit.impl;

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

import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class PlayerNickEvent extends BukkitCoreEvent {

    /**
     * Integer table that every other static step indexes into, so it must be filled before the
     * text and spec arrays are built.
     */
    private static int[] constants;
    private static String[] linkStrings;
    private static String[] linkSpecs;
    private static Class[] linkClasses;

    static {
        initConstants();
        initLinkStrings();
        initLinkSpecs();
    }

    private static void initConstants() {
        constants = new int[7];
        // Both XOR groups come to 0x55, and x & (x ^ -1) is 0, so this slot holds 0; the full
        // table works out to 0, 1, 3, 2, 4, 5, 8.
        constants[0] = ((0x5C ^ 0x62 ^ (0x6D ^ 0x6)) & (0xF7 ^ 0x83 ^ (0x6A ^ 0x4B) ^ -" ".length()));
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = (0x31 ^ 0x1C ^ (0x1C ^ 0x35));
        constants[5] = (0x21 ^ 0x69 ^ (0x4A ^ 0x7));
        constants[6] = (0x57 ^ 0x5F);
    }

    private static void initLinkStrings() {
        linkStrings = new String[constants[2]];
        final int n3 = constants[0];
        // Slot 0 is the separator that bootstrap passes to split, so it must exist before any spec
        // is parsed.
        linkStrings[n3] = decodeXor("Uw==", "iBifa");
        final int n4 = constants[1];
        // A decryption failure leaves null here; the error only appears later, when bootstrap
        // tries to split a null spec.
        linkStrings[n4] = decryptBlowfish("/wVYj6E7HPHNrq0RKxZQzpIGPUHaFD6lEAnnX9WdoJMQvGSgVQqZDOwOaRRY2ah1+Nm6O3Yir3pxGM2gBSVNthSTgZAjgYBBwMvniFYZIVK4aNBDz6aDMQ==", "barXU");
        final int n5 = constants[3];
        linkStrings[n5] = decryptDes("ZfSfyJSvwavfNgH9m4y2bfq+UJXlCIvP5IF7yQ1yd+yKKyL3cwFL0zmTwyY+Ffdh4H2Bj3v6pFLnMiSXo4EAjPZrESf9CUqdwOYOLoZy12K5vUDA5NyD3Q==", "jCdBq");
    }

    private static void initLinkSpecs() {
        linkSpecs = new String[constants[3]];
        final int n6 = constants[0];
        // Spec "0" (used for the player getter) takes text slot 1, and spec "1" (used for the
        // nickname) takes text slot 2.
        linkSpecs[n6] = linkStrings[constants[1]];
        final int n7 = constants[1];
        linkSpecs[n7] = linkStrings[constants[3]];
    }


    static {
        // Field specs name their type by index into this array: 0 for the player type, 1 for
        // String.
        linkClasses = new Class[constants[3]];
        final int n8 = constants[0];
        linkClasses[n8] = BukkitAPIPlayer.class;
        final int n9 = constants[1];
        linkClasses[n9] = String.class;
    }

    // Resolves a call site from an encoded spec: owner, member name, kind marker and descriptor or type index
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is a decimal index into linkSpecs. String.split treats the
            // separator as a regular expression, and the parts are owner class, member name, kind
            // marker, and then a descriptor or type index.
            final String[] split = PlayerNickEvent.linkSpecs[Integer.parseInt(s)].split(PlayerNickEvent.linkStrings[constants[0]]);
            final Class<?> forName = Class.forName(split[constants[0]]);
            final String s2 = split[constants[1]];
            MethodHandle methodHandle = null;
            final int length = split[constants[2]].length();
            // Markers of length 2 or shorter mean methods: exactly 2 resolves a virtual method,
            // and 0 or 1 resolves a static one.
            if (length <= constants[3]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[3]], PlayerNickEvent.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            } else {
                // Longer markers read the fourth part as a linkClasses index. Length 3 gives a
                // getter, 4 a static getter, 5 a setter, and anything longer a static setter.
                final Class typeLookup = PlayerNickEvent.linkClasses[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(forName, s2, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s2, typeLookup);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = constants[0];
        final char[] charArray2 = s.toCharArray();
        // The counter n walks alongside i and cycles through the key. For example, with a
        // 5-character key, character 6 is XORed with key character 1.
        for (int length = charArray2.length, i = constants[0]; i < length; ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static String decryptBlowfish(final String s, final String s2) {
        try {
            // The MD5 digest is 16 bytes, and all of it becomes the Blowfish key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(s2.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher instance = Cipher.getInstance("Blowfish");
            // Mode value 2 is Cipher.DECRYPT_MODE.
            instance.init(constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String s, final String s2) {
        try {
            // The 16-byte MD5 digest is cut to its first 8 bytes, which is the DES key length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(s2.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Public final fields. The getters below resolve these through call sites instead of returning
     * them directly.
     */
    public final BukkitAPIPlayer apiPlayer;

    public BukkitAPIPlayer getApiPlayer() {
        return resolveApiPlayer(this);
    }

    public final String nickname;

    public String getNickname() {
        return resolveNickname(this);
    }

    /**
     * Stores both arguments as given and performs no null checks.
     */
    public PlayerNickEvent(BukkitAPIPlayer apiPlayer, String nickname) {
        this.apiPlayer = apiPlayer;
        this.nickname = nickname;
    }

    /**
     * Uses cell 0 and spec "1", with an expected call type of (PlayerNickEvent)String.
     */
    private static String resolveNickname(PlayerNickEvent event) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // A failed bootstrap reaches here as a BootstrapMethodError, which is a
                // LinkageError, so the failure is cached rather than retried.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "1", nicknameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type. Linkage.site has already checked that the target
            // type equals nicknameType, so the String cast lines up.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, unwrapped, including checked exceptions.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrap, and both resolvers share it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerNickEvent.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError before they are
                // cached.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType nicknameType() {
        Class<?>[] parameters = { PlayerNickEvent.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same flow as resolveNickname, but with cell 2, spec "0", and a BukkitAPIPlayer result.
     */
    private static BukkitAPIPlayer resolveApiPlayer(PlayerNickEvent event) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType apiPlayerType() {
        Class<?>[] parameters = { PlayerNickEvent.class };
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Holds either a linked value or the error from linking it. Each cell is written at most once.
     */
    private static final class Linkage {
        /**
         * Cell 0 is the nickname site, cell 1 the bootstrap handle, and cell 2 the player site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // If two threads race, only the first store succeeds, and both callers return that
            // stored entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Caching the error means every later call rethrows the same instance instead of
            // trying to link again.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, the spec index, and the expected MethodType, so
         * arguments[2] is the type the target must match.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup. Its result is passed through an
         * identity handle of class arguments[2], which converts the value to that type or throws.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError that is already the cause is returned as it stands. Otherwise the
            // exception type picks the error subclass, with IncompatibleClassChangeError as the
            // default.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets a checked throwable escape without being declared. The
         * RuntimeException return type lets callers write throw Linkage.pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
