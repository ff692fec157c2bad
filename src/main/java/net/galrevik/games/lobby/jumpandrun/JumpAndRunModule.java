package net.galrevik.games.lobby.jumpandrun;

public enum JumpAndRunModule {
    ;
}
