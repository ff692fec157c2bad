/*
 * Supplies a Kit whose constructor, onKill and getDefault reach every outside method through
 * numbered wrapper methods (call0 to call106). Each wrapper links its target once through Linkage:
 * it asks the bootstrap method for a call site, bootstrap looks up a method or field handle from a
 * descriptors entry, and the site, or the LinkageError from building it, is stored in a shared
 * AtomicReferenceArray cell that later calls reuse. The static initializer must fill ints, then
 * strings (from the XOR, DES and digest-keyed cipher helpers), then descriptors and classes,
 * because each step indexes the arrays built before it. onKill either adds a new potion effect to
 * the Bukkit player or adds one whose duration is 300 more than an existing effect's. getDefault
 * fills slots 0 to 8 of a new nine-slot inventory, most of them with ItemBuilder items labelled
 * from player-derived text.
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
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.kit.Kit;
import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Kit subclass whose static arrays are filled once when the class initializes and are only read
 * after that; the only static state that changes later is the Linkage cell array, which each
 * wrapper fills on its first call.
 */
public class SpeedKit extends Kit {

    static {
        // The order of these three calls is required: initStrings indexes strings through ints,
        // and initDescriptors reads both ints and strings, so running either earlier would
        // dereference a null array and fail class initialization with ExceptionInInitializerError.
        SpeedKit.initInts();
        SpeedKit.initStrings();
        SpeedKit.initDescriptors();
    }

    /**
     * Builds the descriptors table that bootstrap reads by index, and the classes table that
     * bootstrap uses to type field handles. Every index here goes through ints, so ints[13] = 39
     * sets the length, and the first assignment, descriptors[ints[14]] = strings[ints[9]], is
     * descriptors[35] = strings[11]. The mapping between descriptor slots and strings slots is a
     * permutation rather than a straight copy, so editing one side means tracing both indexes
     * through initInts.
     */
    private static void initDescriptors() {
        descriptors = new String[ints[13]];
        descriptors[ints[14]] = strings[ints[9]];
        descriptors[ints[15]] = strings[ints[16]];
        descriptors[ints[5]] = strings[ints[17]];
        // Some entries keep the same number on both sides: ints[18] = 14, so this line is
        // descriptors[14] = strings[14].
        descriptors[ints[18]] = strings[ints[18]];
        descriptors[ints[19]] = strings[ints[20]];
        descriptors[ints[1]] = strings[ints[21]];
        descriptors[ints[22]] = strings[ints[23]];
        descriptors[ints[24]] = strings[ints[24]];
        descriptors[ints[25]] = strings[ints[25]];
        descriptors[ints[26]] = strings[ints[27]];
        descriptors[ints[28]] = strings[ints[29]];
        descriptors[ints[4]] = strings[ints[28]];
        descriptors[ints[23]] = strings[ints[15]];
        descriptors[ints[8]] = strings[ints[30]];
        descriptors[ints[31]] = strings[ints[31]];
        descriptors[ints[27]] = strings[ints[32]];
        descriptors[ints[33]] = strings[ints[19]];
        descriptors[ints[21]] = strings[ints[34]];
        descriptors[ints[0]] = strings[ints[35]];
        descriptors[ints[12]] = strings[ints[36]];
        descriptors[ints[20]] = strings[ints[33]];
        descriptors[ints[37]] = strings[ints[26]];
        descriptors[ints[2]] = strings[ints[37]];
        descriptors[ints[29]] = strings[ints[38]];
        descriptors[ints[32]] = strings[ints[14]];
        descriptors[ints[17]] = strings[ints[39]];
        descriptors[ints[39]] = strings[ints[22]];
        descriptors[ints[16]] = strings[ints[40]];
        descriptors[ints[3]] = strings[ints[13]];
        descriptors[ints[9]] = strings[ints[41]];
        descriptors[ints[40]] = strings[ints[42]];
        descriptors[ints[30]] = strings[ints[43]];
        descriptors[ints[38]] = strings[ints[44]];
        descriptors[ints[36]] = strings[ints[45]];
        descriptors[ints[35]] = strings[ints[46]];
        descriptors[ints[7]] = strings[ints[47]];
        descriptors[ints[6]] = strings[ints[48]];
        descriptors[ints[10]] = strings[ints[49]];
        descriptors[ints[34]] = strings[ints[50]];
        // Three field types, picked by the decimal number in a field descriptor's third part:
        // ints[3] = 2, ints[0] = 0 and ints[1] = 1, so index 0 is XMaterial, 1 is Enchantment and
        // 2 is PotionEffectType.
        SpeedKit.classes = new Class[ints[4]];
        SpeedKit.classes[ints[3]] = PotionEffectType.class;
        SpeedKit.classes[ints[0]] = XMaterial.class;
        SpeedKit.classes[ints[1]] = Enchantment.class;
    }

    /**
     * Constant table filled by initInts; nearly every number in the class, from array sizes and
     * inventory slot numbers to the 300 added to effect durations (ints[11]), is read from here
     * rather than written inline.
     */
    private static int[] ints;
    /**
     * Text table of 50 entries (ints[51]) filled by initStrings; an entry is null wherever the DES
     * or cipher helper failed and returned null, and strings[0] is the first argument passed to
     * Kit's constructor.
     */
    private static String[] strings;
    /**
     * Descriptor strings for the call sites, selected by the decimal index bootstrap parses and
     * split on strings[10] into class name, member name, type part and kind part.
     */
    private static String[] descriptors;
    /**
     * Field types for field-handle descriptors, in the index order set at the end of
     * initDescriptors.
     */
    private static Class[] classes;

    /**
     * Handles a kill for the given game player. After two boolean gates it streams the Bukkit
     * player's effects and tests them with a predicate that compares each effect's type to call7's
     * type by reference. If call3 returns true it adds a new effect of call9's type with duration
     * 300 and amplifier 1; otherwise it reads an int from a matching effect through call10, passes
     * the player and call20's type to call19, and adds an effect of call22's type with that int
     * plus 300.
     */
    @Override
    public void onKill(SkyWarsFFAPlayer apiPlayer) {
        // A true result from call0 ends handling with no change; both gates take the
        // SkyWarsFFAPlayer, so they run before any Bukkit Player is fetched.
        if (call0(apiPlayer)) return;
        // Handling continues only when call1 returns true, so the effect code below runs only when
        // call0 gave false and call1 gave true.
        if (!call1(apiPlayer)) return;
        Player player;
        // Bukkit Player obtained from the game player; every later effect call in this method
        // takes it as its first argument.
        player = call2(apiPlayer);
        // call5 yields a Collection from the player, call4 turns it into a Stream and call3 tests
        // it with the lambda. The lambda compares types with ==, so a match needs call6 and call7
        // to return the same PotionEffectType instance, and it goes through call7's wrapper once
        // per element tested.
        if ((call3(call4(call5(player)), effect -> {
                    return call6(effect) == call7();
                } ))) {
            // Bukkit's PotionEffect(type, duration, amplifier): ints[11] = 300 is the duration and
            // ints[1] = 1 the amplifier. The boolean that call8 returns is discarded.
            call8(player, new PotionEffect(call9(), ints[11], ints[1]));
        } else {
            int duration;
            // Builds a second stream from the player's effects, filters it with the same kind of
            // == type test through call13, collects it with call18's Collector, passes the
            // resulting List and ints[0] = 0 to call11 and casts that result to PotionEffect
            // before call10 reads an int from it. A Collector result that is not a List, or an
            // element that is not a PotionEffect, fails here with ClassCastException.
            duration = call10((PotionEffect) call11((List) call12(call13(call14(call15(player)), effect -> {
                        return call16(effect) == call17();
                    } ), call18()), ints[0]));
            // call19 receives the player and call20's type before call21 adds the new effect, so
            // whatever call19 does is applied first and the new effect is the last change made to
            // the player.
            call19(player, call20());
            // Worked example: if call10 returned 120, the new effect gets duration 120 + 300 = 420
            // and amplifier 1. A value within 300 of Integer.MAX_VALUE would wrap to a negative
            // duration, since the sum is plain int arithmetic.
            call21(player, new PotionEffect(call22(), duration + ints[11],
                    ints[1]));
        }
    }

    /**
     * Bootstrap for every wrapper's call site: the String argument is read as a decimal index into
     * descriptors, the entry is split on strings[10], and the parts give a class name, a member
     * name, a method descriptor or classes index, and a kind. It returns a ConstantCallSite, so a
     * linked site never changes target. The declared checked exceptions never escape, because
     * every Exception is caught and turned into a null return.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // A non-numeric index, or one outside 0 to 38, throws inside the try and ends in the
            // null return; a null separator in strings[10] makes split throw the same way.
            String[] parts = descriptors[Integer.parseInt(index)].split(strings[ints[12]]);
            // Class.forName needs the fully qualified name; a class that cannot be loaded also
            // ends in the null return.
            Class<?> clazz = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle methodHandle = null;
            // the length of the last part selects the kind of handle
            int kind = parts[ints[4]].length();
            // Kind lengths up to 2 select methods and read part 2 as a JVM method descriptor;
            // lengths of 3 and above select fields and read part 2 as a classes index. Example: a
            // kind part of length 2 gives findVirtual, whose handle takes the receiver as its
            // first parameter, while length 0 or 1 gives findStatic.
            if (kind <= ints[3]) {
                // Types named in the descriptor are resolved with SpeedKit's class loader, so each
                // must be visible from it or the lookup fails and the method returns null.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[3]], SpeedKit.class.getClassLoader());
                if (kind == ints[3]) {
                    methodHandle = lookup.findVirtual(clazz, name, methodType);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, methodType);
                }
            } else {
                // Only indexes 0, 1 and 2 exist in classes; any other number throws
                // ArrayIndexOutOfBoundsException, which the catch turns into a null return.
                Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter and
                // any longer kind a static setter. Example: a part 2 of "1" with a kind of length
                // 4 gives a static getter whose field type is Enchantment.
                if (kind == ints[4]) {
                    methodHandle = lookup.findGetter(clazz, name, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, fieldType);
                } else if (kind == ints[6]) {
                    methodHandle = lookup.findSetter(clazz, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target for good; Linkage.makeCallSite then checks that
            // the target's type equals the type the wrapper requested.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // A null return does not end linkage quietly: makeCallSite sees a non-CallSite, raises
            // ClassCastException and wraps it in BootstrapMethodError, and the wrapper caches that
            // error so every later call through the same cell rethrows it.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts Base64 text with a Cipher whose digest and cipher names are the literals on the
     * lines below, keyed by the full digest of the key's UTF-8 bytes. The first argument to init
     * is ints[3] = 2, the value of Cipher.DECRYPT_MODE. Any failure, such as an unknown algorithm,
     * a key of the wrong size, bad padding or bad Base64, is printed and yields null, which
     * initStrings stores as is.
     */
    private static String decryptCipher(String text, String key) {
        try {
            // The whole digest becomes the key bytes, so its length must suit the cipher's key
            // size or init throws and the method returns null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a nine-slot inventory with no holder and fills slots 0 to 8 in order, one statement
     * per slot. Every slot except 2 follows one pattern: a new ItemBuilder for a material, given
     * text made of a player-derived string with a fixed strings entry appended, sometimes adjusted
     * by extra builder steps, then turned into an ItemStack and placed. Slot 2 instead takes
     * call46's ItemStack built from a ShopBlock and the player.
     */
    @Override
    public Inventory getDefault(SkyWarsFFAPlayer player) {
        Inventory inventory;
        // call23 receives a null holder, size ints[2] = 9 and title strings[1]; the size of 9 is
        // why the slot numbers below run from 0 to 8.
        inventory = call23(null, ints[2], strings[ints[1]]);
        // Slot 0: arguments are evaluated innermost first, so call34 and call33 turn the player
        // into a String, call32 appends it to a new StringBuilder, call31 appends strings[2] after
        // it and call30 produces the text for call28. call27 then adds call35's Enchantment with
        // value ints[1] = 1, and call26 runs before call25 turns the builder into an ItemStack.
        call24(inventory, ints[0], call25(call26(call27(call28(new ItemBuilder(call29()),
                                call30(call31(call32(new StringBuilder(), call33(call34(player))), strings[ints[3]]))),
                        call35(), ints[1]))));
        // Slot 1 builds its text the same way with strings[3], but has no enchantment or extra
        // step: call38 applies the text and call37 makes the stack.
        call36(inventory, ints[1], call37(call38(new ItemBuilder(call39()), call40(call41(call42(new StringBuilder(), call43(call44(player))), strings[ints[4]])))));
        // Slot 2 is the only item here not made through an ItemBuilder; call47 supplies the
        // ShopBlock and call46 builds the stack for this player.
        call45(inventory, ints[3], call46(call47(), player));
        // Slot 3 uses strings[4] for its text, then call51 and call50 with ints[4] = 3 adjust the
        // builder before call49 makes the stack.
        call48(inventory, ints[4], call49(call50(call51(call52(new ItemBuilder(call53()), call54(call55(call56(new StringBuilder(), call57(call58(player))), strings[ints[5]])))), ints[4])));
        // Slot 4: text from the player string followed by strings[5], applied by call61 with no
        // further builder step.
        call59(inventory, ints[5], call60(call61(new ItemBuilder(call62()), call63(call64(call65(new StringBuilder(), call66(call67(player))), strings[ints[6]])))));
        // Slot 5 has the same shape as slot 4, with strings[6] as the appended text.
        call68(inventory, ints[6], call69(call70(new ItemBuilder(call71()), call72(call73(call74(new StringBuilder(), call75(call76(player))), strings[ints[7]])))));
        // Slot 6: text ends in strings[7], and call79 passes ints[9] = 11 to the builder before
        // call78 makes the stack.
        call77(inventory, ints[7], call78(call79(call80(new ItemBuilder(call81()), call82(call83(call84(new StringBuilder(), call85(call86(player))), strings[ints[8]]))), ints[9])));
        // Slot 7 is ints[8] = 7 while its text index is ints[10] = 8, so the text comes from
        // strings[8]; the slot and string numbers differ here by one.
        call87(inventory, ints[8], call88(call89(new ItemBuilder(call90()), call91(call92(call93(new StringBuilder(), call94(call95(player))), strings[ints[10]])))));
        // Slot 8, the last slot of the nine, uses ints[10] = 8 for the slot and ints[2] = 9 for
        // its text, strings[9].
        call96(inventory, ints[10], call97(call98(new ItemBuilder(call99()), call100(call101(call102(new StringBuilder(), call103(call104(player))), strings[ints[2]])))));
        // A new inventory is built on every call, so no item or text is shared between players or
        // calls.
        return inventory;
    }

    /**
     * Decrypts Base64 text with DES, using the first ints[10] = 8 bytes of a digest of the key's
     * UTF-8 bytes as the DES key; Arrays.copyOf cuts a longer digest to 8 bytes. The mode ints[3]
     * = 2 is Cipher.DECRYPT_MODE, and plain "DES" takes the provider's default mode and padding,
     * so the text must have been encrypted with those defaults. Any failure is printed and returns
     * null.
     */
    private static String decryptDes(String text, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            String decryptedString = new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decryptedString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text, reads the bytes as UTF-8, then XORs each char with the key char at
     * the same position modulo the key length, so a short key repeats. Example: with key "ab",
     * positions 0, 1 and 2 use a, b and a, and 'A' (65) XOR 'a' (97) gives 32. Unlike the other
     * helpers it catches nothing, so bad Base64 throws IllegalArgumentException out of class
     * initialization.
     */
    private static String decryptXor(String text, String key) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // index and i start at ints[0] = 0 and advance together, so index always equals the
        // position of the char being processed.
        int index = ints[0];
        char[] textChars = text.toCharArray();
        int length = textChars.length;
        int i = ints[0];
        while (i < length) {
            char c = textChars[i];
            // The cast back to char is lossless, since XOR of two 16-bit chars stays within 16
            // bits; applying the same key to the result restores the original char.
            result.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
            ++i;
        }
        return String.valueOf(result);
    }

    /**
     * Passes strings[0], the boolean ints[1] != 0 (true, because ints[1] = 1) and an ItemStack
     * made by call105 from call106's material to Kit. Class initialization finishes before any
     * constructor runs, so strings and the wrappers' dependencies are in place here.
     */
    public SpeedKit() {
        super(strings[ints[0]], ints[1] != 0, call105(call106()));
    }

    /**
     * Fills the 52-entry constant table. Every value lies between 0 and 50 except ints[11] = 300;
     * the sizes used elsewhere are ints[13] = 39 for descriptors, ints[51] = 50 for strings and
     * ints[4] = 3 for classes. Changing any entry moves every index read through it, across the
     * three init methods, bootstrap and the two game methods.
     */
    private static void initInts() {
        ints = new int[52];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 9;
        ints[3] = 2;
        ints[4] = 3;
        ints[5] = 4;
        ints[6] = 5;
        ints[7] = 6;
        ints[8] = 7;
        ints[9] = 11;
        ints[10] = 8;
        ints[11] = 300;
        ints[12] = 10;
        ints[13] = 39;
        ints[14] = 35;
        ints[15] = 23;
        ints[16] = 12;
        ints[17] = 13;
        ints[18] = 14;
        ints[19] = 27;
        ints[20] = 15;
        ints[21] = 16;
        ints[22] = 37;
        ints[23] = 17;
        ints[24] = 18;
        ints[25] = 19;
        ints[26] = 32;
        ints[27] = 20;
        ints[28] = 22;
        ints[29] = 21;
        ints[30] = 24;
        ints[31] = 25;
        ints[32] = 26;
        ints[33] = 31;
        ints[34] = 28;
        ints[35] = 29;
        ints[36] = 30;
        ints[37] = 33;
        ints[38] = 34;
        ints[39] = 36;
        ints[40] = 38;
        ints[41] = 40;
        ints[42] = 41;
        ints[43] = 42;
        ints[44] = 43;
        ints[45] = 44;
        ints[46] = 45;
        ints[47] = 46;
        ints[48] = 47;
        ints[49] = 48;
        ints[50] = 49;
        ints[51] = 50;
    }

    /**
     * Fills strings by calling one of the three decrypt helpers per entry, each with a text and a
     * key; every index goes through ints, so strings[ints[12]] is strings[10], the separator
     * bootstrap splits on. It must run after initInts, which sizes the array through ints[51], and
     * before initDescriptors, which copies from it.
     */
    private static void initStrings() {
        strings = new String[ints[51]];
        // strings[0] becomes the first argument of Kit's constructor.
        strings[ints[0]] = decryptCipher("", "");
        // strings[1] is the title argument that getDefault passes to call23.
        strings[ints[1]] = decryptXor("", "");
        // strings[2] to strings[9] are the fixed texts appended after the player string for
        // inventory slots 0, 1 and 3 to 8.
        strings[ints[3]] = decryptXor("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[2]] = decryptXor("", "");
        // strings[10] is the descriptor separator; if DES decryption fails it stays null, split
        // then throws inside bootstrap, and every call site fails to link.
        strings[ints[12]] = decryptDes("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[16]] = decryptDes("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[18]] = decryptXor("", "");
        strings[ints[20]] = decryptXor("", "");
        strings[ints[21]] = decryptXor("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[24]] = decryptDes("", "");
        strings[ints[25]] = decryptCipher("", "");
        strings[ints[27]] = decryptXor("", "");
        strings[ints[29]] = decryptDes("", "");
        strings[ints[28]] = decryptCipher("", "");
        strings[ints[15]] = decryptCipher("", "");
        strings[ints[30]] = decryptXor("", "");
        strings[ints[31]] = decryptXor("", "");
        strings[ints[32]] = decryptCipher("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[34]] = decryptXor("", "");
        strings[ints[35]] = decryptCipher("", "");
        strings[ints[36]] = decryptCipher("", "");
        strings[ints[33]] = decryptCipher("", "");
        strings[ints[26]] = decryptXor("", "");
        strings[ints[37]] = decryptXor("", "");
        strings[ints[38]] = decryptDes("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[39]] = decryptDes("", "");
        strings[ints[22]] = decryptDes("", "");
        strings[ints[40]] = decryptDes("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[41]] = decryptDes("", "");
        strings[ints[42]] = decryptCipher("", "");
        strings[ints[43]] = decryptDes("", "");
        strings[ints[44]] = decryptCipher("", "");
        strings[ints[45]] = decryptXor("", "");
        strings[ints[46]] = decryptCipher("", "");
        strings[ints[47]] = decryptCipher("", "");
        strings[ints[48]] = decryptXor("", "");
        strings[ints[49]] = decryptXor("", "");
        strings[ints[50]] = decryptDes("", "");
    }

    /**
     * First onKill gate. Pattern shared by every callN: read its own cell of Linkage.cells; on a
     * miss, build a call site from the bootstrap handle, this class's Lookup, the name literal and
     * the method type, and store it with keep, or store the LinkageError if building fails. Then
     * invokeExact the site's target with a cast and argument types that equal that method type
     * exactly.
     */
    private static boolean call0(SkyWarsFFAPlayer player) {
        // Cell 0 belongs to this wrapper alone; cell 1 holds the bootstrap handle and call1 to
        // call106 use cells 2 to 107.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null)
            try {
                // Two threads may both miss and both build a site; keep stores only the first
                // result, so both continue with the same site.
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType1());
                linkage = Linkage.keep(0, callSite, null);
            } catch (LinkageError error) {
                // A failed link is cached as well, so later calls rethrow the same error from get
                // without bootstrapping again.
                linkage = Linkage.keep(0, null, error);
            }
        try {
            // invokeExact demands the symbolic type (SkyWarsFFAPlayer)boolean, formed by the
            // argument's static type and the (boolean) cast; any other cast would throw
            // WrongMethodTypeException.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looks up the static bootstrap method on SpeedKit once with methodType0 and caches the handle
     * in cell 1 for all wrappers. A ReflectiveOperationException is turned into a LinkageError by
     * Linkage.failure and cached; it then surfaces from linkage.get() here, and the calling
     * wrapper catches it as a LinkageError and caches it in its own cell too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null)
            try {
                // MethodHandles.lookup() here is SpeedKit's own lookup, which can see the private
                // bootstrap method.
                MethodHandle handle = MethodHandles.lookup().findStatic(SpeedKit.class, "", methodType0());
                linkage = Linkage.keep(1, handle, null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        return (MethodHandle) linkage.get();
    }

    /**
     * Builds (Lookup, String, MethodType)CallSite, the exact parameter list of bootstrap; if the
     * two drift apart, the lookup in bootstrapHandle fails with NoSuchMethodException and every
     * wrapper fails to link.
     */
    private static MethodType methodType0() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Builds (SkyWarsFFAPlayer)boolean, shared by call0 and call1, the two gates at the start of
     * onKill.
     */
    private static MethodType methodType1() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = SkyWarsFFAPlayer.class;
        return MethodType.methodType(boolean.class, classArray);
    }

    /**
     * Second onKill gate; same pattern as call0 with cell 2 and methodType1. Its separate cell
     * gives it its own call site, linked independently of call0's even though the types are equal.
     */
    private static boolean call1(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType1());
                linkage = Linkage.keep(2, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns the game player into the Bukkit Player that the rest of onKill works on; cell 3,
     * methodType2.
     */
    private static Player call2(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType2());
                linkage = Linkage.keep(3, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (SkyWarsFFAPlayer)Player for call2.
     */
    private static MethodType methodType2() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = SkyWarsFFAPlayer.class;
        return MethodType.methodType(Player.class, classArray);
    }

    /**
     * Stream test that decides onKill's branch; cell 4, methodType3. The generic parameters erase
     * to Stream and Predicate, which are the types methodType3 lists, so invokeExact matches.
     */
    private static boolean call3(Stream<PotionEffect> stream, Predicate<PotionEffect> filter) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType3());
                linkage = Linkage.keep(4, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(stream, filter);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Stream, Predicate)boolean; the erased types have to be used, as generics do not
     * exist in a MethodType.
     */
    private static MethodType methodType3() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = Stream.class;
        classArray[1] = Predicate.class;
        return MethodType.methodType(boolean.class, classArray);
    }

    /**
     * Turns a Collection into the Stream that call3 tests; cell 5. call14 uses the same
     * methodType4 but has its own cell 15.
     */
    private static Stream call4(Collection collection) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType4());
                linkage = Linkage.keep(5, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(collection);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Collection)Stream, shared by call4 and call14.
     */
    private static MethodType methodType4() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = Collection.class;
        return MethodType.methodType(Stream.class, classArray);
    }

    /**
     * Reads from the Bukkit player the Collection whose elements the first predicate treats as
     * PotionEffect; cell 6. The raw Collection type keeps the call matching methodType5 exactly.
     */
    private static Collection call5(Player player) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType5());
                linkage = Linkage.keep(6, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        try {
            return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Player)Collection, shared by call5 and call15.
     */
    private static MethodType methodType5() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = Player.class;
        return MethodType.methodType(Collection.class, classArray);
    }

    /**
     * Reads the type of one effect inside the first predicate; cell 7, called once per element the
     * stream test visits.
     */
    private static PotionEffectType call6(PotionEffect effect) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType6());
                linkage = Linkage.keep(7, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        try {
            return (PotionEffectType) ((CallSite) linkage.get()).getTarget().invokeExact(effect);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (PotionEffect)PotionEffectType, shared by call6 and call16.
     */
    private static MethodType methodType6() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = PotionEffect.class;
        return MethodType.methodType(PotionEffectType.class, classArray);
    }

    /**
     * Supplies the PotionEffectType that the first predicate compares against with ==; cell 8,
     * takes no arguments.
     */
    private static PotionEffectType call7() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType7());
                linkage = Linkage.keep(8, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        try {
            return (PotionEffectType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds ()PotionEffectType, shared by the five no-argument type wrappers call7, call9,
     * call17, call20 and call22.
     */
    private static MethodType methodType7() {
        Class<?>[] classArray = new Class<?>[0];
        return MethodType.methodType(PotionEffectType.class, classArray);
    }

    /**
     * Adds the duration-300 effect in onKill's first branch; cell 9. It returns the target's
     * boolean, which onKill does not use.
     */
    private static boolean call8(Player player, PotionEffect effect) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType8());
                linkage = Linkage.keep(9, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player, effect);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Player, PotionEffect)boolean, shared by call8 and call21.
     */
    private static MethodType methodType8() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = Player.class;
        classArray[1] = PotionEffect.class;
        return MethodType.methodType(boolean.class, classArray);
    }

    /**
     * Type for the effect created in onKill's first branch; cell 10, reusing methodType7.
     */
    private static PotionEffectType call9() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType7());
                linkage = Linkage.keep(10, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        try {
            return (PotionEffectType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Reads an int from the selected effect, to which onKill adds 300 for the new effect's
     * duration; cell 11.
     */
    private static int call10(PotionEffect effect) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType9());
                linkage = Linkage.keep(11, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(effect);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (PotionEffect)int; the (int) cast in call10 is what gives invokeExact a matching int
     * return type.
     */
    private static MethodType methodType9() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = PotionEffect.class;
        return MethodType.methodType(int.class, classArray);
    }

    /**
     * Receives the collected List and ints[0] = 0 from onKill; cell 12. It returns Object, which
     * onKill casts to PotionEffect.
     */
    private static Object call11(List list, int index) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType10());
                linkage = Linkage.keep(12, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(list, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (List, int)Object; int is a primitive parameter, so the index is passed without
     * boxing.
     */
    private static MethodType methodType10() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = List.class;
        classArray[1] = int.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Applies call18's Collector to the filtered stream in onKill's second branch; cell 13. The
     * Object result is cast to List in onKill.
     */
    private static Object call12(Stream stream, Collector collector) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType11());
                linkage = Linkage.keep(13, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Stream, Collector)Object for call12.
     */
    private static MethodType methodType11() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = Stream.class;
        classArray[1] = Collector.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Applies the second predicate to the stream from call14; cell 14, returning the Stream that
     * call12 collects.
     */
    private static Stream call13(Stream stream, Predicate<PotionEffect> filter) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType12());
                linkage = Linkage.keep(14, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(stream, filter);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Stream, Predicate)Stream; it differs from methodType3 only in the return type, which
     * is enough for invokeExact to require a separate type.
     */
    private static MethodType methodType12() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = Stream.class;
        classArray[1] = Predicate.class;
        return MethodType.methodType(Stream.class, classArray);
    }

    /**
     * Second-branch counterpart of call4 with its own cell 15; it streams the Collection from
     * call15.
     */
    private static Stream call14(Collection collection) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType4());
                linkage = Linkage.keep(15, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        try {
            return (Stream) ((CallSite) linkage.get()).getTarget().invokeExact(collection);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Second-branch counterpart of call5 with its own cell 16; it feeds call14.
     */
    private static Collection call15(Player player) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType5());
                linkage = Linkage.keep(16, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        try {
            return (Collection) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Reads each effect's type for the second predicate; cell 17.
     */
    private static PotionEffectType call16(PotionEffect effect) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType6());
                linkage = Linkage.keep(17, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        try {
            return (PotionEffectType) ((CallSite) linkage.get()).getTarget().invokeExact(effect);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Supplies the type the second predicate compares against with ==; cell 18.
     */
    private static PotionEffectType call17() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType7());
                linkage = Linkage.keep(18, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        try {
            return (PotionEffectType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Supplies the Collector used by call12; cell 19, no arguments.
     */
    private static Collector call18() {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType13());
                linkage = Linkage.keep(19, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        try {
            return (Collector) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds ()Collector for call18.
     */
    private static MethodType methodType13() {
        Class<?>[] classArray = new Class<?>[0];
        return MethodType.methodType(Collector.class, classArray);
    }

    /**
     * Void call on the player with call20's type, made before the new effect is added; cell 20.
     * There is no cast on invokeExact, so its symbolic return type is void, matching methodType14.
     */
    private static void call19(Player player, PotionEffectType type) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType14());
                linkage = Linkage.keep(20, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Player, PotionEffectType)void for call19.
     */
    private static MethodType methodType14() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = Player.class;
        classArray[1] = PotionEffectType.class;
        return MethodType.methodType(void.class, classArray);
    }

    /**
     * Supplies the type argument for call19; cell 21.
     */
    private static PotionEffectType call20() {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType7());
                linkage = Linkage.keep(21, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        try {
            return (PotionEffectType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Adds the effect with duration plus 300 in onKill's second branch; cell 22, reusing
     * methodType8, and its result is not used.
     */
    private static boolean call21(Player player, PotionEffect effect) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType8());
                linkage = Linkage.keep(22, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player, effect);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Supplies the type for the effect that call21 adds; cell 23.
     */
    private static PotionEffectType call22() {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType7());
                linkage = Linkage.keep(23, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        try {
            return (PotionEffectType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Creates getDefault's inventory from a holder, a size and a title, which getDefault sets to
     * null, 9 and strings[1]; cell 24.
     */
    private static Inventory call23(InventoryHolder holder, int size, String title) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType15());
                linkage = Linkage.keep(24, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        try {
            return (Inventory) ((CallSite) linkage.get()).getTarget().invokeExact(holder, size, title);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (InventoryHolder, int, String)Inventory; the int is the primitive size.
     */
    private static MethodType methodType15() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = InventoryHolder.class;
        classArray[1] = int.class;
        classArray[2] = String.class;
        return MethodType.methodType(Inventory.class, classArray);
    }

    /**
     * Places slot 0's item; cell 25. Each slot in getDefault has its own placement wrapper and
     * cell, though all share methodType16.
     */
    private static void call24(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(25, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (Inventory, int, ItemStack)void, shared by the nine placement wrappers call24,
     * call36, call45, call48, call59, call68, call77, call87 and call96.
     */
    private static MethodType methodType16() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = Inventory.class;
        classArray[1] = int.class;
        classArray[2] = ItemStack.class;
        return MethodType.methodType(void.class, classArray);
    }

    /**
     * Turns slot 0's builder into an ItemStack after the enchantment and call26 steps; cell 26.
     */
    private static ItemStack call25(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(26, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (ItemBuilder)ItemStack, shared by the builder-to-stack wrapper of every slot except
     * slot 2.
     */
    private static MethodType methodType17() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = ItemBuilder.class;
        return MethodType.methodType(ItemStack.class, classArray);
    }

    /**
     * One-argument builder step applied to slot 0 after its enchantment; cell 27, methodType18,
     * the same shape as call51 for slot 3.
     */
    private static ItemBuilder call26(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType18());
                linkage = Linkage.keep(27, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (ItemBuilder)ItemBuilder, shared by call26 and call51.
     */
    private static MethodType methodType18() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = ItemBuilder.class;
        return MethodType.methodType(ItemBuilder.class, classArray);
    }

    /**
     * Adds call35's Enchantment with value 1 to slot 0's builder; cell 28.
     */
    private static ItemBuilder call27(ItemBuilder builder, Enchantment enchantment, int level) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType19());
                linkage = Linkage.keep(28, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (ItemBuilder, Enchantment, int)ItemBuilder for call27.
     */
    private static MethodType methodType19() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = ItemBuilder.class;
        classArray[1] = Enchantment.class;
        classArray[2] = int.class;
        return MethodType.methodType(ItemBuilder.class, classArray);
    }

    /**
     * Applies slot 0's finished text to its builder; cell 29.
     */
    private static ItemBuilder call28(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(29, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (ItemBuilder, String)ItemBuilder, shared by the eight text-applying wrappers, one per
     * slot other than slot 2.
     */
    private static MethodType methodType20() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = ItemBuilder.class;
        classArray[1] = String.class;
        return MethodType.methodType(ItemBuilder.class, classArray);
    }

    /**
     * Material for slot 0's ItemBuilder; cell 30.
     */
    private static XMaterial call29() {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(30, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(30, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds ()XMaterial, shared by every material wrapper, including call106 used by the
     * constructor.
     */
    private static MethodType methodType21() {
        Class<?>[] classArray = new Class<?>[0];
        return MethodType.methodType(XMaterial.class, classArray);
    }

    /**
     * Turns slot 0's StringBuilder into the String passed to call28; cell 31.
     */
    private static String call30(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(31, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(31, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (StringBuilder)String, shared by the eight text-finishing wrappers.
     */
    private static MethodType methodType22() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = StringBuilder.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Appends strings[2] after the player string for slot 0; cell 32.
     */
    private static StringBuilder call31(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(32, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(32, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (StringBuilder, String)StringBuilder, shared by both append steps of every labelled
     * slot.
     */
    private static MethodType methodType23() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = StringBuilder.class;
        classArray[1] = String.class;
        return MethodType.methodType(StringBuilder.class, classArray);
    }

    /**
     * First append for slot 0, putting the player-derived string into the empty StringBuilder;
     * cell 33.
     */
    private static StringBuilder call32(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(33, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(33, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 0's String from the BukkitAPIPlayer; cell 34.
     */
    private static String call33(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(34, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(34, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (BukkitAPIPlayer)String, shared by the eight player-string wrappers.
     */
    private static MethodType methodType24() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 0's text; cell 35.
     */
    private static BukkitAPIPlayer call34(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(35, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(35, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (SkyWarsFFAPlayer)BukkitAPIPlayer, shared by the eight player-mapping wrappers.
     */
    private static MethodType methodType25() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = SkyWarsFFAPlayer.class;
        return MethodType.methodType(BukkitAPIPlayer.class, classArray);
    }

    /**
     * Supplies the Enchantment added to slot 0; cell 36.
     */
    private static Enchantment call35() {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType26());
                linkage = Linkage.keep(36, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(36, null, error);
            }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds ()Enchantment for call35.
     */
    private static MethodType methodType26() {
        Class<?>[] classArray = new Class<?>[0];
        return MethodType.methodType(Enchantment.class, classArray);
    }

    /**
     * Places slot 1's item; cell 37.
     */
    private static void call36(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(37, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(37, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns slot 1's builder into an ItemStack; cell 38.
     */
    private static ItemStack call37(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(38, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(38, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies slot 1's text to its builder; cell 39.
     */
    private static ItemBuilder call38(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(39, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(39, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material for slot 1's ItemBuilder; cell 40.
     */
    private static XMaterial call39() {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(40, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(40, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finishes slot 1's text; cell 41.
     */
    private static String call40(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(41, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(41, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends strings[3] after the player string for slot 1; cell 42.
     */
    private static StringBuilder call41(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(42, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(42, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Puts slot 1's player string into the empty StringBuilder; cell 43.
     */
    private static StringBuilder call42(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(43, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(43, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 1's String from the BukkitAPIPlayer; cell 44.
     */
    private static String call43(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(44, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(44, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 1; cell 45.
     */
    private static BukkitAPIPlayer call44(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(45, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(45, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Places slot 2's ShopBlock item; cell 46.
     */
    private static void call45(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(46, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(46, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds the slot 2 ItemStack from the ShopBlock and the game player, the one slot whose stack
     * depends on the player without a text step here; cell 47.
     */
    private static ItemStack call46(ShopBlock block, SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType27());
                linkage = Linkage.keep(47, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(47, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(block, player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (ShopBlock, SkyWarsFFAPlayer)ItemStack for call46.
     */
    private static MethodType methodType27() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = ShopBlock.class;
        classArray[1] = SkyWarsFFAPlayer.class;
        return MethodType.methodType(ItemStack.class, classArray);
    }

    /**
     * Supplies the ShopBlock for slot 2; cell 48, no arguments.
     */
    private static ShopBlock call47() {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType28());
                linkage = Linkage.keep(48, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(48, null, error);
            }
        try {
            return (ShopBlock) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds ()ShopBlock for call47.
     */
    private static MethodType methodType28() {
        Class<?>[] classArray = new Class<?>[0];
        return MethodType.methodType(ShopBlock.class, classArray);
    }

    /**
     * Places slot 3's item; cell 49.
     */
    private static void call48(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(49, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(49, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns slot 3's builder into an ItemStack after its two extra steps; cell 50.
     */
    private static ItemStack call49(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(50, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(50, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Passes ints[4] = 3 to slot 3's builder; cell 51. call79 has the same shape and passes 11 for
     * slot 6.
     */
    private static ItemBuilder call50(ItemBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType29());
                linkage = Linkage.keep(51, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(51, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (ItemBuilder, int)ItemBuilder, shared by call50 and call79.
     */
    private static MethodType methodType29() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = ItemBuilder.class;
        classArray[1] = int.class;
        return MethodType.methodType(ItemBuilder.class, classArray);
    }

    /**
     * One-argument builder step for slot 3, run after the text and before call50; cell 52.
     */
    private static ItemBuilder call51(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType18());
                linkage = Linkage.keep(52, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(52, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies slot 3's text to its builder; cell 53.
     */
    private static ItemBuilder call52(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(53, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(53, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material for slot 3's ItemBuilder; cell 54.
     */
    private static XMaterial call53() {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(54, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(54, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finishes slot 3's text; cell 55.
     */
    private static String call54(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(55, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(55, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends strings[4] after the player string for slot 3; cell 56.
     */
    private static StringBuilder call55(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(56, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(56, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Puts slot 3's player string into the empty StringBuilder; cell 57.
     */
    private static StringBuilder call56(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(57, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(57, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 3's String from the BukkitAPIPlayer; cell 58.
     */
    private static String call57(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(58, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(58, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 3; cell 59.
     */
    private static BukkitAPIPlayer call58(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(59, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(59, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Places slot 4's item; cell 60.
     */
    private static void call59(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(60, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(60, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns slot 4's builder into an ItemStack; cell 61.
     */
    private static ItemStack call60(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(61, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(61, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies slot 4's text to its builder; cell 62.
     */
    private static ItemBuilder call61(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(62, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(62, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material for slot 4's ItemBuilder; cell 63.
     */
    private static XMaterial call62() {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(63, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(63, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finishes slot 4's text; cell 64.
     */
    private static String call63(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(64, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(64, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends strings[5] after the player string for slot 4; cell 65.
     */
    private static StringBuilder call64(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(65, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(65, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Puts slot 4's player string into the empty StringBuilder; cell 66.
     */
    private static StringBuilder call65(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(66, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(66, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 4's String from the BukkitAPIPlayer; cell 67.
     */
    private static String call66(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(67, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(67, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 4; cell 68.
     */
    private static BukkitAPIPlayer call67(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(68, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(68, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Places slot 5's item; cell 69.
     */
    private static void call68(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(69, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(69, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns slot 5's builder into an ItemStack; cell 70.
     */
    private static ItemStack call69(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(70, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(70, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies slot 5's text to its builder; cell 71.
     */
    private static ItemBuilder call70(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(71, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(71, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material for slot 5's ItemBuilder; cell 72.
     */
    private static XMaterial call71() {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(72, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(72, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finishes slot 5's text; cell 73.
     */
    private static String call72(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(73, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(73, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends strings[6] after the player string for slot 5; cell 74.
     */
    private static StringBuilder call73(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(74, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(74, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Puts slot 5's player string into the empty StringBuilder; cell 75.
     */
    private static StringBuilder call74(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(75, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(75, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 5's String from the BukkitAPIPlayer; cell 76.
     */
    private static String call75(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(76, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(76, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 5; cell 77.
     */
    private static BukkitAPIPlayer call76(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(77, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(77, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Places slot 6's item; cell 78.
     */
    private static void call77(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(78, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(78, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns slot 6's builder into an ItemStack after call79; cell 79.
     */
    private static ItemStack call78(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(79, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(79, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Passes ints[9] = 11 to slot 6's builder after its text is applied; cell 80.
     */
    private static ItemBuilder call79(ItemBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType29());
                linkage = Linkage.keep(80, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(80, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies slot 6's text to its builder; cell 81.
     */
    private static ItemBuilder call80(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(81);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(81, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(81, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material for slot 6's ItemBuilder; cell 82.
     */
    private static XMaterial call81() {
        Linkage linkage = Linkage.cells.get(82);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(82, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(82, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finishes slot 6's text; cell 83.
     */
    private static String call82(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(83);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(83, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(83, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends strings[7] after the player string for slot 6; cell 84.
     */
    private static StringBuilder call83(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(84);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(84, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(84, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Puts slot 6's player string into the empty StringBuilder; cell 85.
     */
    private static StringBuilder call84(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(85);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(85, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(85, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 6's String from the BukkitAPIPlayer; cell 86.
     */
    private static String call85(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(86);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(86, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(86, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 6; cell 87.
     */
    private static BukkitAPIPlayer call86(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(87);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(87, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(87, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Places slot 7's item; cell 88.
     */
    private static void call87(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(88);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(88, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(88, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns slot 7's builder into an ItemStack; cell 89.
     */
    private static ItemStack call88(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(89);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(89, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(89, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies slot 7's text to its builder; cell 90.
     */
    private static ItemBuilder call89(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(90);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(90, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(90, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material for slot 7's ItemBuilder; cell 91.
     */
    private static XMaterial call90() {
        Linkage linkage = Linkage.cells.get(91);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(91, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(91, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finishes slot 7's text; cell 92.
     */
    private static String call91(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(92);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(92, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(92, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends strings[8] after the player string for slot 7; cell 93.
     */
    private static StringBuilder call92(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(93);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(93, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(93, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Puts slot 7's player string into the empty StringBuilder; cell 94.
     */
    private static StringBuilder call93(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(94);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(94, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(94, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 7's String from the BukkitAPIPlayer; cell 95.
     */
    private static String call94(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(95);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(95, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(95, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 7; cell 96.
     */
    private static BukkitAPIPlayer call95(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(96);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(96, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(96, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Places slot 8's item, the last placement in getDefault; cell 97.
     */
    private static void call96(Inventory inventory, int slot, ItemStack item) {
        Linkage linkage = Linkage.cells.get(97);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16());
                linkage = Linkage.keep(97, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(97, null, error);
            }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(inventory, slot, item);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns slot 8's builder into an ItemStack; cell 98.
     */
    private static ItemStack call97(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(98);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17());
                linkage = Linkage.keep(98, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(98, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Applies slot 8's text to its builder; cell 99.
     */
    private static ItemBuilder call98(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(99);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType20());
                linkage = Linkage.keep(99, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(99, null, error);
            }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Material for slot 8's ItemBuilder; cell 100.
     */
    private static XMaterial call99() {
        Linkage linkage = Linkage.cells.get(100);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(100, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(100, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finishes slot 8's text; cell 101.
     */
    private static String call100(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(101);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType22());
                linkage = Linkage.keep(101, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(101, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Appends strings[9] after the player string for slot 8; cell 102.
     */
    private static StringBuilder call101(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(102);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(102, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(102, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Puts slot 8's player string into the empty StringBuilder; cell 103.
     */
    private static StringBuilder call102(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(103);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType23());
                linkage = Linkage.keep(103, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(103, null, error);
            }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Derives slot 8's String from the BukkitAPIPlayer; cell 104.
     */
    private static String call103(BukkitAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(104);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType24());
                linkage = Linkage.keep(104, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(104, null, error);
            }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Maps the game player to a BukkitAPIPlayer for slot 8; cell 105.
     */
    private static BukkitAPIPlayer call104(SkyWarsFFAPlayer player) {
        Linkage linkage = Linkage.cells.get(105);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType25());
                linkage = Linkage.keep(105, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(105, null, error);
            }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Turns call106's material into the ItemStack passed to Kit's constructor; cell 106. The site
     * is linked on the first construction, and later constructions repeat only the invoke.
     */
    private static ItemStack call105(XMaterial material) {
        Linkage linkage = Linkage.cells.get(106);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType30());
                linkage = Linkage.keep(106, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(106, null, error);
            }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(material);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Builds (XMaterial)ItemStack for call105.
     */
    private static MethodType methodType30() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = XMaterial.class;
        return MethodType.methodType(ItemStack.class, classArray);
    }

    /**
     * Material for the constructor's ItemStack; cell 107, the last index of the 108-entry cell
     * array.
     */
    private static XMaterial call106() {
        Linkage linkage = Linkage.cells.get(107);
        if (linkage == null)
            try {
                Object callSite = Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType21());
                linkage = Linkage.keep(107, callSite, null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(107, null, error);
            }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // caches each resolved call site (or its linkage error) once per cell
    private static final class Linkage {
        /**
         * 108 cells: 0 for call0, 1 for the bootstrap handle and 2 to 107 for call1 to call106. A
         * null entry means not yet linked; entries are only ever set once and never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(
                108);
        /**
         * The linked object, a CallSite for wrapper cells or the bootstrap MethodHandle for cell
         * 1; every keep call in this class passes null here when it passes an error.
         */
        final Object value;
        /**
         * Linkage failure to rethrow from get; null when value holds a result.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result only if the cell is still empty, then returns whatever the cell
         * holds. Example: threads A and B both link cell 5; A's compareAndSet succeeds, B's fails,
         * and both return A's Linkage, so all callers share one call site.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached LinkageError on every call, so a failed link keeps failing the same
         * way; otherwise returns the value for the caller to cast to CallSite or MethodHandle.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks the result: it must be a
         * CallSite whose target type equals arguments[2] exactly. Errors pass through as they are;
         * any other Throwable, including the ClassCastException and WrongMethodTypeException
         * thrown here, becomes a BootstrapMethodError, which is a LinkageError that the wrappers
         * catch and cache.
         */
        static Object makeCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the varargs array over the bootstrap's parameters,
                // so the three arguments must line up with Lookup, String and MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // Checking here makes a target of the wrong type fail once at link time, with the
                // error cached, instead of at each invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Calls a bootstrap and passes its result through MethodHandles.identity for the class in
         * arguments[2], which converts it to that class with the usual cast or unboxing rules. It
         * first requires at least two bootstrap parameters with Lookup first, otherwise it throws
         * BootstrapMethodError; other failures are wrapped the same way as in makeCallSite.
         */
        static Object makeConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: a LinkageError cause is returned as
         * is; otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and any other
         * kind, such as ClassNotFoundException, becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            // The new error's cause is the exception's own cause when there is one, else the
            // exception itself, so the printed trace leads to the original lookup problem;
            // initCause is safe here because the freshly built error has no cause set yet.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Throws the given Throwable without wrapping it: the cast to T is erased and unchecked,
         * so Java's checked-exception rules accept checked exceptions through this signature. It
         * never returns normally; callers write throw pass(...) only so the method body has no
         * path without a return or throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
