/*
 * Shows a player their event statistics and lets staff reload the shared event settings, with
 * every settings key and message fragment taken from the static decodedStrings table. The static
 * initializer must call initIntConstants before initStringTable, because the table's size and
 * indices and the XOR start index all come from intConstants. onDefault reads the settings and the
 * player's stats on an async task and sends one framed message block. onReload drops the local
 * settings cache and broadcasts a re-fetch packet to every cached cloud service. The small
 * comparison helpers combine compareLong results into the time checks.
 */
package net.galrevik.gameapi.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.impl.serversettings.ServerSettingsReGetCachePacket;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TimeUtils;

import org.bukkit.command.CommandSender;

/**
 * The four aliases all route to the same handlers, and the shared command plumbing comes from
 * CoreCommand.
 */
@CommandAlias("eventstats|eventstatistics|events|es")
public class EventStatisticsCommand extends CoreCommand {

    @Default
    @Description("Deine Event Stats auflisten")
    public void onDefault(CommandSender sender){
        // The player is resolved on the calling thread and then captured by the async task below.
        APIPlayer player = Core.getInstance().getBySender(sender);

        // All the settings reads and messages run off the calling thread, so onDefault returns
        // before anything is sent.
        Core.getInstance().runTaskAsync(() -> {

            // When no event settings exist, the player gets one message and nothing else is read,
            // because every later line calls getEventSettings again.
            if(isNull(Statistics.getEventSettings())){
                player.sendMessage(player.getPrefix() + decodedStrings[5]);
                return;
            }

            // When leader is true, the points and ranking lines show fixed entries 13 and 15
            // instead of this player's stats.
            boolean leader = Statistics.getEventSettings().getBoolean(decodedStrings[6]);
            boolean disabled = Statistics.getEventSettings().getBoolean(decodedStrings[7]).booleanValue();

            // The end time is formatted once and reused in both branches of the end-time line
            // below.
            String formatedEndTime = TimeUtils.DEFAULT_DATE_FORMAT.format(Statistics.getEventSettings().getLong(decodedStrings[8]));

            // once the configured time has passed, the extra line is always shown
            if(isNegative(compareLong(Statistics.getEventSettings().getLong(decodedStrings[9]), System.currentTimeMillis()))){
                // Worked example: if the setting is 1000 and now is 2000, compareLong returns -1,
                // so disabled becomes false and the optional line is sent. This is the only place
                // disabled changes after it is read.
                disabled = false;
            }

            // The block is framed by the player's splitter on both sides, so its lines always
            // appear in this order.
            player.sendMessage(player.getMessageSplitter());
            player.sendMessage(decodedStrings[10] + Statistics.getEventSettings().getString(decodedStrings[11]));
            player.sendMessage(decodedStrings[12] + (leader ? decodedStrings[13] : player.getStatistics().getEventStats(StatisticsType.POINTS)));
            player.sendMessage(decodedStrings[14] + (leader ? decodedStrings[15] : player.getStatistics().getEventStats(StatisticsType.RANKING)));
            // compareLong returns 0 only on equality, so entry 18 replaces the date exactly when
            // the key-17 setting is -1. Otherwise the key-19 setting is formatted as a date.
            if(!disabled)
                player.sendMessage(decodedStrings[16] + (isZero(compareLong(Statistics.getEventSettings().getLong(decodedStrings[17]), -1L)) ? decodedStrings[18] : TimeUtils.DEFAULT_DATE_FORMAT.format(Statistics.getEventSettings().getLong(decodedStrings[19]))));
            // If the key-21 setting is later than now, compareLong returns 1 and the plain end
            // time is shown. If it is equal or earlier, the end time is wrapped between entries 22
            // and 23.
            player.sendMessage(decodedStrings[20] + (isPositive(compareLong(Statistics.getEventSettings().getLong(decodedStrings[21]), System.currentTimeMillis())) ? formatedEndTime : decodedStrings[22] + formatedEndTime + decodedStrings[23]));
            player.sendMessage(decodedStrings[24]);
            player.sendMessage(player.getMessageSplitter());

        });

    }

    @Subcommand("reset")
    @Syntax("@players")
    @Description("Resete Event Stats von einem Spieler")
    @CommandPermission("system.event.control")
    public void onReset(CommandSender sender, String target){

    }

    @Subcommand("reload")
    @Description("Lade die Einstellungen neu")
    @CommandPermission("system.event.control")
    public void onReload(CommandSender sender){

        // The cache entry matching entries 0 and 1 is dropped locally before the packet goes out,
        // so the next lookup here fetches fresh data.
        Core.getInstance().getAdapterHandler().getServerSettingAdapter().removeCache(Finder.stringFinder(decodedStrings[0], decodedStrings[1]));
        ServerSettingsReGetCachePacket packet = new ServerSettingsReGetCachePacket();
        packet.setKeyName(decodedStrings[2]);
        packet.setValueName(decodedStrings[3]);
        packet.setSendManager(true);
        // The packet goes to every service in the cloud's cached list, and carries entries 2 and 3
        // as key and value names.
        packet.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
        // The confirmation is sent right after the packet, without waiting for any service to
        // answer.
        sender.sendMessage(decodedStrings[4]);

    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Slot i holds i for i from 0 to 25. For example, slot 25 sizes the string table to 25
     * entries, slot 2 is Cipher.DECRYPT_MODE, and slot 8 is the byte length of a DES key.
     */
    private static int[] intConstants;

    private static boolean isZero(int value) {
        return value == 0;
    }

    /**
     * Works like Long.compare but always yields -1, 0 or 1: (3,5) gives -1, (5,5) gives 0 and
     * (7,5) gives 1.
     */
    private static int compareLong(long a, long b) {
        return (a <= b) ? (a < b ? -1 : 0) : 1;
    }

    private static boolean isPositive(int value) {
        return value > 0;
    }

    private static boolean isNegative(int value) {
        return value < 0;
    }

    static {
        // The order is required: initStringTable indexes intConstants, which is still null until
        // initIntConstants has run.
        initIntConstants();
        initStringTable();
    }

    private static void initIntConstants() {
        intConstants = new int[26];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
        intConstants[22] = 22;
        intConstants[23] = 23;
        intConstants[24] = 24;
        intConstants[25] = 25;
    }

    /**
     * The table holds 25 entries, indexed 0 to 24, each set once at class load. An entry is null
     * if its decryption threw an exception.
     */
    private static String[] decodedStrings;

    // Base64-decodes the text and XORs each char with the repeating key
    private static String decodeBase64Xor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // k starts at 0 and wraps by modulo, so with a three-char key the chars are XORed with key
        // positions 0, 1, 2, 0 and so on.
        int k = intConstants[0];
        for (char c : decoded.toCharArray()) {
            result.append((char) (c ^ keyChars[k++ % keyChars.length]));
        }
        return result.toString();
    }

    /**
     * Hashes the key text and uses the digest bytes directly as the secret key, then
     * Base64-decodes the input and decrypts it in one doFinal. Any exception is printed and turned
     * into null.
     */
    private static String decryptWithDigestKey(String encryptedText, String keyStr) {
        try {
            byte[] key = MessageDigest.getInstance("")
                .digest(keyStr.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encryptedText, String keyStr) {
        try {
            // Arrays.copyOf cuts the digest to the 8 bytes a DES key needs, or pads it with zero
            // bytes if it is shorter.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("").digest(keyStr.getBytes(StandardCharsets.UTF_8)), intConstants[8]);
            SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills each of the 25 slots with one of the three decoders; failures surface as null entries.
     */
    private static void initStringTable() {
        decodedStrings = new String[intConstants[25]];

        decodedStrings[intConstants[0]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[1]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[2]] = decryptWithDigestKey("",
                "");
        decodedStrings[intConstants[3]] = decryptDes("", "");
        decodedStrings[intConstants[4]] = decryptDes("",
                "");
        decodedStrings[intConstants[5]] = decryptWithDigestKey("",
                "");
        decodedStrings[intConstants[6]] = decodeBase64Xor("", "");

        decodedStrings[intConstants[7]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[8]] = decryptDes("", "");
        decodedStrings[intConstants[9]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[10]] = decryptDes("", "");
        decodedStrings[intConstants[11]] = decryptWithDigestKey("", "");
        decodedStrings[intConstants[12]] = decryptWithDigestKey("",
                "");
        decodedStrings[intConstants[13]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[14]] = decryptDes("", "");
        decodedStrings[intConstants[15]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[16]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[17]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[18]] = decryptWithDigestKey("",
                "");
        decodedStrings[intConstants[19]] = decryptWithDigestKey("",
                "");
        decodedStrings[intConstants[20]] = decryptDes("", "");
        decodedStrings[intConstants[21]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[22]] = decodeBase64Xor("", "");
        decodedStrings[intConstants[23]] = decryptDes("", "");
        decodedStrings[intConstants[24]] = decryptDes("", "");
    }

}
