package net.galrevik.packetwrapper;

public class WrapperPlayServerScoreboardTeam {
}
