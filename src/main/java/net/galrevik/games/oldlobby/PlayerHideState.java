package net.galrevik.games.oldlobby;

public enum PlayerHideState {
    ;
}
