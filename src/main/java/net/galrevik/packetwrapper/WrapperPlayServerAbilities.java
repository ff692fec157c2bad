/*
 * Wraps a packet container whose six properties, four booleans and two floats, are read and
 * written through getter and setter pairs, each built as a chain of private static stubs: get the
 * wrapper's PacketContainer, get a StructureModifier from it, read or write one index, then box or
 * unbox the value. Apart from bootstrapHandle, each stub links its target once through a
 * bootstrap-shaped static method of this class, caches the CallSite or the LinkageError in its own
 * Linkage slot, and then calls it with invokeExact. Linking reads tables that the static
 * initializer builds in a fixed order: intConstants, then encryptedStrings, then strings and
 * classConstants, and only then TYPE.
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

/**
 * Holds no instance state of its own; every accessor works on the container held by AbstractPacket
 * through the stubs below.
 */
public class WrapperPlayServerAbilities extends AbstractPacket {

    /**
     * Member entries selected by the numeric site name; bootstrap splits one entry into owner
     * class, member name, descriptor or type index, and a kind marker. Filled by initStrings from
     * encryptedStrings.
     */
    private static String[] strings;
    /**
     * Decoded text table; entry intConstants[0] is also the separator bootstrap splits entries
     * with, and initStrings copies entries from it into strings under a second index mapping.
     */
    private static String[] encryptedStrings;
    /**
     * Integer table supplying indices, array sizes, cipher modes and loop steps throughout; it
     * must be filled before anything else reads it, which is why initIntConstants runs first in
     * the static block.
     */
    private static int[] intConstants;
    /**
     * Field types for bootstrap's getter and setter kinds, selected by the number in an entry's
     * third part; initStrings sets its two entries.
     */
    private static Class[] classConstants;

    /**
     * Evaluation runs left to right: the handle stub (slot 4), the modifier stub (slot 3), the
     * index intConstants[0], the box stub (slot 5), then the write stub (slot 2); the modifier the
     * write returns is dropped. isInvulnurable reads the same index.
     */
    public void setInvulnurable(boolean value) { this.writeInvulnurable(this.modifierForInvulnurable(this.handleForInvulnurable(this)), intConstants[0], this.boxInvulnurable(value)); }

    /**
     * Writes at index intConstants[2], which is 2, the same index canFly reads; first use links
     * slots 8, 7, 9 and 6 in that order.
     */
    public void setCanFly(boolean value) { this.writeCanFly(this.modifierForCanFly(this.handleForCanFly(this)), intConstants[2], this.boxCanFly(value)); }

    /**
     * Reads index intConstants[1], which is 1, matching setWalkingSpeed; the Object read is cast
     * to Float before unboxing, so any other stored type throws ClassCastException here. Links
     * slots 13, 12, 11 and 10.
     */
    public float getWalkingSpeed() { return this.unboxWalkingSpeed((Float) this.readWalkingSpeed(this.modifierForWalkingSpeed(this.handleForWalkingSpeed(this)), intConstants[1])); }

    /**
     * Uses index intConstants[0], the same constant as invulnerability; the index applies within
     * whatever modifier slot 15 yields for this container. Links slots 16, 15, 17 and 14.
     */
    public void setFlyingSpeed(float value) { this.writeFlyingSpeed(this.modifierForFlyingSpeed(this.handleForFlyingSpeed(this)), intConstants[0], this.boxFlyingSpeed(value)); }

    /**
     * Reads index intConstants[3], which is 3, and casts the result to Boolean before slot 18
     * unboxes it; links slots 21, 20, 19 and 18.
     */
    public boolean canInstantlyBuild() { return this.unboxCanInstantlyBuild((Boolean) this.readCanInstantlyBuild(this.modifierForCanInstantlyBuild(this.handleForCanInstantlyBuild(this)), intConstants[3])); }

    /**
     * Assigned once in the static block through slot 0; if linking fails, the LinkageError leaves
     * the static initializer and the class cannot be initialized.
     */
    public static final PacketType TYPE;

    /**
     * Creates a fresh container rather than wrapping one, so the type used for the container and
     * the type given to AbstractPacket are both resolved here.
     */
    public WrapperPlayServerAbilities() {
        // The container's type and the type passed to AbstractPacket come from two separate
        // no-argument call sites, slots 22 and 23, both checked against packetTypeSignature.
        super(new PacketContainer(containerPacketType()), superPacketTypeDefault());
        // Runs after the superclass constructor, so slot 26 receives a wrapper whose container is
        // already set; its modifier (slot 25) goes through slot 24 and the result is not kept.
        this.identityModifier(this.modifierForConstructor(this.handleForConstructor(this)));
    }

    /**
     * Wraps an existing container; the type handed to AbstractPacket comes from slot 43, not from
     * the TYPE constant.
     */
    public WrapperPlayServerAbilities(PacketContainer packet) { super(packet, superPacketTypeFromPacket()); }

    /**
     * Writes at index intConstants[1], which is 1, the index isFlying reads; links slots 29, 28,
     * 30 and 27.
     */
    public void setFlying(boolean value) { this.writeFlying(this.modifierForFlying(this.handleForFlying(this)), intConstants[1], this.boxFlying(value)); }

    /**
     * Writes at index 3 like canInstantlyBuild reads, but through its own handle and modifier
     * slots 33 and 32, distinct from the getter's 21 and 20.
     */
    public void setCanInstantlyBuild(boolean value) { this.writeCanInstantlyBuild(this.modifierForCanInstantlyBuildSet(this.handleForCanInstantlyBuildSet(this)), intConstants[3], this.boxCanInstantlyBuild(value)); }

    /**
     * Reads index intConstants[0] through slots 47, 46 and 45, casts the Object to Boolean, and
     * unboxes it through slot 44.
     */
    public boolean isInvulnurable() { return this.unboxInvulnurable((Boolean) this.readInvulnurable(this.modifierForInvulnurableGet(this.handleForInvulnurableGet(this)), intConstants[0])); }

    /**
     * Hashes the key's UTF-8 bytes and uses the digest as the secret key, base64-decodes the data,
     * runs the cipher in mode intConstants[2], which is 2, the Cipher constant for decryption, and
     * reads the output as UTF-8. Any exception is printed and turns into a null result, so a
     * failed entry shows up as null in encryptedStrings.
     */
    private static String decryptBase64Cipher(String data, String key) {
        String result;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            result = new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch(Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Reads index intConstants[2] through slots 55, 54 and 53, casts to Boolean, and unboxes
     * through slot 52; it pairs with setCanFly's index.
     */
    public boolean canFly() { return this.unboxCanFly((Boolean) this.readCanFly(this.modifierForCanFlyGet(this.handleForCanFlyGet(this)), intConstants[2])); }

    /**
     * Base64-decodes the data into UTF-8 text, then XORs each character with the key character at
     * cursor modulo key length, so the key repeats: with a two-character key, data characters pair
     * with alternating key characters. Unlike the cipher helpers it catches nothing, so malformed
     * base64 throws IllegalArgumentException to the caller.
     */
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // cursor and i start from the same constant and both step by intConstants[1], which is 1,
        // so they stay equal through the loop.
        int cursor = intConstants[0];
        char[] dataChars = data.toCharArray();
        int length = dataChars.length;
        int i = intConstants[0];
        while(i < length) {
            char c = dataChars[i];
            // The cast back to char keeps the XOR result a character; without it, append would add
            // the int's decimal digits instead.
            sb.append(((char)(c ^ keyChars[cursor % keyChars.length])));
            cursor = cursor + (intConstants[1]);
            i = i + (intConstants[1]);
        }

        return String.valueOf(sb);
    }

    // Resolves a call site from the member entry selected by the numeric site name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Integer.parseInt reads the site name as a decimal index into strings, and
            // String.split treats the separator as a regular expression, so any regex
            // metacharacters in it change how the entry splits.
            String[] parts = strings[Integer.parseInt(siteName)].split(encryptedStrings[intConstants[0]]);
            // Class.forName with one argument resolves through this class's own loader, the same
            // loader the method descriptor below is parsed with.
            Class owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle handle = null;
            // The length of the fourth part selects the member kind.
            int kind = parts[intConstants[3]].length();
            // Lengths up to 2 mean a method and the third part is a JVM method descriptor: length
            // 2 uses findVirtual, so the handle takes the receiver as its first parameter, while
            // lengths 0 and 1 use findStatic.
            if(kind <= (intConstants[2])) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]], WrapperPlayServerAbilities.class.getClassLoader());
                if(kind == (intConstants[2])) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }

            }
            else {
                // For fields, the third part is a decimal index into classConstants, which holds
                // two entries, so only 0 or 1 resolves.
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[2]])];
                // A length of 3 means an instance getter, intConstants[4] a static getter,
                // intConstants[5] an instance setter, and any other length above 2 a static
                // setter.
                if(kind == (intConstants[3])) {
                    handle = lookup.findGetter(owner, name, fieldType);
                }
                else if(kind == (intConstants[4])) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if(kind == (intConstants[5])) {
                    handle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A ConstantCallSite never changes its target, which matches the stubs caching the
            // call site for the life of the class.
            return new ConstantCallSite(handle);
        }
        catch(Exception ex) {
            // Every failure here, lookup or parsing, is printed and returned as null;
            // Linkage.makeCallSite then rejects the null with ClassCastException, which reaches
            // the stub as a BootstrapMethodError and gets cached.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptBase64Cipher, except that Arrays.copyOf cuts the digest, or pads it with
     * zero bytes, to intConstants[7] bytes before the DES key is built, because DES expects a
     * fixed key length; failures again print and yield null.
     */
    private static String decryptDes(String data, String key) {
        String result;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            result = new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch(Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Sizes the table to intConstants[14] and fills its slots, each through one of the three
     * decoders. It needs intConstants ready, since the indices, the cipher mode and the XOR step
     * all come from it. A cipher decoder failure leaves null in its slot, while an XOR decoder
     * failure throws and aborts class initialization.
     */
    private static void initEncryptedStrings() {
        encryptedStrings = new String[intConstants[14]];
        encryptedStrings[intConstants[0]] = decryptXor("", "");
        encryptedStrings[intConstants[1]] = decryptDes("", "");
        encryptedStrings[intConstants[2]] = decryptXor("", "");
        encryptedStrings[intConstants[3]] = decryptDes("", "");
        encryptedStrings[intConstants[4]] = decryptBase64Cipher("", "");
        encryptedStrings[intConstants[5]] = decryptBase64Cipher("", "");
        encryptedStrings[intConstants[11]] = decryptDes("", "");
        encryptedStrings[intConstants[9]] = decryptDes("", "");
        encryptedStrings[intConstants[7]] = decryptBase64Cipher("", "");
        encryptedStrings[intConstants[8]] = decryptDes("", "");
        encryptedStrings[intConstants[13]] = decryptXor("", "");
        encryptedStrings[intConstants[12]] = decryptBase64Cipher("", "");
        encryptedStrings[intConstants[10]] = decryptDes("", "");
        encryptedStrings[intConstants[6]] = decryptBase64Cipher("", "");
    }

    /**
     * Copies decoded entries into strings under a second index mapping, so the site number
     * bootstrap receives selects its entry through strings. It must run after
     * initEncryptedStrings. A null copied here makes bootstrap's split throw, which bootstrap
     * catches and turns into a null call site.
     */
    private static void initStrings() {
        strings = new String[intConstants[6]];
        strings[intConstants[0]] = encryptedStrings[intConstants[1]];
        strings[intConstants[7]] = encryptedStrings[intConstants[2]];
        strings[intConstants[8]] = encryptedStrings[intConstants[3]];
        strings[intConstants[2]] = encryptedStrings[intConstants[4]];
        strings[intConstants[9]] = encryptedStrings[intConstants[5]];
        strings[intConstants[10]] = encryptedStrings[intConstants[11]];
        strings[intConstants[1]] = encryptedStrings[intConstants[9]];
        strings[intConstants[11]] = encryptedStrings[intConstants[7]];
        strings[intConstants[3]] = encryptedStrings[intConstants[8]];
        strings[intConstants[12]] = encryptedStrings[intConstants[13]];
        strings[intConstants[13]] = encryptedStrings[intConstants[12]];
        strings[intConstants[5]] = encryptedStrings[intConstants[10]];
        strings[intConstants[4]] = encryptedStrings[intConstants[6]];
        // Sized intConstants[2], which is 2, exactly the two types set below; bootstrap's field
        // kinds pick their field type from these by number.
        classConstants = new Class[intConstants[2]];
        classConstants[intConstants[0]] = PacketType.class;
        classConstants[intConstants[1]] = PacketContainer.class;
    }

    /**
     * Reads index intConstants[0] through slots 38, 37 and 36, casts the Object to Float, and
     * unboxes it through slot 35.
     */
    public float getFlyingSpeed() { return this.unboxFlyingSpeed((Float) this.readFlyingSpeed(this.modifierForFlyingSpeedGet(this.handleForFlyingSpeedGet(this)), intConstants[0])); }

    /**
     * Writes at index intConstants[1] through slots 41, 40, 42 and 39, in that order;
     * getWalkingSpeed reads the same index through its own slots.
     */
    public void setWalkingSpeed(float value) { this.writeWalkingSpeed(this.modifierForWalkingSpeedSet(this.handleForWalkingSpeedSet(this)), intConstants[1], this.boxWalkingSpeed(value)); }

    /**
     * Fills fifteen values: entries 1 to 3 are the string lengths 1, 2 and 3, and the rest come
     * from constant XOR and mask arithmetic evaluated at class load. The other initializers and
     * every accessor's index read this table, so it must run first.
     */
    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = (0x3C ^ 103) & ~(12 ^ 87);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = (0x80 ^ 168) ^ (94 ^ 114);
        intConstants[5] = 123 ^ 126;
        intConstants[6] = (172 ^ 141) ^ (19 ^ 63);
        intConstants[7] = 146 ^ 154;
        // Java precedence evaluates the additions and subtractions on each side before the XOR
        // joins them.
        intConstants[8] = 163 + 177 - 286 + 133 ^ 22 + 159 - 9 + 6;
        intConstants[9] = (86 ^ 10) ^ (47 ^ 116);
        intConstants[10] = 64 ^ 76;
        intConstants[11] = 46 ^ 40;
        // & binds tighter than ^, so the mask applies only to the right-hand term before the XOR
        // with the left.
        intConstants[12] = (76 ^ 'G') ^ (15 ^ 95) & ~(18 ^ 66);
        intConstants[13] = 136 ^ 130;
        intConstants[14] = 33 ^ 47;
    }

    /**
     * Reads index intConstants[1] through slots 51, 50 and 49, casts the Object to Boolean, and
     * unboxes it through slot 48.
     */
    public boolean isFlying() { return this.unboxFlying((Boolean) this.readFlying(this.modifierForFlyingGet(this.handleForFlyingGet(this)), intConstants[1])); }

    /**
     * Slot 0, the first stub to run, from the static block: links a no-argument call site
     * returning PacketType and invokes it for TYPE. The lookup passed is this class's own, so
     * bootstrap resolves members with this class's access rights.
     */
    private static PacketType linkPacketType() {
        Linkage linked = Linkage.cells.get(0);
        if(linked == null) {
            try {
                // bootstrapHandle() is evaluated first; if it throws its cached LinkageError, the
                // catch below stores that same error in slot 0 as well.
                linked = Linkage.remember(0, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.packetTypeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(0, null, error);
            }
        }

        try {
            // The cast fixes the symbolic return type to PacketType, so invokeExact matches the
            // target type that makeCallSite already checked against packetTypeSignature.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch(Throwable thrown) {
            // Linkage.rethrow lets any throwable from the target, checked or not, pass through
            // unwrapped; the throw keyword only tells the compiler the method ends here.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap MethodHandle itself rather than a call site: a static method of
     * this class taking (Lookup, String, MethodType) and returning CallSite. It is found once and
     * shared by every other stub's linking step.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if(linked == null) {
            try {
                Class<?>[] parameters = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
                linked = Linkage.remember(1, MethodHandles.lookup().findStatic(WrapperPlayServerAbilities.class, "", MethodType.methodType(CallSite.class, parameters)), null);
            }
            catch(ReflectiveOperationException exception) {
                // Reflective failures become the matching LinkageError subtype, so the slot holds
                // only unchecked errors that Linkage.get can throw without a declaration.
                linked = Linkage.remember(1, null, Linkage.toLinkageError(exception));
            }
            catch(LinkageError error) {
                linked = Linkage.remember(1, null, error);
            }
        }

        // After a failed lookup this throws the cached error on every call, so all later linking
        // attempts fail the same way without retrying the lookup.
        return (MethodHandle) linked.get();
    }

    /**
     * Expected type for the four PacketType sites, slots 0, 22, 23 and 43; makeCallSite rejects
     * any target whose type differs even slightly, such as a subtype return.
     */
    private static MethodType packetTypeSignature() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Slot 2, last link of setInvulnurable; the index and the boxed value pass through unchanged,
     * and the returned modifier is handed back to the caller, which drops it.
     */
    private static StructureModifier writeInvulnurable(StructureModifier modifier, int index, Object value) {
        // A null slot means not yet linked; the first caller links it, and if threads race,
        // remember keeps only the first stored Linkage and every thread continues with that one.
        Linkage linked = Linkage.cells.get(2);
        if(linked == null) {
            try {
                linked = Linkage.remember(2, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.writeSignature()), null);
            }
            catch(LinkageError error) {
                // A linkage failure is cached as well, so later calls rethrow the same error
                // instead of linking again.
                linked = Linkage.remember(2, null, error);
            }
        }

        try {
            // invokeExact requires the symbolic type (StructureModifier, int,
            // Object)StructureModifier, which the parameter types and the cast supply exactly.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by the six write stubs, slots 2, 6, 14, 27, 31 and 39; the Object parameter lets
     * boolean and float properties use one shape once their values are boxed.
     */
    private static MethodType writeSignature() {
        Class<?>[] parameters = new Class<?>[] {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 3: turns the container from slot 4 into the StructureModifier that setInvulnurable
     * writes through.
     */
    private static StructureModifier modifierForInvulnurable(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(3);
        if(linked == null) {
            try {
                linked = Linkage.remember(3, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(3, null, error);
            }
        }

        try {
            // The PacketContainer parameter type must stay as declared, because invokeExact
            // matches the static argument type, not the runtime class.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared shape (PacketContainer)StructureModifier for the thirteen modifier stubs: slots 3, 7,
     * 12, 15, 20, 25, 28, 32, 37, 40, 46, 50 and 54.
     */
    private static MethodType modifierSignature() {
        Class<?>[] parameters = new Class<?>[] {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 4: maps the wrapper to its PacketContainer. The wrapper arrives as an explicit
     * argument, which fits a virtual-method or instance-getter handle from bootstrap, since both
     * take the receiver first.
     */
    private static PacketContainer handleForInvulnurable(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(4);
        if(linked == null) {
            try {
                linked = Linkage.remember(4, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(4, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared shape (WrapperPlayServerAbilities)PacketContainer for the thirteen handle stubs:
     * slots 4, 8, 13, 16, 21, 26, 29, 33, 38, 41, 47, 51 and 55.
     */
    private static MethodType handleSignature() {
        Class<?>[] parameters = new Class<?>[] {WrapperPlayServerAbilities.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Slot 5: boxes the boolean argument of setInvulnurable; its Boolean result then widens to the
     * Object parameter of the write stub.
     */
    private static Boolean boxInvulnurable(boolean value) {
        Linkage linked = Linkage.cells.get(5);
        if(linked == null) {
            try {
                linked = Linkage.remember(5, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.booleanBoxSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(5, null, error);
            }
        }

        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shape (boolean)Boolean for the four boolean box stubs: slots 5, 9, 30 and 34.
     */
    private static MethodType booleanBoxSignature() {
        Class<?>[] parameters = new Class<?>[] {Boolean.TYPE};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Slot 6, last link of setCanFly; same shape as the other write stubs, but its own slot, so it
     * links separately.
     */
    private static StructureModifier writeCanFly(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(6);
        if(linked == null) {
            try {
                linked = Linkage.remember(6, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.writeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(6, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 7: yields the modifier setCanFly writes into at index intConstants[2].
     */
    private static StructureModifier modifierForCanFly(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(7);
        if(linked == null) {
            try {
                linked = Linkage.remember(7, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(7, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 8: the first link evaluated in setCanFly, mapping the wrapper to its container.
     */
    private static PacketContainer handleForCanFly(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(8);
        if(linked == null) {
            try {
                linked = Linkage.remember(8, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(8, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 9: boxes setCanFly's argument before the write stub receives it as Object.
     */
    private static Boolean boxCanFly(boolean value) {
        Linkage linked = Linkage.cells.get(9);
        if(linked == null) {
            try {
                linked = Linkage.remember(9, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.booleanBoxSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(9, null, error);
            }
        }

        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 10: unboxes the Float from getWalkingSpeed; the (float) cast makes invokeExact's return
     * type primitive float, matching unboxFloatSignature.
     */
    private static float unboxWalkingSpeed(Float value) {
        Linkage linked = Linkage.cells.get(10);
        if(linked == null) {
            try {
                linked = Linkage.remember(10, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.unboxFloatSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(10, null, error);
            }
        }

        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shape (Float)float for the two float unbox stubs, slots 10 and 35.
     */
    private static MethodType unboxFloatSignature() {
        Class<?>[] parameters = new Class<?>[] {Float.class};
        return MethodType.methodType(Float.TYPE, parameters);
    }

    /**
     * Slot 11: reads index intConstants[1] of the modifier and returns it as a plain Object;
     * getWalkingSpeed casts it to Float afterwards.
     */
    private static Object readWalkingSpeed(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(11);
        if(linked == null) {
            try {
                linked = Linkage.remember(11, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.readSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(11, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shape (StructureModifier, int)Object for the six read stubs: slots 11, 19, 36, 45, 49 and
     * 53.
     */
    private static MethodType readSignature() {
        Class<?>[] parameters = new Class<?>[] {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 12: yields the modifier getWalkingSpeed reads from; separate from setWalkingSpeed's
     * slot 40.
     */
    private static StructureModifier modifierForWalkingSpeed(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(12);
        if(linked == null) {
            try {
                linked = Linkage.remember(12, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(12, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 13: the first link evaluated in getWalkingSpeed, mapping the wrapper to its container.
     */
    private static PacketContainer handleForWalkingSpeed(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(13);
        if(linked == null) {
            try {
                linked = Linkage.remember(13, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(13, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 14, last link of setFlyingSpeed; it receives the Float from slot 17 as Object.
     */
    private static StructureModifier writeFlyingSpeed(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(14);
        if(linked == null) {
            try {
                linked = Linkage.remember(14, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.writeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(14, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 15: yields the modifier setFlyingSpeed writes into at index intConstants[0].
     */
    private static StructureModifier modifierForFlyingSpeed(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(15);
        if(linked == null) {
            try {
                linked = Linkage.remember(15, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(15, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 16: the first link evaluated in setFlyingSpeed.
     */
    private static PacketContainer handleForFlyingSpeed(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(16);
        if(linked == null) {
            try {
                linked = Linkage.remember(16, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(16, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 17: boxes setFlyingSpeed's float; the (Float) cast matches floatBoxSignature's return
     * type.
     */
    private static Float boxFlyingSpeed(float value) {
        Linkage linked = Linkage.cells.get(17);
        if(linked == null) {
            try {
                linked = Linkage.remember(17, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.floatBoxSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(17, null, error);
            }
        }

        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shape (float)Float for the two float box stubs, slots 17 and 42.
     */
    private static MethodType floatBoxSignature() {
        Class<?>[] parameters = new Class<?>[] {Float.TYPE};
        return MethodType.methodType(Float.class, parameters);
    }

    /**
     * Slot 18: unboxes the Boolean from canInstantlyBuild; the (boolean) cast fixes invokeExact's
     * primitive return type.
     */
    private static boolean unboxCanInstantlyBuild(Boolean value) {
        Linkage linked = Linkage.cells.get(18);
        if(linked == null) {
            try {
                linked = Linkage.remember(18, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.unboxBooleanSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(18, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shape (Boolean)boolean for the four boolean unbox stubs: slots 18, 44, 48 and 52.
     */
    private static MethodType unboxBooleanSignature() {
        Class<?>[] parameters = new Class<?>[] {Boolean.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 19: reads index intConstants[3] for canInstantlyBuild and returns a plain Object.
     */
    private static Object readCanInstantlyBuild(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(19);
        if(linked == null) {
            try {
                linked = Linkage.remember(19, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.readSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(19, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 20: yields the modifier canInstantlyBuild reads from; the setter uses slot 32 instead.
     */
    private static StructureModifier modifierForCanInstantlyBuild(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(20);
        if(linked == null) {
            try {
                linked = Linkage.remember(20, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(20, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 21: the first link evaluated in canInstantlyBuild.
     */
    private static PacketContainer handleForCanInstantlyBuild(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(21);
        if(linked == null) {
            try {
                linked = Linkage.remember(21, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(21, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 22: supplies the type the default constructor builds its new PacketContainer with.
     */
    private static PacketType containerPacketType() {
        Linkage linked = Linkage.cells.get(22);
        if(linked == null) {
            try {
                linked = Linkage.remember(22, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.packetTypeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(22, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 23: supplies the type the default constructor passes to AbstractPacket, linked
     * separately from slot 22.
     */
    private static PacketType superPacketTypeDefault() {
        Linkage linked = Linkage.cells.get(23);
        if(linked == null) {
            try {
                linked = Linkage.remember(23, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.packetTypeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(23, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 24: takes a StructureModifier and returns one; the default constructor is its only
     * caller and keeps nothing it returns.
     */
    private static StructureModifier identityModifier(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(24);
        if(linked == null) {
            try {
                linked = Linkage.remember(24, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierIdentitySignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(24, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shape (StructureModifier)StructureModifier, used only by slot 24.
     */
    private static MethodType modifierIdentitySignature() {
        Class<?>[] parameters = new Class<?>[] {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 25: yields a modifier from the new container during default construction.
     */
    private static StructureModifier modifierForConstructor(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(25);
        if(linked == null) {
            try {
                linked = Linkage.remember(25, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(25, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 26: maps the wrapper being constructed to its container; it runs only after the
     * superclass constructor has returned.
     */
    private static PacketContainer handleForConstructor(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(26);
        if(linked == null) {
            try {
                linked = Linkage.remember(26, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(26, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 27, last link of setFlying, writing at index intConstants[1].
     */
    private static StructureModifier writeFlying(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(27);
        if(linked == null) {
            try {
                linked = Linkage.remember(27, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.writeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(27, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 28: yields the modifier setFlying writes into.
     */
    private static StructureModifier modifierForFlying(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(28);
        if(linked == null) {
            try {
                linked = Linkage.remember(28, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(28, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 29: the first link evaluated in setFlying.
     */
    private static PacketContainer handleForFlying(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(29);
        if(linked == null) {
            try {
                linked = Linkage.remember(29, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(29, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 30: boxes setFlying's argument for the Object parameter of slot 27.
     */
    private static Boolean boxFlying(boolean value) {
        Linkage linked = Linkage.cells.get(30);
        if(linked == null) {
            try {
                linked = Linkage.remember(30, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.booleanBoxSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(30, null, error);
            }
        }

        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 31, last link of setCanInstantlyBuild, writing at index intConstants[3].
     */
    private static StructureModifier writeCanInstantlyBuild(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(31);
        if(linked == null) {
            try {
                linked = Linkage.remember(31, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.writeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(31, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 32: the setter-side modifier for canInstantlyBuild, linked apart from the getter's slot
     * 20.
     */
    private static StructureModifier modifierForCanInstantlyBuildSet(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(32);
        if(linked == null) {
            try {
                linked = Linkage.remember(32, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(32, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 33: the first link evaluated in setCanInstantlyBuild.
     */
    private static PacketContainer handleForCanInstantlyBuildSet(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(33);
        if(linked == null) {
            try {
                linked = Linkage.remember(33, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(33, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 34: boxes setCanInstantlyBuild's argument before slot 31 writes it.
     */
    private static Boolean boxCanInstantlyBuild(boolean value) {
        Linkage linked = Linkage.cells.get(34);
        if(linked == null) {
            try {
                linked = Linkage.remember(34, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.booleanBoxSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(34, null, error);
            }
        }

        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 35: unboxes the Float that getFlyingSpeed read and cast.
     */
    private static float unboxFlyingSpeed(Float value) {
        Linkage linked = Linkage.cells.get(35);
        if(linked == null) {
            try {
                linked = Linkage.remember(35, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.unboxFloatSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(35, null, error);
            }
        }

        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 36: reads index intConstants[0] for getFlyingSpeed and returns a plain Object.
     */
    private static Object readFlyingSpeed(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(36);
        if(linked == null) {
            try {
                linked = Linkage.remember(36, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.readSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(36, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 37: the getter-side modifier for flying speed, separate from the setter's slot 15.
     */
    private static StructureModifier modifierForFlyingSpeedGet(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(37);
        if(linked == null) {
            try {
                linked = Linkage.remember(37, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(37, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 38: the first link evaluated in getFlyingSpeed.
     */
    private static PacketContainer handleForFlyingSpeedGet(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(38);
        if(linked == null) {
            try {
                linked = Linkage.remember(38, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(38, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 39, last link of setWalkingSpeed, writing at index intConstants[1].
     */
    private static StructureModifier writeWalkingSpeed(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(39);
        if(linked == null) {
            try {
                linked = Linkage.remember(39, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.writeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(39, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 40: the setter-side modifier for walking speed, separate from the getter's slot 12.
     */
    private static StructureModifier modifierForWalkingSpeedSet(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(40);
        if(linked == null) {
            try {
                linked = Linkage.remember(40, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(40, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 41: the first link evaluated in setWalkingSpeed.
     */
    private static PacketContainer handleForWalkingSpeedSet(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(41);
        if(linked == null) {
            try {
                linked = Linkage.remember(41, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(41, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 42: boxes setWalkingSpeed's float before the write stub receives it as Object.
     */
    private static Float boxWalkingSpeed(float value) {
        Linkage linked = Linkage.cells.get(42);
        if(linked == null) {
            try {
                linked = Linkage.remember(42, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.floatBoxSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(42, null, error);
            }
        }

        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 43: supplies the type the wrapping constructor passes to AbstractPacket.
     */
    private static PacketType superPacketTypeFromPacket() {
        Linkage linked = Linkage.cells.get(43);
        if(linked == null) {
            try {
                linked = Linkage.remember(43, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.packetTypeSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(43, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 44: unboxes the Boolean isInvulnurable read and cast.
     */
    private static boolean unboxInvulnurable(Boolean value) {
        Linkage linked = Linkage.cells.get(44);
        if(linked == null) {
            try {
                linked = Linkage.remember(44, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.unboxBooleanSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(44, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 45: reads index intConstants[0] for isInvulnurable and returns a plain Object.
     */
    private static Object readInvulnurable(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(45);
        if(linked == null) {
            try {
                linked = Linkage.remember(45, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.readSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(45, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 46: the getter-side modifier for invulnerability, separate from the setter's slot 3.
     */
    private static StructureModifier modifierForInvulnurableGet(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(46);
        if(linked == null) {
            try {
                linked = Linkage.remember(46, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(46, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 47: the first link evaluated in isInvulnurable.
     */
    private static PacketContainer handleForInvulnurableGet(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(47);
        if(linked == null) {
            try {
                linked = Linkage.remember(47, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(47, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 48: unboxes the Boolean isFlying read and cast.
     */
    private static boolean unboxFlying(Boolean value) {
        Linkage linked = Linkage.cells.get(48);
        if(linked == null) {
            try {
                linked = Linkage.remember(48, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.unboxBooleanSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(48, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 49: reads index intConstants[1] for isFlying and returns a plain Object.
     */
    private static Object readFlying(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(49);
        if(linked == null) {
            try {
                linked = Linkage.remember(49, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.readSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(49, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 50: the getter-side modifier for flying, separate from the setter's slot 28.
     */
    private static StructureModifier modifierForFlyingGet(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(50);
        if(linked == null) {
            try {
                linked = Linkage.remember(50, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(50, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 51: the first link evaluated in isFlying.
     */
    private static PacketContainer handleForFlyingGet(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(51);
        if(linked == null) {
            try {
                linked = Linkage.remember(51, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(51, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 52: unboxes the Boolean canFly read and cast.
     */
    private static boolean unboxCanFly(Boolean value) {
        Linkage linked = Linkage.cells.get(52);
        if(linked == null) {
            try {
                linked = Linkage.remember(52, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.unboxBooleanSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(52, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 53: reads index intConstants[2] for canFly and returns a plain Object.
     */
    private static Object readCanFly(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(53);
        if(linked == null) {
            try {
                linked = Linkage.remember(53, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.readSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(53, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 54: the getter-side modifier for canFly, separate from the setter's slot 7.
     */
    private static StructureModifier modifierForCanFlyGet(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(54);
        if(linked == null) {
            try {
                linked = Linkage.remember(54, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.modifierSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(54, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 55, the highest slot and the first link evaluated in canFly; Linkage.cells has exactly
     * 56 entries, so a new stub needs a larger array.
     */
    private static PacketContainer handleForCanFlyGet(WrapperPlayServerAbilities wrapper) {
        Linkage linked = Linkage.cells.get(55);
        if(linked == null) {
            try {
                linked = Linkage.remember(55, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerAbilities.handleSignature()), null);
            }
            catch(LinkageError error) {
                linked = Linkage.remember(55, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        }
        catch(Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    static  {
        // Order is required: the decoders read intConstants, initStrings copies from
        // encryptedStrings, and linking TYPE runs bootstrap, which reads strings, encryptedStrings
        // and classConstants.
        WrapperPlayServerAbilities.initIntConstants();
        WrapperPlayServerAbilities.initEncryptedStrings();
        WrapperPlayServerAbilities.initStrings();
        // This first stub call also links slot 1, so a failure to find the bootstrap method
        // surfaces during class initialization.
        TYPE = linkPacketType();
    }

    // Caches, per call slot, the linked value or the linkage error.
    private static final class Linkage {
        /**
         * One slot per stub, 0 to 55; an empty slot means not yet linked, and a filled slot is
         * never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(56);
        /**
         * Holds the CallSite, or the MethodHandle in slot 1; null whenever error is set.
         */
        final Object value;
        /**
         * Non-null only for a failed link; get throws it in place of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only while the slot is empty, and the method returns whatever the
         * slot holds afterwards, so racing callers all share the first stored result, even when
         * one thread linked and another failed.
         */
        static Linkage remember(int cell, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * The cached error is thrown again on every call, one instance each time; being a
         * LinkageError, it is unchecked and needs no throws clause.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type), so arguments[2] is the MethodType
         * the stub expects.
         */
        static Object makeCallSite(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                Object callSite = bootstrapMethod.invokeWithArguments(arguments);
                // Catches both null and a wrong return type from the bootstrap method.
                if(!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // Compares the target's type exactly with the expected MethodType; a mismatch here
                // stops a later invokeExact from failing at every call.
                if(!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return callSite;
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object makeConstant(MethodHandle bootstrapMethod, Object... arguments) {
            try {
                if(bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity(((Class<?>)arguments[2])).invoke(bootstrapMethod.invokeWithArguments(arguments));
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Keeps a cause that is already a LinkageError; otherwise maps the reflective exception to
         * the matching error type.
         */
        static LinkageError toLinkageError(ReflectiveOperationException exception) {
            if(exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            // Starts from IncompatibleClassChangeError and replaces it when a more specific check
            // below matches, so for example a NoSuchMethodException ends up as NoSuchMethodError.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if(exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }

            if(exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }

            if(exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }

            // The new error's cause is the exception's own cause when there is one, else the
            // exception itself, so the original failure stays reachable.
            Throwable cause = exception.getCause() == null ? ((Throwable)exception) : exception.getCause();
            error.initCause(cause);
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // At each call, T is inferred as RuntimeException, and the cast to it is erased, so
            // the original throwable leaves unchanged whatever its type; no value is ever
            // returned.
            throw (T) thrown;
        }
    }
}
