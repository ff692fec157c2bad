/*
 * Tracks, per player, a straight run of blocks placed soon after the player takes damage, and
 * reports the run's length as a ClutchFinishEvent. Counters join a shared static list through
 * start() and leave it through stop(); callers feed them with addBlock() and damage(). The first
 * addBlock() also schedules one repeating async task, which closes any run whose last placement is
 * over a second old. breakClutch() closes a run at once. The length is the horizontal distance
 * from the run's first counted block to its latest block, plus one, and only lengths above 2 fire
 * the event.
 */
package net.galrevik.serverapi.utils.bukkit;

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
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.clutch.ClutchFinishEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

@Getter
@Setter
@EqualsAndHashCode
public class ClutchCounter {

    /**
     * Shared by every counter and walked by the timer task; isActive() means membership here.
     * Equality comes from Lombok over all instance fields, so contains and remove match any
     * counter whose fields are currently equal.
     */
    private static final List<ClutchCounter> activeCounters = new ArrayList<>();

    /**
     * Set once the timer is scheduled, so the whole class gets a single task however many counters
     * exist.
     */
    private static boolean updater = false;

    // Decrypted string table: index 0 filters block faces, the rest build toString()
    private static String[] strings;

    static {
        strings = new String[13];
        strings[0] = decryptDes("", "");
        strings[1] = decryptEmptyCipher("", "");
        strings[2] = decryptEmptyCipher("", "");
        strings[3] = decryptEmptyCipher("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptEmptyCipher("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decodeXor("", "");
        strings[8] = decodeXor("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptEmptyCipher("", "");
    }

    private final BukkitAPIPlayer apiPlayer;

    /**
     * Holds a result only briefly; every finishing path sets it back to 0.
     */
    private int currentLength = 0;
    /**
     * Millisecond timestamps; 1 is the reset value for this and lastDamage, which makes the age
     * near the current epoch time, so both timing checks fail.
     */
    private long lastBlockPlace = 0;
    private BlockFace faceDirection = BlockFace.UP;
    private long lastDamage = 0;
    /**
     * firstBlock and secondBlock describe the current straight segment, and secondBlock is
     * non-null once a direction is fixed; lastBlock is the latest placement and the end point of
     * the measured distance.
     */
    private Block firstBlock = null, secondBlock = null, lastBlock = null;
    /**
     * True while no run is in progress; the timer only closes runs where this is false.
     */
    private boolean ended = true;
    /**
     * firstCountBlock anchors the measurement and is set only when a run begins after damage;
     * secondCountBlock is overwritten with lastBlock on each measurement.
     */
    private Block firstCountBlock = null, secondCountBlock = null;

    public ClutchCounter(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    public void start() {
        activeCounters.add(this);
    }

    public void stop() {
        activeCounters.remove(this);
    }

    public void addBlock(Block block) {
        if (!this.isActive()) return;
        // Starts the shared timer lazily on the first block from any counter.
        if (!updater) {
            updater();
            updater = true;
        }
        // A placement within one second of the previous one continues the run; otherwise a new run
        // starts only if damage came within the last 350 ms.
        if (this.isCurrentClutchValid()) {
            // The direction is not fixed yet, so the face from the previous block to this one
            // decides it.
            if (this.secondBlock == null) {
                this.lastBlockPlace = System.currentTimeMillis();
                this.secondBlock = block;
                this.faceDirection = this.getFace(this.lastBlock, block);
                // Not adjacent: the segment restarts at this block, but firstCountBlock keeps the
                // run's start.
                if (this.faceDirection == null) {
                    this.currentLength = 0;
                    this.firstBlock = block;
                    this.secondBlock = null;
                    this.lastBlock = block;
                    return;
                }
                // Building straight up sets no direction, so the segment restarts here and waits
                // for a sideways block.
                if (this.faceDirection.equals(BlockFace.UP)) {
                    this.firstBlock = block;
                    this.secondBlock = null;
                    this.lastBlock = block;
                    return;
                }
                this.lastBlockPlace = System.currentTimeMillis();
                this.lastBlock = block;

            } else {
                this.lastBlockPlace = System.currentTimeMillis();
                BlockFace newFace = this.getFace(this.lastBlock, block);

                // getFace found no matching face. A block that differs from the last one on both X
                // and Z restarts the segment; one sharing X or Z just advances lastBlock. Example:
                // last (0,64,0), new (2,64,0) shares Z and continues.
                if (newFace == null) {
                    if (this.lastBlock.getX() != block.getX() && this.lastBlock.getZ() != block.getZ()) {
                        this.currentLength = this.getClutchResult();
                        this.currentLength = 0;
                        this.firstBlock = block;
                        this.secondBlock = null;
                        this.lastBlock = block;
                        return;
                    }
                    this.lastBlock = block;
                    return;
                }

                // A turn ends the segment, but UP is allowed mid-run. Example: direction NORTH,
                // new face EAST restarts; new face UP continues.
                if (newFace != this.faceDirection && (newFace != BlockFace.UP)) {
                    this.currentLength = this.getClutchResult();
                    this.currentLength = 0;
                    this.firstBlock = block;
                    this.secondBlock = null;
                    this.lastBlock = block;
                    return;
                }
                this.lastBlock = block;
            }
        } else {
            if (!this.isDamaged()) {
                // After a reset lastDamage is 1, not 0, so later undamaged placements with no run
                // return here and skip the full reset below.
                if (this.lastBlock == null && this.lastDamage != 0) return;
                this.firstBlock = null;
                this.secondBlock = null;
                this.lastBlock = null;
                this.faceDirection = BlockFace.UP;
                this.ended = true;
                this.currentLength = 0;
                this.lastDamage = 1;
                this.lastBlockPlace = 1;
                this.firstCountBlock = null;
                this.secondCountBlock = null;
                return;
            }

            // Damage was recent: this block opens a new run and becomes the counting anchor, and
            // ended=false lets the timer close it later.
            this.lastBlockPlace = System.currentTimeMillis();
            this.lastBlock = null;
            this.currentLength = 0;
            this.lastBlock = block;
            this.lastBlockPlace = System.currentTimeMillis();
            this.firstBlock = block;
            this.firstCountBlock = block;
            this.secondBlock = null;
            this.secondCountBlock = null;
            this.ended = false;
        }
    }

    private static void updater() {

        // Runs every 20 ticks after a 20-tick delay, off the main server thread.
        Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {

            for (ClutchCounter counter : activeCounters) {
                // A run is closed once its last placement is over a second old, it is still open,
                // and it has a start block.
                if (!counter.isCurrentClutchValid() && !counter.ended && counter.firstBlock != null) {
                    int clutchResult = counter.getClutchResult();

                    counter.currentLength = clutchResult;

                    if (clutchResult > 2) {
                        // The event is fired through Core's runTask rather than from this async
                        // thread; clutchResult is captured as a value, so the reset below does not
                        // change it.
                        Core.getInstance().runTask(() -> {
                            ClutchFinishEvent clutchFinishEvent = new ClutchFinishEvent(counter.apiPlayer, clutchResult);

                            Bukkit.getPluginManager().callEvent(clutchFinishEvent);
                        });
                    }
                    // Resets right away, before the scheduled event task runs, restoring the same
                    // idle state that addBlock's reset uses.
                    counter.firstBlock = null;
                    counter.secondBlock = null;
                    counter.lastBlock = null;
                    counter.faceDirection = BlockFace.UP;
                    counter.ended = true;
                    counter.currentLength = 0;
                    counter.lastBlockPlace = 1;
                    counter.lastDamage = 1;
                    counter.firstCountBlock = null;
                    counter.secondCountBlock = null;
                }
            }
        }, 20L, 20L);
    }

    public void breakClutch() {
        if (!this.isActive()) return;
        // Needs a fixed direction, because secondBlock is only non-null after a sideways
        // placement. Unlike the timer, this fires the event on the caller's thread.
        if (this.firstBlock == null || this.secondBlock == null) return;
        this.currentLength = this.getClutchResult();
        if (this.currentLength > 2) {
            ClutchFinishEvent clutchFinishEvent = new ClutchFinishEvent(this.apiPlayer, this.currentLength);
            Bukkit.getPluginManager().callEvent(clutchFinishEvent);
        }
        this.firstBlock = null;
        this.lastBlock = null;
        this.ended = true;
        this.lastDamage = 1;
        this.lastBlockPlace = 1;
        this.secondBlock = null;
        this.currentLength = 0;
    }

    public void damage() {
        this.lastDamage = System.currentTimeMillis();
    }

    private BlockFace getFace(Block firstBlock, Block secondBlock) {
        if (firstBlock == null || secondBlock == null) return null;
        // Returns the face whose X, Y and Z offsets carry firstBlock onto secondBlock, skipping
        // SELF. It returns null if either block is null or no face matches.
        for (BlockFace face : BlockFace.values()) {
            if (face == BlockFace.SELF) continue;
            if (face.name().contains(strings[0])) continue;
            if (firstBlock.getX() + face.getModX() == secondBlock.getX() &&
                    firstBlock.getY() + face.getModY() == secondBlock.getY() &&
                    firstBlock.getZ() + face.getModZ() == secondBlock.getZ()) {
                return face;
            }
        }
        return null;
    }

    private int getClutchResult() {
        // Measures with both heights set to 0, truncates the distance and adds one. Example: start
        // (0,70,0), last (3,64,4) gives distance 5, result 6. It returns 0 with no start, no last
        // block or different worlds.
        if (firstCountBlock == null)
            return 0;
        Location firstLoc = firstCountBlock.getLocation();
        firstLoc.setY(0);
        // A side effect: each measurement records the current end block in secondCountBlock.
        secondCountBlock = lastBlock;
        if (secondCountBlock == null)
            return 0;
        Location secondLoc = secondCountBlock.getLocation();
        secondLoc.setY(0);

        if (!firstLoc.getWorld().equals(secondLoc.getWorld()))
            return 0;

        return (int) firstLoc.distance(secondLoc) + 1;
    }

    public boolean isCurrentClutchValid() {
        // True only if the last placement was under 1000 ms ago; with the reset value 1 it is
        // false.
        return compareLastPlaceAge(System.currentTimeMillis() - this.lastBlockPlace, 1000) < 0;
    }

    public boolean isDamaged() {
        // True only if damage() was called under 350 ms ago.
        return compareDamageAge(System.currentTimeMillis() - this.lastDamage, 350) < 0;
    }

    public boolean isActive() {
        return activeCounters.contains(this);
    }

    public static List<ClutchCounter> getActiveCounters() {
        return activeCounters;
    }

    @Override
    public String toString() {
        // Places each field between entries 1 to 12 of the string table.
        return strings[1] + getApiPlayer() + strings[2] + getCurrentLength() + strings[3] + getLastBlockPlace()
                + strings[4] + getFaceDirection() + strings[5] + getLastDamage() + strings[6] + getFirstBlock()
                + strings[7] + getSecondBlock() + strings[8] + getLastBlock() + strings[9] + isEnded()
                + strings[10] + getFirstCountBlock() + strings[11] + getSecondCountBlock() + strings[12];
    }

    private static int compareLastPlaceAge(long currentAge, long limit) {
        return Long.compare(currentAge, limit);
    }

    private static int compareDamageAge(long currentAge, long limit) {
        return Long.compare(currentAge, limit);
    }

    private static String decryptEmptyCipher(String encrypted, String key) {
        String input = encrypted;
        try {
            // The key is a hash of the key string, and the input is Base64-decoded before
            // decryption. Any exception is printed, and the method returns null.
            SecretKeySpec key2 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key2);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String encrypted, String key) {
        String input = encrypted;
        try {
            // The DES key is the first 8 bytes of the key string's hash.
            SecretKeySpec key2 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key2);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String str, String key) {
        // Base64-decodes the input, then XORs each char with the key chars, cycling through the
        // key.
        String input = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder s = new StringBuilder();
        char[] key2 = key.toCharArray();
        int j = 0;
        for (char c : input.toCharArray()) {
            s.append((char) (c ^ key2[j % key2.length]));
            j++;
        }
        return String.valueOf(s);
    }

}
