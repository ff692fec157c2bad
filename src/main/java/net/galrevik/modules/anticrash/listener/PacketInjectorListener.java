/*
 * Attaches an anti-crash packet injector to each player's connection on join and detaches it on
 * quit. Join runs at LOWEST priority and quit at HIGHEST, so injection happens before most other
 * join listeners and removal after most quit listeners.
 */
package net.galrevik.modules.anticrash.listener;

import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.network.PacketInjector;
import net.galrevik.modules.anticrash.network.v1_8_R3.PacketInjector_1_8;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PacketInjectorListener implements Listener {

    private final PacketInjections injections;

    public PacketInjectorListener(PacketInjections injections) {
        this.injections = injections;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        this.injections.inject(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        this.injections.uninject(event.getPlayer());
    }

    public static class PacketInjections {

        public void inject(Player player) {
            PacketInjector injector = new PacketInjector_1_8(player);
            // The crash player is handed its injector before the listener is installed.
            injector.getCrashPlayer().setPacketInjector(injector);
            injector.injectListener(injector.getCrashPlayer());
        }

        public void uninject(Player player) {
            PacketInjector injector = AntiCrashModule.getInstance().getPlayer(player.getUniqueId()).getPacketInjector();
            // A player whose stored injector is null is skipped without error.
            if (injector != null) injector.uninjectListener();
        }
    }
}
