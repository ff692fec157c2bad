/*
 * A delayed kit that gives the player a named firework rocket. On a right-click while the player
 * is off cooldown, it starts the cooldown, cancels the click, plays a launch sound and seats the
 * player in a boat spawned 28 blocks above them. The kit name, description and item label come
 * from a static string table filled by decrypting Base64 text when the class loads. Because the
 * constructor passes those strings to the superclass, the tables must be filled before any
 * instance is created.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.DelayedKit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.entity.Boat;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class SpacerKit extends DelayedKit {

    private static String[] strings;
    private static int[] constants;
    static {
        // initConstants must run first, because initStrings takes the array length (constants[4],
        // which is 3), every slot index and the cipher mode from the int table.
        initConstants();
        initStrings();
    }

    public SpacerKit() {
        // The last argument, constants[2], goes to DelayedKit as the kit's delay setting.
        super(SpacerKit.strings[SpacerKit.constants[0]], XMaterial.OAK_BOAT, SpacerKit.strings[SpacerKit.constants[1]], SpacerKit.constants[2]);
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // constants[1] is 1, so the boolean passed to getPlayerItem is always true.
        player.getPlayer().getInventory()
                .setItem(SpacerKit.constants[0], this.getPlayerItem(player, SpacerKit.constants[1] != 0, new ItemBuilder(XMaterial.FIREWORK_ROCKET)
                        .setApiPlayer(player.getBukkitAPIPlayer()).setName(SpacerKit.strings[SpacerKit.constants[3]])));
    }

    @Override
    public void interact(SkyWarsPlayer player, ItemStack item, PlayerInteractEvent event) {
        // Only the two right-click actions pass this check; left-clicks and physical actions leave
        // the event untouched.
        if (!isSame(event.getAction(), Action.RIGHT_CLICK_AIR) && !isSame(event.getAction(), Action.RIGHT_CLICK_BLOCK))
            return;

        // While the player is delayed, the test sees constants[1], which is 1 and nonzero, so the
        // click is ignored; otherwise it sees constants[0].
        if (isNonZero(this.isDelayed(player) ? SpacerKit.constants[1] : SpacerKit.constants[0]))
            return;

        // The cooldown starts before the boat is spawned, so a second click in the same tick is
        // rejected by the check above.
        this.delay(player);
        // Because constants[1] is 1, the event is always cancelled and the rocket's normal use
        // does not happen.
        event.setCancelled(SpacerKit.constants[1] != 0);
        player.getBukkitAPIPlayer().playSound(XSound.ENTITY_FIREWORK_ROCKET_LAUNCH);
        // Spawn a boat high above the player and seat them in it
        Boat boat = player.getPlayer().getWorld().spawn(player.getPlayer().getLocation().add(0, 28, 0), Boat.class);
        boat.setPassenger(player.getPlayer());

    }

    @Override
    public String getActionbar(SkyWarsPlayer player) {
        return super.getActionbar(player);
    }

    private static void initConstants() {
        // Slots 1, 3 and 4 hold 1, 2 and 3, taken from string lengths; slot 5 is the byte length
        // the DES key is cut to.
        SpacerKit.constants = new int[6];
        SpacerKit.constants[0] = (0xE ^ 0x1D ^ (0x8B ^ 0x9E)) & (0x40 ^ 0x22 ^ (0xA1 ^ 0xC5) ^ -" ".length());
        SpacerKit.constants[1] = " ".length();
        SpacerKit.constants[2] = 0xB6 ^ 0xBF ^ (0x57 ^ 0x40);
        SpacerKit.constants[3] = "  ".length();
        SpacerKit.constants[4] = "   ".length();
        SpacerKit.constants[5] = 137 + 156 - 179 + 65 ^ 157 + 75 - 107 + 62;
    }

    private static void initStrings() {
        strings = new String[SpacerKit.constants[4]];
        SpacerKit.strings[SpacerKit.constants[0]] =
                decryptWithDigestKey("", "");
        SpacerKit.strings[SpacerKit.constants[1]] =
                decryptDes("", "");
        SpacerKit.strings[SpacerKit.constants[3]] =
                decryptDes("", "");
    }

    /**
     * Hashes the second argument to form the key bytes, Base64-decodes the first argument and
     * decrypts it in mode constants[3], which is 2, Cipher.DECRYPT_MODE. Any failure prints the
     * stack trace and returns null, leaving a null name in the table.
     */
    private static String decryptWithDigestKey(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(string2.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(SpacerKit.constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Works like decryptWithDigestKey, but copies only the first constants[5] bytes of the digest,
     * padding with zeros if the digest is shorter, and uses DES.
     */
    private static String decryptDes(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("")
                            .digest(string2.getBytes(StandardCharsets.UTF_8)),
                    SpacerKit.constants[5]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(SpacerKit.constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    private static boolean isSame(Object object, Object object2) {
        // Reference comparison is enough here, because Action values are enum constants.
        return object == object2;
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }
}
