package net.galrevik.games.lobby;

public class LobbyPlayer {
}
