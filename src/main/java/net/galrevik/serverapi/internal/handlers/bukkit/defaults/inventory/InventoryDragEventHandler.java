/*
 * Handles Bukkit inventory drag events: when the dragger is a player, it looks up that player's
 * API wrapper and passes the wrapper and the event to handlers supplied by a listener provider.
 * The handlers reach the event, core, player and provider types only through static helpers, and
 * each helper calls through a lazily linked method-handle call site. The static initializer fills
 * shared tables of small integers, decoded strings and member descriptors. The bootstrap method
 * turns these descriptors into constant call sites, and Linkage caches each site or its linkage
 * error by site index.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryDragEvent;

public class InventoryDragEventHandler
extends BukkitHandler {
    /**
     * Field types for field-kind descriptors, looked up by the number in the fourth descriptor
     * part; bootstrap reads it only for field kinds.
     */
    private static Class[] classTable;
    /**
     * Small integers used as array sizes, indices and the cipher mode; initConstants sets them to
     * 0,1,3,2,4,5,9,6,7,8,10, so most entries equal their index except entries 2 and 3 are swapped
     * and 6 to 9 are rotated.
     */
    private static int[] intConstants;
    /**
     * Member descriptors, one per resolvable site; bootstrap parses its name argument as a decimal
     * index into this array.
     */
    private static String[] callSiteNames;
    /**
     * Decoded texts: entry 0 is the separator bootstrap splits descriptors on, and entries 1 to 9
     * are copied into callSiteNames.
     */
    private static String[] strings;

    static {
        // The order matters: the decoders index intConstants, and initCallSiteNames copies from
        // strings, so constants must exist before strings, and strings before call-site names.
        InventoryDragEventHandler.initConstants();
        InventoryDragEventHandler.initStrings();
        InventoryDragEventHandler.initCallSiteNames();
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at intConstants[0], which is 0, so the first character pairs with the key's first
        // character.
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intConstants[0];
        while (index < length) {
            char c = chars[index];
            // The key repeats cyclically: with a three-character key, the character at position 4
            // is XORed with key character 4 % 3 = 1.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    @Override
    public void handleEvent(Event event) {
        // The caller must pass an InventoryDragEvent; any other event type throws
        // ClassCastException here.
        InventoryDragEvent inventoryDragEvent = (InventoryDragEvent)event;
        // Routes through call site 0, whose type is (InventoryDragEventHandler,
        // InventoryDragEvent)void, with this handler as the first argument.
        InventoryDragEventHandler.dispatchEvent(this, inventoryDragEvent);
    }

    // Decrypts a Base64 string with a key derived from the digest of the given key.
    private static String decryptCipher(String encoded, String key) {
        try {
            // The key bytes are the digest of the key text's UTF-8 bytes, so any length of key
            // text yields a fixed-length key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // On any failure the stack trace is printed and null is returned, so the matching
            // strings entry becomes null.
            exception.printStackTrace();
            return null;
        }
    }

    @EventHandler
    public void handleEvent(InventoryDragEvent inventoryDragEvent) {
        // Drags by a HumanEntity that is not a Player are ignored, and so is a null result,
        // because instanceof is false for null.
        if (!(getWhoClicked(inventoryDragEvent) instanceof Player)) {
            return;
        }
        // Derives the API player in steps: fetch the cloud core (site 5), convert it to a
        // BukkitCore (site 4), read the clicker again (site 7), take its UUID (site 6), and look
        // the player up on the core (site 3).
        BukkitAPIPlayer bukkitAPIPlayer = InventoryDragEventHandler.getApiPlayer(InventoryDragEventHandler.toBukkitCore(InventoryDragEventHandler.getCloudCore()), InventoryDragEventHandler.getUniqueId(InventoryDragEventHandler.getClicker(inventoryDragEvent)));
        // Repeats the core lookup on separate sites (11 and 10) to get the listener provider (site
        // 9), then passes it a callback that, given a handler, invokes it through site 12 with the
        // captured player and event.
        InventoryDragEventHandler.registerListener(InventoryDragEventHandler.getListenerProvider(InventoryDragEventHandler.toBukkitCoreAlt(InventoryDragEventHandler.getCloudCoreAlt())), handler -> InventoryDragEventHandler.invokeHandler(handler, bukkitAPIPlayer, inventoryDragEvent));
    }

    private static void initStrings() {
        // Sized intConstants[10] = 10; the assignments below fill indices 0 to 9 exactly once
        // each.
        strings = new String[intConstants[10]];
        // Fills index 0, the separator that bootstrap splits every descriptor on; the next two
        // calls fill indices 1 and 2.
        InventoryDragEventHandler.strings[intConstants[0]] = InventoryDragEventHandler.decryptCipher("", "");
        InventoryDragEventHandler.strings[intConstants[1]] = InventoryDragEventHandler.decryptCipher("", "");
        InventoryDragEventHandler.strings[intConstants[3]] = InventoryDragEventHandler.decryptCipher("", "");
        // The XOR decoder fills indices 3, 4, 5 and 9, since intConstants[2] is 3 and
        // intConstants[6] is 9.
        InventoryDragEventHandler.strings[intConstants[2]] = InventoryDragEventHandler.decodeXor("", "");
        InventoryDragEventHandler.strings[intConstants[4]] = InventoryDragEventHandler.decodeXor("", "");
        InventoryDragEventHandler.strings[intConstants[5]] = InventoryDragEventHandler.decodeXor("", "");
        // The DES decoder fills indices 6, 7 and 8.
        InventoryDragEventHandler.strings[intConstants[7]] = InventoryDragEventHandler.decryptDes("", "");
        InventoryDragEventHandler.strings[intConstants[8]] = InventoryDragEventHandler.decryptDes("", "");
        InventoryDragEventHandler.strings[intConstants[9]] = InventoryDragEventHandler.decryptDes("", "");
        InventoryDragEventHandler.strings[intConstants[6]] = InventoryDragEventHandler.decodeXor("", "");
    }

    private static void initConstants() {
        intConstants = new int[11];
        // Both halves XOR down to 0x1E; the second half is then XORed with -1, giving ~0x1E, and
        // 0x1E & ~0x1E = 0.
        InventoryDragEventHandler.intConstants[0] = (0x6C ^ 0x44 ^ (0x49 ^ 0x7F)) & (0x4C ^ 0x3C ^ (0x8 ^ 0x66) ^ -" ".length());
        InventoryDragEventHandler.intConstants[1] = " ".length();
        InventoryDragEventHandler.intConstants[2] = "   ".length();
        InventoryDragEventHandler.intConstants[3] = "  ".length();
        InventoryDragEventHandler.intConstants[4] = 0x1E ^ 0x66 ^ (0xEE ^ 0x92);
        // Addition binds tighter than XOR: 80+108-165+141 = 164 and 12+46+56+47 = 161, and 164 ^
        // 161 = 5.
        InventoryDragEventHandler.intConstants[5] = 80 + 108 - 165 + 141 ^ 12 + 46 - -56 + 47;
        InventoryDragEventHandler.intConstants[6] = 0x73 ^ 0x7A;
        InventoryDragEventHandler.intConstants[7] = 0x76 ^ 0x60 ^ (0xBD ^ 0xAD);
        InventoryDragEventHandler.intConstants[8] = 0x1B ^ 0x1C;
        // Evaluates as 188 ^ 180 = 8, the byte length decryptDes truncates its key to.
        InventoryDragEventHandler.intConstants[9] = 99 + 90 - 68 + 67 ^ 6 + 154 - 128 + 148;
        // 0x1F ^ 6 = 0x19 and 0x37 ^ 0x24 = 0x13, and 0x19 ^ 0x13 = 10, the size of strings.
        InventoryDragEventHandler.intConstants[10] = 0x1F ^ 6 ^ (0x37 ^ 0x24);
    }

    // Resolves an encoded member reference into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index into callSiteNames, and the chosen descriptor
            // splits on strings[0] into owner, member name, kind marker and type part.
            String[] parts = callSiteNames[Integer.parseInt(string)].split(strings[intConstants[0]]);
            // The first part is the owner class's name; Class.forName loads and initializes that
            // class.
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind is the length of the third part, not its text: lengths 0 to 2 select
            // methods, and longer ones select fields.
            int kind = parts[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                // Method descriptors resolve against this class's loader, so the types they name
                // must be visible to it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], InventoryDragEventHandler.class.getClassLoader());
                if (kind == intConstants[3]) {
                    // A kind of length 2 gives a virtual lookup, so the receiver becomes the
                    // handle's first parameter, as in getWhoClickedType with its
                    // InventoryDragEvent parameter.
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    // Kinds of length 0 and 1 both resolve to a static method.
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                Class<?> fieldType = classTable[Integer.parseInt(parts[intConstants[3]])];
                // Field kinds: a length of 3 gives an instance getter, 4 a static getter, 5 an
                // instance setter, and any greater length a static setter.
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite's target never changes, which is why Linkage can cache the site
            // itself.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // A null return is rejected by Linkage.callSite as not being a CallSite, so the
            // failure surfaces as a BootstrapMethodError cached for that site.
            return null;
        }
    }

    private static void initCallSiteNames() {
        // Sized intConstants[6] = 9; the nine assignments fill indices 0 to 8, each from a
        // distinct strings entry between 1 and 9.
        callSiteNames = new String[intConstants[6]];
        InventoryDragEventHandler.callSiteNames[intConstants[0]] = strings[intConstants[1]];
        InventoryDragEventHandler.callSiteNames[intConstants[7]] = strings[intConstants[3]];
        InventoryDragEventHandler.callSiteNames[intConstants[8]] = strings[intConstants[2]];
        InventoryDragEventHandler.callSiteNames[intConstants[1]] = strings[intConstants[4]];
        InventoryDragEventHandler.callSiteNames[intConstants[9]] = strings[intConstants[5]];
        InventoryDragEventHandler.callSiteNames[intConstants[4]] = strings[intConstants[7]];
        InventoryDragEventHandler.callSiteNames[intConstants[5]] = strings[intConstants[8]];
        InventoryDragEventHandler.callSiteNames[intConstants[2]] = strings[intConstants[9]];
        InventoryDragEventHandler.callSiteNames[intConstants[3]] = strings[intConstants[6]];
        classTable = new Class[intConstants[0]];
    }

    // Decrypts a Base64 string with DES, keyed by the truncated digest of the given key.
    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut to intConstants[9] = 8 bytes, the key length DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Initialized with mode 2, Cipher.DECRYPT_MODE; a failure again yields null.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void dispatchEvent(InventoryDragEventHandler target, InventoryDragEvent event) {
        // Cell 0 of Linkage holds this site; every helper below follows the same pattern with its
        // own cell.
        Linkage handle = Linkage.cells.get(0);
        if (handle == null) {
            try {
                // The site is linked on first use by calling the bootstrap with this class's
                // lookup and the expected type; keep stores the result only if the cell is still
                // empty.
                handle = Linkage.keep(0, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.dispatchEventType()), null);
            }
            catch (LinkageError linkageError) {
                // A linkage failure is cached as well, so each later call rethrows the same error
                // without trying to relink.
                handle = Linkage.keep(0, null, linkageError);
            }
        }
        // invokeExact requires the target's type to match the call exactly, which Linkage.callSite
        // has already checked against dispatchEventType.
        try {
            ((CallSite)handle.get()).getTarget().invokeExact(target, event);
        }
        catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, including checked exceptions.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap method handle itself, which every site shares.
        Linkage handle = Linkage.cells.get(1);
        if (handle == null) {
            try {
                // Resolved as a static method of this class with the (Lookup, String,
                // MethodType)CallSite signature.
                handle = Linkage.keep(1, MethodHandles.lookup().findStatic(InventoryDragEventHandler.class, "", InventoryDragEventHandler.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // A reflective failure is converted to a LinkageError so it can be cached and
                // rethrown like the other linkage errors.
                handle = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(1, null, linkageError);
            }
        }
        // get rethrows a cached error instead of returning a null handle.
        return (MethodHandle)handle.get();
    }

    private static MethodType bootstrapType() {
        // These are the standard bootstrap parameters: caller lookup, name and expected call-site
        // type.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType dispatchEventType() {
        Class<?>[] parameters = new Class[]{InventoryDragEventHandler.class, InventoryDragEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static HumanEntity getWhoClicked(InventoryDragEvent target) {
        // Cell 2: the first of two sites with the (InventoryDragEvent)HumanEntity type.
        Linkage handle = Linkage.cells.get(2);
        if (handle == null) {
            try {
                handle = Linkage.keep(2, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.getWhoClickedType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (HumanEntity)((CallSite)handle.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by sites 2 and 7, which are still linked and cached separately.
     */
    private static MethodType getWhoClickedType() {
        Class<?>[] parameters = new Class[]{InventoryDragEvent.class};
        return MethodType.methodType(HumanEntity.class, parameters);
    }

    private static BukkitAPIPlayer getApiPlayer(BukkitCore target, UUID uniqueId) {
        // Cell 3: the core is the first argument and the UUID the second.
        Linkage handle = Linkage.cells.get(3);
        if (handle == null) {
            try {
                handle = Linkage.keep(3, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.getApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)handle.get()).getTarget().invokeExact(target, uniqueId);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getApiPlayerType() {
        Class<?>[] parameters = new Class[]{BukkitCore.class, UUID.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static BukkitCore toBukkitCore(CloudBasedCore target) {
        // Cell 4; its type is shared with site 10.
        Linkage handle = Linkage.cells.get(4);
        if (handle == null) {
            try {
                handle = Linkage.keep(4, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.toBukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (BukkitCore)((CallSite)handle.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toBukkitCoreType() {
        Class<?>[] parameters = new Class[]{CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore getCloudCore() {
        // Cell 5 takes no arguments, so its target must be a static method or a static getter.
        Linkage handle = Linkage.cells.get(5);
        if (handle == null) {
            try {
                handle = Linkage.keep(5, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.getCloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)handle.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCloudCoreType() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static UUID getUniqueId(HumanEntity target) {
        // Cell 6 maps a HumanEntity to its UUID.
        Linkage handle = Linkage.cells.get(6);
        if (handle == null) {
            try {
                handle = Linkage.keep(6, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.getUniqueIdType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)handle.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getUniqueIdType() {
        Class<?>[] parameters = new Class[]{HumanEntity.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static HumanEntity getClicker(InventoryDragEvent target) {
        // Cell 7 has the same type as site 2 but its own cell, so the two can link to different
        // members.
        Linkage handle = Linkage.cells.get(7);
        if (handle == null) {
            try {
                handle = Linkage.keep(7, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.getWhoClickedType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (HumanEntity)((CallSite)handle.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void registerListener(ListenerProvider target, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
        // Cell 8 returns nothing; the callback is the second argument.
        Linkage handle = Linkage.cells.get(8);
        if (handle == null) {
            try {
                handle = Linkage.keep(8, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.registerListenerType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            ((CallSite)handle.get()).getTarget().invokeExact(target, runnabled);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType registerListenerType() {
        Class<?>[] parameters = new Class[]{ListenerProvider.class, Runnabled.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static ListenerProvider getListenerProvider(BukkitCore target) {
        // Cell 9 maps the BukkitCore to its listener provider.
        Linkage handle = Linkage.cells.get(9);
        if (handle == null) {
            try {
                handle = Linkage.keep(9, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.getListenerProviderType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (ListenerProvider)((CallSite)handle.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getListenerProviderType() {
        Class<?>[] parameters = new Class[]{BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    private static BukkitCore toBukkitCoreAlt(CloudBasedCore target) {
        // Cell 10 repeats the conversion of site 4 with independent linkage.
        Linkage handle = Linkage.cells.get(10);
        if (handle == null) {
            try {
                handle = Linkage.keep(10, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.toBukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (BukkitCore)((CallSite)handle.get()).getTarget().invokeExact(target);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static CloudBasedCore getCloudCoreAlt() {
        // Cell 11 repeats the no-argument core lookup of site 5.
        Linkage handle = Linkage.cells.get(11);
        if (handle == null) {
            try {
                handle = Linkage.keep(11, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.getCloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)handle.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void invokeHandler(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler target, BukkitAPIPlayer player, InventoryDragEvent event) {
        // Cell 12 takes three arguments: the handler, the player and the event, in that order.
        Linkage handle = Linkage.cells.get(12);
        if (handle == null) {
            try {
                handle = Linkage.keep(12, Linkage.callSite(InventoryDragEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", InventoryDragEventHandler.invokeHandlerType()), null);
            }
            catch (LinkageError linkageError) {
                handle = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite)handle.get()).getTarget().invokeExact(target, player, event);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType invokeHandlerType() {
        Class<?>[] parameters = new Class[]{net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, BukkitAPIPlayer.class, InventoryDragEvent.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    // Caches the linked call sites (or the linkage error) per site index.
    private static final class Linkage {
        /**
         * Thirteen cells, one for each site index from 0 to 12 used above.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds the linked call site or, in cell 1, the bootstrap method handle; it is null when
         * linking failed.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet succeeds only while the cell is null, and the cell is read again
            // afterward, so when two threads link the same site at once, both receive the first
            // stored entry.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A stored LinkageError is rethrown on every access.
                throw this.error;
            }
            return this.value;
        }

        static Object callSite(MethodHandle bootstrap, Object ... args) {
            try {
                // The arguments are the lookup, name and expected MethodType, in bootstrap
                // parameter order.
                Object result = bootstrap.invokeWithArguments(args);
                // This check also catches a null from a bootstrap that failed and returned
                // nothing.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite)result;
                // args[2] is the expected type; checking it here makes a mismatched site fail once
                // at link time instead of at each invokeExact.
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (Error e) {
                // Errors, including BootstrapMethodError and other LinkageErrors, pass through
                // unchanged so that callers can catch and cache them as LinkageError.
                throw e;
            }
            catch (Throwable e) {
                // Any other throwable is wrapped, so callers only ever see an Error.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constantSite(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // Defaults to IncompatibleClassChangeError, which the checks below replace with the
            // error matching the exception type.
            LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                result = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(ex.getMessage());
            }
            // For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            result.initCause(ex.getCause() == null ? ex : ex.getCause());
            return result;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            // The cast to T is erased, so the original throwable is thrown as it is; the
            // RuntimeException return type only lets callers write throw in front of the call.
            throw (T)ex;
        }

        static {
            cells = new AtomicReferenceArray<Linkage>(13);
        }
    }
}
