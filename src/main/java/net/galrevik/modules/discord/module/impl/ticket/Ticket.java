package net.galrevik.modules.discord.module.impl.ticket;

public class Ticket {
}
