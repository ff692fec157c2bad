/*
 * Wraps a ProtocolLib PacketContainer and gives typed accessors that read or write int, short and
 * ItemStack values at fixed indexes, reaching each packet operation through method handles instead
 * of direct calls. The static initializer must run its steps in order: the integer table first,
 * then the two string tables and the class table, and only then the TYPE constant, because each
 * later step indexes the earlier tables. Each accessor chains small private static helpers, each
 * of the form wrapper to PacketContainer, PacketContainer to StructureModifier, then a read or
 * write at an index plus boxing or unboxing. Each helper resolves its CallSite once through
 * bootstrap and caches it in its own slot of the shared Linkage.cells array.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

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

import org.bukkit.inventory.ItemStack;

/**
 * Public accessors come in get/set pairs for window id, slot, button, action number, mode and
 * clicked item, and each pair reads and writes the same index. A getter and its setter still use
 * separate helpers and separate cache cells.
 */
public class WrapperPlayClientWindowClick extends AbstractPacket {

    /**
     * Lookup table of small ints. After initIntConstants every entry equals its own index (0
     * through 15), and the rest of the class indexes arrays and picks field positions through it.
     */
    private static int[] intConstants;
    /**
     * Descriptor records read by bootstrap, one per call-site name. initStrings fills it only by
     * copying from encodedStrings, so it must run after initEncodedStrings.
     */
    private static String[] strings;
    /**
     * Decoded values filled by initEncodedStrings. Slot 0 also serves as the separator that
     * bootstrap splits each descriptor record on.
     */
    private static String[] encodedStrings;
    /**
     * Classes picked by numeric index when bootstrap resolves a field getter or setter. Slot 0
     * holds PacketType and slot 1 holds PacketContainer.
     */
    private static Class[] classTable;


    /**
     * Fills encodedStrings by running every entry through decodeXor, decryptDesDigest or
     * decryptDesRaw. The decryptors return null on failure, so a slot can end up null rather than
     * the call throwing.
     */
    private static void initEncodedStrings() {
        // intConstants[15] is 15, giving slots 0 through 14; every index written below falls
        // inside that range.
        encodedStrings = new String[intConstants[15]];
        // This slot is the separator that bootstrap later passes to String.split, so split reads
        // it as a regular expression and not as plain text.
        encodedStrings[intConstants[0]] = decodeXor("", "");
        encodedStrings[intConstants[1]] = decryptDesDigest("", "");
        encodedStrings[intConstants[2]] = decryptDesRaw("", "");
        encodedStrings[intConstants[3]] = decryptDesRaw("", "");
        encodedStrings[intConstants[4]] = decryptDesDigest("", "");
        encodedStrings[intConstants[5]] = decodeXor("", "");
        encodedStrings[intConstants[11]] = decryptDesDigest("", "");
        encodedStrings[intConstants[7]] = decodeXor("", "");
        encodedStrings[intConstants[10]] = decodeXor("", "");
        encodedStrings[intConstants[9]] = decodeXor("", "");
        encodedStrings[intConstants[12]] = decryptDesDigest("", "");
        encodedStrings[intConstants[13]] = decodeXor("", "");
        encodedStrings[intConstants[8]] = decryptDesRaw("", "");
        encodedStrings[intConstants[14]] = decodeXor("", "");
        encodedStrings[intConstants[6]] = decryptDesRaw("", "");
    }

    /**
     * Builds the strings table by copying decoded values from encodedStrings in a shuffled order,
     * then builds classTable. It depends on both intConstants and encodedStrings already being
     * filled.
     */
    private static void initStrings() {
        // The table is sized by intConstants[6], which is 14.
        strings = new String[intConstants[6]];
        // Each line copies one decoded slot into a descriptor slot. For example, strings[7] takes
        // encodedStrings[1], so bootstrap called with name "7" reads the record decoded there.
        strings[intConstants[7]] = encodedStrings[intConstants[1]];
        strings[intConstants[8]] = encodedStrings[intConstants[2]];
        strings[intConstants[9]] = encodedStrings[intConstants[3]];
        strings[intConstants[10]] = encodedStrings[intConstants[4]];
        strings[intConstants[0]] = encodedStrings[intConstants[5]];
        strings[intConstants[4]] = encodedStrings[intConstants[11]];
        strings[intConstants[11]] = encodedStrings[intConstants[7]];
        strings[intConstants[12]] = encodedStrings[intConstants[10]];
        strings[intConstants[2]] = encodedStrings[intConstants[9]];
        strings[intConstants[13]] = encodedStrings[intConstants[12]];
        strings[intConstants[5]] = encodedStrings[intConstants[13]];
        strings[intConstants[14]] = encodedStrings[intConstants[8]];
        strings[intConstants[1]] = encodedStrings[intConstants[14]];
        strings[intConstants[3]] = encodedStrings[intConstants[6]];
        // Two entries, indexed by the number that a getter or setter descriptor carries in its
        // third field.
        classTable = new Class[intConstants[2]];
        // Index 1 maps to PacketContainer. A descriptor whose third field is "1" therefore
        // resolves a field of that type.
        classTable[intConstants[1]] = PacketContainer.class;
        classTable[intConstants[0]] = PacketType.class;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key's characters
     * in turn, repeating the key.
     */
    private static String decodeXor(String enc, String key) {
        String dec = enc;
        // Decoding happens before the XOR, so the input must be valid Base64. Otherwise
        // Base64.getDecoder throws IllegalArgumentException, which this method does not catch.
        dec = new String(Base64.getDecoder().decode(dec.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder decrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at intConstants[0], which is 0, so the first character pairs with the first key
        // character.
        int keyIndex = intConstants[0];
        // XOR each character with the key, cycling through the key
        for (char c : dec.toCharArray()) {
            // With a three-character key, the character at position 4 uses key character 4 % 3 =
            // 1. The key repeats every key-length characters.
            decrypted.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        // XOR is its own inverse, so running the output through again with the same key gives back
        // the Base64-decoded text.
        return String.valueOf(decrypted);
    }

    /**
     * Resolved once at class load through call-site cell 0. If that resolution fails, the
     * LinkageError escapes the static initializer and the class cannot be used.
     */
    public static final PacketType TYPE;

    /**
     * Fills the 16-entry table from expressions that all evaluate to their own index. The table
     * must be filled first, because every other initializer and the Cipher mode read from it.
     */
    private static void initIntConstants() {
        intConstants = new int[16];
        // 0x40 ^ 0x7d and 0x49 ^ 0x74 are both 0x3d, and x & ~x is 0, so this entry is 0.
        intConstants[0] = (0x40 ^ 0x7d) & ~(0x49 ^ 0x74);
        // Entries 1 to 3 are string lengths: 1, 2 and 3.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        // In Java, + and - bind tighter than ^, so this is 169 ^ 173, which is 4.
        intConstants[4] = 49 + 127 - 25 + 18 ^ 149 + 35 - 23 + 12;
        intConstants[5] = 0x7f ^ 2 ^ (0xd9 ^ 0xa1);
        intConstants[6] = 0x65 ^ 0x6b;
        intConstants[7] = 0x2d ^ 0x2a;
        intConstants[8] = 0x47 ^ 0x59 ^ (0x67 ^ 0x75);
        intConstants[9] = 0x10 ^ 0x19;
        intConstants[10] = 0x2f ^ 0x27;
        intConstants[11] = 0x8a ^ 0x8c;
        // Same precedence rule: 144 ^ 154 is 10.
        intConstants[12] = 84 + 99 - 82 + 43 ^ 54 + 98 - 55 + 57;
        intConstants[13] = 0x75 ^ 0x7e;
        intConstants[14] = 0x72 ^ 0x16 ^ (0xdb ^ 0xb2);
        // 4 ^ 0x15 is 0x11 and 0x5d ^ 0x43 is 0x1e; 0x11 ^ 0x1e is 15, the table size used by
        // initEncodedStrings.
        intConstants[15] = 4 ^ 0x15 ^ (0x5d ^ 0x43);
    }

    /**
     * Hashes the UTF-8 bytes of the key and uses the whole digest as the secret key. It then
     * decrypts the Base64-decoded input and reads the plaintext as UTF-8.
     */
    private static String decryptDesRaw(String enc, String key) {
        try {
            // The digest is not truncated here, so its full length becomes the key material. The
            // cipher named below must accept that length, or init throws.
            SecretKeySpec decKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(intConstants[2], decKey);
            return new String(des.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure (unknown algorithm, bad key, bad padding, bad Base64) is only printed.
            // Control then falls through to return null, and that null is what gets stored in the
            // table.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Like decryptDesRaw, but it cuts the digest down to the 8-byte key that DES needs and names
     * DES explicitly for both the key spec and the cipher.
     */
    private static String decryptDesDigest(String enc, String key) {
        try {
            // intConstants[10] is 8. Arrays.copyOf keeps the first 8 digest bytes, which matches
            // the DES key length.
            SecretKeySpec decKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE. A plain "DES" transformation takes the provider's
            // default mode and padding.
            des.init(intConstants[2], decKey);
            return new String(des.doFinal(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after an exception has been printed, so callers get null in place of text.
        return null;
    }

    static {
        // Must run first, because the other initializers index through intConstants.
        initIntConstants();
        // Fills encodedStrings, which initStrings copies from and bootstrap uses as its separator.
        initEncodedStrings();
        // Must finish before loadType, because resolving TYPE goes through bootstrap, which reads
        // strings and classTable.
        initStrings();
        // The first call-site resolution happens here, so a bad descriptor already fails during
        // class initialization.
        TYPE = loadType();
    }

    /**
     * Resolves one member from a descriptor record. The name argument is parsed as an index into
     * strings, and that record is split on the separator into class name, member name, a
     * descriptor or class index, and a kind marker whose length picks the lookup. Returns a
     * ConstantCallSite, or null after printing any exception.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A name that is not a decimal integer throws NumberFormatException. That is caught
            // below and turns into a null result.
            int index = Integer.parseInt(name);
            // split treats the separator as a regex, and trailing empty fields are dropped. A
            // record with an empty last field would make items[3] throw
            // ArrayIndexOutOfBoundsException, which is also caught.
            String[] items = strings[index].split(encodedStrings[intConstants[0]]);

            // Class.forName loads the class through the caller's class loader and initializes it
            // if needed.
            Class<?> clazz = Class.forName(items[intConstants[0]]);
            String encodedName = items[intConstants[1]];

            MethodHandle handle = null;
            // Only the length of the fourth field matters, not its characters. Length 0 to 2 means
            // a method, and 3 or more means a field.
            int invoc = items[intConstants[3]].length();
            // For methods, the third field is a JVM method descriptor such as
            // "(I)Ljava/lang/Integer;". Types in it are resolved through this class's class
            // loader.
            if (invoc <= intConstants[2]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(items[intConstants[2]], WrapperPlayClientWindowClick.class.getClassLoader());
                // Length 2 selects an instance method, whose handle takes the receiver as its
                // first parameter. Length 0 or 1 falls through to a static lookup.
                if (invoc == intConstants[2]) {
                    handle = caller.findVirtual(clazz, encodedName, methodType);
                } else {
                    // A static handle's type is exactly the descriptor type, with no extra
                    // receiver parameter.
                    handle = caller.findStatic(clazz, encodedName, methodType);
                }
            } else {
                // For fields, the third field is a decimal index into classTable. For example "1"
                // gives PacketContainer, and anything other than 0 or 1 throws and ends in null.
                Class typeLookup = classTable[Integer.parseInt(items[intConstants[2]])];
                if (invoc == intConstants[3]) {
                    // Length 3: instance field getter, typed (owner) to field type.
                    handle = caller.findGetter(clazz, encodedName, typeLookup);
                } else {
                    // Length 4: static field getter, typed () to field type.
                    if (invoc == intConstants[4]) {
                        handle = caller.findStaticGetter(clazz, encodedName, typeLookup);
                    } else {
                        // Length 5: instance field setter, typed (owner, field type) to void.
                        if (invoc == intConstants[5]) {
                            handle = caller.findSetter(clazz, encodedName, typeLookup);
                        } else {
                            // Any length of 6 or more lands here as a static field setter.
                            handle = caller.findStaticSetter(clazz, encodedName, typeLookup);
                        }
                    }
                }
            }
            // ConstantCallSite fixes the target for good. Linkage.callSite then checks that its
            // type equals the type the caller asked for.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            // A null return is not a CallSite, so Linkage.callSite turns it into a
            // ClassCastException wrapped in BootstrapMethodError. That error is cached for the
            // cell.
            return null;
        }
    }

    /**
     * Call-site type () to PacketType, shared by cells 0, 6, 7 and 30. It must match the
     * invokeExact shape those helpers use.
     */
    private static MethodType noArgPacketType() {
        MethodType methodType = MethodType.methodType(PacketType.class, new Class<?>[]{});
        return methodType;
    }


    /**
     * Returns the PacketType produced by the call site in cell 0. The first call bootstraps and
     * caches the site, and later calls only look it up.
     */
    private static PacketType loadType() {
        // A null cell means no thread has finished resolving this site yet.
        Linkage linked = Linkage.cells.get(0);
        // Two threads can both see null and both bootstrap. Linkage.store keeps only the first
        // result, so both go on to use the same site.
        if (linked == null) {
            try {
                // Bootstrap arguments are passed in the order (Lookup, name, MethodType).
                // Linkage.callSite compares args[2] against the target's type.
                linked = Linkage.store(0, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.noArgPacketType()), null);
            } catch (LinkageError error) {
                // Caching the error means every later call rethrows the same LinkageError without
                // trying to resolve again.
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to match the target exactly. Here that is
            // no arguments with the result cast to PacketType; changing the cast would throw
            // WrongMethodTypeException.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // rethrow passes the throwable on unchanged, including checked exceptions from the
            // target, without wrapping it.
            throw Linkage.rethrow(thrown);
        }
    }


    /**
     * Builds a fresh packet from the type in cell 6 and passes the type from cell 7 to the
     * superclass. It then runs this wrapper's PacketContainer, through a modifier lookup, through
     * the one-argument StructureModifier call in cell 8, and discards the result.
     */
    public WrapperPlayClientWindowClick() {
        // The container must exist before super returns, because the later calls in this
        // constructor reach it through the wrapper.
        super(new PacketContainer(newPacketType()), superPacketType());
        // Read inside out: cell 10 maps the wrapper to its PacketContainer, cell 9 maps that to a
        // StructureModifier, and cell 8 takes that modifier and returns one.
        WrapperPlayClientWindowClick.configureModifier(WrapperPlayClientWindowClick.getInitModifier(WrapperPlayClientWindowClick.getInitHandle(this)));
    }

    /**
     * Reads the boxed int at index 1 and unboxes it through cell 11. A value that is not an
     * Integer fails the cast with ClassCastException.
     */
    public int getSlot() {
        return unboxSlot((Integer) WrapperPlayClientWindowClick.readSlotField(WrapperPlayClientWindowClick.getSlotModifier(WrapperPlayClientWindowClick.getSlotHandle(this)), intConstants[1]));
    }

    /**
     * Boxes the value and writes it at index 3, the same index getMode reads. The
     * StructureModifier returned by the write is ignored.
     */
    public void setMode(int value) {
        WrapperPlayClientWindowClick.writeModeField(WrapperPlayClientWindowClick.getModeModifier(WrapperPlayClientWindowClick.getModeHandle(this)), intConstants[3], WrapperPlayClientWindowClick.boxModeValue(value));
    }

    /**
     * Writes at index 1, the position getSlot reads, using cells 19 to 22.
     */
    public void setSlot(int value) {
        WrapperPlayClientWindowClick.writeSlotField(WrapperPlayClientWindowClick.getSlotWriteModifier(WrapperPlayClientWindowClick.getSlotWriteHandle(this)), intConstants[1], WrapperPlayClientWindowClick.boxSlotValue(value));
    }

    /**
     * Reads index 3 through cells 23 to 26, using separate cells from setMode's write path.
     */
    public int getMode() {
        return unboxMode((Integer) WrapperPlayClientWindowClick.readModeField(WrapperPlayClientWindowClick.getModeReadModifier(WrapperPlayClientWindowClick.getModeReadHandle(this)), intConstants[3]));
    }

    /**
     * Reads index 0 and casts it to ItemStack. Nothing is unboxed, so a stored null is returned as
     * null.
     */
    public ItemStack getClickedItem() {
        return (ItemStack) WrapperPlayClientWindowClick.readClickedItemField(WrapperPlayClientWindowClick.getClickedItemModifier(WrapperPlayClientWindowClick.getClickedItemHandle(this)), intConstants[0]);
    }


    /**
     * Reads the Short at index 0 through the modifier from cell 4 and unboxes it through cell 2.
     * This uses a different modifier than the int accessors that also use index 0.
     */
    public short getActionNumber() {
        return unboxShort((Short) WrapperPlayClientWindowClick.readActionNumberField(WrapperPlayClientWindowClick.getModifier(WrapperPlayClientWindowClick.getHandle(this)), intConstants[0]));
    }


    /**
     * Wraps an existing container without running the no-arg constructor's modifier step. The
     * packet type passed to super comes from cell 30.
     */
    public WrapperPlayClientWindowClick(PacketContainer packet) {
        super(packet, constructorPacketType());
    }

    /**
     * Boxes the short through cell 34 and writes it at index 0 through cells 31 to 33, matching
     * getActionNumber.
     */
    public void setActionNumber(short value) {
        WrapperPlayClientWindowClick.writeActionNumberField(WrapperPlayClientWindowClick.getActionWriteModifier(WrapperPlayClientWindowClick.getActionWriteHandle(this)), intConstants[0], WrapperPlayClientWindowClick.boxShort(value));
    }

    /**
     * The ItemStack goes to the write at index 0 as is; it needs no boxing step.
     */
    public void setClickedItem(ItemStack value) {
        WrapperPlayClientWindowClick.writeClickedItemField(WrapperPlayClientWindowClick.getClickedItemWriteModifier(WrapperPlayClientWindowClick.getClickedItemWriteHandle(this)), intConstants[0], value);
    }

    /**
     * Reads the Integer at index 2 and unboxes it.
     */
    public int getButton() {
        return unboxButton((Integer) WrapperPlayClientWindowClick.readButtonField(WrapperPlayClientWindowClick.getButtonModifier(WrapperPlayClientWindowClick.getButtonHandle(this)), intConstants[2]));
    }

    /**
     * Writes the boxed value at index 0 through cells 42 to 45, the index getWindowId reads.
     */
    public void setWindowId(int value) {
        WrapperPlayClientWindowClick.writeWindowIdField(WrapperPlayClientWindowClick.getWindowIdModifier(WrapperPlayClientWindowClick.getWindowIdHandle(this)), intConstants[0], WrapperPlayClientWindowClick.boxWindowId(value));
    }

    /**
     * Reads index 0 through cells 46 to 49 and unboxes the Integer.
     */
    public int getWindowId() {
        return unboxWindowId((Integer) WrapperPlayClientWindowClick.readWindowIdField(WrapperPlayClientWindowClick.getWindowIdReadModifier(WrapperPlayClientWindowClick.getWindowIdReadHandle(this)), intConstants[0]));
    }

    /**
     * Writes at index 2, matching getButton, through cells 50 to 53.
     */
    public void setButton(int value) {
        WrapperPlayClientWindowClick.writeButtonField(WrapperPlayClientWindowClick.getButtonWriteModifier(WrapperPlayClientWindowClick.getButtonWriteHandle(this)), intConstants[2], WrapperPlayClientWindowClick.boxButton(value));
    }

    /**
     * Shape (Lookup, String, MethodType) to CallSite. It must match bootstrap's declared signature
     * for findStatic to find it.
     */
    private static MethodType bootstrapType() {
        MethodType methodType = MethodType.methodType(CallSite.class, new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        });
        return methodType;
    }

    /**
     * Resolves the bootstrap method's handle once and caches it in cell 1. Every other helper
     * calls this first, so a failure here makes every other resolution fail.
     */
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds a MethodHandle, not a CallSite. That is why the return below casts to
        // MethodHandle.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic looks up a static method of this class by the given name and the
                // bootstrap shape. The lookup comes from this class, so private methods are
                // accessible.
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(WrapperPlayClientWindowClick.class, "", WrapperPlayClientWindowClick.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures such as NoSuchMethodException become the matching
                // LinkageError subtype before caching, so get() can throw them unchecked.
                linked = Linkage.store(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                // Errors raised while linking are cached as is.
                linked = Linkage.store(1, null, error);
            }
        }
        // get() rethrows any cached error, so a failed lookup resurfaces on every call.
        return (MethodHandle) linked.get();
    }

    /**
     * Shape (Short) to short, used only by cell 2.
     */
    private static MethodType unboxShortType() {
        MethodType methodType = MethodType.methodType(short.class, new Class<?>[]{Short.class});
        return methodType;
    }

    /**
     * Shape (PacketContainer) to StructureModifier, shared by every helper that turns a packet
     * into a modifier.
     */
    private static MethodType handleToModifierType() {
        MethodType methodType = MethodType.methodType(StructureModifier.class, new Class<?>[]{PacketContainer.class});
        return methodType;
    }

    /**
     * Shape (StructureModifier, int) to Object, used by every read helper. The (Object) cast at
     * their invokeExact calls keeps the symbolic return type matching.
     */
    private static MethodType readFieldType() {
        MethodType methodType = MethodType.methodType(Object.class, new Class<?>[]{StructureModifier.class, int.class});
        return methodType;
    }

    /**
     * Shape (WrapperPlayClientWindowClick) to PacketContainer, used by every helper that takes the
     * wrapper. The target gets this wrapper as its only argument.
     */
    private static MethodType wrapperToHandleType() {
        MethodType methodType = MethodType.methodType(PacketContainer.class, new Class<?>[]{WrapperPlayClientWindowClick.class});
        return methodType;
    }

    /**
     * Shape (StructureModifier) to StructureModifier, used only by the constructor's cell 8.
     */
    private static MethodType modifierToModifierType() {
        MethodType methodType = MethodType.methodType(StructureModifier.class, new Class<?>[]{StructureModifier.class});
        return methodType;
    }

    /**
     * Shape (Integer) to int, used by cells 11, 23, 38 and 46.
     */
    private static MethodType unboxIntType() {
        MethodType methodType = MethodType.methodType(int.class, new Class<?>[]{Integer.class});
        return methodType;
    }

    /**
     * Shape (StructureModifier, int, Object) to StructureModifier, used by every write helper. The
     * value is typed Object so one shape fits Integer, Short and ItemStack.
     */
    private static MethodType writeFieldType() {
        MethodType methodType = MethodType.methodType(StructureModifier.class, new Class<?>[]{
                StructureModifier.class,
                int.class,
                Object.class
        });
        return methodType;
    }

    /**
     * Shape (int) to Integer, used by cells 18, 22, 45 and 53.
     */
    private static MethodType boxIntType() {
        MethodType methodType = MethodType.methodType(Integer.class, new Class<?>[]{int.class});
        return methodType;
    }

    /**
     * Shape (short) to Short, used only by cell 34.
     */
    private static MethodType boxShortType() {
        MethodType methodType = MethodType.methodType(Short.class, new Class<?>[]{short.class});
        return methodType;
    }

    /**
     * Cell 2. Turns the boxed action number into a primitive short through the resolved target.
     */
    private static short unboxShort(Short value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.unboxShortType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            // The (short) cast together with the Short parameter gives the exact (Short) to short
            // type. Widening the cast to int would break invokeExact.
            return (short) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 3. Reads one value at the given index from the modifier, for getActionNumber.
     */
    private static Object readActionNumberField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            // The (Object) cast is needed: without it the symbolic return type would differ from
            // readFieldType, and invokeExact would throw.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 4. Gets the StructureModifier that getActionNumber reads from.
     */
    private static StructureModifier getModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 5. Maps the wrapper to its PacketContainer for getActionNumber.
     */
    private static PacketContainer getHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 6. Supplies the PacketType used to build the no-arg constructor's new PacketContainer.
     */
    private static PacketType newPacketType() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7. Supplies the PacketType passed to the superclass by the no-arg constructor.
     */
    private static PacketType superPacketType() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 8. Takes the modifier obtained in the constructor and returns a modifier, which the
     * constructor drops.
     */
    private static StructureModifier configureModifier(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.modifierToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 9. Turns the constructor's container into the modifier passed to cell 8.
     */
    private static StructureModifier getInitModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 10. Gives the constructor this wrapper's container after super has stored it.
     */
    private static PacketContainer getInitHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 11. Unboxes the Integer that getSlot read.
     */
    private static int unboxSlot(Integer value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 12. Reads index 1 for getSlot.
     */
    private static Object readSlotField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 13. Gets the StructureModifier that getSlot reads from.
     */
    private static StructureModifier getSlotModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 14. Maps the wrapper to its container for getSlot.
     */
    private static PacketContainer getSlotHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 15. Writes the boxed mode at the given index and returns the target's
     * StructureModifier, which setMode ignores.
     */
    private static StructureModifier writeModeField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            // Each argument's static type (StructureModifier, int, Object) and the cast result
            // make up the exact writeFieldType shape. Passing an Integer typed as Integer would
            // not match.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 16. Gets the modifier for setMode's write.
     */
    private static StructureModifier getModeModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 17. Maps the wrapper to its container for setMode.
     */
    private static PacketContainer getModeHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 18. Boxes the mode int before it is written as an Object.
     */
    private static Integer boxModeValue(int value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 19. Writes the boxed slot for setSlot.
     */
    private static StructureModifier writeSlotField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 20. Gets the modifier for setSlot.
     */
    private static StructureModifier getSlotWriteModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 21. Maps the wrapper to its container for setSlot.
     */
    private static PacketContainer getSlotWriteHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 22. Boxes the slot int.
     */
    private static Integer boxSlotValue(int value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 23. Unboxes the Integer that getMode read.
     */
    private static int unboxMode(Integer value) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 24. Reads index 3 for getMode.
     */
    private static Object readModeField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 25. Gets the modifier for getMode.
     */
    private static StructureModifier getModeReadModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26. Maps the wrapper to its container for getMode.
     */
    private static PacketContainer getModeReadHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 27. Reads index 0 for getClickedItem, which then casts the Object to ItemStack.
     */
    private static Object readClickedItemField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 28. Gets the modifier that getClickedItem reads from, separate from the int and short
     * modifiers.
     */
    private static StructureModifier getClickedItemModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 29. Maps the wrapper to its container for getClickedItem.
     */
    private static PacketContainer getClickedItemHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 30. Supplies the PacketType that the wrapping constructor passes to super along with
     * the given container.
     */
    private static PacketType constructorPacketType() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 31. Writes the boxed Short for setActionNumber.
     */
    private static StructureModifier writeActionNumberField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 32. Gets the modifier for setActionNumber.
     */
    private static StructureModifier getActionWriteModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 33. Maps the wrapper to its container for setActionNumber.
     */
    private static PacketContainer getActionWriteHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 34. Boxes the short; the (Short) cast gives the exact boxShortType shape.
     */
    private static Short boxShort(short value) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.boxShortType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }
        try {
            return (Short) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 35. Writes the ItemStack as an Object for setClickedItem.
     */
    private static StructureModifier writeClickedItemField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(35, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 36. Gets the modifier for setClickedItem.
     */
    private static StructureModifier getClickedItemWriteModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(36, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 37. Maps the wrapper to its container for setClickedItem.
     */
    private static PacketContainer getClickedItemWriteHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(37, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 38. Unboxes the Integer that getButton read.
     */
    private static int unboxButton(Integer value) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(38, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 39. Reads index 2 for getButton.
     */
    private static Object readButtonField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(39, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 40. Gets the modifier for getButton.
     */
    private static StructureModifier getButtonModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(40, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 41. Maps the wrapper to its container for getButton.
     */
    private static PacketContainer getButtonHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(41, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 42. Writes the boxed window id for setWindowId.
     */
    private static StructureModifier writeWindowIdField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(42, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 43. Gets the modifier for setWindowId.
     */
    private static StructureModifier getWindowIdModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(43, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 44. Maps the wrapper to its container for setWindowId.
     */
    private static PacketContainer getWindowIdHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(44, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 45. Boxes the window id int.
     */
    private static Integer boxWindowId(int value) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(45, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 46. Unboxes the Integer that getWindowId read.
     */
    private static int unboxWindowId(Integer value) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(46, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 47. Reads index 0 for getWindowId.
     */
    private static Object readWindowIdField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(47, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 48. Gets the modifier for getWindowId.
     */
    private static StructureModifier getWindowIdReadModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(48, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 49. Maps the wrapper to its container for getWindowId.
     */
    private static PacketContainer getWindowIdReadHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(49, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 50. Writes the boxed button for setButton.
     */
    private static StructureModifier writeButtonField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(50, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 51. Gets the modifier for setButton.
     */
    private static StructureModifier getButtonWriteModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.handleToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(51, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 52. Maps the wrapper to its container for setButton.
     */
    private static PacketContainer getButtonWriteHandle(WrapperPlayClientWindowClick wrapper) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.wrapperToHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(52, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 53, the highest index in use. Boxes the button int.
     */
    private static Integer boxButton(int value) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.callSite(WrapperPlayClientWindowClick.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientWindowClick.boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(53, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Holds the outcome of one resolution: either the resolved object or the LinkageError that
     * stopped it. Helpers then never repeat a failed resolution.
     */
    private static final class Linkage {
        /**
         * One slot per helper, numbered 0 to 53, so the length must stay at 54 or more. A new
         * helper needs an unused index and possibly a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(54);

        /**
         * A CallSite for most cells, and the bootstrap MethodHandle for cell 1.
         */
        final Object value;
        /**
         * Non-null only when resolution failed. In that case value is null.
         */
        final LinkageError error;

        /**
         * Callers pass either a value with a null error or a null value with an error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result for slot s, but only if the slot is still empty. It returns whatever
         * the slot holds afterward, so a thread that loses the race uses the winner's result.
         */
        static Linkage store(int s, Object value, LinkageError error) {
            // compareAndSet(s, null, ...) does nothing once the slot is filled, so the first
            // stored outcome, success or error, stays for good.
            cells.compareAndSet(s, null, new Linkage(value, error));
            // This read may return another thread's entry rather than the one just built.
            return cells.get(s);
        }

        /**
         * Returns the cached value, or throws the cached error each time it is called.
         */
        Object get() {
            if (error != null) {
                // LinkageError is unchecked, so it can be thrown here without a throws clause.
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap handle with (Lookup, name, MethodType) and checks that it returns a
         * CallSite whose target type equals the requested type. Any failure becomes an Error,
         * which the helpers catch as LinkageError and cache.
         */
        static Object callSite(MethodHandle bootstrap, Object... args) {
            try {
                // invokeWithArguments adapts the arguments to the handle's type, unlike the
                // invokeExact calls in the helpers.
                Object cs = bootstrap.invokeWithArguments(args);
                // This catches bootstrap's null return on failure, as well as any non-CallSite
                // result.
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) cs;
                // The target's type is compared, not the site's own type() method. For a
                // ConstantCallSite the two are the same.
                MethodType actual = site.getTarget().type();
                // args[2] is the requested MethodType, the third bootstrap argument after the
                // Lookup and the name.
                Object expect = args[2];
                // Because the types must match exactly, a descriptor that resolves to, say,
                // (Integer) to int for a helper expecting (Short) to short fails here at link
                // time. Without this check it would fail later, at invokeExact.
                if (!actual.equals(expect)) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // BootstrapMethodError is a LinkageError, so the helpers' catch clauses store it
                // in the cell.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs a bootstrap that must take a Lookup first and at least two parameters, then
         * converts its result to the class in args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // constant must be (Lookup, ...)
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The bootstrap's result is not checked to be a CallSite; here it is treated as a
                // plain value.
                Object cs = bootstrap.invokeWithArguments(args);
                // identity(type).invoke(cs) casts or converts cs to args[2]'s class. A mismatch
                // throws ClassCastException, which becomes BootstrapMethodError below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(cs);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError a JVM link failure would raise, so
         * it can be cached and thrown unchecked.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            // If the cause is already a LinkageError, it is returned as it is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // The default is IncompatibleClassChangeError. The checks below replace it for the
            // three specific exception types, which are separate classes, so at most one
            // replacement applies.
            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                t = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                t = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                t = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself, so the stack trace keeps the root failure.
            t.initCause(e.getCause() == null ? e : e.getCause());
            return t;
        }

        /**
         * Throws t without wrapping. The unchecked cast to the type variable is erased, which lets
         * checked exceptions pass without a throws clause. The RuntimeException return type is
         * never produced; it lets callers write throw rethrow(t).
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            // After erasure this cast does nothing at run time, so t reaches the caller with its
            // original type.
            throw (T) t;
        }
    }
}
