/*
 * Wraps a dropped-item entity created from the world and shows it to chosen players through
 * packets. The constructor puts the stack on the entity. display sends a spawn-entity packet that
 * ProtocolLib builds from the entity, then its metadata. destroy removes the entity from the given
 * viewers by the same entity id.
 */
package net.galrevik.xversions.nms.entity.item.impl;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.List;

import net.galrevik.packetwrapper.WrapperPlayServerEntityDestroy;
import net.galrevik.packetwrapper.WrapperPlayServerEntityMetadata;
import net.galrevik.xversions.nms.entity.item.XEntityItem;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class EntityItem_MC_1_16_R1 extends XEntityItem {

    public final Item item;

    public EntityItem_MC_1_16_R1(ItemStack itemStack, Location location) {
        this(itemStack, location, (Item) ((CraftWorld) location.getWorld()).createEntity(location, Item.class).getBukkitEntity());
    }

    /**
     * The protected constructor lets the 1.17 subclass supply an entity made by its own server
     * classes. The stack is set after super so the entity shows this stack.
     */
    protected EntityItem_MC_1_16_R1(ItemStack itemStack, Location location, Item item) {
        super(itemStack, location);
        this.item = item;
        this.item.setItemStack(itemStack);
    }

    @Override
    public Entity getEntity() {
        return this.item;
    }

    @Override
    public int getId() {
        return this.item.getEntityId();
    }

    @Override
    public List<WrappedWatchableObject> getDataWatchers() {
        return WrappedDataWatcher.getEntityWatcher(this.item).getWatchableObjects();
    }

    @Override
    public void display(List<Player> viewer) {
        // ProtocolLib builds the spawn packet from the live entity, so it reflects the entity's
        // state at this call.
        PacketContainer spawn = ProtocolLibrary.getProtocolManager().createPacketConstructor(PacketType.Play.Server.SPAWN_ENTITY, this.item).createPacket(this.item);
        WrapperPlayServerEntityMetadata metadata = new WrapperPlayServerEntityMetadata();
        metadata.setEntityID(this.getId());
        metadata.setMetadata(this.getDataWatchers());
        for (Player player : viewer) {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, spawn);
            metadata.sendPacket(player);
        }
    }

    /**
     * One destroy packet is built and sent to each viewer; an empty list sends nothing.
     */
    @Override
    public void destroy(List<Player> viewer) {
        WrapperPlayServerEntityDestroy destroy = new WrapperPlayServerEntityDestroy();
        destroy.setEntityIds(new int[] { this.getId() });
        for (Player player : viewer) {
            destroy.sendPacket(player);
        }
    }
}
