/*
 * Fills a Bukkit chest inventory with random item stacks drawn from registered entries, grouped by
 * category, and retries when the number of filled slots falls outside a minimum and maximum read
 * from the generator's base property. Callers register entries with addEntry and per-category
 * properties with setProperty, then call generate. generate walks the category map, expands each
 * category's entries into a weighted pool, draws from it into random slots and counts the non-air
 * stacks. Nearly every library and field access goes through a private static helper that links a
 * call site on first use through bootstrap and caches it in one cell of the nested Linkage table.
 * The static initializer must fill the int table first, then the decoded string table, then the
 * link tables, because each later table is indexed by or copied from the earlier ones.
 */
package net.galrevik.games.skywars.chest;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class ChestGenerator {
    /**
     * Link descriptors indexed by the name string that bootstrap parses. Each descriptor splits
     * into owner class, member name, kind marker, and either a method descriptor or an index into
     * linkClasses. initLinkNames fills it from strings, so it is valid only after initStrings has
     * run.
     */
    private static String[] linkNames;
    /**
     * Base property whose three values generate copies into the snapshot that bounds the
     * filled-slot count; being final, it is fixed at construction.
     */
    public final ChestProperty chestProperty;
    /**
     * Registered entries, appended by addEntry; generate filters this list once per enabled
     * category, so an entry only feeds the pool of its own category.
     */
    public final List<ChestEntry> entries;
    /**
     * Integer table used for array sizes and indices throughout; it must be filled before any
     * other static table because initStrings and initLinkNames index with it.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter links, chosen by the numeric part of a link descriptor;
     * its slots are set at the end of initLinkNames.
     */
    private static Class[] linkClasses;
    /**
     * Per-category properties walked by generate; a HashMap keeps one value per key, so a later
     * setProperty for the same category replaces the earlier one.
     */
    public final HashMap<ChestCategory, ChestProperty> properties;
    /**
     * Retry counter shared by the below-minimum and above-maximum checks in generate. It starts at
     * Java's default of zero, rises once per retry and is reset only when a result is accepted.
     * Because it is instance state, concurrent generate calls on one generator share and disturb
     * the same budget.
     */
    private int generateCount;
    /**
     * Decoded text table filled by initStrings and read by initLinkNames, by bootstrap as the
     * descriptor separator, and by generate as the inventory title.
     */
    private static String[] strings;

    static {
        // The order matters: initStrings indexes with constants and initLinkNames copies out of
        // strings, so swapping any two calls would read a table before it is filled.
        initConstants();
        initStrings();
        initLinkNames();
    }

    /**
     * Stores the property under its category through the linked map call. generate only processes
     * categories present in this map, so a category without a property contributes nothing even if
     * entries exist for it.
     */
    public void setProperty(ChestCategory chestCategory, ChestProperty chestProperty) {
        putProperty(getProperties(this), chestCategory, chestProperty);
    }

    /**
     * Sizes the table from constants[40] and fills each slot with one of the three decoders, each
     * taking Base64 text and a key. The two cipher decoders catch every exception and return null,
     * so a failed slot holds null and later readers such as initLinkNames copy that null onward.
     */
    private static void initStrings() {
        strings = new String[constants[40]];
        strings[constants[1]] = decodeXor("", "");
        strings[constants[2]] = decryptCipher("", "");
        strings[constants[5]] = decryptCipher("", "");
        strings[constants[3]] = decryptCipher("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[13]] = decryptCipher("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[17]] = decodeXor("", "");
        strings[constants[18]] = decodeXor("", "");
        strings[constants[20]] = decodeXor("", "");
        strings[constants[14]] = decodeXor("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[23]] = decryptCipher("", "");
        strings[constants[19]] = decryptCipher("", "");
        strings[constants[25]] = decryptCipher("", "");
        strings[constants[26]] = decodeXor("", "");
        strings[constants[28]] = decodeXor("", "");
        strings[constants[21]] = decodeXor("", "");
        strings[constants[29]] = decryptCipher("", "");
        strings[constants[31]] = decryptDes("", "");
        strings[constants[32]] = decodeXor("", "");
        strings[constants[27]] = decodeXor("", "");
        strings[constants[24]] = decodeXor("", "");
        strings[constants[34]] = decryptDes("", "");
        strings[constants[35]] = decryptCipher("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[0]] = decryptDes("", "");
        strings[constants[11]] = decodeXor("", "");
        strings[constants[36]] = decryptDes("", "");
        strings[constants[12]] = decodeXor("", "");
        strings[constants[22]] = decodeXor("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[33]] = decryptCipher("", "");
        strings[constants[37]] = decodeXor("", "");
        strings[constants[16]] = decodeXor("", "");
        strings[constants[30]] = decryptDes("", "");
        strings[constants[38]] = decryptCipher("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[39]] = decodeXor("", "");
    }

    /**
     * Starts with an empty entry list and an empty category map; generate on a fresh generator
     * therefore places nothing, because the category walk has no keys to visit.
     */
    public ChestGenerator(ChestProperty chestProperty) {
        this.chestProperty = chestProperty;
        this.entries = new ArrayList();
        this.properties = new HashMap();
    }

    /**
     * Builds one randomized chest and returns it. While the filled-slot count lies outside the
     * snapshot's bounds and the retry budget lasts, it hands off to the regenerate helpers
     * instead. Categories are visited in the HashMap's iteration order, which is not the order
     * setProperty was called in.
     */
    public Inventory generate() {
        // A new inventory with no holder; its size and title come from the int and string tables.
        Inventory inventory = createInventory(null, constants[0], strings[constants[1]]);
        // Snapshot of three values read from the base property before any filling; the minimum and
        // maximum checks at the end read this copy rather than the live property.
        ChestProperty propertyCopy = new ChestProperty(getFirstValue(getChestProperty(this)),
                getSecondValue(getChestPropertyForSecond(this)), getThirdValue(getChestPropertyForThird(this)));
        // The lambda runs once per registered category; a return inside it only ends that
        // category's turn, not generate itself.
        forEachProperty(getPropertyMap(this), (chestCategory, categoryProperty) -> {
            // The per-category property actually tested and limited is the one returned by the
            // linked call; a disabled one contributes nothing, not even its pool.
            ChestProperty property = resolveProperty((ChestProperty) categoryProperty);
            if (!isEnabled(property)) {
                return;
            }
            // Pool of candidate stacks, with each stack repeated to weight the draw.
            List<ItemStack> items = new ArrayList<>();
            // Materials already drawn for this category; it is rebuilt per category, so two
            // categories may each place the same material.
            List<Material> materials = new ArrayList<>();
            // Streams all entries, keeps those whose category matches the visited key, and
            // collects them into a list to iterate; entries of other categories are ignored on
            // this pass.
            Iterator iterator = iterator((List) collect(filter(stream(getEntries(this)),
                    entry -> isSameCategory(getCategory((ChestEntry) entry), chestCategory)), toList()));
            // every entry of this category contributes its item as many times as its amount
            while (hasNext(iterator)) {
                ChestEntry chestEntry = (ChestEntry) next(iterator);
                // Copy counter for this entry; an amount of zero or less adds no copies. Example:
                // an entry with amount 3 puts its stack into the pool three times, against once
                // for an amount-1 entry.
                int i = constants[1];
                while (i < getAmount(getProperty(chestEntry))) {
                    addItem(items, getItemStack(chestEntry));
                    i++;
                }
            }
            // Draw counter; each pass makes one draw whether or not the drawn stack is placed.
            int i = constants[1];
            while (true) {
                int current = i;
                // Re-read on every pass through the linked call rather than cached before the
                // loop.
                int limit = getLimit(property);
                int multiplier;
                // The two special categories get multiplier constants[2], which is one; every
                // other category gets constants[3], which is three. Example: a limit of 4 allows 4
                // draws for either special category and 12 for any other.
                if (chestCategory != getFirstCategory() && chestCategory != getSecondCategory()) {
                    multiplier = constants[3];
                } else {
                    multiplier = constants[2];
                }
                // Stops after limit times multiplier draws; a limit of zero or less stops before
                // the first draw.
                if (current >= limit * multiplier) {
                    return;
                }
                // Stops early once the pool is exhausted, since each draw takes the drawn stack
                // out of the pool.
                if (size(items) == 0) {
                    return;
                }
                // The draw is made by the linked list call; the size check just above ensures it
                // is never reached with an empty pool.
                ItemStack itemStack = (ItemStack) pickItem(items);
                // only one stack per material is placed into the chest
                if (!containsMaterial(materials, getMaterial(itemStack))) {
                    // Slot chosen by the linked random call between two table bounds; a slot
                    // filled by an earlier draw or category can be picked again.
                    setItem(inventory, randomSlot(constants[1], constants[4]), itemStack);
                }
                // The drawn stack is removed and its material recorded even when placement was
                // skipped, so a repeated material still uses up one of the draws.
                removeItem(items, itemStack);
                addMaterial(materials, getStackMaterial(itemStack));
                i++;
            }
        });
        // Counts filled slots: streams the inventory contents, drops null slots, then keeps stacks
        // whose material is not air.
        int count = (int) count(filterMatching(filterNonNull(streamOf(getContents(inventory)), Objects::nonNull), itemStack -> {
            int i;
            // A non-air stack maps to constants[2], which is one, so its low bit is set and the
            // predicate passes; an air stack maps to constants[1] instead.
            if (getItemMaterial((ItemStack) itemStack) != getAir()) {
                i = constants[2];
            } else {
                i = constants[1];
            }
            return (i & 1) != 0;
        }));
        // The counter advances only when the count is under the minimum, because &&
        // short-circuits. From zero, its initial value, the post-increment lets 0, 1 and 2 through
        // and stops at 3, so at most three retries follow before the chest is returned as it is.
        if (count < getMinCount(propertyCopy) && this.generateCount++ < constants[3]) {
            return regenerateBelowMinimum(this);
        }
        // Uses the same counter as the minimum check, so retries spent on low counts reduce those
        // left for high counts.
        if (count > getMaxCount(propertyCopy) && this.generateCount++ < constants[3]) {
            return regenerateAboveMaximum(this);
        }
        // Clearing the counter here gives the next generate call on this instance a full retry
        // budget; the two early-return paths skip this line.
        this.generateCount = constants[1];
        return inventory;
    }

    /**
     * Decrypts Base64 text with DES. The key is the UTF-8 key string hashed with the named digest
     * and cut or zero-padded to constants[17] bytes. The cipher is initialized with constants[5],
     * which is two, the value of Cipher.DECRYPT_MODE. Any failure, such as an unknown algorithm,
     * malformed Base64 or bad padding, prints a stack trace and returns null instead of throwing.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[17]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[5], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Permutes decoded strings into linkNames so each link descriptor sits at the index bootstrap
     * parses from its name argument. Slots are copied by reference, so a null decoded string
     * becomes a null descriptor. It then fills linkClasses, the field types used for getter and
     * setter links.
     */
    private static void initLinkNames() {
        linkNames = new String[constants[8]];
        linkNames[constants[9]] = strings[constants[5]];
        linkNames[constants[10]] = strings[constants[3]];
        linkNames[constants[2]] = strings[constants[6]];
        linkNames[constants[11]] = strings[constants[7]];
        linkNames[constants[12]] = strings[constants[13]];
        linkNames[constants[14]] = strings[constants[15]];
        linkNames[constants[16]] = strings[constants[17]];
        linkNames[constants[0]] = strings[constants[18]];
        linkNames[constants[19]] = strings[constants[20]];
        linkNames[constants[1]] = strings[constants[14]];
        linkNames[constants[21]] = strings[constants[9]];
        linkNames[constants[22]] = strings[constants[23]];
        linkNames[constants[3]] = strings[constants[19]];
        linkNames[constants[24]] = strings[constants[25]];
        linkNames[constants[17]] = strings[constants[26]];
        linkNames[constants[27]] = strings[constants[28]];
        linkNames[constants[5]] = strings[constants[21]];
        linkNames[constants[6]] = strings[constants[29]];
        linkNames[constants[30]] = strings[constants[31]];
        linkNames[constants[25]] = strings[constants[32]];
        linkNames[constants[33]] = strings[constants[27]];
        linkNames[constants[18]] = strings[constants[24]];
        linkNames[constants[29]] = strings[constants[34]];
        linkNames[constants[13]] = strings[constants[35]];
        linkNames[constants[32]] = strings[constants[4]];
        linkNames[constants[23]] = strings[constants[0]];
        linkNames[constants[15]] = strings[constants[11]];
        linkNames[constants[28]] = strings[constants[36]];
        linkNames[constants[31]] = strings[constants[12]];
        linkNames[constants[37]] = strings[constants[22]];
        linkNames[constants[34]] = strings[constants[10]];
        linkNames[constants[38]] = strings[constants[33]];
        linkNames[constants[35]] = strings[constants[37]];
        linkNames[constants[36]] = strings[constants[16]];
        linkNames[constants[4]] = strings[constants[30]];
        linkNames[constants[7]] = strings[constants[38]];
        linkNames[constants[20]] = strings[constants[8]];
        linkNames[constants[26]] = strings[constants[39]];
        // The field-type table is sized by constants[7]. Slots constants[2], constants[3] and
        // constants[5] (one, three and two) hold List, Material and HashMap; the other two slots
        // use indices from the int table.
        linkClasses = new Class[constants[7]];
        linkClasses[constants[2]] = List.class;
        linkClasses[constants[6]] = ChestCategory.class;
        linkClasses[constants[3]] = Material.class;
        linkClasses[constants[1]] = ChestProperty.class;
        linkClasses[constants[5]] = HashMap.class;
    }

    /**
     * Appends the entry through the linked list call to the list that generate filters by category
     * on every call.
     */
    public void addEntry(ChestEntry chestEntry) {
        addToEntries(getEntryList(this), chestEntry);
    }

    /**
     * Base64-decodes the text as UTF-8, then XORs each character with a key character, cycling
     * through the key. Both counters start from the same table value and advance together, so the
     * key index equals the text index taken modulo the key length: with a three-character key,
     * text position 4 uses key character 4 % 3 = 1. Unlike the cipher decoders it has no catch, so
     * malformed Base64 throws IllegalArgumentException out of the static initializer.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[1];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = constants[1];
        while (index < length) {
            char c = chars[index];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(sb);
    }

    /**
     * Fills the 41-slot int table that sizes and indexes every other static table. Each slot is a
     * constant expression; slots 2, 3 and 5 are the string lengths one, three and two. It must run
     * first in the static initializer.
     */
    private static void initConstants() {
        constants = new int[41];
        constants[0] = 0x68 ^ 0x73;
        constants[1] = (179 + 171 - 224 + 85 ^ 99 + 94 - 166 + 124) & (0xe8 ^ 0xa2 ^ (0x69 ^ 0x67) ^ -" ".length());
        constants[2] = " ".length();
        constants[3] = "   ".length();
        constants[4] = 31 + 93 - 63 + 68 ^ 83 + 119 - 173 + 126;
        constants[5] = "  ".length();
        constants[6] = 0x81 ^ 0x85;
        constants[7] = 0x15 ^ 0x61 ^ (0xb5 ^ 0xc4);
        constants[8] = 0xa9 ^ 0x8f;
        constants[9] = 0x32 ^ 0x3e;
        constants[10] = 0xbb ^ 0x9b;
        constants[11] = 143 + 108 - 236 + 205 ^ 182 + 85 - 96 + 21;
        constants[12] = 0x7d ^ 0x46 ^ (0x8d ^ 0xa8);
        constants[13] = 105 + 30 - 87 + 132 ^ 97 + 84 - 10 + 7;
        constants[14] = 0x1b ^ 0x10;
        constants[15] = 0x35 ^ 0x32;
        constants[16] = 0x77 ^ 0x54;
        constants[17] = 0x10 ^ 0x18;
        constants[18] = 55 + 82 - 33 + 23 ^ (0xc9 ^ 0xbf);
        constants[19] = 0x9c ^ 0xc0 ^ (0x7d ^ 0x2f);
        constants[20] = 0x7b ^ 0x71;
        constants[21] = 121 + 0 - -3 + 39 ^ 36 + 47 - -82 + 12;
        constants[22] = 0x17 ^ 0x43 ^ (0xeb ^ 0xa0);
        constants[23] = 0x51 ^ 0x5c;
        constants[24] = 0x42 ^ 0x55;
        constants[25] = 0x3c ^ 0x22 ^ (0x13 ^ 2);
        constants[26] = 0x2d ^ 0x3d;
        constants[27] = 0x7f ^ 0x69;
        constants[28] = 71 + 113 - 104 + 102 ^ 137 + 49 - 168 + 149;
        constants[29] = 0x3f ^ 0x57 ^ (0x23 ^ 0x58);
        constants[30] = 0xcb ^ 0x92 ^ (0x11 ^ 0x6c);
        constants[31] = 81 + 182 - 160 + 109 ^ 79 + 91 - 152 + 174;
        constants[32] = 0xc3 ^ 0xb1 ^ (0x6e ^ 9);
        constants[33] = 0xae ^ 0x8f;
        constants[34] = 0x23 ^ 0x3b;
        constants[35] = 126 + 126 - 244 + 164 ^ 58 + 27 - 77 + 173;
        constants[36] = 0x58 ^ 0x2c ^ (0xdc ^ 0xb5);
        constants[37] = 0x83 ^ 0xa1;
        constants[38] = 0x4d ^ 0x68;
        constants[39] = 0x9b ^ 0xbc;
        constants[40] = 90 + 135 - 73 + 7 ^ 170 + 150 - 272 + 135;
    }

    // Resolves a call site from a link entry: owner class, member name, kind marker and descriptor or field type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument must be the decimal index of a descriptor in linkNames; a
            // non-numeric name throws NumberFormatException, which the catch below turns into a
            // null return.
            String[] split = linkNames[Integer.parseInt(name)].split(strings[constants[2]]);
            Class<?> owner = Class.forName(split[constants[1]]);
            String memberName = split[constants[2]];
            MethodHandle methodHandle = null;
            // Only the length of the kind part matters, not its characters: a length up to two
            // selects a method handle, and longer lengths select field getters and setters.
            int kind = split[constants[3]].length();
            if (kind <= constants[5]) {
                // For methods, the descriptor part is a JVM method descriptor resolved with this
                // class's loader, so every type named in it must be visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[5]],
                        ChestGenerator.class.getClassLoader());
                // A length of exactly two gives a virtual handle whose first parameter is the
                // receiver; shorter lengths give a static handle.
                if (kind == constants[5]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields, the same part is a decimal index into linkClasses that gives the
                // field type, which must match the declared field type for the lookup to succeed.
                Class fieldType = linkClasses[Integer.parseInt(split[constants[5]])];
                // Length three selects an instance getter. The next two lengths come from the int
                // table and select a static getter and an instance setter; any other length
                // selects a static setter.
                if (kind == constants[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == constants[6]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == constants[7]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // The handle is fixed for the life of the call site; Linkage.site then checks that its
            // type equals the type the caller expected.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Every failure, including a missing member or denied access, is printed and becomes a
            // null return, which Linkage.site rejects with a ClassCastException wrapped in
            // BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Has the same shape as decryptDes, except that the whole digest becomes the key and the key
     * and cipher algorithms are named by literals here. Mode two decrypts, and any exception
     * prints a trace and yields null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Puts a value into the given map through the call site cached in cell 0. On first use it
     * links through bootstrapHandle and Linkage.site. A LinkageError from linking is cached as
     * well, so every later call rethrows the same error without relinking.
     */
    private static Object putProperty(HashMap hashMap, Object key, Object value) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the Object cast and the argument types HashMap, Object, Object to
            // equal methodType1 exactly; otherwise the call fails with WrongMethodTypeException.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, key, value);
        } catch (Throwable throwable) {
            // Rethrows whatever the target threw, checked or not, unchanged through pass.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Returns the static bootstrap handle looked up on this class with the shape of methodType0,
     * cached in cell 1. A reflective failure is converted to the matching LinkageError by failure
     * and cached, so each later caller gets that same error from get.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChestGenerator.class, "", methodType0()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Shape every bootstrap here must have: a Lookup, a name and the expected call type, returning
     * a CallSite.
     */
    private static MethodType methodType0() {
        Class[] classArray = new Class[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Call type for putProperty: map, key and value, returning the previous value as Object.
     */
    private static MethodType methodType1() {
        Class[] classArray = new Class[3];
        classArray[0] = HashMap.class;
        classArray[1] = Object.class;
        classArray[2] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Reads a generator's map through the call site in cell 2 for setProperty; generate reads its
     * map through getPropertyMap, which has the same shape but its own cell 11.
     */
    private static HashMap getProperties(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestGenerator to HashMap, shared by getProperties and getPropertyMap.
     */
    private static MethodType methodType2() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestGenerator.class;
        return MethodType.methodType(HashMap.class, classArray);
    }

    /**
     * Creates the inventory for generate through cell 3; generate passes a null holder, and the
     * size and title come from the tables.
     */
    private static Inventory createInventory(InventoryHolder holder, int size, String title) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Inventory) ((CallSite) linkage.get()).getTarget().invokeExact(holder, size, title);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape for createInventory: holder, int size and String title, returning Inventory; the size
     * must stay a primitive int for invokeExact to match.
     */
    private static MethodType methodType3() {
        Class[] classArray = new Class[3];
        classArray[0] = InventoryHolder.class;
        classArray[1] = Integer.TYPE;
        classArray[2] = String.class;
        return MethodType.methodType(Inventory.class, classArray);
    }

    /**
     * Reads the first of the three ints that generate copies into its snapshot, through cell 4.
     */
    private static int getFirstValue(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestProperty to int. It is shared by the three snapshot readers, getAmount, getLimit,
     * getMinCount and getMaxCount, each of which has its own cell and so its own linked target.
     */
    private static MethodType methodType4() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestProperty.class;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    /**
     * Reads the base property from a generator through cell 5; generate calls it and its two
     * siblings in cells 7 and 9 once each to build the snapshot.
     */
    private static ChestProperty getChestProperty(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestGenerator to ChestProperty, shared by the three base-property readers.
     */
    private static MethodType methodType5() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestGenerator.class;
        return MethodType.methodType(ChestProperty.class, classArray);
    }

    /**
     * Second snapshot int, read through cell 6; it has the same shape as getFirstValue but is
     * linked separately.
     */
    private static int getSecondValue(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Base-property reader for the second snapshot value, through cell 7.
     */
    private static ChestProperty getChestPropertyForSecond(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Third snapshot int, read through cell 8.
     */
    private static int getThirdValue(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Base-property reader for the third snapshot value, through cell 9.
     */
    private static ChestProperty getChestPropertyForThird(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Runs the consumer over the map's entries through cell 10; the target returns nothing, so
     * methodType6 must declare a void return.
     */
    private static void forEachProperty(HashMap hashMap, BiConsumer biConsumer) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        // There is no cast here because the target returns void; invokeExact then sees a void
        // call, which matches methodType6.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(hashMap, biConsumer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape HashMap and BiConsumer to void, for forEachProperty.
     */
    private static MethodType methodType6() {
        Class[] classArray = new Class[2];
        classArray[0] = HashMap.class;
        classArray[1] = BiConsumer.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Category map reader used by generate, through cell 11.
     */
    private static HashMap getPropertyMap(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps a category's stored property to the one generate actually tests and limits with,
     * through cell 12.
     */
    private static ChestProperty resolveProperty(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestProperty to ChestProperty, for resolveProperty.
     */
    private static MethodType methodType7() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestProperty.class;
        return MethodType.methodType(ChestProperty.class, classArray);
    }

    /**
     * Tells generate whether a category takes part at all, through cell 13.
     */
    private static boolean isEnabled(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestProperty to boolean, used by isEnabled.
     */
    private static MethodType methodType8() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestProperty.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Turns the filtered entry list into the iterator for generate's outer loop, through cell 14.
     */
    private static Iterator iterator(List list) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape List to Iterator.
     */
    private static MethodType methodType9() {
        Class[] classArray = new Class[1];
        classArray[0] = List.class;
        return MethodType.methodType(Iterator.class, classArray);
    }

    /**
     * Terminal collect step of generate's entry filter, through cell 15; the caller casts the
     * result to List.
     */
    private static Object collect(Stream stream, Collector collector) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Stream and Collector to Object; generic types erase, so the return type is Object.
     */
    private static MethodType methodType10() {
        Class[] classArray = new Class[2];
        classArray[0] = Stream.class;
        classArray[1] = Collector.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Intermediate filter for generate's category match, through cell 16; it shares methodType11
     * with filterMatching and filterNonNull but has its own cell.
     */
    private static Stream filter(Stream stream, Predicate predicate) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Stream and Predicate to Stream.
     */
    private static MethodType methodType11() {
        Class[] classArray = new Class[2];
        classArray[0] = Stream.class;
        classArray[1] = Predicate.class;
        return MethodType.methodType(Stream.class, classArray);
    }

    /**
     * Opens a stream over the entries list, through cell 17.
     */
    private static Stream stream(List list) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape List to Stream.
     */
    private static MethodType methodType12() {
        Class[] classArray = new Class[1];
        classArray[0] = List.class;
        return MethodType.methodType(Stream.class, classArray);
    }

    /**
     * Reads the entries list for generate's filter, through cell 18; addEntry uses getEntryList in
     * cell 52, which has the same shape.
     */
    private static List getEntries(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType13()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestGenerator to List.
     */
    private static MethodType methodType13() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestGenerator.class;
        return MethodType.methodType(List.class, classArray);
    }

    /**
     * Compares an entry's category with the visited map key, through cell 19; the key arrives as
     * Object because the BiConsumer is raw.
     */
    private static boolean isSameCategory(ChestCategory chestCategory, Object object) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType14()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(chestCategory, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestCategory and Object to boolean.
     */
    private static MethodType methodType14() {
        Class[] classArray = new Class[2];
        classArray[0] = ChestCategory.class;
        classArray[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Reads an entry's category, through cell 20.
     */
    private static ChestCategory getCategory(ChestEntry chestEntry) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType15()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (ChestCategory) ((CallSite) linkage.get()).getTarget().invokeExact(chestEntry);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestEntry to ChestCategory.
     */
    private static MethodType methodType15() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestEntry.class;
        return MethodType.methodType(ChestCategory.class, classArray);
    }

    /**
     * Supplies the collector for generate's entry filter through a call with no arguments, in cell
     * 21.
     */
    private static Collector toList() {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (Collector) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The empty parameter list means the target takes no arguments and returns a Collector.
     */
    private static MethodType methodType16() {
        Class[] classArray = new Class[0];
        return MethodType.methodType(Collector.class, classArray);
    }

    /**
     * Loop test for generate's entry iterator, through cell 22.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType17()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Iterator to boolean.
     */
    private static MethodType methodType17() {
        Class[] classArray = new Class[1];
        classArray[0] = Iterator.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Advances generate's entry iterator, through cell 23; the caller casts the result to
     * ChestEntry.
     */
    private static Object next(Iterator iterator) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType18()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Iterator to Object.
     */
    private static MethodType methodType18() {
        Class[] classArray = new Class[1];
        classArray[0] = Iterator.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Number of copies an entry adds to the pool, read from the entry's property through cell 24.
     */
    private static int getAmount(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Reads an entry's own property, through cell 25.
     */
    private static ChestProperty getProperty(ChestEntry chestEntry) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType19()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (ChestProperty) ((CallSite) linkage.get()).getTarget().invokeExact(chestEntry);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestEntry to ChestProperty.
     */
    private static MethodType methodType19() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestEntry.class;
        return MethodType.methodType(ChestProperty.class, classArray);
    }

    /**
     * Adds a stack to generate's pool, through cell 26; the caller ignores the boolean result.
     */
    private static boolean addItem(List list, Object object) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType20()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape List and Object to boolean. Five list helpers share it: addItem, containsMaterial,
     * removeItem, addMaterial and addToEntries, each linked in its own cell.
     */
    private static MethodType methodType20() {
        Class[] classArray = new Class[2];
        classArray[0] = List.class;
        classArray[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    /**
     * Reads the stack an entry contributes, through cell 27.
     */
    private static ItemStack getItemStack(ChestEntry chestEntry) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType21()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(chestEntry);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestEntry to ItemStack.
     */
    private static MethodType methodType21() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestEntry.class;
        return MethodType.methodType(ItemStack.class, classArray);
    }

    /**
     * Per-category draw limit before the multiplier, through cell 28; generate re-reads it on each
     * pass.
     */
    private static int getLimit(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * First of the two categories that get the multiplier of one, through cell 29; generate
     * compares categories by reference with !=.
     */
    private static ChestCategory getFirstCategory() {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType22()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (ChestCategory) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape with no parameters returning ChestCategory, shared by both category readers.
     */
    private static MethodType methodType22() {
        Class[] classArray = new Class[0];
        return MethodType.methodType(ChestCategory.class, classArray);
    }

    /**
     * Second category with the multiplier of one, through cell 30.
     */
    private static ChestCategory getSecondCategory() {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType22()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (ChestCategory) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Pool size check that ends a category's draws once it reports zero, through cell 31.
     */
    private static int size(List list) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType23()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape List to int.
     */
    private static MethodType methodType23() {
        Class[] classArray = new Class[1];
        classArray[0] = List.class;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    /**
     * Draws one stack from the pool, through cell 32; generate only calls it after size reports a
     * non-empty pool.
     */
    private static Object pickItem(List list) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType24()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape List to Object.
     */
    private static MethodType methodType24() {
        Class[] classArray = new Class[1];
        classArray[0] = List.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Tests whether a material was already drawn for this category, through cell 33.
     */
    private static boolean containsMaterial(List list, Object object) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType20()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material read for the duplicate test, through cell 34; getStackMaterial and getItemMaterial
     * have the same shape in cells 39 and 45.
     */
    private static Material getMaterial(ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (Material) ((CallSite) linkage.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ItemStack to Material.
     */
    private static MethodType methodType25() {
        Class[] classArray = new Class[1];
        classArray[0] = ItemStack.class;
        return MethodType.methodType(Material.class, classArray);
    }

    /**
     * Places a stack in a slot, through cell 35; generate takes the slot from randomSlot.
     */
    private static void setItem(Inventory inventory, int slot, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType26()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, itemStack);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Inventory, int and ItemStack to void.
     */
    private static MethodType methodType26() {
        Class[] classArray = new Class[3];
        classArray[0] = Inventory.class;
        classArray[1] = Integer.TYPE;
        classArray[2] = ItemStack.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Random slot between the two bounds generate passes from the int table, through cell 36.
     */
    private static int randomSlot(int min, int max) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType27()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(min, max);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape int and int to int; both arguments must stay primitive for invokeExact to match.
     */
    private static MethodType methodType27() {
        Class[] classArray = new Class[2];
        classArray[0] = Integer.TYPE;
        classArray[1] = Integer.TYPE;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    /**
     * Takes the drawn stack out of generate's pool, through cell 37, so the pool shrinks with each
     * draw.
     */
    private static boolean removeItem(List list, Object object) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType20()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Records a drawn material in the category's material list, through cell 38.
     */
    private static boolean addMaterial(List list, Object object) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType20()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material recorded after each draw, through cell 39.
     */
    private static Material getStackMaterial(ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            return (Material) ((CallSite) linkage.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Terminal count of non-air stacks, through cell 40; generate narrows the long result to int.
     */
    private static long count(Stream stream) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType28()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(stream);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Stream to long.
     */
    private static MethodType methodType28() {
        Class[] classArray = new Class[1];
        classArray[0] = Stream.class;
        return MethodType.methodType(Long.TYPE, classArray);
    }

    /**
     * Keeps only non-air stacks in the count, through cell 41.
     */
    private static Stream filterMatching(Stream stream, Predicate predicate) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Drops null slots with the Objects::nonNull predicate, through cell 42. The air test reads
     * each stack's material, so this filter must run before it.
     */
    private static Stream filterNonNull(Stream stream, Predicate predicate) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(stream, predicate);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Streams the inventory contents array, through cell 43; the ItemStack array is passed with
     * the static type Object[] to match methodType29.
     */
    private static Stream streamOf(Object[] objectArray) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType29()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(objectArray);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Object[] to Stream; invokeExact compares the static argument type, which is Object[]
     * in streamOf.
     */
    private static MethodType methodType29() {
        Class[] classArray = new Class[1];
        classArray[0] = Object[].class;
        return MethodType.methodType(Stream.class, classArray);
    }

    /**
     * Reads every slot of the inventory, through cell 44; empty slots may come back as null, which
     * is why the null filter exists.
     */
    private static ItemStack[] getContents(Inventory inventory) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType30()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (ItemStack[]) ((CallSite) linkage.get()).getTarget().invokeExact(inventory);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape Inventory to ItemStack[].
     */
    private static MethodType methodType30() {
        Class[] classArray = new Class[1];
        classArray[0] = Inventory.class;
        return MethodType.methodType(ItemStack[].class, classArray);
    }

    /**
     * Material read in the air test, through cell 45.
     */
    private static Material getItemMaterial(ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType25()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (Material) ((CallSite) linkage.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material that generate treats as an empty slot, through cell 46.
     */
    private static Material getAir() {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType31()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (Material) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape with no parameters returning Material.
     */
    private static MethodType methodType31() {
        Class[] classArray = new Class[0];
        return MethodType.methodType(Material.class, classArray);
    }

    /**
     * Lower bound on filled slots, read from the snapshot through cell 47.
     */
    private static int getMinCount(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Retry path used when too few slots are filled, through cell 48; generate returns its result
     * unchanged.
     */
    private static Inventory regenerateBelowMinimum(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType32()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (Inventory) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape ChestGenerator to Inventory, shared by both retry helpers.
     */
    private static MethodType methodType32() {
        Class[] classArray = new Class[1];
        classArray[0] = ChestGenerator.class;
        return MethodType.methodType(Inventory.class, classArray);
    }

    /**
     * Upper bound on filled slots, read from the snapshot through cell 49.
     */
    private static int getMaxCount(ChestProperty chestProperty) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chestProperty);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Retry path used when too many slots are filled, through cell 50.
     */
    private static Inventory regenerateAboveMaximum(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType32()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (Inventory) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends to the entries list for addEntry, through cell 51.
     */
    private static boolean addToEntries(List list, Object object) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType20()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(list, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Entries list reader for addEntry, through cell 52. This is the highest cell in use, so the
     * table size of 53 leaves no spare slot.
     */
    private static List getEntryList(ChestGenerator chestGenerator) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType13()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(chestGenerator);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each linked call site (or the linkage error) once per cell.
    private static final class Linkage {
        /**
         * One slot per helper, indices 0 to 52; adding a helper needs a new index and a larger
         * array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(53);
        /**
         * The linked result: a CallSite, or for cell 1 the bootstrap MethodHandle; it is null
         * whenever error is set.
         */
        final Object value;
        /**
         * Cached linking failure; when it is set, get rethrows it on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when two threads link at once the first
         * store wins and both return it; the other thread's freshly linked site is discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error instead of returning a value, so a failed link keeps failing the
         * same way without being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and type, and checks that the result is a
         * CallSite whose target type equals arguments[2], the expected MethodType. Errors pass
         * through unchanged; any other throwable, including the two check failures, is wrapped in
         * BootstrapMethodError, which the callers then cache.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters and a Lookup first. It then
                // passes the bootstrap's result through an identity handle for the class in
                // arguments[2], which casts the result to that class or throws ClassCastException,
                // later wrapped in BootstrapMethodError.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError the JVM would raise. A LinkageError cause
         * is returned as it is. Otherwise NoSuchMethodException, NoSuchFieldException and
         * IllegalAccessException map to their Error counterparts, and anything else maps to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the exception's own cause when it has one, else the exception itself,
            // so the stack trace leads back to the reflective failure.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast to T is erased, so any throwable, checked ones included, leaves
            // here unchanged; the declared RuntimeException return type only lets callers write
            // throw pass(...).
            throw (T) throwable;
        }
    }
}
