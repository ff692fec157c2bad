package net.galrevik.gameapi.phase;

public class Phase {
}
