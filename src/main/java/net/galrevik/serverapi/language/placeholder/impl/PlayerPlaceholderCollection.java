/*
 * Adds a player's name and display name as placeholders, optionally under a prefix. A null player
 * adds nothing, and the collection is still returned for chaining.
 */
package net.galrevik.serverapi.language.placeholder.impl;

import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class PlayerPlaceholderCollection extends PlaceholderCollection {

    public PlayerPlaceholderCollection addPlayerPlaceholder(APIPlayer apiPlayer) {
        return this.addPlayerPlaceholder("", apiPlayer);
    }

    public PlayerPlaceholderCollection addPlayerPlaceholder(String prefix, APIPlayer apiPlayer) {
        if (apiPlayer == null) return this;
        // Method references are passed, so the values are read when they are called rather than
        // here.
        this.addContext(prefix, "Name", apiPlayer::getName);
        this.addContext(prefix, "DisplayName", apiPlayer::getDisplayName);
        return this;
    }

}
