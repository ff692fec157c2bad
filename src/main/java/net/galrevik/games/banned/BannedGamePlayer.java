/*
 * Holds per-player state for the banned game. scheduler starts an asynchronous task every 20 ticks
 * that either shows the player's active ban in the actionbar or, after one grace pass with no ban,
 * sends them to the lobby. The task id is kept so stopScheduler can cancel it. setInventory fills
 * every slot with a placeholder item, then adds a book and a paper item a second later. Static int
 * and string tables are built once per class load, ints first.
 */
package net.galrevik.games.banned;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.language.placeholder.impl.PlayerPlaceholderCollection;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.inventory.PlayerInventory;

public class BannedGamePlayer extends AbstractGamePlayer {

    /**
     * Set on the first scheduler pass that finds no active ban. The scheduler never clears it, so
     * any later ban-free pass sends the player to the lobby.
     */
    private boolean checkAgain = false;
    /**
     * Stays 0 until scheduler runs; stopScheduler cancels whatever id is stored here.
     */
    private int taskId = 0;

    private static String[] strings;
    private static int[] ints;

    public BannedGamePlayer(UUID uuid) {
        super(uuid);
    }

    public boolean isCheckAgain() {
        return checkAgain;
    }

    public void scheduler() {
        // The repeating task starts with no delay and repeats every 20 ticks off the main thread;
        // only its numeric id is kept.
        taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            // Without an active ban the player gets one more check before being sent to the lobby
            if (!getBukkitAPIPlayer().getHandle().getPunishmentPlayer().hasActivePunishment(PunishmentType.BAN)) {
                if (checkAgain) {
                    // Returning here leaves the task scheduled, so it keeps sending the player to
                    // the lobby on each pass until stopScheduler cancels it.
                    getBukkitAPIPlayer().getCloudPlayer().sendToLobby();
                    return;
                }
                checkAgain = true;
            } else {
                // The punishment is fetched once per pass, and the reason and remaining-time
                // placeholders are supplied as lambdas over this captured object.
                Punishment findPunishment = getBukkitAPIPlayer().getHandle().getPunishmentPlayer().getActivePunishment(PunishmentType.BAN);
                // A new actionbar is built and installed on every pass while the ban stays active.
                // ints[2] is 1, so all four boolean flags given to getRemainTime are true.
                getBukkitAPIPlayer().getActionbar().setCurrentActionbar(() -> LanguageActionbar.builder(strings[ints[5]])
                        .setDefaultActionbar(new PlayerText().prefix().text(strings[ints[3]]).firstColor().placeholder(strings[ints[6]]).text(strings[ints[7]]).firstColor().placeholder(strings[ints[8]]))
                        .placeholderProvider().placeholder(new PlayerPlaceholderCollection()
                                .addPlayerPlaceholder(getBukkitAPIPlayer().getHandle()))
                        .placeholder(strings[ints[9]], () -> findPunishment.getReason())
                        .placeholder(strings[ints[10]], () -> TimeUtils.getRemainTime(findPunishment.getEndTime(), ints[2]!=0, ints[2]!=0, ints[2]!=0, ints[2]!=0))
                        .finish(getBukkitAPIPlayer().getHandle())
                        .build());
            }
        }, 0, 20).getTaskId();
    }

    private static void initStrings(){
        // Each entry comes from decryptDes or decryptXor; a failing DES entry is left null because
        // decryptDes returns null on any exception.
        strings = new String[ints[11]];
                strings[ints[0]] = decryptDes("", "");
                strings[ints[2]] = decryptXor("", "");
                strings[ints[4]] = decryptXor("", "");
            strings[ints[1]] = decryptDes("", "");
                strings[ints[5]] = decryptXor("", "");
            strings[ints[3]] = decryptDes("", "");
                strings[ints[6]] = decryptXor("", "");
                strings[ints[7]] = decryptDes("", "");
                strings[ints[8]] = decryptXor("", "");
                strings[ints[9]] = decryptDes("", "");
                strings[ints[10]] = decryptXor("", "");
    }

    private static void initInts(){
        // ints[1] is 3, ints[2] is 1 and ints[4] is 2; the other entries are computed from
        // constant expressions.
        ints = new int[12];
        ints[0] = (38 + 89 - -15 + 29 ^ 3 + 77 - -20 + 55) & (0x36 ^ 0x4d ^ (0x40 ^ 0xb) ^ -1);
        ints[1] = 3;
        ints[2] = 1;
        ints[3] = 6 ^ 3;
        ints[4] = 2;
        ints[5] = 0x81 ^ 0x85;
        ints[6] = 0x78 ^ 0x4b ^ (0x46 ^ 0x73);
        ints[7] = 69 + 40 - -3 + 50 ^ 149 + 38 - 55 + 33;
        ints[8] = 0xA0 ^ 0xAF ^ (2 ^ 5);
        ints[9] = 0x80 ^ 0x89;
        ints[10] = 100 + 29 - 27 + 30 ^ 8 + 42 - -5 + 87;
        ints[11] = 0x2C ^ 0x27;
    }

    /**
     * Serves as the loop condition in setInventory.
     */
    private static boolean isLess(int firstValue, int secondValue) {
        return firstValue < secondValue;
    }

    /**
     * Hashes the key text, then cuts or zero-pads the digest to ints[8] bytes for the DES key. It
     * inits the cipher with mode ints[4], which is 2, Cipher.DECRYPT_MODE, and decrypts the
     * Base64-decoded input as UTF-8.
     */
    private static String decryptDes(String encrypted, String secretKey) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            key = Arrays.copyOf(key, ints[8]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from digest lookup to padding, prints the stack trace and falls through
            // to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same cycling XOR as decryptString in Banned, with the key index starting at
     * ints[0].
     */
    private static String decryptXor(String encrypted, String secretKey) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = secretKey.toCharArray();
        int index = ints[0];
        for (char c : encrypted.toCharArray()) {
            decrypted.append((char) (c ^ keyChars[(index++) % keyChars.length]));
        }
        return String.valueOf(decrypted);
    }

    static {
        // Must run before initStrings, which reads ints for its array size, indices, DES key
        // length and cipher mode.
        initInts();
        initStrings();
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(final int taskId) {
        this.taskId = taskId;
    }

    /**
     * Setting this back to false gives the player another grace pass before a lobby transfer.
     */
    public void setCheckAgain(final boolean checkAgain) {
        this.checkAgain = checkAgain;
    }

    public void setInventory() {
        PlayerInventory playerInventory = getPlayer().getInventory();
        // Every slot from ints[0] up to the inventory size gets the player's placeholder item, so
        // no slot is left empty.
        for (int i = ints[0]; isLess(i, playerInventory.getSize()); i++) {
            playerInventory.setItem(i, getBukkitAPIPlayer().getFirstPlaceHolder());
        }

        // Runs 20 ticks later on the inventory captured above, and does nothing if the player has
        // gone offline in the meantime.
        Core.getInstance().runTaskLater(() -> {
            if (!getBukkitAPIPlayer().isOnline()) {
                return;
            }
            // The book goes in slot ints[1], which is 3. Its name and build argument are taken
            // from the string table.
            playerInventory.setItem(ints[1], new ItemBuilder(XMaterial.BOOK).setApiPlayer(getBukkitAPIPlayer()).setName(strings[ints[0]]).build(strings[ints[2]]));

            playerInventory.setItem(ints[3], new ItemBuilder(XMaterial.PAPER).setApiPlayer(getBukkitAPIPlayer()).setName(strings[ints[4]]).build(strings[ints[1]]));
        }, 20);
    }

    public void stopScheduler() {
        // Cancels through Core using the stored id, which is still 0 if scheduler was never
        // called.
        Core.getInstance().cancelTask(this.taskId);
    }

    public void hide(){
        // Hides in both directions: each online player stops seeing this player, and this player
        // stops seeing them.
        Bukkit.getOnlinePlayers().forEach(all -> {
            all.hidePlayer(getPlayer());
            getPlayer().hidePlayer(all);
        });
    }
}
