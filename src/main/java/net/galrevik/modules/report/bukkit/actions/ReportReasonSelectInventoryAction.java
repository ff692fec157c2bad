package net.galrevik.modules.report.bukkit.actions;

public class ReportReasonSelectInventoryAction {
}
