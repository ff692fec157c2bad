package net.galrevik.modules.replay;

public class ReplaySaver {
}
