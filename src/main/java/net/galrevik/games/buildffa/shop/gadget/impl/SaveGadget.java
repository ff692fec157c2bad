/*
 * Implements a shop gadget whose interact handler sets blocks at up to five positions derived from
 * the game player's location, uses one item from the held stack, records each position against the
 * player, and schedules a task that reverts them. Each outside call in onInteract goes through a
 * private static helper. On first use, the helper asks the bootstrap method for a call site,
 * caches it (or the failure) in its own Linkage cell, and then calls its target with invokeExact.
 * The bootstrap reads descriptors from static tables that the static initializer fills in a fixed
 * order: constants, then strings, then siteDescriptors and siteClasses.
 */
package net.galrevik.games.buildffa.shop.gadget.impl;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.games.buildffa.BuildFFA;
import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.shop.gadget.Gadget;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Extends Gadget and is built with no arguments. All of its state is static, so the tables and the
 * linked call sites are shared by every instance and by every call to onInteract.
 */
public class SaveGadget extends Gadget {

    /**
     * Holds 43 descriptors, at indices 0 to 42. bootstrap parses the call-site name as a decimal
     * index into this array, then splits the chosen entry on strings[5] into four fields: class
     * name, member name, a signature or class index, and a kind marker.
     */
    private static String[] siteDescriptors;
    /**
     * Field types for getter and setter descriptors, picked by the number in descriptor field 2:
     * index 0 is XMaterial and index 1 is Material, as set at the end of initSiteDescriptors.
     */
    private static Class[] siteClasses;
    /**
     * Index table read in place of literal numbers; for example constants[2] is 1 and constants[0]
     * is 0. It must be filled before strings or descriptors, because both of those initializers
     * index through it.
     */
    private static int[] constants;
    /**
     * Holds 49 texts produced at class load. Slots 0 to 5 are read directly by the constructor,
     * onInteract and bootstrap; slots 6 to 48 are copied into siteDescriptors.
     */
    private static String[] strings;

    static {
        // Order matters. initStrings and initSiteDescriptors both index through constants, and
        // initSiteDescriptors copies from strings. Swapping any two calls would dereference a null
        // array and fail class initialization.
        initConstants();
        initStrings();
        initSiteDescriptors();
    }

    // Resolves a call site from its descriptor: a virtual/static method or a field getter/setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String site, MethodType invocationType) throws IllegalAccessException, NoSuchMethodException {
        // Runs once per helper cell as the target of bootstrapHandle. The site string is used as a
        // decimal index, not as a member name, so a name that does not parse ends in the catch
        // below.
        try {
            // Fields are separated by strings[5] (constants[6] is 5). String.split treats that
            // separator as a regular expression, and field numbers below come from constants: 0,
            // 1, 2 and 3 are constants[0], [2], [3] and [4].
            String[] descriptor = siteDescriptors[Integer.parseInt(site)].split(strings[constants[6]]);
            // Field 0 is a binary class name. Class.forName also initializes that class, and an
            // Error thrown by that initializer is not an Exception, so it escapes this method
            // rather than reaching the catch.
            Class<?> target = Class.forName(descriptor[constants[0]]);
            // Field 1 is the member name looked up on that class.
            String name = descriptor[constants[2]];
            MethodHandle method = null;
            // The kind is encoded only by the length of field 3, never by its content. Lengths 0
            // to 2 select methods; lengths of 3 or more select fields.
            int what = descriptor[constants[4]].length();
            // constants[3] is 2, so this branch covers lengths 0, 1 and 2.
            if (what <= constants[3]) {
                // For methods, field 2 is a JVM method descriptor such as (Ljava/lang/Object;)Z,
                // resolved against the class loader that loaded SaveGadget.
                MethodType signature = MethodType.fromMethodDescriptorString(descriptor[constants[3]], SaveGadget.class.getClassLoader());
                // Length exactly 2 means a virtual lookup. Its handle takes the receiver as its
                // first parameter, so the matching helper's MethodType must list the receiver type
                // first.
                if (what == constants[3]) {
                    method = lookup.findVirtual(target, name, signature);
                } else {
                    // Lengths 0 and 1 both arrive here and resolve a static method whose
                    // parameters are exactly the helper's.
                    method = lookup.findStatic(target, name, signature);
                }
            } else {
                // For fields, field 2 is a decimal index into siteClasses giving the field's type:
                // "1" selects Material and "0" selects XMaterial. Any other text throws and is
                // caught below.
                Class<?> lookupclass = siteClasses[Integer.parseInt(descriptor[constants[3]])];
                // Length 3 (constants[4]) is an instance getter; its handle takes the owning
                // object and returns the field value.
                if (what == constants[4]) {
                    method = lookup.findGetter(target, name, lookupclass);
                } else if (what == constants[5]) {
                    // Length 4 (constants[5]) is a static getter with no parameters, which fits
                    // the zero-argument helpers.
                    method = lookup.findStaticGetter(target, name, lookupclass);
                } else if (what == constants[6]) {
                    // Length 5 (constants[6]) is an instance setter taking the object and the new
                    // value.
                    method = lookup.findSetter(target, name, lookupclass);
                } else {
                    // Any length of 6 or more is treated as a static setter.
                    method = lookup.findStaticSetter(target, name, lookupclass);
                }
            }
            // A ConstantCallSite fixes its target permanently. Linkage keeps it in a cell, so this
            // lookup is not repeated for that slot.
            return new ConstantCallSite(method);
        } catch (Exception explode) {
            // Parse and reflective failures are printed and swallowed here. The null returned
            // below is then rejected by Linkage.site, which wraps it in a BootstrapMethodError
            // that the calling helper caches.
            explode.printStackTrace();
        }
        return null;
    }

    /**
     * Fills every slot from 0 to 42 exactly once, each from a distinct strings slot between 6 and
     * 48, with both indices routed through constants. For example, the first line stores
     * strings[6] at siteDescriptors[5], because constants[8] is 6 and constants[6] is 5.
     */
    private static void initSiteDescriptors() {
        // constants[7] is 43, the number of descriptors.
        siteDescriptors = new String[constants[7]];
        siteDescriptors[constants[6]] = strings[constants[8]];
        siteDescriptors[constants[9]] = strings[constants[10]];
        siteDescriptors[constants[11]] = strings[constants[12]];
        siteDescriptors[constants[2]] = strings[constants[13]];
        siteDescriptors[constants[14]] = strings[constants[9]];
        siteDescriptors[constants[15]] = strings[constants[16]];
        siteDescriptors[constants[17]] = strings[constants[18]];
        siteDescriptors[constants[19]] = strings[constants[20]];
        siteDescriptors[constants[12]] = strings[constants[21]];
        siteDescriptors[constants[22]] = strings[constants[23]];
        siteDescriptors[constants[10]] = strings[constants[24]];
        siteDescriptors[constants[18]] = strings[constants[25]];
        siteDescriptors[constants[26]] = strings[constants[27]];
        siteDescriptors[constants[28]] = strings[constants[29]];
        siteDescriptors[constants[5]] = strings[constants[17]];
        siteDescriptors[constants[30]] = strings[constants[31]];
        siteDescriptors[constants[32]] = strings[constants[22]];
        siteDescriptors[constants[33]] = strings[constants[19]];
        siteDescriptors[constants[20]] = strings[constants[34]];
        siteDescriptors[constants[35]] = strings[constants[36]];
        siteDescriptors[constants[37]] = strings[constants[38]];
        siteDescriptors[constants[16]] = strings[constants[28]];
        siteDescriptors[constants[34]] = strings[constants[33]];
        siteDescriptors[constants[3]] = strings[constants[11]];
        siteDescriptors[constants[31]] = strings[constants[39]];
        siteDescriptors[constants[40]] = strings[constants[14]];
        siteDescriptors[constants[24]] = strings[constants[41]];
        siteDescriptors[constants[4]] = strings[constants[40]];
        siteDescriptors[constants[42]] = strings[constants[42]];
        siteDescriptors[constants[27]] = strings[constants[32]];
        siteDescriptors[constants[13]] = strings[constants[37]];
        siteDescriptors[constants[29]] = strings[constants[43]];
        siteDescriptors[constants[39]] = strings[constants[35]];
        siteDescriptors[constants[23]] = strings[constants[30]];
        siteDescriptors[constants[41]] = strings[constants[26]];
        siteDescriptors[constants[36]] = strings[constants[15]];
        siteDescriptors[constants[43]] = strings[constants[44]];
        siteDescriptors[constants[8]] = strings[constants[7]];
        siteDescriptors[constants[38]] = strings[constants[45]];
        siteDescriptors[constants[25]] = strings[constants[46]];
        siteDescriptors[constants[44]] = strings[constants[47]];
        // siteDescriptors[0] takes strings[47], since constants[0] is 0 and constants[48] is 47.
        siteDescriptors[constants[0]] = strings[constants[48]];
        siteDescriptors[constants[21]] = strings[constants[49]];
        // siteClasses has length 2 (constants[3]), with Material at index 1 and XMaterial at index
        // 0.
        siteClasses = new Class[constants[3]];
        siteClasses[constants[2]] = Material.class;
        siteClasses[constants[0]] = XMaterial.class;
    }

    /**
     * Reverses a repeating-key XOR. The input is Base64 text whose decoded bytes are read as
     * UTF-8, and each resulting char is XORed with the key char at the same position modulo the
     * key length.
     */
    private static String decodeXor(String enc, String key) {
        enc = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The counter starts at 0 (constants[0]), so the first char pairs with the first key char.
        int ctr = constants[0];
        for (char theChar : enc.toCharArray()) {
            // With a two-char key, positions 0, 1, 2 and 3 use key chars 0, 1, 0 and 1. XOR works
            // on UTF-16 char values, so any char value can come out, not only ASCII.
            builder.append((char) (theChar ^ keyChars[ctr++ % keyChars.length]));

        }
        return String.valueOf(builder);
    }

    /**
     * Fills all 49 slots of strings, each exactly once, using one of three decoders chosen per
     * slot. decryptDigest and decryptDes return null when they fail, while an exception from
     * decodeXor propagates and aborts class initialization.
     */
    private static void initStrings() {
        // constants[50] is 49, giving one slot per decoded text.
        strings = new String[constants[50]];
        // strings[0] is passed by the constructor as the first argument to the Gadget constructor.
        strings[constants[0]] = decodeXor("", "");
        // strings[1] is the id onInteract passes to getDelayedAction for the busy check.
        strings[constants[2]] = decryptDigest("", "");
        // strings[2] is appended after the player's name in the message sent while that delayed
        // action is running.
        strings[constants[3]] = decryptDes("", "");
        // strings[3] follows the name in the message sent when fewer than three positions remain.
        strings[constants[4]] = decryptDes("",
                "");
        // strings[4] is the id passed to getDelayedActionSecond when the delay is started.
        strings[constants[5]] = decodeXor("", "");
        // strings[5] is the separator that bootstrap splits every descriptor on.
        strings[constants[6]] = decryptDigest("", "");
        // From here on, each slot from 6 to 48 is copied by initSiteDescriptors into one
        // descriptor; strings[6] ends up in siteDescriptors[5].
        strings[constants[8]] = decryptDigest("",
                "");
        // strings[7] becomes siteDescriptors[10] (constants[9] is 10).
        strings[constants[10]] = decodeXor("",
                "");
        // strings[8] becomes siteDescriptors[29] (constants[11] is 29).
        strings[constants[12]] = decryptDigest("",
                "");
        // strings[9] becomes siteDescriptors[1].
        strings[constants[13]] = decodeXor("",
                "");
        // strings[10] becomes siteDescriptors[31].
        strings[constants[9]] = decryptDigest("",
                "");
        // strings[11] becomes siteDescriptors[41].
        strings[constants[16]] = decryptDes("",
                "");
        // strings[12] becomes siteDescriptors[20].
        strings[constants[18]] = decryptDes("",
                "");
        strings[constants[20]] = decryptDigest("",
                "");
        strings[constants[21]] = decryptDigest("",
                "");
        strings[constants[23]] = decryptDigest("",
                "");
        strings[constants[24]] = decodeXor("",
                "");
        strings[constants[25]] = decryptDigest("",
                "");
        strings[constants[27]] = decryptDigest("",
                "");
        strings[constants[29]] = decryptDigest("",
                "");
        strings[constants[17]] = decryptDigest("",
                "");
        strings[constants[31]] = decryptDigest("",
                "");
        strings[constants[22]] = decodeXor("",
                "");
        strings[constants[19]] = decodeXor("", "");
        strings[constants[34]] = decryptDigest("",
                "");
        strings[constants[36]] = decryptDes("",
                "");
        strings[constants[38]] = decryptDigest("",
                "");
        strings[constants[28]] = decodeXor("",
                "");
        strings[constants[33]] = decryptDes("",
                "");
        strings[constants[11]] = decodeXor("",
                "");
        strings[constants[39]] = decodeXor("",
                "");
        strings[constants[14]] = decryptDes("",
                "");
        strings[constants[41]] = decryptDes("",
                "");
        strings[constants[40]] = decryptDes("",
                "");
        strings[constants[42]] = decryptDigest("",
                "");
        strings[constants[32]] = decryptDigest("",
                "");
        strings[constants[37]] = decryptDes("",
                "");
        strings[constants[43]] = decodeXor("",
                "");
        strings[constants[35]] = decryptDes("",
                "");
        strings[constants[30]] = decryptDes("",
                "");
        strings[constants[26]] = decodeXor("",
                "");
        strings[constants[15]] = decryptDigest("",
                "");
        strings[constants[44]] = decryptDes("",
                "");
        strings[constants[7]] = decryptDigest("",
                "");
        strings[constants[45]] = decodeXor("",
                "");
        strings[constants[46]] = decryptDigest("",
                "");
        strings[constants[47]] = decryptDigest("",
                "");
        strings[constants[48]] = decryptDes("",
                "");
        strings[constants[49]] = decryptDigest("",
                "");
    }

    /**
     * Handles use of the gadget. It resolves the item, the API player and the game player, then
     * refuses while the first delayed action runs. Otherwise it collects five candidate positions
     * and keeps those whose block type is getAir(); at least three must remain. It then starts a
     * delay of 200, takes one item, sets each kept position to getPlaceMaterial(), records it in
     * getPlacedBlocks(), and schedules the revert with a delay of 4 * 20 = 80.
     */
    @Override
    public void onInteract(PlayerInteractEvent event) {
        // The stack is read before any check, and it is the same object decremented later, so an
        // early return leaves it unchanged.
        ItemStack stack = getItem(event);
        // Evaluated innermost first. The event's player gives a UUID, the core gives a BukkitCore,
        // and together they find the BukkitAPIPlayer used for messages, delays and the inventory.
        BukkitAPIPlayer player = getApiPlayer(getBukkitCore(getCore()), getUniqueId(getPlayer(event)));
        // The game player is found by the API player's id and is the source of all five base
        // locations.
        BuildFFAPlayer gamePlayer = getGamePlayer(getGame(), getPlayerUniqueId(player));
        // If the task keyed by strings[1] is still running, the player gets only a message and
        // nothing else changes.
        if (isRunning(getDelayedAction(player, strings[constants[2]]))) {
            // Inner calls run first, so the text is the player's name followed by strings[2].
            // appendText and append link to separate cells (15 and 14) but share appendSignature.
            sendMessage(player, toString(append(appendText(new StringBuilder(), getName(player)), strings[constants[3]])));
            return;
        }
        // All five candidates are added before any filtering, so the list always starts in the
        // same order: base, then the four variants below.
        List<Location> locations = new ArrayList<>();
        // Base position, with offsets x 0, y 3.23, z 0; constants[0] is the int 0 and widens to
        // 0.0.
        addBlock(locations, offset(getLocation(getPlayer(gamePlayer)), constants[0], 3.23, constants[0]));
        // Same y offset with z 1 (constants[2] is 1).
        addBlockSecond(locations, offsetSecond(getLocationSecond(getPlayerSecond(gamePlayer)), constants[0], 3.23, constants[2]));
        // Same y offset with x 1.
        addBlockThird(locations, offsetThird(getLocationThird(getPlayerThird(gamePlayer)), constants[2], 3.23, constants[0]));
        // Built in two steps: offsetFifth with (0, 3.23, 0), then offsetFourth with (0, 0, 1) on
        // that result. Each position has its own getPlayer, getLocation, offset and add helpers,
        // and therefore its own linked cells.
        addBlockFourth(locations, offsetFourth(offsetFifth(getLocationFourth(getPlayerFourth(gamePlayer)), constants[0], 3.23, constants[0]), constants[0], constants[0], constants[2]));
        // Built in two steps: offsetSeventh with (0, 3.23, 0), then offsetSixth with (1, 0, 0).
        addBlockFifth(locations, offsetSixth(offsetSeventh(getLocationFifth(getPlayerFifth(gamePlayer)), constants[0], 3.23, constants[0]), constants[2], constants[0], constants[0]));
        // Walks a copy, so removeLocation can change locations without altering the list being
        // iterated.
        Iterator iterator = iterator(new ArrayList<>(locations));
        while (hasNext(iterator)) {
            Location location = (Location) next(iterator);
            // Materials are compared by reference. A position stays only when its block type is
            // the very object getAir returns.
            if (getType(getBlock(location)) != getAir()) {
                // Removes the entry from the original list. This helper reuses addSignature
                // because both take (List, Object) and return boolean.
                removeLocation(locations, location);
            }
        }
        // constants[4] is 3, so up to two of the five candidates may be dropped. For example, two
        // removals leave 3 and the use proceeds; three removals leave 2 and it aborts with a
        // message.
        if (size(locations) < constants[4]) {
            // Same name-first message pattern as above, ending with strings[3], built through a
            // second set of cells.
            sendMessageSecond(player, toStringSecond(appendSecond(appendThird(new StringBuilder(), getNameSecond(player)), strings[constants[4]])));
            return;
        }
        // The delay starts only after every check has passed, so a refusal never starts it.
        setDelay(getDelayedActionSecond(player, strings[constants[5]]), 200L);
        // One item is used: a stack of 5 gives 4, and a stack of 1 gives 0.
        int amount = getAmount(stack) - constants[2];
        // When the count reaches 0, setItem is called with the Bukkit player's inventory and the
        // same stack, before its amount is set to 0.
        if (amount == constants[0]) {
            setItem(getInventory(getBukkitPlayer(player)), stack);
        }
        // Runs for every count, including the 0 from the branch above.
        setAmount(stack, amount);
        // Positions are changed and recorded in list order. toGamePlayer's result is cast to
        // BuildFFAPlayer, so a result of another type throws ClassCastException.
        forEach(locations, location -> {
            setType(getBlockSecond(location), getPlaceMaterial());
            // Maps each position to this player in the map returned by getPlacedBlocks(); the
            // returned previous value is not used.
            put(getPlacedBlocks(), location, (BuildFFAPlayer) toGamePlayer(player));
        });
        // The scheduled task reuses the same locations list, which now holds only the kept
        // positions, and hands it to runLater on the core with a delay of 4 * 20 = 80. The
        // returned int is ignored.
        runLater(getCoreSecond(), () -> forEachSecond(locations, location -> {
            // The record is removed before the type check, so a position leaves
            // getPlacedBlocksSecond() even when its block is no longer the placed material.
            remove(getPlacedBlocksSecond(), location);
            // This return ends only the current consumer call; the loop continues with the next
            // position and leaves the changed block as it is.
            if (getTypeSecond(getBlockThird(location)) != getPlaceMaterialSecond()) {
                return;
            }
            // Only blocks still of getPlaceMaterialSecond() are set to getAirSecond().
            setTypeSecond(getBlockFourth(location), getAirSecond());
        }), 4 * 20);
    }

    /**
     * Decrypts Base64 ciphertext using a key built from the digest of the key text, with the
     * digest and cipher names given in the calls. Any failure, from an unknown algorithm to bad
     * padding, is printed and yields null.
     */
    private static String decryptDigest(String enc, String key) {
        try {
            // The full digest output becomes the raw key, so the key length is whatever the digest
            // algorithm produces.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            // A new Cipher is created per call, so no cipher state carries over between decodings.
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The ciphertext is read as UTF-8 for Base64 decoding, and the decrypted bytes are
            // read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The null goes into the strings slot being filled, and it only causes trouble where
            // that slot is later read.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 51-entry index table used by the other initializers. Entry 1 holds 1000, and the
     * other 50 entries hold the values 0 to 49, each exactly once, in shuffled order.
     */
    private static void initConstants() {
        constants = new int[51];
        constants[0] = 0;
        // 1000 is read only by the constructor, as the last argument to the Gadget constructor.
        constants[1] = 1000;
        constants[2] = 1;
        constants[3] = 2;
        constants[4] = 3;
        constants[5] = 4;
        constants[6] = 5;
        // 43 is the size of siteDescriptors.
        constants[7] = 43;
        constants[8] = 6;
        constants[9] = 10;
        constants[10] = 7;
        constants[11] = 29;
        // 8 is also the DES key length used in decryptDes.
        constants[12] = 8;
        constants[13] = 9;
        constants[14] = 31;
        constants[15] = 41;
        constants[16] = 11;
        constants[17] = 20;
        constants[18] = 12;
        constants[19] = 23;
        constants[20] = 13;
        constants[21] = 14;
        constants[22] = 22;
        constants[23] = 15;
        constants[24] = 16;
        constants[25] = 17;
        constants[26] = 40;
        constants[27] = 18;
        constants[28] = 27;
        constants[29] = 19;
        constants[30] = 39;
        constants[31] = 21;
        constants[32] = 35;
        constants[33] = 28;
        constants[34] = 24;
        constants[35] = 38;
        constants[36] = 25;
        constants[37] = 36;
        constants[38] = 26;
        constants[39] = 30;
        constants[40] = 33;
        constants[41] = 32;
        constants[42] = 34;
        constants[43] = 37;
        constants[44] = 42;
        constants[45] = 44;
        constants[46] = 45;
        constants[47] = 46;
        constants[48] = 47;
        constants[49] = 48;
        // 49 is the length of strings.
        constants[50] = 49;
    }

    /**
     * Works like decryptDigest but for DES, which needs an 8-byte key. Arrays.copyOf cuts or
     * zero-pads the digest to constants[12] = 8 bytes. Failures are printed and yield null.
     */
    private static String decryptDes(String enc, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[12]), "DES");
            // Only the algorithm name is given, so the provider's default mode and padding for DES
            // apply.
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes four values to Gadget: strings[0], the result of the linked getIcon call, false
     * (constants[0] != 0, with constants[0] being 0), and 1000 (constants[1]). Static
     * initialization has finished before any constructor runs, so these slots are filled.
     */
    public SaveGadget() {
        super(strings[constants[0]], getIcon(), constants[0] != 0, constants[1]);
    }

    /**
     * The first of the call-site helpers; all of them follow this shape, each with its own cell
     * index. The cell is read without locking. On a miss, the bootstrap handle is invoked with
     * this class's lookup, a call-site name and the helper's exact MethodType, and the result or
     * its LinkageError is stored.
     */
    private static ItemStack getItem(PlayerInteractEvent event) {
        // Cell 0 belongs to this helper alone.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site checks that the returned call site's type equals
                // getItemSignature(), so a descriptor whose member differs in even one parameter
                // type is rejected here.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getItemSignature()), null);
            } catch (LinkageError error) {
                // A failure is cached as well, so every later call rethrows the same error without
                // bootstrapping again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match the handle exactly. The cast to
            // ItemStack and the single PlayerInteractEvent argument mirror getItemSignature().
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            // Anything the target throws, checked or not, is rethrown unchanged through
            // Linkage.pass. The throw keyword is there only so the method compiles without a
            // return.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the MethodHandle of the static bootstrap method itself rather than a call site.
     * Each helper calls this on its first use, so a failure here makes every helper fail to link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looked up on SaveGadget by the name in this call, with bootstrapType(), which
                // matches bootstrap's declared parameters and return type.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SaveGadget.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted into a matching LinkageError by
                // Linkage.failure, so they can be cached like other link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed.
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning CallSite is the shape both bootstrap and Linkage.site
     * expect; Linkage.site relies on the MethodType being the third argument.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The exact type getItem's call site must have: PlayerInteractEvent in, ItemStack out.
     */
    private static MethodType getItemSignature() {
        Class<?>[] parameters = {PlayerInteractEvent.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Cell 2. Its result is the API player that onInteract passes to messages, delayed actions,
     * getBukkitPlayer and toGamePlayer.
     */
    private static BukkitAPIPlayer getApiPlayer(BukkitCore core, UUID id) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (BukkitCore, UUID) returning BukkitAPIPlayer; a target with any other type is refused by
     * Linkage.site.
     */
    private static MethodType getApiPlayerSignature() {
        Class<?>[] parameters = {BukkitCore.class, UUID.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Cell 3. Turns the CloudBasedCore from getCore into the BukkitCore that getApiPlayer takes.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBukkitCoreSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getBukkitCoreSignature() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    /**
     * Cell 4. It takes no arguments, so its descriptor must name a static method or a static
     * getter, the only kinds whose handles have no receiver.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared with getCoreSecond, which links separately through cell 67.
     */
    private static MethodType getCoreSignature() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 5. Turns the Bukkit player taken from the event into the UUID used to find the API
     * player.
     */
    private static UUID getUniqueId(Player player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getUniqueIdSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getUniqueIdSignature() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 6. An overload of getPlayer, told apart from the BuildFFAPlayer version in cell 20 by
     * its PlayerInteractEvent parameter.
     */
    private static Player getPlayer(PlayerInteractEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getEventPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getEventPlayerSignature() {
        Class<?>[] parameters = {PlayerInteractEvent.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 7. The returned game player supplies every base location in onInteract.
     */
    private static BuildFFAPlayer getGamePlayer(BuildFFA game, UUID id) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getGamePlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (BuildFFAPlayer) ((CallSite) linked.get()).getTarget().invokeExact(game, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getGamePlayerSignature() {
        Class<?>[] parameters = {BuildFFA.class, UUID.class};
        return MethodType.methodType(BuildFFAPlayer.class, parameters);
    }

    /**
     * Cell 8. Zero-argument, like getCore, so it must link to a static member.
     */
    private static BuildFFA getGame() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getGameSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (BuildFFA) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getGameSignature() {
        Class<?>[] parameters = {};
        return MethodType.methodType(BuildFFA.class, parameters);
    }

    /**
     * Cell 9. Reads the id from the API player, so the game player lookup uses the same player
     * that was resolved from the event.
     */
    private static UUID getPlayerUniqueId(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerUniqueIdSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerUniqueIdSignature() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Cell 10. Its result decides the early refusal at the start of onInteract.
     */
    private static boolean isRunning(DelayedActionTask delayedAction) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isRunningSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(delayedAction);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType isRunningSignature() {
        Class<?>[] parameters = {DelayedActionTask.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 11. Looks up the task checked for the busy state, by player and strings[1].
     */
    private static DelayedActionTask getDelayedAction(BukkitAPIPlayer player, String id) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDelayedActionSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getDelayedActionSignature() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(DelayedActionTask.class, parameters);
    }

    /**
     * Cell 12. The handle returns void, so invokeExact is written as a bare statement with no
     * cast, matching sendMessageSignature.
     */
    private static void sendMessage(BukkitAPIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sendMessageSignature() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 13. Turns the assembled builder into the busy message text.
     */
    private static String toString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toStringSignature() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 14. Appends strings[2] after the name.
     */
    private static StringBuilder append(StringBuilder builder, String append) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, append);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by all four append helpers, each of which still links through its own cell.
     */
    private static MethodType appendSignature() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 15. Appends the player's name to the empty builder first.
     */
    private static StringBuilder appendText(StringBuilder builder, String append) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, append);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Supplies the name that begins the busy message.
     */
    private static String getName(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getNameSignature() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 17. Adds the base position; onInteract ignores the boolean result.
     */
    private static boolean addBlock(List s, Object option) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(s, option);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (List, Object) returning boolean; also used by removeLocation in cell 45.
     */
    private static MethodType addSignature() {
        Class<?>[] parameters = {List.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 18. Takes the x, y and z offsets as doubles, so int constants passed in are widened
     * before the call.
     */
    private static Location offset(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType offsetSignature() {
        Class<?>[] parameters = {Location.class, double.class, double.class, double.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 19. Gives the location fed into the first offset.
     */
    private static Location getLocation(Player player) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLocationSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getLocationSignature() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 20. Gets the Bukkit player behind the game player for the base position.
     */
    private static Player getPlayer(BuildFFAPlayer player) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerSignature() {
        Class<?>[] parameters = {BuildFFAPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 21. Adds the z variant.
     */
    private static boolean addBlockSecond(List s, Object option) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(s, option);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22. Applies (0, 3.23, 1) for the z variant.
     */
    private static Location offsetSecond(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23. Reads a new location for the z variant, separate from the one used for the base
     * position.
     */
    private static Location getLocationSecond(Player player) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLocationSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24. Player lookup for the z variant.
     */
    private static Player getPlayerSecond(BuildFFAPlayer player) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25. Adds the x variant.
     */
    private static boolean addBlockThird(List s, Object option) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(s, option);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26. Applies (1, 3.23, 0).
     */
    private static Location offsetThird(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27. Location for the x variant.
     */
    private static Location getLocationThird(Player player) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLocationSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28. Player lookup for the x variant.
     */
    private static Player getPlayerThird(BuildFFAPlayer player) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29. Adds the fourth position after both of its offsets.
     */
    private static boolean addBlockFourth(List s, Object option) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(s, option);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30. Second step of the fourth position, applied to offsetFifth's result with (0, 0, 1).
     */
    private static Location offsetFourth(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31. First step of the fourth position, with (0, 3.23, 0).
     */
    private static Location offsetFifth(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32. Location for the fourth position.
     */
    private static Location getLocationFourth(Player player) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLocationSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33. Player lookup for the fourth position.
     */
    private static Player getPlayerFourth(BuildFFAPlayer player) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34. Adds the fifth position.
     */
    private static boolean addBlockFifth(List s, Object option) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(s, option);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35. Second step of the fifth position, applied to offsetSeventh's result with (1, 0,
     * 0).
     */
    private static Location offsetSixth(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36. First step of the fifth position, with (0, 3.23, 0).
     */
    private static Location offsetSeventh(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37. Location for the fifth position.
     */
    private static Location getLocationFifth(Player player) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getLocationSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38. Player lookup for the fifth position.
     */
    private static Player getPlayerFifth(BuildFFAPlayer player) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39. Typed on ArrayList rather than List, matching the copy onInteract passes in.
     */
    private static Iterator iterator(ArrayList options) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(options);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType iteratorSignature() {
        Class<?>[] parameters = {ArrayList.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Cell 40. Loop condition of the filter.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hasNextSignature() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 41. Returns Object, which onInteract casts to Location.
     */
    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType nextSignature() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 42. Reads the block type during filtering; the revert uses getTypeSecond in cell 71.
     */
    private static Material getType(Block block) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getTypeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(block);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getTypeSignature() {
        Class<?>[] parameters = {Block.class};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Cell 43. Gets the block at a candidate position during filtering.
     */
    private static Block getBlock(Location location) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBlockSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Block) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getBlockSignature() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(Block.class, parameters);
    }

    /**
     * Cell 44. The material a candidate's block must be, by reference, for the candidate to stay.
     */
    private static Material getAir() {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters and a Material result. It is shared by getAir, getPlaceMaterial and their
     * second copies, so each of their descriptors must be a static method or a static getter.
     */
    private static MethodType getMaterialSignature() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Cell 45. Drops a blocked candidate from the original list.
     */
    private static boolean removeLocation(List s, Object option) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(s, option);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46. Gives the count that is compared against 3.
     */
    private static int size(List s) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sizeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sizeSignature() {
        Class<?>[] parameters = {List.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 47. Sends the too-few-positions message.
     */
    private static void sendMessageSecond(BukkitAPIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48. Builds the too-few-positions text.
     */
    private static String toStringSecond(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49. Appends strings[3] after the name.
     */
    private static StringBuilder appendSecond(StringBuilder builder, String append) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, append);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50. Appends the name first in the second message.
     */
    private static StringBuilder appendThird(StringBuilder builder, String append) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, append);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51. Name for the second message.
     */
    private static String getNameSecond(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getNameSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52. Receives the 200L literal from onInteract.
     */
    private static void setDelay(DelayedActionTask delayedAction, long delay) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setDelaySignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(delayedAction, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The parameter is long, not int, so the argument has to be a long (200L) for invokeExact to
     * match.
     */
    private static MethodType setDelaySignature() {
        Class<?>[] parameters = {DelayedActionTask.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 53. The task keyed by strings[4] whose delay is set.
     */
    private static DelayedActionTask getDelayedActionSecond(BukkitAPIPlayer player, String id) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDelayedActionSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, id);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54. The current count before one item is taken.
     */
    private static int getAmount(ItemStack stack) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getAmountSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(stack);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getAmountSignature() {
        Class<?>[] parameters = {ItemStack.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 55. Called only when the decremented count is 0.
     */
    private static void setItem(PlayerInventory inventory, ItemStack stack) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setItemSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, stack);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setItemSignature() {
        Class<?>[] parameters = {PlayerInventory.class, ItemStack.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 56. Inventory handed to setItem.
     */
    private static PlayerInventory getInventory(Player player) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getInventorySignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getInventorySignature() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    /**
     * Cell 57. Bukkit player whose inventory is used.
     */
    private static Player getBukkitPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBukkitPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getBukkitPlayerSignature() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 58. May receive 0 when the last item is used.
     */
    private static void setAmount(ItemStack stack, int amount) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setAmountSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stack, amount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setAmountSignature() {
        Class<?>[] parameters = {ItemStack.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 59. Applies the placing consumer; the argument's static type is Consumer, matching
     * forEachSignature for invokeExact.
     */
    private static void forEach(List s, Consumer<Location> consumer) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", forEachSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(s, consumer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType forEachSignature() {
        Class<?>[] parameters = {List.class, Consumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 60. Writes the placed material.
     */
    private static void setType(Block block, Material material) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTypeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(block, material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setTypeSignature() {
        Class<?>[] parameters = {Block.class, Material.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 61. Gets the block at a kept position when placing.
     */
    private static Block getBlockSecond(Location location) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBlockSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (Block) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62. The material written to each kept position.
     */
    private static Material getPlaceMaterial() {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63. (HashMap, Object, Object) returning Object; the returned value is ignored by the
     * caller.
     */
    private static Object put(HashMap m, Object key, Object value) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(m, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType putSignature() {
        Class<?>[] parameters = {HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 64. Zero-argument source of the position map filled when placing.
     */
    private static HashMap getPlacedBlocks() {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlacedBlocksSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlacedBlocksSignature() {
        Class<?>[] parameters = {};
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Cell 65. Its result is cast to BuildFFAPlayer by the caller.
     */
    private static AbstractGamePlayer toGamePlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toGamePlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (AbstractGamePlayer) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toGamePlayerSignature() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(AbstractGamePlayer.class, parameters);
    }

    /**
     * Cell 66. Its delay parameter is long, so the int 4 * 20 = 80 is widened; the int result is
     * ignored.
     */
    private static int runLater(CloudBasedCore core, Runnable runnable, long delay) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runLaterSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(core, runnable, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runLaterSignature() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class, long.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 67. Core used for scheduling the revert.
     */
    private static CloudBasedCore getCoreSecond() {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68. Runs inside the scheduled task, over the kept positions.
     */
    private static void forEachSecond(List s, Consumer<Location> consumer) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", forEachSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(s, consumer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69. Removes a position's record in the revert.
     */
    private static Object remove(HashMap m, Object key) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", removeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(m, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType removeSignature() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 70. The map read in the revert; linked separately from getPlacedBlocks.
     */
    private static HashMap getPlacedBlocksSecond() {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlacedBlocksSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 71. Checks whether a block still holds the placed material.
     */
    private static Material getTypeSecond(Block block) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getTypeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(block);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72. Block checked in the revert.
     */
    private static Block getBlockThird(Location location) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBlockSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            return (Block) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73. The material the revert expects to find.
     */
    private static Material getPlaceMaterialSecond() {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74. Clears a block in the revert.
     */
    private static void setTypeSecond(Block block, Material material) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTypeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(block, material);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75. Block cleared in the revert.
     */
    private static Block getBlockFourth(Location location) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBlockSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            return (Block) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76. Material written back in the revert.
     */
    private static Material getAirSecond() {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getMaterialSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77 is the highest index, which is why cells has 78 entries. It is called from the
     * constructor, so creating the first instance links it.
     */
    private static XMaterial getIcon() {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getIconSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getIconSignature() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    // Caches each bootstrapped call site (or its linkage failure) by index.
    private static final class Linkage {
        /**
         * One slot per helper index from 0 to 77, including slot 1 for the bootstrap handle.
         * AtomicReferenceArray makes a stored cell visible to other threads.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(78);

        /**
         * The linked object: a CallSite, or for cell 1 a MethodHandle; it is null when error is
         * set.
         */
        final Object value;
        /**
         * Non-null only for a failed link; get() rethrows it on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only if the cell is still empty, then returns whatever the cell holds. When two
         * threads link the same cell at once, both end up using the first stored result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error instead of creating a new one, so every caller sees the same
         * error instance.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks the result before it is
         * cached. It must be a CallSite, and its target type must equal arguments[2], the helper's
         * MethodType, so a later invokeExact cannot fail on type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the Object array over the bootstrap's three
                // parameters.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // MethodType.equals compares the return and parameter types exactly; a target
                // returning Object for a helper typed to return ItemStack is rejected.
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
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Converts a reflective lookup failure into a LinkageError. A LinkageError cause is
         * returned as is. Otherwise the exception type picks IllegalAccessError, NoSuchMethodError
         * or NoSuchFieldError, falling back to IncompatibleClassChangeError for anything else.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            // The cause chain keeps the original exception, or that exception's own cause when it
            // has one.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without wrapping or declaring it. T is inferred as
         * RuntimeException at the call sites, so checked exceptions from invokeExact pass through
         * unchanged. The method never returns; its RuntimeException return type only lets callers
         * write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked at run time, so the original Throwable is thrown as it
            // is.
            throw (T) thrown;
        }
    }

}
