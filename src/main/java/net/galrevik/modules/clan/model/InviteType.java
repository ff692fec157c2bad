/*
 * The three join policies a clan can have, each with a lookup name, a coloured German display name
 * and a description.
 */
package net.galrevik.modules.clan.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum InviteType {
    PUBLIC("Public", "§aÖffentlich", "Jeder Spieler kann eingeladen werden"),
    PRIVATE("Private", "§ePrivat", "Nur eingeladene Spieler können beitreten"),
    CLOSED("Closed", "§cGeschlossen", "Niemand kann beitreten");

    private final String name;
    private final String displayName;
    private final String description;

    /**
     * Returns PRIVATE, CLOSED or PUBLIC depending on the current constant; any constant not
     * matched by the first two cases gets PUBLIC.
     */
    public InviteType toggle() {
        switch (InviteType$1.$SwitchMap$net$galrevik$modules$clan$model$InviteType[this.ordinal()]) {
            case 1:
                return PRIVATE;
            case 2:
                return CLOSED;
            default:
                return PUBLIC;
        }
    }

    /**
     * Compares case-insensitively against both the lookup name and the constant name, so "private"
     * and "PRIVATE" both return PRIVATE. Returns null when nothing matches.
     */
    public static InviteType getByName(String name) {
        for (InviteType inviteType : values()) {
            if (inviteType.getName().equalsIgnoreCase(name) || inviteType.name().equalsIgnoreCase(name)) return inviteType;
        }
        return null;
    }
}
