package net.galrevik.games.qsg.chest;

/**
 * Categories a chest entry and its category property can belong to.
 */
public enum ChestCategory {
    BLOCKS,
    WEAPON,
    ARMOR,
    EAT,
    TOOLS,
    STAFF,
    GOOD_STAFF,
    GOOD_ARMOR
}
