/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.block;

import org.bukkit.block.Block;

public abstract class BlockEvent extends org.bukkit.event.Event {
    protected Block block;

    protected BlockEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
}
