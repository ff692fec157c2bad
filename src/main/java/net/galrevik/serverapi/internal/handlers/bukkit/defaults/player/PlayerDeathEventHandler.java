/*
 * Handles a player's death by taking over item drops and respawn. It turns off experience and the
 * death message, sets aside the drops that survive an NBT-key check, and clears the server's own
 * drop list. While the player is still dead, a delayed task respawns them and tells every
 * registered listener. It then either drops the kept items at the death spot or resets the
 * inventory, depending on the event's final keepInventory value. Otherwise listeners are told at
 * once. The static initializer must fill the constants before the NBT keys, which it decrypts with
 * them.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import de.tr7zw.nbtapi.NBTItem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class PlayerDeathEventHandler extends BukkitEventHandler<PlayerDeathEvent> {

    // Numeric constants used throughout the class
    private static int[] constants;
    // NBT keys checked on the dropped items
    private static String[] nbtKeys;

    @EventHandler
    @Override
    public void handleEvent(PlayerDeathEvent event) {
        final BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getEntity().getUniqueId());
        // constants[0] is 0, so no experience drops; constants[1] is 1, so keepInventory starts
        // true and the server itself drops nothing, leaving the drop decision to the delayed task
        // below.
        event.setDroppedExp(constants[0]);
        event.setDeathMessage(null);
        event.setKeepInventory(constants[1] != 0);
        Location location = apiPlayer.getPlayer().getLocation();
        // A copy is filtered because removing from event.getDrops() while looping over it would
        // throw ConcurrentModificationException.
        List<ItemStack> dropItems = new ArrayList<>(event.getDrops());
        for (ItemStack drop : event.getDrops()) {
            NBTItem nbtItem = new NBTItem(drop);
            // An item survives when it lacks the nbtKeys[0] tag or its nbtKeys[1] boolean is true.
            // Example: an item tagged with key 0 and flag false is removed, so it is never
            // dropped.
            if (!nbtItem.hasKey(nbtKeys[constants[0]]) || nbtItem.getBoolean(nbtKeys[constants[1]])) continue;
            dropItems.remove(drop);
        }
        // From here on dropItems is the only record of what may still be dropped.
        event.getDrops().clear();

        // The damager is captured now, and the task clears it only if it is unchanged, so a
        // damager recorded in the meantime is kept.
        if (apiPlayer.hasLastDamager()) {
            BukkitAPIPlayer lastDamager = apiPlayer.getLastDamager();
            Core.getInstance().runTaskLater(() -> {
                if (!apiPlayer.hasLastDamager()) return;
                if (!apiPlayer.getLastDamager().equals(lastDamager)) return;
                apiPlayer.removeLastDamager();
            }, 100L);
        }

        apiPlayer.getClutchCounter().breakClutch();

        // Captured before the respawn task clears the inventory; the restore branch reads its
        // contents.
        PlayerInventory playerInventory = event.getEntity().getInventory();

        if (event.getEntity().isDead()) {
            Core.getInstance().runTaskLater(() -> {
                if (event.getEntity().isOnline()) {
                    event.getEntity().spigot().respawn();
                    // constants[0] is 0, so keepInventory becomes false and listeners also get
                    // false. A listener that sets it back to true on the event selects the restore
                    // branch below.
                    event.setKeepInventory(constants[0] != 0);
                    event.getEntity().getInventory().clear();
                    event.getEntity().getInventory().setArmorContents(null);

                    Core.getInstance().bukkit().getListenerProvider().iterator(listener -> {
                        listener.onPlayerDeath(apiPlayer, location, dropItems, constants[0] != 0, event);
                    });

                    // A listener may have disconnected the player, so both drop and restore are
                    // skipped in that case.
                    if (!event.getEntity().isOnline()) return;

                    if (!event.getKeepInventory()) {
                        for (ItemStack drop : dropItems) {
                            location.getWorld().dropItemNaturally(location, drop);
                        }
                    } else {
                        event.getEntity().getInventory().setContents(playerInventory.getContents());
                        event.getEntity().getInventory().setArmorContents(playerInventory.getArmorContents());
                    }
                }
            }, 10L);
            return;
        }

        // Not-dead path: no respawn or drop happens here, and listeners receive true as the keep
        // flag.
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> {
            listener.onPlayerDeath(apiPlayer, location, dropItems, constants[1] != 0, event);
        });
    }

    // Decrypts a Base64 encoded DES string with a key derived from the digest of the secret
    private static String decrypt(String strToDecrypt, String secret) {
        try {
            // The digest is cut or padded to constants[3] = 8 bytes for the DES key, and mode
            // constants[2] = 2 is Cipher.DECRYPT_MODE.
            final MessageDigest md = MessageDigest.getInstance("");
            final byte[] digestOfPassword = md.digest(secret.getBytes(StandardCharsets.UTF_8));
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, constants[3]);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], key);
            final byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // On any failure the stack trace is printed and null is returned, so the matching
            // nbtKeys slot holds null.
            e.printStackTrace();
            return null;
        }
    }

    static {
        // This order is required because decrypt and initNbtKeys both read the constants array.
        initConstants();
        initNbtKeys();
    }

    private static void initConstants() {
        (constants = new int[4])[0] = 0;
        PlayerDeathEventHandler.constants[1] = 1;
        PlayerDeathEventHandler.constants[2] = 2;
        PlayerDeathEventHandler.constants[3] = 8;
    }

    private static void initNbtKeys() {
        (nbtKeys = new String[PlayerDeathEventHandler.constants[2]])[PlayerDeathEventHandler.constants[0]] = decrypt("", "");
        PlayerDeathEventHandler.nbtKeys[PlayerDeathEventHandler.constants[1]] = decrypt("", "");
    }

}
