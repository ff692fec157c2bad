package net.galrevik.games.qsg.chest;

public class ChestCategory {
}
