/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.player.connection;

public interface IPlayerConnection {
    int getVersion();
}
