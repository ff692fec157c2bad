/*
 * A support ticket linking a Discord text channel to the user who opened it. It is stored as a
 * two-key Document, and the channel and member are resolved to JDA objects on demand.
 */
package net.galrevik.modules.discord.module.impl.ticket;

import lombok.Getter;
import lombok.Setter;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.TextChannel;
import net.dv8tion.jda.api.requests.RestAction;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.modules.discord.DiscordModule;

import org.bson.Document;

@Getter
@Setter
public class Ticket extends DocumentCommon<Document> {

    private String channelId;
    private String creatorUserId;

    public TextChannel getChannel() {
        // Reads JDA's cache by id and yields null if the channel is not known there.
        return DiscordModule.getInstance().getJda().getTextChannelById(this.channelId);
    }

    public RestAction<Member> getMember() {
        // Returns an unsent request; nothing reaches Discord until the caller queues or completes
        // it.
        return DiscordModule.getInstance().getMainGuild().retrieveMemberById(this.creatorUserId);
    }

    @Override
    public Ticket readFromDocument(Document document) {
        this.channelId = document.getString("channelId");
        this.creatorUserId = document.getString("creatorUserId");
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("channelId", this.channelId).append("creatorUserId", this.creatorUserId);
    }
}
