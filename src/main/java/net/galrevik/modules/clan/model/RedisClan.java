/*
 * Caches a clan's DatabaseClan in Redis under the KEYS[0] namespace plus the clan id, and supplies
 * the hooks a RedisModel needs. On a load it finds the clan through the clan adapter by matching
 * the id against a stored field. On a save it writes the held object back with updateModel. To
 * announce a change it sends a channel packet carrying only the clan id.
 */
package net.galrevik.modules.clan.model;

import static java.util.Objects.isNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.database.commons.Finder;
import net.galrevik.database.redis.RedisModel;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisClanChannelPacket;

@Getter
public class RedisClan extends RedisModel<DatabaseClan> {

    // Keys, decoded once when the class is loaded
    private static final String[] KEYS = {
            xorDecode("", ""),
            decryptWithCipher("", ""),
            xorDecode("", "")
    };

    /**
     * Serves both as the Redis key suffix and as the value matched by the database finders.
     */
    private final int clanId;

    public RedisClan(int clanId) {
        // Clan 42, for example, is stored under KEYS[0] with the id part "42".
        super(KEYS[0], String.valueOf(clanId));
        this.clanId = clanId;
    }

    @Override
    public DatabaseClan getEmptyDocumentCommon() {
        return new DatabaseClan();
    }

    @Override
    public DatabaseClan getFromDatabase() {
        // Matches documents whose KEYS[2] field equals clanId.
        DatabaseClan clan = Core.getInstance().getAdapterHandler().getClanAdapter().getModel(Finder.integerFinder(KEYS[2], this.clanId));
        return clan;
    }

    @Override
    public void saveInDatabase() {
        DatabaseClan databaseClan = getDocumentObject();
        // Skips the write when no object is held, so nothing is created from an empty state.
        if(isNull(databaseClan)) return;
        // Matches documents on KEYS[1], which is a separate slot from the one getFromDatabase
        // uses.
        Core.getInstance().getAdapterHandler().getClanAdapter().updateModel(Finder.integerFinder(KEYS[1], this.clanId), databaseClan, false);
    }

    @Override
    public void updatePacket() {
        RedisClanChannelPacket packet = new RedisClanChannelPacket();
        // Only the id is sent; the packet holds no clan data.
        packet.setClanId(this.clanId);
        packet.sendRedisPacket();
    }

    /**
     * Hashes the key for the key material and Base64-decodes before decrypting; on any failure it
     * prints the trace and returns null, leaving that KEYS slot null.
     */
    private static String decryptWithCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String xorDecode(String encoded, String key) {
        String decoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            // Cycles through the key characters, so each decoded character is XORed with key[index
            // % key length].
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
