/*
 * Game entry for the tutorial. load stores this instance as the static singleton and then
 * registers its Bukkit listeners, unload clears the singleton, and each new player gets a fresh
 * TutorialPlayer.
 */
package net.galrevik.games.tutorial;

import java.util.UUID;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.Game;
import net.galrevik.serverapi.Core;

public class Tutorial extends Game<TutorialPlayer> {

    private static Tutorial instance;

    public static Tutorial getInstance() {
        return instance;
    }

    @Override
    public void load(GameAPI gameAPI) {
        instance = this;
        register();
    }

    @Override
    public void register() {
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitListeners());
    }

    @Override
    public void unload() {
        // After unload, getInstance returns null until load runs again.
        instance = null;
    }

    @Override
    public TutorialPlayer getNewGamePlayer(UUID uuid) {
        return new TutorialPlayer(uuid);
    }
}
