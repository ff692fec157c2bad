/*
 * A pending clan invitation naming the invited player, the inviter and the clan id. It is stored
 * in Redis as JSON, and the String constructor rebuilds it from that JSON.
 */
package net.galrevik.modules.clan.model;

import java.util.UUID;

import lombok.Getter;
import net.galrevik.serverapi.Core;

import org.bson.Document;

@Getter
public class Request {

    private final UUID uniqueId;
    private final UUID inviter;
    private final int clanId;

    public Request(UUID uniqueId, UUID inviter, int clanId) {
        this.uniqueId = uniqueId;
        this.inviter = inviter;
        this.clanId = clanId;
    }

    public Request(String data) {
        Document document = Document.parse(data);
        this.uniqueId = UUID.fromString(document.getString("uniqueId"));
        this.inviter = UUID.fromString(document.getString("inviter"));
        this.clanId = document.getInteger("clanId");
    }

    public void update() {
        // The key contains both the invited player and the clan id. One player can therefore hold
        // separate requests from different clans, while a repeat invite from the same clan
        // overwrites the earlier one.
        String key = "clanrequest:" + this.uniqueId + ":" + this.clanId;
        Core.getInstance().getRedisPoolConnection().getRedisConnection().set(key, new Document()
                .append("uniqueId", this.uniqueId.toString())
                .append("inviter", this.inviter.toString())
                .append("clanId", this.clanId).toJson());
        // expire must follow set, because a Redis SET drops any earlier expiry. Each update
        // therefore restarts the full 300-second lifetime.
        Core.getInstance().getRedisPoolConnection().getRedisConnection().expire(key, 300);
    }
}
