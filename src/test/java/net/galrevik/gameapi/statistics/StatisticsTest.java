/*
 * Exercises a statistics store keyed by game, statistic type and duration. Adds and removes apply
 * only to the durations listed, and reset clears chosen types for one duration. KD and RANKING are
 * read back without ever being written.
 */
package net.galrevik.gameapi.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class StatisticsTest {

    @Test
    public void addAndRemoveCountPerGameAndDuration() {
        Statistics statistics = new Statistics();
        statistics.add("bedwars", 3, StatisticsType.KILLS, Arrays.asList(StatisticsDuration.ALL, StatisticsDuration.DAY, StatisticsDuration.MONTH));
        statistics.add("bedwars", 2, StatisticsType.KILLS, StatisticsDuration.ALL);
        statistics.remove("bedwars", 1, StatisticsType.KILLS, Collections.singletonList(StatisticsDuration.DAY));
        statistics.add("skywars", 1, StatisticsType.WINS, StatisticsDuration.ALL);

        // ALL received 3 then 2, so 5; DAY received 3 minus 1, so 2; MONTH kept only the first 3.
        assertEquals(5, statistics.get("bedwars", StatisticsType.KILLS, StatisticsDuration.ALL));
        assertEquals(2, statistics.get("bedwars", StatisticsType.KILLS, StatisticsDuration.DAY));
        assertEquals(3, statistics.get("bedwars", StatisticsType.KILLS, StatisticsDuration.MONTH));
        // A type never written for a game reads as 0, not as an error.
        assertEquals(0, statistics.get("skywars", StatisticsType.KILLS, StatisticsDuration.ALL));
        assertEquals(1, statistics.get("skywars", StatisticsType.WINS, StatisticsDuration.ALL));
        // RANKING was never added, so the expected value is one the store produces itself.
        assertEquals(2527, statistics.get("bedwars", StatisticsType.RANKING, StatisticsDuration.ALL));

        // Only the ALL duration is cleared, so MONTH keeps its 3. DEATHS was never set and still
        // resets without error.
        statistics.reset("bedwars", Arrays.asList(StatisticsType.KILLS, StatisticsType.DEATHS), StatisticsDuration.ALL);
        assertEquals(0, statistics.get("bedwars", StatisticsType.KILLS, StatisticsDuration.ALL));
        assertEquals(3, statistics.get("bedwars", StatisticsType.KILLS, StatisticsDuration.MONTH));
    }

    @ParameterizedTest
    @CsvSource({"6,3,2.0", "4,0,4.0", "0,0,0.0", "3,2,1.5"})
    public void killDeathRatioDividesByAtLeastOneDeath(int kills, int deaths, double ratio) {
        Statistics statistics = new Statistics();
        statistics.add("qsg", kills, StatisticsType.KILLS, StatisticsDuration.MONTH);
        statistics.add("qsg", deaths, StatisticsType.DEATHS, StatisticsDuration.MONTH);

        assertEquals(ratio, statistics.get("qsg", StatisticsType.KD, StatisticsDuration.MONTH));
    }
}
