/*
 * Handles a player breaking a block. The break is cancelled when the player's wrapper is offline
 * or frozen. Otherwise every registered listener is told, and later the block-break achievement is
 * credited if the block actually became air.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.block;

import net.galrevik.modules.archievements.Achievement;
import net.galrevik.modules.archievements.AchievementType;
import net.galrevik.modules.archievements.impl.general.BlockBreakAchievement;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakEventHandler extends BukkitEventHandler<BlockBreakEvent> {

    @EventHandler
    @Override
    public void handleEvent(BlockBreakEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        // Both guards run before any listener, so offline or frozen players never reach listeners
        // and never earn credit.
        if (!player.isOnline()) {
            event.setCancelled(true);
            return;
        }

        if (player.isFrozen()) {
            event.setCancelled(true);
            return;
        }

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onBlockBreak(player, event.getBlock(), event));

        // Checked after a delay of 2 rather than at once, because the event fires before the block
        // is removed and listeners may still cancel it. A block that is not air by then earns no
        // credit.
        Core.getInstance().runTaskLater(() -> {
            if (event.getBlock().getType() == Material.AIR)
                ((BlockBreakAchievement) Achievement.getAchievement(AchievementType.BLOCK_BREAK)).addBlock(player);
        }, 2L);
    }
}
