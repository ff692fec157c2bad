package net.galrevik.modules.party.models;

public class PartyUpdateType {
}
