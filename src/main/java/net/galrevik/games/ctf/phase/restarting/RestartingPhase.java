/*
 * Runs the end-of-game phase that resets players after a match. Four strings are decrypted once at
 * class load, two by XOR and two by DES. The constructor passes 15 and `PhaseType.RESTARTING` to
 * `Phase`, sets the current map by name and starts the phase. It then teleports each online player
 * to a named location on that map and gives them a clean state with restart items and a title
 * naming the winning team. Finally it credits a win to every player on the winning team.
 */
package net.galrevik.games.ctf.phase.restarting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.ctf.CTFPlayer;
import net.galrevik.games.ctf.CaptureTheFlag;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RestartingPhase extends Phase
{

    private static String phaseName;
    private static String mapName;
    private static String locationName;
    private static String subtitle;

    static
    {
        phaseName = decryptXor("", "");
        mapName = decryptXor("", "");
        locationName = decryptDes("", "");
        subtitle = decryptDes("", "");
    }

    public RestartingPhase()
    {
        super(CaptureTheFlag.getInstance().getGameApi().getPhaseAdapter(), phaseName, PhaseType.RESTARTING, 15);
        this.registerEventHandler();
        this.setXp(true);
        // The map must be set before the loop, because the teleport below reads its location from
        // the current map.
        this.getGameApi().setCurrentMap(CaptureTheFlag.getInstance().getGameApi().getMapAdapter().getMap(mapName));
        this.start();
        for (Player value : Bukkit.getOnlinePlayers())
        {
            Player player = value;
            // The teleport comes before the online check, so players that the check skips are
            // still moved.
            player.teleport(GameAPI.getGameApi().getCurrentMap().getLocationDirect(locationName));
            BukkitAPIPlayer p = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
            // Only players whose API wrapper reports them online get the rest of the reset.
            if (!p.isOnline())
                continue;
            ((CTFPlayer) p.getGamePlayer()).setScoreBoard(PhaseType.RESTARTING);
            p.getPlayer().getInventory().clear();
            // The elo hologram is shown only in ranked games.
            if (CaptureTheFlag.getInstance().isRanked()) p.getGamePlayer().getEloHologram().display(player);
            p.getPlayer().getInventory().setArmorContents(null);
            p.getGamePlayer().setLeaveItem();
            p.getGamePlayer().setNextRoundItem();
            p.getPlayer().setAllowFlight(false);
            p.getPlayer().setFlying(false);
            // Health is filled to the player's own maximum rather than a fixed number, so a
            // changed maximum is respected.
            p.getPlayer().setHealth(p.getPlayer().getMaxHealth());
            // Makes every online player visible to this one again, whatever visibility the match
            // had set.
            Bukkit.getOnlinePlayers().forEach(pl -> p.getPlayer().showPlayer(pl));
            p.getNameTag().setDefaultPrefix();
            p.getPlayer().setFoodLevel(20);
            // The leading empty string makes the chat color and winner display join as strings;
            // the winning team must be non-null at this point.
            p.sendTitle("" + CaptureTheFlag.getInstance().getWinnerTeam().getChatColor() + CaptureTheFlag.getInstance().getWinnerTeam().getWinnerDisplay(), subtitle);
        }
        // Wins are credited from the team's player list with no online check, once per listed
        // player.
        for (AbstractGamePlayer player : CaptureTheFlag.getInstance().getWinnerTeam().getPlayers())
        {
            player.addStatistics(StatisticsType.WINS);
        }
    }

    private static boolean isLess(int n, int n1)
    {

        return n < n1;

    }

    // Decodes a Base64 DES-encrypted string; the key is derived from a digest of the second argument
    private static String decryptDes(String string, String string1)
    {
        try
        {
            {
                byte[] byArray = MessageDigest.getInstance("").digest(string1.getBytes(StandardCharsets.UTF_8));
                // The digest is cut to the 8 bytes that a DES key takes.
                SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(byArray, 8), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                {
                    cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                    string = new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            // On any exception the result becomes null, so callers receive null instead of an
            // exception.
            string = null;
        }
        return string;
    }

    // Decodes a Base64 string and XORs it with the repeating key
    private static String decryptXor(String string, String string1)
    {
        // The decoded bytes are read as UTF-8 first, so the XOR below works on chars, not raw
        // bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string1.toCharArray();
        int n2 = 0;
        char[] cArray2 = string.toCharArray();
        int n3 = cArray2.length;
        int n4 = 0;
        // `n2` and `n4` advance together, so the loop runs once per decoded char.
        while (isLess(n4, n3))
        {
            char c = cArray2[n4];
            // The key repeats through `n2 % length`; with a 3-char key, chars 0 to 4 use key
            // positions 0, 1, 2, 0, 1.
            stringBuilder.append((c ^= cArray[n2 % cArray.length]));
            ++n2;
            ++n4;
        }
        return String.valueOf(stringBuilder);
    }


}
