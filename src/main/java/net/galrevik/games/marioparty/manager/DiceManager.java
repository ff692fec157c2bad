package net.galrevik.games.marioparty.manager;

public class DiceManager {
}
