/*
 * Rewards a player with a fixed number of JoinMe tokens, shown as one paper item without lore.
 * Every text is built from the amount, any player may receive it, and giving adds the amount
 * through the player. Lombok builds the constructor from the final amount, and equality compares
 * only the amount, ignoring the superclass.
 */
package net.galrevik.serverapi.utils.common.reward.impl;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.reward.Reward;
import net.galrevik.xversions.XMaterial;

@EqualsAndHashCode(callSuper = false)
@Data
public class JoinMeTokensReward extends Reward {

    private final int amount;

    @Override
    public String getName() {
        return amount + " JoinMe-Tokens";
    }

    @Override
    public String getNotifyMessage() {
        return "Du hast " + amount + " JoinMe-Tokens erhalten.";
    }

    @Override
    public String getBroadcastMessage() {
        return amount + " JoinMe-Tokens wurden vergeben.";
    }

    @Override
    public XMaterial getXMaterialName() {
        return XMaterial.PAPER;
    }

    @Override
    public String getItemName() {
        return amount + " JoinMe-Tokens";
    }

    @Override
    public List<String> getItemLore() {
        return new ArrayList<>();
    }

    @Override
    public int getItemAmount() {
        return 1;
    }

    @Override
    public void give(APIPlayer player) {
        player.addJoinMeTokens(amount);
    }

    @Override
    public boolean canReceiveReward(APIPlayer player) {
        return true;
    }
}
