/*
 * Sets up one team member as a spectator of another player and tears that state down again.
 * Creating the object registers the spectator in two shared static collections and on the player,
 * fires the join event, then replaces the spectator's inventory with watch items and teleports the
 * spectator to the target. The item set depends on the Type. quit() undoes the registration,
 * empties the inventory and fires the leave event last.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.modules.report.model.Report;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.teamspectator.TeamSpectatorJoinEvent;
import net.galrevik.serverapi.internal.events.bukkit.impl.teamspectator.TeamSpectatorLeaveEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;
import org.bukkit.inventory.PlayerInventory;

/**
 * A team member who watches a player unseen: the spectator gets the watch items, and the handlers
 * of the join and leave events hide and restore the player.
 */
public class TeamSpectatorObject {

    /**
     * Holds the spectator of each object built and not yet quit, shared by all instances.
     */
    @Getter
    private static final List<BukkitAPIPlayer> spectators = new ArrayList<>();
    /**
     * Maps each spectator to the player being watched; keyed by spectator, so a second object for
     * the same spectator replaces the target.
     */
    @Getter
    private static final HashMap<BukkitAPIPlayer, BukkitAPIPlayer> objects = new HashMap<>();

    private final BukkitAPIPlayer apiPlayer;
    @Getter
    private final BukkitAPIPlayer targetApiPlayer;
    private final Type type;
    private final Document data;
    @Getter
    @Setter
    private Report report;

    /**
     * The join event fires after registration but before the inventory is changed, so its handlers
     * already see the spectator in both collections and on the player.
     */
    public TeamSpectatorObject(BukkitAPIPlayer apiPlayer, BukkitAPIPlayer targetApiPlayer, Type type, Document data) {
        this.apiPlayer = apiPlayer;
        this.targetApiPlayer = targetApiPlayer;
        this.type = type;
        this.data = data;
        spectators.add(apiPlayer);
        objects.put(apiPlayer, targetApiPlayer);
        apiPlayer.setTeamSpectator(this);
        Core.getInstance().callEvent(new TeamSpectatorJoinEvent(apiPlayer, this));

        PlayerInventory inventory = apiPlayer.getPlayer().getInventory();
        // Clearing first keeps none of the spectator's own items next to the watch items.
        inventory.clear();
        inventory.setItem(0, new ItemBuilder(targetApiPlayer.getHead()).setApiPlayer(apiPlayer).setName("Inventar von " + targetApiPlayer.getName()).build());
        inventory.setItem(1, new ItemBuilder(XMaterial.ENDER_PEARL).setApiPlayer(apiPlayer).setName("Zum Spieler teleportieren").build());
        // One case puts only a stop item in slot 8; the other also adds an accept-report item in
        // slot 7 and uses a dye as the stop item.
        switch (TeamSpectatorObject$1.$SwitchMap$net$galrevik$serverapi$utils$bukkit$TeamSpectatorObject$Type[type.ordinal()]) {
            case 1:
                inventory.setItem(8, new ItemBuilder(XMaterial.BARRIER).setApiPlayer(apiPlayer).setName("Beobachten beenden").build());
                break;
            case 2:
                inventory.setItem(7, new ItemBuilder(XMaterial.LIME_DYE).setApiPlayer(apiPlayer).setName("Report annehmen").build());
                inventory.setItem(8, new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(apiPlayer).setName("Beobachten beenden").build());
                break;
        }
        // Teleports once, to where the target stands at this moment.
        apiPlayer.teleport(targetApiPlayer.getPlayer().getLocation());
    }

    /**
     * The inventory is emptied, not restored; the leave event fires last, so its handlers see the
     * spectator already removed everywhere.
     */
    public void quit() {
        spectators.remove(this.apiPlayer);
        objects.remove(this.apiPlayer);
        this.apiPlayer.setTeamSpectator(null);
        this.apiPlayer.getPlayer().getInventory().clear();
        Core.getInstance().callEvent(new TeamSpectatorLeaveEvent(this.apiPlayer, this));
    }

    public enum Type {
        DEFAULT,
        REPORT
    }
}
