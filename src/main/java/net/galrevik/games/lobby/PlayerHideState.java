package net.galrevik.games.lobby;

public class PlayerHideState {
}
