/*
 * Checks that a point total maps to the highest league it reaches, and that stepping to the next
 * or previous league stops at the top and bottom leagues by returning that same league.
 */
package net.galrevik.gameapi.elo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class EloLigaTest {

    @ParameterizedTest
    @CsvSource({"0,BRONZE_III", "150,BRONZE_III", "1200,BRONZE_I", "4999,GOLD_III", "9600,DIAMOND_II", "50000,PLATIN_I"})
    public void ligaIsTheHighestWhosePointsAreReached(int points, EloLiga liga) {
        assertEquals(liga, EloLiga.getLiga(points));
    }

    @Test
    public void ligaStepsStopAtBothEnds() {
        assertEquals(EloLiga.BRONZE_II, EloLiga.BRONZE_III.getNextLiga());
        assertEquals(EloLiga.PLATIN_I, EloLiga.PLATIN_I.getNextLiga());
        assertEquals(EloLiga.GOLD_III, EloLiga.GOLD_II.getLigaBefore());
        assertEquals(EloLiga.BRONZE_III, EloLiga.BRONZE_III.getLigaBefore());
        // getLigenInfo returns one entry per league, whichever league it is asked about.
        assertEquals(EloLiga.values().length, EloLiga.getLigenInfo(EloLiga.IRON_II).size());
    }
}
