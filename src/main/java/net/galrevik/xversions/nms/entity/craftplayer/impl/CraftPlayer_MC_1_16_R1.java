/*
 * Adapts a Bukkit player for one server version, exposing ping, spectator target and the Netty
 * channel through the shared XCraftPlayer type. Each public call goes through private static
 * helpers, and each helper owns one slot of Linkage.cells. On first use a helper runs this class's
 * bootstrap method, which reads a link descriptor, looks up a field getter, field setter, virtual
 * method or static method, and wraps it in a ConstantCallSite. The descriptors are decrypted into
 * encodedStrings and copied into linkStrings in the static initializer, so initInts,
 * initEncodedStrings and initLinkTargets must run in that order before any helper links.
 */
package net.galrevik.xversions.nms.entity.craftplayer.impl;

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

import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.NetworkManager;
import net.minecraft.server.v1_16_R3.PlayerConnection;
import net.galrevik.xversions.nms.entity.craftplayer.XCraftPlayer;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CraftPlayer_MC_1_16_R1 extends XCraftPlayer {

    /**
     * Link descriptors, indexed by the decimal number that bootstrap receives as its name
     * argument. Each entry is split into a class name, a member name, a marker whose length picks
     * the kind of lookup, and either a method descriptor or an index into linkClasses.
     */
    private static String[] linkStrings;
    /**
     * Wrapped server-side player. The constructor hands it to the call site in cell 4 rather than
     * writing the field directly.
     */
    public CraftPlayer craftPlayer;
    /**
     * Index constants used for every array slot and for the cipher mode in this class, so this
     * array must be filled before anything else.
     */
    private static int[] ints;
    /**
     * Decrypted strings; slot ints[0] holds the separator that bootstrap splits descriptors on,
     * and the other slots are copied into linkStrings.
     */
    private static String[] encodedStrings;
    /**
     * Field types for getter and setter lookups, chosen by the numeric fourth part of a
     * descriptor.
     */
    private static Class[] linkClasses;

    static {
        // Order matters: the decoders and every array size read ints, and initLinkTargets copies
        // out of encodedStrings.
        initInts();
        initEncodedStrings();
        initLinkTargets();
    }

    @Override
    public int getPing() {
        // Chains three lazily linked calls: this adapter to its CraftPlayer (cell 3), the
        // CraftPlayer to its EntityPlayer (cell 2), then the EntityPlayer to the int ping (cell
        // 0).
        return getPingValue(getHandle(getCraftPlayer(this)));
    }

    /**
     * Hashes the key's UTF-8 bytes with a MessageDigest and uses the digest as the secret key,
     * then Base64-decodes the ciphertext, decrypts it and reads the plaintext as UTF-8. Any
     * failure is printed and yields null, which then sits in the caller's array slot.
     */
    private static String decryptWithDigestKey(String ciphertext, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3] /*Cipher.DECRYPT_MODE*/, secretKeySpec);

            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The player must be a CraftPlayer, or the cast throws ClassCastException; the first
     * construction also links cell 4.
     */
    public CraftPlayer_MC_1_16_R1(Player player) {
        super(player);
        setCraftPlayer(this, (CraftPlayer) player);
    }

    /**
     * Base64-decodes the input, reads it as UTF-8 text, and XORs each char with the key char at
     * the running index modulo the key length. The index starts at ints[0] and rises by one per
     * char, so with a two-char key the successive input chars alternate between the two key chars.
     */
    private static String decryptXor(String encryptedInput, String key) {
        encryptedInput = new String(Base64.getDecoder().decode(encryptedInput.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = ints[0];

        for (char c : encryptedInput.toCharArray()) {
            decrypted.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
        }

        return String.valueOf(decrypted);
    }

    /**
     * Bootstrap for every call site here. The name argument is a decimal index into linkStrings,
     * not a member name, and the type argument plays no part in the lookup; Linkage.link compares
     * the linked target's type with it afterwards. Any exception is printed and null is returned,
     * which link then turns into a BootstrapMethodError.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller,
                                      String rollingVarName,
                                      MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The split must yield at least four parts: class, member, marker and then either a
            // descriptor or a linkClasses index.
            String[] linkageTarget = linkStrings[Integer.parseInt(rollingVarName)]
                    .split(encodedStrings[ints[0]]);
            Class<?> targetClass = Class.forName(linkageTarget[ints[0]]);
            String targetMember = linkageTarget[ints[1]];

            MethodHandle executable = null;
            // Only the marker's length matters. A length up to ints[3] means a method: equal to
            // ints[3] is virtual, and shorter is static. A longer length means field access,
            // matched against ints[2], ints[4] or ints[5], and any other length falls through to a
            // static setter.
            int operationType = linkageTarget[ints[2]].length();
            if (operationType <= ints[3]) {
                // Method type
                MethodType methodType = MethodType
                        .fromMethodDescriptorString(linkageTarget[ints[3]], CraftPlayer_MC_1_16_R1.class.getClassLoader());
                if (operationType == ints[3]) { // VIRTUAL
                    executable = caller.findVirtual(targetClass, targetMember, methodType);
                } else { // STATIC
                    executable = caller.findStatic(targetClass, targetMember, methodType);
                }
            } else {
                // For field access the fourth part is an index into linkClasses rather than a
                // descriptor.
                Class<?> fieldType = linkClasses[Integer.parseInt(linkageTarget[ints[3]])];
                if (operationType == ints[2]) { // GET_FIELD
                    executable = caller.findGetter(targetClass, targetMember, fieldType);
                } else if (operationType == ints[4]) { // GET_STATIC_FIELD
                    executable = caller.findStaticGetter(targetClass, targetMember, fieldType);
                } else if (operationType == ints[5]) { // PUT_FIELD
                    executable = caller.findSetter(targetClass, targetMember, fieldType);
                } else { // PUT_STATIC_FIELD
                    executable = caller.findStaticSetter(targetClass, targetMember, fieldType);
                }
            }
            // A ConstantCallSite fixes its target permanently, so each cell needs linking only
            // once.
            return new ConstantCallSite(executable);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptWithDigestKey, but fixes the algorithm to DES and truncates the digest to
     * ints[6] bytes to form the DES key. Failures are printed and return null.
     */
    private static String decryptDes(String ciphertext, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest
                            .getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]),
                    "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3] /*Cipher.DECRYPT_MODE*/, secretKeySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills encodedStrings using a fixed mix of the three decoders. Each slot, its decoder, its
     * ciphertext and its key must stay paired, because a string only decrypts correctly with the
     * method and key it was made for.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[ints[9]];
        encodedStrings[ints[0]] = decryptXor(
                "",
                ""
        );
        encodedStrings[ints[1]] = decryptWithDigestKey(
                "",
                ""
        );
        encodedStrings[ints[3]] = decryptDes(
                "",
                ""
        );
        encodedStrings[ints[2]] = decryptWithDigestKey(
                "",
                ""
        );
        encodedStrings[ints[4]] = decryptXor(
                "",
                ""
        );
        encodedStrings[ints[5]] = decryptXor(
                "",
                ""
        );
        encodedStrings[ints[7]] = decryptDes(
                "",
                ""
        );
        encodedStrings[ints[8]] = decryptDes(
                "",
                ""
        );
        encodedStrings[ints[6]] = decryptWithDigestKey(
                "",
                ""
        );
    }

    @Override
    public void setSpectatorTarget(org.bukkit.entity.Entity entity) {
        // Resolves the CraftPlayer through its own cell 6, kept apart from the ping path's cell 3
        // although both use craftPlayerType, then forwards the Bukkit entity.
        setSpectatorTarget(getCraftPlayerForSpectator(this), entity);
    }

    @Override
    public Channel getNetworkChannel() {
        // Walks from this adapter to the CraftPlayer, EntityPlayer, PlayerConnection,
        // NetworkManager and finally the Netty Channel. Each hop is its own lazily linked call
        // site, in cells 11, 10, 9, 8 and 7.
        return getChannel(getNetworkManager(getPlayerConnection(getEntityPlayer(getCraftPlayerForChannel(this)))));
    }

    /**
     * Copies decrypted descriptors into linkStrings at rearranged slots, so the number passed to
     * bootstrap indexes linkStrings and not encodedStrings. linkClasses lists the field types a
     * field lookup may ask for by index.
     */
    private static void initLinkTargets() {
        linkStrings = new String[ints[6]];
        linkStrings[ints[4]] = encodedStrings[ints[1]];
        linkStrings[ints[7]] = encodedStrings[ints[3]];
        linkStrings[ints[3]] = encodedStrings[ints[2]];
        linkStrings[ints[0]] = encodedStrings[ints[4]];
        linkStrings[ints[5]] = encodedStrings[ints[5]];
        linkStrings[ints[2]] = encodedStrings[ints[7]];
        linkStrings[ints[8]] = encodedStrings[ints[8]];
        linkStrings[ints[1]] = encodedStrings[ints[6]];
        linkClasses = new Class[ints[5]];
        linkClasses[ints[0]] = CraftPlayer.class;
        linkClasses[ints[1]] = int.class;
        linkClasses[ints[2]] = NetworkManager.class;
        linkClasses[ints[4]] = Channel.class;
        linkClasses[ints[3]] = PlayerConnection.class;
    }

    /**
     * Builds the index table from constant expressions when the class loads. Every other static
     * member indexes through this table, so changing one value moves array slots throughout the
     * class.
     */
    private static void initInts() {
        ints = new int[10];
        ints[0] = (0xa9 ^ 0x90 ^ (0x1d ^ 0xb)) & (1 +
                96 -
                48 +
                108 ^
                42 +
                85 -
                108 +
                159 ^
                -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 61 + 90 - 70 + 55 ^ 95 + 50 - 137 + 132;
        ints[5] = 0xc7 ^ 0xc2;
        ints[6] = 0x3e ^ 0x36;
        ints[7] = 0xea ^ 0xa6 ^ (0x66 ^ 0x2c);
        ints[8] = 0x79 ^ 0x7e;
        ints[9] = 0xbf ^ 0xb6;
    }

    private static int getPingValue(EntityPlayer entityPlayer) {
        // Cell 0. On first use this links the call site through bootstrap and stores it. A
        // LinkageError is stored in its place and rethrown on every later call.
        Linkage linkage = Linkage.cells.get(0);

        if (linkage == null){
            try {
                // Two threads may both link here; store keeps whichever result landed first and
                // returns it, so all callers share one call site.
                linkage = Linkage.store(0,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                pingType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(0, null, e);
            }
        }

        try {
            // invokeExact requires the static types to match pingType exactly, which is why the
            // result is cast to int. Linkage.rethrow passes any throwable on unchanged, checked or
            // not.
            return (int) ((CallSite)linkage.get()).getTarget().invokeExact(entityPlayer);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    /**
     * Caches in cell 1 a handle to this class's bootstrap method, shared by every call-site cell.
     * Lookup failures are turned into LinkageErrors and cached, so a failed lookup fails the same
     * way on every call.
     */
    private static MethodHandle getBootstrap() {
        Linkage linkage = Linkage.cells.get(1);

        if (linkage == null){
            try {
                linkage = Linkage.store(1,
                        MethodHandles.lookup().findStatic(
                                CraftPlayer_MC_1_16_R1.class, "",
                                bootstrapMethodType()
                        ), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.store(1, null, Linkage.toLinkageError(e));
            } catch (LinkageError e) {
                linkage = Linkage.store(1, null, e);
            }
        }

        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the bootstrap signature (Lookup, String, MethodType) returning CallSite; findStatic
     * needs this exact type.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] methodParams = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(
                CallSite.class,
                methodParams
        );
    }

    /**
     * EntityPlayer to int; Linkage.link rejects a linked target whose type differs from this.
     */
    private static MethodType pingType() {
        Class<?>[] methodParams = {
                EntityPlayer.class
        };
        return MethodType.methodType(
                int.class,
                methodParams
        );
    }

    /**
     * Cell 2: CraftPlayer to EntityPlayer for the ping path. getEntityPlayer links the same type
     * separately in cell 10.
     */
    private static EntityPlayer getHandle(CraftPlayer craftPlayer) {
        Linkage linkage = Linkage.cells.get(2);

        if (linkage == null){
            try {
                linkage = Linkage.store(2,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                getHandleType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(2, null, e);
            }
        }

        try {
            return (EntityPlayer) ((CallSite)linkage.get()).getTarget().invokeExact(craftPlayer);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType getHandleType() {
        Class<?>[] methodParams = {
                CraftPlayer.class
        };
        return MethodType.methodType(
                EntityPlayer.class,
                methodParams
        );
    }

    /**
     * Cell 3: reads this adapter's CraftPlayer for getPing.
     */
    private static CraftPlayer getCraftPlayer(CraftPlayer_MC_1_16_R1 craftPlayer_MC_1_16_R1) {
        Linkage linkage = Linkage.cells.get(3);

        if (linkage == null){
            try {
                linkage = Linkage.store(3,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                craftPlayerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(3, null, e);
            }
        }

        try {
            return (CraftPlayer) ((CallSite)linkage.get()).getTarget().invokeExact(craftPlayer_MC_1_16_R1);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType craftPlayerType() {
        Class<?>[] methodParams = {
                CraftPlayer_MC_1_16_R1.class
        };
        return MethodType.methodType(
                CraftPlayer.class,
                methodParams
        );
    }

    /**
     * Cell 4, called from the constructor with the adapter and its CraftPlayer; the target type
     * ends in void because nothing is returned.
     */
    private static void setCraftPlayer(CraftPlayer_MC_1_16_R1 craftPlayer_MC_1_16_R1, CraftPlayer player) {
        Linkage linkage = Linkage.cells.get(4);

        if (linkage == null){
            try {
                linkage = Linkage.store(4,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                setCraftPlayerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(4, null, e);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(craftPlayer_MC_1_16_R1, player);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType setCraftPlayerType() {
        Class<?>[] methodParams = {
                CraftPlayer_MC_1_16_R1.class,
                CraftPlayer.class
        };
        return MethodType.methodType(
                void.class,
                methodParams
        );
    }

    /**
     * Cell 5: passes the Bukkit entity together with the CraftPlayer to the linked target.
     */
    private static void setSpectatorTarget(CraftPlayer craftPlayer, Entity entity) {
        Linkage linkage = Linkage.cells.get(5);

        if (linkage == null){
            try {
                linkage = Linkage.store(5,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                setSpectatorTargetType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(5, null, e);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(craftPlayer, entity);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType setSpectatorTargetType() {
        Class<?>[] methodParams = {
                CraftPlayer.class,
                Entity.class
        };
        return MethodType.methodType(
                void.class,
                methodParams
        );
    }

    /**
     * Cell 6, same type as cells 3 and 11 but linked separately for the spectator path.
     */
    private static CraftPlayer getCraftPlayerForSpectator(CraftPlayer_MC_1_16_R1 craftPlayer_MC_1_16_R1) {
        Linkage linkage = Linkage.cells.get(6);

        if (linkage == null){
            try {
                linkage = Linkage.store(6,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                craftPlayerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(6, null, e);
            }
        }

        try {
            return (CraftPlayer) ((CallSite)linkage.get()).getTarget().invokeExact(craftPlayer_MC_1_16_R1);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    /**
     * Cell 7: the last hop of getNetworkChannel, from NetworkManager to Channel.
     */
    private static Channel getChannel(NetworkManager networkManager) {
        Linkage linkage = Linkage.cells.get(7);

        if (linkage == null){
            try {
                linkage = Linkage.store(7,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                channelType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(7, null, e);
            }
        }

        try {
            return (Channel) ((CallSite)linkage.get()).getTarget().invokeExact(networkManager);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType channelType() {
        Class<?>[] methodParams = {
                NetworkManager.class
        };
        return MethodType.methodType(
                Channel.class,
                methodParams
        );
    }

    /**
     * Cell 8: PlayerConnection to NetworkManager.
     */
    private static NetworkManager getNetworkManager(PlayerConnection playerConnection) {
        Linkage linkage = Linkage.cells.get(8);

        if (linkage == null){
            try {
                linkage = Linkage.store(8,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                networkManagerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(8, null, e);
            }
        }

        try {
            return (NetworkManager) ((CallSite)linkage.get()).getTarget().invokeExact(playerConnection);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType networkManagerType() {
        Class<?>[] methodParams = {
                PlayerConnection.class
        };
        return MethodType.methodType(
                NetworkManager.class,
                methodParams
        );
    }

    /**
     * Cell 9: EntityPlayer to PlayerConnection.
     */
    private static PlayerConnection getPlayerConnection(EntityPlayer entityPlayer) {
        Linkage linkage = Linkage.cells.get(9);

        if (linkage == null){
            try {
                linkage = Linkage.store(9,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                playerConnectionType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(9, null, e);
            }
        }

        try {
            return (PlayerConnection) ((CallSite)linkage.get()).getTarget().invokeExact(entityPlayer);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType playerConnectionType() {
        Class<?>[] methodParams = {
                EntityPlayer.class
        };
        return MethodType.methodType(
                PlayerConnection.class,
                methodParams
        );
    }

    /**
     * Cell 10: same type as getHandle, but its own cell on the channel path.
     */
    private static EntityPlayer getEntityPlayer(CraftPlayer craftPlayer) {
        Linkage linkage = Linkage.cells.get(10);

        if (linkage == null){
            try {
                linkage = Linkage.store(10,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                getHandleType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(10, null, e);
            }
        }

        try {
            return (EntityPlayer) ((CallSite)linkage.get()).getTarget().invokeExact(craftPlayer);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    /**
     * Cell 11: the first hop of getNetworkChannel.
     */
    private static CraftPlayer getCraftPlayerForChannel(CraftPlayer_MC_1_16_R1 craftPlayer_MC_1_16_R1) {
        Linkage linkage = Linkage.cells.get(11);

        if (linkage == null){
            try {
                linkage = Linkage.store(11,
                        Linkage.link(getBootstrap(), MethodHandles.lookup(),
                                "",
                                craftPlayerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(11, null, e);
            }
        }

        try {
            return (CraftPlayer) ((CallSite)linkage.get()).getTarget().invokeExact(craftPlayer_MC_1_16_R1);
        } catch ( Throwable e ) {
            throw Linkage.rethrow(e);
        }
    }

    // Lazily linked call sites, one cell per site; a link failure is kept and rethrown on each use.
    private static final class Linkage {
        /**
         * Twelve slots for ids 0 to 11. Slot 1 holds the bootstrap handle and the others hold
         * CallSites; a null slot means that id has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        /**
         * On success this holds the linked object and error is null; on failure it is null and
         * error holds the failure.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage store(int id, Object value, LinkageError error) {
            // compareAndSet fills only an empty slot, so the first stored result wins and later
            // ones are discarded; reading the slot back returns that winner.
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        Object get() {
            // A cached failure is rethrown as the same LinkageError instance on every access.
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals args[2], the requested type. Errors pass through unchanged. Any
         * other throwable, including the ClassCastException and WrongMethodTypeException from
         * these checks, is wrapped in BootstrapMethodError, which callers then store as the cell's
         * error.
         */
        static Object link(
                MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. It invokes the
         * bootstrap with args and passes the result through an identity handle for the class in
         * args[2], so the value is converted to that type. Errors pass through, and other
         * throwables are wrapped in BootstrapMethodError.
         */
        static Object constant(
                MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective failure to a matching linkage error. A LinkageError cause is returned
         * as is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * become their Error counterparts, and anything else becomes IncompatibleClassChangeError,
         * with the original cause, or the exception itself, attached.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();

            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                r = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                r = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                r = new NoSuchFieldError(e.getMessage());
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        /**
         * Throws any throwable without wrapping: the cast to T is erased, so checked exceptions
         * get through unchecked. The RuntimeException return type lets callers write throw for
         * flow analysis, but the method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
}
