/*
 * Tracks how many blocks a player has placed toward a general achievement with tiers 1 to 5, and
 * maps each tier to a block threshold, an XP amount and a reward. A static initializer fills an
 * int table first and then a string table produced by three decoding helpers. Every other member
 * reads its numbers and document keys through those two arrays, so the int table must exist before
 * the string table is built. addBlock raises the stored count in the player's achievement
 * document, saves it, and levels the player up once the next tier's threshold is reached.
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

public class BlockPlaceAchievement extends Achievement {

    /**
     * Ten slots, each assigned once in initLookupStrings; a slot holds null if its decoding helper
     * failed.
     */
    private static String[] lookupStrings;
    /**
     * 23 values; index 0x16 (10) sets the size of lookupStrings.
     */
    private static int[] intConstants;

    public BlockPlaceAchievement() {
        // Passes the name from lookupStrings[0], intConstants[1] = 5 and a sandstone icon to the
        // parent.
        super(lookupStrings[intConstants[0x0]], AchievementType.BLOCK_PLACE, AchievementGroup.GENERAL, intConstants[0x1], XMaterial.SANDSTONE);
    }

    @Override
    public Reward getReward(int state) {
        // State 1 gives 750 coins, 2 gives 1 token, 3 gives 1500 coins, 4 gives 5 tokens, and 5
        // gives the rank in lookupStrings[6] for two days, in milliseconds.
        switch (state) {
            case 1: {
                return new CoinsReward(intConstants[0x10]);
            }
            case 2: {
                return new JoinMeTokensReward(intConstants[0x2]);
            }
            case 3: {
                return new CoinsReward(intConstants[0x11]);
            }
            case 4: {
                return new JoinMeTokensReward(intConstants[0x1]);
            }
            case 5: {
                return new RankReward(lookupStrings[intConstants[0x12]],
                        TimeUnit.DAYS.toMillis(2L));
            }
        }
        // Any state outside 1 to 5 has no reward.
        return null;
    }

    @Override
    public int getXp(int state) {
        // XP per state is 25, 50, 50, 75 and 100.
        switch (state) {
            case 1: {
                return intConstants[0xA];
            }
            case 2: {
                return intConstants[0xB];
            }
            case 3: {
                return intConstants[0xB];
            }
            case 4: {
                return intConstants[0xC];
            }
            case 5: {
                return intConstants[0xD];
            }
        }
        // Any other state yields -1.
        return intConstants[0x9];
    }

    public int getNeededBlocks(int state) {
        // Thresholds are 200, 2500, 5000, 10000 and 25000. State 6 repeats 25000, so
        // getNeededBlocks(state + 1) for a player at state 5 still returns a count instead of -1.
        switch (state) {
            case 1: {
                return intConstants[0x4];
            }
            case 2: {
                return intConstants[0x5];
            }
            case 3: {
                return intConstants[0x6];
            }
            case 4: {
                return intConstants[0x7];
            }
            case 5: {
                return intConstants[0x8];
            }
            case 6: {
                return intConstants[0x8];
            }
        }
        // Any other state yields -1.
        return intConstants[0x9];
    }

    public void addBlock(BukkitAPIPlayer player) {
        // Environment values are compared by reference, and no block is counted on a private
        // server.
        if (isSameReference(Core.getInstance().getEnvironment(), Environment.PRIVATE_SERVER)) {
            return;
        }
        // The state is read before the write, so the level check below uses the tier held before
        // this block.
        int state = getCurrentState(player);
        Document document = getAchievementData(player);
        // Stores the previous count plus one (intConstants[2]).
        document.append(lookupStrings[intConstants[0x2]], this.getBlocks(player) + intConstants[0x2]);
        // The flag is false, because 0 != 0.
        this.setData(player, document, intConstants[0x0] != 0);
        // Levels up only below the final state. Example: at state 2 with the count now 5000,
        // getNeededBlocks(3) = 5000 and 5000 <= 5000, so levelUp runs.
        if (!isAtLeast(state, this.getStates())) {
            if (isAtMost(this.getNeededBlocks(state + intConstants[0x2]), this.getBlocks(player))) {
                this.levelUp(player);
            }
        }
    }

    public int getBlocks(BukkitAPIPlayer player) {
        // Reads the counter from the player's achievement document through CastUtils.
        return CastUtils.getInteger(lookupStrings[intConstants[0x3]], this.getAchievementData(player));
    }

    @Override
    public String getState(BukkitAPIPlayer player) {
        // Builds text of the form prefix, current count, separator, next tier's threshold, suffix.
        return String.valueOf(new StringBuilder()
                .append(lookupStrings[intConstants[0x13]]).append(this.getBlocks(player)).append(lookupStrings[intConstants[0x14]]).append(this.getNeededBlocks(this.getCurrentState(player) + intConstants[0x2])).append(lookupStrings[intConstants[0x15]]));
    }

    @Override
    public Document createDefault() {
        Document document = this.createDocument();
        // Seeds the new document's counter field with 0.
        document.append(lookupStrings[intConstants[0xE]], intConstants[0x0]);
        return document;
    }

    @Override
    public String getDescription(int state) {
        // Puts the threshold for the given state between two text pieces.
        return String.valueOf(new StringBuilder()
                .append(lookupStrings[intConstants[0xF]]).append(this.getNeededBlocks(state)).append(lookupStrings[intConstants[0x1]]));
    }

    /**
     * These comparison wrappers stand in for inline operators in addBlock and xorDecode.
     */
    private static boolean isAtLeast(int n, int n2) {
        return n >= n2;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static boolean isSameReference(Object o, Object o2) {
        return o == o2;
    }

    private static boolean isAtMost(int n, int n2) {
        return n <= n2;
    }

    // Decrypts Base64 input with a key taken from the digest of the given key string.
    private static String decryptWithHashedKey(String encryptedBase64, String key) {
        try {
            // The digest output is used directly as the key bytes, so the key length equals the
            // digest length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(intConstants[0x3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder()
                    .decode(encryptedBase64.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, and that null ends
            // up in the lookupStrings slot.
            e.printStackTrace();
            return null;
        }
    }

    // Decodes Base64, then XORs each char with the repeating key.
    private static String xorDecode(String base64, String key) {
        // The decoded bytes are read as UTF-8 first, so the XOR works on chars, not on raw bytes.
        base64 = new String(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = intConstants[0];
        char[] charArray = base64.toCharArray();
        int length = charArray.length;
        int j = intConstants[0];
        while (isLessThan(j, length)) {
            char ch = charArray[j];
            // i and j advance together, and i % keyChars.length repeats the key. With a 3-char
            // key, the fourth char uses keyChars[0].
            result.append((char) (ch ^ keyChars[i % keyChars.length]));
            ++i;
            ++j;
            if (-" ".length() > 0) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    private static String decryptDesWithKeyHash(String encryptedNBase64, String Key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digestOfPassword = messageDigest.digest(Key.getBytes(StandardCharsets.UTF_8));
            // Copies the first 8 bytes of the digest (intConstants[0x14]), the key size DES
            // expects.
            byte[] tdesKey = Arrays.copyOf(digestOfPassword, intConstants[0x14]);
            SecretKeySpec keySpec = new SecretKeySpec(tdesKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is 2, which selects decrypt mode.
            cipher.init(intConstants[0x3], keySpec);
            byte[] encryptedIn = Base64.getDecoder().decode(encryptedNBase64.getBytes(StandardCharsets.UTF_8));
            byte[] result = (cipher).doFinal(encryptedIn);

            // The plaintext bytes are read as UTF-8.
            String decryptedString = new String(result, StandardCharsets.UTF_8);
            return decryptedString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntConstants() {
        intConstants = new int[23];
        intConstants[0x0] = 0;
        intConstants[0x1] = 5;
        intConstants[0x2] = 1;
        // Evaluates to 2.
        intConstants[0x3] = "  ".length();
        intConstants[0x4] = 200;
        intConstants[0x5] = 2500;
        intConstants[0x6] = 5000;
        intConstants[0x7] = 10000;
        intConstants[0x8] = 25000;
        intConstants[0x9] = -1;
        intConstants[0xA] = 25;
        intConstants[0xB] = 50;
        intConstants[0xC] = 75;
        intConstants[0xD] = 100;
        // Evaluates to 3.
        intConstants[0xE] = "   ".length();
        intConstants[0xF] = 4;
        intConstants[0x10] = 750;
        intConstants[0x11] = 1500;
        intConstants[0x12] = 6;
        intConstants[0x13] = 7;
        intConstants[0x14] = 8;
        intConstants[0x15] = 9;
        intConstants[0x16] = 10;
    }

    private static void initLookupStrings() {
        // Uses intConstants[0x16] = 10 slots, which is why initIntConstants must run first.
        lookupStrings = new String[intConstants[0x16]];
        lookupStrings[intConstants[0x0]] = decryptWithHashedKey("", "");
        lookupStrings[intConstants[0x2]] = xorDecode("", "");
        lookupStrings[intConstants[0x3]] = xorDecode("", "");
        lookupStrings[intConstants[0xE]] = decryptDesWithKeyHash("", "");
        lookupStrings[intConstants[0xF]] = xorDecode("", "");
        lookupStrings[intConstants[0x1]] = xorDecode("", "");
        lookupStrings[intConstants[0x12]] = decryptWithHashedKey("", "");
        lookupStrings[intConstants[0x13]] = decryptDesWithKeyHash("", "");
        lookupStrings[intConstants[0x14]] = decryptWithHashedKey("", "");
        lookupStrings[intConstants[0x15]] = xorDecode("", "");
    }

    static {
        // The order is required, because the string table's indexes and size come from
        // intConstants.
        initIntConstants();
        initLookupStrings();
    }
}
