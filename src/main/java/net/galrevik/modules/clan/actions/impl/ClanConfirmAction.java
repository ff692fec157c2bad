/*
 * Carries out a player's pending clan confirmation, read from a static map keyed by player UUID.
 * Only DELETE exists. It tells the clan, sets each member's clan id to 0, deletes the clan record
 * by id, removes its Redis entry and drops it from both module caches.
 */
package net.galrevik.modules.clan.actions.impl;

import java.util.HashMap;
import java.util.UUID;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
@RequiredArgsConstructor
public class ClanConfirmAction extends ClanAction {

    /**
     * Each entry is removed when its player confirms, so a confirmation can be used at most once.
     */
    public static final HashMap<UUID, Type> CONFIRMATIONS = new HashMap<>();

    private final APIPlayer apiPlayer;

    @Override
    public void perform() {
        // The entry is consumed even when the check below fails because the player is not in a
        // clan.
        Type type = CONFIRMATIONS.remove(this.apiPlayer.getUniqueId());
        if (type == null || !this.apiPlayer.isInClan()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDu hast nichts zu bestätigen.");
            return;
        }
        // Only DELETE leads to any work.
        if (type != Type.DELETE) return;
        Clan clan = this.apiPlayer.getClan();
        clan.sendMessage(this.apiPlayer.getPrefix() + "§cDer Clan §e" + clan.getName() + " §cwurde aufgelöst.");
        for (UUID member : clan.getMembers()) {
            DatabasePlayer databasePlayer = Core.getInstance().getAPIPlayer(member).getDatabasePlayer();
            databasePlayer.setClanId(0);
            databasePlayer.updateCache();
        }
        Core.getInstance().getAdapterHandler().getClanAdapter().deleteModel(Finder.integerFinder("id", clan.getId()));
        clan.getRedisClan().remove();
        ClanModule.getInstance().getCachedRedisClans().remove(clan.getId());
        // Both caches are keyed by clan id, so removing from one does not affect the other.
        ClanModule.getInstance().getCachedClans().remove(clan.getId());
    }

    public enum Type {
        DELETE
    }
}
