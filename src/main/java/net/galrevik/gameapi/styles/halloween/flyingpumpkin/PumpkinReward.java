/*
 * Holds one BukkitAPIPlayer and provides equals, hashCode, toString and a getter that reach the
 * field and library calls through method handles instead of direct calls. A static initializer
 * fills the integer table first, then decrypts the string table, then copies entries into a
 * resolver table. The order matters because each step indexes arrays built by the one before. Each
 * helper links a CallSite on first use by invoking a bootstrap handle, caches it in its own
 * numbered slot of Linkage.cells, and then calls its target with invokeExact. A linking error is
 * cached in the same slot and rethrown on every later call.
 */
package net.galrevik.gameapi.styles.halloween.flyingpumpkin;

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

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class PumpkinReward {

    /**
     * Index table used in place of literal numbers throughout the class, for example
     * intConstants[1] is 0, intConstants[0] is 1 and intConstants[4] is 2. It must be filled
     * before any other static step runs.
     */
    private static int[] intConstants;
    /**
     * Eleven decrypted strings in slots 0 to 10. Slots 0 and 1 feed toString and slot 2 is the
     * separator used to split resolver entries. A slot holds null if its decryption failed.
     */
    private static String[] stringConstants;
    /**
     * Resolver entries in slots 0 to 7, copied from stringConstants slots 3 to 10. resolveCallSite
     * selects an entry by the parsed integer key.
     */
    private static String[] decodedStrings;
    /**
     * Field types that resolver entries refer to by index. Only slot 0 is set, to BukkitAPIPlayer.
     */
    private static Class[] classConstants;

    static {
        // Must run first, because both of the following steps size and index their arrays through
        // intConstants.
        initIntConstants();
        initStringConstants();
        // Runs after initStringConstants, because every entry it copies is read from
        // stringConstants.
        initDecodedStrings();
    }

    private static String decodeXor(String encoded, String key) {
        // Base64-decodes the input and reads the resulting bytes back as UTF-8 text before XOR-ing
        // it character by character.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key index starts at intConstants[1], which is 0, so the first character is paired
        // with the first key character.
        int i = intConstants[1];
        for (char c : encoded.toCharArray()) {
            // The key is reused cyclically through i % length. With a 3-character key, the fifth
            // character (i = 4) is XOR-ed with key character 1.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            " ".length();
            i++;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(String code, String passphrase) {
        try {
            // The passphrase digest is cut or zero-padded to intConstants[8] = 8 bytes, the key
            // length DES requires.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(passphrase
                            .getBytes(StandardCharsets.UTF_8)),
                    intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[4] is 2, the value of Cipher.DECRYPT_MODE, so the Base64-decoded input
            // is decrypted.
            cipher.init(intConstants[4], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, so a failed entry
            // leaves a null slot instead of stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The only instance state. equals, hashCode, toString and getApiPlayer all read it through
     * linked getter handles rather than reading it directly.
     */
    public final BukkitAPIPlayer apiPlayer;

    public PumpkinReward(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    private static String decryptWithDigest(String code, String passphrase) {
        try {
            // Unlike decryptDes, the whole digest becomes the key with no truncation to 8 bytes.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(passphrase
                    .getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStringConstants() {
        // Sized by intConstants[13] = 11. The calls below fill every slot from 0 to 10, with the
        // indices given out of order through intConstants.
        stringConstants = new String[intConstants[13]];
        stringConstants[intConstants[1]] = decryptWithDigest("", "");
        stringConstants[intConstants[0]] = decryptWithDigest("", "");
        stringConstants[intConstants[4]] = decodeXor("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decodeXor("", "");
        stringConstants[intConstants[7]] = decryptWithDigest("", "");
        stringConstants[intConstants[9]] = decodeXor("", "");
        stringConstants[intConstants[10]] = decryptWithDigest("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decryptDes("", "");
    }

    private static void initDecodedStrings() {
        // Sized by intConstants[8] = 8. For example, slot 0 receives stringConstants[3] and slot 6
        // receives stringConstants[4]. Together the lines cover every slot from 0 to 7.
        decodedStrings = new String[intConstants[8]];
        decodedStrings[intConstants[1]] = stringConstants[intConstants[5]];
        decodedStrings[intConstants[9]] = stringConstants[intConstants[6]];
        decodedStrings[intConstants[0]] = stringConstants[intConstants[7]];
        decodedStrings[intConstants[10]] = stringConstants[intConstants[9]];
        decodedStrings[intConstants[5]] = stringConstants[intConstants[10]];
        decodedStrings[intConstants[4]] = stringConstants[intConstants[8]];
        decodedStrings[intConstants[7]] = stringConstants[intConstants[11]];
        decodedStrings[intConstants[6]] = stringConstants[intConstants[12]];
        // A single-slot array. Field resolver entries can only name index 0, which is the
        // BukkitAPIPlayer type of apiPlayer.
        classConstants = new Class[intConstants[0]];
        classConstants[intConstants[1]] = BukkitAPIPlayer.class;
    }

    // Bootstrap: resolves a method or field handle from a split descriptor entry
    private static CallSite resolveCallSite(MethodHandles.Lookup lookup, String resolverKey, MethodType targetType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The key arrives as decimal text naming a decodedStrings slot. The entry is split on
            // stringConstants[2], which String.split treats as a regular expression. Parts 0 and 1
            // are the class name and member name, and part 2 is a method descriptor or a
            // classConstants index.
            String[] parts = decodedStrings[Integer.parseInt(resolverKey)].split(stringConstants[intConstants[4]]);
            Class<?> targetClass = Class.forName(parts[intConstants[1]]);
            String targetName = parts[intConstants[0]];
            MethodHandle handle = null;
            // The kind comes from the length of part 3, not from its content. For example, a
            // 2-character part gives kind 2.
            int kind = parts[intConstants[5]].length();
            // Kinds 0 to 2 denote methods. Kind 2 is looked up as a virtual method, and kinds 0
            // and 1 as static methods.
            if (kind <= intConstants[4]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible to that loader.
                MethodType type = MethodType.fromMethodDescriptorString(parts[intConstants[4]], PumpkinReward.class.getClassLoader());
                if (kind == intConstants[4]) {
                    handle = lookup.findVirtual(targetClass, targetName, type);
                } else {
                    handle = lookup.findStatic(targetClass, targetName, type);
                }
            } else {
                // For field kinds, part 2 is an index, so "0" selects BukkitAPIPlayer.
                Class<?> fieldType = classConstants[Integer.parseInt(parts[intConstants[4]])];
                // Kind 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // any larger kind a static setter.
                if (kind == intConstants[5]) {
                    handle = lookup.findGetter(targetClass, targetName, fieldType);
                } else if (kind == intConstants[6]) {
                    handle = lookup.findStaticGetter(targetClass, targetName, fieldType);
                } else if (kind == intConstants[7]) {
                    handle = lookup.findSetter(targetClass, targetName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(targetClass, targetName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each slot is resolved only once.
            return new ConstantCallSite(handle);
        } catch (Exception error) {
            // Returns null on failure. Linkage.site then rejects that null because it is not a
            // CallSite and raises a BootstrapMethodError, which the caller caches.
            error.printStackTrace();
            return null;
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle that every other slot uses to link. It is looked up
        // once and then shared.
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        Linkage linkage = cache.get(1);
        if (linkage == null) {
            try {
                // The lookup type (Lookup, String, MethodType) returning CallSite matches
                // resolveCallSite's parameters.
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PumpkinReward.class, "", linkageBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to a LinkageError and cached, so each
                // later call rethrows the same error instead of retrying.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }

        // Linkage.get throws the cached error if linking failed, otherwise it returns the handle.
        return (MethodHandle) linkage.get();
    }

    private static MethodType linkageBootstrapType() {
        // Sized by intConstants[5] = 3 and filled in slots 0, 1 and 2, giving the parameters in
        // bootstrap order.
        Class<?>[] classes = new Class[intConstants[5]];
        classes[intConstants[1]] = MethodHandles.Lookup.class;
        classes[intConstants[0]] = String.class;
        classes[intConstants[4]] = MethodType.class;
        return MethodType.methodType(CallSite.class, classes);
    }

    private static void initIntConstants() {
        // Fourteen values. Entries 2 and 3, 59 and 43, are used only by hashCode. The other
        // entries serve as indices and sizes.
        intConstants = new int[14];
        intConstants[0] = 1;
        intConstants[1] = 0;
        intConstants[2] = 59;
        intConstants[3] = 43;
        intConstants[4] = 2;
        intConstants[5] = 3;
        intConstants[6] = 4;
        intConstants[7] = 5;
        intConstants[8] = 8;
        intConstants[9] = 6;
        intConstants[10] = 7;
        intConstants[11] = 9;
        intConstants[12] = 10;
        intConstants[13] = 11;
    }

    @Override
    public boolean equals(Object o) {
        // intConstants[0] != 0 is true and intConstants[1] != 0 is false. This line returns true
        // for the same instance.
        if (o == this) return intConstants[0] != 0;
        if (!(o instanceof PumpkinReward)) return intConstants[1] != 0;
        PumpkinReward other = (PumpkinReward) o;
        // The linked check in slot 3 receives the other object as its first argument and this
        // object as its second.
        if (!canEqualCall(other, this)) return intConstants[1] != 0;
        Object this$apiPlayer = readApiPlayerForEquals(this);
        Object other$apiPlayer = readOtherApiPlayer(other);
        // Two null players are equal. A null player on this side and a non-null one on the other
        // side are unequal. When this side is non-null, objectsEqual decides, including when the
        // other side is null.
        if (this$apiPlayer == null) {
            if (other$apiPlayer != null) {
                return intConstants[1] != 0;
            }
        } else if (!objectsEqual(this$apiPlayer, other$apiPlayer)) return intConstants[1] != 0;
        return intConstants[0] != 0;
    }

    /**
     * Called with the other object; a subclass can override it to refuse equality with plain
     * PumpkinReward instances.
     */
    public boolean canEqual(Object other) {
        return other instanceof PumpkinReward;
    }

    private static boolean canEqualCall(PumpkinReward self, Object o) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 3 caches a site typed (PumpkinReward, Object) returning boolean. Linkage.site
        // rejects any target whose type differs.
        Linkage linkage = cache.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }

        try {
            // invokeExact requires the call expression's types to match the target exactly, so the
            // boolean cast is needed. A mismatch raises WrongMethodTypeException.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(self, o);
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked exceptions included. The throw
            // keyword only satisfies the compiler, because pass never returns.
            throw Linkage.pass(t);
        }
    }

    private static MethodType canEqualType() {
        Class<?>[] classes = new Class[intConstants[4]];
        classes[intConstants[1]] = PumpkinReward.class;
        classes[intConstants[0]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, classes);
    }

    @Override
    public int hashCode() {
        // The multiplier actually applied below is read from intConstants[2] again rather than
        // from this local.
        int PRIME = intConstants[2];
        int result = intConstants[0];
        Object apiPlayerValue = apiPlayerValueForHash(this);
        // Starting from 1, this gives 1 * 59 = 59.
        int scaled = result * intConstants[2];
        int apiPlayerHash;
        if (apiPlayerValue == null) {
            // A null player contributes 43, so the hash is 59 + 43 = 102. Otherwise it is 59 plus
            // the linked hash of the player.
            apiPlayerHash = intConstants[3];
        } else {
            apiPlayerHash = apiPlayerHash(apiPlayerValue);
        }
        result = scaled + apiPlayerHash;
        return result;
    }

    @Override
    public String toString() {
        // Evaluated innermost first. Slot 10 appends stringConstants[0] to an empty builder, slot
        // 11 reads the player, slot 9 appends it, slot 8 appends stringConstants[1], and slot 7
        // converts the builder to a String.
        return builderToString(appendString(appendObject(appendAgain(new StringBuilder(),
                stringConstants[intConstants[1]]), readApiPlayerForString(this)), stringConstants[intConstants[0]]));
    }

    public BukkitAPIPlayer getApiPlayer() {
        // Reads the field through the getter linked in slot 12 instead of returning it directly.
        return readApiPlayerForGetter(this);
    }

    /**
     * Type (PumpkinReward) returning BukkitAPIPlayer. Slots 0, 4, 5, 11 and 12 all link against
     * this type.
     */
    private static MethodType apiPlayerType() {
        Class<?>[] classes = new Class[intConstants[0]];
        classes[intConstants[1]] = PumpkinReward.class;
        return MethodType.methodType(BukkitAPIPlayer.class, classes);
    }

    private static BukkitAPIPlayer apiPlayerValueForHash(PumpkinReward self) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 0 is used only by hashCode. Each field read keeps its own slot even when the
        // signatures match, so each one is linked separately.
        Linkage linkage = cache.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int apiPlayerHash(Object value) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 2 links a site typed (Object) returning int. It is reached only for a non-null
        // player.
        Linkage linkage = cache.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean objectsEqual(Object a, Object b) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 6 links a site typed (Object, Object) returning boolean and receives the two player
        // values in equals order.
        Linkage linkage = cache.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(a, b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectsEqualType() {
        Class<?>[] classes = new Class[intConstants[4]];
        classes[intConstants[1]] = Object.class;
        classes[intConstants[0]] = Object.class;
        return MethodType.methodType(Boolean.TYPE, classes);
    }

    private static MethodType objectToIntType() {
        Class<?>[] classes = new Class[intConstants[0]];
        classes[intConstants[1]] = Object.class;
        return MethodType.methodType(Integer.TYPE, classes);
    }

    private static BukkitAPIPlayer readApiPlayerForEquals(PumpkinReward self) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 4 reads this instance's player in equals.
        Linkage linkage = cache.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitAPIPlayer readOtherApiPlayer(PumpkinReward other) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 5 reads the compared instance's player in equals.
        Linkage linkage = cache.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(other);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitAPIPlayer readApiPlayerForString(PumpkinReward self) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 11 reads the player for toString.
        Linkage linkage = cache.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BukkitAPIPlayer readApiPlayerForGetter(PumpkinReward self) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 12 serves only getApiPlayer.
        Linkage linkage = cache.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendString(StringBuilder builder, String value) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 8 appends the closing string in toString. appendAgain uses slot 10 with the same
        // type but is linked separately.
        Linkage linkage = cache.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendStringType() {
        Class<?>[] classes = new Class[intConstants[4]];
        classes[intConstants[1]] = StringBuilder.class;
        classes[intConstants[0]] = String.class;
        return MethodType.methodType(StringBuilder.class, classes);
    }

    private static StringBuilder appendAgain(StringBuilder builder, String value) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 10 appends the leading string to the new builder in toString.
        Linkage linkage = cache.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder appendObject(StringBuilder builder, Object value) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 9 takes Object rather than BukkitAPIPlayer, so the player is passed with the static
        // type Object that invokeExact expects.
        Linkage linkage = cache.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendObjectType() {
        Class<?>[] classes = new Class[intConstants[4]];
        classes[intConstants[1]] = StringBuilder.class;
        classes[intConstants[0]] = Object.class;
        return MethodType.methodType(StringBuilder.class, classes);
    }

    private static String builderToString(StringBuilder builder) {
        AtomicReferenceArray<Linkage> cache = Linkage.cells;
        // Slot 7 is the last step of toString, turning the builder into the result.
        Linkage linkage = cache.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toStringType() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }


    // Per-slot cache of lazily linked call sites and handles, or the error raised while linking
    private static final class Linkage {
        /**
         * Thirteen slots, 0 to 12, one per linked site or handle. Slot 1 holds the bootstrap
         * handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(13);

        /**
         * Either the linked object is set and error is null, or error is set and the object is
         * null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet keeps the first entry stored. When two threads link the same slot at
            // once, the loser's result is discarded and both return the entry already stored.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                // A cached linking failure is thrown again on every use of the slot.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, the name and the expected type. For every caller in this
                // class, args[2] is the MethodType that the target must match.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checks the target type before the site is cached. For example, a site linked
                // with (Object) returning int is rejected if its target returns long.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                // Errors pass through unchanged. Any other throwable is wrapped in a
                // BootstrapMethodError, which is a LinkageError, so callers catch and cache it.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // A bootstrap handle is accepted only if it takes at least two parameters and its
                // first is a Lookup.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passes the bootstrap result through an identity handle of the class in args[2],
                // so a value of the wrong type fails there.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A cause that is already a LinkageError is returned as is rather than wrapped.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // The default is IncompatibleClassChangeError. The checks below replace it with a more
            // specific error for access, method or field failures.
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // The cause is the original exception's cause when one exists, otherwise the exception
            // itself.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
