package net.galrevik.xversions;

import org.bukkit.enchantments.Enchantment;

/**
 * Enchantments by their Bukkit names, which every server version still resolves.
 */
public enum XEnchantment {
    DAMAGE_ALL,
    DIG_SPEED,
    DURABILITY,
    KNOCKBACK,
    PROTECTION_ENVIRONMENTAL;

    /**
     * Enchantment.getByName returns null when the running server knows no enchantment by this
     * constant's name.
     */
    @SuppressWarnings("deprecation")
    public Enchantment parseEnchantment() {
        return Enchantment.getByName(this.name());
    }
}
