package net.galrevik.modules.clan.model;

public enum Permission {
    ;
}
