package net.galrevik.gameapi.gamsettings;

public class GameSettings {
}
