/*
 * Defines a reward that grants a player a permission group for a fixed number of milliseconds and
 * describes itself through texts held in a static array. The static initializer fills that array
 * once at class load using three private helpers, each of which Base64-decodes its input before
 * turning it into text. The getters, give and toString then read fixed slots of the array. give
 * does two independent things: it records a console-authored note against the player on an async
 * task, and it adds the timed group through the permission player callback. canReceiveReward turns
 * away players who already hold a given permission.
 */
package net.galrevik.serverapi.utils.common.reward.impl;

import eu.thesimplecloud.module.permission.player.PlayerPermissionGroupInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.EqualsAndHashCode;
import net.galrevik.modules.punishment.bukkit.actions.notes.NoteCreateAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.xversions.XMaterial;

@EqualsAndHashCode(callSuper = false)
@Data
public class NickReward extends Reward {

    /**
     * Duration of the granted group in milliseconds. It sets the group's expiry relative to the
     * moment give runs, and it is also shown in the lore, the note and toString.
     */
    private final long millis;

    // Texts are stored encoded and decoded once when the class is loaded.
    private static String[] strings;

    static {
        // The size of 11 matches slots 0 through 10 read elsewhere in the class. A helper that
        // catches an exception leaves null in its slot.
        strings = new String[11];
        strings[0] = decryptDes("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptWithDigestKey("", "");
        strings[6] = decryptXor("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptWithDigestKey("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptXor("", "");
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public XMaterial getXMaterialName() {
        return XMaterial.NAME_TAG;
    }

    @Override
    public String getNotifyMessage() {
        return strings[1];
    }

    @Override
    public String getBroadcastMessage() {
        return strings[2];
    }

    @Override
    public List<String> getItemLore() {
        // Adds 5000 ms before formatting the remaining time, so a millis of 60000 is formatted as
        // 65000.
        return Collections.singletonList(strings[5] + TimeUtils.getRemainTime(this.millis + 5000L, true, true, true, false));
    }

    @Override
    public String getItemName() {
        return strings[4];
    }

    @Override
    public int getItemAmount() {
        return 1;
    }

    @Override
    public boolean canReceiveReward(APIPlayer player) {
        // Players holding the permission in slot 3 cannot receive this reward.
        return !player.hasPermission(strings[3]);
    }

    @Override
    public void give(APIPlayer player) {
        // Note creation runs off the calling thread, so it can finish before or after the group
        // below is added.
        Core.getInstance().runTaskAsync(() -> {
            NoteCreateAction noteCreateAction = new NoteCreateAction(APIPlayer.getConsole(), player.getName(),
                    strings[9] + TimeUtils.getRemainTimeSmart(this.millis) + strings[10], player);
            noteCreateAction.perform();
        });
        player.getPermissionPlayer(permissionPlayer -> {
            // The expiry is absolute: the current time plus millis. For example, a call at time T
            // with millis 3600000 expires at T + 3600000.
            permissionPlayer.addPermissionGroup(new PlayerPermissionGroupInfo(strings[8], System.currentTimeMillis() + this.millis));
            // update runs inside the callback after the group is added, so the change is pushed
            // only once the group is attached.
            permissionPlayer.update();
        });
    }

    @Override
    public String toString() {
        return strings[6] + this.getMillis() + strings[7];
    }

    /**
     * Hashes the key and uses the full digest as key material, then Base64-decodes the input and
     * runs the cipher in decrypt mode. Any exception is printed and null is returned.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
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

    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // Key characters repeat cyclically: the i-th decoded char is XORed with key char i
            // modulo the key length. A 3-char key therefore covers positions 0, 1, 2, 0, 1, and so
            // on.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
