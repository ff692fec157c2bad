/*
 * A kit named Crafter, with a crafting-table icon and an empty list passed to the Kit base, that
 * gives a crafting table and 32 oak planks.
 */
package net.galrevik.games.skywars.kit.impl.normal;

import java.util.ArrayList;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

public class CrafterKit extends Kit {

    public CrafterKit() {
        super("Crafter", XMaterial.CRAFTING_TABLE, new ArrayList<>());
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        player.getPlayer().getInventory().addItem(XMaterial.CRAFTING_TABLE.parseItem());
        // addItem fills free slots and tops up matching stacks, so the planks may merge with
        // planks the player already holds.
        player.getPlayer().getInventory().addItem(new ItemBuilder(XMaterial.OAK_PLANKS).setAmount(32).build());
    }
}
