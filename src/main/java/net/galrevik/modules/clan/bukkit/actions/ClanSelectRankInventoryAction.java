package net.galrevik.modules.clan.bukkit.actions;

public class ClanSelectRankInventoryAction {
}
