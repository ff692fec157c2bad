package net.galrevik.serverapi.utils.bukkit;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

/**
 * The server versions this code runs on, each with its protocol number.
 */
@Getter
@AllArgsConstructor
public enum MinecraftVersion {
    /**
     * True when the player's protocol is at least this version's; UNKNOWN, at -1, is met by any
     * protocol of 0 or more.
     */
    MC_1_8_8_R3(47),
    MC_1_16_5_R1(754),
    MC_1_17_1_R1(756),
    UNKNOWN(-1);

    private final int protocol;

    public boolean isCompatible(BukkitAPIPlayer player) {
        return player.getVersion().getProtocol() >= this.protocol;
    }
}
