package net.galrevik.modules.discord.commands.impl.report;

public class ReportsClaimCommand {
}
