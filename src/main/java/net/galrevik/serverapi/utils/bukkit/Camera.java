/*
 * Plays a scripted camera flight for one player. `start` saves the player's inventory, game mode
 * and flight flags, then builds one location per tick along the waypoints on an async task. Back
 * on the main thread it puts the player in spectator mode bound to an invisible armor stand and
 * adds the camera to a shared static list. One repeating sync task started by `updater` calls
 * `update` on each listed camera every tick, which moves the stand to the next frame, refreshes
 * chunks at checkpoint frames, and calls `stop` to restore the saved state once the frames run
 * out. Message and `toString` text come from a static table filled at class load.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.minecraft.server.v1_8_R3.ChunkCoordIntPair;
import net.galrevik.gameapi.utils.LocationUtils;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.labymod.LabyModUtils;
import net.galrevik.xversions.XSound;
import net.galrevik.xversions.nms.entity.armorstand.XEntityArmorStand;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

@Getter
public class Camera {

    private final BukkitAPIPlayer apiPlayer;
    /**
     * Waypoints the flight passes through in order; each adjacent pair forms one segment, so at
     * least two are needed for any frames to be built.
     */
    private final List<Location> locations;
    /**
     * Precomputed frames, one per tick, filled by the async task in `start` and read by `update`
     * at index `ticks`.
     */
    private List<Location> tps = new ArrayList<>();
    private Player player;
    private boolean running = false;
    /**
     * Callback run by `stop` only when its `sendMessage` argument is true.
     */
    private Runnable onStop;
    private boolean canFly = false;
    /**
     * Separate inventory that receives the player's contents in `start` and is written back to the
     * player in `stop`.
     */
    private Inventory inventory;
    private GameMode gameMode;
    /**
     * Frame most recently passed to `teleport`; `update` measures the player's real position
     * against it, so it must be set before the first `update` call.
     */
    private Location cameraLocation;
    /**
     * Invisible, gravity-free stand shown only to this player and used as the spectator target
     * that carries the view.
     */
    private XEntityArmorStand armorStand;
    private boolean isFly = false;
    private boolean cineScope = true;
    /**
     * Checkpoint frames at which `teleport` refreshes the chunks around the camera; a frame
     * becomes a checkpoint when it lies more than 16 blocks from the previous checkpoint.
     */
    private List<Location> updateChunks = new ArrayList<>();
    /**
     * Chunks already queued to the client; `teleport` trims it to the window around the current
     * checkpoint so chunks left behind can be queued again later.
     */
    private List<Chunk> updatedChunks = new ArrayList<>();
    /**
     * Index of the next frame to play; it also counts the ticks elapsed since playback began.
     */
    private int ticks = 0;

    /**
     * Only stores the player and waypoints; nothing changes for the player until `start` is
     * called.
     */
    public Camera(BukkitAPIPlayer apiPlayer, List<Location> locations) {
        this.apiPlayer = apiPlayer;
        this.locations = locations;
    }


    public static double positionDifference(Location fromLocation, Location toLocation) {
        double ax = fromLocation.getX(), ay = fromLocation.getY(), az = fromLocation.getZ();
        double bx = toLocation.getX(), by = toLocation.getY(), bz = toLocation.getZ();
        double deltaX = bx - ax;
        if (deltaX < 0) deltaX = -deltaX;
        double deltaZ = bz - az;
        if (deltaZ < 0) deltaZ = -deltaZ;
        double deltaHorizontal = Math.hypot(deltaX, deltaZ);
        double deltaY = by - ay;
        if (deltaY < 0) deltaY = -deltaY;
        return Math.hypot(deltaHorizontal, deltaY);
    }

    /**
     * `duration` is the total number of frames to spread over the path; since the updater plays
     * one frame per tick, it is roughly the flight length in ticks.
     */
    public void start(int duration) {
        // The player's state is captured before any branch changes it, because both `stop` paths
        // restore from these fields.
        this.player = apiPlayer.getPlayer();
        this.inventory = Bukkit.createInventory(null, player.getInventory().getSize());
        this.inventory.setContents(player.getInventory().getContents());
        this.gameMode = player.getGameMode();
        this.canFly = player.getAllowFlight();
        this.isFly = player.isFlying();
        // Clients reporting a protocol number above 47 get a sound and two messages, the saved
        // state is restored by `stop(false)`, and they are moved straight to the last waypoint
        // instead of flying.
        if (apiPlayer.getVersion().getProtocol() > 47) {
            apiPlayer.playSound(XSound.ENTITY_GHAST_SCREAM);
            apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[0]);
            apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[1]);
            stop(false);
            apiPlayer.getPlayer().teleport(this.getLocations().get(this.getLocations().size() - 1));
            return;
        }
        // A camera already running for this player is fully stopped first, so its callback runs
        // and its stand is removed before this one takes over.
        if (apiPlayer.getCamera() != null) {
            apiPlayer.getCamera().stop(true);
        }
        apiPlayer.setCamera(this);
        if (apiPlayer.getSelector() != null) {
            apiPlayer.getSelector().destroy(true, SelectorDestroyEvent.DestroyReason.CUSTOM);
        }
        this.running = true;
        // The stand is spawned at the player's current position and displayed to this player only;
        // `teleport` later moves it along the frames.
        armorStand = XEntityArmorStand.create(player.getLocation());
        armorStand.setInvisible(true);
        armorStand.setNoGravity(true);
        armorStand.setCustomNameVisible(false);
        armorStand.display(getPlayer());
        // Path building runs off the main thread; all changes to the player wait for the `runTask`
        // callback at the end.
        net.galrevik.serverapi.Core.getInstance().runTaskAsync(() -> {
            List<Double> distances = new ArrayList<>();
            List<Integer> runs = new ArrayList<>();
            double distance = 0;
            // Collects each segment's length and the total path length.
            for (int i = 0; i < this.getLocations().size() - 1; i++) {
                Location f = this.getLocations().get(i);
                Location t = this.getLocations().get(i + 1);
                double tempDis = Camera.positionDifference(f, t);
                distance += tempDis;
                distances.add(tempDis);
            }
            // split the total duration across the segments by their share of the path length
            for (double s : distances) {
                // Example: segments of 10 and 30 blocks with duration 100 give 25 and 75 frames.
                // The cast truncates, so segments of 1, 1 and 1 with duration 100 get 33 each, 99
                // in total. If all waypoints coincide, 0/0 is NaN, which casts to 0 frames.
                runs.add((int) (s / distance * duration));
            }
            World world = player.getWorld();
            for (int i = 0; i < this.getLocations().size() - 1; i++) {
                Location f = this.getLocations().get(i);
                Location t = this.getLocations().get(i + 1);
                int size = runs.get(i);
                double difX = t.getX() - f.getX();
                double difY = t.getY() - f.getY();
                double difZ = t.getZ() - f.getZ();
                double difP = t.getPitch() - f.getPitch();
                // Absolute yaw gap in degrees, used below to choose the rotation direction.
                double difYaw = Math.abs(t.getYaw() - f.getYaw());

                double overYaw = 0;

                // rotate the shorter way around the circle
                if (difYaw <= 180) {
                    if (compareFloats(f.getYaw(), t.getYaw()) < 0) {
                        overYaw = difYaw;
                    } else {
                        overYaw = -difYaw;
                    }
                } else {
                    if (compareFloats(f.getYaw(), t.getYaw()) < 0) {
                        overYaw = -(360 - difYaw);
                    } else {
                        overYaw = 360 - difYaw;
                    }
                }

                // When `size` is 0 this division is not finite, but the loop below then runs zero
                // times, so the value is never used.
                double partYaw = overYaw / size;

                // Frames run from x = 0 to size − 1, so a segment's end point is not emitted; the
                // next segment's first frame covers it, and the final waypoint itself never
                // becomes a frame.
                for (int x = 0; x < size; x++) {
                    Location location = new Location(world, f.getX() + (difX / size) * x, f.getY() + (difY / size) * x, f.getZ() + (difZ / size) * x, (float) (f.getYaw() + (partYaw * x)), (float) (f.getPitch() + (difP / size) * x));
                    tps.add(location);
                    // The first frame of the whole path is always a checkpoint, so `teleport` can
                    // seed the chunk window there.
                    if (updateChunks.isEmpty()) {
                        updateChunks.add(location);
                    } else {
                        Location lastLocation = updateChunks.get(updateChunks.size() - 1);
                        if (lastLocation.distance(location) > 16) {
                            updateChunks.add(location);
                        }
                    }
                }
            }
            // Back on the main thread, where the inventory, game mode, flight and teleport changes
            // are made.
            net.galrevik.serverapi.Core.getInstance().runTask(() -> {
                player.getInventory().clear();
                if (cineScope) {
                    // Sends a cinescope with 20 and 1000L now, then 40 ticks later a second one
                    // with 0 and 2000L from an async task.
                    LabyModUtils.sendCineScope(apiPlayer, 20, 1000L);
                    net.galrevik.serverapi.Core.getInstance().runTaskAsyncLater(() -> LabyModUtils.sendCineScope(apiPlayer, 0, 2000L), 40L);
                }
                player.setAllowFlight(true);
                // Spectator mode is set before the first teleport so the view follows the stand
                // from the first frame on.
                setPlayerSpectator();
                // Placing the camera at frame 0 sets `cameraLocation`, which `update` reads on its
                // first call.
                this.teleport(this.getTps().get(0));
                // Chunks around frame 0 are marked as already sent. The first `update` teleports
                // to frame 0 again, which is a checkpoint, and this marking keeps those chunks
                // from being queued a second time.
                this.updatedChunks.addAll(LocationUtils.getChunksAround(this.getTps().get(0), new int[]{-10, -9, -8, -7, -11, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}));
                player.setFlying(true);
                // Registration must come before `updater` so the shared task starts driving this
                // camera on its next tick.
                cameras.add(this);
                updater();
            });
        });
    }

    /**
     * Equality hook paired with `equals`: two objects compare equal only if each accepts the
     * other's type.
     */
    protected boolean canEqual(Object other) {
        return other instanceof Camera;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isRunning() ? 79 : 97);
        result = result * PRIME + (this.isCanFly() ? 79 : 97);
        result = result * PRIME + (this.isFly() ? 79 : 97);
        result = result * PRIME + (this.isCineScope() ? 79 : 97);
        result = result * PRIME + this.getTicks();
        Object $apiPlayer = this.getApiPlayer();
        result = result * PRIME + ($apiPlayer == null ? 43 : $apiPlayer.hashCode());
        Object $locations = this.getLocations();
        result = result * PRIME + ($locations == null ? 43 : $locations.hashCode());
        Object $tps = this.getTps();
        result = result * PRIME + ($tps == null ? 43 : $tps.hashCode());
        Object $player = this.getPlayer();
        result = result * PRIME + ($player == null ? 43 : $player.hashCode());
        Object $onStop = this.getOnStop();
        result = result * PRIME + ($onStop == null ? 43 : $onStop.hashCode());
        Object $inventory = this.getInventory();
        result = result * PRIME + ($inventory == null ? 43 : $inventory.hashCode());
        Object $armorStand = this.getArmorStand();
        result = result * PRIME + ($armorStand == null ? 43 : $armorStand.hashCode());
        Object $gameMode = this.getGameMode();
        result = result * PRIME + ($gameMode == null ? 43 : $gameMode.hashCode());
        Object $cameraLocation = this.getCameraLocation();
        result = result * PRIME + ($cameraLocation == null ? 43 : $cameraLocation.hashCode());
        Object $updateChunks = this.getUpdateChunks();
        result = result * PRIME + ($updateChunks == null ? 43 : $updateChunks.hashCode());
        Object $updatedChunks = this.getUpdatedChunks();
        result = result * PRIME + ($updatedChunks == null ? 43 : $updatedChunks.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Camera)) return false;
        Camera other = (Camera) o;
        if (!other.canEqual(this)) return false;
        if (this.isRunning() != other.isRunning()) return false;
        if (this.isCanFly() != other.isCanFly()) return false;
        if (this.isFly() != other.isFly()) return false;
        if (this.isCineScope() != other.isCineScope()) return false;
        if (this.getTicks() != other.getTicks()) return false;
        Object this$apiPlayer = this.getApiPlayer();
        Object other$apiPlayer = other.getApiPlayer();
        if (this$apiPlayer == null ? other$apiPlayer != null : !this$apiPlayer.equals(other$apiPlayer))
            return false;
        Object this$locations = this.getLocations();
        Object other$locations = other.getLocations();
        if (this$locations == null ? other$locations != null : !this$locations.equals(other$locations))
            return false;
        Object this$tps = this.getTps();
        Object other$tps = other.getTps();
        if (this$tps == null ? other$tps != null : !this$tps.equals(other$tps)) return false;
        Object this$player = this.getPlayer();
        Object other$player = other.getPlayer();
        if (this$player == null ? other$player != null : !this$player.equals(other$player)) return false;
        Object this$onStop = this.getOnStop();
        Object other$onStop = other.getOnStop();
        if (this$onStop == null ? other$onStop != null : !this$onStop.equals(other$onStop)) return false;
        Object this$inventory = this.getInventory();
        Object other$inventory = other.getInventory();
        if (this$inventory == null ? other$inventory != null : !this$inventory.equals(other$inventory))
            return false;
        Object this$armorStand = this.getArmorStand();
        Object other$armorStand = other.getArmorStand();
        if (this$armorStand == null ? other$armorStand != null : !this$armorStand.equals(other$armorStand))
            return false;
        Object this$gameMode = this.getGameMode();
        Object other$gameMode = other.getGameMode();
        if (this$gameMode == null ? other$gameMode != null : !this$gameMode.equals(other$gameMode))
            return false;
        Object this$cameraLocation = this.getCameraLocation();
        Object other$cameraLocation = other.getCameraLocation();
        if (this$cameraLocation == null ? other$cameraLocation != null : !this$cameraLocation.equals(other$cameraLocation))
            return false;
        Object this$updateChunks = this.getUpdateChunks();
        Object other$updateChunks = other.getUpdateChunks();
        if (this$updateChunks == null ? other$updateChunks != null : !this$updateChunks.equals(other$updateChunks))
            return false;
        Object this$updatedChunks = this.getUpdatedChunks();
        Object other$updatedChunks = other.getUpdatedChunks();
        return !(this$updatedChunks == null ? other$updatedChunks != null : !this$updatedChunks.equals(other$updatedChunks));
    }

    @Override
    public String toString() {
        return strings[2] + getApiPlayer() + strings[3] + getLocations() + strings[4] + getTps() + strings[5] + getPlayer()
                + strings[6] + isRunning() + strings[7] + getOnStop() + strings[8] + isCanFly() + strings[9] + isFly()
                + strings[10] + getInventory() + strings[11] + getArmorStand() + strings[12] + getGameMode()
                + strings[13] + getCameraLocation() + strings[14] + isCineScope() + strings[15] + getUpdateChunks()
                + strings[16] + getUpdatedChunks() + strings[17] + getTicks() + strings[18];
    }

    /**
     * Called from `start` and again from `update` whenever the player drifts more than 1.5 blocks
     * from the current frame.
     */
    public void setPlayerSpectator() {
        this.player.setGameMode(GameMode.SPECTATOR);
        this.apiPlayer.getCraftPlayer().setSpectatorTarget(this.armorStand.getArmorStand());
    }

    /**
     * Always unregisters the camera, clears `running` and restores game mode, flight flags and
     * inventory from the snapshot. Only when `sendMessage` is true does it also clear the
     * spectator target (if the player is still spectating), run `onStop` and destroy the stand for
     * the player.
     */
    public void stop(boolean sendMessage) {
        this.apiPlayer.setCamera(null);
        cameras.remove(this);
        this.running = false;
        if (sendMessage && this.apiPlayer.getPlayer().getGameMode().equals(GameMode.SPECTATOR)) {
            this.apiPlayer.getCraftPlayer().setSpectatorTarget(null);
        }
        if (this.onStop != null && sendMessage) onStop.run();
        if (sendMessage) {
            this.armorStand.destroy(this.player);
        }
        // Restoring runs after the spectator target is cleared, so the player leaves spectator
        // mode unbound from the stand.
        this.player.setGameMode(this.gameMode);
        this.player.setAllowFlight(this.canFly);
        this.player.setFlying(this.isFly);
        this.player.getInventory().setContents(this.inventory.getContents());
    }

    /**
     * Called once per tick by the shared task. With N frames, frames 0 to N−1 play on the first N
     * calls, and call N+1 stops the camera.
     */
    public void update() {
        // Re-attaches the view if the client has moved away from the stand, e.g. after leaving the
        // spectator target.
        if (this.player.getLocation().distance(this.cameraLocation) > 1.5D)
            setPlayerSpectator();
        if (this.getTicks() < this.getTps().size()) {
            this.teleport(this.getTps().get(this.getTicks()));
            this.ticks++;
        } else {
            // Flight flags are restored here and again inside `stop`.
            this.getPlayer().setFlying(this.isFly);
            this.getPlayer().setAllowFlight(this.canFly);
            this.stop(true);
        }
    }

    /**
     * Records the frame and moves the stand for this player. At checkpoint frames it also queues
     * each chunk in the window around the frame that has not been sent yet.
     */
    public void teleport(Location location) {
        this.cameraLocation = location;
        // The `contains` check matches the frames stored during path building, so only checkpoint
        // frames trigger a chunk refresh.
        if (this.updateChunks.contains(location)) {
            Collection<Chunk> chunks = LocationUtils.getChunksAround(location, new int[]{-10, -9, -8, -7, -11, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
            for (Chunk chunk : chunks) {
                if (updatedChunks.contains(chunk)) continue;
                // Queues the chunk's coordinates on the server-side player handle's chunk queue,
                // so the server sends it to this client.
                updatedChunks.add(chunk);
                ((CraftPlayer) player).getHandle().chunkCoordIntPairQueue.add(new ChunkCoordIntPair(chunk.getX(), chunk.getZ()));
            }
            // Drops chunks outside the new window, so passing near them again will queue them once
            // more.
            updatedChunks.removeIf(chunk -> !chunks.contains(chunk));
        }
        this.armorStand.teleport(location, this.player);
    }

    /**
     * Three-way comparison of two floats; if either is NaN, both tests fail and the result is 1.
     */
    private static int compareFloats(float f1, float f2) {
        if (f1 < f2) {
            return -1;
        } else if (f1 == f2) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setOnStop(Runnable onStop) {
        this.onStop = onStop;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setCanFly(boolean canFly) {
        this.canFly = canFly;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setCameraLocation(Location cameraLocation) {
        this.cameraLocation = cameraLocation;
    }

    public void setArmorStand(XEntityArmorStand armorStand) {
        this.armorStand = armorStand;
    }

    public void setFly(boolean fly) {
        isFly = fly;
    }

    public void setCineScope(boolean cineScope) {
        this.cineScope = cineScope;
    }

    public void setUpdateChunks(List<Location> updateChunks) {
        this.updateChunks = updateChunks;
    }

    public void setUpdatedChunks(List<Chunk> updatedChunks) {
        this.updatedChunks = updatedChunks;
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    /**
     * Replacing the frame list while a camera is running changes what `update` plays from the
     * current `ticks` index on.
     */
    public void setTps(List<Location> tps) {
        this.tps = tps;
    }

    /**
     * Hashes the passphrase's UTF-8 bytes to form the key, Base64-decodes the input, decrypts it
     * and reads the result as UTF-8. Any exception is printed and null is returned.
     */
    private static String decryptAes(String base64Cipher, String passphrase) {

        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(digest.digest(passphrase.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(base64Cipher.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Same steps as `decryptAes`, except the digest is cut to its first 8 bytes, the key length
     * DES takes.
     */
    private static String decryptDes(String base64Cipher, String passphrase) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest.digest(passphrase.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(base64Cipher.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(encryptedBytes), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Nineteen entries: 0 and 1 are the messages sent in `start`, 2 to 18 are the `toString`
     * labels.
     */
    private static String strings[];
    /**
     * The tick task copies the active list here before iterating, because `update` can call
     * `stop`, which removes from `cameras` during the loop.
     */
    private static List<Camera> temp = new ArrayList<>();
    /**
     * Cameras currently playing; `start` adds to it on the main thread and `stop` removes from it.
     */
    private static ArrayList<Camera> cameras = new ArrayList<>();
    /**
     * Zero means the shared tick task has not been scheduled yet.
     */
    private static int taskId = 0;

    /**
     * Idempotent: the first call schedules a task with no delay and a one-tick period, and later
     * calls return at once. Nothing here cancels it, so it stays scheduled even when no camera is
     * active.
     */
    public static void updater() {
        if (taskId != 0) {
            return;
        }
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(net.galrevik.serverapi.Core.getInstance().bukkit().getPlugin(), () -> {
            temp.clear();
            temp.addAll(cameras);
            for (Camera camera : temp) {
                camera.update();
            }
        }, 0L, 1L);
    }

    /**
     * True once `updater` has stored a non-zero task id.
     */
    public static boolean isUpdater() {
        return taskId != 0;
    }

    static {
        // Runs when the class loads, so the text table is filled before any `start` or `toString`
        // call.
        initStrings();
    }

    // fills the encoded message and toString label table
    private static void initStrings() {
        strings = new String[19];
        strings[0] = decryptAes("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decodeXor("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decryptAes("", "");
        strings[7] = decryptAes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptAes("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decodeXor("", "");
        strings[18] = decryptAes("", "");
    }

    /**
     * Base64-decodes the input and XORs each character with the key, cycling through the key's
     * characters. Example: with a 3-character key, characters 0, 1, 2 and 3 use key characters 0,
     * 1, 2 and 0.
     */
    private static String decodeXor(String hashedString, String apiKey) {
        // The decoded bytes are read as UTF-8 first, so the XOR works on characters rather than
        // raw bytes.
        hashedString = new String(Base64.getDecoder().decode(hashedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();

        char[] charArray = apiKey.toCharArray();
        // `i0` counts up alongside the loop index and selects the key character by modulo.
        int i0 = 0;
        final char[] charArray2 = hashedString.toCharArray();
        for (int length = charArray2.length, i1 = 0; i1 < length; ++i1) {
            final char c = charArray2[i1];
            decoded.append((char) (c ^ charArray[i0 % charArray.length]));
            ++i0;
        }
        return String.valueOf(decoded);
    }

}
