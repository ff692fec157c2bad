/*
 * Handles a player dropping an item. A frozen player's drop is cancelled with no listener call.
 * Otherwise an item carrying the nbtKeys[0] tag whose nbtKeys[1] boolean is false has its drop
 * cancelled, and every listener is notified either way. The two keys are filled at class load: one
 * is decrypted with DES and the other is Base64-decoded and XORed. The constants must be set first
 * because decrypt, decodeXor and the array size all read them.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import de.tr7zw.nbtapi.NBTItem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerDropItemEvent;

public class PlayerDropItemEventHandler extends BukkitEventHandler<PlayerDropItemEvent> {

    // Numeric constants used throughout the class
    private static int[] constants;
    // NBT keys checked on the dropped item
    private static String[] nbtKeys;

    @EventHandler
    @Override
    public void handleEvent(PlayerDropItemEvent event) {
        final BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        if (apiPlayer.isFrozen()) {
            // constants[0] is 1, so this cancels; the early return means listeners are never told
            // about a frozen player's drop.
            event.setCancelled(constants[0] != 0);
            return;
        }
        final NBTItem nbtItem = new NBTItem(event.getItemDrop().getItemStack());
        // constants[1] is 0 and constants[0] is 1, so this checks slot 0 for presence and slot 1
        // for the allow flag.
        if (nbtItem.hasKey(nbtKeys[constants[1]]) && !nbtItem.getBoolean(nbtKeys[constants[0]])) {
            event.setCancelled(constants[0] != 0);
        }
        // Listeners are called even after cancelling, so they can read event.isCancelled() to see
        // the outcome.
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerDropItem(apiPlayer, event));
    }

    // Decrypts a Base64 encoded DES string with a key derived from the digest of the secret
    private static String decrypt(final String strToDecrypt, final String secret) {
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            final byte[] digestOfPassword = md.digest(secret.getBytes(StandardCharsets.UTF_8));
            // Same scheme as the death handler: the key is the first constants[3] = 8 digest
            // bytes, and constants[2] = 2 is Cipher.DECRYPT_MODE.
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, constants[3]);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);
            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initNbtKeys() {
        (nbtKeys = new String[PlayerDropItemEventHandler.constants[2]])[PlayerDropItemEventHandler.constants[1]] = decrypt("", "");
        PlayerDropItemEventHandler.nbtKeys[PlayerDropItemEventHandler.constants[0]] = decodeXor("", "");
    }

    static {
        // initConstants must come first because initNbtKeys indexes with the constants and its
        // decoders read them.
        initConstants();
        initNbtKeys();
    }

    private static void initConstants() {
        (constants = new int[4])[0] = 1;
        PlayerDropItemEventHandler.constants[1] = 0;
        PlayerDropItemEventHandler.constants[2] = 2;
        PlayerDropItemEventHandler.constants[3] = 8;
    }

    // Decodes a Base64 string and XORs it with the repeating key
    private static String decodeXor(String encoded, final String key) {
        // The XOR runs on UTF-16 chars after decoding. Example: key "ab" with decoded chars c0 c1
        // c2 yields c0^'a', c1^'b', c2^'a'.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = PlayerDropItemEventHandler.constants[1];
        final char[] chars = encoded.toCharArray();
        final int length = chars.length;
        int i = PlayerDropItemEventHandler.constants[1];
        while (isLessThan(i, length)) {
            final char c = chars[i];
            result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            ++i;
            // The expression is (4 & ~12) = 0, and 0 >= 3 is false, so the loop never returns null
            // early.
            if (((0x6 ^ 0x2) & ~(0x8E ^ 0x82)) >= "   ".length()) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    private static boolean isLessThan(final int first, final int second) {
        return first < second;
    }

}
