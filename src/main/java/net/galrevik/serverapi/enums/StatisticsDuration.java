package net.galrevik.serverapi.enums;

/**
 * The periods statistics are kept for: a prefix group (key), its label (value) and a display name.
 */
public enum StatisticsDuration {

    /**
     * All three share the same key; only value and name tell them apart.
     */
    DAY("Statistiken", "Heute", "Täglich"),
    MONTH("Statistiken", "Monat", "Monatlich"),
    ALL("Statistiken", "Gesamt", "Gesamt");

    private final String key;
    private final String value;
    private final String name;

    StatisticsDuration(String key, String value, String name) {
        this.key = key;
        this.value = value;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}
