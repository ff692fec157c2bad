/*
 * Turns a pair of armor stands into a live counter: the first stand's name shows the total online
 * players and the second the total online services across the given cloud service groups. The
 * constructor adds the counter to the static active list and schedules the first refresh 20 ticks
 * later, and each refresh schedules the next one.
 */
package net.galrevik.gameapi.armorstand.servercounter;

import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.serverapi.Core;

import org.bukkit.entity.ArmorStand;

@Getter
@Setter
public class ArmorStandServerCounter {

    /**
     * A counter keeps refreshing only while it is in this list; once it is removed, its next
     * scheduled update returns without rescheduling.
     */
    @Getter
    private static final List<ArmorStandServerCounter> active = new ArrayList<>();
    @Getter
    private static final List<ServerCounterBuilder> builders = new ArrayList<>();

    private ArmorStand firstArmorStand;
    private ArmorStand secondArmorStand;
    private final List<ICloudServiceGroup> groups;

    public ArmorStandServerCounter(ArmorStand firstArmorStand, ArmorStand secondArmorStand, List<ICloudServiceGroup> groups) {
        this.firstArmorStand = firstArmorStand;
        this.secondArmorStand = secondArmorStand;
        this.groups = groups;
        active.add(this);
        Core.getInstance().runTaskLater(this::update, 20L);
    }

    /**
     * Matches by entity unique id against both stands of every active counter.
     */
    public static boolean isCounter(ArmorStand armorStand) {
        for (ArmorStandServerCounter counter : active) {
            if (counter.getFirstArmorStand().getUniqueId().equals(armorStand.getUniqueId())
                    || counter.getSecondArmorStand().getUniqueId().equals(armorStand.getUniqueId())) return true;
        }
        return false;
    }

    private void update() {
        if (!active.contains(this)) return;
        // Sums over all groups; for example, groups with 12 and 5 players and 2 and 1 services
        // show "17" and "3", and an empty group list shows "0" and "0".
        int players = 0;
        int services = 0;
        for (ICloudServiceGroup group : this.groups) {
            players += group.getOnlinePlayerCount();
            services += group.getOnlineServiceCount();
        }
        this.firstArmorStand.setCustomName(String.valueOf(players));
        this.firstArmorStand.setCustomNameVisible(true);
        this.secondArmorStand.setCustomName(String.valueOf(services));
        this.secondArmorStand.setCustomNameVisible(true);
        Core.getInstance().runTaskLater(this::update, 20L);
    }

}
