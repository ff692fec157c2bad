/*
 * Adapts the server API's player interface for the anti-crash module. Most methods forward to the
 * APIPlayer handle fetched from Core when the object is built, while a few return a fixed value or
 * null, or do nothing. On top of that it keeps per-player anti-crash state: a count for each
 * packet name, raised by increaseAndGetReceivedPackets and cleared by reset (which the module's
 * repeating task calls every second); a growing list of recorded ExploitData; the assigned
 * PacketInjector; and a flag for whether a packet decoder was injected. The static initializer
 * must fill intValues before stringValues, because the string setup sizes and indexes its array
 * from intValues and the decryption reads intValues[2].
 */
package net.galrevik.modules.anticrash;

import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.permission.group.IPermissionGroup;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.anticrash.network.PacketInjector;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.serverapi.utils.common.settings.ServerSettingsObject;

public class AntiCrashPlayer implements IAPIPlayer {

    private net.galrevik.modules.anticrash.network.PacketInjector packetInjector;
    /**
     * Only grows through addAttempts; nothing in this class clears it, and getAttempts returns the
     * live list.
     */
    private final List<ExploitData> attempts;
    /**
     * Maps a packet name to how many times it was counted since the last reset; getPacketsSent
     * returns this live map.
     */
    private final Map<String, Integer> packetsSent;
    private boolean injectedPacketDecoder;
    private final APIPlayer handle;
    private final UUID uniqueId;
    /**
     * Shared constants set once in the static block: index 1 holds 1, index 2 holds 2, and index 0
     * serves as the starting count, the value behind several boolean getters and the slot in
     * stringValues.
     */
    private static int[] intValues;
    private static String[] stringValues;

    @Override
    public IPermissionGroup getCachedPermissionGroup() {
        return handle.getCachedPermissionGroup();
    }

    @Override
    public void hasOfflinePermission(String permissionNode, Consumer<Boolean> callback) {
        this.handle.hasOfflinePermission(permissionNode, callback);
    }

    public APIPlayer getHandle() {
        return handle;
    }

    @Override
    public String getDisplayName() {
        return handle.getDisplayName();
    }

    /**
     * Always returns the default language and ignores the handle's language.
     */
    @Override
    public Language getLanguage() {
        return Language.getDefault();
    }

    public Map<String, Integer> getPacketsSent() {
        return packetsSent;
    }

    public List<ExploitData> getAttempts() {
        return attempts;
    }

    @Override
    public String getShortUniqueId() {
        return handle.getShortUniqueId();
    }

    @Override
    public String getColor1() {
        return handle.getColor1();
    }

    /**
     * Both bungee and bukkit return null here, so callers must not dereference the result.
     */
    @Override
    public ProxiedAPIPlayer bungee() {
        return null;
    }

    @Override
    public boolean isConsole() {
        // isConsole, isAutoNickEnabled and isNicked all return this same fixed value and never
        // consult the handle.
        return intValues[0] != 0;
    }

    @Override
    public String getPrefix() {
        return handle.getPrefix();
    }

    @Override
    public VerificationObject getVerification(VerificationType type) {
        return handle.getVerification(type);
    }

    public void setPacketInjector(net.galrevik.modules.anticrash.network.PacketInjector packetInjector) {
        this.packetInjector = packetInjector;
    }

    @Override
    public String getDisplayName(BukkitAPIPlayer bukkitAPIPlayer) {
        return handle.getDisplayName();
    }

    @Override
    public String getColor2() {
        return handle.getColor2();
    }

    public AntiCrashPlayer(UUID uniqueId) {
        this.uniqueId = uniqueId;
        // Fetched once; every forwarding method uses this same object for as long as this player
        // entry lives.
        this.handle = Core.getInstance().getAPIPlayer(uniqueId);
        this.packetsSent = new HashMap<>();
        this.attempts = new ArrayList<>();
        // Starts from the same fixed value as the boolean getters until setInjectedPacketDecoder
        // changes it.
        this.injectedPacketDecoder = intValues[0] != 0;
    }

    /**
     * Returns the count before the increment: with 4 stored for a name, it stores 4 + intValues[1]
     * = 5 and returns 4, and a name not seen since the last reset starts from intValues[0].
     */
    public int increaseAndGetReceivedPackets(String name) {
        int packets = this.packetsSent.getOrDefault(name, intValues[0]);
        this.packetsSent.put(name, packets + intValues[1]);
        return packets;
    }

    @Override
    public void removeCoins(int i) {
        handle.removeCoins(i);
    }

    @Override
    public void addCoins(int i) {
        handle.addCoins(i);
    }

    /**
     * The nick setters, sendCloudText, updateNickProfile and sendLobby have empty bodies and do
     * nothing for this player type.
     */
    @Override
    public void setAutoNick(boolean b, boolean b1) {

    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void getOfflineCloudPlayer(Consumer<IOfflineCloudPlayer> consumer) {
        handle.getOfflineCloudPlayer(consumer);
    }

    @Override
    public Clan getClan() {
        return handle.getClan();
    }

    @Override
    public void connect(ICloudService iCloudService) {
        handle.connect(iCloudService);
    }

    @Override
    public String getServerName() {
        // The value is fixed when the class is initialised and is null if decryption failed then,
        // since decryptString returns null on any exception.
        return stringValues[intValues[0]];
    }

    public boolean isInjectedPacketDecoder() {
        return injectedPacketDecoder;
    }

    @Override
    public ICloudService getServer() {
        // getServer and getProxy take the service from Core rather than from the handle.
        return Core.getInstance().getCloudService();
    }

    @Override
    public BukkitAPIPlayer bukkit() {
        return null;
    }

    @Override
    public void sendMessages(List<String> list) {
        handle.sendMessages(list);
    }

    @Override
    public DelayedActionTask getDelayedActionTask(String s) {
        return handle.getDelayedActionTask(s);
    }

    @Override
    public void setNicked(boolean b, boolean b1) {

    }

    @Override
    public void sendCloudText(CloudText cloudText) {

    }

    @Override
    public void sendUsage(String s) {
        handle.sendUsage(s);
    }

    @Override
    public ICloudPlayer getCachedCloudPlayer() {
        return null;
    }

    @Override
    public String getName() {
        return handle.getName();
    }

    public void setInjectedPacketDecoder(boolean injectedPacketDecoder) {
        this.injectedPacketDecoder = injectedPacketDecoder;
    }

    @Override
    public ServerSettingsObject getServerSettings(String s) {
        return handle.getServerSettings(s);
    }

    @Override
    public void sendNoPermissionMessage() {
        handle.sendNoPermissionMessage();
    }

    @Override
    public boolean isAutoNickEnabled() {
        return intValues[0] != 0;
    }

    @Override
    public ICloudPlayer getCloudPlayer() {
        return handle.getCloudPlayer();
    }

    @Override
    public List<ICloudService> getOtherConnectedServices() {
        return handle.getOtherConnectedServices();
    }

    /**
     * Clears only the packet counts; attempts, the injector and the decoder flag are kept.
     */
    public void reset() {
        this.packetsSent.clear();
    }

    @Override
    public ICloudService getProxy() {
        return Core.getInstance().getMainProxy();
    }

    @Override
    public boolean isNicked() {
        return intValues[0] != 0;
    }

    @Override
    public void setCoins(int i) {
        handle.setCoins(i);
    }

    @Override
    public Statistics getStatistics() {
        return handle.getStatistics();
    }

    @Override
    public void connect(String s) {
        handle.connect(s);
    }

    @Override
    public void getPermissionGroup(Consumer<IPermissionGroup> consumer) {
        handle.getPermissionGroup(consumer);
    }

    @Override
    public void sendMessage(String s) {
        handle.sendMessage(s);
    }

    @Override
    public boolean isInClan() {
        return handle.isInClan();
    }

    @Override
    public int getCoins() {
        return handle.getCoins();
    }

    @Override
    public void updateNickProfile() {

    }

    @Override
    public void getPermissionPlayer(Consumer<IPermissionPlayer> consumer) {
        handle.getPermissionPlayer(consumer);
    }

    /**
     * Appends every element in the given order, duplicates included, without checking for
     * duplicates.
     */
    public void addAttempts(List<ExploitData> collect) {
        this.attempts.addAll(collect);
    }

    public net.galrevik.modules.anticrash.network.PacketInjector getPacketInjector() {
        return packetInjector;
    }

    @Override
    public IPermissionPlayer getCachedPermissionPlayer() {
        return handle.getCachedPermissionPlayer();
    }

    @Override
    public void sendLobby() {

    }

    @Override
    public Friends getFriends() {
        return handle.getFriends();
    }

    @Override
    public boolean isOnline() {
        return handle.isOnline();
    }

    @Override
    public boolean hasPermission(String s) {
        return handle.hasPermission(s);
    }

    @Override
    public void getCloudPlayer(Consumer<ICloudPlayer> consumer) {
        handle.getCloudPlayer(consumer);
    }

    @Override
    public String replacePlaceholder(String s) {
        return handle.replacePlaceholder(s);
    }

    static {
        // Order matters: initStringValues and decryptString both read intValues, which must
        // already be filled.
        initIntValues();
        initStringValues();
    }

    // Decrypts a Base64 Blowfish string whose key is the MD5 digest of s2
    private static String decryptString(String s, String s2) {
        try {
            // The key is the 16-byte MD5 digest of the UTF-8 bytes of s2, and the cipher uses the
            // provider's default mode and padding for Blowfish.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(s2.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher instance = Cipher.getInstance("Blowfish");
            // The operation mode comes from intValues[2], which is another reason initIntValues
            // must run first.
            instance.init(intValues[2], secretKeySpec);
            // The input is Base64-decoded first, the cipher output is then read back as UTF-8
            // text.
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a bad key, bad Base64 or bad padding, prints the stack trace
            // and yields null rather than throwing.
            e.printStackTrace();
            return null;
        }
    }

    private static void initStringValues() {
        // Array length is intValues[1], which gives a single slot.
        stringValues = new String[intValues[1]];
        net.galrevik.modules.anticrash.AntiCrashPlayer.stringValues[intValues[0]] = decryptString("n+RSm15IGlM=", "TaOzE");
    }

    private static void initIntValues() {
        // Three slots, which are read at indexes 0, 1 and 2 throughout the class.
        intValues = new int[3];
        net.galrevik.modules.anticrash.AntiCrashPlayer.intValues[0] = (0xBC ^ 0x85 ^ (0x44 ^ 0x24)) & (0x58 ^ 0x3 ^ 2 ^ -1);
        net.galrevik.modules.anticrash.AntiCrashPlayer.intValues[1] = 1;
        net.galrevik.modules.anticrash.AntiCrashPlayer.intValues[2] = 2;
    }
}
