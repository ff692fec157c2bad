/*
 * Wraps a Bukkit armor stand created from the world at a location and shows it to chosen players
 * through packets. Property setters change the Bukkit entity. display sends a spawn packet and a
 * metadata packet built from the entity's current data watcher, so setters must run before display
 * for players to see them. setItem and setEquipment send packets for one player that address the
 * stand by entity id, so they only take effect after display has spawned it for that player.
 */
package net.galrevik.xversions.nms.entity.armorstand.impl;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.Pair;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import de.tr7zw.nbtapi.NBTEntity;

import java.util.Collections;
import java.util.List;

import net.galrevik.packetwrapper.WrapperPlayServerEntityMetadata;
import net.galrevik.packetwrapper.WrapperPlayServerSpawnEntityLiving;
import net.galrevik.xversions.nms.entity.armorstand.XEntityArmorStand;
import net.galrevik.xversions.nms.entity.item.XEntityItem;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EntityArmorStand_MC_1_16_R1 extends XEntityArmorStand {

    // The 1.8 slot numbers: hand, boots, leggings, chestplate, helmet.
    private static final EnumWrappers.ItemSlot[] SLOTS = { EnumWrappers.ItemSlot.MAINHAND, EnumWrappers.ItemSlot.FEET,
            EnumWrappers.ItemSlot.LEGS, EnumWrappers.ItemSlot.CHEST, EnumWrappers.ItemSlot.HEAD };

    public final ArmorStand armorStand;

    /**
     * Builds the entity through the 1.16 CraftWorld; the protected constructor lets a subclass
     * pass an entity made by another version's server classes.
     */
    public EntityArmorStand_MC_1_16_R1(Location location) {
        this(location, (ArmorStand) ((CraftWorld) location.getWorld()).createEntity(location, ArmorStand.class).getBukkitEntity());
    }

    protected EntityArmorStand_MC_1_16_R1(Location location, ArmorStand armorStand) {
        super(location);
        this.armorStand = armorStand;
    }

    @Override
    public ArmorStand getArmorStand() {
        return this.armorStand;
    }

    @Override
    public int getId() {
        return this.armorStand.getEntityId();
    }

    @Override
    public WrappedDataWatcher getDataWatcher() {
        return WrappedDataWatcher.getEntityWatcher(this.armorStand);
    }

    @Override
    public void setCustomName(String name) {
        this.armorStand.setCustomName(name);
    }

    @Override
    public String getCustomName() {
        return this.armorStand.getCustomName();
    }

    @Override
    public void setCustomNameVisible(boolean b) {
        this.armorStand.setCustomNameVisible(b);
    }

    /**
     * Inverted: asking for no gravity turns Bukkit gravity off.
     */
    @Override
    public void setNoGravity(boolean b) {
        this.armorStand.setGravity(!b);
    }

    @Override
    public void setMarker(boolean b) {
        this.armorStand.setMarker(b);
    }

    @Override
    public void setSmall(boolean b) {
        this.armorStand.setSmall(b);
    }

    /**
     * Inverted: invisible true means setVisible(false).
     */
    @Override
    public void setInvisible(boolean b) {
        this.armorStand.setVisible(!b);
    }

    /**
     * Both packets are built once and reused for every observer. Each player gets the spawn before
     * the metadata, so the client already knows the entity the metadata refers to. An empty list
     * sends nothing.
     */
    @Override
    public void display(List<Player> observer) {
        WrapperPlayServerSpawnEntityLiving spawn = new WrapperPlayServerSpawnEntityLiving(this.armorStand);
        WrapperPlayServerEntityMetadata metadata = new WrapperPlayServerEntityMetadata();
        metadata.setEntityID(this.getId());
        metadata.setMetadata(this.getDataWatcher().getWatchableObjects());
        for (Player player : observer) {
            spawn.sendPacket(player);
            metadata.sendPacket(player);
        }
    }

    /**
     * Sends one observer a mount packet with this stand as vehicle and the item entity as its only
     * listed passenger.
     */
    @Override
    public void setItem(Player observer, XEntityItem item) {
        PacketContainer mount = new PacketContainer(PacketType.Play.Server.MOUNT);
        mount.getIntegers().write(0, this.getId());
        mount.getIntegerArrays().write(0, new int[] { item.getId() });
        ProtocolLibrary.getProtocolManager().sendServerPacket(observer, mount);
    }

    /**
     * slot indexes SLOTS, so slot 4 sends the stack as HEAD; a slot outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException before any packet is built.
     */
    @Override
    public void setEquipment(Player observer, ItemStack itemStack, int slot) {
        PacketContainer equipment = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
        equipment.getIntegers().write(0, this.getId());
        equipment.getSlotStackPairLists().write(0, Collections.singletonList(new Pair<>(SLOTS[slot], itemStack)));
        ProtocolLibrary.getProtocolManager().sendServerPacket(observer, equipment);
    }

    /**
     * Stores the integer in the stand's NBT under the given key through NBT-API.
     */
    @Override
    public void setTag(String tag, int index) {
        new NBTEntity(this.armorStand).setInteger(tag, index);
    }
}
