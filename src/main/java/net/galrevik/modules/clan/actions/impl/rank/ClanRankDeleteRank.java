/*
 * Deletes a named rank of the caller's clan. It checks, in order, that the caller is in a clan,
 * that the caller holds EDIT_RANK, that the rank exists, and that it is neither the default rank
 * nor one with ALL.
 */
package net.galrevik.modules.clan.actions.impl.rank;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
@RequiredArgsConstructor
public class ClanRankDeleteRank extends ClanAction {

    private final APIPlayer apiPlayer;
    private final String rankName;

    @Override
    public void perform() {
        if (!this.apiPlayer.isInClan()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDu bist in keinem Clan.");
            return;
        }
        Clan clan = this.apiPlayer.getClan();
        if (!clan.hasPermission(this.apiPlayer, Permission.EDIT_RANK)) {
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }
        Rank rank = clan.getRank(this.rankName);
        if (rank == null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDieser Rang existiert nicht.");
            return;
        }
        // The default rank and any rank holding ALL are refused, so this action cannot remove
        // them.
        if (rank.isDefault() || rank.hasPermission(Permission.ALL)) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDieser Rang kann nicht gelöscht werden.");
            return;
        }
        rank.delete();
        // The name is read from the rank object after delete, so it shows the name that object
        // still holds.
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§7Der Rang §e" + rank.getName() + " §7wurde gelöscht.");
    }
}
