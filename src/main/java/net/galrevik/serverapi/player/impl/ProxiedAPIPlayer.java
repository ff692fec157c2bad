/*
 * Wraps a shared APIPlayer handle for use on the BungeeCord proxy, forwarding most calls to it and
 * adding proxy-side state: the live ProxiedPlayer connection and a login time. Instances are
 * cached per UUID in a static map and obtained through get(), which builds and registers a wrapper
 * on first request. A static initializer fills an int table first and then a string table. Those
 * strings are produced by decrypting embedded Base64 data, and the table entries supply the
 * permission checked by canIgnoreNick, the text from getDisplayRang and the settings key read for
 * the design id.
 */
package net.galrevik.serverapi.player.impl;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.permission.group.IPermissionGroup;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.serverapi.utils.common.settings.ServerSettingsObject;

/**
 * Every instance registers itself in the static players map from its constructor, so there is at
 * most one wrapper per UUID as long as creation goes through get().
 */
public class ProxiedAPIPlayer implements IAPIPlayer {

    /**
     * Shared player object that nearly every method forwards to; fixed for the wrapper's lifetime.
     */
    private final APIPlayer handle;
    /**
     * May be null when the proxy has no player for this UUID at construction time;
     * setProxiedPlayer can replace it later.
     */
    private ProxiedPlayer proxiedPlayer;
    /**
     * Starts at zero and is only changed through setLoginProxyTime.
     */
    private long loginProxyTime;

    private static String[] stringTable;

    static {
        // The order matters because initStringTable reads intTable for the array size, the slot
        // indices and the cipher mode, so running it first would hit a null array.
        initIntTable();
        initStringTable();
        players = new HashMap<>();
    }

    /*misc*/

    private ProxiedAPIPlayer(APIPlayer handle) {
        this.handle = handle;
        // Looks the player up on the proxy once, so a player who connects later keeps a null
        // reference until setProxiedPlayer is called.
        this.proxiedPlayer = Core.getInstance().bungee().getPlugin().getProxy().getPlayer(this.handle.getUniqueId());
        this.loginProxyTime = 0;
        // Registers the wrapper before get() returns it, which makes later get() calls for the
        // same UUID reuse this instance.
        players.put(handle.getUniqueId(), this);
    }

    @Override
    public ProxiedAPIPlayer bungee() {
        return this;
    }

    @Override
    public boolean isConsole() {
        return handle.isConsole();
    }

    @Override
    public Language getLanguage() {
        return handle.getLanguage();
    }

    @Override
    public void sendMessage(String message) {
        // Skips silently when there is no proxied player or the connection has closed, so messages
        // to offline players are dropped without an error.
        if (!isNotNull(this.proxiedPlayer) || !(this.proxiedPlayer.isConnected())) return;
        this.proxiedPlayer.sendMessage(message);
    }

    @Override
    public void sendUsage(String usage) {
        this.handle.sendUsage(usage);
    }

    @Override
    public void sendMessages(List<String> messages) {
        // Each line goes through sendMessage, so the null and disconnected checks apply per
        // message.
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public void sendNoPermissionMessage() {
        handle.sendNoPermissionMessage();
    }

    @Override
    public void sendCloudText(CloudText text) {
        handle.sendCloudText(text);
    }

    @Override
    public void sendLobby() {
        handle.sendLobby();
    }

    @Override
    public void connect(String name) {
        handle.connect(name);
    }

    @Override
    public void connect(ICloudService server) {
        handle.connect(server);
    }

    @Override
    public boolean hasPermission(String string) {
        return this.handle.hasPermission(string);
    }

    @Override
    public ICloudService getServer() {
        return handle.getServer();
    }

    @Override
    public ICloudService getProxy() {
        return handle.getProxy();
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    @Override
    public boolean isOnline() {
        // Asks the proxy again on every call instead of relying on the stored proxiedPlayer field,
        // so the result reflects the current connection even if that field is stale.
        return isNotNull(Core.getInstance().bungee().getPlugin().getProxy().getPlayer(getUniqueId()));
    }

    @Override
    public ServerSettingsObject getServerSettings(String prefixKey) {
        return this.handle.getServerSettings(prefixKey);
    }

    @Override
    public boolean isAutoNickEnabled() {
        return this.handle.isAutoNickEnabled();
    }

    @Override
    public void hasOfflinePermission(String permission, Consumer<Boolean> consumer) {
        handle.hasOfflinePermission(permission, consumer);
    }

    /*proxied player management*/

    public void setProxiedPlayer(ProxiedPlayer proxiedPlayer) {
        this.proxiedPlayer = proxiedPlayer;
    }

    public ProxiedPlayer getProxiedPlayer() {
        return proxiedPlayer;
    }

    /**
     * Callers decide the time unit; the class only stores the value and returns it.
     */
    public void setLoginProxyTime(long loginProxyTime) {
        this.loginProxyTime = loginProxyTime;
    }

    public long getLoginProxyTime() {
        return loginProxyTime;
    }

    public boolean canIgnoreNick(ProxiedAPIPlayer player) {
        // A player can always ignore their own nick, even without a proxy connection.
        if (player.equals(this)) return true;
        // Without a connected ProxiedPlayer, no permission can be checked, so the answer is false.
        if (isNull(getProxiedPlayer())) return false;
        return getProxiedPlayer().hasPermission(ignoreNickPermission());
    }

    static String ignoreNickPermission() {
        // intTable[1] is 0, so this returns the Blowfish-decrypted entry stringTable[0]; the
        // result is null if decryption failed.
        return stringTable[intTable[1]];
    }

    /*delegates*/
    @Override
    public void setNicked(boolean value, boolean init) {
        this.handle.setNicked(value, init);
    }

    @Override
    public void updateNickProfile() {
        this.handle.updateNickProfile();
    }

    @Override
    public boolean isNicked() {
        return this.handle.isNicked();
    }

    @Override
    public void getPermissionGroup(Consumer<IPermissionGroup> callback) {
        handle.getPermissionGroup(callback);
    }

    @Override
    public void getOfflineCloudPlayer(Consumer<IOfflineCloudPlayer> callback) {
        handle.getOfflineCloudPlayer(callback);
    }

    @Override
    public void getCloudPlayer(Consumer<ICloudPlayer> callback) {
        handle.getCloudPlayer(callback);
    }

    @Override
    public void getPermissionPlayer(Consumer<IPermissionPlayer> callback) {
        handle.getPermissionPlayer(callback);
    }

    @Override
    public IPermissionPlayer getCachedPermissionPlayer() {
        return handle.getCachedPermissionPlayer();
    }

    @Override
    public IPermissionGroup getCachedPermissionGroup() {
        return handle.getCachedPermissionGroup();
    }

    @Override
    public ICloudPlayer getCachedCloudPlayer() {
        return handle.getCachedCloudPlayer();
    }

    @Override
    public ICloudPlayer getCloudPlayer() {
        return handle.getCloudPlayer();
    }

    @Override
    public boolean isInClan() {
        return handle.isInClan();
    }

    @Override
    public Clan getClan() {
        return handle.getClan();
    }

    @Override
    public String getName() {
        return handle.getName();
    }

    @Override
    public List<ICloudService> getOtherConnectedServices() {
        return handle.getOtherConnectedServices();
    }

    @Override
    public String getColor1() {
        return handle.getColor1();
    }

    @Override
    public String getColor2() {
        return handle.getColor2();
    }

    @Override
    public int getCoins() {
        return handle.getCoins();
    }

    @Override
    public void setCoins(int coins) {
        handle.setCoins(coins);
    }

    @Override
    public void addCoins(int coins) {
        handle.addCoins(coins);
    }

    @Override
    public void removeCoins(int coins) {
        handle.removeCoins(coins);
    }

    @Override
    public String getPrefix() {
        return handle.getPrefix();
    }

    public void playReplay(String matchId) {
        this.getHandle().playReplay(matchId);
    }

    @Override
    public Statistics getStatistics() {
        return handle.getStatistics();
    }

    @Override
    public String replacePlaceholder(String text) {
        return handle.replacePlaceholder(text);
    }

    @Override
    public String getShortUniqueId() {
        return handle.getShortUniqueId();
    }

    @Override
    public VerificationObject getVerification(VerificationType type) {
        return handle.getVerification(type);
    }

    @Override
    public String getServerName() {
        return handle.getServerName();
    }

    @Override
    public Friends getFriends() {
        return handle.getFriends();
    }

    @Override
    public DelayedActionTask getDelayedActionTask(String key) {
        return this.handle.getDelayedActionTask(key);
    }

    public String getDisplayRang() {
        // intTable[1] is 0, so toBoolean yields false and the call is getDisplayRang(false).
        return getDisplayRang(toBoolean(intTable[1]));
    }

    public String getDisplayRang(boolean needRang) {
        // intTable[0] is 1, so this returns stringTable[1], the DES-decrypted entry; the needRang
        // argument does not change the result.
        return stringTable[intTable[0]];
    }

    @Override
    public void setAutoNick(boolean value, boolean replay) {
        this.handle.setAutoNick(value, replay);
    }


    @Override
    public UUID getUniqueId() {
        return handle.getUniqueId();
    }

    @Override
    public String getDisplayName() {
        return this.handle.getDisplayName();
    }

    @Override
    public String getDisplayName(BukkitAPIPlayer viewer) {
        // Gives the same string as getDisplayRang(), whatever viewer is passed.
        return this.getDisplayRang();
    }

    public int getDesignId() {
        return designId(this.handle);
    }

    static int designId(APIPlayer handle) {
        // Reads the integer setting named by stringTable[2] (intTable[2] is 2), falling back to
        // intTable[0], which is 1, when the setting is absent.
        return handle.getSettings().getInteger(stringTable[intTable[2]], intTable[0]);
    }

    public APIPlayer getHandle() {
        return handle;
    }

    public Rank getRank(boolean forceRankReload) {
        return handle.getRank(forceRankReload);
    }

    /*maps*/

    private static HashMap<UUID, ProxiedAPIPlayer> players;

    /**
     * Synchronized so that two threads asking for the same UUID cannot both miss the map and
     * create two wrappers.
     */
    public static synchronized ProxiedAPIPlayer get(UUID uuid) {
        if (players.containsKey(uuid)) return players.get(uuid);
        // The new wrapper adds itself to players inside its constructor, so no put is needed here.
        return new ProxiedAPIPlayer(Core.getInstance().getAPIPlayer(uuid));
    }

    @Override
    public BukkitAPIPlayer bukkit() {
        return handle.bukkit();
    }

    private static int[] intTable;

    private static void initIntTable() {
        // Slot values: [0]=1, [1]=0, [2]=2, [3]=3, [4]=8; they serve as array indices, the string
        // table size, the cipher mode and the DES key length in bytes.
        intTable = new int[5];
        intTable[0] = 1;
        intTable[1] = 0;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 8;
    }

    private static void initStringTable() {
        // Size intTable[3] is 3, giving slots 0 to 2, which are filled by the three lines below.
        stringTable = new String[intTable[3]];
        // Stores the result at index 0 (intTable[1]); a failed decryption leaves null in the slot.
        stringTable[intTable[1]] = (decryptBlowfish("09sGKCSDIFl4/Gtk/0RFoaRXUvV/qvkp", "VJGMT"));
        stringTable[intTable[0]] = (decryptDes("0UHgAwL4S4k=", "Uvwpc"));
        stringTable[intTable[2]] = (decryptDes("LcXPwHhZ4vWvee2it9m7pw==", "smQmi"));
    }

    /**
     * Maps zero to false and any other int to true, despite the parameter's name.
     */
    private static boolean toBoolean(int string) {
        return string != 0;
    }

    private static String decryptDes(String key, String value) {
        try {
            // The second argument, value, is hashed with MD5 into 16 bytes and cut to the first 8
            // (intTable[4]) to fit a DES key; the first argument, key, holds the Base64
            // ciphertext.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)), intTable[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[2] is 2, which equals Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(intTable[2], secretKey);
            // Base64-decodes the ciphertext, decrypts it and reads the plaintext bytes as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(key.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a padding or key error, is printed and turned into null, which
            // then ends up in the string table.
            return null;
        }
    }

    private static String decryptBlowfish(String key, String value) {
        try {
            // Unlike the DES variant, the full 16-byte MD5 digest is used as the Blowfish key
            // without truncation.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(intTable[2], secretKey);
            // The Base64 ciphertext is decrypted with Cipher.DECRYPT_MODE (intTable[2]) and the
            // bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(key.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the stack trace is printed and null is returned, as in decryptDes.
            return null;
        }
    }
}
