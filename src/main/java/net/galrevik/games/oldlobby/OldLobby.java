package net.galrevik.games.oldlobby;

public class OldLobby {
}
