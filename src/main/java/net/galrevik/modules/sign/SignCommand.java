/*
 * Registers a sign command with help, reload, reset and set handlers. Each method call inside
 * those handlers goes through a numbered static helper, dynamicCallN. That helper asks dynamic for
 * a method handle at a fixed cell index and invokes it with invokeExact. dynamic links each cell
 * once on first use, via bootstrapHandle and bootstrap, and caches either the call site or the
 * linkage error in CallLinkage's shared array, so later calls reuse it. bootstrap depends on the
 * string tables that the static initializer fills, so those tables must be complete before any
 * handler runs.
 */
package net.galrevik.modules.sign;

import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * ACF reads these annotations: the command answers to both sign and signs, and only senders
 * holding system.sign reach any handler below.
 */
@CommandAlias("sign|signs")
@CommandPermission("system.sign")
public class SignCommand extends CoreCommand {

    /**
     * Lookup table of small ints. The shown code reads indices 2 to 5 in bootstrap as the kind
     * thresholds 2 to 5, and index 10 in decryptDes as the DES key length 8. Values do not always
     * equal their index; for example, index 6 holds 27, so read a value by index.
     */
    private static int[] intConstants;
    /**
     * Holds 33 decoded strings. Entries 0 to 4 are appended to text in the handlers, entry 5 is
     * the separator bootstrap splits on, and entries 6 to 32 are copied into bootstrapArgs.
     */
    private static String[] stringConstants;
    /**
     * Field types for the getter and setter kinds in bootstrap, selected by the decimal index in
     * an entry's third part; only index 0, XMaterial, is filled.
     */
    private static Class<?>[] classConstants;
    /**
     * Link entries read by bootstrap, one per index parsed from the name it receives; each entry
     * is split into class, member, descriptor or type index, and kind.
     */
    private static String[] bootstrapArgs;
    static {
        // The order is required: initBootstrapArgs copies from stringConstants, so running it
        // before initStringConstants would fill bootstrapArgs with nulls.
        initIntConstants();
        initStringConstants();
        initBootstrapArgs();
    }

    /**
     * Only the indices named on the intConstants field are read in the shown code, so changing any
     * other slot has no effect here.
     */
    private static void initIntConstants() {
        intConstants = new int[34];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 27;
        intConstants[7] = 6;
        intConstants[8] = 7;
        intConstants[9] = 14;
        intConstants[10] = 8;
        intConstants[11] = 25;
        intConstants[12] = 9;
        intConstants[13] = 10;
        intConstants[14] = 11;
        intConstants[15] = 12;
        intConstants[16] = 22;
        intConstants[17] = 13;
        intConstants[18] = 15;
        intConstants[19] = 16;
        intConstants[20] = 17;
        intConstants[21] = 18;
        intConstants[22] = 23;
        intConstants[23] = 19;
        intConstants[24] = 20;
        intConstants[25] = 24;
        intConstants[26] = 21;
        intConstants[27] = 26;
        intConstants[28] = 28;
        intConstants[29] = 29;
        intConstants[30] = 30;
        intConstants[31] = 31;
        intConstants[32] = 32;
        intConstants[33] = 33;
    }

    /**
     * Each slot is filled by one of the three decoders. The two cipher-based decoders print the
     * exception and store null when decoding fails, so a slot can end up null.
     */
    private static void initStringConstants() {
        stringConstants = new String[33];
        stringConstants[0] = decryptDes("", "");
        stringConstants[1] = decryptWithCipher("", "");
        stringConstants[2] = decryptDes("", "");
        stringConstants[3] = decryptXor("", "");
        stringConstants[4] = decryptDes("", "");
        stringConstants[5] = decryptWithCipher("", "");
        stringConstants[6] = decryptXor("", "");
        stringConstants[7] = decryptXor("", "");
        stringConstants[8] = decryptXor("", "");
        stringConstants[9] = decryptWithCipher("", "");
        stringConstants[10] = decryptXor("", "");
        stringConstants[11] = decryptWithCipher("", "");
        stringConstants[12] = decryptDes("", "");
        stringConstants[13] = decryptXor("", "");
        stringConstants[14] = decryptWithCipher("", "");
        stringConstants[15] = decryptXor("", "");
        stringConstants[16] = decryptXor("", "");
        stringConstants[17] = decryptXor("", "");
        stringConstants[18] = decryptXor("", "");
        stringConstants[19] = decryptDes("", "");
        stringConstants[20] = decryptDes("", "");
        stringConstants[21] = decryptXor("", "");
        stringConstants[22] = decryptWithCipher("", "");
        stringConstants[23] = decryptDes("", "");
        stringConstants[24] = decryptXor("", "");
        stringConstants[25] = decryptDes("", "");
        stringConstants[26] = decryptXor("", "");
        stringConstants[27] = decryptWithCipher("", "");
        stringConstants[28] = decryptWithCipher("", "");
        stringConstants[29] = decryptXor("", "");
        stringConstants[30] = decryptWithCipher("", "");
        stringConstants[31] = decryptXor("", "");
        stringConstants[32] = decryptWithCipher("", "");
    }

    /**
     * Each of the 27 bootstrapArgs slots, 0 to 26, is assigned exactly once, from stringConstants
     * 6 through 32 in a shuffled order. Moving an assignment changes which link entry a given
     * index resolves to.
     */
    private static void initBootstrapArgs() {
        bootstrapArgs = new String[27];
        bootstrapArgs[5] = stringConstants[6];
        bootstrapArgs[1] = stringConstants[7];
        bootstrapArgs[14] = stringConstants[8];
        bootstrapArgs[25] = stringConstants[9];
        bootstrapArgs[7] = stringConstants[10];
        bootstrapArgs[0] = stringConstants[11];
        bootstrapArgs[2] = stringConstants[12];
        bootstrapArgs[22] = stringConstants[13];
        bootstrapArgs[8] = stringConstants[14];
        bootstrapArgs[10] = stringConstants[15];
        bootstrapArgs[11] = stringConstants[16];
        bootstrapArgs[9] = stringConstants[17];
        bootstrapArgs[6] = stringConstants[18];
        bootstrapArgs[23] = stringConstants[19];
        bootstrapArgs[13] = stringConstants[20];
        bootstrapArgs[24] = stringConstants[21];
        bootstrapArgs[15] = stringConstants[22];
        bootstrapArgs[21] = stringConstants[23];
        bootstrapArgs[17] = stringConstants[24];
        bootstrapArgs[18] = stringConstants[25];
        bootstrapArgs[20] = stringConstants[26];
        bootstrapArgs[4] = stringConstants[27];
        bootstrapArgs[12] = stringConstants[28];
        bootstrapArgs[26] = stringConstants[29];
        bootstrapArgs[16] = stringConstants[30];
        bootstrapArgs[3] = stringConstants[31];
        bootstrapArgs[19] = stringConstants[32];
        // Sized for one type, so any entry whose third part is not 0 fails with
        // ArrayIndexOutOfBoundsException inside bootstrap's catch.
        classConstants = new Class<?>[1];
        classConstants[0] = XMaterial.class;
    }

    // Resolves a call target from an entry of the form "class, member, descriptor or type index, kind",
    // where the kind is given by the length of the fourth part.
    private static CallSite bootstrap(MethodHandles.Lookup lookup,
        String encryptedArgId, MethodType type)
        throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is read as a decimal index into bootstrapArgs; for example, "7"
            // selects bootstrapArgs[7], and a non-number lands in the catch below.
            final int id = Integer.parseInt(encryptedArgId);

            // The entry must yield at least four parts, or the parts[3] read throws and bootstrap
            // returns null.
            final String[] parts = bootstrapArgs[id].split(stringConstants[5]);
            // Class.forName here resolves through the class loader of SignCommand, the calling
            // class.
            final Class<?> clazz = Class.forName(parts[0]);
            final String memberName = parts[1];

            final MethodHandle methodHandle;
            // Only the length of the fourth part matters; its characters are never inspected.
            final int invokeType = parts[3].length();

            // Lengths 0 to 2 mean a method. Then parts[2] must be a JVM method descriptor, parsed
            // with SignCommand's class loader so that plugin types resolve.
            if (invokeType <= intConstants[2]) {
                final MethodType memberType = MethodType.fromMethodDescriptorString(parts[2],
                    SignCommand.class.getClassLoader());

                // A kind of length exactly 2, such as "ab", links a virtual method taking the
                // receiver first; length 0 or 1 links a static method.
                if (invokeType == intConstants[2]) {
                    methodHandle = lookup.findVirtual(clazz, memberName, memberType);
                } else {
                    methodHandle = lookup.findStatic(clazz, memberName, memberType);
                }
            } else {
                // Lengths of 3 or more mean field access, and parts[2] then names the field type
                // by its position in classConstants, so "0" means XMaterial.
                final int typeIndex = Integer.parseInt(parts[2]);
                final Class<?> fieldType = classConstants[typeIndex];

                // Length 3 gives an instance getter, 4 a static getter and 5 an instance setter;
                // any length of 6 or more falls through to a static setter.
                if (invokeType == intConstants[3]) {
                    methodHandle = lookup.findGetter(clazz, memberName, fieldType);
                } else if (invokeType == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, memberName, fieldType);
                } else if (invokeType == intConstants[5]) {
                    methodHandle = lookup.findSetter(clazz, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, memberName, fieldType);
                }
            }

            // A ConstantCallSite never changes target, so caching it once per cell in CallLinkage
            // cannot go stale.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // The null result makes CallLinkage.site throw ClassCastException, which it wraps in
            // BootstrapMethodError; dynamic then stores that error for the cell permanently.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the UTF-8 key with MessageDigest, keeps eight bytes as a DES key, and decrypts the
     * Base64-decoded input using the provider's default mode and padding for DES. Any exception is
     * printed and the result is null.
     */
    private static String decryptDes(String encryptedString, String key) {
        try {
            // Arrays.copyOf truncates the digest to intConstants[10] = 8 bytes, the DES key size;
            // a shorter digest would be zero-padded to 8.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(
                MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]),
                "DES");
            final Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, secretKey);

            // The decrypted bytes are read as UTF-8, so the original plaintext must have been
            // encoded the same way.
            return new String(desCipher.doFinal(Base64.getDecoder()
                .decode(encryptedString.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each char with the key's chars taken in
     * a repeating cycle. The output length equals the decoded text length. No exception is caught
     * here, so malformed Base64 throws IllegalArgumentException out of the static initializer.
     */
    private static String decryptXor(String encryptedString, String key) {
        encryptedString = new String(
            Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)),
            StandardCharsets.UTF_8);

        final StringBuilder decryptedString = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        for (int i = 0, keyIndex = 0, length = encryptedString.toCharArray().length;
            i < length; i++, keyIndex++) {
            char encryptedCharacter = encryptedString.toCharArray()[i];
            // The modulo wraps the key: with a 3-char key, text char 3 uses key char 0 and char 4
            // uses key char 1.
            char keyCharacter = keyChars[keyIndex % keyChars.length];

            // XOR is its own inverse, so the same key both produces and restores the text.
            decryptedString.append((char) (encryptedCharacter ^ keyCharacter));
        }

        return String.valueOf(decryptedString);
    }

    /**
     * Like decryptDes, but the whole digest becomes the key and the algorithm comes from the given
     * names; any failure is printed and the result is null.
     */
    private static String decryptWithCipher(String encryptedString, String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(
                MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");

            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            return new String(cipher.doFinal(Base64.getDecoder()
                .decode(encryptedString.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    @Default
    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public void onHelp(CommandHelp help) {
        // All help rendering happens in the target linked at cell 52, which receives the
        // CommandHelp built by ACF.
        dynamicCall51(help);
    }

    @Subcommand("reload")
    @Description("Lade die Schilder neu")
    public static void onReload(CommandSender commandSender) {
        // Java evaluates the inner call first: cell 16 yields a CloudBasedCore, then cell 15 maps
        // it and the sender, passed as Object, to an APIPlayer.
        APIPlayer player = dynamicCall14(dynamicCall15(), commandSender);

        // Cell 18 supplies the SignModule, and cell 17 receives it; nothing is returned.
        dynamicCall16(dynamicCall17());

        // A fresh StringBuilder passes through cell 22 with the player's string from cell 23, then
        // cell 21 with stringConstants[0], then cell 20 to a String. Cell 19 receives that String
        // together with the player.
        dynamicCall18(player, dynamicCall19(dynamicCall20(
            dynamicCall21(new StringBuilder(), dynamicCall22(player)),
            stringConstants[0])));
    }

    @Subcommand("reset")
    @Description("Setze die Schilder neu")
    public static void onReset(CommandSender commandSender) {
        APIPlayer player = dynamicCall23(dynamicCall24(), commandSender);

        // The player is captured by the lambda, so it must stay effectively final. Whether the
        // Runnable runs at once or later depends on the target at cell 26.
        dynamicCall25(dynamicCall26(), () -> {
            dynamicCall27(player, dynamicCall28(dynamicCall29(dynamicCall30(
                new StringBuilder(), dynamicCall31(player)), stringConstants[3])));
            // The chain runs innermost first: cell 35 yields a HashMap, cell 34 turns it into a
            // Collection, and cell 33 into an Iterator.
            Iterator iterator = dynamicCall32(dynamicCall33(dynamicCall34()));
            while (dynamicCall35(iterator)) {
                // Each element is cast to BukkitSign, so any other element type throws
                // ClassCastException and stops the loop.
                BukkitSign sign = (BukkitSign) dynamicCall36(iterator);
                dynamicCall37(sign);
            }

            // The second Runnable is handed over only after every element has gone through cell
            // 38, so its loop cannot start before the first loop finishes.
            dynamicCall38(dynamicCall39(), () -> {
                Iterator signIterator = dynamicCall40(dynamicCall41(dynamicCall42()));
                while (dynamicCall43(signIterator)) {
                    BukkitSign sign = (BukkitSign) dynamicCall44(signIterator);
                    dynamicCall45(sign);
                }

                // The closing text is built like the opening one, but with cells 49 to 51 and
                // stringConstants[4], after the second loop ends.
                dynamicCall46(player, dynamicCall47(dynamicCall48(dynamicCall49(
                    new StringBuilder(), dynamicCall50(player)), stringConstants[4])));
            });
        });
    }

    @Syntax("<Server-Guppe>")
    @Description("Setze neue Schilder")
    @Subcommand("set")
    public static void onSet(CommandSender commandSender, String serverGroup) {
        // Cell 3 yields a CloudBasedCore, cell 2 maps it and the sender to an APIPlayer, and cell
        // 1 turns that into a BukkitAPIPlayer.
        BukkitAPIPlayer player = dynamicCall0(dynamicCall1(dynamicCall2(),
            commandSender));
        // Cell 5 extracts the Bukkit Player and cell 4 its PlayerInventory.
        PlayerInventory playerInventory = dynamicCall3(
            dynamicCall4(player));
        // Steps run innermost first. An ItemBuilder is made from cell 10's XMaterial and passed
        // with the player to cell 9. It then goes to cell 8 with the text stringConstants[1]
        // followed by serverGroup, built through cells 13, 12 and 11. Next comes cell 7 with
        // stringConstants[2] and serverGroup, and finally cell 6 yields the ItemStack.
        ItemStack itemStack = dynamicCall5(dynamicCall6(dynamicCall7(dynamicCall8(
            new ItemBuilder(dynamicCall9()), player),
            dynamicCall10(dynamicCall11(dynamicCall12(
                new StringBuilder(), stringConstants[1]), serverGroup))),
            stringConstants[2], serverGroup));

        // The single item is wrapped in a one-element array to fit callType13; the HashMap
        // returned by cell 14 is ignored.
        dynamicCall13(playerInventory, new ItemStack[]{itemStack});
    }

    /**
     * Every dynamicCallN follows this pattern. The cast before invokeExact is not a runtime check
     * but part of the call's exact type, here (APIPlayer)BukkitAPIPlayer. It must match the linked
     * handle's type, or invokeExact throws WrongMethodTypeException. The catch rethrows any
     * Throwable unchanged through pass.
     */
    private static BukkitAPIPlayer dynamicCall0(APIPlayer param0) {
        try {
            return (BukkitAPIPlayer) dynamic(0, callType1()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 1 holds the bootstrap method handle rather than a call site, which is why no
     * dynamicCallN uses index 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage<MethodHandle> result = CallLinkage.get(1);
        if (result == null) {
            try {
                // The lookup asks for a static method of SignCommand with the shape of callType0,
                // which matches bootstrap's parameters and return type.
                result = CallLinkage.nonTerminal(1, MethodHandles.lookup().findStatic(SignCommand.class,
                    "",
                    callType0()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective failure is converted by failure into the matching LinkageError and
                // stored, so every later caller rethrows that error without retrying the lookup.
                result = CallLinkage.nonTerminal(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                result = CallLinkage.nonTerminal(1, null, e);
            }
        }
        // get rethrows a stored error; otherwise it returns the cached handle.
        return result.get();
    }

    private static MethodType callType0() {
        // This is the shape bootstrap must have: it takes a Lookup, a name and the requested
        // MethodType, and returns a CallSite.
        return MethodType.methodType(CallSite.class,
            MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType callType1() {
        return MethodType.methodType(BukkitAPIPlayer.class,
            APIPlayer.class);
    }

    /**
     * The sender is accepted as Object because callType2 declares Object, and invokeExact demands
     * the declared types exactly.
     */
    private static APIPlayer dynamicCall1(CloudBasedCore param0,
        Object param1) {
        try {
            return (APIPlayer) dynamic(2, callType2()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * This type is shared by cells 2, 15 and 24, so all three expect a target of the same shape.
     */
    private static MethodType callType2() {
        return MethodType.methodType(APIPlayer.class,
            CloudBasedCore.class, Object.class);
    }

    private static CloudBasedCore dynamicCall2() {
        try {
            return (CloudBasedCore) dynamic(3, callType3()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cells 3, 16, 25, 27 and 40 all use this no-argument type returning CloudBasedCore.
     */
    private static MethodType callType3() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    private static PlayerInventory dynamicCall3(Player param0) {
        try {
            return (PlayerInventory) dynamic(4, callType4()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType4() {
        return MethodType.methodType(PlayerInventory.class,
            Player.class);
    }

    private static Player dynamicCall4(BukkitAPIPlayer param0) {
        try {
            return (Player) dynamic(5, callType5()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType5() {
        return MethodType.methodType(Player.class,
            BukkitAPIPlayer.class);
    }

    private static ItemStack dynamicCall5(ItemBuilder param0) {
        try {
            return (ItemStack) dynamic(6, callType6()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType6() {
        return MethodType.methodType(ItemStack.class,
            ItemBuilder.class);
    }

    private static ItemBuilder dynamicCall6(ItemBuilder param0, String param1,
        String param2) {
        try {
            return (ItemBuilder) dynamic(7, callType7()).invokeExact(param0,
                param1, param2);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType7() {
        return MethodType.methodType(ItemBuilder.class,
            ItemBuilder.class, String.class, String.class);
    }

    private static ItemBuilder dynamicCall7(ItemBuilder param0, String param1) {
        try {
            return (ItemBuilder) dynamic(8, callType8()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType8() {
        return MethodType.methodType(ItemBuilder.class,
            ItemBuilder.class, String.class);
    }

    private static ItemBuilder dynamicCall8(ItemBuilder param0,
        IAPIPlayer param1) {
        try {
            return (ItemBuilder) dynamic(9, callType9()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType9() {
        return MethodType.methodType(ItemBuilder.class,
            ItemBuilder.class, IAPIPlayer.class);
    }

    /**
     * A no-argument cell whose target must return XMaterial exactly; a handle returning Enum or
     * Object would fail the type check in CallLinkage.site.
     */
    private static XMaterial dynamicCall9() {
        try {
            return (XMaterial) dynamic(10, callType10()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType10() {
        return MethodType.methodType(XMaterial.class);
    }

    private static String dynamicCall10(StringBuilder param0) {
        try {
            return (String) dynamic(11, callType11()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType11() {
        return MethodType.methodType(String.class,
            StringBuilder.class);
    }

    private static StringBuilder dynamicCall11(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(12, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Eight cells (12, 13, 21, 22, 30, 31, 49 and 50) share this (StringBuilder, String) to
     * StringBuilder type, so a target linked for any of them must return StringBuilder exactly.
     */
    private static MethodType callType12() {
        return MethodType.methodType(StringBuilder.class,
            StringBuilder.class, String.class);
    }

    private static StringBuilder dynamicCall12(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(13, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Declared to return HashMap because callType13 says so; onSet discards the value.
     */
    private static HashMap dynamicCall13(PlayerInventory param0,
        ItemStack[] param1) {
        try {
            return (HashMap) dynamic(14, callType13()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType13() {
        return MethodType.methodType(HashMap.class,
            PlayerInventory.class, ItemStack[].class);
    }

    private static APIPlayer dynamicCall14(CloudBasedCore param0,
        Object param1) {
        try {
            return (APIPlayer) dynamic(15, callType2()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static CloudBasedCore dynamicCall15() {
        try {
            return (CloudBasedCore) dynamic(16, callType3()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static void dynamicCall16(SignModule param0) {
        try {
            // With a void target, invokeExact is written as a bare statement; adding a cast or
            // assignment would change the expected return type and break the exact match.
            dynamic(17, callType14()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType14() {
        return MethodType.methodType(void.class,
            SignModule.class);
    }

    private static SignModule dynamicCall17() {
        try {
            return (SignModule) dynamic(18, callType15()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType15() {
        return MethodType.methodType(SignModule.class);
    }

    private static void dynamicCall18(APIPlayer param0, String param1) {
        try {
            dynamic(19, callType16()).invokeExact(
                param0, param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cells 19, 28 and 47 share this type and receive the player together with a finished String.
     */
    private static MethodType callType16() {
        return MethodType.methodType(void.class,
            APIPlayer.class, String.class);
    }

    private static String dynamicCall19(StringBuilder param0) {
        try {
            return (String) dynamic(20, callType11()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static StringBuilder dynamicCall20(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(21, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static StringBuilder dynamicCall21(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(22, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String dynamicCall22(APIPlayer param0) {
        try {
            return (String) dynamic(23, callType17()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cells 23, 32 and 51 use this type to obtain the String that begins each built text.
     */
    private static MethodType callType17() {
        return MethodType.methodType(String.class,
            APIPlayer.class);
    }

    private static APIPlayer dynamicCall23(CloudBasedCore param0,
        Object param1) {
        try {
            return (APIPlayer) dynamic(24, callType2()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static CloudBasedCore dynamicCall24() {
        try {
            return (CloudBasedCore) dynamic(25, callType3()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static void dynamicCall25(CloudBasedCore param0, Runnable param1) {
        try {
            dynamic(26, callType18()).invokeExact(
                param0, param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType18() {
        return MethodType.methodType(void.class,
            CloudBasedCore.class, Runnable.class);
    }

    private static CloudBasedCore dynamicCall26() {
        try {
            return (CloudBasedCore) dynamic(27, callType3()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static void dynamicCall27(APIPlayer param0, String param1) {
        try {
            dynamic(28, callType16()).invokeExact(
                param0, param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String dynamicCall28(StringBuilder param0) {
        try {
            return (String) dynamic(29, callType11()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static StringBuilder dynamicCall29(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(30, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static StringBuilder dynamicCall30(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(31, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String dynamicCall31(APIPlayer param0) {
        try {
            return (String) dynamic(32, callType17()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static Iterator dynamicCall32(Collection param0) {
        try {
            return (Iterator) dynamic(33, callType19()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType19() {
        return MethodType.methodType(Iterator.class,
            Collection.class);
    }

    private static Collection dynamicCall33(HashMap param0) {
        try {
            return (Collection) dynamic(34, callType20()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType20() {
        return MethodType.methodType(Collection.class,
            HashMap.class);
    }

    private static HashMap dynamicCall34() {
        try {
            return (HashMap) dynamic(35, callType21()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType21() {
        return MethodType.methodType(HashMap.class);
    }

    /**
     * The (boolean) cast demands a primitive boolean return; a target returning Boolean would not
     * match exactly.
     */
    private static boolean dynamicCall35(Iterator param0) {
        try {
            return (boolean) dynamic(36, callType22()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType22() {
        return MethodType.methodType(boolean.class,
            Iterator.class);
    }

    /**
     * The explicit Object return type matches callType23, so the BukkitSign cast in onReset
     * happens afterwards as an ordinary checked cast.
     */
    private static Object dynamicCall36(Iterator param0) {
        try {
            return (Object) dynamic(37, callType23()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType23() {
        return MethodType.methodType(Object.class,
            Iterator.class);
    }

    private static void dynamicCall37(BukkitSign param0) {
        try {
            dynamic(38, callType24()).invokeExact(
                param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType24() {
        return MethodType.methodType(void.class,
            BukkitSign.class);
    }

    private static void dynamicCall38(CloudBasedCore param0, Runnable param1) {
        try {
            dynamic(39, callType18()).invokeExact(
                param0, param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static CloudBasedCore dynamicCall39() {
        try {
            return (CloudBasedCore) dynamic(40, callType3()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static Iterator dynamicCall40(Collection param0) {
        try {
            return (Iterator) dynamic(41, callType19()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static Collection dynamicCall41(HashMap param0) {
        try {
            return (Collection) dynamic(42, callType20()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static HashMap dynamicCall42() {
        try {
            return (HashMap) dynamic(43, callType21()).invokeExact();
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static boolean dynamicCall43(Iterator param0) {
        try {
            return (boolean) dynamic(44, callType22()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static Object dynamicCall44(Iterator param0) {
        try {
            return (Object) dynamic(45, callType23()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 46 gets the same type as cell 38, so both loops in onReset pass each BukkitSign to a
     * target of the same shape.
     */
    private static void dynamicCall45(BukkitSign param0) {
        try {
            dynamic(46, callType24()).invokeExact(
                param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static void dynamicCall46(APIPlayer param0, String param1) {
        try {
            dynamic(47, callType16()).invokeExact(
                param0, param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String dynamicCall47(StringBuilder param0) {
        try {
            return (String) dynamic(48, callType11()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static StringBuilder dynamicCall48(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(49, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static StringBuilder dynamicCall49(StringBuilder param0,
        String param1) {
        try {
            return (StringBuilder) dynamic(50, callType12()).invokeExact(param0,
                param1);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static String dynamicCall50(APIPlayer param0) {
        try {
            return (String) dynamic(51, callType17()).invokeExact(param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    /**
     * Cell 52 is the highest index, the last slot of the 53-slot cells array.
     */
    private static void dynamicCall51(CommandHelp param0) {
        try {
            dynamic(52, callType25()).invokeExact(
                param0);
        } catch (Throwable t) {
            throw CallLinkage.pass(t);
        }
    }

    private static MethodType callType25() {
        return MethodType.methodType(void.class,
            CommandHelp.class);
    }

    // Links the call site of the given cell on first use and returns its target.
    private static MethodHandle dynamic(int idx, MethodType type) {
        // Cells are looked up without locking; a null cell means not yet linked.
        CallLinkage<CallSite> linkage = CallLinkage.get(idx);
        if (linkage == null) {
            try {
                // Linking passes the bootstrap handle, SignCommand's own lookup, the call-site
                // name and the requested type to CallLinkage.site. A LinkageError from
                // bootstrapHandle, or the BootstrapMethodError raised by site, is caught below and
                // stored for this cell.
                linkage = CallLinkage.nonTerminal(idx, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                linkage = CallLinkage.nonTerminal(idx, null, error);
            }
        }

        // get rethrows a stored error; otherwise it returns the call site's target, which is fixed
        // because bootstrap builds a ConstantCallSite.
        return linkage.get().getTarget();
    }

    // Holds either the linked value of one call site or the error raised while linking it.
    private static final class CallLinkage<T> {

        /**
         * Has 53 slots, indices 0 to 52: slot 1 holds the bootstrap handle and the other slots
         * hold call sites for the dynamicCallN helpers.
         */
        static final AtomicReferenceArray<CallLinkage<?>> cells = new AtomicReferenceArray<>(53);

        @SuppressWarnings("unchecked")
        static <T> CallLinkage<T> get(int idx) {
            return (CallLinkage<T>) cells.get(idx);
        }

        static <T> CallLinkage<T> nonTerminal(int idx, T result, LinkageError failure) {
            // compareAndSet only replaces null, so when two threads link the same cell the first
            // entry wins. Reading the slot back makes the loser use the winner's value or error
            // instead of its own.
            cells.compareAndSet(idx, null, new CallLinkage<>(result, failure));
            return get(idx);
        }

        static Object constant(MethodHandle constantBsm, Object... boot) {
            try {
                if (constantBsm.type().parameterCount() < 2 || constantBsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) boot[2])
                    .invoke(constantBsm.invokeWithArguments(boot));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes the bootstrap with the given arguments, expected to be lookup, name and type.
         * The result must be a CallSite whose target type equals boot[2]. Errors pass through
         * unchanged and any other Throwable is wrapped in BootstrapMethodError.
         */
        static CallSite site(MethodHandle bsm, Object... boot) {
            try {
                Object o = bsm.invokeWithArguments(boot);
                if (!(o instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, if cell 12 requested callType12 but the target were
                // (StringBuilder)String, the types would differ and WrongMethodTypeException would
                // surface as BootstrapMethodError.
                if (!((CallSite) o).getTarget().type().equals(boot[2])) {
                    throw new WrongMethodTypeException();
                }
                return (CallSite) o;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError, for example a cause-less
         * NoSuchMethodException to a NoSuchMethodError caused by that exception. Unmatched types
         * become IncompatibleClassChangeError, and a cause that is already a LinkageError is
         * returned directly.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError le;
            if (ex instanceof IllegalAccessException) {
                le = new IllegalAccessError(ex.getMessage());
            } else if (ex instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(ex.getMessage());
            } else if (ex instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(ex.getMessage());
            } else {
                le = new IncompatibleClassChangeError(ex.getMessage());
            }
            // initCause can be set only once; the error was just created without a cause, so this
            // first call succeeds.
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable catcheable) throws T {
            throw (T) catcheable;
        }

        /**
         * Each stored cell sets either value or error; the nonTerminal calls in this class pass
         * one of them as null.
         */
        final T value;

        final LinkageError error;

        CallLinkage(T value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        T get() {
            // The same error instance is rethrown on every call, so a cell that failed to link
            // fails the same way forever.
            if (error != null) {
                throw error;
            }
            return value;
        }
    }
}
