/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.network;

public class NetworkManager {
}
