package net.galrevik.games.skywars.chest;

public class ChestCategory {
}
