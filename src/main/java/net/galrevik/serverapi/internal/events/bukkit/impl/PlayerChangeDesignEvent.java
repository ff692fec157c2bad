/*
 * Event for one BukkitAPIPlayer whose design changed, giving listeners follow-up actions: redraw
 * the player's holograms, send the new design id to other connected services, and empty the item
 * and inventory caches. Each action runs only when called.
 */
package net.galrevik.serverapi.internal.events.bukkit.impl;

import java.util.ArrayList;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.galrevik.serverapi.channel.packets.impl.update.DesignUpdatePacket;
import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
public class PlayerChangeDesignEvent extends BukkitCoreEvent {

    private final BukkitAPIPlayer apiPlayer;

    public PlayerChangeDesignEvent(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    public void updateHolograms(){
        // Loops over a copy so destroy or display may change the player's hologram collection
        // without disturbing iteration; each hologram is destroyed and then shown again.
        new ArrayList<>(this.apiPlayer.getHolograms()).forEach(hologram -> {
            hologram.destroy(apiPlayer.getPlayer(), true);
            hologram.display(apiPlayer.getPlayer());
        });
    }

    public void updateProxy(){
        DesignUpdatePacket packet = new DesignUpdatePacket();
        packet.setUniqueId(this.apiPlayer.getUniqueId());
        packet.setDesignId(this.apiPlayer.getDesignId());
        packet.sendPacket(this.apiPlayer.getOtherConnectedServices());
    }

    public void clearItemCache() {
        apiPlayer.getItemCache().clear();
    }

    public void clearInventoryCache() {
        apiPlayer.getInventoryCache().clear();
    }
}
