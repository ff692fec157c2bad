package net.galrevik.gameapi.handler;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * HIGH priority runs this after lower-priority handlers, so the setCancelled calls here override
 * their decisions.
 */
@EventHandler(priority = HandlerPriority.HIGH)
public class TrollEventHandler extends BukkitHandler {

    /**
     * Read by every handler below; it is filled once in the static block, so neither slot changes
     * after class load.
     */
    private static int[] cancelFlags;

    static {
        initCancelFlags();
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer p, Block b,
            BlockBreakEvent e) {
        // For a troller this sets cancelled to false, so the block break goes through even if an
        // earlier handler cancelled it.
        if (p.getGamePlayer().isTroller()) {
            e.setCancelled(cancelFlags[1] != 0);
        }
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer p, Block b,
            BlockPlaceEvent e) {
        if (p.getGamePlayer().isTroller()) {
            e.setCancelled(cancelFlags[1] != 0);
        }
    }

    @Override
    public void onEntityDamage(Entity entity,
            EntityDamageEvent e) {
        // When global damage is off, this cancels every entity damage event. When it is on, the
        // event is left as it is.
        if (GameAPI.getGameApi().isGlobalDamageDisabled()) {
            e.setCancelled(cancelFlags[0] != 0);
        }
    }

    @Override
    public void onEntityDamageByEntity(Entity entity,
            EntityDamageByEntityEvent e) {
        if (GameAPI.getGameApi().isGlobalDamageDisabled()) {
            e.setCancelled(cancelFlags[0] != 0);
        }
    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer p,
            EntityDamageEvent e) {
        if (GameAPI.getGameApi().isGlobalDamageDisabled()) {
            e.setCancelled(cancelFlags[0] != 0);
        }
    }

    @Override
    public void onPlayerDamageByEntity(BukkitAPIPlayer p,
            Entity entity, EntityDamageEvent e) {
        if (GameAPI.getGameApi().isGlobalDamageDisabled()) {
            e.setCancelled(cancelFlags[0] != 0);
        }
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer p,
            BukkitAPIPlayer damager, EntityDamageEvent e) {
        // The troller check on the damager comes first and returns, so a troller's hits are
        // un-cancelled even while global damage is disabled.
        if (damager.getGamePlayer().isTroller()) {
            e.setCancelled(cancelFlags[1] != 0);
            return;
        }
        if (GameAPI.getGameApi().isGlobalDamageDisabled()) {
            e.setCancelled(cancelFlags[0] != 0);
        }
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer p,
            PlayerInteractEvent e) {
        // Interactions by trollers are forced through, even if an earlier handler cancelled them.
        if (p.getGamePlayer().isTroller()) {
            e.setCancelled(cancelFlags[1] != 0);
        }
    }

    @Override
    public void onInventoryClick(BukkitAPIPlayer p,
                                 InventoryClickEvent e) {
        if (p.getGamePlayer().isTroller()) {
            e.setCancelled(cancelFlags[1] != 0);
        }
    }

    // Index 0 holds 1 (true), index 1 holds 0 (false)
    private static void initCancelFlags() {
        cancelFlags = new int[2];
        cancelFlags[0] = " ".length();
        // Both XOR terms equal 0x3E, and 0x3E & ~0x3E is 0.
        cancelFlags[1] = (0x58 ^ 0x66) & ~(0x23 ^ 0x1D);
    }
}
