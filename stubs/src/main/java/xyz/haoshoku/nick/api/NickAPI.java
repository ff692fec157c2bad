/* Stand-in for the nick plug-in, which no registry serves: only what this project names. */
package xyz.haoshoku.nick.api;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class NickAPI {
    private static final Map<UUID, String> nickNames = new ConcurrentHashMap<>();
    private static final Map<UUID, String> skins = new ConcurrentHashMap<>();
    private static final Map<UUID, List<UUID>> bypassLists = new ConcurrentHashMap<>();

    private NickAPI() {
    }

    public static void nick(Player player, String nickName) { nickNames.put(player.getUniqueId(), nickName); }
    public static void setSkin(Player player, String skinName) { skins.put(player.getUniqueId(), skinName); }
    public static boolean isNicked(Player player) { return nickNames.containsKey(player.getUniqueId()); }
    public static boolean isNickedName(String name) { return getPlayerOfNickedName(name) != null; }

    public static Player getPlayerOfNickedName(String name) {
        for (Map.Entry<UUID, String> entry : nickNames.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(name)) return Bukkit.getPlayer(entry.getKey());
        }
        return null;
    }

    public static List<UUID> getBypassList(Player player) {
        return bypassLists.computeIfAbsent(player.getUniqueId(), id -> new CopyOnWriteArrayList<>());
    }

    // hides the player from the given players
    public static void hidePlayer(Player player, List<Player> from) {
        for (Player viewer : from) viewer.hidePlayer(player);
    }

    // shows the player anew to everyone who can see him, so that they get his current name and skin
    public static void refreshPlayer(Player player) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer == player || !viewer.canSee(player)) continue;
            viewer.hidePlayer(player);
            viewer.showPlayer(player);
        }
    }
}
