/*
 * Toggles build mode for the player who runs /build or /b and reports the new state back to that
 * player.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

@CommandAlias("build|b")
@CommandPermission("system.build")
public class BuildCommand extends CoreCommand {

    @Default
    @Description("Schalte den Baumodus um")
    public void onBuild(Player player) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        // The reply reads isBuilder again after the setter, so it shows the new state: a player
        // who had it off gets the message with an.
        apiPlayer.setBuilder(!apiPlayer.isBuilder());
        apiPlayer.sendMessage(apiPlayer.getPrefix() + "Baumodus: " + (apiPlayer.isBuilder() ? "an" : "aus"));
    }

}
