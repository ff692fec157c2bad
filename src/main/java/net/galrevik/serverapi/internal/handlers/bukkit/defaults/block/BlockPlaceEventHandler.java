/*
 * Handles a player placing a block. The placement is cancelled for offline or frozen players.
 * Otherwise the block goes into the player's clutch counter, every listener is notified, and the
 * block-place achievement is credited only if nobody cancelled.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.block;

import net.galrevik.modules.archievements.Achievement;
import net.galrevik.modules.archievements.AchievementType;
import net.galrevik.modules.archievements.impl.general.BlockPlaceAchievement;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockPlaceEventHandler extends BukkitEventHandler<BlockPlaceEvent> {

    @EventHandler
    @Override
    public void handleEvent(BlockPlaceEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        if (!player.isOnline()) {
            event.setCancelled(true);
            return;
        }

        if (player.isFrozen()) {
            event.setCancelled(true);
            return;
        }

        // Recorded before the listeners run, so the counter holds the block even if a listener
        // then cancels the placement.
        player.getClutchCounter().addBlock(event.getBlock());
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onBlockPlace(player, event.getBlock(), event));

        // Read after the listeners, so any listener's cancel stops the achievement credit.
        if (!event.isCancelled())
            ((BlockPlaceAchievement) Achievement.getAchievement(AchievementType.BLOCK_PLACE)).addBlock(player);
    }
}
