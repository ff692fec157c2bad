/*
 * Lists three kinds of statistics wall a game can use.
 */
package net.galrevik.gameapi.statistics;

public enum StatisticsWallType {

    HOLOGRAM_AND_SKULL, ARMORSTAND, LOBBY_GLOBAL_POINTS

}
