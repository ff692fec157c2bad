package net.galrevik.games.lobby;

/**
 * Whose presence a lobby player sees, applied to newcomers when they join.
 */
public enum PlayerHideState {
    ALL,
    VIP,
    NOBODY,
    UNSET
}
