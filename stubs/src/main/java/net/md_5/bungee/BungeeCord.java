/* Stand-in for the BungeeCord proxy, which no registry serves: only what this project names. */
package net.md_5.bungee;

public class BungeeCord {
}
