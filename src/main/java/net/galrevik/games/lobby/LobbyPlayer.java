/*
 * Per-player lobby state: the active jump and run, quiz progress, chosen gadget and visibility
 * setting, plus helpers that build the hotbar, the scoreboard and warp teleports.
 */
package net.galrevik.games.lobby;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.games.lobby.gadgets.Gadget;
import net.galrevik.games.lobby.jumpandrun.JumpAndRun;
import net.galrevik.games.lobby.quiz.PlayerQuiz;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;

@Getter
@Setter
public class LobbyPlayer extends AbstractGamePlayer {

    private JumpAndRun jumpAndRun;
    private final PlayerQuiz quiz = new PlayerQuiz(this);
    private Gadget currentGadget;
    /**
     * New players start with ALL.
     */
    private PlayerHideState hideState = PlayerHideState.ALL;

    public LobbyPlayer(UUID uniqueId) {
        super(uniqueId);
    }

    public Gadget getCurrentGadget() {
        // A missing or disabled gadget is replaced by Gadget.getDefault() and stored.
        if (currentGadget == null || currentGadget.isDisabled()) currentGadget = Gadget.getDefault();
        return currentGadget;
    }

    public void setHotBar(boolean isSneaking) {
        // Every inventory slot gets the placeholder first, so old items are gone even when
        // sneaking returns early.
        for (int i = 0; i < getPlayer().getInventory().getSize(); i++)
            getPlayer().getInventory().setItem(i, getBukkitAPIPlayer().getFirstPlaceHolder());
        if (isSneaking) return;
        getCurrentGadget().setItemStack(this);
        // The head arrives through a callback, so the online check guards against the player
        // having left before slot 8 is set.
        new ItemHead(getUniqueId()).getItemStack(head -> {
            if (getPlayer().isOnline()) getPlayer().getInventory().setItem(8, new ItemBuilder(head).setApiPlayer(getBukkitAPIPlayer()).build());
        });
    }

    public void setScoreboard() {
        // Each call builds and animates a new scoreboard.
        AnimatedScoreboard animatedScoreboard = new AnimatedScoreboard(getBukkitAPIPlayer());
        animatedScoreboard.setScoreboard(animatedScoreboard.createDefaultScoreboard());
        animatedScoreboard.setPlaceholders();
        animatedScoreboard.startAnimation();
    }

    public void teleportWarp(String warpName, boolean withTitle, boolean fast) {
        Lobby.getInstance().getWarpManager().teleportWarp(this, warpName, withTitle, fast);
    }
}
