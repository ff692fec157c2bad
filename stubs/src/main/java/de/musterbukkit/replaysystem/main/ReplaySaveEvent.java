/* Stand-in for the replay plug-in, which no registry serves: only what this project names. */
package de.musterbukkit.replaysystem.main;

public class ReplaySaveEvent {
}
