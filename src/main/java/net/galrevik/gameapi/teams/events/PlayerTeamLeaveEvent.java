/*
 * Event for a game player leaving a team. It holds the player, the team, a broadcast template
 * ending in "verlassen!", the recipient list and a result code. sendMessage walks the recipient
 * list and sends each player the template with the leaving player's name and rank filled in for
 * that recipient. The template, recipients and result can all be changed through setters before
 * sending.
 */
package net.galrevik.gameapi.teams.events;

import java.util.ArrayList;
import java.util.List;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class PlayerTeamLeaveEvent extends BukkitCoreEvent {

    public final AbstractGamePlayer gamePlayer;
    public final Team team;
    public String leaveBroadcast;
    /**
     * Starts empty, so sendMessage sends nothing until recipients are added through the returned
     * list or the list is replaced with the setter.
     */
    public List<AbstractGamePlayer> leaveBroadcastProvider = new ArrayList<>();
    /**
     * Stays UNKNOWN until setResult changes it. Unlike the join event, this Result has no
     * ALREADY_IN_TEAM value.
     */
    public Result result = Result.UNKNOWN;

    public PlayerTeamLeaveEvent(AbstractGamePlayer gamePlayer, Team team) {
        this.gamePlayer = gamePlayer;
        this.team = team;
        // Example: team Blau with ChatColor.BLUE gives "%prefix%Der %rank% %c1%%player%§7 hat
        // §9Blau§7 verlassen!".
        this.leaveBroadcast = "%prefix%Der %rank% %c1%%player%§7 hat " + team.getChatColor() + team.getName() + "§7 verlassen!";
        this.leaveBroadcastProvider = new ArrayList<>();
    }

    /**
     * Each recipient sees name and rank of the leaving player; the recipient's canIgnoreNick decides
     * between display name and real name.
     */
    public void sendMessage() {
        this.leaveBroadcastProvider.forEach(players -> {
            BukkitAPIPlayer player = players.getBukkitAPIPlayer();
            BukkitAPIPlayer leaving = this.gamePlayer.getBukkitAPIPlayer();
            String name = leaving.getHandle().getDisplayName();
            if (player.canIgnoreNick(leaving)) {
                name = leaving.getHandle().getName();
            }
            // Here %rank% becomes the rank's chat prefix. getRank(true) is used only when the
            // recipient passes canIgnoreNick for the leaving player.
            String rank = leaving.getRank(false).getChatPrefix();
            if (player.canIgnoreNick(leaving)) {
                rank = leaving.getRank(true).getChatPrefix();
            }
            // A new string is built for each recipient, so leaveBroadcast itself is never changed
            // and every recipient starts from the same template.
            player.getHandle().sendMessage(this.leaveBroadcast.replaceAll("%player%", name).replaceAll("%rank%", rank));
        });
    }

    public AbstractGamePlayer getGamePlayer() {
        return gamePlayer;
    }

    public Team getTeam() {
        return team;
    }

    public String getLeaveBroadcast() {
        return leaveBroadcast;
    }

    public List<AbstractGamePlayer> getLeaveBroadcastProvider() {
        return leaveBroadcastProvider;
    }

    public Result getResult() {
        return result;
    }

    public void setLeaveBroadcast(String leaveBroadcast) {
        this.leaveBroadcast = leaveBroadcast;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list are
     * seen by sendMessage.
     */
    public void setLeaveBroadcastProvider(List<AbstractGamePlayer> leaveBroadcastProvider) {
        this.leaveBroadcastProvider = leaveBroadcastProvider;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public enum Result {

        TEAM_FULL, SUCCESSFULLY, UNKNOWN, CUSTOM;

    }

}
