/*
 * Handles the settings command, which opens a 9-slot inventory showing the player's arena settings
 * as four toggles and a points counter. Clicking an entry changes the setting, then save stores
 * it, plays a click sound and reopens the inventory so the items show the new values.
 */
package net.galrevik.games.mlgrush.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;

import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.games.mlgrush.arena.ArenaSettings;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.command.CommandSender;

@CommandAlias("settings")
public class SettingsCommand extends CoreCommand {

    @Default
    @Description("\u00c4ndere deine Einstellungen")
    public static void onDefault(CommandSender sender) {
        // The cast expects the sender's game player to be an MLGRushPlayer.
        open((MLGRushPlayer) Core.getInstance().getBySender(sender).bukkit().getGamePlayer());
    }

    private static void open(MLGRushPlayer player) {
        ArenaSettings settings = player.getSettings();
        InventoryHandler inventory = new InventoryHandler(player.getBukkitAPIPlayer(), "Einstellungen", 9);
        // Placeholders fill slots 0 to 8; the settings overwrite the even slots, leaving the odd
        // ones as spacers.
        inventory.fillFirstPlaceholder(0, 8);
        setToggle(inventory, player, 0, XMaterial.SANDSTONE, "Death Reset", settings.isDeathReset(), () -> settings.setDeathReset(!settings.isDeathReset()));
        setToggle(inventory, player, 2, XMaterial.FEATHER, "Fall Damage", settings.isFallDamage(), () -> settings.setFallDamage(!settings.isFallDamage()));
        inventory.setItem(new ItemBuilder(XMaterial.GOLD_INGOT).setApiPlayer(player.getBukkitAPIPlayer()).setName("Points: " + settings.getPoints()).build(), 4, event -> {
            event.setCancelled(true);
            // Right click lowers the points and any other click raises them; at 1 a right click
            // stays 1 because of Math.max, while a left click at 3 gives 4.
            settings.setPoints(event.isRightClick() ? Math.max(1, settings.getPoints() - 1) : settings.getPoints() + 1);
            save(player);
        });
        setToggle(inventory, player, 6, XMaterial.STICK, "Only Y Velocity", settings.isOnlyYVelocity(), () -> settings.setOnlyYVelocity(!settings.isOnlyYVelocity()));
        setToggle(inventory, player, 8, XMaterial.CLOCK, "Clutch Counter", settings.isClutchCounter(), () -> settings.setClutchCounter(!settings.isClutchCounter()));
        inventory.open();
    }

    private static void setToggle(InventoryHandler inventory, MLGRushPlayer player, int slot, XMaterial material, String name, boolean enabled, Runnable toggle) {
        // The name is colored green when enabled and red when disabled.
        inventory.setItem(new ItemBuilder(material).setApiPlayer(player.getBukkitAPIPlayer()).setName((enabled ? "\u00a7a" : "\u00a7c") + name).build(), slot, event -> {
            // Cancelling keeps the item from being taken out of the menu.
            event.setCancelled(true);
            toggle.run();
            save(player);
        });
    }

    private static void save(MLGRushPlayer player) {
        player.saveSettings();
        player.getBukkitAPIPlayer().playSound(XSound.UI_BUTTON_CLICK);
        // Reopening rebuilds every item, so names and colors match the changed settings.
        open(player);
    }
}
