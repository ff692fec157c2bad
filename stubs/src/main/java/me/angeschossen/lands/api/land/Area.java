/* Stand-in for the Lands plug-in, which no registry serves: only what this project names. */
package me.angeschossen.lands.api.land;

public interface Area {
    String getName();
    boolean isDefault();
}
