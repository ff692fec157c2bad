/*
 * Builds the kit marked as the default, with an iron sword as its icon and a display name
 * decrypted once when the class loads. When the kit is given, four iron tools go straight into the
 * player's Bukkit inventory.
 */
package net.galrevik.games.skywars.kit.impl.normal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.xversions.XMaterial;

public class DefaultKit extends Kit {

    public DefaultKit() {
        // The parent gets an empty item list because giveInventory adds the tools itself.
        // STRINGS[0] is already filled at this point: class initialization finishes before any
        // instance is built, even though the static block appears further down.
        super(STRINGS[0], XMaterial.IRON_SWORD, new ArrayList<>());
        setDefaultKit(true);
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // Tools are added in the order sword, axe, pickaxe, shovel, each to the first inventory
        // slot that can take it.
        player.getPlayer().getInventory().addItem(XMaterial.IRON_SWORD.parseItem());
        player.getPlayer().getInventory().addItem(XMaterial.IRON_AXE.parseItem());
        player.getPlayer().getInventory().addItem(XMaterial.IRON_PICKAXE.parseItem());
        player.getPlayer().getInventory().addItem(XMaterial.IRON_SHOVEL.parseItem());
    }

    private static String[] STRINGS;

    static {
        initStrings();
    }

    private static void initStrings() {
        // The array is sized for the single name this class reads.
        STRINGS = new String[1];
        STRINGS[0] = decrypt("jt8iaMEAALrCMGATh9ABKQ==", "dGKMs");
    }

    // Decodes a Base64 DES payload whose key is the first 8 bytes of the MD5 of the given key text.
    private static String decrypt(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as bad Base64, bad padding or a missing algorithm, prints the
            // trace and yields null for that slot.
            exception.printStackTrace();
            return null;
        }
    }

}
