/*
 * Wraps a client-side armor stand for several server versions: create picks an implementation by
 * the running version, subclasses fill in the abstract methods, and display, destroy and teleport
 * build and send packets here. Most calls inside this class do not name their target directly;
 * each goes through a private static helper that, on first use, runs bootstrap to look up a method
 * or field from a table of link specs and caches the resulting call site in a Linkage cell. The
 * static initializer builds the tables once, in a fixed order: integer constants, then the string
 * table, then the link specs and link classes. Later calls reuse the cached call site or rethrow
 * the cached linkage error.
 */
package net.galrevik.xversions.nms.entity.armorstand;

import com.comphenix.protocol.wrappers.WrappedDataWatcher;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.packetwrapper.WrapperPlayServerEntityDestroy;
import net.galrevik.packetwrapper.WrapperPlayServerEntityTeleport;
import net.galrevik.xversions.XVersions;
import net.galrevik.xversions.nms.entity.armorstand.impl.EntityArmorStand_MC_1_16_R1;
import net.galrevik.xversions.nms.entity.armorstand.impl.EntityArmorStand_MC_1_17_R1;
import net.galrevik.xversions.nms.entity.armorstand.impl.EntityArmorStand_MC_1_8_R3;
import net.galrevik.xversions.nms.entity.item.XEntityItem;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Subclasses supply the version-specific entity; the static helpers below are shared by all of
 * them, so their cached links are per class, not per instance.
 */
public abstract class XEntityArmorStand {

    /**
     * Small ints used as array indices and sizes everywhere below; constants[0] is 1, [1] is 0,
     * [2] is 3 and [3] is 2 because they come from string lengths.
     */
    private static int constants[];
    /**
     * Slot 0 is the separator bootstrap splits each spec on, and initLinkSpecs copies every other
     * slot into linkSpecs.
     */
    private static String stringTable[];
    /**
     * Indexed by the numeric call-site name bootstrap receives; each entry is a separator-joined
     * record of owner class, member name, descriptor or link-class index, and a kind field whose
     * length picks the lookup.
     */
    private static String linkSpecs[];
    /**
     * Field types for getter and setter specs, chosen by the index in a spec's third field: 0 is
     * Location, 1 is int[] and 2 is XVersions.Version.
     */
    private static Class[] linkClasses;

    static {
        // Order matters: initStrings sizes and indexes stringTable with constants, and
        // initLinkSpecs copies from stringTable, so running either one earlier would throw
        // NullPointerException.
        initConstants();
        initStrings();
        initLinkSpecs();
    }

    /**
     * Public and mutable; the constructor does not assign it directly but passes the location to
     * the site linked for setLocation.
     */
    public Location location;

    public XEntityArmorStand(Location location) {
        // Runs inside the superclass constructor, before any subclass field initialisers; the
        // first construction links cell 6, and a LinkageError there is cached, so every later
        // construction fails the same way.
        setLocation(this, location);
    }

    // <editor-fold defaultstate="collapsed" desc="getArmorStand">
    public abstract ArmorStand getArmorStand();

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getId">
    public abstract int getId();

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getDataWatcher">
    public abstract WrappedDataWatcher getDataWatcher();

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setCustomName">
    public abstract void setCustomName(String name);

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getCustomName">
    public abstract String getCustomName();

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setCustomNameVisible">
    public abstract void setCustomNameVisible(boolean b);

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setNoGravity">
    public abstract void setNoGravity(boolean b);

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setMarker">
    public abstract void setMarker(boolean b);
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setSmall">
    public abstract void setSmall(boolean b);
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setInvisible">
    public abstract void setInvisible(boolean b);
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="display">
    public void display(Player player) {
        // The single player is first turned into a List by the cell 5 site, then handed with this
        // stand to the cell 4 site, whose call type (XEntityArmorStand, List)void has the same
        // shape as display(List).
        showTo(this, wrapPlayers(player));
    }

    public abstract void display(List<Player> observer);

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setItem">
    public abstract void setItem(Player observer, XEntityItem item);

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setEquipment">
    public abstract void setEquipment(Player observer, ItemStack itemStack, int slot);
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="destroy">
    public void destroy(Player player) {
        // Same shape as display(Player) but through cells 25 and 24, so the destroy path links
        // independently of the display path even though the call types match.
        destroyTo(this, wrapDestroyPlayers(player));
    }

    public void destroy(List<Player> observer) {
        // One packet is built and reused for every observer.
        WrapperPlayServerEntityDestroy destroy = new WrapperPlayServerEntityDestroy();
        // Exactly one id goes in: this stand's, read through the cell 20 site.
        int[] ids = new int[1];
        ids[0] = getDestroyEntityId(this);
        setDestroyIds(destroy, ids);

        // The returned Object is discarded; only the call's effect on the packet, if any, matters
        // here.
        prepareDestroy(destroy);

        // The lambda receives plain Objects because forEach takes a raw List and Consumer, hence
        // the cast; an observer that isn't a Player throws ClassCastException when it is reached.
        forEach(observer, player -> destroy.sendPacket((Player) player));
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="teleport">
    public void teleport(Location location, Player player) {
        // Filled field by field from location, each value through its own linked site, then sent
        // to that one player only.
        WrapperPlayServerEntityTeleport teleport = new WrapperPlayServerEntityTeleport();
        setEntityId(teleport, getEntityId(this));
        // getX, getY and getZ share call type (Location)double but use cells 10, 12 and 14, and
        // setX, setY and setZ share (packet, double)void in cells 9, 11 and 13.
        setX(teleport, getX(location));
        setY(teleport, getY(location));
        setZ(teleport, getZ(location));
        // Yaw and pitch travel as float: cells 16 and 18 read them from the Location, and cells 15
        // and 17 write them.
        setYaw(teleport, getYaw(location));
        setPitch(teleport, getPitch(location));
        sendTo(teleport, player);
    }

    public abstract void setTag(String tag, int index);

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="create">
    public static XEntityArmorStand create(Location location) {
        // The version comes from the cell 3 site; a null result would make this enum switch throw
        // NullPointerException.
        switch (currentVersion()) {
            case MC_1_8_8_R3:
                return new EntityArmorStand_MC_1_8_R3(location);
            case MC_1_16_5_R1:
                return new EntityArmorStand_MC_1_16_R1(location);
            case MC_1_17_1_R1:
                return new EntityArmorStand_MC_1_17_R1(location);
        }
        // Any version not listed above falls back to the 1.8 R3 implementation.
        return new EntityArmorStand_MC_1_8_R3(location);
    }

    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="mc_1_8_r3">
    public EntityArmorStand_MC_1_8_R3 mc_1_8_r3() {
        // Throws ClassCastException if this instance was built for another version, so callers
        // must know which create branch produced it.
        return (EntityArmorStand_MC_1_8_R3) this;
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="mc_1_16_r1">
    public EntityArmorStand_MC_1_16_R1 mc_1_16_r1() {
        // Same rule: valid only for instances create built for the 1.16 R1 branch.
        return (EntityArmorStand_MC_1_16_R1) this;
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="mc_1_17_r1">
    public EntityArmorStand_MC_1_17_R1 mc_1_17_r1() {
        // Same rule: valid only for instances create built for the 1.17 R1 branch.
        return (EntityArmorStand_MC_1_17_R1) this;
    }
//</editor-fold>

    // Resolves the member described by the link spec at the index given as name; the length of the
    // third field selects virtual/static method or getter/setter lookup.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // Any failure below is printed and turned into a null result, which Linkage.site rejects
        // with ClassCastException wrapped in BootstrapMethodError.
        try {
            // name is the decimal index into linkSpecs, e.g. "12" reads linkSpecs[12]; the spec is
            // split on stringTable[0].
            String fields[] = linkSpecs[Integer.parseInt(name)].split(stringTable[constants[1]]);
            // fields[0] is the owner class, loaded by name with this class's loader; fields[1] is
            // the member name.
            Class<?> callerClass = Class.forName(fields[constants[1]]);
            String memberName = fields[constants[0]];
            MethodHandle handle = null;
            // fields[3] is only measured, never read: its length is the kind, e.g. length 2 finds
            // a virtual method, 0 or 1 a static method, 3 an instance getter, 4 a static getter, 5
            // an instance setter, and anything longer a static setter.
            int kind = fields[constants[2]].length();
            if (kind <= constants[3]) {
                // For methods, fields[2] is a JVM method descriptor, resolved with this class's
                // loader so plugin and server types named in it can be found.
                MethodType methodType = MethodType.fromMethodDescriptorString(
                        fields[constants[3]],
                        XEntityArmorStand.class.getClassLoader());
                if (kind == constants[3]) {
                    handle = caller.findVirtual(
                            callerClass,
                            memberName,
                            methodType);
                } else {
                    // Kinds 0 and 1 both land here.
                    handle = caller.findStatic(
                            callerClass,
                            memberName,
                            methodType);
                }
            } else {
                // For fields, fields[2] is a decimal index into linkClasses instead of a
                // descriptor.
                Class<?> memberType = linkClasses[Integer.parseInt(fields[constants[3]])];
                if (kind == constants[2]) {
                    handle = caller.findGetter(
                            callerClass,
                            memberName,
                            memberType);
                } else if (kind == constants[4]) {
                    handle = caller.findStaticGetter(
                            callerClass,
                            memberName,
                            memberType);
                } else if (kind == constants[5]) {
                    handle = caller.findSetter(
                            callerClass,
                            memberName,
                            memberType);
                } else {
                    // Kind 6 or more lands here.
                    handle = caller.findStaticSetter(
                            callerClass,
                            memberName,
                            memberType);
                }
            }
            // A ConstantCallSite never changes target, so the handle found on first link is used
            // for the life of the class.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes Base64 DES ciphertext with a key taken from the digest of the password string,
     * printing the stack trace and returning null on any failure.
     */
    private static String decryptDes(String encryptedString, String encryptionKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            // DES takes an 8-byte key, so the digest is cut to its first constants[14] = 8 bytes;
            // a shorter digest would be zero-padded by copyOf.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, constants[14]);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], key);
            // The input is Base64 text, decoded to bytes before decryption; the plaintext bytes
            // are read back as UTF-8.
            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(
                    StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like decryptDes, but the whole digest is the key, with no truncation.
     */
    private static String decryptPlain(String encryptedString, String encryptionKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] hashedKey = md.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec actualKey = new SecretKeySpec(hashedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], actualKey);
            byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(
                    encryptedString.getBytes(StandardCharsets.UTF_8)));
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses a repeating-key XOR: the message is Base64-decoded to a UTF-8 string, then char i
     * is XORed with key char i mod key length.
     */
    private static String decryptXor(String message, String key) {
        message = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder res = new StringBuilder();
        char[] keys = key.toCharArray();
        int l = keys.length;
        // Starts at 0 (constants[1]); e.g. with a 3-char key the fifth char (i = 4) uses keys[1],
        // and the key keeps cycling for any message length.
        int i = constants[1];
        for (char c : message.toCharArray()) {
            // The XOR works per UTF-16 char of the decoded string, not per byte.
            res.append((char) (c ^ keys[i % l]));
            i++;
        }
        return String.valueOf(res);
    }

    private static void initConstants() {
        // 25 slots, indices 0 to 24, each assigned once below; slots 0, 2 and 3 come from string
        // lengths, giving 1, 3 and 2.
        constants = new int[25];
        constants[0] = " ".length();
        constants[1] = 0;
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 23;
        constants[7] = 20;
        constants[8] = 9;
        constants[9] = 22;
        constants[10] = 10;
        constants[11] = 17;
        // Evaluates to 6: + and - bind tighter than ^, so this is 155 ^ 157.
        constants[12] = 37 + 148 - 148 + 118 ^ 76 + 133 - 156 + 104;
        // Evaluates to 7, as 164 ^ 163.
        constants[13] = 130 + 48 - 67 + 53 ^ 47 + 91 - 118 + 143;
        constants[14] = 8;
        constants[15] = 15;
        constants[16] = 16;
        constants[17] = 11;
        constants[18] = 12;
        constants[19] = 13;
        constants[20] = 14;
        constants[21] = 19;
        constants[22] = 18;
        constants[23] = 21;
        constants[24] = 24;
    }

    private static void initStrings() {
        // constants[24] is 24, and the assignments below fill every index from 0 to 23 exactly
        // once, with slots 6 and 7 reached through constants[12] and [13].
        stringTable = new String[constants[24]];

        // decryptDes and decryptPlain return null on failure and leave a null slot; a null
        // separator or spec only surfaces later, when bootstrap first uses it.
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[1]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[0]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[3]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[2]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[4]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[5]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[12]] = decryptPlain("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[13]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[14]] = decryptPlain("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[8]] = decryptPlain("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[10]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[17]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[18]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[19]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[20]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[15]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[16]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[11]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[22]] = decryptPlain("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[21]] = decryptPlain("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[7]] = decryptXor("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[23]] = decryptPlain("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[9]] = decryptDes("", "");
        XEntityArmorStand.stringTable[XEntityArmorStand.constants[6]] = decryptPlain("", "");
    }

    private static void initLinkSpecs() {
        // constants[6] is 23; the assignments fill linkSpecs[0] to [22] from stringTable[1] to
        // [23], each once, so stringTable[0], the separator, is the only string not used as a
        // spec.
        linkSpecs = new String[constants[6]];

        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[7]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[0]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[8]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[3]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[9]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[2]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[10]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[4]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[11]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[5]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[0]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[12]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[3]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[13]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[2]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[14]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[15]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[8]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[1]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[10]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[16]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[17]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[12]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[18]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[18]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[19]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[13]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[20]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[5]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[15]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[21]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[16]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[20]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[11]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[22]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[22]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[14]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[21]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[17]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[7]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[4]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[23]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[19]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[9]];
        XEntityArmorStand.linkSpecs[XEntityArmorStand.constants[23]] = XEntityArmorStand.stringTable[XEntityArmorStand.constants[6]];

        // constants[2] is 3: slot 1 gets int[], slot 0 Location and slot 2 XVersions.Version,
        // matching the type indexes bootstrap reads from field specs.
        XEntityArmorStand.linkClasses = new Class[XEntityArmorStand.constants[2]];

        XEntityArmorStand.linkClasses[XEntityArmorStand.constants[0]] = int[].class;
        XEntityArmorStand.linkClasses[XEntityArmorStand.constants[1]] = Location.class;
        XEntityArmorStand.linkClasses[XEntityArmorStand.constants[3]] = XVersions.Version.class;
    }
    /**
     * Cell 3: links a no-argument site returning XVersions.Version on the first call, then invokes
     * it on every call.
     */
    private static XVersions.Version currentVersion() {
        // A cache hit skips bootstrapHandle and bootstrap entirely.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type3()), null);
        } catch (LinkageError failure) {
            // The LinkageError is stored in the cell, so later calls rethrow it instead of
            // retrying the link.
            linked = Linkage.keep(3, null, failure);
        }
        try {
            // invokeExact needs this cast to match type3 exactly; dropping or changing it changes
            // the call type and throws WrongMethodTypeException; a cached error thrown by get() is
            // passed on unchanged by Linkage.pass.
            return (XVersions.Version) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the MethodHandle of the static bootstrap method, looked up with type0; every
     * site helper calls this first.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XEntityArmorStand.class, "", type0()), null);
        } catch (ReflectiveOperationException failure) {
            // Reflective lookup failures are converted to the matching LinkageError so they can be
            // cached like other link failures.
            linked = Linkage.keep(1, null, Linkage.failure(failure));
        } catch (LinkageError failure) {
            linked = Linkage.keep(1, null, failure);
        }
        // A cached lookup failure is thrown here, escapes the calling helper's linking step and is
        // then cached in that helper's cell as well.
        return (MethodHandle) linked.get();
    }

    private static MethodType type0() {
        // Matches bootstrap's signature (Lookup, String, MethodType)CallSite; site passes its
        // arguments in this order.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type3() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XVersions.Version.class, parameters);
    }

    /**
     * Cell 4, call type (XEntityArmorStand, List)void as built by type4.
     */
    private static void showTo(XEntityArmorStand armorStand, List players) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(4, null, failure);
        }
        // invokeExact takes its call type from the static argument types here, so the parameters'
        // declared types must stay exactly as in type4.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, players);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type4() {
        Class<?>[] parameters = {XEntityArmorStand.class, List.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 5 takes any Object and returns a raw List; the parameter is Object, not Player, because
     * type5 declares Object and invokeExact needs the exact match.
     */
    private static List wrapPlayers(Object player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type5()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(5, null, failure);
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type5() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 6, type6 (XEntityArmorStand, Location)void; called from the constructor, so creating
     * the first instance links it.
     */
    private static void setLocation(XEntityArmorStand armorStand, Location location) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type6()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(6, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type6() {
        Class<?>[] parameters = {XEntityArmorStand.class, Location.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 7, (WrapperPlayServerEntityTeleport, int)void; the int id is passed unboxed to match
     * type7.
     */
    private static void setEntityId(WrapperPlayServerEntityTeleport packet, int entityId) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type7()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(7, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, entityId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type7() {
        Class<?>[] parameters = {WrapperPlayServerEntityTeleport.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 8, type8 (XEntityArmorStand)int; the (int) cast on invokeExact fixes the return type
     * the call site must have.
     */
    private static int getEntityId(XEntityArmorStand armorStand) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(8, null, failure);
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type8() {
        Class<?>[] parameters = {XEntityArmorStand.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 9; type9 is reused by setY and setZ in cells 11 and 13.
     */
    private static void setX(WrapperPlayServerEntityTeleport packet, double x) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(9, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, x);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type9() {
        Class<?>[] parameters = {WrapperPlayServerEntityTeleport.class, double.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 10; type10 (Location)double is reused by getY and getZ.
     */
    private static double getX(Location location) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type10()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(10, null, failure);
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type10() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Cell 11 has the same call type as setX but its own cell, so it can link to a different
     * member.
     */
    private static void setY(WrapperPlayServerEntityTeleport packet, double y) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(11, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, y);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, sharing type10 with getX and getZ.
     */
    private static double getY(Location location) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type10()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(12, null, failure);
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, sharing type9 with setX and setY.
     */
    private static void setZ(WrapperPlayServerEntityTeleport packet, double z) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type9()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(13, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, sharing type10 with getX and getY.
     */
    private static double getZ(Location location) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type10()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(14, null, failure);
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; the argument stays float end to end because type11 declares float, and a double
     * argument would not match invokeExact.
     */
    private static void setYaw(WrapperPlayServerEntityTeleport packet, float yaw) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type11()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(15, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, yaw);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type11() {
        Class<?>[] parameters = {WrapperPlayServerEntityTeleport.class, float.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 16; type12 (Location)float is shared with getPitch.
     */
    private static float getYaw(Location location) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type12()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(16, null, failure);
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type12() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Cell 17, with the same type11 as setYaw.
     */
    private static void setPitch(WrapperPlayServerEntityTeleport packet, float pitch) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type11()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(17, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, pitch);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, with the same type12 as getYaw.
     */
    private static float getPitch(Location location) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type12()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(18, null, failure);
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, (teleport packet, Player)void; this is teleport's only send step.
     */
    private static void sendTo(WrapperPlayServerEntityTeleport packet, Player player) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type13()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(19, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type13() {
        Class<?>[] parameters = {WrapperPlayServerEntityTeleport.class, Player.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 20 reuses type8 like getEntityId but links separately, so destroy and teleport can read
     * the id through different members.
     */
    private static int getDestroyEntityId(XEntityArmorStand armorStand) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type8()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(20, null, failure);
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(armorStand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, (WrapperPlayServerEntityDestroy, int[])void; the caller's array is handed over as
     * it stands.
     */
    private static void setDestroyIds(WrapperPlayServerEntityDestroy packet, int[] ids) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type14()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(21, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, ids);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type14() {
        Class<?>[] parameters = {WrapperPlayServerEntityDestroy.class, int[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 22, (Object)Object; the (Object) cast on invokeExact is what keeps the call's return
     * type Object.
     */
    private static Object prepareDestroy(Object packet) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type15()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(22, null, failure);
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type15() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 23, (List, Consumer)void; the raw types are why the lambda in destroy(List) sees plain
     * Objects.
     */
    private static void forEach(List list, Consumer action) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type16()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(23, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(list, action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type16() {
        Class<?>[] parameters = {List.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 24 reuses type4, the same shape as showTo's.
     */
    private static void destroyTo(XEntityArmorStand armorStand, List players) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type4()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(24, null, failure);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(armorStand, players);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, type5 like wrapPlayers but linked on its own.
     */
    private static List wrapDestroyPlayers(Object player) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type5()), null);
        } catch (LinkageError failure) {
            linked = Linkage.keep(25, null, failure);
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site (or its linkage failure) per cell, so every site is bootstrapped once.
    private static final class Linkage {
        /**
         * 26 slots indexed by cell number; helpers use 1 and 3 to 25, and a null slot means not
         * yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(26);
        /**
         * Helpers store either a linked value with a null error or a null value with the error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so when two threads link the same cell at
            // once the first stored result wins, both get it back from cells.get, and the other
            // result is dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown as the same LinkageError object on every call.
            if (error != null) throw error;
            return value;
        }

        /**
         * Emulates invokedynamic linking: arguments are the Lookup, name and MethodType, in that
         * order, so arguments[2] is the expected call type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Non-CallSite results, including null from bootstrap, become ClassCastException,
                // and a target of another type becomes WrongMethodTypeException; both are then
                // wrapped in BootstrapMethodError below.
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, so LinkageErrors reach the helpers' catch blocks
                // as they are.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take a Lookup first and at least two parameters; its result
                // is run through an identity handle of the class in arguments[2], which converts
                // it to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // Maps reflective exceptions to the LinkageError subtype the JVM uses for the same
            // failure; a LinkageError cause is returned directly.
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the original cause if there is one, else the exception itself, so the
            // underlying stack trace stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Rethrows any Throwable, checked ones included, without wrapping: T is inferred as
            // RuntimeException at the call sites, so no throws clause is needed; it never returns,
            // and callers write throw pass(...) only so the compiler sees the path end.
            throw (T) thrown;
        }
    }
}
