/*
 * Base class for per-module Discord event hooks; each hook returns a boolean, and every default
 * hook returns constants[0] != 0.
 */
package net.galrevik.modules.discord.module;

import net.dv8tion.jda.api.events.channel.ChannelCreateEvent;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.events.message.react.MessageReactionAddEvent;

public abstract class EventHandler {

    public boolean onMessageReactionAdd(MessageReactionAddEvent event) {
        return constants[0] != 0;
    }

    public boolean onMessageReceived(MessageReceivedEvent event) {
        return constants[0] != 0;
    }

    public boolean onTextChannelCreate(ChannelCreateEvent event) {
        return constants[0] != 0;
    }

    public boolean onGuildMemberJoin(GuildMemberJoinEvent event) {
        return constants[0] != 0;
    }

    public boolean onVoiceChannelCreate(ChannelCreateEvent event) {
        return constants[0] != 0;
    }
    private static int[] constants;
    private static void initConstants() {
        constants = new int[1];
        // 0x37 ^ 0x2 is 0x35 and 0xB ^ 0x3E is 0x35, so the value is 0x35 & ~0x35 = 0 and each
        // default hook returns false.
        constants[0] = ((0x37 ^ 0x2) & ~(0xB ^ 0x3E));
    }
    static {
        initConstants();
    }
}
