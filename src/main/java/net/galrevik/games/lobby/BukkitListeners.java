package net.galrevik.games.lobby;

public class BukkitListeners {
}
