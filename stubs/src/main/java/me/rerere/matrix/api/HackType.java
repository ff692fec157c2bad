/* Stand-in for the Matrix anticheat, which no registry serves: only what this project names. */
package me.rerere.matrix.api;

public enum HackType {
    KILLAURA, HITBOX, BADPACKETS, BLOCK, SCAFFOLD, JESUS, VELOCITY, INTERACT, AUTOBOT, ELYTRA, VEHICLE
}
