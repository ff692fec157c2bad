/*
 * Creates a party for a player who is not yet in one. It draws a random unused id, makes the
 * player leader, stores the party in the module's cache and through update, and links the player's
 * database record to the new id.
 */
package net.galrevik.modules.party.actions;

import java.util.concurrent.ThreadLocalRandom;

import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class PartyCreateAction extends ModuleAction {

    private final APIPlayer apiPlayer;
    private final boolean publicParty;

    @Override
    public void perform() {
        if (this.apiPlayer.isInParty()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDu bist bereits in einer Party.");
            return;
        }
        int id;
        do {
            // Ids fall in 1 to Integer.MAX_VALUE - 1 and are never 0, the value other actions
            // store as a party id when a player leaves one. The loop redraws until existsParty
            // reports the id free.
            id = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        } while (PartyModule.getInstance().existsParty(id));
        Party party = new Party();
        party.setId(id);
        party.setCachedLeader(this.apiPlayer.getUniqueId());
        // Visibility comes from the caller, and the create subcommand always passes false.
        party.setPublicParty(this.publicParty);
        party.setLoaded(true);
        party.getMembers().put(this.apiPlayer.getUniqueId(), PartyRankType.LEADER);
        PartyModule.getInstance().getCachedObjects().put(id, party);
        // ALL writes the whole party through RedisParty and then sends a packet to every cached
        // cloud service.
        party.update(PartyUpdateType.ALL);
        this.apiPlayer.getDatabasePlayer().setPartyId(id);
        this.apiPlayer.getDatabasePlayer().updateCache();
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§7Du hast eine Party erstellt.");
    }
}
