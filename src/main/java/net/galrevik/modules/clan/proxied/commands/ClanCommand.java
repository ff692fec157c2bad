package net.galrevik.modules.clan.proxied.commands;

public class ClanCommand {
}
