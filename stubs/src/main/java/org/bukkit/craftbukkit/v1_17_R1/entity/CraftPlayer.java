/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.v1_17_R1.entity;

public class CraftPlayer {
}
