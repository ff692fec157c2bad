package net.galrevik.serverapi.internal.handlers.bukkit;

public class BukkitHandler<T> {
}
