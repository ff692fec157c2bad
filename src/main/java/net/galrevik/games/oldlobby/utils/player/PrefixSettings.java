/*
 * Builds a lobby menu of three paper, chest and stick entries, each showing one stored player
 * setting and letting the player edit it through an anvil text prompt. Every visible string and
 * most numbers come from two static tables: intConstants holds small integers and stringConstants
 * holds strings that the static initializer decodes with three Base64-based decoders.
 * openPrefixSettings builds the selector, and each entry's interact handler closes it and opens an
 * anvil GUI. The anvil callback checks the typed text, either rejects it with a message and sound
 * or writes it to the player's settings; the first entry does this through acceptTextPrefix.
 */
package net.galrevik.games.oldlobby.utils.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.oldlobby.LobbyPlayer;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

/**
 * All members are static and callers use openPrefixSettings directly, so no instance state exists;
 * everything shared lives in the two static arrays filled once at class load.
 */
public class PrefixSettings {

    /**
     * Small integers used throughout as array indexes, length limits, array sizes, boolean flags
     * (via != 0) and the cipher mode, so changing one entry changes every place that indexes
     * through it.
     */
    private static int[] intConstants;
    /**
     * Decoded strings for names, labels, messages, setting keys and regex patterns, always read as
     * stringConstants[intConstants[n]] rather than by a literal index.
     */
    private static String[] stringConstants;
    static {
        // The integer table must be filled first: initStringConstants sizes and indexes its array
        // through intConstants, and decryptXor and decryptDes read intConstants entries while they
        // run.
        PrefixSettings.initIntConstants();
        PrefixSettings.initStringConstants();
    }

    /**
     * Each entry is a fixed expression of XORs, sums or string lengths evaluated once; nothing
     * later writes to the array, so values are constant after class initialization.
     */
    private static void initIntConstants() {
        intConstants = new int[47];
        intConstants[0] = " ".length();
        intConstants[1] = (0 ^ 0x78 ^ (0x30 ^ 0x6E)) & (0x34 ^ 0x64 ^ (0x64 ^ 0x12) ^ -" ".length());
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x80 ^ 0x84;
        intConstants[5] = 43 + 62 - 55 + 92 ^ 21 + 85 - 0 + 33;
        intConstants[6] = 0x5F ^ 0x69 ^ (0x44 ^ 0x74);
        intConstants[7] = 4 ^ 0x36 ^ (0x78 ^ 0x4D);
        intConstants[8] = 7 ^ 0x23 ^ (0xB8 ^ 0x94);
        intConstants[9] = 167 + 78 - 184 + 117 ^ 7 + 24 - -131 + 25;
        intConstants[10] = 0x52 ^ 0x58;
        intConstants[11] = 0x53 ^ 0x58;
        intConstants[12] = 0x23 ^ 0x2F;
        intConstants[13] = 0x47 ^ 0x26 ^ (0xDD ^ 0xB1);
        intConstants[14] = 154 + 117 - 158 + 47 ^ 81 + 141 - 113 + 65;
        intConstants[15] = 0xA9 ^ 0xA6;
        intConstants[16] = 0xB4 ^ 0xA4;
        intConstants[17] = 0x3D ^ 0x2C;
        intConstants[18] = 0x24 ^ 0x36;
        intConstants[19] = 0x4D ^ 0x5E;
        intConstants[20] = 0x28 ^ 0x3C;
        intConstants[21] = 0x87 ^ 0x92;
        intConstants[22] = 187 + 202 - 345 + 171 ^ 127 + 123 - 220 + 163;
        intConstants[23] = 0x4E ^ 0x59;
        intConstants[24] = 0x92 ^ 0x8A;
        intConstants[25] = "   ".length() ^ (0x8E ^ 0x94);
        intConstants[26] = 9 ^ 0x13;
        intConstants[27] = 0 + 85 - -44 + 4 ^ 29 + 56 - 68 + 141;
        intConstants[28] = 44 + 132 - 34 + 46 ^ 26 + 117 - 44 + 61;
        intConstants[29] = 0x7D ^ 0x45 ^ (0xBE ^ 0x9B);
        intConstants[30] = 0xA2 ^ 0xBC;
        intConstants[31] = 0xB7 ^ 0xA8;
        intConstants[32] = 0x79 ^ 0x4D ^ (0xE ^ 0x1A);
        intConstants[33] = 0x9B ^ 0xBA;
        intConstants[34] = 0xAC ^ 0xAB ^ (0x61 ^ 0x44);
        intConstants[35] = "   ".length() ^ (0xBA ^ 0x9A);
        intConstants[36] = 41 + 139 - 16 + 3 ^ 37 + 7 - 22 + 109;
        intConstants[37] = 0x4A ^ 0x6F;
        intConstants[38] = 130 + 23 - 80 + 99 ^ 3 + 95 - 80 + 120;
        intConstants[39] = 0x4A ^ 0x6D;
        intConstants[40] = 0x6C ^ 0x44;
        intConstants[41] = 0xA0 ^ 0x89;
        intConstants[42] = 0xA2 ^ 0xB9 ^ (0x3D ^ 0xC);
        intConstants[43] = 0x7D ^ 0x56;
        intConstants[44] = 0x32 ^ 0x2F ^ (0x3B ^ 0xA);
        intConstants[45] = 0xBC ^ 0x91;
        intConstants[46] = 111 + 22 - 19 + 75 ^ 120 + 34 - 42 + 35;
    }

    /**
     * Shared validation for a free-text setting: special-word and empty input fall back to a
     * default, over-long input is rejected with a chat message and a bat-death sound, and anything
     * else is stored under settingKey with a level-up sound. On rejection nothing is written and
     * the cache is not touched.
     */
    private static void acceptTextPrefix(final LobbyPlayer player, String text, final int maxLength, final String fallback, final String settingKey, final boolean refreshCache) {
        // A specific typed word, compared case-insensitively, acts as a request to reset to the
        // fallback value.
        if (text.equalsIgnoreCase(PrefixSettings.stringConstants[PrefixSettings.intConstants[11]])) {
            text = fallback;
        }
        // Empty input also resets, so a cleared anvil field stores the fallback instead of an
        // empty setting.
        if (text.isEmpty()) {
            text = fallback;
        }
        // The check is strict: with maxLength 16, a 16-character text is accepted and a
        // 17-character one is rejected. The length is measured before the replaceAll below, so the
        // stored value can differ in length from what was checked.
        if (isGreaterThan(text.length(), maxLength)) {
            // The message is the player's prefix, a decoded text, the numeric limit, then a
            // closing decoded text.
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(PrefixSettings.stringConstants[PrefixSettings.intConstants[12]]).append(maxLength).append(PrefixSettings.stringConstants[PrefixSettings.intConstants[13]])));
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
            return;
        }
        // The input passes through one regex replacement before being written, so the setting
        // holds the transformed text, not the raw anvil input.
        player.getBukkitAPIPlayer().getHandle().getSettings().update(settingKey, text.replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[14]], PrefixSettings.stringConstants[PrefixSettings.intConstants[15]]));
        player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
        // Only when the caller asks for it does the method pass a single-key array, sized by
        // intConstants[0] and filled at index intConstants[1], to the database player's
        // updateCache.
        if (refreshCache) {
            final DatabasePlayer databasePlayer = player.getBukkitAPIPlayer().getHandle().getDatabasePlayer();
            final String[] cacheKeys = new String[PrefixSettings.intConstants[0]];
            cacheKeys[PrefixSettings.intConstants[1]] = PrefixSettings.stringConstants[PrefixSettings.intConstants[16]];
            databasePlayer.updateCache(cacheKeys);
        }
    }

    /**
     * Array size comes from intConstants[46]; each slot is filled by one of the three decoders,
     * and a decoder that fails leaves null in its slot.
     */
    private static void initStringConstants() {
        PrefixSettings.stringConstants = new String[PrefixSettings.intConstants[46]];
        PrefixSettings.stringConstants[PrefixSettings.intConstants[1]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[0]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[2]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[3]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[4]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[5]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[6]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[7]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[8]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[9]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[10]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[11]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[12]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[13]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[14]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[15]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[16]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[17]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[18]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[19]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[20]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[21]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[22]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[23]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[24]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[25]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[26]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[27]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[28]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[29]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[30]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[31]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[32]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[33]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[34]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[35]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[36]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[37]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[38]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[39]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[40]] = decryptCipher("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[41]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[42]] = decryptXor("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[43]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[44]] = decryptDes("", "");
        PrefixSettings.stringConstants[PrefixSettings.intConstants[45]] = decryptXor("", "");
    }

    // Decodes Base64 input and decrypts it with DES using a digest of the key
    private static String decryptDes(final String encoded, final String key) {
        // Any failure, whether digest lookup, cipher setup, a bad Base64 string or bad padding,
        // falls into the single catch below.
        try {
            // The key string's UTF-8 bytes are hashed, then Arrays.copyOf cuts or zero-pads the
            // digest to intConstants[8] bytes before it becomes the DES key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), PrefixSettings.intConstants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // The mode constant is read from the integer table, which is why that table must
            // already be filled.
            cipher.init(PrefixSettings.intConstants[2], secretKeySpec);
            // Order is Base64-decode, then decrypt, then read the plain bytes as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // The failure is only printed, and the caller stores the resulting null in
            // stringConstants.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Used as the loop test in decryptXor.
     */
    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    // Decodes Base64 input and XORs each char with the repeating key
    private static String decryptXor(String encoded, final String key) {
        // The Base64 bytes are turned into UTF-8 text first, so the XOR below works on chars, not
        // raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex runs alongside i but wraps through the modulo, letting a short key repeat over
        // a longer input.
        int keyIndex = PrefixSettings.intConstants[1];
        final char[] chars = encoded.toCharArray();
        for (int length = chars.length, i = PrefixSettings.intConstants[1]; isLessThan(i, length); ++i) {
            // With key "ab" and three decoded chars c0 c1 c2, the output is c0^'a', c1^'b',
            // c2^'a', since keyIndex 2 % 2 returns to the first key char.
            sb.append((char)(chars[i] ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            if (-1 >= 1) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Builds and shows the menu. Each entry's label is a decoded text followed by the current
     * value of its setting, read when the menu is built, so the labels reflect settings as they
     * stood on opening.
     */
    public static void openPrefixSettings(final LobbyPlayer lobbyPlayer) {
        final AbstractSelector selector = AbstractSelector.create(lobbyPlayer.getBukkitAPIPlayer());
        // The flag is the comparison intConstants[0] != 0, the same form used for the destroy and
        // refresh flags below.
        selector.itemSelector().setIgnoreDelay(PrefixSettings.intConstants[0] != 0);
        selector.setName(PrefixSettings.stringConstants[PrefixSettings.intConstants[1]]);
        selector.setDescription(PrefixSettings.stringConstants[PrefixSettings.intConstants[0]]);
        selector.setMainItemStack(XMaterial.PAPER.parseItem());
        // The paper entry takes the next free slot from the selector, so the order of the three
        // createModule calls fixes their slot order.
        final AbstractModule module = selector.createModule(PrefixSettings.stringConstants[PrefixSettings.intConstants[2]], String.valueOf(new StringBuilder().append(PrefixSettings.stringConstants[PrefixSettings.intConstants[3]]).append(lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().getString(PrefixSettings.stringConstants[PrefixSettings.intConstants[4]]))), XMaterial.PAPER.parseItem(), selector.getNextSlot());
        module.setOnInteract(() -> {
            // The selector is destroyed before the anvil opens, with INTERACT as the reason, so
            // the two GUIs are not shown at once.
            selector.destroy(PrefixSettings.intConstants[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            // The anvil is prefilled with the current stored value after two regex replacements.
            new AnvilGui(lobbyPlayer.getBukkitAPIPlayer().getPlayer(), lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().getString(PrefixSettings.stringConstants[PrefixSettings.intConstants[39]]).replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[40]], PrefixSettings.stringConstants[PrefixSettings.intConstants[41]]).replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[42]], PrefixSettings.stringConstants[PrefixSettings.intConstants[43]]), (player, input) -> {
                // Delegates to acceptTextPrefix with limit intConstants[10] and cache refresh
                // enabled; the callback returns the input unchanged whether it was accepted or
                // rejected.
                acceptTextPrefix(lobbyPlayer, input, PrefixSettings.intConstants[10], PrefixSettings.stringConstants[PrefixSettings.intConstants[44]], PrefixSettings.stringConstants[PrefixSettings.intConstants[45]], PrefixSettings.intConstants[0] != 0);
                return input;
            });
        });
        // Chest entry, built the same way but with its own setting key and label.
        final AbstractModule module2 = selector.createModule(PrefixSettings.stringConstants[PrefixSettings.intConstants[5]], String.valueOf(new StringBuilder().append(PrefixSettings.stringConstants[PrefixSettings.intConstants[6]]).append(lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().getString(PrefixSettings.stringConstants[PrefixSettings.intConstants[7]]))), XMaterial.CHEST.parseItem(), selector.getNextSlot());
        module2.setOnInteract(() -> {
            selector.destroy(PrefixSettings.intConstants[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            new AnvilGui(lobbyPlayer.getPlayer(), lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().getString(PrefixSettings.stringConstants[PrefixSettings.intConstants[28]]).replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[29]], PrefixSettings.stringConstants[PrefixSettings.intConstants[30]]).replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[31]], PrefixSettings.stringConstants[PrefixSettings.intConstants[32]]), (player, input) -> {
                // Same reset-word idea as acceptTextPrefix, but the replacement is a separate
                // decoded string, and an empty input is stored as it is rather than falling back.
                if (input.equalsIgnoreCase(PrefixSettings.stringConstants[PrefixSettings.intConstants[33]])) {
                    input = PrefixSettings.stringConstants[PrefixSettings.intConstants[34]];
                }
                // Limit here is intConstants[8], and the rejection message carries no number,
                // unlike acceptTextPrefix.
                if (isGreaterThan(input.length(), PrefixSettings.intConstants[8])) {
                    lobbyPlayer.sendMessage(String.valueOf(new StringBuilder().append(lobbyPlayer.getPrefix()).append(PrefixSettings.stringConstants[PrefixSettings.intConstants[35]])));
                    lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
                    return input;
                }
                else {
                    // Stores the value after its own regex replacement. No cache refresh follows,
                    // unlike the paper entry.
                    lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().update(PrefixSettings.stringConstants[PrefixSettings.intConstants[36]], input.replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[37]], PrefixSettings.stringConstants[PrefixSettings.intConstants[38]]));
                    lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    return input;
                }
            });
        });
        // Stick entry, with the same build pattern.
        final AbstractModule module3 = selector.createModule(PrefixSettings.stringConstants[PrefixSettings.intConstants[8]], String.valueOf(new StringBuilder().append(PrefixSettings.stringConstants[PrefixSettings.intConstants[9]]).append(lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().getString(PrefixSettings.stringConstants[PrefixSettings.intConstants[10]]))), XMaterial.STICK.parseItem(), selector.getNextSlot());
        module3.setOnInteract(() -> {
            selector.destroy(PrefixSettings.intConstants[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);
            new AnvilGui(lobbyPlayer.getPlayer(), lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().getString(PrefixSettings.stringConstants[PrefixSettings.intConstants[17]]).replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[18]], PrefixSettings.stringConstants[PrefixSettings.intConstants[19]]).replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[20]], PrefixSettings.stringConstants[PrefixSettings.intConstants[21]]), (player, input) -> {
                if (input.equalsIgnoreCase(PrefixSettings.stringConstants[PrefixSettings.intConstants[22]])) {
                    input = PrefixSettings.stringConstants[PrefixSettings.intConstants[23]];
                }
                // Uses the same limit as the paper entry, intConstants[10], with its own message.
                if (isGreaterThan(input.length(), PrefixSettings.intConstants[10])) {
                    lobbyPlayer.sendMessage(String.valueOf(new StringBuilder().append(lobbyPlayer.getPrefix()).append(PrefixSettings.stringConstants[PrefixSettings.intConstants[24]])));
                    lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_BAT_DEATH);
                    return input;
                }
                else {
                    // Writes the setting, then plays the level-up sound, before the hotbar refresh
                    // below.
                    lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().update(PrefixSettings.stringConstants[PrefixSettings.intConstants[25]], input.replaceAll(PrefixSettings.stringConstants[PrefixSettings.intConstants[26]], PrefixSettings.stringConstants[PrefixSettings.intConstants[27]]));
                    lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    // The hotbar is rebuilt after the write so it reflects the new value; the
                    // current sneaking state is passed through.
                    lobbyPlayer.setHotBar(lobbyPlayer.getPlayer().isSneaking());
                    return input;
                }
            });
        });
        // Shown only after all three modules and their handlers are attached.
        selector.spawn();
    }

    /**
     * Used for every length check: isGreaterThan(17, 16) is true and rejects, isGreaterThan(16,
     * 16) is false and accepts.
     */
    private static boolean isGreaterThan(final int n, final int n2) {
        return n > n2;
    }

    // Decodes Base64 input and decrypts it with a key taken from a digest of the key string
    private static String decryptCipher(final String encoded, final String key) {
        // Unlike decryptDes, the whole digest is used as the key with no copyOf, so the key length
        // equals the digest length.
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // Same mode constant as decryptDes.
            cipher.init(PrefixSettings.intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // On failure the slot in stringConstants ends up null, as with decryptDes.
            ex.printStackTrace();
            return null;
        }
    }

}
