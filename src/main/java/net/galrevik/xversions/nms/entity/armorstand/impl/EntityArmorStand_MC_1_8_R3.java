/*
 * Wraps a Bukkit armor stand for 1.8 servers, created from the world at a location, and shows it
 * to chosen players through packets. Property setters change the Bukkit entity. display sends
 * spawn and then metadata taken from the current data watcher, so setters must run before display
 * to be seen. setItem and setEquipment address the stand by entity id for a single player.
 */
package net.galrevik.xversions.nms.entity.armorstand.impl;

import com.comphenix.protocol.wrappers.WrappedDataWatcher;

import de.tr7zw.nbtapi.NBTEntity;

import java.util.List;

import net.galrevik.packetwrapper.WrapperPlayServerAttachEntity;
import net.galrevik.packetwrapper.WrapperPlayServerEntityEquipment;
import net.galrevik.packetwrapper.WrapperPlayServerEntityMetadata;
import net.galrevik.packetwrapper.WrapperPlayServerSpawnEntityLiving;
import net.galrevik.xversions.nms.entity.armorstand.XEntityArmorStand;
import net.galrevik.xversions.nms.entity.item.XEntityItem;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EntityArmorStand_MC_1_8_R3 extends XEntityArmorStand {

    public final ArmorStand armorStand;

    /**
     * The location's world must be a CraftWorld, or the cast throws ClassCastException.
     */
    public EntityArmorStand_MC_1_8_R3(Location location) {
        super(location);
        this.armorStand = (ArmorStand) ((CraftWorld) location.getWorld()).createEntity(location, ArmorStand.class).getBukkitEntity();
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
     * Inverted: no gravity true turns Bukkit gravity off.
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
     * The metadata is a snapshot taken at this call. Each player gets spawn and then metadata, and
     * an empty list sends nothing.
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
     * The item is the attached entity and this stand the vehicle. Leash false makes it a ride
     * rather than a lead, and only the one observer sees it.
     */
    @Override
    public void setItem(Player observer, XEntityItem item) {
        WrapperPlayServerAttachEntity attach = new WrapperPlayServerAttachEntity();
        attach.setEntityID(item.getId());
        attach.setVehicleId(this.getId());
        attach.setLeash(false);
        attach.sendPacket(observer);
    }

    /**
     * slot goes into the packet as given, in the 1.8 numbering from 0 (hand) to 4 (helmet), with
     * no range check here.
     */
    @Override
    public void setEquipment(Player observer, ItemStack itemStack, int slot) {
        WrapperPlayServerEntityEquipment equipment = new WrapperPlayServerEntityEquipment();
        equipment.setEntityID(this.getId());
        equipment.setSlot(slot);
        equipment.setItem(itemStack);
        equipment.sendPacket(observer);
    }

    @Override
    public void setTag(String tag, int index) {
        new NBTEntity(this.armorStand).setInteger(tag, index);
    }
}
