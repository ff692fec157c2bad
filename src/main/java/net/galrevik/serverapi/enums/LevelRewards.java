/*
 * Maps each level from 1 to 25 to one reward object, built once when the enum class loads. The
 * rewards are coin amounts, join-me token counts and time-limited ranks. They are read back
 * through getReward or the public field. Each constant holds a single instance, so every lookup of
 * a level gets the same reward object.
 */
package net.galrevik.serverapi.enums;

import java.util.concurrent.TimeUnit;

import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.serverapi.utils.common.reward.impl.CoinsReward;
import net.galrevik.serverapi.utils.common.reward.impl.JoinMeTokensReward;
import net.galrevik.serverapi.utils.common.reward.impl.RankReward;

public enum LevelRewards {

    /**
     * Level 1 has no reward, so getReward returns null for it and any caller must handle that
     * case.
     */
    LEVEL_1(null),
    LEVEL_2(new CoinsReward(250)),
    LEVEL_3(new CoinsReward(750)),
    LEVEL_4(new CoinsReward(1000)),
    LEVEL_5(new JoinMeTokensReward(2)),
    LEVEL_6(new CoinsReward(1250)),
    LEVEL_7(new CoinsReward(1500)),
    LEVEL_8(new CoinsReward(1750)),
    LEVEL_9(new JoinMeTokensReward(2)),
    /**
     * The constant stores whatever the chained setRandom call returns, so that call has to yield a
     * Reward; levels 10 and 20 use it.
     */
    LEVEL_10(new CoinsReward(2000).setRandom(true)),
    LEVEL_11(new CoinsReward(2000)),
    LEVEL_12(new CoinsReward(2250)),
    LEVEL_13(new CoinsReward(2500)),
    LEVEL_14(new JoinMeTokensReward(5)),
    /**
     * TimeUnit.DAYS.toDays(2) converts days to days, so the value passed is simply 2; level 25
     * likewise passes 3.
     */
    LEVEL_15(new RankReward("Premium", TimeUnit.DAYS.toDays(2))),
    LEVEL_16(new JoinMeTokensReward(5)),
    LEVEL_17(new CoinsReward(2750)),
    LEVEL_18(new CoinsReward(3000)),
    LEVEL_19(new CoinsReward(3250)),
    LEVEL_20(new CoinsReward(2000).setRandom(true)),
    LEVEL_21(new CoinsReward(3500)),
    LEVEL_22(new CoinsReward(3750)),
    LEVEL_23(new CoinsReward(4000)),
    LEVEL_24(new JoinMeTokensReward(10)),
    LEVEL_25(new RankReward("Inka", TimeUnit.DAYS.toDays(3)));


    public Reward getReward() {
        return reward;
    }

    public final Reward reward;

    LevelRewards(Reward reward) {
        this.reward = reward;
    }
}
