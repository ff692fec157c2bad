/*
 * Reacts to player and world events for a bingo round, steering what is allowed by the round's
 * phase as held by the BingoGame singleton. Before the round starts, hunger, item drops and
 * pickups, block changes and damage are cancelled, and operators get control items whose clicks
 * toggle generation or run commands. Once it starts, the round's options (hunger, pvp, damage,
 * keep-inventory, ocean, lava) decide each outcome, and entity kills are credited to the killer.
 * Every text and most numbers come from two static tables filled once at class load, integers
 * first because the string table is sized and indexed by them.
 */
package net.galrevik.games.privateserver.games.bingo.handlers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.games.privateserver.PrivateServerGame;
import net.galrevik.games.privateserver.games.bingo.BingoGame;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.Actionbar;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.StringUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * The priority given here is read by the serverapi handler registry; each cancel decision below is
 * taken under that priority.
 */
@EventHandler(priority = HandlerPriority.HIGHEST)
public class BukkitEventHandler extends BukkitHandler {

    /**
     * Holds every message, title, placeholder key and command string the handlers use, indexed
     * only through entries of intConstants, so an index change in one table has to be matched in
     * the other.
     */
    private static String[] lookupStrings;
    /**
     * Integer table read everywhere instead of literals: as string indices, inventory slots,
     * scoreboard arguments, the loop bound, the potion arguments and the cipher mode and key
     * length; its size is 55.
     */
    private static int[] intConstants;

    static {
        // Order matters: initLookupStrings reads intConstants for the array size (entry 54), for
        // every slot index and, through the helpers, for the cipher mode and key length, so
        // swapping these calls would dereference a null array.
        BukkitEventHandler.initIntConstants();
        BukkitEventHandler.initLookupStrings();
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        // The spectator flag is true only when entry 0 is nonzero, so the joining player's
        // spectator state follows that entry rather than any game state.
        player.getGamePlayer().setSpectator(BukkitEventHandler.intConstants[0] != 0);
        // The starting text is replaced on every tick of the consumer below, so it only shows
        // until the first update.
        Actionbar actionbar = new Actionbar(player);
        actionbar.setCurrentActionbar(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[0]]);

        // Runs on each action bar update and re-reads BingoGame every time, so the text follows
        // phase changes without the handler being called again.
        actionbar.addConsumer(value -> {

            // Checks run in order: started shows the player's current biome and the round time;
            // else finished shows a fixed text; else, while generation is unfinished, shows a
            // prefixed generation state; otherwise a fixed fallback. A round reporting both
            // started and finished therefore still shows the biome line.
            actionbar.setCurrentActionbar(BingoGame.getInstance().isStarted() ? BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[48]] + StringUtils.toName(player.getPlayer().getLocation().getBlock().getBiome()) + BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[49]] + BingoGame.getInstance().getTime() : BingoGame.getInstance().isFinished() ? BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[50]] : !BingoGame.getInstance().isGenerationFinished() ? player.getHandle().getPrefix(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[51]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[52]]) + BingoGame.getInstance().getState() : BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[53]]);

        });
        // Without start the consumer above is registered but never invoked, so the bar would keep
        // its initial text.
        actionbar.start();

        // A fresh scoreboard is built per join; the layout below is chosen by whether the private
        // server lists this player as an operator.
        AnimatedScoreboard scoreboard = new AnimatedScoreboard(player);
        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard());
        scoreboard.setPermanentTitle(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[1]]);
        scoreboard.setSplitter(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[2]]);
        scoreboard.setAnimatedTitle(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[3]]);
        // Placeholders are set before any team line is added, so the lines built below can rely on
        // them.
        scoreboard.setPlaceholders();

        // Non-operators get a short layout ending in their own challenge progress; operators get a
        // longer layout plus three control items in their hotbar.
        if (!PrivateServerGame.getInstance().getPrivateServer().isOperator(player.getHandle())) {
            scoreboard.setEmptyTeam(BukkitEventHandler.intConstants[4]);
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[5]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[6]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[7]], BukkitEventHandler.intConstants[7]);
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[4]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[8]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[9]], BukkitEventHandler.intConstants[6]);

            scoreboard.setEmptyTeam(BukkitEventHandler.intConstants[5]);
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[10]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[11]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[12]], BukkitEventHandler.intConstants[3]);

            // The line is given as a supplier, so it is rebuilt with live values; completed is
            // challenges() minus remain(uuid), e.g. 25 challenges with 7 remaining shows 18 next
            // to 25.
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[13]],
                    () -> LanguageScoreboardLine.builder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[42]]).withValuePrefix()
                            .setSuffix(new PlayerText().secondColor().placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[43]]).text(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[44]]).secondColor().placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[45]])).placeholderProvider()
                            .placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[46]], () -> BingoGame.getInstance().challenges() - BingoGame.getInstance().remain(player.getUniqueId()))
                            .placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[47]],() -> BingoGame.getInstance().challenges())
                            .finish(player.getHandle()).build(),
                    BukkitEventHandler.intConstants[2]);
        } else {
            // Operator layout; the setEmptyTeam and updateTeam calls are issued in this order and
            // each takes its numeric argument from the table.
            scoreboard.setEmptyTeam(BukkitEventHandler.intConstants[10]);
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[14]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[15]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[16]],
                    BukkitEventHandler.intConstants[9]);
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[17]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[18]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[19]],
                    BukkitEventHandler.intConstants[8]);

            scoreboard.setEmptyTeam(BukkitEventHandler.intConstants[4]);
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[20]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[21]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[22]],
                    BukkitEventHandler.intConstants[7]);
            // Same live progress line as the non-operator branch, built from a different set of
            // string entries and placed with entry 6.
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[23]],
                    () -> LanguageScoreboardLine.builder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[36]]).withValuePrefix()
                            .setSuffix(new PlayerText().secondColor().placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[37]]).text(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[38]]).secondColor().placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[39]])).placeholderProvider()
                            .placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[40]], () -> BingoGame.getInstance().challenges() - BingoGame.getInstance().remain(player.getUniqueId()))
                            .placeholder(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[41]],() -> BingoGame.getInstance().challenges())
                            .finish(player.getHandle()).build(),
                    BukkitEventHandler.intConstants[6]);

            scoreboard.setEmptyTeam(BukkitEventHandler.intConstants[5]);
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[24]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[25]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[26]],
                    BukkitEventHandler.intConstants[3]);
            // This suffix is the table text followed by the network name constant, the only
            // scoreboard text here not taken wholly from the table.
            scoreboard.updateTeam(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[27]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[28]], BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[29]] + DefaultConstants.NETWORK_NAME_WITH_DOT,
                    BukkitEventHandler.intConstants[2]);

            // Slots come from entries 2, 5 and 7; onPlayerItemInteract reacts to these materials,
            // so changing one here needs the matching case there.
            player.getInventory().setItem(BukkitEventHandler.intConstants[2], new ItemBuilder(XMaterial.REDSTONE).setApiPlayer(player).setName(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[30]]).build());
            // The dye colour is chosen once at join from isGenerationRunning: lime while running,
            // red otherwise; it is not refreshed here when generation is toggled later.
            player.getInventory().setItem(BukkitEventHandler.intConstants[5], new ItemBuilder( BingoGame.getInstance().isGenerationRunning() ? XMaterial.LIME_DYE : XMaterial.RED_DYE).setApiPlayer(player).setName(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[31]]).build());
            player.getInventory().setItem(BukkitEventHandler.intConstants[7], new ItemBuilder(XMaterial.NETHER_STAR).setApiPlayer(player).setName(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[32]]).build());
        }

        // Runs for both branches after their own lines, using entry 1.
        scoreboard.setEmptyTeam(BukkitEventHandler.intConstants[1]);

        // Animation starts only after every team line is in place, so all lines are present from
        // the first frame.
        scoreboard.startAnimation();

        // Joining a running round: players new to the server start with an empty inventory at the
        // game world's spawn, and every joiner is put into survival, including returning players.
        if (BingoGame.getInstance().isStarted()) {
            // hasPlayedBefore is false only on a player's first join to this server, so a
            // rejoining player keeps inventory and position.
            if (!player.getPlayer().hasPlayedBefore()) {
                player.getInventory().clear();
                player.teleport(BingoGame.getInstance().getWorld().getSpawnLocation());
            }
            player.setGameMode(GameMode.SURVIVAL);
        }

    }

    /**
     * Matches on material alone, so any item of these materials triggers the action, not only the
     * named items handed out on join.
     */
    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack item, PlayerInteractEvent event) {
        // Controls work only before the round starts; afterwards these materials are ordinary
        // items.
        if (BingoGame.getInstance().isStarted()) return;
        // Materials outside the four cases fall through with no effect.
        switch (XMaterial.matchXMaterial(item)) {
            case LIME_DYE:
            case RED_DYE:
                // Both dye colours toggle, so clicking works whichever colour the item shows.
                BingoGame.getInstance().toggleGeneration(player);
                break;
            case REDSTONE:
                // The command is run as the player, so it passes the player's own permissions.
                player.getPlayer().performCommand(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[33]]);
                break;
            case NETHER_STAR:
                player.getPlayer().performCommand(BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[34]]);
                break;
        }
    }

    /**
     * Before the start food never changes; after it, changes are cancelled unless the hunger
     * option is on.
     */
    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        // Entry 1 is 1, so this cancels; the return keeps the hunger check from running for a
        // round not yet started.
        if (!BingoGame.getInstance().isStarted()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
            return;
        }
        // With hunger on, the event is left as it arrived, so other handlers' cancel state stands.
        if (!BingoGame.getInstance().isHunger()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
        }
    }

    /**
     * Drops are always cancelled before the start; after it the cancel state is set from entry 0
     * rather than left untouched.
     */
    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        if (!BingoGame.getInstance().isStarted()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
            return;
        }
        // Unlike the other handlers this explicitly sets the state after start, overwriting any
        // cancel set earlier for this event.
        event.setCancelled(BukkitEventHandler.intConstants[0] != 0);
    }

    /**
     * Mirrors onPlayerDropItem: cancelled before the start, then set from entry 0.
     */
    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        if (!BingoGame.getInstance().isStarted()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
            return;
        }
        event.setCancelled(BukkitEventHandler.intConstants[0] != 0);
    }

    /**
     * Blocks cannot be placed before the start; after it the event is not touched.
     */
    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        if (!BingoGame.getInstance().isStarted()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
            return;
        }
    }

    /**
     * Same rule as onBlockPlace: breaking is blocked only while the round has not started.
     */
    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        if (!BingoGame.getInstance().isStarted()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
            return;
        }
    }

    /**
     * Player-on-player damage is blocked before the start and, after it, whenever the pvp option
     * is off.
     */
    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer damaged, BukkitAPIPlayer damager, EntityDamageEvent event) {
        if (!BingoGame.getInstance().isStarted()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
            return;
        }
        // With pvp on, nothing is set, so the event keeps whatever cancel state it already had.
        if (!BingoGame.getInstance().isPvp()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
        }
    }

    /**
     * Applies the round's death options, then moves the player to the game's spawn location; the
     * boolean parameter is not read.
     */
    @Override
    public void onPlayerDeath(BukkitAPIPlayer player, Location location, List<ItemStack> drops, boolean b, PlayerDeathEvent event) {
        // Set on every death, so the keep-inventory option decides whether items drop, in any
        // phase.
        event.setKeepInventory(BingoGame.getInstance().isKeepInventory());
        // Ocean rounds hand out boats on each death, one per step from entry 0 up to but not
        // including entry 6.
        if (BingoGame.getInstance().isOcean()) {
            ItemStack item = XMaterial.ACACIA_BOAT.parseItem();
            // isLess is a plain less-than, so this is an ordinary counted loop; the same ItemStack
            // object is passed on each step.
            for (int i = BukkitEventHandler.intConstants[0]; BukkitEventHandler.isLess(i, BukkitEventHandler.intConstants[6]); i++) {
                // With keep-inventory the boats go straight into the inventory; otherwise they
                // join the drop list, so they land where the player died.
                if (BingoGame.getInstance().isKeepInventory()) player.getPlayer().getInventory().addItem(item);
                else drops.add(item);
            }
        }
        // Lava rounds grant fire resistance on every death, with duration from entry 35 and
        // amplifier from entry 1; Bukkit counts amplifiers from zero, so 1 is level II.
        if (BingoGame.getInstance().isLava()) {
            player.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, BukkitEventHandler.intConstants[35], BukkitEventHandler.intConstants[1]));
        }
        // Uses BingoGame's spawn location, not the world spawn used on first join.
        player.getPlayer().teleport(BingoGame.getInstance().getSpawnLocation());
    }

    /**
     * Credits a kill to a player once per entity type and only while the round is running.
     */
    @Override
    public void onEntityDeath(Entity entity, Entity killer, EntityDeathEvent event) {
        if (!BingoGame.getInstance().isStarted()) return;
        // Kills without a player killer, such as environment deaths or kills by other mobs, earn
        // nothing.
        if (!(killer instanceof Player)) return;
        Player player = (Player) killer;
        // Repeated kills of the same type are ignored, so finish is called at most once per player
        // and type.
        if (BingoGame.getInstance().hasFinished(player.getUniqueId(), entity.getType())) return;
        BingoGame.getInstance().finish(player.getUniqueId(), entity.getType());
    }

    /**
     * Before the start all entity damage is cancelled; after it, only damage to players is checked
     * against the damage option, and mobs are never protected.
     */
    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        if (!BingoGame.getInstance().isStarted()) {
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
            return;
        }
        // Non-player entities are left alone once the round runs.
        if (!(entity instanceof Player)) return;
        // With damage off, players take no damage of any cause this event covers.
        if (!BingoGame.getInstance().isDamage())
            event.setCancelled(BukkitEventHandler.intConstants[1] != 0);
    }

    /**
     * Returns whether itr is below the bound; used only as the boat loop condition.
     */
    private static boolean isLess(int itr, int array) {
        return itr < array;
    }

    // Fills the integer table used for indices and numeric arguments
    private static void initIntConstants() {
        BukkitEventHandler.intConstants = new int[55];
        // Entries hold the results of constant integer expressions; entries 1 to 3 are plain
        // literals, and entry 54 sizes the string table.
        BukkitEventHandler.intConstants[0] = (0xca ^ 0x84 ^ (0xf5 ^ 0x98)) & (10 + 155 - 79 + 141 ^ 130 + 177 - 241 + 126 ^ -1);
        BukkitEventHandler.intConstants[1] = 1;
        BukkitEventHandler.intConstants[2] = 2;
        BukkitEventHandler.intConstants[3] = 3;
        BukkitEventHandler.intConstants[4] = 0xef ^ 0x82 ^ (0xc ^ 0x66);
        BukkitEventHandler.intConstants[5] = 0x33 ^ 0x51 ^ (0x6a ^ 0xc);
        BukkitEventHandler.intConstants[6] = 0x20 ^ 0x25;
        BukkitEventHandler.intConstants[7] = 0xb4 ^ 0xb2;
        BukkitEventHandler.intConstants[8] = 0x4b ^ 0x5e ^ (0xa4 ^ 0xb9);
        BukkitEventHandler.intConstants[9] = 0x3d ^ 0x19 ^ (0 ^ 0x2d);
        BukkitEventHandler.intConstants[10] = 0x8c ^ 0x86;
        BukkitEventHandler.intConstants[11] = 0x4f ^ 0x44;
        BukkitEventHandler.intConstants[12] = 0x72 ^ 0x5c ^ (0x45 ^ 0x67);
        BukkitEventHandler.intConstants[13] = 12 + 80 - -21 + 20 ^ 16 + 53 - 28 + 95;
        BukkitEventHandler.intConstants[14] = 0xe6 ^ 0xa9 ^ (0x72 ^ 0x33);
        BukkitEventHandler.intConstants[15] = 54 + 96 - 25 + 54 ^ 13 + 143 - -22 + 10;
        BukkitEventHandler.intConstants[16] = 0x26 ^ 0x36;
        BukkitEventHandler.intConstants[17] = 0x1c ^ 0x16 ^ (0x3b ^ 0x20);
        BukkitEventHandler.intConstants[18] = 0x55 ^ 0x47;
        BukkitEventHandler.intConstants[19] = 0x8c ^ 0x9f;
        BukkitEventHandler.intConstants[20] = 0x66 ^ 0x30 ^ (0x32 ^ 0x70);
        BukkitEventHandler.intConstants[21] = 57 + 40 - 87 + 131 ^ 144 + 84 - 194 + 118;
        BukkitEventHandler.intConstants[22] = 0 ^ 0x16;
        BukkitEventHandler.intConstants[23] = 161 + 48 - 133 + 103 ^ 75 + 74 - 137 + 152;
        BukkitEventHandler.intConstants[24] = 0xf4 ^ 0xc1 ^ (0x49 ^ 0x64);
        BukkitEventHandler.intConstants[25] = 0xac ^ 0xb5;
        BukkitEventHandler.intConstants[26] = 0x1d ^ 7;
        BukkitEventHandler.intConstants[27] = 0xed ^ 0xb0 ^ (2 ^ 0x44);
        BukkitEventHandler.intConstants[28] = 33 + 140 - 70 + 86 ^ 131 + 107 - 218 + 141;
        BukkitEventHandler.intConstants[29] = 58 + 84 - 42 + 121 ^ 183 + 35 - 123 + 97;
        BukkitEventHandler.intConstants[30] = 0x3a ^ 0x24;
        BukkitEventHandler.intConstants[31] = 0xb5 ^ 0xaa;
        BukkitEventHandler.intConstants[32] = 0x74 ^ 0x54;
        BukkitEventHandler.intConstants[33] = 0xac ^ 0x8d;
        BukkitEventHandler.intConstants[34] = 0x73 ^ 0x51;
        // Entry 35 is only ever used as the fire resistance duration and has no matching string
        // slot.
        BukkitEventHandler.intConstants[35] = ~0x7A4D & 0x7EFD;
        BukkitEventHandler.intConstants[36] = 0x79 ^ 0x5a;
        BukkitEventHandler.intConstants[37] = 0xb1 ^ 0xbf ^ (0x44 ^ 0x6e);
        BukkitEventHandler.intConstants[38] = 0xeb ^ 0x87 ^ (0x5c ^ 0x15);
        BukkitEventHandler.intConstants[39] = 0x1f ^ 7 ^ (0x4d ^ 0x73);
        BukkitEventHandler.intConstants[40] = 0x29 ^ 0xe;
        BukkitEventHandler.intConstants[41] = 86 + 19 - 56 + 81 ^ 39 + 53 - 15 + 93;
        BukkitEventHandler.intConstants[42] = 0xe9 ^ 0xc0;
        BukkitEventHandler.intConstants[43] = 0 ^ 0x5a ^ (0x49 ^ 0x39);
        BukkitEventHandler.intConstants[44] = 0x43 ^ 0x68;
        BukkitEventHandler.intConstants[45] = 0x76 ^ 0x6b ^ (0x78 ^ 0x49);
        BukkitEventHandler.intConstants[46] = 0xb9 ^ 0x94;
        BukkitEventHandler.intConstants[47] = 83 + 57 - 96 + 146 ^ 11 + 34 - 1 + 100;
        BukkitEventHandler.intConstants[48] = 0xb ^ 0x24;
        BukkitEventHandler.intConstants[49] = 0x56 ^ 0x4f ^ (0x1d ^ 0x34);
        BukkitEventHandler.intConstants[50] = 0x85 ^ 0xb4;
        BukkitEventHandler.intConstants[51] = 0x1a ^ 0x7d ^ (0xc8 ^ 0x9d);
        BukkitEventHandler.intConstants[52] = 0x13 ^ 0x4b ^ (0x53 ^ 0x38);
        BukkitEventHandler.intConstants[53] = 4 + 57 - 18 + 137 ^ 68 + 58 - 66 + 68;
        BukkitEventHandler.intConstants[54] = 0xa3 ^ 0x96;
    }

    // Decodes the string table used for messages, titles and commands
    private static void initLookupStrings() {
        // The array length comes from entry 54; slots whose index no entry names stay null.
        BukkitEventHandler.lookupStrings = new String[BukkitEventHandler.intConstants[54]];
        // Each slot is filled by one of three helpers; every index is an intConstants entry, and
        // the fill order does not matter because no slot reads another.
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[0]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[1]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[2]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[3]] = BukkitEventHandler.decryptDefault("", "");
        // Entries 5, 6 and 7 are filled before entry 4; since each write goes to its own slot,
        // this order has no effect on the result.
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[5]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[6]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[7]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[4]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[8]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[9]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[10]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[11]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[12]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[13]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[14]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[15]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[16]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[17]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[18]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[19]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[20]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[21]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[22]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[23]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[24]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[25]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[26]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[27]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[28]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[29]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[30]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[31]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[32]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[33]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[34]] = BukkitEventHandler.decryptDes("", "");
        // Index 35 is skipped here, so the string table has no text for the potion duration entry.
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[36]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[37]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[38]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[39]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[40]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[41]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[42]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[43]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[44]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[45]] = BukkitEventHandler.xorDecode("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[46]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[47]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[48]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[49]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[50]] = BukkitEventHandler.decryptDefault("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[51]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[52]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.intConstants[53]] = BukkitEventHandler.decryptDefault("", "");
    }

    /**
     * Hashes the key with a digest, uses the hash as the secret key, and decrypts the Base64 text;
     * the algorithm names are given by the string arguments below.
     */
    private static String decryptDefault(String encrypted, String key) {
        try {
            // The whole digest output becomes the key, so the hash length must suit the cipher
            // named here or init throws.
            SecretKeySpec keySpec =
                    new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            ""
                    );
            Cipher cipher = Cipher.getInstance("");
            // Entry 2 holds 2, which Cipher treats as its decrypt mode.
            cipher.init(BukkitEventHandler.intConstants[2], keySpec);
            // The input is read as UTF-8 Base64, decrypted, and the plain bytes are turned back
            // into a UTF-8 string.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDefault but with DES and a shortened key.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest is truncated to the length held in entry 8, since DES accepts only a key
            // of fixed size.
            SecretKeySpec keySpec =
                    new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), BukkitEventHandler.intConstants[8]),
                            "DES"
                    );
            Cipher cipher = Cipher.getInstance("DES");
            // Mode comes from entry 2, the same decrypt mode as in decryptDefault.
            cipher.init(BukkitEventHandler.intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the value, then XORs it with the repeating key
    private static String xorDecode(String value, String key) {
        // The Base64 bytes are read as a UTF-8 string first, so the XOR works on chars, not on raw
        // bytes.
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        // An empty key makes chars.length zero, and the modulo below then throws an
        // ArithmeticException on the first char.
        char[] chars = key.toCharArray();
        // Starts the key position from entry 0 and moves it one step per char.
        int itr = BukkitEventHandler.intConstants[0];
        for (char chara : value.toCharArray()) {
            // The key repeats: with a key of three chars, value chars 0 to 5 use key positions 0,
            // 1, 2, 0, 1, 2.
            sb.append((char) (chara ^ chars[itr % chars.length]));
            itr++;
        }
        return String.valueOf(sb);
    }

}
