/*
 * Kits add themselves to a static list when constructed, in creation order, and each subclass
 * fills a player's inventory. openSelector shows every registered kit as an item and sets the
 * clicked one as the player's current kit. getKit finds a kit by exact name and falls back to the
 * kit marked default.
 */
package net.galrevik.games.skywars.kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

@Getter
public abstract class Kit {

    /**
     * Every constructed kit is added here and never removed; getKits returns this list itself.
     */
    private static final List<Kit> kits = new ArrayList<>();

    private final String name;
    private final XMaterial displayMaterial;
    private final List<String> description;
    @Setter
    private boolean defaultKit;

    public Kit(String name, XMaterial material, List<String> description) {
        this.name = name;
        this.displayMaterial = material;
        this.description = description;
        kits.add(this);
    }

    public Kit(String name, XMaterial material, String description) {
        // A single description line is wrapped in a one-element list.
        this(name, material, Collections.singletonList(description));
    }

    public abstract void giveInventory(SkyWarsPlayer player);

    public static void openSelector(SkyWarsPlayer player) {
        PageInventory inventory = new PageInventory(player.getBukkitAPIPlayer(), "Kits");
        inventory.setAllowSearch(true);
        inventory.setDesign(true);
        inventory.setFillLastPage(true);
        for (Kit kit : kits) {
            inventory.addItem(new ItemBuilder(kit.getDisplayMaterial()).setApiPlayer(player.getBukkitAPIPlayer())
                    .setName(kit.getName()).setLore(kit.getDescription().toArray(new String[0])).build(), event -> {
                // Clicking sets the player's current kit, plays a sound and closes the inventory.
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
            // The match is case-sensitive; collecting keeps list order, so get(0) is the first
            // registered kit with that name, and an empty result falls back to the default kit.
            return kits.parallelStream().filter(kit -> kit.getName().equals(name)).collect(Collectors.toList()).get(0);
        } catch (IndexOutOfBoundsException e) {
            return getDefault();
        }
    }

    public static Kit getDefault() {
        // At least one kit must be marked default: if none is, get(0) throws
        // IndexOutOfBoundsException, and getKit passes it on from its catch block.
        return kits.parallelStream().filter(Kit::isDefaultKit).collect(Collectors.toList()).get(0);
    }

    public static List<Kit> getKits() {
        return kits;
    }
}
