/*
 * Registers a command under the aliases rank and rang whose default handler takes the sender and
 * has an empty body.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.ranks;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

import net.galrevik.serverapi.internal.commands.CoreCommand;

import org.bukkit.command.CommandSender;

@CommandAlias("rank|rang")
public class RankCommand extends CoreCommand {

    @Default
    public void onRank(CommandSender commandSender) {
    }

}
