/*
 * Forwards each scanned map marker event to the listener provider, handing its iterator a callback
 * that gives a listener the map, the entity and the event itself.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.core;

import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;

import org.bukkit.event.EventHandler;

public class MapMarkerScannedEventHandler extends BukkitEventHandler<MapMarkerScannedEvent> {

    @EventHandler
    @Override
    public void handleEvent(MapMarkerScannedEvent event) {
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onMapMarker(event.getMap(), event.getEntity(), event));
    }

}
