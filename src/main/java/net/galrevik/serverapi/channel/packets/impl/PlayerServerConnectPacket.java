package net.galrevik.serverapi.channel.packets.impl;

public class PlayerServerConnectPacket {
}
