package net.galrevik.games.bedwars.phase.lobby;

public class LobbyEventHandler {
}
