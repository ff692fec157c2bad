/*
 * Tracks a player's level and experience by reading and writing the level, XP and global-point
 * fields of the player's database record, reached through the wrapped API player. Adding or
 * setting XP runs the level-up check. Once XP passes the requirement for the next level, that
 * check raises the level by one, clears XP, looks up the reward constant for the new level, gives
 * that reward and sends two chat messages. The XP requirement grows geometrically with the level.
 * The progress bar, messages and reward lookup are built from a static table of text fragments
 * that is filled when the class loads.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.galrevik.serverapi.enums.LevelRewards;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.reward.Reward;

/**
 * Lombok generates one constructor taking the API player, and equality and hashing based on that
 * player alone, since static fields are excluded.
 */
@AllArgsConstructor
@EqualsAndHashCode
public class Level {

    // Message fragments, decoded once when the class is loaded
    private static String[] strings;

    @Getter
    private final BukkitAPIPlayer apiPlayer;

    static {
        // Runs before any instance exists, so every table index used below is already filled; a
        // slot holds null if its decoder failed.
        initStringTable();
    }

    /**
     * Writes the level directly, without giving rewards or checking XP.
     */
    public void setLevel(int i) {
        apiPlayer.getHandle().getDatabasePlayer().setLevel(i);
    }

    /**
     * Raises XP and global points by the same amount. Global points are untouched by the level-up
     * check, and a negative amount is not floored at zero here, unlike removeXp.
     */
    public void addXp(int xp) {
        apiPlayer.getHandle().getDatabasePlayer().setXp(getCurrentXp() + xp);
        apiPlayer.getHandle().getDatabasePlayer().setGlobalPoints(apiPlayer.getHandle().getDatabasePlayer().getGlobalPoints() + xp);
        checkLevelUp();
    }

    public void removeXp(int xp) {
        // Clamps at zero: with 50 XP, removing 80 stores 0 rather than -30.
        if (getCurrentXp() - xp < 0) {
            setXp(0);
        } else {
            setXp(getCurrentXp() - xp);
        }
    }

    /**
     * A value above the requirement levels up at once and discards the surplus.
     */
    public void setXp(int i) {
        apiPlayer.getHandle().getDatabasePlayer().setXp(i);
        checkLevelUp();
    }

    public Integer getCurrentXp() {
        return apiPlayer.getHandle().getDatabasePlayer().getXp();
    }

    public Integer getCurrentLevel() {
        return apiPlayer.getHandle().getDatabasePlayer().getLevel();
    }

    public Integer getNeededXp() {
        // The cast truncates: at level 0, 300 × 1.095 = 328.5 gives 328; at level 9, 300 ×
        // 1.095^10 is roughly 743.
        return (int) (300.0 * Math.pow(1.095, (getCurrentLevel() + 1)));
    }

    public String getState() {
        // Both operands are cast to double to avoid integer division; 164 of 328 XP gives 0.5 × 10
        // = 5.0 filled segments.
        double state = (double) getCurrentXp() / (double) getNeededXp() *  0xa;
        StringBuilder builder;
        builder = new StringBuilder ();
        int i = "".length();
        // Builds a bar of ten segments, one filled segment per tenth of the needed XP
        while (i < 10) {
            // With state 5.7, the first five passes each subtract one and count as filled, and the
            // 0.7 left makes the last five unfilled.
            if (state < 1.0) {
                if (!String.valueOf(builder).endsWith(strings[7]) && !String.valueOf(builder).contains(strings[8])) {
                    builder.append(strings[9]);
                }
            } else {
                state -= 1.0;
                // Only the first filled segment adds this lead fragment, because after one pass
                // the builder already holds strings[11].
                if (String.valueOf(builder).isEmpty()) {
                    builder.append(strings[10]);
                }
            }
            // Appended on every pass, so the result always contains strings[11] ten times.
            builder.append(strings[11]);
            ++i;
        }
        return String.valueOf(builder);
    }

    private void checkLevelUp() {
        // Strictly greater: XP exactly equal to the requirement does not level up.
        if (getCurrentXp() <= getNeededXp()) return;

        setLevel(getCurrentLevel() + 1);
        // This re-enters the check, which returns at once with zero XP, so at most one level is
        // gained per call.
        setXp(0);

        LevelRewards levelRewards;
        // The constant name is strings[0] followed by the new level. valueOf throws
        // IllegalArgumentException when no constant matches, after the new level and XP are
        // already stored.
        levelRewards = LevelRewards.valueOf(String.valueOf(new StringBuilder().append(strings[0]).append(getCurrentLevel())));

        final Reward reward = levelRewards.getReward();
        reward.give(apiPlayer.getHandle());

        apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(strings[1]).append(apiPlayer.getRank("".length() != 0).getName()).append(strings[2]).append(apiPlayer.getDisplayName()).append(strings[3]).append(getCurrentLevel()).append(strings[4])));
        // The second message names the reward just given.
        apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(strings[5]).append(reward.getName()).append(strings[6])));

    }

    @Override
    public String toString() {
        return String.valueOf(new StringBuilder().append(strings[12]).append(getApiPlayer()).append(strings[13]));
    }

    /**
     * Hashes the secret, uses the whole digest as the key, Base64-decodes the input and decrypts
     * it to UTF-8. Any failure prints the stack trace and returns null.
     */
    private static String decryptDesWithDigest(String encryptedString, String secret) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same as decryptDesWithDigest, but keeps only the first 8 digest bytes, the DES key length.
     */
    private static String decryptDes(String encryptedString, String secret) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), 0x8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String encodedString, String key) {
        encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decodedString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = "".length();
        char[] stringChars = encodedString.toCharArray();
        int n = stringChars.length;
        int n2 = "".length();
        while (n2 < n) {
            char stringChar = stringChars[n2];
            // The key repeats: with a 3-character key, the fourth character is combined with key
            // character 0.
            decodedString.append((char)(stringChar ^ keyChars[i % keyChars.length]));
            ++i;
            ++n2;
            if ("   ".length() >= "  ".length()) continue;
            return null;
        }
        return String.valueOf(decodedString);
    }

    private static void initStringTable() {
        // Fourteen slots, matching indices 0 to 13 used above.
        strings = new String[14];
        Level.strings[0] = Level.decryptDes("", "");
        Level.strings[1] = Level.decryptDes("", "");
        Level.strings[2] = Level.decryptDes("", "");
        Level.strings[3] = Level.decryptDes("", "");
        Level.strings[4] = Level.decryptDes("", "");
        Level.strings[5] = Level.decryptDesWithDigest("", "");
        Level.strings[6] = Level.decodeXor("", "");
        Level.strings[7] = Level.decryptDesWithDigest("", "");
        Level.strings[8] = Level.decodeXor("", "");
        Level.strings[9] = Level.decryptDes("", "");
        Level.strings[10] = Level.decodeXor("", "");
        Level.strings[11] = Level.decodeXor("", "");
        Level.strings[12] = Level.decryptDesWithDigest("", "");
        Level.strings[13] = Level.decodeXor("", "");
    }

}
