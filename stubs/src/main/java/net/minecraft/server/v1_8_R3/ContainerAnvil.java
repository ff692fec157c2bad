/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

// The anvil window: two input slots and the result.
public abstract class ContainerAnvil extends Container {
    private final Inventory inventory = new CraftInventory(InventoryType.ANVIL, 3);
    private final InventoryView view = new InventoryView() {
        @Override
        public Inventory getTopInventory() { return inventory; }
    };

    /**
     * Arguments are ignored here; Minecraft builds slots from them.
     */
    public ContainerAnvil(PlayerInventory playerInventory, World world, BlockPosition position, EntityHuman entityHuman) {
    }

    @Override
    public InventoryView getBukkitView() { return view; }
}
