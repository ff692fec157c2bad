/*
 * Event for a game player joining a team. It carries the player, the team, an editable broadcast
 * template, the list of players who should receive the broadcast, and a result code. Code holding
 * the event can change the template, the recipients or the result before sendMessage delivers one
 * personalised line to each recipient.
 */
package net.galrevik.gameapi.teams.events;

import java.util.ArrayList;
import java.util.List;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class PlayerTeamJoinEvent extends BukkitCoreEvent {

    public final AbstractGamePlayer gamePlayer;
    public final Team team;
    /**
     * Template built in the constructor. sendMessage fills in %player% and %rank% for each
     * recipient, but does not replace %prefix% or %c1%.
     */
    public String leaveBroadcast;
    /**
     * Recipients of the broadcast. It starts empty, so sendMessage sends nothing until players are
     * added through the live list from the getter or a new list is set.
     */
    public List<AbstractGamePlayer> leaveBroadcastProvider = new ArrayList<>();
    /**
     * Stays UNKNOWN unless setResult is called.
     */
    public Result result = Result.UNKNOWN;

    public PlayerTeamJoinEvent(AbstractGamePlayer gamePlayer, Team team) {
        this.gamePlayer = gamePlayer;
        this.team = team;
        // Example: a team named Rot with ChatColor.RED gives "...%player%§7 hat §cRot§7
        // betreten!".
        this.leaveBroadcast = "%prefix%Der %rank% %c1%%player%§7 hat " + team.getChatColor() + team.getName() + "§7 betreten!";
        this.leaveBroadcastProvider = new ArrayList<>();
    }

    public void sendMessage() {
        this.leaveBroadcastProvider.forEach(players -> {
            // Each entry is a recipient; name and rank are taken from the joining player.
            BukkitAPIPlayer player = players.getBukkitAPIPlayer();
            BukkitAPIPlayer joining = this.gamePlayer.getBukkitAPIPlayer();
            String name = joining.getHandle().getDisplayName();
            // Each recipient is checked separately, so the same broadcast can show the real name
            // to some players and the display name to others.
            if (player.canIgnoreNick(joining)) {
                name = joining.getHandle().getName();
            }
            // Inserts the rank's name, whereas the leave event inserts the rank's chat prefix.
            String rank = joining.getRank(false).getName();
            if (player.canIgnoreNick(joining)) {
                rank = joining.getRank(true).getName();
            }
            // Example: rank Admin and name Steve turn the template into "%prefix%Der Admin
            // %c1%Steve§7 hat ...".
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

    public void setLeaveBroadcastProvider(List<AbstractGamePlayer> leaveBroadcastProvider) {
        this.leaveBroadcastProvider = leaveBroadcastProvider;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public enum Result {

        TEAM_FULL, SUCCESSFULLY, UNKNOWN, ALREADY_IN_TEAM, CUSTOM;

    }

}
