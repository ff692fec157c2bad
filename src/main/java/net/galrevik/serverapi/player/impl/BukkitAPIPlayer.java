/*
 * Holds one player's state on this Bukkit server, one instance per UUID. get returns the instance
 * from a static map or creates and registers a new one, and the live Bukkit Player is attached
 * afterwards through setPlayer. Network-wide data such as rank, settings, nick state and message
 * sending comes through the handle. This class keeps what exists only here: name tag, level and
 * counters, combat target and last damager, holograms, item and inventory caches, and the players
 * collected for nick hiding. Titles and action bars go as raw packets to the Player. Methods that
 * call the Player directly need it set; isOnline, sendMessage and canIgnoreNick handle a missing
 * one.
 */
package net.galrevik.serverapi.player.impl;

import co.aikar.taskchain.TaskChain;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.TeamGamePlayer;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.gameapi.inventory.BukkitInventoryProvider;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.gameapi.title.AnimatedSubTitle;
import net.galrevik.packetwrapper.WrapperPlayServerChat;
import net.galrevik.packetwrapper.WrapperPlayServerTitle;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.player.AbstractAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.Actionbar;
import net.galrevik.serverapi.utils.bukkit.Camera;
import net.galrevik.serverapi.utils.bukkit.ClicksCounter;
import net.galrevik.serverapi.utils.bukkit.ClutchCounter;
import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.ServerSelectorInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTag;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.DesignUtils;
import net.galrevik.serverapi.utils.common.Level;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;
import net.galrevik.xversions.nms.entity.craftplayer.XCraftPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import xyz.haoshoku.nick.api.NickAPI;

/**
 * The player on a Bukkit server: the network-wide handle plus everything that only exists while
 * the player is on this server (name tag, holograms, selectors, caches, combat state).
 */
@Getter
public class BukkitAPIPlayer extends AbstractAPIPlayer {

    /**
     * One instance per UUID; the constructor adds itself here, and get reads from here first.
     */
    private static final HashMap<UUID, BukkitAPIPlayer> players = new HashMap<>();

    /**
     * Null until set from outside; isOnline treats null as offline.
     */
    @Setter
    private Player player;
    private final NameTag nameTag;
    private final Level level;
    private final ClicksCounter clicksCounter;
    private final ClutchCounter clutchCounter;
    @Setter
    private Actionbar actionbar;
    @Setter
    private AbstractSelector selector;
    @Setter
    private Camera camera;
    @Setter
    private AnvilGui anvilGui;
    @Setter
    private AnimatedScoreboard animatedScoreboard;
    @Setter
    private AnimatedSubTitle animatedTitle;
    @Setter
    private AnimatedSubTitle animatedSubTitle;
    @Setter
    private TeamSpectatorObject teamSpectator;
    @Setter
    private BukkitAPIPlayer target;
    /**
     * Set by damage and cleared by removeLastDamager; hasLastDamager reports whether one is
     * recorded.
     */
    private BukkitAPIPlayer lastDamager;
    @Setter
    private boolean frozen;
    @Setter
    private boolean builder;
    @Setter
    private boolean moveDebug;
    @Setter
    private int failedMove;
    /**
     * Null until nick is called, so getSkinUniqueId falls back to the player's own UUID.
     */
    private String skinName;
    /**
     * Replaced as a whole by reloadNickedHideList, not updated in place.
     */
    private List<Player> toHideNicked = new ArrayList<>();
    private final List<Hologram> holograms = new ArrayList<>();
    private final List<Hologram> removedHolograms = new ArrayList<>();
    /**
     * Built placeholder items by key, filled lazily by placeholder.
     */
    private final HashMap<String, ItemStack> itemCache = new HashMap<>();
    /**
     * Inventories stored under caller-chosen keys; cacheInventory overwrites an existing key.
     */
    private final HashMap<String, Inventory> inventoryCache = new HashMap<>();

    private BukkitAPIPlayer(UUID uniqueId) {
        super(uniqueId);
        // The instance is registered before the components are built, so the map already holds it
        // while NameTag, Level and the counters are created with it.
        players.put(uniqueId, this);
        this.nameTag = new NameTag(this);
        this.level = new Level(this);
        this.clicksCounter = new ClicksCounter(this);
        this.clutchCounter = new ClutchCounter(this);
        // The action bar registers itself through setActionbar.
        new Actionbar(this);
    }

    /**
     * The wrapper is created on the first lookup for a UUID and cached from then on.
     */
    public static BukkitAPIPlayer get(UUID uuid) {
        // The first get(u) builds and registers a wrapper for u, and any later get(u) returns that
        // same object.
        if (players.containsKey(uuid)) return players.get(uuid);
        return new BukkitAPIPlayer(uuid);
    }

    public APIPlayer getHandle() {
        // Returns the handle inherited from the superclass; the rank, settings, nick and message
        // methods below delegate to it.
        return this.handle;
    }

    @Override
    public BukkitAPIPlayer bukkit() {
        return this;
    }

    // Answered from the Bukkit player, as the core asks this object whether the player is online.
    @Override
    public boolean isOnline() {
        return this.player != null && this.player.isOnline();
    }

    // Sends the text as it is; the core calls this after the handle replaced the placeholders.
    @Override
    public void sendMessage(String message) {
        // Offline or not yet attached players get nothing, which also keeps a null Player from
        // being used.
        if (!this.isOnline()) return;
        this.player.sendMessage(message);
    }

    public Rank getRank(boolean ignoreNick) {
        return this.getHandle().getRank(ignoreNick);
    }

    public AbstractGamePlayer getGamePlayer() {
        // Looks the player up in the game the game manager currently holds.
        return Core.getInstance().bukkit().getGameManager().getGame().getGamePlayer(this);
    }

    public TeamGamePlayer<?> getTeamGamePlayer() {
        // The cast throws ClassCastException when the current game's player object is not a
        // TeamGamePlayer.
        return (TeamGamePlayer<?>) this.getGamePlayer();
    }

    public BukkitInventoryProvider getSavedInventory() {
        return this.getHandle().getSavedInventory();
    }

    public void playReplay(String replayId) {
        this.getHandle().playReplay(replayId);
    }

    public MinecraftVersion getVersion() {
        // The version is server-wide, so every player on this server gets the same one.
        return Core.getInstance().bukkit().getMinecraftVersion();
    }

    public XCraftPlayer getCraftPlayer() {
        return XCraftPlayer.getCraftPlayer(this.player);
    }

    public PlayerInventory getInventory() {
        return this.player.getInventory();
    }

    public double getHealth() {
        return this.player.getHealth();
    }

    public void teleport(Location location) {
        this.player.teleport(location);
    }

    public void setGameMode(GameMode gameMode) {
        this.player.setGameMode(gameMode);
    }

    public TaskChain<?> getTaskChain() {
        // A shared chain named by the UUID string, so tasks queued for the same player under that
        // name run one after another.
        return BukkitCore.getTaskChainFactory().newSharedChain(this.getUniqueId().toString());
    }

    /**
     * The key is performed off the main thread, the lines are sent on it, in the order the
     * messages were queued for this player.
     */
    public void queueMessage(LanguagePerformer<LanguageChatMessage> performer, Consumer<String[]> callback) {
        this.getTaskChain().asyncFirst(performer::perform).syncLast(key -> {
            // Runs on the main thread with the key produced asynchronously; the callback is
            // optional and receives the lines the handle sent.
            String[] messages = this.getHandle().sendMessage(key);
            if (callback != null) callback.accept(messages);
        }).execute();
    }

    public void sendActionbar(String text) {
        WrapperPlayServerChat packet = new WrapperPlayServerChat();
        packet.setMessage(WrappedChatComponent.fromText(text));
        // Chat position 2 shows the text above the hotbar instead of in the chat window.
        packet.setPosition((byte) 2);
        packet.sendPacket(this.player);
    }

    public void sendTitle(String title, String subTitle) {
        // Defaults in ticks are 10 fade in, 70 stay and 20 fade out, which is 0.5 s, 3.5 s and 1 s
        // at 20 ticks per second.
        this.sendTitle(title, subTitle, 10, 70, 20);
    }

    public void sendTitle(String title, String subTitle, int fadeIn, int stay, int fadeOut) {
        WrapperPlayServerTitle times = new WrapperPlayServerTitle();
        // The timing packet goes out first, so the title and subtitle sent after it use these
        // times.
        times.setAction(EnumWrappers.TitleAction.TIMES);
        times.setFadeIn(fadeIn);
        times.setStay(stay);
        times.setFadeOut(fadeOut);
        times.sendPacket(this.player);
        this.sendTitlePart(EnumWrappers.TitleAction.TITLE, title);
        this.sendTitlePart(EnumWrappers.TitleAction.SUBTITLE, subTitle);
    }

    private void sendTitlePart(EnumWrappers.TitleAction action, String text) {
        WrapperPlayServerTitle packet = new WrapperPlayServerTitle();
        packet.setAction(action);
        packet.setTitle(WrappedChatComponent.fromText(text));
        packet.sendPacket(this.player);
    }

    public void playSound(XSound sound) {
        sound.play(this.player);
    }

    // Plays the sound the player chose for this settings key.
    public void playSound(String soundKey) {
        // A stored name that matches no XSound plays nothing, since the Optional is empty.
        XSound.matchXSound(this.getHandle().getSettings().getString(soundKey)).ifPresent(this::playSound);
    }

    public void playSound(String soundKey, XSound defaultSound) {
        // When the setting is absent, the default sound's name is looked up instead, so a missing
        // key plays defaultSound.
        XSound.matchXSound(this.getHandle().getSettings().getString(soundKey, defaultSound.name())).ifPresent(this::playSound);
    }

    public int getDesignId() {
        return ProxiedAPIPlayer.designId(this.getHandle());
    }

    // Whether the player uses the item selector instead of the inventory.
    public boolean isSelector() {
        // Defaults to true when the player has no selector setting.
        return this.getHandle().getSettings().getBoolean("selector", true);
    }

    public String getItemPrefix() {
        return this.getHandle().replaceColorPlaceholder(DefaultConstants.ITEM_PREFIX);
    }

    public String getInventoryPrefix() {
        return this.getHandle().replaceColorPlaceholder(DefaultConstants.INVENTORY_PREFIX);
    }

    public ItemStack getFirstPlaceHolder() {
        // The first placeholder's glass colour follows the player's design id, while the second is
        // always gray.
        return this.placeholder("firstPlaceholder", DesignUtils.translateToXMaterialGlassPlane(this.getDesignId()));
    }

    public ItemStack getSecondPlaceholder() {
        return this.placeholder("secondPlaceholder", XMaterial.GRAY_STAINED_GLASS_PANE);
    }

    public ItemStack getFirstBackgroundPlaceholder() {
        return this.placeholder("firstBackgroundPlaceholder", DesignUtils.translateToXMaterialGlassPlane(this.getDesignId()));
    }

    public ItemStack getSecondBackgroundPlaceholder() {
        return this.placeholder("secondBackgroundPlaceholder", XMaterial.BLACK_STAINED_GLASS_PANE);
    }

    // Placeholders follow the design, so they stay in the item cache until the design changes.
    private ItemStack placeholder(String key, XMaterial material) {
        // computeIfAbsent builds the item once per key, so repeated calls return the same
        // ItemStack, named with a single space. The material argument is still computed on every
        // call.
        return this.itemCache.computeIfAbsent(key, k -> new ItemBuilder(material).setApiPlayer(this).setName(" ").build());
    }

    public ItemStack getHead() {
        return new ItemHead(this).getItemStack();
    }

    public void getHead(Consumer<ItemStack> callback) {
        new ItemHead(this).getItemStack(callback);
    }

    public void openServerSelector() {
        ServerSelectorInventory.SELECTOR.open(this);
    }

    public void giveShield() {
        // There is no off-hand slot before 1.9, so the MC_1_8_8_R3 server version skips this.
        if (this.getVersion() == MinecraftVersion.MC_1_8_8_R3) return;
        this.player.getInventory().setItemInOffHand(XMaterial.SHIELD.parseItem());
    }

    public void removeShield() {
        if (this.getVersion() == MinecraftVersion.MC_1_8_8_R3) return;
        this.player.getInventory().setItemInOffHand(null);
    }

    public boolean isTeamSpectator() {
        // A player counts as a team spectator exactly while a spectator object is set.
        return this.teamSpectator != null;
    }

    public void damage(BukkitAPIPlayer damager) {
        // Only records the damager; health is not touched here.
        this.lastDamager = damager;
    }

    public boolean hasLastDamager() {
        return this.lastDamager != null;
    }

    public void removeLastDamager() {
        this.lastDamager = null;
    }

    public void addHologram(Hologram hologram) {
        this.holograms.add(hologram);
    }

    public void removeHologram(Hologram hologram) {
        this.holograms.remove(hologram);
    }

    // Shows again the holograms that were hidden, e.g. after a world change.
    public void spawnMapHolograms() {
        // Iterates over a copy, so the list may change during display without breaking the loop.
        new ArrayList<>(this.removedHolograms).forEach(hologram -> hologram.display(this.player));
    }

    public boolean isInventoryCached(String key) {
        return this.inventoryCache.containsKey(key);
    }

    public Inventory getCachedInventory(String key) {
        return this.inventoryCache.get(key);
    }

    public void cacheInventory(String key, Inventory inventory) {
        this.inventoryCache.put(key, inventory);
    }

    /**
     * Whether this player sees through the nick of the given one: always for the own nick,
     * otherwise with the same permission as on the proxy.
     */
    public boolean canIgnoreNick(BukkitAPIPlayer player) {
        if (player.equals(this)) return true;
        // Without an attached Player there is nothing to check the permission on, so the answer is
        // no.
        if (this.player == null) return false;
        return this.player.hasPermission(ProxiedAPIPlayer.ignoreNickPermission());
    }

    public void reloadNickedHideList() {
        // Collects the Player of every online wrapper that sees through this player's nick. This
        // player is included, since canIgnoreNick is true for oneself.
        this.toHideNicked = Core.getInstance().bukkit().getOnlineBukkitPlayers().stream()
                .filter(onlinePlayer -> onlinePlayer.canIgnoreNick(this))
                .map(BukkitAPIPlayer::getPlayer)
                .collect(Collectors.toList());
    }

    /**
     * Nicks the player; without a name the nick name of the player's nick profile is used, without
     * a skin the one of the nick name.
     */
    public void nick(String nickName, String skinName) {
        // The nicked state is set before the display name is read for the fallback and before the
        // hide list is rebuilt.
        this.getHandle().setNicked(true, true);
        if (nickName == null) nickName = this.getHandle().getDisplayName();
        // nick("Foo", null) uses Foo as both name and skin, while nick(null, null) uses the
        // display name for both.
        this.skinName = skinName == null ? nickName : skinName;
        this.reloadNickedHideList();
        NickAPI.nick(this.player, nickName);
        NickAPI.setSkin(this.player, this.skinName);
        // refreshPlayer runs last, after name and skin are both set.
        NickAPI.refreshPlayer(this.player);
    }

    public UUID getSkinUniqueId() {
        // A player who was never nicked has no skin name, so the own UUID is returned without a
        // lookup.
        if (this.skinName == null) return this.getUniqueId();
        // Otherwise the UUID is fetched for the skin name, which is the nick name when no separate
        // skin was given.
        return Core.getInstance().getUniqueIdFetcher().fetchUniqueId(this.skinName, false);
    }

}
