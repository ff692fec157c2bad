/*
 * Five handler priority levels declared from LOWEST to HIGHEST, so ordinal order matches priority.
 */
package net.galrevik.serverapi.handler.listeners;

public enum HandlerPriority {

    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST
}
