/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit;

import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.regions.AbstractRegion;
import com.sk89q.worldedit.world.World;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// Changes are queued and written to the world by flushQueue(), or at once when auto-queued.
public class EditSession implements World {
    private final World world;
    private final boolean autoQueue;
    private final Map<Vector, BaseBlock> queue = new LinkedHashMap<>();

    public EditSession(World world, boolean autoQueue) {
        this.world = world;
        this.autoQueue = autoQueue;
    }

    @Override
    public BaseBlock getBlock(Vector position) {
        BaseBlock queued = queue.get(position);
        return queued != null ? queued : world.getBlock(position);
    }

    @Override
    public boolean setBlock(Vector position, BaseBlock block) {
        if (autoQueue) return world.setBlock(position, block);
        queue.put(position, block);
        return true;
    }

    public int replaceBlocks(AbstractRegion region, Set<BaseBlock> from, BaseBlock to) {
        int changed = 0;
        for (BlockVector position : region) {
            if (from.contains(getBlock(position)) && setBlock(position, to)) changed++;
        }
        return changed;
    }

    public void flushQueue() {
        queue.forEach(world::setBlock);
        queue.clear();
    }
}
