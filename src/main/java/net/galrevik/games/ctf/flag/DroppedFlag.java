/*
 * Keeps a flag lying in the world as an invisible, fixed armor stand that wears the flag's item as
 * a helmet. drop spawns that stand and remove despawns it. isDroppedFlag maps a clicked or hit
 * entity back to its DroppedFlag by checking each team's flags for the one whose stand it is.
 * toString joins three strings, decoded once at class load, around the flag and the stand.
 */
package net.galrevik.games.ctf.flag;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.galrevik.games.ctf.CTFTeam;
import net.galrevik.games.ctf.CaptureTheFlag;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

/**
 * Lombok builds getters for both fields and equals/hashCode over flag and armorStand, so equality
 * and hash change whenever a stand is set.
 */
@Getter
@EqualsAndHashCode
public class DroppedFlag {

    // Encoded text pieces, decoded once when the class is loaded
    private static final String[] STRINGS = {
            decrypt("mRTk+iH36xFWVisoImT/y1I78tGJcRlG", "mGYfu"),
            decrypt("I5tPRhWE72jIbvvaXkAYzA==", "rqmNt"),
            decrypt("5vD40jeNnc0=", "drpdf")
    };

    private final Flag flag;
    /**
     * A null stand means nothing is spawned, and remove then does nothing.
     */
    @Setter
    private ArmorStand armorStand;

    public DroppedFlag(Flag flag) {
        this.flag = flag;
    }

    public void remove() {
        if (armorStand != null) {
            armorStand.remove();
        }
    }

    public void drop(Location location) {
        // subtract changes the caller's Location object itself, lowering it 1.75 blocks before the
        // stand is spawned there.
        armorStand = location.getWorld().spawn(location.subtract(0, 1.75, 0), ArmorStand.class);

        armorStand.setInvisible(true);

        armorStand.setHelmet(flag.createDefaultItemStack());
        // With gravity and AI off, the stand stays exactly where it spawned.
        armorStand.setGravity(false);
        armorStand.setAI(false);
    }

    /**
     * Returns null when no flag of any team has a dropped flag whose stand equals this entity, so
     * callers must null-check.
     */
    public static DroppedFlag isDroppedFlag(Entity entity) {
        for (CTFTeam team : CaptureTheFlag.getInstance().getTeams()) {
            for (Flag flag : team.getFlags().values()) {
                if (flag.getDroppedFlag() != null) {
                    if (entity.equals(flag.getDroppedFlag().getArmorStand())) {
                        return flag.getDroppedFlag();
                    }
                }
            }
        }
        return null;
    }

    // DES with the first 8 bytes of the key's MD5 digest; returns null if decoding fails
    private static String decrypt(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The stack trace is printed and null is returned, so a STRINGS entry can be null and
            // would then appear as "null" in toString.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return STRINGS[0] +
                getFlag() +
                STRINGS[1] +
                getArmorStand() +
                STRINGS[2];
    }

}
