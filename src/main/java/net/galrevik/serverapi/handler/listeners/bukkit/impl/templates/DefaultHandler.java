package net.galrevik.serverapi.handler.listeners.bukkit.impl.templates;

public class DefaultHandler {
}
