/*
 * Shows floating text lines to individual players by spawning one invisible armor stand with a
 * visible name per line for each viewer, stacked downward from a base location. display, undisplay
 * and destroy keep three pieces of state in step: the per-player stand lists, the receiver list,
 * and the player's own shown and removed hologram sets. A single static repeating task, started by
 * the first constructor call, reads those player sets off the main thread and sorts holograms by
 * the 32-block range, then shows or hides them on the main thread. Holograms with interaction
 * registered are kept in the shared INTERACTS list.
 */
package net.galrevik.gameapi.armorstand;

import co.aikar.taskchain.TaskChain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.nms.entity.armorstand.XEntityArmorStand;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Hologram {

    /**
     * Shared by all instances, so the repeating range task is scheduled at most once, however many
     * holograms are built.
     */
    private static boolean updater = false;

    /**
     * Vertical step added before placing each line, so with the default -0.27 and a base Y of 100
     * the lines sit at 99.73, 99.46, 99.19 and so on.
     */
    private double distanceAbove = -0.27;
    private Location location;
    private List<String> lines;
    /**
     * Per-viewer stand lists; entries are emptied rather than removed, so display reuses the same
     * list object for that player.
     */
    private final HashMap<Player, List<XEntityArmorStand>> armorStands;
    /**
     * Players currently seeing the hologram; destroy checks its size to decide when to drop
     * interaction registration.
     */
    private final List<Player> receiver;
    private boolean registerInteract = false;
    private boolean marker = false;
    private boolean small = false;
    private boolean allowIllegalSpawn = false;
    /**
     * Holograms with interaction registered; setRegisterInteract checks contains before adding, so
     * an instance is listed once.
     */
    public static final List<Hologram> INTERACTS = new ArrayList<>();
    private Consumer<BukkitAPIPlayer> onInteract;

    /**
     * Create a Hologram with an @{@link org.bukkit.Location} and @{@link List<String>}
     *
     * @param location to spawn the hologram
     * @param lines    @{@link String}'s for the hologram
     */
    public Hologram(Location location, List<String> lines) {
        // The given location is lowered by 1.7 and stored as a copy, so the lines stack downward
        // from below the point passed in.
        this.location = location.subtract(0, 1.7, 0).clone();
        // Each line goes through String.replaceAll with a regex and replacement from the decrypt
        // helpers; collecting the parallel stream with toList keeps the original line order.
        this.lines = lines.parallelStream().map(s -> s.replaceAll(decryptCipher("", ""), decryptDes("", ""))).collect(Collectors.toList());
        this.armorStands = new HashMap<>();
        this.receiver = new ArrayList<>();
        this.marker = false;
        // Starts the shared range task on first construction; later calls return at once.
        updater();
    }

    public Hologram(Location location, String... lines) {
        this.location = location.subtract(0, 1.7, 0).clone();
        // Same as the list constructor, except the replacement string comes from the XOR helper.
        this.lines = Arrays.asList(lines).parallelStream().map(s -> s.replaceAll(decryptCipher("", ""), decryptXor("", ""))).collect(Collectors.toList());
        this.armorStands = new HashMap<>();
        this.receiver = new ArrayList<>();
        this.marker = false;
        updater();
    }

    /**
     * @param player the player to show the hologram to
     */
    public void display(Player player) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        // Players in another world are ignored without touching any state.
        if (!apiPlayer.getPlayer().getLocation().getWorld().equals(this.getLocation().getWorld()))
            return;
        // Returning when the player's shown set already holds this hologram prevents a second
        // stack of stands for the same viewer.
        if (apiPlayer.getHolograms().contains(this))
            return;
        double distance = this.distanceToPlayer(apiPlayer);
        // Beyond 32 blocks the hologram is moved to the player's removed set without destroying
        // stands, so the range task can pick it up later; the -1 that distanceToPlayer returns
        // never counts as out of range here.
        if (compareDoublesDescending(distance, 32D) > 0) {
            this.undisplay(apiPlayer.getPlayer(), false);
            return;
        }
        double height = this.getLocation().getY();
        // Reuses the player's list, which undisplay and destroy empty, or starts a new one on
        // first display.
        List<XEntityArmorStand> armorStands = this.armorStands.getOrDefault(player, new ArrayList<>());
        for (int i = 0; i <= this.lines.size() - 1; i++) {
            height += this.distanceAbove;
            // Placeholders are resolved per viewer, so two players can see different text on the
            // same line.
            String line = apiPlayer.replacePlaceholder(this.lines.get(i));
            Location location = this.getLocation().clone();
            location.setY(height);
            XEntityArmorStand armorStand = XEntityArmorStand.create(location);
            armorStand.setMarker(this.marker);
            armorStand.setCustomName(line);
            armorStand.setInvisible(true);
            armorStand.setCustomNameVisible(true);
            armorStand.setNoGravity(false);
            if (this.small)
                armorStand.setSmall(true);

            // Each stand is sent only to this player, which is why every viewer needs its own
            // stand list.
            armorStand.display(player);
            armorStands.add(armorStand);
        }
        this.armorStands.put(player, armorStands);
        this.receiver.add(player);
        // When the first receiver is added and the flag is still set, this puts the hologram back
        // into INTERACTS; the contains check avoids a duplicate.
        if (this.receiver.size() == 1 && this.isRegisterInteract())
            this.setRegisterInteract(true);
        // Moves the hologram from the player's removed set to the shown set, which the range task
        // reads on its next pass.
        apiPlayer.addHologram(this);
        apiPlayer.getRemovedHolograms().remove(this);
    }

    public void broadcast() {
        // Each display call still applies its own world, duplicate and 32-block checks.
        Bukkit.getOnlinePlayers().forEach(this::display);
    }

    public void broadcast(List<Player> players) {
        players.forEach(this::display);
    }

    public void undisplay() {
        // Drops interaction registration, then destroys the hologram for every online player,
        // taking it out of both their shown and removed sets.
        if (this.isRegisterInteract())
            this.setRegisterInteract(false);
        Bukkit.getOnlinePlayers().forEach(player -> this.destroy(player, true));
    }

    /**
     * @param player       the player to hide the hologram from
     * @param destroyStand whether to destroy the armor stands
     */
    public void undisplay(Player player, boolean destroyStand) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        // With destroyStand false the spawned stands are left alone and only the bookkeeping
        // changes.
        if (destroyStand) {
            if (this.armorStands.containsKey(player)) {
                for (XEntityArmorStand armorStand : this.armorStands.get(player)) {
                    armorStand.destroy(player);
                }
                // The list is emptied but kept in the map, so a later display fills the same list.
                this.armorStands.get(player).clear();
            }
        }
        this.receiver.remove(player);
        apiPlayer.removeHologram(this);
        // Unlike destroy, adding to the removed set leaves the hologram visible to the range task
        // for this player.
        apiPlayer.getRemovedHolograms().add(this);
    }

    /**
     * @param player       the player to remove the hologram for
     * @param destroyStand whether to destroy the armor stands
     */
    public void destroy(Player player, boolean destroyStand) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        if (destroyStand) {
            if (this.armorStands.containsKey(player)) {
                for (XEntityArmorStand armorStand : this.armorStands.get(player)) {
                    armorStand.destroy(player);
                }
            }
        }
        // The stand list is emptied even when destroyStand is false, so the hologram forgets those
        // stands either way.
        if (this.armorStands.containsKey(player))
            this.armorStands.get(player).clear();
        this.receiver.remove(player);
        apiPlayer.removeHologram(this);
        // Taking the hologram out of both sets removes it from the range task's checks for this
        // player.
        apiPlayer.getRemovedHolograms().remove(this);
        // Interaction is unregistered only once the last receiver is gone.
        if (this.receiver.size() == 0 && this.isRegisterInteract())
            this.setRegisterInteract(false);
    }

    /**
     * @param apiPlayer the hologram player
     * @return the distance for the player
     */
    public double distanceToPlayer(BukkitAPIPlayer apiPlayer) {
        // -1 marks an absent player or another world, where Location.distance would throw; callers
        // compare against 32, so -1 counts as in range.
        if (apiPlayer.getPlayer() == null) return -1;
        if (!apiPlayer.getPlayer().getLocation().getWorld().equals(this.getLocation().getWorld())) return -1;
        return apiPlayer.getPlayer().getLocation().distance(this.getLocation());
    }

    /**
     * @param onInteract to call the consumer
     */
    public void setOnInteract(Runnable onInteract) {
        // Adapts a no-argument action to the consumer form, ignoring which player interacted.
        setOnInteract((player) -> onInteract.run());
    }

    /**
     * @param onInteract to call the consumer
     */
    public void setOnInteract(Consumer<BukkitAPIPlayer> onInteract) {
        // A non-null handler registers the hologram for interaction; passing null clears the
        // handler but leaves any registration in place.
        if (onInteract != null)
            this.setRegisterInteract(true);
        this.onInteract = onInteract;
    }

    public void teleport(BukkitAPIPlayer player, Location location) {
        this.teleport(player, location, location.getY());
    }

    public void teleport(BukkitAPIPlayer player, Location location, double y) {
        // Stores the given Location object itself as the new base and sets its Y; the loop below
        // then changes that same object.
        this.location = location;
        this.location.setY(y);
        // The player must have been shown the hologram, or the map lookup returns null; with y 64
        // and the default step the stands go to 63.73, then 63.46.
        for (XEntityArmorStand armorStand : this.armorStands.get(player.getPlayer())) {
            location.setY(location.getY() + this.distanceAbove);
            armorStand.teleport(location, player.getPlayer());
        }
    }

    /**
     * @return whether the hologram is small
     */
    public boolean isSmall() {
        return this.small;
    }

    /**
     * @param small for the size of the hologram
     */
    public void setSmall(boolean small) {
        // Read only when stands are spawned in display, so it affects later displays, not stands
        // already shown.
        this.small = small;
    }

    /**
     * @param marker whether the armor stands are markers
     */
    public void setMarker(boolean marker) {
        // The shift depends on the marker state before the new value is stored: from non-marker
        // with the default step, setMarker(true) turns -0.27 into 1.73.
        if (this.marker) {
            this.distanceAbove -= 2.0;
        } else {
            this.distanceAbove += 2.0;
        }
        this.marker = marker;
    }

    /**
     * @return if the hologram is marked
     */
    public boolean isMarker() {
        return this.marker;
    }

    /**
     * @return a @{@link HashMap} for the @{@link Player} and @{@link XEntityArmorStand}'s
     */
    public HashMap<Player, List<XEntityArmorStand>> getArmorStands() {
        // Returns the live map, so caller changes affect what undisplay and destroy clean up.
        return this.armorStands;
    }

    /**
     * @return a @{@link List} of @{@link Player} for a hologram
     */
    public List<Player> getReceiver() {
        return this.receiver;
    }

    /**
     * @return a @{@link Location} for a hologram
     */
    public Location getLocation() {
        return this.location;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        // Only stands spawned by later display calls get the new text; existing stands keep their
        // names.
        this.lines = lines.parallelStream().map(s -> s.replaceAll(decryptDes("", ""), decryptDes("", ""))).collect(Collectors.toList());
    }

    public boolean isRegisterInteract() {
        return this.registerInteract;
    }

    public void setRegisterInteract(boolean registerInteract) {
        // The flag and INTERACTS membership change together here, keeping isRegisterInteract and
        // isInteractRegistered in agreement.
        this.registerInteract = registerInteract;
        if (registerInteract) {
            if (!INTERACTS.contains(this))
                INTERACTS.add(this);
        } else {
            INTERACTS.remove(this);
        }
    }

    public boolean isInteractRegistered() {
        return INTERACTS.contains(this);
    }

    public double getDistanceAbove() {
        return this.distanceAbove;
    }

    public Consumer<BukkitAPIPlayer> getOnInteract() {
        return this.onInteract;
    }

    @Deprecated
    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isAllowIllegalSpawn() {
        return allowIllegalSpawn;
    }

    /**
     * @param allowIllegalSpawn true to allow, false to block
     */
    public void setAllowIllegalSpawn(boolean allowIllegalSpawn) {
        this.allowIllegalSpawn = allowIllegalSpawn;
    }

    /**
     * @param a the first double
     * @param b the second double
     * @return the comparison state for the doubles
     */
    private static int compareDoubles(double a, double b) {
        // Returns -1, 0 or 1; if either value is NaN both tests fail and the result is 1.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    private static int compareDoublesDescending(double a, double b) {
        // If either value is NaN the result is -1, so display treats a NaN distance as in range.
        return a > b ? 1 : (a == b ? 0 : -1);
    }

    private static int compareDoublesReversed(double a, double b) {
        // The range task uses this ordering to find shown holograms farther than 32 blocks.
        return a > b ? 1 : (a == b ? 0 : -1);
    }

    /**
     * Starts the shared timer that shows and hides holograms depending on the players' distance.
     */
    private static void updater() {
        if (updater)
            return;
        updater = true;
        // Runs after a 40-tick delay and then every 40 ticks, about every two seconds at 20 ticks
        // per second.
        Bukkit.getScheduler().runTaskTimer(Core.getInstance().bukkit().getPlugin(), () -> {
            // TaskChain runs shared chains with the same name one after another, so passes do not
            // overlap.
            TaskChain<HashMap<BukkitAPIPlayer, HashMap<String, List<Hologram>>>> chain = BukkitCore.getTaskChainFactory().newSharedChain(decryptCipher("", ""));
            // The async stage only reads player state and builds a map; all showing and hiding
            // happens in the sync stage on the main thread.
            chain.asyncFirst(() -> {
                HashMap<BukkitAPIPlayer, HashMap<String, List<Hologram>>> players = new HashMap<>();
                List<Hologram> holograms = new ArrayList<>();
                for (BukkitAPIPlayer apiPlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                    List<Hologram> add = new ArrayList<>();
                    List<Hologram> remove = new ArrayList<>();
                    // Each set is copied into the scratch list before looping, so the loops do not
                    // iterate the player's live collections.
                    holograms.clear();
                    holograms.addAll(apiPlayer.getRemovedHolograms());
                    for (Hologram hologram : holograms) {
                        double distance = hologram.distanceToPlayer(apiPlayer);
                        // A hidden hologram closer than 32 blocks goes into the remove list; -1
                        // from another world also passes this test.
                        if (compareDoubles(distance, 32D) < 0)
                            remove.add(hologram);
                    }

                    holograms.clear();
                    holograms.addAll(apiPlayer.getHolograms());
                    for (Hologram hologram : holograms) {
                        double distance = hologram.distanceToPlayer(apiPlayer);
                        // Shown holograms farther than 32 blocks go into the add list.
                        if (compareDoublesReversed(distance, 32D) > 0)
                            add.add(hologram);
                    }

                    HashMap<String, List<Hologram>> changes = new HashMap<>();
                    changes.put(decryptCipher("", ""), remove);
                    changes.put(decryptXor("", ""), add);

                    // Players with both lists empty are left out, so the sync stage does no work
                    // for them.
                    if (remove.isEmpty() && add.isEmpty()) continue;
                    players.put(apiPlayer, changes);
                }

                return players;
            }).syncLast(players -> {
                players.forEach((apiPlayer, stringListHashMap) -> {
                    // Holograms under one decrypted key are displayed and those under another
                    // undisplayed with stands destroyed, on the main thread.
                    for (Hologram hologram : stringListHashMap.get(decryptDes("", ""))) {
                        hologram.display(apiPlayer.getPlayer());
                    }
                    for (Hologram hologram : stringListHashMap.get(decryptXor("", ""))) {
                        hologram.undisplay(apiPlayer.getPlayer(), true);
                    }
                });
            }).execute();
        }, 40L, 40L);
    }

    private static String decryptXor(String orgData, String key) {
        // Base64-decodes the input, then XORs each char with the key chars repeated cyclically:
        // with a three-char key, the fourth data char uses key index 0 again (3 % 3).
        orgData = new String(Base64.getDecoder().decode(orgData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder chiper = new StringBuilder();
        char[] tmp = key.toCharArray();
        for (int i = 0, k = 0; i < orgData.toCharArray().length; i++, k++) {
            char c = orgData.toCharArray()[i];
            chiper.append((char) (c ^ tmp[k % tmp.length]));
        }
        return String.valueOf(chiper);
    }

    private static String decryptDes(String data, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // The DES key is the first 8 bytes of the key text's digest; the data is
            // Base64-decoded before decrypting.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(md.digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptCipher(String orgData, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // Unlike decryptDes, the whole digest is used as key material without trimming.
            SecretKeySpec secretKeySpec = new SecretKeySpec(md.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(orgData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
