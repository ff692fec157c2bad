/*
 * Lets a permitted sender force the map while the lobby runs. Given a name, it looks the map up
 * among the loaded maps and forces it. Without a name, it opens a searchable page inventory with
 * one item per map. Both paths go through canForce, which refuses once the lobby phase has ended
 * or its countdown is at 5 seconds or less.
 */
package net.galrevik.games.skywars.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Syntax;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XSound;

import org.bukkit.command.CommandSender;

@CommandAlias("forcemap|forcemaps|fm")
@CommandPermission("system.forcemap")
public class ForceMapCommand extends CoreCommand {

    @Default
    @Syntax("[Karte]")
    @Description("Setzte die Karte")
    public static void onDefault(CommandSender sender, @Optional String mapName) {
        APIPlayer player = Core.getInstance().getBySender(sender);
        if (!canForce(player)) return;
        if (mapName != null) {
            Map forced = null;
            for (Map map : SkyWars.getInstance().getMaps()) {
                // Matches name or display name without regard to case and keeps the first map that
                // matches; later matches do not replace it.
                if (forced == null && (map.getName().equalsIgnoreCase(mapName) || map.getDisplayName().equalsIgnoreCase(mapName))) forced = map;
            }
            // An unknown name only sends a message and forces nothing.
            if (forced == null) {
                player.sendMessage(player.getPrefix() + "Diese Karte existiert nicht.");
                return;
            }
            SkyWars.getInstance().setForcedMap(forced);
            player.sendMessage(player.getPrefix() + "Die Karte " + forced.getDisplayName() + " wurde gesetzt.");
            return;
        }
        PageInventory inventory = new PageInventory(player.bukkit(), "Karten");
        inventory.setAllowSearch(true);
        for (Map map : SkyWars.getInstance().getMaps()) {
            // Each item shows the map's material, display name and builder; a click closes the
            // inventory and forces that map.
            inventory.addItem(new ItemBuilder(map.getMaterial()).setApiPlayer(player.bukkit()).setName(map.getDisplayName()).setLore(map.getBuilder()).build(), event -> {
                player.bukkit().getPlayer().closeInventory();
                // Checked again on click, because the countdown may have reached 5 or the phase
                // may have changed since the inventory was opened.
                if (!canForce(player)) return;
                SkyWars.getInstance().setForcedMap(map);
                player.bukkit().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            });
        }
        inventory.resort();
        inventory.open(1);
    }

    private static boolean canForce(APIPlayer player) {
        // A countdown at 6 still allows forcing; at 5 or below, or in any other phase, the sender
        // gets a message and false is returned.
        if (SkyWars.getInstance().getCurrentPhase().getPhaseType() != PhaseType.LOBBY
                || SkyWars.getInstance().getCurrentPhase().getCountdown().getCurrentTime() <= 5) {
            player.sendMessage(player.getPrefix() + "Die Karte kann nicht mehr gesetzt werden.");
            return false;
        }
        return true;
    }
}
