/*
 * Resolves a player's builder rank, first from the uppercased Bukkit rank name and then from their
 * cached permission groups. Two specific rank names, each matched by hash and then confirmed with
 * equals against a decoded string, yield ADMIN. Otherwise, the first permission group whose name,
 * after a regex replacement, equals a BuilderRank name ignoring case decides the rank, and
 * ANFÄNGER is the fallback. As in the event handler, the static block fills ints before strings,
 * and the string decoders depend on that order.
 */
package net.galrevik.games.publicbuildserver;

import eu.thesimplecloud.module.permission.player.PlayerPermissionGroupInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;

public class PublicBuildServerPlayer extends AbstractGamePlayer {

    public PublicBuildServerPlayer(UUID uniqueId) {
        super(uniqueId);
    }

    public BuilderRank getBuilderRank() {
        // The name is uppercased once, so both the hash switch and the equals checks see the same
        // form.
        String rankName = getBukkitAPIPlayer().getRank(ints[0] != 0).getName().toUpperCase();
        // n starts at ints[1], which is -" ".length(), or -1, so an unmatched name skips the ADMIN
        // branch.
        int n = ints[1];
        // Switching on hashCode only narrows the candidates; the equals check inside each case is
        // still required because different strings can share a hash.
        switch (rankName.hashCode()) {
            case -1830954323: {
                if (rankName.equals(strings[ints[2]])) {
                    n = ints[2];
                    break;
                }
                break;
            }
            case 62130991: {
                if (rankName.equals(strings[ints[0]])) {
                    n = ints[0];
                }
            }
        }
        // Only n of 0 or 1 returns ADMIN; the default of -1 continues to the permission scan.
        switch (n) {
            case 0:
            case 1: {
                return BuilderRank.ADMIN;
            }
        }
        // Groups are checked in list order, and ranks in declaration order within each group, so
        // the first match found wins over any later one.
        for (PlayerPermissionGroupInfo playerPermissionGroupInfo : this.getCachedPermissionPlayer().getPermissionGroupInfoList()) {
            for (BuilderRank builderRank : BuilderRank.values()) {
                // replaceAll treats the first decoded string as a regex and the second as a
                // replacement, so '$' and '\' in the replacement have special meaning.
                if (!builderRank.getName().equalsIgnoreCase(playerPermissionGroupInfo.getPermissionGroupName().replaceAll(strings[ints[3]], strings[ints[4]])))
                    continue;
                return builderRank;
            }
        }
        return BuilderRank.ANFÄNGER;
    }

    private static String[] strings;
    private static int[] ints;

    static {
        initInts();
        initStrings();
    }

    private static void initStrings() {
        // Only indices ints[0] and ints[2] to ints[4] are filled; ints[1] is -1 and never serves
        // as an index.
        strings = new String[ints[5]];
        strings[ints[0]] = decryptDes11("", "");
        strings[ints[2]] = decryptDes11("", "");
        strings[ints[3]] = decryptDes11("", "");
        strings[ints[4]] = decryptXor("", "");
    }

    // Base64-decodes the data, then XORs it with the repeating key
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] key_array = key.toCharArray();
        int key_int = ints[0];
        char[] chars = data.toCharArray();
        int array = chars.length;
        for (int i = ints[0]; i < array; i++) {
            char data_char = chars[i];
            // XORs each character with the key character at key_int modulo key length, so a short
            // key repeats across the data.
            decryptedString.append((char) (data_char ^ key_array[key_int % key_array.length]));
            key_int++;
        }
        return String.valueOf(decryptedString);
    }

    // DES-decrypts Base64 data with a key derived from the digest of the password
    private static String decryptDes11(String data, String password) {
        try {
            byte[] keyEncode = MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8));
            // The digest is truncated or zero-padded to ints[6] bytes to serve as the DES key.
            byte[] keyBytes = Arrays.copyOf(keyEncode, ints[6]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKey);
            byte[] cipherText = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(cipherText, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // On failure this returns null; a null slot makes the rank-name equals check false,
            // while replaceAll would throw on it.
            ex.printStackTrace();
        }
        return null;
    }

    private static void initInts() {
        ints = new int[7];
        ints[0] = (6 ^ 0x50) & (~(0x1E ^ 0x48));
        ints[1] = -" ".length();
        ints[2] = " ".length();
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        ints[5] = 0x9D ^ 0x99;
        ints[6] = 0x3C ^ 0x34;
    }

}
