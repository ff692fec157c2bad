package net.galrevik.modules.clan.packet;

public class ClanUpdatePacket {

    public enum UpdateType {
    }
}
