/*
 * Wraps a game type with a numeric navigator id and derives what a navigator item shows from it:
 * name and title are both the type's name, the icon is the type's statistics item and the subtitle
 * is the live online count.
 */
package net.galrevik.games.oldlobby.navigator;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.games.GameType;

import org.bukkit.inventory.ItemStack;

/**
 * A game mode in the navigator: its warp carries the game type's name.
 */
@Getter
@AllArgsConstructor
public class NavigatorEntry {

    private final int id;
    private final GameType gameType;

    public String getName() {
        return gameType.getName();
    }

    public String getTitle() {
        return gameType.getName();
    }

    public String getSubTitle() {
        return String.valueOf(getOnlineCount());
    }

    public ItemStack getItemStack() {
        return gameType.getStatisticsItem();
    }

    /**
     * Looks up the cloud service group named after the game type on every call and reports 0 when
     * no such group exists, so types without a running group still show a count.
     */
    public int getOnlineCount() {
        ICloudServiceGroup group = CloudAPI.getInstance().getCloudServiceGroupManager().getServiceGroupByName(getName());
        return group == null ? 0 : group.getOnlinePlayerCount();
    }
}
