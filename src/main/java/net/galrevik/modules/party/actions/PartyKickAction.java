/*
 * Removes a named player from the actor's party. The actor must be in a party with a rank other
 * than member, and the target must exist, be a member, not be the leader and not be the actor.
 */
package net.galrevik.modules.party.actions;

import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class PartyKickAction extends ModuleAction {

    private final APIPlayer apiPlayer;
    private final String targetName;

    @Override
    public void perform() {
        if (!this.apiPlayer.isInParty()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDu bist in keiner Party.");
            return;
        }
        Party party = this.apiPlayer.getParty();
        if (party.getRank(this.apiPlayer) == PartyRankType.MEMBER) {
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }
        // An unknown name gives null, which is answered with the same message as a non-member.
        APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.targetName, false);
        if (target == null || !party.getMembers().containsKey(target.getUniqueId())) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDieser Spieler ist nicht in deiner Party.");
            return;
        }
        // A moderator can therefore kick moderators and members, but nobody can kick the leader or
        // themselves.
        if (party.getRank(target) == PartyRankType.LEADER || target.getUniqueId().equals(this.apiPlayer.getUniqueId())) {
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }
        // The target leaves the members map before the broadcast, so the kicked player gets only
        // the direct message, not the party-wide one.
        party.getMembers().remove(target.getUniqueId());
        party.update(PartyUpdateType.ALL);
        target.getDatabasePlayer().setPartyId(0);
        target.getDatabasePlayer().updateCache();
        target.sendMessage(target.getPrefix() + "§cDu wurdest aus der Party gekickt.");
        party.broadcast(this.apiPlayer.getPrefix() + "§e" + target.getDisplayName() + " §7wurde aus der Party gekickt.");
    }
}
