/*
 * Keeps a leaderboard wall in the world up to date. show registers the wall and starts a repeating
 * asynchronous task that reads the top ranks from the statistics adapter and resolves player names
 * off the main thread. It then hands both lists to set on the main thread. set replaces every
 * hologram and rewrites player heads by index, so the hologram and head location lists are read in
 * rank order. update re-sends the current holograms to one player in the same world.
 */
package net.galrevik.gameapi.statistics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lombok.Getter;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.Skull;

@Getter
public class StatisticsWall {

    @Getter
    private static final List<StatisticsWall> activeWalls = new ArrayList<>();

    private final String game;
    private final StatisticsType type;
    private final int size;
    private final StatisticsDuration duration;
    private final long period;
    /**
     * Indexed like the ranking, so element 0 belongs to rank one; a list shorter than size leaves
     * the lower ranks without a head.
     */
    private final LinkedList<Location> headLocations;
    private final LinkedList<Location> hologramLocations;
    private final boolean ranked;
    private final List<Hologram> holograms = new ArrayList<>();

    public StatisticsWall(String game, String type, int size, String duration, long period, LinkedList<Location> headLocations, LinkedList<Location> hologramLocations, boolean ranked) {
        this.game = game;
        // valueOf throws IllegalArgumentException if the upper-cased text names no constant, so
        // construction fails for unknown type or duration strings.
        this.type = StatisticsType.valueOf(type.toUpperCase());
        this.size = size;
        this.duration = StatisticsDuration.valueOf(duration.toUpperCase());
        this.period = period;
        this.headLocations = headLocations;
        this.hologramLocations = hologramLocations;
        this.ranked = ranked;
    }

    public void show() {
        activeWalls.add(this);
        Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            // Ranked walls always show ELO, whatever type was configured.
            StatisticsType shown = this.ranked ? StatisticsType.ELO : this.type;
            List<Statistics> top = new ArrayList<>();
            for (int rank = 1; rank <= this.size; rank++) {
                Statistics statistics = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getRank(this.game, this.duration, shown, rank);
                // Missing ranks are skipped, so later entries move up: if rank 2 returns null,
                // rank 3 appears as #2.
                if (statistics != null) top.add(statistics);
            }
            List<String> names = new ArrayList<>();
            for (Statistics statistics : top) {
                names.add(Core.getInstance().getUniqueIdFetcher().fetchName(statistics.getUniqueId(), false));
            }
            // Holograms are built and blocks touched back on the main thread; top and names share
            // indexes.
            Core.getInstance().runTask(() -> this.set(top, names, shown));
        }, 0L, this.period);
    }

    private void set(List<Statistics> top, List<String> names, StatisticsType shown) {
        // Old holograms are destroyed for every online player before the list is cleared,
        // otherwise their entities would stay visible.
        this.holograms.forEach(hologram -> Bukkit.getOnlinePlayers().forEach(player -> hologram.destroy(player, true)));
        this.holograms.clear();
        // Holograms stop at whichever list is shorter, the results or the hologram locations; for
        // example 10 results and 5 locations give 5 holograms.
        for (int i = 0; i < top.size() && i < this.hologramLocations.size(); i++) {
            Hologram hologram = new Hologram(this.hologramLocations.get(i), "#" + (i + 1) + " " + names.get(i),
                    shown.getName() + ": " + top.get(i).get(this.game, shown, this.duration));
            hologram.broadcast();
            this.holograms.add(hologram);
            // Heads are optional per rank; a missing location or a block that is not a skull only
            // skips the head, not the hologram.
            if (i >= this.headLocations.size()) continue;
            BlockState state = this.headLocations.get(i).getBlock().getState();
            if (!(state instanceof Skull)) continue;
            ((Skull) state).setOwner(names.get(i));
            state.update();
        }
    }

    public void update(BukkitAPIPlayer player) {
        this.holograms.forEach(hologram -> {
            // Holograms in a different world from the player's are not sent.
            if (!hologram.getLocation().getWorld().equals(player.getPlayer().getWorld())) return;
            hologram.display(player.getPlayer());
        });
    }

}
