/*
 * Holds one player's lobby state and builds that player's lobby screens: the hotbar, the rules
 * menu, the visibility menu, the lobby switcher, the scoreboard, the daily-reward hologram and
 * warp teleports. State that must outlive a session goes through the player's settings documents
 * (getSettings and getServerSettings). The keys and display texts come from the static STRINGS
 * table, which the static initializer fills before any instance exists. The chosen gadget and the
 * visibility mode are cached in fields and read from settings lazily; removeCache resets both so
 * the next getter call reloads them. Slow lookups run on async tasks, and their results are handed
 * to a sync task before they touch the Bukkit inventory.
 */
package net.galrevik.games.oldlobby;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.armorstand.UpdateAbleHologram;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.gameapi.title.SubTitleBuilder;
import net.galrevik.games.oldlobby.gadgets.Gadget;
import net.galrevik.games.oldlobby.navigator.Navigator;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.Vec3i;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bson.Document;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

@Getter
public class LobbyPlayer extends AbstractGamePlayer {

    /**
     * Cached gadget, or null when it has not been loaded; the custom setter saves it and
     * getCurrentGadget fills it lazily.
     */
    private Gadget currentGadget;

    /**
     * Cached visibility mode. Because it starts at ALL rather than UNSET, getPlayerHideState reads
     * the stored mode only after removeCache or a null assignment.
     */
    @Setter
    private PlayerHideState hideState = PlayerHideState.ALL;

    /**
     * Set to true when the player accepts the rules in openRules; only written here, so other code
     * decides what it triggers.
     */
    @Getter
    @Setter
    private boolean loadingTutorial = false;

    /**
     * Navigator assigned from outside through setNavigator; nothing in this class reads it.
     */
    @Getter
    private Navigator navigator;

    /**
     * Created by spawnHolograms; dailyReward calls forceUpdate on it, so it must exist before a
     * reward is claimed.
     */
    @Getter
    @Setter
    private UpdateAbleHologram dailyRewardHologram;

    /**
     * Block positions filled by loadSecrets and written back by saveSecrets; loadSecrets swaps in
     * a new list rather than adding to this one.
     */
    @Getter
    @Setter
    private List<Vec3i> secrets = new ArrayList<>();

    /**
     * Flag with a getter and setter only; no method in this class reads or sets it.
     */
    @Getter
    @Setter
    private boolean hasOpenRules = false;

    // Texts are stored encoded and decoded once when the class is loaded
    private static String[] STRINGS;

    static {
        // Runs once at class load, so every instance and every method sees a filled STRINGS table.
        initStrings();
    }

    /**
     * Only passes the id to the base class; the gadget and the visibility mode load later, on
     * first access.
     */
    public LobbyPlayer(UUID uniqueId) {
        super(uniqueId);
    }

    /**
     * Builds the hologram text: a header line, then either one countdown line or two ready lines.
     * spawnHolograms calls it once and again on every hologram update.
     */
    private List<String> getDailyRewardLines(){

        // A positive value is the time in milliseconds until the next reward. If no timestamp is
        // stored, the default 0 makes it negative, so the ready lines show.
        long diffToAward = getServerSettings(STRINGS[58]).getLong(STRINGS[59],0L) - System.currentTimeMillis();

        List<String> newLines = new ArrayList<>();
        newLines.add(STRINGS[60]);
        if(diffToAward > 0){
            Date date = new Date(diffToAward);
            String nextAward;
            // One hour is 3,600,000 ms. For example, 45 minutes (2,700,000) takes the first
            // pattern and 90 minutes (5,400,000) takes the second; each pattern gets its own
            // suffix.
            if(diffToAward < 1000 * 60 * 60){
                SimpleDateFormat formatter = new SimpleDateFormat(STRINGS[61]);
                nextAward = formatter.format(date) + STRINGS[62];
            }else {
                SimpleDateFormat formatter = new SimpleDateFormat(STRINGS[63]);
                nextAward = formatter.format(date) + STRINGS[64];
            }
            newLines.add(STRINGS[65]+nextAward);
        }else{
            // No time is left, so two lines replace the countdown line, which gives three lines in
            // total instead of two.
            newLines.add(STRINGS[66]);
            newLines.add(STRINGS[67]);
        }

        return newLines;
    }

    /**
     * Shows a 27-slot menu with agree, decline and info items. Closing it without a nonzero stored
     * setting kicks the player, so the menu cannot be dismissed to skip the choice.
     */
    public void openRules(){
        // Skips an offline player, because opening an inventory and kicking both need the live
        // player.
        if(!getBukkitAPIPlayer().isOnline()) return;
        InventoryHandler inventoryHandler = new InventoryHandler(getBukkitAPIPlayer(), STRINGS[73], 27);
        inventoryHandler.setMayClick(true);
        // Fills slots 0 to 26, the whole 27-slot menu, with the placeholder; the three setItem
        // calls below then overwrite slots 10, 13 and 16.
        inventoryHandler.fillFirstPlaceholder(0,26);
        inventoryHandler.setOnClose(inventoryCloseEvent -> {
            // The kick is skipped once the checked setting holds a nonzero timestamp; if it is
            // absent, the default 0 leads to the kick.
            if(getBukkitAPIPlayer().getHandle().getSettings().getLong(STRINGS[99],0L) != 0) return;
            String kickMessage = DefaultConstants.COLOR_1+DefaultConstants.FIRST_NETWORK_NAME
                    +DefaultConstants.COLOR_2+DefaultConstants.SECOND_NETWORK_NAME
                    +STRINGS[100]+DefaultConstants.COLOR_1+STRINGS[101]+DefaultConstants.COLOR_1+STRINGS[102];
            getBukkitAPIPlayer().getCloudPlayer(cloudPlayer -> cloudPlayer.kick(kickMessage));
        });
        ItemBuilder agreeItemBuilder = new ItemBuilder(XMaterial.GREEN_DYE)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[74])
                .setLore(STRINGS[75]);
        inventoryHandler.setItem(agreeItemBuilder.build(), 10, inventoryClickEvent -> {
            // The setting is written, and the cache refreshed, before closeInventory, because
            // closing runs the onClose handler above, which reads the settings to decide on a
            // kick.
            getBukkitAPIPlayer().getHandle().getSettings().update(STRINGS[97], System.currentTimeMillis());
            getBukkitAPIPlayer().getHandle().getDatabasePlayer().updateCache(STRINGS[98]);
            setLoadingTutorial(true);
            getBukkitAPIPlayer().getPlayer().closeInventory();
        });
        inventoryHandler.setItem(new ItemBuilder(XMaterial.RED_DYE)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[76])
                .build(), 16, inventoryClickEvent -> {
            // Declining closes the menu first and then sends its own kick message through the
            // cloud player.
            getBukkitAPIPlayer().getPlayer().closeInventory();
            String kickMessage = DefaultConstants.COLOR_1+DefaultConstants.FIRST_NETWORK_NAME
                    +DefaultConstants.COLOR_2+DefaultConstants.SECOND_NETWORK_NAME
                    +STRINGS[94]+DefaultConstants.COLOR_1+STRINGS[95]+DefaultConstants.COLOR_1+STRINGS[96];
            getBukkitAPIPlayer().getCloudPlayer(cloudPlayer -> cloudPlayer.kick(kickMessage));
        });
        inventoryHandler.setItem(new ItemBuilder(XMaterial.BOOK)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[77])
                .setLore(STRINGS[78]+DefaultConstants.NETWORK_NAME_WITH_DOT+STRINGS[79])
                .build(), 13, inventoryClickEvent -> {
            // The book is only information; cancelling keeps it from being taken.
            inventoryClickEvent.setCancelled(true);
        });
        inventoryHandler.open();
    }

    /**
     * Fills player-inventory slots 20 to 24 with one item for each of the five lobby services,
     * numbered 1 to 5. Service lookups run async; the items are applied on the main thread.
     */
    public void updateLobbySwitcher(){
        // Filled only by the async task, then read only by the sync task that task schedules after
        // its loop, so the reads see all five entries.
        HashMap<Integer, ItemStack> slotItems = new HashMap<>();
        Core.getInstance().runTaskAsync(() -> {
            ItemStack item;
            // Slot and index move together: i = 1 goes to slot 20 and i = 5 to slot 24.
            int slot = 20;
            for(int i = 1; i <= 5; i++){
                item = null;
                String serviceName = STRINGS[103]+i;
                ICloudService service = CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(serviceName);
                // A missing service gets a gunpowder item named with the index. The server this
                // code runs on gets glowstone, and any other running lobby gets gunpowder with its
                // service name.
                if(service == null){
                    item = new ItemBuilder(XMaterial.GUNPOWDER)
                            .setName(getBukkitAPIPlayer().getItemPrefix()+STRINGS[104]+i+STRINGS[105])
                            .build();
                }else if(service.getName().equals(Core.getInstance().getName())){
                    item = new ItemBuilder(XMaterial.GLOWSTONE_DUST)
                            .setName(getBukkitAPIPlayer().getItemPrefix()+service.getName()+STRINGS[106])
                            .build();
                }else{
                    item = new ItemBuilder(XMaterial.GUNPOWDER)
                            .setName(getBukkitAPIPlayer().getItemPrefix()+service.getName()+STRINGS[107])
                            .build();
                }

                slotItems.put(slot, item);
                slot++;
            }

            // Inventory changes go back to the main thread; the online check covers a player who
            // quit while the lookups ran.
            Core.getInstance().runTask(() -> {
                if(!getPlayer().isOnline()) return;
                slotItems.forEach((aSlot, aItem) -> getPlayer().getInventory().setItem(aSlot, aItem));
            });
        });
    }

    /**
     * Opens a brewing-stand menu with three visibility choices in slots 0 to 2 and a decoration in
     * slot 3. Each choice shares one 40-unit cooldown check that comes before the state change.
     */
    public void openPlayerHider(){
        InventoryHandler inventoryHandler = new InventoryHandler(getBukkitAPIPlayer(), STRINGS[80], InventoryType.BREWING);
        inventoryHandler.setMayClick(true);

        inventoryHandler.setItem(new ItemBuilder(XMaterial.BLAZE_ROD)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[81])
                .build(),3 , inventoryClickEvent -> {
            // The decoration item cannot be taken.
            inventoryClickEvent.setCancelled(true);
        });

        inventoryHandler.setItem(new ItemBuilder(XMaterial.LIME_DYE)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[82])
                .build(),0 , inventoryClickEvent -> {
            getPlayer().closeInventory();
            // While the cooldown is active the click only sends a message; the state, the sound
            // and the cooldown stay unchanged.
            if(getDelayedActionTask(STRINGS[91]).isBlocked()){
                sendMessage(getPrefix()+STRINGS[92]);
                return;
            }
            getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            setPlayerHideState(PlayerHideState.ALL);
            // Starts the cooldown with 40 only after a successful change, so blocked clicks do not
            // extend it.
            getDelayedActionTask(STRINGS[93]).use(40L);
        });

        inventoryHandler.setItem(new ItemBuilder(XMaterial.PURPLE_DYE)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[83])
                .build(),1 , inventoryClickEvent -> {
            getPlayer().closeInventory();
            if(getDelayedActionTask(STRINGS[88]).isBlocked()){
                sendMessage(getPrefix()+STRINGS[89]);
                return;
            }
            setPlayerHideState(PlayerHideState.VIP);
            getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            getDelayedActionTask(STRINGS[90]).use(40L);
        });

        inventoryHandler.setItem(new ItemBuilder(XMaterial.RED_DYE)
                .setApiPlayer(getBukkitAPIPlayer())
                .setName(STRINGS[84])
                .build(),2 , inventoryClickEvent -> {
            getPlayer().closeInventory();
            if(getDelayedActionTask(STRINGS[85]).isBlocked()){
                sendMessage(getPrefix()+STRINGS[86]);
                return;
            }
            setPlayerHideState(PlayerHideState.NOBODY);
            getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
            getDelayedActionTask(STRINGS[87]).use(40L);
        });

        inventoryHandler.open();
    }

    /**
     * Stores the gadget and then saves its name. The saved name comes from getCurrentGadget, so a
     * disabled gadget is saved as the default, and a null argument reloads and re-saves the stored
     * gadget.
     */
    public void setCurrentGadget(Gadget currentGadget) {
        this.currentGadget = currentGadget;
        getBukkitAPIPlayer().getHandle().getServerSettings(STRINGS[5]).update(STRINGS[6], getCurrentGadget().getName());
    }

    /**
     * Same as the two-argument form with playerHider false, so the head item is skipped if the
     * sneak state changes before the head loads.
     */
    public void setHotBar(boolean isSneaking){
        setHotBar(isSneaking,false);
    }

    /**
     * Rebuilds the whole player inventory. Every slot first gets the placeholder, then either a
     * single sneak-only item or the normal lobby items, the switcher and the gadget item.
     */
    public void setHotBar(boolean isSneaking, boolean playerHider){
        // With this setting on, the held slot gets ItemBuilder.VOID instead of the placeholder.
        boolean playerHiderLocked = getBukkitAPIPlayer().getHandle().getSettings().getBoolean(STRINGS[14]);

        for(int i = 0; i < getPlayer().getInventory().getSize(); i++){
            if(playerHiderLocked && i == getPlayer().getInventory().getHeldItemSlot()) {
                getPlayer().getInventory().setItem(i, ItemBuilder.VOID);
            }else {
                getPlayer().getInventory().setItem(i, getBukkitAPIPlayer().getFirstPlaceHolder());
            }
        }

        // Sneaking players with the permission see only the slot-4 item. The early return also
        // skips the lobby switcher and the gadget item.
        if(isSneaking && getPlayer().hasPermission(STRINGS[15])){
            getPlayer().getInventory().setItem(4, new ItemBuilder(XMaterial.NAME_TAG).setName(getBukkitAPIPlayer().getItemPrefix()+STRINGS[16]).build());
            return;
        }else{
            getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.BOOK).setName(getBukkitAPIPlayer().getItemPrefix()+STRINGS[17]).build());
            getPlayer().getInventory().setItem(1, new ItemBuilder(XMaterial.BLAZE_POWDER).setName(getBukkitAPIPlayer().getItemPrefix()+STRINGS[18]).build());
            getPlayer().getInventory().setItem(7, new ItemBuilder(XMaterial.BREWING_STAND).setName(getBukkitAPIPlayer().getItemPrefix()+STRINGS[19]).build());
            // The head item is built by a callback that can run later. The callback first checks
            // that the player is still online and, unless playerHider is true, still in the sneak
            // state it was built for.
            new ItemHead(getPlayer().getUniqueId()).getItemStack(head -> {
                if(!getPlayer().isOnline()) return;
                if(getPlayer().isSneaking() != isSneaking && !playerHider) return;
                getPlayer().getInventory().setItem(8, new ItemBuilder(head).setName(getBukkitAPIPlayer().getItemPrefix()+STRINGS[108]).build());
            });
        }
        // The switcher runs its lookups async, so its items can appear after this method returns.
        updateLobbySwitcher();
        getCurrentGadget().setItemStack(this);
    }

    public void setScoreboard(){
        AnimatedScoreboard animatedScoreboard = new AnimatedScoreboard(getBukkitAPIPlayer());
        animatedScoreboard.setScoreboard(animatedScoreboard.createDefaultScoreboard());
        animatedScoreboard.setPermanentTitle(STRINGS[20]);
        animatedScoreboard.setSplitter(STRINGS[21]);
        animatedScoreboard.setAnimatedTitle(STRINGS[22]);
        animatedScoreboard.setPlaceholders();
        animatedScoreboard.setEmptyTeam(13);
        animatedScoreboard.updateTeam(STRINGS[23], STRINGS[24], STRINGS[25], 12);
        animatedScoreboard.updateTeam(STRINGS[26], STRINGS[27], STRINGS[28], 11);
        animatedScoreboard.setEmptyTeam(10);
        animatedScoreboard.updateTeam(STRINGS[29], STRINGS[30], STRINGS[31], 9);
        animatedScoreboard.updateTeam(STRINGS[32], STRINGS[33], STRINGS[34], 8);
        animatedScoreboard.setEmptyTeam(7);
        animatedScoreboard.updateTeam(STRINGS[35], STRINGS[36], STRINGS[37], 6);
        animatedScoreboard.updateTeam(STRINGS[38], STRINGS[39], STRINGS[40], 5);
        animatedScoreboard.setEmptyTeam(4);
        animatedScoreboard.updateTeam(STRINGS[41], STRINGS[42], STRINGS[43], 3);
        animatedScoreboard.updateTeam(STRINGS[44], STRINGS[45], STRINGS[46], 2);
        animatedScoreboard.setEmptyTeam(1);
        animatedScoreboard.startAnimation();
    }

    /**
     * Returns the Bukkit player held by the API wrapper, not a separately stored player.
     */
    @Override
    public Player getPlayer() {
        return getBukkitAPIPlayer().getPlayer();
    }

    public void setNavigator(Navigator nav) {
        this.navigator = nav;
    }

    /**
     * Clears both caches. UNSET rather than null marks the visibility mode for reloading, and
     * getPlayerHideState treats both the same.
     */
    public void removeCache() {
        currentGadget = null;
        hideState = PlayerHideState.UNSET;
    }

    /**
     * Lazy getter that reads the stored mode name when the field is null or UNSET, falling back to
     * ALL's name. PlayerHideState.valueOf throws if the stored text names no constant.
     */
    public PlayerHideState getPlayerHideState(){
        if(hideState == null) {
            hideState = PlayerHideState.valueOf(getBukkitAPIPlayer().getHandle().getServerSettings(STRINGS[10]).getString(STRINGS[11], PlayerHideState.ALL.name()));
        }
        if(hideState == PlayerHideState.UNSET){
            hideState = PlayerHideState.valueOf(getBukkitAPIPlayer().getHandle().getServerSettings(STRINGS[12]).getString(STRINGS[13], PlayerHideState.ALL.name()));
        }
        return hideState;
    }

    /**
     * Changes the mode, saves it and then applies it to every online player. A repeated call with
     * the current mode returns at once, so nothing is saved or re-applied.
     */
    public void setPlayerHideState(PlayerHideState newState){
        if(hideState == newState) return;
        // UNSET is never stored as a live mode; asking for it yields ALL.
        if(newState == PlayerHideState.UNSET) newState = PlayerHideState.ALL;
        this.hideState = newState;

        // getPlayerHideState now returns newState, because the field was just set to a value that
        // is neither null nor UNSET, so this saves the new mode's name.
        getBukkitAPIPlayer().getHandle().getServerSettings(STRINGS[7]).update(STRINGS[8], getPlayerHideState().name());

        switch (newState){

            case NOBODY:
                // NOBODY hides every online player and, unlike the other cases, does not skip team
                // spectators.
                for(BukkitAPIPlayer apiTarget : Core.getInstance().bukkit().getOnlineBukkitPlayers()){
                    getPlayer().hidePlayer(apiTarget.getPlayer());
                }
                break;
            case VIP:
                for(BukkitAPIPlayer apiTarget : Core.getInstance().bukkit().getOnlineBukkitPlayers()){
                    // Spectators are left as they are in VIP and ALL, so their visibility is
                    // neither forced on nor off here.
                    if(apiTarget.isTeamSpectator()) continue;
                    // In VIP mode a target stays visible if it has the permission or has this
                    // player in its own friend list; the check uses the target's list, not this
                    // player's.
                    if(!apiTarget.hasPermission(STRINGS[9])
                            && !apiTarget.getFriends().getFriendList().contains(getUniqueId())){
                        getPlayer().hidePlayer(apiTarget.getPlayer());
                    }else{
                        getPlayer().showPlayer(apiTarget.getPlayer());
                    }
                }
                break;

            case ALL:
            case UNSET:
                for(BukkitAPIPlayer apiTarget : Core.getInstance().bukkit().getOnlineBukkitPlayers()){
                    if(apiTarget.isTeamSpectator()) continue;
                    getPlayer().showPlayer(apiTarget.getPlayer());
                }
                break;

        }
    }

    /**
     * Loads the gadget by its stored name, falling back to the default's name, and replaces a
     * disabled gadget with the default on every call, not only on first load.
     */
    public Gadget getCurrentGadget(){
        if(currentGadget == null) currentGadget = Gadget.getByName(getBukkitAPIPlayer().getHandle().getServerSettings(STRINGS[3]).getString(STRINGS[4], Gadget.getDefault().getName()));
        if(currentGadget.isDisabled()) currentGadget = Gadget.getDefault();
        return currentGadget;
    }

    /**
     * The settings document is fetched on the calling thread; its keys are checked and its entries
     * parsed on an async task, which then replaces the secrets list.
     */
    public void loadSecrets(){
        Document document = getBukkitAPIPlayer().getServerSettings(STRINGS[0]).getData();
        Core.getInstance().runTaskAsync(() -> {
            // Without the key the current list is kept unchanged.
            if(!document.containsKey(STRINGS[109])) return;
            // Each sub-document becomes a Vec3i through a parallel stream; collect returns a new
            // list, which is assigned in one step.
            secrets = CastUtils.getSubDocumentList(STRINGS[110],document).parallelStream().map(Vec3i::fromJson).collect(Collectors.toList());
        });
    }

    /**
     * Saves every secret as one JSON string and overwrites the stored list with the result.
     */
    public void saveSecrets(){
        // Null means nothing is saved; an empty list is saved as an empty list.
        if(secrets == null) return;
        List<String> secretJsons = new ArrayList<>();
        for(Vec3i secret : secrets){
            secretJsons.add(secret.toDocument().toJson());
        }
        getBukkitAPIPlayer().getServerSettings(STRINGS[1]).update(STRINGS[2] ,secretJsons);
    }

    public void teleportWarp(String warpName, boolean sendMsg){
        // The location key is a fixed prefix plus the lower-cased warp name, so "Spawn" and
        // "spawn" give the same key.
        getPlayer().teleport(OldLobby.getInstance().getCurrentMap().getDefaultCreatorLocation(STRINGS[68]+warpName.toLowerCase()));
        // The teleport always happens; sendMsg only controls the subtitle, which shows warpName
        // with its original case.
        if(!sendMsg) return;
        SubTitleBuilder subTitleBuilder = new SubTitleBuilder(getBukkitAPIPlayer());
        subTitleBuilder.setPrefix(STRINGS[69]);
        subTitleBuilder.setSuffix(STRINGS[70]);
        subTitleBuilder.setSubTitle(warpName);
        subTitleBuilder.build().send();
    }

    /**
     * Hologram click handler. Before the stored time it sends the remaining time at most once per
     * 30-unit cooldown. Otherwise it sets the next claim time, refreshes the hologram and starts
     * the reward animation.
     */
    private void dailyReward(){
        long diffToAward = getServerSettings(STRINGS[48]).getLong(STRINGS[49],0L) - System.currentTimeMillis();

        if(diffToAward > 0){ //next reward not available yet
            // Repeated clicks during the cooldown do nothing, so the message cannot be spammed.
            if(getDelayedActionTask(STRINGS[50]).isBlocked()) return;
            getDelayedActionTask(STRINGS[51]).use(30L);
            sendMessage(getPrefix()+STRINGS[52]+ TimeUtils.getRemainTimeSmart(getServerSettings(STRINGS[53]).getLong(STRINGS[54],0L)) +STRINGS[55]);
            return;
        }
        // Twelve hours is 1000 * 60 * 60 * 12 = 43,200,000 ms. This fits in an int, and the sum is
        // a long because currentTimeMillis is one.
        getServerSettings(STRINGS[56]).update(STRINGS[57],System.currentTimeMillis() + (1000 * 60 * 60 * 12));
        // Forces a rebuild so the countdown replaces the ready lines at once instead of at the
        // next update.
        dailyRewardHologram.forceUpdate();
        new DailyRewardAnimation(this);

    }

    /**
     * Creates the player's own reward hologram 1.5 blocks above the map's location, sets its lines
     * now and on every update, and routes clicks to dailyReward.
     */
    public void spawnHolograms(){
        // The hologram starts with no lines; setLines below fills it before it is displayed.
        dailyRewardHologram = new UpdateAbleHologram(getBukkitAPIPlayer(),OldLobby.getInstance().getCurrentMap().getDefaultCreatorLocation(STRINGS[47]).add(0,1.5,0), new String[0]);
        dailyRewardHologram.setLines(getDailyRewardLines());
        dailyRewardHologram.update(() -> dailyRewardHologram.setLines(getDailyRewardLines()));
        dailyRewardHologram.setRegisterInteract(true);
        dailyRewardHologram.setOnInteract(this::dailyReward);
        dailyRewardHologram.display(getPlayer());
    }

    public void playJoinAnimation(){
        // The title text comes from a per-player setting and the subtitle from the table; 5, 15
        // and 20 are the timing values handed to sendTitle.
        getBukkitAPIPlayer().sendTitle(getBukkitAPIPlayer().getHandle().getSettings().getString(STRINGS[71]),STRINGS[72],5,15,20);
        getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);

    }

    private static void initStrings(){
        // Holds 111 entries, indices 0 to 110; every index used in this class must be below 111
        // and assigned here. A decoder that fails leaves null in its slot.
        STRINGS = new String[111];
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptXor("", "");
        STRINGS[2] = decryptXor("", "");
        STRINGS[3] = decryptXor("", "");
        STRINGS[4] = decryptCipher("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptCipher("", "");
        STRINGS[7] = decryptDes("", "");
        STRINGS[8] = decryptDes("", "");
        STRINGS[9] = decryptDes("", "");
        STRINGS[10] = decryptXor("", "");
        STRINGS[11] = decryptCipher("", "");
        STRINGS[12] = decryptCipher("", "");
        STRINGS[13] = decryptDes("", "");
        STRINGS[14] = decryptXor("", "");
        STRINGS[15] = decryptDes("", "");
        STRINGS[16] = decryptCipher("", "");
        STRINGS[17] = decryptDes("", "");
        STRINGS[18] = decryptCipher("", "");
        STRINGS[19] = decryptDes("", "");
        STRINGS[20] = decryptCipher("", "");
        STRINGS[21] = decryptDes("", "");
        STRINGS[22] = decryptCipher("", "");
        STRINGS[23] = decryptCipher("", "");
        STRINGS[24] = decryptDes("", "");
        STRINGS[25] = decryptDes("", "");
        STRINGS[26] = decryptXor("", "");
        STRINGS[27] = decryptXor("", "");
        STRINGS[28] = decryptCipher("", "");
        STRINGS[29] = decryptCipher("", "");
        STRINGS[30] = decryptDes("", "");
        STRINGS[31] = decryptXor("", "");
        STRINGS[32] = decryptDes("", "");
        STRINGS[33] = decryptXor("", "");
        STRINGS[34] = decryptXor("", "");
        STRINGS[35] = decryptXor("", "");
        STRINGS[36] = decryptCipher("", "");
        STRINGS[37] = decryptDes("", "");
        STRINGS[38] = decryptCipher("", "");
        STRINGS[39] = decryptDes("", "");
        STRINGS[40] = decryptDes("", "");
        STRINGS[41] = decryptCipher("", "");
        STRINGS[42] = decryptCipher("", "");
        STRINGS[43] = decryptDes("", "");
        STRINGS[44] = decryptXor("", "");
        STRINGS[45] = decryptDes("", "");
        STRINGS[46] = decryptXor("", "");
        STRINGS[47] = decryptCipher("", "");
        STRINGS[48] = decryptXor("", "");
        STRINGS[49] = decryptDes("", "");
        STRINGS[50] = decryptXor("", "");
        STRINGS[51] = decryptXor("", "");
        STRINGS[52] = decryptXor("",
                "");
        STRINGS[53] = decryptXor("", "");
        STRINGS[54] = decryptDes("", "");
        STRINGS[55] = decryptCipher("", "");
        STRINGS[56] = decryptCipher("", "");
        STRINGS[57] = decryptXor("", "");
        STRINGS[58] = decryptDes("", "");
        STRINGS[59] = decryptCipher("", "");
        STRINGS[60] = decryptCipher("",
                "");
        STRINGS[61] = decryptCipher("", "");
        STRINGS[62] = decryptXor("", "");
        STRINGS[63] = decryptDes("", "");
        STRINGS[64] = decryptDes("", "");
        STRINGS[65] = decryptCipher("", "");
        STRINGS[66] = decryptXor("", "");
        STRINGS[67] = decryptDes("", "");
        STRINGS[68] = decryptCipher("", "");
        STRINGS[69] = decryptCipher("", "");
        STRINGS[70] = decryptXor("", "");
        STRINGS[71] = decryptCipher("", "");
        STRINGS[72] = decryptCipher("",
                "");
        STRINGS[73] = decryptDes("", "");
        STRINGS[74] = decryptCipher("", "");
        STRINGS[75] = decryptDes("", "");
        STRINGS[76] = decryptXor("", "");
        STRINGS[77] = decryptXor("", "");
        STRINGS[78] = decryptXor("", "");
        STRINGS[79] = decryptXor("", "");
        STRINGS[80] = decryptCipher("", "");
        STRINGS[81] = decryptDes("", "");
        STRINGS[82] = decryptXor("", "");
        STRINGS[83] = decryptXor("", "");
        STRINGS[84] = decryptDes("", "");
        STRINGS[85] = decryptCipher("", "");
        STRINGS[86] = decryptDes("", "");
        STRINGS[87] = decryptCipher("", "");
        STRINGS[88] = decryptCipher("", "");
        STRINGS[89] = decryptXor("", "");
        STRINGS[90] = decryptDes("", "");
        STRINGS[91] = decryptXor("", "");
        STRINGS[92] = decryptXor("", "");
        STRINGS[93] = decryptCipher("", "");
        STRINGS[94] = decryptXor("", "");
        STRINGS[95] = decryptXor("", "");
        STRINGS[96] = decryptCipher("",
                "");
        STRINGS[97] = decryptCipher("", "");
        STRINGS[98] = decryptCipher("", "");
        STRINGS[99] = decryptDes("", "");
        STRINGS[100] = decryptXor("", "");
        STRINGS[101] = decryptCipher("", "");
        STRINGS[102] = decryptXor("",
                "");
        STRINGS[103] = decryptXor("", "");
        STRINGS[104] = decryptXor("", "");
        STRINGS[105] = decryptDes("", "");
        STRINGS[106] = decryptDes("", "");
        STRINGS[107] = decryptXor("", "");
        STRINGS[108] = decryptXor("", "");
        STRINGS[109] = decryptXor("", "");
        STRINGS[110] = decryptXor("", "");
    }

    /**
     * Decodes Base64 text, decrypts it with DES and reads the result as UTF-8. The key is the
     * digest of the key text, cut or zero-padded to DES's 8 bytes by Arrays.copyOf.
     */
    private static String decryptDes(String encoded, String key){
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, from digest lookup to padding, is printed and turned into null instead
            // of being thrown during class loading.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, but the whole digest is the key, and the algorithm comes from the
     * names passed to SecretKeySpec and Cipher.getInstance. It also returns null on any exception.
     */
    private static String decryptCipher(String encoded, String key){
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text to UTF-8 and then XORs each character with the key characters in
     * turn. Unlike the other two decoders it catches nothing, so invalid Base64 throws out of
     * class initialization.
     */
    private static String decryptXor(String encoded, String key){
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for(char c : encoded.toCharArray()){
            // The key repeats: with a 3-character key, the fifth character (index 4) uses key
            // character 4 % 3 = 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
