/*
 * Handles joins and quits during the LOBBY phase when a GameAPI is registered. A join counts
 * online players who are not team spectators and sets the joiner's food level. Unless the joiner
 * is a team spectator, it then broadcasts their rank, name, that count and the maximum player
 * count. A quit by a non-spectator marks the game player as a spectator and broadcasts a message
 * with the alive list's size instead of a fresh count. Both messages are built from fragments
 * decoded once in the static initializer, which must fill the constant table first.
 */
package net.galrevik.gameapi.phase.handler.lobby;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class DefaultLobbyHandler extends DefaultHandler {

    // Lookup table of small integers used as indices, flags and values
    private static int[] constants;
    // Decoded message fragments for the broadcasts
    private static String[] messages;

    static {
        // Runs first because the message array length, its slots, the XOR start index, the cipher
        // mode and the DES key length are all read from constants.
        initConstants();
        initMessages();
    }

    private static void initMessages() {
        // constants[11] must exceed every slot index used below, constants[0] and constants[2]
        // through constants[10], or this initializer throws ArrayIndexOutOfBoundsException.
        DefaultLobbyHandler.messages = new String[DefaultLobbyHandler.constants[11]];
        // Slots constants[0] to constants[5] form the join message and constants[6] to
        // constants[10] form the quit message, in the order they are appended; the three decoders
        // are mixed per slot.
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[0]] = xorDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[2]] = xorDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[3]] = xorDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[4]] = xorDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[5]] = desDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[6]] = cipherDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[7]] = desDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[8]] = desDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[9]] = xorDecrypt("", "");
        DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[10]] = cipherDecrypt("", "");
    }

    private static void initConstants() {
        (DefaultLobbyHandler.constants = new int[12])[0] = (117 + 70 - 128 + 112 ^ 41 + 137 - 174 + 157) & (13 + 32 - -30 + 73 ^ 30 + 81 - 33 + 80 ^ -" ".length());
        DefaultLobbyHandler.constants[1] = 0x24 ^ 0x32 ^ "  ".length();
        DefaultLobbyHandler.constants[2] = " ".length();
        DefaultLobbyHandler.constants[3] = "  ".length();
        DefaultLobbyHandler.constants[4] = "   ".length();
        DefaultLobbyHandler.constants[5] = 0x4A ^ 0x4E;
        DefaultLobbyHandler.constants[6] = 0x38 ^ 0x3D;
        DefaultLobbyHandler.constants[7] = 0x57 ^ 0x30 ^ (0xCD ^ 0xAC);
        DefaultLobbyHandler.constants[8] = 0x79 ^ 0x7E;
        DefaultLobbyHandler.constants[9] = 0x23 ^ 0x11 ^ (0x9 ^ 0x33);
        DefaultLobbyHandler.constants[10] = 0xBC ^ 0xBB ^ (0x7 ^ 0x9);
        DefaultLobbyHandler.constants[11] = 0xCF ^ 0xC5;
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecrypt(String encoded, final String key) {
        // As in the ingame handler, the Base64 bytes become UTF-8 text first, so the XOR works on
        // chars rather than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // keyIndex and index advance together, so with a three-char key the fourth char is XORed
        // with keyChars[3 % 3], the first key char.
        int keyIndex = DefaultLobbyHandler.constants[0];
        final char[] chars = encoded.toCharArray();
        final int length = chars.length;
        int index = DefaultLobbyHandler.constants[0];
        while (isLessThan(index, length)) {
            final char current = chars[index];
            result.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
            if ((0x6A ^ 0x6E) == 0) {
                return null;
            }
        }
        return String.valueOf(result);
    }

    private static boolean isLessThan(final int left, final int right) {
        return left < right;
    }

    @Override
    public void onPlayerJoin(final BukkitAPIPlayer player, final PlayerJoinEvent event) {
        if (!GameAPI.hasGameApi()) {
            return;
        }
        if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY)) {
            return;
        }
        // Count online players that are not team spectators
        int playerCount = DefaultLobbyHandler.constants[0];
        final Iterator iterator = Core.getInstance().bukkit().getOnlineBukkitPlayers().iterator();
        while (iterator.hasNext()) {
            final BukkitAPIPlayer onlinePlayer = (BukkitAPIPlayer) iterator.next();
            // Offline entries and team spectators both leave the count unchanged; only the final
            // branch increments it.
            if (!onlinePlayer.isOnline()) {
                if ("   ".length() < 0) {
                    return;
                }
                continue;
            }
            else if (onlinePlayer.isTeamSpectator()) {
                if (" ".length() <= ((0x67 ^ 0x11 ^ (0x4E ^ 0x34)) & (0x30 ^ 0x43 ^ 54 + 47 - 20 + 46 ^ -" ".length()))) {
                    return;
                }
                continue;
            }
            else {
                ++playerCount;
                if (((0x2D ^ 0) & ~(0xB ^ 0x26)) >= " ".length()) {
                    return;
                }
                continue;
            }
        }
        // The food level is set for every lobby joiner, team spectators included, before the
        // spectator check below stops the broadcast.
        player.getPlayer().setFoodLevel(DefaultLobbyHandler.constants[1]);
        // A team spectator joins without any announcement, although the count above was still
        // computed.
        if (player.isTeamSpectator()) {
            return;
        }
        // Order is fragment, rank name, fragment, display name, fragment, counted players,
        // fragment, maximum players, fragment; with 5 counted and a maximum of 12, 5 appears
        // before 12 with a fragment between them.
        GameAPI.getGameApi().broadcastMessage(String.valueOf(new StringBuilder().append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[0]]).append(player.getRank(DefaultLobbyHandler.constants[0] != 0).getName()).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[2]]).append(player.getDisplayName()).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[3]]).append(playerCount).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[4]]).append(GameAPI.getGameApi().getMaxPlayers()).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[5]])));
    }

    // Decrypts Base64 input with a key derived from the digest of the given key string
    private static String cipherDecrypt(String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(DefaultLobbyHandler.constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure is printed and the slot gets null, which StringBuilder later appends as
            // the text null.
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPlayerQuit(final BukkitAPIPlayer player, final PlayerQuitEvent event) {
        if (!GameAPI.hasGameApi()) {
            return;
        }
        if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY)) {
            return;
        }
        // Team spectators leave without a message and are not marked as spectators.
        if (player.isTeamSpectator()) {
            return;
        }
        // constants[2] is the length of one space, 1, so this always passes true.
        player.getGamePlayer().setSpectator(DefaultLobbyHandler.constants[2] != 0);
        // Unlike the join message, the count shown here is getAlive().size() read at this moment
        // rather than a recount of online players.
        GameAPI.getGameApi().broadcastMessage(String.valueOf(new StringBuilder().append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[6]]).append(player.getRank(DefaultLobbyHandler.constants[0] != 0).getName()).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[7]]).append(player.getDisplayName()).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[8]]).append(GameAPI.getGameApi().getAlive().size()).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[9]]).append(GameAPI.getGameApi().getMaxPlayers()).append(DefaultLobbyHandler.messages[DefaultLobbyHandler.constants[10]])));
    }

    // Decrypts Base64 input with DES, keyed by the first 8 bytes of the key string's digest
    private static String desDecrypt(String encoded, final String key) {
        try {
            // Arrays.copyOf keeps only the leading constants[9] bytes of the digest for the DES
            // key spec, whatever the digest's full length.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), DefaultLobbyHandler.constants[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, so the DES cipher is set up with Cipher.DECRYPT_MODE.
            cipher.init(DefaultLobbyHandler.constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // A failed DES decode is printed and returns null, like the other cipher helper.
            exception.printStackTrace();
            return null;
        }
    }
}
