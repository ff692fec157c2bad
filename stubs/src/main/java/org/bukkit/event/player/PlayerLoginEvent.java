/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends PlayerEvent {
    private Result result;
    private String kickMessage;

    public PlayerLoginEvent(Player player, Result result, String kickMessage) {
        super(player);
        this.result = result;
        this.kickMessage = kickMessage;
    }

    public void allow() {
        this.result = Result.ALLOWED;
        this.kickMessage = "";
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    /**
     * Has fewer constants than Bukkit's enum, which also has KICK_BANNED and KICK_WHITELIST.
     */
    public enum Result {
        ALLOWED, KICK_FULL, KICK_OTHER
    }
}
