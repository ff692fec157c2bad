/*
 * Defines a kit whose inventory step puts one built item into one inventory and a second built
 * item, made with a builder step given the value 3, into another. Every outside call goes through
 * one of thirteen accessors. On first use, an accessor runs a bootstrap handle that links a
 * ConstantCallSite, caches the site or the linkage failure in Linkage.cells, and calls its target
 * with invokeExact. The bootstrap resolves each site from bootstrapEntries, a table filled from
 * strings decrypted at class load, so the static initializer must fill constants, then strings,
 * then the table before any accessor runs.
 */
package net.galrevik.games.skywars.kit.impl.normal;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ArcherKit extends Kit {

    public ArcherKit() {
        // Class initialization finishes before any constructor body runs, so strings[0] and call
        // site 0 are ready here; the third argument is a new, empty list.
        super(strings[constants[0]], kitMaterial(), new ArrayList<>());
    }

    /**
     * Member types for field accessor handles, selected by the number parsed from an entry's third
     * field; only index 0 is filled, with XMaterial.
     */
    private static Class[] classes;

    // Resolves a call site from the encoded "class:name:kind:descriptor" member table
    private static final CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as an index into bootstrapEntries; a non-numeric name
            // throws NumberFormatException, which the catch below turns into a null result.
            String value = bootstrapEntries[Integer.parseInt(name)];
            // Splitting on the separator held in strings[1] gives class name, member name,
            // descriptor or class index, and kind, in that order; only the kind's length is used.
            String[] parts = value.split(strings[constants[1]]);
            Class<?> clazz = Class.forName(parts[constants[0]]);
            String methodName = parts[constants[1]];
            // The length of parts[3] picks the kind of lookup, for example a four-character kind
            // gives a static field getter.
            int len = parts[constants[2]].length();
            MethodHandle handle = null;
            // Kinds longer than two characters are field accessors, so parts[2] must hold a
            // numeric index into classes.
            if (len > constants[3]) {
                Class<?> memberType = classes[Integer.parseInt(parts[constants[3]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // anything longer a static setter.
                if (len == constants[2])
                    handle = lookup.findGetter(clazz, methodName, memberType);
                else if (len == constants[4])
                    handle = lookup.findStaticGetter(clazz, methodName, memberType);
                else if (len == constants[5])
                    handle = lookup.findSetter(clazz, methodName, memberType);
                else
                    handle = lookup.findStaticSetter(clazz, methodName, memberType);
            } else {
                // The descriptor string is resolved against this class's loader, so every type it
                // names must be visible from there.
                MethodType desc = MethodType.fromMethodDescriptorString(parts[constants[3]], ArcherKit.class.getClassLoader());
                // Exactly two characters means a virtual method; zero or one means a static
                // method.
                if (len == constants[3])
                    handle = lookup.findVirtual(clazz, methodName, desc);
                else
                    handle = lookup.findStatic(clazz, methodName, desc);
            }
            // A constant call site never changes its target, so the Linkage entry cached for this
            // index stays valid for the life of the class.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure is printed and null is returned; Linkage.site then rejects the null with
            // a ClassCastException wrapped in BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Seven member entries, indexed by the numeric call-site name.
     */
    private static String[] bootstrapEntries;

    /**
     * Index table read by all other code; initConstants fills it with 0, 1, 3, 2, 4, 5, 7, 6, 8, 9
     * at positions 0 through 9.
     */
    private static int[] constants;

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // The player comes from call site 3 (SkyWarsPlayer to Player) and the inventory from call
        // site 2 (Player to PlayerInventory).
        PlayerInventory inventory = getInventory(getPlayer(player));
        ItemStack[] items = new ItemStack[1];
        // A one-slot array at index constants[0], which is 0, carries the single built item to the
        // add call.
        items[constants[0]] = build(new ItemBuilder(defaultMaterial()));
        addItems(inventory, items);
        PlayerInventory secondInventory = getSecondInventory(getSecondPlayer(player));
        ItemStack[] secondItems = new ItemStack[1];
        // constants[2] is 3, so the builder step at call site 10 receives 3 before call site 9
        // turns the builder into an ItemStack.
        secondItems[constants[0]] = buildSecond(setAmount(new ItemBuilder(secondMaterial()), constants[2]));
        addSecondItems(secondInventory, secondItems);
    }

    private static void initBootstrapTable() {
        // The table has constants[6] = 7 slots, filled out of order: entry 3 takes strings[2],
        // entry 2 strings[3], entry 1 strings[4], entry 0 strings[5], entry 6 strings[6], entry 5
        // strings[7] and entry 4 strings[8].
        bootstrapEntries = new String[constants[6]];
        bootstrapEntries[constants[2]] = strings[constants[3]];
        bootstrapEntries[constants[3]] = strings[constants[2]];
        bootstrapEntries[constants[1]] = strings[constants[4]];
        bootstrapEntries[constants[0]] = strings[constants[5]];
        bootstrapEntries[constants[7]] = strings[constants[7]];
        bootstrapEntries[constants[5]] = strings[constants[6]];
        bootstrapEntries[constants[4]] = strings[constants[8]];
        // One slot, since constants[1] is 1.
        classes = new Class[constants[1]];
        classes[constants[0]] = XMaterial.class;
    }

    private static String decodeXor(final String input, final String key) {
        // The input is Base64 text; its decoded bytes are read back as UTF-8 before the
        // character-wise XOR.
        final String decodedData = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decryptedText = new StringBuilder();
        char[] charArray;
        // The key index i starts at constants[0], which is 0, and advances with j, so the key
        // repeats: a three-character key is applied at positions 0, 1, 2, 0, 1 and so on.
        for (int length = (charArray = decodedData.toCharArray()).length, i = constants[0], j = 0; j < length; ++j) {
            final char c = charArray[j];
            // XOR with the same key character undoes itself, so the same routine serves to encode
            // and decode.
            decryptedText.append((char) (c ^ key.toCharArray()[i % key.toCharArray().length]));
            ++i;
        }
        return String.valueOf(decryptedText);
    }

    private static void initStrings() {
        // Nine slots (constants[9] is 9); strings[0] is passed to the kit constructor, strings[1]
        // is the bootstrap separator, and strings[2] to strings[8] fill the bootstrap table.
        strings = new String[constants[9]];
        strings[constants[0]] = decodeXor("", "");
        strings[constants[1]] = decodeXor("", "");
        strings[constants[3]] = decodeXor("", "");
        strings[constants[2]] = decryptWithDigestKey("", "");
        strings[constants[4]] = decryptDesWithTruncatedKey("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[7]] = decodeXor("", "");
        strings[constants[6]] = decryptDesWithTruncatedKey("", "");
        strings[constants[8]] = decodeXor("", "");
    }

    private static String[] strings;

    private static String decryptWithDigestKey(final String cipherText, final String key) {
        try {
            // The whole digest of the UTF-8 key bytes is used as the key material.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            final byte[] cipherTextBytes = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
            final byte[] decryptedTextBytes = cipher.doFinal(cipherTextBytes);
            return new String(decryptedTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed decryption yields null; that string then reaches bootstrap, whose split
            // throws inside its own catch.
            return null;
        }
    }

    private static void initConstants() {
        (constants = new int[10])[0] = 0;
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 7;
        constants[7] = 6;
        // Addition binds tighter than XOR: 39+122-83+72 = 150 and 10+39+108+1 = 158, and 150 ^ 158
        // = 8.
        constants[8] = (39 + 122 - 83 + 72 ^ 10 + 39 - -108 + 1);
        constants[9] = 9;
    }

    private static XMaterial kitMaterial() {
        // Call site 0 has type () to XMaterial; a hit in the cell skips linking entirely.
        final Linkage linkage = Linkage.cells.get(0);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                // Linkage.site passes the lookup, the name and the expected type, and checks that
                // the linked target has exactly that type.
                linkage2 = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the target's type, so the cast to
            // XMaterial and the empty argument list must match materialType().
            return (XMaterial) ((CallSite) linkage2.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows the same throwable unchanged, checked or not.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap MethodHandle itself rather than a call site, so every
        // accessor shares one lookup of it.
        final Linkage linkage = Linkage.cells.get(1);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(1, MethodHandles.lookup().findStatic(ArcherKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // A reflective exception is turned into the matching LinkageError, cached, and
                // rethrown by get() on every later use.
                linkage2 = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage2.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: a Lookup, a String name and a MethodType in, a CallSite
        // out.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType materialType() {
        // The two lengths cancel to a zero-length array, so the type takes no parameters.
        return MethodType.methodType(XMaterial.class, new Class[" ".length() - " ".length()]);
    }

    private static PlayerInventory getInventory(Player player) {
        // Call site 2 has type (Player) to PlayerInventory.
        final Linkage linkage = Linkage.cells.get(2);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The cast to PlayerInventory and the single Player argument make the call type match
            // playerInventoryType() exactly.
            return (PlayerInventory) ((CallSite) linkage2.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType playerInventoryType() {
        return MethodType.methodType(PlayerInventory.class, new Class[]{Player.class});
    }

    private static Player getPlayer(SkyWarsPlayer skyWarsPlayer) {
        // Call site 3 has type (SkyWarsPlayer) to Player.
        final Linkage linkage = Linkage.cells.get(3);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage2.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType playerType() {
        return MethodType.methodType(Player.class, new Class[]{SkyWarsPlayer.class});
    }

    private static ItemStack build(ItemBuilder builder) {
        // Call site 4 has type (ItemBuilder) to ItemStack.
        final Linkage linkage = Linkage.cells.get(4);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage2.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType itemStackType() {
        return MethodType.methodType(ItemStack.class, new Class[]{ItemBuilder.class});
    }

    private static XMaterial defaultMaterial() {
        // Call site 5 has the same zero-argument type as site 0 but links its own table entry.
        final Linkage linkage = Linkage.cells.get(5);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage2.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static HashMap addItems(PlayerInventory inventory, ItemStack[] items) {
        // Call site 6 has type (PlayerInventory, ItemStack[]) to HashMap; the result is returned
        // but giveInventory ignores it.
        final Linkage linkage = Linkage.cells.get(6);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addItemsType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage2.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addItemsType() {
        return MethodType.methodType(HashMap.class, new Class[]{PlayerInventory.class, ItemStack[].class});
    }

    private static PlayerInventory getSecondInventory(Player player) {
        // Call site 7 shares site 2's type but has its own cell and entry, so the two can resolve
        // to different members.
        final Linkage linkage = Linkage.cells.get(7);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage2.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Player getSecondPlayer(SkyWarsPlayer skyWarsPlayer) {
        // Call site 8 mirrors site 3 with its own cell.
        final Linkage linkage = Linkage.cells.get(8);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage2.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemStack buildSecond(ItemBuilder builder) {
        // Call site 9 mirrors site 4 with its own cell.
        final Linkage linkage = Linkage.cells.get(9);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage2.get()).getTarget().invokeExact(builder);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static ItemBuilder setAmount(ItemBuilder builder, int amount) {
        // Call site 10 has type (ItemBuilder, int) to ItemBuilder.
        final Linkage linkage = Linkage.cells.get(10);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", amountType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            // amount stays a primitive int, because invokeExact would reject a boxed Integer
            // against this type.
            return (ItemBuilder) ((CallSite) linkage2.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType amountType() {
        // Integer.TYPE is the primitive int class, not Integer.
        return MethodType.methodType(ItemBuilder.class, new Class[]{ItemBuilder.class, Integer.TYPE});
    }

    private static XMaterial secondMaterial() {
        // Call site 11 mirrors site 0 with its own cell.
        final Linkage linkage = Linkage.cells.get(11);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage2.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static HashMap addSecondItems(PlayerInventory inventory, ItemStack[] items) {
        // Call site 12 mirrors site 6 with its own cell.
        final Linkage linkage = Linkage.cells.get(12);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addItemsType()), null);
            } catch (LinkageError linkageError) {
                linkage2 = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage2.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    static {
        // The order matters: initStrings indexes constants, and initBootstrapTable copies from
        // strings.
        initConstants();
        initStrings();
        initBootstrapTable();
    }

    private static String decryptDesWithTruncatedKey(final String cipherText, final String key) {
        try {
            // The digest is cut to constants[8] = 8 bytes, the key length DES takes.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // constants[3] is 2, the decrypt mode.
            cipher.init(constants[3], keySpec);
            final byte[] cipherTextBytes = Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8));
            final byte[] decryptedTextBytes = cipher.doFinal(cipherTextBytes);
            return new String(decryptedTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Caches the linked call site (or the linkage failure) for each call-site index
    private static final class Linkage {
        /**
         * Holds a CallSite for call-site cells or a MethodHandle for cell 1; null when linking
         * failed.
         */
        final Object value;
        final LinkageError error;
        /**
         * One cell per accessor index, 0 to 12; each stays null until its first successful or
         * failed link.
         */
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object value, final LinkageError error) {
            // compareAndSet only stores into an empty cell, so when threads race, the first result
            // wins and every caller then reads that same entry back.
            Linkage.cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is rethrown on each call; linking is never retried.
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle target, final Object... args) {
            try {
                // args are the lookup, the name and the expected MethodType, so the target sees
                // them as bootstrap's three parameters.
                final Object result = target.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the caller will use with invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args["  ".length()])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error linkageError) {
                throw linkageError;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle target, final Object... args) {
            try {
                // The target must take at least two parameters, the first being
                // MethodHandles.Lookup.
                if (target.type().parameterCount() < "  ".length() || target.type().parameterType("".length()) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle on the class in args[2] converts the bootstrap result to
                // that type, failing if it does not fit.
                return MethodHandles.identity((Class) args["  ".length()]).invoke(target.invokeWithArguments(args));
            } catch (Error linkageError) {
                throw linkageError;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            LinkageError result;
            // An existing LinkageError cause is reused as is.
            if (ex.getCause() instanceof LinkageError) {
                result = (LinkageError) ex.getCause();
            } else {
                // IncompatibleClassChangeError is the default; a more specific error replaces it
                // for illegal access or a missing method or field.
                result = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    result = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(ex.getMessage());
                }
                // The new error's cause is the original's cause when there is one, otherwise the
                // reflective exception itself.
                result.initCause((ex.getCause() == null) ? ex : ex.getCause());
            }
            return result;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so any throwable leaves without a checked-exception
            // declaration; the return type lets callers write throw pass(t).
            throw (T) t;
        }

        static {
            // Thirteen cells, one for each accessor index from 0 to 12.
            cells = new AtomicReferenceArray<Linkage>(13);
        }
    }
}
