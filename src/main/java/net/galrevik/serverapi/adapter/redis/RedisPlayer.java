/*
 * Caches one player's DatabasePlayer in Redis under an identifier built from the player's UUID
 * string. It loads from the database and saves back to it through the player adapter, and it
 * announces changes with a channel packet that carries only the UUID. update defers to the base
 * class and also writes straight through to Redis and the database when the API player is not
 * connected. The strings it uses come from a static table that the class initializer fills.
 */
package net.galrevik.serverapi.adapter.redis;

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
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisPlayerChannelPacket;

public class RedisPlayer extends RedisModel<DatabasePlayer> {

    private final UUID uniqueId;

    public RedisPlayer(UUID uniqueId) {
        // Class initialization runs the static block before any constructor, so lookupStrings is
        // already filled here.
        super(lookupStrings[0], uniqueId.toString());
        this.uniqueId = uniqueId;
    }

    @Override
    public DatabasePlayer getFromDatabase() {
        // The lookup matches lookupStrings[2] against the identifier given to the base
        // constructor, while saveInDatabase builds its finder from lookupStrings[1].
        return Core.getCore().getAdapterHandler().getPlayerAdapter().getModel(Finder.stringFinder(lookupStrings[2], this.getIdentifier()));
    }

    @Override
    public void saveInDatabase() {
        DatabasePlayer player = this.getDocumentObject();
        // With no loaded document object there is nothing to write, so the save is skipped
        // silently.
        if (player == null) return;
        Core.getCore().getAdapterHandler().getPlayerAdapter().updateModel(Finder.stringFinder(lookupStrings[1], this.getIdentifier()), player, false);
    }

    @Override
    public DatabasePlayer getEmptyDocumentCommon() {
        return new DatabasePlayer();
    }

    @Override
    public void updatePacket() {
        // Receivers get only the UUID and nothing of the player data itself.
        RedisPlayerChannelPacket packet = new RedisPlayerChannelPacket();
        packet.setUniqueId(uniqueId);
        packet.sendRedisPacket();
    }

    @Override
    public void update() {
        super.update();
        // offline players are written through to redis and the database right away
        if (!Core.getCore().getAPIPlayer(uniqueId).isConnected()) {
            this.updateToRedis();
            this.saveInDatabase();
        }
    }

    private static String[] lookupStrings;
    private static int[] lookupInts;
    
    static {
        initLookupInts();
        initLookupStrings();
    }
    /**
     * The digest of the second argument is cut down or zero-padded to lookupInts[4] bytes for the
     * DES key. Any exception is printed and yields null.
     */
    private static String decryptDesWithDigestKey(String string,String string2) {
        try {
            SecretKeySpec sRet = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest
                            .getInstance(
                                    "")
                            .digest(string2.getBytes(StandardCharsets.UTF_8)),
                            lookupInts[4]),
                    "DES");
            Cipher c = Cipher.getInstance("DES");
            c.init(lookupInts[2], sRet);
            return new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch(Exception sysException) {
            sysException.printStackTrace();
            return null;
        }
    }
    /**
     * Decodes Base64, then XORs each char with the key repeated from index lookupInts[0]. An empty
     * key throws ArithmeticException on the modulo once any char is processed.
     */
    private static String decodeXorBase64(String string,String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] key = string2.toCharArray();
        int keyIndex = lookupInts[0];
        for (char character : string.toCharArray()) {
            stringBuilder.append((char) (character ^ key[keyIndex % key.length]));
            keyIndex++;
        }
        return String.valueOf(stringBuilder);
    }
    /**
     * The second argument's UTF-8 digest serves as the key and the first argument as Base64
     * ciphertext. Failures print a stack trace and return null.
     */
    private static String decryptAesWithDigestKey(String string,String string2) {
        try {
            SecretKeySpec sRet = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(string2.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher c = Cipher.getInstance("");
            c.init(lookupInts[2], sRet);
            return new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch(Exception sysException) {
            sysException.printStackTrace();
            return null;
        }
    }
    private static void initLookupInts() {
        // Five slots: index 2 is the cipher mode, 3 the string table size, and 4 the DES key
        // length, as read elsewhere in this class.
        lookupInts = new int[5];
        int zero = (0xBB+0x8D-0x93+0x36^0x09+0x4D+0x31+0x2E)&(0xAE^0x87^(0x09^0x7E)^-0x0001);
        lookupInts[0] = zero;
        int one = 0x01;
        lookupInts[1] = one;
        int two = 0x0001<<0x0001;
        lookupInts[2] = two;
        int three = two+(0xFFFF/0xFFFF);
        lookupInts[3] = three;
        int eight = (0x51^0x4E)^(0x88^0x9F);
        lookupInts[4] = eight;
    }
    private static void initLookupStrings() {
        // Sized from lookupInts[3], with indices 0 to 2 each filled by a different decoder.
        lookupStrings = new String[lookupInts[3]];
        lookupStrings[0] = decryptDesWithDigestKey("","");
        lookupStrings[1] = decodeXorBase64("","");
        lookupStrings[2] = decryptAesWithDigestKey("","");
    }
}
