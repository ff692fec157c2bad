package net.galrevik.modules.discord.packet;

public class DiscordNotifyPacket {
}
