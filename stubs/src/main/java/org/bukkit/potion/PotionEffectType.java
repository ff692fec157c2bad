/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.potion;

public class PotionEffectType {
    public static final PotionEffectType SLOW = new PotionEffectType(2, "SLOW");
    public static final PotionEffectType REGENERATION = new PotionEffectType(10, "REGENERATION");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType(12, "FIRE_RESISTANCE");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType(14, "INVISIBILITY");
    public static final PotionEffectType BLINDNESS = new PotionEffectType(15, "BLINDNESS");

    private final int id;
    private final String name;

    protected PotionEffectType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
}
