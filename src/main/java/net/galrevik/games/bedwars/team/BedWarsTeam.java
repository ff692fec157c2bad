/*
 * Describes one Bed Wars team: whether it still has its bed, and where its spawn, resource
 * spawners and bed blocks are on the current map. Every position getter reads the map's creator
 * locations. These are keyed first by team id and then by a string key taken from locationKeys.
 * The static block builds the constants2 index table first, because setting up the keys and every
 * lookup index into it. Changing the bed state through setHasBed also refreshes the game
 * scoreboard.
 */
package net.galrevik.games.bedwars.team;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.bedwars.BedWars;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;

public class BedWarsTeam extends Team {

    private boolean hasBed;
    /**
     * Index and size table filled by initConstants2; entries 0, 2 and 3 are the string lengths 1,
     * 2 and 3.
     */
    private static int[] constants2;
    /**
     * Decoded map keys, indexed through constants2; a slot holds null if its decryption failed.
     */
    private static String[] locationKeys;

    public BedWarsTeam(TeamAdapter<? extends Team> teamAdapter, String teamName, ChatColor chatColor, int minPlayers, List<AbstractGamePlayer> players, int maxPlayers, TeamNameType nameType) {
        super(teamAdapter, teamName, chatColor, minPlayers, players, maxPlayers, nameType);
        // constants2[0] is 1, so isZero5 returns false and a new team starts with its bed.
        this.hasBed = !isZero5(constants2[0]);
    }

    public Location getSpawn() {
        return BedWars.getInstance().getCurrentMap().getCreatorLocations().get(this.getTeamId()).get(locationKeys[constants2[1]]);
    }

    public Location getBronzeSpawner() {
        return BedWars.getInstance().getCurrentMap().getCreatorLocations().get(this.getTeamId()).get(locationKeys[constants2[3]]);
    }

    public Location getIronSpawner() {
        return BedWars.getInstance().getCurrentMap().getCreatorLocations().get(this.getTeamId()).get(locationKeys[constants2[4]]);
    }

    public Block getBottomBed() {
        // Clones before subtracting so the location stored in the map is not moved; the block one
        // below the stored point is returned.
        return BedWars.getInstance().getCurrentMap().getCreatorLocations().get(this.getTeamId()).get(locationKeys[constants2[2]]).clone().subtract(0, 1, 0).getBlock();
    }

    public Block getTopBed() {
        // Same one-block-down lookup as getBottomBed, under the key at constants2[0].
        return BedWars.getInstance().getCurrentMap().getCreatorLocations().get(this.getTeamId()).get(locationKeys[constants2[0]]).clone().subtract(0, 1, 0).getBlock();
    }

    public Location getGoldSpawner() {
        // Gold spawners of all teams share the map entry 0, keyed by a prefix plus the team id
        return BedWars.getInstance().getCurrentMap().getCreatorLocations().get(constants2[1]).get(locationKeys[constants2[5]] + this.getTeamId());
    }

    public boolean hasGoldSpawner() {
        // When the map has no shared entry at all, the answer comes from a fixed constant instead
        // of a key lookup.
        if (!BedWars.getInstance().getCurrentMap().getCreatorLocations().containsKey(constants2[1]))
            return !isZero5(constants2[1]);

        // The key is a decoded prefix with the team id appended.
        return BedWars.getInstance().getCurrentMap().getCreatorLocations().get(constants2[1]).containsKey(
                locationKeys[constants2[6]] + this.getTeamId()
                );
    }

    public void teleportSpawn(AbstractGamePlayer player) {
        player.getPlayer().teleport(this.getSpawn());
    }

    private static boolean isLessThan(int value, int limit) {
        return value < limit;
    }

    private static boolean isZero5(int value) {
        return value == 0;
    }

    // Decrypts the location keys used to look up the team's positions in the map data
    private static void initLocationKeys() {
        // The array length comes from constants2[7]; each slot is then filled by one of the three
        // decoders.
        locationKeys = new String[constants2[7]];
        locationKeys[constants2[1]] = decryptCipher("", "");
        locationKeys[constants2[0]] = decryptDes5("", "");
        locationKeys[constants2[2]] = decryptCipher("", "");
        locationKeys[constants2[3]] = decryptCipher("", "");
        locationKeys[constants2[4]] = decryptDes5("", "");
        locationKeys[constants2[5]] = xorDecode("", "");
        locationKeys[constants2[6]] = decryptCipher("", "");
    }

    public boolean hasBed() {
        return this.hasBed;
    }

    public void setHasBed(boolean hasBed) {
        this.hasBed = hasBed;
        // The scoreboard is refreshed on every call, even when the value does not change.
        BedWars.getInstance().updateScoreboard();
    }

    private static String xorDecode(String input, String key) {
        char[] keyChars;
        int keyIndex;
        StringBuilder decoded;
        // The input is Base64 text; it is decoded to bytes and read as UTF-8 before the XOR step.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        decoded = new StringBuilder();
        keyChars = key.toCharArray();
        keyIndex = constants2[1];
        char[] charArray = input.toCharArray();
        int length = charArray.length;
        int index = constants2[1];
        while (BedWarsTeam.isLessThan(index, length)) {
            char c = charArray[index];
            // Each character is XORed with the next key character; the key index wraps by modulo,
            // so a short key repeats over a longer input.
            decoded.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
            ++index;
        }
        return String.valueOf(decoded);
    }

    private static void initConstants2() {
        constants2 = new int[9];
        BedWarsTeam.constants2[0] = " ".length();
        BedWarsTeam.constants2[1] = (0xc0 ^ 0xb6 ^ (0x13 ^ 0x7a)) & (136 + 143 - 228 + 166 ^ 75 + 85 - 32 + 70 ^ -" ".length());
        BedWarsTeam.constants2[2] = "  ".length();
        BedWarsTeam.constants2[3] = "   ".length();
        BedWarsTeam.constants2[4] = 0x6e ^ 0x6a;
        BedWarsTeam.constants2[5] = 0xa0 ^ 0xa5;
        BedWarsTeam.constants2[6] = 0xb7 ^ 0xb1;
        BedWarsTeam.constants2[7] = 0x49 ^ 0x4e;
        BedWarsTeam.constants2[8] = 0x23 ^ 0x1b ^ (0x18 ^ 0x28);
    }

    private static String decryptDes5(String encoded, String key) {
        try {
            // The key is a digest of the key string cut to constants2[8] bytes, since DES takes a
            // fixed-size key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants2[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants2[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants2[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure is printed and null is returned, so callers get a null key rather than
            // an exception.
            exception.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: initLocationKeys indexes into constants2, so the table must be filled
        // first.
        BedWarsTeam.initConstants2();
        BedWarsTeam.initLocationKeys();
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // Unlike decryptDes5, this uses the full digest as the key without cutting it.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(BedWarsTeam.constants2[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
