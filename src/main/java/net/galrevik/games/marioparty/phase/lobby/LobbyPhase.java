/*
 * Sets up the lobby phase. On construction it registers with the phase adapter under a decoded
 * name, queues a map found by another decoded name as the next map, installs LobbyEventHandler for
 * joins, and starts. When the phase stops, it hands over to a fresh IngamePhase. Both names come
 * from a static string table whose size and indices come from a static int table filled first.
 */
package net.galrevik.games.marioparty.phase.lobby;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.phase.ingame.IngamePhase;
import net.galrevik.games.marioparty.utils.GameState;

public class LobbyPhase extends Phase {

    private static String[] stringConstants;
    private static int[] intConstants;

    private static void initIntConstants() {
        intConstants = new int[5];
        intConstants[0] = (78 + 54 - 49 + 54 ^ 19 + 130 - 1 + 47) & (117 + 187 - 174 + 100 ^ 171 + 145 - 188 + 44 ^ -" ".length());
        intConstants[1] = 0x87 ^ 0xbb;
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x2f ^ 0x27;
    }

    static {
        initIntConstants();
        initStringConstants();
    }

    private static String decryptBlowfish(String data, String key) {
        try {
            // The cipher key is the digest of the UTF-8 key text; decrypted bytes are read as
            // UTF-8, and any exception is printed and yields null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String data, String key) {
        try {
            // The digest is cut to intConstants[4] bytes with Arrays.copyOf, because a DES key is
            // shorter than the output of common digests.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), LobbyPhase.intConstants[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initStringConstants() {
        stringConstants = new String[intConstants[3]];
        stringConstants[intConstants[0]] = decryptBlowfish("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
    }

    public LobbyPhase() {
        // intConstants[1] is passed through as the phase's numeric setting, alongside the LOBBY
        // type.
        super(MarioParty.getInstance().getGameAPI().getPhaseAdapter(), LobbyPhase.stringConstants[intConstants[0]], PhaseType.LOBBY, LobbyPhase.intConstants[1]);
        this.setNextMap(this.getAdapter().getGameAPI().getMapAdapter().getMap(LobbyPhase.stringConstants[intConstants[2]]));
        // Set before registerEventHandler is called, so the handler is already in place when
        // registration runs.
        setDefaultHandler(new LobbyEventHandler());
        registerEventHandler();
        // The next phase is built only when the lobby stops; the IngamePhase constructor does not
        // run here.
        this.setOnStop(() -> {
            IngamePhase roundPhase = new IngamePhase();
            MarioParty.getInstance().setCurrentPhase(roundPhase);
        });

        // intConstants[2] is the length of a one-space string, so this passes true.
        this.setXp(intConstants[2] != 0);
        this.start();
        // The game state becomes LOBBY only after start has returned.
        MarioParty.getInstance().setState(GameState.LOBBY);
    }
}
