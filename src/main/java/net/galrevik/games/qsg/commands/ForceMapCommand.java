/*
 * Handles the forcemap command: a sender either names a map, which is applied at once, or gets a
 * paged, searchable item menu of all maps in which a click applies the chosen map. Applying is
 * refused with a reply when the PhaseType read through the game's phase is not the expected one,
 * or when the countdown reads 5 seconds or fewer, and the click path checks both again before
 * loading the map and playing a sound. Nearly every call reaches its target through a lazily
 * linked call site. Each private wrapper owns one slot in CallSiteLinkage.cells, creates its site
 * once through the bootstrap method, and caches either the site or the LinkageError it failed
 * with. The static initializer must fill numbers before the string and descriptor tables, because
 * both are sized and indexed through it, and bootstrap reads all three tables.
 */
package net.galrevik.games.qsg.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Optional;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.countdown.Countdown;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.qsg.QSG;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XSound;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Registered under three aliases and gated by one permission. onDefault is the default handler,
 * and the static tables below back every indirect call that it and the click handler make.
 */
@CommandAlias("forcemap|forcemaps|fm")
@CommandPermission("system.forcemap")
public class ForceMapCommand extends CoreCommand {
    /**
     * Constant table filled by initNumbers, through which the other code reads small integers. For
     * example, numbers[1] is 5, numbers[3] is 2 and numbers[10] is 8. Everything else in the
     * static block indexes through it, so it must be filled first.
     */
    private static int[] numbers;
    /**
     * One descriptor per call site, indexed by the decimal string that bootstrap receives. There
     * are 18 slots, and each is copied from a decoded entry of strings.
     */
    private static String[] callSiteDescriptors;
    /**
     * Field types for bootstrap's getter and setter branches, chosen by a numeric index inside a
     * descriptor: index 0 is PhaseType and index 1 is XSound.
     */
    private static Class[] fieldTypes;
    /**
     * Decoded texts: the five reply messages sent by onDefault and the click handler, the
     * separator that bootstrap splits descriptors on, and the raw call site descriptors.
     */
    private static String[] strings;

    static {
        // The order is required. initStrings sizes and indexes its array through numbers, and
        // initCallSiteDescriptors copies from strings. Swapping these calls would raise a
        // NullPointerException during class initialization and leave the class unusable.
        initNumbers();
        initStrings();
        initCallSiteDescriptors();
    }

    // Each descriptor holds the owner class, member name, type and a marker whose length selects the lookup kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Resolves one call site from its descriptor. The descriptor is split into an owner class
        // name, a member name, a type part and a marker whose length picks one of six lookups, all
        // run with the caller's Lookup so access is checked from the caller's side.
        try {
            // strings[5] is the separator. The index argument is parsed as a decimal slot into
            // callSiteDescriptors, so text that is not a number, or a value outside 0 to 17,
            // throws and lands in the catch below.
            String[] parts = ForceMapCommand.callSiteDescriptors[Integer.parseInt(index)].split(ForceMapCommand.strings[ForceMapCommand.numbers[1]]);
            Class<?> owner = Class.forName(parts[ForceMapCommand.numbers[0]]);
            String name = parts[ForceMapCommand.numbers[2]];
            MethodHandle handle = null;
            // How the marker length picks the lookup: 0 or 1 means a static method and 2 a virtual
            // method. 3 means an instance getter, 4 a static getter and 5 an instance setter. Any
            // longer marker means a static setter.
            int kind = parts[ForceMapCommand.numbers[4]].length();
            if (kind <= ForceMapCommand.numbers[3]) {
                // For methods, the third part is a JVM method descriptor, parsed against this
                // class's loader so that its parameter and return classes resolve alongside the
                // owner.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ForceMapCommand.numbers[3]], ForceMapCommand.class.getClassLoader());
                if (kind == ForceMapCommand.numbers[3]) {
                    // A virtual handle takes the receiver as its first parameter, which is why
                    // wrappers such as getPhaseType pass the object they act on as their first
                    // argument.
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, the third part is not a descriptor but a decimal index into
                // fieldTypes. For example, a part of "1" selects XSound, and anything above 1
                // throws ArrayIndexOutOfBoundsException into the catch.
                Class fieldType = ForceMapCommand.fieldTypes[Integer.parseInt(parts[ForceMapCommand.numbers[3]])];
                if (kind == ForceMapCommand.numbers[4]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ForceMapCommand.numbers[5]) {
                    // A static getter takes no parameters and returns the field's value. An
                    // instance getter takes the owning object as its only parameter.
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ForceMapCommand.numbers[1]) {
                    // Setters return void and take the new value, preceded by the receiver for
                    // instance fields.
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A ConstantCallSite never relinks, so each slot binds its target once for the life of
            // the class.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            // Any failure is printed and null is returned. createCallSite then rejects the null
            // because it is not a CallSite and turns it into a BootstrapMethodError, which the
            // calling wrapper caches.
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Sized 24 by numbers[24]. The numbers indexes used below resolve to the values 0 to 23
        // with none repeated, so each slot is written exactly once.
        ForceMapCommand.strings = new String[ForceMapCommand.numbers[24]];
        // Slots 0 to 4 become the five reply texts, slot 5 the descriptor separator, and slots 6
        // to 23 the call site descriptors.
        ForceMapCommand.strings[ForceMapCommand.numbers[0]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[2]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[3]] = decryptXor("", "");
        // Each entry fixes its decoder here: XOR over Base64, a cipher keyed by a digest, or DES.
        // The choice must match how that slot's text was encoded, or the slot decodes to garbage
        // or null.
        ForceMapCommand.strings[ForceMapCommand.numbers[4]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[5]] = decryptXor("", "");
        // Slot 5 is the separator that bootstrap passes to String.split, so it is read as a
        // regular expression.
        ForceMapCommand.strings[ForceMapCommand.numbers[1]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[7]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[9]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[10]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[12]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[13]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[8]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[11]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[15]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[16]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[17]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[14]] = decryptDes("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[18]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[6]] = decryptDes("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[19]] = decryptWithDigestKey("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[20]] = decryptDes("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[21]] = decryptXor("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[22]] = decryptDes("", "");
        ForceMapCommand.strings[ForceMapCommand.numbers[23]] = decryptDes("", "");
    }

    private static void initCallSiteDescriptors() {
        // 18 descriptor slots with indexes 0 to 17. Each is written once below from strings slots
        // 6 to 23, in a shuffled order.
        ForceMapCommand.callSiteDescriptors = new String[ForceMapCommand.numbers[6]];
        // The mapping is not k to k+6. Descriptor slot 6 takes strings slot 6, but slot 11 takes
        // strings slot 7, and slot 0 takes strings slot 10.
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[7]] = ForceMapCommand.strings[ForceMapCommand.numbers[7]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[8]] = ForceMapCommand.strings[ForceMapCommand.numbers[9]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[2]] = ForceMapCommand.strings[ForceMapCommand.numbers[10]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[11]] = ForceMapCommand.strings[ForceMapCommand.numbers[12]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[0]] = ForceMapCommand.strings[ForceMapCommand.numbers[13]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[9]] = ForceMapCommand.strings[ForceMapCommand.numbers[8]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[14]] = ForceMapCommand.strings[ForceMapCommand.numbers[11]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[1]] = ForceMapCommand.strings[ForceMapCommand.numbers[15]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[10]] = ForceMapCommand.strings[ForceMapCommand.numbers[16]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[15]] = ForceMapCommand.strings[ForceMapCommand.numbers[17]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[12]] = ForceMapCommand.strings[ForceMapCommand.numbers[14]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[16]] = ForceMapCommand.strings[ForceMapCommand.numbers[18]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[3]] = ForceMapCommand.strings[ForceMapCommand.numbers[6]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[5]] = ForceMapCommand.strings[ForceMapCommand.numbers[19]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[17]] = ForceMapCommand.strings[ForceMapCommand.numbers[20]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[4]] = ForceMapCommand.strings[ForceMapCommand.numbers[21]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[18]] = ForceMapCommand.strings[ForceMapCommand.numbers[22]];
        ForceMapCommand.callSiteDescriptors[ForceMapCommand.numbers[13]] = ForceMapCommand.strings[ForceMapCommand.numbers[23]];
        // Two field types at indexes 0 and 1, the only values a field descriptor's index part may
        // hold.
        ForceMapCommand.fieldTypes = new Class[ForceMapCommand.numbers[3]];
        ForceMapCommand.fieldTypes[ForceMapCommand.numbers[0]] = PhaseType.class;
        ForceMapCommand.fieldTypes[ForceMapCommand.numbers[2]] = XSound.class;
    }

    private static String decryptXor(String encoded, String key) {
        // Base64 is decoded first and the bytes are read back as UTF-8, so the XOR below runs over
        // chars rather than bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and index both start at numbers[0], which is 0, and advance together, so the
        // key is aligned with the first char.
        int keyIndex = ForceMapCommand.numbers[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = ForceMapCommand.numbers[0];

        for (; index < length; ++index) {
            char character = chars[index];
            // The key cycles. With a three-char key, char 4 is XORed with key char 1, because 4 %
            // 3 is 1. Applying the same XOR twice restores the input.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest of the key text is cut to its first 8 bytes (numbers[10]), the key size
            // DES takes. Arrays.copyOf would zero-pad a shorter digest up to 8.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ForceMapCommand.numbers[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ForceMapCommand.numbers[3], keySpec);
            // The ciphertext arrives as Base64, and the plaintext bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // A failure prints and yields null for that slot. A null descriptor later makes
            // bootstrap's split throw, which bootstrap catches and prints.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so the key length is whatever
            // the digest produces.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Same decrypt mode constant, 2, as in decryptDes.
            cipher.init(ForceMapCommand.numbers[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Syntax("[Karte]")
    @Default
    @Description("Setzte die Karte")
    public static void onDefault(CommandSender commandSender, @Optional String name) {
        // Resolves the sender to an APIPlayer through call site 0, passing the core instance from
        // call site 2. Every reply below goes to this player.
        APIPlayer apiPlayer = getApiPlayer(getCore(), commandSender);
        // Phase gate: the PhaseType read through the game's phase is compared with != against the
        // PhaseType from call site 6. On a mismatch, the reply from strings slot 0 is sent and
        // nothing else happens.
        if (getPhaseType(getPhase(getGame())) != getCurrentPhaseType()) {
            // The reply starts as a fresh StringBuilder. The value from call site 11 goes through
            // the first append site, the slot's text through the second, and the result is
            // converted to a String and sent.
            sendMessage(apiPlayer, builderToString(appendText(appendString(new StringBuilder(), getPlayerName(apiPlayer)), strings[numbers[0]])));
            return;
        }
        // Countdown gate against numbers[1] = 5. A countdown of 5 or 0 refuses with the strings
        // slot 1 reply, while 6 passes.
        if (getCountdownSeconds(getCountdown(getGamePhase(getGame2()))) <= ForceMapCommand.numbers[1]) {
            sendMessage2(apiPlayer, builderToString2(appendText2(appendString2(new StringBuilder(), getPlayerName2(apiPlayer)), strings[numbers[2]])));
            return;
        }
        // Direct path: the first map whose name or display name equals the argument, ignoring
        // case, is applied and the method returns, so later matches are never reached. A null
        // argument matches nothing and falls through to the menu.
        for (Map map : QSG.getInstance().getMaps()) {
            if (name != null && (map.getName().equalsIgnoreCase(name) || map.getDisplayName().equalsIgnoreCase(name))) {
                // The click handler is reused with a null event, so a typed name goes through the
                // same re-check, load and sound as a menu click.
                _lambda$onDefault$0(apiPlayer, map, null);
                return;
            }
        }
        // Reached when no argument was given or nothing matched. The strings slot 2 reply is sent
        // before the menu opens.
        sendMessage3(apiPlayer, builderToString3(appendText3(appendString3(new StringBuilder(), getPlayerName3(apiPlayer)), strings[numbers[3]])));
        // "Karten" is the menu title, and search is enabled on it before items are added.
        PageInventory inventory = new PageInventory(apiPlayer.bukkit(), "Karten");
        inventory.setAllowSearch(true);
        for (Map map : QSG.getInstance().getMaps()) {
            // Adds one item per map, built from the map's material and display name for this
            // player. Each click runs the handler with the map that was captured when its item was
            // added.
            inventory.addItem(new ItemBuilder(map.getMaterial()).setApiPlayer(apiPlayer.bukkit()).setName(map.getDisplayName()).build(), event -> _lambda$onDefault$0(apiPlayer, map, event));
        }
        // Resorting runs after every map has been added, so it sees the full list before page 1 is
        // opened.
        inventory.resort();
        inventory.open(1);
    }

    private static void initNumbers() {
        // 25 entries. numbers[24] is 24, the size of strings, and numbers[6] is 18, the size of
        // callSiteDescriptors.
        ForceMapCommand.numbers = new int[25];
        ForceMapCommand.numbers[0] = 0;
        // 5 serves several roles: the countdown limit in both gates, the separator slot in
        // strings, and the marker length that means an instance setter in bootstrap.
        ForceMapCommand.numbers[1] = 5;
        ForceMapCommand.numbers[2] = 1;
        ForceMapCommand.numbers[3] = 2;
        ForceMapCommand.numbers[4] = 3;
        ForceMapCommand.numbers[5] = 4;
        ForceMapCommand.numbers[6] = 18;
        ForceMapCommand.numbers[7] = 6;
        ForceMapCommand.numbers[8] = 11;
        ForceMapCommand.numbers[9] = 7;
        ForceMapCommand.numbers[10] = 8;
        ForceMapCommand.numbers[11] = 12;
        ForceMapCommand.numbers[12] = 9;
        ForceMapCommand.numbers[13] = 10;
        ForceMapCommand.numbers[14] = 16;
        ForceMapCommand.numbers[15] = 13;
        ForceMapCommand.numbers[16] = 14;
        ForceMapCommand.numbers[17] = 15;
        ForceMapCommand.numbers[18] = 17;
        ForceMapCommand.numbers[19] = 19;
        ForceMapCommand.numbers[20] = 20;
        ForceMapCommand.numbers[21] = 21;
        ForceMapCommand.numbers[22] = 22;
        ForceMapCommand.numbers[23] = 23;
        ForceMapCommand.numbers[24] = 24;
    }

    public static void _lambda$onDefault$0(APIPlayer apiPlayer, Map map, InventoryClickEvent event) {
        // Closes the clicker's open inventory first, so the menu is gone even when a check below
        // refuses.
        closeInventory(getBukkitPlayer(asBukkitPlayer(apiPlayer)));
        // Runs the same phase gate again, since a menu can be clicked after the phase has moved
        // on. A mismatch sends the strings slot 3 reply.
        if (getPhaseType2(getGamePhase2(getGame3())) != getCurrentPhaseType2()) {
            sendMessage4(apiPlayer, builderToString4(appendText4(appendString4(new StringBuilder(), getPlayerName4(apiPlayer)), strings[numbers[4]])));
            return;
        }
        // Same 5-second limit as onDefault, with the strings slot 4 reply.
        if (getCountdownSeconds2(getCountdown2(getGamePhase3(getGame4()))) <= ForceMapCommand.numbers[1]) {
            sendMessage5(apiPlayer, builderToString5(appendText5(appendString5(new StringBuilder(), getPlayerName5(apiPlayer)), strings[numbers[5]])));
            return;
        }
        // Only after both checks pass is the map handed to the game through call site 47, followed
        // by the XSound from call site 51 played to the player.
        loadMap(getGame5(), map);
        playSound(asBukkitPlayer2(apiPlayer), getSound());
    }

    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        // Lazy linking: an empty cell means this site was never linked, so it is created once
        // through bootstrapHandle and stored with keep. Two racing threads may both build a site,
        // but compareAndSet keeps only the first, and both go on to use the same stored one.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetApiPlayer()), null);
            } catch (LinkageError error) {
                // A LinkageError is stored in the cell in place of the site, so every later call
                // rethrows that error without trying to link again.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type to match the target exactly, here
            // (CloudBasedCore, Object)APIPlayer. That is why sender is declared Object and the
            // result is cast to APIPlayer.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            // rethrow passes the target's exception out unchanged, checked ones included. The
            // throw keyword only satisfies the compiler, because rethrow never returns.
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the MethodHandle of the bootstrap method itself rather than a call site.
        // Each other wrapper fetches it before linking its own cell.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // Looked up as a static method of this class with the shape (Lookup, String,
                // MethodType) returning CallSite, the same shape bootstrap has.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ForceMapCommand.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached like any other link failure.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.toLinkageError(exception));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }

        // get throws the cached error, if any, on every call, so a failed lookup fails each
        // wrapper that needs it.
        return (MethodHandle) linkage.get();
    }

    private static MethodType typeBootstrap() {
        // Must match bootstrap's parameter list exactly, or findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType typeGetApiPlayer() {
        // createCallSite rejects any site whose target type differs from this one, so the bound
        // target must have exactly these parameter types. For a virtual target, CloudBasedCore is
        // the receiver.
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore getCore() {
        // Cell 2: a no-argument site returning the CloudBasedCore that onDefault hands to
        // getApiPlayer.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCore()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            // No arguments are passed, and the cast to CloudBasedCore is part of the exact call
            // type.
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetCore() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static PhaseType getPhaseType(Phase phase) {
        // Cell 3: maps a Phase to a PhaseType, whose result is compared in onDefault's phase gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPhaseType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (PhaseType) ((CallSite) linkage.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetPhaseType() {
        // One Phase parameter. If it is bound virtually, the phase is the receiver.
        Class<?>[] parameters = {Phase.class};
        return MethodType.methodType(PhaseType.class, parameters);
    }

    private static Phase getPhase(QSG game) {
        // Cell 4: maps the QSG instance to the Phase read by getPhaseType in onDefault.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPhase()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return (Phase) ((CallSite) linkage.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetPhase() {
        Class<?>[] parameters = {QSG.class};
        return MethodType.methodType(Phase.class, parameters);
    }

    private static QSG getGame() {
        // Cell 5: a no-argument site returning QSG for the phase gate. getGame2 to getGame5 bind
        // separate cells with the same type.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetGame()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetGame() {
        Class<?>[] parameters = {};
        return MethodType.methodType(QSG.class, parameters);
    }

    private static PhaseType getCurrentPhaseType() {
        // Cell 6: a no-argument site returning the PhaseType that the game's phase type must match
        // in onDefault.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCurrentPhaseType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return (PhaseType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetCurrentPhaseType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PhaseType.class, parameters);
    }

    private static void sendMessage(APIPlayer player, String message) {
        // Cell 7 sends the phase-gate reply. Its target returns void, so invokeExact is called as
        // a plain statement, since any cast or assignment would change the expected type.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeSendMessage() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        // Void.TYPE is the primitive void class, so the handle type ends in void.
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static String builderToString(StringBuilder builder) {
        // Cell 8 turns the finished phase-gate builder into the String passed to sendMessage.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeBuilderToString() {
        // Takes one StringBuilder and returns a String.
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendText(StringBuilder builder, String text) {
        // Cell 9: the second append of the phase-gate reply, taking the text from strings slot 0.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeAppend() {
        // Shared by all ten append sites: cells 9, 10, 18, 19, 23, 24, 35, 36, 44 and 45.
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendString(StringBuilder builder, String text) {
        // Cell 10: the first append into the fresh builder, taking the value from getPlayerName.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String getPlayerName(APIPlayer player) {
        // Cell 11 maps an APIPlayer to the String used in the first append.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayerName()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetPlayerName() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static int getCountdownSeconds(Countdown countdown) {
        // Cell 12 reads an int from a Countdown, which onDefault compares against 5.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCountdownSeconds()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            // Cast to int, not Integer, so the call type stays (Countdown)int. Boxing would change
            // the type, and invokeExact would throw WrongMethodTypeException.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(countdown);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetCountdownSeconds() {
        Class<?>[] parameters = {Countdown.class};
        // Integer.TYPE is the primitive int class.
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static Countdown getCountdown(Phase phase) {
        // Cell 13 maps a Phase to the Countdown read by the countdown gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCountdown()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return (Countdown) ((CallSite) linkage.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetCountdown() {
        Class<?>[] parameters = {Phase.class};
        return MethodType.methodType(Countdown.class, parameters);
    }

    private static Phase getGamePhase(QSG game) {
        // Cell 14 maps QSG to Phase for the countdown gate. It has the same type as cell 4 but is
        // linked on its own.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPhase()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            return (Phase) ((CallSite) linkage.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static QSG getGame2() {
        // Cell 15: the game instance for onDefault's countdown gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetGame()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }

        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void sendMessage2(APIPlayer player, String message) {
        // Cell 16 sends the countdown reply built from strings slot 1.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String builderToString2(StringBuilder builder) {
        // Cell 17 converts the countdown reply builder into its String.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendText2(StringBuilder builder, String text) {
        // Cell 18 appends the strings slot 1 text to the countdown reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(18, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendString2(StringBuilder builder, String text) {
        // Cell 19: the first append of the countdown reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(19, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String getPlayerName2(APIPlayer player) {
        // Cell 20 supplies the player value that opens the countdown reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayerName()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void sendMessage3(APIPlayer player, String message) {
        // Cell 21 sends the reply built from strings slot 2, just before the map menu opens.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(21, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String builderToString3(StringBuilder builder) {
        // Cell 22 converts that pre-menu reply builder into its String.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(22, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendText3(StringBuilder builder, String text) {
        // Cell 23 appends the strings slot 2 text to the pre-menu reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(23, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendString3(StringBuilder builder, String text) {
        // Cell 24: the first append of the pre-menu reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(24, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String getPlayerName3(APIPlayer player) {
        // Cell 25 supplies the player value for the pre-menu reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayerName()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void closeInventory(Player player) {
        // Cell 26 takes a Bukkit Player and returns nothing. It is the click handler's first step.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeCloseInventory()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(26, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeCloseInventory() {
        // One Player parameter. If it is bound virtually, the player is the receiver.
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static Player getBukkitPlayer(BukkitAPIPlayer player) {
        // Cell 27 maps a BukkitAPIPlayer to the Bukkit Player handed to closeInventory.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetBukkitPlayer()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(27, null, error);
            }
        }

        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetBukkitPlayer() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    private static BukkitAPIPlayer asBukkitPlayer(APIPlayer player) {
        // Cell 28 maps an APIPlayer to a BukkitAPIPlayer. The exact return type means the target
        // must declare BukkitAPIPlayer, not a supertype.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(28, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAsBukkitPlayer()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(28, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeAsBukkitPlayer() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static PhaseType getPhaseType2(Phase phase) {
        // Cell 29 reads the PhaseType for the click handler's phase gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(29, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPhaseType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(29, null, error);
            }
        }

        try {
            return (PhaseType) ((CallSite) linkage.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static Phase getGamePhase2(QSG game) {
        // Cell 30 maps QSG to the Phase read by getPhaseType2.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(30, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPhase()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(30, null, error);
            }
        }

        try {
            return (Phase) ((CallSite) linkage.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static QSG getGame3() {
        // Cell 31: the game instance for the click handler's phase gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(31, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetGame()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(31, null, error);
            }
        }

        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static PhaseType getCurrentPhaseType2() {
        // Cell 32: the expected PhaseType in the click handler's gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(32, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCurrentPhaseType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(32, null, error);
            }
        }

        try {
            return (PhaseType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void sendMessage4(APIPlayer player, String message) {
        // Cell 33 sends the click handler's phase reply from strings slot 3.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(33, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(33, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String builderToString4(StringBuilder builder) {
        // Cell 34 converts the click handler's phase reply builder into its String.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(34, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(34, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendText4(StringBuilder builder, String text) {
        // Cell 35 appends the strings slot 3 text.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(35, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(35, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendString4(StringBuilder builder, String text) {
        // Cell 36: the first append of the click handler's phase reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(36, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(36, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String getPlayerName4(APIPlayer player) {
        // Cell 37 supplies the player value for that reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(37, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayerName()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(37, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static int getCountdownSeconds2(Countdown countdown) {
        // Cell 38 reads the countdown int that the click handler compares against 5.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(38, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCountdownSeconds()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(38, null, error);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(countdown);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static Countdown getCountdown2(Phase phase) {
        // Cell 39 maps a Phase to the Countdown checked on click.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(39, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetCountdown()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(39, null, error);
            }
        }

        try {
            return (Countdown) ((CallSite) linkage.get()).getTarget().invokeExact(phase);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static Phase getGamePhase3(QSG game) {
        // Cell 40 maps QSG to Phase for the click handler's countdown gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(40, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPhase()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(40, null, error);
            }
        }

        try {
            return (Phase) ((CallSite) linkage.get()).getTarget().invokeExact(game);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static QSG getGame4() {
        // Cell 41: the game instance for that countdown gate.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(41, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetGame()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(41, null, error);
            }
        }

        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void sendMessage5(APIPlayer player, String message) {
        // Cell 42 sends the click handler's countdown reply from strings slot 4.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(42, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSendMessage()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(42, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String builderToString5(StringBuilder builder) {
        // Cell 43 converts that reply builder into its String.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(43, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(43, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendText5(StringBuilder builder, String text) {
        // Cell 44 appends the strings slot 4 text.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(44, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(44, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static StringBuilder appendString5(StringBuilder builder, String text) {
        // Cell 45: the first append of the click handler's countdown reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(45, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppend()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(45, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String getPlayerName5(APIPlayer player) {
        // Cell 46 supplies the player value for that reply.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(46, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPlayerName()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(46, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void loadMap(QSG game, Map map) {
        // Cell 47 hands the chosen map to the game. It is only reached after both click checks
        // pass.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(47, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLoadMap()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(47, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(game, map);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeLoadMap() {
        // Takes the game, then the map. If it is bound virtually, the game is the receiver.
        Class<?>[] parameters = {QSG.class, Map.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static QSG getGame5() {
        // Cell 48: the game instance passed to loadMap.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(48, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetGame()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(48, null, error);
            }
        }

        try {
            return (QSG) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void playSound(BukkitAPIPlayer player, XSound sound) {
        // Cell 49 plays an XSound to a BukkitAPIPlayer, the last step after a map is loaded.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(49, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typePlaySound()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(49, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, sound);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typePlaySound() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, XSound.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static BukkitAPIPlayer asBukkitPlayer2(APIPlayer player) {
        // Cell 50 converts the player for playSound. It does the same conversion as cell 28 but is
        // linked separately.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(50, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAsBukkitPlayer()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(50, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static XSound getSound() {
        // Cell 51: a no-argument site returning the XSound passed to playSound.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(51, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeGetSound()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(51, null, error);
            }
        }

        try {
            return (XSound) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType typeGetSound() {
        // Takes no parameters and returns XSound.
        Class<?>[] parameters = {};
        return MethodType.methodType(XSound.class, parameters);
    }

    // Holds each resolved call site, or the linkage error it failed with, in its own slot.
    private static final class CallSiteLinkage {
        /**
         * 52 slots, one per cell index from 0 to 51. Each wrapper method uses exactly one index,
         * and a filled slot is never replaced, because keep only writes into an empty one.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new
                AtomicReferenceArray<ForceMapCommand.CallSiteLinkage>(52);
        /**
         * Holds a CallSite, or the bootstrap MethodHandle for cell 1. It is null when error is
         * set.
         */
        final Object value;
        /**
         * Non-null only when linking failed, in which case get throws it.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null stores only the first result. The re-read returns whichever
            // object won, so a thread that loses the race drops its own.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // Rethrows the same error instance each time, so its stack trace still points at
                // the first failed link.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are the Lookup, a name and the MethodType, passed to the bootstrap
                // handle in that order.
                Object made = bootstrap.invokeWithArguments(arguments);
                // The result must be a CallSite, so a null from bootstrap fails here. Its target
                // type must also equal arguments[2], the type the wrapper will invoke with.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters, the first of which is a
                // Lookup.
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                } else if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // The bootstrap result goes through an identity handle for the class in
                    // arguments[2], which casts it to that type. A mismatch throws
                    // ClassCastException, which is wrapped as a BootstrapMethodError.
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException exception) {
            // A cause that is already a LinkageError is returned as it is.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                // Starts as IncompatibleClassChangeError and is narrowed by the checks below. Each
                // of the three narrower errors extends IncompatibleClassChangeError, so the
                // variable holds any of them.
                IncompatibleClassChangeError error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                // The cause is the exception's own cause if it has one, otherwise the exception
                // itself, so the original stack stays reachable.
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The unchecked cast to T is erased at run time, which lets a checked Throwable escape
            // without being declared. The method never returns normally.
            throw (T) thrown;
        }
    }
}
