/*
 * Anti-cheat hooks for games: resolve a detection type by name, exempt a player for some ticks,
 * and clear violations.
 */
package net.galrevik.gameapi.anticheat;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public abstract class AntiCheat {

    public abstract DetectionType matchType(String typeName);

    public abstract void tempByPass(BukkitAPIPlayer player, DetectionType type, long ticks);

    public abstract void resetViolations(BukkitAPIPlayer player, DetectionType type);

}
