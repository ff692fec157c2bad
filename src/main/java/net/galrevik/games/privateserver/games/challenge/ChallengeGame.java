/*
 * A private game whose registration only stores the static instance and registers its Bukkit event
 * handler; everything else comes from PrivateGame.
 */
package net.galrevik.games.privateserver.games.challenge;

import lombok.Getter;

import net.galrevik.games.privateserver.games.PrivateGame;
import net.galrevik.games.privateserver.games.challenge.handlers.BukkitEventHandler;
import net.galrevik.serverapi.Core;

public class ChallengeGame extends PrivateGame {

    @Getter
    private static ChallengeGame instance;

    @Override
    public void register() {
        instance = this;
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
    }
}
