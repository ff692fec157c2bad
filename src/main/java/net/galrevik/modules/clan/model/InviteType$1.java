/*
 * Builds the switch-map array used by a switch over InviteType, mapping the ordinals of three
 * InviteType constants to the case numbers 1, 2 and 3. Every member and field access goes through
 * method handles that the local bootstrap method resolves from descriptor strings. The static
 * initializer first decrypts or XOR-decodes those strings into the decoded and descriptors tables.
 * Each resolved call site is cached in one slot of Linkage.cells along with any linkage error, so
 * later calls reuse the same handle or rethrow the same error. initConstants, initDecoded and
 * initDescriptors must run in that order, because each one indexes the arrays filled by the one
 * before.
 */
package net.galrevik.modules.clan.model;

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

class InviteType$1 {
    /**
     * Descriptor entries, indexed by the numeric call-site name that bootstrap parses; six slots,
     * filled by initDescriptors from decoded[1] through decoded[6].
     */
    private static String[] descriptors;
    /**
     * Field types for getter and setter entries, chosen by the number in a descriptor's third
     * part: index 0 is int[] and index 1 is InviteType.
     */
    private static Class[] classes;
    /**
     * Seven decoded strings; slot 0 is the separator that bootstrap splits descriptors on, and
     * slots 1 to 6 become descriptor entries.
     */
    private static String[] decoded;
    /**
     * Small integers used as array indexes and case numbers; every other initializer reads them,
     * so initConstants has to run first.
     */
    private static int[] constants;
    /**
     * Indexed by InviteType ordinal; an entry holds 1, 2 or 3 for the three mapped constants and 0
     * for any other ordinal.
     */
    public static final int[] $SwitchMap$net$galrevik$modules$clan$model$InviteType;

    // Resolves an encoded "owner:name:descriptor:kind" entry into a call site; the kind's length picks the lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException,
            IllegalAccessException {
        try {
            // The call-site name must be a decimal index into descriptors; a non-numeric name
            // throws NumberFormatException, which the catch below wraps in BootstrapMethodError.
            int index = Integer.parseInt(s);
            // constants[3] is 0, so decoded[0] is the separator; the parts are then read as owner
            // d[0], name d[1], descriptor or class index d[2], and kind d[3].
            String[] d = descriptors[index].split(decoded[constants[3]]);
            Class<?> owner = Class.forName(d[constants[3]]);
            String name = d[constants[0]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part matters: 0 or 1 finds a static method, 2 a
            // virtual method, 3 a getter, 4 a static getter, 5 a setter, and anything longer a
            // static setter.
            int kind = d[constants[2]].length();
            if (kind <= constants[1]) {
                // The descriptor is parsed with this class's loader, so every class it names must
                // be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(d[constants[1]], InviteType$1.class.getClassLoader());
                methodHandle = kind == constants[1] ? lookup.findVirtual(owner, name, methodDesc) : lookup.findStatic(owner, name, methodDesc);
            } else {
                // For field kinds the third part is an index into classes rather than a
                // descriptor; for example "1" gives InviteType and "0" gives int[].
                Class type = classes[Integer.parseInt(d[constants[1]])];
                methodHandle = kind == constants[2] ? lookup.findGetter(owner, name, type) : kind == constants[4] ? lookup
                        .findStaticGetter(owner, name, type) : kind == constants[5] ? lookup.findSetter(owner, name, type) : lookup
                        .findStaticSetter(owner, name, type);
            }

            // A ConstantCallSite fixes the target, so Linkage.site's type check and the cached
            // cell stay valid for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Reflective failures become the matching LinkageError subclass through
            // Linkage.failure; anything else, such as a bad index, is wrapped in
            // BootstrapMethodError.
            throw e instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) e) : new BootstrapMethodError(e);
        }
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key's characters
     * in turn, cycling back to the key's start; with key "ab", characters 0, 1 and 2 are XORed
     * with 'a', 'b' and 'a'.
     */
    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // constants[3] evaluates to 0: the left side is 4^0x34^0x21 = 17, the right side is
        // 143^158^-1 = ~17, and 17 & ~17 is 0.
        int c = constants[3];
        for (char cur : string.toCharArray()) {
            builder.append((char) (cur ^ keyChars[c++ % keyChars.length]));
        }
        return String.valueOf(builder);
    }

    /**
     * Copies decoded[1..6] into descriptors in a shuffled order, so descriptor n is not decoded
     * n+1; for example descriptors[0] comes from decoded[5] and descriptors[2] from decoded[1].
     */
    private static void initDescriptors() {
        descriptors = new String[constants[6]];
        descriptors[constants[1]] = decoded[constants[0]];
        descriptors[constants[2]] = decoded[constants[1]];
        descriptors[constants[4]] = decoded[constants[2]];
        descriptors[constants[5]] = decoded[constants[4]];
        descriptors[constants[3]] = decoded[constants[5]];
        descriptors[constants[0]] = decoded[constants[6]];
    }

    /**
     * Each entry is a literal expression evaluated at class load; indexes 0 to 8 hold 1, 2, 3, 0,
     * 4, 5, 6, 7 and 8, e.g. constants[6] is 0x51 ^ 0x57 = 6.
     */
    private static void initConstants() {
        constants = new int[9];
        constants[0] = " ".length();
        constants[1] = "  ".length();
        constants[2] = "   ".length();
        constants[3] = (4 ^ 0x34 ^ (0x2b ^ 0xa)) & (128 + 37 - 33 + 11 ^ 34 + 117 - 65 + 72 ^ -" ".length());
        constants[4] = 2 ^ 6;
        constants[5] = 7 ^ 2;
        constants[6] = 0x51 ^ 0x57;
        constants[7] = 0x41 ^ 0x46;
        constants[8] = 49 ^ 57;
    }

    /**
     * Hashes the key, keeps the first constants[8] = 8 bytes of the digest as a DES key, and
     * decrypts the Base64-decoded input; any failure prints the stack trace and returns null.
     */
    private static String decryptDes(String string, String key) {
        try {
            SecretKeySpec secret = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[1] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[1], secret);

            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void initDecoded() {
        // Seven slots for indexes 0 to 6; slot 0 holds the separator, so it must be set before
        // initDescriptors runs and before any bootstrap call.
        decoded = new String[constants[7]];
        decoded[constants[3]] = decryptDesRaw("", "");
        decoded[constants[0]] = decryptDesRaw("", "");
        decoded[constants[1]] = decodeXor("", "");
        decoded[constants[2]] = decryptDes("", "");
        decoded[constants[4]] = decodeXor("", "");
        decoded[constants[5]] = decodeXor("", "");
        decoded[constants[6]] = decodeXor("", "");
    }

    /**
     * Works like decryptDes, except that the whole digest is the key material rather than a
     * truncated copy; a failure likewise prints the stack trace and returns null.
     */
    private static String decryptDesRaw(String string, String key) {
        try {
            SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[1], secret);

            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static {
        // The order matters: initDecoded indexes with constants and passes constants[1] to the
        // ciphers, and initDescriptors copies from decoded.
        initConstants();
        initDecoded();
        initDescriptors();
        // Two slots: index 1 is InviteType and index 0 is int[], matching the class numbers used
        // in field descriptors.
        classes = new Class[constants[1]];
        classes[constants[0]] = InviteType.class;
        classes[constants[3]] = int[].class;

        // Switch table for InviteType; constants missing at runtime are skipped.
        $SwitchMap$net$galrevik$modules$clan$model$InviteType = new int[siteValues().length];
        try {
            // Stores case number 1 at the first constant's ordinal; a swallowed NoSuchFieldError
            // leaves that entry at 0 and does not stop the next two blocks.
            switchMap()[ordinalOf(firstConstant())] = constants[0];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Case number 2 goes to the second constant's ordinal, resolved through cells 5 to 7.
            switchMapSecond()[ordinalOfSecond(secondConstant())] = constants[1];
        } catch (NoSuchFieldError ignored) {
        }
        try {
            // Case number 3 goes to the third constant's ordinal, resolved through cells 8 to 10.
            switchMapThird()[ordinalOfThird(thirdConstant())] = constants[2];
        } catch (NoSuchFieldError ignored) {
        }
    }

    /**
     * Holds one linked value or the error raised while linking it; cells has eleven slots, indexed
     * 0 to 10 by the accessor methods below.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first store win when two threads link the same slot; the
         * returned cell is whatever ended up stored, which may be the other thread's.
         */
        static Linkage keep(int number, Object value, LinkageError error) {
            cells.compareAndSet(number, null, new Linkage(value, error));

            return cells.get(number);
        }

        /**
         * A cached error is rethrown on every call, so a failed link fails the same way each time
         * instead of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Reuses the cause when it is already a LinkageError; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
         * IncompatibleClassChangeError, with the cause set to the original's cause or the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                LinkageError result = new IncompatibleClassChangeError(e.getMessage());

                if (e instanceof IllegalAccessException) {
                    result = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(e.getMessage());
                }

                result.initCause(e.getCause() == null ? e : e.getCause());

                return result;
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The cast is unchecked and erased, so the throwable leaves as it is; the
            // RuntimeException return type lets callers write throw Linkage.pass(e).
            throw (T) e;
        }

        static Object constant(MethodHandle handle, Object... arguments) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(handle.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts the result only if it
         * is a CallSite whose target type equals the requested MethodType in arguments[2].
         */
        static Object site(MethodHandle handle, Object... arguments) {
            try {
                Object content = handle.invokeWithArguments(arguments);
                if (!(content instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) content).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return content;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
    }

    /**
     * Links call site 0 on first use and caches it, so later calls skip bootstrap and only invoke
     * the cached target.
     */
    private static InviteType[] siteValues() {
        Linkage link = Linkage.cells.get(0);

        if (link == null) {
            try {
                link = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", valuesType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(0, null, error);
            }
        }

        try {
            // The cast to InviteType[] gives invokeExact the exact ()InviteType[] type that
            // valuesType builds; a different cast would throw WrongMethodTypeException.
            return (InviteType[]) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            // Any throwable from the target, including a cached LinkageError, propagates
            // unchanged.
            throw Linkage.pass(e);
        }
    }

    /**
     * Looks up the static bootstrap method once with bootstrapType and caches the handle in cell
     * 1; a reflective failure is converted by Linkage.failure and cached like any other error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);

        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(InviteType$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError error) {
                link = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        Class[] c = {MethodHandles.Lookup.class, String.class, MethodType.class};

        return MethodType.methodType(CallSite.class, c);

    }

    private static MethodType valuesType() {
        Class[] parameters = {};

        return MethodType.methodType(InviteType[].class, parameters);
    }

    /**
     * Uses cell 2; the accessors that follow share the same pattern of linking once, caching, then
     * calling invokeExact, each with its own cell and a MethodType that matches its cast.
     */
    private static int[] switchMap() {
        Linkage link = Linkage.cells.get(2);

        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(2, null, error);
            }
        }

        try {
            return (int[]) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType intArrayType() {
        Class[] parameters = {};

        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Uses cell 3; for invokeExact, the InviteType argument and the int result must match
     * ordinalType exactly.
     */
    private static int ordinalOf(InviteType inviteType) {
        Linkage link = Linkage.cells.get(3);

        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(3, null, error);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(inviteType);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType ordinalType() {
        Class[] parameters = {InviteType.class};

        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Uses cell 4; the static initializer passes the returned constant to ordinalOf to place case
     * number 1.
     */
    private static InviteType firstConstant() {
        Linkage link = Linkage.cells.get(4);

        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inviteTypeType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(4, null, error);
            }
        }

        try {
            return (InviteType) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType inviteTypeType() {
        Class[] parameters = {};

        return MethodType.methodType(InviteType.class, parameters);
    }

    /**
     * Uses cell 5 with the same intArrayType as switchMap.
     */
    private static int[] switchMapSecond() {
        Linkage link = Linkage.cells.get(5);

        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(5, null, error);
            }
        }

        try {
            return (int[]) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 6.
     */
    private static int ordinalOfSecond(InviteType inviteType) {
        Linkage link = Linkage.cells.get(6);

        if (link == null) {
            try {
                link = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(6, null, error);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(inviteType);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 7.
     */
    private static InviteType secondConstant() {
        Linkage link = Linkage.cells.get(7);

        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inviteTypeType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(7, null, error);
            }
        }

        try {
            return (InviteType) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 8.
     */
    private static int[] switchMapThird() {
        Linkage link = Linkage.cells.get(8);

        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(8, null, error);
            }
        }

        try {
            return (int[]) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 9.
     */
    private static int ordinalOfThird(InviteType inviteType) {
        Linkage link = Linkage.cells.get(9);

        if (link == null) {
            try {
                link = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(9, null, error);
            }
        }

        try {
            return (int) ((CallSite) link.get()).getTarget().invokeExact(inviteType);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Uses cell 10, the last of the eleven slots.
     */
    private static InviteType thirdConstant() {
        Linkage link = Linkage.cells.get(10);

        if (link == null) {
            try {
                link = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inviteTypeType()), null);
            } catch (LinkageError error) {
                link = Linkage.keep(10, null, error);
            }
        }

        try {
            return (InviteType) ((CallSite) link.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }
}
