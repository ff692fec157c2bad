/*
 * Handles player hits, projectile hits and right-clicks on flying pumpkin entities. Each such hit
 * destroys the pumpkin, raises two per-player counters kept in year-suffixed server settings,
 * plays a level-up sound and sends the player two chat messages, one of them clickable. Every
 * damage or interaction event that reaches these handlers on a flying pumpkin is cancelled, so the
 * entity itself never takes the damage. All message text and setting names come from the static
 * val table, which the static initializer fills through key indices before any handler can run;
 * the three decrypt helpers are used only to build that table.
 */
package net.galrevik.gameapi.styles.halloween.flyingpumpkin;

import eu.thesimplecloud.api.player.text.CloudText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XSound;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

public class FlyingPumpkinEventHandler extends BukkitHandler {

    // index constants into the decrypted string table
    private static int[] key;
    /**
     * Holds 15 strings (size key[15]) read through key indices; only initDecryptData fills it, so
     * key must be set up first.
     */
    private static String[] val;

    @Override
    public void onEntityDamageByEntity(Entity attacker, EntityDamageByEntityEvent event) {
        if(isFalse(FlyingPumpkin.isFlyingPumpkin(event.getEntity()))) return;
        // A direct player hit credits that player; a projectile hit credits its shooter only if
        // the shooter is a player; any other damager leaves this event uncancelled here.
        if(isTrue(event.getDamager() instanceof Player)) {
            check(Core.getInstance().getAPIPlayer(event.getDamager().getUniqueId()).bukkit(), event.getEntity());
            // key[0] is 1, so this always cancels the hit after the player has been credited.
            event.setCancelled(key[0] != 0);
        } else if(isTrue(event.getDamager() instanceof Projectile)) {
            Projectile projectile = (Projectile) event.getDamager();
            // Projectiles with a non-player shooter are ignored and the event is not cancelled.
            if(isFalse(projectile.getShooter() instanceof Player)) return;
            check(Core.getInstance().getAPIPlayer(((Player) projectile.getShooter()).getUniqueId()).bukkit(), event.getEntity());
            event.setCancelled(key[0] != 0);
        }
    }

    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer player, PlayerInteractAtEntityEvent event) {
        Entity entity = event.getRightClicked();
        if(isFalse(FlyingPumpkin.isFlyingPumpkin(entity))) return;
        check(player, entity);
        event.setCancelled(key[0] != 0);
    }

    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        if(isFalse(FlyingPumpkin.isFlyingPumpkin(entity))) return;
        // Cancels damage of any cause to a flying pumpkin, so it stays alive until check destroys
        // it.
        event.setCancelled(key[0] != 0);
    }

    /**
     * Credits the player for one pumpkin; the counter updates must finish before the cache refresh
     * and the messages, which report the new values.
     */
    private void check(BukkitAPIPlayer player, Entity entity) {
        FlyingPumpkin pumpkin = FlyingPumpkin.getFlyingPumpkin(entity);
        pumpkin.destroy();
        // Each counter is read with default key[1] = 0 and raised by key[0] = 1, so a player with
        // no stored value ends at 1; the current year is appended to the settings name, giving a
        // separate count per year.
        int firstCounter = player.getServerSettings(val[key[1]] + TimeUtils.getYear())
                .getInteger(val[key[0]], key[1]) + key[0];
        player.getServerSettings(val[key[2]] + TimeUtils.getYear())
                .update(val[key[3]], firstCounter);
        int secondCounter = player.getServerSettings(val[key[4]] + TimeUtils.getYear())
                .getInteger(val[key[5]], key[1]) + key[0];
        player.getServerSettings(val[key[6]] + TimeUtils.getYear())
                .update(val[key[7]], secondCounter);
        // Runs after both counter updates.
        player.getHandle().getDatabasePlayer().updateCache(val[key[8]]);
        player.playSound(XSound.ENTITY_PLAYER_LEVELUP);
        // The message shows the second counter before the first.
        player.sendMessage(player.getPrefix() + val[key[9]] + secondCounter + val[key[10]] + firstCounter + val[key[11]]);
        CloudText cloudText = new CloudText(player.replacePlaceholder(player.getPrefix()) + val[key[12]] +
                player.getColor2() + val[key[13]]);
        // Clicking this message runs the command held in val[14].
        cloudText.addClickEvent(CloudText.ClickEventType.RUN_COMMAND, val[key[14]]);
        player.getCloudPlayer().sendMessage(cloudText);
    }

    static {
        // Constants must come first, since initDecryptData reads key for every table index.
        initDecryptConstants();
        initDecryptData();
    }

    private static boolean isTrue(boolean b) {
        return b;
    }

    private static boolean isFalse(boolean b) {
        return !b;
    }

    // DES with the first 8 bytes of the digested key
    private static String decryptDesWithDigestKey(String data, String decryptionKey) {
        try {
            // The digest is cut to key[8] = 8 bytes to form the DES key; key[2] = 2 is
            // Cipher.DECRYPT_MODE. Input is Base64 text; any failure prints the stack trace and
            // returns null, leaving that table slot null.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(decryptionKey.getBytes(StandardCharsets.UTF_8)), key[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(key[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // block cipher keyed with the full digest of the key
    private static String decryptWithDigest(String data, String decryptionKey) {
        try {
            // Unlike the DES variant, the whole digest becomes the key bytes; Base64 input,
            // decrypt mode and null on failure are the same.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(decryptionKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(key[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeBase64Xor(String textBase64, String decryptionKey) {
        // Base64-decodes first, then XORs each character with the key character at the same
        // position, cycling from key[1] = 0; with a 3-character key the fourth character reuses
        // key character 0.
        textBase64 = new String(Base64.getDecoder().decode(textBase64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedText = new StringBuilder();

        char[] decryptionKeyChars = decryptionKey.toCharArray();
        int curKeyIndex = key[1];
        for (char encryptedChar : textBase64.toCharArray()) {
            int decryptedChar = encryptedChar ^ decryptionKeyChars[curKeyIndex % decryptionKeyChars.length];
            decryptedText.append((char) decryptedChar);
            curKeyIndex++;
        }

        return String.valueOf(decryptedText);
    }

    private static void initDecryptConstants() {
        // key[i] equals i for every index except the first two: key[0] is 1 and key[1] is 0.
        key = new int[16];
        key[0] = 0b1;
        key[1] = 0b00000000;
        key[2] = 0b10;
        key[3] = 0b11;
        key[4] = 0b100;
        key[5] = 0b101;
        key[6] = 0b110;
        key[7] = 0b111;
        key[8] = 0b1000;
        key[9] = 0b1001;
        key[10] = 0b1010;
        key[11] = 0b1011;
        key[12] = 0b1100;
        key[13] = 0b1101;
        key[14] = 0b1110;
        key[15] = 0b1111;
    }

    private static void initDecryptData() {
        // Size key[15] = 15 gives slots 0..14, matching the highest index key[14] used in check.
        val = new String[key[15]];
        val[key[1]] = decryptWithDigest("", "");
        val[key[0]] = decodeBase64Xor("", "");
        val[key[2]] = decryptDesWithDigestKey("", "");
        val[key[3]] = decryptWithDigest("", "");
        val[key[4]] = decryptWithDigest("", "");
        val[key[5]] = decryptWithDigest("", "");
        val[key[6]] = decodeBase64Xor("", "");
        val[key[7]] = decryptWithDigest("", "");
        val[key[8]] = decryptWithDigest("", "");
        val[key[9]] = decryptDesWithDigestKey("", "");
        val[key[10]] = decryptWithDigest("", "");
        val[key[11]] = decryptDesWithDigestKey("", "");
        val[key[12]] = decryptWithDigest("", "");
        val[key[13]] = decryptDesWithDigestKey("", "");
        val[key[14]] = decryptDesWithDigestKey("", "");
    }

}
