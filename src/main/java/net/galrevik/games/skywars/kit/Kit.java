package net.galrevik.games.skywars.kit;

public class Kit {
}
