/*
 * Concrete game player that only hands its unique id to the base class.
 */
package net.galrevik.games;

import java.util.UUID;

import net.galrevik.gameapi.AbstractGamePlayer;

public class DefaultGamePlayer extends AbstractGamePlayer {

    public DefaultGamePlayer(UUID uniqueId) {
        super(uniqueId);
    }


}
