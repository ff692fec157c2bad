/*
 * Runs a private server. Load stores the game API, loads the lobby map and makes it current,
 * registers the Bukkit listener and the start command, and starts a setup waiter for the private
 * server. The waiter receives whatever privateServer holds when load runs, so the setter has to be
 * called before that. Once setup is called, the game handler creates and loads the game matching
 * the private server's game type.
 */
package net.galrevik.games.privateserver;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.Game;
import net.galrevik.games.privateserver.commands.StartCommand;
import net.galrevik.games.privateserver.games.BukkitEventHandler;
import net.galrevik.games.privateserver.games.GameHandler;
import net.galrevik.games.privateserver.utils.PrivateServerSetupWaiter;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.serverapi.Core;

@Getter
public class PrivateServerGame extends Game<PrivateServerPlayer> {

    @Getter
    private static PrivateServerGame instance;
    private GameAPI gameAPI;
    /**
     * One handler per game object, created with it; each successful load in it replaces its
     * current game.
     */
    private final GameHandler gameHandler = new GameHandler();
    private Map lobbyMap;
    @Setter
    private PrivateServer privateServer;

    @Override
    public void load(GameAPI gameAPI) {
        instance = this;
        this.gameAPI = gameAPI;
        // Kept as lobbyMap so it stays reachable after the current map changes.
        lobbyMap = gameAPI.loadMap(getName(), getGameStyle());
        setCurrentMap(lobbyMap);
        register();
        new PrivateServerSetupWaiter(privateServer, 20L);
    }

    // Called once the private server's settings arrived: loads the game it was created for.
    public void setup() {
        gameHandler.load(privateServer.getGameType());
    }

    @Override
    public void register() {
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitEventHandler());
        registerCommand(new StartCommand());
    }

    @Override
    public void unload() {
        // Only the static instance is cleared; the handler and map fields stay on the object.
        instance = null;
    }

    @Override
    public PrivateServerPlayer getNewGamePlayer(UUID uuid) {
        return new PrivateServerPlayer(uuid);
    }
}
