/*
 * Builds a per-player team picker inventory with one wool item per team. It is refreshed from the
 * team adapter every time it opens, and a click moves the player's game player into that team and
 * closes the view.
 */
package net.galrevik.gameapi.teams;

import java.util.HashMap;

import lombok.Getter;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

public class TeamInventory {

    @Getter
    private static final HashMap<BukkitAPIPlayer, TeamInventory> inventories = new HashMap<>();

    private final BukkitAPIPlayer apiPlayer;
    private final InventoryHandler inventory;

    public TeamInventory(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
        // Rows are teams / 9 + 1, so 8 teams give 9 slots and 9 teams give 18; the result is
        // capped at 54, the largest chest size.
        int size = (GameAPI.getGameApi().getTeamAdapter().getTeams().size() / 9 + 1) * 9;
        this.inventory = new InventoryHandler(apiPlayer, GameAPI.getGameApi().getGameName(), Math.min(size, 54));
        this.update();
    }

    public void open() {
        // Refreshing first makes member counts and lore current at the moment of opening.
        this.update();
        this.inventory.open();
    }

    public void update() {
        // Teams fill consecutive slots from 0 in the adapter's order.
        int slot = 0;
        for (Team team : GameAPI.getGameApi().getTeamAdapter().getTeams()) {
            String[] lore = new String[team.getPlayers().size()];
            // Adds one lore line per member, in the team colour; the item name shows the fill
            // level, for example the team name followed by 2/4 for two of four players.
            for (int i = 0; i < lore.length; i++) {
                lore[i] = team.getChatColor() + team.getPlayers().get(i).getDisplayName();
            }
            this.inventory.setItem(new ItemBuilder(team.getWool())
                    .setApiPlayer(this.apiPlayer)
                    .setName(team.getChatColor() + team.getName() + " " + team.getPlayers().size() + "/" + team.getMaxPlayers())
                    .setLore(lore)
                    .build(), slot++, event -> {
                // The game player is looked up when the click happens, not when the item was
                // built.
                AbstractGamePlayer gamePlayer = this.apiPlayer.getGamePlayer();
                team.joinTeam(gamePlayer);
                this.apiPlayer.getPlayer().closeInventory();
            });
        }
    }

}
