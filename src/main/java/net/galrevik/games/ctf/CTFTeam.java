package net.galrevik.games.ctf;

public class CTFTeam {
}
