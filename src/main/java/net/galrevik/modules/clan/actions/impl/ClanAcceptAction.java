/*
 * Handles a player's accept of a clan invite given as a numeric id. perform() parses the id,
 * rejects players already in a clan, loads a pending request from Redis under a key prefix plus
 * the id, and checks that the clan exists in the database adapter and is not closed. Each failed
 * check sends the player a message prefixed with their name and stops. On success it deletes the
 * Redis entry, records the player as a member with the default rank, sets their clan id, refreshes
 * their cache, broadcasts to the clan and calls updateClan with MEMBER_JOIN.
 */
package net.galrevik.modules.clan.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.InviteType;
import net.galrevik.modules.clan.model.Request;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

@EqualsAndHashCode(callSuper = false)
@Getter
@Setter
@RequiredArgsConstructor
@ToString
public class ClanAcceptAction extends ClanAction {

    /**
     * Built once at class load by the decoding helpers below. Entries 2, 3 and 8 are Redis key
     * prefixes joined with the id, and 5 is the field name given to the finder. The other entries
     * are message parts. A helper that fails leaves null here, which string concatenation prints
     * as "null".
     */
    private static final String[] STRINGS = {
            decodeXor("", ""),
            decodeDes("", ""),
            decodeDes("", ""),
            decodeDes("", ""),
            decodeXor("", ""),
            decodeDes("", ""),
            decodeCipher("", ""),
            decodeXor("", ""),
            decodeDes("", ""),
            decodeDes("", ""),
            decodeXor("", ""),
            decodeDes("", "")
    };

    /**
     * Lombok's required-args constructor takes only the final fields, as (apiPlayer, rawId); id
     * and request are filled in by perform().
     */
    public final APIPlayer apiPlayer;
    public final String rawId;
    public int id;
    public Request request;

    @Override
    public void perform() {
        try {
            // For example, "12" gives 12, while "abc", an empty string or a value past the int
            // range throws and only sends the error message.
            this.setId(Integer.parseInt(rawId));
        } catch (NumberFormatException e) {
            apiPlayer.sendMessage(apiPlayer.getName() + STRINGS[0]);
            return;
        }

        if (apiPlayer.isInClan()) {
            apiPlayer.sendMessage(apiPlayer.getName() + STRINGS[1]);
            return;
        }

        RedisConnection redis = CloudBasedCore.getInstance().getRedisPoolConnection().getRedisConnection();
        // If the key is absent, request stays null and the check below rejects the accept.
        if (redis.exists(STRINGS[2] + id)) {
            this.setRequest(new Request(redis.get(STRINGS[3] + id)));
        }

        if (request == null) {
            apiPlayer.sendMessage(apiPlayer.getName() + STRINGS[4]);
            return;
        }
        // The database lookup is separate from the Redis request, so a request whose clan was
        // removed is still refused.
        if(!CloudBasedCore.getInstance().getAdapterHandler().getClanAdapter().exists(Finder.integerFinder(STRINGS[5], id))) {
            apiPlayer.sendMessage(apiPlayer.getName() + STRINGS[6]);
            return;
        }

        ClanModule clanModule = CloudBasedCore.getInstance().getModuleHandler().get(ClanModule.class);
        Clan clan = clanModule.getClan(id);

        if(clan.getInviteType() == InviteType.CLOSED) {
            apiPlayer.sendMessage(apiPlayer.getName() + STRINGS[7]);
            return;
        }

        // The request is deleted only after every check passes, so a refused accept leaves it for
        // a later try.
        redis.del(STRINGS[8] + id);

        Document clanDocument = clan.getDatabaseClan().getMembers();
        // Members are keyed by the player's UUID string with the rank name as value;
        // Document.append puts, so a repeated UUID replaces the old rank.
        clanDocument.append(apiPlayer.getUniqueId().toString(), clan.getDefaultRank().getIdentifyName());
        apiPlayer.getDatabasePlayer().setClanId(clan.getId());
        apiPlayer.getDatabasePlayer().updateCache(new String[]{STRINGS[9]});
        clan.sendMessage(STRINGS[10] + apiPlayer.getName() + STRINGS[11]);
        updateClan(clan, ClanUpdatePacket.UpdateType.MEMBER_JOIN);
    }

    /**
     * Lombok's generated equals calls this on the other object, so only instances of this class
     * can compare equal.
     */
    public boolean canEqual(Object other) {
        return other instanceof ClanAcceptAction;
    }

    // Base64 text whose characters are XOR-ed with the key
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (char c : obj.toCharArray()) {
            // The key repeats cyclically: with a 3-character key, the fifth character (index 4) is
            // XOR-ed with keyChars[1].
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    // Base64 text encrypted with DES, keyed by the first 8 bytes of the key's digest
    private static String decodeDes(String obj, String key) {
        try {
            // DES needs an 8-byte key, so Arrays.copyOf keeps the first 8 bytes of the digest.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a bad padding or an unknown algorithm, is printed and turned
            // into null.
            e.printStackTrace();
            return null;
        }
    }

    // Base64 text encrypted with a cipher keyed by the key's full digest
    private static String decodeCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
