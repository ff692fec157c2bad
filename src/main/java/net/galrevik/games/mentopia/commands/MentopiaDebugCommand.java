/*
 * Three subcommands each build one item from an XMaterial, a text entry from strings and an
 * Enchantment at level 1, then pass it with the sender's PlayerInventory to a linked call; a
 * fourth handler serves help. Each library call goes through a linkedCallN helper, which on first
 * use asks a bootstrap-typed static method of this class for a call site, keeps it in a Linkage
 * cell and reuses it afterwards. The bootstrap method reads its member references from linkNames
 * and, for field entries, its types from classes. The static initializer must fill ints before
 * strings, and strings before linkNames and classes, because each step indexes through the arrays
 * built before it.
 */
package net.galrevik.games.mentopia.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;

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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * ACF registers the command under both aliases, and the class-level permission applies to every
 * subcommand below.
 */
@CommandAlias("mentopiadebug|md")
@CommandPermission("system.debug")
public class MentopiaDebugCommand extends BaseCommand {

    /**
     * Field types for field-kind link entries, indexed by the number in an entry's third part;
     * initBootstrapData fills slot 0 with XMaterial and slot 1 with Enchantment.
     */
    private static Class[] classes;
    /**
     * Sixteen decoded texts: slot 3 is the separator bootstrap splits link entries on, slots 0 to
     * 2 are the item texts of the three subcommands, and slots 4 to 15 are copied into linkNames.
     */
    private static String[] strings;
    /**
     * Index table read for nearly every array access; see initInts for how each position maps to
     * its value.
     */
    private static int[] ints;
    /**
     * Twelve link entries (ints[6] is 12), each a separator-joined member reference that bootstrap
     * parses by number.
     */
    private static String[] linkNames;

    static {
        // Order matters: initStrings and initBootstrapData index through ints, and
        // initBootstrapData also copies from strings, so swapping these calls fails with a null
        // array.
        initInts();
        initStrings();
        initBootstrapData();
    }

    @Subcommand("teleenchant")
    public static void onTeleEncht(CommandSender commandSender) {
        // A console sender is not a Player, so this cast throws ClassCastException before any item
        // is built.
        Player player = (Player) commandSender;
        // Reads inside out: the builder starts from the linked XMaterial, takes strings[0] through
        // the (ItemBuilder, String) link, then takes the linked Enchantment at level ints[1],
        // which is 1.
        ItemBuilder itemBuilder = linkedCall0(linkedCall1(new ItemBuilder(linkedCall2()), strings[ints[0]]), linkedCall3(), ints[1]);
        PlayerInventory playerInventory = linkedCall4(player);
        // ints[1] is 1, so the array has exactly one slot, and ints[0] below is 0, its only index.
        int size = ints[1];
        ItemStack[] stacks = new ItemStack[size];
        stacks[ints[0]] = linkedCall5(itemBuilder);
        // The HashMap returned by the linked (PlayerInventory, ItemStack[]) call is discarded.
        linkedCall6(playerInventory, stacks);
    }

    @Default
    @HelpCommand
    public static void onHelp(CommandHelp commandHelp) {
        // Hands the ACF help object to the linked call that takes CommandHelp and returns void.
        linkedCall7(commandHelp);
    }

    /**
     * Base64-decodes the input, DES-decrypts it with a key derived from a digest of the UTF-8 key
     * text, and reads the result as UTF-8. Any failure prints the stack trace and returns null, so
     * that strings slot stays null.
     */
    private static String decryptBase64Des(String encrypted, String key) {
        try {
            // ints[11] is 8, the byte length of a DES key; Arrays.copyOf truncates a longer digest
            // to 8 bytes and zero-pads a shorter one.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKeySpec);
            String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypted;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same pipeline as decryptBase64Des, except the whole digest is the key with no truncation, so
     * the digest length must suit the chosen cipher or init throws and null is returned.
     */
    private static String decryptCipher(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypted;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Traced through ints, link slots 0, 11, 2, 4, 10, 6, 9, 3, 7, 1, 5, 8 receive strings 4
     * through 15 in turn, so each of the 12 slots is written once and each of strings 4 to 15 is
     * used once.
     */
    private static void initBootstrapData() {
        linkNames = new String[ints[6]];
        MentopiaDebugCommand.linkNames[ints[0]] = strings[ints[4]];
        MentopiaDebugCommand.linkNames[ints[7]] = strings[ints[5]];
        MentopiaDebugCommand.linkNames[ints[2]] = strings[ints[8]];
        MentopiaDebugCommand.linkNames[ints[4]] = strings[ints[9]];
        MentopiaDebugCommand.linkNames[ints[10]] = strings[ints[11]];
        MentopiaDebugCommand.linkNames[ints[8]] = strings[ints[12]];
        MentopiaDebugCommand.linkNames[ints[12]] = strings[ints[10]];
        MentopiaDebugCommand.linkNames[ints[3]] = strings[ints[7]];
        MentopiaDebugCommand.linkNames[ints[9]] = strings[ints[6]];
        MentopiaDebugCommand.linkNames[ints[1]] = strings[ints[13]];
        MentopiaDebugCommand.linkNames[ints[5]] = strings[ints[14]];
        MentopiaDebugCommand.linkNames[ints[11]] = strings[ints[15]];
        // ints[2] is 2, so classes holds exactly the two types below.
        classes = new Class[ints[2]];
        classes[ints[0]] = XMaterial.class;
        classes[ints[1]] = Enchantment.class;
    }

    /**
     * Each slot is decoded by one of the three routines; a routine that fails leaves null in its
     * slot, which later breaks the subcommand or link entry that reads it.
     */
    private static void initStrings() {
        // ints[16] is 16; traced through ints, the writes below cover slots 0 to 15 once each.
        strings = new String[ints[16]];
        MentopiaDebugCommand.strings[ints[0]] = decryptCipher("", "");
        MentopiaDebugCommand.strings[ints[1]] = decryptCipher("", "");
        MentopiaDebugCommand.strings[ints[2]] = decodeXor("", "");
        MentopiaDebugCommand.strings[ints[3]] = decodeXor("", "");
        MentopiaDebugCommand.strings[ints[4]] = decryptBase64Des("", "");
        MentopiaDebugCommand.strings[ints[5]] = decryptCipher("", "");
        MentopiaDebugCommand.strings[ints[8]] = decryptBase64Des("", "");
        MentopiaDebugCommand.strings[ints[9]] = decryptBase64Des("", "");
        MentopiaDebugCommand.strings[ints[11]] = decryptBase64Des("", "");
        MentopiaDebugCommand.strings[ints[12]] = decodeXor("", "");
        MentopiaDebugCommand.strings[ints[10]] = decryptBase64Des("", "");
        MentopiaDebugCommand.strings[ints[7]] = decryptBase64Des("", "");
        MentopiaDebugCommand.strings[ints[6]] = decryptCipher("", "");
        MentopiaDebugCommand.strings[ints[13]] = decryptCipher("", "");
        MentopiaDebugCommand.strings[ints[14]] = decryptCipher("", "");
        MentopiaDebugCommand.strings[ints[15]] = decryptCipher("", "");
    }

    @Subcommand("movespeedenchant")
    public static void onMoveSpeed(CommandSender commandSender) {
        Player player = (Player) commandSender;
        // Same chain as teleenchant, but the item text comes from strings[ints[2]], which is
        // strings[2].
        ItemBuilder itemBuilder = linkedCall8(linkedCall9(new ItemBuilder(linkedCall10()), strings[ints[2]]), linkedCall11(), ints[1]);
        PlayerInventory playerInventory = linkedCall12(player);
        int size = ints[1];
        ItemStack[] stacks = new ItemStack[size];
        stacks[ints[0]] = linkedCall13(itemBuilder);
        linkedCall14(playerInventory, stacks);
    }

    @Subcommand("spawnerbreakerenchant")
    public static void onSpawnerBreak(CommandSender commandSender) {
        Player player = (Player) commandSender;
        // Same chain again, with item text strings[ints[1]], which is strings[1].
        ItemBuilder itemBuilder = linkedCall15(linkedCall16(new ItemBuilder(linkedCall17()), strings[ints[1]]), linkedCall18(), ints[1]);
        PlayerInventory playerInventory = linkedCall19(player);
        int size = ints[1];
        ItemStack[] stacks = new ItemStack[size];
        stacks[ints[0]] = linkedCall20(itemBuilder);
        linkedCall21(playerInventory, stacks);
    }

    // Index table used for every array access in this class
    private static void initInts() {
        // Positions 0 to 5 and 13 to 16 hold their own index, and positions 6 to 12 are permuted,
        // for example ints[6] is 12 and ints[8] is 6. Changing any value reroutes every array
        // access that goes through it.
        ints = new int[17];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 12;
        ints[7] = 11;
        ints[8] = 6;
        ints[9] = 7;
        ints[10] = 10;
        ints[11] = 8;
        ints[12] = 9;
        ints[13] = 13;
        ints[14] = 14;
        ints[15] = 15;
        ints[16] = 16;
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each character with the key cycled from
     * its start; with a three-character key, the fifth character uses keyChars[1] because 4 % 3 is
     * 1.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        for (char c : encoded.toCharArray()) {
            // An empty key makes keyChars.length zero, so the modulo throws ArithmeticException on
            // the first character; empty input skips the loop and returns an empty string.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(builder);
    }

    // Resolves an encoded member reference ("owner, name, descriptor/type index, kind") into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // String.split treats the separator from strings[3] as a regular expression. The parts
            // are owner class name, member name, a method descriptor or classes index, and a kind
            // marker.
            String[] parts = linkNames[Integer.parseInt(index)].split(strings[ints[3]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle methodHandle = null;
            // Only the kind marker's length matters: 0 or 1 selects a static method, 2 a virtual
            // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and any
            // longer length a static setter.
            int kind = parts[ints[3]].length();
            if (kind <= ints[2]) {
                // Types in the descriptor are resolved with this class's loader, so they must be
                // visible to it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]], MentopiaDebugCommand.class.getClassLoader());
                if (kind == ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For field kinds, the third part is a decimal index into classes, so only 0 or 1
                // is in range.
                @SuppressWarnings("rawtypes") Class fieldType = classes[Integer.parseInt(parts[ints[2]])];
                if (kind == ints[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target for good, so each cell links once and later calls
            // skip this lookup.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // A null result reaches Linkage.site, which rejects it as not a CallSite and throws
            // BootstrapMethodError.
            return null;
        }
    }

    /**
     * First use links cell 0 and keeps either the call site or the LinkageError; later calls reuse
     * the stored call site, or rethrow that same error.
     */
    private static ItemBuilder linkedCall0(ItemBuilder builder, Enchantment enchantment, int level) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match methodType1 exactly, including
            // the ItemBuilder cast and the primitive int, or it throws WrongMethodTypeException.
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked exceptions included, rather than
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cached in cell 1 and shared by every link: a static method of this class whose type is
     * methodType0. A reflective failure is turned into its LinkageError through Linkage.failure
     * and kept, so later links rethrow it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(MentopiaDebugCommand.class, "", methodType0()), null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Lookup, String, MethodType returning CallSite, the same shape as bootstrap.
     */
    private static MethodType methodType0() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (ItemBuilder, Enchantment, int) returning ItemBuilder; Integer.TYPE is primitive int,
     * matching the level argument. linkedCall0, 8 and 15 share it.
     */
    private static MethodType methodType1() {
        Class[] parameters = new Class[]{ItemBuilder.class, Enchantment.class, Integer.TYPE};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Cell 2; from here on linkedCallN uses cell N + 1, ending with linkedCall21 in cell 22.
     */
    private static ItemBuilder linkedCall1(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (ItemBuilder, String) returning ItemBuilder, shared by linkedCall1, 9 and 16.
     */
    private static MethodType methodType2() {
        Class[] parameters = new Class[]{ItemBuilder.class, String.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Cell 3, a no-argument link whose result is cast to XMaterial.
     */
    private static XMaterial linkedCall2() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning XMaterial; used by linkedCall2, 10 and 17.
     */
    private static MethodType methodType3() {
        Class[] parameters = new Class[]{};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 4, a no-argument link returning an Enchantment.
     */
    private static Enchantment linkedCall3() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters, returning Enchantment; used by linkedCall3, 11 and 18.
     */
    private static MethodType methodType4() {
        Class[] parameters = new Class[]{};
        return MethodType.methodType(Enchantment.class, parameters);
    }

    /**
     * Cell 5, maps a Player to its PlayerInventory through the linked target.
     */
    private static PlayerInventory linkedCall4(Player player) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodType5() {
        Class[] parameters = new Class[]{Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    /**
     * Cell 6, turns a finished builder into an ItemStack.
     */
    private static ItemStack linkedCall5(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodType6() {
        Class[] parameters = new Class[]{ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Cell 7, passes an inventory and an item array to the target and returns its HashMap.
     */
    private static HashMap linkedCall6(PlayerInventory inventory, ItemStack[] items) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * ItemStack[] must match the array type exactly for invokeExact.
     */
    private static MethodType methodType7() {
        Class[] parameters = new Class[]{PlayerInventory.class, ItemStack[].class};
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Cell 8; with no cast and no use of the result, invokeExact requires the target to return
     * void, as methodType8 declares.
     */
    private static void linkedCall7(CommandHelp help) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        // A void target leaves no result to cast.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(help);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodType8() {
        Class[] parameters = new Class[]{CommandHelp.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 9, the movespeed counterpart of linkedCall0 with the same type but its own cell.
     */
    private static ItemBuilder linkedCall8(ItemBuilder builder, Enchantment enchantment, int level) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, a separate link for the same (ItemBuilder, String) shape as linkedCall1.
     */
    private static ItemBuilder linkedCall9(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, separate XMaterial link for movespeed.
     */
    private static XMaterial linkedCall10() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, separate Enchantment link for movespeed.
     */
    private static Enchantment linkedCall11() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, inventory link for movespeed.
     */
    private static PlayerInventory linkedCall12(Player player) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, builder-to-ItemStack link for movespeed.
     */
    private static ItemStack linkedCall13(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, inventory add link for movespeed.
     */
    private static HashMap linkedCall14(PlayerInventory inventory, ItemStack[] items) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, enchantment link for spawnerbreaker.
     */
    private static ItemBuilder linkedCall15(ItemBuilder builder, Enchantment enchantment, int level) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, item text link for spawnerbreaker.
     */
    private static ItemBuilder linkedCall16(ItemBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, XMaterial link for spawnerbreaker.
     */
    private static XMaterial linkedCall17() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, Enchantment link for spawnerbreaker.
     */
    private static Enchantment linkedCall18() {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20, inventory link for spawnerbreaker.
     */
    private static PlayerInventory linkedCall19(Player player) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, builder-to-ItemStack link for spawnerbreaker.
     */
    private static ItemStack linkedCall20(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, the last cell, which is why the array holds 23.
     */
    private static HashMap linkedCall21(PlayerInventory inventory, ItemStack[] items) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites (or their linkage errors), one cell per call site
    private static final class Linkage {
        /**
         * Indexed by cell number 0 to 22; a null slot means that link has not been attempted yet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Either a CallSite or, in cell 1, the bootstrap MethodHandle.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; a thread that loses the race gets
         * the stored Linkage back, so every caller shares one result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the kept error on each use, so a failed link fails the same way every time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and expected type, then requires a
         * CallSite whose target type equals that expected type, arguments[2]. Errors pass through
         * as they are, and any other throwable, including the two checks here, becomes
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then passes its
         * result through an identity handle of the class in arguments[2], which casts the value to
         * that type.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective exception into a LinkageError. An existing LinkageError cause is
         * returned as is; otherwise, for example, NoSuchMethodException becomes NoSuchMethodError,
         * and unmatched types fall back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause when it has one, or else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is erased, so the cast never fails and the throwable leaves unchanged. The
         * RuntimeException return type only lets callers write throw pass(...), so the compiler
         * sees that path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            // 23 cells: 0 to 22 cover linkedCall0, the bootstrap handle, and linkedCall1 through
            // 21.
            cells = new AtomicReferenceArray<>(23);
        }
    }
}
