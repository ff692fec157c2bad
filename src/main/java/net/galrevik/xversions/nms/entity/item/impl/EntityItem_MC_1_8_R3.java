/*
 * Builds a server-side item entity from the 1_8_R3 server classes and shows it to, or removes it
 * from, a list of players by handing spawn, metadata and destroy packets to their connections. The
 * constructor creates the entity in the location's world and gives it the item stack and
 * coordinates. display and destroy each build their packets once and share them across every
 * recipient. Almost every server or Bukkit call goes through a private static helper that, on
 * first use, links a call site through bootstrap and caches it, or the link failure, in its own
 * slot of Linkage's 37-slot array. The static initializer must fill constants, then tempNames,
 * then linkNames, because each step and bootstrap read the arrays filled before them.
 */
package net.galrevik.xversions.nms.entity.item.impl;

import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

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

import net.minecraft.server.v1_8_R3.DataWatcher;
import net.minecraft.server.v1_8_R3.EntityItem;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_8_R3.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import net.minecraft.server.v1_8_R3.WorldServer;
import net.galrevik.xversions.nms.entity.item.XEntityItem;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds one server EntityItem per instance. The overrides reach it, and most server or Bukkit
 * calls, through the private static helpers below rather than by direct calls.
 */
public class EntityItem_MC_1_8_R3 extends XEntityItem {

    /**
     * Entries that bootstrap reads by index. Each is split into a class name, a member name, a
     * descriptor or linkTypes index, and a kind marker. initLinkNames fills it from tempNames.
     */
    private static String[] linkNames;
    /**
     * The constructor passes this object and a new EntityItem to the cell-25 link. getEntityItem
     * and the selfAs helpers get an EntityItem for this object through their own links.
     */
    public EntityItem entityItem;
    /**
     * Field types for getter and setter links, picked by the index stored in part 2 of an entry
     * (split[constants[0]], where constants[0] is 2).
     */
    private static Class[] linkTypes;
    /**
     * Integer table used in place of literals for array sizes, indexes and cipher modes. The
     * static block fills it first because every other initializer and bootstrap read it.
     */
    private static int[] constants;
    /**
     * Decoded strings in the order they were produced. initLinkNames reorders them into linkNames,
     * and the entry at constants[2] serves as bootstrap's split pattern.
     */
    private static String[] tempNames;

    public EntityItem getEntityItem() {
        // Goes through the link in cell 0, so the result is whatever that target returns for this
        // object, not a direct read of the entityItem field.
        return (EntityItem_MC_1_8_R3.toEntityItem(this));
    }

    static {
        // Order matters: initTempNames sizes and indexes its array with constants, and
        // initLinkNames copies from tempNames. Calling them in another order would dereference a
        // null array and fail class initialization with an error.
        EntityItem_MC_1_8_R3.initConstants();
        EntityItem_MC_1_8_R3.initTempNames();
        EntityItem_MC_1_8_R3.initLinkNames();
    }

    /**
     * Fills all 19 slots. Some come from string lengths (constants[0] is 2, constants[1] is 1,
     * constants[3] is 3) and the rest from fixed integer expressions. No other method writes this
     * array, so the values stay as set at class load.
     */
    private static void initConstants() {
        EntityItem_MC_1_8_R3.constants = new int[19];
        EntityItem_MC_1_8_R3.constants[0] = "  ".length();
        EntityItem_MC_1_8_R3.constants[1] = " ".length();
        EntityItem_MC_1_8_R3.constants[2] = (0x81 ^ 0x91) & ~(0x67 ^ 0x77);
        EntityItem_MC_1_8_R3.constants[3] = "   ".length();
        EntityItem_MC_1_8_R3.constants[4] = 0x7E ^ 0x13 ^ (0xD9 ^ 0xB0);
        EntityItem_MC_1_8_R3.constants[5] = 0x9E ^ 0xC7 ^ (0x51 ^ 0xD);
        EntityItem_MC_1_8_R3.constants[6] = 86 + 0 - -45 + 77 ^ 135 + 74 - 203 + 187;
        EntityItem_MC_1_8_R3.constants[7] = 0x30 ^ 0x36 ^ (0x81 ^ 0x97);
        EntityItem_MC_1_8_R3.constants[8] = 0x3B ^ 0x32;
        EntityItem_MC_1_8_R3.constants[9] = 0xB0 ^ 0xBA;
        EntityItem_MC_1_8_R3.constants[10] = 0x64 ^ 0x69;
        EntityItem_MC_1_8_R3.constants[11] = 88 + 76 - 100 + 80 ^ 147 + 114 - 113 + 8;
        EntityItem_MC_1_8_R3.constants[12] = 0x5C ^ 0x12 ^ (0x2B ^ 0x63);
        EntityItem_MC_1_8_R3.constants[13] = 0x9D ^ 0x95;
        EntityItem_MC_1_8_R3.constants[14] = 0x25 ^ 0x22;
        EntityItem_MC_1_8_R3.constants[15] = 8 ^ 6;
        EntityItem_MC_1_8_R3.constants[16] = 0x3F ^ 0x34;
        EntityItem_MC_1_8_R3.constants[17] = 0xC9 ^ 0xC6;
        EntityItem_MC_1_8_R3.constants[18] = 0xBF ^ 0x8A ^ (0x73 ^ 0x54);
    }

    /**
     * Hashes the key text's UTF-8 bytes and keeps the first constants[13] bytes of the digest as a
     * DES key, padding with zeros if the digest is shorter, as Arrays.copyOf does. It then
     * decrypts the Base64 text and reads the result as UTF-8.
     */
    private static String decryptDesTruncated(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), EntityItem_MC_1_8_R3.constants[13]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // constants[0] is 2, the value of Cipher.DECRYPT_MODE, so the cipher runs in decrypt
            // mode.
            instance.init(EntityItem_MC_1_8_R3.constants[0], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses two links: cell 3 yields the EntityItem for this object and cell 2 maps it to an int.
     * Both link on first use; a failure stored in either cell is rethrown on every later call.
     */
    @Override
    public int getId() {
        return EntityItem_MC_1_8_R3.entityId(EntityItem_MC_1_8_R3.selfAsEntityItem(this));
    }

    /**
     * Cell 6 yields the EntityItem and cell 5 its DataWatcher. ProtocolLib's WrappedDataWatcher
     * wraps that watcher, and cell 4 turns the wrapper into the returned list.
     */
    @Override
    public List<WrappedWatchableObject> getDataWatchers() {
        return EntityItem_MC_1_8_R3.wrapToWatchers(new WrappedDataWatcher(EntityItem_MC_1_8_R3.dataWatcherOf(EntityItem_MC_1_8_R3.selfAsEntityItemForData(this))));
    }

    /**
     * Builds a one-slot id array (length constants[1], which is 1) holding the int from cells 8
     * and 7. The packet is created once, so every listed player is sent the same instance.
     */
    @Override
    public void destroy(final List<Player> list) {
        final int[] ids = new int[EntityItem_MC_1_8_R3.constants[1]];
        ids[EntityItem_MC_1_8_R3.constants[2]] = EntityItem_MC_1_8_R3.entityIdForDestroy(EntityItem_MC_1_8_R3.selfAsEntityItemForDestroy(this));
        final PacketPlayOutEntityDestroy packetPlayOutEntityDestroy = new PacketPlayOutEntityDestroy(ids);
        // Cell 9 receives the list and this consumer. For each player handed to it, the consumer
        // casts to CraftPlayer, so any other Player implementation throws ClassCastException. It
        // then gets the EntityPlayer and PlayerConnection through cells 12 and 11 and sends
        // through cell 10.
        EntityItem_MC_1_8_R3.forEachPlayer(list, player -> EntityItem_MC_1_8_R3.sendPacket(EntityItem_MC_1_8_R3.playerConnectionOf(EntityItem_MC_1_8_R3.entityPlayerOf(((CraftPlayer) player))), packetPlayOutEntityDestroy));
    }

    /**
     * Both packets are built before the loop and shared by all recipients, so their contents
     * reflect the entity's state at the moment display is called.
     */
    @Override
    public void display(final List<Player> list) {
        // The spawn packet takes constants[0] and constants[1] (2 and 1) as its two int arguments,
        // after the entity from cell 13.
        final PacketPlayOutSpawnEntity itemPacket = new PacketPlayOutSpawnEntity(EntityItem_MC_1_8_R3.selfAsEntityItemForSpawn(this), EntityItem_MC_1_8_R3.constants[0], EntityItem_MC_1_8_R3.constants[1]);
        // The id comes from cells 15 and 14 and the watcher from cells 17 and 16. constants[1] is
        // 1, so the boolean argument is true.
        final PacketPlayOutEntityMetadata metaPacket = new PacketPlayOutEntityMetadata(EntityItem_MC_1_8_R3.entityIdForMeta(EntityItem_MC_1_8_R3.selfAsEntityItemForMeta(this)), EntityItem_MC_1_8_R3.dataWatcherForMeta(EntityItem_MC_1_8_R3.selfAsEntityItemForWatcher(this)), EntityItem_MC_1_8_R3.constants[1] != 0);
        // For each player the spawn packet goes out before the metadata packet, so the client has
        // the entity before metadata for its id arrives. Each send uses its own trio of cells: 21,
        // 20 and 19, then 24, 23 and 22.
        EntityItem_MC_1_8_R3.forEachPlayerShow(list, player -> {
            EntityItem_MC_1_8_R3.sendSpawnPacket(EntityItem_MC_1_8_R3.playerConnectionForSpawn(EntityItem_MC_1_8_R3.entityPlayerForSpawn(((CraftPlayer) player))), itemPacket);
            EntityItem_MC_1_8_R3.sendMetaPacket(EntityItem_MC_1_8_R3.playerConnectionForMeta(EntityItem_MC_1_8_R3.entityPlayerForMeta(((CraftPlayer) player))), metaPacket);
        });
    }

    /**
     * Base64-decodes s as UTF-8 text, then XORs each char with the key's chars in a cycle. n and i
     * start at the same constant and step together, so char i meets key char i modulo key length.
     * With a 3-char key, the char at position 4 is XORed with key char 1 (4 % 3).
     */
    private static String decodeXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = EntityItem_MC_1_8_R3.constants[2];
        final char[] charArray2 = s3.toCharArray();
        for (int length = charArray2.length, i = EntityItem_MC_1_8_R3.constants[2]; i < length; ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Creates constants[18] slots and fills each through one of the three decoders; a decoder that
     * fails leaves null in its slot. Slots are addressed through constants indexes, so which value
     * lands where is seen only by matching these indexes with those in initLinkNames.
     */
    private static void initTempNames() {
        EntityItem_MC_1_8_R3.tempNames = new String[EntityItem_MC_1_8_R3.constants[18]];
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[2]] = decryptDigestKeyed("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[1]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[0]] = decryptDigestKeyed("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[3]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[4]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[5]] = decryptDigestKeyed("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[12]] = decryptDesTruncated("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[14]] = decryptDigestKeyed("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[13]] = decryptDigestKeyed("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[8]] = decryptDigestKeyed("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[9]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[16]] = decryptDesTruncated("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[11]] = decryptDigestKeyed("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[10]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[15]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[17]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[7]] = decodeXor("", "");
        EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[6]] = decryptDigestKeyed("", "");
    }

    /**
     * Calls super first. Cell 27 then gets the location's Bukkit World, which is cast to
     * CraftWorld (any other World throws ClassCastException) and passed to cell 26 for the
     * WorldServer that the new EntityItem is built in.
     */
    public EntityItem_MC_1_8_R3(final ItemStack itemStack, final Location location) {
        super(itemStack, location);
        // The cell-25 link receives this object and the new entity before cells 29 and 32 are
        // asked for this object's EntityItem in the next two steps.
        EntityItem_MC_1_8_R3.setEntityItem(this, new EntityItem(EntityItem_MC_1_8_R3.worldServerOf(((CraftWorld) EntityItem_MC_1_8_R3.worldOf(location)))));
        // The Bukkit stack goes through cell 30 to a server ItemStack, which cell 28 applies to
        // the entity.
        EntityItem_MC_1_8_R3.setItemStack(EntityItem_MC_1_8_R3.selfAsEntityItemForItem(this), EntityItem_MC_1_8_R3.nmsItemStackOf(itemStack));
        // X, Y and Z come from cells 33, 34 and 35 and are handed, together with the entity from
        // cell 32, to cell 31.
        EntityItem_MC_1_8_R3.setLocation(EntityItem_MC_1_8_R3.selfAsEntityItemForLocation(this), EntityItem_MC_1_8_R3.locationX(location), EntityItem_MC_1_8_R3.locationY(location), EntityItem_MC_1_8_R3.locationZ(location));
    }

    /**
     * Calls getBukkitEntity directly on the EntityItem that cell 36 yields for this object.
     */
    @Override
    public Entity getEntity() {
        return EntityItem_MC_1_8_R3.selfAsEntityItemForEntity(this).getBukkitEntity();
    }

    /**
     * Copies every tempNames slot except tempNames[constants[2]] into linkNames, in a new order.
     * linkNames[k] is the entry bootstrap resolves for index k, so changing one pairing retargets
     * whichever link asks for that index. It then sets up linkTypes.
     */
    private static void initLinkNames() {
        EntityItem_MC_1_8_R3.linkNames = new String[EntityItem_MC_1_8_R3.constants[6]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[7]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[1]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[0]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[0]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[8]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[3]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[9]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[4]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[10]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[5]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[11]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[12]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[13]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[14]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[15]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[13]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[5]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[8]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[1]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[9]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[16]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[16]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[17]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[11]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[4]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[10]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[14]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[15]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[3]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[17]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[12]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[7]];
        EntityItem_MC_1_8_R3.linkNames[EntityItem_MC_1_8_R3.constants[2]] = EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[6]];
        // linkTypes has constants[0] (2) slots, so field links can name only PlayerConnection at
        // index 1 or EntityItem at index constants[2].
        EntityItem_MC_1_8_R3.linkTypes = new Class[EntityItem_MC_1_8_R3.constants[0]];
        EntityItem_MC_1_8_R3.linkTypes[EntityItem_MC_1_8_R3.constants[1]] = PlayerConnection.class;
        EntityItem_MC_1_8_R3.linkTypes[EntityItem_MC_1_8_R3.constants[2]] = EntityItem.class;
    }

    // Resolves a call site from an encoded "class, name, descriptor/type, kind" entry in linkNames.
    private static CallSite bootstrap(final MethodHandles.Lookup lk, final String s, final MethodType mt) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as an index into linkNames. The entry is split with
            // tempNames[constants[2]] as a regular expression, because String.split treats its
            // argument that way.
            final String[] split = EntityItem_MC_1_8_R3.linkNames[Integer.parseInt(s)].split(EntityItem_MC_1_8_R3.tempNames[EntityItem_MC_1_8_R3.constants[2]]);
            final Class<?> forName = Class.forName(split[EntityItem_MC_1_8_R3.constants[2]]);
            final String s2 = split[EntityItem_MC_1_8_R3.constants[1]];
            MethodHandle mh = null;
            // The length of part 3 (constants[3] is 3) picks the kind. A length of up to 2 means a
            // method whose descriptor is in part 2: exactly 2 gives a virtual method and shorter
            // gives a static one. A longer length means a field whose type is linkTypes at the
            // index in part 2.
            final int length = split[EntityItem_MC_1_8_R3.constants[3]].length();
            if (length <= EntityItem_MC_1_8_R3.constants[0]) {
                // The descriptor resolves its classes through this class's loader, so every type
                // it names must be visible from here.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[EntityItem_MC_1_8_R3.constants[0]], EntityItem_MC_1_8_R3.class.getClassLoader());
                if (length == EntityItem_MC_1_8_R3.constants[0]) {
                    mh = lk.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    mh = lk.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                final Class clazz = EntityItem_MC_1_8_R3.linkTypes[Integer.parseInt(split[EntityItem_MC_1_8_R3.constants[0]])];
                // Length 3 gives an instance getter. Lengths equal to constants[4] or constants[5]
                // give a static getter or an instance setter, and any other length above 2 gives a
                // static setter.
                if (length == EntityItem_MC_1_8_R3.constants[3]) {
                    mh = lk.findGetter(forName, s2, clazz);
                }
                else if (length == EntityItem_MC_1_8_R3.constants[4]) {
                    mh = lk.findStaticGetter(forName, s2, clazz);
                }
                else if (length == EntityItem_MC_1_8_R3.constants[5]) {
                    mh = lk.findSetter(forName, s2, clazz);
                }
                else {
                    mh = lk.findStaticSetter(forName, s2, clazz);
                }
            }
            // ConstantCallSite fixes the target, so each cell keeps one target for as long as the
            // class is loaded.
            return new ConstantCallSite(mh);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same flow as decryptDesTruncated, except that the full digest is the key with no
     * truncation and the algorithm names are the literals given in this method.
     */
    private static String decryptDigestKeyed(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(EntityItem_MC_1_8_R3.constants[0], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads cell 0. On the first call it links by invoking bootstrap through bootstrapHandle with
     * this class's lookup and the (EntityItem_MC_1_8_R3)EntityItem type, and keep stores either
     * the call site or the LinkageError. Two threads may link at once, but keep returns whichever
     * value was stored first, so both use the same one.
     */
    private static EntityItem toEntityItem(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(0);
        if (keep == null) {
            try {
                keep = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly. The EntityItem
            // cast and the single argument form that type, which Linkage.site already checked
            // against selfToEntityItemType.
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            // pass rethrows any Throwable from the target, or a stored LinkageError, as it is and
            // without wrapping.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with bootstrap's type. Lookup
     * failures are converted by failure into LinkageErrors and stored, so every helper that still
     * needs linking then rethrows that same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage keep = Linkage.cells.get(1);
        if (keep == null) {
            try {
                keep = Linkage.keep(1, MethodHandles.lookup().findStatic(EntityItem_MC_1_8_R3.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                keep = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                keep = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) keep.get();
    }

    /**
     * Matches bootstrap's signature: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Shared by the helpers in cells 0, 3, 6, 8, 13, 15, 17, 29, 32 and 36. Each still links
     * separately in its own cell.
     */
    private static MethodType selfToEntityItemType() {
        return MethodType.methodType(EntityItem.class, new Class[] { EntityItem_MC_1_8_R3.class });
    }

    /**
     * Links the same way as toEntityItem, but in cell 2 with an (EntityItem)int type. The (int)
     * cast makes invokeExact expect a primitive int return.
     */
    private static int entityId(final EntityItem entityItem) {
        Linkage keep = Linkage.cells.get(2);
        if (keep == null) {
            try {
                keep = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityToIntType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int)((CallSite) keep.get()).getTarget().invokeExact(entityItem);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Also used by the links in cells 7 and 14.
     */
    private static MethodType entityToIntType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { EntityItem.class });
    }

    /**
     * Cell 3, called only by getId.
     */
    private static EntityItem selfAsEntityItem(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(3);
        if (keep == null) {
            try {
                keep = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(3, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 4. The result is returned as a raw List and becomes List<WrappedWatchableObject> in
     * getDataWatchers without any runtime check of its elements.
     */
    private static List wrapToWatchers(final WrappedDataWatcher wrappedDataWatcher) {
        Linkage keep = Linkage.cells.get(4);
        if (keep == null) {
            try {
                keep = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToListType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(4, null, error);
            }
        }
        try {
            return (List)((CallSite) keep.get()).getTarget().invokeExact(wrappedDataWatcher);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType wrapperToListType() {
        return MethodType.methodType(List.class, new Class[] { WrappedDataWatcher.class });
    }

    /**
     * Cell 5, used by getDataWatchers. dataWatcherForMeta has the same type but links separately
     * in cell 16.
     */
    private static DataWatcher dataWatcherOf(final EntityItem entityItem) {
        Linkage keep = Linkage.cells.get(5);
        if (keep == null) {
            try {
                keep = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityToDataWatcherType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(5, null, error);
            }
        }
        try {
            return (DataWatcher)((CallSite) keep.get()).getTarget().invokeExact(entityItem);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType entityToDataWatcherType() {
        return MethodType.methodType(DataWatcher.class, new Class[] { EntityItem.class });
    }

    /**
     * Cell 6, supplies the entity whose watcher getDataWatchers wraps.
     */
    private static EntityItem selfAsEntityItemForData(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(6);
        if (keep == null) {
            try {
                keep = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(6, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 7, gives the int that destroy places in its id array.
     */
    private static int entityIdForDestroy(final EntityItem entityItem) {
        Linkage keep = Linkage.cells.get(7);
        if (keep == null) {
            try {
                keep = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityToIntType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(7, null, error);
            }
        }
        try {
            return (int)((CallSite) keep.get()).getTarget().invokeExact(entityItem);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8, supplies the entity whose id destroy sends.
     */
    private static EntityItem selfAsEntityItemForDestroy(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(8);
        if (keep == null) {
            try {
                keep = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(8, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9 with a (List, Consumer)void type. The raw Consumer parameter accepts destroy's
     * lambda, and the void return means nothing is cast.
     */
    private static void forEachPlayer(final List list, final Consumer consumer) {
        Linkage keep = Linkage.cells.get(9);
        if (keep == null) {
            try {
                keep = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listConsumerToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(list, consumer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Void.TYPE is void.class, so these sites return nothing. Shared by cells 9 and 18.
     */
    private static MethodType listConsumerToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { List.class, Consumer.class });
    }

    /**
     * Cell 10. The parameter is typed Packet, so the destroy packet is passed as the general
     * Packet type the site type requires.
     */
    private static void sendPacket(final PlayerConnection playerConnection, final Packet entityDestroy) {
        Linkage keep = Linkage.cells.get(10);
        if (keep == null) {
            try {
                keep = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionPacketToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(playerConnection, entityDestroy);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the send links in cells 10, 19 and 22.
     */
    private static MethodType connectionPacketToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { PlayerConnection.class, Packet.class });
    }

    /**
     * Cell 11, maps destroy's EntityPlayer to the connection the packet is sent on.
     */
    private static PlayerConnection playerConnectionOf(final EntityPlayer entityPlayer) {
        Linkage keep = Linkage.cells.get(11);
        if (keep == null) {
            try {
                keep = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityPlayerToConnectionType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PlayerConnection)((CallSite) keep.get()).getTarget().invokeExact(entityPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 11, 20 and 23.
     */
    private static MethodType entityPlayerToConnectionType() {
        return MethodType.methodType(PlayerConnection.class, new Class[] { EntityPlayer.class });
    }

    /**
     * Cell 12, receives the CraftPlayer cast in destroy's lambda.
     */
    private static EntityPlayer entityPlayerOf(final CraftPlayer craftPlayer) {
        Linkage keep = Linkage.cells.get(12);
        if (keep == null) {
            try {
                keep = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerToEntityPlayerType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(12, null, error);
            }
        }
        try {
            return (EntityPlayer)((CallSite) keep.get()).getTarget().invokeExact(craftPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 12, 21 and 24.
     */
    private static MethodType craftPlayerToEntityPlayerType() {
        return MethodType.methodType(EntityPlayer.class, new Class[] { CraftPlayer.class });
    }

    /**
     * Cell 13, supplies the entity object the spawn packet is built from.
     */
    private static EntityItem selfAsEntityItemForSpawn(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(13);
        if (keep == null) {
            try {
                keep = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(13, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14, gives the int that keys the metadata packet.
     */
    private static int entityIdForMeta(final EntityItem entityItem) {
        Linkage keep = Linkage.cells.get(14);
        if (keep == null) {
            try {
                keep = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityToIntType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(14, null, error);
            }
        }
        try {
            return (int)((CallSite) keep.get()).getTarget().invokeExact(entityItem);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 15, supplies the entity whose id the metadata packet carries.
     */
    private static EntityItem selfAsEntityItemForMeta(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(15);
        if (keep == null) {
            try {
                keep = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(15, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16, gives the watcher whose values the metadata packet carries.
     */
    private static DataWatcher dataWatcherForMeta(final EntityItem entityItem) {
        Linkage keep = Linkage.cells.get(16);
        if (keep == null) {
            try {
                keep = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityToDataWatcherType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(16, null, error);
            }
        }
        try {
            return (DataWatcher)((CallSite) keep.get()).getTarget().invokeExact(entityItem);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17, supplies the entity whose watcher the metadata packet carries.
     */
    private static EntityItem selfAsEntityItemForWatcher(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(17);
        if (keep == null) {
            try {
                keep = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(17, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18, used by display. A link failure stored here does not affect cell 9, but a failure
     * cached in cell 1 blocks both.
     */
    private static void forEachPlayerShow(final List list, final Consumer consumer) {
        Linkage keep = Linkage.cells.get(18);
        if (keep == null) {
            try {
                keep = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listConsumerToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(list, consumer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 19, sends each player the spawn packet before cell 22 sends the metadata.
     */
    private static void sendSpawnPacket(final PlayerConnection playerConnection, final Packet packet) {
        Linkage keep = Linkage.cells.get(19);
        if (keep == null) {
            try {
                keep = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionPacketToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(playerConnection, packet);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20, gives the connection for the spawn send.
     */
    private static PlayerConnection playerConnectionForSpawn(final EntityPlayer entityPlayer) {
        Linkage keep = Linkage.cells.get(20);
        if (keep == null) {
            try {
                keep = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityPlayerToConnectionType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(20, null, error);
            }
        }
        try {
            return (PlayerConnection)((CallSite) keep.get()).getTarget().invokeExact(entityPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21, receives the CraftPlayer cast in display's lambda for the spawn send.
     */
    private static EntityPlayer entityPlayerForSpawn(final CraftPlayer craftPlayer) {
        Linkage keep = Linkage.cells.get(21);
        if (keep == null) {
            try {
                keep = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerToEntityPlayerType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(21, null, error);
            }
        }
        try {
            return (EntityPlayer)((CallSite) keep.get()).getTarget().invokeExact(craftPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22, sends the shared metadata packet to each player.
     */
    private static void sendMetaPacket(final PlayerConnection playerConnection, final Packet packet) {
        Linkage keep = Linkage.cells.get(22);
        if (keep == null) {
            try {
                keep = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionPacketToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(playerConnection, packet);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23, gives the connection for the metadata send.
     */
    private static PlayerConnection playerConnectionForMeta(final EntityPlayer entityPlayer) {
        Linkage keep = Linkage.cells.get(23);
        if (keep == null) {
            try {
                keep = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityPlayerToConnectionType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PlayerConnection)((CallSite) keep.get()).getTarget().invokeExact(entityPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24, separate from cell 21 even though both take the same CraftPlayer.
     */
    private static EntityPlayer entityPlayerForMeta(final CraftPlayer craftPlayer) {
        Linkage keep = Linkage.cells.get(24);
        if (keep == null) {
            try {
                keep = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftPlayerToEntityPlayerType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(24, null, error);
            }
        }
        try {
            return (EntityPlayer)((CallSite) keep.get()).getTarget().invokeExact(craftPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 25 with an (EntityItem_MC_1_8_R3, EntityItem)void type. The constructor calls it once
     * per instance.
     */
    private static void setEntityItem(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3, final EntityItem entityItem) {
        Linkage keep = Linkage.cells.get(25);
        if (keep == null) {
            try {
                keep = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfEntityToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3, entityItem);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Used only by cell 25.
     */
    private static MethodType selfEntityToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { EntityItem_MC_1_8_R3.class, EntityItem.class });
    }

    /**
     * Cell 26, takes the CraftWorld cast in the constructor.
     */
    private static WorldServer worldServerOf(final CraftWorld craftWorld) {
        Linkage keep = Linkage.cells.get(26);
        if (keep == null) {
            try {
                keep = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", craftWorldToWorldServerType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(26, null, error);
            }
        }
        try {
            return (WorldServer)((CallSite) keep.get()).getTarget().invokeExact(craftWorld);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Used only by cell 26.
     */
    private static MethodType craftWorldToWorldServerType() {
        return MethodType.methodType(WorldServer.class, new Class[] { CraftWorld.class });
    }

    /**
     * Cell 27, returns the Bukkit World for the constructor's location.
     */
    private static World worldOf(final Location location) {
        Linkage keep = Linkage.cells.get(27);
        if (keep == null) {
            try {
                keep = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToWorldType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(27, null, error);
            }
        }
        try {
            return (World)((CallSite) keep.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType locationToWorldType() {
        return MethodType.methodType(World.class, new Class[] { Location.class });
    }

    /**
     * Cell 28. The server ItemStack is written fully qualified because the Bukkit ItemStack import
     * holds the simple name.
     */
    private static void setItemStack(final EntityItem entityItem, final net.minecraft.server.v1_8_R3.ItemStack itemStack) {
        Linkage keep = Linkage.cells.get(28);
        if (keep == null) {
            try {
                keep = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityItemStackToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(entityItem, itemStack);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the same qualified type, because the bootstrap result must match it exactly.
     */
    private static MethodType entityItemStackToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { EntityItem.class, net.minecraft.server.v1_8_R3.ItemStack.class });
    }

    /**
     * Cell 29, supplies the entity the item stack is applied to.
     */
    private static EntityItem selfAsEntityItemForItem(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(29);
        if (keep == null) {
            try {
                keep = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(29, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 30, converts the constructor's Bukkit stack to the server type.
     */
    private static net.minecraft.server.v1_8_R3.ItemStack nmsItemStackOf(final ItemStack itemStack) {
        Linkage keep = Linkage.cells.get(30);
        if (keep == null) {
            try {
                keep = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitItemStackToNmsType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(30, null, error);
            }
        }
        try {
            return (net.minecraft.server.v1_8_R3.ItemStack)((CallSite)keep.get()).getTarget().invokeExact(itemStack);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Used only by cell 30.
     */
    private static MethodType bukkitItemStackToNmsType() {
        return MethodType.methodType(net.minecraft.server.v1_8_R3.ItemStack.class, new Class[] { ItemStack.class });
    }

    /**
     * Cell 31 takes the entity and three doubles. The primitive double types in the site type keep
     * invokeExact from boxing the coordinates.
     */
    private static void setLocation(final EntityItem entityItem, final double n, final double n2, final double n3) {
        Linkage keep = Linkage.cells.get(31);
        if (keep == null) {
            try {
                keep = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityDoublesToVoidType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) keep.get()).getTarget().invokeExact(entityItem, n, n2, n3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Used only by cell 31.
     */
    private static MethodType entityDoublesToVoidType() {
        return MethodType.methodType(Void.TYPE, new Class[] { EntityItem.class, Double.TYPE, Double.TYPE, Double.TYPE });
    }

    /**
     * Cell 32, supplies the entity the coordinates are applied to.
     */
    private static EntityItem selfAsEntityItemForLocation(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(32);
        if (keep == null) {
            try {
                keep = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(32, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 33. Cells 34 and 35 share this site type but link in their own cells.
     */
    private static double locationX(final Location location) {
        Linkage keep = Linkage.cells.get(33);
        if (keep == null) {
            try {
                keep = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(33, null, error);
            }
        }
        try {
            return (double)((CallSite) keep.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by cells 33, 34 and 35.
     */
    private static MethodType locationToDoubleType() {
        return MethodType.methodType(Double.TYPE, new Class[] { Location.class });
    }

    /**
     * Cell 34, the second coordinate passed to cell 31.
     */
    private static double locationY(final Location location) {
        Linkage keep = Linkage.cells.get(34);
        if (keep == null) {
            try {
                keep = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(34, null, error);
            }
        }
        try {
            return (double)((CallSite) keep.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 35, the third coordinate passed to cell 31.
     */
    private static double locationZ(final Location location) {
        Linkage keep = Linkage.cells.get(35);
        if (keep == null) {
            try {
                keep = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(35, null, error);
            }
        }
        try {
            return (double)((CallSite) keep.get()).getTarget().invokeExact(location);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 36, used only by getEntity.
     */
    private static EntityItem selfAsEntityItemForEntity(final EntityItem_MC_1_8_R3 entityItem_MC_1_8_R3) {
        Linkage keep = Linkage.cells.get(36);
        if (keep == null) {
            try {
                keep = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", selfToEntityItemType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(36, null, error);
            }
        }
        try {
            return (EntityItem)((CallSite) keep.get()).getTarget().invokeExact(entityItem_MC_1_8_R3);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is remembered and rethrown.
    private static final class Linkage
    {
        /**
         * Holds one slot per helper, numbered 0 to 36; a null slot means that helper is not yet
         * linked.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked CallSite, or the bootstrap MethodHandle in cell 1. It is null when error is
         * set.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a value only while the slot is still null, so the first stored
         * result wins. Reading the slot back gives a losing caller the winner's value instead of
         * its own.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * A stored error is thrown again on every call, so a failed link is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes bootstrap with the lookup, name and type. A result that is not a CallSite raises
         * ClassCastException, and a target type other than array[2], the requested type, raises
         * WrongMethodTypeException. Non-Error throwables come out as BootstrapMethodError, while
         * Errors pass through unchanged.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Prefers an existing LinkageError cause. Otherwise it maps the exception kind to the
         * matching error, defaulting to IncompatibleClassChangeError. The new error's cause is the
         * original cause, or the exception itself when there is none.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to T lets a checked Throwable be thrown without being declared. The
         * method only exits by throwing; its RuntimeException return type just lets callers write
         * throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        static {
            // The 37 slots match cells 0 to 36 used above, so a new helper needs an index below
            // this size.
            cells = new AtomicReferenceArray<Linkage>(37);
        }
    }

}
