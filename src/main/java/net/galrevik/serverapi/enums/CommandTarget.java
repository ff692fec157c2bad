/*
 * Three targets a command can go to: player, command sender or console.
 */
package net.galrevik.serverapi.enums;

public enum CommandTarget {

    PLAYER,
    COMMAND_SENDER,
    CONSOLE;

}
