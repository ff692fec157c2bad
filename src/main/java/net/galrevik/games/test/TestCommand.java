/*
 * Registers a /test command whose default handler creates a Laser for the Bukkit player of whoever
 * sent the command, found through Core by the sender.
 */
package net.galrevik.games.test;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;

import org.bukkit.command.CommandSender;

@CommandAlias("test")
public class TestCommand extends CoreCommand {

    @Default
    public void onTest(CommandSender sender) {
        new Laser(Core.getInstance().getBySender(sender).bukkit().getPlayer());
    }
}
