/*
 * Runs one two-team MLGRush match: a map pasted into the game world, its named locations, the
 * players, the score and the blocks players have placed. Setup needs create() first, which pastes
 * the map and takes its location table, and then joinTeams(), which puts players on teams 1 and 2,
 * teleports them and loads their inventories. Until create() has run, getLocation() throws, and so
 * does every spawn or bed lookup. Block breaks go through breakBlock(), which either scores a bed
 * via breakBed() or takes back a block a player placed. Text and location keys come from a static
 * table that is built once at class load.
 */
package net.galrevik.games.mlgrush.arena;

import com.sk89q.worldedit.EditSession;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.inventory.InventoryUtils;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.creataor.MapCreator;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.mlgrush.MLGRush;
import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.games.mlgrush.commands.QueueCommand;
import net.galrevik.serverapi.utils.bukkit.Vec3i;
import net.galrevik.xversions.XMaterial;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class Arena {

    @Getter private final Map map;
    @Getter private final ArenaSettings settings;
    @Getter private final int playerSize;
    @Getter private final Vec3i vector;
    /**
     * Null until create() runs; getLocation() checks for that and throws.
     */
    @Getter private HashMap<String,Location> locations;
    /**
     * The result of pasting the map in create(); it stays null before that.
     */
    @Getter private EditSession editSession;
    @Getter private String pointsState;
    /**
     * Shared by the whole arena, so it is computed from the spawn of whichever player asks first.
     */
    @Getter private int cachedRespawnHigh = Arena.intConstants[0];
    @Getter private List<MLGRushPlayer> players;
    @Getter private TeamAdapter<ArenaTeam> teamAdapter;
    /**
     * Blocks that players placed this round, recorded through addBlock(). They are emptied by
     * clearBlocks() on a bed break and on destroy().
     */
    @Getter private List<Block> placeBlocks;
    /**
     * One handler shared by all arenas, built in the static block after both lookup tables exist.
     */
    @Getter private static final ArenaEventHandler eventHandler;

    public Arena(ArenaSettings settings, Vec3i vector, Map map, int playerSize) {
        this.vector = vector;
        this.settings = settings;
        this.map = map;
        this.playerSize = playerSize;

        this.placeBlocks = new ArrayList<>();
        // Starts from a fixed table entry. Once players join, reloadPointsState() replaces it with
        // the live score.
        this.pointsState = decodedStrings[intConstants[0]];
        this.players = new ArrayList<>();

        this.teamAdapter = new TeamAdapter<ArenaTeam>(MLGRush.getInstance().getGameApi()) {

            @Override
            public ArenaTeam createTeam(TeamAdapter<ArenaTeam> teamAdapter, String name, ChatColor defaultColor, int id, ArrayList<AbstractGamePlayer> players, int maxSize, TeamNameType teamNameType) {
                return new ArenaTeam(teamAdapter, name, defaultColor, id, players, maxSize, teamNameType);
            }

        };
        // intConstants[1] is 2, so this makes two teams, each of playerSize; team ids 1 and 2 are
        // the ids used throughout.
        this.teamAdapter.createTeams(intConstants[1], playerSize, TeamNameType.COLORS);
    }

    public Team getTargetTeam(MLGRushPlayer player){
        Team targetTeam;
        // intConstants[2] is 1: a player on team 1 gets team 2 (intConstants[1]) as the target,
        // and anyone else gets team 1.
        if(isIntEqual(player.getTeam().getTeamId(), intConstants[2]))
            targetTeam = this.teamAdapter.getTeamById(intConstants[1]);
        else
            targetTeam = this.teamAdapter.getTeamById(intConstants[2]);
        return targetTeam;
    }

    public List<AbstractGamePlayer> getTargets(MLGRushPlayer player){
        return this.getTargetTeam(player).getPlayers();
    }

    public int getPoints(MLGRushPlayer player){
        return player.getTeam().getPoints();
    }

    public void addPoint(MLGRushPlayer player){
        player.getTeam().addPoint();
        // Rebuilds the score text straight away so it matches the team points.
        this.reloadPointsState();
    }

    public void joinTeams(List<MLGRushPlayer> targetTeamPlayers, List<MLGRushPlayer> ownTeamPlayers) {
        this.players.addAll(targetTeamPlayers);
        this.players.addAll(ownTeamPlayers);
        // targetTeamPlayers go to team id 1 and ownTeamPlayers to team id 2 (below); the two loops
        // differ only in team and message.
        ArenaTeam targetTeam = this.teamAdapter.getTeamById(intConstants[2]);
        for (MLGRushPlayer player : targetTeamPlayers) {
            QueueCommand.QUEUE.remove(player);
            player.sendMessage(player.getPrefix()+decodedStrings[intConstants[1]]+targetTeam.getChatColor()+targetTeam.getName()+decodedStrings[intConstants[3]]);
            // Both flags come from intConstants[0], which is 0, so false is passed for each.
            targetTeam.joinTeam(player, intConstants[0] != 0, null, intConstants[0] != 0, new ArrayList<>());
            // Joining the team has to come first, because getSpawn() picks the spawn by the
            // player's team name.
            player.teleport(this.getSpawn(player).add(0, 1, 0));
            // Setting the arena before giveInventory() matters: the async inventory callback does
            // nothing when the arena is null.
            player.setArena(this);
            player.setScoreboard(intConstants[2] != 0);
            this.giveInventory(player);
            player.getPlayer().setGameMode(GameMode.SURVIVAL);
            player.getBukkitAPIPlayer().getClutchCounter().start();
        }
        ArenaTeam ownTeam = this.teamAdapter.getTeamById(intConstants[1]);
        for (MLGRushPlayer player : ownTeamPlayers) {
            QueueCommand.QUEUE.remove(player);
            player.sendMessage(player.getPrefix()+decodedStrings[intConstants[4]]+ownTeam.getChatColor()+ownTeam.getName()+decodedStrings[intConstants[5]]);
            ownTeam.joinTeam(player, intConstants[0] != 0, null, intConstants[0] != 0, new ArrayList<>());
            player.teleport(this.getSpawn(player).add(0, 1, 0));
            player.setArena(this);
            player.setScoreboard(intConstants[2] != 0);
            this.giveInventory(player);
            player.getPlayer().setGameMode(GameMode.SURVIVAL);
            player.getBukkitAPIPlayer().getClutchCounter().start();
        }
        this.reloadPointsState();
    }

    public void breakBed(MLGRushPlayer player, Block block) {
        // Only the first player of the opposing team is used to find the bed's spawn.
        MLGRushPlayer targetPlayer = (MLGRushPlayer) this.getTargets(player).get(intConstants[0]);
        // The break counts only if the block is under 10.0 blocks from that spawn. At 9.5 away,
        // compareDoubles gives -1 and the point is scored; at exactly 10.0 it gives 0 and the else
        // message is sent.
        if (this.isNegative(compareDoubles(block.getLocation().distance(this.getSpawn(targetPlayer)), 10.0D))) {
            // Placed blocks are removed before everyone is sent back to spawn.
            clearBlocks();
            this.addPoint(player);
            // intConstants[5] is 5, so the breaker gets 5 statistics points.
            player.addStatisticsPoints(intConstants[5]);
            for (Team team : this.teamAdapter.getTeams())
                for (AbstractGamePlayer player1 : team.getPlayers()) {
                    // Every player on both teams gets a fresh inventory and is reset to their own
                    // team spawn.
                    giveInventory((MLGRushPlayer) player1);
                    player1.teleport(this.getSpawn((MLGRushPlayer) player1));
                    player1.sendMessage(player1.getPrefix()+decodedStrings[intConstants[6]]+targetPlayer.getTeam().getChatColor()+targetPlayer.getTeam().getName()+decodedStrings[intConstants[7]]);
                }
        } else {
            player.sendMessage(player.getPrefix()+decodedStrings[intConstants[8]]);
        }
    }

    public void create() {
        MapCreator mapCreator = new MapCreator(this.map);
        mapCreator.setWorld(MLGRush.getInstance().getGameApi().getDefaultGameWorld());
        // The pasted region sits at this arena's vector and is given 2, 1, an empty map and true.
        this.editSession = mapCreator.pasteClipboards(this.vector, intConstants[1], intConstants[2], new HashMap<>(), intConstants[2] != 0);
        // Entry 0 of the map's creator locations is cloned into this arena, and the entry is then
        // removed from the map's store. HashMap.clone copies the table but not the Location
        // objects.
        this.locations = (HashMap<String, Location>) (this.map.getCreatorLocations().get(intConstants[0])).clone();
        this.map.getCreatorLocations().remove(intConstants[0]);
    }

    public void reloadPointsState(){
        StringBuilder pointsState = new StringBuilder();
        for (Team team : getTeamAdapter().getTeams()) {
            // The separator goes only between teams. With two teams at 3 and 1 points, the result
            // is color1 "3", separator, color2 "1".
            if (!String.valueOf(pointsState).isEmpty()) pointsState.append(decodedStrings[intConstants[2]]);
            pointsState.append(team.getChatColor());
            pointsState.append(team.getPoints());
        }
        this.pointsState = String.valueOf(pointsState);
    }

    public void destroy(){
        this.clearBlocks();
        // Clutch counters are stopped for every player who joined. The players list itself is left
        // as it is.
        this.teamAdapter.unregister();
        players.forEach(player -> player.getBukkitAPIPlayer().getClutchCounter().stop());
    }

    public void clearBlocks(){
        // The loop runs over a copy because the loop body removes from placeBlocks. Removing from
        // the list being iterated would throw ConcurrentModificationException.
        for(Block block : new ArrayList<>(placeBlocks)){
            block.setType(Material.AIR);
            this.placeBlocks.remove(block);
        }
    }

    public void sendMessage(String msg){
        // Nothing is sent once the arena manager no longer lists this arena.
        if(!MLGRush.getInstance().getArenaManager().getArenas().contains(this)) return;
        for(MLGRushPlayer player : players)
            player.sendMessage(msg);
    }

    public Block getBottomBed(MLGRushPlayer player){
        // Looks up the location named by the lower-cased team name plus a table suffix, and
        // returns the block one below it.
        return this.getLocation(player.getTeam().getName().toLowerCase()+decodedStrings[intConstants[19]]).subtract(0, 1, 0).getBlock();
    }

    public Block getTopBed(MLGRushPlayer player){
        return this.getLocation(player.getTeam().getName().toLowerCase()+decodedStrings[intConstants[18]]).subtract(0, 1, 0).getBlock();
    }

    public void giveInventory(MLGRushPlayer player){
        // The inventory loads asynchronously. If the player has left the arena before the callback
        // runs, it is dropped; otherwise the loaded contents replace the whole inventory.
        player.getBukkitAPIPlayer().getSavedInventory().getAsyncInventory(decodedStrings[intConstants[9]], player.getDefaultInventory(), inventory -> {
            if(this.isNull(player.getArena())) return;
            player.getPlayer().getInventory().setContents(inventory.getContents());
        });
    }

    // Computed once from the spawn height and cached; 0 means "not yet computed".
    public int getRespawnHigh(MLGRushPlayer player){
        if(this.isNonZero(cachedRespawnHigh)) return this.cachedRespawnHigh;
        // Ten blocks below the spawn's block Y: a spawn at Y 70 gives 60. The recursive call then
        // returns the cached value.
        this.cachedRespawnHigh = this.getSpawn(player).getBlockY()-intConstants[10];
        return this.getRespawnHigh(player);
    }

    public boolean breakBlock(MLGRushPlayer player, Block block){
        // Any block whose XMaterial name contains the table entry at index 10 is handled as a bed
        // and always returns true.
        if(this.isNonZero(XMaterial.matchXMaterial(block.getType()).name().contains(decodedStrings[intConstants[10]]) ? intConstants[2] : intConstants[0])){
            this.breakBed(player, block);
            return intConstants[2] != 0;
        }
        // A block that players did not place is left alone, and the method returns false.
        if(this.isZero(placeBlocks.contains(block) ? intConstants[2] : intConstants[0])) return intConstants[0] != 0;
        this.placeBlocks.remove(block);
        player.getBukkitAPIPlayer().getSavedInventory().getAsyncInventory(decodedStrings[intConstants[11]], player.getDefaultInventory(), inventory -> {
            if(this.isNull(player.getArena())) return;
            // Hands back a sandstone item through InventoryUtils, passing 64.
            InventoryUtils.addItem(player.getBukkitAPIPlayer(), XMaterial.SANDSTONE, inventory, intConstants[20]);
        });
        // The block is turned to air last, after the async refund is requested; the method then
        // returns true.
        block.setType(Material.AIR);
        return intConstants[2] != 0;
    }

    public Location getSpawn(MLGRushPlayer player){
        // A null player gets a fixed fallback location. A player on a team gets a key built from
        // the lower-cased team name plus a suffix, and anyone else gets a third fixed key.
        if(this.isNull(player)) return getLocation(decodedStrings[intConstants[15]]);
        return this.isNonZero(player.isInTeam() ? intConstants[2] : intConstants[0]) ?
                getLocation(String.valueOf(new StringBuilder().append(player.getTeam().getName().toLowerCase())
                        .append(decodedStrings[intConstants[16]]))) : getLocation(decodedStrings[intConstants[17]]);
    }

    public void addBlock(Block block){
        this.placeBlocks.add(block);
    }

    public Location getLocation(String name){
        // Both failures throw NullPointerException. The missing-key message lists every stored key
        // name to help track down a wrong name.
        if(this.isNull(this.locations)) throw new NullPointerException(decodedStrings[intConstants[12]]);
        if(this.isZero(this.locations.containsKey(name) ? intConstants[2] : intConstants[0])) throw new NullPointerException(String.valueOf(new StringBuilder()
                .append(decodedStrings[intConstants[13]]).append(name)
                .append(decodedStrings[intConstants[14]]).append(Arrays.toString(this.locations.keySet().toArray()))));
        return this.locations.get(name);
    }

    private static String decryptXor(String encryptedText, String key) {
        // The input is Base64-decoded into a UTF-8 string before the XOR.
        encryptedText = new String(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        int keyIndex = intConstants[0];
        char[] keyChars = key.toCharArray();
        for (char singleChar : encryptedText.toCharArray()) {
            // The key cycles through the characters: with a 3-char key, characters 0, 1, 2, 3 use
            // key chars 0, 1, 2, 0.
            result.append((char) (singleChar ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String encryptedText, String key) {
        try {
            MessageDigest passwordsDigest = MessageDigest.getInstance("");
            byte[] passwordsKey = passwordsDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            // The digest is cut to 8 bytes to build the DES key.
            passwordsKey = Arrays.copyOf(passwordsKey, intConstants[8]);
            SecretKeySpec keySpecification = new SecretKeySpec(passwordsKey, "DES");
            Cipher decryptionCipher = Cipher.getInstance("DES");
            // intConstants[1] is 2, the value of Cipher.DECRYPT_MODE.
            decryptionCipher.init(intConstants[1], keySpecification);
            byte[] decryptedBytes = decryptionCipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed, and null is returned in place of the text.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptHashedKey(String encryptedText, String key) {
        try {
            MessageDigest passwordsDigest = MessageDigest.getInstance("");
            // Unlike decryptDes, the full digest length is used as the key.
            byte[] passwordsKey = passwordsDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpecification = new SecretKeySpec(passwordsKey, "");
            Cipher decryptionCipher = Cipher.getInstance("");
            decryptionCipher.init(intConstants[1], keySpecification);
            byte[] decryptedBytes = decryptionCipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isIntEqual(int a, int b) {
        return a == b;
    }

    private static boolean isNonZero(int a) {
        return a != 0;
    }

    private static boolean isZero(int a) {
        return a == 0;
    }

    private static int compareDoubles(double a, double b) {
        // NaN in either argument makes both tests false, so the result is 1 and is never taken as
        // less-than.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    private static boolean isNull(Object a) {
        return a == null;
    }

    private static boolean isNegative(int a) {
        return a < 0;
    }

    private static int[] intConstants;

    private static String[] decodedStrings;

    private static void initIntConstants() {
        // Each index holds its own value except four: [1] is 2, [2] is 1, [20] is 64 and [21] is
        // 20. Compared with != 0, [0] reads as false and [2] as true.
        intConstants = new int[22];
        intConstants[0] = 0;
        intConstants[1] = 2;
        intConstants[2] = 1;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 64;
        intConstants[21] = 20;
    }

    static {
        // The order matters: initStrings() sizes and indexes its array through intConstants, so
        // that table must exist first.
        initIntConstants();
        initStrings();
        eventHandler = new ArenaEventHandler();
    }

    // Decodes the encrypted message and location-key table once at class load.
    private static void initStrings() {
        // The array has 20 slots, indexes 0 to 19. Slot 10 here is the bed name match, 9 and 11
        // are inventory keys, and 15 to 19 are location keys or suffixes.
        decodedStrings = new String[intConstants[21]];
        decodedStrings[intConstants[0]] = decryptHashedKey("", "");
        decodedStrings[intConstants[2]] = decryptXor("", "");
        decodedStrings[intConstants[1]] = decryptHashedKey("", "");
        decodedStrings[intConstants[3]] = decryptDes("", "");
        decodedStrings[intConstants[4]] = decryptXor("", "");
        decodedStrings[intConstants[5]] = decryptDes("", "");
        decodedStrings[intConstants[6]] = decryptHashedKey("", "");
        decodedStrings[intConstants[7]] = decryptXor("", "");
        decodedStrings[intConstants[8]] = decryptDes("", "");
        decodedStrings[intConstants[9]] = decryptXor("", "");
        decodedStrings[intConstants[10]] = decryptXor("", "");
        decodedStrings[intConstants[11]] = decryptHashedKey("", "");
        decodedStrings[intConstants[12]] = decryptXor("", "");
        decodedStrings[intConstants[13]] = decryptHashedKey("", "");
        decodedStrings[intConstants[14]] = decryptHashedKey("", "");
        decodedStrings[intConstants[15]] = decryptDes("", "");
        decodedStrings[intConstants[16]] = decryptHashedKey("", "");
        decodedStrings[intConstants[17]] = decryptHashedKey("", "");
        decodedStrings[intConstants[18]] = decryptXor("", "");
        decodedStrings[intConstants[19]] = decryptDes("", "");
    }
}
