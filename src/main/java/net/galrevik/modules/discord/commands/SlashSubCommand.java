package net.galrevik.modules.discord.commands;

public class SlashSubCommand {
}
