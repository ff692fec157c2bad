package net.galrevik.games.qsg.phase.lobby;

public class LobbyEventHandler {
}
