package net.galrevik.serverapi.internal.handlers.bukkit;

public class BukkitEventHandler<T> {
}
