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
 * Tracks how many kills each player has made, stores the count in the player's achievement
 * document, and levels the player up when the count reaches the threshold for the next state. A
 * static initializer fills the numbers table and then the texts table. Every other member reads
 * its indices, thresholds and text from these two tables. Per level, the achievement hands out a
 * description, a Reward and an XP amount. addKill is the entry point that changes state; getState
 * and getDescription only read it.
 */
public class KillAchievement extends Achievement {

    /**
     * Decoded strings used as document keys and as parts of display text; written once by
     * initTexts.
     */
    private static String[] texts;
    /**
     * Integer constants that every other static member reads, so the table must be filled before
     * anything else runs.
     */
    private static int[] numbers;

    static {
        // The order matters: initTexts sizes its array and picks its indices from numbers, and
        // xorDecrypt reads its start index and step from it, so running initTexts first would
        // throw a NullPointerException.
        initNumbers();
        initTexts();
    }

    // Base64-decodes the input and XORs it with the repeated key
    private static String xorDecrypt(String encoded, String key) {
        // The decoded bytes are turned into a UTF-8 string and XORed character by character; the
        // key index starts at numbers[0], grows by numbers[2] (one) per character, and wraps with
        // a modulo over the key length.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = numbers[0];
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex+=numbers[2];
        }
        return String.valueOf(builder);
    }


    @Override
    public String getDescription(int level) {
        // The text is the prefix entry, then the kill threshold for the given level, then the
        // suffix entry.
        return String.valueOf(new StringBuilder().append(texts[numbers[11]]).append(getNeededKills(level)).append(texts[numbers[1]]));
    }

    private static boolean isSame(Object first, Object second) {
        // Compares references with ==; for enum constants this gives the same result as equals.
        return first==second;
    }

    private static void initTexts() {
        // Each entry comes from one of three decoders; desDecrypt and cipherDecrypt store null if
        // decryption throws.
        texts = new String[numbers[20]];
        texts[numbers[0]] = xorDecrypt("", "");
        texts[numbers[2]] = desDecrypt("", "");
        texts[numbers[3]] = desDecrypt("", "");
        texts[numbers[10]] = xorDecrypt("", "");
        texts[numbers[11]] = xorDecrypt("", "");
        texts[numbers[1]] = xorDecrypt("", "");
        texts[numbers[14]] = cipherDecrypt("", "");
        texts[numbers[15]] = xorDecrypt("", "");
        texts[numbers[16]] = xorDecrypt("", "");
        texts[numbers[17]] = cipherDecrypt("", "");
    }

    public int getKills(BukkitAPIPlayer player) {
        // CastUtils converts the value stored under this key in the player's achievement document
        // into an int.
        return CastUtils.getInteger(texts[numbers[3]], getAchievementData(player));
    }

    private static boolean isAtMost(int first, int second) {
        return first<=second;
    }

    public int getNeededKills(int state) {
        // States 5 and 6 share one threshold; any other state, including 0 or a value past the
        // last state, falls to the numbers[9] entry, which is -1.
        switch (state) {
            case 1:
                return numbers[4];
            case 2:
                return numbers[5];
            case 3:
                return numbers[6];
            case 4:
                return numbers[7];
            case 5:
                return numbers[8];
            case 6:
                return numbers[8];
            default:
                return numbers[9];
        }
    }

    @Override
    public Reward getReward(int level) {
        // Levels 1 to 5 each map to one reward, and any other level returns null, so callers must
        // handle null; level 5 grants the rank named by a texts entry for two days.
        switch (level) {
            case 1:
                return new CoinsReward(numbers[12]);
            case 2:
                return new JoinMeTokensReward(numbers[2]);
            case 3:
                return new CoinsReward(numbers[13]);
            case 4:
                return new JoinMeTokensReward(numbers[10]);
            case 5:
                return new RankReward(texts[numbers[14]], TimeUnit.DAYS.toMillis(2L));
            default:
                return null;
        }
    }

    private static String desDecrypt(String encoded, String key) {
        try {
            // The key is the message digest of the UTF-8 key string, cut down to numbers[16] bytes
            // for the DES key spec.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[16]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[3] is two, the value of Cipher.DECRYPT_MODE; any failure is printed and null
            // is returned.
            cipher.init(numbers[3], secretKey);
            encoded = new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return encoded;
    }

    public KillAchievement() {
        // The static initializer has already run by now, so the texts and numbers entries used
        // here are filled.
        super(texts[numbers[0]], AchievementType.STATISTICS_KILL, AchievementGroup.GENERAL, numbers[1], XMaterial.IRON_SWORD);
    }

    @Override
    public Document createDefault() {
        Document document = createDocument();
        // The new document starts its counter entry at numbers[0].
        document.append(texts[numbers[10]], numbers[0]);
        return document;
    }

    private static boolean isAtLeast(int first, int second) {
        return first>=second;
    }

    // Table of the numeric constants used throughout this class
    private static void initNumbers() {
        numbers = new int[21];
        numbers[0] = (0x79 ^ 0x7f) & ~(0x8b ^ 0x8d);
        numbers[1] = 0xdd ^ 0xb4 ^ (0x28 ^ 0x44);
        numbers[2] = " ".length();
        numbers[3] = "  ".length();
        numbers[4] = 0x6d ^ 0x79;
        numbers[5] = 90 + 226 - 281 + 212 ^ 109 + 81 - 171 + 178;
        numbers[6] = 54 + 13 - 16 + 176 ^ 57 + 139 - 89 + 61;
        numbers[7] = 5 ^ 0x61;
        numbers[8] = (0x3c ^ 0x1f) + (0x45 ^ 0x58) - -(0x70 ^ 0x45) + (4 ^ 0x57);
        numbers[9] = -" ".length();
        numbers[10] = "   ".length();
        numbers[11] = 67 + 105 - 69 + 39 ^ 81 + 40 - 9 + 26;
        numbers[12] = -(~0x67e1 & 0x77f3) & (~0x4400 & 0x56ff);
        numbers[13] = -(~0x469c & 0x5e9d) & (~0x6223 & 0x7fff);
        numbers[14] = 0x69 ^ 0x6f;
        numbers[15] = 27 + 13 - -48 + 105 ^ 77 + 10 - -71 + 40;
        numbers[16] = 0x60 ^ 0x27 ^ (0x18 ^ 0x57);
        numbers[17] = 0x3f ^ 0x36;
        numbers[18] = 0xa4 ^ 0xab;
        numbers[19] = 0x66 ^ 0x1f ^ (0xa0 ^ 0xc7);
        numbers[20] = 0x4b ^ 0x41;
    }

    @Override
    public int getXp(int level) {
        // Levels 4 and 5 give the same XP; any other level returns numbers[9], which is -1.
        switch (level) {
            case 1:
                return numbers[18];
            case 2:
                return numbers[19];
            case 3:
                return numbers[5];
            case 4:
                return numbers[6];
            case 5:
                return numbers[6];
            default:
                return numbers[9];
        }
    }

    private static boolean isLessThan(int first, int second) {
        return first<second;
    }

    @Override
    public String getState(BukkitAPIPlayer player) {
        // Shows the current kills against the threshold for the next state (current state plus
        // one), for example kills out of the state 1 threshold while at state 0.
        return String.valueOf(new StringBuilder().append(texts[numbers[15]]).append(getKills(player)).append(texts[numbers[16]]).append(getNeededKills(getCurrentState(player) + numbers[2])).append(texts[numbers[17]]));
    }

    private static String cipherDecrypt(String encoded, String key) {
        try {
            // Same steps as desDecrypt, but the full digest is the key and the algorithm comes
            // from a string.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[3], secretKey);
            encoded = new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return encoded;
    }

    public void addKill(BukkitAPIPlayer player) {
        // Kills on a private server are not counted at all.
        if (isSame(Core.getInstance().getEnvironment(), Environment.PRIVATE_SERVER)) return;
        // The state is read before the increment, so the check below compares against the state
        // the player held when the kill happened.
        int currentState = getCurrentState(player);
        Document achievementData = getAchievementData(player);
        // Stores the previous count plus one.
        achievementData.append(texts[numbers[2]], getKills(player) + numbers[2]);
        setData(player, achievementData, numbers[0] != 0);
        // Players already at or past the last state keep counting kills but never level up.
        if (isAtLeast(currentState, getStates())) return;
        // For example, at state 0 the player levels up once the stored count reaches
        // getNeededKills(1); at most one levelUp happens per kill.
        if (isAtMost(getNeededKills(currentState + numbers[2]), getKills(player))) {
            levelUp(player);
        }
    }
}
