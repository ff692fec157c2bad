package net.galrevik.serverapi.internal.events.bukkit.impl.teamspectator;

public class TeamSpectatorLeaveEvent {
}
