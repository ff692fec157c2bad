package net.galrevik.modules.punishment.bukkit.commands.note;

public class NotesCommand {
}
