package net.galrevik.serverapi.language;

public class LanguageUpdateChannelPacket {
}
