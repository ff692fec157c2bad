/*
 * Three constants naming the kinds of bingo entry: item, entity and biome.
 */
package net.galrevik.games.privateserver.games.bingo;

public enum BingoType {
    ITEM,
    ENTITY,
    BIOME
}
