/*
 * World settings for a game. apply writes only the time and the difficulty, and only to the worlds
 * loaded when it is called, so worlds loaded afterwards keep their own values.
 */
package net.galrevik.gameapi.gamsettings;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;

@Getter
@Setter
public class GameSettings {

    private boolean canChangeWeather;
    private boolean canSpawnEntities;
    private boolean daylightCycle;
    private long time = 6000L;
    private Difficulty difficulty = Difficulty.PEACEFUL;

    public void apply() {
        Bukkit.getWorlds().forEach(world -> {
            world.setTime(this.time);
            world.setDifficulty(this.difficulty);
        });
    }

}
