package net.galrevik.games.skywars.kit.impl.normal;

public class CrafterKit {
}
