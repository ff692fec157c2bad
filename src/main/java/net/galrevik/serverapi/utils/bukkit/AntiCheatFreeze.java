/*
 * Freezes a player flagged by the Matrix anti-cheat for a fixed stretch, then releases them with
 * lowered violation counts. The constructor marks the player frozen, optionally alerts staff, asks
 * Matrix for a temporary bypass on every hack type, messages the player and starts a
 * self-rescheduling loop in send. Each loop run, 20 ticks apart, re-applies a title plus blindness
 * and slowness until the counter id reaches 10 or the player goes offline; stop then clears the
 * effects and the frozen flag. The reason string picks which hack types getHackType returns, and
 * resetViolations lowers only those.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.rerere.matrix.api.HackType;
import me.rerere.matrix.api.MatrixAPI;
import me.rerere.matrix.api.MatrixAPIProvider;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.TeamNotify;
import net.galrevik.xversions.XSound;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class AntiCheatFreeze {

    /**
     * The player being frozen; every step reads and changes state through this wrapper.
     */
    private final BukkitAPIPlayer apiPlayer;
    /**
     * Shared by all instances and set once in the static block.
     */
    private static final MatrixAPI matrix;
    /**
     * Counts calls to send; reaching 10 ends the freeze, so it sets how many loop runs happen.
     */
    private int id;
    /**
     * Shown to the player and staff, and also matched in getHackType to choose which violations
     * are reset.
     */
    private final String reason;

    static {
        // constants are decoded before the Matrix API is fetched
        initIntConstants();
        // Must run after initIntConstants, because the string array's size, its slot indices and
        // the decoders' cipher mode all come from intConstants.
        initStringConstants();
        matrix = MatrixAPIProvider.getAPI();
    }

    /**
     * Same freeze without the staff notification.
     */
    public AntiCheatFreeze(BukkitAPIPlayer player, String reason) {
        this(player, reason, false);
    }

    public AntiCheatFreeze(BukkitAPIPlayer player, String reason, boolean isStaff) {
        this.apiPlayer = player;
        this.reason = reason;
        this.id = 0;
        // Both early returns leave id at 0 and start no loop, so a player already frozen by
        // another instance does not get a second overlapping loop.
        if (!apiPlayer.isOnline()) return;
        if (apiPlayer.isFrozen()) return;
        // Set before any messages or scheduling, so a second freeze started meanwhile stops at the
        // isFrozen check.
        apiPlayer.setFrozen(true);
        if (isStaff) {
            // The staff message joins the player's rank name, display name, reason and the current
            // cloud service name, with fixed text between each part.
            new TeamNotify(stringConstants[0]).addMessage(String.valueOf(new StringBuilder().append(stringConstants[1]).append(player.getRank(false).getName()).append(stringConstants[2]).append(player.getDisplayName()).append(stringConstants[3]).append(reason).append(stringConstants[4]).append(Core.getInstance().getCloudService().getName()).append(stringConstants[5]))).send();
        }
        // The bypass covers every HackType, not only those tied to reason, each with the value
        // 100.
        for (HackType type : HackType.values()) {
            matrix.tempBypass(player.getPlayer(), type, 100L);
        }
        player.playSound(XSound.ENTITY_GHAST_SCREAM);
        player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[6])));
        player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[7]).append(reason)));
        player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[8]).append(DefaultConstants.NETWORK_NAME_WITH_DOT).append(stringConstants[9])));
        // Starts the loop; this first call moves id from 0 to 1 and schedules the first run.
        this.send();
    }

    /**
     * With a single matched type its count is set to 0; with the full list each count drops by 3
     * and is floored at 0, e.g. 5 becomes 2 and 2 becomes 0.
     */
    private void resetViolations() {
        List<HackType> hackTypes = getHackType();
        for (HackType type : hackTypes) {
            if (hackTypes.size() == 1) {
                matrix.setViolations(apiPlayer.getPlayer(), type, 0);
            } else {
                int violations = matrix.getViolations(apiPlayer.getPlayer(), type);
                if (violations - 3 < 0) {
                    matrix.setViolations(apiPlayer.getPlayer(), type, 0);
                } else {
                    matrix.setViolations(apiPlayer.getPlayer(), type, violations - 3);
                }
            }
        }
    }

    public List<HackType> getHackType() {
        int i = -1;
        // reasons are matched by hash first, then by equality
        switch (reason.hashCode()) {
            case -2096062211:
                if (reason.equals(stringConstants[18])) {
                    i = 8;
                }
                break;
            case -2046415436:
                if (reason.equals(stringConstants[11])) {
                    i = 1;
                }
                break;
            case -1371250304:
                if (reason.equals(stringConstants[19])) {
                    i = 9;
                }
                break;
            case -1163128617:
                if (reason.equals(stringConstants[15])) {
                    i = 5;
                }
                break;
            case -964915700:
                if (reason.equals(stringConstants[22])) {
                    i = 12;
                }
                break;
            case -540863999:
                if (reason.equals(stringConstants[10])) {
                    i = 0;
                }
                break;
            case -269443770:
                if (reason.equals(stringConstants[14])) {
                    i = 4;
                }
                break;
            case -39033649:
                if (reason.equals(stringConstants[12])) {
                    i = 2;
                }
                break;
            case 0:
                if (reason.equals(stringConstants[23])) {
                    i = 13;
                }
                break;
            case 65197416:
                if (reason.equals(stringConstants[13])) {
                    i = 3;
                }
                break;
            case 65915235:
                if (reason.equals(stringConstants[21])) {
                    i = 11;
                }
                break;
            case 71463702:
                if (reason.equals(stringConstants[17])) {
                    i = 7;
                }
                break;
            case 635946928:
                if (reason.equals(stringConstants[16])) {
                    i = 6;
                }
                break;
            case 1502170281:
                if (reason.equals(stringConstants[20])) {
                    i = 10;
                }
                break;
            default:
                break;
        }
        // i is still -1 when no case matched or the equals check failed after a hash match, so any
        // unknown reason falls to default and returns every HackType.
        switch (i) {
            case 0:
                return Collections.singletonList(HackType.KILLAURA);
            case 1:
                return Collections.singletonList(HackType.HITBOX);
            case 2:
                // These types are looked up by name; HackType.valueOf throws
                // IllegalArgumentException if the name is not one of its constants.
                return Collections.singletonList(HackType.valueOf(stringConstants[24]));
            case 3:
                return Collections.singletonList(HackType.valueOf(stringConstants[25]));
            case 4:
                return Collections.singletonList(HackType.BADPACKETS);
            case 5:
                return Collections.singletonList(HackType.BLOCK);
            case 6:
                return Collections.singletonList(HackType.SCAFFOLD);
            case 7:
                return Collections.singletonList(HackType.JESUS);
            case 8:
                return Collections.singletonList(HackType.VELOCITY);
            case 9:
                return Collections.singletonList(HackType.INTERACT);
            case 10:
                return Collections.singletonList(HackType.AUTOBOT);
            case 11:
                return Collections.singletonList(HackType.valueOf(stringConstants[26]));
            case 12:
                return Collections.singletonList(HackType.ELYTRA);
            case 13:
                return Collections.singletonList(HackType.VEHICLE);
            default:
                // Arrays.asList gives a fixed-size list, and resetViolations only reads it.
                return Arrays.asList(HackType.values());
        }
    }

    /**
     * Reached either when id hits 10 or when a run finds the player offline; it resets violations
     * before clearing the frozen flag, title and both effects.
     */
    private void stop() {
        this.resetViolations();
        apiPlayer.setFrozen(false);
        apiPlayer.getPlayer().resetTitle();
        apiPlayer.getPlayer().removePotionEffect(PotionEffectType.BLINDNESS);
        apiPlayer.getPlayer().removePotionEffect(PotionEffectType.SLOW);
    }

    /**
     * Trace: the constructor's call sets id to 1; each run calls send again after its work, so id
     * climbs 2, 3 and so on, and the call that makes it 10 calls stop instead of scheduling. That
     * gives nine scheduled runs, each 20 ticks after the last.
     */
    private void send() {
        id++;
        if (id == 10) {
            stop();
            return;
        }
        Core.getInstance().runTaskLater(() -> {
            // Checked inside the task because the player can leave during the 20-tick wait;
            // stopping here ends the loop with no further reschedule.
            if (!apiPlayer.isOnline()) {
                this.stop();
                return;
            }
            apiPlayer.sendTitle(stringConstants[27], stringConstants[28]);
            // Removing first means the fresh effects are applied regardless of any remaining
            // effect of the same type.
            apiPlayer.getPlayer().removePotionEffect(PotionEffectType.BLINDNESS);
            apiPlayer.getPlayer().removePotionEffect(PotionEffectType.SLOW);
            // Each effect lasts 100 ticks but is renewed every 20 ticks, so it never lapses while
            // the loop runs; stop removes it when the loop ends.
            apiPlayer.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 100));
            apiPlayer.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 100, 100));
            this.send();
        }, 20L);
    }

    /**
     * Filled once by initIntConstants and used as array size, array indices, cipher mode and DES
     * key length.
     */
    private static int[] intConstants;
    /**
     * Holds all message text, reason names and HackType names that the instance methods read by
     * index.
     */
    private static String[] stringConstants;
    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key's characters
     * in turn, wrapping the key index with the modulo.
     */
    private static String decryptXor(String s, String key) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8); StringBuilder dec = new StringBuilder(); char[] keyChars = key.toCharArray(); int keyIndex = 0; for (char c : s.toCharArray()) dec.append((char) (c ^ keyChars[keyIndex++ % keyChars.length])); return String.valueOf(dec);
    }
    /**
     * Hashes the key with MessageDigest and uses the digest bytes as the secret key; the cipher's
     * mode comes from intConstants[2]. Any exception is printed and null is returned, so that slot
     * of stringConstants holds null and string appends would show the text null.
     */
    private static String decryptAes(String s, String key) {
        try { SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ""); Cipher cipher = Cipher.getInstance(""); cipher.init(intConstants[2], secretKeySpec); return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8); } catch (Exception e) {
            e.printStackTrace(); }
        return null;
    }
    /**
     * Same steps as decryptAes but with DES, and the digest is cut by Arrays.copyOf to
     * intConstants[8] bytes before it becomes the key.
     */
    private static String decryptDes(String s, String key) {
        try { SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES"); Cipher cipher = Cipher.getInstance("DES"); cipher.init(intConstants[2], secretKeySpec); return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8); } catch (Exception e) {
            e.printStackTrace(); }
        return null;
    }

    /**
     * Fills 32 slots from constant expressions; it must run before initStringConstants and any
     * decoder call, which all read these values.
     */
    private static void initIntConstants() {
        intConstants = new int[32];
        intConstants[0] = (0x91 ^ 0xa4 ^ (0x6e ^ 0x16)) & (0xd1 ^ 0x85 ^ (0x50 ^ 0x49) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x6e ^ 0x6a;
        intConstants[5] = 0x3a ^ 0x3f;
        intConstants[6] = 0x55 ^ 0x46 ^ (0xb8 ^ 0xad);
        intConstants[7] = 0x91 ^ 0x96;
        intConstants[8] = 109 + 10 - 15 + 61 ^ 171 + 77 - 167 + 92;
        intConstants[9] = 0x80 ^ 0xba ^ (0x35 ^ 6);
        intConstants[10] = 0x52 ^ 0x58;
        intConstants[11] = -" ".length();
        intConstants[12] = 0xb3 ^ 0xb7 ^ (0xa9 ^ 0xa6);
        intConstants[13] = 0x5d ^ 0xf ^ (0x29 ^ 0x77);
        intConstants[14] = 0x13 ^ 0x1e;
        intConstants[15] = 87 + 94 - 86 + 43 ^ 75 + 40 - 103 + 120;
        intConstants[16] = 64 + 66 - 98 + 110 ^ 23 + 84 - 44 + 66;
        intConstants[17] = 139 + 126 - 246 + 172 ^ 155 + 105 - 213 + 128;
        intConstants[18] = 0x48 ^ 0x59;
        intConstants[19] = 0x61 ^ 0x73;
        intConstants[20] = 0x4d ^ 0x5e;
        intConstants[21] = 0xa1 ^ 0xb5;
        intConstants[22] = 88 + 41 - 46 + 101 ^ 114 + 107 - 125 + 77;
        intConstants[23] = 104 + 126 - 136 + 48 ^ 78 + 6 - 10 + 78;
        intConstants[24] = 3 + 59 - -6 + 86 ^ 3 + 81 - -42 + 15;
        intConstants[25] = 0xfc ^ 0x9a ^ (0xd4 ^ 0xaa);
        intConstants[26] = "   ".length() ^ (0xa5 ^ 0xbf);
        intConstants[27] = 0x29 ^ 0x59 ^ (0xd9 ^ 0xb3);
        intConstants[28] = 0x3d ^ 0x26;
        intConstants[29] = 0x65 ^ 0x79;
        intConstants[30] = 0x41 ^ 0x6b ^ (0x8a ^ 0xc4);
        intConstants[31] = 0xa9 ^ 0xb4;
    }

    /**
     * Sizes the array from intConstants[31], then fills each slot through one of the three
     * decoders; a decoder failure leaves null in that slot.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[31]];
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptXor("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decryptAes("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptAes("", "");
        stringConstants[intConstants[8]] = decryptXor("", "");
        stringConstants[intConstants[9]] = decryptAes("", "");
        stringConstants[intConstants[10]] = decryptAes("", "");
        stringConstants[intConstants[12]] = decryptXor("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[14]] = decryptAes("", "");
        stringConstants[intConstants[15]] = decryptXor("", "");
        stringConstants[intConstants[16]] = decryptXor("", "");
        stringConstants[intConstants[17]] = decryptDes("", "");
        stringConstants[intConstants[18]] = decryptDes("", "");
        stringConstants[intConstants[19]] = decryptAes("", "");
        stringConstants[intConstants[20]] = decryptXor("", "");
        stringConstants[intConstants[21]] = decryptDes("", "");
        stringConstants[intConstants[22]] = decryptAes("", "");
        stringConstants[intConstants[23]] = decryptAes("", "");
        stringConstants[intConstants[24]] = decryptAes("", "");
        stringConstants[intConstants[25]] = decryptAes("", "");
        stringConstants[intConstants[26]] = decryptAes("", "");
        stringConstants[intConstants[27]] = decryptXor("", "");
        stringConstants[intConstants[28]] = decryptXor("", "");
        stringConstants[intConstants[29]] = decryptAes("", "");
    }
}
