/*
 * Defines a fun SkyWars kit whose golden sword launches a fireball on right-click, gated by the
 * isDelayed/delay pair inherited from DelayedKit. A static initializer fills an int table first
 * and then a string table. Every slot, flag, array index and the cipher mode read later comes from
 * those two arrays. The constructor hands decoded strings and the number 20 to the parent and
 * marks the kit as default. giveInventory places the sword, and interact decides for each click
 * whether to fire, wait or let a chest open.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.DelayedKit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Fireball;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class FirebollKit extends DelayedKit {

    private static String[] strings;
    private static int[] ints;

    static {
        initIntTable();
        initStringTable();
    }

    private static boolean intToBoolean(int value) {
        return value != 0;
    }

    private static void initStringTable() {
        // ints[4] is 3, so the table has slots 0 to 2, and slot 2 is reached through ints[3].
        strings = new String[ints[4]];
        strings[ints[0]] = decryptWithDigestKey("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[3]] = decryptWithDigestKey("", "");
    }

    public FirebollKit() {
        // With the int table this resolves to super(strings[0], FIRE_CHARGE, strings[1], 20), and
        // setDefaultKit then receives true because ints[1] is 1.
        super(strings[ints[0]], XMaterial.FIRE_CHARGE, strings[ints[1]], ints[2]);
        this.setDefaultKit(intToBoolean(ints[1]));
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // Puts the sword in hotbar slot 0. getPlayerItem receives true and setDropable receives
        // false.
        player.getPlayer().getInventory().setItem(ints[0], getPlayerItem(player, intToBoolean(ints[1]), new ItemBuilder(XMaterial.GOLDEN_SWORD)
                .setApiPlayer(player.getBukkitAPIPlayer())
                .setDropable(intToBoolean(ints[0]))
                .setName(strings[ints[3]])));
    }

    @Override
    public void interact(SkyWarsPlayer player, ItemStack itemStack, PlayerInteractEvent event) {
        // The event is cancelled up front, so every early return below leaves the click
        // suppressed. Only the chest branch undoes this.
        event.setCancelled(intToBoolean(ints[1]));
        if (isNotSame(event.getAction(), Action.RIGHT_CLICK_AIR) && isNotSame(event.getAction(), Action.RIGHT_CLICK_BLOCK))
            return;
        // Equivalent to isDelayed(player), since the ternary yields 1 (true) or 0 (false).
        if (intToBoolean(this.isDelayed(player) ? ints[1] : ints[0]))
            return;
        // Right-clicking a chest un-cancels the event and returns before delay is called, so the
        // chest opens and no delay is recorded.
        if (isNotNull(event.getClickedBlock()) && isSame(XMaterial.matchXMaterial(event.getClickedBlock().getType()), XMaterial.CHEST)) {
            event.setCancelled(intToBoolean(ints[0]));
            return;
        }
        // The delay is recorded before launching and only on this path, so only clicks that
        // actually fire count toward it.
        this.delay(player);
        Fireball fireball = player.getPlayer().launchProjectile(Fireball.class);
        // The fireball is made incendiary (ints[1] gives true) and its custom name is hidden
        // (ints[0] gives false).
        fireball.setIsIncendiary(intToBoolean(ints[1]));
        fireball.setCustomNameVisible(intToBoolean(ints[0]));
    }

    @Override
    public String getActionbar(SkyWarsPlayer player) {
        return super.getActionbar(player);
    }

    private static boolean isNotSame(Object first, Object second) {
        return first != second;
    }

    private static String decryptWithDigestKey(String encrypted, String password) {
        try {
            // The key is the digest of the password's UTF-8 bytes. On any exception the stack
            // trace is printed and null is returned, leaving null in that strings slot.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLess(int i, int limit) {
        return i < limit;
    }

    private static boolean isNotNull(Object obj) {
        return obj != null;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at k
     * modulo the key length, cycling the key. With key "ab", characters are XORed with a, b, a, b
     * and so on.
     */
    private static String decodeXor(String encoded, String key) {

        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();

        int k = ints[0];

        char[] charArray = encoded.toCharArray();
        int j = charArray.length;

        for (int i = ints[0]; isLess(i, j); i++) {
            char character = charArray[i];
            stringBuilder.append((char) (character ^ chars[k % chars.length]));
            k++;
        }
        return String.valueOf(stringBuilder);
    }

    private static boolean isSame(Object first, Object second) {
        return first == second;
    }

    private static void initIntTable() {
        ints = new int[5];
        // 0xF5 ^ 0xC0 and 0x76 ^ 0x43 are both 0x35, and 0x35 & ~0x35 gives 0. The string lengths
        // give 1, 2 and 3, and 0xA1 ^ 0xB5 gives 20.
        ints[0] = (0xF5 ^ 0xC0) & ~(0x76 ^ 0x43);
        ints[1] = " ".length();
        ints[2] = 0xA1 ^ 0xB5;
        ints[3] = "  ".length();
        ints[4] = "   ".length();
    }

}
