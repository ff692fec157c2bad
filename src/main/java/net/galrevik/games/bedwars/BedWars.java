/*
 * Sets up and runs a BedWars server: load configures team counts, player limits, teams, candidate
 * maps, the item shop, map voting and the starting lobby phase. The static instance gives other
 * classes access to the running game. The map shown in the MOTD and on the scoreboard is the
 * forced map when one is set, otherwise the voted map, and both setters refuse changes once the
 * game API blocks map changes. checkWinner ends the match by counting distinct live teams among
 * non-spectators and stops the current phase when at most one remains.
 */
package net.galrevik.games.bedwars;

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
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.TeamGame;
import net.galrevik.games.bedwars.commands.ForceMapCommand;
import net.galrevik.games.bedwars.phase.lobby.LobbyPhase;
import net.galrevik.games.bedwars.shop.Shop;
import net.galrevik.games.bedwars.shop.ShopCategory;
import net.galrevik.games.bedwars.shop.ShopEntry;
import net.galrevik.games.bedwars.team.BedWarsTeam;
import net.galrevik.games.bedwars.team.BedWarsTeamAdapter;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

@Getter
public class BedWars extends TeamGame<BedWarsPlayer, BedWarsTeam> {

    @Getter
    private static BedWars instance;

    /**
     * Holds candidate maps that exist and support the current team count; the same list is handed
     * to MapVoting.
     */
    private List<Map> maps;
    private Map votedMap;
    private Map forcedMap;
    private BedWarsTeam winnerTeam;
    private MapVoting mapVoting;
    private Shop shop;

    @Override
    public void load(GameAPI gameApi) {
        // Assigned first so that code reached during the rest of load can already call
        // getInstance.
        instance = this;
        this.maps = new ArrayList<>();
        this.setTeamSize(this.getTeamSizeByServerName());
        this.setTeamsAmount(this.getTeamsByServerName());
        this.getGameApi().createDefaultGameWorld();
        // The player cap is teams times team size, so 8 teams of 2 give 16; it is applied to the
        // cloud count and to the game API alike.
        Core.getInstance().getCloudUtils().setMaxCount(this.getTeamsAmount() * this.getTeamSize());
        this.getGameApi().setMaxPlayers(this.getTeamsAmount() * this.getTeamSize());
        // The adapter must be set before createTeams, which is reached through getTeamAdapter.
        this.setTeamAdapter(new BedWarsTeamAdapter(this.getGameApi()));
        this.getGameApi().getTeamAdapter().createTeams(this.getTeamsAmount(), this.getTeamSize(), TeamNameType.COLORS);
        // Maps load before MapVoting is created because the voting takes the filled list.
        this.loadMaps();
        this.loadShop();
        this.mapVoting = new MapVoting(this.maps);
        Core.getInstance().registerCommand(new ForceMapCommand());
        this.setCurrentPhase(new LobbyPhase());
        // Runs after loadMaps, which made the lobby map current.
        this.getCurrentMap().loadDefaultMapMarker(0, 10);
    }

    private void loadMaps() {
        // The lobby map becomes the current map; match maps only go into the voting list.
        this.setCurrentMap(this.getGameApi().getMapAdapter().getMap("Lobby", this.getGameStyle()));
        for (String mapName : this.getServerSettings().getList("maps", String.class)) {
            if (!this.getGameApi().getMapAdapter().exists(mapName)) continue;
            Map map = this.getGameApi().getMapAdapter().loadMap(mapName);
            // A map that cannot host this many teams is skipped.
            if (!map.isSupportedSize(this.getTeamsAmount())) continue;
            this.maps.add(map);
        }
        // If the random pick is null, setVotedMap keeps the previous value and leaves the MOTD
        // alone.
        this.setVotedMap(MathUtils.random(this.maps));
    }

    private void loadShop() {
        // Each category chains addEntry calls, which link every entry back to its category.
        this.shop = new Shop();
        this.shop.addCategory(new ShopCategory("Bl\u00f6cke", XMaterial.SANDSTONE.parseItem())
                .addEntry(entry("Sandstein", 1, XMaterial.BRICK, new ItemBuilder(XMaterial.SANDSTONE).setAmount(2).build()))
                .addEntry(entry("Endstein", 7, XMaterial.BRICK, XMaterial.END_STONE.parseItem())));
        this.shop.addCategory(new ShopCategory("Waffen", XMaterial.GOLDEN_SWORD.parseItem())
                .addEntry(entry("Knockback-Stick", 8, XMaterial.BRICK, new ItemBuilder(XMaterial.STICK).addEnchantment(XEnchantment.KNOCKBACK, 1).build()))
                .addEntry(entry("Goldschwert", 1, XMaterial.IRON_INGOT, XMaterial.GOLDEN_SWORD.parseItem()))
                .addEntry(entry("Eisenschwert", 5, XMaterial.GOLD_INGOT, XMaterial.IRON_SWORD.parseItem())));
        this.shop.addCategory(new ShopCategory("R\u00fcstung", XMaterial.CHAINMAIL_CHESTPLATE.parseItem())
                .addEntry(entry("Lederhelm", 1, XMaterial.BRICK, XMaterial.LEATHER_HELMET.parseItem()))
                .addEntry(entry("Lederhose", 1, XMaterial.BRICK, XMaterial.LEATHER_LEGGINGS.parseItem()))
                .addEntry(entry("Lederschuhe", 1, XMaterial.BRICK, XMaterial.LEATHER_BOOTS.parseItem()))
                .addEntry(entry("Kettenbrust", 1, XMaterial.IRON_INGOT, XMaterial.CHAINMAIL_CHESTPLATE.parseItem())));
        this.shop.addCategory(new ShopCategory("Werkzeuge", XMaterial.STONE_PICKAXE.parseItem())
                .addEntry(entry("Holzspitzhacke", 4, XMaterial.BRICK, XMaterial.WOODEN_PICKAXE.parseItem()))
                .addEntry(entry("Steinspitzhacke", 2, XMaterial.IRON_INGOT, XMaterial.STONE_PICKAXE.parseItem()))
                .addEntry(entry("Eisenspitzhacke", 1, XMaterial.GOLD_INGOT, XMaterial.IRON_PICKAXE.parseItem())));
        this.shop.addCategory(new ShopCategory("Spezial", XMaterial.TNT.parseItem())
                .addEntry(entry("Bogen", 3, XMaterial.GOLD_INGOT, XMaterial.BOW.parseItem()))
                .addEntry(entry("Pfeil", 1, XMaterial.GOLD_INGOT, XMaterial.ARROW.parseItem()))
                .addEntry(entry("TNT", 3, XMaterial.GOLD_INGOT, XMaterial.TNT.parseItem()))
                .addEntry(entry("Enderperle", 13, XMaterial.GOLD_INGOT, XMaterial.ENDER_PEARL.parseItem())));
    }

    /**
     * Passes name, prize, buyMaterial and buyItem to ShopEntry with a new empty list as the second
     * argument, which keeps the shop table to one line per item.
     */
    private static ShopEntry entry(String name, int prize, XMaterial buyMaterial, ItemStack buyItem) {
        return new ShopEntry(name, new ArrayList<>(), prize, buyMaterial, buyItem);
    }

    public ServerSetting getServerSettings() {
        // Looked up afresh on each call; nothing here caches the setting.
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder("name", "BedWars"));
    }

    public boolean checkWinner() {
        // Outside the ingame phase there is never a winner.
        if (!this.getGameApi().getPhaseAdapter().isPhase(PhaseType.INGAME)) {
            return false;
        }
        List<String> teams = new ArrayList<>();
        BedWarsTeam lastTeam = null;
        for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
            if (player.getGamePlayer().isSpectator()) continue;
            BedWarsTeam team = (BedWarsTeam) player.getTeamGamePlayer().getGameTeam();
            // Teams with no one alive and teams already counted are skipped, so the teams list
            // holds each surviving team name once.
            if (team.getAlive() < 1 || teams.contains(team.getName())) continue;
            teams.add(team.getName());
            lastTeam = team;
        }
        // Two or more surviving teams keep the game running: red and blue alive returns false,
        // while only red alive makes red the winner.
        if (teams.size() > 1) {
            return false;
        }
        // If no team survives, lastTeam is null, so the winner is null and the phase still stops.
        this.winnerTeam = lastTeam;
        this.getCurrentPhase().stop();
        return true;
    }

    public void updateScoreboard() {
        // Scoreboards are rebuilt only in the ingame phase.
        if (!this.getGameApi().getPhaseAdapter().isPhase(PhaseType.INGAME)) return;
        for (AbstractGamePlayer player : this.getGameApi().getOnlinePlayers()) {
            ((BedWarsPlayer) player).setScoreBoard(PhaseType.INGAME);
        }
    }

    public void updateMotd() {
        // A forced map overrides the vote in the MOTD.
        Core.getInstance().getCloudUtils().setMotd(this.forcedMap != null ? this.forcedMap.getDisplayName() : this.votedMap.getDisplayName());
    }

    public void setVotedMap(Map votedMap) {
        // Null votes are ignored, unlike in setForcedMap, where null clears the override.
        if (this.getGameApi().isMapChangeBlocked() || votedMap == null) return;
        this.votedMap = votedMap;
        this.updateMotd();
    }

    public void setForcedMap(Map forcedMap) {
        if (this.getGameApi().isMapChangeBlocked()) return;
        // Null is allowed here and returns the MOTD to the voted map.
        this.forcedMap = forcedMap;
        this.updateMotd();
    }

    @Override
    public BedWarsPlayer getNewGamePlayer(UUID uuid) {
        return new BedWarsPlayer(uuid);
    }

    @Override
    public BedWarsPlayer getGamePlayer(UUID uuid) {
        // Known players come from the static map; for an unknown UUID a new instance is returned.
        if (!BedWarsPlayer.getPlayers().containsKey(uuid)) {
            return this.getNewGamePlayer(uuid);
        }
        return (BedWarsPlayer) BedWarsPlayer.getPlayers().get(uuid);
    }

    @Override
    public void register() {
    }

    @Override
    public void unload() {
        // Clears the static reference so getInstance returns null after unload.
        instance = null;
    }
}
