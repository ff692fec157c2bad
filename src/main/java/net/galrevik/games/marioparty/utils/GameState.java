/*
 * Stages of a game: lobby, dice rolling, party game and restarting.
 */
package net.galrevik.games.marioparty.utils;

public enum GameState {
    LOBBY,
    ROLL_DICE,
    PARTY_GAME,
    RESTARTING
}
