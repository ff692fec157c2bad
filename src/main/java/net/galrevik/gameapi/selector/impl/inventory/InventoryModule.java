/*
 * Builds an item for a selector module and hands it to the selector's InventoryHandler, and later
 * hands over a replacement item to take it away. spawn(String) assembles an ItemStack through
 * ItemBuilder, may add one lore line, and passes the item, an int read from the module and a click
 * Consumer to the handler. destroy passes an ItemStack made from a Material, with an empty
 * Consumer. Most calls go through private static linkedCall methods, each of which links a
 * CallSite once, caches it in Linkage.cells and reuses it. The static initializer has to fill ints
 * first, then strings, then linkTargets and classes, because each table is read while the next one
 * is built.
 */
package net.galrevik.gameapi.selector.impl.inventory;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Module type whose item is shown through an InventorySelector; spawn(String) and destroy cast the
 * selector to that type, so any other AbstractSelector fails with a ClassCastException.
 */
public class InventoryModule extends AbstractModule {

    /**
     * Shared lookup tables: ints holds the indexes used throughout, strings holds the decoded
     * constants, linkTargets holds the link descriptors read by bootstrap, and classes holds the
     * field types. The initializer order matters, because initStrings indexes ints and
     * initLinkTargets reads both tables; running them in any other order hits a null array.
     */
    private static String[] strings; private static int[] ints; private static Class[] classes; private static String[] linkTargets; static { initInts();initStrings();initLinkTargets(); }
    /**
     * Base64-decodes the text as UTF-8 and then XORs each char with the key char at keyIndex
     * modulo the key length. keyIndex goes up by one per char, so with a 3-char key the fourth
     * char reuses the key char that the first one used. The result has exactly as many chars as
     * the decoded text.
     */
    private static String decodeXor(String text, String key) { text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8); StringBuilder builder = new StringBuilder(); char[] keyChars = key.toCharArray(); int keyIndex = ints[0]; char[] chars = text.toCharArray(); int length = chars.length; for (int index = ints[0]; index < length; index++ ) { char c = chars[index]; builder.append((char)(c ^ keyChars[keyIndex % keyChars.length])); keyIndex++ ; }return String.valueOf(builder); }

    /**
     * Constructor for a module placed at a Location; it passes a constant from strings as the last
     * super argument, where the slot-based constructor below takes a caller-given languageKey.
     */
    public InventoryModule(AbstractSelector selector, BukkitAPIPlayer apiPlayer, String title, String subTitle, ItemStack itemStack, Location location) {
        super(selector, apiPlayer, title, subTitle, itemStack, location, strings[ints[1]]);
    }

    @Override
    public void update(Object object) {
    }

    /**
     * Composes the item: the base ItemStack, then a player and a String applied in turn, each step
     * through a linked call that returns the ItemBuilder.
     */
    @Override
    public void spawn(String languageKey) {
        // The chain runs inside out: linkedCall2 takes the module's ItemStack to seed the builder,
        // linkedCall1 applies the BukkitAPIPlayer, and linkedCall0 applies a String from the
        // module.
        ItemBuilder itemBuilder = linkedCall0(linkedCall1(new ItemBuilder(linkedCall2(this)), linkedCall3(this)), linkedCall4(this));
        // Lore is added only when all three String checks on module values return false; if any of
        // them returns true, the item keeps whatever lore the builder already has.
        if (!linkedCall5(linkedCall6(this)) && !linkedCall7(linkedCall8(linkedCall9(this), strings[ints[3]], strings[ints[4]])) && !linkedCall10(linkedCall11(this), strings[ints[5]])) {
            // ints[1] is the length of a one-space string, so the lore array holds exactly one
            // line.
            String[] lore = new String[ints[1]];
            // Appends a constant prefix to a new StringBuilder, then appends the result of a
            // three-String call on a module value with two constants, and turns the builder into
            // the single lore line.
            lore[ints[0]] = linkedCall12(linkedCall13(linkedCall14(new StringBuilder(), strings[ints[6]]), linkedCall15(linkedCall16(this), strings[ints[7]], strings[ints[8]])));
            // The returned builder is dropped because the same ItemBuilder instance is used again
            // below.
            linkedCall17(itemBuilder, lore);
        }


        // Resolves the module's selector, casts it to InventorySelector, gets its
        // InventoryHandler, and passes in the built ItemStack, an int from the module and a
        // Consumer for events on that item.
        linkedCall18(linkedCall19(
                (InventorySelector) linkedCall20(
                        this)),
                linkedCall21(itemBuilder), linkedCall22(this), event -> {
                    // The Runnable from the module may be null, so the callback does nothing in
                    // that case; when it is non-null, a second read of it is passed to
                    // linkedCall24.
                    if (linkedCall23(this) != null) {
                        linkedCall24(linkedCall25(this));
                    }
                });

    }

    /**
     *     Decode tables
     */
    private static void initInts() {
        // Each entry is a constant expression; ints[1], ints[2] and ints[3] are the lengths of
        // one, two and three spaces. The array is filled before any other table, because every
        // other table is sized and indexed through it.
        ints = new int[32]; ints[0] = (0xfa ^ 0xad ^ " ".length()) & (126 + 90 - 94 + 29 ^ 22 + 73 - 35 + 133 ^ -" ".length()); ints[1] = " ".length(); ints[2] = "  ".length(); ints[3] = "   ".length(); ints[4] = 0xb6 ^ 0xb2; ints[5] = 0x2c ^ 0x29; ints[6] = 136 + 140 - 199 + 104 ^ 86 + 152 - 173 + 114; ints[7] = 0xc6 ^ 0xc1; ints[8] = 0x53 ^ 0x5b; ints[9] = (0x4b ^ 0x40) & ~(0xbd ^ 0xb6) ^ (0x83 ^ 0x8a); ints[10] = 0x4e ^ 0x79 ^ (0x64 ^ 0x46); ints[11] = 0xb8 ^ 0xbd ^ (0x13 ^ 7); ints[12] = 0x44 ^ 0x28 ^ (0xda ^ 0xbc); ints[13] = 0x17 ^ 0x1c; ints[14] = 0x3b ^ 0x7f ^ (0x69 ^ 0x21); ints[15] = 0xad ^ 0xa0; ints[16] = 0x3d ^ 0x6a ^ (0xf8 ^ 0xa1); ints[17] = 0x8f ^ 0x80; ints[18] = 0x42 ^ 6 ^ (0x36 ^ 0x62); ints[19] = 0x59 ^ 0x5c ^ (0x3f ^ 0x28); ints[20] = 0x81 ^ 0x92; ints[21] = 80 + 59 - 85 + 97 ^ 2 + 54 - -54 + 21; ints[22] = 0xc9 ^ 0x96 ^ (0x1a ^ 0x53); ints[23] = 0x3b ^ 0x2c; ints[24] = 0xed ^ 0x98 ^ (0x5f ^ 0x32); ints[25] = 0x25 ^ 0x3c; ints[26] = 0x35 ^ 0x39 ^ (0x87 ^ 0x91); ints[27] = 0xbb ^ 0xa0; ints[28] = 80 + 41 - 18 + 42 ^ 100 + 90 - 117 + 68;
        ints[29] = 0xbf ^ 0xa2; ints[30] = 0x49 ^ 0x57; ints[31] = 0x2d ^ 0x32;
    }
    /**
     * Fills linkTargets in a permuted order, with each slot taking one decoded string. Because
     * bootstrap parses the name it receives as an index into this array, moving an entry changes
     * which member a call site links to.
     */
    private static void initLinkTargets() {
        linkTargets = new String[ints[10]];
        linkTargets[ints[11]] = strings[ints[12]];
        linkTargets[ints[5]] = strings[ints[13]];
        linkTargets[ints[13]] = strings[ints[14]];
        linkTargets[ints[9]] = strings[ints[15]];
        linkTargets[ints[8]] = strings[ints[16]];
        linkTargets[ints[1]] = strings[ints[17]];
        linkTargets[ints[4]] = strings[ints[18]];
        linkTargets[ints[16]] = strings[ints[11]];
        linkTargets[ints[3]] = strings[ints[19]];
        linkTargets[ints[14]] = strings[ints[20]];
        linkTargets[ints[19]] = strings[ints[21]];
        linkTargets[ints[21]] = strings[ints[10]];
        linkTargets[ints[12]] = strings[ints[22]];
        linkTargets[ints[0]] = strings[ints[23]];
        linkTargets[ints[6]] = strings[ints[24]];
        linkTargets[ints[17]] = strings[ints[25]];
        linkTargets[ints[7]] = strings[ints[26]];
        linkTargets[ints[20]] = strings[ints[27]];
        linkTargets[ints[15]] = strings[ints[28]];
        linkTargets[ints[2]] = strings[ints[29]];
        linkTargets[ints[18]] = strings[ints[30]];
        // A one-entry table of field types; the field-access branch of bootstrap picks its type
        // from here by the index in the descriptor's third part.
        classes = new Class[ints[1]]; classes[ints[0]] = Material.class;
    }

    /**
     * Decodes Base64 text with DES in decrypt mode, using a digest of the key cut down to ints[8]
     * bytes as the key material.
     */
    private static String decodeDesTruncated(String text, String key) {
        try {
            // Arrays.copyOf truncates the digest, or pads it with zeros, to exactly ints[8] bytes
            // before it is wrapped as a DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], keySpec);
            // The decrypted bytes are read back as UTF-8 text.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure, whether an unknown algorithm, bad padding or bad Base64, is printed and
            // turned into a null result, so the matching strings entry stays null and only fails
            // later where it is used.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The no-argument form hands this module and a constant string to a linked (InventoryModule,
     * String) void call.
     */
    @Override
    public void spawn() {
        linkedCall26(this, strings[ints[2]]);
    }

    /**
     * Constructor for a slot-based module that takes its languageKey from the caller.
     */
    public InventoryModule(AbstractSelector selector, BukkitAPIPlayer apiPlayer, String title, String subTitle, ItemStack itemStack, int slot, String languageKey) {
        super(selector, apiPlayer, title, subTitle, itemStack, slot, languageKey);
    }

    /**
     * Same decoding steps as decodeDesTruncated, except that the full digest of the key is used as
     * key material without truncation.
     */
    private static String decodeCipher(String text, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Runs the cipher in decrypt mode, as in decodeDesTruncated.
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // On failure the entry becomes null, just as in the other decoders.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Slot-based constructor that supplies a constant from strings in place of a languageKey.
     */
    public InventoryModule(AbstractSelector selector, BukkitAPIPlayer apiPlayer, String title, String subTitle, ItemStack itemStack, int slot) {
        super(selector, apiPlayer, title, subTitle, itemStack, slot, strings[ints[0]]);
    }

    /**
     * The display flag is not read; the item is always replaced in the same way.
     */
    @Override
    public void destroy(boolean display) {
        // Passes the selector's InventoryHandler a new ItemStack built from a Material returned by
        // a static linked call, the module's int and a Consumer that ignores its event.
        linkedCall27(linkedCall28((InventorySelector) linkedCall29(this)), new ItemStack(linkedCall30()), linkedCall31(this), event -> {

        });
    }

    /**
     * The array is sized by ints[31], and each slot is filled by one of the three decoders. A
     * decoder that fails leaves its slot null, and that null shows up later wherever the slot is
     * read, for example as a lore line, a separator or a link target.
     */
    private static void initStrings() {
        strings = new String[ints[31]]; strings[ints[0]] = decodeXor("", ""); strings[ints[1]] = decodeXor("", ""); strings[ints[2]] = decodeCipher("", ""); strings[ints[3]] = decodeDesTruncated("", ""); strings[ints[4]] = decodeXor("", ""); strings[ints[5]] = decodeCipher("", ""); strings[ints[6]] = decodeCipher("", ""); strings[ints[7]] = decodeCipher("", ""); strings[ints[8]] = decodeCipher("", "");
        strings[ints[9]] = decodeCipher("", ""); strings[ints[12]] = decodeXor("", "");
        strings[ints[13]] = decodeXor("", "");
        strings[ints[14]] = decodeXor("", "");
        strings[ints[15]] = decodeXor("", "");
        strings[ints[16]] = decodeDesTruncated("", "");
        strings[ints[17]] = decodeCipher("", "");
        strings[ints[18]] = decodeCipher("", "");
        strings[ints[11]] = decodeCipher("", "");
        strings[ints[19]] = decodeCipher("", "");
        strings[ints[20]] = decodeXor("", "");
        strings[ints[21]] = decodeCipher("", ""); strings[ints[10]] = decodeXor("", ""); strings[ints[22]] = decodeDesTruncated("", "");
        strings[ints[23]] = decodeCipher("", "");
        strings[ints[24]] = decodeXor("", "");
        strings[ints[25]] = decodeCipher("", "");
        strings[ints[26]] = decodeCipher("", ""); strings[ints[27]] = decodeCipher("", "");
        strings[ints[28]] = decodeCipher("", "");
        strings[ints[29]] = decodeDesTruncated("", "");
        strings[ints[30]] = decodeCipher("", "");
    }


    /**
     *  dispatcher
     */

    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Splits the linkTargets entry chosen by the index argument with a separator from strings.
        // Part 0 is the owner class name, part 1 is the member name, part 2 is a method descriptor
        // or a classes index, and part 3 is a marker whose length picks the kind of handle.
        try{
            // Integer.parseInt throws NumberFormatException on text that is not a number, and an
            // index outside linkTargets throws as well; both end up in the catch block below.
            String[] split = linkTargets[Integer.parseInt(index)].split(strings[ints[9]]);
            Class<?> owner = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // The kind is read from the length of part 3, not from its content, so only the count
            // of chars matters.
            int kind = split[ints[3]].length();
            // A kind up to 2 means a method: part 2 is parsed as a JVM method descriptor using
            // this class's loader.
            if (kind <= ints[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[ints[2]], InventoryModule.class.getClassLoader());
                // Kind 2 gives a virtual-method handle, whose receiver becomes the first
                // parameter; a smaller kind gives a static-method handle.
                if (kind == ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }else {
                // Any larger kind means a field, whose type is taken from classes at the index
                // written in part 2.
                Class fieldType = classes[Integer.parseInt(split[ints[2]])];
                // Kind 3 is an instance getter, kind ints[4] a static getter, kind ints[5] an
                // instance setter, and every other larger kind a static setter.
                if(kind == ints[3]){
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }else {
                     methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so each linked call stays bound to the
            // member resolved here.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Any failure is printed and gives a null CallSite; Linkage.site then rejects that
            // null as not being a CallSite.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Class linkage
     */

    private static final class Linkage {
        /**
         * One cell per linked call: cell 1 holds the bootstrap handle, and cells 0 and 2 to 32
         * hold the call sites of linkedCall0 to linkedCall31. A new linked method needs a cell
         * index of its own and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(33);
        /**
         * Holds either the linked result or the error raised while linking; the other one is null.
         */
        final Object value;
        final LinkageError error;
        /**
         * Immutable once built, so a cell read needs no lock.
         */
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * compareAndSet lets only the first thread store a cell. Later threads get that first
         * stored value back from cells.get, so every caller uses the same Linkage even when two
         * threads link at once.
         */
        static Linkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new Linkage(value, error)); return cells.get(cell); }
        /**
         * Throws the stored error on every use after a failed link, so a failure is cached and
         * repeated instead of being retried.
         */
        Object get() { if (error != null) throw error;return value; }
        /**
         * Calls the bootstrap with the lookup, name and MethodType. It requires a CallSite whose
         * target type equals that MethodType (arguments[2]), because the caller's invokeExact
         * would fail otherwise. Errors pass through unchanged, and any other Throwable is wrapped
         * in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) { try {Object made = bootstrap.invokeWithArguments(arguments); if(!(made instanceof CallSite)) throw new ClassCastException(); if (!((CallSite)made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException(); return made;} catch (Error error){throw error;} catch (Throwable thrown) {throw new BootstrapMethodError(thrown);}}
        /**
         * Requires a bootstrap with at least two parameters, the first of type Lookup. It invokes
         * the bootstrap and passes the result through an identity handle of the class given in
         * arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) { try{if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));}catch (Error error){throw error;} catch (Throwable thrown){throw new BootstrapMethodError(thrown);} }
        /**
         * Maps reflective exceptions onto the matching linkage errors: IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as it
         * is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) { if (thrown.getCause() instanceof LinkageError)return (LinkageError)thrown.getCause(); LinkageError error = new IncompatibleClassChangeError(thrown.getMessage()); if (thrown instanceof IllegalAccessException)error = new IllegalAccessError(thrown.getMessage());if (thrown instanceof NoSuchMethodException)error = new NoSuchMethodError(thrown.getMessage());if (thrown instanceof NoSuchFieldException)error = new NoSuchFieldError(thrown.getMessage());error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());return error; }
        /**
         * The unchecked generic cast lets a checked Throwable be rethrown without being declared.
         * The RuntimeException return type is never produced; it only allows callers to write
         * "throw Linkage.pass(...)" so the compiler sees the method as ending there.
         */
        static <X extends Throwable> RuntimeException pass(Throwable thrown) throws X { throw (X) thrown; }
    }

    /**
     * INDY IMPL
     */
    private static ItemBuilder linkedCall0(ItemBuilder p0, String p1) {Linkage linked = Linkage.cells.get(0); if (linked == null) {try {linked = Linkage.keep(0, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType1()), null);} catch (LinkageError error) {linked = Linkage.keep(0, null, error);}} try {return (ItemBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    /**
     * Resolves, in cell 1, a static method of this class whose type is linkedType0, the same shape
     * as bootstrap. A reflective failure is stored as the LinkageError built by failure, so every
     * later call throws that error again.
     */
    private static MethodHandle linkedHandle() {Linkage linked = Linkage.cells.get(1); if (linked == null) {try {linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InventoryModule.class, "", linkedType0()), null);} catch (ReflectiveOperationException error) {linked = Linkage.keep(1, null, Linkage.failure(error));} catch (LinkageError error) {linked = Linkage.keep(1, null, error);}} return (MethodHandle) linked.get();}
    /**
     * The (Lookup, String, MethodType) to CallSite type that every bootstrap handle must have.
     */
    private static MethodType linkedType0() {Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}; return MethodType.methodType(CallSite.class, parameters);}
    /**
     * (ItemBuilder, String) to ItemBuilder; the cast in linkedCall0 must match this return type
     * exactly for invokeExact to succeed.
     */
    private static MethodType linkedType1() {Class<?>[] parameters = new Class[]{ItemBuilder.class, String.class}; return MethodType.methodType(ItemBuilder.class, parameters);}
    /**
     * Same linking pattern as every linkedCall: read the cell, link and keep the site on first
     * use, then invokeExact with the exact static types. Any Throwable from the target is rethrown
     * as it is through Linkage.pass.
     */
    private static ItemBuilder linkedCall1(ItemBuilder p0, IAPIPlayer p1) {Linkage linked = Linkage.cells.get(2); if (linked == null) {try {linked = Linkage.keep(2, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType2()), null);} catch (LinkageError error) {linked = Linkage.keep(2, null, error);}} try {return (ItemBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType2() {Class<?>[] parameters = new Class[]{ItemBuilder.class, IAPIPlayer.class}; return MethodType.methodType(ItemBuilder.class, parameters);}
    /**
     * Returns the ItemStack that seeds the ItemBuilder in spawn(String).
     */
    private static ItemStack linkedCall2(InventoryModule p0) {Linkage linked = Linkage.cells.get(3); if (linked == null) {try {linked = Linkage.keep(3, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType3()), null);} catch (LinkageError error) {linked = Linkage.keep(3, null, error);}} try {return (ItemStack) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType3() {Class<?>[] parameters = new Class[]{InventoryModule.class}; return MethodType.methodType(ItemStack.class, parameters);}
    private static BukkitAPIPlayer linkedCall3(InventoryModule p0) {Linkage linked = Linkage.cells.get(4); if (linked == null) {try {linked = Linkage.keep(4, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType4()), null);} catch (LinkageError error) {linked = Linkage.keep(4, null, error);}} try {return (BukkitAPIPlayer) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType4() {Class<?>[] parameters = new Class[]{InventoryModule.class}; return MethodType.methodType(BukkitAPIPlayer.class, parameters);}
    private static String linkedCall4(InventoryModule p0) {Linkage linked = Linkage.cells.get(5); if (linked == null) {try {linked = Linkage.keep(5, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null);} catch (LinkageError error) {linked = Linkage.keep(5, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType5() {Class<?>[] parameters = new Class[]{InventoryModule.class}; return MethodType.methodType(String.class, parameters);}
    /**
     * A linked String to boolean test, used for the first lore condition.
     */
    private static boolean linkedCall5(String p0) {Linkage linked = Linkage.cells.get(6); if (linked == null) {try {linked = Linkage.keep(6, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType6()), null);} catch (LinkageError error) {linked = Linkage.keep(6, null, error);}} try {return (boolean) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType6() {Class<?>[] parameters = new Class[]{String.class}; return MethodType.methodType(boolean.class, parameters);}
    private static String linkedCall6(InventoryModule p0) {Linkage linked = Linkage.cells.get(7); if (linked == null) {try {linked = Linkage.keep(7, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null);} catch (LinkageError error) {linked = Linkage.keep(7, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static boolean linkedCall7(String p0) {Linkage linked = Linkage.cells.get(8); if (linked == null) {try {linked = Linkage.keep(8, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType6()), null);} catch (LinkageError error) {linked = Linkage.keep(8, null, error);}} try {return (boolean) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    /**
     * A three-String call that returns a String; linkedCall15 uses the same type for the text of
     * the lore line.
     */
    private static String linkedCall8(String p0, String p1, String p2) {Linkage linked = Linkage.cells.get(9); if (linked == null) {try {linked = Linkage.keep(9, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType7()), null);} catch (LinkageError error) {linked = Linkage.keep(9, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType7() {Class<?>[] parameters = new Class[]{String.class, String.class, String.class}; return MethodType.methodType(String.class, parameters);}
    private static String linkedCall9(InventoryModule p0) {Linkage linked = Linkage.cells.get(10); if (linked == null) {try {linked = Linkage.keep(10, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null);} catch (LinkageError error) {linked = Linkage.keep(10, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    /**
     * A (String, String) to boolean test, used for the third lore condition.
     */
    private static boolean linkedCall10(String p0, String p1) {Linkage linked = Linkage.cells.get(11); if (linked == null) {try {linked = Linkage.keep(11, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType8()), null);} catch (LinkageError error) {linked = Linkage.keep(11, null, error);}} try {return (boolean) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType8() {Class<?>[] parameters = new Class[]{String.class, String.class}; return MethodType.methodType(boolean.class, parameters);}
    private static String linkedCall11(InventoryModule p0) {Linkage linked = Linkage.cells.get(12); if (linked == null) {try {linked = Linkage.keep(12, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null);} catch (LinkageError error) {linked = Linkage.keep(12, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    /**
     * Turns the builder into the final lore String.
     */
    private static String linkedCall12(StringBuilder p0) {Linkage linked = Linkage.cells.get(13); if (linked == null) {try {linked = Linkage.keep(13, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType9()), null);} catch (LinkageError error) {linked = Linkage.keep(13, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType9() {Class<?>[] parameters = new Class[]{StringBuilder.class}; return MethodType.methodType(String.class, parameters);}
    /**
     * Both StringBuilder appends share linkedType10 but keep separate cells, so each one is linked
     * on its own.
     */
    private static StringBuilder linkedCall13(StringBuilder p0, String p1) {Linkage linked = Linkage.cells.get(14); if (linked == null) {try {linked = Linkage.keep(14, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null);} catch (LinkageError error) {linked = Linkage.keep(14, null, error);}} try {return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType10() {Class<?>[] parameters = new Class[]{StringBuilder.class, String.class}; return MethodType.methodType(StringBuilder.class, parameters);}
    private static StringBuilder linkedCall14(StringBuilder p0, String p1) {Linkage linked = Linkage.cells.get(15); if (linked == null) {try {linked = Linkage.keep(15, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType10()), null);} catch (LinkageError error) {linked = Linkage.keep(15, null, error);}} try {return (StringBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static String linkedCall15(String p0, String p1, String p2) {Linkage linked = Linkage.cells.get(16); if (linked == null) {try {linked = Linkage.keep(16, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType7()), null);} catch (LinkageError error) {linked = Linkage.keep(16, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static String linkedCall16(InventoryModule p0) {Linkage linked = Linkage.cells.get(17); if (linked == null) {try {linked = Linkage.keep(17, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType5()), null);} catch (LinkageError error) {linked = Linkage.keep(17, null, error);}} try {return (String) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    /**
     * Sets the lore array on the builder and returns the builder.
     */
    private static ItemBuilder linkedCall17(ItemBuilder p0, String[] p1) {Linkage linked = Linkage.cells.get(18); if (linked == null) {try {linked = Linkage.keep(18, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType11()), null);} catch (LinkageError error) {linked = Linkage.keep(18, null, error);}} try {return (ItemBuilder) ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType11() {Class<?>[] parameters = new Class[]{ItemBuilder.class, String[].class}; return MethodType.methodType(ItemBuilder.class, parameters);}
    /**
     * The four-argument handler call used by spawn(String); destroy uses the same type through
     * cell 28.
     */
    private static void linkedCall18(InventoryHandler p0, ItemStack p1, int p2, Consumer p3) {Linkage linked = Linkage.cells.get(19); if (linked == null) {try {linked = Linkage.keep(19, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType12()), null);} catch (LinkageError error) {linked = Linkage.keep(19, null, error);}} try {((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2, p3);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType12() {Class<?>[] parameters = new Class[]{InventoryHandler.class, ItemStack.class, int.class, Consumer.class}; return MethodType.methodType(void.class, parameters);}
    /**
     * Gets the InventoryHandler of an InventorySelector; the cast is done by the caller before
     * this point.
     */
    private static InventoryHandler linkedCall19(InventorySelector p0) {Linkage linked = Linkage.cells.get(20); if (linked == null) {try {linked = Linkage.keep(20, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType13()), null);} catch (LinkageError error) {linked = Linkage.keep(20, null, error);}} try {return (InventoryHandler) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType13() {Class<?>[] parameters = new Class[]{InventorySelector.class}; return MethodType.methodType(InventoryHandler.class, parameters);}
    /**
     * Returns the module's selector as an AbstractSelector, which spawn(String) then narrows.
     */
    private static AbstractSelector linkedCall20(InventoryModule p0) {Linkage linked = Linkage.cells.get(21); if (linked == null) {try {linked = Linkage.keep(21, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType14()), null);} catch (LinkageError error) {linked = Linkage.keep(21, null, error);}} try {return (AbstractSelector) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType14() {Class<?>[] parameters = new Class[]{InventoryModule.class}; return MethodType.methodType(AbstractSelector.class, parameters);}
    /**
     * Produces the final ItemStack from the builder.
     */
    private static ItemStack linkedCall21(ItemBuilder p0) {Linkage linked = Linkage.cells.get(22); if (linked == null) {try {linked = Linkage.keep(22, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType15()), null);} catch (LinkageError error) {linked = Linkage.keep(22, null, error);}} try {return (ItemStack) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType15() {Class<?>[] parameters = new Class[]{ItemBuilder.class}; return MethodType.methodType(ItemStack.class, parameters);}
    /**
     * Gives the int passed to the handler next to the item.
     */
    private static int linkedCall22(InventoryModule p0) {Linkage linked = Linkage.cells.get(23); if (linked == null) {try {linked = Linkage.keep(23, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType16()), null);} catch (LinkageError error) {linked = Linkage.keep(23, null, error);}} try {return (int) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType16() {Class<?>[] parameters = new Class[]{InventoryModule.class}; return MethodType.methodType(int.class, parameters);}
    /**
     * Reads the Runnable that the click callback in spawn(String) checks for null.
     */
    private static Runnable linkedCall23(InventoryModule p0) {Linkage linked = Linkage.cells.get(24); if (linked == null) {try {linked = Linkage.keep(24, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType17()), null);} catch (LinkageError error) {linked = Linkage.keep(24, null, error);}} try {return (Runnable) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType17() {Class<?>[] parameters = new Class[]{InventoryModule.class}; return MethodType.methodType(Runnable.class, parameters);}
    /**
     * Takes the Runnable read a second time by linkedCall25 and returns nothing.
     */
    private static void linkedCall24(Runnable p0) {Linkage linked = Linkage.cells.get(25); if (linked == null) {try {linked = Linkage.keep(25, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType18()), null);} catch (LinkageError error) {linked = Linkage.keep(25, null, error);}} try {((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType18() {Class<?>[] parameters = new Class[]{Runnable.class}; return MethodType.methodType(void.class, parameters);}
    private static Runnable linkedCall25(InventoryModule p0) {Linkage linked = Linkage.cells.get(26); if (linked == null) {try {linked = Linkage.keep(26, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType17()), null);} catch (LinkageError error) {linked = Linkage.keep(26, null, error);}} try {return (Runnable) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    /**
     * The (InventoryModule, String) void call used by the no-argument spawn.
     */
    private static void linkedCall26(InventoryModule p0, String p1) {Linkage linked = Linkage.cells.get(27); if (linked == null) {try {linked = Linkage.keep(27, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType19()), null);} catch (LinkageError error) {linked = Linkage.keep(27, null, error);}} try {((CallSite)linked.get()).getTarget().invokeExact(p0, p1);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType19() {Class<?>[] parameters = new Class[]{InventoryModule.class, String.class}; return MethodType.methodType(void.class, parameters);}
    /**
     * The handler call used by destroy; it has the same type as linkedCall18 but its own cell.
     */
    private static void linkedCall27(InventoryHandler p0, ItemStack p1, int p2, Consumer p3) {Linkage linked = Linkage.cells.get(28); if (linked == null) {try {linked = Linkage.keep(28, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType12()), null);} catch (LinkageError error) {linked = Linkage.keep(28, null, error);}} try {((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2, p3);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static InventoryHandler linkedCall28(InventorySelector p0) {Linkage linked = Linkage.cells.get(29); if (linked == null) {try {linked = Linkage.keep(29, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType13()), null);} catch (LinkageError error) {linked = Linkage.keep(29, null, error);}} try {return (InventoryHandler) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static AbstractSelector linkedCall29(InventoryModule p0) {Linkage linked = Linkage.cells.get(30); if (linked == null) {try {linked = Linkage.keep(30, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType14()), null);} catch (LinkageError error) {linked = Linkage.keep(30, null, error);}} try {return (AbstractSelector) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    /**
     * A static call with no arguments that returns the Material for the item in destroy.
     */
    private static Material linkedCall30() {Linkage linked = Linkage.cells.get(31); if (linked == null) {try {linked = Linkage.keep(31, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType20()), null);} catch (LinkageError error) {linked = Linkage.keep(31, null, error);}} try {return (Material) ((CallSite)linked.get()).getTarget().invokeExact();} catch (Throwable thrown){throw Linkage.pass(thrown);}}
    private static MethodType linkedType20() {Class<?>[] parameters = new Class[]{}; return MethodType.methodType(Material.class, parameters);}
    /**
     * Gives the int passed to the handler in destroy, using the same type as linkedCall22.
     */
    private static int linkedCall31(InventoryModule p0) {Linkage linked = Linkage.cells.get(32); if (linked == null) {try {linked = Linkage.keep(32, Linkage.site(linkedHandle(), MethodHandles.lookup(), "", linkedType16()), null);} catch (LinkageError error) {linked = Linkage.keep(32, null, error);}} try {return (int) ((CallSite)linked.get()).getTarget().invokeExact(p0);} catch (Throwable thrown){throw Linkage.pass(thrown);}}



}
