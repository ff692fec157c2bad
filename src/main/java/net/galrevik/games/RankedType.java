/*
 * Selects whether a game allows unranked play, ranked play or both.
 */
package net.galrevik.games;

public enum RankedType {
    ONLY_UNRANKED,
    ONLY_RANKED,
    BOTH
}
