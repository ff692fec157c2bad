package net.galrevik.games;

public class RankedType {
}
