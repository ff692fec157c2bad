package net.galrevik.games.bedwars;

public class BedWars {
}
