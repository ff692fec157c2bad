/*
 * Do-nothing AntiCheat: matchType always returns null, so callers must handle a missing
 * DetectionType, and tempByPass and resetViolations have no effect on any player.
 */
package net.galrevik.gameapi.anticheat.impl;

import net.galrevik.gameapi.anticheat.AntiCheat;
import net.galrevik.gameapi.anticheat.DetectionType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class AntiCheatDefaultImpl extends AntiCheat {
    @Override
    public DetectionType matchType(String typeName) {
        return null;
    }

    @Override
    public void tempByPass(BukkitAPIPlayer player, DetectionType type, long ticks) {

    }

    @Override
    public void resetViolations(BukkitAPIPlayer player, DetectionType type) {

    }
}
