/*
 * Keeps players in line on the community map through event callbacks that read two static tables
 * filled at class load. The `strings` slots are filled by three decoders: AES, DES, and Base64
 * followed by a character XOR. Joining clears the inventory, sets adventure mode, teleports the
 * player to a map location and gives them boots coloured by rank. Entity damage and most block
 * interactions are cancelled. Delayed moves keep players without a permission out of a map region.
 */
package net.galrevik.games.community;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.utils.LocationUtils;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class BukkitEventHandler extends DefaultHandler {

    private static String[] strings;
    private static int[] ints;

    static {
        // `ints` must be built first, because `initStringTable` sizes its array with `ints[10]`
        // and reaches every slot through an `ints` index.
        initIntTable();
        initStringTable();
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        // Clearing first means the boots set at the end of this method are the only item this
        // handler leaves.
        player.getPlayer().getInventory().clear();
        player.getNameTag().setDefaultPrefix();
        player.getPlayer().setGameMode(GameMode.ADVENTURE);
        player.teleport(Community.getInstance().getCurrentMap().getLocation(strings[ints[0]]));
        ItemStack boots = XMaterial.LEATHER_BOOTS.parseItem();
        LeatherArmorMeta meta = (LeatherArmorMeta) boots.getItemMeta();
        // `Color.fromRGB` takes a packed 0xRRGGBB integer, so the rank's decimal colour value is
        // used directly as the boot colour.
        meta.setColor(Color.fromRGB(player.getRank(ints[0] != 0).getColorDecimal()));
        boots.setItemMeta(meta);
        player.getInventory().setBoots(boots);
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        // A clicked block is left alone only when its material name contains the text in slot 1 or
        // slot 2 and does not contain the text in slot 3. Clicks with no block fall through and
        // are cancelled.
        if (isNotNull(event.getClickedBlock())
                && (event.getClickedBlock().getType().name().contains(strings[ints[1]])
                || event.getClickedBlock().getType().name().contains(strings[ints[2]]))
                && !event.getClickedBlock().getType().name().contains(strings[ints[3]])) {
            return;
        }
        // `ints[1]` is 1, so this always cancels.
        event.setCancelled(ints[1] != 0);
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {
        CommunityPlayer communityPlayer = Community.getInstance().getGamePlayer(player.getUniqueId());
        // Players without the permission are kept out of the area between the two map locations
        if (!player.hasPermission(strings[ints[4]])
                && LocationUtils.isInLocation(event.getTo(), Community.getInstance().getCurrentMap().getLocation(strings[ints[5]]), Community.getInstance().getCurrentMap().getLocation(strings[ints[6]]))) {
            // Cancelling the move keeps the player at their previous position.
            event.setCancelled(ints[1] != 0);
            // A true result from `addStageFail` ends handling here, so no message is sent for this
            // move.
            if (communityPlayer.addStageFail()) {
                return;
            }
            // The message goes out only while the task named in slot 7 is not blocked. `use(20L)`
            // is then called on the task named in slot 8.
            if (player.getDelayedActionTask(strings[ints[7]]).isBlocked()) {
                return;
            }
            player.getDelayedActionTask(strings[ints[8]]).use(20L);
            player.sendMessage(player.getPrefix() + strings[ints[9]]);
        }
    }

    private static void initStringTable() {
        // If a decoder throws, it returns null, and that null stays in its slot.
        strings = new String[ints[10]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptAes("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[3]] = decryptAes("", "");
        strings[ints[4]] = decryptAes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[9]] = decryptXor("", "");
    }

    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        // This cancels damage to every entity, not just players.
        event.setCancelled(ints[1] != 0);
    }

    private static boolean isLessThan(int i, int other) {
        return i < other;
    }

    /**
     * The key is the `MessageDigest` hash of the key text's UTF-8 bytes. The input is
     * Base64-decoded, then run through the cipher in mode `ints[2]`, which is 2, the value of
     * `Cipher.DECRYPT_MODE`. Any exception is printed and turned into a null return.
     */
    private static String decryptAes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    ""
            );
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs each char with the repeating key
    private static String decryptXor(String encrypted, String key) {
        // The decoded bytes are turned back into chars, so the XOR below works on chars, not raw
        // bytes.
        encrypted = new String(
                Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8
        );
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] cs = encrypted.toCharArray();
        int length = cs.length;
        int i = ints[0];
        while (isLessThan(i, length)) {
            char c = cs[i];
            // The key repeats by index modulo its length. For a three-char key, input chars 0, 1,
            // 2, 3 use key chars 0, 1, 2, 0.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
            if (null != null) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    /**
     * This works like `decryptAes`, except that `Arrays.copyOf` cuts or zero-pads the digest to
     * `ints[8]` bytes to form the DES key.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key
                            .getBytes(StandardCharsets.UTF_8)), ints[8]),
                    "DES"
            );
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntTable() {
        ints = new int[11];
        ints[0] = (0x7a ^ 0x38) & ~(0x2d ^ 0x6f);
        // Slots 1 to 3 are the lengths of one-, two- and three-space strings, so they hold 1, 2
        // and 3.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x7f ^ 0x7b;
        ints[5] = 0x9a ^ 0x9f;
        ints[6] = 0xb6 ^ 0x81 ^ (0x2a ^ 0x1b);
        ints[7] = 0x53 ^ 0x54;
        ints[8] = 48 + 4 - -68 + 36 ^ 50 + 13 - -33 + 52;
        ints[9] = 53 + 71 - 11 + 73 ^ 114 + 124 - 209 + 150;
        // XOR with 0 leaves 0xa, so the string table gets ten slots.
        ints[10] = 0xa ^ 0;
    }
}
