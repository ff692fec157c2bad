/*
 * Models a party: its id, a cached leader UUID, a public flag and a map from member UUID to rank.
 * State is mirrored through the module's RedisParty for this id. Every update or delete also sends
 * a PartyChannelPacket to all cached cloud services, so other services reload or drop their copy.
 * readFromDocument and createDocument define the stored form, with ranks saved by enum name.
 */
package net.galrevik.modules.party.models;

import eu.thesimplecloud.api.CloudAPI;

import java.util.HashMap;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

@Getter
@Setter
public class Party extends DocumentCommon<Document> {

    private int id;
    private UUID cachedLeader;
    private boolean publicParty;
    private HashMap<UUID, PartyRankType> members = new HashMap<>();
    private boolean loaded;

    public APIPlayer getLeader() {
        return Core.getInstance().getAPIPlayer(this.cachedLeader);
    }

    /**
     * Returns null for a player who is not in the members map, so rank checks against a constant
     * fail for non-members.
     */
    public PartyRankType getRank(APIPlayer apiPlayer) {
        return this.members.get(apiPlayer.getUniqueId());
    }

    public void broadcast(String message) {
        this.members.keySet().forEach(uniqueId -> Core.getInstance().getAPIPlayer(uniqueId).sendMessage(message));
    }

    public void reload() {
        RedisParty redisParty = PartyModule.getInstance().getRedisParty(this.id, this);
        // With no Redis entry for this id, the local copy stays as it is and loaded is left
        // unchanged.
        if (!redisParty.isInRedis()) return;
        redisParty.setDocumentObject(this);
        redisParty.reload();
        this.loaded = true;
    }

    public void update(PartyUpdateType updateType) {
        // Redis is written before the packet goes out, so services that reload on receipt read the
        // new state.
        RedisParty redisParty = PartyModule.getInstance().getRedisParty(this.id, this);
        redisParty.setDocumentObject(this);
        redisParty.updateToRedis();
        sendPacket(updateType);
    }

    public void delete(boolean resetMembers) {
        // With resetMembers, each member's party id is set to 0 and their cache updated before the
        // party itself is removed.
        if (resetMembers) {
            this.members.keySet().forEach(uniqueId -> {
                DatabasePlayer databasePlayer = Core.getInstance().getAPIPlayer(uniqueId).getDatabasePlayer();
                databasePlayer.setPartyId(0);
                databasePlayer.updateCache();
            });
        }
        PartyModule.getInstance().getRedisParty(this.id, this).remove();
        PartyModule.getInstance().removeParty(this);
        // The DELETE packet is sent only after the Redis entry and the module's copy are gone.
        sendPacket(PartyUpdateType.DELETE);
    }

    private void sendPacket(PartyUpdateType updateType) {
        PartyChannelPacket packet = new PartyChannelPacket();
        packet.setId(this.id);
        packet.setUpdateType(updateType);
        packet.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
    }

    @Override
    public Party readFromDocument(Document document) {
        // The id and publicParty fields are unboxed, so a document missing either throws a
        // NullPointerException.
        this.id = document.getInteger("id");
        this.cachedLeader = UUID.fromString(document.getString("leader"));
        this.publicParty = document.getBoolean("publicParty");
        this.members = new HashMap<>();
        // Members are stored as a sub-document keyed by UUID string, with the rank's enum name as
        // the value; an unknown rank name makes valueOf throw.
        document.get("members", Document.class).forEach((uniqueId, rank) -> this.members.put(UUID.fromString(uniqueId), PartyRankType.valueOf((String) rank)));
        this.loaded = true;
        return this;
    }

    @Override
    public Document createDocument() {
        Document members = new Document();
        this.members.forEach((uniqueId, rank) -> members.append(uniqueId.toString(), rank.name()));
        return new Document()
                .append("id", this.id)
                .append("leader", this.cachedLeader.toString())
                .append("publicParty", this.publicParty)
                .append("members", members);
    }
}
