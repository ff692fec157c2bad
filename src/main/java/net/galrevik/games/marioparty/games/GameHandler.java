/*
 * Picks party minigames at random without repeats and refills the pool once it is empty.
 * startNextGame puts the server into the party-game state, draws a type from the loaded pool,
 * builds its class by reflection and starts it with the game API, and only then removes that type
 * from the pool.
 */
package net.galrevik.games.marioparty.games;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.utils.GameState;
import net.galrevik.serverapi.utils.common.MathUtils;

@EqualsAndHashCode
@ToString
public class GameHandler {
    private List<PartyGameType> played = new ArrayList<>();
    private List<PartyGameType> loaded = new ArrayList<>();
    private PartyGame currentGame;

    public GameHandler() {
        this.loadGames();
    }

    /**
     * Only runs when the pool is empty, so a refill never adds duplicates.
     */
    private void loadGames() {
        this.loaded.add(PartyGameType.TNTRUN);
        this.loaded.add(PartyGameType.MINECART);
        this.loaded.add(PartyGameType.COLOR);
        this.loaded.add(PartyGameType.AMPEL_RUN);
    }

    public void startNextGame() {
        MarioParty.getInstance().setState(GameState.PARTY_GAME);
        // refill the pool once every game has been played
        if (this.loaded.size() == 0) {
            this.loadGames();
        }
        try {
            // With four types loaded, the index range passed is 0 to 3.
            PartyGameType nextGameType = this.loaded.get(MathUtils.randomInt(0, this.loaded.size() - 1));
            this.currentGame = (PartyGame) nextGameType.getClazz().newInstance();
            this.currentGame.start(MarioParty.getInstance().getGameAPI());
            // If construction fails, the type stays in the pool and can be drawn again.
            this.loaded.remove(nextGameType);
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
    }

    public List<PartyGameType> getLoaded() {
        return loaded;
    }

    public void setLoaded(List<PartyGameType> loaded) {
        // If the new list is empty, the next start refills it.
        this.loaded = loaded;
    }

    public List<PartyGameType> getPlayed() {
        return played;
    }

    public void setPlayed(List<PartyGameType> played) {
        this.played = played;
    }

    public PartyGame getCurrentGame() {
        return currentGame;
    }

    public void setCurrentGame(PartyGame currentGame) {
        this.currentGame = currentGame;
    }
}
