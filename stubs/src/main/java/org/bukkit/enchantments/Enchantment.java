/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.enchantments;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public abstract class Enchantment implements Serializable {
    private static final Map<NamespacedKey, Enchantment> byKey = new HashMap<>();
    private static final Map<String, Enchantment> byName = new HashMap<>();
    public static final Enchantment PROTECTION_ENVIRONMENTAL = new EnchantmentWrapper("protection");

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() { return key; }

    public abstract String getName();
    public abstract int getMaxLevel();
    public abstract int getStartLevel();
    public abstract EnchantmentTarget getItemTarget();
    public abstract boolean isTreasure();
    public abstract boolean isCursed();
    public abstract boolean conflictsWith(Enchantment other);
    public abstract boolean canEnchantItem(ItemStack item);

    public static Enchantment getByKey(NamespacedKey key) { return byKey.get(key); }
    public static Enchantment getByName(String name) { return byName.get(name); }

    // an enchantment is written as its key and read back as the one registered under it
    protected Object writeReplace() { return new Ref(key); }

    private static final class Ref implements Serializable {
        private final NamespacedKey key;

        private Ref(NamespacedKey key) {
            this.key = key;
        }

        private Object readResolve() { return getByKey(key); }
    }

    public static void registerEnchantment(Enchantment enchantment) {
        // Bukkit also throws IllegalStateException once the server stops accepting new
        // enchantments; this stub takes any unused key at any time.
        if (byKey.containsKey(enchantment.key)) throw new IllegalArgumentException("Cannot set already-set enchantment");
        byKey.put(enchantment.key, enchantment);
        byName.put(enchantment.getName(), enchantment);
    }
}
