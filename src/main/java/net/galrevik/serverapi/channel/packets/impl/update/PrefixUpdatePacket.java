/*
 * A channel packet that carries one player UUID and, when received, refreshes that player's name
 * tag. received() gets the current core, looks the player up by UUID, stops early if the
 * availability check fails, and otherwise converts the player to its Bukkit form, gets its NameTag
 * and applies it. The UUID travels in a BSON Document under keys taken from the encryptedStrings
 * table. Every outside call goes through a private static helper that links a method handle on
 * first use from a packed entry in linkNames and caches the handle or its failure in a shared
 * per-cell array. The static initializer must fill intConstants, then encryptedStrings, then
 * linkNames, because each table is built by reading the one before it.
 */
package net.galrevik.serverapi.channel.packets.impl.update;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTag;

import org.bson.Document;

/**
 * Instances are created empty by emptyPacket() and filled either through setUniqueId or
 * readFromDocument before use.
 */
public class PrefixUpdatePacket extends ChannelPacket {

    /**
     * Stays null until set directly or read from a document; received() passes it on as is.
     */
    public UUID uniqueId;

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public void setUniqueId(final UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public void received() {
        CloudBasedCore apiCore = currentCore();
        APIPlayer apiPlayer = findPlayer(apiCore, this.uniqueId);

        if (!isAvailable(apiPlayer)) return;

        BukkitAPIPlayer player = toBukkitPlayer(apiPlayer);
        NameTag nameTag = nameTagOf(player);
        applyNameTag(nameTag);
    }

    @Override
    public ChannelPacket emptyPacket() {
        return new PrefixUpdatePacket();
    }

    /**
     * Eleven packed link entries, indexed by the call-site name that bootstrap parses as a decimal
     * number.
     */
    private static String[] linkNames;

    /**
     * Fourteen decoded strings: slots 0 and 1 are document keys, slot 2 is the separator that
     * bootstrap splits entries on, and slots 3 to 13 are copied into linkNames.
     */
    private static String[] encryptedStrings;

    /**
     * Field types for getter and setter links, chosen by the numeric third part of a link entry;
     * only index 0 (UUID) is filled.
     */
    private static Class[] linkTypes;

    @Override
    public PrefixUpdatePacket readFromDocument(Document document) {
        this.uniqueId = readUUID(encryptedStrings[0], document);
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append(encryptedStrings[1], this.uniqueId);
    }

    // Caches each linked call site (or its linkage failure) per cell index.
    private static final class Linkage {

        /**
         * Holds the linked CallSite or MethodHandle; null whenever error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the stored error again on every call, so a cell that failed to link fails the
         * same way each time and is never retried.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Sixteen slots, one per helper; the shown code uses cells 1, 5, 6, 8, 9, 10, 11 and 13.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals arguments[2]. If bootstrap returns null, the
         * instanceof test fails and the ClassCastException is wrapped, so the caller sees a
         * BootstrapMethodError; Errors are rethrown unchanged.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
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
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, invokes it, and
         * passes the result through an identity handle for the class in arguments[2], which casts
         * the value to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(
                        bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError: an existing LinkageError
         * cause is returned as is; otherwise access, method and field failures map to their Error
         * counterparts, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();

            LinkageError specified = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException)
                specified = new IllegalAccessError(cause.getMessage());

            if (cause instanceof NoSuchMethodException)
                specified = new NoSuchMethodError(cause.getMessage());

            if (cause instanceof NoSuchFieldException)
                specified = new NoSuchFieldError(cause.getMessage());

            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself, so the root failure stays in the stack trace.
            specified.initCause(cause.getCause() == null ? cause : cause.getCause());

            return specified;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // Rethrows any throwable unchecked; the return type lets callers write "throw pass(e)"
            throw (T) e;
        }

        /**
         * Only the first writer's entry is stored; a thread that loses the race gets the winner's
         * entry back, so every caller of a cell uses the same handle or the same error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));

            return Linkage.cells.get(cell);
        }

    }

    private static int[] intConstants;

    /**
     * Values 0 to 14 with slots 6 to 11 reordered, for example intConstants[6] is 11 and
     * intConstants[7] is 6, so every table index below must be read through this array.
     */
    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 11;
        intConstants[7] = 6;
        intConstants[8] = 8;
        intConstants[9] = 7;
        intConstants[10] = 10;
        intConstants[11] = 9;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
    }

    private static void initEncryptedStrings() {
        // Sized by intConstants[14], which is 14; the permuted indexes below write each slot from
        // 0 to 13 exactly once.
        encryptedStrings = new String[intConstants[14]];
        encryptedStrings[intConstants[0]] = decryptDes("", "");
        encryptedStrings[intConstants[1]] = decryptDes("", "");
        encryptedStrings[intConstants[2]] = decodeXor("", "");
        encryptedStrings[intConstants[3]] = decryptDes("", "");
        encryptedStrings[intConstants[4]] = decryptDes("", "");
        encryptedStrings[intConstants[5]] = decodeXor("", "");
        encryptedStrings[intConstants[7]] = decryptDesRaw("", "");
        encryptedStrings[intConstants[9]] = decryptDes("", "");
        encryptedStrings[intConstants[8]] = decryptDesRaw("", "");
        encryptedStrings[intConstants[11]] = decodeXor("", "");
        encryptedStrings[intConstants[10]] = decodeXor("", "");
        encryptedStrings[intConstants[6]] = decodeXor("", "");
        encryptedStrings[intConstants[12]] = decodeXor("", "");
        encryptedStrings[intConstants[13]] = decryptDesRaw("", "");
    }

    private static void initLinkNames() {
        // Sized by intConstants[6], which is 11; the writes fill linkNames 0 to 10 once each from
        // encryptedStrings 3 to 13, for example linkNames[6] from encryptedStrings[3].
        linkNames = new String[intConstants[6]];
        linkNames[intConstants[7]] = encryptedStrings[intConstants[3]];
        linkNames[intConstants[8]] = encryptedStrings[intConstants[4]];
        linkNames[intConstants[1]] = encryptedStrings[intConstants[5]];
        linkNames[intConstants[5]] = encryptedStrings[intConstants[7]];
        linkNames[intConstants[9]] = encryptedStrings[intConstants[9]];
        linkNames[intConstants[2]] = encryptedStrings[intConstants[8]];
        linkNames[intConstants[10]] = encryptedStrings[intConstants[11]];
        linkNames[intConstants[0]] = encryptedStrings[intConstants[10]];
        linkNames[intConstants[11]] = encryptedStrings[intConstants[6]];
        linkNames[intConstants[4]] = encryptedStrings[intConstants[12]];
        linkNames[intConstants[3]] = encryptedStrings[intConstants[13]];
        // A single slot, since UUID is the only field type any link entry refers to.
        linkTypes = new Class[intConstants[1]];
        linkTypes[intConstants[0]] = UUID.class;
    }

    static {
        // Order matters: the later two methods index through intConstants, and initLinkNames
        // copies values out of encryptedStrings.
        initIntConstants();
        initEncryptedStrings();
        initLinkNames();
    }

    private static String decodeXor(String data, String key) {
        // The data is Base64-decoded and read as UTF-8 text before the XOR, so the key works on
        // characters, not bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder out = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int ki = 0;

        // The key repeats cyclically: with a three-character key, data character 4 is XORed with
        // key character 1.
        for(char c : data.toCharArray())
        {out.append((char)(c ^ keyChars[ki % keyChars.length]));
            ki++;}

        return String.valueOf(out);
    }

    private static String decryptDes(String data, String key) {
        try {
            // The key is the digest of the key text cut to intConstants[8] bytes, which is 8, the
            // DES key length; Arrays.copyOf pads with zeros if the digest is shorter.
            byte[] bkey = Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)),
                    intConstants[8]);
            SecretKeySpec keySpec = new SecretKeySpec(bkey, "DES");
            Cipher des = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and the method returns null, so the table slot ends up null
            // instead of stopping class initialization.
            e.printStackTrace();
        }

        return null;
    }

    private static String decryptDesRaw(String data, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as key bytes without trimming, so its
            // length must suit the cipher named in the call.
            byte[] bkey = MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(bkey, "");
            Cipher des = Cipher.getInstance("");
            des.init(intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Resolves a call site from a packed link entry: owner class, member name, descriptor or
    // field type index, and a marker whose length selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is a decimal index into linkNames; split parts are 0 owner class,
            // 1 member name, 2 descriptor or linkTypes index, 3 a marker whose length is the
            // lookup kind.
            String[] parts = linkNames[Integer.parseInt(name)]
                    .split(encryptedStrings[intConstants[2]]);

            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String refName = parts[intConstants[1]];
            int refCode = parts[intConstants[3]].length();
            MethodHandle target = null;

            // A marker of length 2 gives a virtual method and length 1 or 0 a static one, both
            // with a method type parsed from the descriptor using this class's loader.
            if (refCode <= intConstants[2])
            {MethodType mtype = MethodType.fromMethodDescriptorString(
                    parts[intConstants[2]], PrefixUpdatePacket.class.getClassLoader());

                if (refCode == intConstants[2])
                {target = lookup.findVirtual(owner, refName, mtype);}

                else
                {target = lookup.findStatic(owner, refName, mtype);}}

            else {
                // Field kinds use lengths 3 (getter), 4 (static getter), 5 (setter) and anything
                // longer (static setter), with the field type taken from linkTypes.
                Class ftype = linkTypes[Integer.parseInt(parts[intConstants[2]])];
                if (refCode == intConstants[3])
                {target = lookup.findGetter(owner, refName, ftype);}

                else if (refCode == intConstants[4])
                {target = lookup.findStaticGetter(owner, refName, ftype);}

                else if (refCode == intConstants[5])
                {target = lookup.findSetter(owner, refName, ftype);}

                else
                {target = lookup.findStaticSetter(owner, refName, ftype);}
            }

            // A ConstantCallSite never changes target, so the handle cached per cell stays valid
            // for the life of the class.
            return new ConstantCallSite(target);
        }

        catch (Exception e)
        {e.printStackTrace();} return null;
    }

    /**
     * Resolves the static bootstrap method of this class once, using cell 1 (1 XOR 0), and stores
     * either the handle or the error built by Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(intConstants[1] ^ intConstants[0]);

        if (l == null)
        {try
        {l = Linkage.keep(intConstants[1] ^ intConstants[0], MethodHandles.lookup().findStatic(
                PrefixUpdatePacket.class,
                "",
                bootstrapType()), null);}

        catch (ReflectiveOperationException e)
        {l = Linkage.keep(intConstants[1] ^ intConstants[0], null, Linkage.failure(e));}

        catch (LinkageError e)
        {l = Linkage.keep(intConstants[1] ^ intConstants[0], null, e);}}

        return (MethodHandle) l.get();
    }

    /**
     * Cell 8: links on first call with the type from isAvailableType, then calls the target with
     * invokeExact; any throwable, checked or not, leaves through pass unchanged.
     */
    private static boolean isAvailable(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", isAvailableType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(8, null, t);
            }
        }
        try {
            // invokeExact needs the call's static types to match the linked type exactly, here
            // (APIPlayer)boolean, hence the boolean cast.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType isAvailableType() {
        // Must stay in step with the invokeExact call in isAvailable; any difference makes the
        // call fail with WrongMethodTypeException.
        Class<?>[] parameterTypes = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    private static MethodType applyNameTagType() {
        // A void return here matches the applyNameTag call, which uses invokeExact as a statement
        // without casting a result.
        Class<?>[] parameterTypes = new Class<?>[]{NameTag.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 5: same link-then-invoke pattern, passing the core and UUID in that order.
     */
    private static APIPlayer findPlayer(CloudBasedCore p0, UUID p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", findPlayerType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(5, null, t);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType findPlayerType() {
        // Parameter order must match findPlayer's call: core first, then UUID.
        Class<?>[] parameterTypes = new Class<?>[]{CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameterTypes);
    }

    /**
     * Cell 6: the linked target takes no arguments and returns the core used for the player
     * lookup.
     */
    private static CloudBasedCore currentCore() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", currentCoreType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(6, null, t);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType currentCoreType() {
        Class<?>[] parameterTypes = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class, parameterTypes);
    }

    /**
     * Cell 13: the first argument is the document key, so readFromDocument decides which key is
     * read.
     */
    private static UUID readUUID(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readUUIDType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(13, null, t);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readUUIDType() {
        Class<?>[] parameterTypes = new Class<?>[]{String.class, Document.class};
        return MethodType.methodType(UUID.class, parameterTypes);
    }

    /**
     * Cell 10: returns the NameTag of a BukkitAPIPlayer for the final step of received().
     */
    private static NameTag nameTagOf(BukkitAPIPlayer p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", nameTagOfType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(10, null, t);
            }
        }
        try {
            return (NameTag) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType nameTagOfType() {
        Class<?>[] parameterTypes = new Class<?>[]{BukkitAPIPlayer.class};
        return MethodType.methodType(NameTag.class, parameterTypes);
    }

    /**
     * Cell 11: the linked target turns an APIPlayer into a BukkitAPIPlayer; the cast must name
     * BukkitAPIPlayer exactly for invokeExact.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(11, null, t);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toBukkitPlayerType() {
        Class<?>[] parameterTypes = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameterTypes);
    }

    /**
     * Cell 9: the last step of received(); it has no result, so only failures are visible to the
     * caller, thrown through pass.
     */
    private static void applyNameTag(NameTag p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", applyNameTagType()), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(9, null, t);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType bootstrapType() {
        // Matches the parameters of bootstrap and the arguments that Linkage.link passes to it:
        // lookup, name and requested type.
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

}
