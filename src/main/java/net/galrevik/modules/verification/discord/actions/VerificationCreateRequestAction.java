/*
 * Handles a player's Discord verification request. A player who is already verified, or whose
 * delayed task reports blocked, gets one message and nothing else happens. Otherwise the code
 * starts a delayed task, builds a numeric code, and sends the player three messages with an invite
 * URL and the code. It then stores the code mapped to the player's UUID in Redis with an expiry.
 * All texts and keys come from the static table that the three decoding helpers fill.
 */
package net.galrevik.modules.verification.discord.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.manager.Invite;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.RandomUtils;

@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public class VerificationCreateRequestAction implements IModuleAction {

    // Message texts and keys, stored encrypted and decrypted once on class load
    private static final String[] STRINGS = new String[11];

    static {
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptCipher("", "");
        STRINGS[2] = decryptDes("", "");
        STRINGS[3] = decryptCipher("", "");
        STRINGS[4] = decryptDes("", "");
        STRINGS[5] = decryptXor("", "");
        STRINGS[6] = decryptXor("", "");
        STRINGS[7] = decryptDes("", "");
        STRINGS[8] = decryptXor("", "");
        STRINGS[9] = decryptXor("", "");
        STRINGS[10] = decryptCipher("", "");
    }

    /**
     * The only state of the action, set through the Lombok required-args constructor and read on
     * every call to perform.
     */
    public final APIPlayer apiPlayer;

    /**
     * Lombok's equals calls canEqual on the other object, so any instance of this class or a
     * subclass passes this side of the check.
     */
    public boolean canEqual(Object other) {
        return other instanceof VerificationCreateRequestAction;
    }

    @Override
    public void perform() {
        if (this.apiPlayer.getVerification(VerificationType.DISCORD).hasVerification()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getName() + STRINGS[0]);
            return;
        }

        if (this.apiPlayer.getDelayedActionTask(STRINGS[1]).isBlocked()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getName() + STRINGS[2]);
            return;
        }

        // Uses 5 * 60 * 20 = 6000 as the duration. The blocked check above looks the task up by
        // STRINGS[1] and this one by STRINGS[3], so the check only sees this use when both decode
        // to the same name.
        this.apiPlayer.getDelayedActionTask(STRINGS[3]).use(5 * 60 * 20L);
        // The five random characters must parse as an int, or a NumberFormatException ends perform
        // after the task was already used. Leading zeros vanish, so "01234" becomes 1234 in both
        // the message and the Redis key.
        int code = Integer.parseInt(RandomUtils.randomString(STRINGS[4], 5));
        Invite globalInvite = DiscordModule.getInstance().getInviteManager().getInviteByName(STRINGS[5]);

        this.apiPlayer.sendMessage(this.apiPlayer.getName() + STRINGS[6]);
        this.apiPlayer.sendMessage(this.apiPlayer.getName() + STRINGS[7] + globalInvite.getUrl());
        this.apiPlayer.sendMessage(this.apiPlayer.getName() + STRINGS[8] + code);

        RedisConnection redisConnection = CloudBasedCore.getInstance().getRedisPoolConnection().getRedisConnection();
        // The Redis write comes only after all three messages have been sent.
        redisConnection.set(STRINGS[9] + code, this.apiPlayer.getUniqueId().toString());
        // Redis EXPIRE counts seconds. It acts on the key written above only when STRINGS[9] and
        // STRINGS[10] decode to the same prefix.
        redisConnection.expire(STRINGS[10] + code, 60);
    }

    // Base64 text decrypted with DES, key derived from a digest of the given key
    private static String decryptDes(String obj, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure prints the trace and leaves null in the table, and concatenation then
            // shows it as "null".
            e.printStackTrace();
            return null;
        }
    }

    // Base64 text decrypted with a block cipher, key is the digest of the given key
    private static String decryptCipher(String obj, String key) {
        try {
            // The whole digest becomes the key, so its length must suit the chosen cipher.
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

    // Base64 text XOR-ed character by character with the repeating key
    private static String decryptXor(String obj, String key) {
        // Has no exception handling, so a bad Base64 string throws during class initialisation.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (char c : obj.toCharArray()) {
            // The key repeats by index modulo its length; a two-char key "ab" on three chars uses
            // a, b, a.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

}
