/*
 * Prepares each player who joins during the lobby. After the base lobby handling, it teleports the
 * player to a location on the current map and resets their game player to a living, non-spectating
 * adventure-mode state with start, leave and scoreboard items. It then sends them a prefixed
 * message. The map key and the message text come from a static string table built when the class
 * loads, and the indices into that table come from a static int table that must be filled first.
 */
package net.galrevik.games.marioparty.phase.lobby;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.phase.handler.lobby.DefaultLobbyHandler;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.GameMode;
import org.bukkit.event.player.PlayerJoinEvent;

public class LobbyEventHandler extends DefaultLobbyHandler {

    /**
     * Index and argument table, filled by initIntConstants and read by every other member, so it
     * must exist before any string is decoded.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // Order matters: initStringConstants sizes and indexes its array from intConstants, and
        // xorDecode reads intConstants[0], so swapping these calls would read a null array.
        initIntConstants();
        initStringConstants();
    }

    // Decodes an embedded string constant with a digest-derived cipher key
    private static String decryptCipher(String data, String key) {
        try {
            // The key bytes are the digest of the UTF-8 key text; any failure in lookup, key
            // setup, Base64 decoding or decryption is printed and turns into a null result.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initIntConstants() {
        intConstants = new int[4];
        intConstants[0] = (0xf5 ^ 0xbd ^ (0 ^ 0x43)) & (0x48 ^ 0xf ^ (0x5b ^ 0x17) ^ -" ".length());
        intConstants[1] = 0xfd ^ 0x9a ^ (0xec ^ 0x8f);
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
    }

    private static boolean isLessThan(int i, int j) {
        return i < j;
    }

    private static void initStringConstants() {
        // Two slots, since intConstants[3] is the length of a two-space string; they are filled at
        // intConstants[0] and intConstants[2].
        stringConstants = new String[intConstants[3]];
        stringConstants[intConstants[0]] = xorDecode("", "");
        stringConstants[intConstants[2]] = decryptCipher("", "");
    }

    // Decodes an embedded string constant by XOR-ing it with the repeated key
    private static String xorDecode(String data, String key) {
        // The data is Base64 text and is decoded to UTF-8 characters before the XOR pass.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = intConstants[0];
        char[] charArray = data.toCharArray();
        int length = charArray.length;
        int i2 = intConstants[0];
        while (isLessThan(i2, length)) {
            char c = charArray[i2];
            // The modulo walks the key cyclically, so a key shorter than the data repeats; i and
            // i2 always advance together.
            stringBuilder.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            i2++;
            if (" ".length() < -" ".length()) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player_, PlayerJoinEvent event) {
        super.onPlayerJoin(player_, event);

        // Runs after super.onPlayerJoin so the base handler's setup comes first; the location is
        // looked up, by the name held in stringConstants, on the current map of the API list entry
        // at intConstants[0].
        player_.teleport(GameAPI.getApis().get(intConstants[0]).getCurrentMap().getCreatorLocation(intConstants[0], stringConstants[intConstants[0]]));

        MarioPlayer player = MarioParty.getInstance().getGamePlayer(player_.getUniqueId());

        player.setSpectator(false);

        player.giveStartItem(intConstants[1]);
        player.setLeaveItem();
        player.getPlayer().setGameMode(GameMode.ADVENTURE);
        player.setAlive(true);
        player.setScoreboard();

        // The message body is the second decoded constant, appended to the player's own prefix.
        player_.sendMessage(player_.getPrefix() + stringConstants[intConstants[2]]);

    }

}
