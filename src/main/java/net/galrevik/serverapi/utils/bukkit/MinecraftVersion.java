package net.galrevik.serverapi.utils.bukkit;

public class MinecraftVersion {
}
