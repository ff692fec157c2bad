/* Stand-in for the nick plug-in, which no registry serves: only what this project names. */
package xyz.haoshoku.nick.events;

public class NickFinishEvent {
}
