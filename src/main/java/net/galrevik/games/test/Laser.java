/*
 * Spawns a guardian at the player and a frozen, gravity-free pig three blocks above, then points
 * the guardian at the pig and freezes it too.
 */
package net.galrevik.games.test;

import org.bukkit.entity.Guardian;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;

public class Laser {
    private final Pig pig;
    private final Guardian guardian;

    public Laser(Player player) {
        this.guardian = player.getWorld().spawn(player.getLocation(), Guardian.class);
        this.pig = player.getWorld().spawn(player.getLocation().add(0,3,0), Pig.class);
        pig.setAI(false);
        pig.setGravity(false);
        // The target is set before AI is switched off for the guardian.
        this.guardian.setTarget(pig);
        this.guardian.setAI(false);
        this.guardian.setGravity(false);
    }
}
