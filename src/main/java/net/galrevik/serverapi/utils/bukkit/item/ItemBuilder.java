/*
 * Holds a private copy of an item stack and its meta, collects name, lore, amount, enchantments,
 * placeholders and boolean flags, and applies them only in build(). build() works on fresh clones
 * each time, so one builder can produce several items. build(String) looks the key up in the
 * player's language, or the default language without a player, and builds a new builder whose
 * name, lore, amount, flags and enchantments come from that entry while placeholders, player and
 * the illegal flag come from this one. Boolean flags end up as NBT tags on the result.
 */
package net.galrevik.serverapi.utils.bukkit.item;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.impl.LanguageItem;
import net.galrevik.serverapi.language.placeholder.PlaceholderContext;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds item stacks for a player: the name gets the player's item prefix, placeholders are filled in,
 * and {@link #build(String)} takes the item from the player's language.
 */
public class ItemBuilder {

    /**
     * A shared AIR stack.
     */
    public static final ItemStack VOID = new ItemStack(Material.AIR);
    private static final String UNBREAKABLE = "Unbreakable";
    private static final String DROPABLE = "dropable";

    @Getter
    private final XMaterial material;
    @Getter
    private final ItemStack itemStack;
    @Getter
    private final ItemMeta itemMeta;
    /**
     * Optional; when null, no prefix is added and only this builder's own placeholders are
     * replaced.
     */
    private IAPIPlayer apiPlayer;
    @Getter
    private String displayName;
    @Getter
    private boolean withPrefix = true;
    @Getter
    private List<String> lore = new ArrayList<>();
    private boolean unbreakable;
    /**
     * When set, build(String) keeps this builder's amount instead of the language entry's.
     */
    private boolean amountPlaceholder;
    /**
     * Lets build() skip clamping the amount to 1 through 64.
     */
    private boolean illegal;
    @Getter
    private final Map<String, Boolean> booleanData = new HashMap<>();
    private final Map<String, PlaceholderContext<?>> placeholders = new HashMap<>();

    public ItemBuilder(XMaterial material) {
        // A material the running server does not support falls back to AIR.
        this(material.isSupported() ? material.parseItem() : new ItemStack(Material.AIR));
    }

    public ItemBuilder(ItemStack itemStack) {
        this.material = XMaterial.matchXMaterial(itemStack);
        // Cloning keeps later changes off the caller's stack.
        this.itemStack = itemStack.clone();
        this.itemMeta = this.itemStack.getItemMeta();
        // The meta is null for AIR; existing lore is copied into a mutable list.
        if (this.itemMeta != null && this.itemMeta.hasLore()) this.lore = new ArrayList<>(this.itemMeta.getLore());
    }

    public ItemBuilder setApiPlayer(IAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
        return this;
    }

    public ItemBuilder setName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public ItemBuilder setLore(String... lore) {
        return this.setLore(Arrays.asList(lore));
    }

    public ItemBuilder setLore(List<String> lore) {
        this.lore = new ArrayList<>(lore);
        return this;
    }

    public ItemBuilder setAmount(int amount) {
        this.itemStack.setAmount(amount);
        return this;
    }

    public ItemBuilder setAmountPlaceholder(boolean amountPlaceholder) {
        this.amountPlaceholder = amountPlaceholder;
        return this;
    }

    public ItemBuilder allowIllegal() {
        this.illegal = true;
        return this;
    }

    @SuppressWarnings("deprecation")
    public ItemBuilder setDurability(int durability) {
        this.itemStack.setDurability((short) durability);
        return this;
    }

    /**
     * Reads the boolean NBT tag written by setUnbreakable(); null, AIR or a missing tag give
     * false.
     */
    public static boolean isUnbreakable(ItemStack itemStack) {
        if (itemStack == null || itemStack.getType() == Material.AIR) return false;
        NBTItem nbtItem = new NBTItem(itemStack);
        return nbtItem.hasKey(UNBREAKABLE) && nbtItem.getBoolean(UNBREAKABLE);
    }

    /**
     * Only reflects setUnbreakable() on this builder, not a tag already on the source stack.
     */
    public boolean isUnbreakable() {
        return this.unbreakable;
    }

    public ItemBuilder setUnbreakable() {
        this.unbreakable = true;
        return this.addData(UNBREAKABLE, true);
    }

    public ItemBuilder setDropable(boolean dropable) {
        return this.addData(DROPABLE, dropable);
    }

    public ItemBuilder addData(String key, boolean value) {
        this.booleanData.put(key, value);
        return this;
    }

    public ItemBuilder addEnchantment(Enchantment enchantment, int level) {
        // A null enchantment, as from an unknown name, is skipped; true lets the level exceed the
        // normal maximum.
        if (this.itemMeta != null && enchantment != null) this.itemMeta.addEnchant(enchantment, level, true);
        return this;
    }

    public ItemBuilder addEnchantment(XEnchantment enchantment, int level) {
        return this.addEnchantment(enchantment.parseEnchantment(), level);
    }

    public ItemBuilder addPlaceholder(String placeholder, PlaceholderContext<?> context) {
        // Keys are stored wrapped, and a second call with the same key replaces the first context.
        this.placeholders.put(PlaceholderProvider.wrap(placeholder), context);
        return this;
    }

    public ItemStack build() {
        ItemStack item = this.itemStack.clone();
        // Amount 0 becomes 1 and 100 becomes 64.
        if (!this.illegal) item.setAmount(Math.max(1, Math.min(64, item.getAmount())));
        if (this.itemMeta != null) {
            ItemMeta meta = this.itemMeta.clone();
            if (this.displayName != null) {
                String prefix = this.withPrefix && this.apiPlayer != null ? this.apiPlayer.bukkit().getItemPrefix() : "";
                meta.setDisplayName(prefix + this.replace(this.displayName));
            }
            List<String> lines = new ArrayList<>();
            for (String line : this.lore) lines.add(this.replace(line));
            // The lore is always set, so an empty list removes any lore the source stack had.
            meta.setLore(lines);
            item.setItemMeta(meta);
        }
        // AIR is returned without tags because it carries no NBT.
        if (this.booleanData.isEmpty() || item.getType() == Material.AIR) return item;
        NBTItem nbtItem = new NBTItem(item);
        this.booleanData.forEach(nbtItem::setBoolean);
        // The tags live on the stack NBTItem returns, so that copy is what comes back.
        return nbtItem.getItem();
    }

    public ItemStack build(String key) {
        LanguageKey<LanguageItem> languageKey = LanguageItem.builder(key).fromItemBuilder(this).build();
        LanguageItem item = (this.apiPlayer == null ? Language.getDefault() : this.apiPlayer.getLanguage()).getItem(languageKey);
        // A raw material that matches no XMaterial keeps this builder's material.
        XMaterial type = XMaterial.matchXMaterial(item.getRawMaterial()).orElse(this.material);
        // For the same material the current stack is reused, keeping durability and existing meta;
        // a different material starts from a fresh stack.
        ItemBuilder builder = type == this.material ? new ItemBuilder(this.itemStack) : new ItemBuilder(type);
        builder.apiPlayer = this.apiPlayer;
        builder.illegal = this.illegal;
        builder.placeholders.putAll(this.placeholders);
        builder.booleanData.putAll(this.booleanData);
        // Enchantments already added here carry over before the language entry's own are added.
        if (this.itemMeta != null) this.itemMeta.getEnchants().forEach((enchantment, level) -> builder.addEnchantment(enchantment, level));
        builder.displayName = item.getDisplayName();
        builder.withPrefix = item.isPrefix();
        builder.lore = new ArrayList<>(item.getLore());
        builder.setAmount(this.amountPlaceholder ? this.itemStack.getAmount() : item.getAmount());
        if (item.isUnbreakable()) builder.setUnbreakable();
        builder.setDropable(item.isDropable());
        if (item.getRawEnchantments() != null) {
            // Names are looked up with Enchantment.getByName; unknown names give null and are
            // skipped, and the Number cast accepts any stored numeric type.
            item.getRawEnchantments().forEach((name, level) -> builder.addEnchantment(Enchantment.getByName(name), ((Number) level).intValue()));
        }
        return builder.build();
    }

    /**
     * Builder placeholders are replaced first, in HashMap order, then the player's; a null context
     * becomes the text "null".
     */
    private String replace(String text) {
        for (Map.Entry<String, PlaceholderContext<?>> entry : this.placeholders.entrySet()) {
            text = text.replace(entry.getKey(), String.valueOf(entry.getValue().context()));
        }
        return this.apiPlayer == null ? text : this.apiPlayer.replacePlaceholder(text);
    }
}
