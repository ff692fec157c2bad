/*
 * Defines a fun SkyWars kit on DelayedKit that gives out an enchanted fishing rod and an enchanted
 * wooden sword. A static initializer fills an int table and then a string table. Every slot,
 * enchantment level, durability value, key length and cipher mode used afterwards is read from
 * these two arrays. Strings come from three decoders: a digest-keyed cipher, a DES decryptor and a
 * Base64 XOR decoder. The constructor passes strings[0], a two-element list and the number 10 to
 * the parent.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.DelayedKit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

public class Seerue4uberKit extends DelayedKit {

    private static String[] strings;
    private static int[] ints;

    static {
        initIntTable();
        initStringTable();
    }

    private static String decodeXor(String encoded, String key) {

        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();

        // k starts at ints[0], which is 0, and advances with i, so character i is XORed with key
        // character i modulo the key length.
        int k = ints[0];

        char[] charArray = encoded.toCharArray();
        int j = charArray.length;

        for (int i = ints[0]; isLess(i, j); i++) {
            char character = charArray[i];
            stringBuilder.append((char) (character ^ chars[k % chars.length]));
            k++;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String encrypted, String password) {
        try {
            // Arrays.copyOf cuts the digest to ints[8] bytes, which is 8, the key size DES
            // requires. ints[1] is 2, Cipher.DECRYPT_MODE.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any exception the stack trace is printed and null is returned, so that strings
            // slot holds null.
            e.printStackTrace();
            return null;
        }
    }

    public Seerue4uberKit() {
        // Resolves to super(strings[0], FISHING_ROD, [strings[2], strings[1]], 10). setDefaultKit
        // is not called here.
        super(strings[ints[0]], XMaterial.FISHING_ROD, Arrays.asList(strings[ints[2]], strings[ints[1]]), ints[3]);
    }

    private static void initStringTable() {
        // ints[7] is 5, and slots 0 to 4 are all filled: slot 3 through ints[4] and slot 4 through
        // ints[5].
        strings = new String[ints[7]];
        strings[ints[0]] = decryptWithDigestKey("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[1]] = decryptWithDigestKey("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decodeXor("", "");
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // The rod goes to slot 1 through getPlayerItem with false, carries DURABILITY at level 3,
        // and takes its name from strings[3].
        player.getPlayer().getInventory().setItem(ints[2], getPlayerItem(player, intToBoolean(ints[0]), new ItemBuilder(XMaterial.FISHING_ROD)
                .setApiPlayer(player.getBukkitAPIPlayer())
                .addEnchantment(XEnchantment.DURABILITY, ints[4])
                .setName(strings[ints[4]])));

        // The sword goes to slot 0, named by strings[4], with DAMAGE_ALL 3 and durability 30. It
        // is built directly rather than through getPlayerItem.
        player.getPlayer().getInventory().setItem(ints[0], new ItemBuilder(XMaterial.WOODEN_SWORD)
                .setApiPlayer(player.getBukkitAPIPlayer())
                .setName(strings[ints[5]])
                .addEnchantment(XEnchantment.DAMAGE_ALL, ints[4])
                .setDurability(ints[6])
                .build());
    }

    private static String decryptWithDigestKey(String encrypted, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[1] is 2, Cipher.DECRYPT_MODE. A failure prints the stack trace and yields null.
            cipher.init(ints[1], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        ints = new int[9];
        ints[0] = (0xF5 ^ 0xC0) & ~(0x76 ^ 0x43);
        ints[1] = "  ".length();
        ints[2] = " ".length();
        // 0x42 ^ 0x17 is 0x55 and 0xD7 ^ 0x88 is 0x5F, so the result is 0x0A, which is 10.
        ints[3] = 0x42 ^ 0x17 ^ (0xD7 ^ 0x88);
        ints[4] = "   ".length();
        ints[5] = "    ".length();
        // + binds tighter than ^, so this is 142 ^ 144, which gives 30.
        ints[6] = 52 + 62 - 3 + 31 ^ 45 + 30 + 60 + 9;
        ints[7] = "     ".length();
        // 0x2B ^ 0x48 is 0x63 and 0xFE ^ 0x95 is 0x6B, so the result is 8, the DES key length used
        // above.
        ints[8] = 0x2B ^ 0x48 ^ (0xFE ^ 0x95);
    }

    private static boolean isLess(int i, int limit) {
        return i < limit;
    }

    private static boolean intToBoolean(int value) {
        return value != 0;
    }

    /**
     * Only delegates to DelayedKit and adds nothing of its own.
     */
    @Override
    public String getActionbar(SkyWarsPlayer player) {
        return super.getActionbar(player);
    }

}
