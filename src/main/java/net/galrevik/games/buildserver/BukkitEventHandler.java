/*
 * Handles joins and quits on the build server. Quitting suppresses the broadcast quit message.
 * Joining resets the player's name-tag prefix and sets their spectator state from two flags, which
 * are computed once when the class loads.
 */
package net.galrevik.games.buildserver;

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BukkitEventHandler extends BukkitHandler {

    private static int[] flags;
    static {
        // The static block runs before any handler call, so `flags` is already filled when
        // `onPlayerJoin` reads it.
        initFlags();
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        event.setQuitMessage(null);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        player.getNameTag().setDefaultPrefix();
        // Each flag becomes a boolean by testing it against zero. `flags[1]` is the length of a
        // one-space string, so the second argument is always true.
        player.getGamePlayer().setSpectator(flags[0] != 0, flags[1] != 0);
    }

    private static void initFlags() {
        flags = new int[2];
        flags[0] = (138 + 108 - 107 + 42 ^ 122 + 128 - 65 + 1)
                & (16 + 145 - -21 + 8 ^ 35 + 128 - 139 + 153 ^ -" ".length());
        flags[1] = " ".length();
    }
}
