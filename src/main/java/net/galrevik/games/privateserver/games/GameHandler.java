/*
 * A static table maps enum constant names to constructors and is filled once when the class loads.
 * Load looks up the type's name, builds a fresh game, calls its load and keeps it as the current
 * game.
 */
package net.galrevik.games.privateserver.games;

import java.util.HashMap;
import java.util.function.Supplier;

import lombok.Getter;

import net.galrevik.games.privateserver.games.bingo.BingoGame;
import net.galrevik.games.privateserver.games.challenge.ChallengeGame;
import net.galrevik.modules.privateserver.utils.PrivateGameType;

/**
 * Creates the game a private server was created for, by the name of its game type.
 */
@Getter
public class GameHandler {

    /**
     * Keys must equal PrivateGameType constant names exactly, since load looks them up with
     * name(); a type with no entry here is ignored.
     */
    private static final HashMap<String, Supplier<PrivateGame>> GAMES = new HashMap<>();

    static {
        GAMES.put("BINGO", BingoGame::new);
        GAMES.put("CHALLENGE", ChallengeGame::new);
    }

    private PrivateGame currentGame;

    public void load(PrivateGameType type) {
        // For BINGO this yields BingoGame::new, so a new BingoGame is built and loaded; an
        // unmapped name returns early and leaves currentGame unchanged, null if nothing was loaded
        // before.
        Supplier<PrivateGame> game = GAMES.get(type.name());
        if (game == null) return;
        currentGame = game.get();
        currentGame.load();
    }
}
