/* Stand-in for the task chain library, which no registry serves: only what this project names. */
package co.aikar.taskchain;

public class BukkitTaskChainFactory {
}
