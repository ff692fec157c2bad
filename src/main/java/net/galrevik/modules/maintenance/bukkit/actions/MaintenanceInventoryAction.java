package net.galrevik.modules.maintenance.bukkit.actions;

public class MaintenanceInventoryAction {
}
