/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

public class WorldCreator {
    private final String name;
    /**
     * The type starts null here; Bukkit's WorldCreator defaults it to WorldType.NORMAL.
     */
    private WorldType type;
    private String generatorSettings = "";
    private boolean generateStructures = true;

    public WorldCreator(String name) {
        this.name = name;
    }

    public static WorldCreator name(String name) { return new WorldCreator(name); }
    public String name() { return name; }
    public WorldCreator type(WorldType type) { this.type = type; return this; }
    public WorldType type() { return type; }
    public WorldCreator generatorSettings(String generatorSettings) { this.generatorSettings = generatorSettings; return this; }
    public String generatorSettings() { return generatorSettings; }
    public WorldCreator generateStructures(boolean generate) { this.generateStructures = generate; return this; }
    public boolean generateStructures() { return generateStructures; }
}
