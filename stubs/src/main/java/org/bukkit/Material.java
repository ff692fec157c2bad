/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

public enum Material {
    AIR(0), BEDROCK(7), WATER(8), IRON_BLOCK(42), TNT(46), SPAWNER(52), CHEST(54), REDSTONE_WIRE(55), ENDER_CHEST(130), TRAPPED_CHEST(146), BARRIER(166),
    DIAMOND(264), IRON_SWORD(267), STICK(280), WHEAT(296), GOLDEN_APPLE(322), WATER_BUCKET(326), PAPER(339), BOOK(340), COMPASS(345),
    ENDER_PEARL(368);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() { return id; }

    public static Material getMaterial(String name) {
        for (Material material : values()) if (material.name().equals(name)) return material;
        return null;
    }
}
