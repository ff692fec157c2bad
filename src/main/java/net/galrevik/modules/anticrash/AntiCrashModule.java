/*
 * Keeps one AntiCrashPlayer per UUID, connects the packet injection, sign change and notification
 * listeners to the server on load, and runs a repeating task that clears each online player's
 * packet counters once a second. load sets the static instance first, then creates the packet
 * limitation, notification cache and listeners, registers them, and starts the reset task unless
 * cleaner is already true. unload undoes this: it cancels the task by its stored id, unregisters
 * the listeners, uninjects online players and clears the instance. Players are created lazily by
 * getPlayer, and this class never removes them.
 */
package net.galrevik.modules.anticrash;

import java.util.HashMap;
import java.util.UUID;

import net.galrevik.modules.Module;
import net.galrevik.modules.anticrash.listener.NotificationListener;
import net.galrevik.modules.anticrash.listener.PacketInjectorListener;
import net.galrevik.modules.anticrash.listener.SignChangeListener;
import net.galrevik.modules.anticrash.notification.NotificationCache;
import net.galrevik.modules.anticrash.notification.NotificationCacheDefault;
import net.galrevik.modules.anticrash.utils.packets.PacketLimitation;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.event.HandlerList;

public class AntiCrashModule extends Module {

    /**
     * Set by load and cleared by unload, so getInstance returns null before the first load and
     * after unload.
     */
    private static AntiCrashModule instance;
    /**
     * When true, cleaner() returns without scheduling, and taskId keeps whatever value it already
     * had.
     */
    private boolean cleaner;
    /**
     * flags is filled by the static initializer, which runs before any instance exists, so reading
     * flags[0] here works even though flags is declared below.
     */
    private boolean tempDisabled = flags[0] != 0;
    private static int[] flags;

    public boolean isTempDisabled() {
        return tempDisabled;
    }

    /**
     * Keyed by player UUID; getPlayers hands out this same map, so changes made by callers affect
     * the module directly.
     */
    private final HashMap<UUID, net.galrevik.modules.anticrash.AntiCrashPlayer> players = new HashMap<>();
    private PacketLimitation packetLimitation;
    private int taskId;
    private PacketInjectorListener packetInjectorListener;
    private SignChangeListener signChangeListener;
    private NotificationListener notificationListener;

    // Resets the packet counters of all online players every second
    private void cleaner() {
        if (this.cleaner) return;
        // scheduleSyncRepeatingTask runs the lambda on the server main thread after 20 ticks and
        // then every 20 ticks, which is once a second at the normal 20 ticks per second; the
        // returned id is what unload cancels.
        this.taskId = Bukkit
                .getScheduler()
                .scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(),
                        () -> Bukkit.getOnlinePlayers().forEach(player -> {
                            // Uses getPlayer rather than the map, so an online player without an
                            // entry gets one created here and the reset never sees null.
                            net.galrevik.modules.anticrash.AntiCrashPlayer antiCrashPlayer = getPlayer(player.getUniqueId());
                            antiCrashPlayer.reset();
                        }), 20L, 20L);


    }

    /**
     * On a miss it builds a new AntiCrashPlayer and stores it, so repeated calls with the same
     * UUID return the same object and its counters.
     */
    public net.galrevik.modules.anticrash.AntiCrashPlayer getPlayer(UUID uuid) {
        if (this.players.containsKey(uuid)) return this.players.get(uuid);
        net.galrevik.modules.anticrash.AntiCrashPlayer antiCrashPlayer = new net.galrevik.modules.anticrash.AntiCrashPlayer(uuid);
        this.players.put(uuid, antiCrashPlayer);
        return antiCrashPlayer;
    }

    private NotificationCache notificationCache;

    public NotificationCache getNotificationCache() {
        return this.notificationCache;
    }

    public void setTempDisabled(boolean tempDisabled) {
        this.tempDisabled = tempDisabled;
    }

    public void setPacketLimitation(PacketLimitation packetLimitation) {
        this.packetLimitation = packetLimitation;
    }

    public HashMap<UUID, net.galrevik.modules.anticrash.AntiCrashPlayer> getPlayers() {
        return players;
    }

    public static AntiCrashModule getInstance() {
        return instance;
    }

    public void setNotificationCache(NotificationCache notificationCache) {
        this.notificationCache = notificationCache;
    }

    public void setCleaner(boolean cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void unload() {
        // The repeating task and the listeners stop, and online players are uninjected while the
        // instance that their packet handlers read is still set. The players map is left as it is.
        Core.getInstance().cancelTask(this.taskId);
        HandlerList.unregisterAll(this.packetInjectorListener);
        HandlerList.unregisterAll(this.signChangeListener);
        Core.getInstance().bukkit().getListenerProvider().unregister(this.notificationListener);
        Bukkit.getOnlinePlayers().forEach(new PacketInjectorListener.PacketInjections()::uninject);
        instance = null;
    }

    @Override
    public void load() {
        // Set before the listeners are registered, so getInstance already returns this module when
        // any of them receives its first event.
        instance = this;
        this.packetLimitation = new PacketLimitation();
        this.notificationCache = new NotificationCacheDefault();
        this.packetInjectorListener = new PacketInjectorListener(new PacketInjectorListener.PacketInjections());
        this.signChangeListener = new SignChangeListener();
        // The listener is given the same cache object that getNotificationCache returns at this
        // point.
        this.notificationListener = new NotificationListener(this.notificationCache);
        Bukkit.getPluginManager().registerEvents(this.packetInjectorListener, Core.getInstance().bukkit().getPlugin());
        Bukkit.getPluginManager().registerEvents(this.signChangeListener, Core.getInstance().bukkit().getPlugin());
        Core.getInstance().bukkit().getListenerProvider().register(this.notificationListener);
        // Runs last, after every listener is registered.
        this.cleaner();

    }

    public AntiCrashModule() {
        // Reads the same flag value that tempDisabled is initialised from.
        this.cleaner = flags[0] != 0;
    }

    public PacketLimitation getPacketLimitation() {
        return packetLimitation;
    }

    public boolean isCleaner() {
        return cleaner;
    }

    static {
        initFlags2();
    }

    /**
     * flags holds a single element, which both the cleaner and tempDisabled fields read.
     */
    private static void initFlags2() {
        AntiCrashModule.flags = new int[1];
        net.galrevik.modules.anticrash.AntiCrashModule.flags[0] = (0x18 ^ 0x20) & ~(0x4D ^ 0x75);
    }
}
