/*
 * Turns armor stands found by a map marker scan into statistics displays. onHologram checks the
 * scanned marker name against prefixes held in decodedStrings and parses the needed fields out of
 * the entity's custom name or the marker name. In three of its branches it then adds the entity to
 * the map's ignore collection, starts or registers a display and cancels the event. The static
 * initializer fills intConstants first and decodedStrings second, and the handler needs both
 * arrays filled by then.
 */
package net.galrevik.gameapi.map.event.listener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.armorstand.StatisticsHologram;
import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;
import net.galrevik.gameapi.statistics.PlayerStatisticsArmorStand;
import net.galrevik.gameapi.statistics.StatisticsArmorStand;
import net.galrevik.gameapi.statistics.TopStatistics;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;

import org.bukkit.entity.ArmorStand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class MapStatsArmorStandListener implements Listener {

    @EventHandler
    public void onHologram(MapMarkerScannedEvent event) {

        // The later casts to ArmorStand rely on this check, so non-armor-stand entities leave here
        // untouched.
        if (!(event.getEntity() instanceof ArmorStand)) return;

        // Prefixes are tried in order, so a name matching several of them is handled only by the
        // first matching branch.
        if (event.getName().startsWith(decodedStrings[0])) {

            // The parsed text comes from the entity's custom name, not from event.getName(), after
            // two first-occurrence regex replacements.
            String ogName = event.getEntity().getCustomName()
                    .replaceFirst(decodedStrings[1], decodedStrings[2])
                    .replaceFirst(decodedStrings[3], decodedStrings[4]);

            // Fields 0 to 3 are read by index, so a name with fewer fields throws
            // ArrayIndexOutOfBoundsException. Type and duration are upper-cased to match enum
            // constant names, and unknown text makes valueOf throw IllegalArgumentException.
            String[] name = ogName.split(decodedStrings[5]);
            String objectiveName = name[0];
            StatisticsType statisticsType = StatisticsType.valueOf(name[1].toUpperCase());
            StatisticsDuration statisticsDuration = StatisticsDuration.valueOf(name[2].toUpperCase());
            int position = Integer.parseInt(name[3]);

            event.getMap().getIgnore().add(event.getEntity());
            new StatisticsArmorStand((ArmorStand) event.getEntity(), objectiveName, statisticsType, statisticsDuration, position)
                    .start();

            event.setCancelled(true);

        } else if (event.getName().startsWith(decodedStrings[6])) {

            // Same rewrite-then-split scheme as the first branch, but with its own patterns and
            // only two fields.
            String ogName = event.getEntity().getCustomName()
                    .replaceFirst(decodedStrings[7], decodedStrings[8])
                    .replaceFirst(decodedStrings[9], decodedStrings[10]);

            String[] name = ogName.split(decodedStrings[11]);
            String objectiveName = name[0];
            // playerName is objectiveName with only its first character upper-cased, e.g. "kills"
            // becomes "Kills". An empty objectiveName makes substring(0, 1) throw.
            String playerName = String.valueOf(new StringBuilder().append(objectiveName.substring(0, 1).toUpperCase()).append(objectiveName.substring(1)));
            int position = Integer.parseInt(name[1]);

            event.getMap().getIgnore().add(event.getEntity());
            new PlayerStatisticsArmorStand((ArmorStand) event.getEntity(), playerName, objectiveName, position)
                    .start();

            event.setCancelled(true);

        } else if (event.getName().startsWith(decodedStrings[12])) {

            // Here the position comes from the marker name itself after replaceAll. Whatever text
            // is left must parse as an int, or NumberFormatException is thrown.
            int position = Integer.parseInt(event.getName().replaceAll(decodedStrings[13], decodedStrings[14]));
            ArmorStand armorStand = (ArmorStand) event.getEntity();
            armorStand.setCustomNameVisible(false);
            TopStatistics.getArmorStands().put(position, armorStand);

            // The location stored under the marker name is 1.8 blocks above the entity's location.
            event.getLocations().put(event.getName(), event.getEntity().getLocation().add(0, 1.8, 0));

            event.setCancelled(true);
            event.getMap().getIgnore().add(event.getEntity());

        } else if (event.getName().startsWith(decodedStrings[15])) {
            // Unlike the other three branches, this one neither cancels the event nor adds the
            // entity to the ignore collection.
            new StatisticsHologram(event.getLocation());
        }

    }

    /**
     * Prefixes, regex patterns and replacements read by onHologram, by fixed index.
     */
    private static String[] decodedStrings;
    /**
     * Small integers used as array indices and sizes, as the Cipher mode and as the DES key
     * length.
     */
    private static int[] intConstants;
    // constants and strings are decoded once when the class loads
    static {
        // init must come first, because main and every decoder read intConstants.
        init();
        main();
    }

    /**
     * Hashes the UTF-8 key text and uses the digest as the key. It then decrypts the
     * Base64-decoded input in the mode held in intConstants[2] and returns the result as UTF-8
     * text. Any exception is printed and null is returned, which leaves that slot of
     * decodedStrings null.
     */
    private static String decryptBase64Digest(String encoded, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptBase64Digest but cuts the digest to intConstants[8] bytes with
     * Arrays.copyOf, which pads with zeros if the digest is shorter, before building a DES key.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Each entry comes from XOR arithmetic or string lengths. Entry 16 sizes decodedStrings and
     * entry 0 is the starting index in xorDecode.
     */
    private static void init() {
        intConstants = new int[17];
        intConstants[0] = ((0x16 ^ 0x4 ^ 0x5a ^ 0x2) & (0x85 ^ 0xBB ^ 0xD1 ^ 0xA5 ^ -" ".length()));
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = (0xCF ^ 0x9A ^ 0xF5 ^ 0xA4);
        intConstants[5] = (0x72 ^ 0x77);
        intConstants[6] = (0xB4 ^ 0xB2);
        intConstants[7] = (0xB8 ^ 0xBF);
        intConstants[8] = (0x55 ^ 0x3E ^ 0x71 ^ 0x12);
        intConstants[9] = (0xFC ^ 0x89 ^ 0xE9 ^ 0x95);
        intConstants[10] = (0x37 ^ 0x3D);
        intConstants[11] = (0xB3 ^ 0xB8);
        intConstants[12] = (27 + 120 - 12 + 14 ^ 115 + 148 - 257 + 147);
        intConstants[13] = (6 ^ 0x38 ^ 0x56 ^ 0x65);
        intConstants[14] = (0x22 ^ 0x2C);
        intConstants[15] = (0x1D ^ 0x12);
        intConstants[16] = (0x44 ^ 0x54);
    }

    /**
     * Fills each slot of decodedStrings, indexed through intConstants, using one of the three
     * decoders. A decoder that returns null leaves its slot null.
     */
    private static void main() {
        decodedStrings = new String[intConstants[16]];
        decodedStrings[intConstants[0]] = xorDecode("", "");
        decodedStrings[intConstants[1]] = decryptBase64Digest("", "");
        decodedStrings[intConstants[2]] = xorDecode("", "");
        decodedStrings[intConstants[3]] = xorDecode("", "");
        decodedStrings[intConstants[4]] = decryptDes("", "");
        decodedStrings[intConstants[5]] = xorDecode("", "");
        decodedStrings[intConstants[6]] = xorDecode("", "");
        decodedStrings[intConstants[7]] = decryptDes("", "");
        decodedStrings[intConstants[8]] = decryptDes("", "");
        decodedStrings[intConstants[9]] = decryptDes("", "");
        decodedStrings[intConstants[10]] = decryptDes("", "");
        decodedStrings[intConstants[11]] = xorDecode("", "");
        decodedStrings[intConstants[12]] = decryptDes("", "");
        decodedStrings[intConstants[13]] = decryptBase64Digest("", "");
        decodedStrings[intConstants[14]] = decryptBase64Digest("", "");
        decodedStrings[intConstants[15]] = decryptBase64Digest("", "");
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with a key character. The
     * key index i cycles through the key with i % keyChars.length, while k walks the input, and
     * both start at intConstants[0] and rise together.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = intConstants[0];
        char[] encodedChars = encoded.toCharArray();
        int j = encodedChars.length;
        int k = intConstants[0];
        while (isLess(k, j)) {
            char c = encodedChars[k];
            stringBuilder.append((char)(c ^ keyChars[i % keyChars.length]));
            i++;
            k++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Plain integer comparisons; isLess drives the loop in xorDecode.
     */
    private static boolean isZero(int value) {
        return (value == 0);
    }

    private static boolean isLess(int left, int right) {
        return (left < right);
    }

    private static boolean isNonZero(int value) {
        return (value != 0);
    }
}
