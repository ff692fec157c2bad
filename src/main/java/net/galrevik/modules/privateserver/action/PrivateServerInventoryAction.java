/*
 * Shows a 27-slot setup menu for the player's cached private server from the private-server
 * module. Clicks change fields on that PrivateServer object directly and rebuild the menu through
 * perform, so a setting holds between openings as long as the module returns the same object. The
 * start item closes the menu, asks the server manager to start the server inside an async task,
 * and connects the player or sends the failure message.
 */
package net.galrevik.modules.privateserver.action;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.privateserver.PrivateServerModule;
import net.galrevik.modules.privateserver.exception.PrivateServerStartFailedException;
import net.galrevik.modules.privateserver.utils.PrivateGameType;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.modules.privateserver.utils.PrivateServerVersion;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class PrivateServerInventoryAction implements IModuleAction {

    public final BukkitAPIPlayer apiPlayer;

    // Game, version and visibility switch on click; the last item starts the server and connects the player.
    @Override
    public void perform() {
        PrivateServerModule module = PrivateServerModule.getInstance();
        PrivateServer server = module.getCachedServer(this.apiPlayer);
        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, "Privater Server", 27);
        inventory.fillFirstPlaceholder();
        inventory.setItem(new ItemBuilder(XMaterial.MAP).setApiPlayer(this.apiPlayer).setName("Spiel: " + server.getGameType().name()).build(), 10, event -> {
            PrivateGameType[] types = PrivateGameType.values();
            // Cycles to the next game type and wraps after the last. With BINGO, CHALLENGE and
            // UNKNOWN that goes BINGO to CHALLENGE to UNKNOWN and back to BINGO, so UNKNOWN is
            // part of the cycle.
            server.setGameType(types[(server.getGameType().ordinal() + 1) % types.length]);
            this.perform();
        });
        inventory.setItem(new ItemBuilder(XMaterial.CLOCK).setApiPlayer(this.apiPlayer).setName("Version: " + server.getServerVersion().name()).build(), 12, event -> {
            PrivateServerVersion[] versions = PrivateServerVersion.values();
            // Same wrap for versions: MC_1_8 to MC_1_16 to UNKNOWN and back to MC_1_8.
            server.setServerVersion(versions[(server.getServerVersion().ordinal() + 1) % versions.length]);
            this.perform();
        });
        inventory.setItem(new ItemBuilder(XMaterial.COMPASS).setApiPlayer(this.apiPlayer).setName("Öffentlich: " + (server.isPublicServer() ? "ja" : "nein")).build(), 14, event -> {
            server.setPublicServer(!server.isPublicServer());
            this.perform();
        });
        inventory.setItem(new ItemBuilder(XMaterial.LIME_DYE).setApiPlayer(this.apiPlayer).setName("Starten").build(), 16, event -> {
            this.apiPlayer.getPlayer().closeInventory();
            Core.getInstance().runTaskAsync(() -> {
                try {
                    // The start call runs in the async task, and the player is connected from the
                    // callback using the started server's cloud service.
                    module.getServerManager().start(server, started -> this.apiPlayer.connect(started.getCloudService()));
                } catch (PrivateServerStartFailedException exception) {
                    // The exception's message is sent after the prefix as it is, so it is what the
                    // player reads.
                    this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + exception.getMessage());
                }
            });
        });
        inventory.open();
    }
}
