/*
 * One stage of a game, tied to its own Countdown that steps once every 20 ticks and is created
 * through the game's countdown adapter. The constructor wraps the countdown's callback, picks a
 * default event handler by phase type, and adds the phase to the PhaseAdapter. start makes it the
 * current phase and starts the countdown. registerEventHandler must be called separately; stop
 * unregisters the handler, removes the phase and stops the countdown.
 */
package net.galrevik.gameapi.phase;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.countdown.Countdown;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.phase.handler.ingame.DefaultIngameHandler;
import net.galrevik.gameapi.phase.handler.lobby.DefaultLobbyHandler;
import net.galrevik.gameapi.phase.handler.restarting.DefaultRestartingHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;

import org.bukkit.Bukkit;

@Getter
@Setter
public class Phase {

    private final PhaseAdapter adapter;
    private final String name;
    private final PhaseType phaseType;
    private final Countdown countdown;
    private BukkitHandler defaultHandler;
    private Consumer<Integer> onCall;
    private boolean xp;
    private Map nextMap;

    public Phase(PhaseAdapter adapter, String name, PhaseType phaseType, int time) {
        this.adapter = adapter;
        this.name = name;
        this.phaseType = phaseType;
        this.countdown = adapter.getGameAPI().getCountDownAdapter().create(name, time, 20L);
        // When xp is set, the wrapper first writes the remaining count into every online player's
        // level, then passes the count to onCall. onCall is read on each tick, so it can be
        // replaced at any time.
        this.countdown.setOnCall(currentTime -> {
            if (this.xp) Bukkit.getOnlinePlayers().forEach(player -> player.setLevel(currentTime));
            if (this.onCall != null) this.onCall.accept(currentTime);
        });
        switch (phaseType) {
            case LOBBY:
                this.defaultHandler = new DefaultLobbyHandler();
                break;
            case RESTARTING:
                this.defaultHandler = new DefaultRestartingHandler();
                break;
            // PREPARATION_TIME, INGAME and DEATH_MATCH all share the ingame handler.
            default:
                this.defaultHandler = new DefaultIngameHandler();
        }
        adapter.add(this);
    }

    public GameAPI getGameApi() {
        return this.adapter.getGameAPI();
    }

    public int getTime() {
        return this.countdown.getCurrentTime();
    }

    /**
     * Stored on the countdown, so it runs both when the countdown runs out and on every call to
     * stop() on this phase.
     */
    public void setOnStop(Runnable onStop) {
        this.countdown.setOnStop(onStop);
    }

    public void registerEventHandler() {
        Core.getInstance().bukkit().getListenerProvider().register(this.defaultHandler);
    }

    public void start() {
        this.adapter.setCurrentPhase(this);
        this.countdown.start();
    }

    public void stop() {
        Core.getInstance().bukkit().getListenerProvider().unregister(this.defaultHandler);
        this.adapter.remove(this);
        this.countdown.stop();
    }

}
