/*
 * Builds the lobby phase of capture the flag and wires what comes after it. The constructor
 * registers the lobby event handler, picks the next map, starts the phase with a value of 60 and
 * `PhaseType.LOBBY`, and arranges for an `IngamePhase` to be built when this phase stops. A
 * callback receives an int on each call: when it equals `getTime()` every online player gets lobby
 * items, and at 5 the map vote is settled, the map is loaded and team flags are registered. The
 * phase name is decrypted once, in a static initializer.
 */
package net.galrevik.games.ctf.phase.lobby;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.ctf.CTFPlayer;
import net.galrevik.games.ctf.CTFTeam;
import net.galrevik.games.ctf.CaptureTheFlag;
import net.galrevik.games.ctf.phase.ingame.IngamePhase;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class LobbyPhase extends Phase
{

    private static String phaseName;

    static
    {
        // Static initialization runs before any constructor, so `phaseName` is set by the time
        // `super` receives it; it is null if decryption failed.
        phaseName = decryptDes("", "");
    }

    public LobbyPhase()
    {
        super(CaptureTheFlag.getInstance().getGameApi().getPhaseAdapter(), phaseName, PhaseType.LOBBY, 60);
        this.setDefaultHandler(new LobbyEventHandler());
        this.registerEventHandler();
        this.setXp(true);
        // A forced map always takes precedence over the voted one; the same choice is repeated at
        // 50 and 54.
        this.setNextMap(isNotNull(CaptureTheFlag.getInstance().getForcedMap()) ? CaptureTheFlag.getInstance().getForcedMap() : CaptureTheFlag.getInstance().getVotedMap());
        this.start();

        // The constructor reference builds a fresh `IngamePhase` each time the stop hook runs.
        this.setOnStop(IngamePhase::new);

        this.setOnCall((call) -> {
            // This check sits outside the switch, so the item handout happens in addition to any
            // case below.
            if (isEqual(call, getTime()))
                for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers())
                    ((CTFPlayer) player.getGamePlayer()).giveLobbyItems(true);
            switch (call)
            {
                case 5:
                    // The vote result is stored before the next map is chosen, so a forced map
                    // still overrides it.
                    CaptureTheFlag.getInstance().setVotedMap(CaptureTheFlag.getInstance().getMapVoting().getMostVoted());
                    this.setNextMap(isNotNull(CaptureTheFlag.getInstance().getForcedMap()) ? CaptureTheFlag.getInstance().getForcedMap() : CaptureTheFlag.getInstance().getVotedMap());
                    for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers())
                        ((CTFPlayer) player.getGamePlayer()).giveLobbyItems(false);

                    // The map is stored first because the next line reads the current map back to
                    // load its markers before the flags are registered.
                    CaptureTheFlag.getInstance().setCurrentMap(isNotNull(CaptureTheFlag.getInstance().getForcedMap()) ? CaptureTheFlag.getInstance().getForcedMap() : CaptureTheFlag.getInstance().getVotedMap());
                    CaptureTheFlag.getInstance().getCurrentMap().loadDefaultMapMarker(0, 25, true);
                    for (CTFTeam team : CaptureTheFlag.getInstance().getTeams())
                    {
                        team.registerDefaultFlags();
                    }
                    break;
                default:
                    break;
            }
        });

    }


    private static boolean isNotNull(Object object)
    {

        return object != null;

    }

    private static boolean isEqual(int n, int n1)
    {

        return n == n1;

    }

    // Decodes a Base64 DES-encrypted string; the key is derived from a digest of the second argument
    private static String decryptDes(String string, String string1)
    {
        try
        {
            // DES needs an 8-byte key, so `Arrays.copyOf` keeps only the first 8 digest bytes; for
            // example, a 32-byte digest keeps bytes 0 to 7.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string1.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e)
        {
            // Any failure, such as an unknown digest name, bad Base64 or bad padding, is printed
            // and turned into null instead of being thrown.
            e.printStackTrace();
            return null;
        }
    }

}
