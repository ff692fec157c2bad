/*
 * Nine plain platform constants without any data.
 */
package net.galrevik.serverapi.utils.common;

public enum Environment {
    BUKKIT,
    BUKKIT_ARCADE,
    BUNGEECORD,
    CLOUD,
    PRIVATE_SERVER,
    PROXY,
    SPIGOT,
    SPONGE,
    VELOCITY
}
