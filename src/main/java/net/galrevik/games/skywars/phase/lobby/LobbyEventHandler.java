package net.galrevik.games.skywars.phase.lobby;

public class LobbyEventHandler {
}
