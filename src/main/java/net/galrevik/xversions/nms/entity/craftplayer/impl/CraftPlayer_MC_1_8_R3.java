/*
 * Adapts a Bukkit Player on a v1_8_R3 server to XCraftPlayer, exposing its ping, its netty Channel
 * and a spectator target. Every server access goes through call sites made at runtime: each
 * private static helper links a ConstantCallSite through the bootstrap method on first use, caches
 * it or its LinkageError in a Linkage cell, and then calls its target with invokeExact. The
 * bootstrap reads member specs from tables that the static initializer fills, which must run in
 * the order ints, strings, classes. Each public method chains helpers by type, for example wrapper
 * to CraftPlayer to EntityPlayer to PlayerConnection to NetworkManager to Channel.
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

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.NetworkManager;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import net.galrevik.xversions.nms.entity.craftplayer.XCraftPlayer;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class CraftPlayer_MC_1_8_R3 extends XCraftPlayer {

    public CraftPlayer craftPlayer;

    public CraftPlayer_MC_1_8_R3(Player player) {
        super(player);
        // super runs first, then the cast throws ClassCastException if the Player is not a
        // CraftPlayer; the call site typed (this class, CraftPlayer)void then receives both this
        // wrapper and the cast player.
        initCraftPlayer(this, (CraftPlayer) player);
    }

    @Override
    public int getPing() {
        // Three linked steps, read inside out: cell 3 maps this wrapper to a CraftPlayer, cell 2
        // maps that to an EntityPlayer, and cell 0 yields the int. The first call links all three,
        // and later calls reuse the cached sites.
        return getPingOf(getHandle(resolveForPing(this)));
    }

    @Override
    public Channel getNetworkChannel() {
        // Five linked steps through cells 9, 8, 7, 6 and 5. getPlayerHandle has the same method
        // type as getHandle but its own cell, so the two sites link and fail independently.
        return getChannel(getNetworkManager(getPlayerConnection(getPlayerHandle(resolveForChannel(this)))));
    }

    @Override
    public void setSpectatorTarget(Entity entity) {
        // Cell 11 resolves the CraftPlayer and cell 10 takes it together with the target Entity.
        spectate(resolveForSpectator(this), entity);
    }

    /**
     * Index constants that every other table and the decoders read, so the static block must fill
     * them first.
     */
    private static int[] ints;
    private static String[] strings;
    /**
     * Field types that a spec refers to by number instead of by descriptor.
     */
    private static Class[] classes;
    /**
     * One spec per call site, found by the site name parsed as an int.
     */
    private static String[] callSiteSpecs;

    static {
        // The order matters: initStrings indexes through ints, and initClasses copies decoded
        // strings into callSiteSpecs.
        initInts();
        initStrings();
        initClasses();
    }

    private static void initClasses() {
        // Specs sit at other positions than their source strings, so the bootstrap finds a spec by
        // its slot here, not by its slot in strings.
        callSiteSpecs = new String[ints[6]];
        callSiteSpecs[ints[7]] = strings[ints[1]];
        callSiteSpecs[ints[8]] = strings[ints[3]];
        callSiteSpecs[ints[1]] = strings[ints[2]];
        callSiteSpecs[ints[0]] = strings[ints[4]];
        callSiteSpecs[ints[3]] = strings[ints[5]];
        callSiteSpecs[ints[5]] = strings[ints[7]];
        callSiteSpecs[ints[4]] = strings[ints[8]];
        callSiteSpecs[ints[2]] = strings[ints[6]];
        // Slots left unset stay null, so a spec must point only at a slot filled below.
        classes = new Class[ints[5]];
        classes[ints[1]] = int.class;
        classes[ints[4]] = Channel.class;
        classes[ints[2]] = NetworkManager.class;
        classes[ints[0]] = CraftPlayer.class;
        classes[ints[3]] = PlayerConnection.class;
    }

    private static void initStrings() {
        // Each entry comes from one of three decoders, and a decoder that fails leaves null in its
        // slot.
        strings = new String[ints[9]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decryptSpec("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptSpec("", "");
        strings[ints[4]] = decryptSpec("", "");
        strings[ints[5]] = decryptSpec("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[8]] = decryptSpec("", "");
        strings[ints[6]] = decryptSpec("", "");
    }

    private static void initInts() {
        // Every later table is indexed through these constants, so changing one moves entries in
        // strings, callSiteSpecs and classes together.
        ints = new int[10];
        ints[0] = (0xb7 ^ 0x88 ^ (0xdf ^ 0xaa)) & (0xda ^ 0x89 ^ (0x36 ^ 0x2f) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 81 ^ 77 ^ (74 ^ 82);
        ints[5] = 149 ^ 170 ^ (133 ^ 191);
        ints[6] = 109 ^ 121 ^ (217 ^ 197);
        ints[7] = 1 ^ 7;
        ints[8] = 84 + 118 - 133 + 72 ^ 67 + 35 - -19 + 17;
        ints[9] = 79 ^ 43 ^ (18 ^ 127);
    }

    private static String decryptSpec(final String obj, final String key) {
        try {
            // The key bytes are a digest of the UTF-8 key text, so a key of any length gives a key
            // of the digest's fixed size.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // The cipher mode is taken from ints[3] rather than written out as a Cipher constant.
            des.init(ints[3], secretKeySpec);
            // The text is Base64-decoded before decryption, and the plaintext bytes are read back
            // as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure (bad Base64, padding, algorithm) prints a trace and yields null instead
            // of stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String obj, final String key) {
        try {
            // Arrays.copyOf cuts or pads the digest to ints[6] bytes so it fits the key size that
            // DES expects.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], secretKeySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(final String obj, final String key) {
        String s = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // n walks the key cyclically while i walks the text, so each text character is XORed with
        // key character n modulo key length; with a two-character key, successive characters
        // alternate between the two key positions.
        int n = ints[0];
        final char[] charArray2 = s.toCharArray();
        for (int length = charArray2.length, i = ints[0]; i < length; ++i) {
            final char c = charArray2[i];
            // The key must be non-empty whenever the decoded text has characters, because the key
            // index is taken modulo its length.
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    // Builds a call site from an encoded spec: owner class, member name, kind marker and descriptor or type index.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call site's name is parsed as an int to pick a spec, which is then split on a
            // decoded separator; String.split treats that separator as a regular expression.
            final String[] split = callSiteSpecs[Integer.parseInt(s)].split(strings[ints[0]]);
            final Class<?> loadType = Class.forName(split[ints[0]]);
            final String s2 = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of the third field selects the member kind: up to ints[3] means a method
            // described by a descriptor, and longer means a field whose type is looked up by
            // index.
            final int length = split[ints[2]].length();
            if (length <= ints[3]) {
                // The descriptor is resolved with this class's loader so that server types such as
                // EntityPlayer can be found.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[ints[3]], CraftPlayer_MC_1_8_R3.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(loadType, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(loadType, s2, fromMethodDescriptorString);
                }
            } else {
                // For fields the fourth part is an index into classes, not a descriptor.
                final Class loadType2 = classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(loadType, s2, loadType2);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(loadType, s2, loadType2);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(loadType, s2, loadType2);
                } else {
                    methodHandle = lookup.findStaticSetter(loadType, s2, loadType2);
                }
            }
            // A ConstantCallSite keeps its target fixed, so each cell links exactly one member for
            // the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A failure returns null; Linkage.site then rejects the non-CallSite with
            // ClassCastException, wraps it in BootstrapMethodError, and the calling helper caches
            // that error so every later call rethrows it.
            ex.printStackTrace();
            return null;
        }
    }

    private static int getPingOf(final EntityPlayer p0) {
        // Fast path: once a cell is set, each call skips linking and reads the cached site or
        // error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The three trailing arguments match the bootstrap's (Lookup, String, MethodType)
                // parameters, and site checks the returned target against pingMethodType.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pingMethodType()), null);
            } catch (LinkageError error) {
                // Linking errors are cached rather than thrown here; get below rethrows them, so
                // the first call and later calls fail the same way.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (EntityPlayer)int, which the
            // parameter type and the int cast provide.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // pass rethrows the target's throwable unchanged, checked exceptions included, without
            // wrapping.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Cell 1 caches the bootstrap MethodHandle itself rather than a call site, and
                // every other helper shares it.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CraftPlayer_MC_1_8_R3.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageErrors so they fit the cell's error
                // slot.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapMethodType() {
        // These parameter types must match the bootstrap method's signature or findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType pingMethodType() {
        Class<?>[] parameters = {EntityPlayer.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static EntityPlayer getHandle(final CraftPlayer p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleMethodType() {
        Class<?>[] parameters = {CraftPlayer.class};
        return MethodType.methodType(EntityPlayer.class, parameters);
    }

    private static CraftPlayer resolveForPing(final CraftPlayer_MC_1_8_R3 p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (CraftPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType craftPlayerMethodType() {
        Class<?>[] parameters = {CraftPlayer_MC_1_8_R3.class};
        return MethodType.methodType(CraftPlayer.class, parameters);
    }

    private static void initCraftPlayer(final CraftPlayer_MC_1_8_R3 p0, final CraftPlayer p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setCraftPlayerMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        // The target returns void, so invokeExact is called as a statement with no cast to keep
        // its type exact.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setCraftPlayerMethodType() {
        Class<?>[] parameters = {CraftPlayer_MC_1_8_R3.class, CraftPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Channel getChannel(final NetworkManager p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", channelMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Channel) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType channelMethodType() {
        Class<?>[] parameters = {NetworkManager.class};
        return MethodType.methodType(Channel.class, parameters);
    }

    private static NetworkManager getNetworkManager(final PlayerConnection p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", networkManagerMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (NetworkManager) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType networkManagerMethodType() {
        Class<?>[] parameters = {PlayerConnection.class};
        return MethodType.methodType(NetworkManager.class, parameters);
    }

    private static PlayerConnection getPlayerConnection(final EntityPlayer p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerConnectionMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PlayerConnection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerConnectionMethodType() {
        Class<?>[] parameters = {EntityPlayer.class};
        return MethodType.methodType(PlayerConnection.class, parameters);
    }

    private static EntityPlayer getPlayerHandle(final CraftPlayer p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (EntityPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CraftPlayer resolveForChannel(final CraftPlayer_MC_1_8_R3 p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (CraftPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void spectate(final CraftPlayer p0, final Entity p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spectateMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType spectateMethodType() {
        Class<?>[] parameters = {CraftPlayer.class, Entity.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static CraftPlayer resolveForSpectator(final CraftPlayer_MC_1_8_R3 p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CraftPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each lazily linked call site or its linkage failure, one cell per site.
    private static final class Linkage {
        /**
         * Twelve cells, 0 to 11, one per helper including the bootstrap handle; using an index
         * outside that range throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(12);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, final Object value, final LinkageError error) {
            // compareAndSet lets the first writer win; a thread that loses a race gets the stored
            // entry back, so all threads see the same site or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached error is rethrown on each call, and linking is never retried.
                throw error;
            }
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The linked target's type must equal the requested MethodType, which is the third
                // argument; otherwise WrongMethodTypeException is raised and wrapped below.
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
         * Requires a bootstrap with at least two parameters and Lookup first, invokes it, and
         * passes the result through an identity handle of the type in arguments[2], which converts
         * it to that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is, so the original error is not wrapped
            // twice.
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            // Starts as IncompatibleClassChangeError and is replaced by the matching subclass for
            // access, method and field failures.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the original's cause when present, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // The unchecked cast lets any Throwable escape without a throws clause, and the
            // declared return type lets callers write throw Linkage.pass(...) so no return is
            // needed after the catch.
            throw (T) thrown;
        }
    }
}
