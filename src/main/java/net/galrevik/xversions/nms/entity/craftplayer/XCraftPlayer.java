/*
 * Abstract per-player adapter: subclasses supply the spectator target, the ping and the network
 * channel, and getCraftPlayer picks the subclass for the running server. The selection reads the
 * current Version, takes its ordinal, looks that ordinal up in a switch-map array, and switches on
 * cases 1 to 3. Version, ordinal and switch-map lookups, and the constructor's player assignment,
 * all go through call sites linked on first use by bootstrap from the decoded names table and
 * cached in Linkage.cells. The static block runs initConstants, initStrings and initNames in that
 * order, because each step reads the arrays filled by the step before it.
 */
package net.galrevik.xversions.nms.entity.craftplayer;

import io.netty.channel.Channel;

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

import net.galrevik.xversions.XVersions;
import net.galrevik.xversions.nms.entity.craftplayer.impl.CraftPlayer_MC_1_16_R1;
import net.galrevik.xversions.nms.entity.craftplayer.impl.CraftPlayer_MC_1_17_R1;
import net.galrevik.xversions.nms.entity.craftplayer.impl.CraftPlayer_MC_1_8_R3;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public abstract class XCraftPlayer {

    /**
     * Decrypts an obfuscated des encrypted string with a given keyword
     *
     * @param obj - encrypted string
     * @param key - keyword
     * @return decrypted string
     */
    private static String decodeDes(String obj, String key) {
        try {
            // The digest is cut or zero-padded to constants[6] bytes (0xcd ^ 0xc5, which is 8),
            // the DES key size; mode constants[3] is 2, Cipher.DECRYPT_MODE.
            SecretKeySpec key1 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], key1);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts an obfuscated XOR'd string with a given keyword
     *
     * @param obj - encrypted string
     * @param key - keyword
     * @return decoded string
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder chars = new StringBuilder();
        char[] keys = key.toCharArray();
        // The key position starts at constants[0] (0) and wraps modulo the key length, so a short
        // key repeats across the text.
        int i = constants[0];
        for (char t : obj.toCharArray()) {
            chars.append((char) (t ^ keys[i % keys.length]));
            i++;
        }
        return String.valueOf(chars);
    }

    /**
     * Assigned through call site 0 rather than directly; that site's target has type
     * (XCraftPlayer, Player)void.
     */
    public Player player;

    public XCraftPlayer(Player player) {
        // Runs before any subclass constructor body; a linking failure surfaces here as an
        // unchecked throw via Linkage.pass.
        initPlayer(this, player);
    }

    public static XCraftPlayer getCraftPlayer(Player player) {
        // For example, if the current version's slot in the switch map holds 2, this returns
        // CraftPlayer_MC_1_16_R1; a slot holding 0 matches no case.
        switch (XCraftPlayer.switchMap()[XCraftPlayer.ordinalOf(XCraftPlayer.currentVersion())]) {
            case 1: {
                return new CraftPlayer_MC_1_8_R3(player);
            }
            case 2: {
                return new CraftPlayer_MC_1_16_R1(player);
            }
            case 3: {
                return new CraftPlayer_MC_1_17_R1(player);
            }
        }
        // Any value other than 1 to 3, including 0 for a version that was never assigned, falls
        // back to the 1_8_R3 implementation.
        return new CraftPlayer_MC_1_8_R3(player);
    }

    public abstract void setSpectatorTarget(Entity p0);

    public abstract int getPing();

    public abstract Channel getNetworkChannel();

    /**
     * Decoded texts; slot 0 holds the separator that bootstrap splits names records on.
     */
    private static String[] strings;
    /**
     * Field types indexed by the number stored in a field record.
     */
    private static Class[] classes;
    /**
     * Delimited member records, selected by the decimal call site name.
     */
    private static String[] names;
    /**
     * Filled by initConstants before any other static use.
     */
    private static int[] constants;

    /**
     * This block is used to decode all the strings we use.
     * Each string got encrypted with either DES or XOR.
     */
    private static void initStrings() {
        // constants[5] works out to 5 (0x1e ^ 0x11 ^ (0x9c ^ 0x96)), and the five writes cover
        // indexes 0 to 4; a failed DES decode leaves null in its slot.
        strings = new String[constants[5]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[2]] = decodeDes("", "");
        strings[constants[4]] = decodeDes("", "");
    }

    /**
     * Invokes the linked call site that maps a XVersions version to its switch map index.
     *
     * @param version XVersions version
     * @return index
     */
    private static int ordinalOf(XVersions.Version version) {
        // Cell 3; the target must have type (Version)int, which Linkage.site checks before
        // caching.
        XCraftPlayer.Linkage site = XCraftPlayer.Linkage.cells.get(3);
        if (site == null) {
            try {
                site = XCraftPlayer.Linkage.keep(3, XCraftPlayer.Linkage.site(XCraftPlayer.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer.ordinalType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer.Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) site.get()).getTarget().invokeExact(version);
        } catch (Throwable t) {
            throw XCraftPlayer.Linkage.pass(t);
        }
    }

    /**
     * This block is used to set the class and method names for each linked java member.
     * MethodHandles needs these information to get the member objects of a class.
     */
    private static void initNames() {
        // Four records (constants[4] is 4) at indexes 0 to 3, copied from strings 1 to 4; string
        // 0, the separator, is not a record.
        names = new String[constants[4]];
        names[constants[1]] = strings[constants[1]];
        names[constants[3]] = strings[constants[3]];
        names[constants[0]] = strings[constants[2]];
        names[constants[2]] = strings[constants[4]];
        // Three slots: Player at 0, int[] at 1, Version at 2.
        classes = new Class[constants[2]];
        classes[constants[3]] = XVersions.Version.class;
        classes[constants[1]] = int[].class;
        classes[constants[0]] = Player.class;
    }

    /**
     * Invokes the linked call site that returns the current version of XVersions.
     *
     * @return current version of XVersions
     */
    private static XVersions.Version currentVersion() {
        // Cell 4 links a ()Version target; the first call caches either the call site or the
        // linking error.
        XCraftPlayer.Linkage site = XCraftPlayer.Linkage.cells.get(4);
        if (site == null) {
            try {
                site = XCraftPlayer.Linkage.keep(4, XCraftPlayer.Linkage.site(XCraftPlayer.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer.versionType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer.Linkage.keep(4, null, error);
            }
        }
        try {
            return (XVersions.Version) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw XCraftPlayer.Linkage.pass(t);
        }
    }

    /**
     * Invokes the linked call site that returns the switch map of "switch(XVersions.Version)".
     *
     * @return switch map
     */
    private static int[] switchMap() {
        // Cell 2 links an ()int[] target, and getCraftPlayer indexes the returned array by
        // ordinal.
        XCraftPlayer.Linkage site = XCraftPlayer.Linkage.cells.get(2);
        if (site == null) {
            try {
                site = XCraftPlayer.Linkage.keep(2, XCraftPlayer.Linkage.site(XCraftPlayer.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer.switchMapType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer.Linkage.keep(2, null, error);
            }
        }
        try {
            return (int[]) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw XCraftPlayer.Linkage.pass(t);
        }
    }

    /**
     * This block gets called wherever the JVM wants to use the linked java elements.
     * It generates the java member object with MethodHandles.
     *
     * @param lookup lookup instance for that class
     * @param name   index of "names" array
     * @param type   requested call site type
     * @return java member objects for use in java
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // Part 3 of the record (constants[2]) is the kind marker: length 2 means virtual, a
        // shorter length means static, 3 a getter, 4 a static getter, 5 a setter, and any other
        // length a static setter. Part 2 is the descriptor or the classes index.
        CallSite target = null;
        try {
            // Gets the class name and member name from array
            String[] split = names[Integer.parseInt(name)].split(strings[constants[0]]);
            Class<?> clazz = Class.forName(split[constants[0]]);
            String name1 = split[constants[1]];
            MethodHandle handle = null;
            int type1 = split[constants[2]].length();
            // Java member is method
            if (type1 <= constants[3]) {
                type = MethodType.fromMethodDescriptorString(split[constants[3]], XCraftPlayer.class.getClassLoader());
                // Member is non-static
                if (type1 == constants[3]) {
                    handle = lookup.findVirtual(clazz, name1, type);
                } else {
                    // Member is static
                    handle = lookup.findStatic(clazz, name1, type);
                }
            } else {
                // Java member is field
                Class field = classes[Integer.parseInt(split[constants[3]])];
                // Member is non-static getter
                if (type1 == constants[2]) {
                    handle = lookup.findGetter(clazz, name1, field);
                } else if (type1 == constants[4]) {
                    // Member is static getter
                    handle = lookup.findStaticGetter(clazz, name1, field);
                } else if (type1 == constants[5]) {
                    // Member is non-static setter
                    handle = lookup.findSetter(clazz, name1, field);
                } else {
                    // Member is static setter
                    handle = lookup.findStaticSetter(clazz, name1, field);
                }
            }
            target = new ConstantCallSite(handle);
        } catch (Exception e) {
            // Exceptions are only printed, and null is returned. Linkage.site then rejects the
            // null with a BootstrapMethodError, which the calling accessor caches.
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Wraps the access to the player member via MethodHandles.
     *
     * @param self   instance to set up
     * @param player player
     * @see #player
     */
    private static void initPlayer(XCraftPlayer self, Player player) {
        // Cell 0 holds the setter-style site; it is shared by every instance, so it links only on
        // the first construction.
        XCraftPlayer.Linkage site = XCraftPlayer.Linkage.cells.get(0);
        if (site == null) {
            try {
                site = XCraftPlayer.Linkage.keep(0, XCraftPlayer.Linkage.site(XCraftPlayer.bootstrapHandle(), MethodHandles.lookup(), "", XCraftPlayer.playerType()), null);
            } catch (LinkageError error) {
                site = XCraftPlayer.Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) site.get()).getTarget().invokeExact(self, player);
        } catch (Throwable t) {
            throw XCraftPlayer.Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        XCraftPlayer.Linkage site = XCraftPlayer.Linkage.cells.get(1);
        if (site == null) {
            try {
                // Finds bootstrap by the type from bootstrapType; a lookup failure is converted
                // and cached, so later calls rethrow it.
                site = XCraftPlayer.Linkage.keep(1, MethodHandles.lookup().findStatic(XCraftPlayer.class, "", XCraftPlayer.bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                site = XCraftPlayer.Linkage.keep(1, null, XCraftPlayer.Linkage.failure(exception));
            } catch (LinkageError error) {
                site = XCraftPlayer.Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType playerType() {
        // Takes the instance and the player and returns nothing, matching the invokeExact call in
        // initPlayer.
        return MethodType.methodType(void.class, new Class<?>[]{XCraftPlayer.class, Player.class});
    }

    private static MethodType switchMapType() {
        return MethodType.methodType(int[].class, new Class<?>[]{});
    }

    private static MethodType ordinalType() {
        return MethodType.methodType(int.class, new Class<?>[]{XVersions.Version.class});
    }

    private static MethodType versionType() {
        return MethodType.methodType(XVersions.Version.class, new Class<?>[]{});
    }

    static {
        // The fields above have no initializers, so this block alone sets them, and each step
        // depends on the one before it.
        initConstants();
        initStrings();
        initNames();
    }

    private static void initConstants() {
        constants = new int[7];
        // The right-hand operand works out to the complement of the left (79 and ~79), so the AND
        // gives 0.
        constants[0] = (0xd3 ^ 0xa5 ^ (0x94 ^ 0xad)) & (218 + 40 - 35 + 19 ^ 8 + 139 - 13 + 55 ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 111 + 123 - 69 + 21 ^ 53 + 139 - 43 + 41;
        constants[5] = 0x1e ^ 0x11 ^ (0x9c ^ 0x96);
        constants[6] = 0xcd ^ 0xc5;
    }

    private static final class Linkage {

        final Object value;

        final LinkageError error;

        /**
         * 5 cells: 0 for the player, 1 for the bootstrap handle, 2 for the switch map, 3 for the
         * ordinal and 4 for the current version.
         */
        final static AtomicReferenceArray<XCraftPlayer.Linkage> cells = new AtomicReferenceArray<>(5);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static XCraftPlayer.Linkage keep(int i, Object value, LinkageError error) {
            // The first stored entry wins a race; the re-read returns it, so callers on every
            // thread agree.
            XCraftPlayer.Linkage.cells.compareAndSet(i, null, new XCraftPlayer.Linkage(value, error));
            return XCraftPlayer.Linkage.cells.get(i);
        }

        Object get() {
            // A cached failure is rethrown on every use instead of linking again.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[2] is the requested type; the returned site's target must equal it
                // exactly.
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                // Only non-Error throwables are wrapped, so callers catching LinkageError also see
                // these.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));

            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException rfe) {
            // Reuses a LinkageError cause directly; otherwise the most specific reflective type
            // decides the error, with IncompatibleClassChangeError as the default.
            if (rfe.getCause() instanceof LinkageError)
                return (LinkageError) rfe.getCause();

            LinkageError error = new IncompatibleClassChangeError(rfe.getMessage());

            if (rfe instanceof IllegalAccessException)
                error = new IllegalAccessError(rfe.getMessage());

            if (rfe instanceof NoSuchMethodException)
                error = new NoSuchMethodError(rfe.getMessage());

            if (rfe instanceof NoSuchFieldException)
                error = new NoSuchFieldError(rfe.getMessage());

            error.initCause(rfe.getCause() == null ? rfe : rfe.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The generic cast is erased, so t is rethrown unchanged even when it is a checked
            // exception.
            throw (T) t;
        }
    }
}
