package net.galrevik.serverapi.internal.commands.bukkit.impl.nick;

public class AutoNickCommand {
}
