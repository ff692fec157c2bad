/*
 * Runs a timed Halloween bat effect on a lobby map. start collects each location whose key begins
 * with WARP_KEY from the map's first location table, then schedules switchWave every 600 ticks.
 * Each run flips currentWave between 1 and 2, removes the bats in the list tied to the old wave,
 * spawns two bats per warp into the other list, and strikes lightning at the first warp. start
 * must run once after construction, because warps is filled only there and switchWave reads its
 * first entry.
 */
package net.galrevik.games.lobby.utils.world;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.map.Map;
import net.galrevik.serverapi.CloudBasedCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class HalloweenWorld {
    // Strings are stored encrypted and decoded once when the class is loaded.
    private static final String WARP_KEY = decryptCipher("", "");
    /**
     * toString places these six decoded parts around the field values in array order, and index 5
     * closes the string; a part whose decoding failed is null and prints as "null".
     */
    private static final String[] TO_STRING_PARTS = {
            decryptCipher("", ""),
            decryptDes("", ""),
            decryptCipher("", ""),
            decryptXor("", ""),
            decryptCipher("", ""),
            decryptDes("", "")
    };

    public final Map map;
    /**
     * Holds the bats spawned while wave 1 is active; the next switch to wave 2 removes them.
     */
    public final List<Bat> wave1 = new ArrayList<>();
    public final List<Bat> wave2 = new ArrayList<>();
    /**
     * start fills this in HashMap key order, not insertion order, so that order decides which warp
     * is first and gets the lightning.
     */
    public final List<Location> warps = new ArrayList<>();
    /**
     * switchWave treats any value other than 1 as wave 2.
     */
    public int currentWave;

    public HalloweenWorld(Map map) {
        this.currentWave = 1;
        this.map = map;
    }

    public void start() {
        // The cast assumes the first entry of getLocations() is a HashMap keyed by location name.
        // Null keys are skipped, and each matching key is looked up through map.getLocation.
        for (String key : ((HashMap<String, ?>) map.getLocations().get(0)).keySet()) {
            if (key == null) continue;
            if (!key.startsWith(WARP_KEY)) continue;
            Location location = map.getLocation(key);
            warps.add(location);
        }
        // The first switch comes one full period (600 ticks, 30 seconds at 20 ticks per second)
        // after start, not at once. The task runs on the server's main thread, so switchWave can
        // spawn entities directly.
        Bukkit.getScheduler().runTaskTimer(CloudBasedCore.getInstance().bukkit().getPlugin(), this::switchWave, 600L, 600L);
    }

    // Clears the current bat wave, spawns the other one at every warp and strikes lightning at a warp.
    private void switchWave() {
        if (this.getCurrentWave() == 1) {
            this.setCurrentWave(2);
            for (Bat bat : this.getWave1()) {
                if (bat.isDead()) continue;
                bat.remove();
            }
            // Bats removed just above report isDead, so this empties the list of both removed bats
            // and bats that died on their own.
            this.getWave1().removeIf(Entity::isDead);
            // Two passes over the warps give two bats per warp, so 3 warps give 6 bats in wave2.
            for (int i = 0; i < 2; ++i) {
                for (Location location : this.getWarps()) {
                    Bat bat = (Bat) location.getWorld().spawnEntity(location, EntityType.BAT);
                    this.getWave2().add(bat);
                }
            }
        } else {
            this.setCurrentWave(1);
            for (Bat bat : this.getWave2()) {
                if (bat.isDead()) continue;
                bat.remove();
            }
            this.getWave2().removeIf(Entity::isDead);
            for (int i = 0; i < 2; ++i) {
                for (Location location : this.getWarps()) {
                    Bat bat = (Bat) location.getWorld().spawnEntity(location, EntityType.BAT);
                    this.getWave1().add(bat);
                }
            }
        }
        // If no warp key matched in start, get(0) throws IndexOutOfBoundsException on every
        // switch.
        Location location = this.getWarps().get(0);
        location.getWorld().strikeLightning(location);
    }

    /**
     * A subclass can override this to refuse equality with a plain HalloweenWorld, which keeps
     * equals symmetric.
     */
    public boolean canEqual(Object other) {
        return other instanceof HalloweenWorld;
    }

    @Override
    public String toString() {
        return TO_STRING_PARTS[0] + this.getMap() +
                TO_STRING_PARTS[1] + this.getWave1() +
                TO_STRING_PARTS[2] + this.getWave2() +
                TO_STRING_PARTS[3] + this.getWarps() +
                TO_STRING_PARTS[4] + this.getCurrentWave() +
                TO_STRING_PARTS[5];
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof HalloweenWorld)) return false;
        final HalloweenWorld other = (HalloweenWorld) o;
        // Asks the other object's canEqual, so a subclass that narrows canEqual rejects this
        // instance as well.
        if (!other.canEqual((Object) this)) return false;
        if (this.getCurrentWave() != other.getCurrentWave()) return false;
        final Object this$map = this.getMap();
        final Object other$map = other.getMap();
        if (this$map == null ? other$map != null : !this$map.equals(other$map)) return false;
        final Object this$wave1 = this.getWave1();
        final Object other$wave1 = other.getWave1();
        if (this$wave1 == null ? other$wave1 != null : !this$wave1.equals(other$wave1)) return false;
        final Object this$wave2 = this.getWave2();
        final Object other$wave2 = other.getWave2();
        if (this$wave2 == null ? other$wave2 != null : !this$wave2.equals(other$wave2)) return false;
        final Object this$warps = this.getWarps();
        final Object other$warps = other.getWarps();
        if (this$warps == null ? other$warps != null : !this$warps.equals(other$warps)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Starts from 1, multiplies by 59 for each field and uses 43 for null. For example,
        // currentWave 1 gives 1*59+1 = 60 after the first step. The bat lists and currentWave
        // change on every switch, so the hash changes too.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getCurrentWave();
        final Object $map = this.getMap();
        result = result * PRIME + ($map == null ? 43 : $map.hashCode());
        final Object $wave1 = this.getWave1();
        result = result * PRIME + ($wave1 == null ? 43 : $wave1.hashCode());
        final Object $wave2 = this.getWave2();
        result = result * PRIME + ($wave2 == null ? 43 : $wave2.hashCode());
        final Object $warps = this.getWarps();
        result = result * PRIME + ($warps == null ? 43 : $warps.hashCode());
        return result;
    }

    /**
     * Changing the wave here does not touch either bat list.
     */
    public void setCurrentWave(int currentWave) {
        this.currentWave = currentWave;
    }

    public int getCurrentWave() {
        return currentWave;
    }

    public List<Bat> getWave1() {
        return wave1;
    }

    public List<Bat> getWave2() {
        return wave2;
    }

    public Map getMap() {
        return map;
    }

    public List<Location> getWarps() {
        return warps;
    }

    /**
     * Hashes the key's UTF-8 bytes and uses the digest as the secret key, then Base64-decodes obj,
     * decrypts it and returns UTF-8 text. Any exception is printed and yields null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String obj, String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf keeps only the first eight bytes of the
            // digest.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes obj to text, then XORs each char with the key char at position i mod key
     * length, so a 3-char key applies its chars 0,1,2,0,1 to positions 0 to 4. Unlike the two
     * cipher helpers it catches nothing, so a decoding error reaches the caller.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (char c : obj.toCharArray()) {
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }
}
