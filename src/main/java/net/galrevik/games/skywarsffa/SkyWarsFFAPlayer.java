/*
 * Holds the per-player state for a free-for-all sky arena mode and drives that player's items,
 * spawn handling, kill-streak rewards, action bar and scoreboard. setItem chooses between a lobby
 * layout and a combat layout using isInSpawnArea. The combat layout reads the player's saved kit
 * inventory asynchronously and swaps the placeholder gadget and block items for the player's
 * chosen ones. Kit, gadget and block choices are read lazily from the player's server settings,
 * written back on each set, and dropped by removeCache. Every displayed text and settings key
 * comes from the static strings table, so each index used here must stay below its size of 111.
 */
package net.galrevik.games.skywarsffa;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.inventory.InventoryUtils;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.games.skywarsffa.kit.Kit;
import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.games.skywarsffa.shop.gadget.Gadget;
import net.galrevik.games.skywarsffa.shop.gadget.impl.NoGadget;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.placeholder.impl.PlayerPlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.impl.StatisticsPlaceholderCollection;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

@Getter
@Setter
public class SkyWarsFFAPlayer extends AbstractGamePlayer {

    // Texts are stored encrypted and decoded once when the class is loaded
    private static String[] strings;

    private static int currentWatch;

    static {
        // Running this in the static initializer fills the table before any constructor or static
        // method can read it.
        loadStrings();
        currentWatch = 0;
    }

    /**
     * True once setItem has handed out the combat layout. It is false after the lobby layout or
     * teleportSpawn.
     */
    private boolean hasKitInventory = false;
    private Kit currentKit;
    private Gadget currentGadget;
    private ShopBlock currentBlock;
    private boolean deathFixed = false;

    /**
     * Incremented by addAirCount and reset to 0 only by teleportSpawn. Lombok generates its getter
     * and setter.
     */
    private int airCount = 0;

    /**
     * Counts action bar updates that show no target. When it reaches 25, the statistics period
     * shown on the bar rotates.
     */
    private int actionBarCount = 0;
    /**
     * Starts at DAY in the constructor and cycles DAY, MONTH, ALL, then DAY again inside
     * setActionBar.
     */
    private StatisticsDuration currentActionbarDuration;

    /**
     * Rebuilds the whole inventory for the player's current position. The player gets lobby items
     * in the spawn area and otherwise the saved kit plus fixed iron armour.
     */
    public void setItem() {

        // Team spectators return before anything is cleared, so their inventory and game mode stay
        // as they are.
        if (this.getBukkitAPIPlayer().isTeamSpectator()) return;

        // The main inventory and armour are both wiped, so nothing from the previous layout
        // carries over into the new one.
        this.getPlayer().getInventory().clear();
        this.getPlayer().getInventory().setArmorContents(null);

        // Any open selector is torn down with the CUSTOM reason before the items it may refer to
        // are replaced.
        if (this.getBukkitAPIPlayer().getSelector() != null) {
            this.getBukkitAPIPlayer().getSelector().destroy(true, SelectorDestroyEvent.DestroyReason.CUSTOM);
        }

        if (this.isInSpawnArea()) {
            this.getPlayer().setGameMode(GameMode.ADVENTURE);

            // The four lobby items sit in alternate hotbar slots 1, 3, 5 and 7, leaving the slots
            // between them empty.
            int swordSlot = 1;
            int paperSlot = 3;
            int chestSlot = 5;
            int helmetSlot = 7;

            this.getPlayer().getInventory().setItem(swordSlot, new ItemBuilder(XMaterial.IRON_SWORD).setUnbreakable().setName(this.getBukkitAPIPlayer().getItemPrefix() + strings[19]).build(strings[20]));
            this.getPlayer().getInventory().setItem(chestSlot, new ItemBuilder(XMaterial.CHEST).setName(this.getBukkitAPIPlayer().getItemPrefix() + strings[21]).build(strings[22]));
            this.getPlayer().getInventory().setItem(paperSlot, new ItemBuilder(XMaterial.PAPER).setName(this.getBukkitAPIPlayer().getItemPrefix() + strings[23]).build(strings[24]));
            this.getPlayer().getInventory().setItem(helmetSlot, new ItemBuilder(XMaterial.GOLDEN_HELMET).setName(this.getBukkitAPIPlayer().getItemPrefix() + strings[25]).build(strings[26]));
            this.hasKitInventory = false;

        } else {

            this.getPlayer().setGameMode(GameMode.SURVIVAL);
            // The saved layout is looked up by a prefix plus the kit name, with the kit's default
            // inventory for this player as the fallback. The callback can run after the armour
            // lines below, so the armour is set before the saved contents arrive.
            this.getBukkitAPIPlayer().getSavedInventory().getAsyncInventory(strings[27] + this.getCurrentKit().getName(), this.getCurrentKit().getDefault(this), inventory -> {
                Gadget defaultGadget = Gadget.getDefault();
                // Each pass handles one slot and leaves empty slots alone. Every stack in the
                // default gadget's material becomes the chosen gadget's item, or is removed when
                // the choice is NoGadget.
                for (int i = 0; i < inventory.getSize(); i++) {
                    ItemStack item = inventory.getItem(i);
                    if (item == null) continue;
                    if (XMaterial.matchXMaterial(item.getType()).equals(defaultGadget.getMaterial())) {
                        if (this.getCurrentGadget() instanceof NoGadget) {
                            inventory.remove(item);
                        } else inventory.setItem(i, this.getCurrentGadget().getItemStack(this));
                        continue;
                    }
                    // Golden apples and ender pearls fall through to the AIR assignment below, so
                    // a saved kit never starts with them. Kill-streak rewards add them back.
                    if (item.getType() != Material.GOLDEN_APPLE && item.getType() != Material.ENDER_PEARL) {
                        // Any other item is kept as it is unless its material equals the default
                        // shop block's material. Those slots are replaced by the player's chosen
                        // block.
                        if (!ShopBlock.getDefault().getMaterial().equals(XMaterial.matchXMaterial(item.getType()))) {
                            continue;
                        }
                        inventory.setItem(i, this.getCurrentBlock().getItemStack(this));
                        continue;
                    }
                    inventory.setItem(i, new ItemStack(Material.AIR));
                }
                // The processed copy is written into the live inventory in one call, once every
                // slot has been handled.
                this.getPlayer().getInventory().setContents(inventory.getContents());
            });

            PlayerInventory playerInventory = this.getPlayer().getInventory();
            // Each piece is unbreakable iron armour with Protection level 1, given regardless of
            // the kit.
            playerInventory.setHelmet(new ItemBuilder(XMaterial.IRON_HELMET).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL,1).setUnbreakable().build(strings[28]));
            playerInventory.setChestplate(new ItemBuilder(XMaterial.IRON_CHESTPLATE).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL,1).setUnbreakable().build(strings[29]));
            playerInventory.setLeggings(new ItemBuilder(XMaterial.IRON_LEGGINGS).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL,1).setUnbreakable().build(strings[30]));
            playerInventory.setBoots(new ItemBuilder(XMaterial.IRON_BOOTS).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL,1).setUnbreakable().build(strings[31]));
            // This is set synchronously, so it can read true before the async kit contents have
            // been applied.
            this.hasKitInventory = true;

        }
    }

    /**
     * Reads the kit name from server settings on first use, falling back to the default kit's name
     * when nothing is stored. The result is cached until removeCache runs.
     */
    public Kit getCurrentKit() {
        if (this.currentKit == null) {
            this.currentKit = Kit.getKit(this.getBukkitAPIPlayer().getHandle().getServerSettings(strings[34]).getString(strings[35], Kit.getDefault().getName()));
        }
        return this.currentKit;
    }

    /**
     * Writes the choice through to server settings, so a later lazy load after removeCache returns
     * the same kit.
     */
    public void setCurrentKit(Kit kit) {
        this.currentKit = kit;
        this.getBukkitAPIPlayer().getHandle().getServerSettings(strings[38]).update(strings[39], kit.getName());
    }

    /**
     * Caches the block and persists its name under its own settings key, mirroring setCurrentKit.
     */
    public void setCurrentBlock(ShopBlock block) {
        this.currentBlock = block;
        this.getBukkitAPIPlayer().getHandle().getServerSettings(strings[42]).update(strings[43], block.getName());
    }

    /**
     * Lazily resolves the stored block name through ShopBlock.getBlock, with the default block's
     * name as the fallback.
     */
    public ShopBlock getCurrentBlock() {
        if (this.currentBlock == null) {
            this.currentBlock = ShopBlock.getBlock(this.getBukkitAPIPlayer().getHandle().getServerSettings(strings[36]).getString(strings[37], ShopBlock.getDefault().getName()));
        }
        return this.currentBlock;
    }

    /**
     * Lazily resolves the stored gadget name through Gadget.getGadget, with the default gadget's
     * name as the fallback.
     */
    public Gadget getCurrentGadget() {
        if (this.currentGadget == null) {
            this.currentGadget = Gadget.getGadget(this.getBukkitAPIPlayer().getHandle().getServerSettings(strings[32]).getString(strings[33], Gadget.getDefault().getName()));
        }
        return this.currentGadget;
    }

    /**
     * Caches the gadget and persists its name, so getCurrentGadget keeps returning it even after
     * the cache is cleared.
     */
    public void setCurrentGadget(Gadget gadget) {
        this.currentGadget = gadget;
        this.getBukkitAPIPlayer().getHandle().getServerSettings(strings[40]).update(strings[41], gadget.getName());
    }

    public void openShop() {
        ShopBlock.openShop(this);
    }

    /**
     * Clearing all three fields makes the next getter call read the choices again from server
     * settings.
     */
    public void removeCache() {
        this.currentBlock = null;
        this.currentGadget = null;
        this.currentKit = null;
    }

    /**
     * The kill-streak handler is registered once per instance here, and the action bar starts on
     * the daily period.
     */
    public SkyWarsFFAPlayer(UUID uuid) {
        super(uuid);

        this.loadKillStreaks();
        this.currentActionbarDuration = StatisticsDuration.DAY;
    }

    /**
     * Static, because the spawn point depends only on the current map's marker at index 0 and not
     * on the player.
     */
    public static Location getSpawnLocation() {
        Location location = SkyWarsFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[48]);
        return location;
    }

    /**
     * Resets the player for a fresh life. The air count goes to 0, health is set to full, a named
     * delayed action task starts with 15, and fire is removed.
     */
    public void teleportSpawn() {
        this.airCount = 0;
        this.getPlayer().setHealth(this.getPlayer().getMaxHealth());
        this.getDelayedActionTask(strings[44]).use(15L);
        this.getPlayer().teleport(getSpawnLocation());
        this.getPlayer().setFireTicks(0);
        this.hasKitInventory = false;
        // setItem runs after the teleport, so isInSpawnArea sees the new position and hands out
        // the lobby layout.
        this.setItem();
    }

    /**
     * Offline players are never in the death area. Online players are in it when strictly below
     * the Y of a map marker.
     */
    public boolean isInDeathArea() {
        if (this.isOnline() == false) return false;
        return this.getPlayer().getLocation().getY() < SkyWarsFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[47]).getY();
    }

    public boolean isInSpawnArea() {
        // Offline players, or players without a location, count as being in spawn. setItem then
        // gives the lobby layout and kill-streak rewards are skipped.
        if (this.isOnline() == false) return true;
        if (this.getPlayer().getLocation() == null) return true;
        // A player in a different world from the marker is never in spawn, whatever their height.
        if (SkyWarsFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[45]).getWorld() != this.getPlayer().getLocation().getWorld()) return false;
        // The comparison is strict. With a marker at Y 100, a player at 100.5 is in spawn and a
        // player at exactly 100 is not.
        return SkyWarsFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[46]).getY() < this.getPlayer().getLocation().getY();
    }

    public void addAirCount() {
        this.airCount += 1;
    }

    /**
     * Registers the callback that rewards milestone streaks. The milestones are 3, 5, 10, 15, then
     * every ten from 20 to 100. Any other value, such as 4 or 25, matches no case and does
     * nothing.
     */
    private void loadKillStreaks() {

        this.setOnKillStreak(killStreak -> {
            switch (killStreak) {
                case 100:
                case 90:
                case 80:
                case 70:
                case 60:
                case 50:
                case 40:
                case 30:
                case 20:
                case 15:
                case 10:
                case 5:
                case 3: {

                    // Adds the streak value as POINTS under the first registered game API's
                    // lowercase name, for every StatisticsDuration. A streak of 20 adds 20 points
                    // to each period.
                    this.getBukkitAPIPlayer().getStatistics().add((GameAPI.getApis().get(0)).getGameName().toLowerCase(), killStreak, StatisticsType.POINTS, Arrays.asList(StatisticsDuration.values()));

                    Inventory defaultInventory = this.getCurrentKit().getDefault(this);
                    // The rewards go into the saved kit layout that is loaded asynchronously. This
                    // uses the same prefix-plus-kit-name key pattern as setItem, through a
                    // different table entry.
                    this.getBukkitAPIPlayer().getSavedInventory().getAsyncInventory(strings[106] + this.getCurrentKit().getName(), defaultInventory, savedInv -> {
                        // Checked inside the callback because the player may have returned to
                        // spawn before the inventory arrives.
                        if (this.isInSpawnArea()) return;

                        InventoryUtils.addItem(this.getBukkitAPIPlayer(), XMaterial.GOLDEN_APPLE, savedInv);
                        InventoryUtils.addItem(this.getBukkitAPIPlayer(), XMaterial.ENDER_PEARL, savedInv);
                        InventoryUtils.addItem(this.getBukkitAPIPlayer(), XMaterial.COBWEB, savedInv);
                    });

                    // Broadcasts the rank name, display name and streak to the game, and only for
                    // milestone values.
                    SkyWarsFFA.getInstance().getGameApi().broadcastMessage(strings[107] + this.getBukkitAPIPlayer().getRank(false).getName() + strings[108] + this.getDisplayName() + strings[109] + killStreak + strings[110]);
                    break;
                }
            }
        });


    }

    /**
     * Starts the player's action bar and adds a consumer that picks which bar to show on each
     * update. Each update replaces the current bar with a new supplier.
     */
    public void setActionBar() {
        this.getBukkitAPIPlayer().getActionbar().start();
        this.getBukkitAPIPlayer().getActionbar().addConsumer(actionbar -> {
            // When the player has a target and the setting is enabled (it defaults to true), both
            // players' click counters start and a comparison bar for the two players is shown.
            if (this.getBukkitAPIPlayer().getTarget() != null && this.getBukkitAPIPlayer().getHandle().getSettings().getBoolean(strings[49], true)) {
                this.getBukkitAPIPlayer().getClicksCounter().start();
                BukkitAPIPlayer target = this.getBukkitAPIPlayer().getTarget();
                target.getClicksCounter().start();

                actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(strings[50]).withPrefix()
                    .setDefaultActionbar(new PlayerText()
                        .firstColor().placeholder(strings[51]).text(strings[52])
                        .secondColor().text(strings[53]).firstColor().placeholder(strings[54]).text(strings[55])
                        .secondColor().placeholder(strings[56]).text(strings[57])
                        .firstColor().placeholder(strings[58]).text(strings[59])
                        .secondColor().placeholder(strings[60]).text(strings[61])
                        .firstColor().placeholder(strings[62]).text(strings[63])
                        .secondColor().placeholder(strings[64])
                    ).placeholderProvider()
                        .placeholder(new PlayerPlaceholderCollection().addPlayerPlaceholder(strings[65], target.getHandle()))
                        .placeholder(new PlayerPlaceholderCollection().addPlayerPlaceholder(strings[66], this.getBukkitAPIPlayer().getHandle()))
                        .finish(this.getBukkitAPIPlayer().getHandle())
                    .build());

                // Returning here skips the rotation counter, so updates that show a target never
                // advance the period.
                return;
            }
            // The counter rises from 0 to 25 over 25 updates, and the 26th update resets it and
            // rotates. So each period is shown for 26 updates without a target.
            if (this.actionBarCount >= 25) {
                this.actionBarCount = 0;

                // The periods cycle DAY, MONTH, ALL. Any other StatisticsDuration value matches no
                // case and stays as it is.
                switch (this.currentActionbarDuration) {
                    case DAY:
                        this.currentActionbarDuration = StatisticsDuration.MONTH;
                        break;
                    case MONTH:
                        this.currentActionbarDuration = StatisticsDuration.ALL;
                        break;
                    case ALL:
                        this.currentActionbarDuration = StatisticsDuration.DAY;
                        break;
                }

            } else this.actionBarCount += 1;

            // Each case builds the same layout under its own text entries. The prefix placeholder
            // reads currentActionbarDuration when the bar is evaluated, not when the supplier is
            // set.
            switch (currentActionbarDuration) {
                case DAY:
                    actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(strings[76]).withoutPrefix()
                        .setDefaultActionbar(new PlayerText()
                            .placeholder(strings[77]).space().text(strings[78]).arrow().space()
                            .firstColor().placeholder(strings[79]).text(strings[80]).arrow().space()
                            .firstColor().placeholder(strings[81]).text(strings[82]).arrow().space()
                            .firstColor().placeholder(strings[83]))
                        .placeholderProvider()
                            .placeholder(new StatisticsPlaceholderCollection().addStatistics(this.getBukkitAPIPlayer().getHandle()))
                            .placeholder(strings[84], () -> this.getBukkitAPIPlayer().getHandle().getPrefix(currentActionbarDuration.getKey(), currentActionbarDuration.getValue()))
                        .finish(this.getBukkitAPIPlayer().getHandle()).build());

                    break;
                case MONTH:
                    actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(strings[67]).withoutPrefix()
                        .setDefaultActionbar(new PlayerText()
                            .placeholder(strings[68]).space().text(strings[69]).arrow().space()
                            .firstColor().placeholder(strings[70]).text(strings[71]).arrow().space()
                            .firstColor().placeholder(strings[72]).text(strings[73]).arrow().space()
                            .firstColor().placeholder(strings[74]))
                        .placeholderProvider()
                            .placeholder(new StatisticsPlaceholderCollection().addStatistics(this.getBukkitAPIPlayer().getHandle()))
                            .placeholder(strings[75], () -> this.getBukkitAPIPlayer().getHandle().getPrefix(currentActionbarDuration.getKey(), currentActionbarDuration.getValue()))
                        .finish(this.getBukkitAPIPlayer().getHandle()).build());
                    break;
                case ALL:
                    actionbar.setCurrentActionbar(() -> LanguageActionbar.builder(strings[85]).withoutPrefix()
                        .setDefaultActionbar(new PlayerText()
                            .placeholder(strings[86]).space().text(strings[87]).arrow().space()
                            .firstColor().placeholder(strings[88]).text(strings[89]).arrow().space()
                            .firstColor().placeholder(strings[90]).text(strings[91]).arrow().space()
                            .firstColor().placeholder(strings[92]))
                        .placeholderProvider()
                            .placeholder(new StatisticsPlaceholderCollection().addStatistics(this.getBukkitAPIPlayer().getHandle()))
                            .placeholder(strings[93], () -> this.getBukkitAPIPlayer().getHandle().getPrefix(currentActionbarDuration.getKey(), currentActionbarDuration.getValue()))
                            .finish(this.getBukkitAPIPlayer().getHandle()).build());
                    break;
            }
        });
    }

    /**
     * Builds an animated scoreboard whose lines are numbered 13 down to 1. Empty spacer lines sit
     * at 13, 10, 7, 4 and 1, and each block beneath a spacer is a fixed header followed by a value
     * line.
     */
    public void setScoreboard() {
        AnimatedScoreboard scoreboard = new AnimatedScoreboard(this.getBukkitAPIPlayer());

        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard());
        scoreboard.setPermanentTitle(strings[0]);
        scoreboard.setSplitter(strings[1]);
        scoreboard.setAnimatedTitle(strings[2]);
        scoreboard.setPlaceholders();

        scoreboard.setEmptyTeam(13);
        scoreboard.updateTeam(strings[3], strings[4], strings[5], 12, true);
        // The supplier reads getCurrentKit on each rebuild, so a kit change shows up without
        // rebuilding the board.
        scoreboard.updateTeam(strings[6],
            () -> LanguageScoreboardLine.builder(strings[103])
                .withValuePrefix().setSuffix(new PlayerText().secondColor().placeholder(strings[104]))
                .placeholderProvider().placeholder(strings[105], () -> this.getCurrentKit().getName())
                .finish(this.getBukkitAPIPlayer().getHandle())
                .build(), 11);

        scoreboard.setEmptyTeam(10);
        scoreboard.updateTeam(strings[7], strings[8], strings[9], 9, true);
        scoreboard.updateTeam(strings[10],
            () -> LanguageScoreboardLine.builder(strings[99])
                .withValuePrefix().setSuffix(new PlayerText().secondColor().placeholder(strings[100]))
                .placeholderProvider().placeholder(strings[101], () -> {
                    // Shows the current streak and the best streak joined by a separator. It shows
                    // only the current streak when the two are equal or the best is 0. A streak of
                    // 3 with a best of 7 shows both values, while 7 and 7 shows just 7.
                    int killStreak = this.getKillStreak();
                    // The best streak is the ALL-time KILL_STREAK statistic for this game, cast
                    // down to int.
                    int bestStreak = (int) this.getStatistics().get(SkyWarsFFA.getInstance().getGameApi().getGameName().toLowerCase(), StatisticsType.KILL_STREAK, StatisticsDuration.ALL);

                    String text = this.getKillStreak() + strings[102] + bestStreak;
                    if (killStreak == bestStreak) text = killStreak + "";
                    if (bestStreak == 0) text = killStreak + "";
                    return text;
                })
                    .finish(this.getBukkitAPIPlayer().getHandle())
                    .build(), 8);

        scoreboard.setEmptyTeam(7);
        scoreboard.updateTeam(strings[11], strings[12], strings[13], 6, true);
        scoreboard.updateTeam(strings[14],
            () -> LanguageScoreboardLine.builder(strings[96])
                .withValuePrefix().setSuffix(new PlayerText().secondColor().placeholder(strings[97]))
                .placeholderProvider().placeholder(strings[98], () -> this.getBukkitAPIPlayer().getLevel().getState())
                .finish(this.getBukkitAPIPlayer().getHandle())
                .build(), 5);

        scoreboard.setEmptyTeam(4);
        scoreboard.updateTeam(strings[15], strings[16], strings[17], 3, true);
        // The last value line at 2 has no placeholder provider, so its suffix placeholder is built
        // without a supplied value.
        scoreboard.updateTeam(strings[18],
            () -> LanguageScoreboardLine.builder(strings[94])
                .withValuePrefix().setSuffix(new PlayerText().secondColor().placeholder(strings[95]))
                .build(), 2);

        scoreboard.setEmptyTeam(1);
        // The animation starts only after every line is defined.
        scoreboard.startAnimation();
    }

    /**
     * Written out by hand alongside the Lombok setter, with the same effect.
     */
    public void setHasKitInventory(boolean hasKit) {
        this.hasKitInventory = hasKit;
    }

    /**
     * Fills all 111 slots, each through one of three decoders. A slot whose decoder throws holds
     * null, and readers of that slot then get null.
     */
    private static void loadStrings() {
        strings = new String[111];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptWithDigestKey("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptXor("", "");
        strings[7] = decryptWithDigestKey("", "");
        strings[8] = decryptXor("", "");
        strings[9] = decryptWithDigestKey("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptWithDigestKey("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptWithDigestKey("", "");
        strings[20] = decryptXor("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptWithDigestKey("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptXor("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decryptXor("", "");
        strings[28] = decryptWithDigestKey("", "");
        strings[29] = decryptWithDigestKey("", "");
        strings[30] = decryptDes("", "");
        strings[31] = decryptWithDigestKey("", "");
        strings[32] = decryptXor("", "");
        strings[33] = decryptWithDigestKey("", "");
        strings[34] = decryptWithDigestKey("", "");
        strings[35] = decryptDes("", "");
        strings[36] = decryptXor("", "");
        strings[37] = decryptXor("", "");
        strings[38] = decryptWithDigestKey("", "");
        strings[39] = decryptWithDigestKey("", "");
        strings[40] = decryptWithDigestKey("", "");
        strings[41] = decryptWithDigestKey("", "");
        strings[42] = decryptXor("", "");
        strings[43] = decryptDes("", "");
        strings[44] = decryptXor("", "");
        strings[45] = decryptWithDigestKey("", "");
        strings[46] = decryptXor("", "");
        strings[47] = decryptDes("", "");
        strings[48] = decryptXor("", "");
        strings[49] = decryptDes("", "");
        strings[50] = decryptXor("", "");
        strings[51] = decryptXor("", "");
        strings[52] = decryptXor("", "");
        strings[53] = decryptDes("", "");
        strings[54] = decryptXor("", "");
        strings[55] = decryptWithDigestKey("", "");
        strings[56] = decryptXor("", "");
        strings[57] = decryptDes("", "");
        strings[58] = decryptDes("", "");
        strings[59] = decryptDes("", "");
        strings[60] = decryptXor("", "");
        strings[61] = decryptXor("", "");
        strings[62] = decryptDes("", "");
        strings[63] = decryptDes("", "");
        strings[64] = decryptDes("", "");
        strings[65] = decryptDes("", "");
        strings[66] = decryptWithDigestKey("", "");
        strings[67] = decryptDes("", "");
        strings[68] = decryptDes("", "");
        strings[69] = decryptDes("", "");
        strings[70] = decryptXor("", "");
        strings[71] = decryptWithDigestKey("", "");
        strings[72] = decryptDes("", "");
        strings[73] = decryptXor("", "");
        strings[74] = decryptWithDigestKey("", "");
        strings[75] = decryptDes("", "");
        strings[76] = decryptXor("", "");
        strings[77] = decryptWithDigestKey("", "");
        strings[78] = decryptDes("", "");
        strings[79] = decryptWithDigestKey("", "");
        strings[80] = decryptXor("", "");
        strings[81] = decryptXor("", "");
        strings[82] = decryptWithDigestKey("", "");
        strings[83] = decryptDes("", "");
        strings[84] = decryptXor("", "");
        strings[85] = decryptDes("", "");
        strings[86] = decryptWithDigestKey("", "");
        strings[87] = decryptDes("", "");
        strings[88] = decryptWithDigestKey("", "");
        strings[89] = decryptDes("", "");
        strings[90] = decryptXor("", "");
        strings[91] = decryptDes("", "");
        strings[92] = decryptXor("", "");
        strings[93] = decryptXor("", "");
        strings[94] = decryptXor("", "");
        strings[95] = decryptXor("", "");
        strings[96] = decryptXor("", "");
        strings[97] = decryptXor("", "");
        strings[98] = decryptWithDigestKey("", "");
        strings[99] = decryptDes("", "");
        strings[100] = decryptWithDigestKey("", "");
        strings[101] = decryptWithDigestKey("", "");
        strings[102] = decryptDes("", "");
        strings[103] = decryptDes("", "");
        strings[104] = decryptWithDigestKey("", "");
        strings[105] = decryptXor("", "");
        strings[106] = decryptDes("", "");
        strings[107] = decryptDes("", "");
        strings[108] = decryptWithDigestKey("", "");
        strings[109] = decryptDes("", "");
        strings[110] = decryptWithDigestKey("", "");
    }

    /**
     * Base64-decodes the value into UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length. With a three-character key, the fourth character
     * uses the first key character again.
     */
    private static String decryptXor(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : value.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key string and keeps the first 8 bytes, the key length DES needs, then decrypts
     * the Base64-decoded value with the provider's default DES mode and padding. Any exception is
     * printed and yields null.
     */
    private static String decryptDes(String value, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the full digest of the key string as the key, with no truncation, and decodes the same
     * Base64 input. As with decryptDes, failures print a stack trace and return null.
     */
    private static String decryptWithDigestKey(String value, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
