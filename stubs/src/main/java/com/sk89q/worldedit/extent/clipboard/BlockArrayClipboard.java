/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.regions.AbstractRegion;
import java.util.HashMap;
import java.util.Map;

public class BlockArrayClipboard implements Clipboard {
    private final AbstractRegion region;
    private final Vector origin;
    private final Map<Vector, BaseBlock> blocks = new HashMap<>();

    public BlockArrayClipboard(AbstractRegion region, Vector origin) {
        this.region = region;
        this.origin = origin;
    }

    @Override public AbstractRegion getRegion() { return region; }
    @Override public Vector getOrigin() { return origin; }
    @Override public BaseBlock getBlock(Vector position) { return blocks.getOrDefault(position, new BaseBlock(0, 0)); }
    /**
     * Unlike WorldEdit, this stub also keeps positions outside the region.
     */
    public void setBlock(Vector position, BaseBlock block) { blocks.put(position, block); }
}
