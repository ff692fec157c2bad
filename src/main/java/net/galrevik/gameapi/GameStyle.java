/*
 * Lists game styles, each with a map prefix string; NORMAL's prefix is empty, and mapPrefix is
 * public as well as returned by getMapPrefix.
 */
package net.galrevik.gameapi;

public enum GameStyle {

    WINTER("Winter-"),
    HALLOWEEN("Halloween-"),
    SILVESTER("Silvester-"),
    SUMMER("Summer-"),
    CHRISTMAS("Christmas-"),
    NORMAL("");

    public final String mapPrefix;

    GameStyle(String mapPrefix) {
        this.mapPrefix = mapPrefix;
    }

    public String getMapPrefix() {
        return mapPrefix;
    }

}
