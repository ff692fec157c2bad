package net.galrevik.modules.anticrash.network;

import io.netty.handler.codec.MessageToMessageDecoder;

import net.galrevik.modules.anticrash.utils.ExploitData;

public abstract class PacketDecoder extends MessageToMessageDecoder<Object> {

	public final PacketInjector injector;

	public PacketDecoder(PacketInjector injector) {
		this.injector = injector;
	}

	public abstract ExploitData failure(Object packet);

}
