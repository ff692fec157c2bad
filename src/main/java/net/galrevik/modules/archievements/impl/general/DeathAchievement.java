/*
 * Defines a death-count achievement with five tiers: each recorded death raises a stored counter,
 * and crossing the next tier's threshold levels the player up. Thresholds, rewards and XP are
 * fixed per tier in switch tables, and the display texts combine those thresholds with the live
 * count. Every label and document key is read from a static string table, which a static
 * initializer fills by decoding Base64 entries with XOR, DES or a digest-keyed cipher. The string
 * table has to be populated before any instance is built, because the constructor already reads
 * from it.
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

/**
 * Passes the name from slot 0 of the string table to the superclass, along with the
 * death-statistic type, the general group, the count 5 and a skull icon.
 */
public class DeathAchievement extends Achievement {
    public DeathAchievement() {
        super(strings[constants[0]], AchievementType.STATISTICS_DEATH, AchievementGroup.GENERAL, 5, XMaterial.SKELETON_SKULL);
    }

    @Override
    public String getDescription(int state) {
        // Places the threshold for the given tier between two fixed texts; an out-of-range tier
        // prints -1.
        return new StringBuilder().append(strings[constants[11]]).append(getNeededDeaths(state)).append(strings[constants[1]]).toString();
    }

    @Override
    public String getState(final BukkitAPIPlayer p) {
        // Shows the current count against the threshold of the tier after the player's current
        // one. At tier 5 this asks for tier 6, which also maps to 400, so a maxed player still
        // sees a target.
        return new StringBuilder().append(strings[constants[15]]).append(getDeaths(p)).append(strings[constants[16]]).append(getNeededDeaths(getCurrentState(p) + 1)).append(strings[constants[17]]).toString();
    }

    public void addDeaths(final BukkitAPIPlayer p) {
        // Deaths on a private server are not counted at all.
        if (Core.getInstance().getEnvironment() == Environment.PRIVATE_SERVER) {
            return;
        }
        // The level is read before the counter changes so that the threshold test below compares
        // against the tier the player had before this death.
        final int currentLevel = this.getCurrentState(p);
        final Document data = this.getAchievementData(p);
        data.append(strings[constants[2]], this.getDeaths(p) + 1);
        // The incremented value is written back under slot 1's key, and this happens before the
        // tier check, so the count keeps growing even once the final tier is reached.
        this.setData(p, data, false);
        if (currentLevel >= this.getStates()) {
            return;
        }
        // At most one level is gained per call; for example, at tier 1 the death that brings the
        // count to 100 meets getNeededDeaths(2) = 100 and triggers a single levelUp.
        if (this.getNeededDeaths(currentLevel + 1) <= this.getDeaths(p)) {
            this.levelUp(p);
        }
    }

    public int getDeaths(final BukkitAPIPlayer p) {
        // Reads the counter stored under the key in slot 2 of the string table.
        return CastUtils.getInteger(strings[constants[3]], this.getAchievementData(p));
    }

    /**
     * Tiers 1 to 4 step up by 50 each (50, 100, 150, 200), and tiers 5 and 6 share 400. Any other
     * input returns -1 as a sentinel.
     */
    public int getNeededDeaths(final int state) {
        switch (state) {
            case 1: {
                return 50;
            }
            case 2: {
                return 100;
            }
            case 3: {
                return 150;
            }
            case 4: {
                return 200;
            }
            case 5:
            case 6: {
                return 400;
            }
            default: {
                return -1;
            }
        }
    }

    @Override
    public Reward getReward(final int state) {
        // Coins and tokens alternate across tiers 1 to 4, tier 5 grants a timed rank, and every
        // other tier yields null.
        switch (state) {
            case 1: {
                return new CoinsReward(750);
            }
            case 2: {
                return new JoinMeTokensReward(1);
            }
            case 3: {
                return new CoinsReward(1500);
            }
            case 4: {
                return new JoinMeTokensReward(3);
            }
            case 5: {
                // The rank is named by slot 6 of the string table and lasts two days, which is
                // 172,800,000 ms.
                return new RankReward(strings[constants[14]], TimeUnit.DAYS.toMillis(2L));
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public Document createDefault() {
        final Document document = this.createDocument();
        // A fresh document starts its counter at 0, under the key in slot 3.
        document.append(strings[constants[10]], 0);
        return document;
    }

    @Override
    public int getXp(final int state) {
        // Tiers 4 and 5 both give 100 XP; anything outside 1 to 5 gives -1.
        switch (state) {
            case 1: {
                return 25;
            }
            case 2: {
                return 50;
            }
            case 3: {
                return 75;
            }
            case 4:
            case 5: {
                return 100;
            }
            default: {
                return -1;
            }
        }
    }

    static {
        // initConstants must run first, because initStrings takes both the array size and every
        // slot index from constants.
        initConstants();
        initStrings();
    }
    /**
     * An index table: most reads from the string table, and the loop start and cipher mode in the
     * decoders, go through it rather than through literal numbers.
     */
    private static int[] constants;
    /**
     * All ten slots, 0 to 9, are assigned in initStrings. The constants[20] value of 10 fixes the
     * array length.
     */
    private static String[] strings;

    private static void initConstants() {
        constants = new int[21];
        DeathAchievement.constants[0] = 0;
        DeathAchievement.constants[1] = 5;
        DeathAchievement.constants[2] = 1;
        DeathAchievement.constants[3] = 2;
        DeathAchievement.constants[4] = 50;
        DeathAchievement.constants[5] = 100;
        DeathAchievement.constants[6] = 150;
        DeathAchievement.constants[7] = 200;
        DeathAchievement.constants[8] = 400;
        DeathAchievement.constants[9] = -1;
        DeathAchievement.constants[10] = 3;
        DeathAchievement.constants[11] = 4;
        DeathAchievement.constants[12] = 750;
        DeathAchievement.constants[13] = 1500;
        DeathAchievement.constants[14] = 6;
        DeathAchievement.constants[15] = 7;
        DeathAchievement.constants[16] = 8;
        DeathAchievement.constants[17] = 9;
        DeathAchievement.constants[18] = 25;
        DeathAchievement.constants[19] = 75;
        DeathAchievement.constants[20] = 10;
    }

    // Fills the string table from its encoded entries.
    private static void initStrings() {
        // Each entry names the decoder used for it, so moving an entry between decoders changes
        // the text it produces.
        strings = new String[DeathAchievement.constants[20]];
        DeathAchievement.strings[DeathAchievement.constants[0]] = decryptCipher("", "");
        DeathAchievement.strings[DeathAchievement.constants[2]] = decryptCipher("", "");
        DeathAchievement.strings[DeathAchievement.constants[3]] = decryptXor("", "");
        DeathAchievement.strings[DeathAchievement.constants[10]] = decryptXor("", "");
        DeathAchievement.strings[DeathAchievement.constants[11]] = decryptCipher("", "");
        DeathAchievement.strings[DeathAchievement.constants[1]] = decryptDes("", "");
        DeathAchievement.strings[DeathAchievement.constants[14]] = decryptCipher("", "");
        DeathAchievement.strings[DeathAchievement.constants[15]] = decryptDes("", "");
        DeathAchievement.strings[DeathAchievement.constants[16]] = decryptXor("", "");
        DeathAchievement.strings[DeathAchievement.constants[17]] = decryptDes("", "");
    }

    private static String decryptDes(String strToDecrypt, String secret) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            final byte[] bytes = secret.getBytes(StandardCharsets.UTF_8);
            // The digest of the secret is cut to its first 8 bytes, the key length DES requires.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest.digest(bytes), DeathAchievement.constants[16]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // The mode value, constants[3] = 2, equals Cipher.DECRYPT_MODE.
            cipher.init(DeathAchievement.constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String strEncrypted, String secret) {
        // The input is Base64-decoded first and then read as UTF-8 text, so the XOR works on
        // chars, not raw bytes.
        strEncrypted = new String(Base64.getDecoder().decode(strEncrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] chars = secret.toCharArray();
        int index = DeathAchievement.constants[0];
        final char[] toCharArray;
        final int length = (toCharArray = strEncrypted.toCharArray()).length;
        for (int i = DeathAchievement.constants[0]; i < length; ++i) {
            final char charArray = toCharArray[i];
            // The secret is repeated cyclically: the index wraps modulo its length, so the key is
            // reused once the text is longer than it.
            builder.append((char)(charArray ^ chars[index % chars.length]));
            ++index;
        }
        return String.valueOf(builder);
    }

    private static String decryptCipher(String strToDecrypt, String secret) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            final byte[] bytes = secret.getBytes(StandardCharsets.UTF_8);
            // Unlike decryptDes, the whole digest is used as the key, so the key length follows
            // the digest algorithm's output size.
            final SecretKeySpec secretKey = new SecretKeySpec(digest.digest(bytes), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(DeathAchievement.constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are handled as in decryptDes: the trace is printed and null is returned.
            e.printStackTrace();
            return null;
        }
    }
}
