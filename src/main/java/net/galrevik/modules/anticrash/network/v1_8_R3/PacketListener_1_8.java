package net.galrevik.modules.anticrash.network.v1_8_R3;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.utils.packets.LimitablePacket;
import net.galrevik.modules.anticrash.utils.packets.PacketLimitation;

public class PacketListener_1_8 extends ChannelInboundHandlerAdapter {

    private final PacketInjector_1_8 injector;

    public PacketListener_1_8(PacketInjector_1_8 injector) {
        this.injector = injector;
    }

    // Counts the packets of each limited type and drops those over the limit of the current second;
    // PacketDecoder_1_8 disconnects for the limits that do not only cancel.
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object packet) throws Exception {
        String name = packet.getClass().getSimpleName();
        PacketLimitation limitation = AntiCrashModule.getInstance().getPacketLimitation();
        if (limitation.isLimitable(name)) {
            LimitablePacket limit = limitation.getLimit(name);
            // Example: with a limit of 10, the packet that brings the count to 10 is already
            // dropped, so at most 9 pass.
            if (this.injector.getCrashPlayer().increaseAndGetReceivedPackets(name) >= limit.limit) {
                return;
            }
        }
        super.channelRead(ctx, packet);
    }
}
