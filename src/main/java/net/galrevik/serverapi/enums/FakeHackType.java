/*
 * Sixteen constants that name hack categories, from bad packets to scaffold, with no fields or
 * behavior.
 */
package net.galrevik.serverapi.enums;

public enum FakeHackType {

    BADPACKETS,
    CHAT,
    ELYTRA,
    MOVE,
    DELAY,
    PHASE,
    VELOCITY,
    VEHICLE,
    KILLAURA,
    AUTOBOT,
    BLOCK,
    CLICK,
    JESUS,
    INTERACT,
    HITBOX,
    SCAFFOLD;

}
