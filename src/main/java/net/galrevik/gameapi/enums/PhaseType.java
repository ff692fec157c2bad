/*
 * Stages of a game; Phase picks its default event handler from this value.
 */
package net.galrevik.gameapi.enums;

public enum PhaseType {

    LOBBY,
    PREPARATION_TIME,
    INGAME,
    DEATH_MATCH,
    RESTARTING

}
