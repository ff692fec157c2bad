/*
 * Build-server player that only forwards its UUID to AbstractGamePlayer's constructor.
 */
package net.galrevik.games.buildserver;

import java.util.UUID;

import net.galrevik.gameapi.AbstractGamePlayer;

public class BuildServerPlayer extends AbstractGamePlayer {


    public BuildServerPlayer(UUID uniqueId) {
        super(uniqueId);
    }


}
