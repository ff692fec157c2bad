/*
 * Runs the dice phase. Each alive player gets a RollAnimation tracked in a map. A result moves the
 * player forward by that many field ids and, while dice remain and the END field is not reached,
 * starts another roll. Once the map is empty the round finishes: if anyone stands on END the game
 * moves to the restarting phase, otherwise the next party game starts. breakRoll empties the map
 * before stopping animations, so late results are ignored.
 */
package net.galrevik.games.marioparty.manager;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.Getter;

import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.phase.restarting.RestartingLobbyPhase;
import net.galrevik.games.marioparty.utils.GameFieldType;
import net.galrevik.games.marioparty.utils.RollAnimation;

@Getter
public class DiceManager {

    /**
     * Pending rolls; an empty map means every player is done.
     */
    private final HashMap<MarioPlayer, RollAnimation> currentRollingPlayers = new HashMap<>();

    // Every alive player rolls once and once more per dice won in the last party game.
    public void rollDice() {
        MarioParty.getInstance().getGameAPI().getAlive().forEach(player -> roll((MarioPlayer) player));
    }

    private void roll(MarioPlayer player) {
        RollAnimation animation = new RollAnimation(player);
        currentRollingPlayers.put(player, animation);
        animation.setOnResult(result -> {
            // A result whose entry was already removed, for example by breakRoll, is dropped.
            if (currentRollingPlayers.remove(player) == null) return;
            // On field 4 with a roll of 3 the player moves to field 7.
            player.setCurrentField(player.getCurrentField().getId() + result);
            player.teleportField();
            if (player.getDices() > 0 && player.getCurrentField().getType() != GameFieldType.END) {
                player.removeDice();
                // The re-roll puts the player back into the map before returning, so the round
                // cannot finish in between.
                roll(player);
                return;
            }
            if (currentRollingPlayers.isEmpty()) finishRound();
        });
        animation.start();
    }

    private void finishRound() {
        // Any alive player on an END field ends the game.
        if (MarioParty.getInstance().getGameAPI().getAlive().stream().anyMatch(player -> ((MarioPlayer) player).getCurrentField().getType() == GameFieldType.END)) {
            MarioParty.getInstance().setCurrentPhase(new RestartingLobbyPhase());
            return;
        }
        MarioParty.getInstance().getGameHandler().startNextGame();
    }

    public void breakRoll() {
        // The values are copied and the map cleared first, so any result callback arriving
        // afterwards finds no entry and does nothing.
        ArrayList<RollAnimation> animations = new ArrayList<>(currentRollingPlayers.values());
        currentRollingPlayers.clear();
        animations.forEach(animation -> animation.stop(true));
    }
}
