package net.galrevik.modules.party.models;

public class PartyChannelPacket {
}
