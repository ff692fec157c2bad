package net.galrevik.modules.anticrash.listener;

public class PacketInjectorListener {
}
