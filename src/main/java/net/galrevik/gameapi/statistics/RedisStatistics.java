/*
 * Binds one player's Statistics object to a Redis-backed model identified by the player's UUID
 * string, with the statistics adapter as the persistent store. The constructor hands texts[0] and
 * the UUID to RedisModel, getFromDatabase loads the stored model by identifier, and saveInDatabase
 * writes it back. update writes to the database after super.update only when the player is not
 * connected, and updatePacket announces a change with a packet carrying just the UUID.
 */
package net.galrevik.gameapi.statistics;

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
import net.galrevik.serverapi.channel.packets.impl.redis.RedisStatisticsChannelPacket;

public class RedisStatistics extends RedisModel<Statistics> {

    // Encoded text constants, decoded once when the class is loaded
    private static String[] texts;

    static {
        // texts[0] goes to the RedisModel constructor; texts[1] and texts[2] are the field names
        // given to Finder.stringFinder when saving and loading.
        texts = new String[3];
        texts[0] = decryptXor("", "");
        texts[1] = decryptXor("", "");
        texts[2] = decryptDes("", "");
    }

    private final UUID uniqueId;

    public RedisStatistics(UUID uniqueId) {
        super(texts[0], uniqueId.toString());
        this.uniqueId = uniqueId;
    }

    @Override
    public Statistics getEmptyDocumentCommon() {
        // A fresh Statistics object serves as the default when no stored document exists.
        return new Statistics();
    }

    @Override
    public void updatePacket() {
        RedisStatisticsChannelPacket packet = new RedisStatisticsChannelPacket();
        packet.setUniqueId(this.uniqueId);
        packet.sendRedisPacket();
    }

    @Override
    public void update(){
        super.update();
        // While the player is connected, only super.update runs and nothing is written to the
        // database here.
        if(Core.getInstance().getAPIPlayer(this.uniqueId).isConnected()) return;
        this.saveInDatabase();
    }

    @Override
    public void saveInDatabase() {
        Statistics statistics = this.getDocumentObject();
        // With no document object loaded there is nothing to write, so the call does nothing.
        if (statistics == null) return;
        Core.getInstance().getAdapterHandler().getStatisticsAdapter().updateModel(Finder.stringFinder(texts[1], this.getIdentifier()), statistics, false);
    }

    @Override
    public Statistics getFromDatabase() {
        // Looks up by the same identifier the constructor gave RedisModel, the player's UUID
        // string.
        return Core.getInstance().getAdapterHandler().getStatisticsAdapter().getModel(Finder.stringFinder(texts[2], this.getIdentifier()));
    }

    // Decrypts a Base64 text with DES, keyed by the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is truncated to 8 bytes for the DES key; failures print the stack trace
            // and return null.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text and XORs it with the repeating key characters
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // Each decoded character is XORed with key character keyIndex % key length, so the key
            // repeats across longer texts.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
