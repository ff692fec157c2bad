/*
 * Builds a lobby player's sound settings menu and its sub-menus for each category, using the
 * selector API. openSoundSettings shows three category entries. Picking one closes that menu and
 * calls openSoundSelector with the category's settings key, title, description and icon. Each
 * sub-menu option closes the sub-menu, plays a sound to the player and writes a value under that
 * key in the player's settings. The static initializer fills the strings table once from the
 * decoder helpers, and all visible text is read from that table through indexes held in the
 * numbers table.
 */
package net.galrevik.games.lobby.utils.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.ItemStack;

/**
 * Holds only static members, so every player's menus share the same two lookup tables.
 */
public class SoundSettings {

    // Index table; every entry holds its own index
    private static int[] numbers;
    // Decoded texts, filled once when the class loads
    private static String[] strings;

    static {
        // initNumbers must run first because initStrings sizes and indexes its array through
        // numbers, and the decoders read numbers for key length, cipher mode and loop start.
        initNumbers();
        initStrings();
    }

    // Decodes a Base64 DES text whose key is the first 8 digest bytes of the given key
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf trims the digest to numbers[8] bytes, or pads it with zeros if the
            // digest is shorter, so the DES key always has that fixed length.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[2] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE, so the
            // cipher decrypts rather than encrypts.
            cipher.init(numbers[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, a bad key, bad padding or malformed
            // Base64, is printed and becomes null, so the matching strings slot holds null instead
            // of stopping class loading.
            e.printStackTrace();
            return null;
        }
    }

    public static void openSoundSettings(LobbyPlayer player) {

        AbstractSelector systemSettings = AbstractSelector.create(player.getBukkitAPIPlayer());
        // numbers[0] is " ".length(), which is 1, so this check is true and the item selector
        // ignores its delay.
        systemSettings.itemSelector().setIgnoreDelay(numbers[0] != 0);
        systemSettings.setName(strings[numbers[1]]);
        systemSettings.setDescription(strings[numbers[0]]);
        systemSettings.setMainItemStack(XMaterial.JUKEBOX.parseItem(), strings[numbers[2]]);

        // getNextSlot is called once per module, so the order of these createModule calls sets the
        // order of the three entries' slots.
        AbstractModule hit = systemSettings.createModule(strings[numbers[3]], strings[numbers[4]], XMaterial.IRON_SWORD.parseItem(), systemSettings.getNextSlot(), strings[numbers[5]]);

        hit.setOnInteract(() -> {
            // The category menu is destroyed before its sub-menu is created.
            systemSettings.destroy(numbers[1] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            // Each category passes its own triple of strings: the first is the settings key that
            // the chosen option writes to, and the other two become the sub-menu's title and
            // description. The icon repeats the category's item.
            openSoundSelector(player, strings[numbers[37]], strings[numbers[38]], strings[numbers[39]], XMaterial.IRON_SWORD.parseItem());
        });

        AbstractModule armor = systemSettings.createModule(strings[numbers[6]], strings[numbers[7]], XMaterial.GOLDEN_CHESTPLATE.parseItem(), systemSettings.getNextSlot(), strings[numbers[8]]);

        armor.setOnInteract(() -> {
            systemSettings.destroy(numbers[1] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            openSoundSelector(player, strings[numbers[34]], strings[numbers[35]], strings[numbers[36]], XMaterial.GOLDEN_CHESTPLATE.parseItem());
        });

        AbstractModule beds = systemSettings.createModule(strings[numbers[9]], strings[numbers[10]], XMaterial.WHITE_BED.parseItem(), systemSettings.getNextSlot(), strings[numbers[11]]);

        beds.setOnInteract(() -> {
            systemSettings.destroy(numbers[1] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            openSoundSelector(player, strings[numbers[31]], strings[numbers[32]], strings[numbers[33]], XMaterial.WHITE_BED.parseItem());
        });

        // spawn is called only after every module and handler is attached, so the menu appears
        // complete.
        systemSettings.spawn();

    }

    /**
     * chatting is the settings key that every option here writes to, so choosing any option
     * overwrites the same setting for this category.
     */
    private static void openSoundSelector(LobbyPlayer player, String chatting, String title, String description, ItemStack icon) {


        AbstractSelector abstractSelector = AbstractSelector.create(player.getBukkitAPIPlayer());
        abstractSelector.itemSelector().setIgnoreDelay(numbers[0] != 0);
        abstractSelector.setName(title);
        abstractSelector.setDescription(description);
        // Unlike the top menu, the title, description and icon come from the caller, so one
        // builder serves all three categories.
        abstractSelector.setMainItemStack(icon);

        AbstractModule aus = abstractSelector.createModule(strings[numbers[12]], strings[numbers[13]], XMaterial.BARRIER.parseItem(), abstractSelector.getNextSlot(), strings[numbers[14]]);

        aus.setOnInteract(() -> {
            // Every option here passes numbers[0] != 0, which is true, while the top menu's
            // handlers pass numbers[1] != 0.
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            // This first option plays the level-up sound as feedback but stores
            // strings[numbers[30]] rather than a sound name.
            player.getBukkitAPIPlayer().getHandle().getSettings().update(chatting, strings[numbers[30]]);
        });

        AbstractModule gold = abstractSelector.createModule(strings[numbers[15]], strings[numbers[16]], XMaterial.GOLD_NUGGET.parseItem(), abstractSelector.getNextSlot(), strings[numbers[17]]);

        gold.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            // This option passes the XSound constant itself to update, while the options below
            // pass its name().
            player.getBukkitAPIPlayer().getHandle().getSettings().update(chatting, XSound.ENTITY_PLAYER_LEVELUP);
        });

        AbstractModule blaze = abstractSelector.createModule(strings[numbers[18]], strings[numbers[19]], XMaterial.FEATHER.parseItem(), abstractSelector.getNextSlot(), strings[numbers[20]]);

        blaze.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
            // Each remaining option plays its sound and then stores that same sound's enum name,
            // so the preview and the stored value match.
            player.getBukkitAPIPlayer().getHandle().getSettings().update(chatting, XSound.ENTITY_BAT_DEATH.name());
        });

        AbstractModule enderpearl = abstractSelector.createModule(strings[numbers[21]], strings[numbers[22]], XMaterial.GHAST_TEAR.parseItem(), abstractSelector.getNextSlot(), strings[numbers[23]]);

        enderpearl.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_GHAST_DEATH);
            player.getBukkitAPIPlayer().getHandle().getSettings().update(chatting, XSound.ENTITY_GHAST_DEATH.name());
        });

        AbstractModule dragonShoot = abstractSelector.createModule(strings[numbers[24]], strings[numbers[25]], XMaterial.DRAGON_EGG.parseItem(), abstractSelector.getNextSlot(), strings[numbers[26]]);

        dragonShoot.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_ENDER_DRAGON_DEATH);
            player.getBukkitAPIPlayer().getHandle().getSettings().update(chatting, XSound.ENTITY_ENDER_DRAGON_DEATH.name());
        });

        AbstractModule settingsenableChatting = abstractSelector.createModule(strings[numbers[27]], strings[numbers[28]], XMaterial.ANVIL.parseItem(), abstractSelector.getNextSlot(), strings[numbers[29]]);

        settingsenableChatting.setOnInteract(() -> {
            abstractSelector.destroy(numbers[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            player.getBukkitAPIPlayer().playSound(XSound.BLOCK_ANVIL_LAND);
            player.getBukkitAPIPlayer().getHandle().getSettings().update(chatting, XSound.BLOCK_ANVIL_LAND.name());
        });


        abstractSelector.spawn();
    }

    private static void initStrings() {
        // The array length comes from numbers[40]. It must be larger than every index stored in
        // numbers[0] to numbers[39], or an assignment below throws during static initialization
        // and the class fails to load.
        strings = new String[numbers[40]];
        // Three decoders are used across the slots, and each slot has to be read with the scheme
        // its text was encoded for, so the helper on a line cannot be swapped by itself.
        strings[numbers[1]] = decryptXor("", "");
        strings[numbers[0]] = decryptXor("", "");
        strings[numbers[2]] = decryptDigestKey("", "");
        strings[numbers[3]] = decryptDigestKey("", "");
        strings[numbers[4]] = decryptDigestKey("", "");
        strings[numbers[5]] = decryptDes("", "");
        strings[numbers[6]] = decryptDigestKey("", "");
        strings[numbers[7]] = decryptDigestKey("", "");
        strings[numbers[8]] = decryptXor("", "");
        strings[numbers[9]] = decryptXor("", "");
        strings[numbers[10]] = decryptDigestKey("", "");
        strings[numbers[11]] = decryptDigestKey("", "");
        strings[numbers[12]] = decryptDigestKey("", "");
        strings[numbers[13]] = decryptXor("", "");
        strings[numbers[14]] = decryptXor("", "");
        strings[numbers[15]] = decryptDes("", "");
        strings[numbers[16]] = decryptDes("", "");
        strings[numbers[17]] = decryptDigestKey("", "");
        strings[numbers[18]] = decryptDes("", "");
        strings[numbers[19]] = decryptDigestKey("", "");
        strings[numbers[20]] = decryptDigestKey("", "");
        strings[numbers[21]] = decryptXor("", "");
        strings[numbers[22]] = decryptXor("", "");
        strings[numbers[23]] = decryptDes("", "");
        strings[numbers[24]] = decryptDigestKey("", "");
        strings[numbers[25]] = decryptDigestKey("", "");
        strings[numbers[26]] = decryptDigestKey("", "");
        strings[numbers[27]] = decryptXor("", "");
        strings[numbers[28]] = decryptDigestKey("", "");
        strings[numbers[29]] = decryptDes("", "");
        strings[numbers[30]] = decryptXor("", "");
        strings[numbers[31]] = decryptXor("", "");
        strings[numbers[32]] = decryptXor("", "");
        strings[numbers[33]] = decryptXor("", "");
        strings[numbers[34]] = decryptDigestKey("", "");
        strings[numbers[35]] = decryptDigestKey("", "");
        strings[numbers[36]] = decryptXor("", "");
        strings[numbers[37]] = decryptXor("", "");
        strings[numbers[38]] = decryptXor("", "");
        strings[numbers[39]] = decryptDes("", "");
    }

    private static boolean isLess(int left, int right) {
        return left < right;
    }

    // Decodes Base64, then XORs each char with the repeating key
    private static String decryptXor(String encoded, String key) {
        // The Base64 bytes are first turned back into UTF-8 text, so the XOR below works on chars
        // rather than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and i both start at numbers[1] and are incremented together, so they stay
        // equal. The modulo wraps the key: with a 3-char key, keyIndex 4 uses key char 4 % 3 = 1.
        int keyIndex = numbers[1];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = numbers[1];

        while (isLess(i, length)) {
            char c = chars[i];
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
            // Both sides are the length of the same one-space literal, so this never returns null,
            // and the loop ends only when i reaches length.
            if (" ".length() > " ".length()) {
                return null;
            }
        }

        return String.valueOf(builder);
    }

    // Decodes a Base64 text with a cipher keyed by the full digest of the given key
    private static String decryptDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so the key length is the
            // digest's output size, and the cipher algorithm named here must accept that size.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The same mode value as in decryptDes, so this cipher also decrypts.
            cipher.init(numbers[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptDes, any failure leaves null in the caller's strings slot.
            e.printStackTrace();
            return null;
        }
    }

    private static void initNumbers() {
        // There are 41 slots: indexes 0 to 39 select strings entries, and index 40 gives the
        // strings array its length.
        numbers = new int[41];
        // Only entries 0, 2 and 3 are plain literal lengths (1, 2 and 3). The rest are built from
        // constant arithmetic and XOR and are fixed at class load.
        numbers[0] = " ".length();
        numbers[1] = (0x31 ^ 0x13 ^ (0x5f ^ 0x57)) & (67 + 52 - 12 + 35 ^ 71 + 63 - 69 + 99 ^ -" ".length());
        numbers[2] = "  ".length();
        numbers[3] = "   ".length();
        numbers[4] = 0x84 ^ 0x80;
        numbers[5] = 0x38 ^ 0x2e ^ (0x53 ^ 0x40);
        numbers[6] = 109 + 2 - 108 + 148 ^ 47 + 79 - 84 + 103;
        numbers[7] = 0x82 ^ 0x85;
        numbers[8] = 0x74 ^ 0x7c;
        numbers[9] = 51 + 105 - 91 + 105 ^ 25 + 118 - 115 + 135;
        numbers[10] = 0xa5 ^ 0xaf;
        numbers[11] = 0xa4 ^ 0xae ^ " ".length();
        numbers[12] = 0x65 ^ 0x26 ^ (0xc7 ^ 0x88);
        numbers[13] = 0x80 ^ 0x8d;
        numbers[14] = 0x2b ^ 0x25;
        numbers[15] = 64 + 51 - 53 + 75 ^ 107 + 48 - 64 + 43;
        numbers[16] = 0x1c ^ 0xc;
        numbers[17] = 0x89 ^ 0x93 ^ (0xb0 ^ 0xbb);
        numbers[18] = 0x37 ^ 0x25;
        numbers[19] = 0xb7 ^ 0xa4;
        numbers[20] = 0x6a ^ 0x7e;
        numbers[21] = 134 + 36 - 152 + 136 ^ 54 + 48 - 55 + 96;
        numbers[22] = 71 + 107 - 59 + 33 ^ 33 + 88 - -16 + 5;
        numbers[23] = 0x49 ^ 0x54 ^ (2 ^ 8);
        numbers[24] = 4 + 5 - -2 + 121 ^ 28 + 136 - 151 + 143;
        numbers[25] = 0x71 ^ 0x3b ^ (0x3e ^ 0x6d);
        numbers[26] = 0x63 ^ 0x79;
        numbers[27] = 0xce ^ 0xa5 ^ (0x3d ^ 0x4d);
        numbers[28] = 0x7e ^ 0x62;
        numbers[29] = 0x10 ^ 0xd;
        numbers[30] = 0xa0 ^ 0xbe;
        numbers[31] = 98 + 104 - 50 + 39 ^ 79 + 54 - 89 + 116;
        numbers[32] = 0x17 ^ 0x71 ^ (0xe2 ^ 0xa4);
        numbers[33] = 0x8f ^ 0xae;
        numbers[34] = 0xbc ^ 0x81 ^ (0x17 ^ 8);
        numbers[35] = 0x2f ^ 0xc;
        numbers[36] = 0xf3 ^ 0xc0 ^ (0xa7 ^ 0xb0);
        numbers[37] = 95 + 31 - 62 + 79 ^ 18 + 106 - 91 + 137;
        numbers[38] = 0x32 ^ 0x14;
        numbers[39] = 0xa1 ^ 0x95 ^ (0x6f ^ 0x7c);
        // This value sizes the strings array, so changing it or any index above it must keep every
        // index used by initStrings below it.
        numbers[40] = 0x7d ^ 0x55;
    }

}
