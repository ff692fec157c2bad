/*
 * Holds one player's statistics as nested BSON documents. Each duration (all time, day, month)
 * holds a sub-document per game name, and that holds one value per statistics type under the
 * type's lowercase name. Reads fall back to the type's default value, the kill/death ratio is
 * computed instead of stored, and add and remove read a value as a number, change it and write it
 * back. createDocument and readFromDocument convert the whole object to and from a single document
 * keyed by uniqueId; the event document is only read here, through getEventStats.
 */
package net.galrevik.gameapi.statistics;

import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.internal.events.bukkit.impl.PlayerStatisticsAddEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bson.Document;
import org.bukkit.Bukkit;

@Getter
@Setter
public class Statistics extends DocumentCommon<Document> {

    @Getter
    @Setter
    private static Document eventSettings;

    private UUID uniqueId;
    private Document all = new Document();
    private Document day = new Document();
    private Document month = new Document();
    private Document event = new Document();

    public Document getDocument(StatisticsDuration duration) {
        // Any duration other than DAY or MONTH uses the all-time document.
        switch (duration) {
            case DAY:
                return this.day;
            case MONTH:
                return this.month;
            default:
                return this.all;
        }
    }

    public Document getData(StatisticsDuration duration) {
        return this.getDocument(duration);
    }

    /**
     * Creates and stores an empty sub-document for a game not seen before, so even a read leaves
     * that game's entry behind to be saved.
     */
    private Document getGame(String game, StatisticsDuration duration) {
        Document document = this.getDocument(duration);
        if (!document.containsKey(game)) document.put(game, new Document());
        return document.get(game, Document.class);
    }

    public Object getValue(String game, StatisticsType type, StatisticsDuration duration) {
        // Kills divided by deaths, with 0 deaths counted as 1: 10 kills and 4 deaths give 2.5, and
        // 7 kills and 0 deaths give 7.0.
        if (type == StatisticsType.KD) {
            int deaths = ((Number) this.get(game, StatisticsType.DEATHS, duration)).intValue();
            return ((Number) this.get(game, StatisticsType.KILLS, duration)).doubleValue() / Math.max(deaths, 1);
        }
        return this.getGame(game, duration).getOrDefault(type.name().toLowerCase(), type.getDefaultValue());
    }

    public Object get(String game, StatisticsType type, StatisticsDuration duration) {
        return this.getValue(game, type, duration);
    }

    public void set(String game, Object value, StatisticsType type, StatisticsDuration duration) {
        this.getGame(game, duration).put(type.name().toLowerCase(), value);
    }

    public void add(String game, int amount, StatisticsType type, StatisticsDuration duration) {
        // The stored value is read as a Number and truncated to int before adding, so add always
        // writes an Integer; for example, a stored 3 plus 2 writes 5.
        this.set(game, ((Number) this.get(game, type, duration)).intValue() + amount, type, duration);
        // statistics without a uniqueId belong to no player, so nobody is told of the addition
        if (this.uniqueId != null) Bukkit.getPluginManager().callEvent(new PlayerStatisticsAddEvent(BukkitAPIPlayer.get(this.uniqueId), type, duration, amount));
    }

    public void add(String game, int amount, StatisticsType type, List<StatisticsDuration> durations) {
        durations.forEach(duration -> this.add(game, amount, type, duration));
    }

    /**
     * Same read-and-write as add, but no event is fired and the value can drop below zero.
     */
    public void remove(String game, int amount, StatisticsType type, StatisticsDuration duration) {
        this.set(game, ((Number) this.get(game, type, duration)).intValue() - amount, type, duration);
    }

    public void remove(String game, int amount, StatisticsType type, List<StatisticsDuration> durations) {
        durations.forEach(duration -> this.remove(game, amount, type, duration));
    }

    public void reset(String game, List<StatisticsType> types, StatisticsDuration duration) {
        // Writes each type's default explicitly instead of removing the key.
        types.forEach(type -> this.set(game, type.getDefaultValue(), type, duration));
    }

    public Object getEventStats(StatisticsType type) {
        return this.event.getOrDefault(type.name().toLowerCase(), type.getDefaultValue());
    }

    public Document createDocument() {
        // The id is saved as a string, matching Finder.uniqueIdFinder; a null uniqueId throws a
        // NullPointerException.
        return new Document("uniqueId", this.uniqueId.toString())
                .append("all", this.all)
                .append("day", this.day)
                .append("month", this.month)
                .append("event", this.event);
    }

    public Statistics readFromDocument(Document document) {
        // A missing or malformed uniqueId makes UUID.fromString throw; missing duration documents
        // become empty ones.
        this.uniqueId = UUID.fromString(document.getString("uniqueId"));
        this.all = document.get("all", new Document());
        this.day = document.get("day", new Document());
        this.month = document.get("month", new Document());
        this.event = document.get("event", new Document());
        return this;
    }

}
