package net.galrevik.games.marioparty.games.ampelrun;

public class AmpelState {
}
