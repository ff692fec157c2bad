package net.galrevik.games.ctf.rounds;

public class Round {
}
