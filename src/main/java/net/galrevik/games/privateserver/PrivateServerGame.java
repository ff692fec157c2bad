package net.galrevik.games.privateserver;

public class PrivateServerGame {
}
