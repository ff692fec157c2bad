/*
 * Six kinds of language message output, from items and scoreboard lines to action bars.
 */
package net.galrevik.serverapi.enums;

public enum LanguageMessageType {

    ITEM,
    SCOREBOARD_LINE,
    CHAT_MESSAGE,
    TITLE,
    TEXT_VALUE,
    ACTIONBAR;

}
