/* Stand-in for the Lands plug-in, which no registry serves: only what this project names. */
package me.angeschossen.lands.api.integration;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import me.angeschossen.lands.api.land.Area;
import me.angeschossen.lands.api.land.Land;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/**
 * Nothing here fills lands or landPlayers, so every lookup gives null, unlike Lands, which answers
 * from its loaded data.
 */
public class LandsIntegration {
    private static final List<Land> lands = new CopyOnWriteArrayList<>();
    private static final Map<UUID, LandPlayer> landPlayers = new ConcurrentHashMap<>();
    private final Plugin plugin;

    public LandsIntegration(Plugin plugin) {
        this.plugin = plugin;
    }

    public LandPlayer getLandPlayer(UUID uniqueId) { return landPlayers.get(uniqueId); }

    public Land getLand(Location location) {
        for (Land land : lands) if (land.getArea(location) != null) return land;
        return null;
    }

    public Area getArea(Location location) {
        Land land = getLand(location);
        return land == null ? null : land.getArea(location);
    }
}
