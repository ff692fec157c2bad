package net.galrevik.games;

public class GameType {
}
