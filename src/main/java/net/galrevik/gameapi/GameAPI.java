/*
 * Central hub for one running game. The constructor builds the phase, countdown, map and team
 * adapters around this instance, appends it to a static list, and registers the shared listeners
 * and commands. Other code reaches the instance through getGameApi, which returns the first one
 * created, and reads game-wide settings from its fields. The player helpers rebuild their lists
 * from the server's online players on every call, so results reflect the moment of the call.
 * restartChecker starts a self-rescheduling loop that shuts the server down once the game has left
 * the lobby and no one is online.
 */
package net.galrevik.gameapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.gameapi.chat.ChatFormat;
import net.galrevik.gameapi.chat.DefaultChatFormat;
import net.galrevik.gameapi.commands.EventStatisticsCommand;
import net.galrevik.gameapi.commands.StartCommand;
import net.galrevik.gameapi.commands.StatisticsCommand;
import net.galrevik.gameapi.countdown.CountdownGameAdapter;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.gamsettings.GameSettings;
import net.galrevik.gameapi.handler.BukkitEventHandler;
import net.galrevik.gameapi.handler.TrollEventHandler;
import net.galrevik.gameapi.locations.LocationsCommand;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.MapAdapter;
import net.galrevik.gameapi.map.commands.MapCommand;
import net.galrevik.gameapi.map.commands.MapsCommand;
import net.galrevik.gameapi.map.event.listener.MapCommandArmorStandListener;
import net.galrevik.gameapi.map.event.listener.MapHologramListener;
import net.galrevik.gameapi.map.event.listener.MapStatsArmorStandListener;
import net.galrevik.gameapi.phase.PhaseAdapter;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.DefaultTeam;
import net.galrevik.games.Game;
import net.galrevik.games.GameType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.WorldUtils;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;

@Getter
@Setter
public class GameAPI {

    /**
     * The constructor appends each instance here; getGameApi and hasGameApi use only the first
     * element and whether the list is empty.
     */
    @Getter
    private static final List<GameAPI> apis = new ArrayList<>();

    private final String gameName;
    private final String firstString;
    private final String secondString;
    /**
     * A non-empty list makes isStatistics true, and StatisticsDisplay shows one line per entry, in
     * list order.
     */
    private final List<StatisticsType> statisticsTypes;
    private HashMap<String, Inventory> defaultInventories;
    private final PhaseAdapter phaseAdapter;
    private final CountdownGameAdapter countDownAdapter;
    private final MapAdapter mapAdapter;
    /**
     * Held with a wildcard so a game can put in a TeamAdapter for its own Team subclass through
     * the setter; getTeamAdapter returns it cast to the caller's type.
     */
    private TeamAdapter<? extends Team> teamAdapter;
    private final GameSettings gameSettings = new GameSettings();
    private final BukkitEventHandler defaultApiHandler = new BukkitEventHandler();
    private ChatFormat chatFormat = new DefaultChatFormat();
    private final List<AbstractGamePlayer> affectedEloPlayers = new ArrayList<>();
    private Map currentMap;
    private World defaultGameWorld;
    private Location eloLigenHologramLocation;
    private UUID serverOwnerUniqueId;
    private int minPlayers;
    private int maxPlayers;
    private boolean ranked;
    private boolean useTeams;
    private boolean trollGame;
    private boolean globalDamageDisabled;
    private boolean mapChangeBlocked;

    public GameAPI(String gameName, String firstString, String secondString, List<StatisticsType> statisticsTypes, HashMap<String, Inventory> defaultInventories) {
        this.gameName = gameName;
        this.firstString = firstString;
        this.secondString = secondString;
        this.statisticsTypes = statisticsTypes;
        this.defaultInventories = defaultInventories;
        // Each adapter is handed this instance while it is still being built; the fields assigned
        // above are already set, but the listener and command registrations below have not run
        // yet.
        this.phaseAdapter = new PhaseAdapter(this);
        this.countDownAdapter = new CountdownGameAdapter(this);
        this.mapAdapter = new MapAdapter(this);
        // Default adapter that produces DefaultTeam objects; it stays in place unless
        // setTeamAdapter replaces it.
        this.teamAdapter = new TeamAdapter<DefaultTeam>(this) {
            @Override
            public DefaultTeam createTeam(TeamAdapter<DefaultTeam> adapter, String name, ChatColor color, int maxPlayerPerTeam, ArrayList<AbstractGamePlayer> players, int teamId, TeamNameType nameType) {
                return new DefaultTeam(adapter, name, color, maxPlayerPerTeam, players, teamId, nameType);
            }
        };
        // Added before the listeners and commands are registered, so getGameApi already finds this
        // instance while they are being set up.
        apis.add(this);

        Core.getInstance().bukkit().getListenerProvider().register(this.defaultApiHandler);
        Core.getInstance().bukkit().getListenerProvider().register(new TrollEventHandler());
        // These three map listeners go straight to Bukkit's plugin manager under the core plugin,
        // not through the listener provider used above.
        for (Listener listener : new Listener[]{new MapCommandArmorStandListener(), new MapHologramListener(), new MapStatsArmorStandListener()}) {
            Bukkit.getPluginManager().registerEvents(listener, Core.getInstance().bukkit().getPlugin());
        }
        Core.getInstance().registerCommand(new StartCommand());
        Core.getInstance().registerCommand(new StatisticsCommand());
        Core.getInstance().registerCommand(new EventStatisticsCommand());
        Core.getInstance().registerCommand(new MapCommand());
        Core.getInstance().registerCommand(new MapsCommand());
        Core.getInstance().registerCommand(new LocationsCommand());
    }

    /**
     * Null before any GameAPI exists; instances created after the first are never returned here.
     */
    public static GameAPI getGameApi() {
        return apis.isEmpty() ? null : apis.get(0);
    }

    public static boolean hasGameApi() {
        return !apis.isEmpty();
    }

    /**
     * The cast is unchecked: T is whatever the caller asks for, and the compiler does not check it
     * against the team type of the installed adapter.
     */
    @SuppressWarnings("unchecked")
    public <T extends Team> TeamAdapter<T> getTeamAdapter() {
        return (TeamAdapter<T>) this.teamAdapter;
    }

    public Game<?> getGame() {
        return Core.getInstance().bukkit().getGameManager().getGame();
    }

    public GameType getGameType() {
        return this.getGame().getType();
    }

    public boolean isStatistics() {
        return !this.statisticsTypes.isEmpty();
    }

    public Map loadMap(String name, GameStyle style) {
        return this.mapAdapter.loadMap(name, style);
    }

    public void createDefaultGameWorld() {
        // The world is named after the game in lower case; for example, gameName "BedWars" gives
        // world "bedwars".
        this.defaultGameWorld = WorldUtils.createEmptyWorld(this.gameName.toLowerCase());
    }

    /**
     * Builds a fresh list on each call by mapping every online BukkitAPIPlayer to its game player;
     * getAlive, getSpectator and getAliveSize all start from this list.
     */
    public List<AbstractGamePlayer> getOnlinePlayers() {
        List<AbstractGamePlayer> players = new ArrayList<>();
        for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
            players.add(player.getGamePlayer());
        }
        return players;
    }

    public List<AbstractGamePlayer> getAlive() {
        List<AbstractGamePlayer> alive = new ArrayList<>();
        for (AbstractGamePlayer player : this.getOnlinePlayers()) {
            if (!player.isSpectator()) alive.add(player);
        }
        return alive;
    }

    public List<AbstractGamePlayer> getSpectator() {
        List<AbstractGamePlayer> spectator = new ArrayList<>();
        for (AbstractGamePlayer player : this.getOnlinePlayers()) {
            if (player.isSpectator()) spectator.add(player);
        }
        return spectator;
    }

    public int getAliveSize() {
        return this.getAlive().size();
    }

    /**
     * For each pair of online player and spectator, a viewer who is a spectator is made to see
     * that spectator and any other viewer has it hidden. Spectators therefore see each other,
     * while players see none of them. Visibility between non-spectators is not changed, and the
     * spectator list is rebuilt for every outer player.
     */
    public void hideSpectators() {
        for (AbstractGamePlayer player : this.getOnlinePlayers()) {
            for (AbstractGamePlayer spectator : this.getSpectator()) {
                if (player.isSpectator()) player.getPlayer().showPlayer(spectator.getPlayer());
                else player.getPlayer().hidePlayer(spectator.getPlayer());
            }
        }
    }

    /**
     * Each recipient's own prefix is placed before the message, so different players may see
     * different prefixes.
     */
    public void broadcastMessage(String message) {
        Core.getInstance().bukkit().getOnlineBukkitPlayers().forEach(player -> player.sendMessage(player.getPrefix() + message));
    }

    public void broadcastTitle(String title, String subTitle) {
        Core.getInstance().bukkit().getOnlineBukkitPlayers().forEach(player -> player.sendTitle(title, subTitle));
    }

    public void broadcastSound(XSound sound) {
        Core.getInstance().bukkit().getOnlineBukkitPlayers().forEach(player -> player.playSound(sound));
    }

    /**
     * Checks every 20 ticks, which is one second at the normal tick rate. Outside the LOBBY phase
     * an empty server is shut down; otherwise the check schedules itself again. Each call starts
     * another independent loop, so it should be called once.
     */
    public void restartChecker() {
        Core.getInstance().runTaskLater(() -> {
            if (!this.phaseAdapter.isPhase(PhaseType.LOBBY) && Bukkit.getOnlinePlayers().isEmpty()) {
                Bukkit.shutdown();
                return;
            }
            this.restartChecker();
        }, 20L);
    }

}
