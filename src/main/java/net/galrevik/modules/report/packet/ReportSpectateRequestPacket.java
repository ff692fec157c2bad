package net.galrevik.modules.report.packet;

public class ReportSpectateRequestPacket {
}
