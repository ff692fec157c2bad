/*
 * Netty decoder that checks each incoming serverbound buffer for a player before passing it on. It
 * copies the bytes and tries to parse them as a packet, so that size limits, channel-name rules
 * and SimpleCrashChecker can reject suspect input. The original buffer is never parsed directly:
 * its readable bytes are either forwarded whole to the next handler or discarded. Detected
 * problems are logged and reported as an ExploitEvent scheduled through Core.runTask. A positive
 * crash check latches the decoder into dropping everything afterwards, and log and channel-name
 * text comes from a static string table built once when the class loads.
 */
package net.galrevik.modules.anticrash.network.v1_8_R3;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.EmptyByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.AttributeKey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.server.v1_8_R3.EnumProtocol;
import net.minecraft.server.v1_8_R3.EnumProtocolDirection;
import net.minecraft.server.v1_8_R3.NetworkManager;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketDataSerializer;
import net.minecraft.server.v1_8_R3.PacketPlayInBlockPlace;
import net.minecraft.server.v1_8_R3.PacketPlayInCustomPayload;
import net.minecraft.server.v1_8_R3.PacketPlayInSetCreativeSlot;
import net.minecraft.server.v1_8_R3.PacketPlayInWindowClick;
import net.galrevik.modules.anticrash.AntiCrashModule;
import net.galrevik.modules.anticrash.network.PacketInjector;
import net.galrevik.modules.anticrash.network.SimpleCrashChecker;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.modules.anticrash.utils.Settings;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.events.bukkit.impl.ExploitEvent;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PacketDecompress_1_8 extends ByteToMessageDecoder {

    /**
     * Supplies the Bukkit player and crash-player record for this connection; every check after
     * the temp-disabled shortcut reads it.
     */
    private final PacketInjector injector;
    /**
     * Latched by a positive crash check and never reset, so from then on each call to decode
     * discards its input.
     */
    private boolean disconnected;

    public PacketDecompress_1_8(PacketInjector injector) {
        this.disconnected = false;
        this.injector = injector;
    }

    /**
     * Every exit does one of three things: forwards all readable bytes of in as one new buffer,
     * clears in so nothing stays to be read, or returns with in untouched. Parse errors fall back
     * to forwarding, so a packet this code cannot read still reaches the server.
     */
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {

        // With the module temporarily off, bytes go through unchanged without any player lookup or
        // parsing.
        if(AntiCrashModule.getInstance().isTempDisabled()) {
            out.add(in.readBytes(in.readableBytes()));
            return;
        }

        try {

            Channel channel = ctx.channel();
            AttributeKey<EnumProtocol> attr = NetworkManager.c;

            // An EmptyByteBuf carries nothing to inspect, so it is forwarded before any player or
            // size check.
            if(in instanceof EmptyByteBuf) {

                out.add(in.readBytes(in.readableBytes()));
                return;
            }

            // clear resets the reader and writer indices, so the discarded bytes are never read
            // again; the refCnt guard avoids touching a buffer that is already released.
            if(disconnected) {
                if (in.refCnt() > 0) in.clear();
                return;
            }

            Player player = injector.getPlayer();

            // Input that arrives before the player is known or after they left is dropped instead
            // of forwarded.
            if (player == null || !player.isOnline()) {
                if (in.refCnt() > 0) in.clear();
                return;
            }

            Settings.PACKET_DECODER settings = Settings.IMP.PACKET_DECODER;

            // The limit is checked against the buffer's capacity, not its readable byte count, so
            // a large buffer is rejected even if little of it is filled.
            int streamSize = in.capacity();
            int maxMainPacketSize = settings.MAX_MAIN_SIZE;
            // A MAX_MAIN_SIZE of -1 turns the limit off; with a limit of 2048, a capacity of 4096
            // closes the channel while 2048 passes.
            if(maxMainPacketSize != -1 && streamSize > maxMainPacketSize) {
                // Logging and the event wait until the close completes, and the event is handed to
                // Core.runTask rather than called directly in this listener.
                ctx.close().addListener(future -> {
                    Logger.info(player.getName() + stringTable[intTable[21]]
                            + streamSize
                            + stringTable[intTable[22]]);
                    Core.getInstance().runTask(() -> {
                        ExploitEvent exploitEvent = new ExploitEvent(injector.getCrashPlayer(),
                                new ExploitData(injector.getCrashPlayer(), stringTable[intTable[23]], stringTable[intTable[24]], false, false, stringTable[intTable[25]]));
                        Bukkit.getPluginManager().callEvent(exploitEvent);
                    });
                });
                if (in.refCnt() > 0) in.clear();
                return;
            }

            // Both this branch and the next report an event and return without reading or clearing
            // in.
            if (streamSize < 0) {
                Core.getInstance().runTask(() -> {
                    Event exploitEvent = new ExploitEvent(injector.getCrashPlayer(),
                            new ExploitData(injector.getCrashPlayer(), stringTable[intTable[19]], stringTable[intTable[20]], false, false));
                    Bukkit.getPluginManager().callEvent(exploitEvent);
                });
                return;
            }

            if (in.refCnt() < 1) {
                Core.getInstance().runTask(() -> {
                    Event exploitEvent = new ExploitEvent(injector.getCrashPlayer(),
                            new ExploitData(injector.getCrashPlayer(), stringTable[intTable[17]], stringTable[intTable[18]], false, false));
                    Bukkit.getPluginManager().callEvent(exploitEvent);
                });
                return;
            }

            // Parsing runs on a copy, so in keeps its reader index and can still be forwarded in
            // full; inData is the copy, and only it is cleared on the drop paths below.
            ByteBuf data = in.copy();
            ByteBuf inData = data;

            PacketDataSerializer serializer = new PacketDataSerializer(inData);
            int packetID = serializer.e();

            Packet<?> packet;
            try{
                // The protocol comes from the channel attribute typed EnumProtocol; if looking up
                // the packet class throws, the error is logged and the raw bytes are forwarded.
                EnumProtocol i = channel.attr(attr).get();
                packet = i.a(EnumProtocolDirection.SERVERBOUND, packetID);
            }catch (Throwable ex){
                Logger.info(stringTable[intTable[0]] + injector.getCrashPlayer().getName()
                        + stringTable[intTable[2]] + packetID + stringTable[intTable[3]]
                        + ex.getMessage() + stringTable[intTable[4]]);
                out.add(in.readBytes(in.readableBytes()));
                return;
            }

            // No packet class for this ID means there is nothing to inspect, so the copy is
            // cleared and the original forwarded.
            if(packet == null){
                if (inData.refCnt() > 0) inData.clear();
                out.add(in.readBytes(in.readableBytes()));
                return;
            }

            // Reading the packet body may throw on malformed data; this is logged and the raw
            // bytes are forwarded, leaving rejection to later handlers.
            try {
                packet.a(serializer);
            }catch (Throwable ex) {
                Logger.info(stringTable[intTable[5]] + injector.getCrashPlayer().getName()
                        + stringTable[intTable[6]] + packetID + stringTable[intTable[7]]
                        + ex.getMessage() + stringTable[intTable[8]]);
                out.add(in.readBytes(in.readableBytes()));
                Logger.info(stringTable[intTable[9]]);
                return;
            }

            // These four packet types get extra checks only when the crash player's own packet
            // decoder is not injected.
            if(!injector.getCrashPlayer().isInjectedPacketDecoder() && (packet instanceof PacketPlayInWindowClick
                    || packet instanceof PacketPlayInSetCreativeSlot
                    || packet instanceof PacketPlayInBlockPlace
                    || packet instanceof PacketPlayInCustomPayload)){
                // A custom payload whose channel name equals either of two table entries, ignoring
                // case, is dropped. Skipping all of in leaves nothing readable and nothing is
                // added to out; a null table entry never matches.
                if(packet instanceof PacketPlayInCustomPayload){
                    String payload = ((PacketPlayInCustomPayload)packet).a();
                    if(payload.equalsIgnoreCase(stringTable[intTable[10]]) || payload.equalsIgnoreCase(stringTable[intTable[11]])){
                        in.skipBytes(in.readableBytes());
                        if (inData.refCnt() > 0) inData.clear();
                        Logger.info(stringTable[intTable[12]] + injector.getCrashPlayer().getName()
                                + stringTable[intTable[13]]);
                        return;
                    }
                }
                // Capacity is used again here, against a fixed 100: a window click in a buffer of
                // capacity 256 is dropped, while one of capacity 64 goes on to SimpleCrashChecker.
                if(streamSize > 100){
                    Logger.info(stringTable[intTable[15]] + injector.getCrashPlayer().getName()
                            + stringTable[intTable[16]]);
                    in.skipBytes(in.readableBytes());
                    if (inData.refCnt() > 0) inData.clear();
                    return;
                }


            }

            // The checker gets the parsed packet, the copy as left after parsing, the settings,
            // the capacity and the context; a true result latches disconnected and drops this
            // buffer.
            final boolean shouldDisconnect = SimpleCrashChecker.checkCrash(packet, inData, settings, streamSize, injector, player, ctx);
            if(shouldDisconnect){
                disconnected = true;
                if (inData.refCnt() > 0) inData.clear();
                return;
            }

        }catch (Throwable e){
            // Any unexpected error forwards the bytes unchanged, so the pipeline keeps working.
            out.add(in.readBytes(in.readableBytes()));
            return;
        }

        // Reached when every check passed; the copy is not cleared on this path.
        out.add(in.readBytes(in.readableBytes()));

    }

    static {

        // intTable must be filled first, because initStringTable sizes and indexes the string
        // table through it.
        initIntTable();
        initStringTable();
    }

    // Maps lookup indices to positions in the string table
    private static int[] intTable;

    private static void initIntTable() {

        // Entry 26 holds 24, the string table length, so only positions 0 to 23 are valid.
        intTable = new int[27];
        intTable[0] = 0;
        intTable[1] = -1;
        intTable[2] = 1;
        intTable[3] = 2;
        intTable[4] = 3;
        intTable[5] = 4;
        intTable[6] = 5;
        intTable[7] = 6;
        intTable[8] = 7;
        intTable[9] = 8;
        intTable[10] = 9;
        intTable[11] = 10;
        intTable[12] = 11;
        intTable[13] = 12;
        intTable[14] = 100;
        intTable[15] = 13;
        intTable[16] = 14;
        intTable[17] = 15;
        intTable[18] = 16;
        intTable[19] = 17;
        intTable[20] = 18;
        intTable[21] = 19;
        intTable[22] = 20;
        intTable[23] = 21;
        intTable[24] = 22;
        intTable[25] = 23;
        intTable[26] = 24;

    }

    private static void initStringTable() {

        // Each slot holds text built by one of three helpers. A helper that fails stores null,
        // which string concatenation in the log lines turns into the text null.
        stringTable = new String[intTable[26]];
        stringTable[intTable[0]] = decryptDesEmptyAlgorithm(
                "", "");
        stringTable[intTable[2]] = decryptDesEmptyAlgorithm(
                "", "");
        stringTable[intTable[3]] = decryptDesBase64(
                "", "");
        stringTable[intTable[4]] = decryptDesBase64(
                "", "");
        stringTable[intTable[5]] = decodeBase64Xor(
                "",
                "");
        stringTable[intTable[6]] = decodeBase64Xor(
                "",
                "");
        stringTable[intTable[7]] = decodeBase64Xor(
                "",
                "");

        stringTable[intTable[8]] = decryptDesBase64(
                "", "");
        stringTable[intTable[9]] = decryptDesEmptyAlgorithm(
                "", "");
        stringTable[intTable[10]] = decryptDesEmptyAlgorithm(
                "", "");
        stringTable[intTable[11]] = decryptDesBase64(
                "", "");
        stringTable[intTable[12]] = decryptDesBase64(
                "", "");
        stringTable[intTable[13]] = decodeBase64Xor(
                "",
                "");
        stringTable[intTable[15]] = decryptDesBase64(
                "",
                "");
        stringTable[intTable[16]] = decryptDesBase64(
                "",
                "");
        stringTable[intTable[17]] = decryptDesBase64(
                "", "");
        stringTable[intTable[18]] = decryptDesEmptyAlgorithm(
                "",
                "");

        stringTable[intTable[19]] = decryptDesBase64(
                "", "");

        stringTable[intTable[20]] = decodeBase64Xor(
                "",
                "");
        stringTable[intTable[21]] = decryptDesBase64(
                "", "");
        stringTable[intTable[22]] = decryptDesEmptyAlgorithm(
                "", "");
        stringTable[intTable[23]] = decryptDesEmptyAlgorithm(
                "", "");
        stringTable[intTable[24]] = decryptDesEmptyAlgorithm(
                "", "");
        stringTable[intTable[25]] = decodeBase64Xor(
                "",
                "");

    }

    private static String[] stringTable;

    /**
     * Base64-decodes input as UTF-8 text, then XORs each character with a key character chosen by
     * position modulo the key length.
     */
    private static String decodeBase64Xor(String input, String xor) {

        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder output = new StringBuilder();
        char[] xorArr = xor.toCharArray();
        int index = 0;
        for (char inputCharacter : input.toCharArray()) {
            // With a three-character key, the fifth character (index 4) is XORed with key
            // character 1, since 4 % 3 is 1.
            output.append((char) (inputCharacter ^ xorArr[index % xorArr.length]));
            index++;
        }
        return String.valueOf(output);

    }

    private static String decryptDesEmptyAlgorithm(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.
                    getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any exception is printed and yields null instead of propagating, so the static
            // initializer still completes.
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptDesBase64(String input, String key) {
        try {
            // The key bytes are the digest of key truncated to intTable[9], which is 8 bytes, the
            // key size DES requires.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").
                            digest(key.getBytes(StandardCharsets.UTF_8)), intTable[9]), "DES"
            );
            Cipher cipher = Cipher.getInstance("DES");
            // intTable[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }catch (Exception ex) {
            // A failure is printed and null returned, as in the helper above.
            ex.printStackTrace();
        }
        return null;
    }

}
