/*
 * Maps version-independent material constants to the running server's Material and, on legacy
 * servers, to a data value. Each constant keeps a data short and its legacy names; the Material is
 * resolved lazily on first use and cached per constant, and the item, support and id helpers all
 * go through that cached lookup. The static matchXMaterial overloads go the other way, from a
 * name, a Material or an ItemStack back to a constant, and prefer constants whose data is 0, so a
 * bare legacy WOOL maps to WHITE_WOOL rather than BLACK_WOOL, which is declared first with data
 * 15.
 */
package net.galrevik.xversions;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Materials across server versions: each constant has its modern name, and the legacy (1.8) names
 * and data value it had before the flattening.
 */
public enum XMaterial {
    ACACIA_BOAT("BOAT_ACACIA"),
    AIR,
    ANVIL,
    ARROW,
    BARRIER,
    BEEF("RAW_BEEF"),
    BEETROOTS("BEETROOT_BLOCK"),
    BLACK_BANNER("BANNER"),
    BLACK_DYE("INK_SACK"),
    /**
     * In the (data, names) form the int is the legacy data value, compared with block data or item
     * durability on legacy servers.
     */
    BLACK_STAINED_GLASS_PANE(15, "STAINED_GLASS_PANE"),
    BLACK_WALL_BANNER("WALL_BANNER"),
    BLACK_WOOL(15, "WOOL"),
    BLAZE_POWDER,
    BLAZE_ROD,
    BLUE_BANNER(4, "BANNER"),
    BLUE_WALL_BANNER(4, "WALL_BANNER"),
    BLUE_WOOL(11, "WOOL"),
    BOOK,
    BOW,
    BREAD,
    BREWING_STAND("BREWING_STAND_ITEM"),
    BRICK("CLAY_BRICK"),
    BRICKS("BRICK"),
    CAKE,
    CARROTS("CARROT"),
    CAULDRON,
    CAVE_AIR("AIR"),
    CHAINMAIL_CHESTPLATE,
    CHAIN_COMMAND_BLOCK("COMMAND_CHAIN"),
    CHEST,
    CHORUS_FLOWER,
    CLOCK("WATCH"),
    COBWEB("WEB"),
    COMMAND_BLOCK("COMMAND"),
    COMMAND_BLOCK_MINECART("COMMAND_MINECART"),
    COMPASS,
    COOKED_BEEF,
    CORNFLOWER,
    CRAFTING_TABLE("WORKBENCH"),
    CREEPER_HEAD(4, "SKULL_ITEM"),
    CYAN_BANNER(6, "BANNER"),
    CYAN_WALL_BANNER(6, "WALL_BANNER"),
    CYAN_WOOL(9, "WOOL"),
    DARK_OAK_FENCE,
    DIAMOND,
    DIAMOND_AXE,
    DIAMOND_BOOTS,
    DIAMOND_CHESTPLATE,
    DIAMOND_HELMET,
    DIAMOND_LEGGINGS,
    DIAMOND_PICKAXE,
    DIAMOND_SWORD,
    DRAGON_EGG,
    DRAGON_HEAD(5, "SKULL_ITEM"),
    EGG,
    ENDER_PEARL,
    END_STONE("ENDER_STONE"),
    EXPERIENCE_BOTTLE("EXP_BOTTLE"),
    FEATHER,
    FERN(2, "LONG_GRASS"),
    FILLED_MAP("MAP"),
    FIREWORK_ROCKET("FIREWORK"),
    FIREWORK_STAR("FIREWORK_CHARGE"),
    FIRE_CHARGE("FIREBALL"),
    FISHING_ROD,
    FLINT_AND_STEEL,
    GHAST_TEAR,
    GLASS,
    GLOWSTONE_DUST,
    GOLDEN_APPLE,
    GOLDEN_BOOTS("GOLD_BOOTS"),
    GOLDEN_CHESTPLATE("GOLD_CHESTPLATE"),
    GOLDEN_HELMET("GOLD_HELMET"),
    GOLDEN_LEGGINGS("GOLD_LEGGINGS"),
    GOLDEN_SWORD("GOLD_SWORD"),
    GOLD_BLOCK,
    GOLD_INGOT,
    GOLD_NUGGET,
    GRASS(1, "LONG_GRASS"),
    GRASS_BLOCK("GRASS"),
    GRAY_BANNER(8, "BANNER"),
    GRAY_STAINED_GLASS_PANE(7, "STAINED_GLASS_PANE"),
    GRAY_WALL_BANNER(8, "WALL_BANNER"),
    GRAY_WOOL(7, "WOOL"),
    GREEN_BANNER(2, "BANNER"),
    GREEN_DYE(2, "INK_SACK"),
    GREEN_WALL_BANNER(2, "WALL_BANNER"),
    GREEN_WOOL(13, "WOOL"),
    GUNPOWDER("SULPHUR"),
    HEAVY_WEIGHTED_PRESSURE_PLATE("IRON_PLATE"),
    ICE,
    IRON_AXE,
    IRON_BARS("IRON_FENCE"),
    IRON_BOOTS,
    IRON_CHESTPLATE,
    IRON_DOOR,
    IRON_HELMET,
    IRON_INGOT,
    IRON_LEGGINGS,
    IRON_PICKAXE,
    IRON_SHOVEL("IRON_SPADE"),
    IRON_SWORD,
    JACK_O_LANTERN,
    JUKEBOX,
    LAPIS_LAZULI(4, "INK_SACK"),
    LARGE_FERN(3, "DOUBLE_PLANT"),
    LAVA,
    LAVA_BUCKET,
    LEATHER_BOOTS,
    LEATHER_CHESTPLATE,
    LEATHER_HELMET,
    LEATHER_LEGGINGS,
    LIGHT_BLUE_BANNER(12, "BANNER"),
    LIGHT_BLUE_DYE(12, "INK_SACK"),
    LIGHT_BLUE_WALL_BANNER(12, "WALL_BANNER"),
    LIGHT_BLUE_WOOL(3, "WOOL"),
    LIGHT_GRAY_WOOL(8, "WOOL"),
    LIME_BANNER(10, "BANNER"),
    LIME_DYE(10, "INK_SACK"),
    LIME_STAINED_GLASS(5, "STAINED_GLASS"),
    LIME_WALL_BANNER(10, "WALL_BANNER"),
    LIME_WOOL(5, "WOOL"),
    MAGENTA_WOOL(2, "WOOL"),
    MAP("EMPTY_MAP"),
    MELON_STEM,
    MUSHROOM_STEM("HUGE_MUSHROOM_1"),
    MUSHROOM_STEW("MUSHROOM_SOUP"),
    NAME_TAG,
    NETHER_STAR,
    NETHER_WART("NETHER_WARTS"),
    OAK_BOAT("BOAT"),
    OAK_PLANKS("WOOD"),
    ORANGE_BANNER(14, "BANNER"),
    ORANGE_TULIP(5, "RED_ROSE"),
    ORANGE_WALL_BANNER(14, "WALL_BANNER"),
    ORANGE_WOOL(1, "WOOL"),
    PAINTING,
    PAPER,
    PINK_BANNER(9, "BANNER"),
    PINK_TULIP(7, "RED_ROSE"),
    PINK_WALL_BANNER(9, "WALL_BANNER"),
    PINK_WOOL(6, "WOOL"),
    PISTON_HEAD("PISTON_EXTENSION"),
    PLAYER_HEAD(3, "SKULL_ITEM"),
    POTATOES("POTATO"),
    PUMPKIN,
    PUMPKIN_PIE,
    PUMPKIN_STEM,
    PURPLE_BANNER(5, "BANNER"),
    PURPLE_DYE(5, "INK_SACK"),
    PURPLE_WALL_BANNER(5, "WALL_BANNER"),
    PURPLE_WOOL(10, "WOOL"),
    REDSTONE,
    REDSTONE_TORCH("REDSTONE_TORCH_ON"),
    REDSTONE_WALL_TORCH("REDSTONE_TORCH_ON"),
    REDSTONE_WIRE,
    RED_BANNER(1, "BANNER"),
    RED_BED("BED"),
    RED_DYE(1, "INK_SACK"),
    RED_STAINED_GLASS(14, "STAINED_GLASS"),
    RED_TULIP(4, "RED_ROSE"),
    RED_WALL_BANNER(1, "WALL_BANNER"),
    RED_WOOL(14, "WOOL"),
    REPEATER("DIODE"),
    REPEATING_COMMAND_BLOCK("COMMAND_REPEATING"),
    SALMON_SPAWN_EGG("MONSTER_EGG"),
    SANDSTONE,
    SHIELD,
    SKELETON_SKULL("SKULL_ITEM"),
    SLIME_BALL,
    SLIME_BLOCK,
    SNOWBALL("SNOW_BALL"),
    SOUL_TORCH,
    SOUL_WALL_TORCH,
    /**
     * Two legacy names: SPLASH_POTION is tried first, and POTION only where the server has no
     * SPLASH_POTION.
     */
    SPLASH_POTION_INSTANT_HEAL_I(16389, "SPLASH_POTION", "POTION"),
    SPLASH_POTION_SPEED_I(16386, "SPLASH_POTION", "POTION"),
    STICK,
    STONE,
    STONE_PICKAXE,
    STONE_SWORD,
    SUNFLOWER("DOUBLE_PLANT"),
    TALL_GRASS(2, "DOUBLE_PLANT"),
    TNT,
    TORCH,
    VOID_AIR("AIR"),
    WALL_TORCH("TORCH"),
    WATER,
    WATER_BUCKET,
    WHEAT("CROPS"),
    WHEAT_SEEDS("SEEDS"),
    WHITE_BANNER(15, "BANNER"),
    WHITE_BED("BED"),
    WHITE_STAINED_GLASS("STAINED_GLASS"),
    WHITE_STAINED_GLASS_PANE("STAINED_GLASS_PANE"),
    WHITE_TULIP(6, "RED_ROSE"),
    WHITE_WALL_BANNER(15, "WALL_BANNER"),
    WHITE_WOOL("WOOL"),
    WOODEN_AXE("WOOD_AXE"),
    WOODEN_PICKAXE("WOOD_PICKAXE"),
    WOODEN_SWORD("WOOD_SWORD"),
    WRITABLE_BOOK("BOOK_AND_QUILL"),
    YELLOW_BANNER(11, "BANNER"),
    YELLOW_STAINED_GLASS(4, "STAINED_GLASS"),
    YELLOW_WALL_BANNER(11, "WALL_BANNER"),
    YELLOW_WOOL(4, "WOOL"),
    ZOMBIE_HEAD(2, "SKULL_ITEM");

    /**
     * Evaluated once at class load; a server whose Material enum has no RED_WOOL is treated as
     * legacy, which switches lookups to legacy names and data values.
     */
    private static final boolean LEGACY = Material.getMaterial("RED_WOOL") == null;

    /**
     * Legacy data value, 0 for constants declared with names only; the matchers read 0 as the
     * default variant of a shared legacy material.
     */
    private final short data;
    /**
     * Tried in order by parseMaterial; an empty array leaves only the constant's own name to try.
     */
    private final String[] legacy;
    /**
     * Cache filled by the first parseMaterial call; resolved separates "not looked up yet" from
     * "looked up and not found", so a constant the server lacks is not searched again.
     */
    private Material material;
    private boolean resolved;

    XMaterial(int data, String... legacy) {
        this.data = (short) data;
        this.legacy = legacy;
    }

    /**
     * Name-only constants get data 0.
     */
    XMaterial(String... legacy) {
        this(0, legacy);
    }

    /**
     * Normalizes the name (trim, English-locale upper case, spaces and hyphens to underscores),
     * then searches in three passes: exact constant name, a legacy name on a data-0 constant, then
     * any legacy name. For example "stained glass pane" becomes STAINED_GLASS_PANE, which no
     * constant is named; pass two returns WHITE_STAINED_GLASS_PANE (data 0) before pass three
     * could return BLACK_STAINED_GLASS_PANE. A null name throws NullPointerException from trim.
     */
    public static Optional<XMaterial> matchXMaterial(String name) {
        // The English locale keeps upper-casing the same whatever the default locale is.
        String key = name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_').replace('-', '_');
        // Exact names win first, so "brick" returns BRICK even though BRICKS lists BRICK as its
        // legacy name.
        for (XMaterial material : values()) {
            if (material.name().equals(key)) return Optional.of(material);
        }
        for (XMaterial material : values()) {
            for (String legacyName : material.legacy) {
                if (legacyName.equals(key) && material.data == 0) return Optional.of(material);
            }
        }
        for (XMaterial material : values()) {
            for (String legacyName : material.legacy) {
                if (legacyName.equals(key)) return Optional.of(material);
            }
        }
        return Optional.empty();
    }

    /**
     * Two passes in declaration order: a data-0 constant that resolves to this material, then any
     * constant that does; AIR when none does. Each call may resolve and cache the Material of
     * every constant it visits. On legacy servers AIR, CAVE_AIR and VOID_AIR all resolve to AIR,
     * and AIR wins because it is declared first.
     */
    public static XMaterial matchXMaterial(Material material) {
        for (XMaterial xMaterial : values()) {
            if (xMaterial.parseMaterial() == material && xMaterial.data == 0) return xMaterial;
        }
        for (XMaterial xMaterial : values()) {
            if (xMaterial.parseMaterial() == material) return xMaterial;
        }
        return AIR;
    }

    /**
     * A null item gives AIR. On legacy servers durability must equal the constant's data, so a
     * WOOL stack with durability 14 returns RED_WOOL; with no match on both, or on modern servers,
     * the item's type alone decides through the Material overload.
     */
    @SuppressWarnings("deprecation")
    public static XMaterial matchXMaterial(ItemStack item) {
        if (item == null) return AIR;
        if (LEGACY) {
            for (XMaterial xMaterial : values()) {
                if (xMaterial.parseMaterial() == item.getType() && xMaterial.data == item.getDurability()) return xMaterial;
            }
        }
        return matchXMaterial(item.getType());
    }

    /**
     * Resolves once per constant and caches the result, null included. Modern servers try the
     * constant's own name first; legacy servers skip it, try the legacy names in order and fall
     * back to the own name last. Example: on a legacy server CLOCK tries WATCH, while a modern one
     * finds CLOCK directly.
     */
    public Material parseMaterial() {
        if (!this.resolved) {
            this.material = LEGACY ? null : Material.getMaterial(this.name());
            // Stops at the first legacy name the server knows.
            for (int i = 0; this.material == null && i < this.legacy.length; i++) {
                this.material = Material.getMaterial(this.legacy[i]);
            }
            // Covers constants whose name is unchanged across versions, such as ANVIL, which has
            // no legacy names.
            if (this.material == null) this.material = Material.getMaterial(this.name());
            this.resolved = true;
        }
        return this.material;
    }

    @SuppressWarnings("deprecation")
    public ItemStack parseItem() {
        Material parsed = this.parseMaterial();
        if (parsed == null) return null;
        return LEGACY ? new ItemStack(parsed, 1, this.data) : new ItemStack(parsed);
    }

    /**
     * Both support checks resolve the material; isParseItemSupported differs only in going through
     * parseItem.
     */
    public boolean isSupported() {
        return this.parseMaterial() != null;
    }

    public boolean isParseItemSupported() {
        return this.parseItem() != null;
    }

    public byte getData() {
        // Narrowing cast: values above 127 wrap, so SPLASH_POTION_INSTANT_HEAL_I's 16389 comes
        // back as 5.
        return (byte) this.data;
    }

    @SuppressWarnings("deprecation")
    public int getId() {
        Material parsed = this.parseMaterial();
        return parsed == null ? -1 : parsed.getId();
    }
}
