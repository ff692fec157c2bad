/*
 * Game-player type for replays that just passes the UUID to AbstractGamePlayer.
 */
package net.galrevik.games.replay;

import java.util.UUID;

import net.galrevik.gameapi.AbstractGamePlayer;

public class ReplayPlayer extends AbstractGamePlayer {

    public ReplayPlayer(UUID uniqueId) {
        super(uniqueId);
    }

}
