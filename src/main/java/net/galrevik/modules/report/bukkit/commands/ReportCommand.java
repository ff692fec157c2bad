package net.galrevik.modules.report.bukkit.commands;

public class ReportCommand {
}
