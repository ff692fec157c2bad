/*
 * Makes a floating jack-o'-lantern by spawning an invisible, silent bat with a jack-o'-lantern
 * falling block riding it, then tracks each pair in two static maps keyed by entity id. spawn()
 * creates the entities, registers both ids and starts one shared repeating task. The task removes
 * pairs whose block has died, and pairs whose destroyTime has passed. destroy() removes the
 * entities and unregisters the ids, and the task cancels itself once no pumpkin blocks remain
 * registered.
 */
package net.galrevik.gameapi.styles.halloween.flyingpumpkin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.galrevik.serverapi.Core;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.nms.entity.craftentity.XCraftEntity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FlyingPumpkin {

    private static int[] CONSTANTS;
    /**
     * Maps the falling block's entity id to its owner; the repeating task walks only this map.
     */
    private final static HashMap<Integer, FlyingPumpkin> alive;
    /**
     * Maps the bat's entity id to the same owner, so lookups work from either entity.
     */
    private final static HashMap<Integer, FlyingPumpkin> aliveSeconds;
    /**
     * True while the repeating task is scheduled, so spawn() never starts a second one.
     */
    private static boolean updater;
    private static int taskId;

    static {
        initConstants();
        alive = new HashMap<>();
        aliveSeconds = new HashMap<>();
        updater = (0 != FlyingPumpkin.CONSTANTS[3]);
        taskId = FlyingPumpkin.CONSTANTS[3];
    }

    // Constant table: 1, Integer.MAX_VALUE, 3, 0
    private static void initConstants() {
        (CONSTANTS = new int[4])[0] = " ".length();
        FlyingPumpkin.CONSTANTS[1] = (-" ".length() & Integer.MAX_VALUE);
        FlyingPumpkin.CONSTANTS[2] = "   ".length();
        FlyingPumpkin.CONSTANTS[3] = ((0x26 ^ 0x5D) & ~(0x26 ^ 0x5D));
    }

    public static boolean isFlyingPumpkin(Entity entity) {
        int n;
        // An entity counts as a flying pumpkin if it is either the registered block or the
        // registered bat.
        if (FlyingPumpkin.alive.containsKey(entity.getEntityId()) || FlyingPumpkin.aliveSeconds.containsKey(entity.getEntityId())) {
            n = FlyingPumpkin.CONSTANTS[0];
            " ".length();
            if (" ".length() != " ".length()) {
                return (0x2E ^ 0xE ^ (0x4D ^ 0x67)) != 0x0;
            }
        } else {
            n = FlyingPumpkin.CONSTANTS[3];
        }
        return (n & 0x1) != 0x0;
    }
    /**
     * Epoch milliseconds at which the task destroys this pumpkin, or -1 for no timed destruction.
     */
    private long destroyTime;
    private final Location location;
    private Bat bat;
    private FallingBlock pumpkin;

    public FlyingPumpkin(final Location location) {
        this(location, -1L);
    }

    public void setDestroyTime(final long destroyTime) {
        this.destroyTime = destroyTime;
    }

    /**
     * Does nothing if a bat already exists, so calling it twice does not spawn a duplicate pair.
     */
    public void spawn() {
        if (isNotNull(this.bat)) {
            return;
        }
        this.bat = this.location.getWorld().spawn(this.location, Bat.class);
        final XCraftEntity craftBat = XCraftEntity.getCraftEntity(this.bat);
        craftBat.setInvisible(FlyingPumpkin.CONSTANTS[0] != 0);
        craftBat.setSilent(FlyingPumpkin.CONSTANTS[0] != 0);
        this.bat.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, FlyingPumpkin.CONSTANTS[1], FlyingPumpkin.CONSTANTS[2]));
        // The high health lets the bat take many hits before dying and dropping its passenger.
        this.bat.setMaxHealth(2048.0);
        this.bat.setHealth(2048.0);
        this.pumpkin = this.location.getWorld().spawnFallingBlock(this.location, XMaterial.JACK_O_LANTERN.parseMaterial(), XMaterial.JACK_O_LANTERN.getData());
        // Keeps the block from dropping an item when it dies.
        this.pumpkin.setDropItem(FlyingPumpkin.CONSTANTS[3] != 0);
        this.bat.setPassenger(this.pumpkin);
        // Both ids must be registered before updater() runs, or the task could see an empty map
        // and cancel at once.
        FlyingPumpkin.alive.put(this.pumpkin.getEntityId(), this);
        FlyingPumpkin.aliveSeconds.put(this.bat.getEntityId(), this);
        updater();
    }

    private static boolean isNotNull(final Object o) {
        return o != null;
    }

    public static FlyingPumpkin getFlyingPumpkin(final Entity entity) {
        if (FlyingPumpkin.alive.containsKey(entity.getEntityId())) {
            return FlyingPumpkin.alive.get(entity.getEntityId());
        }
        if (FlyingPumpkin.aliveSeconds.containsKey(entity.getEntityId())) {
            return FlyingPumpkin.aliveSeconds.get(entity.getEntityId());
        }
        return null;
    }

    /**
     * True only when both the bat and the block exist and neither is dead.
     */
    public boolean isAlive() {
        if (isNull(this.bat)) {
            return FlyingPumpkin.CONSTANTS[3] != 0;
        }
        if (this.bat.isDead()) {
            return FlyingPumpkin.CONSTANTS[3] != 0;
        }
        if (isNull(this.pumpkin)) {
            return FlyingPumpkin.CONSTANTS[3] != 0;
        }
        int n;
        if (!this.pumpkin.isDead()) {
            n = FlyingPumpkin.CONSTANTS[0];
            " ".length();
            if (null != null) {
                return ((0xB6 ^ 0xA7) & ~(0x20 ^ 0x11) & 1 & "   ".length()) != 0x0;
            }
        } else {
            n = FlyingPumpkin.CONSTANTS[3];
        }
        return (n & 0x1) != 0x0;
    }

    private static boolean isNegative(final int n) {
        return n < 0;
    }

    private static boolean isZero(final int n) {
        return n == 0;
    }

    /**
     * Returns -1, 0 or 1 in the manner of Long.compare; for example compare(5, 9) is -1.
     */
    private static int compare(final long n, final long n2) {
        return (n < n2) ? -" ".length() : ((n == n2) ? 0 : " ".length());
    }

    private static void updater() {
        if (FlyingPumpkin.updater) {
            return;
        }
        FlyingPumpkin.updater = (FlyingPumpkin.CONSTANTS[0] != 0);
        // Runs every 300 server ticks, starting 300 ticks after scheduling.
        FlyingPumpkin.taskId = Bukkit.getScheduler().runTaskTimer(Core.getInstance().bukkit().getPlugin(), () -> {
            // Once the map is empty, the task cancels itself and clears the flag so the next
            // spawn() schedules a fresh one.
            if (FlyingPumpkin.alive.isEmpty()) {
                Core.getInstance().cancelTask(FlyingPumpkin.taskId);
                FlyingPumpkin.updater = (FlyingPumpkin.CONSTANTS[3] != 0);
            }
            final long time = System.currentTimeMillis();
            // Iterates over a copy because destroy() removes entries from the map during the loop.
            final Iterator<FlyingPumpkin> iterator = new ArrayList<FlyingPumpkin>(FlyingPumpkin.alive.values()).iterator();
            while (iterator.hasNext()) {
                final FlyingPumpkin flyingPumpkin = iterator.next();
                // A dead block under a living bat means the pumpkin has fallen off, so the
                // leftover bat is removed as well.
                if (isNotNull(flyingPumpkin.bat) && flyingPumpkin.pumpkin.isDead() && !flyingPumpkin.bat.isDead()) {
                    flyingPumpkin.destroy();
                    if (-(0xF2 ^ 0xBE) >= 0) {
                        return;
                    }
                    continue;
                } else {
                    // A destroyTime of -1 skips the timer check.
                    if (isZero(compare(flyingPumpkin.destroyTime, -1L))) {
                        if (-" ".length() > -" ".length()) {
                            return;
                        }
                        continue;
                    } else {
                        // Destroys the pumpkin once the clock is past its deadline; with
                        // destroyTime 1000 and time 1001, compare gives -1.
                        if (isNegative(compare(flyingPumpkin.destroyTime, time))) {
                            flyingPumpkin.destroy();
                        }
                        if ("  ".length() > (0xDB ^ 0x2 ^ (0x5E ^ 0x6F))) {
                            return;
                        }
                        continue;
                    }
                }
            }
        }, 300L, 300L).getTaskId();
    }

    /**
     * A destroyTime of -1 leaves the pumpkin in place until its block dies or destroy() is called.
     */
    public FlyingPumpkin(final Location location, final long destroyTime) {
        this.destroyTime = -1L;
        this.location = location;
        this.destroyTime = destroyTime;
    }

    public void destroy() {
        // Clearing the deadline stops the task from destroying this pumpkin a second time.
        this.destroyTime = -1L;
        if (isNotNull(this.pumpkin)) {
            this.pumpkin.remove();
            this.pumpkin.setDropItem(FlyingPumpkin.CONSTANTS[3] != 0);
            // The two-argument remove drops the entry only if it still maps to this instance.
            FlyingPumpkin.alive.remove(this.pumpkin.getEntityId(), this);
        }
        if (isNotNull(this.bat)) {
            this.bat.remove();
            FlyingPumpkin.aliveSeconds.remove(this.bat.getEntityId(), this);
        }
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }
}
