/*
 * Keeps a player's Friends document in Redis under a model name and the player's UUID string, and
 * falls back to the friends database adapter. Loads query the adapter with a string finder on that
 * identifier. Each update publishes a channel packet carrying the UUID, and the document is also
 * written to the database when the player is not connected.
 */
package net.galrevik.modules.friend.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.redis.RedisModel;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisFriendsChannelPacket;

public class RedisFriends extends RedisModel<Friends>
{

    /**
     * These are decoded once when the class loads; if decrypt fails, the constant is null.
     */
    private static final String MODEL_NAME = decrypt("oWRrPR90ftM=", "mORNA");
    private static final String SAVE_FINDER_FIELD = decrypt("R1/0eqAfRY9odE+DU0XvOQ==", "enKlM");
    private static final String LOAD_FINDER_FIELD = decrypt("8jfc01B7B/00lEluM5+F8Q==", "nntFQ");

    private final UUID uniqueId;

    public RedisFriends(UUID uniqueId)
    {
        // The UUID string becomes the identifier that both finders match on, so uniqueId must not
        // be null.
        super(MODEL_NAME, uniqueId.toString());
        this.uniqueId = uniqueId;
    }

    @Override
    public Friends getEmptyDocumentCommon()
    {
        return new Friends();
    }

    @Override
    public Friends getFromDatabase()
    {
        return Core.getInstance().getAdapterHandler().getFriendsAdapter().getModel(Finder.stringFinder(LOAD_FINDER_FIELD,this.getIdentifier()));
    }

    @Override
    public void update()
    {
        super.update();
        // The save runs after the superclass update and only when the player is not connected.
        if (!Core.getInstance().getAPIPlayer(uniqueId).isConnected())
            this.saveInDatabase();
    }

    @Override
    public void updatePacket()
    {
        RedisFriendsChannelPacket packet = new RedisFriendsChannelPacket();
        packet.setUniqueId(this.uniqueId);
        packet.sendRedisPacket();
    }

    @Override
    public void saveInDatabase()
    {
        Friends document = this.getDocumentObject();
        // With no document held, nothing is written.
        if (document == null) return;
        Core.getInstance().getAdapterHandler().getFriendsAdapter().updateModel(Finder.stringFinder(SAVE_FINDER_FIELD, this.getIdentifier()), document, false);
    }

    // Decodes an embedded constant: DES with the first 8 bytes of the key's MD5 digest
    private static String decrypt(String encoded, String key)
    {
        try
        {
            // MD5 yields 16 bytes, which copyOf cuts to the 8 bytes a DES key needs.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception)
        {
            // Any failure, such as bad padding or a wrong key, returns null after printing the
            // trace.
            exception.printStackTrace();
            return null;
        }
    }
}
