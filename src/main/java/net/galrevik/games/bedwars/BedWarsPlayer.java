/*
 * Gives a BedWars player the lobby hotbar, builds the sidebar for the current phase from the
 * running BedWars instance, and drives an action bar with the target's health.
 */
package net.galrevik.games.bedwars;

import java.util.UUID;

import net.galrevik.gameapi.TeamGamePlayer;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.games.bedwars.team.BedWarsTeam;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

public class BedWarsPlayer extends TeamGamePlayer<BedWarsTeam> {

    public BedWarsPlayer(UUID uuid) {
        super(uuid);
    }

    public void giveLobbyItems(boolean mapVote) {
        // The inventory is cleared first so items from an earlier call or phase are not left
        // behind.
        this.getPlayer().getInventory().clear();
        this.getPlayer().getInventory().setItem(0, new ItemBuilder(XMaterial.WHITE_BED).setApiPlayer(this.getBukkitAPIPlayer()).setName("Teams").build());
        // With map voting the start item is requested for slot 3, otherwise for the center slot 4;
        // its boolean result picks the map item's slot.
        boolean startItem = this.giveStartItem(mapVote ? 3 : 4);
        if (mapVote) {
            // The map item goes to slot 5 when the start item took slot 3, otherwise to slot 4;
            // without map voting it is not given at all.
            this.getPlayer().getInventory().setItem(startItem ? 5 : 4, new ItemBuilder(XMaterial.MAP).setApiPlayer(this.getBukkitAPIPlayer()).setName("Karten").build());
        }
        this.getPlayer().getInventory().setItem(8, new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack()).setApiPlayer(this.getBukkitAPIPlayer()).setName("Verlassen").build());
    }

    public void setScoreBoard(PhaseType phaseType) {
        // A new scoreboard is built on every call, so callers must run this again whenever shown
        // values change.
        AnimatedScoreboard scoreboard = new AnimatedScoreboard(this.getBukkitAPIPlayer());
        scoreboard.setScoreboard(scoreboard.createDefaultScoreboard())
                .setPermanentTitle("BedWars")
                .setPlaceholders();
        BedWars bedWars = BedWars.getInstance();
        switch (phaseType) {
            case LOBBY:
                // The forced map is preferred over the voted map, the same as in the MOTD.
                scoreboard.updateTeam("map", "Karte: ", bedWars.getForcedMap() != null ? bedWars.getForcedMap().getDisplayName() : bedWars.getVotedMap().getDisplayName(), 2, false);
                scoreboard.updateTeam("team", "Team: ", this.getTeam() != null ? this.getTeam().getName() : "-", 1, false);
                break;
            case INGAME:
                int line = bedWars.getTeams().size();
                for (BedWarsTeam team : bedWars.getTeams()) {
                    // A check mark means the team still has its bed and a cross means it does not;
                    // the value shown is the number of players alive.
                    scoreboard.updateTeam(team.getName(), (team.hasBed() ? "\u2714 " : "\u2718 ") + team.getChatColor() + team.getName(), ": " + team.getAlive(), line--, false);
                }
                break;
            case RESTARTING:
                scoreboard.updateTeam("winner", "Gewinner: ", bedWars.getWinnerTeam() != null ? bedWars.getWinnerTeam().getName() : "-", 1, false);
                break;
            // Other phases get only the title and placeholders.
            default:
                break;
        }
        // The animation starts only after all lines are set.
        scoreboard.startAnimation();
    }

    public void setActionBar() {
        this.getBukkitAPIPlayer().getActionbar().start();
        this.getBukkitAPIPlayer().getActionbar().addConsumer(actionbar -> {
            BukkitAPIPlayer target = this.getBukkitAPIPlayer().getTarget();
            // Health is truncated, so 17.5 shows as 17; without a target the bar is empty.
            actionbar.setCurrentActionbar(target == null ? "" : target.getDisplayName() + " \u2764 " + (int) target.getPlayer().getHealth());
        });
    }
}
