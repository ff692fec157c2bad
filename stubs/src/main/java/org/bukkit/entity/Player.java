/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();
    boolean isSneaking();
    boolean isFlying();
    void setFlying(boolean value);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    void setFoodLevel(int value);
    boolean performCommand(String command);
    void updateInventory();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    void hidePlayer(Player player);
    void showPlayer(Player player);
    boolean canSee(Player player);
    boolean hasPlayedBefore();
    void resetTitle();
    void sendBlockChange(Location location, Material material, byte data);
    void setTotalExperience(int exp);
    void giveExp(int amount);
    int getTotalExperience();
    void setExp(float exp);
    void setLevel(int level);
    Spigot spigot();

    /**
     * In Spigot this is a concrete class whose respawn throws UnsupportedOperationException unless
     * overridden; here subclasses must implement it.
     */
    abstract class Spigot {
        public abstract void respawn();
    }
}
