package net.galrevik.games.mlgrush.commands;

public class SettingsCommand {
}
