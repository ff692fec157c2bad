/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.scoreboard;

public interface Team {
    void setPrefix(String prefix);
    void setSuffix(String suffix);
    void addEntry(String entry);
    boolean hasEntry(String entry);
    void unregister();
}
