package net.galrevik.games.bedwars;

public class BedWarsPlayer {
}
