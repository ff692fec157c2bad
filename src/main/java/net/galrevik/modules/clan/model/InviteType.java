package net.galrevik.modules.clan.model;

public enum InviteType {
    ;
}
