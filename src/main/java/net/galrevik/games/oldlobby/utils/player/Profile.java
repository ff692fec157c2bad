/*
 * Builds and opens a profile menu for a lobby player, with the player's own head as the main icon
 * and four entries. Each entry closes the menu and makes the player perform a command. ItemHead
 * hands its ItemStack to a callback, and the menu is built and spawned inside that callback, so it
 * depends on the head item being delivered. The static initializer fills profileInts before
 * profileStrings, because the string table takes its size and every slot index from the int table.
 * Menu names, descriptions and commands are then read from the decoded strings by index.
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
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

public class Profile {

    /**
     * Slot i holds i for 0 to 14. Slot 14 sizes the string table, slot 8 gives the DES key length,
     * and slot 2 gives the cipher mode.
     */
    private static int[] profileInts;
    /**
     * Fourteen decoded texts: menu name and description in slots 0 and 1, a title and description
     * per entry in slots 2 to 9, and the four commands in slots 10 to 13.
     */
    private static String[] profileStrings;

    static {
        // Order is required because initStringTable indexes through profileInts.
        initIntTable();
        initStringTable();
    }

    /**
     * Hashes the password, keeps the first 8 bytes as a DES key, and decrypts the Base64-decoded
     * code. Failures are printed and yield null.
     */
    private static String decryptDes(String code, String password) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digestOfPassword = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
            // profileInts[8] is 8. Arrays.copyOf zero-pads a shorter digest and truncates a longer
            // one.
            byte[] rawKey = Arrays.copyOf(digestOfPassword, profileInts[8]);
            SecretKeySpec key = new SecretKeySpec(rawKey, "DES");
            Cipher decipher = Cipher.getInstance("DES");
            // profileInts[2] is 2, the value of Cipher.DECRYPT_MODE.
            decipher.init(profileInts[2], key);
            byte[] decodedValue = Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8));
            byte[] plainText = decipher.doFinal(decodedValue);
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static void initStringTable() {
        // profileInts[14] gives 14 slots, indices 0 through 13, and each one is assigned below.
        profileStrings = new String[profileInts[14]];
        profileStrings[profileInts[0]] = decryptCipher("", "");
        profileStrings[profileInts[1]] = decryptDes("", "");
        profileStrings[profileInts[2]] = decryptDes("", "");
        profileStrings[profileInts[3]] = xorDecode("", "");
        profileStrings[profileInts[4]] = xorDecode("", "");
        profileStrings[profileInts[5]] = decryptCipher("", "");
        profileStrings[profileInts[6]] = decryptDes("", "");
        profileStrings[profileInts[7]] = decryptCipher("", "");
        profileStrings[profileInts[8]] = decryptCipher("", "");
        profileStrings[profileInts[9]] = decryptCipher("", "");
        profileStrings[profileInts[10]] = xorDecode("", "");
        profileStrings[profileInts[11]] = xorDecode("", "");
        profileStrings[profileInts[12]] = decryptDes("", "");
        profileStrings[profileInts[13]] = decryptCipher("", "");
    }

    // Base64-decodes the text, then XORs each char with the repeating key
    private static String xorDecode(String encoded, final String key) {
        final String base64Decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        StringBuilder stringBuilder = new StringBuilder();
        char[] Codes = key.toCharArray();
        // Starts at key position profileInts[0] = 0. With a 4-char key, the fifth text char wraps
        // back to the key's first char.
        int Ichar = profileInts[0];
        for (char item : base64Decoded.toCharArray()) {
            stringBuilder.append((char) (item ^ Codes[Ichar % Codes.length]));
            ++Ichar;
        }

        return String.valueOf(stringBuilder);
    }

    public static void openProfile(LobbyPlayer player) {

        // Every menu step sits in this callback because the main icon is the ItemStack it
        // receives.
        new ItemHead(player.getUniqueId()).getItemStack(itemStack -> {

            AbstractSelector selector = AbstractSelector.create(player.getBukkitAPIPlayer());
            selector.setName(profileStrings[profileInts[0]]);
            selector.setDescription(profileStrings[profileInts[1]]);

            selector.setMainItemStack(itemStack);

            // Entries take the next free slot each, so they appear in creation order: chestplate,
            // helmet, cake, nether star.
            AbstractModule clanModule = selector.createModule(profileStrings[profileInts[2]],
                    profileStrings[profileInts[3]],
                    XMaterial.IRON_CHESTPLATE.parseItem(), selector.getNextSlot());

            clanModule.setOnInteract(() -> {
                // profileInts[0] is 0, so the negated check passes true, the same value all four
                // entries use.
                selector.destroy(!(profileInts[0] == 0), SelectorDestroyEvent.DestroyReason.INTERACT);
                // Commands pair in reverse order: this first entry runs slot 13, and the later
                // ones run 12, 11 and 10.
                player.getPlayer().performCommand(profileStrings[profileInts[13]]);
            });

            AbstractModule teamModule = selector.createModule(profileStrings[profileInts[4]],
                    profileStrings[profileInts[5]],
                    XMaterial.GOLDEN_HELMET.parseItem(), selector.getNextSlot());

            teamModule.setOnInteract(() -> {
                selector.destroy(!(profileInts[0] == 0), SelectorDestroyEvent.DestroyReason.INTERACT);
                // Runs the command in slot 12.
                player.getPlayer().performCommand(profileStrings[profileInts[12]]);
            });

            AbstractModule modModule = selector.createModule(profileStrings[profileInts[6]],
                    profileStrings[profileInts[7]],
                    XMaterial.CAKE.parseItem(), selector.getNextSlot());

            modModule.setOnInteract(() -> {
                selector.destroy(!(profileInts[0] == 0), SelectorDestroyEvent.DestroyReason.INTERACT);
                // Runs the command in slot 11.
                player.getPlayer().performCommand(profileStrings[profileInts[11]]);

            });

            AbstractModule titlesModule = selector.createModule(profileStrings[profileInts[8]],
                    profileStrings[profileInts[9]],
                    XMaterial.NETHER_STAR.parseItem(), selector.getNextSlot());

            titlesModule.setOnInteract(() -> {
                selector.destroy(!(profileInts[0] == 0), SelectorDestroyEvent.DestroyReason.INTERACT);
                // Runs the command in slot 10, the last command slot.
                player.getPlayer().performCommand(profileStrings[profileInts[10]]);

            });

            // Spawned only after all four entries and their handlers are set.
            selector.spawn();
        });

    }

    private static void initIntTable() {
        profileInts = new int[15];
        profileInts[0] = 0;
        profileInts[1] = 1;
        profileInts[2] = 2;
        profileInts[3] = 3;
        profileInts[4] = 4;
        profileInts[5] = 5;
        profileInts[6] = 6;
        profileInts[7] = 7;
        profileInts[8] = 8;
        profileInts[9] = 9;
        profileInts[10] = 10;
        profileInts[11] = 11;
        profileInts[12] = 12;
        profileInts[13] = 13;
        profileInts[14] = 14;
    }

    /**
     * Same flow as decryptDes, but the full digest is the key and the algorithm names come from
     * the literals here. Exceptions are printed and null is returned.
     */
    private static String decryptCipher(String code, String password) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digestOfPassword = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
            Cipher decipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            decipher.init(profileInts[2], key);
            byte[] decodedValue = Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8));
            byte[] plainText = decipher.doFinal(decodedValue);

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

}
