package net.galrevik.modules.clan.actions;

public class ClanAction {
}
