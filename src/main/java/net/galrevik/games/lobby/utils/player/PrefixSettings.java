/*
 * Builds and shows a chest-style settings menu for one lobby player, with three items (paper,
 * chest, stick). Each item closes the menu and opens an anvil text prompt, then checks the length
 * of the typed text, stores it in the player's settings and plays a success or failure sound. All
 * menu text, setting keys and regex patterns come from the shared static stringTable. The static
 * initializer fills that table once, using intTable for its size and slot positions. intTable must
 * therefore be built before stringTable.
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
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

public class PrefixSettings {

    /**
     * Hashes the UTF-8 bytes of the key with MessageDigest and uses the whole digest as the cipher
     * key. It decodes the Base64 input to bytes, decrypts them and reads the result as UTF-8. Any
     * exception is printed and null is returned, so the caller's stringTable slot ends up null
     * instead of the class failing to load.
     */
    private static String decryptWithHashKey(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like decryptWithHashKey, but Arrays.copyOf cuts the digest to exactly 8 bytes, the key
     * size DES expects. A digest shorter than 8 bytes would be padded with zero bytes. Failures
     * also print the stack trace and return null.
     */
    private static String decryptDes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the Base64 input as UTF-8 text, then XORs each character with the key character at
     * the same position, cycling through the key. With a key of length 3, the character at
     * position 4 uses key index 4 % 3 = 1. A zero-length key makes the modulo throw
     * ArithmeticException as soon as the decoded text has a character. Nothing is caught here, so
     * a bad input propagates to the caller.
     */
    private static String decodeXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyCharArray = key.toCharArray();
        int keyIndex = 0;
        for (char character : str.toCharArray()) {
            // XOR on a char promotes it to int, so the cast brings the result back to a 16-bit
            // char. Applying the same key a second time returns the original character.
            stringBuilder.append((char) (character ^ keyCharArray[keyIndex % keyCharArray.length]));
            ++keyIndex;
        }
        return stringBuilder.toString();
    }

    /**
     * Holds the decoded UI texts, setting keys and regex patterns, indexed by fixed positions in
     * the code below. A slot holds null when its decryption failed.
     */
    private static String[] stringTable;

    /**
     * Holds the slot positions used by initStringTable and, in its last entry, the length of
     * stringTable.
     */
    private static int[] intTable;

    /**
     * Creates the selector for the player's wrapper and turns off its interaction delay. It adds
     * three modules in consecutive slots through getNextSlot, and each module's handler destroys
     * the selector before opening an anvil prompt. All modules are registered before spawn, which
     * shows the finished menu.
     */
    public static void openPrefixSettings(LobbyPlayer player) {
        AbstractSelector selector = AbstractSelector.create(player.getBukkitAPIPlayer());
        selector.itemSelector().setIgnoreDelay(true);

        selector.setName(stringTable[0]);
        selector.setDescription(stringTable[1]);
        selector.setMainItemStack(XMaterial.PAPER.parseItem(), stringTable[2]);

        // The label joins fixed text with the setting's value as read when the menu opens, so it
        // does not change if the setting is updated while the menu is showing.
        AbstractModule prefixSettingModule = selector.createModule(stringTable[3],
                stringTable[4] + player.getBukkitAPIPlayer().getHandle().getSettings().getString(stringTable[5]),
                XMaterial.PAPER.parseItem(), selector.getNextSlot(), stringTable[6]);
        prefixSettingModule.setOnInteract(() -> {
            // The menu is destroyed with reason INTERACT first, so it is no longer open while the
            // anvil prompt is in use.
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);

            // The anvil's starting text is the stored setting after two replaceAll passes, and
            // replaceAll reads its first argument as a regular expression.
            new AnvilGui(player.getBukkitAPIPlayer().getPlayer(), player.getBukkitAPIPlayer().getHandle().getSettings()
                    .getString(stringTable[43])
                    .replaceAll(stringTable[44], stringTable[45]).replaceAll(stringTable[46], stringTable[47]), (viewer, prefix) -> {
                // Validation and storage go to acceptTextPrefix with a 10-character limit and a
                // cache refresh. The typed text is returned whether or not it was accepted.
                acceptTextPrefix(player, prefix, 10, stringTable[48], stringTable[49], true);
                return prefix;
            });

        });

        AbstractModule chestPrefixSettingModule = selector.createModule(stringTable[7],
                stringTable[8] + player.getBukkitAPIPlayer().getHandle().getSettings().getString(stringTable[9]),
                XMaterial.CHEST.parseItem(), selector.getNextSlot(), stringTable[10]);
        chestPrefixSettingModule.setOnInteract(() -> {
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);

            new AnvilGui(player.getPlayer(), player.getBukkitAPIPlayer().getHandle().getSettings()
                    .getString(stringTable[32]).replaceAll(stringTable[33], stringTable[34])
                    .replaceAll(stringTable[35], stringTable[36]), (viewer, prefix) -> {
                // A case-insensitive match to one reserved word is swapped for a replacement
                // value. Unlike acceptTextPrefix, empty input is not swapped, and no database
                // cache refresh happens on this path.
                if (prefix.equalsIgnoreCase(stringTable[37])) prefix = stringTable[38];
                // The limit here is 8 characters: a 9-character entry is rejected with a message
                // and the bat sound and is not stored, while an 8-character entry is stored.
                if (prefix.length() > 8) {
                    player.sendMessage(player.getPrefix() + stringTable[39]);
                    player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
                    return prefix;
                }

                // The length check runs before the replaceAll, so the stored value can differ in
                // length from the text that was checked.
                player.getBukkitAPIPlayer().getHandle().getSettings().update(stringTable[40], prefix.replaceAll(stringTable[41], stringTable[42]));
                player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                return prefix;
            });
        });


        AbstractModule stickPrefixSettingModule = selector.createModule(stringTable[11],
                stringTable[12] + player.getBukkitAPIPlayer().getHandle().getSettings().getString(stringTable[13]),
                XMaterial.STICK.parseItem(), selector.getNextSlot(), stringTable[14]);
        stickPrefixSettingModule.setOnInteract(() -> {
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);

            new AnvilGui(player.getPlayer(), player.getBukkitAPIPlayer().getHandle().getSettings()
                    .getString(stringTable[21]).replaceAll(stringTable[22], stringTable[23])
                    .replaceAll(stringTable[24], stringTable[25]), (viewer, prefix) -> {
                // The same flow as the chest item, but it allows up to 10 characters, so an
                // 11-character entry is rejected.
                if (prefix.equalsIgnoreCase(stringTable[26])) prefix = stringTable[27];
                if (prefix.length() > 10) {
                    player.sendMessage(player.getPrefix() + stringTable[28]);
                    player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
                    return prefix;
                }

                player.getBukkitAPIPlayer().getHandle().getSettings().update(stringTable[29], prefix.replaceAll(stringTable[30], stringTable[31]));
                player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                // Only this path refreshes the hotbar after saving, passing whether the player is
                // sneaking at that moment.
                player.setHotBar(player.getPlayer().isSneaking());
                return prefix;
            });
        });

        // spawn comes after every module has been created and its handler set, so the menu opens
        // complete.
        selector.spawn();
    }

    /**
     * Both the reserved word and an empty entry are replaced by defaultValue before the length
     * check, so the default must itself fit within maxLength. With maxLength 10, an 11-character
     * entry gets a message that includes the number 10 and the bat sound, and the method returns
     * without writing. A null prefix throws at equalsIgnoreCase.
     */
    private static void acceptTextPrefix(LobbyPlayer player, String prefix, int maxLength, String defaultValue, String settingKey, boolean updateCache) {
        if (prefix.equalsIgnoreCase(stringTable[15]))
            prefix = defaultValue;
        if (prefix.isEmpty()) prefix = defaultValue;
        if (prefix.length() > maxLength) {
            player.sendMessage(player.getPrefix() + stringTable[16] + maxLength + stringTable[17]);
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
            return;
        }

        // The value is written under settingKey after a regex replace, then the level-up sound
        // confirms the change.
        player.getBukkitAPIPlayer().getHandle().getSettings().update(settingKey, prefix.replaceAll(stringTable[18], stringTable[19]));
        player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
        // When requested, the player's DatabasePlayer is told to refresh its cache for a
        // one-element list of keys.
        if (updateCache) {
            DatabasePlayer databasePlayer = player.getBukkitAPIPlayer().getHandle().getDatabasePlayer();
            databasePlayer.updateCache(new String[]{stringTable[20]});
        }
    }

    static {
        // Order matters: initStringTable reads intTable for the array size and every slot, so
        // running it first would throw NullPointerException while the class loads.
        PrefixSettings.initIntTable();
        PrefixSettings.initStringTable();
    }

    // Index table used to look up the decoded string constants
    private static void initIntTable() {
        // Entries 0 to 49 serve as slots in stringTable and entry 50 as its length.
        intTable = new int[51];
        // Java's precedence is used throughout these expressions: + and - bind tighter than ^,
        // which binds tighter than &, so a + b ^ c means (a + b) ^ c.
        PrefixSettings.intTable[0] = " ".length();
        PrefixSettings.intTable[1] = (203 + 221 - 372 + 176 ^ 130 + 176 - 120 + 12) & (0xd7 ^ 0xb7 ^ (0xd4 ^ 0x96) ^ -" ".length());
        PrefixSettings.intTable[2] = "  ".length();
        PrefixSettings.intTable[3] = "   ".length();
        PrefixSettings.intTable[4] = 0xa6 ^ 0xa2;
        PrefixSettings.intTable[5] = 0x3d ^ 0x38;
        PrefixSettings.intTable[6] = 0xb ^ 0xd;
        PrefixSettings.intTable[7] = 96 + 136 - 224 + 138 ^ 96 + 106 - 91 + 38;
        PrefixSettings.intTable[8] = 0x2b ^ 0x27 ^ (0x9c ^ 0x98);
        PrefixSettings.intTable[9] = 0xe5 ^ 0x81 ^ (0xf0 ^ 0x9d);
        PrefixSettings.intTable[10] = 120 + 133 - 159 + 71 ^ 88 + 56 - 64 + 95;
        PrefixSettings.intTable[11] = 0x8d ^ 0x86;
        PrefixSettings.intTable[12] = 5 ^ 9;
        PrefixSettings.intTable[13] = 0x42 ^ 0x44 ^ (0x82 ^ 0x89);
        PrefixSettings.intTable[14] = 0x1e ^ 0x27 ^ (0x7d ^ 0x4a);
        PrefixSettings.intTable[15] = 0x8f ^ 0x80;
        PrefixSettings.intTable[16] = 0x10 ^ 0x3a ^ (0x2d ^ 0x17);
        PrefixSettings.intTable[17] = 0x4e ^ 0x5f;
        PrefixSettings.intTable[18] = 28 + 90 - 31 + 40 ^ (0xff ^ 0x92);
        PrefixSettings.intTable[19] = 0x4d ^ 0x5e;
        PrefixSettings.intTable[20] = 58 + 82 - 22 + 22 ^ 102 + 143 - 118 + 25;
        PrefixSettings.intTable[21] = 0x3f ^ 0x13 ^ (0x6a ^ 0x53);
        PrefixSettings.intTable[22] = 0x9a ^ 0x8c;
        PrefixSettings.intTable[23] = 0x4c ^ 0x5b;
        PrefixSettings.intTable[24] = 0x11 ^ 0x51 ^ (0x5f ^ 7);
        PrefixSettings.intTable[25] = 0x16 ^ 1 ^ (0x56 ^ 0x58);
        PrefixSettings.intTable[26] = 89 + 16 - 46 + 80 ^ 37 + 8 - -5 + 95;
        PrefixSettings.intTable[27] = 0x48 ^ 0x53;
        PrefixSettings.intTable[28] = 55 + 64 - 75 + 88 ^ 109 + 102 - 167 + 108;
        PrefixSettings.intTable[29] = 0xe5 ^ 0xc6 ^ (0x71 ^ 0x4f);
        PrefixSettings.intTable[30] = 17 + 16 - 31 + 125 ^ (0x5e ^ 0x3f);
        PrefixSettings.intTable[31] = 103 + 47 - 105 + 85 ^ 110 + 63 - 75 + 59;
        PrefixSettings.intTable[32] = 0xd5 ^ 0x97 ^ (0x1e ^ 0x7c);
        PrefixSettings.intTable[33] = 169 + 116 - 245 + 134 ^ 125 + 129 - 245 + 134;
        PrefixSettings.intTable[34] = 0x21 ^ 0x29 ^ (0x3c ^ 0x16);
        PrefixSettings.intTable[35] = 0x76 ^ 0x55;
        PrefixSettings.intTable[36] = 0xd ^ 0x29;
        PrefixSettings.intTable[37] = 0x6d ^ 0x48;
        PrefixSettings.intTable[38] = 3 ^ 0x50 ^ (0x62 ^ 0x17);
        PrefixSettings.intTable[39] = 0x63 ^ 0x44;
        PrefixSettings.intTable[40] = 0x7d ^ 0x55;
        PrefixSettings.intTable[41] = 87 + 103 - 142 + 107 ^ 64 + 152 - 131 + 93;
        PrefixSettings.intTable[42] = 105 + 15 - 26 + 97 ^ 111 + 135 - 210 + 113;
        PrefixSettings.intTable[43] = 0xbc ^ 0x97;
        PrefixSettings.intTable[44] = 0x2d ^ 1;
        PrefixSettings.intTable[45] = 0xa ^ 0x27;
        PrefixSettings.intTable[46] = 69 + 12 - -81 + 13 ^ 55 + 90 - 37 + 21;
        PrefixSettings.intTable[47] = 40 + 126 - 89 + 85 ^ 67 + 97 - 143 + 120;
        PrefixSettings.intTable[48] = 0x69 ^ 0x59;
        PrefixSettings.intTable[49] = 0xb9 ^ 0x88;
        PrefixSettings.intTable[50] = 0x8f ^ 0xad ^ (0xa0 ^ 0xb0);
    }

    // Decodes the string constants used by the prefix settings menu
    private static void initStringTable() {
        // Each slot is written at most once, and a slot stays null if no line targets it or its
        // decrypt call failed. An exception from decodeXor escapes the static initializer and
        // stops the class from loading.
        PrefixSettings.stringTable = new String[PrefixSettings.intTable[50]];
        // Each line writes its own slot, so the order of these assignments does not affect the
        // result. Which decoding routine a slot uses is fixed per entry.
        PrefixSettings.stringTable[PrefixSettings.intTable[1]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[0]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[2]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[3]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[4]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[5]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[6]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[7]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[8]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[9]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[10]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[11]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[12]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[13]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[14]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[15]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[16]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[17]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[18]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[19]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[20]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[21]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[22]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[23]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[24]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[25]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[26]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[27]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[28]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[29]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[30]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[31]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[32]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[33]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[34]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[35]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[36]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[37]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[38]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[39]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[40]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[41]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[42]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[43]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[44]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[45]] = decryptDes("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[46]] = decryptWithHashKey("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[47]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[48]] = decodeXor("", "");
        PrefixSettings.stringTable[PrefixSettings.intTable[49]] = decodeXor("", "");
    }
}
