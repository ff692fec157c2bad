/* Stand-in for the nick plug-in, which no registry serves: only what this project names. */
package xyz.haoshoku.nick.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class NickFinishEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();

    public NickFinishEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
