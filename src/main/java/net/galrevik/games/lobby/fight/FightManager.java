/*
 * Runs a two-player fight queue for lobby players. The constructor registers an event handler and
 * a command. queue pairs the waiting player with the next caller in a new FightArena, and unqueue
 * withdraws the waiting player. The fightArena and queuedPlayer fields are the shared state, so
 * one instance holds at most one arena and one waiting player. Message texts and index values come
 * from two static tables that the class initializer fills once: the ints go first, because the
 * string table's size and slots are read from them.
 */
package net.galrevik.games.lobby.fight;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.xversions.XSound;

public class FightManager {

    /**
     * Small integers used as array indices, flags and sizes throughout; this table must be filled
     * before stringConstants.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // The order matters: initStringConstants reads intConstants for its array length and
        // slots, so it needs this array to exist first.
        initIntConstants();
        initStringConstants();
    }

    /**
     * The current fight, or null when none is running; queue turns new players away while it is
     * set.
     */
    private FightArena fightArena;

    /**
     * The player waiting for an opponent, or null when nobody is waiting.
     */
    private LobbyPlayer queuedPlayer = null;

    /**
     * Registers the arena event handler and the arena command with Core each time an instance is
     * constructed.
     */
    public FightManager() {
        Core.getInstance().bukkit().getListenerProvider().register(new FightArenaBukkitHandler());
        Core.getInstance().registerCommand(new FightArenaCommand());
    }

    public LobbyPlayer getQueuedPlayer() {
        return queuedPlayer;
    }

    public void setQueuedPlayer(LobbyPlayer queuedPlayer) {
        this.queuedPlayer = queuedPlayer;
    }

    public boolean isInFight(LobbyPlayer player) {
        if (isNull(fightArena)) return intConstants[0] != 0;
        // intConstants[1] is 1, so a match with player 1 yields true; otherwise the result is
        // whether the player equals player 2.
        return fightArena.getLobbyPlayer1().equals(player) ? intConstants[1] != 0 : fightArena.getLobbyPlayer2().equals(player);
    }

    public FightArena getFightArena() {
        return fightArena;
    }

    public void setFightArena(FightArena fightArena) {
        this.fightArena = fightArena;
    }

    public void queue(LobbyPlayer player) {

        // When the player's delayed-action task reports the action as used or blocked, the request
        // is dropped without any message; intConstants[1] != 0 passes true.
        if (player.getDelayedActionTask(stringConstants[intConstants[0]]).useOrBlocked(20L, intConstants[1] != 0))
            return;

        // At most one arena is held, so a running fight rejects every caller.
        if(isNotNull(fightArena)) {
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[intConstants[1]])));
            return;
        }

        // A waiting player who calls again gets a message instead of being paired with themselves.
        if (player.equals(queuedPlayer)) {
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[intConstants[2]])));
            return;
        }

        if(isNotNull(queuedPlayer)) {
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[intConstants[3]])));
            queuedPlayer.sendMessage(String.valueOf(new StringBuilder().append(queuedPlayer.getPrefix()).append(stringConstants[intConstants[4]])));
            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            queuedPlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            // The player who waited becomes the arena's first player and the caller the second;
            // clearing the queue lets the next caller start a new wait.
            fightArena = new FightArena(queuedPlayer, player);
            queuedPlayer = null;
        } else {
            queuedPlayer = player;
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[intConstants[5]])));
        }

    }

    public void unqueue(LobbyPlayer player) {

        // Uses the same early return as queue, keyed by its own entry of stringConstants.
        if (player.getDelayedActionTask(stringConstants[intConstants[6]]).useOrBlocked(20L, intConstants[1] != 0))
            return;

        // Only the player currently waiting can leave; anyone else, fighters included, gets a
        // message and no state changes.
        if(!player.equals(queuedPlayer)) {
            player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[intConstants[7]])));
            return;
        }
        queuedPlayer = null;
        player.sendMessage(String.valueOf(new StringBuilder().append(player.getPrefix()).append(stringConstants[intConstants[8]])));
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Serves as the loop test in decryptXorBase64.
     */
    private static boolean isLessThan(int value, int compareTo) {
        return value < compareTo;
    }

    private static void initIntConstants() {
        // Ten slots; the last one holds the size of the string table.
        intConstants = new int[10];
        intConstants[0] = (10 + 28 - -25 + 82 ^ 64 + 94 - 148 + 175) & (187 + 0 - 17 + 19 ^ 121 + 56 - 93 + 65 ^ -" ".length());
        // Slots 1 to 3 are lengths of space strings, so they hold 1, 2 and 3.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = (0xe3 ^ 0xa0) & ~(0xe5 ^ 0xa6) ^ (0x96 ^ 0x92);
        intConstants[5] = 0x24 ^ 0x21;
        intConstants[6] = 0xa6 ^ 0xa0;
        intConstants[7] = 171 + 119 - 152 + 51 ^ 41 + 65 - -65 + 15;
        intConstants[8] = 0x87 ^ 0xa3 ^ (0 ^ 0x2c);
        intConstants[9] = 0x5f ^ 0x56;
    }

    private static void initStringConstants() {
        // Sized by intConstants[9]; each following line fills one slot chosen by an index from
        // intConstants.
        stringConstants = new String[intConstants[9]];
        stringConstants[intConstants[0]] = decryptDesString("", "");
        stringConstants[intConstants[1]] = decryptCipherString("", "");
        stringConstants[intConstants[2]] = decryptXorBase64("", "");
        stringConstants[intConstants[3]] = decryptDesString("", "");
        stringConstants[intConstants[4]] = decryptCipherString("", "");
        stringConstants[intConstants[5]] = decryptDesString("", "");
        stringConstants[intConstants[6]] = decryptCipherString("", "");
        stringConstants[intConstants[7]] = decryptCipherString("", "");
        stringConstants[intConstants[8]] = decryptCipherString("", "");
    }

    /**
     * DES
     */
    private static String decryptDesString(String text, String key) {
        try {
            // The key bytes are the digest of the key text, cut or zero-padded by Arrays.copyOf to
            // intConstants[8] bytes before being wrapped as a DES key.
            SecretKeySpec secret = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is 2, which is the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secret);
            // The text is Base64 decoded before decryption, and the resulting bytes are read as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and null is returned, so a slot of stringConstants can end up
            // holding null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decrypts with a key made from the digest of the given key.
     */
    private static String decryptCipherString(String text, String key) {
        try {
            // Unlike decryptDesString, the whole digest is used as the key, with no length cut.
            SecretKeySpec secret = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secret);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Normal XOR base64 cipher.
     */
    private static String decryptXorBase64(String text, String key) {
        // The text is Base64 decoded into a UTF-8 string first, so the XOR below works per char
        // rather than per byte.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] secretKey = key.toCharArray();
        int secretKeyIndex = intConstants[0];
        char[] charArray;
        int length = (charArray = text.toCharArray()).length;
        int i = intConstants[0];
        while (isLessThan(i, length)) {
            final char ch = charArray[i];
            // The key repeats by modulo: with a 3-char key, an index of 4 uses key[1].
            output.append((char) (ch ^ secretKey[secretKeyIndex % secretKey.length]));
            ++secretKeyIndex;
            ++i;
        }
        return String.valueOf(output);
    }

}
