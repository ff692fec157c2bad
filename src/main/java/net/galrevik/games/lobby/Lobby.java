/*
 * Starts the lobby game. load stores the instance and reads this game's server setting, taking the
 * disabled gadget names and the optional jump and run settings from it. It then loads the map and
 * creates the gadgets. Next it builds and reloads the warp manager, creates the fight manager and,
 * in the Halloween style, starts the Halloween world. Finally load calls register, which adds two
 * Bukkit handlers, a cloud handler and two commands.
 */
package net.galrevik.games.lobby;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameStyle;
import net.galrevik.games.Game;
import net.galrevik.games.lobby.commands.CameraCommand;
import net.galrevik.games.lobby.commands.JumpAndRunCommand;
import net.galrevik.games.lobby.fight.FightManager;
import net.galrevik.games.lobby.gadgets.impl.EnterhakenGadget;
import net.galrevik.games.lobby.gadgets.impl.NoGadget;
import net.galrevik.games.lobby.gadgets.impl.PumpkinGadget;
import net.galrevik.games.lobby.jumpandrun.JumpAndRunSettings;
import net.galrevik.games.lobby.utils.world.HalloweenWorld;
import net.galrevik.games.lobby.warp.WarpManager;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

import org.bson.Document;

@Getter
public class Lobby extends Game<LobbyPlayer> {

    /**
     * Set in load and cleared in unload; lobby players and listeners reach the game through it.
     */
    @Getter
    private static Lobby instance;
    private ServerSetting serverSetting;
    private List<String> disabledGadgets;
    private final JumpAndRunSettings jumpAndRunSettings = new JumpAndRunSettings();
    private WarpManager warpManager;
    private FightManager fightManager;

    @Override
    public void load(GameAPI gameAPI) {
        instance = this;
        serverSetting = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder("name", getName()));
        // An absent key yields an empty list, so no gadget is disabled.
        disabledGadgets = serverSetting.getData().getList("disabledGadgets", String.class, new ArrayList<>());
        Document jumpAndRun = serverSetting.getSubDocument("jumpAndRun");
        // Without a "jumpAndRun" sub-document the settings keep the values they were constructed
        // with.
        if (jumpAndRun != null) jumpAndRunSettings.readFromDocument(jumpAndRun);
        setCurrentMap(gameAPI.loadMap(getName(), getGameStyle()));
        // The gadget objects are created here but not kept in any field of this class.
        new NoGadget();
        new PumpkinGadget();
        new EnterhakenGadget();
        warpManager = new WarpManager();
        warpManager.reload();
        fightManager = new FightManager();
        // The Halloween world is started only for the HALLOWEEN game style.
        if (getGameStyle() == GameStyle.HALLOWEEN) new HalloweenWorld(getCurrentMap()).start();
        // register runs as the last step of load, after every manager exists.
        register();
    }

    @Override
    public void register() {
        Core.getInstance().bukkit().getListenerProvider().register(new BukkitListeners());
        // The quiz package has its own event handler, registered alongside the main listeners.
        Core.getInstance().bukkit().getListenerProvider().register(new net.galrevik.games.lobby.quiz.BukkitEventHandler());
        Core.getInstance().getCloudListenerProvider().register(new CloudListeners());
        registerCommand(new CameraCommand());
        registerCommand(new JumpAndRunCommand());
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
