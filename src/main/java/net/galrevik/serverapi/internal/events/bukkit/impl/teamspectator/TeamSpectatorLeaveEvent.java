/*
 * Event for a player leaving team spectating, holding the player and their spectator object;
 * equality and hash code use only these two fields, not the superclass.
 */
package net.galrevik.serverapi.internal.events.bukkit.impl.teamspectator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;

@RequiredArgsConstructor @Getter @ToString @EqualsAndHashCode(callSuper = false) public class TeamSpectatorLeaveEvent
extends BukkitCoreEvent {

    public final BukkitAPIPlayer apiPlayer;

    public final TeamSpectatorObject teamSpectatorObject;

}
