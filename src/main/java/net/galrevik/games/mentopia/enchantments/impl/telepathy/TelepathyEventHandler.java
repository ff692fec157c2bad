/*
 * Sends a broken block's drops and experience straight to the player when the held tool has the
 * telepathy enchantment, instead of leaving them on the ground.
 */
package net.galrevik.games.mentopia.enchantments.impl.telepathy;

import net.galrevik.games.mentopia.enchantments.CustomEnchantment;

import org.bukkit.event.block.BlockBreakEvent;

public class TelepathyEventHandler implements org.bukkit.event.Listener {

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent event) {
        if (event.isCancelled()) return;
        var item = event.getPlayer().getItemInHand();
        if (!item.hasItemMeta()) return;
        if (!item.getItemMeta().hasEnchant(CustomEnchantment.TELEPATHY)) return;

        var drops = event.getBlock().getDrops(item);
        event.getExpToDrop();
        // Cancelling stops the normal break and its drops, so the block is cleared to air by hand
        // on the next line.
        event.setCancelled(true);
        event.getBlock().setType(org.bukkit.Material.AIR);
        event.getPlayer().giveExp(event.getExpToDrop());
        drops.forEach(drop -> {
            // addItem returns the stacks that did not fit in the inventory, and each of those
            // falls at the block's location instead.
            event.getPlayer().getInventory().addItem(drop).values().forEach(left -> event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), left));
        });
    }


}
