/* Stand-in for the LabyMod server API, which no registry serves: only what this project names. */
package net.labymod.serverapi.bungee;

public class LabyModPlugin {
}
