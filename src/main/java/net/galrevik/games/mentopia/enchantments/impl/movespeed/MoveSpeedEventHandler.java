/*
 * Reacts to delayed player moves: if the item taken from the player's inventory has item meta
 * carrying a given enchantment, it gives the player a potion effect lasting 20 ticks whose
 * amplifier is that enchantment's level. It also counts moves per player in the static players map
 * and, on every tenth move, lowers the item's short durability value by one. Every library call in
 * onPlayerDelayedMove goes through a private static wrapper that, on first use, links a CallSite
 * through bootstrap and caches it in one cell of Linkage.cells. bootstrap resolves members from
 * the references table, which the static initializer builds from strings and constants.
 */
package net.galrevik.games.mentopia.enchantments.impl.movespeed;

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

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Rüstungs MoveSpeed Enchantment Handler
 */
public class MoveSpeedEventHandler extends BukkitHandler {


    /**
     * Runs for each delayed move event and stops at the first failed check (ignored move, no item,
     * no meta, missing enchantment), so the potion effect and the counter update only happen when
     * all checks pass.
     */
    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {

        // The move test runs before anything is read from the player, so ignored moves cost
        // nothing and never change the counter.
        if (isIgnoredMove(event))
            return;

        // The Player is resolved from the API wrapper first because the inventory lookup takes a
        // Player, not a BukkitAPIPlayer.
        Player bukkitPlayer = getPlayer(player);
        PlayerInventory inv = getInventory(bukkitPlayer);
        // A null item means the slot is empty; returning here keeps the later item-meta calls from
        // receiving null.
        ItemStack armorPiece = getBootsFromInventory(inv);
        if (armorPiece == null)
            return;

        // The meta check comes before getItemMeta so that the enchantment test below is only run
        // on an item that reports meta.
        if (!hasItemMeta(armorPiece))
            return;

        // The enchantment constant is fetched on every call through its own cached call site, so
        // repeat calls after the first do not resolve it again.
        if (!hasEnchantment(getItemMeta(armorPiece), getMoveSpeedEnchantment()))
            return;

        // The effect lasts 20 ticks and its amplifier is the enchantment level, read through
        // separate cached call sites (cells 13 and 14). Because the effect is reapplied on each
        // qualifying move, it stays active while the player keeps moving.
        addPotionEffect(getEffectTarget(player),
                new PotionEffect(getSpeedEffectType(), 20,
                        getEnchantmentLevel(getItemMetaForLevel(armorPiece), getMoveSpeedEnchantmentForLevel())));

        // counts the moves per player; the boots' durability changes each time the count reaches 10
        int moveRecently = toInt((Integer) mapGetOrDefault(getPlayerMap(), player, boxInt(0)));
        // The stored count is always between 0 and 9, because 10 is reset to 0 before storing, so
        // after this increment it lies in 1 to 10.
        moveRecently++;
        // Example: the map holds 9, the increment makes it 10, the durability drops by one and 0
        // is stored. The next nine moves store 1 through 9 without touching the item.
        if (moveRecently == 10) {
            // The subtraction is done in int and then cast back to short, so a value of
            // Short.MIN_VALUE would wrap around to Short.MAX_VALUE rather than go lower.
            setDurability(armorPiece, (short) (getDurability(armorPiece) - 1));
            moveRecently = 0;
        }
        // The new count is written back on every qualifying move, including the reset to 0, so a
        // player's entry exists after their first qualifying move.
        mapPut(getPlayerMapForUpdate(), player, boxCount(moveRecently));
    }













































































    /**
     * Index table filled by initConstants; initStrings, initReferences and the decode helpers all
     * read their array sizes and positions from it, so it must be filled first.
     */
    private static int[] constants;
    /**
     * Decoded strings filled by initStrings; the entry at constants[1] also serves bootstrap as
     * the separator for splitting a reference.
     */
    private static String[] strings;
    /**
     * Field types that bootstrap looks up by the numeric index in a field reference, used when it
     * searches for a getter or setter.
     */
    private static Class[] classes;
    /**
     * Per-player move counts used by onPlayerDelayedMove; values stay in 0 to 9. It is a plain
     * HashMap read and written through the cached map call sites.
     */
    public static final HashMap<BukkitAPIPlayer, Integer> players;
    /**
     * Member references indexed by the call-site name that bootstrap parses as an integer; each
     * entry is split into owner class, member name, kind marker and descriptor or field-type
     * index.
     */
    private static String[] references;
    static {
        // The order is required: initStrings sizes and indexes its array with constants, and
        // initReferences copies from strings and indexes with constants.
        MoveSpeedEventHandler.initConstants();
        MoveSpeedEventHandler.initStrings();
        MoveSpeedEventHandler.initReferences();
        // The map is created after the tables, so it exists before any instance handles an event.
        players = new HashMap<>();
    }
    
    /**
     * Builds 21 ints used as array sizes and indexes in this class. Some are written as string
     * lengths, for example constants[3] is 1, constants[5] is 2 and constants[4] is 3.
     */
    private static void initConstants() {
        MoveSpeedEventHandler.constants = new int[21];
        MoveSpeedEventHandler.constants[0] = (0xFFFFFAA ^ 0xFFFFFBE);
        MoveSpeedEventHandler.constants[1] = 0;
        MoveSpeedEventHandler.constants[2] = (0xF ^ 0x5);
        MoveSpeedEventHandler.constants[3] = " ".length();
        MoveSpeedEventHandler.constants[4] = "   ".length();
        MoveSpeedEventHandler.constants[5] = "  ".length();
        MoveSpeedEventHandler.constants[6] = (0x74 ^ 0x70);
        MoveSpeedEventHandler.constants[7] = 5;
        MoveSpeedEventHandler.constants[8] = 18;
        MoveSpeedEventHandler.constants[9] = 17;
        MoveSpeedEventHandler.constants[10] = 14;
        MoveSpeedEventHandler.constants[11] = 7;
        MoveSpeedEventHandler.constants[12] = 8;
        MoveSpeedEventHandler.constants[13] = 6;
        MoveSpeedEventHandler.constants[14] = 15;
        MoveSpeedEventHandler.constants[15] = 9;
        MoveSpeedEventHandler.constants[16] = 11;
        MoveSpeedEventHandler.constants[17] = 12;
        MoveSpeedEventHandler.constants[18] = 13;
        MoveSpeedEventHandler.constants[19] = 16;
        MoveSpeedEventHandler.constants[20] = 19;
    }
    
    private static void initStrings() {
        // The strings array is sized by constants[20], and each slot is filled by one of the three
        // decode helpers. A helper that fails stores null in its slot.
        MoveSpeedEventHandler.strings = new String[MoveSpeedEventHandler.constants[20]];
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[1]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[3]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[5]] = decryptDes("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[4]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[6]] = decodeXor("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[7]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[13]] = decryptDes("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[11]] = decodeXor("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[12]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[15]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[2]] = decodeXor("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[16]] = decryptDes("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[17]] = decryptDes("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[18]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[10]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[14]] = decryptDes("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[19]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[9]] = decryptWithDigest("", "");
        MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[8]] = decodeXor("", "");
    }
    
    private static void initReferences() {
        // The references array is sized by constants[8], and each slot is copied from a strings
        // slot at a different index, so the two tables use different numbering.
        MoveSpeedEventHandler.references = new String[MoveSpeedEventHandler.constants[8]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[9]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[3]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[10]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[5]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[5]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[4]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[11]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[6]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[1]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[7]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[12]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[13]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[4]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[11]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[14]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[12]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[7]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[15]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[16]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[2]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[13]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[16]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[2]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[17]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[15]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[18]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[18]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[10]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[6]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[14]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[17]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[19]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[3]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[9]];
        MoveSpeedEventHandler.references[MoveSpeedEventHandler.constants[19]] = MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[8]];
        // The classes array has length constants[4] (3), and its three slots hold Enchantment,
        // PotionEffectType and HashMap at indexes 0, 1 and 2.
        MoveSpeedEventHandler.classes = new Class[MoveSpeedEventHandler.constants[4]];
        MoveSpeedEventHandler.classes[MoveSpeedEventHandler.constants[5]] = HashMap.class;
        MoveSpeedEventHandler.classes[MoveSpeedEventHandler.constants[3]] = PotionEffectType.class;
        MoveSpeedEventHandler.classes[MoveSpeedEventHandler.constants[1]] = Enchantment.class;
    }
    
    /**
     * Decodes Base64 text and decrypts it with DES, using a key derived from a digest of the key
     * string. It prints the stack trace and returns null on any exception, so callers receive null
     * rather than an exception.
     */
    private static String decryptDes(final String data, final String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to constants[12] bytes, which is 8, the
            // key length DES takes.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), MoveSpeedEventHandler.constants[12]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(MoveSpeedEventHandler.constants[5], keySpec);
            // Base64 is decoded before decryption, and the resulting bytes are read as UTF-8 on
            // both sides of the cipher.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // The failure is only printed, and the null result ends up in the strings table.
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Same flow as decryptDes, except that the full digest is used as the key, with algorithm
     * names taken from literals. It also returns null on failure.
     */
    private static String decryptWithDigest(final String data, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(MoveSpeedEventHandler.constants[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Decodes Base64 to a UTF-8 string, then XORs each character with the key character at the
     * same position, cycling through the key.
     */
    private static String decodeXor(String data, final String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = MoveSpeedEventHandler.constants[1];
        final char[] dataChars = data.toCharArray();
        final int length = dataChars.length;
        int index = MoveSpeedEventHandler.constants[1];
        while (index < length) {
            final char current = dataChars[index];
            // The key index wraps with the modulo. Example: for data "abc" and key "xy", the
            // characters are XORed with 'x', 'y' and 'x'.
            result.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(result);
    }
    
    // Resolves a call-site target from the encoded member reference selected by the call-site name
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name must be a decimal index into references; a name that is not one
            // throws here and is caught below, which makes the method return null.
            final String[] parts = MoveSpeedEventHandler.references[Integer.parseInt(name)].split(MoveSpeedEventHandler.strings[MoveSpeedEventHandler.constants[1]]);
            // parts[0] names the owner class, loaded through Class.forName, and parts[1] names the
            // member to look up on it.
            final Class<?> owner = Class.forName(parts[MoveSpeedEventHandler.constants[1]]);
            final String memberName = parts[MoveSpeedEventHandler.constants[3]];
            MethodHandle handle = null;
            // The kind is the length of the third part, not its content. Lengths up to 2 mean a
            // method, and longer ones mean a field.
            final int kind = parts[MoveSpeedEventHandler.constants[4]].length();
            // For methods, the fourth part is a JVM method descriptor that is resolved with this
            // class's loader.
            if (kind <= MoveSpeedEventHandler.constants[5]) {
                final MethodType descriptor = MethodType.fromMethodDescriptorString(parts[MoveSpeedEventHandler.constants[5]], MoveSpeedEventHandler.class.getClassLoader());
                // A kind of length 2 selects a virtual method; length 1 or 0 selects a static one.
                if (kind == MoveSpeedEventHandler.constants[5]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                }
                else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            }
            else {
                // For fields, the fourth part is a decimal index into classes giving the field's
                // type.
                final Class<?> fieldType = MoveSpeedEventHandler.classes[Integer.parseInt(parts[MoveSpeedEventHandler.constants[5]])];
                // A kind of length 3 selects an instance getter, the length in constants[6] a
                // static getter, the length in constants[7] an instance setter, and any other
                // length a static setter.
                if (kind == MoveSpeedEventHandler.constants[4]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                }
                else if (kind == MoveSpeedEventHandler.constants[6]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                }
                else if (kind == MoveSpeedEventHandler.constants[7]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                }
                else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good; the wrappers cache this site, so the
            // lookup runs at most once per successfully linked cell.
            return new ConstantCallSite(handle);
        }
        catch (Exception e) {
            // Any lookup failure is printed and turned into null; Linkage.bind then rejects the
            // null because it is not a CallSite.
            e.printStackTrace();
            return null;
        }
    }

    // Lazily linked call sites and handles, cached per cell together with any linkage failure
    private static final class Linkage
    {
        /**
         * Holds 24 slots, one per wrapper plus slot 1 for the bootstrap handle; each slot is
         * written at most once by keep.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked result for the cell: a CallSite for the wrappers, or a MethodHandle in slot
         * 1. It is null when linking failed.
         */
        final Object value;
        /**
         * Set instead of value when linking failed, so that get rethrows the same error on every
         * later call.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet only stores into an empty slot, so when threads race, the first result
         * stored wins and all of them return that stored entry, not their own.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows a cached failure or returns the linked value. A failed cell is never retried,
         * because the slot stays occupied.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type) and checks that it returned a
         * CallSite whose target type equals the expected type in array[2], so the caller's
         * invokeExact cannot fail on a type mismatch.
         */
        static Object bind(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // A null or non-CallSite result is turned into a ClassCastException, which is then
                // wrapped as a BootstrapMethodError below.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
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
         * Calls a bootstrap handle and returns its result passed through an identity handle for
         * the class in array[2]. That call casts the result, so a result of the wrong class fails
         * there.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // The handle must take at least two parameters with a Lookup first, like a
                // bootstrap method. Otherwise it is rejected before being invoked.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                return MethodHandles.identity((Class) array[2]).invoke(invokeWithArguments);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Turns a reflective lookup exception into the LinkageError a JVM link failure would
         * raise, so that bootstrapHandle can cache it in the same way.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError that is already the cause is returned as is, without being wrapped
            // again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The default is IncompatibleClassChangeError; the checks below override it by
            // exception type, so the more specific subclasses win.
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
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself, so the original stack trace is kept.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * Rethrows any Throwable without a checked declaration, because the cast to T is
         * unchecked. The RuntimeException return type lets callers write "throw pass(t)" so the
         * compiler sees that the method ends.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // 24 slots match the cell indexes 0 to 23 used by the wrappers and bootstrapHandle.
            cells = new AtomicReferenceArray<Linkage>(24);
        }
    }

    /**
     * Looks up this class's static bootstrap method once and caches the handle, or the lookup
     * failure, in slot 1; every wrapper calls this method before linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup runs outside any lock, so racing threads may each look up the handle,
                // but keep stores only the first result.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(MoveSpeedEventHandler.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup exceptions become LinkageErrors through failure, so get
                // rethrows them on this call and on later calls.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // Throws the cached LinkageError if the lookup failed; otherwise returns the handle.
        return (MethodHandle)linkage.get();
    }

    /**
     * Builds the bootstrap signature (Lookup, String, MethodType) returning CallSite, which the
     * static lookup in bootstrapHandle must match.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * Slot 0 wrapper: decides whether a move event should be skipped. Like every wrapper below, it
     * links its call site once, caches success or failure, and then calls the target with
     * invokeExact.
     */
    private static boolean isIgnoredMove(final PlayerMoveEvent playerMoveEvent) {
        Linkage value = Linkage.cells.get(0);
        if (value == null) {
            try {
                // The type passed here becomes array[2] in bind, so it has to match the
                // invokeExact call below exactly: PlayerMoveEvent in, boolean out.
                value = Linkage.keep(0, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", moveEventType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // Exceptions thrown by the target, checked ones included, pass to the caller unwrapped
            // through Linkage.pass.
            return (boolean)((CallSite)value.get()).getTarget().invokeExact(playerMoveEvent);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (PlayerMoveEvent)boolean; changing this type also requires changing the cast and argument
     * list in isIgnoredMove.
     */
    private static MethodType moveEventType() {
        final Class<?>[] array = new Class[1];
        array[0] = PlayerMoveEvent.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Slot 2 wrapper that maps a PlayerInventory to an ItemStack, which the handler treats as the
     * armour piece and checks for null.
     */
    private static ItemStack getBootsFromInventory(final PlayerInventory playerInventory) {
        Linkage value = Linkage.cells.get(2);
        if (value == null) {
            try {
                value = Linkage.keep(2, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", bootsType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)value.get()).getTarget().invokeExact(playerInventory);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType bootsType() {
        final Class<?>[] array = new Class[1];
        array[0] = PlayerInventory.class;
        return MethodType.methodType(ItemStack.class, array);
    }
    
    /**
     * Slot 3 wrapper from Player to PlayerInventory, typed by inventoryType.
     */
    private static PlayerInventory getInventory(final Player player) {
        Linkage value = Linkage.cells.get(3);
        if (value == null) {
            try {
                value = Linkage.keep(3, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (PlayerInventory)((CallSite)value.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType inventoryType() {
        final Class<?>[] array = new Class[1];
        array[0] = Player.class;
        return MethodType.methodType(PlayerInventory.class, array);
    }

    /**
     * Slot 4 wrapper from BukkitAPIPlayer to Player. getEffectTarget has the same type but links
     * independently in slot 10.
     */
    private static Player getPlayer(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage value = Linkage.cells.get(4);
        if (value == null) {
            try {
                value = Linkage.keep(4, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite)value.get()).getTarget().invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType playerType() {
        final Class<?>[] array = new Class[1];
        array[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(Player.class, array);
    }
    
    /**
     * Slot 5 wrapper that returns a boolean for an ItemStack; the handler requires it to be true
     * before reading the item meta.
     */
    private static boolean hasItemMeta(final ItemStack itemStack) {
        Linkage value = Linkage.cells.get(5);
        if (value == null) {
            try {
                value = Linkage.keep(5, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", hasItemMetaType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)value.get()).getTarget().invokeExact(itemStack);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType hasItemMetaType() {
        final Class<?>[] array = new Class[1];
        array[0] = ItemStack.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    
    /**
     * Slot 6 wrapper with type (ItemMeta, Enchantment)boolean; both arguments go straight to the
     * target.
     */
    private static boolean hasEnchantment(final ItemMeta itemMeta, final Enchantment enchantment) {
        Linkage value = Linkage.cells.get(6);
        if (value == null) {
            try {
                value = Linkage.keep(6, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", hasEnchantmentType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)value.get()).getTarget().invokeExact(itemMeta, enchantment);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType hasEnchantmentType() {
        final Class<?>[] array = new Class[2];
        array[0] = ItemMeta.class;
        array[1] = Enchantment.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    
    private static ItemMeta getItemMeta(final ItemStack itemStack) {
        Linkage value = Linkage.cells.get(7);
        if (value == null) {
            try {
                value = Linkage.keep(7, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", itemMetaType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (ItemMeta)((CallSite)value.get()).getTarget().invokeExact(itemStack);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType itemMetaType() {
        final Class<?>[] array = new Class[1];
        array[0] = ItemStack.class;
        return MethodType.methodType(ItemMeta.class, array);
    }
    
    /**
     * Slot 8 wrapper that takes no arguments and returns an Enchantment.
     * getMoveSpeedEnchantmentForLevel shares its type but uses slot 14.
     */
    private static Enchantment getMoveSpeedEnchantment() {
        Linkage value = Linkage.cells.get(8);
        if (value == null) {
            try {
                value = Linkage.keep(8, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Enchantment)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType enchantmentType() {
        return MethodType.methodType(Enchantment.class, new Class[0]);
    }
    
    /**
     * Slot 9 wrapper that applies a PotionEffect to a Player and returns the target's boolean; the
     * handler ignores that result.
     */
    private static boolean addPotionEffect(final Player player, final PotionEffect potionEffect) {
        Linkage value = Linkage.cells.get(9);
        if (value == null) {
            try {
                value = Linkage.keep(9, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", addPotionEffectType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)value.get()).getTarget().invokeExact(player, potionEffect);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType addPotionEffectType() {
        final Class<?>[] array = new Class[2];
        array[0] = Player.class;
        array[1] = PotionEffect.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }
    
    /**
     * Slot 10 wrapper, typed like getPlayer, that gives the Player to receive the potion effect.
     */
    private static Player getEffectTarget(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage value = Linkage.cells.get(10);
        if (value == null) {
            try {
                value = Linkage.keep(10, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (Player)((CallSite)value.get()).getTarget().invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 11 wrapper that takes no arguments and returns the PotionEffectType used to build the
     * effect.
     */
    private static PotionEffectType getSpeedEffectType() {
        Linkage value = Linkage.cells.get(11);
        if (value == null) {
            try {
                value = Linkage.keep(11, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", speedEffectTypeType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (PotionEffectType)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType speedEffectTypeType() {
        return MethodType.methodType(PotionEffectType.class, new Class[0]);
    }
    
    /**
     * Slot 12 wrapper that returns an int level for an (ItemMeta, Enchantment) pair; this level
     * becomes the potion amplifier.
     */
    private static int getEnchantmentLevel(final ItemMeta itemMeta, final Enchantment enchantment) {
        Linkage value = Linkage.cells.get(12);
        if (value == null) {
            try {
                value = Linkage.keep(12, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentLevelType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)value.get()).getTarget().invokeExact(itemMeta, enchantment);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType enchantmentLevelType() {
        final Class<?>[] array = new Class[2];
        array[0] = ItemMeta.class;
        array[1] = Enchantment.class;
        return MethodType.methodType(Integer.TYPE, array);
    }
    
    /**
     * Slot 13 wrapper with the same type as getItemMeta, linked separately, which provides the
     * meta whose level is read.
     */
    private static ItemMeta getItemMetaForLevel(final ItemStack itemStack) {
        Linkage value = Linkage.cells.get(13);
        if (value == null) {
            try {
                value = Linkage.keep(13, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", itemMetaType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (ItemMeta)((CallSite)value.get()).getTarget().invokeExact(itemStack);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 14 wrapper that returns the Enchantment whose level is read for the amplifier.
     */
    private static Enchantment getMoveSpeedEnchantmentForLevel() {
        Linkage value = Linkage.cells.get(14);
        if (value == null) {
            try {
                value = Linkage.keep(14, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (Enchantment)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 15 wrapper that unboxes an Integer to an int. A null from the map lookup would reach
     * the target unchanged.
     */
    private static int toInt(final Integer n) {
        Linkage value = Linkage.cells.get(15);
        if (value == null) {
            try {
                value = Linkage.keep(15, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", integerToIntType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)value.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType integerToIntType() {
        final Class<?>[] array = new Class[1];
        array[0] = Integer.class;
        return MethodType.methodType(Integer.TYPE, array);
    }
    
    /**
     * Slot 16 wrapper that reads a map with (map, key, default); the handler passes a boxed 0 as
     * the default, so a new player starts counting from 0.
     */
    private static Object mapGetOrDefault(final HashMap hashMap, final Object o, final Object o2) {
        Linkage value = Linkage.cells.get(16);
        if (value == null) {
            try {
                value = Linkage.keep(16, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", mapAccessType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)value.get()).getTarget().invokeExact(hashMap, o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (HashMap, Object, Object)Object, shared by the read in slot 16 and the write in slot 21.
     */
    private static MethodType mapAccessType() {
        final Class<?>[] array = new Class[3];
        array[0] = HashMap.class;
        array[1] = Object.class;
        array[2] = Object.class;
        return MethodType.methodType(Object.class, array);
    }
    
    /**
     * Slot 17 wrapper that takes no arguments and returns the HashMap the count is read from.
     */
    private static HashMap getPlayerMap() {
        Linkage value = Linkage.cells.get(17);
        if (value == null) {
            try {
                value = Linkage.keep(17, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", playerMapType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType playerMapType() {
        return MethodType.methodType(HashMap.class, new Class[0]);
    }
    
    /**
     * Slot 18 wrapper that boxes an int to an Integer, used for the default count.
     */
    private static Integer boxInt(final int n) {
        Linkage value = Linkage.cells.get(18);
        if (value == null) {
            try {
                value = Linkage.keep(18, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (Integer)((CallSite)value.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType intToIntegerType() {
        final Class<?>[] array = new Class[1];
        array[0] = Integer.TYPE;
        return MethodType.methodType(Integer.class, array);
    }
    
    /**
     * Slot 19 wrapper that writes a short to an ItemStack; the target's return type is void.
     */
    private static void setDurability(final ItemStack itemStack, final short n) {
        Linkage value = Linkage.cells.get(19);
        if (value == null) {
            try {
                value = Linkage.keep(19, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", setDurabilityType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(19, null, linkageError);
            }
        }
        // invokeExact is called as a statement with a void type, which matches setDurabilityType's
        // void return.
        try {
            ((CallSite)value.get()).getTarget().invokeExact(itemStack, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (ItemStack, short)void; the handler's (short) cast produces the exact argument type
     * invokeExact needs.
     */
    private static MethodType setDurabilityType() {
        final Class<?>[] array = new Class[2];
        array[0] = ItemStack.class;
        array[1] = Short.TYPE;
        return MethodType.methodType(Void.TYPE, array);
    }
    
    /**
     * Slot 20 wrapper that reads a short from an ItemStack; the handler reads it just before
     * writing back the value minus one.
     */
    private static short getDurability(final ItemStack itemStack) {
        Linkage value = Linkage.cells.get(20);
        if (value == null) {
            try {
                value = Linkage.keep(20, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", getDurabilityType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            // The (short) cast sets the return type of invokeExact, so it must stay in line with
            // getDurabilityType.
            return (short)((CallSite)value.get()).getTarget().invokeExact(itemStack);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType getDurabilityType() {
        final Class<?>[] array = new Class[1];
        array[0] = ItemStack.class;
        return MethodType.methodType(Short.TYPE, array);
    }
    
    /**
     * Slot 21 wrapper that stores the updated count, using the same map type as the read. The
     * target's result is discarded by the handler.
     */
    private static Object mapPut(final HashMap hashMap, final Object o, final Object o2) {
        Linkage value = Linkage.cells.get(21);
        if (value == null) {
            try {
                value = Linkage.keep(21, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", mapAccessType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)value.get()).getTarget().invokeExact(hashMap, o, o2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 22 wrapper with the same type as getPlayerMap, linked separately, which returns the map
     * the count is written to.
     */
    private static HashMap getPlayerMapForUpdate() {
        Linkage value = Linkage.cells.get(22);
        if (value == null) {
            try {
                value = Linkage.keep(22, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", playerMapType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (HashMap)((CallSite)value.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 23 wrapper that boxes the new count before it is stored; it has the same type as boxInt
     * but uses its own cell.
     */
    private static Integer boxCount(final int n) {
        Linkage value = Linkage.cells.get(23);
        if (value == null) {
            try {
                value = Linkage.keep(23, Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerType()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (Integer)((CallSite)value.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
