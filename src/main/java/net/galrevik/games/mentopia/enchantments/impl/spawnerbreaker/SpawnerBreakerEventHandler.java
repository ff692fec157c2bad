/*
 * Lets a tool with the SPAWNER_BREAKER enchantment mine spawners, and restores the mob type when
 * such a spawner item is placed. onBreak rolls a chance scaled by enchant level, may drop a
 * spawner item whose NBT holds the mob name, and replaces the vanilla break whenever the tool
 * carries the enchantment. onPlace reads NBT back from the held item and applies it to the new
 * block. Both read stringKeys and intConstants, which the static block fills in that order.
 */
package net.galrevik.games.mentopia.enchantments.impl.spawnerbreaker;

import de.tr7zw.nbtapi.NBTItem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.mentopia.enchantments.CustomEnchantment;
import net.galrevik.serverapi.utils.common.MathUtils;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public class SpawnerBreakerEventHandler implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack itemStack = event.getPlayer().getItemInHand();
        if (event.getBlock().getType() != Material.SPAWNER) return;

        NBTItem nbtItem = new NBTItem(itemStack);

        if (!nbtItem.hasNBTData()) return;
        // Items without this NBT key are left alone, so the placed spawner keeps its default
        // state.
        if (!nbtItem.hasKey(stringKeys[intConstants[3]])) return;

        String entityTypeName = nbtItem.getString(stringKeys[intConstants[4]]);

        // EntityType.valueOf throws IllegalArgumentException for a name that is not an enum
        // constant, ending the handler before the block is changed.
        EntityType entityType = EntityType.valueOf(entityTypeName);

        CreatureSpawner spawner = (CreatureSpawner) event.getBlock().getState();
        spawner.setSpawnedType(entityType);
        // setSpawnedType only changes the state snapshot; update() writes it back to the placed
        // block.
        spawner.update();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent event) {
        if (event.isCancelled()) return;
        if (event.getBlock().getType() != Material.SPAWNER) return;

        ItemStack itemStack = event.getPlayer().getItemInHand();

        if (!itemStack.hasItemMeta()) return;

        if (!itemStack.getItemMeta().hasEnchant(CustomEnchantment.SPAWNER_BREAKER)) return;

        // The roll from randomInt(0, 100) must be below 3 times the enchant level: at level 2, a
        // roll below 6 drops the spawner.
        boolean shouldDrop = MathUtils.randomInt(intConstants[0], intConstants[1]) <
                intConstants[2] * itemStack.getItemMeta().getEnchantLevel(CustomEnchantment.SPAWNER_BREAKER);

        if (shouldDrop) {
            CreatureSpawner spawner = (CreatureSpawner) event.getBlock().getState();
            EntityType entityType = spawner.getSpawnedType();

            ItemStack spawnerItem = new ItemStack(Material.SPAWNER);
            NBTItem nbtItem = new NBTItem(spawnerItem);
            // The mob type is stored by its enum name under stringKeys[0].
            nbtItem.setString(stringKeys[intConstants[0]], entityType.name());
            event.getBlock().getWorld().dropItemNaturally(
                    event.getBlock().getLocation(),
                    nbtItem.getItem());
            // The tool stack is taken from the player's inventory only when a spawner drops.
            event.getPlayer().getInventory().remove(itemStack);
        }

        // intConstants[3] is 1, so the event is always cancelled, stopping the vanilla break and
        // its drops; the block is then cleared by hand and the event's experience goes straight to
        // the player.
        event.setCancelled(intConstants[3] != 0);
        event.getBlock().setType(Material.AIR);
        event.getPlayer().giveExp(event.getExpToDrop());
    }

    private static int[] intConstants;

    /**
     * 0 and 100 bound the roll, 3 is the per-level multiplier and the stringKeys length, 1 and 2
     * serve as indices, as true and as Cipher.DECRYPT_MODE, and 8 is the DES key length in bytes.
     */
    private static void initIntConstants() {
        intConstants = new int[6];
        intConstants[0] = 0b0;
        intConstants[1] = 0b1100100;
        intConstants[2] = 0b11;
        intConstants[3] = 0b01;
        intConstants[4] = 0b010;
        intConstants[5] = 0b1000;
    }

    private static String[] stringKeys;

    private static void initStringKeys() {
        stringKeys = new String[intConstants[2]];
        stringKeys[intConstants[0]] = decryptDes("", "");
        stringKeys[intConstants[3]] = xorDecode("", "");
        stringKeys[intConstants[4]] = decryptCipherString("", "");
    }

    static {
        // intConstants must be filled first, since stringKeys takes its size, indices and cipher
        // modes from it.
        initIntConstants();
        initStringKeys();
    }

    private static String decryptDes(String encryptedText, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to intConstants[5] bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    intConstants[5]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the text, then XORs each char with the key char at index modulo key length:
     * with a 3-char key, the fifth char uses keyChars[1]. With no catch here, a failure escapes
     * the static block and the class does not load.
     */
    private static String xorDecode(String encodedText, String key) {
        encodedText = new String(
                Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = intConstants[0];
        for (char character : encodedText.toCharArray()) {
            stringBuilder.append((char) (character ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Same decrypt steps as decryptDes, but the full digest is the key, and the algorithm name for
     * both the key spec and Cipher comes from the literals here.
     */
    private static String decryptCipherString(String encryptedText, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[4], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
