/*
 * Tests the registry of channel packets. A fresh handler registers a default set keyed by each
 * packet's class name, and further packets can be added and removed by instance. Each packet kind
 * must survive being written to a BSON Document, turned into JSON text, parsed again and read into
 * a new instance made from the registered template.
 */
package net.galrevik.serverapi.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.stream.Stream;

import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.modules.discord.packet.DiscordNotifyPacket;
import net.galrevik.modules.party.models.PartyChannelPacket;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.modules.report.packet.ReportWorkChannelPacket;
import net.galrevik.serverapi.channel.cloud.CloudChannelPacketHandler;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.PlayerServerConnectPacket;
import net.galrevik.serverapi.channel.packets.impl.TestChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.redis.RedisClanChannelPacket;
import net.galrevik.serverapi.channel.packets.impl.serversettings.ServerSettingsReGetCachePacket;
import net.galrevik.serverapi.enums.LanguageMessageType;
import net.galrevik.serverapi.language.LanguageUpdateChannelPacket;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

public class ChannelPacketHandlerTest {

    @Test
    public void defaultPacketsAreRegisteredByClassNameAndModulesAddTheirs() {
        AbstractChannelPacketHandler handler = new CloudChannelPacketHandler().registerDefaultPackets();
        // The count pins the default set at 18 packets, so adding or dropping a default packet
        // means updating it.
        assertEquals(18, handler.getPackets().size());
        // Each key must be the fully qualified class name of its packet, which every lookup by
        // getName() below depends on.
        handler.getPackets().forEach((name, packet) -> assertEquals(packet.getClass().getName(), name));
        assertTrue(handler.isRegistered(PlayerServerConnectPacket.class));
        assertTrue(handler.isRegistered(TestChannelPacket.class));
        assertTrue(handler.isRegistered(RedisClanChannelPacket.class));
        // ClanUpdatePacket lies outside the default set, so it can show registration of an extra
        // packet.
        assertFalse(handler.isRegistered(ClanUpdatePacket.class));

        ClanUpdatePacket clanPacket = new ClanUpdatePacket();
        handler.registerPacket(clanPacket);
        // registerPacket stores the very instance passed, and getPackets exposes it under its
        // class name.
        assertSame(clanPacket, handler.getPackets().get(ClanUpdatePacket.class.getName()));
        // Unregistering by instance removes the entry for its class.
        handler.unregisterPacket(clanPacket);
        assertFalse(handler.isRegistered(ClanUpdatePacket.class));
    }

    /**
     * Supplies one filled-in packet per kind. Every field set here is expected back unchanged
     * after the round trip, including the nested Documents of the Discord and language packets.
     */
    static Stream<ChannelPacket> packets() {
        UUID uniqueId = UUID.fromString("3f2a3e0c-7d6b-4c1e-9a55-0b8f0d5c2a11");
        PlayerServerConnectPacket connect = new PlayerServerConnectPacket();
        connect.setUniqueId(uniqueId);
        connect.setServerName("Lobby-1");
        ServerSettingsReGetCachePacket settings = new ServerSettingsReGetCachePacket();
        settings.setKeyName("name");
        settings.setValueName("maintenance");
        ClanUpdatePacket clan = new ClanUpdatePacket();
        clan.setClanId(7);
        clan.setUpdateType(ClanUpdatePacket.UpdateType.RANKS);
        PartyChannelPacket party = new PartyChannelPacket();
        party.setId(3);
        party.setUpdateType(PartyUpdateType.LEADER_CHANGE);
        ReportWorkChannelPacket report = new ReportWorkChannelPacket();
        report.setUniqueId(uniqueId);
        report.setReportId(12);
        report.setAdd(true);
        DiscordNotifyPacket discord = new DiscordNotifyPacket();
        discord.setType(DiscordNotifyPacket.DiscordNotifyType.PUNISHMENT);
        discord.setData(new Document("id", 4).append("uniqueId", uniqueId.toString()));
        LanguageUpdateChannelPacket language = new LanguageUpdateChannelPacket();
        language.setAction(LanguageUpdateChannelPacket.Action.ADD);
        language.setKey("lobby.join");
        language.setData(new Document("text", "Willkommen"));
        language.setType(LanguageMessageType.CHAT_MESSAGE);
        language.setLanguageId(2);
        return Stream.of(connect, settings, clan, party, report, discord, language);
    }

    @ParameterizedTest
    @MethodSource("packets")
    public void packetRoundTripsThroughItsDocument(ChannelPacket sent) {
        AbstractChannelPacketHandler handler = new CloudChannelPacketHandler().registerDefaultPackets();
        // Packets outside the default set are first registered with a fresh empty instance as
        // their template.
        if (!handler.isRegistered(sent.getClass())) handler.registerPacket(sent.emptyPacket());
        ChannelPacket registered = handler.getPackets().get(sent.getClass().getName());
        Document document = sent.createDocument();

        // Serializing to JSON and parsing again before reading means every field must survive that
        // conversion. Reading happens on a new empty instance made from the registered template.
        ChannelPacket received = registered.emptyPacket().readFromDocument(Document.parse(document.toJson()));

        assertSame(sent.getClass(), received.getClass());
        // The result must not be the registered template itself.
        assertNotSame(registered, received);
        // Writing the received packet again must give an equal document. A field that is written
        // but not read back, or is read into the wrong field, fails here.
        assertEquals(document, received.createDocument());
    }
}
