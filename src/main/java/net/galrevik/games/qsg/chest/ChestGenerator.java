/*
 * Builds randomised Bukkit chest inventories from item entries grouped by category, and keeps
 * class-level lookup tables plus a call-site bootstrap. Callers register entries with addEntry and
 * per-category settings with setProperty, then call generate, which draws candidates per category
 * into one list, places up to the chest-wide limit in random slots and regenerates when the filled
 * count misses the bounds. The static block must fill numbers, then strings, then the call-site
 * tables in that order, because each step indexes arrays built by the step before. Generation
 * never changes the registered entries or properties.
 */
package net.galrevik.games.qsg.chest;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Generates a chest inventory from entries grouped by category.
 * For every enabled category, entries are picked until the category's amount is reached;
 * an item whose material has already been picked for that category is skipped.
 * Generation is retried up to three times if the number of filled slots is outside the min/max count.
 */
public class ChestGenerator {

    /**
     * Integer table that the rest of the class uses for array indices, sizes, loop starts and
     * comparison values; it must be filled before any other static code runs.
     */
    private static int[] numbers;
    /**
     * Separator-joined member descriptions, indexed by the numeric name that bootstrap receives;
     * each element is a string from strings, copied in a permuted order.
     */
    private static String[] callSiteTargets;
    /**
     * Field types for the field-handle entries in bootstrap, selected by the index stored in the
     * third part of a callSiteTargets entry.
     */
    private static Class[] fieldTypes;
    /**
     * Strings produced by the three decrypt helpers; any entry can be null if its helper failed.
     */
    private static String[] strings;

    static {
        initNumbers();
        initStrings();
        initCallSites();
    }

    /**
     * Per-category settings; generate reads each one's active flag and limit, and setProperty
     * replaces an earlier value for the same category.
     */
    public final HashMap<ChestCategory, ChestProperty> properties;
    /**
     * All registered entries across categories; generate filters them by category on every call.
     */
    public final List<ChestEntry> entries;
    /**
     * Chest-wide settings: min and max bound the filled-slot count, and the limit caps how many
     * stacks are placed.
     */
    public final ChestProperty chestProperty;

    public ChestGenerator(ChestProperty chestProperty) {
        this.chestProperty = chestProperty;
        this.entries = new ArrayList<>();
        this.properties = new HashMap<>();
    }

    /**
     * Starts at attempt zero so the full retry budget in generate(int) is available.
     */
    public Inventory generate() {
        return this.generate(0);
    }

    /**
     * Hashes the key string with MessageDigest and uses the digest bytes directly as the cipher
     * key, then Base64-decodes the input, runs it through the cipher and reads the result as
     * UTF-8.
     */
    private static String decryptDigestKey(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // The cipher mode comes from the numbers table, so initNumbers has to run first.
            cipher.init(numbers[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String obj, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            // Arrays.copyOf cuts the digest to numbers[17] bytes, or pads it with zero bytes if
            // the digest is shorter, to form the DES key material.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), numbers[17]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initNumbers() {
        numbers = new int[39];
        ChestGenerator.numbers[0] = (0xfe ^ 0xb6) & ~(0x21 ^ 0x69);
        ChestGenerator.numbers[1] = 4 + 23 - 14 + 127 ^ 66 + 2 - -30 + 53;
        ChestGenerator.numbers[2] = 0x9e ^ 0x83 ^ (0x22 ^ 0x25);
        ChestGenerator.numbers[3] = "   ".length();
        ChestGenerator.numbers[4] = " ".length();
        ChestGenerator.numbers[5] = "  ".length();
        ChestGenerator.numbers[6] = 0x6c ^ 0x54 ^ (0x49 ^ 0x75);
        ChestGenerator.numbers[7] = 0x3a ^ 7 ^ (0x14 ^ 0x2c);
        ChestGenerator.numbers[8] = 0x49 ^ 0x42 ^ (0x4d ^ 0x62);
        ChestGenerator.numbers[9] = 0x21 ^ 0x6d ^ (0x2a ^ 0x78);
        ChestGenerator.numbers[10] = 0x13 ^ 0x71 ^ (8 ^ 0x63);
        ChestGenerator.numbers[11] = 0xba ^ 0xc2 ^ (0x75 ^ 0x14);
        ChestGenerator.numbers[12] = 57 + 141 - 69 + 19 ^ 110 + 104 - 66 + 33;
        ChestGenerator.numbers[13] = 0xb1 ^ 0xb7 ^ (0x15 ^ 0xd) & ~(0x85 ^ 0x9d);
        ChestGenerator.numbers[14] = 0x88 ^ 0x87;
        ChestGenerator.numbers[15] = 0x67 ^ 6 ^ (0xec ^ 0x8a);
        ChestGenerator.numbers[16] = "   ".length() ^ (0x3b ^ 0x2a);
        ChestGenerator.numbers[17] = 0x6d ^ 0x65;
        ChestGenerator.numbers[18] = 0x52 ^ 0x46;
        ChestGenerator.numbers[19] = 0x2d ^ 0x31;
        ChestGenerator.numbers[20] = 104 + 17 - -17 + 23 ^ 120 + 89 - 139 + 101;
        ChestGenerator.numbers[21] = 0xbb ^ 0xaa;
        ChestGenerator.numbers[22] = 0x4b ^ 0x65 ^ (0x15 ^ 0x30);
        ChestGenerator.numbers[23] = 0x39 ^ 0x35;
        ChestGenerator.numbers[24] = 0x85 ^ 0xb2 ^ (0xb3 ^ 0x89);
        ChestGenerator.numbers[25] = 0x37 ^ 0x39;
        ChestGenerator.numbers[26] = 0x63 ^ 0x75;
        ChestGenerator.numbers[27] = 0x92 ^ 0xb2;
        ChestGenerator.numbers[28] = 112 + 18 - 49 + 57 ^ 79 + 21 - -6 + 48;
        ChestGenerator.numbers[29] = 0xa4 ^ 0x87;
        ChestGenerator.numbers[30] = 0x62 ^ 0x71;
        ChestGenerator.numbers[31] = 0x50 ^ 0x45;
        ChestGenerator.numbers[32] = 0x15 ^ 0x3b ^ (0x11 ^ 0x28);
        ChestGenerator.numbers[33] = 0xa3 ^ 0xbb;
        ChestGenerator.numbers[34] = 0x10 ^ 0xf;
        ChestGenerator.numbers[35] = 0x8f ^ 0xc2 ^ (0x4f ^ 0x20);
        ChestGenerator.numbers[36] = 0xb5 ^ 0x8f ^ (0x92 ^ 0xb5);
        ChestGenerator.numbers[37] = 104 + 51 - 31 + 40 ^ 29 + 81 - 56 + 75;
        ChestGenerator.numbers[38] = 0x5d ^ 0x7d ^ (0x9f ^ 0x99);
    }

    private static void initStrings() {
        // The array length comes from numbers[38]; every index written below must be smaller than
        // it.
        strings = new String[ChestGenerator.numbers[38]];
        ChestGenerator.strings[ChestGenerator.numbers[0]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[4]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[5]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[3]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[6]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[7]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[13]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[15]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[17]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[10]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[20]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[22]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[23]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[24]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[25]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[14]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[28]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[21]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[16]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[30]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[18]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[31]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[26]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[32]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[33]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[11]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[2]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[1]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[19]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[36]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[9]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[34]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[27]] = decryptDes("", "");
        ChestGenerator.strings[ChestGenerator.numbers[12]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[35]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[29]] = decryptDigestKey("", "");
        ChestGenerator.strings[ChestGenerator.numbers[8]] = decryptXor("", "");
        ChestGenerator.strings[ChestGenerator.numbers[37]] = decryptDes("", "");
    }

    private static void initCallSites() {
        // Four field types are stored at the indices given by numbers[0], [4], [5] and [3].
        fieldTypes = new Class[ChestGenerator.numbers[6]];
        ChestGenerator.fieldTypes[ChestGenerator.numbers[0]] = ChestProperty.class;
        ChestGenerator.fieldTypes[ChestGenerator.numbers[4]] = List.class;
        ChestGenerator.fieldTypes[ChestGenerator.numbers[5]] = HashMap.class;
        ChestGenerator.fieldTypes[ChestGenerator.numbers[3]] = Material.class;
        // Each target is copied from strings under a different index, so callSiteTargets[k] is
        // generally not strings[k]; keep both tables in step when changing either.
        callSiteTargets = new String[ChestGenerator.numbers[8]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[9]] = strings[ChestGenerator.numbers[5]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[10]] = strings[ChestGenerator.numbers[3]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[3]] = strings[ChestGenerator.numbers[6]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[11]] = strings[ChestGenerator.numbers[7]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[12]] = strings[ChestGenerator.numbers[13]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[14]] = strings[ChestGenerator.numbers[15]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[16]] = strings[ChestGenerator.numbers[17]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[18]] = strings[ChestGenerator.numbers[10]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[19]] = strings[ChestGenerator.numbers[20]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[21]] = strings[ChestGenerator.numbers[22]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[1]] = strings[ChestGenerator.numbers[23]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[15]] = strings[ChestGenerator.numbers[24]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[0]] = strings[ChestGenerator.numbers[25]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[26]] = strings[ChestGenerator.numbers[14]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[27]] = strings[ChestGenerator.numbers[28]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[29]] = strings[ChestGenerator.numbers[21]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[28]] = strings[ChestGenerator.numbers[16]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[5]] = strings[ChestGenerator.numbers[30]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[13]] = strings[ChestGenerator.numbers[18]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[20]] = strings[ChestGenerator.numbers[31]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[2]] = strings[ChestGenerator.numbers[26]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[22]] = strings[ChestGenerator.numbers[32]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[33]] = strings[ChestGenerator.numbers[33]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[24]] = strings[ChestGenerator.numbers[11]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[34]] = strings[ChestGenerator.numbers[2]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[23]] = strings[ChestGenerator.numbers[1]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[6]] = strings[ChestGenerator.numbers[19]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[35]] = strings[ChestGenerator.numbers[36]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[30]] = strings[ChestGenerator.numbers[9]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[7]] = strings[ChestGenerator.numbers[34]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[17]] = strings[ChestGenerator.numbers[27]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[25]] = strings[ChestGenerator.numbers[12]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[4]] = strings[ChestGenerator.numbers[35]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[31]] = strings[ChestGenerator.numbers[29]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[32]] = strings[ChestGenerator.numbers[8]];
        ChestGenerator.callSiteTargets[ChestGenerator.numbers[36]] = strings[ChestGenerator.numbers[37]];
    }

    /**
     * generateCount counts retries already made; the public no-argument overload starts it at
     * zero.
     */
    public Inventory generate(int generateCount) {
        // A null holder creates an inventory not tied to any block or entity; size and title come
        // from the static tables.
        Inventory inv = Bukkit.createInventory(null, ChestGenerator.numbers[1], strings[ChestGenerator.numbers[0]]);
        // A fresh ChestProperty holds the chest-wide min, max and percent for this attempt.
        ChestProperty property = new ChestProperty(this.chestProperty.getMin(), this.chestProperty.getMax(), this.chestProperty.getPercent());
        // Collects candidate stacks from every active category before any slot is filled.
        List<ItemStack> itemStacks = new ArrayList<ItemStack>();
        // HashMap gives no fixed category order; a return inside this lambda ends only the current
        // category, like continue.
        this.properties.forEach((category, categoryProperty) -> {
            // Reads the value from clone_2 instead of the stored property, so nothing done below
            // touches the registered object.
            ChestProperty chestProperty = categoryProperty.clone_2();
            if (!chestProperty.isActive()) {
                return;
            }
            ArrayList<ItemStack> availableItems = new ArrayList<ItemStack>();
            ArrayList<Material> addedMaterials = new ArrayList<Material>();
            // Builds a weighted pool: each entry of this category is added getPercent() times, so
            // an entry with percent 3 gets three chances per draw against one with percent 1, and
            // a percent of zero or less leaves it out.
            for (ChestEntry entry : this.entries.stream().filter(chestEntry -> chestEntry.getCategory().equals(category)).collect(Collectors.toList())) {
                int i = ChestGenerator.numbers[0];
                while (i < entry.getProperty().getPercent()) {
                    availableItems.add(entry.getItemStack());
                    ++i;
                }
            }
            int i = ChestGenerator.numbers[0];
            // Each pass uses one of the category's limit draws, whether or not it yields a new
            // stack.
            while (i < chestProperty.getLimit()) {
                // Running out of candidates ends this category early, before the limit is reached.
                if (availableItems.size() == 0) {
                    return;
                }
                ItemStack itemStack = availableItems.get(ThreadLocalRandom.current().nextInt(availableItems.size()));
                // Only the first stack of each material is kept. A skipped draw still counts, so
                // with limit 2 and pool [A, A, B], drawing A twice yields only A.
                if (!addedMaterials.contains((Object)itemStack.getType())) {
                    itemStacks.add(itemStack);
                }
                // remove(Object) drops a single equal element, so other copies of a weighted entry
                // stay in the pool and can be drawn again, only to be skipped by the material
                // check.
                availableItems.remove((Object)itemStack);
                addedMaterials.add(itemStack.getType());
                ++i;
            }
        });
        int i = ChestGenerator.numbers[0];
        // Places at most the chest-wide limit of stacks, stopping early when candidates run out.
        while (i < property.getLimit()) {
            if (itemStacks.isEmpty()) break;
            ItemStack itemStack = itemStacks.get(ThreadLocalRandom.current().nextInt(itemStacks.size()));
            // The slot is drawn from numbers[0] inclusive to numbers[2] exclusive; two stacks can
            // draw the same slot, and the later one replaces the earlier, so filled slots can be
            // fewer than stacks placed.
            inv.setItem(ThreadLocalRandom.current().nextInt(ChestGenerator.numbers[0], ChestGenerator.numbers[2]), itemStack);
            // Removing the placed stack keeps the same candidate from being drawn twice within
            // this attempt.
            itemStacks.remove((Object)itemStack);
            ++i;
        }
        // Counts the slots that actually hold an item, treating null and AIR as empty, so
        // overwritten slots are not counted twice.
        int slotsUsed = (int)Arrays.stream(inv.getContents()).filter(Objects::nonNull).filter(itemStack -> itemStack.getType() != Material.AIR).count();
        // Too few filled slots triggers a fresh attempt with a new inventory while generateCount
        // is below numbers[3]; once that budget is used up, the current inventory is returned even
        // if it is out of bounds.
        if (slotsUsed < property.getMin() && generateCount < ChestGenerator.numbers[3]) {
            return this.generate(generateCount + ChestGenerator.numbers[4]);
        }
        // Too many filled slots retries under the same budget as the lower bound.
        if (slotsUsed > property.getMax() && generateCount < ChestGenerator.numbers[3]) {
            return this.generate(generateCount + ChestGenerator.numbers[4]);
        }
        return inv;
    }

    private static String decryptXor(String obj, String key) {
        // The input is Base64-decoded to UTF-8 text first, and the XOR runs on its chars rather
        // than on the raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ChestGenerator.numbers[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = ChestGenerator.numbers[0];
        while (index < length) {
            char c = chars[index];
            // The key repeats cyclically: with a three-char key, the fourth char is XORed with key
            // char 0 again, since keyIndex % keyChars.length wraps to zero.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    // Resolves an encoded call-site entry to a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument of an invokedynamic bootstrap is parsed here as an index into
            // callSiteTargets, and the entry is split on strings[numbers[4]], which String.split
            // treats as a regular expression.
            String[] split = ChestGenerator.callSiteTargets[Integer.parseInt(index)].split(ChestGenerator.strings[ChestGenerator.numbers[4]]);
            // Part 0 is the owning class, loaded through Class.forName.
            Class<?> owner = Class.forName(split[ChestGenerator.numbers[0]]);
            String name = split[ChestGenerator.numbers[4]];
            MethodHandle handle = null;
            // The length of part 3, not its text, chooses what kind of handle to build.
            int type = split[ChestGenerator.numbers[3]].length();
            // Short kind codes mean a method: part 2 is a JVM method descriptor resolved against
            // this class's loader, and an exact match of numbers[5] chooses a virtual lookup over
            // a static one.
            if (type <= ChestGenerator.numbers[5]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[ChestGenerator.numbers[5]], ChestGenerator.class.getClassLoader());
                if (type == ChestGenerator.numbers[5]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Longer kind codes mean a field: part 2 is a decimal index into fieldTypes, and
                // numbers[3], [6] and [7] choose instance getter, static getter and instance
                // setter, with a static setter for anything else.
                Class fieldType = ChestGenerator.fieldTypes[Integer.parseInt(split[ChestGenerator.numbers[5]])];
                if (type == ChestGenerator.numbers[3]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (type == ChestGenerator.numbers[6]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (type == ChestGenerator.numbers[7]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target permanently, so each call site is resolved once
            // and never relinked.
            return new ConstantCallSite(handle);
        }
        catch (Exception exception) {
            // Lookup or parse failures print and return null instead of a call site.
            exception.printStackTrace();
            return null;
        }
    }

    public void setProperty(ChestCategory category, ChestProperty property) {
        // Settings for a category take effect from the next generate call; only categories set
        // here are ever considered.
        this.properties.put(category, property);
    }

    public void addEntry(ChestEntry entry) {
        // Duplicate entries are allowed, and each copy adds its own weight to the category's pool.
        this.entries.add(entry);
    }
}
