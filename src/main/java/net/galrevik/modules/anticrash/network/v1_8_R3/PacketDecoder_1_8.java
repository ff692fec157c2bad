/*
 * Netty decoder stage for the anti-crash module. Packets within limits pass on unchanged. A packet
 * over a disconnecting limit closes the connection and raises an ExploitEvent, which is scheduled
 * through Core.runTask.
 */
package net.galrevik.modules.anticrash.network.v1_8_R3;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;

import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.network.PacketDecoder;
import net.galrevik.modules.anticrash.network.PacketInjector;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.modules.anticrash.utils.packets.LimitablePacket;
import net.galrevik.modules.anticrash.utils.packets.PacketLimitation;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.ExploitEvent;

import org.bukkit.Bukkit;

public class PacketDecoder_1_8 extends PacketDecoder {

    public PacketDecoder_1_8(PacketInjector injector) {
        super(injector);
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // Netty calls handlerAdded once this decoder is in the pipeline; the flag on the crash
        // player records that.
        this.injector.getCrashPlayer().setInjectedPacketDecoder(true);
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, Object packet, List<Object> out) {
        ExploitData exploitData = this.failure(packet);
        if (exploitData == null) {
            // Only packets added to out reach the next pipeline stage, so a failing packet is
            // dropped.
            out.add(packet);
            return;
        }
        // The channel is closed first. The event is fired later as a scheduled task rather than on
        // the Netty thread.
        ctx.close();
        Core.getInstance().runTask(() -> Bukkit.getPluginManager().callEvent(new ExploitEvent(this.injector.getCrashPlayer(), exploitData)));
    }

    // A packet fails once its player sent more of it this second than a limit that does not only cancel allows.
    @Override
    public ExploitData failure(Object packet) {
        String name = packet.getClass().getSimpleName();
        PacketLimitation limitation = AntiCrashModule.getInstance().getPacketLimitation();
        if (!limitation.isLimitable(name)) return null;
        LimitablePacket limit = limitation.getLimit(name);
        // Types never counted read as 0. With a limit of 20, a count of 20 passes, while 21 fails
        // with the detail string "21/20".
        int sent = this.injector.getCrashPlayer().getPacketsSent().getOrDefault(name, 0);
        if (limit.cancelOnly || sent <= limit.limit) return null;
        return new ExploitData(this.injector.getCrashPlayer(), name, sent + "/" + limit.limit, false, true);
    }
}
