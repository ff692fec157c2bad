package net.galrevik.modules.punishment.bukkit.actions.inventory;

public class CheckInventoryAction {
}
