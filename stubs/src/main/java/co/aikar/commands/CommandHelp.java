/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

public class CommandHelp {
}
