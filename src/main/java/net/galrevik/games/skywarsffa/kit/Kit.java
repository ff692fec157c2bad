package net.galrevik.games.skywarsffa.kit;

public class Kit {
}
