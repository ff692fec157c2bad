package net.galrevik.games.oldlobby;

public class BukkitListeners {
}
