/*
 * The clan rights a rank can grant, each with a short key used in commands and a German label
 * shown in listings.
 */
package net.galrevik.modules.clan.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum Permission {
    ALL("all", "Alle Berechtigungen"),
    INVITE_MEMBER("invite", "Mitglieder einladen"),
    KICK_MEMBER("kick", "Mitglieder kicken"),
    EDIT_INVITE_TYPE("invitetype", "Einladungsart ändern"),
    RANK_CREATE("rankcreate", "Ränge erstellen"),
    EDIT_RANK("rankedit", "Ränge bearbeiten"),
    PERMS_EDIT("permsedit", "Berechtigungen bearbeiten");

    private final String key;
    private final String permissionName;

    /**
     * The key lookup ignores case, so "RankEdit" finds EDIT_RANK. Returns null when no key
     * matches.
     */
    public static Permission getByKey(String key) {
        for (Permission permission : values()) {
            if (permission.getKey().equalsIgnoreCase(key)) return permission;
        }
        return null;
    }
}
