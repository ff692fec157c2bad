/*
 * Declares the operations a player handle exposes: coin balance, nick state, permissions,
 * language, clan, friend and statistics data, messaging, and moving the player between cloud
 * services. Several lookups come in two forms. One form hands its result to a Consumer callback,
 * and the other returns a value directly, in some cases a cached one. The bukkit() and bungee()
 * methods return the BukkitAPIPlayer and ProxiedAPIPlayer types that the imports reference.
 */
package net.galrevik.serverapi.player;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.permission.group.IPermissionGroup;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.serverapi.utils.common.settings.ServerSettingsObject;

public interface IAPIPlayer {

    void setCoins(int coins);

    boolean isNicked();

    String replacePlaceholder(String str);

    UUID getUniqueId();

    void sendLobby();

    /**
     * Delivers its result through the callback rather than a return value, so callers must
     * continue their work inside the Consumer.
     */
    void getOfflineCloudPlayer(Consumer<IOfflineCloudPlayer> callback);

    void setAutoNick(boolean autoNick, boolean show);

    /**
     * Callback form of the lookup; getCloudPlayer() and getCachedCloudPlayer() return a player
     * directly instead.
     */
    void getCloudPlayer(Consumer<ICloudPlayer> callback);

    void addCoins(int coins);

    boolean hasPermission(String permission);

    ICloudService getProxy();

    String getName();

    Clan getClan();

    void sendCloudText(CloudText cloudText);

    void sendNoPermissionMessage();

    Language getLanguage();

    boolean isConsole();

    boolean isInClan();

    List<ICloudService> getOtherConnectedServices();

    /**
     * Callback form; getCachedPermissionGroup returns a group directly.
     */
    void getPermissionGroup(Consumer<IPermissionGroup> callback);

    String getShortUniqueId();

    void sendMessages(List<String> messages);

    /**
     * Unlike hasPermission, which returns its answer, this variant reports the result only through
     * the Consumer<Boolean>.
     */
    void hasOfflinePermission(String permission, Consumer<Boolean> callback);

    ICloudPlayer getCachedCloudPlayer();

    IPermissionPlayer getCachedPermissionPlayer();

    BukkitAPIPlayer bukkit();

    String getPrefix();

    boolean isOnline();

    /**
     * Overload that names the target by a String; the other overload takes an ICloudService.
     */
    void connect(String string);

    VerificationObject getVerification(VerificationType type);

    ICloudService getServer();

    Friends getFriends();

    void removeCoins(int coins);

    ICloudPlayer getCloudPlayer();

    int getCoins();

    Statistics getStatistics();

    void connect(ICloudService server);

    /**
     * Overload that takes a BukkitAPIPlayer argument, unlike the no-argument getDisplayName.
     */
    String getDisplayName(BukkitAPIPlayer to);

    boolean isAutoNickEnabled();

    String getColor2();

    void sendMessage(String message);

    DelayedActionTask getDelayedActionTask(String actionId);

    ServerSettingsObject getServerSettings(String group);

    IPermissionGroup getCachedPermissionGroup();

    /**
     * Callback form; getCachedPermissionPlayer returns a player directly.
     */
    void getPermissionPlayer(Consumer<IPermissionPlayer> callback);

    String getDisplayName();

    String getServerName();

    void updateNickProfile();

    ProxiedAPIPlayer bungee();

    void setNicked(boolean nicked, boolean callback);

    String getColor1();

    void sendUsage(String s);
}
