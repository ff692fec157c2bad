/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.world.World;
import org.bukkit.block.Block;

/**
 * Only type id and data pass through here, while WorldEdit's BaseBlock can also carry a block's
 * NBT data.
 */
public class BukkitWorld implements World {
    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) {
        this.world = world;
    }

    public org.bukkit.World getWorld() { return world; }

    @Override
    public BaseBlock getBlock(Vector position) {
        Block block = world.getBlockAt((int) position.getX(), (int) position.getY(), (int) position.getZ());
        return new BaseBlock(block.getTypeId(), block.getData());
    }

    @Override
    public boolean setBlock(Vector position, BaseBlock block) {
        return world.getBlockAt((int) position.getX(), (int) position.getY(), (int) position.getZ()).setTypeIdAndData(block.getId(), (byte) block.getData(), false);
    }
}
