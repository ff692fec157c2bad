package net.galrevik.serverapi.channel.packets.impl.serversettings;

public class ServerSettingsReGetCachePacket {
}
