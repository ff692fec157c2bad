/*
 * Extends the co.aikar BaseCommand without declaring any command handlers.
 */
package net.galrevik.modules.vote.commands;

import co.aikar.commands.BaseCommand;

public class VoteCommand extends BaseCommand {


}
