/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.regions.AbstractRegion;

public interface Clipboard {
    AbstractRegion getRegion();
    Vector getOrigin();
    BaseBlock getBlock(Vector position);
}
