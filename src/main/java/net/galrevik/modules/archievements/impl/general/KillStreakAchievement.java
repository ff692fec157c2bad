/*
 * Defines a kill-streak statistics achievement. addKillStreak compares a count stored in the
 * player's achievement document with the live game kill streak, stores an incremented value, and
 * levels the player up once the threshold that getNeededKillStreak gives for the next state is
 * reached. getState and getDescription build display text around those thresholds, while getXp and
 * getReward map states 1 to 3 to fixed amounts. Every constant comes from two static arrays filled
 * in the static initializer, with the numbers filled first because the string table's size, its
 * indices and its decoding all read them.
 */
package net.galrevik.modules.archievements.impl.general;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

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
import net.galrevik.xversions.XMaterial;

import org.bson.Document;

public class KillStreakAchievement extends Achievement {

    // Integer constants looked up by index throughout the class
    private static int[] numbers;
    // Decoded string constants (names, document keys and display texts)
    private static String[] strings;
    static {
        // Must run before initStrings, which sizes the string array with numbers[17] (9), picks
        // every slot through numbers and decodes with numbers[0], numbers[3] and numbers[13].
        KillStreakAchievement.initNumbers();
        KillStreakAchievement.initStrings();
    }

    public KillStreakAchievement() {
        // Passes the string at index 0, the kill-streak statistics type, the general group, the
        // value 3 from numbers[1] and a diamond axe material to the base class.
        super(KillStreakAchievement.strings[KillStreakAchievement.numbers[0]], AchievementType.STATISTICS_KILL_STREAK,
                AchievementGroup.GENERAL, KillStreakAchievement.numbers[1], XMaterial.DIAMOND_AXE);
    }

    /**
     * Base64-decodes the input and decrypts it with DES, using a key derived from the digest of
     * the second argument; prints the stack trace and returns null if any step throws.
     */
    private static String decryptDes15(String string, final String string2) {
        try {
            // The digest is cut to 8 bytes (numbers[13]) because a DES key is 8 bytes long.
            final byte[] copy = Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)),
                    KillStreakAchievement.numbers[13]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(copy, "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(KillStreakAchievement.numbers[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing on private servers, or when the stored count is already at least the game's
     * current kill streak.
     */
    public void addKillStreak(final BukkitAPIPlayer bukkitAPIPlayer) {
        if (Core.getInstance().getEnvironment() == Environment.PRIVATE_SERVER) {
            return;
        }
        // The state is read before the document is written, so the level-up check below compares
        // against the state the player had on entry.
        final int currentState = this.getCurrentState(bukkitAPIPlayer);
        if (this.getKillStreak(bukkitAPIPlayer) >= bukkitAPIPlayer.getGamePlayer().getKillStreak()) {
            return;
        }
        final Document achievementData = this.getAchievementData(bukkitAPIPlayer);
        // Stores the previous stored value plus 1 (numbers[2]) under the key at index 1, rather
        // than copying the game's streak.
        achievementData.append(KillStreakAchievement.strings[KillStreakAchievement.numbers[2]], this.getKillStreak(bukkitAPIPlayer) + KillStreakAchievement.numbers[2]);
        // numbers[0] is 0, so the last argument passed to setData is false.
        this.setData(bukkitAPIPlayer, achievementData, KillStreakAchievement.numbers[0] != 0);
        // Stops once the player is at or beyond the last state, so getNeededKillStreak is never
        // asked for a state past getStates.
        if (currentState >= this.getStates()) {
            return;
        }
        // Example: with current state 0, the next threshold is getNeededKillStreak(1) = 5, so
        // levelUp runs once getKillStreak reports 5 or more.
        if (this.getNeededKillStreak(currentState + KillStreakAchievement.numbers[2]) <= this.getKillStreak(bukkitAPIPlayer)) {
            this.levelUp(bukkitAPIPlayer);
        }
    }

    /**
     * The lengths of strings of spaces give 3, 1 and 2 for indices 1 to 3, and negating a
     * one-character length gives -1 for index 7.
     */
    private static void initNumbers() {
        (numbers = new int[18])[0] = 0;
        KillStreakAchievement.numbers[1] = "   ".length();
        KillStreakAchievement.numbers[2] = " ".length();
        KillStreakAchievement.numbers[3] = "  ".length();
        KillStreakAchievement.numbers[4] = 5;
        KillStreakAchievement.numbers[5] = 10;
        KillStreakAchievement.numbers[6] = 20;
        KillStreakAchievement.numbers[7] = -" ".length();
        KillStreakAchievement.numbers[8] = 4;
        KillStreakAchievement.numbers[9] = 750;
        KillStreakAchievement.numbers[10] = 1500;
        KillStreakAchievement.numbers[11] = 6;
        KillStreakAchievement.numbers[12] = 7;
        KillStreakAchievement.numbers[13] = 8;
        KillStreakAchievement.numbers[14] = 15;
        KillStreakAchievement.numbers[15] = 25;
        KillStreakAchievement.numbers[16] = 50;
        KillStreakAchievement.numbers[17] = 9;
    }

    @Override
    public Document createDefault() {
        final Document achievementData = this.createDocument();
        // Seeds the new document with 0 (numbers[0]) under the key at index 3.
        achievementData.append(KillStreakAchievement.strings[KillStreakAchievement.numbers[1]], KillStreakAchievement.numbers[0]);
        return achievementData;
    }

    @Override
    public int getXp(final int n) {
        // Returns 15, 25 and 50 XP for states 1, 2 and 3, and -1 for any other state.
        switch (n) {
            case 1: {
                return KillStreakAchievement.numbers[14];
            }
            case 2: {
                return KillStreakAchievement.numbers[15];
            }
            case 3: {
                return KillStreakAchievement.numbers[16];
            }
            default: {
                return KillStreakAchievement.numbers[7];
            }
        }
    }

    @Override
    public Reward getReward(final int n) {
        // State 1 gives 750 coins, state 2 gives one JoinMe token and state 3 gives 1500 coins;
        // any other state gives null, so callers must handle a missing reward.
        switch (n) {
            case 1: {
                return new CoinsReward(KillStreakAchievement.numbers[9]);
            }
            case 2: {
                return new JoinMeTokensReward(KillStreakAchievement.numbers[2]);
            }
            case 3: {
                return new CoinsReward(KillStreakAchievement.numbers[10]);
            }
            default: {
                return null;
            }
        }
    }

    public int getKillStreak(final BukkitAPIPlayer bukkitAPIPlayer) {
        // Reads the integer stored under the key at index 2 of the player's achievement document.
        return CastUtils.getInteger(KillStreakAchievement.strings[KillStreakAchievement.numbers[3]], this.getAchievementData(bukkitAPIPlayer));
    }

    /**
     * Like decryptDes15, but uses the full digest as the key and takes the key and cipher
     * algorithm names from its arguments; returns null on any exception.
     */
    private static String decryptWithDigestKey(String string, final String string2) {
        try {
            final byte[] digest = MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec secretKeySpec = new SecretKeySpec(digest, "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(KillStreakAchievement.numbers[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        (strings = new String[KillStreakAchievement.numbers[17]])[KillStreakAchievement.numbers[0]] = xorDecode("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[2]] = decryptWithDigestKey("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[3]] = xorDecode("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[1]] = decryptDes15("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[8]] = decryptWithDigestKey("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[4]] = xorDecode("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[11]] = xorDecode("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[12]] = decryptWithDigestKey("", "");
        KillStreakAchievement.strings[KillStreakAchievement.numbers[13]] = decryptDes15("", "");
    }

    @Override
    public String getState(final BukkitAPIPlayer bukkitAPIPlayer) {
        // Joins the texts at indices 6, 7 and 8 around the stored count and the next state's
        // threshold; for example, at state 1 the threshold shown is getNeededKillStreak(2) = 10.
        return KillStreakAchievement.strings[KillStreakAchievement.numbers[11]] + this.getKillStreak(bukkitAPIPlayer) + KillStreakAchievement.strings[KillStreakAchievement.numbers[12]]
                + this.getNeededKillStreak(this.getCurrentState(bukkitAPIPlayer) + KillStreakAchievement.numbers[2])
                + KillStreakAchievement.strings[KillStreakAchievement.numbers[13]];
    }

    @Override
    public String getDescription(final int n) {
        // Puts the threshold for state n between the texts at indices 4 and 5; for example, n = 3
        // inserts 20.
        return KillStreakAchievement.strings[KillStreakAchievement.numbers[8]] + this.getNeededKillStreak(n) + KillStreakAchievement.strings[KillStreakAchievement.numbers[4]];
    }

    /**
     * Loop condition used by xorDecode: true while the index is below the length.
     */
    private static boolean isTrue3(final int n, final int n2) {
        return n < n2;
    }

    /**
     * Kill streak required to reach state n: 5, 10, then 20 for both states 3 and 4; any other n
     * gives -1.
     */
    public int getNeededKillStreak(final int n) {
        switch (n) {
            case 1: {
                return KillStreakAchievement.numbers[4];
            }
            case 2: {
                return KillStreakAchievement.numbers[5];
            }
            case 3:
            case 4: {
                return KillStreakAchievement.numbers[6];
            }
            default: {
                return KillStreakAchievement.numbers[7];
            }
        }
    }

    // Base64-decodes the input and XORs it character by character with the repeating key
    private static String xorDecode(String string, final String s) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int n = KillStreakAchievement.numbers[0];
        final char[] charArray2 = string.toCharArray();
        // The key position n keeps counting across the whole input and wraps with the modulo, so
        // with a two-character key the third input character is XORed with the first key character
        // again.
        for (int length = charArray2.length, i = KillStreakAchievement.numbers[0]; isTrue3(i, length); ++i) {
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
}
