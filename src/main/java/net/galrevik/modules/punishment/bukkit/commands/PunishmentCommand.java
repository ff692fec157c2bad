package net.galrevik.modules.punishment.bukkit.commands;

public class PunishmentCommand {
}
