/*
 * Performs the anvil window steps against the 1.8 server internals by casting the Bukkit player to
 * its server-side entity. Container arguments and results are typed Object so the interface needs
 * no version classes, and each is cast back to Container here. The methods are separate steps a
 * caller combines: take a window id, create the container, give it that id, send the open packet,
 * make it the active container and register the player as a slot listener.
 */
package net.galrevik.serverapi.utils.bukkit.anvil.version;

import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.ChatMessage;
import net.minecraft.server.v1_8_R3.Container;
import net.minecraft.server.v1_8_R3.ContainerAnvil;
import net.minecraft.server.v1_8_R3.EntityHuman;
import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.PacketPlayOutCloseWindow;
import net.minecraft.server.v1_8_R3.PacketPlayOutOpenWindow;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.event.CraftEventFactory;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * The {@link NmsHelper} for the 1.8 server the plug-in runs on.
 */
public class DefNmsHelper implements NmsHelper {

    /**
     * Throws ClassCastException for any Player that is not a CraftPlayer.
     */
    private static EntityPlayer toNms(Player player) {
        return ((CraftPlayer) player).getHandle();
    }

    @Override
    public void sendPacketCloseWindow(Player player, int containerId) {
        toNms(player).playerConnection.sendPacket(new PacketPlayOutCloseWindow(containerId));
    }

    @Override
    public void sendPacketOpenWindow(Player player, int containerId) {
        // The window type and the translatable title make the client draw an anvil screen for this
        // id.
        toNms(player).playerConnection.sendPacket(new PacketPlayOutOpenWindow(containerId, "minecraft:anvil", new ChatMessage("container.repair")));
    }

    @Override
    public void handleInventoryCloseEvent(Player player) {
        // Runs the server's close handling for the player's current container, which fires the
        // Bukkit close event.
        CraftEventFactory.handleInventoryCloseEvent(toNms(player));
    }

    @Override
    public void setActiveContainerDefault(Player player) {
        // Returns the player to their own inventory container.
        toNms(player).activeContainer = toNms(player).defaultContainer;
    }

    @Override
    public void setActiveContainer(Player player, Object container) {
        toNms(player).activeContainer = (Container) container;
    }

    /**
     * Must match the id sent in the open packet, or the client's clicks go to no window.
     */
    @Override
    public void setActiveContainerId(Object container, int containerId) {
        ((Container) container).windowId = containerId;
    }

    /**
     * As a listener the player is sent slot changes of this container.
     */
    @Override
    public void addActiveContainerSlotListener(Object container, Player player) {
        ((Container) container).addSlotListener(toNms(player));
    }

    @Override
    public Inventory toBukkitInventory(Object container) {
        // The top inventory is the anvil's own slots, not the player's inventory below them.
        return ((Container) container).getBukkitView().getTopInventory();
    }

    @Override
    public Object newContainerAnvil(Player player) {
        EntityPlayer handle = toNms(player);
        // The position is a fixed dummy; the overridden check always returns true so the open
        // container stays valid without a real anvil block there.
        return new ContainerAnvil(handle.inventory, handle.world, new BlockPosition(0, 0, 0), handle) {
            @Override
            public boolean a(EntityHuman entityHuman) {
                return true;
            }
        };
    }

    @Override
    public int getNextContainerId(Player player) {
        // Advances the player's own window counter, so successive calls give different ids.
        return toNms(player).nextContainerCounter();
    }
}
