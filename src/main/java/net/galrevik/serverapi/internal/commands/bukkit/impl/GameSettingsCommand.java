/*
 * Changes the game settings held by the GameAPI instance from a command. Weather, entity spawning
 * and the daylight cycle are flipped, while time and difficulty are set from an argument. Each
 * reply reads the value back from the settings after the change, so it shows what was stored.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.gamsettings.GameSettings;
import net.galrevik.serverapi.internal.commands.CoreCommand;

import org.bukkit.Difficulty;
import org.bukkit.command.CommandSender;

@CommandAlias("gamesettings|gs")
@CommandPermission("system.gamesettings")
public class GameSettingsCommand extends CoreCommand {

    @Subcommand("weather")
    @Description("Schalte den Wetterwechsel um")
    public void onWeather(CommandSender sender) {
        GameSettings settings = GameAPI.getGameApi().getGameSettings();
        // The three toggles only flip the flag in the settings object; unlike time and difficulty,
        // they do not call apply here.
        settings.setCanChangeWeather(!settings.isCanChangeWeather());
        sender.sendMessage("weather: " + settings.isCanChangeWeather());
    }

    @Subcommand("entities")
    @Description("Schalte das Spawnen von Wesen um")
    public void onEntities(CommandSender sender) {
        GameSettings settings = GameAPI.getGameApi().getGameSettings();
        settings.setCanSpawnEntities(!settings.isCanSpawnEntities());
        sender.sendMessage("entities: " + settings.isCanSpawnEntities());
    }

    @Subcommand("daylightcycle")
    @Description("Schalte den Tageszyklus um")
    public void onDaylightCycle(CommandSender sender) {
        GameSettings settings = GameAPI.getGameApi().getGameSettings();
        settings.setDaylightCycle(!settings.isDaylightCycle());
        sender.sendMessage("daylightcycle: " + settings.isDaylightCycle());
    }

    @Subcommand("time")
    @Syntax("<Ticks>")
    @Description("Setze die Zeit")
    public void onTime(CommandSender sender, long time) {
        GameSettings settings = GameAPI.getGameApi().getGameSettings();
        // Ticks are stored as given, so /gs time 6000 stores 6000; apply then pushes the settings
        // right away.
        settings.setTime(time);
        settings.apply();
        sender.sendMessage("time: " + settings.getTime());
    }

    @Subcommand("difficulty")
    @Syntax("<Schwierigkeit>")
    @Description("Setze die Schwierigkeit")
    public void onDifficulty(CommandSender sender, Difficulty difficulty) {
        GameSettings settings = GameAPI.getGameApi().getGameSettings();
        // ACF has already turned the argument into a Bukkit Difficulty constant; apply then pushes
        // it.
        settings.setDifficulty(difficulty);
        settings.apply();
        sender.sendMessage("difficulty: " + settings.getDifficulty().name());
    }

}
