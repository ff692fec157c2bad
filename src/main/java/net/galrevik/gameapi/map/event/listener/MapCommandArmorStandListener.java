/*
 * Turns scanned map markers with a matching name prefix into clickable armor stands whose custom
 * name carries a command that a clicking player runs as themselves. If the name holds a further
 * part, a hologram with that text is spawned above the entity and added to the current map. The
 * private helpers turn Base64 strings, by XOR or by decryption with a digest-derived key, into the
 * prefix and separators used here.
 */
package net.galrevik.gameapi.map.event.listener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.armorstand.Hologram;
import net.galrevik.gameapi.armorstand.InteractArmorStand;
import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MapCommandArmorStandListener
		implements Listener {

	@EventHandler
	public void onHologram(MapMarkerScannedEvent mapMarkerScannedEvent) {
		// If decryption fails the helper returns null, and startsWith then throws a
		// NullPointerException.
		if (!mapMarkerScannedEvent.getName().startsWith(decryptDes("", "")))
			return;
		// replaceFirst reads its first argument as a regular expression; the name is then split
		// and only the piece before the first separator is kept as the command.
		String command = mapMarkerScannedEvent.getEntity().getCustomName().replaceFirst(decryptDesNoKey("", ""), xorDecode("", "")).split(decryptDesNoKey("", ""))[0];
		new InteractArmorStand(mapMarkerScannedEvent.getEntity(), interaction -> interaction.getPlayer().performCommand(command));
		mapMarkerScannedEvent.getEntity().setCustomNameVisible(false);
		if (mapMarkerScannedEvent.getEntity().getCustomName().contains(decryptDesNoKey("", ""))) {
			// The piece after the first separator; a name without that separator makes this index
			// throw ArrayIndexOutOfBoundsException.
			String hologramText = mapMarkerScannedEvent.getEntity().getCustomName().split(xorDecode("", ""))[1];
			boolean small = false;
			if (mapMarkerScannedEvent.getEntity() instanceof ArmorStand) {
				small = ((ArmorStand)mapMarkerScannedEvent.getEntity()).isSmall();
			}
			// Small stands get the hologram one block above their location, others two: a stand at
			// y 64 gives 65 or 66.
			Location location = small ? mapMarkerScannedEvent.getEntity().getLocation().add(0.0, 1.0, 0.0) : mapMarkerScannedEvent.getEntity().getLocation().add(0.0, 2.0, 0.0);
			Hologram hologram = new Hologram(location, new String[]{hologramText.split(decryptDesNoKey("","" ))[0]});
			hologram.setMarker(true);
			hologram.setSmall(((ArmorStand)mapMarkerScannedEvent.getEntity()).isSmall());
			hologram.broadcast();
			GameAPI.getGameApi().getCurrentMap().getHolograms().add(hologram);
		}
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
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++i;
		}
		input = String.valueOf(result);
		return input;
	}

	// Decrypts the Base64 input with a key derived from the digest of the given key
	private static String decryptDesNoKey(String input, String key) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			input = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
			return input;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			// Callers get null on any failure, such as malformed Base64 or a wrong key.
			return null;
		}
	}

	// DES-decrypts the Base64 input with the first 8 bytes of the key's digest
	private static String decryptDes(String input, String key) {
		try {
			// DES takes an 8-byte key, so the digest is cut to 8 bytes; Arrays.copyOf would pad a
			// shorter digest with zero bytes.
			SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
			input = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
			return input;
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}
}
