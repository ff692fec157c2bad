package net.galrevik.modules.anticrash.network.v1_8_R3;

public class PacketListener_1_8 {
}
