package net.galrevik.games.publicbuildserver;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.Rank;

/**
 * The ranks of the public build server; each shows the network rank of the same name.
 */
@Getter
@AllArgsConstructor
public enum BuilderRank {
    ANFÄNGER("Anfänger"),
    ADMIN("Admin");

    private final String name;

    /**
     * Takes the first cached rank whose name matches, ignoring case. Falls back to the default
     * rank when none matches.
     */
    public Rank getRank() {
        return Core.getInstance().getAdapterHandler().getRankAdapter().getCachedSort().values().stream()
                .filter(rank -> rank.getName().equalsIgnoreCase(name)).findFirst()
                .orElseGet(() -> Core.getInstance().getAdapterHandler().getRankAdapter().getDefaultRank());
    }
}
