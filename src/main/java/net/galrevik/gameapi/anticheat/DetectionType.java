package net.galrevik.gameapi.anticheat;

/**
 * The detections an anticheat can be told about; each name matches the anticheat's own hack type.
 */
public enum DetectionType {

    /**
     * Names must stay identical to the anticheat's hack types; renaming a constant breaks the
     * match.
     */
    KILLAURA,
    HITBOX,
    BADPACKETS,
    BLOCK,
    SCAFFOLD,
    JESUS,
    VELOCITY,
    INTERACT,
    AUTOBOT,
    ELYTRA,
    VEHICLE

}
