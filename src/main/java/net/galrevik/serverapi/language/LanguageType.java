/*
 * Kinds of language messages: action bar, chat message, scoreboard line and title.
 */
package net.galrevik.serverapi.language;

public enum LanguageType {

    ACTIONBAR,
    CHAT_MESSAGE,
    SCOREBOARD_LINE,
    TITLE

}
