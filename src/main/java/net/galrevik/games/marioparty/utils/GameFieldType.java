/*
 * Board field kinds; DiceManager stops extra rolls and ends the game on END.
 */
package net.galrevik.games.marioparty.utils;

public enum GameFieldType {
    START,
    NORMAL,
    END
}
