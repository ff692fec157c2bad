/*
 * Places game arenas on a grid and tears them down. An arena's row (z) comes from a number in its
 * map name times a fixed spacing. Its column (x) is the first spacing step not yet recorded for
 * that row, and destroy frees that column again, so reservations and releases must stay paired. On
 * teardown every player is reset and the best-scoring remaining team is announced. Message text
 * sits in a static array decoded at class load, with every index read from a shared constants
 * table.
 */
package net.galrevik.games.mlgrush.arena;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.games.mlgrush.MLGRush;
import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.bukkit.Vec3i;

import org.bukkit.GameMode;

public class ArenaManager {

    private final List<Arena> arenas;
    private int distance;
    /**
     * Maps a row's z coordinate to the x coordinates already taken in it.
     */
    private final HashMap<Integer, List<Integer>> used;
    private static String[] messages;
    private static int[] constants;

    static {
        // initConstants must run first, because initMessages sizes its array and picks every index
        // from constants.
        initConstants();
        initMessages();
    }

    public ArenaManager(){
        this.arenas = new ArrayList<>();
        // 200, the gap between neighbouring arenas on both axes.
        this.distance = constants[0];
        this.used = new HashMap<>();
    }

    public void create(Map map, ArenaSettings settings, List<MLGRushPlayer> players, List<MLGRushPlayer> team){

        Vec3i vector = getEmptyVector(getZ(map));
        Arena arena = new Arena(settings, vector, map, players.size());
        arena.create();
        arena.joinTeams(players, team);
        // Sends messages[4] to the arena through the core scheduler with a delay argument of 40
        // rather than at once.
        Core.getInstance().runTaskLater(() -> arena.sendMessage(messages[constants[6]]), 40);

    }

    public List<Arena> getArenas() {
        return arenas;
    }

    /**
     * Splits the map name on messages[3] (a regex, per String.split), parses the second piece and
     * scales it by distance, so a piece of "3" gives z = 600; a name without a numeric second
     * piece throws.
     */
    public int getZ(Map map){
        return Integer.parseInt(
                        map.getName().split(messages[constants[4]])[constants[2]]
                ) * distance;
    }

    // Finds the first free x slot in the row at the given z and reserves it
    public Vec3i getEmptyVector(int z){
        // x starts at 0 and steps by 200, so with 0 and 200 taken in this row the loop stops at
        // 400.
        int x = constants[1];
        List<Integer> used1 = used.getOrDefault(z, new ArrayList<>());

        while (used1.contains(x)){
            x = x + distance;
        }

        Vec3i vec = new Vec3i(x, constants[5], z);

        used1.add(vec.getX());
        // put stores the list even when getOrDefault made a fresh one, so the reservation
        // persists.
        used.put(z, used1);

        return vec;

    }

    public void destroy(Arena arena, Team team) {

        arenas.remove(arena);
        // The row list exists because getEmptyVector created it when the slot was reserved;
        // removeIf drops every matching x.
        List<Integer> used1 = used.get(arena.getVector().getZ());

        used1.removeIf(integer -> integer == arena.getVector().getX());
        used.put(arena.getVector().getZ(), used1);

        arena.destroy();
        // The winner is the team with the most points other than the team passed in; ties keep the
        // earlier team because the comparison is strict.
        Team greatestTeam = null;
        for(Team team1 : arena.getTeamAdapter().getTeams()) {
            if(greatestTeam != null) {
                if(team1.getPoints() > greatestTeam.getPoints() && !team1.equals(team)) {
                    greatestTeam = team1;
                }
            }else{
                if(!team1.equals(team)) {
                    greatestTeam = team1;
                }
            }
            for(AbstractGamePlayer player : team1.getPlayers()) {
                // Sends each player to the current map's creator location, called with 0 and
                // messages[0].
                player.teleport(MLGRush.getInstance().getCurrentMap().getCreatorLocation(constants[1], messages[constants[1]]));
                player.getBukkitAPIPlayer().getNameTag().setDefaultPrefix();
                player.setTeam(null);
                // Heals to full, then clears the arena link, restores the spawn inventory and
                // passes false to setScoreboard, since constants[1] is 0.
                player.getPlayer().setHealth(player.getPlayer().getMaxHealth());
                player.getBukkitAPIPlayer().getNameTag().setDefaultPrefix();
                ((MLGRushPlayer) player).setArena(null);
                ((MLGRushPlayer) player).giveSpawnInventory();
                ((MLGRushPlayer) player).setScoreboard(constants[1] != 0);
                player.getPlayer().setGameMode(GameMode.ADVENTURE);
            }
        }
        for(MLGRushPlayer players : arena.getPlayers()) {
            // Each arena player gets the winner's colour and name framed by messages[1] and
            // messages[2].
            players.sendMessage(players.getPrefix() + messages[constants[2]] + greatestTeam.getChatColor() + greatestTeam.getName() + messages[constants[3]]);
        }
    }

    private static void initConstants() {
        // Slots 1 to 4 and 6 double as indexes 0 to 4 into messages; slot 3 is also the cipher
        // mode and slot 8 the key length.
        constants = new int[9];
        constants[0] = 200;
        constants[1] = 0;
        constants[2] = 1;
        constants[3] = 2;
        constants[4] = 3;
        constants[5] = 15;
        constants[6] = 4;
        constants[7] = 5;
        constants[8] = 8;
    }

    private static void initMessages() {
        messages = new String[constants[7]];
        messages[constants[1]] = decryptDefault(
                "",
                "");
        messages[constants[2]] = decryptDefault(
                "",
                "");
        messages[constants[3]] = decryptDes(
                "",
                "");
        messages[constants[4]] = xorDecode(
                "",
                "");
        messages[constants[6]] = decryptDefault(
                "",
                "");
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String string, String key) {
        // The decoded bytes are read as UTF-8 text, so the XOR below works on chars, not raw
        // bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keys = key.toCharArray();

        // i and j advance together and j wraps over the key, so a three-char key applies to
        // positions 0, 1, 2, 0, 1 and so on.
        for (int i = constants[1], j = constants[1]; i < string.toCharArray().length; i++, j++) {
            result.append((char) (string.toCharArray()[i] ^ keys[j % keys.length]));
        }

        return String.valueOf(result);
    }

    private static String decryptDes(String input, String secretKey){
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // Keeps the first 8 digest bytes, the key length DES takes.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, constants[8]);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], key);
            byte[] encrypted = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] plaintextBytes = cipher.doFinal(encrypted);
            return new String(plaintextBytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure is printed and null is returned, which leaves that messages slot null.
            ex.printStackTrace();
        }

        return null;
    }

    private static String decryptDefault(String input, String secretKey){

        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // Unlike decryptDes, the whole digest is the key, so its length follows the digest
            // algorithm.
            SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], key);
            byte[] encrypted = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] plaintextBytes = cipher.doFinal(encrypted);
            return new String(plaintextBytes, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
