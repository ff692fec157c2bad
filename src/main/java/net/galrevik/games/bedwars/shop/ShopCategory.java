/*
 * Groups shop entries under a named icon. Entries and their category are linked both ways, and
 * opening is handed to the owning shop.
 */
package net.galrevik.games.bedwars.shop;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

import org.bukkit.inventory.ItemStack;

@Getter
public class ShopCategory {

    private final String name;
    private final ItemStack itemStack;
    private final List<ShopEntry> entries = new ArrayList<>();
    @Setter
    private Shop shop;

    public ShopCategory(String name, ItemStack itemStack) {
        this.name = name;
        this.itemStack = itemStack;
    }

    public ShopCategory addEntry(ShopEntry entry) {
        // Sets the back-reference and returns this so a category can be built in one chained
        // expression.
        entry.setCategory(this);
        this.entries.add(entry);
        return this;
    }

    public ItemStack itemStack(BedWarsPlayer player) {
        // The icon is cloned so the builder does not change the shared stack.
        return new ItemBuilder(this.itemStack.clone()).setApiPlayer(player.getBukkitAPIPlayer()).setName(this.name).build();
    }

    public void open(BedWarsPlayer player) {
        // shop must be set with setShop before this is called, since it is null until then.
        this.shop.inventoryHandler(player, this).open();
    }
}
