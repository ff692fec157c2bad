/*
 * Extends a team with capture-the-flag data: the spawn and flag block come from the current map's
 * creator locations at this team's id, and the team keeps its flags by team name.
 */
package net.galrevik.games.ctf;

import java.util.HashMap;
import java.util.List;

import lombok.Getter;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.ctf.flag.Flag;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;

@Getter
public class CTFTeam extends Team {

    private final HashMap<String, Flag> flags = new HashMap<>();

    public CTFTeam(TeamAdapter<? extends Team> adapter, String name, ChatColor chatColor, int maxPlayers, List<AbstractGamePlayer> players, int teamId, TeamNameType nameType) {
        super(adapter, name, chatColor, maxPlayers, players, teamId, nameType);
    }

    public Location getSpawn() {
        // Creator locations are indexed by teamId, so each team needs spawn and flag entries under
        // its id on the map.
        return CaptureTheFlag.getInstance().getCurrentMap().getCreatorLocations().get(this.getTeamId()).get("spawn");
    }

    public Block getFlagBlock() {
        return CaptureTheFlag.getInstance().getCurrentMap().getCreatorLocations().get(this.getTeamId()).get("flag").getBlock();
    }

    public void teleportSpawn(AbstractGamePlayer player) {
        player.getPlayer().teleport(this.getSpawn());
    }

    public void registerDefaultFlags() {
        // Dropped flag entities are removed before the map is cleared, otherwise they would remain
        // in the world with no reference.
        this.flags.values().forEach(flag -> {
            if (flag.getDroppedFlag() != null) flag.getDroppedFlag().remove();
        });
        this.flags.clear();
        // Creates one new flag at the flag block, passing teamId + 1; after this the map holds
        // only that flag, under the team name.
        Flag flag = new Flag(this, this.getFlagBlock().getLocation(), this.getTeamId() + 1);
        flag.place();
        this.flags.put(this.getName(), flag);
    }
}
