/*
 * Prints every clan Permission constant to the player in declaration order, one line each with its
 * key and German label. No clan or permission check is made.
 */
package net.galrevik.modules.clan.actions.impl.rank;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
@RequiredArgsConstructor
public class ClanRankPermissionListCommand extends ClanAction {

    private final APIPlayer apiPlayer;

    @Override
    public void perform() {
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§7Berechtigungen:");
        for (Permission permission : Permission.values()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§e" + permission.getKey() + " §8- §7" + permission.getPermissionName());
        }
    }
}
