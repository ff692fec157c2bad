package net.galrevik.games.buildffa.kit.impl;

public class KnockKit {
}
