/*
 * Keeps a player's saved inventory as a Redis-cached model keyed by the player's UUID string, and
 * loads from and writes back to the database through the saved-inventory adapter. The model name
 * and the two adapter lookup keys are decrypted once when the class is initialized. This happens
 * before any constructor passes the model name to the parent. The database write happens only when
 * the player is offline, and updatePacket broadcasts a channel packet carrying just the UUID.
 */
package net.galrevik.gameapi.inventory;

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
import net.galrevik.serverapi.channel.packets.impl.redis.RedisSavedInventoryChannelPacket;

public class RedisSavedInventory extends RedisModel<SavedInventory> {

    private final UUID uniqueId;

    public RedisSavedInventory(UUID uuid) {
        // modelName is static and set by the static initializer, which runs before the first
        // constructor call, so it is already decrypted here.
        super(modelName, uuid.toString());
        this.uniqueId = uuid;
    }

    @Override
    public void saveInDatabase() {
        SavedInventory savedInventory = this.getDocumentObject();
        // With no cached document there is nothing to persist, so the method returns without
        // touching the database.
        if(isNull(savedInventory)) return;
        // Saves under saveFinderKey while getFromDatabase looks up by loadFinderKey; both match
        // against the UUID string.
        Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().updateModel(Finder.stringFinder(saveFinderKey, getIdentifier()), savedInventory, false);
    }

    @Override
    public SavedInventory getEmptyDocumentCommon() {
        return SavedInventory.getEmpty();
    }

    @Override
    public SavedInventory getFromDatabase() {
        return Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().getModel(Finder.stringFinder(loadFinderKey, getIdentifier()));
    }

    @Override
    public void update() {
        // Runs before the connection check, so the parent's update happens whether or not the
        // player is online.
        super.update();
        // persist only once the player is no longer connected
        if(!Core.getInstance().getAPIPlayer(uniqueId).isConnected()) {
            saveInDatabase();
        }
    }

    @Override
    public void updatePacket() {
        RedisSavedInventoryChannelPacket packet = new RedisSavedInventoryChannelPacket();
        packet.setUniqueId(uniqueId);
        packet.sendRedisPacket();
    }
    private static String modelName;

    private static String saveFinderKey;

    private static String loadFinderKey;

    private static int[] constants;

    static {
        // Must run first, because both decrypt methods read constants[2] and decryptDes reads
        // constants[4], which would otherwise still be null.
        initConstants();
        initStrings();
    }

    // constants[0] evaluates to 0, constants[2] is the decrypt mode, constants[4] the DES key length
    private static void initConstants() {
        constants = new int[5];
        constants[0] = (74 + 108 - 113 + 109 ^ 6 + 124 - 31 + 90) & (6 ^ 0x42 ^ (0x54 ^ 0x1f) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 8 ^ 0;
    }

    // decrypts the stored string values at class load
    private static void initStrings() {
        modelName = decryptBlowfish("UoXNxire37yoI42ht/tsuQ==", "hzzuW");
        saveFinderKey = decryptBlowfish("HjUpGv72Z7i4/u7zphdQ5A==", "cnACe");
        loadFinderKey = decryptDes("/cizhytSjJY5/4edMFWd9A==", "THVJH");
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }
    private static String decryptBlowfish(final String encrypted, final String cipherKey) {
        try {
            final Cipher cipher = Cipher.getInstance("Blowfish");
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            // An MD5 digest is always 16 bytes, so a passphrase of any length gives a 128-bit
            // Blowfish key.
            final byte[] keyBytes = md5.digest(cipherKey.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "Blowfish");
            cipher.init(constants[2], key);
            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String encrypted, final String cipherKey) {
        try {
            final Cipher cipher = Cipher.getInstance("DES");
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Cuts the 16-byte digest to its first 8 bytes, the key length DES accepts.
            final byte[] keyBytes = Arrays.copyOf(md5.digest(cipherKey.getBytes(StandardCharsets.UTF_8)), constants[4]);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            cipher.init(constants[2], key);
            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
