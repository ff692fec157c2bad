/*
 * Changes the sort id of one rank in the player's clan after three guard checks, in this order:
 * the player must be in a clan, must hold EDIT_RANK in it, and must name a rank that exists. Each
 * failed check sends one message and stops.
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
public class ClanRankEditSortIdAction extends ClanAction {

    private final APIPlayer apiPlayer;
    private final String rankName;
    private final int sortId;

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
        // Any int is stored unchanged, negative values included. update() follows the setter so
        // the new value is persisted, and the confirmation echoes the stored rank name rather than
        // the typed one.
        rank.setSortId(this.sortId);
        rank.update();
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§7Der Rang §e" + rank.getName() + " §7hat nun die SortID §e" + this.sortId + "§7.");
    }
}
