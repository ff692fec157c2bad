/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.v1_8_R3.event;

import net.minecraft.server.v1_8_R3.EntityHuman;
import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryCloseEvent;

public final class CraftEventFactory {

    private CraftEventFactory() {
    }

    public static void handleInventoryCloseEvent(EntityHuman human) {
        // Unlike CraftBukkit, the container is not switched back.
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(human.activeContainer.getBukkitView().getTopInventory(), (HumanEntity) human.getBukkitEntity()));
    }
}
