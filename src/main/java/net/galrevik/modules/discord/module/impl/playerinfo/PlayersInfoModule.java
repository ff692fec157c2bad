/*
 * Periodically announces the busiest non-lobby cloud service group, by online players, in the
 * day/night module's active Discord channel. load() reads settings, builds the notification map
 * and starts a BungeeCord task that repeats every 30 seconds. On the main proxy, each run scans
 * all online players asynchronously, picks the busiest eligible group and posts an embed that
 * later deletes itself. The notified map and lastNotified together throttle repeats. unload()
 * cancels the task by the id kept in taskId.
 */
package net.galrevik.modules.discord.module.impl.playerinfo;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.SimpleCloudPlayer;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.TextChannel;
import net.md_5.bungee.BungeeCord;
import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;
import net.galrevik.modules.discord.module.impl.daynight.DayNightChatModule;
import net.galrevik.modules.discord.utils.MessageUtils;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;

public class PlayersInfoModule extends DiscordModule {

    private static String[] stringTable;
    private static int[] intTable;
    static {
        PlayersInfoModule.initIntConstants();
        PlayersInfoModule.initStringConstants();
    }

    /**
     * Set by load() and cleared by unload(), so getInstance() returns null while the module is
     * unloaded.
     */
    private static PlayersInfoModule instance;

    public static PlayersInfoModule getInstance() {
        return instance;
    }

    private PlayersInfoSettings settings;

    /**
     * Maps each announced group to an epoch-millisecond time before which it is not announced
     * again. lastNotified is written in the same step as its entry here.
     */
    private HashMap<ICloudServiceGroup, Long> notified;
    private ICloudServiceGroup lastNotified;
    private List<String> blackList;
    /**
     * Id from the BungeeCord scheduler, passed to Core.cancelTask in unload().
     */
    private int taskId;

    private void startTask() {
        // If the settings disable the module, no task is scheduled at all, so enabling it needs
        // another load().
        if (!this.isLoaded()) {
            return;
        }
        this.taskId = BungeeCord.getInstance().getScheduler().schedule(Core.getInstance().bungee().getPlugin(), () -> {
            // Only the main proxy does any work; on other proxies each tick passes without effect.
            if (!Core.getInstance().isMainProxy()) {
                return;
            }
            Core.getInstance().runTaskAsync(() -> {
                ICloudServiceGroup busiestGroup = null;
                for (final SimpleCloudPlayer cloudPlayer : CloudAPI.getInstance().getCloudPlayerManager().getAllOnlinePlayers().getBlockingOrNull()) {
                    final APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(cloudPlayer.getUniqueId());
                    // Players with no connected server, or on a lobby, add nothing to the choice.
                    if (isNull(apiPlayer.getCloudPlayer().getConnectedServer())) {
                        if (-(0xB8 ^ 0xBF) >= 0) {
                            return;
                        }
                    }
                    else if (apiPlayer.getCloudPlayer().getConnectedServer().isLobby()) {
                        if ("   ".length() < 0) {
                            return;
                        }
                    }
                    else {
                        final ICloudServiceGroup serviceGroup = apiPlayer.getCloudPlayer().getConnectedServer().getServiceGroup();
                        // If this player's group was the last one announced, and now is before
                        // lastNotifiedTime plus intTable[1] times the notify delay, the return
                        // ends the whole run, not just this player. Nothing is posted on that
                        // tick.
                        if (serviceGroup.equals(this.lastNotified)) {
                            final long lastNotifiedTime = this.notified.get((Object)serviceGroup);
                            if (isNegative(compareLongs(System.currentTimeMillis(), lastNotifiedTime + PlayersInfoModule.intTable[1] * this.settings.getNotifyDelay()))) {
                                return;
                            }
                        }
                        // Groups in maintenance, and groups named in the blacklist, are passed
                        // over.
                        if (serviceGroup.isInMaintenance()) {
                            if (!true) {
                                return;
                            }
                        }
                        else if (this.blackList.contains(serviceGroup.getName())) {
                            if (-"  ".length() >= 0) {
                                return;
                            }
                        }
                        else {
                            // The first eligible group seeds busiestGroup. Later groups replace it
                            // only with a strictly higher online count, so on a tie the earlier
                            // group stays. For example, A(5), B(5), C(8) ends on C.
                            if (isNull(busiestGroup)) {
                                busiestGroup = serviceGroup;
                                if (-"   ".length() > "  ".length()) {
                                    return;
                                }
                                continue;
                            }
                            else if (isLessThan(busiestGroup.getOnlinePlayerCount(), serviceGroup.getOnlinePlayerCount())) {
                                busiestGroup = serviceGroup;
                            }
                            if ((0xB1 ^ 0xB5) > ("  ".length() ^ (0xBF ^ 0xB9))) {
                                return;
                            }
                        }
                    }
                }
                if (isNull((Object)busiestGroup)) {
                    return;
                }
                // A group below the configured minimum online count is not announced.
                if (isLessThan(busiestGroup.getOnlinePlayerCount(), this.settings.getMinOnlineCount())) {
                    return;
                }
                // Entries hold the send time plus 600000 ms, so a group already announced is
                // skipped for ten minutes after its post.
                if (this.notified.containsKey((Object)busiestGroup)) {
                    final long notifiedTime = this.notified.get((Object)busiestGroup);
                    if (isNegative(compareLongs(System.currentTimeMillis(), notifiedTime))) {
                        return;
                    }
                }
                // The channel is whatever DayNightChatModule reports as active. The embed is sent
                // as the bot's own user, with a title of a table text plus the network name, and a
                // body naming the group and its online count.
                final TextChannel channel = DayNightChatModule.getInstance().getActive();
                channel.sendMessageEmbeds(MessageUtils.getMessageEmbed(channel.getJDA().getSelfUser(), new StringBuilder().append(PlayersInfoModule.stringTable[PlayersInfoModule.intTable[2]]).append(DefaultConstants.NETWORK_NAME).toString(), new StringBuilder().append(PlayersInfoModule.stringTable[PlayersInfoModule.intTable[3]]).append(busiestGroup.getName()).append(PlayersInfoModule.stringTable[PlayersInfoModule.intTable[4]]).append(busiestGroup.getOnlinePlayerCount()).toString()), new MessageEmbed[PlayersInfoModule.intTable[0]]).queue(sentMessage -> {
                    // Deletion is scheduled only once Discord confirms the send, after intTable[5]
                    // times the configured delete delay.
                    Core.getInstance().runTaskLater(() -> sentMessage.delete().queue(), PlayersInfoModule.intTable[5] * this.settings.getNotifyMessageDeleteDelay());
                });
                // Recorded after the send is queued rather than after it succeeds, so the cooldown
                // starts either way.
                this.lastNotified = busiestGroup;
                this.notified.put(busiestGroup, System.currentTimeMillis() + 600000L);
            });
        }, 30L, 30L, TimeUnit.SECONDS).getId();
    }

    @Override
    public void load() {
        PlayersInfoModule.instance = this;
        this.taskId = PlayersInfoModule.intTable[0];
        this.notified = new HashMap<ICloudServiceGroup, Long>();
        (this.settings = new PlayersInfoSettings()).readFromDocument(CastUtils.getSubDocument(PlayersInfoModule.stringTable[0], this.getDiscordModule().getSettings().getModuleSettings()));
        this.blackList = this.settings.getBlackListedGroups();
        // The loaded state follows the enabled flag and has to be set before startTask(), which
        // checks it.
        this.setLoaded(this.settings.isEnabled());
        this.startTask();
    }

    @Override
    public void unload() {
        PlayersInfoModule.instance = null;
        this.setLoaded(PlayersInfoModule.intTable[0] != 0);
        // Cancels through Core using the BungeeCord scheduler id. If startTask() never scheduled
        // anything, taskId still holds the value load() set.
        Core.getInstance().cancelTask(this.taskId);
    }

    @Override
    public EventHandler getEventHandler() {
        // No handler is returned; this module acts only through its scheduled task.
        return null;
    }

    /**
     * Returns -1, 0 or 1. isNegative(compareLongs(now, deadline)) is true only while now is before
     * the deadline; for example, now 1000 and deadline 2000 gives -1.
     */
    private static int compareLongs(final long n, final long n2) {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }

    private static boolean isNull(final Object o) {
        return o == null;
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    private static boolean isNegative(final int n) {
        return n < 0;
    }

    // decodes the settings key and the notification texts
    private static void initStringConstants() {
        // Sized by intTable[6]. Only the slots at intTable[0], [2], [3] and [4] are filled,
        // holding the settings key and the three notification text pieces.
        PlayersInfoModule.stringTable = new String[PlayersInfoModule.intTable[6]];
        PlayersInfoModule.stringTable[PlayersInfoModule.intTable[0]] = decodeXor("", "");
        PlayersInfoModule.stringTable[PlayersInfoModule.intTable[2]] = decryptDes("", "");
        PlayersInfoModule.stringTable[PlayersInfoModule.intTable[3]] = decryptWithHashedKey("", "");
        PlayersInfoModule.stringTable[PlayersInfoModule.intTable[4]] = decryptWithHashedKey("", "");
    }
    /**
     * Base64-decodes the input, then XORs char i with key char i modulo the key length, cycling
     * the key over the text.
     */
    private static String decodeXor(String encoded, final String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = PlayersInfoModule.intTable[0];
        for (final char c : encoded.toCharArray()) {
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }
    private static String decryptDes(final String encrypted, final String key) {
        try {
            // The digest of the key, cut to intTable[7] bytes, becomes the DES key.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), PlayersInfoModule.intTable[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // intTable[3] is 2 ("  ".length()), the value of Cipher.DECRYPT_MODE.
            cipher.init(PlayersInfoModule.intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Works like decryptDes but uses the whole digest as the key for the named cipher. On any
     * exception it prints the trace and returns null, and that null is what the string table then
     * holds.
     */
    private static String decryptWithHashedKey(final String encrypted, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(PlayersInfoModule.intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



















    // index, array size, delay factor and key length constants
    private static void initIntConstants() {
        (PlayersInfoModule.intTable = new int[8])[0] = (0xD ^ 0x70 ^ (0xF9 ^ 0xBE)) & (0x6A ^ 0x60 ^ (0x1B ^ 0x2B) ^ -" ".length());
        // Multiplier for settings.getNotifyDelay() in the repeat check inside the scan.
        PlayersInfoModule.intTable[1] = ~0x495 & 0xEEF5;
        PlayersInfoModule.intTable[2] = " ".length();
        PlayersInfoModule.intTable[3] = "  ".length();
        PlayersInfoModule.intTable[4] = "   ".length();
        // Multiplier for the delete delay of a posted announcement.
        PlayersInfoModule.intTable[5] = -(~0x658A & 0x75CE) & (~0x2300 & 0x37F3);
        PlayersInfoModule.intTable[6] = 86 + 73 - 17 + 11 ^ 105 + 16 - 54 + 90;
        PlayersInfoModule.intTable[7] = 0x59 ^ 0x51;
    }
}
