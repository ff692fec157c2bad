package net.galrevik.games.qsg.phase.restarting;

public class RestartingPhase {
}
