/*
 * Builds and opens an inventory selector where a lobby player picks one of the server designs, and
 * applies the chosen design when a module is clicked. Display texts are held in a static table
 * filled at class load by three string decoders, and every index into that table, plus its size,
 * comes from a static constant array. The static initializer fills the constant array first
 * because the text table's size and slot positions read from it. Choosing a design closes the
 * selector, stores the design id in the player's settings, then refreshes gadget caches,
 * scoreboard, hotbar, holograms and item caches, and fires a design-change event.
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
import net.galrevik.games.lobby.gadgets.Gadget;
import net.galrevik.serverapi.enums.ServerDesign;
import net.galrevik.serverapi.internal.events.bukkit.impl.PlayerChangeDesignEvent;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.utils.common.DesignUtils;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;

public class DesignSettings {

    /**
     * Decoded display strings, read only through positions from intConstants; a slot is null when
     * its decoder caught an exception.
     */
    private static String[] texts;
    /**
     * Index table; slot 8 serves both as the length of texts and as the key byte count in
     * decryptDes.
     */
    private static int[] intConstants;

    // The constants must exist before the texts are decoded.
    static {
        initIntConstants();
        initTexts();
    }

    /**
     * Each text slot is filled by one of the three decoders, so a failure in one decoder leaves
     * only its own slots null.
     */
    private static void initTexts() {

        texts = new String[intConstants[8]];

        texts[intConstants[1]] = decryptDesWithDigest("", "");
        texts[intConstants[0]] = decryptDesWithDigest("", "");
        texts[intConstants[2]] = decryptDes("", "");
        texts[intConstants[3]] = decodeXor("", "");
        texts[intConstants[4]] = decryptDes("", "");
        texts[intConstants[5]] = decryptDesWithDigest("", "");
        texts[intConstants[6]] = decryptDes("", "");
        texts[intConstants[7]] = decryptDesWithDigest("", "");

    }

    /**
     * Hashes the password with MessageDigest, cuts or zero-pads the digest to intConstants[8]
     * bytes as the DES key, Base64-decodes the input, decrypts it and reads the bytes as UTF-8;
     * any exception is printed and null is returned.
     */
    private static String decryptDes(String decryptedString, String password) {
        try {
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(decryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at the same position modulo
     * the key length, so the key repeats: with a two-char key, positions 0, 1 and 2 use key chars
     * 0, 1 and 0.
     */
    private static String decodeXor(String encodedString, String key) {
        encodedString = new String(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[1];
        char[] encodedChars = encodedString.toCharArray();
        int length = encodedChars.length;

        // The update clause does nothing; index and keyIndex are both advanced in the body, so
        // they stay equal.
        for (int index = intConstants[1]; isLessThan(index, length); "".length()) {
            char sign = encodedChars[index];
            output.append((char) (sign ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
            if ("".length() == " ".length()) {
                return null;
            }
        }

        return String.valueOf(output);
    }

    /**
     * Same Base64, UTF-8 and print-then-null handling as decryptDes, but the whole digest is used
     * as key bytes with no truncation.
     */
    private static String decryptDesWithDigest(String decryptedString, String password) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(decryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = " ".length();
        intConstants[1] = (98 + 154 - 127 + 37 ^ 114 + 147 - 120 + 33) & (185 + 184 - 192 + 12 ^ 61 + 46 - 4 + 74 ^ -" ".length());
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0xAF ^ 0xAB;
        intConstants[5] = 0x23 ^ 0x26;
        intConstants[6] = 129 + 104 - 232 + 163 ^ 112 + 39 - 26 + 37;
        intConstants[7] = 0xA7 ^ 0xA0;
        intConstants[8] = 0x99 ^ 0x91;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    /**
     * Everything built here is local to one call, so each open creates a fresh selector bound to
     * this player.
     */
    public static void openDesignSettings(LobbyPlayer lobbyPlayer) {
        AbstractSelector selector = AbstractSelector.create(lobbyPlayer.getBukkitAPIPlayer());
        // " ".length() is 1, so delay is ignored.
        selector.itemSelector().setIgnoreDelay(intConstants[0] != 0);
        selector.setName(texts[intConstants[1]]);
        selector.setDescription(texts[intConstants[0]]);
        // The main icon is glass in the colour of the player's current design.
        selector.setMainItemStack(DesignUtils.translateToXMaterialGlass(lobbyPlayer.getBukkitAPIPlayer().getDesignId()).parseItem(), texts[intConstants[2]]);

        // One module per ServerDesign constant, placed in enum order at the next free slot.
        for (ServerDesign design : ServerDesign.values()) {
            AbstractModule module = selector.createModule(texts[intConstants[3]] + design.getName() + texts[intConstants[4]],
                    texts[intConstants[5]], DesignUtils.translateToXMaterialGlassPlane(design.getId()).parseItem(),
                    selector.getNextSlot(), texts[intConstants[6]] + design.getName().toLowerCase());

            // The selector is destroyed with the INTERACT reason before any setting changes, then
            // the design id is saved under the key held in texts slot 7.
            module.setOnInteract(() -> {
                selector.destroy(intConstants[0] != 0, SelectorDestroyEvent.DestroyReason.INTERACT);

                lobbyPlayer.getBukkitAPIPlayer().getHandle().getSettings().update(texts[intConstants[7]], design.getId());

                Gadget.getGadgets().forEach((s, gadget) -> gadget.clearCache(lobbyPlayer));
                lobbyPlayer.setScoreboard();
                // The hotbar is rebuilt for the player's current sneaking state.
                lobbyPlayer.setHotBar(lobbyPlayer.getBukkitAPIPlayer().getPlayer().isSneaking());

                // Listeners receive the event before its own hologram, proxy and cache updates
                // run.
                PlayerChangeDesignEvent event = new PlayerChangeDesignEvent(lobbyPlayer.getBukkitAPIPlayer());
                Bukkit.getPluginManager().callEvent(event);
                event.updateHolograms();
                event.updateProxy();
                event.clearItemCache();
                event.clearInventoryCache();

                lobbyPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            });
        }

        // Spawned only after every module is added, so all designs are shown.
        selector.spawn();
    }

}
