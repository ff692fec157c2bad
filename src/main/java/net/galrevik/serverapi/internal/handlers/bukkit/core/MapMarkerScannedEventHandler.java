package net.galrevik.serverapi.internal.handlers.bukkit.core;

public class MapMarkerScannedEventHandler {
}
