package net.galrevik.games.privateserver.games;

public class GameHandler {
}
