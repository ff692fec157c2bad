/*
 * Private server versions that the setup menu cycles through. minecraftVersion maps a constant to
 * a MinecraftVersion through a switch on its ordinal, and any constant without a matching case
 * falls back to MinecraftVersion.UNKNOWN.
 */
package net.galrevik.modules.privateserver.utils;

import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;

public enum PrivateServerVersion {

    MC_1_8,
    MC_1_16,
    UNKNOWN;

    public MinecraftVersion minecraftVersion() {
        switch (PrivateServerVersion$1.$SwitchMap$net$galrevik$modules$privateserver$utils$PrivateServerVersion[this.ordinal()]) {
            case 1:
                return MinecraftVersion.MC_1_8_8_R3;
            case 2:
                return MinecraftVersion.MC_1_16_5_R1;
            default:
                return MinecraftVersion.UNKNOWN;
        }
    }

    // The cloud group of a version carries the name of its constant.
    public String getGroupName() {
        return this.name();
    }
}
