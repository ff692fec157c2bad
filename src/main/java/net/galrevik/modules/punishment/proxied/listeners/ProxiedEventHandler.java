/*
 * Enforces active punishments on the proxy. A banned player who connects to, or switches to, a
 * server whose name starts with neither of two stored prefixes is sent to the module's banned
 * service, and a muted player's chat is cancelled and answered with a framed notice. Each handler
 * returns at once when the player has no active punishment of the relevant type. The prefixes and
 * notice text live in stringConstants, which the decode helpers fill at class load using the
 * indexes and sizes in intConstants.
 */
package net.galrevik.modules.punishment.proxied.listeners;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.galrevik.modules.punishment.PunishmentModule;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.TimeUtils;

public class ProxiedEventHandler extends ProxiedHandler {

    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        initIntConstants();
        initStrings();
    }

    @Override
    public void onServerConnect(ProxiedAPIPlayer player, ServerConnectedEvent event) {
        if(!player.getHandle().getPunishmentPlayer().hasActivePunishment(PunishmentType.BAN)) return;
        // A name that starts with either prefix leaves the player where they are; only a server
        // matching neither prefix triggers the redirect.
        if (!event.getServer().getInfo().getName().startsWith(stringConstants[intConstants[1]]) && !event.getServer().getInfo().getName().startsWith(stringConstants[intConstants[0]])) {
            player.connect(PunishmentModule.getInstance().getBannedService());
        }
    }

    @Override
    public void onServerSwitch(ProxiedAPIPlayer player, ServerSwitchEvent event) {
        // Same rule as onServerConnect, but the server is read from the event's player after the
        // switch, and the prefixes come from the slots at intConstants[2] and intConstants[3]
        // rather than the ones used on connect.
        if(!player.getHandle().getPunishmentPlayer().hasActivePunishment(PunishmentType.BAN)) return;
        if (!event.getPlayer().getServer().getInfo().getName().startsWith(stringConstants[intConstants[2]]) && !event.getPlayer().getServer().getInfo().getName().startsWith(stringConstants[intConstants[3]])) {
            player.connect(PunishmentModule.getInstance().getBannedService());
        }
    }

    @Override
    public void onChat(ProxiedAPIPlayer player, String message, ChatEvent event) {
        if(!player.getHandle().getPunishmentPlayer().hasActivePunishment(PunishmentType.MUTE)) return;
        // intConstants[0] is one, so this cancels the message. It is set synchronously, before the
        // async task, so the cancellation is in place while the event is still being handled.
        event.setCancelled(intConstants[0] != 0);
        Core.getInstance().runTaskAsync(() -> {
            // The mute is looked up again inside the task. Its reason is printed as is, and
            // TimeUtils turns its end time into the remaining time shown to the player.
            final Punishment punishment = player.getHandle().getPunishmentPlayer().getActivePunishment(PunishmentType.MUTE);
            // The player's message splitter frames the three notice lines above and below.
            player.sendMessage(player.getHandle().getMessageSplitter());
            player.sendMessage(stringConstants[intConstants[4]]);
            player.sendMessage(stringConstants[intConstants[5]] + punishment.getReason());
            player.sendMessage(stringConstants[intConstants[6]] + TimeUtils.getRemainTimeSmart(punishment.getEndTime()));
            player.sendMessage(player.getHandle().getMessageSplitter());
        });
    }

    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = " ".length();
        intConstants[1] = (0x22 ^ 0x6a ^ (0x39 ^ 0x49)) & (0x88 ^ 0x94 ^ (0x21 ^ 5) ^ -" ".length());
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x87 ^ 0x83;
        intConstants[5] = 0x2e ^ 0x4b ^ (0x29 ^ 0x49);
        intConstants[6] = 0x52 ^ 0xd ^ (0 ^ 0x59);
        intConstants[7] = 0x9d ^ 0x9a;
        intConstants[8] = 0x2d ^ 0x25;
    }

    /**
     * The counter i and the position k both start at intConstants[1] and advance together. Each
     * decoded char is XORed with the key char at i modulo the key length, so every key char
     * applies to every key-length-th char.
     */
    private static String xorDecode(String encrypted, String key){
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyarray = key.toCharArray();
        int i = intConstants[1];
        char[] cs = encrypted.toCharArray();
        int j = cs.length;
        int k = intConstants[1];
        while (isLessThan(k,j)){
            char c = cs[k];
            stringBuilder.append((char)(c ^ keyarray[i % keyarray.length]));
            ++i;
            ++k;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Hashes the key, keeps the first intConstants[8] bytes of the digest as the DES key, then
     * Base64-decodes and decrypts in mode intConstants[2], which is DECRYPT_MODE. Any exception is
     * printed and null is returned.
     */
    private static String desDecrypt(String encrypted, String key){
        try{
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),intConstants[8]),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as desDecrypt, but the full digest is used as the key with its own algorithm
     * names. It also returns null after printing any failure.
     */
    private static String decryptWithDigest(String encrypted, String key){
        try{
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2],secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Slots are filled by index, so the array size intConstants[7] must exceed every index used
     * here. A helper that returns null leaves null in its slot.
     */
    private static void initStrings() {
        stringConstants = new String[intConstants[7]];
        stringConstants[intConstants[1]] = desDecrypt("", "");
        stringConstants[intConstants[0]] = xorDecode("", "");
        stringConstants[intConstants[2]] = desDecrypt("", "");
        stringConstants[intConstants[3]] = decryptWithDigest("", "");
        stringConstants[intConstants[4]] = decryptWithDigest("", "");
        stringConstants[intConstants[5]] = xorDecode("", "");
        stringConstants[intConstants[6]] = desDecrypt("", "");
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
