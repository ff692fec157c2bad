/*
 * Shows a viewer a temporary hologram of another player's statistics for one duration. spawn
 * gathers the lines on the calling thread, then hands the hologram work to Core.runTask. The
 * hologram appears three blocks ahead of the viewer's eyes, is displayed only to the viewer, and
 * is destroyed 200 ticks later.
 */
package net.galrevik.gameapi.statistics;

import java.util.ArrayList;
import java.util.List;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;

public class StatisticsDisplay {

    private final BukkitAPIPlayer viewer;
    private final BukkitAPIPlayer target;
    private final GameAPI gameApi;
    private final StatisticsDuration duration;

    public StatisticsDisplay(BukkitAPIPlayer viewer, BukkitAPIPlayer target, GameAPI gameApi, StatisticsDuration duration) {
        this.viewer = viewer;
        this.target = target;
        this.gameApi = gameApi;
        this.duration = duration;
    }

    public void spawn() {
        List<String> lines = new ArrayList<>();
        lines.add(this.target.getDisplayName());
        for (StatisticsType type : this.gameApi.getStatisticsTypes()) {
            // The lowercased game name is the key into Statistics, so "BedWars" reads the
            // "bedwars" entry.
            lines.add(type.getName() + ": " + this.target.getStatistics().get(this.gameApi.getGameName().toLowerCase(), type, this.duration));
        }
        Core.getInstance().runTask(() -> {
            Location location = this.viewer.getPlayer().getEyeLocation();
            // getDirection is a unit vector, so multiplying it by 3 places the hologram three
            // blocks along the line of view; add changes the eye location object itself.
            Hologram hologram = new Hologram(location.add(location.getDirection().multiply(3)), lines);
            hologram.display(this.viewer.getPlayer());
            Core.getInstance().runTaskLater(() -> hologram.destroy(this.viewer.getPlayer(), true), 200L);
        });
    }

}
