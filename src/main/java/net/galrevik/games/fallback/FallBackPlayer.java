/*
 * A player type that only passes its id to the base player.
 */
package net.galrevik.games.fallback;

import java.util.UUID;

import net.galrevik.gameapi.AbstractGamePlayer;

public class FallBackPlayer extends AbstractGamePlayer {

    public FallBackPlayer(UUID uuid) {
        super(uuid);
    }

}
