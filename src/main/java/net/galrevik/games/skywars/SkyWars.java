/*
 * Sets up and runs a team-based sky-island battle game: load configures team size and count, the
 * fun and ranked flags, teams, maps, kits, chest loot tables, map voting, the lobby phase and top
 * statistics, in an order where each step reads state set by an earlier one. The static instance
 * is assigned in load and cleared in unload, and other code reaches the game through getInstance.
 * Chest loot comes from normalChestGenerator, which enabledOpLoot points at the good table and
 * disabledOpLoot points back at the cached normal table. checkWinner ends the running phase once
 * at most one team still has living non-spectator players. The lookup string array is filled by
 * the static initializer before load runs.
 */
package net.galrevik.games.skywars;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.voting.MapVoting;
import net.galrevik.gameapi.statistics.TopStatistics;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.RankedType;
import net.galrevik.games.TeamGame;
import net.galrevik.games.skywars.chest.ChestCategory;
import net.galrevik.games.skywars.chest.ChestEntry;
import net.galrevik.games.skywars.chest.ChestGenerator;
import net.galrevik.games.skywars.chest.ChestProperty;
import net.galrevik.games.skywars.commands.ForceMapCommand;
import net.galrevik.games.skywars.kit.impl.fun.impl.BarbarKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.EnderKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.FirebollKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.RelaxoKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.Seerue4uberKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.SpacerKit;
import net.galrevik.games.skywars.kit.impl.fun.impl.SpeedyKit;
import net.galrevik.games.skywars.kit.impl.normal.AnglerKit;
import net.galrevik.games.skywars.kit.impl.normal.ArcherKit;
import net.galrevik.games.skywars.kit.impl.normal.AssasineKit;
import net.galrevik.games.skywars.kit.impl.normal.CrafterKit;
import net.galrevik.games.skywars.kit.impl.normal.CreeperKit;
import net.galrevik.games.skywars.kit.impl.normal.DefaultKit;
import net.galrevik.games.skywars.kit.impl.normal.EndermanKit;
import net.galrevik.games.skywars.kit.impl.normal.GoldKit;
import net.galrevik.games.skywars.kit.impl.normal.KaninchenKit;
import net.galrevik.games.skywars.kit.impl.normal.MLGKit;
import net.galrevik.games.skywars.kit.impl.normal.MinerKit;
import net.galrevik.games.skywars.kit.impl.normal.PiratKit;
import net.galrevik.games.skywars.kit.impl.normal.PyroKit;
import net.galrevik.games.skywars.kit.impl.normal.SchneemannKit;
import net.galrevik.games.skywars.kit.impl.normal.SpiderKit;
import net.galrevik.games.skywars.kit.impl.normal.TankKit;
import net.galrevik.games.skywars.kit.impl.normal.VerzaubererKit;
import net.galrevik.games.skywars.kit.impl.normal.WolfsjungeKit;
import net.galrevik.games.skywars.phase.lobby.LobbyPhase;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.CloudUtils;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.ChatColor;
import org.bukkit.Location;

/**
 * Typed over SkyWarsPlayer and SkyWarsTeam so that the inherited team game machinery creates and
 * returns these types, which lets checkWinner and updateScoreboard cast the players and teams it
 * hands back.
 */
public class SkyWars extends TeamGame<SkyWarsPlayer, SkyWarsTeam> {

    /**
     * Assigned at the start of load and set to null in unload, so getInstance returns null before
     * load and after unload.
     */
    private static SkyWars instance;

    /**
     * Candidate maps, created empty in load before loadMaps fills it; the same list object is then
     * passed to the MapVoting constructor.
     */
    private List<Map> maps;
    /**
     * Map chosen by voting; updateMotd shows it only while forcedMap is null.
     */
    private Map votedMap;
    /**
     * Map set by command; when not null it wins over votedMap in updateMotd.
     */
    private Map forcedMap;
    /**
     * Table currently used for chests; enabledOpLoot replaces it with goodChestGenerator, so
     * readers must fetch it through the getter each time rather than keep a copy.
     */
    private ChestGenerator normalChestGenerator;
    private ChestGenerator goodChestGenerator;
    /**
     * True when the server name starts with strings[0]; loadKits reads it to choose the kit set.
     */
    private boolean fun;
    /**
     * Mirrors whether normalChestGenerator currently points at the good table; enabledOpLoot and
     * disabledOpLoot keep the two in step.
     */
    private boolean opLoot;


    /**
     * Keeps the first normal table so disabledOpLoot can restore it after enabledOpLoot overwrote
     * normalChestGenerator.
     */
    private ChestGenerator cachedNormalGenerator;
    private TopStatistics topStatistics;

    /**
     * Set by checkWinner to the last team seen alive; stays null if no team with living players
     * was found.
     */
    private SkyWarsTeam winnerTeam;

    private MapVoting mapVoting;

    /**
     * Builds both loot tables in full, one category at a time: each category's entries are added
     * and then its setProperty call follows. The normal table is cached before the good one is
     * built, and op loot is switched on last, only for ranked games.
     */
    private void loadChestGenerator() {
        // Normal table; its base ChestProperty differs from the good table's only in the first
        // value (13 here, 12 there).
        this.normalChestGenerator = new ChestGenerator(new ChestProperty(13, 17, 100));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.STONE, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.OAK_PLANKS, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.BRICKS, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.STONE, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        // From here on each category is closed by one setProperty call that applies to the whole
        // category, separate from the per-entry ChestProperty values above it.
        this.normalChestGenerator.setProperty(ChestCategory.BLOCKS, new ChestProperty(1, 3, 100));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.WOODEN_SWORD).addEnchantment(XEnchantment.DAMAGE_ALL, 2).build(), ChestCategory.WEAPON, new ChestProperty(1, 1, 25)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.STONE_SWORD).addEnchantment(XEnchantment.DAMAGE_ALL, 1).build(), ChestCategory.WEAPON, new ChestProperty(1, 1, 20)));
        this.normalChestGenerator.setProperty(ChestCategory.WEAPON, new ChestProperty(0, 2, 75));
        // Iron, gold and leather armor share the ARMOR category here; weights 16, 17 and 14 leave
        // the three sets close in how often they appear.
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_HELMET).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_CHESTPLATE).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_LEGGINGS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_BOOTS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 16)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_HELMET).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 17)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_CHESTPLATE).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 17)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_LEGGINGS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 17)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_BOOTS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 17)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.LEATHER_HELMET).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.LEATHER_CHESTPLATE).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.LEATHER_LEGGINGS).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.LEATHER_BOOTS).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 14)));
        // The normal ARMOR category uses (3, 6, 100), while the good table uses (1, 3, 100)
        // because its diamond armor moves to a separate category.
        this.normalChestGenerator.setProperty(ChestCategory.ARMOR, new ChestProperty(3, 6, 100));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.COOKED_BEEF, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.BEEF, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.PUMPKIN_PIE, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.normalChestGenerator.setProperty(ChestCategory.EAT, new ChestProperty(0, 3, 93));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_PICKAXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 17)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_AXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 17)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_AXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 15)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_PICKAXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 15)));
        this.normalChestGenerator.setProperty(ChestCategory.TOOLS, new ChestProperty(0, 2, 45));
        // TNT is the only STAFF entry whose per-entry first value is 0; every other STAFF entry
        // starts at 1 or more.
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.TNT, ChestCategory.STAFF, new ChestProperty(0, 7, 24)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.WATER_BUCKET, ChestCategory.STAFF, new ChestProperty(1, 1, 25)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.LAVA_BUCKET, ChestCategory.STAFF, new ChestProperty(1, 1, 35)));
        // Flint and steel gets durability 1 here and 7 in the good table, so the same item comes
        // out with a different setDurability value depending on the loot table.
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.FLINT_AND_STEEL).setDurability(1).build(), ChestCategory.STAFF, new ChestProperty(1, 1, 20)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.COBWEB, ChestCategory.STAFF, new ChestProperty(3, 7, 29)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.DIAMOND, ChestCategory.STAFF, new ChestProperty(1, 3, 20)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.IRON_INGOT, ChestCategory.STAFF, new ChestProperty(1, 3, 25)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.EXPERIENCE_BOTTLE, ChestCategory.STAFF, new ChestProperty(5, 12, 24)));
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.SPLASH_POTION_INSTANT_HEAL_I, ChestCategory.STAFF, new ChestProperty(1, 3, 20)));
        this.normalChestGenerator.setProperty(ChestCategory.STAFF, new ChestProperty(1, 6, 95));
        // In the normal table the diamond armor pieces sit in GOOD_STAFF with weight 1 next to
        // golden apples and ender pearls at 3, so they are the rarest entries in that category.
        this.normalChestGenerator.addEntry(new ChestEntry(XMaterial.GOLDEN_APPLE, ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 3)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_HELMET).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 1)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_CHESTPLATE).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 1)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_LEGGINGS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 1)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_BOOTS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 1)));
        this.normalChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.ENDER_PEARL).build(), ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 3)));
        this.normalChestGenerator.setProperty(ChestCategory.GOOD_STAFF, new ChestProperty(0, 2, 60));

        // Must run before enabledOpLoot further down: caching afterwards would store the good
        // table, and disabledOpLoot would then restore the wrong one.
        this.cachedNormalGenerator = this.normalChestGenerator;

        // Good table; it leaves out leather armor, adds eggs and snowballs, and gives diamond
        // armor its own GOOD_ARMOR category.
        goodChestGenerator = new ChestGenerator(new ChestProperty(12, 17, 100));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.STONE, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.OAK_PLANKS, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.BRICKS, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.STONE, ChestCategory.BLOCKS, new ChestProperty(12, 64, 30)));
        this.goodChestGenerator.setProperty(ChestCategory.BLOCKS, new ChestProperty(1, 3, 93));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.WOODEN_SWORD).addEnchantment(XEnchantment.DAMAGE_ALL, 2).build(), ChestCategory.WEAPON, new ChestProperty(1, 1, 27)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.STONE_SWORD).addEnchantment(XEnchantment.DAMAGE_ALL, 1).build(), ChestCategory.WEAPON, new ChestProperty(1, 1, 22)));
        this.goodChestGenerator.setProperty(ChestCategory.WEAPON, new ChestProperty(0, 2, 94));
        // Iron armor weight 20 against gold weight 4 here, so iron pieces are picked far more
        // often than in the normal table, where the weights are 16 and 17.
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_HELMET).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 20)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_CHESTPLATE).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 20)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_LEGGINGS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 20)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_BOOTS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 20)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_HELMET).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 4)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_CHESTPLATE).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 4)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_LEGGINGS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 4)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.GOLDEN_BOOTS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.ARMOR, new ChestProperty(1, 1, 4)));
        this.goodChestGenerator.setProperty(ChestCategory.ARMOR, new ChestProperty(1, 3, 100));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.COOKED_BEEF, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.BEEF, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.PUMPKIN_PIE, ChestCategory.EAT, new ChestProperty(3, 18, 40)));
        this.goodChestGenerator.setProperty(ChestCategory.EAT, new ChestProperty(1, 3, 100));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_PICKAXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 17)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.IRON_AXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 17)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_AXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 15)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_PICKAXE).addEnchantment(XEnchantment.DIG_SPEED, 1).build(), ChestCategory.TOOLS, new ChestProperty(1, 1, 15)));
        this.goodChestGenerator.setProperty(ChestCategory.TOOLS, new ChestProperty(0, 1, 29));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.TNT, ChestCategory.STAFF, new ChestProperty(0, 7, 20)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.WATER_BUCKET, ChestCategory.STAFF, new ChestProperty(1, 1, 25)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.LAVA_BUCKET, ChestCategory.STAFF, new ChestProperty(1, 1, 35)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.FLINT_AND_STEEL).setDurability(7).build(), ChestCategory.STAFF, new ChestProperty(1, 1, 20)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.COBWEB, ChestCategory.STAFF, new ChestProperty(3, 7, 29)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.DIAMOND, ChestCategory.STAFF, new ChestProperty(1, 3, 20)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.IRON_INGOT, ChestCategory.STAFF, new ChestProperty(1, 3, 25)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.EXPERIENCE_BOTTLE, ChestCategory.STAFF, new ChestProperty(5, 12, 24)));
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.SPLASH_POTION_INSTANT_HEAL_I, ChestCategory.STAFF, new ChestProperty(1, 3, 20)));
        this.goodChestGenerator.setProperty(ChestCategory.STAFF, new ChestProperty(1, 8, 100));
        // Golden apples and ender pearls weigh 15 here against 3 in the normal table; eggs and
        // snowballs come in stacks of 4 to 11 and 4 to 12.
        this.goodChestGenerator.addEntry(new ChestEntry(XMaterial.GOLDEN_APPLE, ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 15)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.EGG).build(), ChestCategory.GOOD_STAFF, new ChestProperty(4, 11, 33)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.SNOWBALL).build(), ChestCategory.GOOD_STAFF, new ChestProperty(4, 12, 33)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.ENDER_PEARL).build(), ChestCategory.GOOD_STAFF, new ChestProperty(1, 1, 15)));
        this.goodChestGenerator.setProperty(ChestCategory.GOOD_STAFF, new ChestProperty(1, 3, 98));
        // GOOD_ARMOR exists only in this table; each diamond piece weighs 37, and the category
        // property is (1, 2, 97).
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_HELMET).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_ARMOR, new ChestProperty(1, 1, 37)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_CHESTPLATE).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_ARMOR, new ChestProperty(1, 1, 37)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_LEGGINGS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_ARMOR, new ChestProperty(1, 1, 37)));
        this.goodChestGenerator.addEntry(new ChestEntry(new ItemBuilder(XMaterial.DIAMOND_BOOTS).addEnchantment(XEnchantment.PROTECTION_ENVIRONMENTAL, 1).build(), ChestCategory.GOOD_ARMOR, new ChestProperty(1, 1, 37)));
        this.goodChestGenerator.setProperty(ChestCategory.GOOD_ARMOR, new ChestProperty(1, 2, 97));


        // Depends on load having called setRanked before loadChestGenerator; with the calls the
        // other way round, ranked games would not get the good table.
        if (this.getGameApi().isRanked()) {
            this.enabledOpLoot();
        }
    }

    // Lookup strings, decoded once when the class is loaded
    private static String[] strings;

    public void setTopStatistics(final TopStatistics topStatistics) {
        this.topStatistics = topStatistics;
    }

    /**
     * Returns true and stops the current phase when at most one team still has a living
     * non-spectator online player, for example two online players of team A with alive 2 and one
     * of team B with alive 0 give teams [A], winner A and true. Outside the INGAME and
     * PREPARATION_TIME phases it returns false without looking at players.
     */
    public boolean checkWinner() {
        // Guards the phase so that lobby or ending phases never pick a winner or receive stop
        // calls.
        if (!this.getGameApi().getPhaseAdapter().isPhase(PhaseType.INGAME) && !this.getGameApi().getPhaseAdapter().isPhase(PhaseType.PREPARATION_TIME)) {
            return false;
        }
        final List<String> teams = new ArrayList<String>();
        SkyWarsTeam lastTeam = null;
        // Goes through every online Bukkit player, not only game players, so each one needs a team
        // game player with a team for the cast below to work.
        for (final BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
            if (player.getGamePlayer().isSpectator()) {
                continue;
            }
            final SkyWarsTeam team = (SkyWarsTeam) player.getTeamGamePlayer().getGameTeam();
            // A team counts only while getAlive reports at least one; teams that still have online
            // non-spectator members but alive below 1 are skipped.
            if (team.getAlive() < 1) {
                continue;
            }
            // Teams are de-duplicated by name, so two members of one team add a single entry;
            // lastTeam keeps the most recently added team.
            if (teams.contains(team.getName())) {
                continue;
            }
            teams.add(team.getName());
            lastTeam = team;
        }
        // Any second distinct living team means the match continues; no state changes in that
        // case.
        if (teams.size() > 1) {
            return false;
        }
        // With zero living teams lastTeam is still null, so the winner becomes null and the method
        // still returns true.
        this.winnerTeam = lastTeam;
        // The number of stop calls depends on the phase: PREPARATION_TIME receives two, INGAME
        // one, and any other phase none.
        switch (this.getCurrentPhase().getPhaseType()) {
            case PREPARATION_TIME:
                this.getCurrentPhase().stop();
                this.getCurrentPhase().stop();
                break;
            case INGAME:
                this.getCurrentPhase().stop();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Always builds a new SkyWarsPlayer for the UUID without looking in the static player map;
     * getGamePlayer does that lookup first.
     */
    @Override
    public SkyWarsPlayer getNewGamePlayer(final UUID uuid) {
        return new SkyWarsPlayer(uuid);
    }

    public ChestGenerator getCachedNormalGenerator() {
        return this.cachedNormalGenerator;
    }



    /**
     * Only the kit constructors run here; the created objects are not stored in this class. Fun
     * mode creates eight kits, normal mode eighteen, and fun must be set before this call.
     */
    public void loadKits() {
        if (this.isFun()) {
            new FirebollKit();
            new SpeedyKit();
            new BarbarKit();
            new EnderKit();
            // Written with its full package because the normal-mode MinerKit is imported under the
            // same simple name.
            new net.galrevik.games.skywars.kit.impl.fun.impl.MinerKit();
            new RelaxoKit();
            new SpacerKit();
            new Seerue4uberKit();
        } else {
            new DefaultKit();
            new VerzaubererKit();
            new CrafterKit();
            new WolfsjungeKit();
            new TankKit();
            new AssasineKit();
            new PiratKit();
            new CreeperKit();
            new MinerKit();
            new EndermanKit();
            new SchneemannKit();
            new AnglerKit();
            new GoldKit();
            new ArcherKit();
            new SpiderKit();
            new PyroKit();
            new MLGKit();
            new KaninchenKit();
        }
    }


    /**
     * Lets equals compare only when both objects accept each other, so a subclass can refuse
     * equality with a plain SkyWars.
     */
    protected boolean canEqual(final Object o) {
        return o instanceof SkyWars;
    }

    /**
     * Startup order matters: team size and count feed the player limits and team creation, ranked
     * must be set before loadChestGenerator, maps must exist before MapVoting is built, and the
     * current map from loadMaps is used for markers and creator locations afterwards. The last
     * step builds TopStatistics on the map found by strings[5] with 3 as its second argument and
     * starts it.
     */
    @Override
    public void load(final GameAPI gameApi) {
        SkyWars.instance = this;
        // opLoot starts false every load; loadChestGenerator may then set it to true through
        // enabledOpLoot for ranked games.
        this.opLoot = false;
        this.maps = new ArrayList<Map>();
        // Team size and team count come from the server name helpers; both are read again below
        // for the player limits.
        this.setTeamSize(this.getTeamSizeByServerName());
        this.setTeamsAmount(this.getTeamsByServerName());
        this.fun = Core.getInstance().getName().startsWith(SkyWars.strings[0]);
        this.getGameApi().createDefaultGameWorld();
        // Cloud and game player limits are teamsAmount times teamSize, for example 12 teams of 2
        // give 24.
        Core.getInstance().getCloudUtils().setMaxCount(this.getTeamsAmount() * this.getTeamSize());
        this.getGameApi().setMaxPlayers(this.getTeamsAmount() * this.getTeamSize());
        // Ranked is decided by a second server name prefix, strings[1], independent of the fun
        // prefix checked above.
        this.getGameApi().setRanked(Core.getInstance().getName().startsWith(SkyWars.strings[1]));
        this.setRankedType(RankedType.BOTH);
        // Teams are created before maps so that loadMaps can filter maps by getTeamsAmount.
        this.loadTeams();
        this.loadMaps();
        this.loadKits();
        this.loadChestGenerator();
        // Must come after loadMaps, otherwise the voting would be built over an empty list.
        this.mapVoting = new MapVoting(this.maps);
        Core.getInstance().registerCommand(new ForceMapCommand());
        this.setCurrentPhase(new LobbyPhase());
        this.changePotionStackSize();
        // getCurrentMap is set inside loadMaps; calling this before loadMaps would find no map.
        this.getCurrentMap().loadDefaultMapMarker(0, 10);
        // If the current map has a creator location under strings[2], a raised copy of the
        // strings[3] location is stored under strings[4] in the first creator location table.
        if (this.getCurrentMap().hasCreatorLocation(0, SkyWars.strings[2])) {
            // The location is cloned so that adding 1.3 to Y does not move the stored original;
            // for example Y 64.0 becomes 65.3.
            final Location location = this.getCurrentMap().getCreatorLocation(0, SkyWars.strings[3]).clone();
            location.add(0.0, 1.3, 0.0);
            ((HashMap) this.getCurrentMap().getCreatorLocations().get(0)).put(SkyWars.strings[4], location);
        }
        (this.topStatistics = new TopStatistics(GameAPI.getGameApi().getMapAdapter().getMap(SkyWars.strings[5], this.getGameStyle()), 3)).start();
    }

    /**
     * Installs a team adapter whose factory returns SkyWarsTeam objects, then has it create
     * getTeamsAmount teams of getTeamSize, named by number.
     */
    private void loadTeams() {
        this.setTeamAdapter(new TeamAdapter<SkyWarsTeam>(this.getGameApi()) {
            @Override
            public SkyWarsTeam createTeam(final TeamAdapter<SkyWarsTeam> adapter, final String name, final ChatColor chatColor, final int number, final ArrayList<AbstractGamePlayer> players, final int teamSize, final TeamNameType teamNameStyle) {
                return new SkyWarsTeam(adapter, name, chatColor, number, players, teamSize, teamNameStyle);
            }
        });
        // Calls createTeams through getGameApi().getTeamAdapter(), so setTeamAdapter above must
        // take effect there first.
        this.getGameApi().getTeamAdapter().createTeams(this.getTeamsAmount(), this.getTeamSize(), TeamNameType.NUMBERS);
    }

    public void setGoodChestGenerator(final ChestGenerator goodChestGenerator) {
        this.goodChestGenerator = goodChestGenerator;
    }

    /**
     * Field-by-field equality over fun, opLoot and every object field; the static instance and
     * strings array are not part of it.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SkyWars)) {
            return false;
        }
        final SkyWars skyWars = (SkyWars) o;
        // Asks the other object's canEqual, so equality holds only if both sides accept each other
        // as SkyWars.
        if (!skyWars.canEqual(this)) {
            return false;
        }
        if (this.isFun() != skyWars.isFun()) {
            return false;
        }
        if (this.isOpLoot() != skyWars.isOpLoot()) {
            return false;
        }
        // Each object field is compared null-safely: two nulls are equal, one null against a value
        // is not, otherwise equals decides.
        final Object votedMap = this.getVotedMap();
        final Object votedMap2 = skyWars.getVotedMap();
        if (votedMap == null ? votedMap2 != null : !votedMap.equals(votedMap2)) {
            return false;
        }
        final Object forcedMap = this.getForcedMap();
        final Object forcedMap2 = skyWars.getForcedMap();
        if (forcedMap == null ? forcedMap2 != null : !forcedMap.equals(forcedMap2)) {
            return false;
        }
        final Object maps = this.getMaps();
        final Object maps2 = skyWars.getMaps();
        if (maps == null ? maps2 != null : !maps.equals(maps2)) {
            return false;
        }
        final Object winnerTeam = this.getWinnerTeam();
        final Object winnerTeam2 = skyWars.getWinnerTeam();
        if (winnerTeam == null ? winnerTeam2 != null : !winnerTeam.equals(winnerTeam2)) {
            return false;
        }
        final Object normalChestGenerator = this.getNormalChestGenerator();
        final Object normalChestGenerator2 = skyWars.getNormalChestGenerator();
        if (normalChestGenerator == null ? normalChestGenerator2 != null : !normalChestGenerator.equals(normalChestGenerator2)) {
            return false;
        }
        final Object goodChestGenerator = this.getGoodChestGenerator();
        final Object goodChestGenerator2 = skyWars.getGoodChestGenerator();
        if (goodChestGenerator == null ? goodChestGenerator2 != null : !goodChestGenerator.equals(goodChestGenerator2)) {
            return false;
        }
        final Object cachedNormalGenerator = this.getCachedNormalGenerator();
        final Object cachedNormalGenerator2 = skyWars.getCachedNormalGenerator();
        if (cachedNormalGenerator == null ? cachedNormalGenerator2 != null : !cachedNormalGenerator.equals(cachedNormalGenerator2)) {
            return false;
        }
        final Object mapVoting = this.getMapVoting();
        final Object mapVoting2 = skyWars.getMapVoting();
        if (mapVoting == null ? mapVoting2 != null : !mapVoting.equals(mapVoting2)) {
            return false;
        }
        final Object topStatistics = this.getTopStatistics();
        final Object topStatistics2 = skyWars.getTopStatistics();
        if (topStatistics == null ? topStatistics2 != null : !topStatistics.equals(topStatistics2)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the player already held in SkyWarsPlayer's static map for this UUID, or otherwise a
     * fresh one from getNewGamePlayer.
     */
    @Override
    public SkyWarsPlayer getGamePlayer(final UUID uuid) {
        if (!SkyWarsPlayer.getPlayers().containsKey(uuid)) {
            return this.getNewGamePlayer(uuid);
        }
        return (SkyWarsPlayer) SkyWarsPlayer.getPlayers().get(uuid);
    }

    @Override
    public void register() {
    }

    public void setWinnerTeam(final SkyWarsTeam winnerTeam) {
        this.winnerTeam = winnerTeam;
    }

    public void setCachedNormalGenerator(final ChestGenerator cachedNormalGenerator) {
        this.cachedNormalGenerator = cachedNormalGenerator;
    }

    /**
     * Sets the current map from strings[8], then keeps only map names from the server setting list
     * strings[9] that exist and support the current team count, and picks a random voted map from
     * what remains.
     */
    private void loadMaps() {
        // Uses the game style so the map lookup matches the current mode.
        this.setCurrentMap(this.getGameApi().getMapAdapter().getGameAPI().getMapAdapter().getMap(SkyWars.strings[8], this.getGameStyle()));
        // The list comes from the settings record each time; getServerSettings fetches it anew on
        // every call.
        final List<String> mapNames = this.getServerSettings().getList(SkyWars.strings[9], String.class);
        for (final String mapName : mapNames) {
            if (!this.getGameApi().getMapAdapter().exists(mapName)) {
                continue;
            }
            final Map map = this.getGameApi().getMapAdapter().loadMap(mapName);
            // Maps that cannot hold getTeamsAmount teams are dropped here, which is why loadTeams
            // must run first.
            if (!map.isSupportedSize(this.getTeamsAmount())) {
                continue;
            }
            this.maps.add(map);
        }
        // setVotedMap ignores a null argument and refuses changes while map change is blocked;
        // otherwise it also updates the MOTD.
        this.setVotedMap(MathUtils.random(this.getMaps()));
    }

    public void setOpLoot(final boolean opLoot) {
        this.opLoot = opLoot;
    }

    /**
     * The MOTD shows the forced map's display name when one is set, otherwise the voted map's.
     */
    public void updateMotd() {
        final CloudUtils cloudUtils = Core.getInstance().getCloudUtils();
        cloudUtils.setMotd(this.forcedMap != null ? this.forcedMap.getDisplayName() : this.votedMap.getDisplayName());
    }

    /**
     * Changes are ignored while the game API blocks map changes, and null is ignored too, so the
     * previous vote stays in place.
     */
    public void setVotedMap(final Map votedMap) {
        if (this.getGameApi().isMapChangeBlocked()) {
            return;
        }
        if (votedMap == null) {
            return;
        }
        this.votedMap = votedMap;
        this.updateMotd();
    }

    /**
     * Only the static reference is cleared; fields of this object keep their values.
     */
    @Override
    public void unload() {
        SkyWars.instance = null;
    }

    static {
        // Fills the static lookup array once when the class is first initialised, before any
        // instance can call load.
        loadStrings();
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key, cycling through
     * the key by index modulo its length.
     */
    private static String decodeXor(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        final char[] encodedChars = encoded.toCharArray();
        for (int length = encodedChars.length, i = 0; i < length; ++i) {
            // The key index wraps: with a 3-character key, character 4 uses key position 4 % 3 =
            // 1.
            sb.append((char) (encodedChars[i] ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    public void setMapVoting(final MapVoting mapVoting) {
        this.mapVoting = mapVoting;
    }

    private void changePotionStackSize() {
    }

    /**
     * After this call both generator fields point at the same good table; the normal table
     * survives only in cachedNormalGenerator. Calling it twice changes nothing more.
     */
    public void enabledOpLoot() {
        this.opLoot = true;
        this.normalChestGenerator = this.goodChestGenerator;
    }

    /**
     * Unlike setVotedMap, null is accepted here and clears the forced map, so the MOTD falls back
     * to the voted map.
     */
    public void setForcedMap(final Map forcedMap) {
        if (this.getGameApi().isMapChangeBlocked()) {
            return;
        }
        this.forcedMap = forcedMap;
        this.updateMotd();
    }

    /**
     * Refreshes the INGAME scoreboard for every online game player, but only during the INGAME
     * phase; it goes through getInstance, so load must have run.
     */
    public void updateScoreboard() {
        if (!this.getGameApi().getPhaseAdapter().isPhase(PhaseType.INGAME)) {
            return;
        }
        final Iterator<? extends AbstractGamePlayer> iterator = SkyWars.getInstance().getGameApi().getOnlinePlayers().iterator();
        while (iterator.hasNext()) {
            // The cast requires every online game player to be a SkyWarsPlayer, which
            // getGamePlayer and getNewGamePlayer provide.
            final AbstractGamePlayer abstractGamePlayer = iterator.next();
            ((SkyWarsPlayer) abstractGamePlayer).setScoreBoard(PhaseType.INGAME);
        }
    }

    public void setNormalChestGenerator(final ChestGenerator normalChestGenerator) {
        this.normalChestGenerator = normalChestGenerator;
    }

    /**
     * Looks up the server settings record using strings[6] and strings[7] as the finder arguments;
     * nothing is cached, so every call queries the adapter again.
     */
    public ServerSetting getServerSettings() {
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(SkyWars.strings[6], SkyWars.strings[7]));
    }

    public List<Map> getMaps() {
        return this.maps;
    }

    public void setMaps(final List<Map> maps) {
        this.maps = maps;
    }

    /**
     * Restores the table cached in loadChestGenerator; if loadChestGenerator has not run, the
     * cache is null and so is the chest table.
     */
    public void disabledOpLoot() {
        this.opLoot = false;
        this.normalChestGenerator = this.cachedNormalGenerator;
    }

    public Map getVotedMap() {
        return this.votedMap;
    }

    public Map getForcedMap() {
        return this.forcedMap;
    }

    public ChestGenerator getNormalChestGenerator() {
        return this.normalChestGenerator;
    }

    public ChestGenerator getGoodChestGenerator() {
        return this.goodChestGenerator;
    }

    public SkyWarsTeam getWinnerTeam() {
        return this.winnerTeam;
    }

    /**
     * Null before load and after unload; callers such as updateScoreboard depend on it being set.
     */
    public static SkyWars getInstance() {
        return SkyWars.instance;
    }

    public boolean isFun() {
        return this.fun;
    }

    public void setFun(final boolean fun) {
        this.fun = fun;
    }

    public boolean isOpLoot() {
        return this.opLoot;
    }

    public MapVoting getMapVoting() {
        return this.mapVoting;
    }

    public TopStatistics getTopStatistics() {
        return this.topStatistics;
    }

    /**
     * Combines fun, opLoot and the same object fields as equals with multiplier 59; true adds 79,
     * false 97 and null 43. With both flags false the first two steps give 1*59+97=156, then
     * 156*59+97=9301.
     */
    @Override
    public int hashCode() {
        final int prime = 59;
        int n = 1;
        n = n * prime + (this.isFun() ? 79 : 97);
        n = n * prime + (this.isOpLoot() ? 79 : 97);
        final Object votedMap = this.getVotedMap();
        n = n * prime + ((votedMap == null) ? 43 : votedMap.hashCode());
        final Object forcedMap = this.getForcedMap();
        n = n * prime + ((forcedMap == null) ? 43 : forcedMap.hashCode());
        final Object maps = this.getMaps();
        n = n * prime + ((maps == null) ? 43 : maps.hashCode());
        final Object winnerTeam = this.getWinnerTeam();
        n = n * prime + ((winnerTeam == null) ? 43 : winnerTeam.hashCode());
        final Object normalChestGenerator = this.getNormalChestGenerator();
        n = n * prime + ((normalChestGenerator == null) ? 43 : normalChestGenerator.hashCode());
        final Object goodChestGenerator = this.getGoodChestGenerator();
        n = n * prime + ((goodChestGenerator == null) ? 43 : goodChestGenerator.hashCode());
        final Object cachedNormalGenerator = this.getCachedNormalGenerator();
        n = n * prime + ((cachedNormalGenerator == null) ? 43 : cachedNormalGenerator.hashCode());
        final Object mapVoting = this.getMapVoting();
        n = n * prime + ((mapVoting == null) ? 43 : mapVoting.hashCode());
        final Object topStatistics = this.getTopStatistics();
        n = n * prime + ((topStatistics == null) ? 43 : topStatistics.hashCode());
        return n;
    }

    /**
     * Joins the label strings strings[10] to strings[21] with the field values between them, in
     * the same order as the appends.
     */
    @Override
    public String toString() {
        return String.valueOf(new StringBuilder().append(SkyWars.strings[10]).append(this.getVotedMap()).append(SkyWars.strings[11]).append(this.getForcedMap()).append(SkyWars.strings[12]).append(this.getMaps()).append(SkyWars.strings[13]).append(this.getWinnerTeam()).append(SkyWars.strings[14]).append(this.getNormalChestGenerator()).append(SkyWars.strings[15]).append(this.getGoodChestGenerator()).append(SkyWars.strings[16]).append(this.getCachedNormalGenerator()).append(SkyWars.strings[17]).append(this.isFun()).append(SkyWars.strings[18]).append(this.isOpLoot()).append(SkyWars.strings[19]).append(this.getMapVoting()).append(SkyWars.strings[20]).append(this.getTopStatistics()).append(SkyWars.strings[21]));
    }

    /**
     * Each slot is filled by one of three decoders; the two cipher-based decoders put null in a
     * slot if decoding throws.
     */
    private static void loadStrings() {
        // Size 22 matches the highest index used, strings[21] in toString.
        strings = new String[22];
        SkyWars.strings[0] = decodeXor("", "");
        SkyWars.strings[1] = decryptDes("", "");
        SkyWars.strings[2] = decryptWithDigestKey("", "");
        SkyWars.strings[3] = decodeXor("", "");
        SkyWars.strings[4] = decryptWithDigestKey("", "");
        SkyWars.strings[5] = decodeXor("", "");
        SkyWars.strings[6] = decryptWithDigestKey("", "");
        SkyWars.strings[7] = decodeXor("", "");
        SkyWars.strings[8] = decodeXor("", "");
        SkyWars.strings[9] = decodeXor("", "");
        SkyWars.strings[10] = decodeXor("", "");
        SkyWars.strings[11] = decryptWithDigestKey("", "");
        SkyWars.strings[12] = decodeXor("", "");
        SkyWars.strings[13] = decryptDes("", "");
        SkyWars.strings[14] = decryptDes("", "");
        SkyWars.strings[15] = decryptWithDigestKey("", "");
        SkyWars.strings[16] = decryptWithDigestKey("", "");
        SkyWars.strings[17] = decryptWithDigestKey("", "");
        SkyWars.strings[18] = decryptDes("", "");
        SkyWars.strings[19] = decodeXor("", "");
        SkyWars.strings[20] = decodeXor("", "");
        SkyWars.strings[21] = decryptWithDigestKey("", "");
    }

    /**
     * Derives a DES key from the first 8 bytes of a digest of the second argument, then decrypts
     * the Base64-decoded first argument and reads the result as UTF-8.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf cuts the digest down to 8 bytes.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the whole digest of the second argument as the key, unlike decryptDes, then decrypts
     * the Base64-decoded first argument as UTF-8; failures print the stack trace and return null.
     */
    private static String decryptWithDigestKey(final String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
