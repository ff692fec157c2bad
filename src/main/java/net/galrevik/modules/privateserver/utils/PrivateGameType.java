/*
 * Game modes a private server can run, each listing its supported Minecraft versions: BINGO and
 * CHALLENGE both list 1.8.8 and 1.16.5, while UNKNOWN lists none.
 */
package net.galrevik.modules.privateserver.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;

@Getter
@AllArgsConstructor
public enum PrivateGameType {

    BINGO(Arrays.asList(MinecraftVersion.MC_1_8_8_R3, MinecraftVersion.MC_1_16_5_R1)),
    CHALLENGE(Arrays.asList(MinecraftVersion.MC_1_8_8_R3, MinecraftVersion.MC_1_16_5_R1)),
    UNKNOWN(Collections.emptyList());

    private final List<MinecraftVersion> supportedVersions;
}
