/* Stand-in for the Matrix anticheat, which no registry serves: only what this project names. */
package me.rerere.matrix.api;

public final class MatrixAPIProvider {
    private static MatrixAPI api;

    private MatrixAPIProvider() {
    }

    public static MatrixAPI getAPI() { return api; }
    public static void setAPI(MatrixAPI matrixAPI) { api = matrixAPI; }
}
