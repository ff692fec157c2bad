package net.galrevik.games.marioparty.games;

public class PartyGameType {
}
