/* Stand-in for Vault, which no registry serves: only what this project names. */
package net.milkbowl.vault.economy;

public abstract class AbstractEconomy implements Economy {
}
