/*
 * Four constants, ALL, VIP, NOBODY and UNSET, with no fields or behaviour of their own.
 */
package net.galrevik.games.oldlobby;

public enum PlayerHideState {
    ALL,
    VIP,
    NOBODY,
    UNSET
}
