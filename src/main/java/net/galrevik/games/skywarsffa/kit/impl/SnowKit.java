/*
 * Defines a kit whose constructor, menu builder and kill handler reach every outside member
 * through cached method-handle call sites instead of direct calls. The static initializer computes
 * the ints table first, then decodes the strings table from it, then copies strings 12 to 41 into
 * the thirty bootstrapSpecs entries and fills the two-entry classes table. That order is required
 * because each step indexes the one before it. Each private wrapper owns one cell of
 * Linkage.cells, links its call site through bootstrap on first use, and afterwards calls the
 * cached target with invokeExact. getDefault fills slots 0 to 8 of an inventory, and onKill hands
 * a title, an inventory and a callback to openInventory.
 */
package net.galrevik.games.skywarsffa.kit.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.inventory.BukkitInventoryProvider;
import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.kit.Kit;
import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class SnowKit extends Kit {

    /**
     * Holds 42 decoded strings filled by initStrings. Entries 0 to 11 are read directly by the
     * constructor, getDefault, onKill and bootstrap, where entry 11 is the spec separator. Entries
     * 12 to 41 only feed bootstrapSpecs. A failed decrypt leaves null in its slot.
     */
    private static String[] strings;
    /**
     * Thirty link specs. bootstrap splits each one on strings[11] into a class name, a member
     * name, a descriptor or classes index, and a selector part. It chooses the spec by the integer
     * it parses from the call-site name.
     */
    private static String[] bootstrapSpecs;
    /**
     * Member types for field-handle specs: index 0 is XMaterial and index 1 is Enchantment, picked
     * by parsing spec part 2.
     */
    private static Class[] classes;

    /**
     * Index table behind nearly every constant in this class. Most entries equal their own index,
     * but some are permuted, such as ints[1] = 9, ints[5] = 10, ints[10] = 11 and ints[11] = 8.
     * Read each value from initInts rather than assuming ints[n] == n.
     */
    private static int[] ints;

    static {

        // initInts must run first because both later steps index ints. initStrings must come
        // before initBootstrapSpecs, which copies decoded entries out of strings. Swapping either
        // pair would dereference a null array during class initialization.
        initInts();
        initStrings();
        initBootstrapSpecs();
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decodeXor(String enc, String key){
        // The Base64 bytes are decoded as UTF-8 before XOR-ing, so the key works per char, not per
        // byte, and the result length equals the decoded char count.
        String s = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder res = new StringBuilder();

        char[] keyChars = key.toCharArray();
        int klen = keyChars.length;
        // The index starts at ints[0], which is 0, so the first char uses key char 0. With a
        // 3-char key, char 4 uses key char 4 % 3 = 1. The key needs at least one char, or the
        // modulo throws ArithmeticException for any non-empty input.
        int i = ints[0];
        for(char c : s.toCharArray()){
            res.append((char) (c ^ keyChars[i % klen]));
            i++;
        }
        return res.toString();
    }

    /**
     * Decrypts Base64 ciphertext with DES. The key string is hashed, and the digest is cut to
     * ints[11] = 8 bytes, the DES key length. The cipher is initialised with ints[3] = 2, the
     * value of Cipher.DECRYPT_MODE. Any failure, including a bad digest name, wrong padding or
     * malformed Base64, prints the trace and returns null, and initStrings stores that null.
     */
    private static String decryptDes(String in, String _key) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(_key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], key);
            // Base64 decoding happens inside the try, so malformed input also ends in the null
            // return instead of escaping as an exception.
            byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8)));
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same decrypt path as decryptDes but uses the whole digest as key material with
     * no truncation. The key length therefore equals the digest length and must suit the chosen
     * cipher. Like decryptDes, it prints and returns null on any failure.
     */
    private static String decryptCipher(String in, String _key) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(_key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the same decrypt mode decryptDes uses.
            cipher.init(ints[3], key);
            byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8)));
            return new String(plainText, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Allocates ints[42] = 42 slots. The ints values used as indices here form a permutation of 0
     * to 41, so every slot is written exactly once and statement order does not matter, as long as
     * ints is already set. Each entry comes from one of the three decoders.
     */
    private static void initStrings(){
        strings = new java.lang.String[ints[42]];

        // The entries written in this first group land in strings[0] to strings[11]. strings[0]
        // goes to the superclass constructor, strings[1] to createInventory, and strings[2] to
        // strings[9] to the eight label steps in getDefault. strings[10] starts onKill's title,
        // and strings[11] is bootstrap's separator.
        strings[ints[0]] = decryptDes("", "");
        strings[ints[2]] = decryptCipher("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[6]] = decryptCipher("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        // From here on, entries land in strings[12] to strings[41], which are read only by
        // initBootstrapSpecs.
        strings[ints[14]] = decryptDes("",
            "");
        strings[ints[16]] = decodeXor("",
            "");
        strings[ints[17]] = decryptDes("",
            "");
        strings[ints[18]] = decryptDes("",
            "");
        strings[ints[12]] = decodeXor("",
            "");
        strings[ints[21]] = decryptCipher("",
            "");
        strings[ints[19]] = decryptCipher("",
            "");
        strings[ints[15]] = decodeXor("",
            "");
        strings[ints[22]] = decodeXor("",
            "");
        strings[ints[23]] = decryptCipher("",
            "");
        strings[ints[24]] = decryptCipher("",
            "");
        strings[ints[25]] = decryptCipher("",
            "");
        strings[ints[27]] = decryptDes("",
            "");
        strings[ints[28]] = decodeXor("",
            "");
        strings[ints[29]] = decryptCipher("",
            "");
        strings[ints[30]] = decodeXor("",
            "");
        strings[ints[26]] = decodeXor("", "");
        strings[ints[20]] = decryptCipher("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[31]] = decryptDes("", "");
        strings[ints[32]] = decryptDes("",
            "");
        strings[ints[33]] = decryptDes("",
            "");
        strings[ints[34]] = decodeXor("", "");
        strings[ints[35]] = decodeXor("", "");
        strings[ints[36]] = decryptCipher("", "");
        strings[ints[37]] = decodeXor("", "");
        strings[ints[38]] = decryptCipher("", "");
        strings[ints[39]] = decryptCipher("", "");
        strings[ints[40]] = decryptCipher("", "");
        strings[ints[41]] = decryptCipher("", "");
    }

    /**
     * Sizes bootstrapSpecs with ints[13] = 30 and copies strings[12] to strings[41] into it under
     * shuffled indices. For example, bootstrapSpecs[ints[12] = 16] gets strings[ints[14] = 12].
     * Every index 0 to 29 is written once, so a call-site name must parse to a value in that range
     * or bootstrap fails.
     */
    private static void initBootstrapSpecs(){

        bootstrapSpecs = new java.lang.String[ints[13]];
        bootstrapSpecs[ints[12]] = strings[ints[14]];
        bootstrapSpecs[ints[15]] = strings[ints[16]];
        bootstrapSpecs[ints[4]] = strings[ints[17]];
        bootstrapSpecs[ints[1]] = strings[ints[18]];
        bootstrapSpecs[ints[19]] = strings[ints[12]];
        bootstrapSpecs[ints[20]] = strings[ints[21]];
        bootstrapSpecs[ints[2]] = strings[ints[19]];
        bootstrapSpecs[ints[21]] = strings[ints[15]];
        bootstrapSpecs[ints[11]] = strings[ints[22]];
        bootstrapSpecs[ints[23]] = strings[ints[23]];
        bootstrapSpecs[ints[18]] = strings[ints[24]];
        bootstrapSpecs[ints[25]] = strings[ints[25]];
        bootstrapSpecs[ints[26]] = strings[ints[27]];
        bootstrapSpecs[ints[8]] = strings[ints[28]];
        bootstrapSpecs[ints[28]] = strings[ints[29]];
        bootstrapSpecs[ints[6]] = strings[ints[30]];
        bootstrapSpecs[ints[5]] = strings[ints[26]];
        bootstrapSpecs[ints[7]] = strings[ints[20]];
        bootstrapSpecs[ints[30]] = strings[ints[13]];
        bootstrapSpecs[ints[3]] = strings[ints[31]];
        bootstrapSpecs[ints[17]] = strings[ints[32]];
        bootstrapSpecs[ints[16]] = strings[ints[33]];
        bootstrapSpecs[ints[22]] = strings[ints[34]];
        bootstrapSpecs[ints[24]] = strings[ints[35]];
        bootstrapSpecs[ints[9]] = strings[ints[36]];
        bootstrapSpecs[ints[14]] = strings[ints[37]];
        bootstrapSpecs[ints[27]] = strings[ints[38]];
        bootstrapSpecs[ints[29]] = strings[ints[39]];
        bootstrapSpecs[ints[10]] = strings[ints[40]];
        bootstrapSpecs[ints[0]] = strings[ints[41]];


        // ints[3] = 2 entries. A field spec's part 2 must parse to 0 or 1 to pick one of them.
        classes = new java.lang.Class[ints[3]];
        classes[ints[2]] = Enchantment.class;
        classes[ints[0]] = XMaterial.class;

    }

    // Resolves a call site from an encoded "class, member, descriptor/type" spec
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String specIndex, java.lang.invoke.MethodType callType) throws java.lang.NoSuchMethodException, java.lang.IllegalAccessException {
        try {
            // String.split reads the separator as a regular expression. The parts are [0] class
            // name, [1] member name, [2] method descriptor or classes index, and [3], whose length
            // alone picks the lookup kind. A spec with fewer than four parts throws here and ends
            // in the null return.
            String[] splitted = bootstrapSpecs[java.lang.Integer.parseInt(specIndex)].split(strings[ints[10]]);
            // Class.forName resolves through SnowKit's own class loader and initialises the target
            // class, so a missing class also leads to the null return below.
            java.lang.Class target = java.lang.Class.forName(splitted[ints[0]]);
            String targetName = splitted[ints[2]];
            java.lang.invoke.MethodHandle method = null;

            // The length of part 3, not its content, selects the kind. Length 0 or 1 means static
            // method, 2 means virtual method, 3 instance getter, 4 static getter, 5 instance
            // setter, and anything longer static setter. For example, a 4-char part takes the else
            // branch and reaches findStaticGetter.
            int specLen = splitted[ints[4]].length();
            if(specLen <= ints[3]){
                // Descriptors resolve against SnowKit's class loader, so every type they name must
                // be visible to it.
                java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(splitted[ints[3]], SnowKit.class.getClassLoader());
                if(specLen == ints[3]){
                    // findVirtual prepends the receiver class to the parameters, so the handle's
                    // type is one parameter longer than the descriptor. It must still equal the
                    // call type checked in Linkage.link.
                    method = lookup.findVirtual(target, targetName, methodType);
                }else {
                    method = lookup.findStatic(target, targetName, methodType);
                }
            }else{
                // For field specs, part 2 is parsed as an index into classes, so anything other
                // than 0 (XMaterial) or 1 (Enchantment) throws and yields null.
                java.lang.Class memberType = classes[java.lang.Integer.parseInt(splitted[ints[3]])];
                if (specLen == ints[4]) {
                    // A getter handle has type (receiver)memberType, and a setter handle
                    // (receiver, memberType)void. The static forms drop the receiver.
                    method = lookup.findGetter(target, targetName, memberType);
                } else if(specLen == ints[6]){
                    method = lookup.findStaticGetter(target, targetName, memberType);
                } else if(specLen == ints[7]){
                    method = lookup.findSetter(target, targetName, memberType);
                } else {
                    method = lookup.findStaticSetter(target, targetName, memberType);
                }
            }
            // A ConstantCallSite fixes its target permanently, and Linkage caches the site, so a
            // cell is never relinked.
            return new ConstantCallSite(method);
        }catch (Exception e){
            // Every failure is printed and swallowed, so the method returns null. Linkage.link
            // then rejects the null with a ClassCastException, which it wraps in
            // BootstrapMethodError.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fills 43 entries with small constants, some written as XOR, arithmetic or string-length
     * expressions. Each one evaluates to a fixed value at class initialization.
     */
    private static void initInts(){
        // Size 43 covers ints[0] to ints[42], and ints[42] sizes the strings array.
        ints = new int[43];

        // (0x12 ^ 0x54) ^ (0x66 ^ 0x20) = 0x46 ^ 0x46 = 0, so ints[0] is 0. This makes the
        // constructor's ints[0] != 0 false and starts decodeXor at key char 0.
        ints[0] = ((0x12 ^ 0x54) ^ (0x66 ^ 0x20));

        // 0x14 ^ 0x1d = 20 ^ 29 = 9, the size passed to createInventory and the index of
        // getDefault's last label string.
        ints[1] = 0x14 ^ 0x1d;

        // This evaluates to 1, and the next two lines give 2 and 3. ints[3] = 2 is both the cipher
        // mode and the size of classes.
        ints[2] = " ".length();

        ints[3] = "".length() + 2;

        ints[4] = ("   ".length());

        ints[6] = 4;

        ints[7] = 5;

        // 0x34 ^ 0x32 = 6.
        ints[8] = 0x34 ^ 0x32;

        ints[9] = 7;

        // Addition and subtraction bind tighter than ^, so this is (103 + 127 - 219 + 168) ^ (34 +
        // 174 - 153 + 130) = 179 ^ 185 = 10. ints[5] is therefore 10, not 5.
        ints[5] = 0b1100111 + 0b1111111 - 0b11011011 + 0b10101000 ^ 34 + 174 - 153 + 130;

        // 0xc ^ 0x7 = 11, so ints[10] is 11 while ints[11] below is 8.
        ints[10] = 0xc ^ 0x7;

        ints[11] = 8;

        ints[12] = 16;

        ints[13] = 30;

        ints[14] = 12;

        ints[15] = 19;

        ints[16] = 13;

        ints[17] = 14;

        ints[18] = 15;

        ints[19] = 18;

        ints[20] = 29;

        ints[21] = 17;

        // 18 ^ 6 = 20.
        ints[22] = 18 ^ 6;

        ints[23] = 21;

        ints[24] = 22;

        ints[25] = 23;

        // 0x2c ^ 0x30 = 44 ^ 48 = 28.
        ints[26] = 0x2c ^ 0x30;

        ints[27] = 24;

        ints[28] = 25;

        ints[29] = 26;

        ints[30] = 27;

        ints[31] = 31;

        ints[32] = 32;

        ints[33] = 33;

        // 83 ^ 113 = 34, and the next entry is 65 ^ 98 = 35, so both equal their own index.
        ints[34] = 83 ^ 113;

        ints[35] = 65 ^ 98;

        ints[36] = 36;

        ints[37] = 37;

        ints[38] = 38;

        ints[39] = 39;

        ints[40] = 40;

        ints[41] = 41;

        ints[42] = 42;

    }

    /**
     * Runs after the static initializer, so strings and ints are ready. The boolean argument is
     * false because ints[0] is 0. The item comes from cell 14's XMaterial, wrapped in a new
     * ItemBuilder and passed through cell 13. The first construction links both cells, and a link
     * failure there propagates out of the constructor.
     */
    public SnowKit() {
        super(strings[ints[0]], ints[0] != 0, buildItem(new ItemBuilder(getMaterial2())));
    }

    /**
     * Builds the menu by filling slots 0 to 8 of the inventory returned by createInventory. Each
     * non-shop slot has the same shape: a material wrapper feeds a new ItemBuilder, and a
     * StringBuilder chain joins getPlayerName text with one of strings[2] to strings[9]
     * (strings[3] alone for slot 1). The text goes to a display-name wrapper, optional amount,
     * enchant or refine steps follow, and a build wrapper yields the ItemStack for a setItem
     * wrapper. Each call uses its own cell, so the first getDefault call links 80 call sites,
     * cells 15 to 94.
     */
    @Override
    public Inventory getDefault(SkyWarsFFAPlayer apiPlayer) {
        // Passes a null holder, ints[1] = 9 and strings[ints[2] = 1]. The nine setItem wrappers
        // below then write slots 0 through 8.
        Inventory menu = createInventory(null, ints[1], strings[ints[2]]);
        // Slot 0, cells 16 to 27. Text from getApiPlayer3 and getPlayerName goes with a fresh
        // StringBuilder to appendText4, and appendText3 receives that builder and strings[2].
        // buildString2's result becomes the display name. addEnchantment then gets
        // getEnchantment's value at level ints[2] = 1, before refineBuilder and buildItem2.
        // Arguments evaluate left to right, so getMaterial3 links before the label chain.
        setItem(menu, ints[0], buildItem2(refineBuilder(addEnchantment(setDisplayName(
                new ItemBuilder(getMaterial3()), buildString2(appendText3(appendText4(new StringBuilder(),
                getPlayerName(getApiPlayer3(apiPlayer))), strings[ints[3]]))),
                getEnchantment(), ints[2]))));
        // Slot ints[2] = 1, cells 28 to 34. setOwner gets the player from getApiPlayer4. The
        // display name is strings[3] with no StringBuilder step, and setAmount gets ints[5] = 10.
        setItem2(menu, ints[2], buildItem3(setAmount(setDisplayName2(
                setOwner(new ItemBuilder(getMaterial4()), getApiPlayer4(apiPlayer)), strings[ints[4]]), ints[5])));
        // Slot ints[3] = 2, cells 35 to 37. The ItemStack comes straight from getShopItem, which
        // receives the block from getShopBlock and the unconverted SkyWarsFFAPlayer.
        setItem3(menu, ints[3], getShopItem(getShopBlock(), apiPlayer));
        // Slot ints[4] = 3, cells 38 to 48. The display name joins getPlayerName2 text with
        // strings[4]. refineBuilder2 runs next, then setAmount2 with ints[4] = 3.
        setItem4(menu, ints[4], buildItem4(setAmount2(refineBuilder2(
                setDisplayName3(new ItemBuilder(getMaterial5()), buildString3(appendText5(appendText6(new StringBuilder(),
                getPlayerName2(getApiPlayer5(apiPlayer))), strings[ints[6]])))),
                ints[4])));
        // Slot ints[6] = 4, cells 49 to 57. getPlayerName3 text joined with strings[5], with no
        // amount, enchant or refine step.
        setItem5(menu, ints[6], buildItem5(setDisplayName4(
                new ItemBuilder(getMaterial6()), buildString4(appendText7(appendText8(new StringBuilder(),
                getPlayerName3(getApiPlayer6(apiPlayer))), strings[ints[7]])))));
        // Slot ints[7] = 5, cells 58 to 66. getPlayerName4 text joined with strings[6].
        setItem6(menu, ints[7], buildItem6(setDisplayName5(
                new ItemBuilder(getMaterial7()), buildString5(appendText9(appendText10(new StringBuilder(),
                getPlayerName4(getApiPlayer7(apiPlayer))), strings[ints[8]])))));
        // Slot ints[8] = 6, cells 67 to 76. getPlayerName5 text joined with strings[7], and
        // setAmount3 gets ints[10] = 11.
        setItem7(menu, ints[8], buildItem7(setAmount3(setDisplayName6(
                new ItemBuilder(getMaterial8()), buildString6(appendText11(appendText12(new StringBuilder(),
                getPlayerName5(getApiPlayer8(apiPlayer))), strings[ints[9]]))), ints[10])));
        // Slot ints[9] = 7, cells 77 to 85. getPlayerName6 text joined with strings[8].
        setItem8(menu, ints[9], buildItem8(setDisplayName7(
                new ItemBuilder(getMaterial9()), buildString7(appendText13(appendText14(new StringBuilder(),
                getPlayerName6(getApiPlayer9(apiPlayer))), strings[ints[11]])))));
        // Slot ints[11] = 8, cells 86 to 94. getPlayerName7 text joined with strings[ints[1]] =
        // strings[9].
        setItem9(menu, ints[11], buildItem9(setDisplayName8(
                new ItemBuilder(getMaterial10()), buildString8(appendText15(appendText16(new StringBuilder(),
                getPlayerName7(getApiPlayer10(apiPlayer))), strings[ints[1]])))));
        // Returns the inventory the setItem wrappers wrote to. A link or target failure in any
        // slot aborts the method before this point.
        return menu;
    }

    /**
     * Builds a title from strings[ints[5]] = strings[10] and getKitName(this) through cells 6, 7,
     * 5 and 4. It converts the player through cells 3 and 2 and takes an inventory from cell 8.
     * All three go with a callback to openInventory in cell 0. The callback runs only if the
     * openInventory target invokes it.
     */
    @Override
    public void onKill(SkyWarsFFAPlayer apiPlayer) {
        // Arguments evaluate left to right, so cells link in the order 3, 2, 6, 7, 5, 4, 8 and
        // then 0.
        openInventory(getInventoryProvider(getApiPlayer(apiPlayer)),
                buildString(appendText(appendText2(new StringBuilder(), strings[ints[5]]), getKitName(this))),
                getKillInventory(this, apiPlayer),
                inventory -> {
                    // The callback reads apiPlayer from the enclosing call and converts it again
                    // through cell 11 when it runs, instead of reusing cell 3's result. When
                    // shouldSkip (cell 9) returns false, giveItem gets getMaterial's value,
                    // ints[4] = 3, the callback's inventory and ints[12] = 16.
                    if(!shouldSkip(apiPlayer)) {
                        giveItem(getApiPlayer2(apiPlayer), getMaterial(),
                            ints[4], inventory, ints[12]);
                    }
                });
    }


    // Caches each lazily linked call site (or its linkage failure) per cell
    private static final class Linkage {
        /**
         * Exactly 95 cells, indices 0 to 94: one per wrapper plus cell 1 for the bootstrap handle.
         * A new wrapper needs an unused index and a larger array, because two wrappers sharing an
         * index would share one call site.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(95);
        /**
         * Only one of the two fields is set. A success stores the call site or handle with a null
         * error, and a failure stores a null value with the error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell. When threads race, the first stored
         * Linkage wins, and every caller returns that one from get even if its own attempt came
         * out differently.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached LinkageError on every call, so a cell that failed to link keeps
         * failing the same way without running bootstrap again.
         */
        Object get() {
            if(error != null){
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with args, which the wrappers supply as lookup, name and
         * expected MethodType. It then enforces the usual invokedynamic rules: the result must be
         * a CallSite whose target type equals args[2]. Errors pass through unchanged. Any other
         * throwable, including this method's own ClassCastException and WrongMethodTypeException,
         * becomes a BootstrapMethodError, which wrappers catch as a LinkageError and cache.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                // A null returned by bootstrap also fails this instanceof test.
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                // The comparison uses equals, so a target that declares a supertype or subtype
                // anywhere in its signature still fails.
                if (!((CallSite) callSite).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters whose first is
         * MethodHandles.Lookup, and treats args[2] as a Class. The bootstrap result goes through
         * MethodHandles.identity for that class, so a result of the wrong type throws there and is
         * wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                Class<?> constantType = (Class<?>) args[2];
                return MethodHandles.identity(constantType).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching LinkageError. A cause that is already a
         * LinkageError is returned as is. Otherwise IllegalAccessException, NoSuchMethodException
         * and NoSuchFieldException become IllegalAccessError, NoSuchMethodError and
         * NoSuchFieldError, and any other type becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the exception's own cause when there is one, else the
            // exception itself, so the first trace stays reachable.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Throws its argument unchanged, checked or not. T is inferred as RuntimeException at each
         * call, so no throws clause is needed, and erasure removes the cast. The RuntimeException
         * return type lets wrappers write throw Linkage.pass(t), which tells the compiler control
         * ends there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
    }

    /**
     * Cell 0, and the pattern every wrapper repeats. It reads the cell, links on first use with
     * the bootstrap handle from cell 1 and the type from openInventoryType, caches the call site
     * or LinkageError, then calls the target. invokeExact needs the static argument and return
     * types at the call to match that MethodType exactly, so the parameters must keep these
     * declared classes and the void call must not use a result.
     */
    private static void openInventory(BukkitInventoryProvider provider, String title, Inventory inventory, Consumer<Inventory> callback) {
        Linkage linked;
        linked = Linkage.cells.get(0);
        // Two threads may both see null here and both link, and keep makes them share whichever
        // result was stored first.
        if (linked == null)
            try {
                // Only LinkageError is caught, and link turns every non-Error failure into
                // BootstrapMethodError. Failures from bootstrapHandle and link therefore both end
                // up cached in cell 0, while other Errors propagate uncached.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", openInventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        // The target's own exceptions, checked ones included, reach the caller unchanged through
        // Linkage.pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, title, inventory, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up the static bootstrap method on SnowKit once, with the type from bootstrapType, and
     * caches the handle in cell 1, which no call-site wrapper uses. Reflective failures go through
     * Linkage.failure, so a failed cell 1 always holds a LinkageError. Every wrapper's first link
     * then rethrows that error and caches it in its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked;
        linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                // MethodHandles.lookup() is called inside SnowKit, so it can see the private
                // bootstrap method.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SnowKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's signature exactly, because findStatic demands an exact type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Mirrors openInventory's four parameters and void return. Linkage.link compares the linked
     * target against it.
     */
    private static MethodType openInventoryType() {
        return MethodType.methodType(void.class, new Class<?>[] {BukkitInventoryProvider.class, String.class, Inventory.class, Consumer.class});
    }

    /**
     * Cell 2. Given onKill's converted player, it returns the value passed as openInventory's
     * first argument. The cast names the exact return type so that invokeExact matches
     * getInventoryProviderType.
     */
    private static BukkitInventoryProvider getInventoryProvider(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getInventoryProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        try {
            return (BukkitInventoryProvider) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Changing this type means changing the cast and argument at the invokeExact call in the same
     * way.
     */
    private static MethodType getInventoryProviderType() {
        return MethodType.methodType(BukkitInventoryProvider.class, new Class<?>[] {BukkitAPIPlayer.class});
    }

    /**
     * Cell 3: converts onKill's SkyWarsFFAPlayer for getInventoryProvider. getApiPlayer2 to
     * getApiPlayer10 share this type but own cells 11, 26, 34, 48, 57, 66, 76, 85 and 94, so each
     * links its own call site.
     */
    private static BukkitAPIPlayer getApiPlayer(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used by all ten player-conversion wrappers, and each compares its linked target against this
     * one type.
     */
    private static MethodType getApiPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class<?>[] {SkyWarsFFAPlayer.class});
    }

    /**
     * Cell 4: turns onKill's StringBuilder chain into the String passed as openInventory's title
     * argument.
     */
    private static String buildString(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with buildString2 to buildString8, in cells 22, 44, 53, 62, 72, 81 and 90.
     */
    private static MethodType buildStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {StringBuilder.class});
    }

    /**
     * Cell 5: receives the builder returned by appendText2 and getKitName's String. Its returned
     * builder, not the argument, is what buildString receives.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the sixteen StringBuilder-and-String wrappers. In every chain the returned
     * builder, not the original argument, is passed to the next step.
     */
    private static MethodType appendTextType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] {StringBuilder.class, String.class});
    }

    /**
     * Cell 6: the first step of onKill's title chain, given a fresh StringBuilder and strings[10].
     * It links before cell 7 because appendText's arguments evaluate left to right.
     */
    private static StringBuilder appendText2(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7: the parameter is declared SnowKit, so the linked target's type must take exactly
     * SnowKit and return String.
     */
    private static String getKitName(SnowKit kit) {
        Linkage linked;
        linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getKitNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(kit);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The receiver type is SnowKit itself, not Kit, so a virtual spec must resolve to a handle
     * whose first parameter is SnowKit.
     */
    private static MethodType getKitNameType() {
        return MethodType.methodType(String.class, new Class<?>[] {SnowKit.class});
    }

    /**
     * Cell 8: takes this kit and the player and returns the Inventory that onKill passes to
     * openInventory.
     */
    private static Inventory getKillInventory(SnowKit kit, SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getKillInventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        try {
            return (Inventory) ((CallSite) linked.get()).getTarget().invokeExact(kit, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getKillInventoryType() {
        return MethodType.methodType(Inventory.class, new Class<?>[] {SnowKit.class, SkyWarsFFAPlayer.class});
    }

    /**
     * Cell 9: evaluated inside onKill's callback each time it runs, and a true result skips
     * giveItem. The (boolean) cast keeps the primitive return type that invokeExact needs.
     */
    private static boolean shouldSkip(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", shouldSkipType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType shouldSkipType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {SkyWarsFFAPlayer.class});
    }

    /**
     * Cell 10: called from onKill's callback with ints[4] = 3 and ints[12] = 16 as the two int
     * arguments. Both are primitives, so the call type keeps int, not Integer.
     */
    private static void giveItem(BukkitAPIPlayer player, XMaterial material, int amount, Inventory inventory, int slot) {
        Linkage linked;
        linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", giveItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, material, amount, inventory, slot);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType giveItemType() {
        return MethodType.methodType(void.class, new Class<?>[] {BukkitAPIPlayer.class, XMaterial.class, int.class, Inventory.class, int.class});
    }

    /**
     * Cell 11: the conversion made inside onKill's callback at callback time, separate from cell
     * 3's call when onKill starts.
     */
    private static BukkitAPIPlayer getApiPlayer2(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12: no-argument target supplying the XMaterial passed to giveItem.
     */
    private static XMaterial getMaterial() {
        Linkage linked;
        linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the ten XMaterial suppliers, in cells 12, 14, 21, 33, 43, 52, 61, 71, 80 and 89.
     */
    private static MethodType getMaterialType() {
        return MethodType.methodType(XMaterial.class, new Class<?>[] {});
    }

    /**
     * Cell 13: turns the constructor's ItemBuilder into the ItemStack given to the superclass, so
     * it links during the first construction.
     */
    private static ItemStack buildItem(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by buildItem through buildItem9.
     */
    private static MethodType buildItemType() {
        return MethodType.methodType(ItemStack.class, new Class<?>[] {ItemBuilder.class});
    }

    /**
     * Cell 14: supplies the constructor's material. It is evaluated before cell 13, being the
     * innermost call.
     */
    private static XMaterial getMaterial2() {
        Linkage linked;
        linked = Linkage.cells.get(14);
        if (linked == null)
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15: the first link in getDefault. The null holder still carries the static type
     * InventoryHolder at the invokeExact call, so the call type matches.
     */
    private static Inventory createInventory(InventoryHolder holder, int size, String title) {
        Linkage linked;
        linked = Linkage.cells.get(15);
        if (linked == null)
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", createInventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        try {
            return (Inventory) ((CallSite) linked.get()).getTarget().invokeExact(holder, size, title);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The size is a primitive int, matching the int argument ints[1].
     */
    private static MethodType createInventoryType() {
        return MethodType.methodType(Inventory.class, new Class<?>[] {InventoryHolder.class, int.class, String.class});
    }

    /**
     * Cell 16: writes slot 0. setItem2 to setItem9 share this type in cells 28, 35, 38, 49, 58,
     * 67, 77 and 86, for slots 1 to 8.
     */
    private static void setItem(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(16);
        if (linked == null)
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by all nine setItem wrappers, with a void return so that the call result is
     * discarded.
     */
    private static MethodType setItemType() {
        return MethodType.methodType(void.class, new Class<?>[] {Inventory.class, int.class, ItemStack.class});
    }

    /**
     * Cell 17: the last step of slot 0's builder chain, after refineBuilder.
     */
    private static ItemStack buildItem2(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(17);
        if (linked == null)
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18: takes and returns an ItemBuilder with no other input, and runs after addEnchantment
     * in slot 0.
     */
    private static ItemBuilder refineBuilder(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(18);
        if (linked == null)
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", refineBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with refineBuilder2 in cell 41.
     */
    private static MethodType refineBuilderType() {
        return MethodType.methodType(ItemBuilder.class, new Class<?>[] {ItemBuilder.class});
    }

    /**
     * Cell 19: receives slot 0's builder, the Enchantment from cell 27 and level ints[2] = 1.
     */
    private static ItemBuilder addEnchantment(ItemBuilder builder, Enchantment enchantment, int level) {
        Linkage linked;
        linked = Linkage.cells.get(19);
        if (linked == null)
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addEnchantmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The level is a primitive int, matching the argument ints[2].
     */
    private static MethodType addEnchantmentType() {
        return MethodType.methodType(ItemBuilder.class, new Class<?>[] {ItemBuilder.class, Enchantment.class, int.class});
    }

    /**
     * Cell 20: receives slot 0's new builder and the String built by cell 22.
     */
    private static ItemBuilder setDisplayName(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(20);
        if (linked == null)
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the eight display-name wrappers, in cells 20, 31, 42, 51, 60, 70, 79 and 88.
     */
    private static MethodType setDisplayNameType() {
        return MethodType.methodType(ItemBuilder.class, new Class<?>[] {ItemBuilder.class, String.class});
    }

    /**
     * Cell 21: material for slot 0's new ItemBuilder. It is evaluated before the label chain
     * because it sits in setDisplayName's first argument.
     */
    private static XMaterial getMaterial3() {
        Linkage linked;
        linked = Linkage.cells.get(21);
        if (linked == null)
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22: yields slot 0's label String from the builder returned by appendText3.
     */
    private static String buildString2(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(22);
        if (linked == null)
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23: receives appendText4's builder and strings[2].
     */
    private static StringBuilder appendText3(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(23);
        if (linked == null)
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24: the first step of slot 0's label, given a fresh StringBuilder and the getPlayerName
     * result.
     */
    private static StringBuilder appendText4(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(24);
        if (linked == null)
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25: String from the BukkitAPIPlayer that cell 26 returns. getPlayerName2 to
     * getPlayerName7 share this type in cells 47, 56, 65, 75, 84 and 93.
     */
    private static String getPlayerName(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(25);
        if (linked == null)
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the seven getPlayerName wrappers.
     */
    private static MethodType getPlayerNameType() {
        return MethodType.methodType(String.class, new Class<?>[] {BukkitAPIPlayer.class});
    }

    /**
     * Cell 26: the innermost call of slot 0's label chain, so it links first among that slot's
     * label steps.
     */
    private static BukkitAPIPlayer getApiPlayer3(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(26);
        if (linked == null)
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27: no-argument supplier of addEnchantment's Enchantment. It is evaluated after the
     * display-name chain because it is addEnchantment's second argument.
     */
    private static Enchantment getEnchantment() {
        Linkage linked;
        linked = Linkage.cells.get(27);
        if (linked == null)
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getEnchantmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        try {
            return (Enchantment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * An Enchantment return with no parameters, so a field spec here would be a static getter with
     * member type classes[1].
     */
    private static MethodType getEnchantmentType() {
        return MethodType.methodType(Enchantment.class, new Class<?>[] {});
    }

    /**
     * Cell 28: writes slot ints[2] = 1.
     */
    private static void setItem2(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(28);
        if (linked == null)
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29: builds slot 1's item after setAmount.
     */
    private static ItemStack buildItem3(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(29);
        if (linked == null)
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30: slot 1's amount, ints[5] = 10. setAmount2 and setAmount3 share this type in cells
     * 40 and 69, with 3 and 11.
     */
    private static ItemBuilder setAmount(ItemBuilder builder, int amount) {
        Linkage linked;
        linked = Linkage.cells.get(30);
        if (linked == null)
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The amount is a primitive int, matching the int arguments at all three call sites.
     */
    private static MethodType setAmountType() {
        return MethodType.methodType(ItemBuilder.class, new Class<?>[] {ItemBuilder.class, int.class});
    }

    /**
     * Cell 31: gets strings[3] directly after setOwner, with no StringBuilder step.
     */
    private static ItemBuilder setDisplayName2(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(31);
        if (linked == null)
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32: the parameter is declared IAPIPlayer, so the BukkitAPIPlayer from getApiPlayer4 is
     * widened at compile time and the call type stays (ItemBuilder, IAPIPlayer)ItemBuilder.
     */
    private static ItemBuilder setOwner(ItemBuilder builder, IAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(32);
        if (linked == null)
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setOwnerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The linked target must declare IAPIPlayer here, not a subtype, because Linkage.link compares
     * types with equals.
     */
    private static MethodType setOwnerType() {
        return MethodType.methodType(ItemBuilder.class, new Class<?>[] {ItemBuilder.class, IAPIPlayer.class});
    }

    /**
     * Cell 33: material for slot 1's ItemBuilder, evaluated before getApiPlayer4.
     */
    private static XMaterial getMaterial4() {
        Linkage linked;
        linked = Linkage.cells.get(33);
        if (linked == null)
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34: the player handed to setOwner in slot 1.
     */
    private static BukkitAPIPlayer getApiPlayer4(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(34);
        if (linked == null)
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35: writes slot ints[3] = 2 with getShopItem's ItemStack, taken as is with no builder
     * step.
     */
    private static void setItem3(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(35);
        if (linked == null)
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36: takes the ShopBlock from cell 37 and the original SkyWarsFFAPlayer, and its
     * ItemStack goes straight to setItem3.
     */
    private static ItemStack getShopItem(ShopBlock block, SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(36);
        if (linked == null)
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getShopItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(block, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the SkyWarsFFAPlayer, not a BukkitAPIPlayer, matching the unconverted argument
     * getDefault passes.
     */
    private static MethodType getShopItemType() {
        return MethodType.methodType(ItemStack.class, new Class<?>[] {ShopBlock.class, SkyWarsFFAPlayer.class});
    }

    /**
     * Cell 37: no-argument supplier, linked before cell 36 because it is evaluated as
     * getShopItem's first argument.
     */
    private static ShopBlock getShopBlock() {
        Linkage linked;
        linked = Linkage.cells.get(37);
        if (linked == null)
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getShopBlockType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        try {
            return (ShopBlock) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getShopBlockType() {
        return MethodType.methodType(ShopBlock.class, new Class<?>[] {});
    }

    /**
     * Cell 38: writes slot ints[4] = 3.
     */
    private static void setItem4(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(38);
        if (linked == null)
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39: the final step for slot 3, after setAmount2.
     */
    private static ItemStack buildItem4(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(39);
        if (linked == null)
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40: slot 3's amount, ints[4] = 3.
     */
    private static ItemBuilder setAmount2(ItemBuilder builder, int amount) {
        Linkage linked;
        linked = Linkage.cells.get(40);
        if (linked == null)
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41: slot 3's refine step, run after the display name is set and before the amount.
     */
    private static ItemBuilder refineBuilder2(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(41);
        if (linked == null)
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", refineBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42: gives slot 3 the label built by cell 44.
     */
    private static ItemBuilder setDisplayName3(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(42);
        if (linked == null)
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43: material for slot 3's ItemBuilder.
     */
    private static XMaterial getMaterial5() {
        Linkage linked;
        linked = Linkage.cells.get(43);
        if (linked == null)
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44: turns slot 3's builder into its label String.
     */
    private static String buildString3(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(44);
        if (linked == null)
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45: receives appendText6's builder and strings[4].
     */
    private static StringBuilder appendText5(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(45);
        if (linked == null)
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46: a fresh StringBuilder and cell 47's text for slot 3.
     */
    private static StringBuilder appendText6(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(46);
        if (linked == null)
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47: text for slot 3 from the player returned by cell 48.
     */
    private static String getPlayerName2(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(47);
        if (linked == null)
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48: player conversion for slot 3, the innermost call of that chain.
     */
    private static BukkitAPIPlayer getApiPlayer5(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(48);
        if (linked == null)
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49: writes slot ints[6] = 4.
     */
    private static void setItem5(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(49);
        if (linked == null)
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50: builds slot 4 directly from its display-name step.
     */
    private static ItemStack buildItem5(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(50);
        if (linked == null)
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51: gives slot 4 the label from cell 53.
     */
    private static ItemBuilder setDisplayName4(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(51);
        if (linked == null)
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52: material for slot 4's ItemBuilder.
     */
    private static XMaterial getMaterial6() {
        Linkage linked;
        linked = Linkage.cells.get(52);
        if (linked == null)
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53: turns slot 4's builder into its label String.
     */
    private static String buildString4(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(53);
        if (linked == null)
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54: receives appendText8's builder and strings[5].
     */
    private static StringBuilder appendText7(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(54);
        if (linked == null)
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55: a fresh StringBuilder and cell 56's text for slot 4.
     */
    private static StringBuilder appendText8(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(55);
        if (linked == null)
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56: text for slot 4 from cell 57's player.
     */
    private static String getPlayerName3(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(56);
        if (linked == null)
            try {
                linked = Linkage.keep(56, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57: player conversion for slot 4.
     */
    private static BukkitAPIPlayer getApiPlayer6(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(57);
        if (linked == null)
            try {
                linked = Linkage.keep(57, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58: writes slot ints[7] = 5.
     */
    private static void setItem6(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(58);
        if (linked == null)
            try {
                linked = Linkage.keep(58, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59: builds slot 5 directly from its display-name step.
     */
    private static ItemStack buildItem6(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(59);
        if (linked == null)
            try {
                linked = Linkage.keep(59, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60: gives slot 5 the label from cell 62.
     */
    private static ItemBuilder setDisplayName5(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(60);
        if (linked == null)
            try {
                linked = Linkage.keep(60, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61: material for slot 5's ItemBuilder.
     */
    private static XMaterial getMaterial7() {
        Linkage linked;
        linked = Linkage.cells.get(61);
        if (linked == null)
            try {
                linked = Linkage.keep(61, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62: turns slot 5's builder into its label String.
     */
    private static String buildString5(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(62);
        if (linked == null)
            try {
                linked = Linkage.keep(62, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63: receives appendText10's builder and strings[6].
     */
    private static StringBuilder appendText9(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(63);
        if (linked == null)
            try {
                linked = Linkage.keep(63, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64: a fresh StringBuilder and cell 65's text for slot 5.
     */
    private static StringBuilder appendText10(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(64);
        if (linked == null)
            try {
                linked = Linkage.keep(64, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65: text for slot 5 from cell 66's player.
     */
    private static String getPlayerName4(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(65);
        if (linked == null)
            try {
                linked = Linkage.keep(65, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66: player conversion for slot 5.
     */
    private static BukkitAPIPlayer getApiPlayer7(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(66);
        if (linked == null)
            try {
                linked = Linkage.keep(66, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67: writes slot ints[8] = 6.
     */
    private static void setItem7(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(67);
        if (linked == null)
            try {
                linked = Linkage.keep(67, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68: builds slot 6 after setAmount3.
     */
    private static ItemStack buildItem7(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(68);
        if (linked == null)
            try {
                linked = Linkage.keep(68, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69: slot 6's amount, ints[10] = 11.
     */
    private static ItemBuilder setAmount3(ItemBuilder builder, int amount) {
        Linkage linked;
        linked = Linkage.cells.get(69);
        if (linked == null)
            try {
                linked = Linkage.keep(69, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70: gives slot 6 the label from cell 72.
     */
    private static ItemBuilder setDisplayName6(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(70);
        if (linked == null)
            try {
                linked = Linkage.keep(70, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71: material for slot 6's ItemBuilder.
     */
    private static XMaterial getMaterial8() {
        Linkage linked;
        linked = Linkage.cells.get(71);
        if (linked == null)
            try {
                linked = Linkage.keep(71, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72: turns slot 6's builder into its label String.
     */
    private static String buildString6(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(72);
        if (linked == null)
            try {
                linked = Linkage.keep(72, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73: receives appendText12's builder and strings[7].
     */
    private static StringBuilder appendText11(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(73);
        if (linked == null)
            try {
                linked = Linkage.keep(73, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74: a fresh StringBuilder and cell 75's text for slot 6.
     */
    private static StringBuilder appendText12(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(74);
        if (linked == null)
            try {
                linked = Linkage.keep(74, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75: text for slot 6 from cell 76's player.
     */
    private static String getPlayerName5(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(75);
        if (linked == null)
            try {
                linked = Linkage.keep(75, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76: player conversion for slot 6.
     */
    private static BukkitAPIPlayer getApiPlayer8(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(76);
        if (linked == null)
            try {
                linked = Linkage.keep(76, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77: writes slot ints[9] = 7.
     */
    private static void setItem8(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(77);
        if (linked == null)
            try {
                linked = Linkage.keep(77, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 78: builds slot 7 directly from its display-name step.
     */
    private static ItemStack buildItem8(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(78);
        if (linked == null)
            try {
                linked = Linkage.keep(78, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 79: gives slot 7 the label from cell 81.
     */
    private static ItemBuilder setDisplayName7(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(79);
        if (linked == null)
            try {
                linked = Linkage.keep(79, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 80: material for slot 7's ItemBuilder.
     */
    private static XMaterial getMaterial9() {
        Linkage linked;
        linked = Linkage.cells.get(80);
        if (linked == null)
            try {
                linked = Linkage.keep(80, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 81: turns slot 7's builder into its label String.
     */
    private static String buildString7(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(81);
        if (linked == null)
            try {
                linked = Linkage.keep(81, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 82: receives appendText14's builder and strings[8].
     */
    private static StringBuilder appendText13(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(82);
        if (linked == null)
            try {
                linked = Linkage.keep(82, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 83: a fresh StringBuilder and cell 84's text for slot 7.
     */
    private static StringBuilder appendText14(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(83);
        if (linked == null)
            try {
                linked = Linkage.keep(83, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 84: text for slot 7 from cell 85's player.
     */
    private static String getPlayerName6(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(84);
        if (linked == null)
            try {
                linked = Linkage.keep(84, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 85: player conversion for slot 7.
     */
    private static BukkitAPIPlayer getApiPlayer9(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(85);
        if (linked == null)
            try {
                linked = Linkage.keep(85, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86: writes the last slot, ints[11] = 8.
     */
    private static void setItem9(Inventory inventory, int slot, ItemStack item) {
        Linkage linked;
        linked = Linkage.cells.get(86);
        if (linked == null)
            try {
                linked = Linkage.keep(86, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 87: builds slot 8 directly from its display-name step.
     */
    private static ItemStack buildItem9(ItemBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(87);
        if (linked == null)
            try {
                linked = Linkage.keep(87, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 88: gives slot 8 the label from cell 90.
     */
    private static ItemBuilder setDisplayName8(ItemBuilder builder, String name) {
        Linkage linked;
        linked = Linkage.cells.get(88);
        if (linked == null)
            try {
                linked = Linkage.keep(88, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDisplayNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 89: material for slot 8's ItemBuilder.
     */
    private static XMaterial getMaterial10() {
        Linkage linked;
        linked = Linkage.cells.get(89);
        if (linked == null)
            try {
                linked = Linkage.keep(89, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 90: turns slot 8's builder into its label String.
     */
    private static String buildString8(StringBuilder builder) {
        Linkage linked;
        linked = Linkage.cells.get(90);
        if (linked == null)
            try {
                linked = Linkage.keep(90, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 91: receives appendText16's builder and strings[ints[1]] = strings[9].
     */
    private static StringBuilder appendText15(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(91);
        if (linked == null)
            try {
                linked = Linkage.keep(91, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 92: a fresh StringBuilder and cell 93's text for slot 8.
     */
    private static StringBuilder appendText16(StringBuilder builder, String text) {
        Linkage linked;
        linked = Linkage.cells.get(92);
        if (linked == null)
            try {
                linked = Linkage.keep(92, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendTextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 93: text for slot 8 from cell 94's player.
     */
    private static String getPlayerName7(BukkitAPIPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(93);
        if (linked == null)
            try {
                linked = Linkage.keep(93, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 94: player conversion for slot 8. It uses the highest index of the 95-cell array, so
     * any further wrapper needs the array enlarged.
     */
    private static BukkitAPIPlayer getApiPlayer10(SkyWarsFFAPlayer player) {
        Linkage linked;
        linked = Linkage.cells.get(94);
        if (linked == null)
            try {
                linked = Linkage.keep(94, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
