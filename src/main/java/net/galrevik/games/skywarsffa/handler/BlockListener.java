/*
 * Handles block breaking and placing for an FFA game mode, using one static map from block
 * location to the placing player as the shared state. Breaking is only allowed for blocks in that
 * map; the block is cleared by hand and an item is added back through the player's saved kit
 * inventory. A placement outside the spawn area is recorded and then removed by scheduled tasks: a
 * fire charge after 100 ticks, a cobweb after 100 ticks with a refund, and any other block turns
 * to stained glass after 80 ticks and clears 20 ticks later with a refund. Each task checks the
 * block's current type before acting, and the glass stage also checks the map, so a block that was
 * changed in the meantime is left alone. The inventory-name prefixes are decrypted once, when the
 * class loads.
 */
package net.galrevik.games.skywarsffa.handler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.gameapi.inventory.InventoryUtils;
import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.MaterialUtils;
import net.galrevik.serverapi.utils.common.DesignUtils;
import net.galrevik.xversions.XBlock;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;

public class BlockListener extends BukkitHandler {

    // Prefixes of the saved inventory names, followed by the kit name
    private static final String[] INVENTORY_PREFIXES = {
            decryptDes("fgN5UYq9TcXhF7+8GgbNTw==", "uPXYL"),
            decryptBlowfish("Jb8SRPOyOAXnVwfiJzBsFA==", "xHiae"),
            decryptBlowfish("WQMPoIzy6EWsdYBeYFgDwA==", "jYPqC")
    };

    /**
     * Entries are added on each accepted placement and removed when the block is broken or cleared
     * by a task. Because keys are locations, a new placement at the same spot replaces the earlier
     * placer.
     */
    @Getter
    private static HashMap<Location, SkyWarsFFAPlayer> placed = new HashMap<>();

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        SkyWarsFFAPlayer gamePlayer = (SkyWarsFFAPlayer) player.getGamePlayer();
        event.setCancelled(true);
        // The event is always cancelled and the block is cleared by hand, so nothing drops.
        // Only blocks recorded as placed can be broken.
        if(!placed.containsKey(block.getLocation())) return;
        // The type is read before the block is set to air, because afterwards it would read as
        // air.
        XMaterial type = XBlock.getType(block);
        block.setType(Material.AIR);
        placed.remove(block.getLocation());
        // Slime blocks give no refund.
        if(type == XMaterial.SLIME_BLOCK) return;
        // legacy block id 95
        if(type.getId() == 95) type = XMaterial.END_STONE;
        // A shop block is refunded as the player's currently selected block, not as the type that
        // was broken.
        if(ShopBlock.isShopBlock(type)) type = gamePlayer.getCurrentBlock().getMaterial();
        Inventory def = gamePlayer.getCurrentKit().getDefault(gamePlayer);
        // The lambda needs an effectively final copy, because type may have been reassigned above.
        XMaterial finalType = type;
        player.getSavedInventory().getAsyncInventory(INVENTORY_PREFIXES[0] + gamePlayer.getCurrentKit().getName(), def, inv -> {
            // The inventory is delivered asynchronously; a player who has moved back into the spawn
            // area since the break gets no refund.
            if (gamePlayer.isInSpawnArea()) return;
            switch (finalType) {
                case COBWEB -> InventoryUtils.addItem(player, finalType, inv);
                // Every material except cobweb goes through addItemWhere, together with the
                // default shop block's material.
                default -> InventoryUtils.addItemWhere(player, finalType, ShopBlock.getDefault().getMaterial(), inv);
            }
        });
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        SkyWarsFFAPlayer gamePlayer = (SkyWarsFFAPlayer) player.getGamePlayer();
        // Placements inside the spawn area are cancelled and never recorded.
        if(gamePlayer.isInSpawnArea()) {
            event.setCancelled(true);
            return;
        }
        XMaterial type = XBlock.getType(block);
        // The block is recorded at once, so it can be broken before any of the delayed tasks run.
        placed.put(block.getLocation(), gamePlayer);

        // This branch is chosen by the item in hand, not by the placed block's type.
        if(XMaterial.matchXMaterial(player.getPlayer().getItemInHand()) == XMaterial.FIRE_CHARGE) {
            // 20 * 5L is 100 ticks. A fire-charge placement is cleared without a refund, and only
            // if the block still has the type it had when placed.
            Core.getInstance().runTaskLater(() -> {
                if (!XMaterial.matchXMaterial(block.getType()).equals(type)) return;
                block.setType(Material.AIR);
                placed.remove(block.getLocation());
            }, 20 * 5L);
            return;
        } else if (type == XMaterial.COBWEB) {
            Core.getInstance().runTaskLater(() -> {
                if (!XMaterial.matchXMaterial(block.getType()).equals(type)) return;
                block.setType(Material.AIR);
                placed.remove(block.getLocation());
                // Cobwebs are refunded into the inventory saved under the third prefix. The
                // spawn-area and spectator checks run before the inventory is requested.
                if(gamePlayer.isInSpawnArea()) return;
                if(player.isTeamSpectator()) return;
                player.getSavedInventory().getAsyncInventory(INVENTORY_PREFIXES[2] + gamePlayer.getCurrentKit().getName(), gamePlayer.getCurrentKit().getDefault(gamePlayer), inv -> InventoryUtils.addItem(player, type, inv));
            }, 20 * 5L);
            return;
        }

        // Worked timeline: placed at tick 0, turned to the glass for the player's design at tick
        // 80, turned to air and refunded at tick 100.
        Core.getInstance().runTaskLater(() -> {
            if(!placed.containsKey(block.getLocation())) return;
            if(XBlock.getType(block) != type) return;
            XBlock.setType(block, DesignUtils.translateToXMaterialGlass(player.getDesignId()));
            Core.getInstance().runTaskLater(() -> {
                if(!placed.containsKey(block.getLocation())) return;
                // The clear only goes ahead if the block is still stained glass, so a block
                // replaced in the meantime is not touched.
                if(!MaterialUtils.isStainedGlass(XMaterial.matchXMaterial(block.getType()))) return;
                block.setType(Material.AIR);
                placed.remove(block.getLocation());
                Inventory def = gamePlayer.getCurrentKit().getDefault(gamePlayer);
                player.getSavedInventory().getAsyncInventory(INVENTORY_PREFIXES[1] + gamePlayer.getCurrentKit().getName(), def, inv -> {
                    // These checks run when the inventory arrives, not when the task fires.
                    if(gamePlayer.isInSpawnArea()) return;
                    if(player.isTeamSpectator()) return;
                    InventoryUtils.addItemWhere(player, type, ShopBlock.getDefault().getMaterial(), inv);
                });
            }, 20L);
        }, 80L);
    }

    // Decodes a Base64 Blowfish text whose key is the MD5 of the given key
    private static String decryptBlowfish(String encoded, String key) {
        try {
            // The MD5 digest of the key string is 16 bytes, and all of them are used as the
            // Blowfish key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // On failure the method returns null, and the string concatenation above would then
            // start the inventory name with "null".
            return null;
        }
    }

    // Decodes a Base64 DES text whose key is the first 8 bytes of the MD5 of the given key
    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so copyOf cuts the 16-byte digest down to its first 8
            // bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // A bare "DES" transformation uses the provider's default mode and padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
