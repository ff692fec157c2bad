/*
 * Sets up a lobby game. On load it reads this server's setting record by the game's name, keeps
 * its list of disabled gadgets, loads the map and builds three gadget objects. It then fills the
 * navigator, creates a stats display on the map and registers the Bukkit and cloud listeners. The
 * static instance is set at the start of load and cleared on unload, so it is only usable between
 * the two.
 */
package net.galrevik.games.oldlobby;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.Game;
import net.galrevik.games.GameType;
import net.galrevik.games.oldlobby.gadgets.impl.EnterhakenGadget;
import net.galrevik.games.oldlobby.gadgets.impl.NoGadget;
import net.galrevik.games.oldlobby.gadgets.impl.PumpkinGadget;
import net.galrevik.games.oldlobby.navigator.Navigator;
import net.galrevik.games.oldlobby.navigator.NavigatorEntry;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

@Getter
public class OldLobby extends Game<LobbyPlayer> {

    @Getter
    private static OldLobby instance;
    private ServerSetting serverSetting;
    private List<String> disabledGadgets;
    private GlobalStatsDisplay globalStatsDisplay;

    @Override
    public void load(GameAPI gameAPI) {
        instance = this;
        serverSetting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder("name", getName()));
        // Falls back to an empty list when the setting data holds no disabledGadgets entry.
        disabledGadgets = serverSetting.getData().getList("disabledGadgets", String.class, new ArrayList<>());
        setCurrentMap(gameAPI.loadMap(getName(), getGameStyle()));
        // The three gadget objects are not kept; only their construction matters here.
        new NoGadget();
        new PumpkinGadget();
        new EnterhakenGadget();
        // Navigator ids run from 1 without gaps, over only the game types that have statistics
        // types, in enum order; if only the first and third types have any, they get ids 1 and 2.
        int id = 1;
        for (GameType type : GameType.values())
            if (type.getStatisticsTypes().length > 0) Navigator.addEntry(new NavigatorEntry(id++, type));
        // Created after setCurrentMap so it receives the map loaded above.
        globalStatsDisplay = new GlobalStatsDisplay(getCurrentMap());
        register();
    }

    @Override
    public void register() {
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitListeners());
        Core.getInstance().getCloudListenerProvider().register(new CloudListeners());
    }

    @Override
    public void unload() {
        instance = null;
    }

    @Override
    public LobbyPlayer getNewGamePlayer(UUID uuid) {
        return new LobbyPlayer(uuid);
    }
}
