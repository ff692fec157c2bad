/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.InventoryView;

public abstract class Container {
    public int windowId;
    protected final List<ICrafting> listeners = new ArrayList<>();

    public abstract InventoryView getBukkitView();

    // whether the human may use this container
    public abstract boolean a(EntityHuman entityHuman);

    /**
     * Duplicates are skipped here; Minecraft throws and sends contents.
     */
    public void addSlotListener(ICrafting crafting) {
        if (!listeners.contains(crafting)) listeners.add(crafting);
    }
}
