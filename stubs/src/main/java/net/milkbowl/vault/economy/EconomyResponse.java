/* Stand-in for Vault, which no registry serves: only what this project names. */
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public enum ResponseType {
        /**
         * Vault also defines NOT_IMPLEMENTED.
         */
        SUCCESS, FAILURE
    }
}
