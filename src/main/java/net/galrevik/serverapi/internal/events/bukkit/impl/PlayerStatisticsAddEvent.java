/*
 * Bukkit core event carrying a player, a statistic type, a duration and the amount being added;
 * the generated constructor takes them in that field order.
 */
package net.galrevik.serverapi.internal.events.bukkit.impl;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

@Getter
@RequiredArgsConstructor
public class PlayerStatisticsAddEvent extends BukkitCoreEvent {

    public final BukkitAPIPlayer apiPlayer;
    public final StatisticsType statisticsType;
    public final StatisticsDuration statisticsDuration;
    public final int addingValue;

}
