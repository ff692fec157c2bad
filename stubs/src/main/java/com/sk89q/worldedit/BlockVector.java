/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit;

public class BlockVector extends Vector {

    public BlockVector(int x, int y, int z) {
        super(x, y, z);
    }
}
