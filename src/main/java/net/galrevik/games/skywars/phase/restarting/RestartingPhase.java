package net.galrevik.games.skywars.phase.restarting;

public class RestartingPhase {
}
