/*
 * Three kinds of cache update: database player, nickname and statistics.
 */
package net.galrevik.serverapi.enums;

public enum CacheUpdateType {

    DATABASE_PLAYER,
    NICKNAME,
    STATISTICS

}
