/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.blocks.BaseBlock;

public interface World {
    BaseBlock getBlock(Vector position);
    boolean setBlock(Vector position, BaseBlock block);
}
