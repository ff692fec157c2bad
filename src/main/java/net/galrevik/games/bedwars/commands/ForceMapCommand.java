/*
 * Lets a player with the system.forcemap permission set BedWars's forced map, but only while the
 * lobby phase runs and its countdown is still above a threshold. With an argument it looks the map
 * up by name or display name, ignoring case; without one it opens a searchable paged inventory of
 * all maps whose click handlers repeat the same phase and countdown checks. Messages and the
 * inventory title come from stringConstants, which a static block decodes once and which is read
 * through indexes held in intConstants.
 */
package net.galrevik.games.bedwars.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.bedwars.BedWars;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XSound;

import org.bukkit.command.CommandSender;

@CommandAlias("forcemap|forcemaps|fm")
@CommandPermission("system.forcemap")
public class ForceMapCommand extends CoreCommand {

    /**
     * Holds both array indexes and the countdown threshold; the decoders and initStringConstants
     * read it, so it must be filled first.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // Order matters: initStringConstants sizes and indexes its array through intConstants, and
        // the decoders read intConstants too, so swapping these calls would hit a null array.
        initIntConstants();
        initStringConstants();
    }

    @Default
    @Syntax("[Karte]")
    @Description("Setzte die Karte")
    public static void onDefault(CommandSender s, @Optional String mapString) {

        // Every reply goes through this APIPlayer, prefixed with its own prefix.
        APIPlayer player = Core.getInstance().getBySender(s);

        if (BedWars.getInstance().getCurrentPhase().getPhaseType() != PhaseType.LOBBY) {
            player.sendMessage(player.getPrefix() + stringConstants[intConstants[0]]);
            return;
        }

        // A remaining time at or below intConstants[1] counts as too late to change the map.
        if (BedWars.getInstance().getCurrentPhase().getCountdown().getCurrentTime() <= intConstants[1]) {
            player.sendMessage(player.getPrefix() + stringConstants[intConstants[2]]);
            return;
        }

        if (mapString != null) {
            Map m = null;

            // Once a match is stored, the continue skips the remaining maps, so with duplicates
            // the first map in getMaps order wins; for example "CASTLE" matches a map named
            // "castle" or displayed as "Castle".
            for (Map map : BedWars.getInstance().getMaps()) {

                if(m != null) continue;

                if (map.getName().equalsIgnoreCase(mapString)) {
                    m = map;
                }

                if (map.getDisplayName().equalsIgnoreCase(mapString)) {
                    m = map;
                }
            }
            // With no match the forced map stays unchanged.
            if(m == null){
                player.sendMessage(player.getPrefix() + stringConstants[intConstants[3]]);
                return;
            }
            BedWars.getInstance().setForcedMap(m);
            player.sendMessage(player.getPrefix() + stringConstants[intConstants[4]] + m.getDisplayName() + stringConstants[intConstants[5]]);
        } else {
            // intConstants[1] is also the countdown threshold above, so changing it moves both the
            // title index and the threshold.
            PageInventory gpi = new PageInventory(player.bukkit(), stringConstants[intConstants[1]]);
            gpi.setAllowSearch(true);
            for (Map map : BedWars.getInstance().getMaps()) {
                // Each item shows the map's material, display name and builder, and its click
                // handler captures this loop's map.
                gpi.addItem(new ItemBuilder(map.getMaterial()).setApiPlayer(player.bukkit()).setName(map.getDisplayName()).setLore(stringConstants[intConstants[6]] + map.getBuilder()).build(), (event) -> {
                    // The inventory closes before the checks, so it also closes when the choice is
                    // rejected.
                    player.bukkit().getPlayer().closeInventory();
                    // Checked again because phase and countdown can change while the inventory
                    // stays open.
                    if (BedWars.getInstance().getCurrentPhase().getPhaseType() != PhaseType.LOBBY) {
                        player.sendMessage(player.getPrefix() + stringConstants[intConstants[7]]);
                        return;
                    }

                    if (BedWars.getInstance().getCurrentPhase().getCountdown().getCurrentTime() <= intConstants[1]) {
                        player.sendMessage(player.getPrefix() + stringConstants[intConstants[8]]);
                        return;
                    }
                    // Success here is signalled by a sound rather than a message.
                    BedWars.getInstance().setForcedMap(map);
                    player.bukkit().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                });
            }

            gpi.resort();
            gpi.open(1);
        }

    }

    /**
     * The entries built from string lengths are 1, 2 and 3.
     */
    private static void initIntConstants() {
        intConstants = new int[10];
        intConstants[0] = (0x9F ^ 0xBF) & ~(0xB2 ^ 0x92);
        intConstants[1] = 0x2D ^ 0x28;
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 0xF ^ 0xB;
        intConstants[6] = 0x4E ^ 0x48;
        intConstants[7] = 0x81 ^ 0xB7 ^ (0xB0 ^ 0x81);
        intConstants[8] = 0xB ^ 0x3;
        intConstants[9] = 0x9F ^ 0x96;
    }

    // Base64-decodes the value, then XORs it with the repeating key
    private static String decodeXor(String v, String k) {
        // Each decoded char is XORed with the key char at ki modulo the key length, so the key
        // repeats; with a three-char key, ki of 4 uses kc[1].
        v = new String(Base64.getDecoder().decode(v.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] kc = k.toCharArray();
        int ki = intConstants[0];
        for (final char c : v.toCharArray()) {
            sb.append((char) (c ^ kc[ki % kc.length]));
            ki++;
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the password and uses the digest as the key; any exception prints its stack trace and
     * yields null.
     */
    private static String decryptWithKey(String msg, String password) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // intConstants[3] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(msg.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String toDecrypt, String password) {
        try {
            // Arrays.copyOf trims or zero-pads the digest to intConstants[8] bytes for the DES
            // key.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(toDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The array is sized by intConstants[9], and each call writes the slot chosen by its index, so
     * the order of these calls does not affect the result.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[9]];
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decodeXor("", "");
        stringConstants[intConstants[4]] = decryptWithKey("", "");
        stringConstants[intConstants[5]] = decryptWithKey("", "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptDes("", "");
        stringConstants[intConstants[8]] = decryptWithKey("", "");
    }

}
