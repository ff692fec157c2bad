/*
 * Builds the restarting phase: it registers under a decoded name with type RESTARTING and switches
 * the current map at once to one named by a decoded constant. It then resets every online player
 * on that map. Each player is teleported to a creator location, put in adventure mode, stripped of
 * inventory, armour and level, given leave and next-round items, and then shown every online
 * player who is not a team spectator. Three decoded strings feed this, indexed through a static
 * int table that is filled first.
 */
package net.galrevik.games.marioparty.phase.restarting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.utils.GameState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;

public class RestartingLobbyPhase extends Phase {

    private static String[] stringConstants;
    private static int[] intConstants;

    private static void initIntConstants() {
        intConstants = new int[5];
        intConstants[0] = ("   ".length() ^ (0x17 ^ 0x11)) & (0xe6 ^ 0xb1 ^ (0x54 ^ 6) ^ -" ".length());
        intConstants[1] = 0xa6 ^ 0xb1 ^ (5 ^ 0x1d);
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
    }

    private static void initStringConstants() {
        // Three slots, sized by intConstants[4], the length of a three-space string; they are
        // filled at indices intConstants[0], [2] and [3].
        stringConstants = new String[intConstants[4]];
        stringConstants[intConstants[0]] = xorDecode("", "");
        stringConstants[intConstants[2]] = decryptCipher("", "");
        stringConstants[intConstants[3]] = decryptCipher("", "");
    }

    private static String xorDecode(String data, String key) {
        // Base64 text is decoded to UTF-8 characters, then each character is XORed with the key
        // character at i modulo the key length, so the key cycles.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = RestartingLobbyPhase.intConstants[0];
        char[] charArray = data.toCharArray();
        int length = charArray.length;
        int i2 = RestartingLobbyPhase.intConstants[0];
        while (RestartingLobbyPhase.isLessThan(i2, length)) {
            char c = charArray[i2];
            stringBuilder.append((char)(c ^ keyChars[i % keyChars.length]));
            i = i + " ".length();
            i2 = i2 + " ".length();
            if ((0x37 ^ 0x33) < 0) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptCipher(String data, String key) {
        try {
            // Key bytes are the digest of the UTF-8 key; any exception is printed and the method
            // returns null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isLessThan(int i, int j) {
        return i < j;
    }

    static {
        // initIntConstants must come first, because the string table's size and indices and
        // xorDecode's counters all read intConstants.
        initIntConstants();
        initStringConstants();
    }


    public RestartingLobbyPhase() {
        super(MarioParty.getInstance().getGameAPI().getPhaseAdapter(), RestartingLobbyPhase.stringConstants[intConstants[0]], PhaseType.RESTARTING, RestartingLobbyPhase.intConstants[1/*15*/]);
        // Unlike the lobby, which only sets the next map, this makes the map current at once; the
        // teleport below relies on that because it reads getCurrentMap.
        this.getAdapter().getGameAPI().setCurrentMap(this.getAdapter().getGameAPI().getMapAdapter().getMap(RestartingLobbyPhase.stringConstants[intConstants[2]]));

        this.setXp(intConstants[2] != 0);

        registerEventHandler();

        // Every online player is reset, and the matching MarioPlayer is looked up per player for
        // the item calls.
        Bukkit.getOnlinePlayers().forEach(onlinePlayer -> {
            MarioPlayer player = MarioParty.getInstance().getGamePlayer(onlinePlayer.getUniqueId());

            onlinePlayer.teleport(this.getAdapter().getGameAPI().getCurrentMap().getCreatorLocation(intConstants[0], RestartingLobbyPhase.stringConstants[intConstants[3]]));
            onlinePlayer.setGameMode(GameMode.ADVENTURE);
            onlinePlayer.getInventory().clear();
            onlinePlayer.getInventory().setArmorContents(null);
            // The level is set to intConstants[0], the same value used as the creator-location
            // index.
            onlinePlayer.setLevel(intConstants[0]);

            player.setLeaveItem();
            player.setNextRoundItem();

            // Inner pass over all online players, including this one, so the work is quadratic in
            // player count; offline entries and team spectators are skipped and their visibility
            // is left unchanged.
            Bukkit.getOnlinePlayers().forEach(players -> {
                BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(players.getUniqueId());
                if (!apiPlayer.isOnline()) return;
                if (apiPlayer.isTeamSpectator()) return;

                onlinePlayer.showPlayer(apiPlayer.getPlayer());
            });

        });


        // start runs only after all players have been moved and reset, and the state switches to
        // RESTARTING after that.
        this.start();

        MarioParty.getInstance().setState(GameState.RESTARTING);
    }

}
