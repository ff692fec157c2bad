/*
 * Holds one sellable entry made of a material, a minimum amount and a prize. It converts that
 * entry to and from a BSON Document, compares and hashes it by those three fields, and renders it
 * as an ItemStack with a name and two lore lines. Nearly every field access and library call goes
 * through a private static helper. Each helper resolves a MethodHandle once through the class's
 * bootstrap method, caches it in a fixed Linkage cell, and calls it with invokeExact. The static
 * initializer must fill ints, then strings, then bootstrapNames, because each later table is
 * indexed through ints and bootstrapNames copies its entries out of strings.
 */
package net.galrevik.games.mentopia.utils;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;
import org.bukkit.inventory.ItemStack;

public class SellAbleItem extends DocumentCommon<Document> {
    /**
     * Text table of 48 entries filled by initStrings. Indexes 0 to 3 are lore labels, 4 to 9 are
     * document keys, 10 to 13 are toString pieces, 14 is the separator that bootstrap splits
     * entries on, and 15 to 47 are copied into bootstrapNames.
     */
    private static String[] strings;
    /**
     * Field types that bootstrap uses for getter and setter lookups, chosen by the number in an
     * entry's third part: 0 is XMaterial, 1 is int and 2 is Double.
     */
    private static Class[] classes;
    /**
     * Public, so callers can read or write it directly without going through setMaterial and its
     * cached handle.
     */
    public XMaterial material;
    /**
     * Member references for bootstrap, one per slot, 33 slots. Each is split on strings[14] into
     * owner class, member name, descriptor or type index, and a kind part whose length selects the
     * lookup.
     */
    private static String[] bootstrapNames;
    /**
     * Index table filled first by initInts; almost every other array access and most numeric
     * constants in this class go through it, so its values must not be reordered.
     */
    private static int[] ints;
    /**
     * Written to documents as a boxed Integer and shown in the first lore line and in toString.
     */
    public int minAmount;
    /**
     * Boxed, so it can be null; equals and hashCode handle a null prize on its own branch.
     */
    public Double prize;

    /**
     * Fills this instance in place from a document and returns it, so calls can be chained; every
     * step goes through a cached handle.
     */
    public SellAbleItem readFromDocument(Document document) {
        // A String is read from the document under key strings[4], turned into an XMaterial by the
        // cell 13 handle, and stored through the cell 12 handle.
        readSetMaterial(this, parseMaterial(readDocumentString(document, strings[ints[4]])));
        // The minimum amount is read as an int under key strings[5]. Note the argument order for
        // this handle: key first, then document.
        readSetMinAmount(this, readMinAmountInt(strings[ints[5]], document));
        // The prize is read as an int under key strings[6], then turned into a String, parsed back
        // to a double and boxed. A stored 12, for example, becomes Double 12.0.
        readSetPrize(this, boxDouble(parseDouble(intToString(readPrizeInt(strings[ints[6]], document)))));
        return this;
    }

    /**
     * Builds a new document in three chained puts, where each put handle returns the document it
     * was given. The material name goes under strings[7], the boxed minimum amount under
     * strings[8], and the prize, turned into an int by the cell 79 handle and boxed, under
     * strings[9].
     */
    @Override
    public Document createDocument() {
        return documentPutPrize(documentPutMinAmount(documentPutMaterial(new Document(), strings[ints[7]], materialName(documentMaterial(this))),
                strings[ints[8]], boxMinAmount(documentMinAmount(this))), strings[ints[9]],
                boxPrize(prizeToInt(documentPrize(this))));
    }

    /**
     * Produces strings[10] + material + strings[11] + minAmount + strings[12] + prize +
     * strings[13]. The nested calls run from the innermost outward, so the innermost call appends
     * first.
     */
    @Override
    public String toString() {
        return toStringResult(toStringAppendEnd(toStringAppendPrize(toStringAppendPrizeLabel(toStringAppendMinAmount(
                toStringAppendMinAmountLabel(toStringAppendMaterial(toStringAppendMaterialLabel(new StringBuilder(),
                        strings[ints[12]]), toStringMaterial(this)), strings[ints[13]]), toStringMinAmount(this)),
                strings[ints[14]]), toStringPrize(this)), strings[ints[15]]));
    }

    /**
     * Fills the 33 bootstrap slots by copying strings 15 to 47. Each slot is written exactly once,
     * so the order of the assignments does not matter; what matters is that initStrings has
     * already run.
     */
    private static void initBootstrap() {
        // ints[17] is 33, one slot per member reference.
        SellAbleItem.bootstrapNames = new String[ints[17]];
        // Worked lookup: ints[15] is 13 and ints[18] is 15, so slot 13 receives strings[15].
        SellAbleItem.bootstrapNames[ints[15]] = SellAbleItem.strings[ints[18]];
        SellAbleItem.bootstrapNames[ints[7]] = SellAbleItem.strings[ints[19]];
        SellAbleItem.bootstrapNames[ints[20]] = SellAbleItem.strings[ints[21]];
        SellAbleItem.bootstrapNames[ints[16]] = SellAbleItem.strings[ints[22]];
        SellAbleItem.bootstrapNames[ints[23]] = SellAbleItem.strings[ints[24]];
        SellAbleItem.bootstrapNames[ints[25]] = SellAbleItem.strings[ints[26]];
        SellAbleItem.bootstrapNames[ints[22]] = SellAbleItem.strings[ints[23]];
        SellAbleItem.bootstrapNames[ints[21]] = SellAbleItem.strings[ints[27]];
        SellAbleItem.bootstrapNames[ints[4]] = SellAbleItem.strings[ints[28]];
        SellAbleItem.bootstrapNames[ints[24]] = SellAbleItem.strings[ints[29]];
        SellAbleItem.bootstrapNames[ints[1]] = SellAbleItem.strings[ints[30]];
        SellAbleItem.bootstrapNames[ints[12]] = SellAbleItem.strings[ints[31]];
        SellAbleItem.bootstrapNames[ints[3]] = SellAbleItem.strings[ints[25]];
        SellAbleItem.bootstrapNames[ints[32]] = SellAbleItem.strings[ints[32]];
        SellAbleItem.bootstrapNames[ints[33]] = SellAbleItem.strings[ints[34]];
        SellAbleItem.bootstrapNames[ints[5]] = SellAbleItem.strings[ints[20]];
        SellAbleItem.bootstrapNames[ints[27]] = SellAbleItem.strings[ints[33]];
        SellAbleItem.bootstrapNames[ints[29]] = SellAbleItem.strings[ints[35]];
        SellAbleItem.bootstrapNames[ints[6]] = SellAbleItem.strings[ints[17]];
        SellAbleItem.bootstrapNames[ints[26]] = SellAbleItem.strings[ints[36]];
        SellAbleItem.bootstrapNames[ints[9]] = SellAbleItem.strings[ints[37]];
        SellAbleItem.bootstrapNames[ints[2]] = SellAbleItem.strings[ints[38]];
        SellAbleItem.bootstrapNames[ints[19]] = SellAbleItem.strings[ints[39]];
        SellAbleItem.bootstrapNames[ints[18]] = SellAbleItem.strings[ints[40]];
        SellAbleItem.bootstrapNames[ints[8]] = SellAbleItem.strings[ints[41]];
        SellAbleItem.bootstrapNames[ints[13]] = SellAbleItem.strings[ints[42]];
        SellAbleItem.bootstrapNames[ints[14]] = SellAbleItem.strings[ints[43]];
        SellAbleItem.bootstrapNames[ints[31]] = SellAbleItem.strings[ints[44]];
        SellAbleItem.bootstrapNames[ints[0]] = SellAbleItem.strings[ints[11]];
        SellAbleItem.bootstrapNames[ints[30]] = SellAbleItem.strings[ints[45]];
        SellAbleItem.bootstrapNames[ints[28]] = SellAbleItem.strings[ints[46]];
        SellAbleItem.bootstrapNames[ints[35]] = SellAbleItem.strings[ints[47]];
        SellAbleItem.bootstrapNames[ints[34]] = SellAbleItem.strings[ints[48]];
        // ints[3] is 3. The three assignments below place XMaterial at 0, int at 1 and Double at
        // 2, because ints[1] is 0, ints[2] is 1 and ints[0] is 2.
        SellAbleItem.classes = new Class[ints[3]];
        SellAbleItem.classes[ints[0]] = Double.class;
        SellAbleItem.classes[ints[1]] = XMaterial.class;
        SellAbleItem.classes[ints[2]] = Integer.TYPE;
    }

    /**
     * Hands the whole read to the cell 81 handle, which takes this item and the document and
     * returns a SellAbleItem.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return readDocument(this, document);
    }

    /**
     * Must run before initStrings and initBootstrap, since both size and index their arrays
     * through this table.
     */
    private static void initInts() {
        // Fifty entries. Most map an index to a small position, but ints[10] and ints[11] serve as
        // the hash multiplier and the null hash.
        ints = new int[50];
        ints[0] = 2;
        ints[1] = 0;
        ints[2] = 1;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
        ints[9] = 9;
        // Used by hashCode as the multiplier PRIME.
        ints[10] = 59;
        ints[11] = 43;
        ints[12] = 10;
        ints[13] = 11;
        ints[14] = 12;
        ints[15] = 13;
        ints[16] = 14;
        ints[17] = 33;
        ints[18] = 15;
        ints[19] = 16;
        ints[20] = 30;
        ints[21] = 17;
        ints[22] = 18;
        ints[23] = 21;
        ints[24] = 19;
        ints[25] = 27;
        ints[26] = 20;
        ints[27] = 22;
        ints[28] = 23;
        ints[29] = 24;
        ints[30] = 25;
        ints[31] = 26;
        ints[32] = 28;
        ints[33] = 31;
        ints[34] = 29;
        ints[35] = 32;
        ints[36] = 34;
        ints[37] = 35;
        ints[38] = 36;
        ints[39] = 37;
        ints[40] = 38;
        ints[41] = 39;
        ints[42] = 40;
        ints[43] = 41;
        ints[44] = 42;
        ints[45] = 44;
        ints[46] = 45;
        ints[47] = 46;
        ints[48] = 47;
        ints[49] = 48;
    }

    /**
     * Each entry is decoded by one of three routines. A decoder that fails prints the error and
     * stores null in that slot, so later users of the slot would receive null.
     */
    private static void initStrings() {
        // ints[49] is 48, which matches the highest index filled below (47).
        SellAbleItem.strings = new String[ints[49]];
        SellAbleItem.strings[ints[1]] = decodeCipher("", "");
        SellAbleItem.strings[ints[2]] = decodeCipher("", "");
        SellAbleItem.strings[ints[0]] = decodeDes("", "");
        SellAbleItem.strings[ints[3]] = decodeXor("", "");
        SellAbleItem.strings[ints[4]] = decodeXor("", "");
        SellAbleItem.strings[ints[5]] = decodeXor("", "");
        SellAbleItem.strings[ints[6]] = decodeCipher("", "");
        SellAbleItem.strings[ints[7]] = decodeDes("", "");
        SellAbleItem.strings[ints[8]] = decodeDes("", "");
        SellAbleItem.strings[ints[9]] = decodeXor("", "");
        SellAbleItem.strings[ints[12]] = decodeXor("", "");
        SellAbleItem.strings[ints[13]] = decodeXor("", "");
        SellAbleItem.strings[ints[14]] = decodeXor("", "");
        SellAbleItem.strings[ints[15]] = decodeXor("", "");
        SellAbleItem.strings[ints[16]] = decodeXor("", "");
        SellAbleItem.strings[ints[18]] = decodeXor("", "");
        SellAbleItem.strings[ints[19]] = decodeCipher("", "");
        SellAbleItem.strings[ints[21]] = decodeDes("", "");
        SellAbleItem.strings[ints[22]] = decodeCipher("", "");
        SellAbleItem.strings[ints[24]] = decodeXor("", "");
        SellAbleItem.strings[ints[26]] = decodeXor("", "");
        SellAbleItem.strings[ints[23]] = decodeCipher("", "");
        SellAbleItem.strings[ints[27]] = decodeCipher("", "");
        SellAbleItem.strings[ints[28]] = decodeXor("", "");
        SellAbleItem.strings[ints[29]] = decodeCipher("", "");
        SellAbleItem.strings[ints[30]] = decodeCipher("", "");
        SellAbleItem.strings[ints[31]] = decodeDes("", "");
        SellAbleItem.strings[ints[25]] = decodeDes("", "");
        SellAbleItem.strings[ints[32]] = decodeXor("", "");
        SellAbleItem.strings[ints[34]] = decodeCipher("", "");
        SellAbleItem.strings[ints[20]] = decodeCipher("", "");
        SellAbleItem.strings[ints[33]] = decodeXor("", "");
        SellAbleItem.strings[ints[35]] = decodeXor("", "");
        SellAbleItem.strings[ints[17]] = decodeCipher("", "");
        SellAbleItem.strings[ints[36]] = decodeDes("", "");
        SellAbleItem.strings[ints[37]] = decodeXor("", "");
        SellAbleItem.strings[ints[38]] = decodeDes("", "");
        SellAbleItem.strings[ints[39]] = decodeXor("", "");
        SellAbleItem.strings[ints[40]] = decodeDes("", "");
        SellAbleItem.strings[ints[41]] = decodeDes("", "");
        SellAbleItem.strings[ints[42]] = decodeCipher("", "");
        SellAbleItem.strings[ints[43]] = decodeDes("", "");
        SellAbleItem.strings[ints[44]] = decodeDes("", "");
        SellAbleItem.strings[ints[11]] = decodeCipher("", "");
        SellAbleItem.strings[ints[45]] = decodeDes("", "");
        SellAbleItem.strings[ints[46]] = decodeXor("", "");
        SellAbleItem.strings[ints[47]] = decodeXor("", "");
        SellAbleItem.strings[ints[48]] = decodeXor("", "");
    }

    static {
        // The order is fixed: ints sizes and indexes the other tables, and initBootstrap copies
        // out of strings.
        initInts();
        initStrings();
        initBootstrap();
    }

    /**
     * Follows the usual equals pattern. ints[2] is 1 and ints[1] is 0, so each `!= 0` test is a
     * literal true or false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return ints[2] != 0;
        }
        // Covers null as well, since instanceof is false for null.
        if (!(o instanceof SellAbleItem)) {
            return ints[1] != 0;
        }
        SellAbleItem other = (SellAbleItem) o;
        // Asks the other object's canEqual to accept this one, which keeps equals symmetric when a
        // subclass overrides canEqual.
        if (!callCanEqual(other, this)) {
            return ints[1] != 0;
        }
        // The minimum amounts are compared as primitive ints, read from this item and then from
        // the other one through separate cached handles.
        if (equalsMinAmount(this) != equalsOtherMinAmount(other)) {
            return ints[1] != 0;
        }
        // A null prize equals only another null prize; otherwise the cell 6 handle compares the
        // two.
        final Object this$prize = equalsPrize(this);
        final Object other$prize = equalsOtherPrize(other);
        if (this$prize == null) {
            if (other$prize != null) {
                return ints[1] != 0;
            }
        } else if (!prizesEqual(this$prize, other$prize)) {
            return ints[1] != 0;
        }
        // Same null rule as the prize, with the cell 9 handle comparing the two materials.
        final Object this$material = equalsMaterial(this);
        final Object other$material = equalsOtherMaterial(other);
        if (this$material == null) {
            if (other$material != null) {
                return ints[1] != 0;
            }
        } else if (!materialsEqual(this$material, other$material)) {
            return ints[1] != 0;
        }
        // Every field matched.
        return ints[2] != 0;
    }

    /**
     * Returns false for null, since instanceof is false for null.
     */
    public boolean canEqual(Object other) {
        return other instanceof SellAbleItem;
    }

    /**
     * Combines the same three fields that equals compares, so equal items hash alike. Example:
     * minAmount 5 with a null prize and null material gives 1*59+5=64, then 64*59+43=3819, then
     * 3819*59+43=225364. The int arithmetic wraps silently on overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = ints[10];
        // The seed is ints[2], which is 1.
        int result = ints[2];
        result = result * PRIME + hashMinAmount(this);
        final Object $prize = hashPrize(this);
        // A null prize adds 43 (ints[11]) in place of a hash.
        result = result * PRIME + (($prize == null) ? ints[11] : prizeHash($prize));
        final Object $material = hashMaterial(this);
        // Same null rule for the material.
        result = result * PRIME + (($material == null) ? ints[11] : materialHash($material));
        return result;
    }

    /**
     * Decodes Base64 text and decrypts it with a key taken from a digest of the key string's UTF-8
     * bytes. Any exception prints its stack trace and yields null.
     */
    private static String decodeCipher(final String encoded, final String key) {
        try {
            // The full digest output becomes the key bytes.
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // ints[0] is 2, which the Cipher API defines as DECRYPT_MODE.
            cipher.init(ints[0], secretKey);
            // The Base64 is decoded first, then the ciphertext is decrypted, and the plaintext
            // bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are not rethrown; the caller receives null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like decodeCipher, but uses DES with a key cut from the digest.
     */
    private static String decodeDes(final String encoded, final String key) {
        try {
            // The digest is cut to ints[8], which is 8 bytes, the key length DES takes.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Same decrypt mode, value 2.
            cipher.init(ints[0], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input and then XORs each character with the key, reusing the key from its
     * start whenever the key runs out.
     */
    private static String decodeXor(String encoded, final String key) {
        // The bytes are decoded as UTF-8 before the XOR, so the XOR works on chars rather than on
        // raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // i and index both start at ints[1], which is 0, and advance together.
        int i = ints[1];
        final char[] chars = encoded.toCharArray();
        final int length = chars.length;
        int index = ints[1];
        while (index < length) {
            final char c = chars[index];
            // Example: with a 3-character key, the character at index 4 is XORed with keyChars[1],
            // because 4 % 3 is 1.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
            ++index;
        }
        return String.valueOf(sb);
    }

    // Resolves a member handle from its encoded entry; the length of the fourth part
    // selects virtual or static method, getter, static getter, setter or static setter.
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String invokedName, final MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        // Any failure below, including a bad index, a missing class or a failed lookup, is caught,
        // printed, and turned into a null return.
        try {
            // The invoked name must parse as an integer index into bootstrapNames, and the chosen
            // entry is split on the separator strings[14].
            final String[] split = SellAbleItem.bootstrapNames[Integer.parseInt(invokedName)].split(SellAbleItem.strings[ints[16]]);
            // The first part is a class name, loaded with Class.forName.
            final Class<?> owner = Class.forName(split[ints[1]]);
            final String name = split[ints[2]];
            MethodHandle mh = null;
            // Only the length of the fourth part is used, never its content.
            final int length = split[ints[3]].length();
            // A length of 0, 1 or 2 selects a method lookup, and the third part then holds a
            // method descriptor.
            if (length <= ints[0]) {
                // The descriptor is resolved with this class's class loader, so every type it
                // names must be visible to that loader.
                final MethodType methodType = MethodType.fromMethodDescriptorString(split[ints[0]], SellAbleItem.class.getClassLoader());
                // Length 2 selects findVirtual; lengths 0 and 1 select findStatic.
                if (length == ints[0]) {
                    mh = caller.findVirtual(owner, name, methodType);
                } else {
                    mh = caller.findStatic(owner, name, methodType);
                }
            } else {
                // For field access, the third part is a number used as an index into classes, for
                // example "2" for Double.
                final Class type = SellAbleItem.classes[Integer.parseInt(split[ints[0]])];
                // Length 3 is an instance getter, 4 a static getter and 5 an instance setter; any
                // greater length is a static setter.
                if (length == ints[3]) {
                    mh = caller.findGetter(owner, name, type);
                } else if (length == ints[4]) {
                    mh = caller.findStaticGetter(owner, name, type);
                } else if (length == ints[5]) {
                    mh = caller.findSetter(owner, name, type);
                } else {
                    mh = caller.findStaticSetter(owner, name, type);
                }
            }
            // A ConstantCallSite binds its target once and never relinks it.
            return new ConstantCallSite(mh);
        } catch (Exception e) {
            // Returning null leads Linkage.site to raise a BootstrapMethodError, which the helper
            // then stores in its cell.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes through the cell 10 handle, which takes (SellAbleItem, int).
     */
    public void setMinAmount(int minAmount) {
        writeMinAmount(this, minAmount);
    }

    /**
     * Reads through the cell 11 handle.
     */
    public int getMinAmount() {
        return readMinAmount(this);
    }

    /**
     * Reads through the cell 22 handle and may return null.
     */
    public Double getPrize() {
        return readPrize(this);
    }

    /**
     * Reads through the cell 23 handle.
     */
    public XMaterial getMaterial() {
        return readMaterial(this);
    }

    /**
     * Writes through the cell 69 handle.
     */
    public void setMaterial(XMaterial material) {
        writeMaterial(this, material);
    }

    /**
     * Writes through the cell 70 handle; the argument is boxed, so null can be passed.
     */
    public void setPrize(Double prize) {
        writePrize(this, prize);
    }

    /**
     * Builds a display stack: the material, a name taken from the material, and two lore lines,
     * with the minimum amount on one and the prize on the other.
     */
    public ItemStack build() {
        // The builder is created from the material read through the cell 35 handle.
        ItemBuilder builder = new ItemBuilder(buildMaterial(this));
        // If the cell 36 handle yields a null ItemStack for the builder, the whole build returns
        // null and the naming and lore steps are skipped.
        if (buildCheck(builder) == null) {
            return null;
        }
        // The name comes from passing the material as an Enum to the cell 38 handle.
        ItemBuilder named = buildSetName(builder, buildMaterialName(buildNameMaterial(this)));
        // ints[0] is 2, one slot for each of the two lore lines.
        String[] lore = new String[ints[0]];
        lore[ints[1]] = buildAmountLine(buildAppendAmount(buildAppendAmountLabel(new StringBuilder(), strings[ints[0]]),
                buildMinAmount(this)));
        lore[ints[2]] = buildPrizeLine(buildAppendPrize(buildAppendPrizeLabel(new StringBuilder(), strings[ints[3]]),
                buildPrizeValue(buildPrize(this))));
        // The lore is set on the named builder, and the cell 49 handle turns it into the returned
        // ItemStack.
        return buildResult(buildSetLore(named, lore));
    }

    /**
     * Same as build(), but uses labels strings[0] and strings[1] and passes the player to the
     * builder.
     */
    public ItemStack build(BukkitAPIPlayer apiPlayer) {
        ItemBuilder builder = new ItemBuilder(playerBuildMaterial(this));
        // The first builder serves only this null check.
        if (playerBuildCheck(builder) == null) {
            return null;
        }
        // The name and lore go on a second builder, made from the material again and combined with
        // apiPlayer through the cell 54 handle, which takes an IAPIPlayer.
        ItemBuilder named = playerBuildSetName(playerBuildWithPlayer(new ItemBuilder(playerBuildBuilderMaterial(this)), apiPlayer),
                playerBuildMaterialName(playerBuildNameMaterial(this)));
        String[] lore = new String[ints[0]];
        lore[ints[1]] = playerBuildAmountLine(playerBuildAppendAmount(playerBuildAppendAmountLabel(new StringBuilder(), strings[ints[1]]),
                playerBuildMinAmount(this)));
        lore[ints[2]] = playerBuildPrizeLine(playerBuildAppendPrize(playerBuildAppendPrizeLabel(new StringBuilder(), strings[ints[2]]),
                playerBuildPrizeValue(playerBuildPrize(this))));
        return playerBuildResult(playerBuildSetLore(named, lore));
    }

    /**
     * Calls canEqual on other with item as its argument, through the handle in cell 0. This shows
     * the pattern every helper below repeats with its own cell and type.
     */
    private static boolean callCanEqual(SellAbleItem other, Object item) {
        // A null cell means no resolution has been attempted or stored yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Runs the class's bootstrap with a fresh lookup, a name and the exact type
                // (SellAbleItem, Object)boolean. Linkage.site rejects a call site whose type
                // differs.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemObjectToBooleanType()), null);
            } catch (LinkageError error) {
                // The failure is cached, so every later call throws the same error and never
                // retries.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match the handle's type
            // exactly. Changing the cast or a parameter type without changing the MethodType fails
            // at call time.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(other, item);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable without wrapping it. The `throw` keyword only satisfies
            // the compiler, because pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, once and stored in cell 1, a static method of this class with the signature
     * (Lookup, String, MethodType)CallSite. Every helper passes this handle to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is shared by all the helpers, so this lookup runs at most once per race.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup uses this class's own lookup, which is why a private static method
                // can be found.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SellAbleItem.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Checked reflective exceptions are turned into matching LinkageErrors so they fit
                // the cell's error slot.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error if the lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * The fixed bootstrap shape, checked by findStatic above.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type for cell 0: takes (SellAbleItem, Object) and returns boolean.
     */
    private static MethodType itemObjectToBooleanType() {
        Class<?>[] parameters = {SellAbleItem.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 2: reads an int from this item for equals.
     */
    private static int equalsMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 2, 3, 11, 33, 43, 61, 77 and 82.
     */
    private static MethodType itemToIntType() {
        Class<?>[] parameters = {SellAbleItem.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 3: the same int read as cell 2, applied to the other item; it is kept in a separate
     * cell with its own resolution.
     */
    private static int equalsOtherMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4: reads this item's Double for equals.
     */
    private static Double equalsPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every helper that reads the Double from an item: cells 4, 5, 22, 34, 48, 66, 80
     * and 83.
     */
    private static MethodType itemToDoubleType() {
        Class<?>[] parameters = {SellAbleItem.class};
        return MethodType.methodType(Double.class, parameters);
    }

    /**
     * Cell 5: the other item's Double for equals.
     */
    private static Double equalsOtherPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6: compares two prizes as Objects. equals only reaches it when left is not null.
     */
    private static boolean prizesEqual(Object left, Object right) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Object, Object)boolean, used by cells 6 and 9.
     */
    private static MethodType objectsToBooleanType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 7: reads this item's XMaterial for equals.
     */
    private static XMaterial equalsMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 7, 8, 23, 32, 35, 39, 51, 55, 57, 75 and 85.
     */
    private static MethodType itemToMaterialType() {
        Class<?>[] parameters = {SellAbleItem.class};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 8: the other item's XMaterial for equals.
     */
    private static XMaterial equalsOtherMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9: compares two materials as Objects. It is only reached when left is not null.
     */
    private static boolean materialsEqual(Object left, Object right) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10: writes an int into the item; used by setMinAmount.
     */
    private static void writeMinAmount(SellAbleItem item, int value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemIntToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(item, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (SellAbleItem, int)void, used by cells 10 and 15.
     */
    private static MethodType itemIntToVoidType() {
        Class<?>[] parameters = {SellAbleItem.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 11: reads the int for getMinAmount.
     */
    private static int readMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12: stores an XMaterial during readFromDocument.
     */
    private static void readSetMaterial(SellAbleItem item, XMaterial value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemMaterialToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(item, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (SellAbleItem, XMaterial)void, used by cells 12 and 69.
     */
    private static MethodType itemMaterialToVoidType() {
        Class<?>[] parameters = {SellAbleItem.class, XMaterial.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 13: turns the text read from the document into an XMaterial.
     */
    private static XMaterial parseMaterial(String text) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (String)XMaterial, used only by cell 13.
     */
    private static MethodType stringToMaterialType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 14: takes the document and a key and returns a String; the key is typed Object to match
     * the handle.
     */
    private static String readDocumentString(Document document, Object key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentObjectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Document, Object)String, used only by cell 14.
     */
    private static MethodType documentObjectToStringType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 15: stores the minimum amount read during readFromDocument.
     */
    private static void readSetMinAmount(SellAbleItem item, int value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemIntToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(item, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16: takes the key first and the document second, and returns an int.
     */
    private static int readMinAmountInt(String key, Document document) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (String, Document)int, used by cells 16 and 21.
     */
    private static MethodType stringDocumentToIntType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 17: stores the Double built from the document.
     */
    private static void readSetPrize(SellAbleItem item, Double value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemDoubleToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(item, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (SellAbleItem, Double)void, used by cells 17 and 70.
     */
    private static MethodType itemDoubleToVoidType() {
        Class<?>[] parameters = {SellAbleItem.class, Double.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 18: boxes the parsed primitive double.
     */
    private static Double boxDouble(double value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", primitiveDoubleToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (double)Double, used only by cell 18.
     */
    private static MethodType primitiveDoubleToDoubleType() {
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(Double.class, parameters);
    }

    /**
     * Cell 19: parses the String form of the stored int into a primitive double.
     */
    private static double parseDouble(String text) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToPrimitiveDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (String)double, used only by cell 19.
     */
    private static MethodType stringToPrimitiveDoubleType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Cell 20: turns the int read for the prize into text, which cell 19 then parses.
     */
    private static String intToString(int value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (int)String, used only by cell 20.
     */
    private static MethodType intToStringType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 21: reads the prize as an int under the given key, with the same (key, document) order
     * as cell 16.
     */
    private static int readPrizeInt(String key, Document document) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22: backs getPrize.
     */
    private static Double readPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23: backs getMaterial.
     */
    private static XMaterial readMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24: the final step of toString, which turns the builder into the returned String.
     */
    private static String toStringResult(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StringBuilder)String, used by cells 24, 40, 44, 58 and 62.
     */
    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 25: appends the closing text strings[13] in toString.
     */
    private static StringBuilder toStringAppendEnd(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StringBuilder, String)StringBuilder, used by every label append.
     */
    private static MethodType builderStringToBuilderType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 26: appends the prize as an Object, so a null prize still reaches the handle.
     */
    private static StringBuilder toStringAppendPrize(StringBuilder sb, Object value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderObjectToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StringBuilder, Object)StringBuilder, used by cells 26 and 30.
     */
    private static MethodType builderObjectToBuilderType() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 27: appends the text strings[12] that comes before the prize in toString.
     */
    private static StringBuilder toStringAppendPrizeLabel(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28: appends the primitive minimum amount in toString.
     */
    private static StringBuilder toStringAppendMinAmount(StringBuilder sb, int value) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StringBuilder, int)StringBuilder, used by the amount and prize appends in toString and
     * in both build methods.
     */
    private static MethodType builderIntToBuilderType() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 29: appends the text strings[11] that comes before the minimum amount.
     */
    private static StringBuilder toStringAppendMinAmountLabel(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30: appends the material as an Object.
     */
    private static StringBuilder toStringAppendMaterial(StringBuilder sb, Object value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderObjectToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31: the first append of toString, writing strings[10] into a fresh builder.
     */
    private static StringBuilder toStringAppendMaterialLabel(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32: reads the material for toString.
     */
    private static XMaterial toStringMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33: reads the minimum amount for toString.
     */
    private static int toStringMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34: reads the prize for toString.
     */
    private static Double toStringPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35: supplies the material that build() creates its builder from.
     */
    private static XMaterial buildMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36: turns the builder into an ItemStack, used by build() only to decide whether to
     * return null early.
     */
    private static ItemStack buildCheck(ItemBuilder builder) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderToStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (ItemBuilder)ItemStack, used by cells 36, 49, 52 and 67.
     */
    private static MethodType itemBuilderToStackType() {
        Class<?>[] parameters = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Cell 37: sets the display name and returns a builder, which build() then keeps using.
     */
    private static ItemBuilder buildSetName(ItemBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderStringToItemBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (ItemBuilder, String)ItemBuilder, used by cells 37 and 53.
     */
    private static MethodType itemBuilderStringToItemBuilderType() {
        Class<?>[] parameters = {ItemBuilder.class, String.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Cell 38: turns the material, typed as Enum, into the name text.
     */
    private static String buildMaterialName(Enum value) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enumToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Enum)String, used by cells 38 and 56; the material is widened to Enum to match it.
     */
    private static MethodType enumToStringType() {
        Class<?>[] parameters = {Enum.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 39: reads the material again for the name in build().
     */
    private static XMaterial buildNameMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40: turns the amount line's builder into text for lore slot 0.
     */
    private static String buildAmountLine(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41: appends the minimum amount to the first lore line.
     */
    private static StringBuilder buildAppendAmount(StringBuilder sb, int value) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42: writes the amount label strings[2] into a fresh builder.
     */
    private static StringBuilder buildAppendAmountLabel(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43: reads the minimum amount for build().
     */
    private static int buildMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44: turns the prize line's builder into text for lore slot 1.
     */
    private static String buildPrizeLine(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45: appends the prize after it has been turned into an int.
     */
    private static StringBuilder buildAppendPrize(StringBuilder sb, int value) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46: writes the prize label strings[3] into a fresh builder.
     */
    private static StringBuilder buildAppendPrizeLabel(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47: turns the Double prize into an int for the lore.
     */
    private static int buildPrizeValue(Double value) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Double)int, used by cells 47, 65 and 79.
     */
    private static MethodType doubleToIntType() {
        Class<?>[] parameters = {Double.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 48: reads the prize for build().
     */
    private static Double buildPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49: produces the ItemStack that build() returns.
     */
    private static ItemStack buildResult(ItemBuilder builder) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderToStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50: applies the two-line lore array to the named builder.
     */
    private static ItemBuilder buildSetLore(ItemBuilder builder, String[] lines) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderLinesToItemBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, lines);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (ItemBuilder, String[])ItemBuilder, used by cells 50 and 68.
     */
    private static MethodType itemBuilderLinesToItemBuilderType() {
        Class<?>[] parameters = {ItemBuilder.class, String[].class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Cell 51: supplies the material for the first builder in build(BukkitAPIPlayer).
     */
    private static XMaterial playerBuildMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52: the null check for build(BukkitAPIPlayer).
     */
    private static ItemStack playerBuildCheck(ItemBuilder builder) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderToStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53: names the builder that was combined with the player.
     */
    private static ItemBuilder playerBuildSetName(ItemBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderStringToItemBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54: combines a builder with the player. The caller passes a BukkitAPIPlayer, which is
     * widened to IAPIPlayer to match the exact type.
     */
    private static ItemBuilder playerBuildWithPlayer(ItemBuilder builder, IAPIPlayer player) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderPlayerToItemBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (ItemBuilder, IAPIPlayer)ItemBuilder, used only by cell 54.
     */
    private static MethodType itemBuilderPlayerToItemBuilderType() {
        Class<?>[] parameters = {ItemBuilder.class, IAPIPlayer.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Cell 55: supplies the material for the second builder in build(BukkitAPIPlayer).
     */
    private static XMaterial playerBuildBuilderMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56: the material name for the player variant.
     */
    private static String playerBuildMaterialName(Enum value) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enumToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57: reads the material for that name.
     */
    private static XMaterial playerBuildNameMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58: the text of the first lore line in the player variant.
     */
    private static String playerBuildAmountLine(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59: appends the minimum amount in the player variant.
     */
    private static StringBuilder playerBuildAppendAmount(StringBuilder sb, int value) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60: writes the label strings[0] into a fresh builder.
     */
    private static StringBuilder playerBuildAppendAmountLabel(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61: reads the minimum amount for the player variant.
     */
    private static int playerBuildMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62: the text of the second lore line in the player variant.
     */
    private static String playerBuildPrizeLine(StringBuilder sb) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(sb);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63: appends the prize after it has been turned into an int.
     */
    private static StringBuilder playerBuildAppendPrize(StringBuilder sb, int value) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64: writes the label strings[1] into a fresh builder.
     */
    private static StringBuilder playerBuildAppendPrizeLabel(StringBuilder sb, String text) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65: turns the Double prize into an int for the player lore.
     */
    private static int playerBuildPrizeValue(Double value) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66: reads the prize for the player variant.
     */
    private static Double playerBuildPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67: produces the ItemStack that build(BukkitAPIPlayer) returns.
     */
    private static ItemStack playerBuildResult(ItemBuilder builder) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderToStackType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68: sets the lore in the player variant.
     */
    private static ItemBuilder playerBuildSetLore(ItemBuilder builder, String[] lines) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderLinesToItemBuilderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, lines);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69: backs setMaterial.
     */
    private static void writeMaterial(SellAbleItem item, XMaterial value) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemMaterialToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(item, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70: backs setPrize.
     */
    private static void writePrize(SellAbleItem item, Double value) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemDoubleToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(item, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71: the last put in createDocument, storing the boxed int prize under strings[9].
     */
    private static Document documentPutPrize(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Document, String, Object)Document, used by the three put cells 71 to 73. Because each
     * put returns the document, the puts can be chained.
     */
    private static MethodType documentPutType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 72: stores the boxed minimum amount under strings[8].
     */
    private static Document documentPutMinAmount(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73: the first put on the new document, storing the material name under strings[7].
     */
    private static Document documentPutMaterial(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74: turns the material into the text that is stored.
     */
    private static String materialName(XMaterial material) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (XMaterial)String, used only by cell 74.
     */
    private static MethodType materialToStringType() {
        Class<?>[] parameters = {XMaterial.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 75: reads the material for createDocument.
     */
    private static XMaterial documentMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76: boxes the minimum amount so it fits the Object value slot of a put.
     */
    private static Integer boxMinAmount(int value) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (int)Integer, used by cells 76 and 78.
     */
    private static MethodType intToIntegerType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 77: reads the minimum amount for createDocument.
     */
    private static int documentMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 78: boxes the int-converted prize.
     */
    private static Integer boxPrize(int value) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 79: turns the Double prize into an int before it is stored. The document therefore
     * holds an integer, which matches the int read in readFromDocument.
     */
    private static int prizeToInt(Double value) {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 80: reads the prize for createDocument.
     */
    private static Double documentPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 81: backs readFromDocument_2 and returns whatever SellAbleItem the handle yields.
     */
    private static SellAbleItem readDocument(SellAbleItem item, Document document) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemDocumentToItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            return (SellAbleItem) ((CallSite) linked.get()).getTarget().invokeExact(item, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (SellAbleItem, Document)SellAbleItem, used only by cell 81.
     */
    private static MethodType itemDocumentToItemType() {
        Class<?>[] parameters = {SellAbleItem.class, Document.class};
        return MethodType.methodType(SellAbleItem.class, parameters);
    }

    /**
     * Cell 82: the minimum amount term of hashCode.
     */
    private static int hashMinAmount(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(82);
        if (linked == null) {
            try {
                linked = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(82, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 83: reads the prize for hashCode.
     */
    private static Double hashPrize(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(83);
        if (linked == null) {
            try {
                linked = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToDoubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(83, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 84: hashes a prize that is not null.
     */
    private static int prizeHash(Object value) {
        Linkage linked = Linkage.cells.get(84);
        if (linked == null) {
            try {
                linked = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(84, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Object)int, used by cells 84 and 86.
     */
    private static MethodType objectToIntType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 85: reads the material for hashCode.
     */
    private static XMaterial hashMaterial(SellAbleItem item) {
        Linkage linked = Linkage.cells.get(85);
        if (linked == null) {
            try {
                linked = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemToMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(85, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(item);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 86: hashes a material that is not null; it is the last cell, so the table needs 87
     * slots.
     */
    private static int materialHash(Object value) {
        Linkage linked = Linkage.cells.get(86);
        if (linked == null) {
            try {
                linked = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(86, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each resolved call site per cell, or the linkage error raised while resolving it.
    private static final class Linkage {
        /**
         * Slots 0 to 86 match the fixed cell numbers used by the helpers above. Adding a helper
         * needs a new unused index and a larger size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(87);

        /**
         * A CallSite for most cells, or a MethodHandle for cell 1.
         */
        final Object value;
        /**
         * Not null when resolution failed. get then throws it instead of returning the value.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first entry stored for a cell is kept. A thread that loses the race drops its
         * own result and returns the winner's, so all threads share one call site and one outcome.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // Swaps in a new entry only while the cell is still null; once set, a cell is never
            // overwritten.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Throws the cached error on every call, since failed cells are never cleared.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite of exactly the requested type.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // invokeWithArguments spreads the varargs array into the bootstrap's three
                // parameters.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // arguments[2] is the MethodType the helper asked for, so a call site of any
                    // other type is refused.
                    if (((CallSite) made).getTarget().type().equals(arguments[2])) {
                        return made;
                    }
                    // Thrown inside the try, so the catch below wraps it as a
                    // BootstrapMethodError.
                    throw new WrongMethodTypeException();
                } else {
                    // A null from bootstrap also ends up here, because null is not an instance of
                    // CallSite.
                    throw new ClassCastException();
                }
            } catch (Error error) {
                // Errors pass through as they are, so a LinkageError from resolution keeps its own
                // type.
                throw error;
            } catch (Throwable t) {
                // Every other throwable becomes a BootstrapMethodError, which is a LinkageError
                // and so gets cached by the helper that catches it.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes a bootstrap that takes a Lookup first and at least two parameters, and returns
         * its result unchanged after passing it through an identity handle of the class given in
         * arguments[2].
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Rejects a bootstrap whose shape does not start with a Lookup, raising a
                // BootstrapMethodError.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // identity(type).invoke adapts the result to that class, so a value of the
                    // wrong type fails here.
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                // Thrown inside the try, so it is rethrown unchanged by the Error branch.
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a checked reflective failure onto the LinkageError that the JVM would raise for the
         * same problem, so it can be cached like any other linkage failure.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is, without wrapping.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it for access,
            // missing method and missing field, and only one of them can match.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is set to the original cause if there is one, or else to the exception
            // itself, so the root failure stays on the chain.
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }

        /**
         * Lets a caller rethrow any Throwable, including checked ones, without declaring it. At
         * each call site T is inferred as RuntimeException.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is unchecked and does nothing at run time, so the original Throwable
            // is thrown as it is.
            throw (T) t;
        }
    }
}
