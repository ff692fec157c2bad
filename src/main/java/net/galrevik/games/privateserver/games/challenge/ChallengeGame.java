package net.galrevik.games.privateserver.games.challenge;

public class ChallengeGame {
}
