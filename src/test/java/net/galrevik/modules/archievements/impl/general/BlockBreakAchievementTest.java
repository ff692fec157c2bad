/*
 * Tests that each state of a block-break achievement is worth some experience.
 */
package net.galrevik.modules.archievements.impl.general;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class BlockBreakAchievementTest {

    @Test
    public void everyStateGivesXp() {
        BlockBreakAchievement achievement = new BlockBreakAchievement();
        // States are counted from 1 through getStates() inclusive, and the message names any
        // failing state.
        for (int state = 1; state <= achievement.getStates(); state++) assertTrue(achievement.getXp(state) > 0, "state " + state);
    }
}
