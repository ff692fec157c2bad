/*
 * Converts scanned markers whose name starts with a decoded prefix into map holograms: the armor
 * stand is handed to its map, removed from the world and the event cancelled.
 */
package net.galrevik.gameapi.map.event.listener;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;

import org.bukkit.entity.ArmorStand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MapHologramListener
		implements Listener {
	@EventHandler
	public void onHologram(MapMarkerScannedEvent mapMarkerScannedEvent) {
		if (!mapMarkerScannedEvent.getName().startsWith(xorDecode("", ""))) return;
		// Matching markers that are not armor stands are left in place and the event stays
		// uncancelled.
		if (!(mapMarkerScannedEvent.getEntity() instanceof ArmorStand)) {
			return;
		}
		mapMarkerScannedEvent.getMap().addHologram((ArmorStand)mapMarkerScannedEvent.getEntity());
		mapMarkerScannedEvent.getEntity().remove();
		mapMarkerScannedEvent.setCancelled(true);
	}

	// Base64-decodes the input, then XORs it with the repeating key
	private static String xorDecode(String input, String key) {
		input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = 0;
		char[] chars = input.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			char c = chars[i];
			// Each char is XORed with the key char at its index modulo the key length, so an empty
			// key throws ArithmeticException once the input has any char.
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++i;
		}
		input = String.valueOf(result);
		return input;
	}
}
