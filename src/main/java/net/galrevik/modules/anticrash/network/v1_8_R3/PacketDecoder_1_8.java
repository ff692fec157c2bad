package net.galrevik.modules.anticrash.network.v1_8_R3;

public class PacketDecoder_1_8 {
}
