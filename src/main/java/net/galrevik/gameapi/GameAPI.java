package net.galrevik.gameapi;

public class GameAPI {
}
