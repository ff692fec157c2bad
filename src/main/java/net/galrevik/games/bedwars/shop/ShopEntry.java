/*
 * Represents one item that can be bought in the BedWars shop. It keeps the display data and price,
 * builds a per-player icon that is cached on the player's API object, and handles a purchase. A
 * purchase counts matching items in the player's inventory, removes the price times the number
 * bought, and adds freshly built copies of the entry's item. Almost every field read and library
 * call goes through a private static wrapper. On first use, each wrapper gets a CallSite from the
 * bootstrap method, keyed by an index into linkNames, and keeps it in its own Linkage cell. The
 * static initializer must fill ints, strings, linkNames and classes in that order, because each
 * table is built from the earlier ones.
 */
package net.galrevik.games.bedwars.shop;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Holds the public fields below, but the methods read them back through call sites rather than
 * directly. A change to a field's name or type therefore has to match the entry that links to it.
 */
public class ShopEntry {

    /**
     * This is the only field that is not final, and it is the only ShopCategory field. setCategory
     * writes through a call site of type (ShopEntry, ShopCategory)void, and a setter handle can
     * only be created for a non-final field.
     */
    public ShopCategory category;

    public final String name;
    /**
     * The constructor derives material from this stack through toXMaterial, so it must be usable
     * by that call site when the entry is created.
     */
    public final ItemStack buyItem;
    public final XMaterial buyMaterial;
    /**
     * Computed once in the constructor from buyMaterial through toBukkitMaterial, so later calls
     * do not repeat the conversion.
     */
    public final Material cachedBuyMaterial;
    /**
     * buy uses the price as a divisor and as a multiplier, so it must be positive for a purchase
     * to complete.
     */
    public final int prize;
    /**
     * The list is stored by reference, not copied. If the lore read in the constructor returns
     * this list, the caller's list gets one extra line, so it must accept add.
     */
    public final List<String> lore;
    /**
     * The constructor without a slot passes ints[2], which evaluates to -1.
     */
    public final int slot;
    /**
     * Derived from buyItem in the constructor, not passed in by the caller.
     */
    public final XMaterial material;
    /**
     * Computed in the constructor from the XMaterial that readShopXMaterial yields for the partly
     * built entry.
     */
    public final Material cachedMaterial;

    static {
        // initInts must run first because every other initializer sizes and indexes its array
        // through ints. initStrings must come before initLinkNames, which copies entries out of
        // strings.
        initInts();
        initStrings();
        initLinkNames();
        // classes is read only by bootstrap for field links, so it just needs to be filled before
        // the first wrapper call.
        initClasses();
    }

    /**
     * ints[2] is minus the length of a one-character string, so the delegated slot is -1.
     */
    public ShopEntry(String name, List<String> lore, int prize, XMaterial buyMaterial, ItemStack buyItem){
        this(name, lore, prize, buyMaterial, buyItem, ints[2]);
    }

    /**
     * Builds the price line inside out. appendText5 adds strings[0], appendInt adds the price,
     * appendText4 adds strings[1], appendText3 adds the enum name of buyMaterial, and toStringOf2
     * turns the result into a string. For a price of 4, the line is strings[0], then "4", then
     * strings[1], then the constant name. A linkage failure in any of these call sites, or in the
     * conversions below, makes the constructor throw.
     */
    public ShopEntry(String name, List<String> lore, int prize, XMaterial buyMaterial, ItemStack buyItem, int slot){
        this.name = name;
        this.buyItem = buyItem;
        this.buyMaterial = buyMaterial;
        this.lore = lore;
        this.prize = prize;
        // Resolved once here through cell 39, so getCachedBuyMaterial does not convert again.
        this.cachedBuyMaterial = toBukkitMaterial(buyMaterial);
        // Uses the stack just assigned to buyItem; a null stack reaches the call site unchanged.
        this.material = toXMaterial(buyItem);
        // Runs on the object under construction, so a final field that is not assigned yet, such
        // as slot, still holds its default value if the linked accessor reads it.
        this.cachedMaterial = toMaterial(this.readShopXMaterial(this));
        // Assigned last. Nothing in the steps above can see the caller's slot value.
        this.slot = slot;

        // Appends the price line to the lore
        this.listAdd(this.readLore(this), toStringOf2(appendText3(appendText4(appendInt(appendText5(new StringBuilder(), strings[ints[0]]), prize), strings[ints[1]]), nameOfEnum(buyMaterial))));
    }

    /**
     * Builds the cache key by appending strings[3] and then the string from readNameKey. It asks
     * the player's API object whether that key is present. On a hit it returns the stored stack;
     * on a miss it builds the icon, stores it under the key and returns what putApiItem returns.
     * Two entries that yield the same key string share one cached icon per player.
     */
    public ItemStack itemStack(BedWarsPlayer player){
        // The built item is cached per player under a key derived from the entry name
        String key = keyString(appendKey(appendKey2(new StringBuilder(), strings[ints[4]]), this.readNameKey(this)));
        // The API player is resolved anew through four separate call sites (66, 68, 70 and 77)
        // within this method, not kept in a local.
        if(hasApiItem(apiPlayerCache(player), key)){
            return getApiItem(apiPlayerCache2(player), key);
        }

        // Builds the icon from inside out. ItemBuilder starts from copyItem(readItemStack2), then
        // withApiPlayer2 adds the player, withName adds readName2, withLore2 adds readLore3, and
        // buildItem produces the stack. The result is then stored with putApiItem. Lore added to
        // the entry after the first build does not show up until the cache no longer holds the
        // key.
        return putApiItem(apiPlayerCache3(player), key, buildItem(withLore2(withName(withApiPlayer2(new ItemBuilder(copyItem(this.readItemStack2(this))), apiPlayerCache4(player)), this.readName2(this)), this.readLore3(this))));
    }

    /**
     * Base64-decodes the input as UTF-8 and XORs each character with the key character at the same
     * position modulo the key length. For example, with a two-character key the third character
     * uses key character 0. The counters i and i1 both start at 0 and step together, so the output
     * has as many characters as the decoded text.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = ints[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i1 = ints[0];
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }

    /**
     * Derives key bytes from a message digest of the UTF-8 key string. It initializes the cipher
     * with mode ints[3], which is 2 and equals Cipher.DECRYPT_MODE, then decrypts the
     * Base64-decoded input to UTF-8 text. Any exception is printed and null is returned, so the
     * receiving strings slot stays null.
     */
    private static String decryptDigest(String obj, String key){
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Works like decryptDigest, except that the digest is cut or zero-padded to ints[14], which is
     * 8 bytes, the key length DES requires. It returns null after printing any exception.
     */
    private static String decryptDes(String obj, String key){
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[14]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Indexed by the call-site name parsed as an integer in bootstrap. Each entry is split by
     * strings[4] into the owner class name, the member name, a descriptor or classes index, and a
     * kind part. All 42 slots from 0 to 41 are assigned by initLinkNames.
     */
    private static String[] linkNames;

    /**
     * strings[0] to strings[4] are used directly: the two price-line parts, the refusal message
     * suffix, the icon key prefix and the link separator. strings[5] to strings[46] are copied
     * into linkNames. A failed decrypt leaves null in its slot.
     */
    private static String[] strings;

    /**
     * Field types for field links. Part 2 of a field entry is parsed as an index into this array.
     */
    private static Class[] classes;

    /**
     * Every array size, array index and small constant in this class comes from this table.
     * Changing one value moves every lookup that uses it.
     */
    private static int[] ints;

    /**
     * ints[0] to ints[4] are built from string lengths and equal 0, 1, -1, 2 and 3. The rest are
     * literals. There are 49 slots, and each is assigned exactly once.
     */
    private static void initInts() {
        ints = new int[49];
        ints[0] = 0;
        ints[1] = " ".length();
        ints[2] = -" ".length();
        ints[3] = "  ".length();
        ints[4] = "   ".length();
        ints[5] = 4;
        ints[6] = 5;
        ints[7] = 42;
        ints[8] = 10;
        ints[9] = 11;
        ints[10] = 6;
        ints[11] = 24;
        ints[12] = 7;
        ints[13] = 18;
        ints[14] = 8;
        ints[15] = 22;
        ints[16] = 9;
        ints[17] = 21;
        ints[18] = 23;
        ints[19] = 12;
        ints[20] = 33;
        ints[21] = 13;
        ints[22] = 40;
        ints[23] = 14;
        ints[24] = 15;
        ints[25] = 16;
        ints[26] = 17;
        ints[27] = 32;
        ints[28] = 19;
        ints[29] = 20;
        ints[30] = 31;
        ints[31] = 25;
        ints[32] = 26;
        ints[33] = 41;
        ints[34] = 28;
        ints[35] = 27;
        ints[36] = 30;
        ints[37] = 29;
        ints[38] = 37;
        ints[39] = 34;
        ints[40] = 35;
        ints[41] = 36;
        ints[42] = 38;
        ints[43] = 39;
        ints[44] = 43;
        ints[45] = 44;
        ints[46] = 45;
        ints[47] = 46;
        ints[48] = 47;
    }

    /**
     * Returns early with a message if the first check fails. Otherwise it counts matching items,
     * works out how many purchases the player can pay for up to the requested count, removes their
     * cost, and adds one built stack per purchase. If the counted total is below the price,
     * nothing changes and no inventory update is sent.
     */
    public void buy(BedWarsPlayer bedWarsPlayer, InventoryClickEvent event) {
        // The check is given the Material from cell 6 and the price from cell 7. A false result
        // sends the player's name followed by strings[2] and ends the purchase.
        if (!hasItems(inventoryOf(playerOf(bedWarsPlayer)), this.readBuyMaterial(this), this.readPrizeForBuy(this))) {
            sendMessage(bedWarsPlayer, toStringOf(appendText(appendText2(new StringBuilder(), nameOf(bedWarsPlayer)), strings[ints[3]])));
            return;
        }
        // A normal click buys one item. A click that isBulkClick accepts requests as many as the
        // clicked stack's amount.
        int buyThings = ints[1];
        if (isBulkClick(event)) {
            buyThings = amountOf(clickedItem(event));
        }
        // Sums the stack amounts of every non-null slot of the contents array whose Material is
        // identical to the one from cell 15.
        int itemAmount = ints[0];
        ItemStack[] stacks = contentsOf(inventoryOfStacks(playerOfStacks(bedWarsPlayer)));
        int length = stacks.length;

        int i = ints[0];
        while (i < length) {
            ItemStack s = stacks[i];
            // Empty slots come back as null and are skipped. Materials are enum constants, so ==
            // comparison is enough.
            if (s != null && this.stackMaterial(s) == this.readCachedMaterialForStack(this)) {
                itemAmount += stackAmount(s);
            }
            i++;
        }
        // Worked example: the price is 4, the player holds 10 matching items and bulk-clicks a
        // stack of 16. canBuy is 10 / 4 = 2, which stays 2 after the cap of 16. The code removes 8
        // items and adds 2 stacks.
        if (itemAmount >= this.readPrizeForTotal(this)) {
            // Integer division drops the remainder, so leftover items below one price stay in the
            // inventory.
            int canBuy = itemAmount / this.readPrizeForDivide(this);
            if (canBuy > buyThings) {
                canBuy = buyThings;
            }
            // Cannot exceed itemAmount, because canBuy is at most itemAmount divided by the price.
            int amount = this.readPrizeForAmount(this) * canBuy;
            // Removal uses the XMaterial from cell 23, while counting used the Material from cell
            // 15. Both must refer to the same item for the count and the removal to agree.
            removeItems(inventoryOfRemoval(playerOfRemoval(bedWarsPlayer)), this.readBuyXMaterial(this), amount);
            int c = ints[0];
            // Adds each purchase as its own one-element array, so canBuy separate add calls are
            // made.
            while (c < canBuy) {
                PlayerInventory inventory = inventoryOfPurchase(playerOfPurchase(bedWarsPlayer));
                ItemStack[] stacks1 = new ItemStack[ints[1]];
                // The stack is rebuilt on every iteration from readItemStack with the API player
                // and a new empty lore list. Bought items therefore do not carry the shop lore,
                // including the price line.
                stacks1[ints[0]] = buildStack(withLore(withApiPlayer(new ItemBuilder(this.readItemStack(this)), apiPlayerOf(bedWarsPlayer)), new ArrayList<>()));
                // The HashMap that addItems returns is ignored.
                addItems(inventory, stacks1);
                c++;
            }
            // Sent once after all items have been added, and only on the branch where a purchase
            // happened.
            updateInventory(playerOfUpdate(bedWarsPlayer));
        }
    }

    /**
     * Returns whatever int the call site in cell 0 yields for this entry.
     */
    public int getPrize() {
        return readPrize(this);
    }

    // Resolves the linked member from its encoded entry; the length of the last part selects the kind of lookup
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType desc) throws IllegalAccessException, NoSuchMethodException {
        // Any failure below, including a bad index or a missing member, is caught at the end and
        // turns into a null result.
        try {
            // The call-site name must parse as an integer that indexes linkNames. strings[4] is
            // used as the separator for split.
            String[] split = linkNames[Integer.parseInt(name)].split(strings[ints[5]]);
            // Part 0 is loaded by name with Class.forName, using the loader of this class's caller
            // context.
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name1 = split[ints[1]];
            MethodHandle handle = null;
            // With ints[3] = 2, ints[4] = 3, ints[5] = 4 and ints[6] = 5, kind lengths 0 to 2 are
            // methods and lengths 3 and above are fields.
            int length$method = split[ints[4]].length();
            if (length$method <= ints[3]) {
                // For methods, part 2 is a JVM method descriptor resolved against this class's
                // loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], ShopEntry.class.getClassLoader());
                // A length of 2 selects a virtual method; lengths 0 and 1 select a static one.
                if (length$method == ints[3]) {
                    handle = caller.findVirtual(classIn, name1, methodDesc);
                } else {
                    handle = caller.findStatic(classIn, name1, methodDesc);
                }

            } else {
                // For fields, part 2 is a decimal index into classes, which gives the field type.
                Class typeLookup = classes[Integer.parseInt(split[ints[3]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // 6 or more a static setter.
                if (length$method == ints[4]) {
                    handle = caller.findGetter(classIn, name1, typeLookup);

                } else if (length$method == ints[5]) {
                    handle = caller.findStaticGetter(classIn, name1, typeLookup);

                } else if (length$method == ints[6]) {
                    handle = caller.findSetter(classIn, name1, typeLookup);

                } else {
                    handle = caller.findStaticSetter(classIn, name1, typeLookup);
                }
            }
            // The target of a ConstantCallSite cannot be changed, so each cell keeps its resolved
            // member for the life of the class.
            return new ConstantCallSite(handle);

        } catch (Exception ex) {
            // Returning null makes Linkage.site throw a ClassCastException wrapped in
            // BootstrapMethodError. The caller then stores that error in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies strings[5] to strings[46] into linkNames slots, with both indices given through ints.
     * Every slot from 0 to 41 is assigned exactly once, and the order of the lines does not
     * matter.
     */
    private static void initLinkNames() {
        linkNames = new String[ints[7]];
        linkNames[ints[8]] = strings[ints[6]];
        linkNames[ints[9]] = strings[ints[10]];
        linkNames[ints[11]] = strings[ints[12]];
        linkNames[ints[13]] = strings[ints[14]];
        linkNames[ints[15]] = strings[ints[16]];
        linkNames[ints[4]] = strings[ints[8]];
        linkNames[ints[17]] = strings[ints[9]];
        linkNames[ints[18]] = strings[ints[19]];
        linkNames[ints[20]] = strings[ints[21]];
        linkNames[ints[22]] = strings[ints[23]];
        linkNames[ints[12]] = strings[ints[24]];
        linkNames[ints[3]] = strings[ints[25]];
        linkNames[ints[6]] = strings[ints[26]];
        linkNames[ints[27]] = strings[ints[13]];
        linkNames[ints[28]] = strings[ints[28]];
        linkNames[ints[25]] = strings[ints[29]];
        linkNames[ints[30]] = strings[ints[17]];
        linkNames[ints[31]] = strings[ints[15]];
        linkNames[ints[24]] = strings[ints[18]];
        linkNames[ints[32]] = strings[ints[11]];
        linkNames[ints[33]] = strings[ints[31]];
        linkNames[ints[14]] = strings[ints[32]];
        linkNames[ints[34]] = strings[ints[35]];
        linkNames[ints[36]] = strings[ints[34]];
        linkNames[ints[21]] = strings[ints[37]];
        linkNames[ints[5]] = strings[ints[36]];
        linkNames[ints[0]] = strings[ints[30]];
        linkNames[ints[38]] = strings[ints[27]];
        linkNames[ints[10]] = strings[ints[20]];
        linkNames[ints[23]] = strings[ints[39]];
        linkNames[ints[35]] = strings[ints[40]];
        linkNames[ints[41]] = strings[ints[41]];
        linkNames[ints[29]] = strings[ints[38]];
        linkNames[ints[40]] = strings[ints[42]];
        linkNames[ints[42]] = strings[ints[43]];
        linkNames[ints[39]] = strings[ints[22]];
        linkNames[ints[16]] = strings[ints[33]];
        linkNames[ints[37]] = strings[ints[7]];
        linkNames[ints[1]] = strings[ints[44]];
        linkNames[ints[43]] = strings[ints[45]];
        linkNames[ints[19]] = strings[ints[46]];
        linkNames[ints[26]] = strings[ints[47]];
    }

    /**
     * Fills all seven slots, 0 to 6, with String, ItemStack, XMaterial, List, int, Material and
     * ShopCategory. Field link entries refer to these by index.
     */
    private static void initClasses() {
        classes = new Class[ints[12]];
        classes[ints[1]] = ItemStack.class;
        classes[ints[3]] = XMaterial.class;
        classes[ints[5]] = int.class;
        classes[ints[6]] = Material.class;
        classes[ints[0]] = String.class;
        classes[ints[4]] = List.class;
        classes[ints[10]] = ShopCategory.class;
    }

    /**
     * Each of the 47 slots gets the result of one of the three decoders. The cipher-based ones can
     * leave null in a slot, which shows up later as a failure in whatever uses that slot.
     */
    private static void initStrings(){
        strings = new String[ints[48]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDigest("", "");
        strings[ints[3]] = decryptDigest("", "");
        strings[ints[4]] = decryptDigest("", "");
        strings[ints[5]] = decryptDes("", "");

        strings[ints[6]] = decryptDes("", "");
        strings[ints[10]] = decryptDigest("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[16]] = decryptDigest("", "");

        strings[ints[8]] = decodeXor("", "");
        strings[ints[9]] = decryptDigest("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[21]] = decryptDigest("", "");
        strings[ints[23]] = decryptDes("", "");

        strings[ints[24]] = decryptDes("", "");
        strings[ints[25]] = decryptDes("", "");
        strings[ints[26]] = decryptDes("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[28]] = decryptDigest("", "");

        strings[ints[29]] = decryptDigest("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[18]] = decryptDigest("", "");
        strings[ints[11]] = decodeXor("", "");

        strings[ints[31]] = decryptDes("", "");
        strings[ints[32]] = decryptDes("", "");
        strings[ints[35]] = decryptDigest("", "");
        strings[ints[34]] = decryptDigest("", "");
        strings[ints[37]] = decodeXor("", "");

        strings[ints[36]] = decryptDigest("", "");

        strings[ints[30]] = decryptDigest("", "");
        strings[ints[27]] = decryptDigest("", "");
        strings[ints[20]] = decodeXor("", "");
        strings[ints[39]] = decryptDigest("", "");
        strings[ints[40]] = decryptDes("", "");

        strings[ints[41]] = decryptDes("", "");
        strings[ints[38]] = decodeXor("", "");
        strings[ints[42]] = decryptDes("", "");
        strings[ints[43]] = decryptDigest("", "");
        strings[ints[22]] = decryptDes("", "");

        strings[ints[33]] = decryptDes("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[44]] = decryptDes("", "");
        strings[ints[45]] = decryptDigest("", "");

        strings[ints[46]] = decryptDes("", "");
        strings[ints[47]] = decryptDigest("", "");
    }

    /**
     * All wrappers follow this pattern. On the first call, cell 0 is empty, so a CallSite is built
     * through the bootstrap handle and stored with keep. A LinkageError is stored instead, and get
     * rethrows it on every later call. Later calls skip resolution. invokeExact requires the cast
     * and argument types to match the MethodType exactly, here (ShopEntry)int. Anything the target
     * throws is passed on unchanged.
     */
    private static int readPrize(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site checks that the resolved target has exactly the requested type and
                // wraps other failures in BootstrapMethodError, which this catch stores.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Cell 1 holds a MethodHandle, not a CallSite. It is a static method of ShopEntry found by the
     * given name with the bootstrap type (Lookup, String, MethodType)CallSite. Every wrapper asks
     * for it only when its own cell is still empty.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ShopEntry.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective lookup failures are turned into the matching LinkageError subtype so
                // that they can be stored and rethrown like the others.
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linkage.get();
    }

    /**
     * This is the standard bootstrap shape, matching the three arguments Linkage.site passes:
     * lookup, name and type.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by the int reads in cells 0, 7, 17, 18, 19 and 51.
     */
    private static MethodType typeShopEntryToInt() {
        Class<?>[] parameters = new Class[]{ShopEntry.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Backs getCachedBuyMaterial through cell 2 and yields a Material for the entry.
     */
    private static Material readCachedBuyMaterial(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }

        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the Material reads in cells 2, 6, 15 and 56.
     */
    private static MethodType typeShopEntryToMaterial() {
        Class<?>[] parameters = new Class[]{ShopEntry.class};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Used only by buy. A false result stops the purchase with a message. The arguments must have
     * exactly the static types PlayerInventory, Material and int for invokeExact.
     */
    private static boolean hasItems(PlayerInventory inventory, Material material, int amount) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInventoryMaterialIntToBoolean()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }

        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(inventory, material, amount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Integer.TYPE and Boolean.TYPE are the primitive int and boolean classes, not their wrapper
     * types.
     */
    private static MethodType typeInventoryMaterialIntToBoolean() {
        Class<?>[] parameters = new Class[]{PlayerInventory.class, Material.class, Integer.TYPE};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Used in buy's first check to get the inventory from the Player resolved through cell 5.
     */
    private static PlayerInventory inventoryOf(Player player) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToInventory()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }

        try {
            return (PlayerInventory)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the four inventory lookups in cells 4, 12, 21 and 24.
     */
    private static MethodType typePlayerToInventory() {
        Class<?>[] parameters = new Class[]{Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    /**
     * One of five separate BedWarsPlayer-to-Player sites (5, 13, 22, 25 and 33). Each is resolved
     * and cached on its own.
     */
    private static Player playerOf(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }

        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * The return type must stay Player exactly, since the casts in the five player wrappers rely
     * on it.
     */
    private static MethodType typeBedWarsPlayerToPlayer() {
        Class<?>[] parameters = new Class[]{BedWarsPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Despite its name, this returns a Material, typed (ShopEntry)Material. It is the material
     * handed to hasItems in buy.
     */
    private static Material readBuyMaterial(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }

        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Supplies the amount given to hasItems in buy's first check.
     */
    private static int readPrizeForBuy(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Decides whether buy uses the clicked stack's amount as the requested count.
     */
    private static boolean isBulkClick(InventoryClickEvent event) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeClickToBoolean()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }

        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * The event parameter must be InventoryClickEvent exactly; a subclass as the static argument
     * type would not match invokeExact.
     */
    private static MethodType typeClickToBoolean() {
        Class<?>[] parameters = new Class[]{InventoryClickEvent.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Yields the requested purchase count on a bulk click. It is called only after isBulkClick
     * returns true.
     */
    private static int amountOf(ItemStack item) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemStackToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by amountOf (cell 9) and stackAmount (cell 16).
     */
    private static MethodType typeItemStackToInt() {
        Class<?>[] parameters = new Class[]{ItemStack.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Supplies the stack whose amount sets the requested count on a bulk click.
     */
    private static ItemStack clickedItem(InventoryClickEvent event) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeClickToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (InventoryClickEvent)ItemStack for cell 10.
     */
    private static MethodType typeClickToItemStack() {
        Class<?>[] parameters = new Class[]{InventoryClickEvent.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * buy walks the returned array and skips null slots.
     */
    private static ItemStack[] contentsOf(PlayerInventory inventory) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInventoryToItemStacks()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }

        try {
            return (ItemStack[])((CallSite)linkage.get()).getTarget().invokeExact(inventory);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Uses the array class ItemStack[] so the returned array can be cast without a check.
     */
    private static MethodType typeInventoryToItemStacks() {
        Class<?>[] parameters = new Class[]{PlayerInventory.class};
        return MethodType.methodType(ItemStack[].class, parameters);
    }

    /**
     * Inventory lookup used only for counting items in buy.
     */
    private static PlayerInventory inventoryOfStacks(Player player) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToInventory()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }

        try {
            return (PlayerInventory)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Player lookup used only for counting items in buy.
     */
    private static Player playerOfStacks(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }

        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Called on each non-null stack during counting. The result is compared by identity with cell
     * 15's Material.
     */
    private static Material stackMaterial(ItemStack item) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemStackToMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }

        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (ItemStack)Material for cell 14.
     */
    private static MethodType typeItemStackToMaterial() {
        Class<?>[] parameters = new Class[]{ItemStack.class};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Supplies the Material that counted stacks must match exactly.
     */
    private static Material readCachedMaterialForStack(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }

        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Summed over every matching stack into buy's running total.
     */
    private static int stackAmount(ItemStack item) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemStackToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * buy compares the total against this value before any removal.
     */
    private static int readPrizeForTotal(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * This value is the divisor for canBuy, so a zero here makes the division throw.
     */
    private static int readPrizeForDivide(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Multiplied by canBuy to give the number of items removed.
     */
    private static int readPrizeForAmount(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * The parameter type is Inventory, not PlayerInventory. buy passes a PlayerInventory, which
     * widens to the declared type that invokeExact sees.
     */
    private static void removeItems(Inventory inventory, XMaterial material, int amount) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInventoryXMaterialIntToVoid()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, material, amount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Void.TYPE makes the call type return void, matching the cast-free invokeExact call above it.
     */
    private static MethodType typeInventoryXMaterialIntToVoid() {
        Class<?>[] parameters = new Class[]{Inventory.class, XMaterial.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Inventory lookup used only for the removal step.
     */
    private static PlayerInventory inventoryOfRemoval(Player player) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToInventory()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }

        try {
            return (PlayerInventory)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Player lookup used only for the removal step.
     */
    private static Player playerOfRemoval(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }

        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Supplies the XMaterial used for removal, as opposed to the Material used for counting.
     */
    private static XMaterial readBuyXMaterial(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToXMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }

        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the XMaterial reads in cells 23, 42, 52 and 53.
     */
    private static MethodType typeShopEntryToXMaterial() {
        Class<?>[] parameters = new Class[]{ShopEntry.class};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Resolved again on every loop iteration in buy. Only the first call links; the rest reuse
     * cell 24.
     */
    private static PlayerInventory inventoryOfPurchase(Player player) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToInventory()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }

        try {
            return (PlayerInventory)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Player lookup used for adding bought items.
     */
    private static Player playerOfPurchase(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }

        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Returns whatever int cell 51 yields for this entry.
     */
    public int getSlot() {
        return readSlot(this);
    }

    /**
     * Backed by cell 52, typed (ShopEntry)XMaterial.
     */
    public XMaterial getBuyMaterial() {
        return readBuyMaterialX(this);
    }

    /**
     * Backed by cell 53, a separate site from the constructor's cell 42.
     */
    public XMaterial getMaterial() {
        return readMaterialX(this);
    }

    public Material getCachedBuyMaterial() {
        return readCachedBuyMaterial(this);
    }

    /**
     * Backed by cell 54. It returns the List the call site yields without wrapping it.
     */
    public List<String> getLore() {
        return readLore2(this);
    }

    /**
     * Backed by cell 55. getShop uses a separate read through cell 58.
     */
    public ShopCategory getCategory() {
        return readCategory(this);
    }

    public Material getCachedMaterial() {
        return readCachedMaterial(this);
    }

    /**
     * Reads the category through cell 58 and passes it to shopOf.
     */
    public Shop getShop() {
        return shopOf(readCategory2(this));
    }

    /**
     * Writes through cell 59, typed (ShopEntry, ShopCategory)void.
     */
    public void setCategory(ShopCategory category) {
        writeCategory(this, category);
    }

    /**
     * Backed by cell 60, typed (ShopEntry)String.
     */
    public String getName() {
        return readName(this);
    }

    /**
     * Backed by cell 80, which is separate from the item reads used by buy and itemStack.
     */
    public ItemStack getBuyItem() {
        return readItemStack3(this);
    }

    /**
     * Finishes the builder for each bought item in buy.
     */
    private static ItemStack buildStack(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemBuilderToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by buildStack (cell 26) and buildItem (cell 71).
     */
    private static MethodType typeItemBuilderToItemStack() {
        Class<?>[] parameters = new Class[]{ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * buy passes a fresh empty ArrayList. The parameter is the raw List type because the call type
     * uses List.class.
     */
    private static ItemBuilder withLore(ItemBuilder builder, List lore) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemBuilderListToItemBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, lore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by withLore (cell 27) and withLore2 (cell 72).
     */
    private static MethodType typeItemBuilderListToItemBuilder() {
        Class<?>[] parameters = new Class[]{ItemBuilder.class, List.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * The static parameter type IAPIPlayer must stay as it is. buy passes a BukkitAPIPlayer, which
     * widens to it.
     */
    private static ItemBuilder withApiPlayer(ItemBuilder builder, IAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemBuilderApiPlayerToItemBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by withApiPlayer (cell 28) and withApiPlayer2 (cell 74).
     */
    private static MethodType typeItemBuilderApiPlayerToItemBuilder() {
        Class<?>[] parameters = new Class[]{ItemBuilder.class, IAPIPlayer.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Supplies the starting stack for each bought item. Unlike itemStack, buy does not pass it
     * through copyItem.
     */
    private static ItemStack readItemStack(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the ItemStack reads in cells 29, 76 and 80.
     */
    private static MethodType typeShopEntryToItemStack() {
        Class<?>[] parameters = new Class[]{ShopEntry.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * The API player attached to bought items.
     */
    private static BukkitAPIPlayer apiPlayerOf(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToApiPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the five API player lookups in cells 30, 66, 68, 70 and 77.
     */
    private static MethodType typeBedWarsPlayerToApiPlayer() {
        Class<?>[] parameters = new Class[]{BedWarsPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * buy calls this once per purchase with a one-element array and ignores the result.
     */
    private static HashMap addItems(PlayerInventory inventory, ItemStack[] items) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeInventoryItemStacksToHashMap()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        }

        try {
            return (HashMap)((CallSite)linkage.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * The return type must be HashMap exactly, not Map, to match the cast above.
     */
    private static MethodType typeInventoryItemStacksToHashMap() {
        Class<?>[] parameters = new Class[]{PlayerInventory.class, ItemStack[].class};
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Called once at the end of a successful purchase.
     */
    private static void updateInventory(Player player) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePlayerToVoid()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    private static MethodType typePlayerToVoid() {
        Class<?>[] parameters = new Class[]{Player.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Player lookup used only for the final inventory update.
     */
    private static Player playerOfUpdate(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        }

        try {
            return (Player)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Sends the refusal text built in buy when its first check fails.
     */
    private static void sendMessage(BedWarsPlayer player, String message) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerStringToVoid()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (BedWarsPlayer, String)void for cell 34.
     */
    private static MethodType typeBedWarsPlayerStringToVoid() {
        Class<?>[] parameters = new Class[]{BedWarsPlayer.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Turns the refusal message builder into a string.
     */
    private static String toStringOf(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by toStringOf, toStringOf2 and keyString.
     */
    private static MethodType typeStringBuilderToString() {
        Class<?>[] parameters = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Appends strings[2] after the player name in the refusal message.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderStringToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the six String append sites: cells 36, 37, 46, 47, 49, 62 and 63.
     */
    private static MethodType typeStringBuilderStringToStringBuilder() {
        Class<?>[] parameters = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Appends the player name to the empty builder, so the name comes first in the message.
     */
    private static StringBuilder appendText2(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderStringToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Supplies the name that starts the refusal message.
     */
    private static String nameOf(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (BedWarsPlayer)String for cell 38.
     */
    private static MethodType typeBedWarsPlayerToString() {
        Class<?>[] parameters = new Class[]{BedWarsPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Converts the buy XMaterial in the constructor to set cachedBuyMaterial.
     */
    private static Material toBukkitMaterial(XMaterial material) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeXMaterialToMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        }

        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by toBukkitMaterial (cell 39) and toMaterial (cell 41).
     */
    private static MethodType typeXMaterialToMaterial() {
        Class<?>[] parameters = new Class[]{XMaterial.class};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Derives the material field from the buy item in the constructor.
     */
    private static XMaterial toXMaterial(ItemStack item) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemStackToXMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        }

        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (ItemStack)XMaterial for cell 40.
     */
    private static MethodType typeItemStackToXMaterial() {
        Class<?>[] parameters = new Class[]{ItemStack.class};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Converts the XMaterial read through cell 42 to set cachedMaterial.
     */
    private static Material toMaterial(XMaterial material) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeXMaterialToMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        }

        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Called from the constructor on the entry under construction, as the input for
     * cachedMaterial.
     */
    private static XMaterial readShopXMaterial(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToXMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        }

        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Adds the finished price line in the constructor. Its boolean result is ignored.
     */
    private static boolean listAdd(List list, Object element) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeListObjectToBoolean()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        }

        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(list, element);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * The element parameter is Object, so a String argument widens to it for invokeExact.
     */
    private static MethodType typeListObjectToBoolean() {
        Class<?>[] parameters = new Class[]{List.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Supplies the list that receives the price line during construction.
     */
    private static List readLore(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToList()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        }

        try {
            return (List)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the List reads in cells 44, 54 and 79.
     */
    private static MethodType typeShopEntryToList() {
        Class<?>[] parameters = new Class[]{ShopEntry.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * The last step of the price line, turning the builder into the added string.
     */
    private static String toStringOf2(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Appends the buy material's enum name as the final part of the price line.
     */
    private static StringBuilder appendText3(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderStringToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(46, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Appends strings[1] after the price.
     */
    private static StringBuilder appendText4(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderStringToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Appends the price as decimal digits after strings[0].
     */
    private static StringBuilder appendInt(StringBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderIntToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * The value parameter is the primitive int, matching Integer.TYPE in the call type.
     */
    private static MethodType typeStringBuilderIntToStringBuilder() {
        Class<?>[] parameters = new Class[]{StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Appends strings[0] to the empty builder, so it starts the price line.
     */
    private static StringBuilder appendText5(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderStringToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(49, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * XMaterial constants are passed as Enum, the static type the call type expects.
     */
    private static String nameOfEnum(Enum value) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEnumToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(50, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (Enum)String for cell 50.
     */
    private static MethodType typeEnumToString() {
        Class<?>[] parameters = new Class[]{Enum.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Backs getSlot through cell 51.
     */
    private static int readSlot(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToInt()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(51, null, error);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Backs getBuyMaterial through cell 52.
     */
    private static XMaterial readBuyMaterialX(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToXMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(52, null, error);
            }
        }

        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Backs getMaterial through cell 53.
     */
    private static XMaterial readMaterialX(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToXMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(53, null, error);
            }
        }

        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Backs getLore through cell 54.
     */
    private static List readLore2(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToList()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(54, null, error);
            }
        }

        try {
            return (List)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Backs getCategory through cell 55. A category that was never set reads as whatever the
     * target yields, and may be null.
     */
    private static ShopCategory readCategory(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToShopCategory()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(55, null, error);
            }
        }

        try {
            return (ShopCategory)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by readCategory (cell 55) and readCategory2 (cell 58).
     */
    private static MethodType typeShopEntryToShopCategory() {
        Class<?>[] parameters = new Class[]{ShopEntry.class};
        return MethodType.methodType(ShopCategory.class, parameters);
    }

    /**
     * Backs getCachedMaterial through cell 56.
     */
    private static Material readCachedMaterial(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToMaterial()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(56, null, error);
            }
        }

        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Maps a category to its Shop for getShop.
     */
    private static Shop shopOf(ShopCategory category) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopCategoryToShop()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(57, null, error);
            }
        }

        try {
            return (Shop)((CallSite)linkage.get()).getTarget().invokeExact(category);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (ShopCategory)Shop for cell 57.
     */
    private static MethodType typeShopCategoryToShop() {
        Class<?>[] parameters = new Class[]{ShopCategory.class};
        return MethodType.methodType(Shop.class, parameters);
    }

    /**
     * Category read used only by getShop.
     */
    private static ShopCategory readCategory2(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToShopCategory()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(58, null, error);
            }
        }

        try {
            return (ShopCategory)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Backs setCategory. The call returns void, so there is no cast.
     */
    private static void writeCategory(ShopEntry entry, ShopCategory category) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryCategoryToVoid()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(59, null, error);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(entry, category);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (ShopEntry, ShopCategory)void for cell 59.
     */
    private static MethodType typeShopEntryCategoryToVoid() {
        Class<?>[] parameters = new Class[]{ShopEntry.class, ShopCategory.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Backs getName through cell 60.
     */
    private static String readName(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(60, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Shared by the String reads in cells 60, 64 and 78.
     */
    private static MethodType typeShopEntryToString() {
        Class<?>[] parameters = new Class[]{ShopEntry.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Produces the per-player cache key used by itemStack.
     */
    private static String keyString(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(61, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Appends the string from readNameKey after the prefix.
     */
    private static StringBuilder appendKey(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderStringToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(62, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Appends strings[3] to the empty builder, so the key begins with that prefix.
     */
    private static StringBuilder appendKey2(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringBuilderStringToStringBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(63, null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Supplies the part of the cache key that follows the prefix.
     */
    private static String readNameKey(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(64, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * A true result sends itemStack down the cached path.
     */
    private static boolean hasApiItem(BukkitAPIPlayer apiPlayer, String key) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApiPlayerStringToBoolean()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(65, null, error);
            }
        }

        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (BukkitAPIPlayer, String)boolean for cell 65.
     */
    private static MethodType typeApiPlayerStringToBoolean() {
        Class<?>[] parameters = new Class[]{BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * API player used for the cache presence check.
     */
    private static BukkitAPIPlayer apiPlayerCache(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToApiPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(66, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Returns the cached icon on a hit.
     */
    private static ItemStack getApiItem(BukkitAPIPlayer apiPlayer, String key) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApiPlayerStringToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(67, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (BukkitAPIPlayer, String)ItemStack for cell 67.
     */
    private static MethodType typeApiPlayerStringToItemStack() {
        Class<?>[] parameters = new Class[]{BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * API player used to fetch the cached icon.
     */
    private static BukkitAPIPlayer apiPlayerCache2(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToApiPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(68, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Stores the newly built icon. itemStack returns this call's result, not the stack it passed
     * in.
     */
    private static ItemStack putApiItem(BukkitAPIPlayer apiPlayer, String key, ItemStack item) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApiPlayerStringItemStackToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(69, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer, key, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (BukkitAPIPlayer, String, ItemStack)ItemStack for cell 69.
     */
    private static MethodType typeApiPlayerStringItemStackToItemStack() {
        Class<?>[] parameters = new Class[]{BukkitAPIPlayer.class, String.class, ItemStack.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * API player used to store the new icon.
     */
    private static BukkitAPIPlayer apiPlayerCache3(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToApiPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(70, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Finishes the icon builder in itemStack.
     */
    private static ItemStack buildItem(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemBuilderToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(71, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Applies the lore from readLore3 to the icon.
     */
    private static ItemBuilder withLore2(ItemBuilder builder, List lore) {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemBuilderListToItemBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(72, null, error);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, lore);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Applies the name from readName2 to the icon.
     */
    private static ItemBuilder withName(ItemBuilder builder, String name) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemBuilderStringToItemBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(73, null, error);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (ItemBuilder, String)ItemBuilder for cell 73.
     */
    private static MethodType typeItemBuilderStringToItemBuilder() {
        Class<?>[] parameters = new Class[]{ItemBuilder.class, String.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Attaches the API player from cell 77 to the icon builder.
     */
    private static ItemBuilder withApiPlayer2(ItemBuilder builder, IAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemBuilderApiPlayerToItemBuilder()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(74, null, error);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Processes the stack read through cell 76 before it is given to the ItemBuilder in itemStack.
     */
    private static ItemStack copyItem(ItemStack item) {
        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeItemStackToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(75, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Typed (ItemStack)ItemStack for cell 75.
     */
    private static MethodType typeItemStackToItemStack() {
        Class<?>[] parameters = new Class[]{ItemStack.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Supplies the base stack for the icon.
     */
    private static ItemStack readItemStack2(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(76, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * API player attached to the icon builder.
     */
    private static BukkitAPIPlayer apiPlayerCache4(BedWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBedWarsPlayerToApiPlayer()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(77, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Supplies the icon's display name.
     */
    private static String readName2(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToString()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(78, null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Supplies the icon's lore, read when the icon is first built for a player.
     */
    private static List readLore3(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToList()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(79, null, error);
            }
        }

        try {
            return (List)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    /**
     * Backs getBuyItem through cell 80.
     */
    private static ItemStack readItemStack3(ShopEntry entry) {
        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeShopEntryToItemStack()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(80, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    // Each cell keeps the first resolved value or linkage failure of one call site
    private static final class Linkage {
        /**
         * The resolved CallSite, or for cell 1 the bootstrap MethodHandle. It is null when error
         * is set.
         */
        final Object value;
        /**
         * Set instead of value when linking failed. get throws it on every later use.
         */
        final LinkageError error;
        /**
         * One slot for each index from 0 to 80: cell 1 for the bootstrap handle and one for each
         * wrapper. A new wrapper needs a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(81);

        /**
         * Exactly one of the two arguments is expected to be non-null.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell. If two threads link at once, both return
         * whichever Linkage was stored first, so every caller sees the same result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is thrown again each time rather than retried, so one failed link
         * disables that wrapper for the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap handle with the lookup, name and type. A result that is not a
         * CallSite raises ClassCastException, and a target whose type differs from arguments[2]
         * raises WrongMethodTypeException. Errors pass through, and anything else is wrapped in
         * BootstrapMethodError so that callers only need to catch LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return site;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly if it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, or to IncompatibleClassChangeError by default. The new error's cause is
         * the original cause, or the exception itself if there is none.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            } else {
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

                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        /**
         * Throws any Throwable, checked ones included, without wrapping, because the unchecked
         * cast to T is erased. The declared RuntimeException return never happens; callers write
         * throw pass(...) so the compiler treats the branch as ending.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
