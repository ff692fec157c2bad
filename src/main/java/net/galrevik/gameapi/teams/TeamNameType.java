/*
 * Two ways of naming teams: by colour or by number.
 */
package net.galrevik.gameapi.teams;

public enum TeamNameType {

    COLORS, NUMBERS

}
