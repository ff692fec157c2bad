/*
 * Eliminates a moving, living, non-spectating player once the block they stand in or the block
 * beneath them is bedrock, switching them to spectator mode; hunger changes are always cancelled.
 */
package net.galrevik.games.marioparty.games.color;

import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class BukkitEventHandler extends DefaultHandler {

    @Override
    public void onPlayerMove(BukkitAPIPlayer player, PlayerMoveEvent event) {
        if(event.getTo() == null) return;
        // Zero distance means only the view direction changed, so turning the head alone never
        // runs the bedrock check.
        if(event.getFrom().distance(event.getTo()) == 0) return;
        MarioPlayer gamePlayer = MarioParty.getInstance().getGamePlayer(player.getUniqueId());
        if(gamePlayer.isSpectator()) return;
        if(!gamePlayer.isAlive()) return;
        // Both blocks are tested, so standing at y=64 checks the blocks at 64 and 63, and bedrock
        // in either one eliminates.
        if(player.getPlayer().getLocation().getBlock().getType() != Material.BEDROCK
                && player.getPlayer().getLocation().subtract(0,1,0).getBlock().getType() != Material.BEDROCK) return;
        // Marking the player dead first makes later move events return at the isAlive check, so
        // elimination happens once.
        gamePlayer.setAlive(false);
        gamePlayer.getPlayer().setGameMode(GameMode.SPECTATOR);
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

}
