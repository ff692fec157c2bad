/*
 * Tracks one lobby player's progress through a nine-button wall keypad and opens a shared
 * three-block door when the six-digit code is entered. Static setup fills the integer constant
 * table first, then the string table built from it (press message text, toString pieces, world
 * names), then the door locations, so that order must hold. Each press goes through addButton,
 * which maps the block to a digit with getNumber, checks it against the digit at currentCount, and
 * advances or resets. The door flag is static, so every player's quiz shares one door state.
 */
package net.galrevik.games.lobby.quiz;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class PlayerQuiz {

    private final LobbyPlayer lobbyPlayer;

    /**
     * Index into CODE_1 of the digit expected next; addButton keeps it in 0..5 by resetting it to
     * 0 on a wrong press and on completion.
     */
    private int currentCount = 0;
    /**
     * Compared by equals and hashCode; no shown method writes to it, and getPressed returns this
     * same map.
     */
    private final LinkedHashMap<Integer, Long> pressed;

    /**
     * Most numbers in the class are read from here, e.g. index 0 is -1 (no button), 1 is 0, 2 is 1
     * and 3 is 100 (code finished).
     */
    private static int[] intConstants;
    private static String[] stringTable;

    static {
        // intConstants must be ready first, because initStringTable sizes its array and picks its
        // slots from it.
        initIntConstants();
        initStringTable();
    }

    private static boolean isLessThan(int i, int i1) {
        return i < i1;
    }

    private static boolean areDifferent(int i, int i1) {
        return i != i1;
    }

    /**
     * Booleans in this class are written as isNonZero(intConstants[1]) for false and
     * isNonZero(intConstants[2]) for true.
     */
    private static boolean isNonZero(int i) {
        return i != 0;
    }

    private static final Location DOR_1;
    private static final Location DOR_2;
    private static final Location DOR_3;

    // Button sequence that opens the door
    private static final int[] CODE_1;

    static {
        // World names come from string slots 5, 6 and 7; the door is blocks at x 252 and 251 on y
        // 58 plus x 251 on y 57.
        DOR_1 = new Location(Bukkit.getWorld(stringTable[intConstants[12]]), 252.0, 58.0, 172.0);
        DOR_2 = new Location(Bukkit.getWorld(stringTable[intConstants[13]]), 251.0, 58.0, 172.0);
        DOR_3 = new Location(Bukkit.getWorld(stringTable[intConstants[15]]), 251.0, 57.0, 172.0);
        // Each digit lies in 1..9, so the end marker 100 can never match one.
        CODE_1 = new int[]{1, 3, 1, 2, 1, 9};
    }

    /**
     * Static and shared by every PlayerQuiz; it starts false and is declared after the static
     * blocks, which run before it.
     */
    private static boolean DOR_ONE_OPEN = isNonZero(intConstants[1]);


    public PlayerQuiz(LobbyPlayer lobbyPlayer) {
        this.lobbyPlayer = lobbyPlayer;

        this.pressed = new LinkedHashMap<>();

    }

    private static boolean isSameReference(Object o, Object o2) {
        return o == o2;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    private static boolean areEqual(int i, int i2) {
        return i == i2;
    }

    /**
     * True for any block whose z and y fall on one of the nine grid cells; x and world are not
     * checked.
     */
    public static boolean isButton(Block b) {
        return areDifferent(getNumber(b),intConstants[0]);
    }

    // Maps a button's position (z, y) on the wall to its digit 1-9, or -1 if it is no quiz button
    private static int getNumber(Block block) {
        // z 171..173 picks the column and y 59, 58, 57 the row, so digits run left to right, top
        // to bottom: z 172 with y 58 gives 5.
        final int z = block.getZ();
        final int y = block.getY();

        if (areEqual(z, intConstants[4]) && areEqual(y, intConstants[5])) return intConstants[2];
        if (areEqual(z, intConstants[6]) && areEqual(y, intConstants[5])) return intConstants[7];
        if (areEqual(z, intConstants[8]) && areEqual(y, intConstants[5])) return intConstants[9];

        if (areEqual(z, intConstants[4]) && areEqual(y, intConstants[10])) return intConstants[11];
        if (areEqual(z, intConstants[6]) && areEqual(y, intConstants[10])) return intConstants[12];
        if (areEqual(z, intConstants[8]) && areEqual(y, intConstants[10])) return intConstants[13];

        if (areEqual(z, intConstants[4]) && areEqual(y, intConstants[14])) return intConstants[15];
        if (areEqual(z, intConstants[6]) && areEqual(y, intConstants[14])) return intConstants[16];
        if (areEqual(z, intConstants[8]) && areEqual(y, intConstants[14])) return intConstants[17];

        return intConstants[0];

    }

    private static String decodeBase64Xor(String encoded, String key) {
        // Decodes Base64 to UTF-8 text, then XORs each char with the key char at the same index
        // modulo key length; with a 3-char key the fifth char uses key index 1.
        String s = new String((Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        StringBuilder o = new StringBuilder();

        char[] keyChars = key.toCharArray();
        int ki = intConstants[1] ;

        int len = s.length();
        int i = intConstants[1] ;
        {
            char[] c = s.toCharArray();
            while (isLessThan(i, len)) {
                char c_ = c[i];
                o.append((char) (c_ ^ keyChars[ki++ % keyChars.length]));
                i++;
            }
        }
        return String.valueOf(o);
    }

    private static String decryptWithDigestKey(String data, String key) {
        try {
            // The digest of the key becomes the key bytes, and mode 2 is Cipher.DECRYPT_MODE.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[7], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure is printed and turned into null, which then lands in the string table.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDesWithHashedKey(String ciphertext, String keyString) {
        final int desKeyLength = intConstants[16];

        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] keyBytes = md.digest(keyString.getBytes(StandardCharsets.UTF_8));

            // Keeps the first 8 digest bytes (intConstants[16] is 0x77 ^ 0x7F = 8), the length a
            // DES key takes.
            keyBytes = Arrays.copyOf(keyBytes, desKeyLength);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[7], keySpec);

            byte[] encryptedBytes = Base64.getDecoder().decode(ciphertext.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean addButton(Block b) {
        final int number = getNumber(b);
        // -1 means the block is no quiz button; the press is ignored and progress is kept.
        if (areEqual(number, intConstants[0]))
            return isNonZero(intConstants[1]);
        // Every quiz button press is announced with its digit, right or wrong.
        getLobbyPlayer().sendMessage(getLobbyPlayer().getPrefix() + stringTable[intConstants[1]] + number);
        // A wrong digit restarts from the first one and is not counted as a new start: after 1,
        // pressing 1 where 3 is expected sets currentCount to 0, not 1.
        if (areDifferent(number, getNextNumber())) {
            currentCount = intConstants[1];
            return isNonZero(intConstants[1]);
        }
        currentCount++;
        // After the final 9, currentCount is 6, which exceeds 6 - 1, so the marker 100 signals
        // completion; otherwise this peeks at the next digit.
        int nextCode = isGreaterThan(currentCount, CODE_1.length - intConstants[2]) ? intConstants[3] : CODE_1[currentCount];
        if (areEqual(nextCode, intConstants[3])) {
            getLobbyPlayer().getBukkitAPIPlayer().playSound(XSound.BLOCK_PISTON_CONTRACT);
            currentCount = intConstants[1];
            // Another quiz may already have opened the shared door; the player still gets true,
            // but no second close is scheduled.
            if (DOR_ONE_OPEN) return isNonZero(intConstants[2]);
            // Set before the blocks change, so a completion during the open period takes the early
            // return above.
            DOR_ONE_OPEN = isNonZero(intConstants[2]);
            DOR_1.getBlock().setType(Material.AIR);
            DOR_2.getBlock().setType(Material.AIR);
            DOR_3.getBlock().setType(Material.AIR);
            // After a delay of 50 run by Core, the iron blocks return and the flag clears so the
            // door can open again; the close sound goes to the player who opened it.
            Core.getInstance().runTaskLater(() -> {
                DOR_1.getBlock().setType(Material.IRON_BLOCK);
                DOR_2.getBlock().setType(Material.IRON_BLOCK);
                DOR_3.getBlock().setType(Material.IRON_BLOCK);
                getLobbyPlayer().getBukkitAPIPlayer().playSound(XSound.BLOCK_PISTON_EXTEND);
                DOR_ONE_OPEN = isNonZero(intConstants[1]);
            }, 50L);
            return isNonZero(intConstants[2]);
        }
        // True comes only on completion; a correct but unfinished press gives false.
        return isNonZero(intConstants[1]);
    }

    public int getNextNumber() {
        // Throws ArrayIndexOutOfBoundsException if setCurrentCount left the index outside 0..5.
        return CODE_1[currentCount];
    }

    private static boolean isGreaterThan(int i, int i2) {
        return i > i2;
    }

    /**
     * Reads the digit one position past i, yielding the same 100 marker addButton uses once i - 1
     * exceeds the code length.
     */
    private int getNumberOfCode(int i) {
        i++;
        if (isGreaterThan(i - intConstants[2], CODE_1.length)) return intConstants[3];
        return CODE_1[i];
    }

    private static void initStringTable() {
        // Eight slots, each filled below; slot 0 is press message text, 1-4 the toString pieces,
        // 5-7 the door world names, and any that fail to decrypt stay null.
        stringTable = new String[intConstants[16]];
        stringTable[intConstants[1]] = decryptDesWithHashedKey("",                          "");
        stringTable[intConstants[2]] = decryptDesWithHashedKey("",                   "");
        stringTable[intConstants[7]] = decryptWithDigestKey("",                           "");
        stringTable[intConstants[9]] = decodeBase64Xor("",                                                    "");
        stringTable[intConstants[11]] = decryptDesWithHashedKey("",  "");
        stringTable[intConstants[12]] = decryptDesWithHashedKey("",  "");
        stringTable[intConstants[13]] = decryptDesWithHashedKey("",  "");
        stringTable[intConstants[15]] = decryptDesWithHashedKey("",  "");
    }

    private static void initIntConstants() {
        intConstants = new int[19];
        intConstants[0] = -1;
        intConstants[1] = 0;
        intConstants[2] = 1;
        intConstants[3] = 100;
        intConstants[4] = 171;
        intConstants[5] = 59;
        intConstants[6] = 172;
        // 0 + 1 + 1 = 2, the value passed as cipher mode.
        intConstants[7] = intConstants[1] + intConstants[2] + intConstants[2];
        intConstants[8] = 173;
        intConstants[9] = 3;
        intConstants[10] = 58;
        intConstants[11] = 4;
        intConstants[12] = 5;
        intConstants[13] = 6;
        intConstants[14] = 57;
        intConstants[15] = 7;
        intConstants[16] = 0x77 ^ 0x7F;
        intConstants[17] = 9;
        // 43 is what hashCode adds for a null field, and 59 at index 5 is its multiplier.
        intConstants[18] = 43;
    }

    public LinkedHashMap<Integer, Long> getPressed() {
        return this.pressed;
    }

    public int getCurrentCount() {
        return this.currentCount;
    }

    public LobbyPlayer getLobbyPlayer() {
        return this.lobbyPlayer;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }


    @Override
    public boolean equals(Object o) {
        if (isSameReference(o, this)) return isNonZero(intConstants[2]);
        if (!(o instanceof PlayerQuiz)) return isNonZero(intConstants[1]);
        final PlayerQuiz other = (PlayerQuiz) o;
        // canEqual lets a subclass refuse equality, so equals stays symmetric.
        if (!other.canEqual(this)) return isNonZero(intConstants[1]);
        if (areDifferent(getCurrentCount(),other.getCurrentCount())) return isNonZero(intConstants[1]);
        final Object this$lobbyPlayer = this.getLobbyPlayer();
        final Object other$lobbyPlayer = other.getLobbyPlayer();
        if (isNull(this$lobbyPlayer)) {
            if (isNotNull(other$lobbyPlayer)) return isNonZero(intConstants[1]);
        } else if (!this$lobbyPlayer.equals(other$lobbyPlayer)) return isNonZero(intConstants[1]);
        final Object this$pressed = this.getPressed();
        final Object other$pressed = other.getPressed();
        if (isNull(this$pressed)) {
            if (isNotNull(other$pressed)) return isNonZero(intConstants[1]);
        } else if (!this$pressed.equals(other$pressed)) return isNonZero(intConstants[1]);
        return isNonZero(intConstants[2]);
    }

    protected boolean canEqual(Object other) {
        return other instanceof PlayerQuiz;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds each field in as result * 59 + value; count 2 with both fields
        // null gives ((1 * 59 + 2) * 59 + 43) * 59 + 43.
        final int PRIME = intConstants[5];
        int result = intConstants[2];
        result = result * PRIME + this.getCurrentCount();
        final Object $lobbyPlayer = this.getLobbyPlayer();
        result = result * PRIME + (isNull($lobbyPlayer) ? intConstants[18] : $lobbyPlayer.hashCode());
        final Object $pressed = this.getPressed();
        result = result * PRIME + (isNull($pressed) ? intConstants[18] : $pressed.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Joins string slots 1-4 around the player, count and pressed map; a null slot prints as
        // "null".
        return stringTable[intConstants[2]] + this.getLobbyPlayer() + stringTable[intConstants[7]] + this.getCurrentCount() + stringTable[intConstants[9]] + this.getPressed() + stringTable[intConstants[11]];
    }
}
