/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import java.util.Collection;
import org.bukkit.inventory.ItemStack;

public interface Block {
    int getX();
    int getY();
    int getZ();
    World getWorld();
    Location getLocation();
    Material getType();
    void setType(Material type);
    boolean isLiquid();
    Biome getBiome();
    Block getRelative(BlockFace face);
    BlockState getState();
    Collection<ItemStack> getDrops(ItemStack tool);
    int getTypeId();
    byte getData();
    void setData(byte data);
    boolean setTypeIdAndData(int type, byte data, boolean applyPhysics);
}
