/*
 * Holds the state of one selectable entry shown to a player, placed either in an inventory slot or
 * at a world location, and leaves spawning, destroying and updating to subclasses. Both
 * constructors store the selector, player and language key, then pass the title and subtitle
 * through replacePlaceholders, whose patterns depend on whether the selector is an
 * InventorySelector. Those patterns and replacements come from a static table that is filled once
 * at class load, after the small integer table its code indexes through. The interaction and
 * update callbacks are only stored here, behind Lombok getters and setters.
 */
package net.galrevik.gameapi.selector;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.gameapi.selector.impl.inventory.InventorySelector;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Lombok's class-level getter covers every instance field; only onUpdate, location and onInteract
 * also get setters.
 */
@Getter
public abstract class AbstractModule {

    @Getter
    @Setter
    private Runnable onUpdate;

    /**
     * Slot-based variant: location stays null until setLocation is called, and the slot is fixed
     * for the module's lifetime.
     */
    public AbstractModule(AbstractSelector selector,
                          BukkitAPIPlayer apiPlayer,
                          String title,
                          String subTitle,
                          ItemStack itemStack,
                          int slot,
                          String languageKey) {
        this.apiPlayer = apiPlayer;
        this.selector = selector;
        this.languageKey = languageKey;
        this.slot = slot;
        this.location = null;
        // selector must already be assigned at this point, because replacePlaceholders picks its
        // patterns from it; title and subTitle must be non-null, since replaceAll is called on
        // them.
        this.title = replacePlaceholders(title);
        this.subTitle = replacePlaceholders(subTitle);
        // A null stack stays null; otherwise a new item is built from the stack's matched material
        // for this player and language key.
        this.itemStack = isNull(itemStack) ? null : new ItemBuilder(XMaterial.matchXMaterial(itemStack)).setApiPlayer(apiPlayer).build(languageKey);
    }

    /**
     * Location-based variant: slot is set to 0, so a slot of 0 alone does not tell the two
     * variants apart.
     */
    public AbstractModule(AbstractSelector selector,
                          BukkitAPIPlayer apiPlayer,
                          String title,
                          String subTitle,
                          ItemStack itemStack,
                          Location location,
                          String languageKey) {
        this.apiPlayer = apiPlayer;
        this.slot = 0;
        this.location = location;
        this.selector = selector;
        this.languageKey = languageKey;
        this.title = replacePlaceholders(title);
        this.subTitle = replacePlaceholders(subTitle);
        this.itemStack = isNull(itemStack) ? null : new ItemBuilder(XMaterial.matchXMaterial(itemStack)).setApiPlayer(apiPlayer).build(languageKey);
    }

    private final AbstractSelector selector;
    private final int slot;
    @Getter
    @Setter
    private Location location;
    private final BukkitAPIPlayer apiPlayer;
    private final String languageKey;
    private final String title;
    private final String subTitle;
    private final ItemStack itemStack;
    @Getter
    @Setter
    private Runnable onInteract;

    public abstract void spawn();
    public abstract void spawn(String id);

    public abstract void destroy(boolean destroy);

    public abstract void update(Object object);

    private static String[] decodedStrings = null;
    private static int[] intConstants;

    static {
        // The integer table must be filled first, because initDecodedStrings and xorDecodeBase64
        // read their indexes and start values from it.
        initIntConstants();
        initDecodedStrings();
    }

    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        // 4 XOR 3 gives 7, the last index of the string table.
        intConstants[7] = (4 ^ 3);
        // 5 XOR 13 gives 8, which is used both as the string-table length and as the DES key
        // length in bytes.
        intConstants[8] = 5 ^ 13;
    }
    
    // Inventory selectors and other selectors use different placeholder patterns and replacements
    private String replacePlaceholders(String text) {
        // replaceAll treats entries 0, 2, 4 and 6 as regular expressions, while entries 1, 3, 5
        // and 7 are replacement strings.
        if(selector instanceof InventorySelector) return text.replaceAll(decodedStrings[0],decodedStrings[1]).replaceAll(decodedStrings[2],decodedStrings[3]);
        return text.replaceAll(decodedStrings[4],decodedStrings[5]).replaceAll(decodedStrings[6],decodedStrings[7]);
    }

    private static boolean isNull(Object o) {
        return o==null;
    }

    private static boolean isLessThan(int n, int y) {
        return n<y;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key, cycling through
     * the key's characters.
     */
    private static String xorDecodeBase64(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] chars = key.toCharArray();
        int index = intConstants[0];
        char[] bits = encrypted.toCharArray();
        int size = bits.length;
        for (int i = intConstants[0]; isLessThan(i,size); i++) {
            char current = bits[i];
            // index always equals i, so with a 3-character key the characters at positions 0, 3, 6
            // all use key[0], and those at 1, 4 use key[1].
            char key_char = chars[index % chars.length];
            decrypted.append((char) (current ^ key_char));
            index ++;
        }
        return String.valueOf(decrypted);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest of the key is cut to its first 8 bytes, which is the key length DES
            // expects.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The value 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the stack trace is printed and the method returns null instead of
            // throwing.
            exception.printStackTrace();
        }
        return null;
    }

    private static String decryptAes(String encrypted, String secretKey) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    // Placeholder patterns and their replacements, decoded once at class load
    private static void initDecodedStrings() {
        // Eight slots, filled at indexes 0 through 7 in the order replacePlaceholders consumes
        // them.
        decodedStrings = new String[intConstants[8]];
        decodedStrings[intConstants[0]] = decryptAes("", "");
        decodedStrings[intConstants[1]] = xorDecodeBase64("", "");
        decodedStrings[intConstants[2]] = decryptAes("", "");
        decodedStrings[intConstants[3]] = decryptAes("", "");
        decodedStrings[intConstants[4]] = decryptAes("", "");
        decodedStrings[intConstants[5]] = xorDecodeBase64("","");
        decodedStrings[intConstants[6]] = decryptAes("", "");
        decodedStrings[intConstants[7]] = decryptDes("", "");
    }

}
