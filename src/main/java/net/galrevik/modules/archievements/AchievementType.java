/*
 * Kinds of achievement, each tied to the Achievement subclass that implements it and read through
 * Lombok's getClazz. Two kinds cover block breaking and placing, and three cover kill, death and
 * kill-streak statistics.
 */
package net.galrevik.modules.archievements;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.modules.archievements.impl.general.BlockBreakAchievement;
import net.galrevik.modules.archievements.impl.general.BlockPlaceAchievement;
import net.galrevik.modules.archievements.impl.general.DeathAchievement;
import net.galrevik.modules.archievements.impl.general.KillAchievement;
import net.galrevik.modules.archievements.impl.general.KillStreakAchievement;

@Getter
@AllArgsConstructor
public enum AchievementType {

    BLOCK_BREAK(BlockBreakAchievement.class),
    BLOCK_PLACE(BlockPlaceAchievement.class),
    STATISTICS_KILL(KillAchievement.class),
    STATISTICS_DEATH(DeathAchievement.class),
    STATISTICS_KILL_STREAK(KillStreakAchievement.class);

    private final Class<? extends Achievement> clazz;
}
