/*
 * Handles a player quitting while a game is running. When a GameAPI is registered and the phase is
 * INGAME, PREPARATION_TIME or DEATH_MATCH, the leaving player's game player is flagged as a
 * spectator and a quit message is broadcast. That message joins three fragments from a static
 * array with the player's rank name and display name. The static initializer fills the constant
 * table before it decodes the fragments, because the array size, the slot indices and both
 * decoders read that table.
 */
package net.galrevik.gameapi.phase.handler.ingame;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.player.PlayerQuitEvent;

public class DefaultIngameHandler extends DefaultHandler {

    // Lookup table of small integers used as indices and flags
    private static int[] constants;
    // Decoded message fragments for the broadcast
    private static String[] messages;

    static {
        // Must run before initMessages, since the message array length, its slot indices, the XOR
        // start index and the cipher mode all come from constants.
        initConstants();
        initMessages();
    }

    @Override
    public void onPlayerQuit(final BukkitAPIPlayer player, final PlayerQuitEvent event) {
        if (!GameAPI.hasGameApi()) {
            return;
        }
        // Quits outside these three running phases are ignored by this handler.
        if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.INGAME) && !GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.PREPARATION_TIME) && !GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.DEATH_MATCH)) {
            return;
        }
        // constants[0] is the length of one space, 1, so this always passes true.
        player.getGamePlayer().setSpectator(DefaultIngameHandler.constants[0] != 0);
        // Order is fragment constants[1], rank name, fragment 1, display name, fragment 2; a
        // fragment whose decoding returned null is appended by StringBuilder as the text null.
        GameAPI.getGameApi().broadcastMessage(String.valueOf(new StringBuilder().append(DefaultIngameHandler.messages[DefaultIngameHandler.constants[1]]).append(player.getRank(DefaultIngameHandler.constants[1] != 0).getName()).append(DefaultIngameHandler.messages[DefaultIngameHandler.constants[0]]).append(player.getDisplayName()).append(DefaultIngameHandler.messages[DefaultIngameHandler.constants[2]])));
    }

    private static boolean isLessThan(final int left, final int right) {
        return left < right;
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecrypt(String encoded, final String key) {
        // The decoded bytes are read back as UTF-8 text, so the XOR below works on chars and a
        // multi-byte sequence is XORed as one char.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex and index start from the same constant and advance together, so the key
        // repeats: with a two-char key the third char uses keyChars[2 % 2], the first key char.
        int keyIndex = DefaultIngameHandler.constants[1];
        final char[] chars = encoded.toCharArray();
        final int length = chars.length;
        int index = DefaultIngameHandler.constants[1];
        while (isLessThan(index, length)) {
            final int current = chars[index];
            result.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
            if ((159 + 31 - 182 + 182 ^ 49 + 47 - -51 + 39) <= "  ".length()) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    private static void initMessages() {
        DefaultIngameHandler.messages = new String[DefaultIngameHandler.constants[3]];
        // Slot constants[1] uses the digest-keyed cipher, while slots 1 and 2 use the XOR scheme;
        // each slot matches the position onPlayerQuit reads.
        DefaultIngameHandler.messages[DefaultIngameHandler.constants[1]] = cipherDecrypt("", "");
        DefaultIngameHandler.messages[DefaultIngameHandler.constants[0]] = xorDecrypt("", "");
        DefaultIngameHandler.messages[DefaultIngameHandler.constants[2]] = xorDecrypt("", "");
    }

    private static void initConstants() {
        (DefaultIngameHandler.constants = new int[4])[0] = " ".length();
        DefaultIngameHandler.constants[1] = (0xD4 ^ 0xA6 ^ (0x62 ^ 0x4)) & (0x7C ^ 0x14 ^ (0x35 ^ 0x49) ^ -" ".length());
        DefaultIngameHandler.constants[2] = "  ".length();
        DefaultIngameHandler.constants[3] = "   ".length();
    }

    // Decrypts Base64 input with a key derived from the digest of the given key string
    private static String cipherDecrypt(final String encoded, final String key) {
        try {
            // The key string is hashed and the whole digest becomes the key bytes, so the key
            // length equals the digest's output length.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(DefaultIngameHandler.constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure in lookup, key setup or decryption is printed and yields null, which
            // later shows up as the text null in the broadcast.
            exception.printStackTrace();
            return null;
        }
    }
}
