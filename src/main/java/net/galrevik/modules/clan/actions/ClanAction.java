/*
 * Base type for clan actions; updateClan passes the update type on to the clan's own updateCache.
 */
package net.galrevik.modules.clan.actions;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;

public abstract class ClanAction implements IModuleAction {

    public void updateClan(Clan clan, ClanUpdatePacket.UpdateType updateType) {
        clan.updateCache(updateType);
    }
}
