package net.galrevik.modules.clan.actions.impl;

public class ClanConfirmAction {

    public enum Type {
    }
}
