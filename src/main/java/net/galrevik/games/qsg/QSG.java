/*
 * Sets up and judges a team game. Load fixes team size and count from the server name, caps
 * players at their product, creates the teams, loads the lobby and playable maps, builds the chest
 * loot table, and starts map voting and the lobby phase. Map choice goes through setVotedMap and
 * setForcedMap, which both refresh the MOTD and are ignored while map changes are blocked; a
 * forced map wins over the voted one. checkWinner stops the current phase once at most one living
 * team remains.
 */
package net.galrevik.games.qsg;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.voting.MapVoting;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.TeamGame;
import net.galrevik.games.qsg.chest.ChestCategory;
import net.galrevik.games.qsg.chest.ChestEntry;
import net.galrevik.games.qsg.chest.ChestGenerator;
import net.galrevik.games.qsg.chest.ChestProperty;
import net.galrevik.games.qsg.commands.ForceMapCommand;
import net.galrevik.games.qsg.phase.lobby.LobbyPhase;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.ChatColor;

@Getter
public class QSG extends TeamGame<QSGPlayer, QSGTeam> {

    @Getter
    private static QSG instance;

    /**
     * Only maps that exist and support the current team count; filled by loadMaps and handed to
     * MapVoting.
     */
    private List<Map> maps;
    private Map votedMap;
    /**
     * Null unless a map has been forced; when set, the MOTD shows it instead of votedMap.
     */
    private Map forcedMap;
    private ChestGenerator normalChestGenerator;
    /**
     * Set by checkWinner; stays null when no living team was left.
     */
    private QSGTeam winnerTeam;
    private MapVoting mapVoting;

    @Override
    public void load(GameAPI gameApi) {
        instance = this;
        this.maps = new ArrayList<>();
        // Team size and count are set first because loadTeams and loadMaps both read them.
        this.setTeamSize(this.getTeamSizeByServerName());
        this.setTeamsAmount(this.getTeamsByServerName());
        this.getGameApi().createDefaultGameWorld();
        // The cap is teams times size: 8 teams of 2 allow 16 players, set both on the cloud and in
        // the game API.
        Core.getInstance().getCloudUtils().setMaxCount(this.getTeamsAmount() * this.getTeamSize());
        this.getGameApi().setMaxPlayers(this.getTeamsAmount() * this.getTeamSize());
        this.loadTeams();
        // loadMaps makes the Lobby map current, which the marker call at the end of load relies
        // on.
        this.loadMaps();
        this.loadChestGenerator();
        // Built after loadMaps so the voting gets the filtered map list.
        this.mapVoting = new MapVoting(this.maps);
        Core.getInstance().registerCommand(new ForceMapCommand());
        this.setCurrentPhase(new LobbyPhase());
        this.getCurrentMap().loadDefaultMapMarker(0, 10);
    }

    private void loadTeams() {
        this.setTeamAdapter(new TeamAdapter<QSGTeam>(this.getGameApi()) {
            @Override
            public QSGTeam createTeam(TeamAdapter<QSGTeam> adapter, String name, ChatColor chatColor, int number, ArrayList<AbstractGamePlayer> players, int teamSize, TeamNameType teamNameType) {
                return new QSGTeam(adapter, name, chatColor, number, players, teamSize, teamNameType);
            }
        });
        // Teams are named by number.
        this.getGameApi().getTeamAdapter().createTeams(this.getTeamsAmount(), this.getTeamSize(), TeamNameType.NUMBERS);
    }

    private void loadMaps() {
        this.setCurrentMap(this.getGameApi().getMapAdapter().getMap("Lobby", this.getGameStyle()));
        // A listed name is skipped if the map adapter has no such map or the map does not support
        // the team count; the remaining maps keep their listed order.
        for (String mapName : this.getServerSettings().getList("maps", String.class)) {
            if (!this.getGameApi().getMapAdapter().exists(mapName)) continue;
            Map map = this.getGameApi().getMapAdapter().loadMap(mapName);
            if (!map.isSupportedSize(this.getTeamsAmount())) continue;
            this.maps.add(map);
        }
        // A random map is preselected as voted; setVotedMap ignores a null result and any call
        // made while map changes are blocked.
        this.setVotedMap(MathUtils.random(this.maps));
    }

    private void loadChestGenerator() {
        // Entries are grouped by category, and each group is followed by the setProperty call for
        // that category.
        this.normalChestGenerator = new ChestGenerator(new ChestProperty(13, 17, 100));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.WOODEN_SWORD, ChestCategory.WEAPON, new ChestProperty(1, 1, 30)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.STONE_SWORD, ChestCategory.WEAPON, new ChestProperty(1, 1, 20)));
        this.normalChestGenerator.setProperty(ChestCategory.WEAPON, new ChestProperty(0, 2, 75));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.LEATHER_HELMET, ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.LEATHER_CHESTPLATE, ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.LEATHER_LEGGINGS, ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.LEATHER_BOOTS, ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.IRON_HELMET, ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.IRON_CHESTPLATE, ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.IRON_LEGGINGS, ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.IRON_BOOTS, ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.setProperty(ChestCategory.ARMOR, new ChestProperty(1, 4, 100));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.COOKED_BEEF, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.BREAD, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.normalChestGenerator.setProperty(ChestCategory.EAT, new ChestProperty(0, 3, 93));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.FLINT_AND_STEEL, ChestCategory.STAFF, new ChestProperty(1, 1, 20)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.IRON_INGOT, ChestCategory.STAFF, new ChestProperty(1, 3, 25)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.BOW, ChestCategory.STAFF, new ChestProperty(1, 1, 20)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.ARROW, ChestCategory.STAFF, new ChestProperty(3, 12, 25)));
        this.normalChestGenerator.setProperty(ChestCategory.STAFF, new ChestProperty(1, 4, 95));
        // GOOD_STAFF holds a single entry, the golden apple.
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.GOLDEN_APPLE, ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 3)));
        this.normalChestGenerator.setProperty(ChestCategory.GOOD_STAFF, new ChestProperty(0, 1, 30));
    }

    public ServerSetting getServerSettings() {
        // Looked up again on every call, always by the fixed name QSG rather than by the server
        // name.
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder("name", "QSG"));
    }

    public boolean checkWinner() {
        // No winner is judged in the lobby or while restarting.
        if (this.getGameApi().getPhaseAdapter().isPhase(PhaseType.LOBBY) || this.getGameApi().getPhaseAdapter().isPhase(PhaseType.RESTARTING)) {
            return false;
        }
        List<String> teams = new ArrayList<>();
        QSGTeam lastTeam = null;
        // Collects the distinct names of teams that still have a non-spectating online player and
        // at least one living member; lastTeam ends as the last such team found.
        for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
            if (player.getGamePlayer().isSpectator()) continue;
            QSGTeam team = (QSGTeam) player.getTeamGamePlayer().getGameTeam();
            if (team.getAlive() < 1 || teams.contains(team.getName())) continue;
            teams.add(team.getName());
            lastTeam = team;
        }
        // Players in teams 1, 1 and 3 give two teams, so the game goes on; once team 3 is out,
        // only team 1 remains and wins.
        if (teams.size() > 1) {
            return false;
        }
        // With no team left, winnerTeam becomes null, but the phase still stops and true is
        // returned.
        this.winnerTeam = lastTeam;
        this.getCurrentPhase().stop();
        return true;
    }

    public void updateMotd() {
        // Needs votedMap to be set whenever no map is forced.
        Core.getInstance().getCloudUtils().setMotd(this.forcedMap != null ? this.forcedMap.getDisplayName() : this.votedMap.getDisplayName());
    }

    public void setVotedMap(Map votedMap) {
        // A null map is ignored, so votedMap keeps its previous value.
        if (this.getGameApi().isMapChangeBlocked() || votedMap == null) return;
        this.votedMap = votedMap;
        this.updateMotd();
    }

    public void setForcedMap(Map forcedMap) {
        // Unlike setVotedMap this accepts null, which clears the forced map and puts the voted map
        // back in the MOTD.
        if (this.getGameApi().isMapChangeBlocked()) return;
        this.forcedMap = forcedMap;
        this.updateMotd();
    }

    @Override
    public QSGPlayer getNewGamePlayer(UUID uuid) {
        return new QSGPlayer(uuid);
    }

    @Override
    public QSGPlayer getGamePlayer(UUID uuid) {
        // For an unknown UUID a new player is built and returned; this method does not put it into
        // the map itself.
        if (!QSGPlayer.getPlayers().containsKey(uuid)) {
            return this.getNewGamePlayer(uuid);
        }
        return (QSGPlayer) QSGPlayer.getPlayers().get(uuid);
    }

    /**
     * Nothing to register here; load registers the force-map command itself.
     */
    @Override
    public void register() {
    }

    @Override
    public void unload() {
        instance = null;
    }
}
