package net.galrevik.modules.punishment.bukkit.actions.inventory.note;

public class NotesInventoryAction {
}
