package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

public class PlayerInteractEntityEventHandler {
}
