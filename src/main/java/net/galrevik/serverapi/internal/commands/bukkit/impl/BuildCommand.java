package net.galrevik.serverapi.internal.commands.bukkit.impl;

public class BuildCommand {
}
