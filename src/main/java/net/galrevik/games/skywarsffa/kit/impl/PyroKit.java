/*
 * Builds a kit whose work is done almost entirely through lazily linked method handles instead of
 * direct calls. A static initializer fills an integer table by constant arithmetic, decodes a
 * string table entry by entry, and then builds a member-description table and a two-entry
 * field-type table from those strings. Each private static helper owns one slot in a shared atomic
 * cache. On first use it asks bootstrap, through a reflectively found handle, for a call site of
 * its MethodType, caches the site or the linkage error, and calls the target with invokeExact. The
 * constructor, onKill and getDefault nest these helpers into call chains.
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
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class PyroKit extends Kit {

    /**
     * Index table that every other part of the class reads. initConstants fills all 43 entries.
     * The string and name tables use its values both as array sizes and as indices, so it must be
     * filled before anything else.
     */
    private static int[] constants;
    /**
     * Member descriptions that bootstrap looks up by the decimal index it receives. Each entry
     * splits into an owner class, a member name, a descriptor or field-type index, and an opcode
     * part whose length alone picks the lookup kind. initTables fills it by copying entries out of
     * strings.
     */
    private static String[] names;
    /**
     * Field-type table, indexed by the integer parsed from a field entry's third part. It has two
     * entries, XMaterial at 0 and Enchantment at 1, so a field entry can resolve only to a field
     * of one of those two types.
     */
    private static Class[] classes;
    /**
     * Decoded text. Entries 0 to 10 are read directly by the constructor, getDefault and onKill,
     * and bootstrap uses entry 11 as its split separator. Thirty entries are also copied by
     * reference into names.
     */
    private static String[] strings;

    static {
        // Runs first because initStrings sizes its array from constants[42] and writes through
        // constants indices, and both DES decoders read constants[3] and constants[10].
        initConstants();
        // Must finish before initTables, which copies these decoded references into names.
        // Reversing the two calls would leave names holding only nulls.
        initStrings();
        // Fills names and classes last. bootstrap needs both of them, plus the separator in
        // strings, so no call site can link correctly before this has run.
        initTables();
    }

    /**
     * Evaluates its arguments left to right: strings[0], then the flag constants[1] != 0, which is
     * true because constants[1] is 1, then an ItemStack. That stack comes from two linked sites:
     * kitMaterial (cell 14) supplies an XMaterial and toItemStack (cell 13) converts it. So the
     * first construction is what links those two cells.
     */
    public PyroKit() {
        super(strings[constants[0]], constants[1] != 0, toItemStack(kitMaterial()));
    }

    // Resolves an encoded member entry ("owner name descriptor-or-type opcode") into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String site, MethodType callerType)
            throws NoSuchMethodException, IllegalAccessException {
        // Any exception in this block, such as a bad index, an unknown class or a failed lookup,
        // is printed and turns into a null return. Linkage.site rejects that null because it is
        // not a CallSite, so the caller still receives a BootstrapMethodError.
        try {
            // The site string is parsed as a decimal index into names. The chosen entry is split
            // on strings[constants[9]], which is strings[11] because constants[9] is 11. The entry
            // must yield at least four parts for the reads below.
            String[] info = names[Integer.parseInt(site)].split(strings[constants[9]]);
            // constants[0] is 0, so part 0 names the owner class. Class.forName loads it through
            // the defining loader of PyroKit.
            Class<?> owner = Class.forName(info[constants[0]]);
            String methodName = info[constants[1]];
            MethodHandle target = null;
            // Only the length of part 3 counts, never its characters; constants[4] is 3, so
            // info[3] is read. Length 2 or less (constants[3] is 2) selects a method. Length 3
            // selects an instance getter, 4 a static getter and 5 an instance setter. Any greater
            // length resolves as a static setter.
            int opcode = info[constants[4]].length();
            if (opcode <= constants[3]) {
                // For methods, part 2 is a JVM method descriptor. It is resolved through PyroKit's
                // class loader, so every class named in it must be visible to that loader or the
                // lookup fails.
                MethodType type = MethodType.fromMethodDescriptorString(info[constants[3]], PyroKit.class.getClassLoader());
                if (opcode == constants[3]) {
                    // findVirtual puts the receiver type in front of the descriptor's parameters.
                    // A wrapper bound to an instance method must therefore list the owner as its
                    // first parameter; for example, (StringBuilder) returning String would match a
                    // no-argument StringBuilder method returning String.
                    target = caller.findVirtual(owner, methodName, type);
                } else {
                    // Opcode lengths 0 and 1 land here. A static handle keeps the descriptor's
                    // parameters as written, so the wrapper's MethodType must equal the descriptor
                    // exactly.
                    target = caller.findStatic(owner, methodName, type);
                }
            } else {
                // field access: the third part indexes the field type table
                Class fieldType = classes[Integer.parseInt(info[constants[3]])];
                // Part 2 here is an integer that must be 0 or 1, because classes has two entries.
                // An instance getter takes the owner as its only parameter and returns the field
                // type.
                if (opcode == constants[4]) {
                    target = caller.findGetter(owner, methodName, fieldType);
                } else if (opcode == constants[5]) {
                    // constants[5] is 4: 0x31 ^ 0x36 is 7, and 7 ^ 3 is 4. A static getter has no
                    // parameters, which is the shape of the no-argument wrappers returning
                    // XMaterial or Enchantment.
                    target = caller.findStaticGetter(owner, methodName, fieldType);
                } else if (opcode == constants[6]) {
                    // constants[6] is 5. An instance setter handle takes the owner and the new
                    // value and returns void.
                    target = caller.findSetter(owner, methodName, fieldType);
                } else {
                    target = caller.findStaticSetter(owner, methodName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target. Each site cached in Linkage therefore
            // keeps the member chosen at first link for as long as the class is loaded.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills all 43 entries from hex XOR pairs, space-string lengths and integer sums. Entries 0 to
     * 8 and entry 10, which this class uses as indices, evaluate to 0, 1, 9, 2, 3, 4, 5, 6, 7 and
     * 8.
     */
    private static void initConstants() {
        // The size 43 matches the highest index written below, 42. The strings table is then sized
        // from that last entry.
        constants = new int[43];
        // Both halves reduce to 5. On the left, 0x6e ^ 0x65 is 0x0b and 0x71 ^ 0x7f is 0x0e,
        // giving 5. On the right, 0x7e ^ 0x7b is 5, and ^ -1 flips every bit. The AND is 5 & ~5,
        // which is 0.
        constants[0] =
                (0x6e
                        ^ 0x65
                        ^ (0x71
                        ^ 0x7f))
                        & (0x37
                        ^ 0x49
                        ^ (0xd2
                        ^ 0xa9)
                        ^ -" ".length());
        // One space gives 1. This is the member-name part index in bootstrap, slot 1 in
        // getDefault, and the int passed to withEnchantment.
        constants[1] = " ".length();
        // 0x59 ^ 0x50 is 9, the int newInventory receives in getDefault. As an index, it selects
        // the last fixed text entry, strings[9].
        constants[2] =
                0x59
                        ^ 0x50;
        // Two spaces give 2. bootstrap compares opcode lengths against it, and both DES decoders
        // pass it to Cipher.init, where 2 is Cipher.DECRYPT_MODE.
        constants[3] = "  ".length();
        // Three spaces give 3. It indexes the opcode part in bootstrap, is the instance-getter
        // length, is slot 3 in getDefault, and is the int given to withAmount and withAmountTwo.
        constants[4] = "   ".length();
        constants[5] =
                0x31
                        ^ 0x36
                        ^ "   ".length();
        // 4 ^ 0x3e is 0x3a and 0x4c ^ 0x73 is 0x3f, so the result is 0x3a ^ 0x3f, which is 5.
        constants[6] =
                4
                        ^ 0x3e
                        ^ (0x4c
                        ^ 0x73);
        // 0xb5 ^ 0xc5 is 0x70 and 0xcc ^ 0xba is 0x76; 0x70 ^ 0x76 gives 6, the slot filled by
        // setSlotSix.
        constants[7] =
                0xb5
                        ^ 0xc5
                        ^ (0xcc
                        ^ 0xba);
        // 0xb2 ^ 0xb5 gives 7, the slot filled by setSlotSeven and the index of the text used in
        // slot 6.
        constants[8] =
                0xb2
                        ^ 0xb5;
        // Because + and - bind tighter than ^, this is 141 ^ 134, which is 11. It indexes the
        // separator string in bootstrap and is the int handed to withAmountThree.
        constants[9] =
                (77
                        + 8
                        - 17
                        + 73
                        ^ 43
                        + 24
                        - -13
                        + 54);
        // 0x3e ^ 0x36 gives 8. This is how many digest bytes decryptDesTruncated keeps, matching
        // the 8-byte DES key size, and it is also the last slot in getDefault.
        constants[10] =
                0x7b
                        ^ 0x45
                        ^ (0x7a
                        ^ 0x4c);
        // 0x5f ^ 0x55 is 10, the index of the text given to appendLiteral at the start of onKill.
        constants[11] =
                0x5f
                        ^ 0x55;
        // 0xa1 ^ 0xb1 is 16, the final int handed to giveReward in the onKill callback.
        constants[12] =
                0xa1
                        ^ 0xb1;
        // Grouped by precedence as 150 ^ 136, which is 30, the length of names.
        constants[13] =
                (80
                        + 35
                        - 16
                        + 51
                        ^ 83
                        + 0
                        - -21
                        + 32);
        // Apart from entries 12 and 13, entries from here on serve only as indices in initStrings
        // and initTables. A changed value must stay below 42 where it indexes strings and below 30
        // where it indexes names, or class initialization fails with an
        // ArrayIndexOutOfBoundsException.
        constants[14] =
                0x55
                        ^ 0x63
                        ^ (0x71
                        ^ 0x4b);
        constants[15] =
                0x26
                        ^ 0x30;
        constants[16] =
                0x7b
                        ^ 0x50
                        ^ (0x75
                        ^ 0x53);
        constants[17] =
                0x4e
                        ^ 0x40;
        constants[18] =
                0xa2
                        ^ 0xb7;
        constants[19] =
                0x93
                        ^ 0x9c;
        constants[20] =
                0xbc
                        ^ 0xad;
        constants[21] =
                (155
                        + 56
                        - 112
                        + 79
                        ^ 1
                        + 28
                        - -28
                        + 108);
        constants[22] =
                0xba
                        ^ 0xa8;
        constants[23] =
                0xd7
                        ^ 0xc4;
        constants[24] =
                0x34
                        ^ 0x29;
        constants[25] =
                (132
                        + 2
                        - 75
                        + 88
                        ^ 122
                        + 7
                        - 103
                        + 109);
        constants[26] =
                0x87
                        ^ 0x9c;
        constants[27] =
                0x88
                        ^ 0x90;
        constants[28] =
                0x20
                        ^ 0x39;
        constants[29] =
                0x6b
                        ^ 0x71;
        constants[30] =
                0x71
                        ^ 0x6d;
        constants[31] =
                0xb1
                        ^ 0xae;
        constants[32] =
                0x5d
                        ^ 0x33
                        ^ (0x1c
                        ^ 0x52);
        constants[33] =
                0x31
                        ^ 0x7e
                        ^ (0x77
                        ^ 0x19);
        constants[34] =
                0xe7
                        ^ 0xc5;
        constants[35] =
                0x13
                        ^ 0x2e
                        ^ (0xb8
                        ^ 0xa6);
        constants[36] =
                0x77
                        ^ 0x53;
        constants[37] =
                0xe5
                        ^ 0xc0;
        constants[38] =
                0x35
                        ^ 0x13;
        constants[39] =
                0x7c
                        ^ 0x5b;
        constants[40] =
                0x4e
                        ^ 0x51
                        ^ (2
                        ^ 0x35);
        constants[41] =
                0x74
                        ^ 0x26
                        ^ (0xda
                        ^ 0xa1);
        // 0xcd ^ 0xa3 is 0x6e and 0x86 ^ 0xc2 is 0x44; 0x6e ^ 0x44 is 0x2a, which is 42, the
        // length of strings.
        constants[42] =
                0xcd
                        ^ 0xa3
                        ^ (0x86
                        ^ 0xc2);
    }

    /**
     * Decodes each entry with one of three routines, chosen per entry. The writes are not in index
     * order, but together they cover every index named by constants[0] through constants[41]. A
     * DES routine that fails stores null, which only shows when the entry is read. decodeXor has
     * no catch, so its failures abort class initialization.
     */
    private static void initStrings() {
        strings = new String[constants[42]];
        strings[constants[0]] = decryptDesTruncated("", "");
        strings[constants[1]] = decryptDesTruncated("", "");
        strings[constants[3]] = decryptDesTruncated("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[6]] = decryptDesTruncated("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[8]] = decryptDesTruncated("", "");
        strings[constants[10]] = decryptDesTruncated("", "");
        strings[constants[2]] = decryptDesTruncated("", "");
        strings[constants[11]] = decodeXor("", "");
        strings[constants[9]] = decodeXor("", "");
        strings[constants[14]] = decryptDes("", "");
        strings[constants[16]] = decryptDes("", "");
        strings[constants[17]] = decodeXor("", "");
        strings[constants[19]] = decodeXor("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[20]] = decryptDesTruncated("", "");
        strings[constants[22]] = decryptDesTruncated("", "");
        strings[constants[23]] = decryptDesTruncated("", "");
        strings[constants[25]] = decryptDesTruncated("", "");
        strings[constants[18]] = decodeXor("", "");
        strings[constants[15]] = decodeXor("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[27]] = decodeXor("", "");
        strings[constants[28]] = decryptDesTruncated("", "");
        strings[constants[29]] = decodeXor("", "");
        strings[constants[26]] = decryptDes("", "");
        strings[constants[30]] = decodeXor("", "");
        strings[constants[24]] = decryptDesTruncated("", "");
        strings[constants[13]] = decodeXor("", "");
        strings[constants[31]] = decryptDesTruncated("", "");
        strings[constants[32]] = decryptDes("", "");
        strings[constants[33]] = decodeXor("", "");
        strings[constants[34]] = decodeXor("", "");
        strings[constants[35]] = decodeXor("", "");
        strings[constants[36]] = decryptDesTruncated("", "");
        strings[constants[37]] = decryptDesTruncated("", "");
        strings[constants[38]] = decryptDesTruncated("", "");
        strings[constants[39]] = decodeXor("", "");
        strings[constants[40]] = decryptDes("", "");
        strings[constants[41]] = decryptDesTruncated("", "");
    }

    /**
     * Copies thirty decoded references into names, pairing each names index with a strings index
     * through two different constants entries. Changing any constant here changes which member
     * description a given call-site index reaches, so bootstrap would link a different member.
     */
    private static void initTables() {
        // constants[13] is 30, so every names index written below must be under 30.
        names = new String[constants[13]];
        names[constants[8]] = strings[constants[14]];
        names[constants[15]] = strings[constants[16]];
        names[constants[12]] = strings[constants[17]];
        names[constants[18]] = strings[constants[19]];
        names[constants[14]] = strings[constants[12]];
        names[constants[3]] = strings[constants[20]];
        names[constants[21]] = strings[constants[22]];
        names[constants[11]] = strings[constants[23]];
        names[constants[24]] = strings[constants[25]];
        names[constants[9]] = strings[constants[18]];
        names[constants[26]] = strings[constants[15]];
        names[constants[25]] = strings[constants[21]];
        names[constants[5]] = strings[constants[27]];
        names[constants[27]] = strings[constants[28]];
        names[constants[16]] = strings[constants[29]];
        names[constants[20]] = strings[constants[26]];
        names[constants[17]] = strings[constants[30]];
        names[constants[10]] = strings[constants[24]];
        names[constants[28]] = strings[constants[13]];
        names[constants[7]] = strings[constants[31]];
        names[constants[6]] = strings[constants[32]];
        names[constants[19]] = strings[constants[33]];
        names[constants[29]] = strings[constants[34]];
        names[constants[22]] = strings[constants[35]];
        names[constants[2]] = strings[constants[36]];
        names[constants[30]] = strings[constants[37]];
        names[constants[23]] = strings[constants[38]];
        names[constants[0]] = strings[constants[39]];
        names[constants[1]] = strings[constants[40]];
        names[constants[4]] = strings[constants[41]];
        // constants[3] is 2. The positions are fixed by field entries, whose third part must parse
        // to 0 for XMaterial or 1 for Enchantment.
        classes = new Class[constants[3]];
        classes[constants[1]] = Enchantment.class;
        classes[constants[0]] = XMaterial.class;
    }

    /**
     * Base64-decodes the input, decrypts it with DES and reads the result as UTF-8. The key is a
     * digest of the key text cut to constants[10] bytes, which is 8. Arrays.copyOf drops the extra
     * digest bytes and would pad a shorter digest with zeros. Any exception is printed and null is
     * returned instead of throwing.
     */
    private static String decryptDesTruncated(String encrypted, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            // Naming only "DES" leaves the cipher mode and padding to the provider's default
            // transformation.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same decode-then-decrypt path as decryptDesTruncated, but the whole digest
     * becomes the key, so the key length is whatever the digest produces. The key algorithm and
     * the cipher transformation are named separately. Failures are printed and yield null.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the value as UTF-8, then XORs each char with a key char chosen by position
     * modulo the key length, starting at constants[0], which is 0. With a three-char key, chars 0,
     * 1, 2, 3 and 4 use key chars 0, 1, 2, 0 and 1. Malformed Base64 throws
     * IllegalArgumentException out of class initialization.
     */
    private static String decodeXor(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = constants[0];
        for (char c : value.toCharArray()) {
            // index++ keeps counting past the key length, and the modulo wraps it back to the
            // start. XOR undoes itself, so the same key both encodes and decodes.
            builder.append((char) (c ^ keyChars[index++ % keyChars.length]));
        }
        return String.valueOf(builder);
    }

    /**
     * Calls the openMenu site with four arguments built left to right. First is a provider from
     * providerOf, applied to the player view from bukkitPlayerOf. Second is a String from toText,
     * after strings[10] and then the String from kitName pass through two StringBuilder sites.
     * Third is the Inventory from createMenu, and last a callback that captures apiPlayer. The
     * callback runs only if the linked target invokes it.
     */
    @Override
    public void onKill(SkyWarsFFAPlayer apiPlayer) {
        openMenu(providerOf(bukkitPlayerOf(apiPlayer)), toText(appendKitName(appendLiteral(new StringBuilder(), strings[constants[11]]), kitName(this))), createMenu(this, apiPlayer), inventory -> {
            // shouldSkip is evaluated each time the callback runs, not when the menu is requested,
            // so its answer reflects the player's state at that moment. When it returns true,
            // nothing more happens.
            if (shouldSkip(apiPlayer))
                return;
            // Passes the view from playerOf, the XMaterial from defaultMaterial, the inventory the
            // callback was given, and constants[12], which is 16.
            giveReward(playerOf(apiPlayer), defaultMaterial(), inventory, constants[12]);
        });
    }

    /**
     * Creates a new inventory on each call and fills slots 0 to 8 in order. Eight slots follow one
     * chain: a material site seeds an ItemBuilder, and a String from a player view plus a fixed
     * entry strings[2] to strings[9] pass through two StringBuilder sites. A naming site applies
     * the resulting text, optional amount, copy or enchantment steps follow, and a build site
     * yields the ItemStack. Slot 2 instead places the ItemStack returned by shopItem. Every
     * wrapper here has its own cell, so each links independently.
     */
    @Override
    public Inventory getDefault(SkyWarsFFAPlayer apiPlayer) {
        // Passes a null holder, the int 9 (constants[2]) and strings[1].
        Inventory inv = newInventory(null, constants[2], strings[constants[1]]);
        // Slot 0: a builder from itemMaterial receives text made from playerName's String followed
        // by strings[2]. It then goes to withEnchantment with the Enchantment from enchantment()
        // and the int 1, then through copyBuilder, before buildStack.
        setStack(inv, constants[0], buildStack(copyBuilder(withEnchantment(displayName(new ItemBuilder(itemMaterial()), toDisplayText(appendDisplay(appendDescription(new StringBuilder(), playerName(playerOfKit(apiPlayer))), strings[constants[3]]))), enchantment(), constants[1]))));
        // Slot 1: text from nameOfPlayer's String followed by strings[3], then withAmount with 3
        // (constants[4]), then buildItemStack.
        setSlotItem(inv, constants[1], buildItemStack(withAmount(withName(new ItemBuilder(secondMaterial()), toSecondText(appendSecond(appendThird(new StringBuilder(), nameOfPlayer(bukkitOf(apiPlayer))), strings[constants[4]]))), constants[4])));
        // Slot 2 (constants[3]): shopBlock is evaluated first because it is an argument of
        // shopItem, and the returned stack is placed without any builder steps.
        setSlotTwo(inv, constants[3], shopItem(shopBlock(), apiPlayer));
        // Slot 3: text from strings[4]. Here the named builder goes through copyTwo first and then
        // withAmountTwo with 3. This is the reverse of slot 0, where the copy comes after the
        // enchantment.
        setSlotThree(inv, constants[4], buildThird(withAmountTwo(copyTwo(withNameTwo(new ItemBuilder(thirdMaterial()), toThirdText(appendFourth(appendFifth(new StringBuilder(), playerNameTwo(playerTwo(apiPlayer))), strings[constants[5]])))), constants[4])));
        // Slot 4 applies only text, from strings[5], before building. Slot 5 on the next line has
        // the same shape with strings[6].
        setSlotFour(inv, constants[5], buildFourth(withNameThree(new ItemBuilder(fourthMaterial()), toFourthText(appendSixth(appendSeventh(new StringBuilder(), playerNameThree(playerThree(apiPlayer))), strings[constants[6]])))));
        setSlotFive(inv, constants[6], buildFifth(withNameFour(new ItemBuilder(fifthMaterial()), toFifthText(appendEighth(appendNinth(new StringBuilder(), playerNameFour(playerFour(apiPlayer))), strings[constants[7]])))));
        // Slot 6: text from strings[7], then withAmountThree with constants[9], which is 11.
        setSlotSix(inv, constants[7], buildSixth(withAmountThree(withNameFive(new ItemBuilder(sixthMaterial()), toSixthText(appendTenth(appendEleventh(new StringBuilder(), playerNameFive(playerFive(apiPlayer))), strings[constants[8]]))), constants[9])));
        // Slot 7 uses constants[8], which is 7, as the slot and strings[constants[10]], which is
        // strings[8], as the text.
        setSlotSeven(inv, constants[8], buildSeventh(withNameSix(new ItemBuilder(seventhMaterial()), toSeventhText(appendTwelfth(appendThirteenth(new StringBuilder(), playerNameSix(playerSix(apiPlayer))), strings[constants[10]])))));
        // Slot 8 swaps the pattern: the slot is constants[10], which is 8, and the text is
        // strings[constants[2]], which is strings[9].
        setSlotEight(inv, constants[10], buildEighth(withNameSeven(new ItemBuilder(eighthMaterial()), toEighthText(appendFourteenth(appendFifteenth(new StringBuilder(), playerNameSeven(playerSeven(apiPlayer))), strings[constants[2]])))));
        return inv;
    }

    /**
     * Link-on-first-use, as in every wrapper below. Read this method's cell, 0 here. If the cell
     * is empty, ask the bootstrap handle for a call site typed openMenuType, then store either the
     * site or the LinkageError. A cell never changes once set, so a failed link fails the same way
     * on every later call.
     */
    private static void openMenu(BukkitInventoryProvider arg0, String arg1, Inventory arg2, Consumer<Inventory> arg3) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // bootstrapHandle() may throw its own cached LinkageError. The catch below stores
                // that error in cell 0 as well, so both cells record the failure.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openMenuType()), null);
            } catch (LinkageError error) {
                // Only LinkageError is caught. Linkage.site wraps every non-Error throwable in
                // BootstrapMethodError, so ordinary bootstrap failures are cached. Any other Error
                // escapes and leaves the cell empty, and the next call tries to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact requires the call's static shape to equal the site type exactly, here
        // BukkitInventoryProvider, String, Inventory and Consumer returning void. Changing a
        // declared argument type, or casting a result, would raise WrongMethodTypeException.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the target's throwable unwrapped, checked or not. The throw
            // keyword only tells the compiler that the block ends here.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the MethodHandle for the static bootstrap method, not a call site. Every other
     * wrapper calls this while linking, so the handle is found once and then reused.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks the method up with bootstrapType, the Lookup, String, MethodType →
                // CallSite shape that bootstrap declares.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PyroKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Linkage.failure turns the reflective exception into a matching LinkageError, so
                // it can be cached in the same way as link failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Returns the handle, or throws the cached error if the lookup failed. Wrappers that link
        // later therefore see that same error.
        return (MethodHandle) linked.get();
    }

    /**
     * The argument shape Linkage.site passes to the bootstrap handle: a lookup, a site name String
     * and the requested MethodType, returning a CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Site type for cell 0. Consumer appears as the raw class because a MethodType carries no
     * generic parameters.
     */
    private static MethodType openMenuType() {
        Class<?>[] types = {BukkitInventoryProvider.class, String.class, Inventory.class, Consumer.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 2: maps a BukkitAPIPlayer to a BukkitInventoryProvider. onKill uses the result as
     * openMenu's first argument.
     */
    private static BukkitInventoryProvider providerOf(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", providerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (BukkitInventoryProvider) cast is part of the invokeExact shape and must match
            // providerType's return type.
            return (BukkitInventoryProvider) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * BukkitAPIPlayer → BukkitInventoryProvider; only cell 2 uses this type.
     */
    private static MethodType providerType() {
        Class<?>[] types = {BukkitAPIPlayer.class};
        return MethodType.methodType(BukkitInventoryProvider.class, types);
    }

    /**
     * Cell 3: supplies the BukkitAPIPlayer that providerOf needs. Other wrappers of the same type
     * link their own cells, so each may reach a different member.
     */
    private static BukkitAPIPlayer bukkitPlayerOf(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * SkyWarsFFAPlayer → BukkitAPIPlayer, shared by ten wrappers in cells 3, 11, 26, 37, 51, 60,
     * 69, 79, 88 and 97.
     */
    private static MethodType bukkitPlayerType() {
        Class<?>[] types = {SkyWarsFFAPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, types);
    }

    /**
     * Cell 4: converts the StringBuilder from appendKitName into the String passed to openMenu.
     */
    private static String toText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * StringBuilder → String, shared by toText and the eight text converters in cells 22, 33, 47,
     * 56, 65, 75, 84 and 93.
     */
    private static MethodType textType() {
        Class<?>[] types = {StringBuilder.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 5: the outer StringBuilder step of onKill. It receives the builder returned by
     * appendLiteral and the String from kitName, and its result goes to toText.
     */
    private static StringBuilder appendKitName(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * StringBuilder, String → StringBuilder. Because the result is again a StringBuilder, calls
     * can nest. Eighteen wrappers share this type, in cells 5, 6, 23, 24, 34, 35, 48, 49, 57, 58,
     * 66, 67, 76, 77, 85, 86, 94 and 95, two per text.
     */
    private static MethodType appendType() {
        Class<?>[] types = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * Cell 6: the innermost call of the onKill text, given a fresh StringBuilder and strings[10].
     */
    private static StringBuilder appendLiteral(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7: takes this kit and returns the String that appendKitName receives.
     */
    private static String kitName(PyroKit arg0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kitNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * PyroKit → String. If the site resolves to an instance method, the PyroKit parameter is the
     * receiver.
     */
    private static MethodType kitNameType() {
        Class<?>[] types = {PyroKit.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 8: produces the Inventory passed to openMenu from this kit and the player.
     */
    private static Inventory createMenu(PyroKit arg0, SkyWarsFFAPlayer arg1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", menuType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Inventory) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * PyroKit, SkyWarsFFAPlayer → Inventory; only cell 8 uses this type.
     */
    private static MethodType menuType() {
        Class<?>[] types = {PyroKit.class, SkyWarsFFAPlayer.class};
        return MethodType.methodType(Inventory.class, types);
    }

    /**
     * Cell 9: the guard tested inside the onKill callback. The (boolean) cast keeps the
     * invokeExact return type primitive, matching excludedType.
     */
    private static boolean shouldSkip(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", excludedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * SkyWarsFFAPlayer → boolean; only cell 9 uses this type.
     */
    private static MethodType excludedType() {
        Class<?>[] types = {SkyWarsFFAPlayer.class};
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Cell 10: receives a player view, an XMaterial, an Inventory and an int from the onKill
     * callback, and returns nothing.
     */
    private static void giveReward(BukkitAPIPlayer arg0, XMaterial arg1, Inventory arg2, int arg3) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", giveRewardType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The int parameter is primitive, so the call must pass an int expression such as
     * constants[12]. An Integer argument would not match under invokeExact.
     */
    private static MethodType giveRewardType() {
        Class<?>[] types = {BukkitAPIPlayer.class, XMaterial.class, Inventory.class, int.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 11: same type as cell 3 but linked separately. It supplies giveReward's first argument
     * each time the callback runs.
     */
    private static BukkitAPIPlayer playerOf(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12: a no-argument site returning the XMaterial passed to giveReward.
     */
    private static XMaterial defaultMaterial() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * () → XMaterial, which fits a static method or a static getter of an XMaterial field. Ten
     * wrappers share it, in cells 12, 14, 21, 32, 46, 55, 64, 74, 83 and 92.
     */
    private static MethodType materialType() {
        Class<?>[] types = {};
        return MethodType.methodType(XMaterial.class, types);
    }

    /**
     * Cell 13: converts an XMaterial into the ItemStack given to the superclass constructor, so it
     * is linked during the first construction.
     */
    private static ItemStack toItemStack(XMaterial arg0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * XMaterial → ItemStack; only cell 13 uses this type.
     */
    private static MethodType itemStackType() {
        Class<?>[] types = {XMaterial.class};
        return MethodType.methodType(ItemStack.class, types);
    }

    /**
     * Cell 14: supplies the XMaterial that toItemStack converts in the constructor.
     */
    private static XMaterial kitMaterial() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15: creates the inventory in getDefault. The InventoryHolder parameter receives the
     * null passed there.
     */
    private static Inventory newInventory(InventoryHolder arg0, int arg1, String arg2) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", newInventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Inventory) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * InventoryHolder, int, String → Inventory. The int is primitive, matching constants[2].
     */
    private static MethodType newInventoryType() {
        Class<?>[] types = {InventoryHolder.class, int.class, String.class};
        return MethodType.methodType(Inventory.class, types);
    }

    /**
     * Cell 16: places the slot-0 stack. The site returns void, so the call has no cast.
     */
    private static void setStack(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Inventory, int, ItemStack → void, shared by the nine slot-placing wrappers in cells 16, 28,
     * 38, 41, 52, 61, 70, 80 and 89.
     */
    private static MethodType setStackType() {
        Class<?>[] types = {Inventory.class, int.class, ItemStack.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 17: turns the slot-0 builder, after copyBuilder, into an ItemStack.
     */
    private static ItemStack buildStack(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ItemBuilder → ItemStack, shared by the eight build steps in cells 17, 29, 42, 53, 62, 71, 81
     * and 90.
     */
    private static MethodType buildType() {
        Class<?>[] types = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, types);
    }

    /**
     * Cell 18: takes and returns an ItemBuilder. Slot 0 applies it after the enchantment step.
     */
    private static ItemBuilder copyBuilder(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", copyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ItemBuilder → ItemBuilder; used by cells 18 and 44.
     */
    private static MethodType copyType() {
        Class<?>[] types = {ItemBuilder.class};
        return MethodType.methodType(ItemBuilder.class, types);
    }

    /**
     * Cell 19: receives the named slot-0 builder, the Enchantment from cell 27 and the int 1.
     */
    private static ItemBuilder withEnchantment(ItemBuilder arg0, Enchantment arg1, int arg2) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ItemBuilder, Enchantment, int → ItemBuilder; only cell 19 uses this type.
     */
    private static MethodType enchantType() {
        Class<?>[] types = {ItemBuilder.class, Enchantment.class, int.class};
        return MethodType.methodType(ItemBuilder.class, types);
    }

    /**
     * Cell 20: gives the slot-0 text String to the builder seeded from itemMaterial.
     */
    private static ItemBuilder displayName(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ItemBuilder, String → ItemBuilder, shared by the eight naming steps in cells 20, 31, 45, 54,
     * 63, 73, 82 and 91.
     */
    private static MethodType nameType() {
        Class<?>[] types = {ItemBuilder.class, String.class};
        return MethodType.methodType(ItemBuilder.class, types);
    }

    /**
     * Cell 21: the XMaterial that seeds the slot-0 ItemBuilder.
     */
    private static XMaterial itemMaterial() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22: converts the slot-0 builder, which holds playerName's String followed by
     * strings[2], into a String.
     */
    private static String toDisplayText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23: the outer slot-0 StringBuilder step, given strings[2].
     */
    private static StringBuilder appendDisplay(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24: the inner slot-0 step, given a fresh builder and playerName's String. Nesting order
     * means that String is handled before strings[2].
     */
    private static StringBuilder appendDescription(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25: reads a String from the view returned by playerOfKit.
     */
    private static String playerName(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * BukkitAPIPlayer → String, shared by the eight readers in cells 25, 36, 50, 59, 68, 78, 87
     * and 96.
     */
    private static MethodType nameOfType() {
        Class<?>[] types = {BukkitAPIPlayer.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 26: the player view behind the slot-0 text.
     */
    private static BukkitAPIPlayer playerOfKit(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27: a no-argument site returning the Enchantment for withEnchantment. A static getter
     * of an Enchantment field fits this shape, which is the case classes[1] allows.
     */
    private static Enchantment enchantment() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * () → Enchantment; only cell 27 uses this type.
     */
    private static MethodType enchantmentType() {
        Class<?>[] types = {};
        return MethodType.methodType(Enchantment.class, types);
    }

    /**
     * Cell 28: places the slot-1 stack at index 1.
     */
    private static void setSlotItem(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29: builds the slot-1 stack after withAmount.
     */
    private static ItemStack buildItemStack(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30: receives the named slot-1 builder and the int 3.
     */
    private static ItemBuilder withAmount(ItemBuilder arg0, int arg1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", amountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ItemBuilder, int → ItemBuilder; used by cells 30, 43 and 72, which receive 3, 3 and 11.
     */
    private static MethodType amountType() {
        Class<?>[] types = {ItemBuilder.class, int.class};
        return MethodType.methodType(ItemBuilder.class, types);
    }

    /**
     * Cell 31: gives the slot-1 text to the builder seeded from secondMaterial.
     */
    private static ItemBuilder withName(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32: the XMaterial that seeds slot 1.
     */
    private static XMaterial secondMaterial() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33: converts the slot-1 builder, which holds nameOfPlayer's String followed by
     * strings[3].
     */
    private static String toSecondText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34: the outer slot-1 step, given strings[3].
     */
    private static StringBuilder appendSecond(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35: the inner slot-1 step, given a fresh builder and nameOfPlayer's String.
     */
    private static StringBuilder appendThird(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36: reads the String from the view returned by bukkitOf.
     */
    private static String nameOfPlayer(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37: the player view behind the slot-1 text.
     */
    private static BukkitAPIPlayer bukkitOf(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38: places shopItem's stack at index 2.
     */
    private static void setSlotTwo(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39: asks for an ItemStack from the ShopBlock and this player. The stack is placed as
     * is, without builder steps.
     */
    private static ItemStack shopItem(ShopBlock arg0, SkyWarsFFAPlayer arg1) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", shopItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ShopBlock, SkyWarsFFAPlayer → ItemStack; only cell 39 uses this type.
     */
    private static MethodType shopItemType() {
        Class<?>[] types = {ShopBlock.class, SkyWarsFFAPlayer.class};
        return MethodType.methodType(ItemStack.class, types);
    }

    /**
     * Cell 40: a no-argument site returning the ShopBlock for slot 2.
     */
    private static ShopBlock shopBlock() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", shopBlockType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (ShopBlock) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * () → ShopBlock. classes has no ShopBlock entry, so a field entry cannot produce this shape
     * and the site must resolve to a method.
     */
    private static MethodType shopBlockType() {
        Class<?>[] types = {};
        return MethodType.methodType(ShopBlock.class, types);
    }

    /**
     * Cell 41: places the slot-3 stack at index 3.
     */
    private static void setSlotThree(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42: builds the slot-3 stack after withAmountTwo.
     */
    private static ItemStack buildThird(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43: receives the builder returned by copyTwo and the int 3.
     */
    private static ItemBuilder withAmountTwo(ItemBuilder arg0, int arg1) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", amountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44: applied to the named slot-3 builder before the amount step.
     */
    private static ItemBuilder copyTwo(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", copyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45: gives the slot-3 text to the builder from thirdMaterial.
     */
    private static ItemBuilder withNameTwo(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46: the XMaterial that seeds slot 3.
     */
    private static XMaterial thirdMaterial() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47: converts the slot-3 builder, which holds playerNameTwo's String followed by
     * strings[4].
     */
    private static String toThirdText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48: the outer slot-3 step, given strings[4].
     */
    private static StringBuilder appendFourth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49: the inner slot-3 step, given a fresh builder and playerNameTwo's String.
     */
    private static StringBuilder appendFifth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50: reads the String from playerTwo's view.
     */
    private static String playerNameTwo(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51: the player view behind the slot-3 text.
     */
    private static BukkitAPIPlayer playerTwo(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52: places the slot-4 stack at index 4.
     */
    private static void setSlotFour(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53: builds slot 4 straight from the named builder, with no amount or copy step.
     */
    private static ItemStack buildFourth(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54: gives the slot-4 text to the builder from fourthMaterial.
     */
    private static ItemBuilder withNameThree(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55: the XMaterial that seeds slot 4.
     */
    private static XMaterial fourthMaterial() {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56: converts the slot-4 builder, which holds playerNameThree's String followed by
     * strings[5].
     */
    private static String toFourthText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57: the outer slot-4 step, given strings[5].
     */
    private static StringBuilder appendSixth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58: the inner slot-4 step, given a fresh builder and playerNameThree's String.
     */
    private static StringBuilder appendSeventh(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59: reads the String from playerThree's view.
     */
    private static String playerNameThree(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60: the player view behind the slot-4 text.
     */
    private static BukkitAPIPlayer playerThree(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61: places the slot-5 stack at index 5.
     */
    private static void setSlotFive(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62: builds slot 5 straight from the named builder.
     */
    private static ItemStack buildFifth(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63: gives the slot-5 text to the builder from fifthMaterial.
     */
    private static ItemBuilder withNameFour(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64: the XMaterial that seeds slot 5.
     */
    private static XMaterial fifthMaterial() {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65: converts the slot-5 builder, which holds playerNameFour's String followed by
     * strings[6].
     */
    private static String toFifthText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66: the outer slot-5 step, given strings[6].
     */
    private static StringBuilder appendEighth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67: the inner slot-5 step, given a fresh builder and playerNameFour's String.
     */
    private static StringBuilder appendNinth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68: reads the String from playerFour's view.
     */
    private static String playerNameFour(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69: the player view behind the slot-5 text.
     */
    private static BukkitAPIPlayer playerFour(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70: places the slot-6 stack at index 6.
     */
    private static void setSlotSix(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71: builds slot 6 after withAmountThree.
     */
    private static ItemStack buildSixth(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72: receives the named slot-6 builder and the int 11, the only amount here other than
     * 3.
     */
    private static ItemBuilder withAmountThree(ItemBuilder arg0, int arg1) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", amountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73: gives the slot-6 text to the builder from sixthMaterial.
     */
    private static ItemBuilder withNameFive(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74: the XMaterial that seeds slot 6.
     */
    private static XMaterial sixthMaterial() {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75: converts the slot-6 builder, which holds playerNameFive's String followed by
     * strings[7].
     */
    private static String toSixthText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76: the outer slot-6 step, given strings[7].
     */
    private static StringBuilder appendTenth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77: the inner slot-6 step, given a fresh builder and playerNameFive's String.
     */
    private static StringBuilder appendEleventh(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 78: reads the String from playerFive's view.
     */
    private static String playerNameFive(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 79: the player view behind the slot-6 text.
     */
    private static BukkitAPIPlayer playerFive(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 80: places the slot-7 stack at index 7.
     */
    private static void setSlotSeven(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 81: builds slot 7 straight from the named builder.
     */
    private static ItemStack buildSeventh(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 82: gives the slot-7 text to the builder from seventhMaterial.
     */
    private static ItemBuilder withNameSix(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 83: the XMaterial that seeds slot 7.
     */
    private static XMaterial seventhMaterial() {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 84: converts the slot-7 builder, which holds playerNameSix's String followed by
     * strings[8].
     */
    private static String toSeventhText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 85: the outer slot-7 step, given strings[8].
     */
    private static StringBuilder appendTwelfth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86: the inner slot-7 step, given a fresh builder and playerNameSix's String.
     */
    private static StringBuilder appendThirteenth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 87: reads the String from playerSix's view.
     */
    private static String playerNameSix(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(87);
        if (linked == null) {
            try {
                linked = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(87, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 88: the player view behind the slot-7 text.
     */
    private static BukkitAPIPlayer playerSix(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(88);
        if (linked == null) {
            try {
                linked = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(88, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 89: places the slot-8 stack at index 8, the last slot of the 9-slot inventory.
     */
    private static void setSlotEight(Inventory arg0, int arg1, ItemStack arg2) {
        Linkage linked = Linkage.cells.get(89);
        if (linked == null) {
            try {
                linked = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(89, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 90: builds slot 8 straight from the named builder.
     */
    private static ItemStack buildEighth(ItemBuilder arg0) {
        Linkage linked = Linkage.cells.get(90);
        if (linked == null) {
            try {
                linked = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(90, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 91: gives the slot-8 text to the builder from eighthMaterial.
     */
    private static ItemBuilder withNameSeven(ItemBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(91);
        if (linked == null) {
            try {
                linked = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(91, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 92: the XMaterial that seeds slot 8.
     */
    private static XMaterial eighthMaterial() {
        Linkage linked = Linkage.cells.get(92);
        if (linked == null) {
            try {
                linked = Linkage.keep(92, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(92, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 93: converts the slot-8 builder, which holds playerNameSeven's String followed by
     * strings[9].
     */
    private static String toEighthText(StringBuilder arg0) {
        Linkage linked = Linkage.cells.get(93);
        if (linked == null) {
            try {
                linked = Linkage.keep(93, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(93, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 94: the outer slot-8 step, given strings[9].
     */
    private static StringBuilder appendFourteenth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(94);
        if (linked == null) {
            try {
                linked = Linkage.keep(94, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(94, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 95: the inner slot-8 step, given a fresh builder and playerNameSeven's String.
     */
    private static StringBuilder appendFifteenth(StringBuilder arg0, String arg1) {
        Linkage linked = Linkage.cells.get(95);
        if (linked == null) {
            try {
                linked = Linkage.keep(95, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(95, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 96: reads the String from playerSeven's view.
     */
    private static String playerNameSeven(BukkitAPIPlayer arg0) {
        Linkage linked = Linkage.cells.get(96);
        if (linked == null) {
            try {
                linked = Linkage.keep(96, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(96, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 97, the highest index, which is why cells has length 98. A new wrapper needs a fresh
     * index and a larger array.
     */
    private static BukkitAPIPlayer playerSeven(SkyWarsFFAPlayer arg0) {
        Linkage linked = Linkage.cells.get(97);
        if (linked == null) {
            try {
                linked = Linkage.keep(97, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(97, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Links each call site once and caches either the result or the linkage error per cell.
    private static final class Linkage {
        /**
         * One slot per wrapper, indices 0 to 97, each starting null. A wrapper using an index of
         * 98 or more would throw IndexOutOfBoundsException on its first get.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(98);
        /**
         * The linked object: a CallSite in most cells, the bootstrap MethodHandle in cell 1, and
         * null when error is set.
         */
        final Object value;
        /**
         * The linkage failure that get rethrows on every use, or null on success.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs the new entry only while the cell is still null, and the
            // method then returns whatever the cell holds. If two threads link one cell at once,
            // the loser's result is dropped and both use the winner's entry, so a cell never
            // changes after its first write.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // Throws the same stored error object each time, so every later failure carries
                // the stack trace of the first attempt.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Calls the bootstrap handle with the lookup, the name and the requested type, in
                // that order. The result must be a CallSite whose target type equals arguments[2],
                // the requested MethodType. A null result, which bootstrap returns when it fails,
                // fails the instanceof test.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged, so a LinkageError raised during bootstrap reaches
                // the wrapper's catch as itself.
                throw error;
            } catch (Throwable thrown) {
                // Every other throwable, including the ClassCastException and
                // WrongMethodTypeException thrown above, becomes a BootstrapMethodError. That is a
                // LinkageError, so the wrapper caches it.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as is. Otherwise
            // IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
            // NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
            // IncompatibleClassChangeError. Each mapped error keeps the exception's message.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Sets the new error's cause to the exception's own cause, or to the exception itself
            // when it has none. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError whose cause is that exception. initCause succeeds because the
            // message-only constructors leave the cause unset.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so checked exceptions escape
            // without a throws clause. The cast does nothing at run time, and the method never
            // returns normally. The RuntimeException return type only lets callers write throw in
            // front of the call.
            throw (T) thrown;
        }
    }
}
