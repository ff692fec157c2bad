/*
 * Toggles automatic nicking for the calling player and reports the new state read back from the
 * player object.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.nick;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;

@CommandAlias("autonick")
@CommandPermission("system.nick")
public class AutoNickCommand extends CoreCommand {

    @Default
    @Description("Schalte den automatischen Nicknamen um")
    public void onAutoNick(Player player) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        // isAutoNickEnabled is read before and after the call, so the reply reflects what
        // setAutoNick stored.
        apiPlayer.setAutoNick(!apiPlayer.isAutoNickEnabled(), true);
        apiPlayer.sendMessage(apiPlayer.getPrefix() + "AutoNick: " + (apiPlayer.isAutoNickEnabled() ? "an" : "aus"));
    }

}
