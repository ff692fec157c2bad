package net.galrevik.serverapi.internal.commands.proxied.impl;

public class NotifyCommand {
}
