/*
 * Defines the BuildFFA kit Knock: its default layout is a knockback stick, the default shop block
 * and the default gadget, and a kill triggers nothing extra.
 */
package net.galrevik.games.buildffa.kit.impl;

import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.kit.Kit;
import net.galrevik.games.buildffa.shop.blocks.ShopBlock;
import net.galrevik.games.buildffa.shop.gadget.Gadget;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;

public class KnockKit extends Kit {

    public KnockKit() {
        // Not the default kit; no versions are passed, so versions is an empty array.
        super("Knock", false, XMaterial.STICK.parseItem());
    }

    @Override
    public Inventory getDefault(BuildFFAPlayer player) {
        // The inventory has 36 slots in four rows of nine.
        Inventory inventory = Bukkit.createInventory(null, 9 * 4, this.getName());
        // Slot 0 holds the stick with Knockback II, named after the kit.
        inventory.setItem(0, new ItemBuilder(XMaterial.STICK).setApiPlayer(player.getBukkitAPIPlayer())
                .setName(this.getName()).addEnchantment(XEnchantment.KNOCKBACK, 2).build());
        inventory.setItem(1, ShopBlock.getDefault().getItemStack(player));
        inventory.setItem(8, Gadget.getDefault().getItemStack(player));
        return inventory;
    }

    @Override
    public void onKill(BuildFFAPlayer player) {
    }
}
