/*
 * Shows each online player a private hologram above a fixed spot, listing their all-time
 * statistics for the current game. Four text fragments are decrypted once when the class loads and
 * are joined with the player's name and with each statistic. Each instance keeps one hologram per
 * player and adds itself to a static list when built. Updating destroys a player's old hologram
 * before creating and displaying a new one.
 */
package net.galrevik.gameapi.armorstand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;

public class StatisticsHologram {

    private final Location location;
    private final HashMap<BukkitAPIPlayer, Hologram> holograms;
    /**
     * Every instance adds itself here in its constructor; getActive returns this same list, not a
     * copy.
     */
    private static final List<StatisticsHologram> active;
    // Decrypted text fragments used to build the hologram lines
    private static String[] texts;

    static {
        texts = new String[4];
        // Fragments 0 and 1 wrap the player's name in the header line; fragments 2 and 3 wrap each
        // statistic's name before its value.
        texts[0] = decryptBlowfish("6HilWUt0lRE=", "ghOoV");
        texts[1] = decryptDes("m/Rs+5NqXA30LTVhzrFrm9i2PG7oKUOe", "UXTMr");
        texts[2] = decryptDes("WIH9V8JyGDM=", "Ubfxt");
        texts[3] = decryptBlowfish("QpyW82KeWFVOsjadcETpCg==", "IYZOd");
        active = new ArrayList<>();
    }

    public StatisticsHologram(Location location) {
        // Cloned before adding, so the caller's Location is not moved; the hologram sits 2.5
        // blocks above it.
        this.location = location.clone().add(0.0, 2.5, 0.0);
        this.holograms = new HashMap<>();
        StatisticsHologram.active.add(this);
    }

    public void updateHolograms() {
        for (BukkitAPIPlayer onlineBukkitPlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
            this.updateHologram(onlineBukkitPlayer);
        }
    }

    private static String decryptBlowfish(String myString, String secretKey) {
        try {
            byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
            MessageDigest sha = MessageDigest.getInstance("MD5");
            // The MD5 digest gives a 16-byte Blowfish key whatever the length of the secret
            // string.
            key = sha.digest(key);
            SecretKeySpec secKey = new SecretKeySpec(key, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, secKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(myString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure, such as bad Base64 or bad padding, the trace is printed and null is
            // returned in place of text.
            e.printStackTrace();
        }

        return null;
    }

    private static String decryptDes(String myString, String secretKey) {
        try {
            byte[] key;
            MessageDigest md5;
            md5 = MessageDigest.getInstance("MD5");
            key = md5.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // MD5 yields 16 bytes but a DES key is 8, so only the first 8 digest bytes are kept.
            key = Arrays.copyOf(key, 8);
            SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(myString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean hasHologram(final BukkitAPIPlayer player) {
        return this.holograms.containsKey(player);
    }

    public static List<StatisticsHologram> getActive() {
        return StatisticsHologram.active;
    }

    public Hologram createHologram(final BukkitAPIPlayer player) {
        final List<String> lines = new ArrayList<String>();
        lines.add(StatisticsHologram.texts[0] + player.getName() + StatisticsHologram.texts[1]);
        for (final StatisticsType type : GameAPI.getGameApi().getStatisticsTypes()) {
            // One line per configured statistics type, read under the lower-cased game name with
            // duration ALL; for example three types give four lines counting the header.
            lines.add(StatisticsHologram.texts[2] + type.getName() + StatisticsHologram.texts[3] + player.getStatistics().get(GameAPI.getGameApi().getGameName().toLowerCase(), type, StatisticsDuration.ALL));
        }
        final Hologram hologram = new Hologram(this.location.clone(), lines);
        hologram.display(player.getPlayer());
        // Replaces any earlier entry for this player, so the map holds at most one hologram per
        // player.
        this.holograms.put(player, hologram);
        return hologram;
    }

    public Hologram updateHologram(final BukkitAPIPlayer player) {
        if (this.hasHologram(player)) {
            // The old hologram is destroyed for this player, armor stands included, before a fresh
            // one is built from current statistics.
            this.holograms.get(player).destroy(player.getPlayer(), true);
        }
        return this.createHologram(player);
    }

}
