package net.galrevik.games.publicbuildserver;

public enum BuilderRank {
    ;
}
