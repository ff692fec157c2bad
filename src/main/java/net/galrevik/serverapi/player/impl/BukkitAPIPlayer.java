package net.galrevik.serverapi.player.impl;

public class BukkitAPIPlayer {
}
