/*
 * Runs a minigame in which minecarts drop onto random, spaced blocks of a floor region and any
 * alive player not riding one when time runs out becomes a spectator. start collects the region's
 * blocks, teleports everyone to the spawn and calls nextRound. nextRound schedules two nested
 * delayed tasks, one that spawns the carts and one that judges the riders, and the second calls
 * nextRound again until one or no players are alive. The player-facing texts and the three
 * locations come from a static string table, which is filled when the class loads, before any
 * instance field reads it.
 */
package net.galrevik.games.marioparty.games.minecart;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.games.PartyGame;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.bukkit.WorldUtils;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;

@Getter
@Setter
@EqualsAndHashCode
public class MineCart extends PartyGame {

    /**
     * Decoded texts read by fixed index; the location fields below read entries 5 to 7, so the
     * table must be filled before any instance exists.
     */
    private static String[] strings;

    static {
        // The static initializer runs once at class load, earlier than every instance field
        // initializer, so getLocation receives filled entries.
        initStrings();
    }

    private Location pos1 = getLocation(strings[5]);
    private Location pos2 = getLocation(strings[6]);
    private Location spawn = getLocation(strings[7]);
    /**
     * Every block between pos1 and pos2, filled by start; getRandom draws cart drop points from
     * it.
     */
    private List<Block> blocks = new ArrayList<>();
    /**
     * Carts of the current round; nextRound removes them from the world and clears the list before
     * deciding what comes next.
     */
    private List<Minecart> minecarts = new ArrayList<>();

    /**
     * The first round spawns one cart per alive player and later rounds one fewer, e.g. 5 alive
     * gives 5 carts, then with 4 alive 3 carts.
     */
    private boolean firstRound = true;
    private int taskId = 0;
    @Getter
    private int points = 10;
    @Getter
    private static MineCart instance;
    /**
     * Blocks picked for the current round's carts; getRandom checks new picks against them to keep
     * carts apart.
     */
    List<Block> locations = new ArrayList<>();

    // Fills the encoded string table, each entry decoded by its own scheme.
    private static void initStrings() {
        strings = new String[27];
        strings[0] = decodeXor("", "");
        strings[1] = decodeDes("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decodeXor("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeCipher("", "");
        strings[7] = decodeCipher("", "");
        strings[8] = decodeXor("", "");
        strings[9] = decodeDes("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decodeCipher("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decodeCipher("", "");
        strings[14] = decodeXor("", "");
        strings[15] = decodeXor("", "");
        strings[16] = decodeCipher("", "");
        strings[17] = decodeDes("", "");
        strings[18] = decodeCipher("", "");
        strings[19] = decodeDes("", "");
        strings[20] = decodeDes("", "");
        strings[21] = decodeXor("", "");
        strings[22] = decodeXor("", "");
        strings[23] = decodeDes("", "");
        strings[24] = decodeXor("", "");
        strings[25] = decodeCipher("", "");
        strings[26] = decodeCipher("", "");
    }

    /**
     * Base64-decodes the data to UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so a 3-character key uses key character 0 again for
     * the fourth data character.
     */
    private static String decodeXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key and keeps the first 8 bytes of the digest, the key length DES takes, then
     * decrypts the Base64-decoded data; on any exception it prints the trace and returns null, so
     * a table entry can be null.
     */
    private static String decodeDes(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decodeDes but uses the whole digest as the key; any failure also yields null.
     */
    private static String decodeCipher(String data, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getLocationKey() {
        return strings[4];
    }

    @Override
    public void start(GameAPI gameAPI) {
        super.start(gameAPI);
        addListener(new BukkitEventHandler());
        register();
        getSpawn();

        // Blocks must be collected before nextRound, because spawning carts draws from this list.
        this.blocks = WorldUtils.getBlocks(pos1, pos2);
        Bukkit.getOnlinePlayers().forEach(player -> player.teleport(spawn));
        nextRound();
    }

    /**
     * All drop blocks are picked first and carts are spawned afterwards, 20 blocks above each
     * pick, so they fall onto the floor; clearing locations first limits the spacing check to this
     * round's picks.
     */
    private void spawnMineCards(int amount) {
        getGameAPI().broadcastSound(XSound.ENTITY_PLAYER_LEVELUP);
        this.locations.clear();
        for (int i = 0; i < amount; i++) {
            this.locations.add(getRandom());
        }
        this.locations.forEach(block -> {
            Minecart minecart = block.getWorld().spawn(block.getLocation().add(0, 20, 0), Minecart.class);
            this.minecarts.add(minecart);
        });
    }

    public void nextRound() {
        if (isStopped()) return;
        hideSpectators();
        this.minecarts.forEach(Entity::remove);
        this.minecarts.clear();
        // Runs after the carts are removed and lifts every alive player 1.25 blocks.
        getAlive().forEach(player -> player.getPlayer().teleport(player.getPlayer().getLocation().add(0, 1.25, 0)));
        // With one player left, that player gets the winner title; with none, a message is
        // broadcast instead; either way stop runs 60 ticks later (3 seconds at 20 ticks per
        // second).
        if (getAlive().size() <= 1) {
            if (getAlive().size() != 0) {
                MarioPlayer marioPlayer = getAlive().get(0);
                getGameAPI().broadcastSound(XSound.ENTITY_PLAYER_LEVELUP);
                getGameAPI().broadcastTitle(strings[0] + marioPlayer.getDisplayName(), strings[1]);
            } else {
                getGameAPI().broadcastMessage(strings[2]);
            }
            Core.getInstance().runTaskLater(this::stop, 60L);
            return;
        }
        // Waits a random 100 to 260 ticks before carts appear, then counts the alive players at
        // that moment.
        Core.getInstance().runTaskLater(() -> {
            // The game can be stopped while this task is pending, so each scheduled step checks
            // again before acting.
            if (isStopped()) return;
            List<MarioPlayer> alive = getAlive();
            int amount = this.firstRound ? alive.size() : alive.size() - 1;
            this.firstRound = false;
            spawnMineCards(amount);
            // Players get 200 ticks (10 seconds) to board a cart before riders are judged.
            Core.getInstance().runTaskLater(() -> {
                if (isStopped()) return;
                List<MarioPlayer> winners = new ArrayList<>();
                // Only carts with a passenger count; the passenger's UUID is mapped to its game
                // player, who scores a point.
                for (Minecart minecart : minecarts) {
                    if (minecart.getPassenger() == null) continue;
                    MarioPlayer marioPlayer = MarioParty.getInstance().getGamePlayer(minecart.getPassenger().getUniqueId());
                    addPoint(marioPlayer);
                    winners.add(marioPlayer);
                }
                // Losers are the alive players who did not end up in the winners list.
                List<MarioPlayer> looser = new ArrayList<>();
                for (MarioPlayer player : getAlive()) {
                    if (winners.contains(player)) continue;
                    looser.add(player);
                }
                // The message depends on the loser count: none, one (shown with rank and name), or
                // several names joined into one line.
                if (looser.size() == 0) {
                    getGameAPI().broadcastMessage(strings[18]);
                } else if (looser.size() == 1) {
                    getGameAPI().broadcastMessage(strings[19] + looser.get(0).getBukkitAPIPlayer().getRank(false).getName() + strings[20] + looser.get(0).getDisplayName() + strings[21]);
                } else {
                    StringBuilder deaths = new StringBuilder();
                    for (MarioPlayer player : looser) {
                        // The builder is empty only before the first name, so the separator goes
                        // before every later name.
                        if (!String.valueOf(deaths).isEmpty()) deaths.append(strings[22]);
                        deaths.append(strings[23]).append(player.getDisplayName());
                    }
                    getGameAPI().broadcastMessage(strings[24] + String.valueOf(deaths));
                }
                // Each loser stops counting as alive, turns spectator, returns to spawn and gets a
                // title.
                for (MarioPlayer marioPlayer : looser) {
                    marioPlayer.setAlive(false);
                    marioPlayer.getPlayer().setGameMode(GameMode.SPECTATOR);
                    marioPlayer.getPlayer().teleport(spawn);
                    marioPlayer.getBukkitAPIPlayer().sendTitle(strings[25], strings[26]);
                }
                // Starts the next round from inside the scheduled task, so each round is a fresh
                // chain of delayed tasks.
                nextRound();
            }, 200L);
        }, MathUtils.randomInt(100, 260));
    }

    @Override
    public void handleSpectataor(MarioPlayer marioPlayer) {
        marioPlayer.getPlayer().teleport(spawn);
    }

    @Override
    public void stop() {
        // Clears the static instance after the shared stop logic runs.
        super.stop();
        instance = null;
    }

    /**
     * Draws random blocks until one lies at least 2.0 blocks from every block already picked this
     * round, so the region needs room for that many spaced picks.
     */
    private Block getRandom() {
        Block location = null;
        while (location == null) {
            Block minLocation = this.blocks.get(MathUtils.randomInt(0, this.blocks.size() - 1));
            boolean contains = false;
            for (Block blockLocation : this.locations) {
                // Once a nearby pick is found, the remaining entries are skipped.
                if (contains) continue;
                if (minLocation.getLocation().distance(blockLocation.getLocation()) < 2.0) {
                    contains = true;
                }
            }
            if (contains) continue;
            location = minLocation;
        }
        return location;
    }

    @Override
    public String toString() {
        return strings[8] + getPos1() + strings[9] + getPos2() + strings[10] + getSpawn()
                + strings[11] + getBlocks() + strings[12] + getMinecarts() + strings[13] + isFirstRound()
                + strings[14] + getTaskId() + strings[15] + getPoints() + strings[16] + getLocations()
                + strings[17];
    }
}
