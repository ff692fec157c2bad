/*
 * Lists the scoreboard placeholders; getKey lowercases the constant's name, so CLAN_TAG yields
 * clan_tag.
 */
package net.galrevik.gameapi.scoreboard;

public enum ScoreboardPlaceholder {

    LEVEL_STATE,
    COINS,
    RANK,
    CLAN_TAG,
    CLAN_NAME,
    ;

    public String getKey() {
        return this.name().toLowerCase();
    }

}
