/*
 * Gives a SkyWars player this kit's items by sending every game and inventory call through lazily
 * linked call sites rather than direct invocations. Class initialization fills three tables in
 * order: an index table, then a string table from three decoders, then a table of member
 * references built from those strings. Each private static helper owns one slot in Link.cells. On
 * first use it asks the bootstrap method to turn a member reference into a CallSite, caches either
 * the result or the LinkageError, and then calls the target with invokeExact. giveInventory chains
 * these helpers to resolve the player, its inventory, the items and the add call.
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

public class VerzaubererKit extends Kit {

    /**
     * The JVM finishes the static initializer before any instance is built, so decoded is already
     * filled here. The material comes from the call site cached in slot 12, and the list starts
     * empty.
     */
    public VerzaubererKit() {
        super(VerzaubererKit.decoded[VerzaubererKit.constants[0]], getDefaultMaterial(), new ArrayList<>());
    }

    @Override
    public void giveInventory(SkyWarsPlayer skyWarsPlayer) {
        // Arguments run inside out. The SkyWarsPlayer becomes a Player and then its
        // PlayerInventory, while an ItemBuilder for getMaterial() gets amount 32 and is built into
        // one ItemStack. addItems then receives a one-element array.
        addItems(getInventory(getPlayer(skyWarsPlayer)),
                new ItemStack[]{buildItem(setAmount(new ItemBuilder(getMaterial()), 32))});
        // A second chain adds one more stack made straight from getMaterialAlt(). It uses its own
        // cache slots 7 to 11, so a failure cached there leaves the first chain's sites untouched.
        addItemsAlt(getInventoryAlt(getPlayerAlt(skyWarsPlayer)),
                new ItemStack[]{createItemStack(getMaterialAlt())});
    }

    /**
     * Member references read by bootstrap and indexed by the number passed as the call-site name.
     * Each entry splits into owner class, member name, a descriptor or class index, and a kind
     * field.
     */
    private static String[] methodRefs;
    /**
     * Index table; nearly every array index in this class is read from here instead of written as
     * a literal.
     */
    private static int[] constants;
    /**
     * Ten strings: slot 0 goes to the Kit constructor, slot 1 is the separator bootstrap splits
     * on, and slots 2 to 9 feed methodRefs.
     */
    private static String[] decoded;
    /**
     * Field types for getter and setter references, chosen by the index in a reference's third
     * field.
     */
    private static Class[] classes;

    static {
        // The order is required: initStrings sizes and indexes decoded through constants, and
        // initMethodRefs copies out of decoded, so running either one earlier would hit a null
        // array.
        initIntConstants();
        initStrings();
        initMethodRefs();
    }

    /**
     * Each entry is either a string length or an XOR of two literals. For example, " ".length()
     * gives 1, 136 ^ 140 gives 4, and 184 ^ 176 gives 8, which later sizes methodRefs and cuts the
     * DES key.
     */
    private static void initIntConstants() {
        constants = new int[12];
        constants[0] = "".length();
        constants[1] = " ".length();
        constants[2] = 160 ^ 128;
        constants[3] = "   ".length();
        constants[4] = "  ".length();
        constants[5] = 136 ^ 140;
        constants[6] = 192 ^ 197;
        constants[7] = 184 ^ 176;
        constants[8] = 181 ^ 179;
        constants[9] = 37 ^ 34;
        constants[10] = 14 ^ 7;
        constants[11] = 86 ^ 92;
    }

    // Resolves the encoded member reference at the given index into a call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The index string is the call-site name given at link time, parsed as a decimal into
            // methodRefs. The entry is split on decoded[1], and fields 0 and 1 give the owner
            // class and the member name.
            final String[] split = VerzaubererKit.methodRefs[Integer.parseInt(index)].split(VerzaubererKit.decoded[VerzaubererKit.constants[1]]);
            final Class<?> classIn = Class.forName(split[VerzaubererKit.constants[0]]);
            final String name = split[VerzaubererKit.constants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth field, not its content, picks the member kind. Up to 2
            // means a method whose descriptor is field 2; longer means field access, with the type
            // taken from classes.
            final int length = split[VerzaubererKit.constants[3]].length();
            if (length <= VerzaubererKit.constants[4]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[VerzaubererKit.constants[4]], VerzaubererKit.class.getClassLoader());
                // A fourth field of two characters yields findVirtual, so the handle takes the
                // receiver as its first argument; a shorter one yields findStatic.
                if (length == VerzaubererKit.constants[4]) {
                    methodHandle = lookup.findVirtual(classIn, name, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, fromMethodDescriptorString);
                }
            }
            else {
                final Class clazz = VerzaubererKit.classes[Integer.parseInt(split[VerzaubererKit.constants[4]])];
                // Lengths 3, 4 and 5 select instance getter, static getter and instance setter;
                // any other length above 2 falls through to static setter.
                if (length == VerzaubererKit.constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, clazz);
                }
                else if (length == VerzaubererKit.constants[5]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, clazz);
                }
                else if (length == VerzaubererKit.constants[6]) {
                    methodHandle = lookup.findSetter(classIn, name, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, clazz);
                }
            }
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure returns null rather than throwing. Link.linkSite then rejects the null
            // as not a CallSite and raises a BootstrapMethodError, which the calling helper
            // caches.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The key bytes are the digest of the key's UTF-8 bytes. The input is Base64 text, the
     * plaintext is read back as UTF-8, and any exception is printed and turned into a null result.
     */
    private static String decryptCipher(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // Mode value 2 is Cipher.DECRYPT_MODE.
            cipher.init(VerzaubererKit.constants[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all ten slots of decoded, each through one of three decoders. The statements are not
     * in index order, so each assignment must keep its own constants index.
     */
    private static void initStrings() {
        VerzaubererKit.decoded = new String[VerzaubererKit.constants[11]];
        VerzaubererKit.decoded[VerzaubererKit.constants[0]] = decryptCipher("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[1]] = decryptDes("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[4]] = decryptDes("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[3]] = decryptDes("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[5]] = decryptDes("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[6]] = decryptXor("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[8]] = decryptXor("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[9]] = decryptDes("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[7]] = decryptXor("", "");
        VerzaubererKit.decoded[VerzaubererKit.constants[10]] = decryptXor("", "");
    }

    private static String decryptDes(final String encoded, final String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut to its first constants[7] = 8 bytes
            // before the spec is built.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), VerzaubererKit.constants[7]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(VerzaubererKit.constants[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text and XORs each character with the key character at the same position,
     * cycling through the key. With a 3-character key, text index 4 uses key index 4 % 3 = 1.
     */
    private static String decryptXor(final String encoded, final String key) {
        final String decodedText = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = VerzaubererKit.constants[0];
        final char[] chars = decodedText.toCharArray();
        final int length = chars.length;
        int charIndex = VerzaubererKit.constants[0];
        while (charIndex < length) {
            final char c = chars[charIndex];
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++charIndex;
        }
        return String.valueOf(sb);
    }

    /**
     * methodRefs gets eight entries from decoded slots 2 through 9 in a permuted order, for
     * example methodRefs[6] is decoded[2] and methodRefs[1] is decoded[9]. Each index from 0 to 7
     * is assigned exactly once.
     */
    private static void initMethodRefs() {
        VerzaubererKit.methodRefs = new String[VerzaubererKit.constants[7]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[8]] = VerzaubererKit.decoded[VerzaubererKit.constants[4]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[0]] = VerzaubererKit.decoded[VerzaubererKit.constants[3]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[3]] = VerzaubererKit.decoded[VerzaubererKit.constants[5]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[5]] = VerzaubererKit.decoded[VerzaubererKit.constants[6]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[4]] = VerzaubererKit.decoded[VerzaubererKit.constants[8]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[9]] = VerzaubererKit.decoded[VerzaubererKit.constants[9]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[6]] = VerzaubererKit.decoded[VerzaubererKit.constants[7]];
        VerzaubererKit.methodRefs[VerzaubererKit.constants[1]] = VerzaubererKit.decoded[VerzaubererKit.constants[10]];
        // XMaterial, at index 0, is the only field type a reference can select.
        VerzaubererKit.classes = new Class[VerzaubererKit.constants[1]];
        VerzaubererKit.classes[VerzaubererKit.constants[0]] = XMaterial.class;
    }

    // Lazily linked call sites, one cell per invocation site; failures are cached and rethrown.
    private static final class Link {
        /**
         * Thirteen slots: slot 1 holds the bootstrap handle, and 0 and 2 to 12 belong to the
         * twelve helpers. A null slot means not linked yet.
         */
        static final AtomicReferenceArray<Link> cells = new AtomicReferenceArray<Link>(13);
        /**
         * Only one of value and error is set: value when linking worked, error when it failed.
         */
        final Object value;
        final LinkageError error;

        Link(final Object value, final LinkageError linkError) {
            this.value = value;
            this.error = linkError;
        }

        /**
         * compareAndSet installs only into an empty slot and the slot is then read back. When two
         * threads link at once, both return the first stored Link and the later one is dropped.
         */
        static Link keep(final int offset, final Object value, final LinkageError linkError) {
            Link.cells.compareAndSet(offset, null, new Link(value, linkError));
            return Link.cells.get(offset);
        }

        /**
         * A cached error is thrown again on every call, so a site that failed to link keeps
         * failing without rerunning the bootstrap.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals arguments[2], because helpers later use invokeExact with exactly that type.
         * Errors pass through unchanged; other throwables are wrapped in BootstrapMethodError.
         */
        static Object linkSite(final MethodHandle methodHandle, final Object... arguments) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters and Lookup first, runs it, and passes the
         * result through an identity handle for the class in arguments[2], which casts it to that
         * class.
         */
        static Object linkConstant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
         * anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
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
            // The cause is the original cause when there is one, else the exception itself, so the
            // trace keeps the reflective failure.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The cast to T is unchecked and erased, so any Throwable leaves here undeclared. The
         * RuntimeException return type lets callers write throw Link.rethrow(t), which the
         * compiler treats as the end of the path.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T) t;
        }
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's (Lookup, String, MethodType) parameters returning CallSite, the
        // three arguments linkSite passes.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Finds the static bootstrap method in this class once and caches the handle in slot 1.
     * Reflective failures go through toLinkageError and are cached too, so later calls rethrow the
     * same error.
     */
    private static MethodHandle bootstrapHandle() {
        Link link = Link.cells.get(1);
        if (link == null) {
            try {
                link = Link.keep(1, MethodHandles.lookup().findStatic(VerzaubererKit.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                link = Link.keep(1, null, Link.toLinkageError(ex));
            }
            catch (LinkageError linkageError) {
                link = Link.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)link.get();
    }

    private static MethodType inventoryType() {
        return MethodType.methodType(PlayerInventory.class, Player.class);
    }

    /**
     * Every helper below follows this scheme: read its slot, link through bootstrapHandle and
     * linkSite on first use, cache the CallSite or the LinkageError, then call invokeExact. The
     * result cast and argument types must match inventoryType exactly, or invokeExact throws
     * WrongMethodTypeException.
     */
    private static PlayerInventory getInventory(final Player player) {
        Link link = Link.cells.get(0);
        if (link == null) {
            try {
                link = Link.keep(0, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(0, null, linkageError);
            }
        }
        try {
            // Throwables from the target, checked ones included, are rethrown as they are through
            // Link.rethrow.
            return (PlayerInventory)((CallSite)link.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    private static MethodType playerType() {
        return MethodType.methodType(Player.class, SkyWarsPlayer.class);
    }

    /**
     * Slot 2, typed by playerType: one SkyWarsPlayer in, a Player out.
     */
    private static Player getPlayer(final SkyWarsPlayer skyWarsPlayer) {
        Link link = Link.cells.get(2);
        if (link == null) {
            try {
                link = Link.keep(2, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(2, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite)link.get()).getTarget().invokeExact(skyWarsPlayer);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    private static MethodType itemStackOfBuilderType() {
        return MethodType.methodType(ItemStack.class, ItemBuilder.class);
    }

    /**
     * Slot 3; turns a configured ItemBuilder into its ItemStack.
     */
    private static ItemStack buildItem(final ItemBuilder itemBuilder) {
        Link link = Link.cells.get(3);
        if (link == null) {
            try {
                link = Link.keep(3, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", itemStackOfBuilderType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(3, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)link.get()).getTarget().invokeExact(itemBuilder);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    private static MethodType setAmountType() {
        // Integer.TYPE is primitive int, so setAmount must pass an int; a boxed Integer would fail
        // invokeExact.
        return MethodType.methodType(ItemBuilder.class, ItemBuilder.class, Integer.TYPE);
    }

    /**
     * Slot 4; the returned ItemBuilder goes straight to buildItem in giveInventory.
     */
    private static ItemBuilder setAmount(final ItemBuilder itemBuilder, final int amount) {
        Link link = Link.cells.get(4);
        if (link == null) {
            try {
                link = Link.keep(4, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(4, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)link.get()).getTarget().invokeExact(itemBuilder, amount);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    private static MethodType materialType() {
        // No parameters: the target takes no receiver and returns an XMaterial.
        return MethodType.methodType(XMaterial.class, new Class[0]);
    }

    /**
     * Slot 5; supplies the material of the 32-item stack.
     */
    private static XMaterial getMaterial() {
        Link link = Link.cells.get(5);
        if (link == null) {
            try {
                link = Link.keep(5, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(5, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    private static MethodType addItemsType() {
        // The linked target must return exactly HashMap; giveInventory discards the result from
        // both addItems helpers.
        return MethodType.methodType(HashMap.class, PlayerInventory.class, ItemStack[].class);
    }

    /**
     * Slot 6; adds the first chain's array to the inventory.
     */
    private static HashMap addItems(final PlayerInventory playerInventory, final ItemStack[] items) {
        Link link = Link.cells.get(6);
        if (link == null) {
            try {
                link = Link.keep(6, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", addItemsType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(6, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)link.get()).getTarget().invokeExact(playerInventory, items);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Same type as getInventory but slot 7, so it links and caches its own call site.
     */
    private static PlayerInventory getInventoryAlt(final Player player) {
        Link link = Link.cells.get(7);
        if (link == null) {
            try {
                link = Link.keep(7, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(7, null, linkageError);
            }
        }
        try {
            return (PlayerInventory)((CallSite)link.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Slot 8; a separate playerType site for the second chain.
     */
    private static Player getPlayerAlt(final SkyWarsPlayer skyWarsPlayer) {
        Link link = Link.cells.get(8);
        if (link == null) {
            try {
                link = Link.keep(8, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(8, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite)link.get()).getTarget().invokeExact(skyWarsPlayer);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    private static MethodType createItemStackType() {
        return MethodType.methodType(ItemStack.class, XMaterial.class);
    }

    /**
     * Slot 9; builds an ItemStack directly from an XMaterial, with no ItemBuilder step.
     */
    private static ItemStack createItemStack(final XMaterial xMaterial) {
        Link link = Link.cells.get(9);
        if (link == null) {
            try {
                link = Link.keep(9, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", createItemStackType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(9, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)link.get()).getTarget().invokeExact(xMaterial);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Slot 10; material for the second chain's single stack.
     */
    private static XMaterial getMaterialAlt() {
        Link link = Link.cells.get(10);
        if (link == null) {
            try {
                link = Link.keep(10, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(10, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Slot 11; adds the second chain's one-element array.
     */
    private static HashMap addItemsAlt(final PlayerInventory playerInventory, final ItemStack[] items) {
        Link link = Link.cells.get(11);
        if (link == null) {
            try {
                link = Link.keep(11, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", addItemsType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(11, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)link.get()).getTarget().invokeExact(playerInventory, items);
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }

    /**
     * Slot 12; the constructor calls this, so constructing this kit the first time links this
     * site.
     */
    private static XMaterial getDefaultMaterial() {
        Link link = Link.cells.get(12);
        if (link == null) {
            try {
                link = Link.keep(12, Link.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            }
            catch (LinkageError linkageError) {
                link = Link.keep(12, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Link.rethrow(t);
        }
    }
}
