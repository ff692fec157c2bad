/*
 * Wraps a ProtocolLib PacketContainer that carries an entity id, three byte-sized position deltas
 * in 1/32 units and an on-ground flag, and exposes them as typed getters and setters. No getter or
 * setter touches the packet directly. Each one goes through a chain of private static helpers, and
 * each helper links one call site on first use through the bootstrap method, caches it in a
 * numbered Linkage slot, then calls it with invokeExact. The bootstrap turns a slot's spec string,
 * built at class initialisation from decoded strings, into a method or field handle. Class
 * initialisation must fill intConstants, then strings, then linkSpecs, before any call site can
 * link.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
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

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Subclass of AbstractPacket. The two constructors differ only in where the container comes from.
 * Every later field access runs through linked call sites, so a broken spec shows up as a
 * LinkageError at the first access that needs it, not at class load.
 */
public class WrapperPlayServerRelEntityMove extends AbstractPacket {

    /**
     * Spec strings for the bootstrap, indexed by the integer that a call-site name parses to. Each
     * spec is split into a class name, a member name, a descriptor or linkClasses index, and a
     * marker whose length picks the kind of lookup.
     */
    private static String[] linkSpecs;
    /**
     * Small integers used as array indices, array sizes and the cipher mode. They are filled first
     * because strings, linkSpecs, the decoders and bootstrap all index through this array.
     */
    private static int[] intConstants;
    /**
     * Resolved through call-site slot 0, so it can only be assigned after the tables that
     * bootstrap reads are complete.
     */
    public static final PacketType TYPE;
    /**
     * Field types for field-access specs. For those specs, the third part of the spec is parsed as
     * a decimal index into this array.
     */
    private static Class[] linkClasses;
    /**
     * Decoded string table. The entry at intConstants[0] is the separator that bootstrap uses to
     * split specs, and the remaining entries are copied into linkSpecs.
     */
    private static String[] strings;

    static {
        // Must run first: initStrings sizes and indexes its array through intConstants, and so do
        // both decoders and initLinkSpecs.
        initIntConstants();
        initStrings();
        // Runs after initStrings because every spec is copied out of strings. Running it earlier
        // would leave linkSpecs full of nulls, and bootstrap would fail on split.
        initLinkSpecs();
        // Kept last, since linking slot 0 invokes bootstrap, which reads linkSpecs, strings,
        // intConstants and linkClasses.
        TYPE = lookupType();
    }

    public WrapperPlayServerRelEntityMove() {
        // The new container's type comes from slot 30 and the type handed to AbstractPacket from
        // slot 31. These are separate call sites, so each links on its own the first time an
        // instance is built.
        super(new PacketContainer(lookupNewType()), lookupSuperType());
        // Runs after super so that the wrapper already holds its container. Slot 34 fetches that
        // container, slot 33 derives a StructureModifier from it, and slot 32 is applied to the
        // modifier. The returned modifier is dropped, so only the call's effect on the packet
        // matters.
        initModifier(defaultModifier(defaultHandle(this)));
    }

    public WrapperPlayServerRelEntityMove(PacketContainer packet) {
        // Wraps an existing container without copying it. The type passed to AbstractPacket comes
        // from slot 17, which is separate from the slot 0 used for TYPE.
        super(packet, lookupTypeForPacket());
    }

    /**
     * Retrieve Entity ID.
     * Notes: entity's ID
     *
     * @return The current Entity ID
     */
    public int getEntityID() {
        // Chain for reading the id: slot 21 fetches the container, slot 20 gives its modifier,
        // slot 19 reads the field at index intConstants[0], and slot 18 unboxes. The (Integer)
        // cast is needed because unboxEntityId takes Integer; a value of another type at that
        // index fails here with ClassCastException.
        return unboxEntityId((Integer) readEntityId(entityIdReadModifier(entityIdReadHandle(this)), intConstants[0]));
    }

    /**
     * Set Entity ID.
     *
     * @param value - new value.
     */
    public void setEntityID(int value) {
        // Boxes through slot 25 first, then fetches the container (slot 24) and modifier (slot
        // 23), then writes at index intConstants[0] through slot 22. The modifier that
        // writeEntityId returns is ignored.
        writeEntityId(entityIdWriteModifier(entityIdWriteHandle(this)), intConstants[0], boxEntityId(value));
    }

    /**
     * Retrieve the entity modified by the packet.
     *
     * @param event - the packet event.
     * @return The modified entity.
     */
    public Entity getEntity(PacketEvent event) {
        // Three links in turn: slot 4 takes the player from the event, slot 3 takes that player's
        // world, and slot 2 receives this wrapper together with the world. Any failure in the
        // first two never reaches slot 2.
        return entityInWorld(this, worldOf(playerOf(event)));
    }

    /**
     * Retrieve the entity modified by the packet.
     *
     * @param world - the current world of the entity.
     * @return The modified entity.
     */
    public Entity getEntity(World world) {
        // Unlike the other getters, the modifier here is built from the container (slot 50)
        // together with a World (slot 49). The read at index intConstants[0] goes through slot 48
        // and the result is cast to Entity, so a non-Entity value throws ClassCastException.
        return (Entity) readEntity(entityModifierForWorld(entityReadHandle(this), world), intConstants[0]);
    }

    /**
     * Retrieve Delta X.
     * Notes: change in position as number of
     * fixed-point units
     *
     * @return The current Delta X
     */
    public double getDx() {
        // The raw byte is a count of 1/32 units. A stored 16 reads as 0.5, -128 reads as -4.0 and
        // 127 reads as 3.96875, so the readable range is -4.0 to 3.96875 in steps of 0.03125. The
        // byte sits at index intConstants[0] among the packet's bytes.
        return unboxDx((Byte) readDx(dxReadModifier(dxReadHandle(this)), intConstants[0]))
                / 32.0;
    }

    /**
     * Set Delta X.
     *
     * @param value - new value.
     */
    public void setDx(double value) {
        // Scales by 32, then narrows: Java converts the double to int, truncating toward zero, and
        // then keeps the low 8 bits. So 0.5 stores 16, 0.02 gives 0.64 and stores 0, and 5.0 gives
        // 160, which wraps to -96 and reads back as -3.0.
        writeDx(dxWriteModifier(dxWriteHandle(this)), intConstants[0], boxDx((byte) (value * 32)));
    }

    /**
     * Retrieve Delta Y.
     * Notes: change in position as number of
     * fixed-point units
     *
     * @return The current Delta Y
     */
    public double getDy() {
        // Same 1/32 scaling as getDx, but the byte index is intConstants[1], which is one. The
        // chain uses slots 16, 15, 14 and 13 in that order.
        return unboxDy((Byte) readDy(dyReadModifier(dyReadHandle(this)), intConstants[1]))
                / 32.0;
    }

    /**
     * Set Delta Y.
     *
     * @param value - new value.
     */
    public void setDy(double value) {
        // Narrowing follows setDx: -1.5 becomes -48 and reads back exactly. Values from -4.0 to
        // 3.96875 that are multiples of 1/32 round-trip unchanged. This setter uses slots 37, 36,
        // 35 and 38.
        writeDy(dyWriteModifier(dyWriteHandle(this)), intConstants[1], boxDy((byte) (value * 32)));
    }

    /**
     * Retrieve Delta Z.
     * Notes: change in position as number of
     * fixed-point units
     *
     * @return The current Delta Z
     */
    public double getDz() {
        // Reads the byte at index intConstants[2], which is two, through slots 47, 46, 45 and 44,
        // and divides by 32.0, so a stored -32 reads as -1.0.
        return unboxDz((Byte) readDz(dzReadModifier(dzReadHandle(this)), intConstants[2]))
                / 32.0;
    }

    /**
     * Set Delta Z.
     *
     * @param value - new value.
     */
    public void setDz(double value) {
        // Writes through slots 28, 27, 26 and 29. As in the other delta setters, input outside
        // -4.0 to 3.96875 wraps modulo 256 units instead of clamping.
        writeDz(dzWriteModifier(dzWriteHandle(this)), intConstants[2], boxDz((byte) (value * 32)));
    }

    /**
     * Retrieve On Ground.
     * Notes: true if the player is on the ground,
     * false otherwise
     *
     * @return The current On Ground
     */
    public boolean getOnGround() {
        // Unlike the deltas, the modifier here is selected by a Class value that has its own call
        // site (slot 43). That value is paired with the container from slot 42 in slot 41, then
        // read through slot 40 and unboxed through slot 39. The read and write chains use separate
        // class slots.
        return unboxOnGround((Boolean) readOnGround(onGroundReadModifier(onGroundReadHandle(this), onGroundReadClass()), intConstants[0]));
    }

    /**
     * Set On Ground.
     *
     * @param value - new value.
     */
    public void setOnGround(boolean value) {
        // Boxes through slot 55 and writes at index intConstants[0] through slot 51, on a modifier
        // that slot 52 built from the container (slot 53) and a class (slot 54).
        writeOnGround(onGroundWriteModifier(onGroundWriteHandle(this), onGroundWriteClass()), intConstants[0], boxOnGround(value));
    }
    
    /**
     * Pattern shared by every linked helper below: read a slot, link and cache on a miss, then
     * invokeExact the cached call site's target. Only the slot number, the MethodType and the
     * casts differ between helpers.
     */
    private static PacketType lookupType() {
        // Read without locking. A null means no thread has stored a result for slot 0 yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passes this class's lookup, the call-site name and the exact expected
                // MethodType. Two threads may both reach this point, but keep stores only the
                // first result and returns it to both.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError error) {
                // A failed link is cached as the error itself, so every later call rethrows the
                // same LinkageError instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The (PacketType) cast fixes the symbolic return type for invokeExact. It must equal
            // the call site's type exactly, or the call throws WrongMethodTypeException.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable problem) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(problem);
        }
    }
    
    // Resolves an encoded member spec (class, name, descriptor or field type, kind) into a constant call site.
    @SuppressWarnings("unused")
    private static CallSite bootstrap(final MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into linkSpecs, and the spec is
            // split on the separator held in strings. An unparsable name, an out-of-range index or
            // a missing separator lands in the catch below.
            final String[] params = WrapperPlayServerRelEntityMove.linkSpecs[Integer.parseInt(name)].split(WrapperPlayServerRelEntityMove.strings[intConstants[0]]);
            // Part 0 is a binary class name, loaded and initialised with Class.forName in this
            // class's context.
            final Class<?> fromClass = Class.forName(params[intConstants[0]]);
            final String originalName = params[intConstants[1]];
            MethodHandle handle = null;
            // The length of part 3, not its content, decides the kind of lookup, and that kind in
            // turn decides whether part 2 is a descriptor or an index.
            int nameLength = params[intConstants[3]].length();
            // Markers of at most two characters are methods. Part 2 is then a JVM method
            // descriptor such as (Ljava/lang/Object;)V, resolved with this class's loader.
            if (nameLength <= intConstants[2]) {
                final MethodType methodType = MethodType.fromMethodDescriptorString(params[intConstants[2]], WrapperPlayServerRelEntityMove.class.getClassLoader());
                if (nameLength == intConstants[2]) {
                    // A two-character marker gives an instance method. The handle takes the
                    // receiver as its first parameter, which is why signatures like
                    // handleSignature start with the receiver type.
                    handle = caller.findVirtual(fromClass, originalName, methodType);
                } else {
                    // A marker of zero or one characters gives a static method, whose handle type
                    // matches the descriptor exactly.
                    handle = caller.findStatic(fromClass, originalName, methodType);
                }
            } else {
                // Longer markers are field accesses. Part 2 then names the field type by its
                // linkClasses index; for example "1" selects PacketContainer and "2" selects
                // Class.
                final Class<?> fieldClass = WrapperPlayServerRelEntityMove.linkClasses[Integer.parseInt(params[intConstants[2]])];
                // A three-character marker builds an instance getter, whose handle has the type
                // (owner)fieldType.
                if (nameLength == intConstants[3]) {
                    handle = caller.findGetter(fromClass, originalName, fieldClass);
                } else if (nameLength == intConstants[4]) {
                    // A marker length equal to intConstants[4] builds a getter for a static field,
                    // which takes no arguments.
                    handle = caller.findStaticGetter(fromClass, originalName, fieldClass);
                } else if (nameLength == intConstants[5]) {
                    // A marker length equal to intConstants[5] builds an instance setter of type
                    // (owner, fieldType)void.
                    handle = caller.findSetter(fromClass, originalName, fieldClass);
                } else {
                    // Any other length builds a static setter. An unexpected marker therefore
                    // never fails to choose a kind; it fails later, in the lookup.
                    handle = caller.findStaticSetter(fromClass, originalName, fieldClass);
                }
            }
            // A ConstantCallSite never retargets, so every later invocation of the slot uses the
            // handle resolved here.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // Any lookup or parse exception is printed and null is returned. Linkage.link then
            // fails its CallSite check and wraps that in a BootstrapMethodError, which the calling
            // helper caches for good.
            ex.printStackTrace();
            return null;
        }
    }
    
    private static void initLinkSpecs() {
        // Copies strings into linkSpecs under a permuted index mapping, so a spec's slot here
        // differs from its position in strings. Both arrays must already be fully sized.
        linkSpecs = new String[intConstants[6]];
        linkSpecs[intConstants[7]] = strings[intConstants[1]];
        linkSpecs[intConstants[8]] = strings[intConstants[2]];
        linkSpecs[intConstants[9]] = strings[intConstants[3]];
        linkSpecs[intConstants[10]] = strings[intConstants[4]];
        linkSpecs[intConstants[4]] = strings[intConstants[5]];
        linkSpecs[intConstants[11]] = strings[intConstants[12]];
        linkSpecs[intConstants[13]] = strings[intConstants[14]];
        linkSpecs[intConstants[12]] = strings[intConstants[9]];
        linkSpecs[intConstants[15]] = strings[intConstants[16]];
        linkSpecs[intConstants[17]] = strings[intConstants[18]];
        linkSpecs[intConstants[0]] = strings[intConstants[15]];
        linkSpecs[intConstants[3]] = strings[intConstants[10]];
        linkSpecs[intConstants[19]] = strings[intConstants[8]];
        linkSpecs[intConstants[16]] = strings[intConstants[17]];
        linkSpecs[intConstants[2]] = strings[intConstants[13]];
        linkSpecs[intConstants[14]] = strings[intConstants[7]];
        linkSpecs[intConstants[20]] = strings[intConstants[21]];
        linkSpecs[intConstants[18]] = strings[intConstants[11]];
        linkSpecs[intConstants[1]] = strings[intConstants[20]];
        linkSpecs[intConstants[21]] = strings[intConstants[19]];
        linkSpecs[intConstants[5]] = strings[intConstants[6]];
        // Three field types, because intConstants[3] is three. Entries 1 and 2 are fixed by index,
        // and the PacketType entry goes at intConstants[0].
        linkClasses = new Class[intConstants[3]];
        linkClasses[intConstants[1]] = PacketContainer.class;
        linkClasses[intConstants[2]] = Class.class;
        linkClasses[intConstants[0]] = PacketType.class;
    }
    
    private static void initIntConstants() {
        // Sized 23, and each index from 0 to 22 is assigned exactly once below. Every entry is a
        // compile-time constant expression, so the values cannot change between runs.
        intConstants = new int[23];
        intConstants[0] = (0x3f ^ 0x14) & ~(0x64 ^ 0x4f);
        // Entries 1, 2 and 3 are string lengths and therefore equal one, two and three. Many other
        // uses rely on these, including the cipher mode and the bootstrap kind thresholds.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x9e ^ 0x9a;
        intConstants[5] = 0x3b ^ 0x6f ^ (0x94 ^ 0xc5);
        intConstants[6] = 44 + 61 - 2 + 67 ^ 62 + 148 - 91 + 72;
        intConstants[7] = 0x4d ^ 0x5d;
        intConstants[8] = 0x80 ^ 0x8d;
        intConstants[9] = 0xab ^ 0xa3;
        intConstants[10] = 0x93 ^ 0xa3 ^ (0x2d ^ 0x11);
        intConstants[11] = 145 + 103 - 236 + 140 ^ 42 + 46 - 64 + 114;
        intConstants[12] = 0xba ^ 0xbc;
        intConstants[13] = 0x49 ^ 0x46;
        intConstants[14] = 0x2a ^ 0x2d;
        intConstants[15] = 70 + 77 - 8 + 42 ^ 109 + 182 - 141 + 40;
        intConstants[16] = 0xee ^ 0x97 ^ (0xc8 ^ 0xb8);
        intConstants[17] = 0x9c ^ 0x92;
        intConstants[18] = 0x55 ^ 0x3c ^ (0xc8 ^ 0xab);
        intConstants[19] = 0x64 ^ 0x61 ^ (0xf ^ 0x1e);
        intConstants[20] = 36 + 28 - 23 + 128 ^ 120 + 101 - 183 + 148;
        intConstants[21] = 0xa0 ^ 0xb1;
        intConstants[22] = 102 + 93 - 80 + 62 ^ 140 + 163 - 139 + 3;
    }
    
    private static void initStrings() {
        // Sized by intConstants[22]. An entry whose decoder fails is left null, and a null
        // separator or spec then breaks bootstrap for every slot that needs it.
        strings = new String[intConstants[22]];
        strings[intConstants[0]] = desDecryptEmptyKey("", "");
        strings[intConstants[1]] = desDecryptEmptyKey("", "");
        strings[intConstants[2]] = desDecryptEmptyKey("", "");
        strings[intConstants[3]] = xorDecode("", "");
        strings[intConstants[4]] = desDecryptKeyed("", "");
        strings[intConstants[5]] = desDecryptEmptyKey("", "");
        strings[intConstants[12]] = desDecryptEmptyKey("", "");
        strings[intConstants[14]] = desDecryptKeyed("", "");
        strings[intConstants[9]] = xorDecode("", "");
        strings[intConstants[16]] = xorDecode("", "");
        strings[intConstants[18]] = desDecryptEmptyKey("", "");
        strings[intConstants[15]] = desDecryptKeyed("", "");
        strings[intConstants[10]] = xorDecode("", "");
        strings[intConstants[8]] = desDecryptEmptyKey("", "");
        strings[intConstants[17]] = desDecryptEmptyKey("", "");
        strings[intConstants[13]] = xorDecode("", "");
        strings[intConstants[7]] = desDecryptEmptyKey("", "");
        strings[intConstants[21]] = desDecryptEmptyKey("", "");
        strings[intConstants[11]] = xorDecode("", "");
        strings[intConstants[20]] = xorDecode("", "");
        strings[intConstants[19]] = desDecryptEmptyKey("", "");
        strings[intConstants[6]] = desDecryptEmptyKey("", "");
    }
    
    private static String desDecryptEmptyKey(String source, String key) {
        try {
            // Key material is the full digest of the key's UTF-8 bytes. The keyed variant instead
            // truncates the digest, which is the only difference between the two decoders besides
            // the algorithm.
            final SecretKeySpec specKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher des = Cipher.getInstance("");
            // intConstants[2] is two, which is the value of Cipher.DECRYPT_MODE.
            des.init(intConstants[2], specKey);
            // The source is Base64 text; the decrypted bytes are read back as UTF-8, so output
            // that is not valid UTF-8 gets replacement characters rather than an error.
            return new String(des.doFinal(Base64.getDecoder().decode(source.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Every failure, from digest lookup through padding, is printed and turned into null.
            // That null is stored in strings as is.
            ex.printStackTrace();
            return null;
        }
    }
    
    private static String desDecryptKeyed(String source, String key) {
        try {
            // Takes the first intConstants[9] digest bytes as the DES key; Arrays.copyOf pads with
            // zero bytes if the digest is shorter.
            final SecretKeySpec specKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[9]), "DES");
            // A bare algorithm name makes the provider choose its default mode and padding for
            // DES, and decryption must match those defaults.
            final Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[2], specKey);
            return new String(des.doFinal(Base64.getDecoder().decode(source.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    // Base64-decodes the source, then XORs it with the repeating key.
    private static String xorDecode(String source, String key) {
        // Decodes to a UTF-8 string first, so the XOR below works on chars rather than raw bytes.
        source = new String(Base64.getDecoder().decode(source.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int i = 0;
        final char[] charArray = source.toCharArray();
        // i counts processed chars and picks the key char cyclically, independent of j. For
        // example, key "ab" applied to three chars uses a, b, a.
        for (int length = charArray.length, j = intConstants[0]; j < length; ++j) {
            final char c = charArray[j];
            // Each output char is the input char XOR the key char, so applying the same key again
            // restores the input.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }
    
    /**
     * No-argument call returning PacketType, used by slots 0, 17, 30 and 31.
     */
    private static MethodType packetTypeSignature() {
        final Class<?>[] params = {};
        return MethodType.methodType(PacketType.class, params);
    }
    
    /**
     * Looks up the bootstrap method once and caches it in slot 1. Every helper calls this before
     * linking its own slot, so a failure here surfaces through every helper.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic needs the exact (Lookup, String, MethodType)CallSite signature that
                // bootstrapSignature describes.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerRelEntityMove.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException ex) {
                // Converts reflective exceptions into their LinkageError counterparts so they fit
                // the Linkage error field.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex2) {
                linked = Linkage.keep(1, null, ex2);
            }
        }
        // On a cached failure, get rethrows the stored error each time; otherwise it returns the
        // handle.
        return (MethodHandle) linked.get();
    }
    
    /**
     * Must match bootstrap's declared parameters and return type exactly, or the lookup fails with
     * NoSuchMethodException.
     */
    private static MethodType bootstrapSignature() {
        final Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }
    
    /**
     * Slot 3, typed (Player)World. It is called only from getEntity(PacketEvent), with the player
     * that slot 4 produced.
     */
    private static World worldOf(Player invokeOp) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", worldOfPlayerSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(3, null, ex);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType worldOfPlayerSignature() {
        final Class<?>[] params = {Player.class};
        return MethodType.methodType(World.class, params);
    }
    
    /**
     * Slot 4, typed (PacketEvent)Player, and the first link that getEntity(PacketEvent) makes.
     */
    private static Player playerOf(PacketEvent invokeOp) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerOfEventSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(4, null, ex);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType playerOfEventSignature() {
        final Class<?>[] params = {PacketEvent.class};
        return MethodType.methodType(Player.class, params);
    }
    
    /**
     * Slot 2, typed (wrapper, World)Entity. Because the receiver type comes first, the spec for
     * this slot can resolve to an instance method on this class.
     */
    private static Entity entityInWorld(WrapperPlayServerRelEntityMove invokeOp, World invokeOp2) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", entityInWorldSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(2, null, ex);
            }
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType entityInWorldSignature() {
        final Class<?>[] params = {WrapperPlayServerRelEntityMove.class, World.class};
        return MethodType.methodType(Entity.class, params);
    }
    
    /**
     * Slot 49, typed (PacketContainer, World)StructureModifier. It is the only modifier in this
     * class that takes a World.
     */
    private static StructureModifier entityModifierForWorld(PacketContainer invokeOp, World invokeOp2) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierByWorldSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(49, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodType modifierByWorldSignature() {
        final Class<?>[] params = {PacketContainer.class, World.class};
        return MethodType.methodType(StructureModifier.class, params);
    }
    
    /**
     * Slot 48. The result is returned as Object, and getEntity(World) does the Entity cast.
     */
    private static Object readEntity(StructureModifier invokeOp, int invokeOp2) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(48, null, ex);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (StructureModifier, int)Object, shared by the read slots 10, 14, 19, 40, 45 and 48. Keeping
     * the return type Object lets a single shape serve the Integer, Byte, Boolean and Entity
     * reads.
     */
    private static MethodType fieldReadSignature() {
        final Class<?>[] params = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, params);
    }
    
    /**
     * Slot 50. Like every container fetch here, it has its own slot instead of sharing one, so
     * each can link or fail independently.
     */
    private static PacketContainer entityReadHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(50, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 42 supplies the container for getOnGround only.
     */
    private static PacketContainer onGroundReadHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(42, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (wrapper)PacketContainer, used by twelve slots: 7, 12, 16, 21, 24, 28, 34, 37, 42, 47, 50
     * and 53.
     */
    private static MethodType handleSignature() {
        final Class<?>[] params = {WrapperPlayServerRelEntityMove.class};
        return MethodType.methodType(PacketContainer.class, params);
    }
    
    /**
     * Slot 41. It pairs the container with the class value from slot 43 to choose a modifier.
     */
    private static StructureModifier onGroundReadModifier(PacketContainer invokeOp, Class invokeOp2) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierByClassSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(41, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (PacketContainer, Class)StructureModifier, shared by slots 41 and 52.
     */
    private static MethodType modifierByClassSignature() {
        final Class<?>[] params = {PacketContainer.class, Class.class};
        return MethodType.methodType(StructureModifier.class, params);
    }
    
    /**
     * Slot 43, a no-argument call returning a Class. A static field getter spec would match this
     * shape.
     */
    private static Class onGroundReadClass() {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(43, null, ex);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * ()Class, used by slots 43 and 54.
     */
    private static MethodType classSignature() {
        final Class<?>[] params = {};
        return MethodType.methodType(Class.class, params);
    }
    
    /**
     * Slot 40. Its result reaches unboxOnGround only after the (Boolean) cast in getOnGround.
     */
    private static Object readOnGround(StructureModifier invokeOp, int invokeOp2) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(40, null, ex);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 39, typed (Boolean)boolean.
     */
    private static boolean unboxOnGround(Boolean invokeOp) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(39, null, ex);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Takes a Boolean object and returns the primitive boolean.
     */
    private static MethodType unboxBooleanSignature() {
        final Class<?>[] params = {Boolean.class};
        return MethodType.methodType(Boolean.TYPE, params);
    }
    
    /**
     * Slot 53, the container fetch for setOnGround.
     */
    private static PacketContainer onGroundWriteHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(53, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 54. It is separate from slot 43, so the read and write paths may resolve different
     * class values.
     */
    private static Class onGroundWriteClass() {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(54, null, ex);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 52, which builds the write-side modifier by class.
     */
    private static StructureModifier onGroundWriteModifier(PacketContainer invokeOp, Class invokeOp2) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierByClassSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(52, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 51. The returned modifier is discarded by setOnGround.
     */
    private static StructureModifier writeOnGround(StructureModifier invokeOp, int invokeOp2, Object invokeOp3) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldWriteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(51, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2, invokeOp3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (StructureModifier, int, Object)StructureModifier, shared by the write slots 5, 22, 26, 35
     * and 51.
     */
    private static MethodType fieldWriteSignature() {
        final Class<?>[] params = {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, params);
    }
    
    /**
     * Slot 24, the container fetch for setEntityID.
     */
    private static PacketContainer entityIdWriteHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(24, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 23, the write-side modifier for the entity id.
     */
    private static StructureModifier entityIdWriteModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(23, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 22. It receives the already-boxed Integer as Object.
     */
    private static StructureModifier writeEntityId(StructureModifier invokeOp, int invokeOp2, Object invokeOp3) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldWriteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(22, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2, invokeOp3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (PacketContainer)StructureModifier, used by nine slots: 6, 11, 15, 20, 23, 27, 33, 36 and
     * 46.
     */
    private static MethodType modifierSignature() {
        final Class<?>[] params = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, params);
    }
    
    /**
     * Slot 21, the first link in getEntityID.
     */
    private static PacketContainer entityIdReadHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(21, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 20, the read-side modifier for the entity id.
     */
    private static StructureModifier entityIdReadModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(20, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 19. It reads at the index that getEntityID passes in.
     */
    private static Object readEntityId(StructureModifier invokeOp, int invokeOp2) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(19, null, ex);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 18. The parameter is Integer, so the caller's cast decides whether a wrong field type
     * fails before or inside this call.
     */
    private static int unboxEntityId(Integer invokeOp) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(18, null, ex);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (Integer)int, the unboxing shape for the entity id.
     */
    private static MethodType unboxIntSignature() {
        final Class<?>[] params = {Integer.class};
        return MethodType.methodType(Integer.TYPE, params);
    }
    
    /**
     * Slot 17, used only by the constructor that wraps an existing container.
     */
    private static PacketType lookupTypeForPacket() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(17, null, ex);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 44, the last step of getDz.
     */
    private static byte unboxDz(Byte invokeOp) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(44, null, ex);
            }
        }
        try {
            return (byte) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (Byte)byte, shared by the unbox slots 9, 13 and 44.
     */
    private static MethodType unboxByteSignature() {
        final Class<?>[] params = {Byte.class};
        return MethodType.methodType(Byte.TYPE, params);
    }
    
    /**
     * Slot 14. getDy calls it with index one.
     */
    private static Object readDy(StructureModifier invokeOp, int invokeOp2) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(14, null, ex);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 15, the read-side modifier for Dy.
     */
    private static StructureModifier dyReadModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(15, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 16, the first link that getDy makes.
     */
    private static PacketContainer dyReadHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(16, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 13. Its byte result is then divided by 32.0 in getDy.
     */
    private static byte unboxDy(Byte invokeOp) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(13, null, ex);
            }
        }
        try {
            return (byte) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 45. getDz calls it with index two.
     */
    private static Object readDz(StructureModifier invokeOp, int invokeOp2) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(45, null, ex);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 46, the read-side modifier for Dz.
     */
    private static StructureModifier dzReadModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(46, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 47, the container fetch for getDz.
     */
    private static PacketContainer dzReadHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(47, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 9, the final unboxing step in getDx.
     */
    private static byte unboxDx(Byte invokeOp) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxByteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(9, null, ex);
            }
        }
        try {
            return (byte) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 11, the read-side modifier for Dx.
     */
    private static StructureModifier dxReadModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(11, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 10. It reads at the index intConstants[0] that getDx passes in.
     */
    private static Object readDx(StructureModifier invokeOp, int invokeOp2) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldReadSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(10, null, ex);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 12, the first link in getDx.
     */
    private static PacketContainer dxReadHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(12, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 29. It boxes the already-narrowed byte, so wrapping has happened before this call.
     */
    private static Byte boxDz(byte invokeOp) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(29, null, ex);
            }
        }
        try {
            return (Byte) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * (byte)Byte, shared by the box slots 8, 29 and 38.
     */
    private static MethodType boxByteSignature() {
        final Class<?>[] params = {Byte.TYPE};
        return MethodType.methodType(Byte.class, params);
    }
    
    /**
     * Slot 26, the Dz write at index two.
     */
    private static StructureModifier writeDz(StructureModifier invokeOp, int invokeOp2, Object invokeOp3) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldWriteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(26, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2, invokeOp3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 28, the container fetch for setDz.
     */
    private static PacketContainer dzWriteHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(28, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 27, the write-side modifier for Dz.
     */
    private static StructureModifier dzWriteModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(27, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 8, which boxes the narrowed Dx byte.
     */
    private static Byte boxDx(byte invokeOp) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(8, null, ex);
            }
        }
        try {
            return (Byte) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 5, the Dx write at index intConstants[0].
     */
    private static StructureModifier writeDx(StructureModifier invokeOp, int invokeOp2, Object invokeOp3) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldWriteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(5, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2, invokeOp3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 7, the container fetch for setDx.
     */
    private static PacketContainer dxWriteHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(7, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 6, the write-side modifier for Dx.
     */
    private static StructureModifier dxWriteModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(6, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 35, the Dy write at index one.
     */
    private static StructureModifier writeDy(StructureModifier invokeOp, int invokeOp2, Object invokeOp3) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", fieldWriteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(35, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp, invokeOp2, invokeOp3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 34, which only the no-argument constructor calls, after super has returned.
     */
    private static PacketContainer defaultHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(34, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 33. Its modifier is passed straight into slot 32 by the constructor.
     */
    private static StructureModifier defaultModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(33, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 31, the type that the no-argument constructor hands to AbstractPacket.
     */
    private static PacketType lookupSuperType() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(31, null, ex);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 30, the type used to build the new PacketContainer. Java evaluates it before slot 31
     * because it appears first in the argument list.
     */
    private static PacketType lookupNewType() {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(30, null, ex);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 32, typed (StructureModifier)StructureModifier. The constructor ignores its return
     * value.
     */
    private static StructureModifier initModifier(StructureModifier invokeOp) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierCopySignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(32, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Used only by slot 32.
     */
    private static MethodType modifierCopySignature() {
        final Class<?>[] params = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, params);
    }
    
    /**
     * Slot 38, which boxes the narrowed Dy byte.
     */
    private static Byte boxDy(byte invokeOp) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxByteSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(38, null, ex);
            }
        }
        try {
            return (Byte) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 36, the write-side modifier for Dy.
     */
    private static StructureModifier dyWriteModifier(PacketContainer invokeOp) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(36, null, ex);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 37, the container fetch for setDy.
     */
    private static PacketContainer dyWriteHandle(WrapperPlayServerRelEntityMove invokeOp) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(37, null, ex);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Slot 25, typed (int)Integer.
     */
    private static Integer boxEntityId(int invokeOp) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(25, null, ex);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Takes a primitive int and returns an Integer, the boxing shape for setEntityID.
     */
    private static MethodType boxIntSignature() {
        final Class<?>[] params = {Integer.TYPE};
        return MethodType.methodType(Integer.class, params);
    }
    
    /**
     * Slot 55, the highest slot in use, which is why the cell array holds 56 entries.
     */
    private static Boolean boxOnGround(boolean invokeOp) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanSignature()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(55, null, ex);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(invokeOp);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    /**
     * Takes a primitive boolean and returns a Boolean, used only by slot 55.
     */
    private static MethodType boxBooleanSignature() {
        final Class<?>[] params = {Boolean.TYPE};
        return MethodType.methodType(Boolean.class, params);
    }
    
    // Caches one linked call site (or its linkage failure) per slot.
    private static final class Linkage {
        /**
         * One cell per helper slot. A cell stays null until the first link attempt and never
         * changes after that.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked CallSite, or for slot 1 the bootstrap MethodHandle, and null when linking
         * failed.
         */
        final Object value;
        /**
         * The linkage failure to rethrow, or null when value is usable.
         */
        final LinkageError error;

        static {
            // Covers slots 0 to 55. A new helper needs a slot below 56, or cells.get throws
            // IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<>(56);
        }

        /**
         * Every shown caller passes either a value with a null error, or a null value with an
         * error.
         */
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int slot, final Object value, final LinkageError error) {
            // compareAndSet from null means the first stored result wins. A slower thread's
            // result, success or failure, is dropped.
            Linkage.cells.compareAndSet(slot, null, new Linkage(value, error));
            // Returns the stored cell rather than the new one, so racing threads all use the same
            // call site.
            return Linkage.cells.get(slot);
        }

        Object get() {
            if (this.error != null) {
                // Rethrows the cached error on every call, so a slot that failed once stays failed
                // for the life of the class.
                throw this.error;
            }
            return this.value;
        }

        static Object link(final MethodHandle handle, final Object... objects) {
            try {
                // The arguments are the caller lookup, the name and the expected MethodType, which
                // arrives as objects[2].
                final Object call = handle.invokeWithArguments(objects);
                // A null from bootstrap also fails this check, because instanceof is false for
                // null.
                if (!(call instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // invokeExact in the helpers needs the target type to equal the requested
                // MethodType exactly. A mismatch is caught here, at link time, instead of on each
                // call.
                if (!((CallSite) call).getTarget().type().equals(objects[2])) {
                    throw new WrongMethodTypeException();
                }
                return call;
            } catch (final Error e) {
                // Errors pass through unchanged; a BootstrapMethodError or
                // WrongMethodTypeException is already a LinkageError and is cached as is.
                throw e;
            } catch (final Throwable t) {
                // Everything else, including the ClassCastException above, is wrapped so that the
                // helpers' LinkageError catch sees every failure.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant of link for bootstraps that return a value rather than a call site. objects[2]
         * is read as the expected Class.
         */
        static Object constant(final MethodHandle handle, final Object... objects) {
            try {
                // Requires at least two handle parameters with a Lookup first; any other shape is
                // rejected before invoking.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final Class<?> returnType = (Class<?>) objects[2];
                // identity(returnType).invoke converts the bootstrap's result to returnType. A
                // value of another type fails with ClassCastException, which is wrapped below.
                return MethodHandles.identity(returnType).invoke(handle.invokeWithArguments(objects));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned unwrapped and unchanged.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Defaults to IncompatibleClassChangeError. The later checks replace it by exception
            // type; for example, a NoSuchMethodException becomes a NoSuchMethodError with the same
            // message.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original cause when one exists, otherwise the reflective exception
            // itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked Throwables escape
         * without being declared. The return type lets callers write throw Linkage.pass(...) so
         * the compiler treats the branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked cast is erased, so the original Throwable is thrown exactly as it was
            // caught.
            throw (T) t;
        }
    }
}
