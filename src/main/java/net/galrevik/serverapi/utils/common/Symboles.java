/*
 * Maps NUMBER_1 through NUMBER_10 to one fixed single-character string each, returned by get().
 */
package net.galrevik.serverapi.utils.common;

public enum Symboles {
    NUMBER_1("\u2776"),
    NUMBER_2("\u2777"),
    NUMBER_3("\u2778"),
    NUMBER_4("\u2779"),
    NUMBER_5("\u277A"),
    NUMBER_6("\u277B"),
    NUMBER_7("\u277C"),
    NUMBER_8("\u277D"),
    NUMBER_9("\u277E"),
    NUMBER_10("\u277F");

    private final String symbol;

    Symboles(String symbol) {
        this.symbol = symbol;
    }

    public String get() {
        return symbol;
    }
}
