/*
 * Describes each tracked statistic: the class of its value, a display label, whether it is written
 * to the database, and its default value.
 */
package net.galrevik.serverapi.enums;

public enum StatisticsType {

    KILLS(Integer.class, "Eliminierungen", true, 0),
    DEATHS(Integer.class, "Tode", true, 0),
    POINTS(Integer.class, "Punkte", true, 0),
    /**
     * KD and RANKING are the only entries with insertDatabase false; KD is also the only default
     * that isn't zero, at 1.0.
     */
    KD(Double.class, "K/D", false, 1d),
    PLAYED(Integer.class, "Gespielte Spiele", true, 0),
    WINS(Integer.class, "Gewonnene Spiele", true, 0),
    LOSES(Integer.class, "Verlorene Spiele", true, 0),
    KILL_STREAK(Integer.class, "H\u00f6chste Killstreak", true, 0),
    RANKING(Integer.class, "Rank", false, 2527),
    /**
     * The runtime class of defaultValue need not match clazz. Here ELO's literal 0 boxes to an
     * Integer while clazz is Double.
     */
    ELO(Double.class, "Elo", true, 0);

    /**
     * This is a raw Class, so the compiler does not tie clazz to the type of defaultValue.
     */
    public final Class clazz;
    public final String name;
    public final boolean insertDatabase;
    public final Object defaultValue;

    StatisticsType(Class clazz, String name, boolean insertDatabase, Object defaultValue) {
        this.clazz = clazz;
        this.name = name;
        this.insertDatabase = insertDatabase;
        this.defaultValue = defaultValue;
    }

    public Class getClazz() {
        return clazz;
    }

    public String getName() {
        return name;
    }

    public boolean isInsertDatabase() {
        return insertDatabase;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

}
