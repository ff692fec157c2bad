/*
 * Maps version-independent sound constants to the running server's Sound enum and plays them. Each
 * constant tries its own name, then its legacy names in order, and caches the first hit, or null,
 * on first use. play then does nothing for a sound this server cannot resolve.
 */
package net.galrevik.xversions;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;

/**
 * Sounds across server versions: each constant has its modern name and the names it had before.
 */
public enum XSound {
    BLOCK_ANVIL_LAND("ANVIL_LAND"),
    BLOCK_CHEST_LOCKED,
    BLOCK_LAVA_POP("LAVA_POP"),
    BLOCK_NOTE_BLOCK_BASS("BLOCK_NOTE_BASS", "NOTE_BASS"),
    BLOCK_PISTON_CONTRACT("PISTON_RETRACT"),
    BLOCK_PISTON_EXTEND("PISTON_EXTEND"),
    BLOCK_WOODEN_BUTTON_CLICK_ON("BLOCK_WOOD_BUTTON_CLICK_ON", "WOOD_CLICK"),
    ENTITY_BAT_DEATH("BAT_DEATH"),
    ENTITY_ENDER_DRAGON_DEATH("ENTITY_ENDERDRAGON_DEATH", "ENDERDRAGON_DEATH"),
    ENTITY_ENDER_DRAGON_HURT("ENTITY_ENDERDRAGON_HURT", "ENDERDRAGON_HIT"),
    ENTITY_FIREWORK_ROCKET_LAUNCH("ENTITY_FIREWORK_LAUNCH", "FIREWORK_LAUNCH"),
    ENTITY_GHAST_DEATH("GHAST_DEATH"),
    ENTITY_GHAST_SCREAM("GHAST_SCREAM"),
    ENTITY_ITEM_BREAK("ITEM_BREAK"),
    ENTITY_PLAYER_LEVELUP("LEVEL_UP"),
    UI_BUTTON_CLICK("CLICK");

    private final String[] legacy;
    private Sound sound;
    private boolean resolved;

    XSound(String... legacy) {
        this.legacy = legacy;
    }

    /**
     * Null gives empty. The key is trimmed, upper-cased and has spaces turned into underscores,
     * then is matched against constant or legacy names in declaration order, so "level up" returns
     * ENTITY_PLAYER_LEVELUP through its legacy name LEVEL_UP.
     */
    public static Optional<XSound> matchXSound(String name) {
        if (name == null) return Optional.empty();
        String key = name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
        for (XSound sound : values()) {
            if (sound.name().equals(key) || Arrays.asList(sound.legacy).contains(key)) return Optional.of(sound);
        }
        return Optional.empty();
    }

    public Sound parseSound() {
        if (!this.resolved) {
            this.sound = find(this.name());
            for (int i = 0; this.sound == null && i < this.legacy.length; i++) {
                this.sound = find(this.legacy[i]);
            }
            this.resolved = true;
        }
        return this.sound;
    }

    /**
     * Sound.valueOf throws IllegalArgumentException for unknown names; turning that into null lets
     * parseSound move on to the next candidate.
     */
    private static Sound find(String name) {
        try {
            return Sound.valueOf(name);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Plays at the entity's location with volume and pitch 1.
     */
    public void play(Entity entity) {
        this.play(entity.getLocation(), 1.0F, 1.0F);
    }

    public void play(Location location, float volume, float pitch) {
        Sound parsed = this.parseSound();
        if (parsed != null) location.getWorld().playSound(location, parsed, volume, pitch);
    }
}
