package net.galrevik.modules.clan.actions.impl.rank;

public class ClanRankPermissionListCommand {
}
