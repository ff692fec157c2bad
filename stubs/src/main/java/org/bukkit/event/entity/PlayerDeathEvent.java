/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private String deathMessage;
    private boolean keepInventory;

    public PlayerDeathEvent(Player entity, List<ItemStack> drops, int droppedExp, String deathMessage, boolean keepInventory) {
        super(entity, drops, droppedExp);
        this.deathMessage = deathMessage;
        this.keepInventory = keepInventory;
    }

    public boolean getKeepInventory() { return keepInventory; }
    /**
     * This stub stores the message without a getter, unlike Bukkit's getDeathMessage.
     */
    public void setDeathMessage(String deathMessage) { this.deathMessage = deathMessage; }
    public void setKeepInventory(boolean keepInventory) { this.keepInventory = keepInventory; }

    @Override
    public Player getEntity() { return (Player) entity; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
