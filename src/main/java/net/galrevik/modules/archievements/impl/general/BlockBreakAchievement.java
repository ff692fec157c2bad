/*
 * Tracks how many blocks a player has broken and awards achievement states as fixed thresholds are
 * passed. addBlock stores the incremented count in the player's achievement document, then
 * compares it with getNeededBlocks for the next state and calls levelUp when it is reached. getXp,
 * getReward and getDescription map each state number to its XP, reward and text. Every text
 * constant comes from the static strings array, which loadStrings fills through three decoding
 * helpers before any instance exists.
 */
package net.galrevik.modules.archievements.impl.general;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.archievements.Achievement;
import net.galrevik.modules.archievements.AchievementGroup;
import net.galrevik.modules.archievements.AchievementType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.serverapi.utils.common.reward.impl.CoinsReward;
import net.galrevik.serverapi.utils.common.reward.impl.JoinMeTokensReward;
import net.galrevik.serverapi.utils.common.reward.impl.RankReward;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;

public class BlockBreakAchievement extends Achievement {

    // Encrypted string constants, decrypted once when the class is loaded
    private static String[] strings;

    static {
        loadStrings();
    }

    public BlockBreakAchievement() {
        super(strings[0], AchievementType.BLOCK_BREAK, AchievementGroup.GENERAL, 5, XMaterial.IRON_PICKAXE);
    }

    /**
     * Does nothing on a private server. The count is saved before the state check, so breaks still
     * count after the last state. For example, at state 1 with a stored count of 499, the new
     * count is 500, which meets getNeededBlocks(2) = 500, so levelUp runs. At most one level is
     * gained per call.
     */
    public void addBlock(BukkitAPIPlayer apiPlayer) {
        if (Core.getInstance().getEnvironment() == Environment.PRIVATE_SERVER) return;
        int currentState = this.getCurrentState(apiPlayer);
        Document data = this.getAchievementData(apiPlayer);
        data.append(strings[1], this.getBlocks(apiPlayer) + 1);
        this.setData(apiPlayer, data, false);
        // Past the final state there is no threshold to test, so the method stops here with the
        // count already saved.
        if (currentState >= this.getStates()) return;
        int neededBlocks = this.getNeededBlocks(currentState + 1);
        if (neededBlocks <= this.getBlocks(apiPlayer)) {
            this.levelUp(apiPlayer);
        }
    }

    public int getBlocks(BukkitAPIPlayer apiPlayer) {
        return CastUtils.getInteger(strings[2], this.getAchievementData(apiPlayer));
    }

    @Override
    public int getXp(int currentState) {
        // States 2 and 3 share 75 XP; any state outside 1 to 5 yields -1.
        switch (currentState) {
            case 1: return 40;
            case 2:
            case 3: return 75;
            case 4: return 100;
            case 5: return 125;
        }
        return -1;
    }

    /**
     * Cases 5 and 6 share 5000. getState asks for the current state plus one, so at state 5 it
     * looks up 6 and still shows 5000. Any other value gives -1.
     */
    public int getNeededBlocks(int currentState) {
        switch (currentState) {
            case 1: return 50;
            case 2: return 500;
            case 3: return 1000;
            case 4: return 2500;
            case 5:
            case 6: return 5000;
        }
        return -1;
    }

    @Override
    public Reward getReward(int currentState) {
        // States outside 1 to 5 give null, so callers receive no reward for them.
        switch (currentState) {
            case 1: return new CoinsReward(750);
            case 2: return new JoinMeTokensReward(1);
            case 3: return new CoinsReward(1500);
            case 4: return new JoinMeTokensReward(5);
            // The rank lasts two days, which is 172,800,000 milliseconds.
            case 5: return new RankReward(strings[6], TimeUnit.DAYS.toMillis(2));
        }
        return null;
    }

    @Override
    public String getDescription(int currentState) {
        return strings[4] + this.getNeededBlocks(currentState) + strings[5];
    }

    @Override
    public String getState(BukkitAPIPlayer apiPlayer) {
        // Shows the stored count against the threshold of the next state, not the current one.
        return strings[7] + this.getBlocks(apiPlayer) + strings[8] + this.getNeededBlocks(this.getCurrentState(apiPlayer) + 1) + strings[9];
    }

    @Override
    public Document createDefault() {
        // Starts each player at zero blocks under the strings[3] key.
        var document = this.createDocument();
        document.append(strings[3], 0);
        return document;
    }

    private static void loadStrings() {
        // Sized for exactly ten entries, matching indices 0 to 9 used above.
        strings = new String[10];
        strings[0] = xorDecrypt("", "");
        strings[1] = xorDecrypt("", "");
        strings[2] = desDecrypt("", "");
        strings[3] = xorDecrypt("", "");
        strings[4] = digestKeyDecrypt("", "");
        strings[5] = xorDecrypt("", "");
        strings[6] = xorDecrypt("", "");
        strings[7] = desDecrypt("", "");
        strings[8] = xorDecrypt("", "");
        strings[9] = xorDecrypt("", "");
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the same
     * position, wrapping around the key. A five-character text with a two-character key uses key
     * positions 0, 1, 0, 1, 0.
     */
    private static String xorDecrypt(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * On any failure it prints the stack trace and returns null, which then lands in the strings
     * array.
     */
    private static String digestKeyDecrypt(String encoded, String key) {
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

    private static String desDecrypt(String encoded, String key) {
        try {
            // The digest is cut to its first 8 bytes because a DES key is 8 bytes long.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Like the other cipher helper, a failure yields null instead of throwing, so class
            // loading still finishes.
            exception.printStackTrace();
            return null;
        }
    }

}
