/*
 * Lets only the party leader switch the party between public and private. It publishes the change
 * with the PUBLIC_CHANGE update type and tells every member the result.
 */
package net.galrevik.modules.party.actions;

import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class PartyTogglePublicAction extends ModuleAction {

    private final APIPlayer apiPlayer;

    @Override
    public void perform() {
        if (!this.apiPlayer.isInParty()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDu bist in keiner Party.");
            return;
        }
        Party party = this.apiPlayer.getParty();
        if (party.getRank(this.apiPlayer) != PartyRankType.LEADER) {
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }
        party.setPublicParty(!party.isPublicParty());
        party.update(PartyUpdateType.PUBLIC_CHANGE);
        // The message reads the flag after it was flipped, so it reports the new visibility.
        party.broadcast(this.apiPlayer.getPrefix() + (party.isPublicParty() ? "§7Die Party ist nun §aöffentlich§7." : "§7Die Party ist nun §cprivat§7."));
    }
}
