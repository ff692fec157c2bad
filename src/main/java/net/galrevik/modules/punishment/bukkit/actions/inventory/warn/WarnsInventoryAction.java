package net.galrevik.modules.punishment.bukkit.actions.inventory.warn;

public class WarnsInventoryAction {
}
