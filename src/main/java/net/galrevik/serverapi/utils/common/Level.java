/*
 * Tracks a player's level and experience, which are kept on the database player reached through
 * apiPlayer.getHandle().getDatabasePlayer() rather than in this object. Each change made through
 * addXp, setXp or removeXp ends in checkLevelUp, which may raise the level, reset XP and hand out
 * a LevelRewards reward with two chat messages. getState turns progress towards the next level
 * into a ten-step text bar. All message and bar text comes from a static array that is filled once
 * when the class loads, using three decoding helpers.
 */
package net.galrevik.serverapi.utils.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import net.galrevik.serverapi.enums.LevelRewards;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.reward.Reward;

/**
 * Lombok builds a constructor that takes only apiPlayer, since it is the single final field;
 * notified starts as a new empty list for each instance.
 */
@RequiredArgsConstructor
@Data
public class Level {

    // Encoded texts, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Runs once at class load, so strings is filled before any instance method reads it.
        initStrings();
    }

    private final BukkitAPIPlayer apiPlayer;

    @Setter
    private List<Integer> notified = new ArrayList<>();

    /**
     * XP must be strictly greater than the threshold; reaching it exactly is not enough to level
     * up.
     */
    private void checkLevelUp() {
        if(getCurrentXp() <= getNeededXp()) return;

        setLevel(getCurrentLevel() + 1);
        // setXp calls checkLevelUp again, but 0 is never above the positive threshold, so this
        // returns at once; at most one level is gained per call and any extra XP is dropped.
        setXp(0);

        // Enum valueOf throws IllegalArgumentException when no constant has that name, which stops
        // the method before the reward is given or any message is sent.
        LevelRewards levelRewards = LevelRewards.valueOf(strings[0] + getCurrentLevel());
        Reward reward = levelRewards.getReward();

        reward.give(apiPlayer.getHandle());

        apiPlayer.sendMessage(apiPlayer.getPrefix()+ strings[1] + getCurrentLevel() + strings[2]);
        apiPlayer.sendMessage(apiPlayer.getPrefix()+ strings[3] +reward.getName()+ strings[4]);

    }

    /**
     * Gets reward.
     *
     * @param level the level
     * @return the reward
     */
    public LevelRewards getReward(int level) {
        return LevelRewards.valueOf(strings[5] + level);
    }

    /**
     * Gets needed xp.
     *
     * @return the needed xp
     */
    public Integer getNeededXp() {
        // Grows about 9.5% per level, cut down to an int: level 0 needs 200*1.095 = 219, and level
        // 1 needs 239.805, which becomes 239.
        return (int) (200 * Math.pow(1.095, getCurrentLevel()+1));
    }

    /**
     * Gets current xp.
     *
     * @return the current xp
     */
    public Integer getCurrentXp() {
        return this.apiPlayer.getHandle().getDatabasePlayer().getXp();
    }

    /**
     * Gets current level.
     *
     * @return the current level
     */
    public Integer getCurrentLevel() {
        return this.apiPlayer.getHandle().getDatabasePlayer().getLevel();
    }

    /**
     * Gets state.
     *
     * @return the state
     */
    public String getState() {
        // Scaled to tenths, so 109 of 219 XP gives 4.977; the first four passes take the else
        // branch, each removing 1, and the last six take the below-1 branch.
        double percent = (double)getCurrentXp() / (double)getNeededXp();
        percent *= 10;
        StringBuilder state = new StringBuilder();
        for(int i = 0; i < 10; i++) {
            if(percent < 1) {
                if(!state.toString().endsWith(strings[6]) && !state.toString().contains(strings[7])) {
                    state.append(strings[8]);
                }
            }else{
                percent--;

                if(state.toString().isEmpty()) {
                    state.append(strings[9]);
                }
            }
            state.append(strings[10]);
        }

        // If the finished bar lacks this marker, it is replaced by a fixed text.
        if(!state.toString().contains(strings[11])) {
            state = new StringBuilder(strings[12]);
        }

        return state.toString();
    }

    /**
     * Add xp.
     *
     * @param xp the xp
     */
    public void addXp(int xp) {
        // Global points rise by the same amount and are not reset on level up, so they keep a
        // running total.
        this.apiPlayer.getHandle().getDatabasePlayer().setXp(getCurrentXp() + xp);

        this.apiPlayer.getHandle().getDatabasePlayer().setGlobalPoints(this.apiPlayer.getHandle().getDatabasePlayer().getGlobalPoints() + xp);

        checkLevelUp();
    }
    /**
     * Remove xp.
     *
     * @param xp the xp
     */
    public void removeXp(int xp) {
        // Clamps at zero; both paths go through setXp, so the level check still runs.
        if((getCurrentXp() - xp) < 0) {
            setXp(0);
            return;
        }
        setXp((getCurrentXp()) - xp);
    }

    /**
     * Sets level.
     *
     * @param level the level
     */
    public void setLevel(int level) {
        this.apiPlayer.getHandle().getDatabasePlayer().setLevel(level);
    }


    /**
     * Sets xp.
     *
     * @param xp the xp
     */
    public void setXp(int xp) {
        this.apiPlayer.getHandle().getDatabasePlayer().setXp(xp);
        // Each XP write ends here, so no change to XP skips the level-up check.
        checkLevelUp();
    }

    @Override
    public String toString() {
        return strings[13] + getApiPlayer() + strings[14] + getNotified() + strings[15];
    }

    private static void initStrings() {
        strings = new String[16];
        strings[0] = decryptDes("", "");
        strings[1] = decryptWithCipher("", "");
        strings[2] = decryptWithCipher("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptXor("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptXor("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptDes("",
                "");
        strings[13] = decryptWithCipher("", "");
        strings[14] = decryptXor("", "");
        strings[15] = decryptWithCipher("", "");
    }

    /**
     * Hashes the key to get the cipher key, Base64-decodes the input, decrypts it and reads the
     * result as UTF-8; on any exception it prints the trace and returns null.
     */
    private static String decryptWithCipher(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest is cut to its first 8 bytes, the key length DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats: with a 3-character key, the fourth character uses key character 0
            // again.
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return decoded.toString();
    }
}
