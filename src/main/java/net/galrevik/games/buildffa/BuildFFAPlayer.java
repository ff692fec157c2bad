/*
 * Holds one BuildFFA player's state and drives what that player sees and carries: the selected
 * kit, shop block and gadget, a four-section scoreboard, a rotating action bar, and the inventory
 * handed out in the spawn area or the arena. The kit, block and gadget are cached in fields, read
 * lazily from per-player server settings and written back by their setters. teleportSpawn heals
 * and moves the player and then calls setItem, which uses isInSpawnArea to choose between a lobby
 * hotbar and a kit layout loaded asynchronously. The constructor registers a kill-streak handler
 * that awards points and adds items at fixed streak counts. All text keys and labels come from a
 * static table that loadStrings fills once, when the class loads.
 */
package net.galrevik.games.buildffa;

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
import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.buildffa.kit.Kit;
import net.galrevik.games.buildffa.shop.blocks.ShopBlock;
import net.galrevik.games.buildffa.shop.gadget.Gadget;
import net.galrevik.games.buildffa.shop.gadget.impl.NoGadget;
import net.galrevik.games.buildffa.shop.gadget.impl.SaveGadget;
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
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Each instance wraps one player UUID, which is handed to AbstractGamePlayer. The Bukkit player,
 * statistics, settings and the kill-streak hook are all reached through that base class.
 */
public class BuildFFAPlayer extends AbstractGamePlayer {

    // Encoded texts, decoded once when the class is loaded
    private static String[] strings;
    private static int currentWatch;

    static {
        // The static initializer runs before any instance exists, so every method that indexes
        // strings finds the table already filled.
        loadStrings();
        currentWatch = 0;
    }

    /**
     * A null in any of these three fields means "not loaded yet". The matching getter fills it
     * from server settings, and removeCache sets all three back to null.
     */
    private Kit currentKit;
    private ShopBlock currentBlock;
    private Gadget currentGadget;

    /**
     * Becomes true when setItem gives out a kit outside the spawn area. It becomes false when the
     * lobby items are given or the player is teleported to spawn.
     */
    @Getter
    @Setter
    private boolean hasKitInventory;

    /**
     * Selects the statistics period that the idle action bar shows. setActionBar cycles it DAY,
     * MONTH, ALL and back to DAY.
     */
    @Getter
    private StatisticsDuration currentActionbarDuration;

    /**
     * Counts idle action-bar updates since the last period switch. Combat-bar updates neither
     * raise nor reset it.
     */
    @Getter
    @Setter
    private int actionBarCount;

    /**
     * Starts false. Within this class only its Lombok accessors touch it.
     */
    @Getter
    @Setter
    private boolean deathFixed;

    public BuildFFAPlayer(UUID onlinePlayer) {
        super(onlinePlayer);
        this.deathFixed = false;
        this.actionBarCount = 0;

        this.hasKitInventory = false;

        // The handler is registered in the constructor, so streak milestones are handled for the
        // whole life of the instance.
        this.loadKillStreaks();
        this.currentActionbarDuration = StatisticsDuration.DAY;
        this.actionBarCount = 0;
    }

    public void setCurrentKit(Kit kit) {
        currentKit = kit;
        // The kit must be non-null, because its name is read here. Storing the name in server
        // settings lets getCurrentKit restore the choice after removeCache or in a new instance.
        getBukkitAPIPlayer().getHandle().getServerSettings(strings[34]).update(strings[35], kit.getName());
    }

    public Kit getCurrentKit() {
        if(currentKit == null) {
            // The stored name is looked up, with the default kit's name used when none is stored,
            // and Kit.getKit resolves it. The result stays cached until removeCache or
            // setCurrentKit.
            currentKit = Kit.getKit(getBukkitAPIPlayer().getHandle().getServerSettings(strings[30]).getString(strings[31], Kit.getDefault().getName()));
        }
        return currentKit;
    }

    public Gadget getCurrentGadget() {
        if(currentGadget == null) {
            // Works the same way as the kit lookup: the stored gadget name, or else the default
            // gadget's name, is resolved once and then cached.
            currentGadget = Gadget.getGadget(getBukkitAPIPlayer().getHandle().getServerSettings(strings[28]).getString(strings[29], Gadget.getDefault().getName()));
        }
        return currentGadget;
    }

    public void setCurrentGadget(Gadget gadget) {
        currentGadget = gadget;
        // Persists the gadget name so the lazy getter can reload it. The gadget must be non-null.
        getBukkitAPIPlayer().getHandle().getServerSettings(strings[36]).update(strings[37], gadget.getName());
    }

    public void setCurrentBlock(ShopBlock block) {
        currentBlock = block;
        // Persists the block name under its own settings section and key. getCurrentBlock reads
        // that value back.
        getBukkitAPIPlayer().getHandle().getServerSettings(strings[38]).update(strings[39], block.getName());
    }

    public ShopBlock getCurrentBlock() {
        if(currentBlock == null) {
            // Resolves the stored block name, or the default block's name, through
            // ShopBlock.getBlock and caches the result.
            currentBlock = ShopBlock.getBlock(getBukkitAPIPlayer().getHandle().getServerSettings(strings[32]).getString(strings[33], ShopBlock.getDefault().getName()));
        }
        return currentBlock;
    }

    public void setCurrentActionbarDuration(StatisticsDuration duration) {
        this.currentActionbarDuration = duration;
    }

    /**
     * Only the in-memory copies are dropped. The names written by the setters stay in server
     * settings, so the next getter call reloads the same choices.
     */
    public void removeCache() {
        currentGadget = null;
        currentKit = null;
        currentBlock = null;
    }

    public void openShop() {
        // Builds a top-level menu with two entries, one for the block shop and one for the gadget
        // shop, and shows it to this player.
        AbstractSelector selector = AbstractSelector.create(getBukkitAPIPlayer());

        selector.setName(strings[41]);
        selector.setDescription(strings[42]);
        selector.setMainItemStack(XMaterial.PAPER.parseItem());

        // getNextSlot is called for each module, so the two entries land in consecutive free slots
        // in the order they are created.
        AbstractModule kitShop = selector.createModule(strings[43], strings[44], XMaterial.SANDSTONE.parseItem(), selector.getNextSlot());
        kitShop.setOnInteract(() -> {
            // The menu is destroyed before the sub-shop opens, so the player never has both menus
            // open at once.
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);
            ShopBlock.openShop(this);
        });

        AbstractModule gadgetShop = selector.createModule(strings[45], strings[46], XMaterial.FIREWORK_STAR.parseItem(), selector.getNextSlot());
        gadgetShop.setOnInteract(() -> {
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);
            Gadget.openShop(this);
        });

        selector.spawn();
    }

    /**
     * Builds a 13-line scoreboard from the top (13) down to the bottom (1). Empty spacer lines sit
     * at 13, 10, 7, 4 and 1. Each section has a fixed header line (12, 9, 6, 3) followed by a
     * value line (11, 8, 5, 2). The value lines are passed as suppliers, so the kit, streak and
     * level are read when a line is built, not when this method runs.
     */
    public void setScoreboard() {

        AnimatedScoreboard scoreboard = new AnimatedScoreboard(getBukkitAPIPlayer());

        // The default scoreboard has to be set before the title, splitter and teams, because
        // everything after this call configures it.
        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard());

        scoreboard.setPermanentTitle(strings[0]);
        scoreboard.setSplitter(strings[1]);
        scoreboard.setAnimatedTitle(strings[2]);
        scoreboard.setPlaceholders();

        scoreboard.setEmptyTeam(13);
        scoreboard.updateTeam(strings[3], strings[4], strings[5], 12, true);
        // The value line reads getCurrentKit() at build time, so a kit change made later through
        // setCurrentKit shows up the next time the line is built.
        scoreboard.updateTeam(strings[6], () -> LanguageScoreboardLine.builder(strings[109]).withValuePrefix()
                .setSuffix(new PlayerText().secondColor().placeholder(strings[110])).placeholderProvider()
                .placeholder(strings[111], () -> getCurrentKit().getName()).finish(getBukkitAPIPlayer().getHandle()).build(), 11);

        scoreboard.setEmptyTeam(10);
        scoreboard.updateTeam(strings[7], strings[8], strings[9], 9, true);
        scoreboard.updateTeam(strings[10], () -> LanguageScoreboardLine.builder(strings[105]).withValuePrefix()
                .setSuffix(new PlayerText().secondColor().placeholder(strings[106])).placeholderProvider()
                .placeholder(strings[107], () -> {
                    // Shows the current streak together with the all-time best streak. For
                    // example, streak 4 with best 10 gives "4", the separator text, then "10".
                    // Streak 10 with best 10 gives just "10". If no best streak is recorded (0),
                    // only the current streak is shown.
                    int killStreak = getKillStreak();
                    // The statistic is cast and unboxed, so the stored all-time kill-streak value
                    // has to be an Integer.
                    int win = (Integer) getStatistics().get(BuildFFA.getInstance().getGameApi().getGameName().toLowerCase(), StatisticsType.KILL_STREAK, StatisticsDuration.ALL);
                    String killStreakTeam         = getKillStreak() + strings[108] + win;
                    if ((killStreak == win)) {
                        killStreakTeam = killStreak + "";
                    }
                    if(win == 0) {
                        killStreakTeam = killStreak + "";
                    }
                    return killStreakTeam;
                }).finish(getBukkitAPIPlayer().getHandle()).build(), 8);

        scoreboard.setEmptyTeam(7);
        scoreboard.updateTeam(strings[11], strings[12], strings[13], 6, true);
        // The level state comes from the API player wrapper and is read each time the line is
        // built.
        scoreboard.updateTeam(strings[14], () -> LanguageScoreboardLine.builder(strings[102]).withValuePrefix()
                .setSuffix(new PlayerText().secondColor().placeholder(strings[103])).placeholderProvider()
                .placeholder(strings[104], () -> getBukkitAPIPlayer().getLevel().getState()).finish(getBukkitAPIPlayer().getHandle()).build(), 5);

        scoreboard.setEmptyTeam(4);
        scoreboard.updateTeam(strings[15], strings[16], strings[17], 3, true);
        // This is the only value line with no placeholder provider. It is built from the key and
        // the suffix alone.
        scoreboard.updateTeam(strings[18], () -> LanguageScoreboardLine.builder(strings[100]).withValuePrefix()
                .setSuffix(new PlayerText().secondColor().placeholder(strings[101])).build(), 2);
        scoreboard.setEmptyTeam(1);

        // The animation starts only after all 13 lines are set, so the first animated frame
        // already has the full layout.
        scoreboard.startAnimation();
    }

    /**
     * Starts the action bar and adds a consumer that runs on every action-bar update. While the
     * player has a target and the related setting is on, the bar shows a view of both players.
     * Otherwise it rotates through statistics periods.
     */
    public void setActionBar() {
        getBukkitAPIPlayer().getActionbar().start();
        getBukkitAPIPlayer().getActionbar().addConsumer((actionbarData) -> {
            // The setting defaults to true, so a player who has never changed it sees the combat
            // bar whenever a target exists.
            if(getBukkitAPIPlayer().getTarget() != null && getBukkitAPIPlayer().getHandle().getSettings().getBoolean(strings[51], true)) {
                // The clicks counters of both the player and the target are started before the
                // two-player bar is set. The target is read once per update and captured by the
                // supplier below.
                getBukkitAPIPlayer().getClicksCounter().start();
                BukkitAPIPlayer target = getBukkitAPIPlayer().getTarget();
                target.getClicksCounter().start();

                actionbarData.setCurrentActionbar(() -> {
                    return LanguageActionbar.builder(strings[52]).withPrefix()
                            .setDefaultActionbar(new PlayerText().firstColor().placeholder(strings[53])
                                    .text(strings[54]).secondColor().text(strings[55])
                                    .firstColor().placeholder(strings[56]).text(strings[57])
                                    .secondColor().placeholder(strings[58]).text(strings[59])
                                    .firstColor().placeholder(strings[60]).text(strings[61])
                                    .secondColor().placeholder(strings[62]).text(strings[63])
                                    .firstColor().placeholder(strings[64]).text(strings[65])
                                    .secondColor().placeholder(strings[66])
                            )
                            .placeholderProvider().placeholder(new PlayerPlaceholderCollection().addPlayerPlaceholder(strings[67], target.getHandle()))
                            .placeholder(new PlayerPlaceholderCollection().addPlayerPlaceholder(strings[68], getBukkitAPIPlayer().getHandle()))
                            .finish(getBukkitAPIPlayer().getHandle()).build();
                });
            } else {
                // Move on to the next statistics period after a number of updates
                if(actionBarCount >= 25) {
                    // Counting from 0, the first 25 idle updates raise the count to 25, and the
                    // 26th resets it and switches the period. A new period therefore appears on
                    // every 26th idle update.
                    actionBarCount = 0;
                    switch (currentActionbarDuration) {
                        case DAY: currentActionbarDuration = StatisticsDuration.MONTH; break;
                        case MONTH: currentActionbarDuration = StatisticsDuration.ALL; break;
                        case ALL: currentActionbarDuration = StatisticsDuration.DAY; break;
                    }
                } else {
                    actionBarCount++;
                }
                // This switch runs after the possible rotation, so a newly selected period is
                // shown in the same update that selected it.
                switch (currentActionbarDuration) {
                    case DAY: {
                        // All three period cases build the same layout from different text keys.
                        // The prefix placeholder reads currentActionbarDuration's key and value
                        // whenever the bar is built.
                        actionbarData.setCurrentActionbar(() -> LanguageActionbar.builder(strings[78]).withoutPrefix()
                                .setDefaultActionbar(new PlayerText().placeholder(strings[79]).space()
                                        .text(strings[80]).arrow().space().firstColor().placeholder(strings[81])
                                        .text(strings[82]).arrow().space()
                                        .firstColor().placeholder(strings[83]).text(strings[84]).arrow()
                                        .space().firstColor().placeholder(strings[85])
                                )
                                .placeholderProvider()
                                .placeholder(new StatisticsPlaceholderCollection().addStatistics(getBukkitAPIPlayer().getHandle()))
                                .placeholder(strings[86], () -> getBukkitAPIPlayer().getHandle().getPrefix(currentActionbarDuration.getKey(), currentActionbarDuration.getValue()))
                                .finish(getBukkitAPIPlayer().getHandle()).build());
                    } break;
                    case ALL: {
                        actionbarData.setCurrentActionbar(() -> LanguageActionbar.builder(strings[87]).withoutPrefix()
                                .setDefaultActionbar(new PlayerText().placeholder(strings[88]).space()
                                        .text(strings[89]).arrow().space().firstColor().placeholder(strings[90])
                                        .text(strings[91]).arrow().space()
                                        .firstColor().placeholder(strings[92]).text(strings[93]).arrow()
                                        .space().firstColor().placeholder(strings[94])
                                )
                                .placeholderProvider()
                                .placeholder(new StatisticsPlaceholderCollection().addStatistics(getBukkitAPIPlayer().getHandle()))
                                .placeholder(strings[95], () -> getBukkitAPIPlayer().getHandle().getPrefix(currentActionbarDuration.getKey(), currentActionbarDuration.getValue()))
                                .finish(getBukkitAPIPlayer().getHandle()).build());
                    } break;
                    case MONTH: {
                        actionbarData.setCurrentActionbar(() -> LanguageActionbar.builder(strings[69]).withoutPrefix()
                                .setDefaultActionbar(new PlayerText().placeholder(strings[70]).space()
                                        .text(strings[71]).arrow().space().firstColor().placeholder(strings[72])
                                        .text(strings[73]).arrow().space()
                                        .firstColor().placeholder(strings[74]).text(strings[75]).arrow()
                                        .space().firstColor().placeholder(strings[76])
                                )
                                .placeholderProvider()
                                .placeholder(new StatisticsPlaceholderCollection().addStatistics(getBukkitAPIPlayer().getHandle()))
                                .placeholder(strings[77], () -> getBukkitAPIPlayer().getHandle().getPrefix(currentActionbarDuration.getKey(), currentActionbarDuration.getValue()))
                                .finish(getBukkitAPIPlayer().getHandle()).build());
                    } break;
                }
            }
        });
    }

    /**
     * Players on the spectator team are left untouched. For everyone else the inventory, armor and
     * any open selector are cleared first, so no earlier items carry over. The player's position
     * then decides between the lobby hotbar and the kit.
     */
    public void setItem() {
        if(getBukkitAPIPlayer().isTeamSpectator())
            return;
        getPlayer().getInventory().clear();
        getPlayer().getInventory().setArmorContents(null);
        if(getBukkitAPIPlayer().getSelector() != null) {
            // An open menu would outlive the inventory swap, so it is closed with the CUSTOM
            // reason before new items are given.
            getBukkitAPIPlayer().getSelector().destroy(true, SelectorDestroyEvent.DestroyReason.CUSTOM);
        }
        if(isInSpawnArea()) {
            // In the spawn area the player is put in adventure mode and gets four named menu items
            // in hotbar slots 1, 3, 5 and 7. The shield is removed here; the kit branch gives it
            // back.
            getPlayer().setGameMode(GameMode.ADVENTURE);
            getPlayer().getInventory().setItem(1, new ItemBuilder(XMaterial.IRON_SWORD)
                    .setUnbreakable()
                    .setName(getBukkitAPIPlayer().getItemPrefix()+strings[19])
                    .build(strings[20]));
            getPlayer().getInventory().setItem(5, new ItemBuilder(XMaterial.CHEST)
                    .setName(getBukkitAPIPlayer().getItemPrefix()+strings[21])
                    .build(strings[22]));
            getPlayer().getInventory().setItem(3, new ItemBuilder(XMaterial.PAPER)
                    .setName(getBukkitAPIPlayer().getItemPrefix()+strings[23])
                    .build(strings[24]));
            getPlayer().getInventory().setItem(7, new ItemBuilder(XMaterial.GOLDEN_HELMET)
                    .setName(getBukkitAPIPlayer().getItemPrefix()+strings[25])
                    .build(strings[26]));
            getBukkitAPIPlayer().removeShield();
            this.hasKitInventory = false;
        } else {
            getPlayer().setGameMode(GameMode.SURVIVAL);
            // The kit layout is loaded asynchronously under the key prefix plus the kit name, so
            // each kit keeps its own layout. The kit's default inventory is passed along with it.
            // The callback may run after this method has already returned.
            getBukkitAPIPlayer().getSavedInventory().getAsyncInventory(strings[27] + getCurrentKit().getName(), getCurrentKit().getDefault(this), (inventory) -> {
                // The loop rewrites the loaded layout in place. Slots with the default gadget's
                // material get the chosen gadget, and slots with the default block's material get
                // the chosen block.
                Gadget defaultGadget = Gadget.getDefault();
                for(int i = 0; i < inventory.getSize(); i++) {
                    ItemStack itemStack = inventory.getItem(i);
                    if(itemStack == null)
                        continue;
                    XMaterial material = XMaterial.matchXMaterial(itemStack.getType());
                    if(material == defaultGadget.getMaterial()) {
                        // When NoGadget is selected, the gadget item is removed instead of being
                        // replaced.
                        if(getCurrentGadget() instanceof NoGadget) inventory.remove(itemStack);
                        else inventory.setItem(i, getCurrentGadget().getItemStack(this));
                    } else if(material != XMaterial.GOLDEN_APPLE && material != XMaterial.ENDER_PEARL) {
                        if(material == ShopBlock.getDefault().getMaterial()) {
                            inventory.setItem(i, getCurrentBlock().getItemStack(this));
                        }
                    } else {
                        // Golden apples and ender pearls are taken out of the kit
                        inventory.setItem(i, XMaterial.AIR.parseItem());
                    }
                }
                // The edited layout is copied onto the player only after every slot has been
                // processed. The fixed unbreakable armor (helmet protection 2, all other pieces 1)
                // is then set regardless of the kit.
                getPlayer().getInventory().setContents(inventory.getContents());
                getPlayer().getInventory().setHelmet(new ItemBuilder(XMaterial.LEATHER_HELMET).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 2).setUnbreakable().build(strings[96]));
                getPlayer().getInventory().setChestplate(new ItemBuilder(XMaterial.CHAINMAIL_CHESTPLATE).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 1).setUnbreakable().build(strings[97]));
                getPlayer().getInventory().setLeggings(new ItemBuilder(XMaterial.LEATHER_LEGGINGS).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 1).setUnbreakable().build(strings[98]));
                getPlayer().getInventory().setBoots(new ItemBuilder(XMaterial.LEATHER_BOOTS).addEnchantment(Enchantment.PROTECTION_ENVIRONMENTAL, 1).setUnbreakable().build(strings[99]));
                getBukkitAPIPlayer().giveShield();
            });
            // Set right away, before the asynchronous callback has necessarily filled the
            // inventory.
            this.hasKitInventory = true;
        }
    }

    public void teleportSpawn() {
        // The player is healed to full health before the teleport, so they arrive at spawn at full
        // health.
        getPlayer().setHealth(getPlayer().getMaxHealth());
        // Uses the delayed action task with a value of 15 on every return to spawn.
        getDelayedActionTask(strings[40]).use(15L);
        // The teleport happens before setItem, so isInSpawnArea sees the new position and setItem
        // gives the lobby items.
        getPlayer().teleport(getSpawnLocation());
        hasKitInventory = false;
        setItem();
    }

    /**
     * The handler receives the current streak count and acts only on the listed counts: 3, 5, then
     * every 10 from 10 to 100, plus 15. For example, streak 10 adds 10 points to every
     * StatisticsDuration value, refills items and broadcasts the milestone. A streak of 4 does
     * nothing.
     */
    private void loadKillStreaks() {
        this.setOnKillStreak((killStreak) -> {
            switch (killStreak) {
                case 3:
                case 5:
                case 10:
                case 15:
                case 20:
                case 30:
                case 40:
                case 50:
                case 60:
                case 70:
                case 80:
                case 90:
                case 100:
                    // Points equal to the streak count are added under the game name of the first
                    // registered game API, in lower case.
                    getBukkitAPIPlayer().getStatistics().add((GameAPI.getApis().get(0)).getGameName().toLowerCase(), killStreak.intValue(), StatisticsType.POINTS, Arrays.asList(StatisticsDuration.values()));
                    Inventory inv = getCurrentKit().getDefault(this);
                    // Loads the same per-kit layout that setItem uses, so the bonus items can be
                    // placed according to the kit. Each addItem call gets that layout along with
                    // the material.
                    getBukkitAPIPlayer().getSavedInventory().getAsyncInventory(strings[112] + getCurrentKit().getName(), inv, (inventory) -> {
                        // The spawn check runs inside the callback, so it reflects where the
                        // player is when the asynchronous load finishes, not when the streak was
                        // reached.
                        if(isInSpawnArea()) return;
                        InventoryUtils.addItem(getBukkitAPIPlayer(), XMaterial.GOLDEN_APPLE, inventory);
                        InventoryUtils.addItem(getBukkitAPIPlayer(), XMaterial.ENDER_PEARL, inventory);
                        InventoryUtils.addItem(getBukkitAPIPlayer(), XMaterial.COBWEB, inventory);
                        // The blaze rod is added only when the selected gadget is a SaveGadget.
                        if(getCurrentGadget() instanceof SaveGadget) InventoryUtils.addItem(getBukkitAPIPlayer(), XMaterial.BLAZE_ROD, inventory);
                    });
                    // The broadcast message joins the rank name, display name and streak count
                    // between fixed text pieces.
                    BuildFFA.getInstance().getGameApi().broadcastMessage(strings[113] + getBukkitAPIPlayer().getRank(false).getName() + strings[114] + getDisplayName() + strings[115] + killStreak + strings[116]);
                    break;
            }
        });
    }

    /**
     * A player who is offline or has no location counts as being in the spawn area. A player in a
     * different world from the map marker does not. Otherwise the player is in spawn only when
     * strictly above the second marker's Y. For example, with the marker at Y 80, a player at Y 85
     * is in spawn and a player at Y 80 is not.
     */
    public boolean isInSpawnArea() {
        if(!isOnline()) return true;
        if(getPlayer().getLocation() == null) return true;
        if(BuildFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[47]).getWorld() != getPlayer().getLocation().getWorld()) return false;
        if(BuildFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[48]).getY() < getPlayer().getLocation().getY()) return true;
        return false;
    }

    public boolean isInDeathArea() {
        if(!isOnline()) return false;
        // A player counts as being in the death area only when strictly below the marker's Y. An
        // offline player never does.
        if(getPlayer().getLocation().getY() < BuildFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[49]).getY()) return true;
        return false;
    }

    public static Location getSpawnLocation() {
        // Static and re-read on every call, so the result follows whichever map BuildFFA reports
        // as current.
        return BuildFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[50]);
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, and XORs each character with the key character
     * at the same position modulo the key length. For example, with a three-character key, the
     * character at index 4 uses keyChars[1]. The counter n always equals i.
     */
    private static String decodeXor(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = 0;
        final char[] charArray = encoded.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            sb.append((char)(charArray[i] ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    private static String decodeCipher(final String s, final String s2) {
        try {
            // The second argument is hashed, and the digest bytes become the key for decrypting
            // the Base64-decoded input. The plaintext is read as UTF-8.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decodeDes(final String s, final String s2) {
        try {
            // Only the first 8 bytes of the digest are kept, which is the key length DES takes.
            // Any other failure is handled as in decodeCipher, by returning null.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void loadStrings() {
        // The table has 117 slots, for indices 0 through 116, and every index used elsewhere in
        // the class is assigned below. Each slot is filled by exactly one of the three decoders.
        strings = new String[117];
        strings[0] = decodeXor("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decodeDes("", "");
        strings[4] = decodeCipher("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeDes("", "");
        strings[7] = decodeXor("", "");
        strings[8] = decodeCipher("", "");
        strings[9] = decodeCipher("", "");
        strings[10] = decodeCipher("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeCipher("", "");
        strings[13] = decodeCipher("", "");
        strings[14] = decodeDes("", "");
        strings[15] = decodeDes("", "");
        strings[16] = decodeXor("", "");
        strings[17] = decodeCipher("", "");
        strings[18] = decodeDes("", "");
        strings[19] = decodeDes("", "");
        strings[20] = decodeCipher("", "");
        strings[21] = decodeDes("", "");
        strings[22] = decodeXor("", "");
        strings[23] = decodeDes("", "");
        strings[24] = decodeDes("", "");
        strings[25] = decodeDes("", "");
        strings[26] = decodeDes("", "");
        strings[27] = decodeCipher("", "");
        strings[28] = decodeXor("", "");
        strings[29] = decodeXor("", "");
        strings[30] = decodeXor("", "");
        strings[31] = decodeDes("", "");
        strings[32] = decodeCipher("", "");
        strings[33] = decodeCipher("", "");
        strings[34] = decodeDes("", "");
        strings[35] = decodeDes("", "");
        strings[36] = decodeCipher("", "");
        strings[37] = decodeCipher("", "");
        strings[38] = decodeXor("", "");
        strings[39] = decodeDes("", "");
        strings[40] = decodeCipher("", "");
        strings[41] = decodeDes("", "");
        strings[42] = decodeCipher("", "");
        strings[43] = decodeXor("", "");
        strings[44] = decodeCipher("", "");
        strings[45] = decodeCipher("", "");
        strings[46] = decodeDes("", "");
        strings[47] = decodeXor("", "");
        strings[48] = decodeDes("", "");
        strings[49] = decodeCipher("", "");
        strings[50] = decodeDes("", "");
        strings[51] = decodeDes("", "");
        strings[52] = decodeCipher("", "");
        strings[53] = decodeCipher("", "");
        strings[54] = decodeDes("", "");
        strings[55] = decodeDes("", "");
        strings[56] = decodeDes("", "");
        strings[57] = decodeXor("", "");
        strings[58] = decodeXor("", "");
        strings[59] = decodeDes("", "");
        strings[60] = decodeXor("", "");
        strings[61] = decodeXor("", "");
        strings[62] = decodeXor("", "");
        strings[63] = decodeCipher("", "");
        strings[64] = decodeDes("", "");
        strings[65] = decodeXor("", "");
        strings[66] = decodeCipher("", "");
        strings[67] = decodeXor("", "");
        strings[68] = decodeDes("", "");
        strings[69] = decodeXor("", "");
        strings[70] = decodeDes("", "");
        strings[71] = decodeDes("", "");
        strings[72] = decodeCipher("", "");
        strings[73] = decodeDes("", "");
        strings[74] = decodeXor("", "");
        strings[75] = decodeCipher("", "");
        strings[76] = decodeCipher("", "");
        strings[77] = decodeXor("", "");
        strings[78] = decodeCipher("", "");
        strings[79] = decodeXor("", "");
        strings[80] = decodeDes("", "");
        strings[81] = decodeCipher("", "");
        strings[82] = decodeCipher("", "");
        strings[83] = decodeCipher("", "");
        strings[84] = decodeXor("", "");
        strings[85] = decodeDes("", "");
        strings[86] = decodeDes("", "");
        strings[87] = decodeXor("", "");
        strings[88] = decodeCipher("", "");
        strings[89] = decodeXor("", "");
        strings[90] = decodeXor("", "");
        strings[91] = decodeDes("", "");
        strings[92] = decodeCipher("", "");
        strings[93] = decodeDes("", "");
        strings[94] = decodeCipher("", "");
        strings[95] = decodeCipher("", "");
        strings[96] = decodeCipher("", "");
        strings[97] = decodeDes("", "");
        strings[98] = decodeXor("", "");
        strings[99] = decodeDes("", "");
        strings[100] = decodeXor("", "");
        strings[101] = decodeDes("", "");
        strings[102] = decodeDes("", "");
        strings[103] = decodeXor("", "");
        strings[104] = decodeDes("", "");
        strings[105] = decodeCipher("", "");
        strings[106] = decodeCipher("", "");
        strings[107] = decodeXor("", "");
        strings[108] = decodeCipher("", "");
        strings[109] = decodeXor("", "");
        strings[110] = decodeXor("", "");
        strings[111] = decodeCipher("", "");
        strings[112] = decodeDes("", "");
        strings[113] = decodeDes("", "");
        strings[114] = decodeXor("", "");
        strings[115] = decodeXor("", "");
        strings[116] = decodeXor("", "");
    }
}
