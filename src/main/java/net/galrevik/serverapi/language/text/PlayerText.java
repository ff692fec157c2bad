/*
 * Appends literal text and placeholder markers to one StringBuilder. result returns the raw text,
 * and result(player) lets that player replace the placeholders.
 */
package net.galrevik.serverapi.language.text;

import lombok.Getter;

import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Builds a message text whose player parts stay placeholders until the text is sent to a player.
 */
@Getter
public class PlayerText {

    private final StringBuilder builder = new StringBuilder();

    public PlayerText text(String text) {
        this.builder.append(text);
        return this;
    }

    public PlayerText placeholder(String placeholder) {
        // The name goes through PlaceholderProvider.wrap, so it is written in placeholder form,
        // not as plain text.
        this.builder.append(PlaceholderProvider.wrap(placeholder));
        return this;
    }

    public PlayerText prefix() {
        this.builder.append(APIPlayer.getPrefixPlaceholder());
        return this;
    }

    public PlayerText firstColor() {
        this.builder.append(APIPlayer.getColor1Placeholder());
        return this;
    }

    public PlayerText secondColor() {
        this.builder.append(APIPlayer.getColor2Placeholder());
        return this;
    }

    public PlayerText arrow() {
        this.builder.append(APIPlayer.getArrowPlaceholder());
        return this;
    }

    public PlayerText space() {
        this.builder.append(' ');
        return this;
    }

    // Messages are sent line by line, split where this placeholder stands.
    public PlayerText nextLine() {
        this.builder.append(APIPlayer.getNextLinePlaceholder());
        return this;
    }

    public String result() {
        // The builder is not cleared, so result can be called again and later appends continue the
        // same text.
        return String.valueOf(this.builder);
    }

    public String result(APIPlayer player) {
        // Each call builds the full string first and then fills in the given player's values, so
        // one text can serve different players.
        return player.replacePlaceholder(this.result());
    }

}
