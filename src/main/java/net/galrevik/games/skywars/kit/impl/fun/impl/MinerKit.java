/*
 * Sets up a SkyWars kit whose super constructor gets two decoded strings and an XMaterial, and
 * whose giveInventory builds one ItemStack and passes it, with index 0 and the player's inventory,
 * to a linked call. The static initializer fills the integer table, then the decoded strings, then
 * the link table, in that order, because each step reads the one before it. Each private helper
 * links its target lazily: it asks bootstrap for a ConstantCallSite, caches it or the failure in
 * one Linkage cell, and calls the target with invokeExact. bootstrap reads the link entry, and the
 * Linkage cells are shared by every call after the first.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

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

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.FunKit;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * All helpers are static, so the tables and the Linkage cells are shared by every MinerKit
 * instance and are filled once, when the class is initialized.
 */
public class MinerKit extends FunKit {
    /**
     * Ten link entries, indices 0 to 9, copied from strings 4 to 13; bootstrap selects one by
     * parsing the call site name as an integer.
     */
    private static String[] linkNames;
    /**
     * Indirection table read by every other member; for example constants[3] is 10, constants[4]
     * is 3 and constants[10] is 8, so a read like constants[4] means the number 3, not index 4.
     */
    private static int[] constants;
    /**
     * Fourteen decoded strings: 0 and 1 go to the super constructor, 2 is the item name passed to
     * setName, 3 is the separator for link entries, and 4 to 13 become link entries.
     */
    private static String[] strings;
    /**
     * Types for field links, indexed by the third part of a field entry: 0 is XMaterial and 1 is
     * XEnchantment.
     */
    private static Class[] linkClasses;

    /**
     * Arguments run left to right: the inventory is fetched first, then the builder chain runs:
     * material, owner, name, enchantment at level constants[3] = 10, then build. The result goes
     * to the setSlot call with index constants[0] = 0.
     */
    @Override
    public void giveInventory(SkyWarsPlayer player) {
        MinerKit.setSlot(MinerKit.getInventory(MinerKit.getPlayer(player)), MinerKit.constants[0], MinerKit.buildItemStack(MinerKit.enchant(MinerKit.setName(MinerKit.setOwner(new ItemBuilder(MinerKit.getItemMaterial()), MinerKit.getApiPlayer(player)), MinerKit.strings[MinerKit.constants[2]]), MinerKit.getEnchantment(), MinerKit.constants[3])));
    }

    public MinerKit() {
        // The icon comes from getKitIcon, which has its own cell 11 even though it shares
        // getItemMaterialType with getItemMaterial.
        super(MinerKit.strings[MinerKit.constants[0]], MinerKit.getKitIcon(), MinerKit.strings[MinerKit.constants[1]]);
    }

    // Resolves an encoded link entry (owner, member name, descriptor or type index) into a constant call site.
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String name, java.lang.invoke.MethodType type) throws java.lang.IllegalAccessException, java.lang.NoSuchMethodException
    {
        try {
            // An entry is split into at least four parts: owner class name, member name, a
            // descriptor or type index, and a marker whose length alone picks the kind of handle.
            String[] linkage = MinerKit.linkNames[Integer.parseInt(name)].split(MinerKit.strings[MinerKit.constants[4]]);
            // The owner class is loaded by name, so a bad class name ends in the catch below.
            Class linkOwner = Class.forName(linkage[MinerKit.constants[0]]);
            String linkName = linkage[MinerKit.constants[1]];
            MethodHandle callTarget;
            // Only the length of the fourth part counts, not its content. For example, a two
            // character marker such as "ab" gives linkType 2.
            int linkType = linkage[MinerKit.constants[4]].length();
            // Lengths 0 to 2 are methods, and their third part is a JVM method descriptor resolved
            // against this class's loader. Greater lengths are fields, and their third part is an
            // index into linkClasses.
            if (linkType <= MinerKit.constants[2]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(linkage[MinerKit.constants[2]], MinerKit.class.getClassLoader());
                // Length 2 picks findVirtual, so the handle takes the receiver as its first
                // argument. Lengths 0 and 1 pick findStatic.
                if (linkType == MinerKit.constants[2]) {
                    callTarget = lookup.findVirtual(linkOwner, linkName, methodType);
                } else {
                    callTarget = lookup.findStatic(linkOwner, linkName, methodType);
                }
            } else {
                // A non-numeric part, or an index outside 0 to 1, throws and reaches the catch.
                Class linkTypeClass = MinerKit.linkClasses[Integer.parseInt(linkage[MinerKit.constants[2]])];
                // Length 3 is an instance getter, 4 a static getter, 5 an instance setter; any
                // other length above 5 falls through to a static setter.
                if (linkType == MinerKit.constants[4]) {
                    callTarget = lookup.findGetter(linkOwner, linkName, linkTypeClass);
                } else if (linkType == MinerKit.constants[5]) {
                    callTarget = lookup.findStaticGetter(linkOwner, linkName, linkTypeClass);
                } else if (linkType == MinerKit.constants[6]) {
                    callTarget = lookup.findSetter(linkOwner, linkName, linkTypeClass);
                } else {
                    callTarget = lookup.findStaticSetter(linkOwner, linkName, linkTypeClass);
                }
            }
            // A ConstantCallSite keeps this target for good, so every call through a cell runs the
            // same handle.
            return new ConstantCallSite(callTarget);
        } catch (Exception localException) {
            // Any failure returns null instead of throwing. Linkage.callSite then rejects the null
            // as not a CallSite and wraps that in a BootstrapMethodError, which the caller stores
            // in its cell.
            localException.printStackTrace();
            return null;
        }
    }

    private static String decryptXorBase64(String payload, String key) {
        // The payload is Base64 decoded, then read as UTF-8 text, so the XOR below works on chars,
        // not on raw bytes.
        String str = new String(Base64.getDecoder().decode(payload.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyArr = key.toCharArray();
        int idx = MinerKit.constants[0];
        for (char c : str.toCharArray()) {
            // The key repeats cyclically. With a three char key, char 0 uses key[0], char 3 uses
            // key[0] again, and char 4 uses key[1].
            result.append((char) (c ^ keyArr[idx % keyArr.length]));
            ++idx;
        }
        return String.valueOf(result);
    }

    private static String decryptDesPlain(String payload, String key) {
        try {
            // The key material is the digest of the key's UTF-8 bytes, used whole, while
            // decryptDes cuts it to 8 bytes.
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode constants[2] = 2 is Cipher.DECRYPT_MODE, so the payload is Base64 decoded and
            // then decrypted.
            cipher.init(MinerKit.constants[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String payload, String key) {
        try {
            // DES takes an 8 byte key, so the digest is cut to constants[10] = 8 bytes before the
            // SecretKeySpec is built.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), MinerKit.constants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(MinerKit.constants[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static void initIntConstants() {
        // Has to run before the other initializers, since they read every array size and index
        // from this table.
        MinerKit.constants = new int[15];
        MinerKit.constants[0] = 0;
        MinerKit.constants[1] = 1;
        MinerKit.constants[2] = 2;
        MinerKit.constants[3] = 10;
        MinerKit.constants[4] = 3;
        MinerKit.constants[5] = 4;
        MinerKit.constants[6] = 5;
        MinerKit.constants[7] = 7;
        MinerKit.constants[8] = 9;
        MinerKit.constants[9] = 6;
        MinerKit.constants[10] = 8;
        MinerKit.constants[11] = 11;
        MinerKit.constants[12] = 12;
        MinerKit.constants[13] = 13;
        MinerKit.constants[14] = 14;
    }

    private static void initEncryptedStrings() {
        // The size constants[14] = 14 covers indices 0 to 13, and the assignments below fill each
        // of them once, in a scrambled order.
        MinerKit.strings = new String[MinerKit.constants[14]];
        MinerKit.strings[MinerKit.constants[0]] = decryptXorBase64("", "");
        MinerKit.strings[MinerKit.constants[1]] = decryptDesPlain("", "");
        MinerKit.strings[MinerKit.constants[2]] = decryptXorBase64("", "");
        MinerKit.strings[MinerKit.constants[4]] = decryptXorBase64("", "");
        MinerKit.strings[MinerKit.constants[5]] = decryptDesPlain("", "");
        MinerKit.strings[MinerKit.constants[6]] = decryptXorBase64("", "");
        MinerKit.strings[MinerKit.constants[9]] = decryptDes("", "");
        MinerKit.strings[MinerKit.constants[7]] = decryptDes("", "");
        MinerKit.strings[MinerKit.constants[10]] = decryptDesPlain("", "");
        MinerKit.strings[MinerKit.constants[8]] = decryptXorBase64("", "");
        MinerKit.strings[MinerKit.constants[3]] = decryptXorBase64("", "");
        MinerKit.strings[MinerKit.constants[11]] = decryptDesPlain("", "");
        MinerKit.strings[MinerKit.constants[12]] = decryptDesPlain("", "");
        MinerKit.strings[MinerKit.constants[13]] = decryptDesPlain("", "");
    }

    private static void initLinkNames() {
        // Size constants[3] = 10; it copies from strings, so it has to run after
        // initEncryptedStrings.
        MinerKit.linkNames = new String[MinerKit.constants[3]];
        MinerKit.linkNames[MinerKit.constants[7]] = MinerKit.strings[MinerKit.constants[5]];
        MinerKit.linkNames[MinerKit.constants[8]] = MinerKit.strings[MinerKit.constants[6]];
        MinerKit.linkNames[MinerKit.constants[4]] = MinerKit.strings[MinerKit.constants[9]];
        MinerKit.linkNames[MinerKit.constants[5]] = MinerKit.strings[MinerKit.constants[7]];
        MinerKit.linkNames[MinerKit.constants[0]] = MinerKit.strings[MinerKit.constants[10]];
        MinerKit.linkNames[MinerKit.constants[9]] = MinerKit.strings[MinerKit.constants[8]];
        MinerKit.linkNames[MinerKit.constants[10]] = MinerKit.strings[MinerKit.constants[3]];
        MinerKit.linkNames[MinerKit.constants[6]] = MinerKit.strings[MinerKit.constants[11]];
        MinerKit.linkNames[MinerKit.constants[1]] = MinerKit.strings[MinerKit.constants[12]];
        MinerKit.linkNames[MinerKit.constants[2]] = MinerKit.strings[MinerKit.constants[13]];
        // Two slots; bootstrap reads them only for field entries.
        MinerKit.linkClasses = new Class[MinerKit.constants[2]];
        MinerKit.linkClasses[MinerKit.constants[1]] = XEnchantment.class;
        MinerKit.linkClasses[MinerKit.constants[0]] = XMaterial.class;
    }

    private static void setSlot(final PlayerInventory playerInventory, final int n, final ItemStack itemStack) {
        // Cell 0 belongs only to this call site; once it is filled, later calls skip linking.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The linking order is: get the bootstrap handle from cell 1, run it with a fresh
                // Lookup, a name and the expected MethodType, then check the site's type.
                linkage = Linkage.store(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setSlotType()), null);
            } catch (LinkageError linkageError) {
                // The failure is stored too, so each later call throws the same error from get()
                // and linking is never tried again.
                linkage = Linkage.store(0, null, linkageError);
            }
        }
        // invokeExact needs the exact static signature (PlayerInventory, int, ItemStack)void,
        // which matches setSlotType and the check in Linkage.callSite.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(playerInventory, n, itemStack);
        } catch (Throwable t) {
            // rethrow passes the target's exception on unchanged, checked ones included, instead
            // of wrapping it.
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 1 holds the bootstrap MethodHandle itself, shared by all eleven call site helpers, so
     * it is looked up at most once.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.store(1, MethodHandles.lookup().findStatic(MinerKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // A reflective exception is turned into the matching LinkageError first, because
                // only that type can be cached in a Linkage.
                linkage = Linkage.store(1, null, Linkage.toLinkageError(ex));
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(1, null, linkageError);
            }
        }
        // If the lookup failed, the cached error is thrown here, and from there out of the calling
        // helper's own linking step.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, String and MethodType returning CallSite: the parameter list of bootstrap.
        final Class[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType setSlotType() {
        // Int is a primitive parameter, so the caller's int passes to invokeExact without boxing.
        final Class[] array = {PlayerInventory.class, Integer.TYPE, ItemStack.class};
        return MethodType.methodType(Void.TYPE, array);
    }

    private static PlayerInventory getInventory(final Player player) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.store(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getInventoryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(2, null, linkageError);
            }
        }
        try {
            // The cast to PlayerInventory is part of the exact invocation type; changing it would
            // make invokeExact throw WrongMethodTypeException.
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getInventoryType() {
        // Has to match the cast and argument in getInventory, or the type check in
        // Linkage.callSite rejects the site.
        return MethodType.methodType(PlayerInventory.class, new Class[]{Player.class});
    }

    /**
     * Cell 3 links a call of type (SkyWarsPlayer)Player; giveInventory feeds its result to
     * getInventory.
     */
    private static Player getPlayer(final SkyWarsPlayer skyWarsPlayer) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.store(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(3, null, linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getPlayerType() {
        return MethodType.methodType(Player.class, new Class[]{SkyWarsPlayer.class});
    }

    /**
     * Cell 4 links the last step of the builder chain, turning the ItemBuilder into the ItemStack.
     */
    private static ItemStack buildItemStack(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.store(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildItemStackType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(4, null, linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType buildItemStackType() {
        return MethodType.methodType(ItemStack.class, new Class[]{ItemBuilder.class});
    }

    /**
     * Cell 5; giveInventory passes the enchantment from getEnchantment and the level 10.
     */
    private static ItemBuilder enchant(final ItemBuilder itemBuilder, final XEnchantment xEnchantment, final int n) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.store(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(5, null, linkageError);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, xEnchantment, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType enchantType() {
        final Class[] array = {ItemBuilder.class, XEnchantment.class, Integer.TYPE};
        return MethodType.methodType(ItemBuilder.class, array);
    }

    /**
     * Cell 6 takes the builder and a String and returns an ItemBuilder, which lets giveInventory
     * chain the calls.
     */
    private static ItemBuilder setName(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.store(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(6, null, linkageError);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType setNameType() {
        final Class[] array = {ItemBuilder.class, String.class};
        return MethodType.methodType(ItemBuilder.class, array);
    }

    /**
     * The parameter is IAPIPlayer, so the BukkitAPIPlayer from getApiPlayer is widened to it
     * before the exact call.
     */
    private static ItemBuilder setOwner(final ItemBuilder itemBuilder, final IAPIPlayer iapiPlayer) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.store(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setOwnerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(7, null, linkageError);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(itemBuilder, iapiPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType setOwnerType() {
        final Class[] array = {ItemBuilder.class, IAPIPlayer.class};
        return MethodType.methodType(ItemBuilder.class, array);
    }

    /**
     * Cell 8 has no arguments, so its target is a static method or a static field getter that
     * returns an XMaterial.
     */
    private static XMaterial getItemMaterial() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.store(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getItemMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(8, null, linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getItemMaterialType() {
        return MethodType.methodType(XMaterial.class, new Class[0]);
    }

    /**
     * Cell 9 has type (SkyWarsPlayer)BukkitAPIPlayer, and its result is the second argument of
     * setOwner.
     */
    private static BukkitAPIPlayer getApiPlayer(final SkyWarsPlayer skyWarsPlayer) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.store(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(9, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getApiPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class[]{SkyWarsPlayer.class});
    }

    /**
     * Cell 10 has no arguments, like cell 8, and returns the XEnchantment used by enchant.
     */
    private static XEnchantment getEnchantment() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.store(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getEnchantmentType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(10, null, linkageError);
            }
        }
        try {
            return (XEnchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType getEnchantmentType() {
        return MethodType.methodType(XEnchantment.class, new Class[0]);
    }

    /**
     * It uses the same type as getItemMaterial but its own cell, so the two are linked and cached
     * apart.
     */
    private static XMaterial getKitIcon() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.store(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", getItemMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(11, null, linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    static {
        // This order is required: strings index through constants, and link names copy from
        // strings.
        MinerKit.initIntConstants();
        MinerKit.initEncryptedStrings();
        MinerKit.initLinkNames();
    }

    // Lazily links each call site once and caches either the result or the linkage failure.
    private static final class Linkage
    {
        /**
         * There are twelve slots, 0 to 11: cell 1 holds the bootstrap handle and each other cell
         * holds one helper's call site.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds a linked result, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(12);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage store(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet only writes an empty cell, so when threads race, the first stored
            // result wins and every thread gets that same object back.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            // A cached failure is thrown again on every access, with no retry.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object callSite(final MethodHandle methodHandle, final Object... arguments) {
            try {
                // arguments[2] is the expected MethodType, the third value each helper passes
                // after the Lookup and the name.
                final Object created = methodHandle.invokeWithArguments(arguments);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This check makes the later invokeExact safe: a site whose type differs from the
                // helper's signature fails at linking instead of at call time.
                if (!((CallSite) created).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (Error error) {
                // Errors, including BootstrapMethodError and LinkageError, pass through as is;
                // other throwables are wrapped, so the helpers' LinkageError catch gets every
                // failure.
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constantValue(final MethodHandle methodHandle, final Object... arguments) {
            try {
                // The handle has to take a Lookup first and at least two parameters, or it is
                // rejected before being invoked.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle of type arguments[2] runs with invoke, so the result is cast
                // or unboxed to that class.
                return MethodHandles.identity((Class) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is, without wrapping.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it with a
            // closer error type for access, method and field failures.
            LinkageError ex2 = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                ex2 = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                ex2 = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                ex2 = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            ex2.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return ex2;
        }

        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            // Because T is erased, the cast is unchecked and any Throwable is thrown unchanged.
            // The RuntimeException return type lets callers write throw rethrow(t).
            throw (T) t;
        }
    }
}
