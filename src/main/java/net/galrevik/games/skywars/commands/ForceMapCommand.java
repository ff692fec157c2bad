package net.galrevik.games.skywars.commands;

public class ForceMapCommand {
}
