/* Stand-in for the command framework's locales, which no registry serves: only what this project names. */
package co.aikar.locales;

/**
 * Empty in this stub, unlike the library's interface, which declares getMessageKey().
 */
public interface MessageKeyProvider {
}
