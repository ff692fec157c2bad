/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockFromToEvent extends BlockEvent implements Cancellable {
    private boolean cancelled;
    private Block toBlock;

    public BlockFromToEvent(Block block, Block toBlock) {
        super(block);
        this.toBlock = toBlock;
    }

    public Block getToBlock() { return toBlock; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
