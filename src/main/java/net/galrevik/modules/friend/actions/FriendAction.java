/*
 * Loads a player's RedisFriends and passes them on, with both calls linked at run time through
 * method handles. A static initializer fills an index table first, then a string table decoded by
 * xorDecode and desDecode, then the resolved entries. bootstrap splits a resolved entry into
 * owner, member name, kind and descriptor to build a handle. loadFriends and dispatchFriends link
 * their call site through bootstrapHandle and Linkage.site, cache the first site or linking error
 * in Linkage.cells, and invoke its target exactly.
 */
package net.galrevik.modules.friend.actions;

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

import net.galrevik.modules.PlayerModuleAction;
import net.galrevik.modules.friend.model.RedisFriends;
import net.galrevik.serverapi.player.impl.APIPlayer;

public abstract class FriendAction extends PlayerModuleAction {

    /**
     * Index constants that every other table and branch reads its positions and thresholds from,
     * so they must be filled before anything else.
     */
    private static int[] ints;
    private static String[] strings;
    private static String[] resolved;
    private static Class<?>[] classes;

    public FriendAction(APIPlayer apiPlayer, String key, APIPlayer player) {
        super(apiPlayer, key, player);
    }

    private static String xorDecode(String string, String secret) {
        // The input is Base64 text, and the XOR is applied to the decoded characters rather than
        // the raw input.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder buffer = new StringBuilder();
        char[] key = secret.toCharArray();
        // The key position starts at ints[0] and wraps with modulo, so a key shorter than the text
        // repeats.
        int i = ints[0];
        for (final char c : string.toCharArray())
            buffer.append((char) (c ^ key[i++ % key.length]));
        return String.valueOf(buffer);
    }

    // Resolves an encoded "owner/name/kind/descriptor" entry to a method or field handle
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType callType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name carries the entry index, and the entry is split on the separator
            // kept at strings[ints[0]].
            String[] parts = resolved[Integer.parseInt(index)].split(strings[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle handle = null;
            // The member kind is read from the length of the third part, not its content: lengths
            // up to ints[3] (two) mean a method, longer ones a field.
            int kind = parts[ints[2]].length();
            if (kind <= ints[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[3]], FriendAction.class.getClassLoader());
                // Length exactly two gives a virtual method, a shorter one a static method.
                if (kind == ints[3]) handle = lookup.findVirtual(owner, memberName, methodType);
                else handle = lookup.findStatic(owner, memberName, methodType);
            } else {
                // For fields the fourth part is an index into classes instead of a method
                // descriptor.
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[3]])];
                // Length three (ints[2]) is an instance getter, ints[4] a static getter, ints[5]
                // an instance setter, and any other length a static setter.
                if (kind == ints[2]) handle = lookup.findGetter(owner, memberName, fieldType);
                else if (kind == ints[4]) handle = lookup.findStaticGetter(owner, memberName, fieldType);
                else if (kind == ints[5]) handle = lookup.findSetter(owner, memberName, fieldType);
                else handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
            // A constant call site never relinks, so the handle found here serves every later
            // invocation.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            exception.printStackTrace();
            // A null result reaches Linkage.site, which throws ClassCastException for it; that
            // becomes a BootstrapMethodError cached in the caller's cell, so the call keeps
            // failing.
            return null;
        }
    }

    /**
     * Loading must finish before dispatch because dispatch receives the loaded friends.
     */
    public void updateFriends(APIPlayer player) {
        RedisFriends friends = loadFriends(player);
        dispatchFriends(friends);
    }

    private static void initResolved() {
        // Two entries, copied from string slots 1 and 2, while slot 0 stays the separator
        // bootstrap splits on.
        resolved = new String[ints[3]];
        resolved[ints[1]] = strings[ints[1]];
        resolved[ints[0]] = strings[ints[3]];
        classes = new Class[ints[0]];
    }

    private static void initStrings() {
        strings = new String[ints[2]];
        strings[ints[0]] = xorDecode("", "");
        strings[ints[1]] = xorDecode("", "");
        strings[ints[3]] = desDecode("", "");
    }

    /**
     * Uses only arithmetic on literals and string lengths; ints[1], ints[2] and ints[3] are the
     * lengths of one, three and two spaces.
     */
    private static void initInts() {
        ints = new int[6];
        ints[0] = (0xA5 ^ 0xB4 ^ (0xE5 ^ 0xA2)) & (0x32 ^ 0x12 ^ (0x56 ^ 0x20) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0xBC ^ 0xB8;
        ints[5] = 0x51 + 0x32 - 0x65 + 0x68 ^ 0x6D + 0x6F - 0x87 + 0x2E;
    }

    static {
        // The order matters: ints indexes every table, and initResolved copies from strings.
        initInts();
        initStrings();
        initResolved();
    }

    private static String desDecode(String data, String key) {
        try {
            // The key is a digest of the key text, so a key text of any length yields a fixed-size
            // digest.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the string slot receives null instead of text.
            return null;
        }
    }

    private static void dispatchFriends(RedisFriends friends) {
        // Cell 0 holds the dispatch call site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap method receives this lookup, a name and the type
                // void(RedisFriends), and site checks that the returned target has that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), null);
            }
            catch (LinkageError error) {
                // Caching the error makes every later call rethrow the same LinkageError without
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            CallSite callSite = (CallSite) linked.get();
            (callSite.getTarget()).invokeExact(friends);
        } catch (Throwable thrown) {
            // Checked throwables from the target are rethrown unchanged through pass.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Finds the bootstrap method as a static of this class with signature
                // CallSite(Lookup, String, MethodType).
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(FriendAction.class, "" , bootstrapType()),  null);
            }
            catch (ReflectiveOperationException exception) {
                // Reflective failures become the matching LinkageError so they are cached like any
                // other linking error.
                linked = Linkage.keep(1, null, Linkage.failure(exception));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        // Throws the cached error if the lookup had failed.
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classes);
    }

    private static MethodType dispatchType() {
        Class<?>[] parameters = new Class[]{RedisFriends.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static RedisFriends loadFriends(APIPlayer player) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                        loadType()),  null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            CallSite callSite = (CallSite)linked.get();
            // The cast keeps the invokeExact call type at RedisFriends(APIPlayer), matching the
            // checked target type exactly.
            return (RedisFriends)(callSite.getTarget()).invokeExact(player);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType loadType() {
        Class[] classes = new Class[]{APIPlayer.class};
        return MethodType.methodType(RedisFriends.class, classes);
    }

    // Caches linked call sites and handles, or the error that linking produced
    private static final class Linkage {
        /**
         * Cell 0 is the dispatch site, 1 the bootstrap handle, 2 the load site; each is set at
         * most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null keeps the first value stored; a racing thread's later result
            // is dropped and it reads back the winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored error takes precedence over the value.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                // The arguments are lookup, name and type, in the order the bootstrap signature
                // expects.
                Object made = handle.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Non-Error throwables are wrapped in BootstrapMethodError so callers catching
                // LinkageError see them.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // The handle must take a Lookup first and at least two parameters.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // Passing the result through an identity handle of class args[2] checks that
                    // it is of that class.
                    return MethodHandles.identity((Class)args[2]).invoke(handle.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                // Checks run in order with later matches replacing earlier ones, and
                // IncompatibleClassChangeError remains when none match.
                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the exception's own cause if present, otherwise the exception
                // itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so a checked throwable escapes without a
            // throws clause, and the RuntimeException return type lets callers write throw.
            throw (T) thrown;
        }
    }
}
