/*
 * Keeps a PunishmentPlayer for one player UUID in a Redis-backed model whose identifier is the
 * UUID's string form, and links it to the database through the core's punishment player adapter.
 * Loads and saves both use a string finder built from that identifier. Each change sends a packet
 * carrying the UUID, and update writes to the database only for offline players. The strings
 * passed to the parent and the finders are decrypted in the static block, which must finish before
 * any instance exists.
 */
package net.galrevik.modules.punishment.model;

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
import net.galrevik.serverapi.channel.packets.impl.redis.RedisPunishmentPlayerChannelPacket;

public class RedisPunishmentPlayer extends RedisModel<PunishmentPlayer> {

    private static String[] stringConstants;
    private final UUID uniqueId;
    /**
     * After initInts this holds {0, 1, 2, 3, 8}, and slot 2 also serves as the cipher mode.
     */
    private static int[] intConstants;

    public RedisPunishmentPlayer(UUID uniqueId) {
        // intConstants[0] is 0, so the parent receives the first decrypted string.
        super(stringConstants[intConstants[0]], uniqueId.toString());
        this.uniqueId = uniqueId;
    }

    @Override
    public PunishmentPlayer getEmptyDocumentCommon() {
        return new PunishmentPlayer();
    }

    @Override
    public PunishmentPlayer getFromDatabase() {
        // Matches on the string at index 2, while saveInDatabase matches on the one at index 1.
        return Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().getModel(Finder.stringFinder(stringConstants[intConstants[2]], this.getIdentifier()));
    }

    @Override
    public void saveInDatabase() {
        PunishmentPlayer punishmentPlayer = this.getDocumentObject();
        if (isNull(punishmentPlayer)) {
            return;
        }
        // intConstants[0] is 0, so the third argument is false.
        Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().updateModel(Finder.stringFinder(stringConstants[intConstants[1]], this.getIdentifier()), punishmentPlayer, intConstants[0] != 0);
    }

    @Override
    public void updatePacket() {
        RedisPunishmentPlayerChannelPacket packet = new RedisPunishmentPlayerChannelPacket();
        packet.setUniqueId(uniqueId);
        packet.sendRedisPacket();
    }

    @Override
    public void update() {
        super.update();
        // Persist to the database only while the player is not connected
        if ((isZero(Core.getInstance().getAPIPlayer(uniqueId).isConnected() ? intConstants[1] : intConstants[0]))) {
            this.saveInDatabase();
        }
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static void initInts() {
        intConstants = new int[5];
        // 0x2F^0x3A and 0x3F^0x2A are both 0x15, so this is 0x15 & ~0x15 = 0.
        intConstants[0] = (0x2F ^ 0x3A) & ~(0x3F ^ 0x2A);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x22 ^ 0x2A;
    }

    private static void initStrings() {
        // intConstants[3] is 3, so the array holds three strings.
        stringConstants = new String[intConstants[3]];
        stringConstants[intConstants[0]] = decryptDes("EUHYEl+OmAivxdxjM8XWi6B3g1dRiERP", "dmfik");
        stringConstants[intConstants[1]] = decryptBlowfish("azG0mD7+YBrRDxqlkh4Wow==", "QCnds");
        stringConstants[intConstants[2]] = decryptBlowfish("tkrZv7VcSMlqhpfZ+2UggQ==", "ObhFr");
    }

    private static String decryptBlowfish(final String encoded, final String key) {
        try {
            // Blowfish uses the full 16-byte MD5 digest of the key string as its key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Mode 2 is Cipher.DECRYPT_MODE. Any failure prints the stack trace and returns null.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String encoded, final String key) {
        try {
            // DES takes 8 key bytes, so the digest is cut to intConstants[4], which is 8.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // initInts must run first, because initStrings and both decrypt helpers index into
        // intConstants.
        initInts();
        initStrings();
    }
}
