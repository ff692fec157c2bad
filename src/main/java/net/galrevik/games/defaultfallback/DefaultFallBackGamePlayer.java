/*
 * Player type that the fallback game creates; it adds nothing to DefaultGamePlayer beyond its UUID
 * constructor.
 */
package net.galrevik.games.defaultfallback;

import java.util.UUID;

import net.galrevik.games.DefaultGamePlayer;

public class DefaultFallBackGamePlayer extends DefaultGamePlayer {

    public DefaultFallBackGamePlayer(UUID uuid) {
        super(uuid);
    }

}
