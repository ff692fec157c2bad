/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.command;

public interface ICommandSender {
    void sendMessage(String message);
}
