package net.galrevik.modules.party.models;

public enum PartyRankType {
    ;
}
