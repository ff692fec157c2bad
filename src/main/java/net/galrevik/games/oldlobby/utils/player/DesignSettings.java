/*
 * Builds and opens a selector menu where a lobby player picks one of the ServerDesign values, then
 * stores the choice in the player's settings and refreshes everything drawn with the old design. A
 * static initializer fills an int table first and a string table second. Every menu text and the
 * settings key are read from the string table through indices held in the int table. Three helpers
 * produce those strings: each Base64-decodes its input, then either XORs it with a key or runs it
 * through a javax.crypto Cipher in decrypt mode.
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
import net.galrevik.games.oldlobby.gadgets.Gadget;
import net.galrevik.serverapi.enums.ServerDesign;
import net.galrevik.serverapi.internal.events.bukkit.impl.PlayerChangeDesignEvent;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.common.DesignUtils;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class DesignSettings {

    /**
     * Decoded texts used by openDesignSettings: six slots, filled once by initStringTable and
     * addressed only through designInts.
     */
    private static String[] designStrings;

    /**
     * Constants read in place of literals: indices 0 to 5, the string table size 6, and the DES
     * key length 8. Slot 2 also serves as the cipher mode.
     */
    private static int[] designInts;

    static {
        // Must run before initStringTable, which reads designInts for the array size and for every
        // slot; with the calls swapped, class initialization would fail on a null array.
        initIntTable();
        initStringTable();
    }

    private static void initStringTable() {
        // designInts[6] is 6, which gives exactly the slots 0 to 5 assigned below.
        designStrings = new String[designInts[6]];
        designStrings[designInts[1]] = xorDecode("", "");
        designStrings[designInts[0]] = xorDecode("", "");
        designStrings[designInts[2]] = decryptDes("", "");
        designStrings[designInts[3]] = decryptCipher("", "");
        designStrings[designInts[4]] = decryptDes("", "");
        designStrings[designInts[5]] = decryptDes("", "");
    }

    /**
     * Hashes the password, keeps 8 bytes of the digest as a DES key, and decrypts the
     * Base64-decoded code. On any exception it prints the trace and returns null, so that table
     * slot ends up holding null.
     */
    private static String decryptDes(String code, String password) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digestOfPassword = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf cuts a longer digest to designInts[7] = 8 bytes, or pads a shorter one
            // with zeros, which matches the key size DES expects.
            byte[] rawKey = Arrays.copyOf(digestOfPassword, designInts[7]);
            SecretKeySpec key = new SecretKeySpec(rawKey, "DES");
            Cipher decipher = Cipher.getInstance("DES");
            // designInts[2] is 2, the value of Cipher.DECRYPT_MODE.
            decipher.init(designInts[2], key);
            byte[] decodedValue = Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8));
            byte[] plainText = decipher.doFinal(decodedValue);

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the text, then XORs each char with the repeating key
    private static String xorDecode(String encoded, final String key) {
        final String base64Decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);

        StringBuilder stringBuilder = new StringBuilder();
        char[] Codes = key.toCharArray();
        // Key position starts at designInts[1] = 0 and wraps with the modulo. With a 3-char key,
        // text chars 0, 1, 2 and 3 use key positions 0, 1, 2 and 0.
        int Ichar = designInts[1];
        for (char item : base64Decoded.toCharArray()) {
            stringBuilder.append((char) (item ^ Codes[Ichar % Codes.length]));
            ++Ichar;
        }

        return String.valueOf(stringBuilder);
    }

    /**
     * Same flow as decryptDes, except that the whole digest becomes the key and the algorithm
     * names come from the literals here instead of DES.
     */
    private static String decryptCipher(String code, String password) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] digestOfPassword = messageDigest.digest(password.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
            Cipher decipher = Cipher.getInstance("");
            decipher.init(designInts[2], key);
            byte[] decodedValue = Base64.getDecoder().decode(code.getBytes(StandardCharsets.UTF_8));
            byte[] plainText = decipher.doFinal(decodedValue);

            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static void initIntTable() {
        designInts = new int[8];
        designInts[0] = 1;
        designInts[1] = 0;
        designInts[2] = 2;
        designInts[3] = 3;
        designInts[4] = 4;
        designInts[5] = 5;
        designInts[6] = 6;
        designInts[7] = 8;
    }

    public static void openDesignSettings(LobbyPlayer lobbyPlayer) {
        AbstractSelector selector = AbstractSelector.create(lobbyPlayer.getBukkitAPIPlayer());
        // designInts[0] is 1, so the negated check passes true.
        selector.itemSelector().setIgnoreDelay(!(designInts[0] == 0));
        selector.setName(designStrings[designInts[1]]);
        selector.setDescription(designStrings[designInts[0]]);
        // The menu icon is the glass block for the player's current design id.
        ItemStack display = DesignUtils.translateToXMaterialGlass(lobbyPlayer.getBukkitAPIPlayer().getDesignId())
                .parseItem();
        selector.setMainItemStack(display);

        // Adds one module per ServerDesign constant in consecutive slots from getNextSlot. Each
        // title wraps the design name between two decoded strings, and each icon is the pane for
        // that design id.
        for (ServerDesign design : ServerDesign.values()) {
            AbstractModule toDesign = selector.createModule(
                    designStrings[designInts[2]] + design.getName() + designStrings[designInts[3]],
                    designStrings[designInts[4]], DesignUtils.translateToXMaterialGlassPlane(design.getId()).parseItem(),
                    selector.getNextSlot()
            );

            // On click, close the menu first, save the design id under the decoded settings key,
            // then rebuild the state that depends on the design.
            toDesign.setOnInteract(() -> {
                selector.destroy(!(designInts[0] == 0), SelectorDestroyEvent.DestroyReason.INTERACT);
                lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().update(designStrings[designInts[5]],
                        design.getId());
                // Clears this player's cached data in every registered gadget.
                Gadget.getGadgets()
                        .forEach((s, gadget) -> gadget.clearCache(lobbyPlayer));

                lobbyPlayer.setScoreboard();

                // Passes the current sneaking state so the hot bar is rebuilt to match it.
                lobbyPlayer.setHotBar(lobbyPlayer.getBukkitAPIPlayer().getPlayer().isSneaking());

                // The event is fired first so listeners see it, and only then are its own refresh
                // methods run.
                PlayerChangeDesignEvent event = new PlayerChangeDesignEvent(lobbyPlayer.getBukkitAPIPlayer());
                Bukkit.getPluginManager().callEvent(event);
                event.updateHolograms();
                event.updateProxy();
                event.clearItemCache();
                event.clearInventoryCache();

                lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            });

        }

        // Shown only after every design module has been added.
        selector.spawn();

    }

}
