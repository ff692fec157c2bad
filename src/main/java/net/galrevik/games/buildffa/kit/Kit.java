package net.galrevik.games.buildffa.kit;

public class Kit {
}
