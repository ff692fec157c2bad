package net.galrevik.modules.punishment.bukkit.actions.inventory.punishment;

public class PunishmentsInventoryAction {
}
