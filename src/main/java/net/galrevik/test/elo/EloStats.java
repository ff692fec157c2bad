package net.galrevik.test.elo;

import lombok.Getter;
import lombok.Setter;

/**
 * One player's pool values for the elo trial run: the rating is points^0.75 / games.
 */
@Getter
@Setter
public class EloStats {

    /**
     * Lombok generates a getter and setter for each field, and all three start at zero.
     */
    private int points;
    private int games;
    private int elo;
}
