/*
 * Ranks a party member can hold, each with a display name and a sort value, running from 1 for
 * leader to 3 for member.
 */
package net.galrevik.modules.party.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PartyRankType {
    LEADER("Leader", 1),
    MODERATOR("Moderator", 2),
    MEMBER("Member", 3);

    private final String name;
    private final int sort;

    /**
     * Matches the display name ignoring case, so "moderator" gives MODERATOR; a name with no match
     * returns null.
     */
    public static PartyRankType parse(String name) {
        for (PartyRankType rankType : values()) {
            if (rankType.getName().equalsIgnoreCase(name)) return rankType;
        }
        return null;
    }
}
