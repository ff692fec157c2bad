/*
 * Keeps a static registry of BuildFFA kits: each kit registers itself on construction, and
 * subclasses supply the default inventory and a kill hook. Static methods list the selectable kits
 * in a paged menu and look kits up by name, falling back to the default kit.
 */
package net.galrevik.games.buildffa.kit;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

import net.galrevik.gameapi.inventory.InventorySort;
import net.galrevik.games.buildffa.BuildFFA;
import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

@Getter
public abstract class Kit {

    /**
     * Filled only by the constructor, in creation order; constructing a kit twice lists it twice.
     */
    private static final List<Kit> kits = new ArrayList<>();

    private final String name;
    private final boolean isDefault;
    private final ItemStack itemStack;
    private final MinecraftVersion[] versions;

    public Kit(String name, boolean isDefault, ItemStack itemStack, MinecraftVersion... versions) {
        this.name = name;
        this.isDefault = isDefault;
        this.itemStack = itemStack;
        this.versions = versions;
        kits.add(this);
    }

    public abstract Inventory getDefault(BuildFFAPlayer player);

    public abstract void onKill(BuildFFAPlayer player);

    public void openSort(BuildFFAPlayer player) {
        // The sorting is stored under kit_ plus the name, for example kit_Knock.
        new InventorySort(player.getBukkitAPIPlayer(), "kit_" + this.name, this.getDefault(player)).openSort();
    }

    public static void openSelector(BuildFFAPlayer player) {
        PageInventory inventory = new PageInventory(player.getBukkitAPIPlayer(), "Kits");
        inventory.setAllowSearch(true);
        inventory.setDesign(true);
        inventory.setFillLastPage(true);
        for (Kit kit : kits) {
            // Kits named in BuildFFA's disabled list are left out of the menu.
            if (BuildFFA.getInstance().getDisabledKits().contains(kit.getName())) continue;
            inventory.addItem(new ItemBuilder(kit.getItemStack()).setApiPlayer(player.getBukkitAPIPlayer())
                    .setName(kit.getName()).build(), event -> {
                // A click sets the kit, plays a level-up sound and closes the menu.
                player.setCurrentKit(kit);
                player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                player.getPlayer().closeInventory();
            });
        }
        inventory.resort();
        inventory.open(1);
    }

    public static Kit getKit(String name) {
        try {
            // Collecting the parallel stream to a list keeps registration order, so the first
            // exact match wins; with no match, get(0) throws and the default kit is returned
            // instead.
            return kits.parallelStream().filter(kit -> kit.getName().equals(name)).collect(Collectors.toList()).get(0);
        } catch (IndexOutOfBoundsException e) {
            return getDefault();
        }
    }

    public static Kit getDefault() {
        // Throws IndexOutOfBoundsException if no registered kit is marked default.
        return kits.parallelStream().filter(Kit::isDefault).collect(Collectors.toList()).get(0);
    }

    public static List<Kit> getKits() {
        // Returns the live registry list, so changes made to it affect every lookup.
        return kits;
    }

    public boolean isDefault() {
        return this.isDefault;
    }
}
