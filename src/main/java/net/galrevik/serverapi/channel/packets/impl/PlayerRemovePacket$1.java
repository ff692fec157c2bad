/*
 * Maps each Environment constant's ordinal to a case number so a switch can branch on
 * environments: BUKKIT becomes 1, BUKKIT_ARCADE becomes 2, and every other constant stays 0.
 */
package net.galrevik.serverapi.channel.packets.impl;

import net.galrevik.serverapi.utils.common.Environment;

class PlayerRemovePacket$1 {

    public static final int[] $SwitchMap$net$galrevik$serverapi$utils$common$Environment;

    static {
        $SwitchMap$net$galrevik$serverapi$utils$common$Environment = new int[Environment.values().length];
        // Each assignment has its own try, so a constant absent at runtime only throws
        // NoSuchFieldError and stays 0, which reaches the default branch.
        try {
            $SwitchMap$net$galrevik$serverapi$utils$common$Environment[Environment.BUKKIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime, leave it unmapped
        }
        try {
            $SwitchMap$net$galrevik$serverapi$utils$common$Environment[Environment.BUKKIT_ARCADE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime, leave it unmapped
        }
    }
}
