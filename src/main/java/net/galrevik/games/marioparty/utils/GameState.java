package net.galrevik.games.marioparty.utils;

public class GameState {
}
