/*
 * Lists every game mode with its display name, implementing class, icon material and the statistic
 * types it tracks. It lazily builds one GameAPI per mode from that name and those statistic types.
 * The statistic types are a varargs array, so modes without statistics carry an empty array.
 */
package net.galrevik.games;

import java.util.Arrays;

import lombok.Getter;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameAPIBuilder;
import net.galrevik.games.banned.Banned;
import net.galrevik.games.bedwars.BedWars;
import net.galrevik.games.buildffa.BuildFFA;
import net.galrevik.games.buildserver.BuildServer;
import net.galrevik.games.community.Community;
import net.galrevik.games.ctf.CaptureTheFlag;
import net.galrevik.games.defaultfallback.DefaultFallback;
import net.galrevik.games.empty.EmptyGame;
import net.galrevik.games.fallback.FallBack;
import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.mentopia.Mentopia;
import net.galrevik.games.mlgrush.MLGRush;
import net.galrevik.games.oldlobby.OldLobby;
import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.games.publicbuildserver.PublicBuildServer;
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.replay.ReplayServer;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywarsffa.SkyWarsFFA;
import net.galrevik.games.test.Test;
import net.galrevik.games.tutorial.Tutorial;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

import static net.galrevik.serverapi.enums.StatisticsType.*;

/**
 * The game modes a server can run: the game class the game manager creates and the game API it gets.
 */
@Getter
public enum GameType {
    /**
     * UNKNOWN has no implementing class, so getClazz returns null for it.
     */
    UNKNOWN("Unknown", null, XMaterial.BARRIER),
    LOBBY("Lobby", Lobby.class, XMaterial.NETHER_STAR),
    /**
     * Display names are not unique: OLD_LOBBY shares Lobby with LOBBY and DEFAULT_FALLBACK shares
     * Fallback with FALLBACK, so the constant, not the name, identifies a mode.
     */
    OLD_LOBBY("Lobby", OldLobby.class, XMaterial.NETHER_STAR),
    TUTORIAL("Tutorial", Tutorial.class, XMaterial.BOOK),
    SKYWARS("SkyWars", SkyWars.class, XMaterial.GRASS_BLOCK, KILLS, DEATHS, KD, PLAYED, WINS, LOSES, ELO),
    SKYWARS_FFA("SkyWarsFFA", SkyWarsFFA.class, XMaterial.IRON_SWORD, KILLS, DEATHS, KD, KILL_STREAK, ELO),
    BUILD_FFA("BuildFFA", BuildFFA.class, XMaterial.SANDSTONE, KILLS, DEATHS, KD, KILL_STREAK, ELO),
    BEDWARS("BedWars", BedWars.class, XMaterial.RED_BED, KILLS, DEATHS, KD, PLAYED, WINS, LOSES, ELO),
    CTF("CaptureTheFlag", CaptureTheFlag.class, XMaterial.WHITE_BANNER, KILLS, DEATHS, KD, PLAYED, WINS, LOSES, ELO),
    MLG_RUSH("MLGRush", MLGRush.class, XMaterial.STICK, KILLS, DEATHS, KD, PLAYED, WINS, LOSES, ELO),
    QSG("QSG", QSG.class, XMaterial.MUSHROOM_STEW, KILLS, DEATHS, KD, PLAYED, WINS, LOSES, ELO),
    /**
     * MarioParty records only played, wins and loses, with no ELO.
     */
    MARIO_PARTY("MarioParty", MarioParty.class, XMaterial.MUSHROOM_STEM, PLAYED, WINS, LOSES),
    MENTOPIA("Mentopia", Mentopia.class, XMaterial.DIAMOND_PICKAXE),
    PRIVATE_SERVER("PrivateServer", PrivateServerGame.class, XMaterial.COMMAND_BLOCK),
    COMMUNITY("Community", Community.class, XMaterial.PLAYER_HEAD),
    BUILD_SERVER("BuildServer", BuildServer.class, XMaterial.WOODEN_AXE),
    PUBLIC_BUILD_SERVER("PublicBuildServer", PublicBuildServer.class, XMaterial.BRICKS),
    REPLAY("Replay", ReplayServer.class, XMaterial.CLOCK),
    BANNED("Banned", Banned.class, XMaterial.IRON_BARS),
    FALLBACK("Fallback", FallBack.class, XMaterial.FEATHER),
    DEFAULT_FALLBACK("Fallback", DefaultFallback.class, XMaterial.FEATHER),
    EMPTY("Empty", EmptyGame.class, XMaterial.GLASS),
    TEST("Test", Test.class, XMaterial.REDSTONE);

    private final String name;
    private final Class clazz;
    private final XMaterial material;
    private final StatisticsType[] statisticsTypes;
    /**
     * Not final; it starts null and is filled on first access.
     */
    private GameAPI gameApi;

    GameType(String name, Class clazz, XMaterial material, StatisticsType... statisticsTypes) {
        this.name = name;
        this.clazz = clazz;
        this.material = material;
        this.statisticsTypes = statisticsTypes;
    }

    public ItemStack getStatisticsItem() {
        // Produces a new item from the material on each call.
        return material.parseItem();
    }

    public GameAPI getGameApi() {
        // The first call builds the API from this constant's name and statistic types; later calls
        // return the same instance.
        if (gameApi == null)
            gameApi = new GameAPIBuilder().setName(name).setStatisticTypes(Arrays.asList(statisticsTypes)).build();
        return gameApi;
    }
}
