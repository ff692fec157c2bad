/*
 * Keeps a per-player map choice and a per-map vote tally for a lobby, and picks the leading map.
 * Every instance adds itself to a static list when constructed. addVote and removeVote keep the
 * two maps in step, then refresh each open voting inventory. openVotingInventory applies a
 * per-player cooldown, reopens an inventory the player already has, and builds a new one only in
 * the lobby phase with enough countdown left. The static block at the end fills the number table
 * before the text table, because the text table is indexed through the numbers.
 */
package net.galrevik.gameapi.map.voting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;

public class MapVoting {

    /**
     * Holds each player's single current choice; the tally in maps for a map equals the number of
     * entries here pointing at it.
     */
    private final HashMap<AbstractGamePlayer, Map> votes;
    /**
     * Every constructor map starts at zero, so a map with no votes still counts in getMostVoted.
     */
    private final HashMap<Map, Integer> maps = new HashMap<>();
    private static final List<MapVoting> votings;

    static {
        votings = new ArrayList<>();
    }

    public void updateInventory() {
        MapVotingInventory.getInventories().forEach((bukkitAPIPlayer, inventory) -> inventory.update());
    }

    public MapVoting(List<Map> maps) {
        this.votes = new HashMap<>();

        // Duplicate maps in the list collapse into one key with a single tally.
        maps.forEach(map -> this.maps.put(map, 0));

        // Registration is a side effect of construction, so getVotings lists every instance made.
        votings.add(this);
    }

    public int getVotes(Map map) {
        return maps.get(map);
    }

    public void addVote(AbstractGamePlayer abstractGamePlayer, Map map) {
        // Clearing the old vote first, without a refresh, moves a repeat voter rather than
        // counting them twice: voting A then B takes A from 1 to 0 and B from 0 to 1, with one
        // refresh at the end.
        removeVote(abstractGamePlayer, false);
        votes.put(abstractGamePlayer, map);
        // The map must be one passed to the constructor, since its tally is read and unboxed here.
        maps.put(map, maps.get(map) + 1);
        updateInventory();
    }

    public Set<Map> getMaps() {
        // A live view backed by the tally map, not a copy.
        return maps.keySet();
    }

    public void removeVote(AbstractGamePlayer abstractGamePlayer, boolean update) {
        // A player without a vote leaves the tallies untouched.
        if (!votes.containsKey(abstractGamePlayer)) return;

        Map map = votes.get(abstractGamePlayer);
        maps.put(map, maps.get(map) - 1);
        votes.remove(abstractGamePlayer);

        if (update) updateInventory();
    }

    public Map getMostVoted() {
        Map map = null;
        // Starting below zero lets the first map win even with zero votes, so map is set whenever
        // any map exists.
        int votes = -1;

        for (Map voted : maps.keySet()) {
            int votesAmount = maps.get(voted);
            // Only a strictly lower count is skipped, so on a tie such as A=2 and B=2 the map met
            // later in HashMap iteration wins.
            if (votesAmount < votes) continue;

            map = voted;
            votes = votesAmount;
        }

        // A top count of zero means nobody voted, so no map is chosen.
        if (votes == 0) return null;

        return map;
    }

    public static List<MapVoting> getVotings() {
        return votings;
    }

    public void openVotingInventory(AbstractGamePlayer abstractGamePlayer) {

        // While the cooldown is blocked the player only gets a message and nothing else runs.
        if (abstractGamePlayer.getBukkitAPIPlayer().getDelayedActionTask(stringConstants[0]).isBlocked()) {
            abstractGamePlayer.sendMessage(abstractGamePlayer.getPrefix() + stringConstants[1]);
            return;
        }
        abstractGamePlayer.getBukkitAPIPlayer().getDelayedActionTask(stringConstants[2]).use(10L);

        // An existing inventory is reopened before the phase and countdown checks, so those checks
        // only limit creating a new one.
        if (MapVotingInventory.getInventories().containsKey(abstractGamePlayer.getBukkitAPIPlayer())) {
            MapVotingInventory.getInventories().get(abstractGamePlayer.getBukkitAPIPlayer()).open(); //Reopen the existing inventory
            return;
        }

        if (!GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY)) {
            abstractGamePlayer.sendMessage(abstractGamePlayer.getPrefix() + stringConstants[3]);
            return;
        }

        // With a countdown time below 6 no new inventory is built.
        if ((GameAPI.getGameApi().getPhaseAdapter().getCurrentPhase().getCountdown().getCurrentTime() < 6)) {
            abstractGamePlayer.sendMessage(abstractGamePlayer.getPrefix() + stringConstants[4]);
            return;
        }

        MapVotingInventory mapVotingInventory = new MapVotingInventory(abstractGamePlayer.getBukkitAPIPlayer(), this);
        mapVotingInventory.open();

        // Stored after opening so later updateInventory calls refresh it too.
        MapVotingInventory.getInventories().put(abstractGamePlayer.getBukkitAPIPlayer(), mapVotingInventory);
    }

    private static int[] intConstants;
    private static String[] stringConstants;

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    // Decodes the encrypted string table used by this class
    private static void initStringConstants() {
        // Needs intConstants filled first, which the static block at the end ensures.
        MapVoting.stringConstants = new String[MapVoting.intConstants[7]];
        MapVoting.stringConstants[MapVoting.intConstants[0]] = desDecrypt(new String(""), new String(""));
        MapVoting.stringConstants[MapVoting.intConstants[1]] = xorDecode(new String(""), new String(""));
        MapVoting.stringConstants[MapVoting.intConstants[3]] = cipherDecrypt(new String(""), new String(""));
        MapVoting.stringConstants[MapVoting.intConstants[4]] = xorDecode(new String(""), new String(""));
        MapVoting.stringConstants[MapVoting.intConstants[6]] = xorDecode(new String(""), new String(""));
    }

    private static void initIntConstants() {
        (MapVoting.intConstants = new int[9])[0] = ((0xE8 ^ 0xB1) & ~(0xCF ^ 0x96));
        MapVoting.intConstants[1] = " ".length();
        MapVoting.intConstants[2] = -" ".length();
        MapVoting.intConstants[3] = "  ".length();
        MapVoting.intConstants[4] = "   ".length();
        MapVoting.intConstants[5] = (0x5C ^ 0x4A ^ (0x82 ^ 0x92));
        MapVoting.intConstants[6] = (0x50 ^ 0x54);
        MapVoting.intConstants[7] = (0x52 ^ 0x73 ^ (0x6F ^ 0x4B));
        MapVoting.intConstants[8] = (0x48 ^ 0x40);
    }

    /**
     * Base64-decodes s, then XORs each character with the key s2 cycled by position: with a key of
     * length 3, index 4 uses key character 1.
     */
    private static String xorDecode(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = MapVoting.intConstants[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        for (int i = MapVoting.intConstants[0]; isLessThan(i, length); ++i) {
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static String desDecrypt(final String s, final String s2) {
        try {
            // Hashes the key text and keeps only the first intConstants[8] bytes of the digest as
            // the DES key, then Base64-decodes and runs the cipher on s.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), MapVoting.intConstants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(MapVoting.intConstants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure is printed and yields null, which then sits in the text table.
            ex.printStackTrace();
            return null;
        }
    }

    private static String cipherDecrypt(final String s, final String s2) {
        try {
            // Unlike desDecrypt, the whole digest is used as the key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(MapVoting.intConstants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // The number table must come first, since initStringConstants and every helper index into
        // it.
        initIntConstants();
        initStringConstants();
    }

}
