/*
 * Wraps a packet container for one packet type and exposes three int fields, read and written at
 * indexes 0, 1 and 2 of a StructureModifier obtained from the container. Container lookup,
 * modifier lookup, reads, writes, int and Integer conversions and packet-type lookup all go
 * through private static stubs. Each stub links a method handle once, caches it in a numbered
 * Linkage cell and then calls it with invokeExact. Linking goes through bootstrap, which resolves
 * a member described by an entry of linkNames, so the static initializer must fill constants, then
 * decryptedStrings, then linkNames before TYPE is created. Cells are shared by all instances and
 * threads, and the first link result stored in a cell, success or failure, is kept for good.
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
 * Instances add no fields of their own; every field declared here is static, so linking state is
 * shared by all wrappers.
 */
public class WrapperPlayServerCraftProgressBar
extends AbstractPacket {
    /**
     * Resolved once in the static initializer through call-site cell 0, after the lookup tables it
     * depends on exist.
     */
    public static final PacketType TYPE;
    /**
     * Field types used by bootstrap for getter and setter links: a numeric descriptor part indexes
     * this array, where slot 0 holds PacketType and slot 1 PacketContainer.
     */
    private static Class[] paramTypes;
    /**
     * Member references read by bootstrap, indexed by the call-site name parsed as an integer;
     * each entry splits into owner class, member name, descriptor or type index, and a kind
     * marker.
     */
    private static String[] linkNames;
    /**
     * Eleven decoded strings: slot 0 is the separator bootstrap splits linkNames entries on, and
     * slots 1 to 10 are copied into linkNames.
     */
    private static String[] decryptedStrings;
    /**
     * Small integers used instead of literals for every index, size and cipher mode in this class;
     * initConstants gives 0, 1, 2, 3, 4, 5, 10, 9, 8, 6, 7, 11 for slots 0 to 11.
     */
    private static int[] constants;

    static {
        // Order matters: initStrings indexes constants, initNames reads decryptedStrings, and
        // createPacketType links through bootstrap, which reads linkNames and paramTypes. Running
        // any step earlier would hit a still-null array and fail class initialization.
        WrapperPlayServerCraftProgressBar.initConstants();
        WrapperPlayServerCraftProgressBar.initStrings();
        WrapperPlayServerCraftProgressBar.initNames();
        TYPE = createPacketType();
    }

    /**
     * Allocates constants[6] = 10 slots, and the ten assignments cover indexes 0 to 9 exactly
     * once. For example, slot constants[7] = 9 takes decryptedStrings[1] and slot constants[2] = 2
     * takes decryptedStrings[10]. decryptedStrings[0] is never copied here because bootstrap uses
     * it as the separator.
     */
    private static void initNames() {
        linkNames = new String[constants[6]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[7]] = decryptedStrings[constants[1]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[8]] = decryptedStrings[constants[2]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[1]] = decryptedStrings[constants[3]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[4]] = decryptedStrings[constants[4]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[5]] = decryptedStrings[constants[5]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[0]] = decryptedStrings[constants[9]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[3]] = decryptedStrings[constants[10]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[9]] = decryptedStrings[constants[8]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[10]] = decryptedStrings[constants[7]];
        WrapperPlayServerCraftProgressBar.linkNames[constants[2]] = decryptedStrings[constants[6]];
        // constants[2] = 2 slots, indexed by the descriptor part of a field link in bootstrap:
        // constants[1] = 1 gets PacketContainer and constants[0] = 0 gets PacketType.
        paramTypes = new Class[constants[2]];
        WrapperPlayServerCraftProgressBar.paramTypes[constants[1]] = PacketContainer.class;
        WrapperPlayServerCraftProgressBar.paramTypes[constants[0]] = PacketType.class;
    }

    /**
     * Reads field index constants[2] = 2, the slot setValue writes. It gets the container through
     * site 5, its StructureModifier through site 4, reads slot 2 through site 3 and unboxes
     * through site 2. The cast to Integer matches unboxInt's parameter, so a stored value of
     * another class fails here with ClassCastException.
     */
    public int getValue() {
        return WrapperPlayServerCraftProgressBar.unboxInt((Integer)WrapperPlayServerCraftProgressBar.readModifier(WrapperPlayServerCraftProgressBar.getModifier(WrapperPlayServerCraftProgressBar.getHandle(this)), constants[2]));
    }

    /**
     * Writes field index constants[1] = 1, the slot getProperty reads. It boxes the value through
     * site 9, fetches the container and modifier through sites 8 and 7, then writes through site
     * 6. The modifier returned by the write is dropped.
     */
    public void setProperty(int value) {
        WrapperPlayServerCraftProgressBar.writeModifier(WrapperPlayServerCraftProgressBar.getModifier2(WrapperPlayServerCraftProgressBar.getHandle2(this)), constants[1], WrapperPlayServerCraftProgressBar.boxInt(value));
    }

    /**
     * Reads field index constants[0] = 0, which setWindowId writes, through sites 13 (container),
     * 12 (modifier), 11 (read) and 10 (unbox).
     */
    public int getWindowId() {
        return WrapperPlayServerCraftProgressBar.unboxInt2((Integer)WrapperPlayServerCraftProgressBar.readModifier2(WrapperPlayServerCraftProgressBar.getModifier3(WrapperPlayServerCraftProgressBar.getHandle3(this)), constants[0]));
    }

    /**
     * Base64-decodes the input and reads it as UTF-8 text, then XORs each character with the key
     * character at the same position modulo the key length, so the key repeats. With a
     * three-character key, characters 0, 3 and 6 all use key[0]. keyIndex and i both start at
     * constants[0] = 0 and advance together.
     */
    private static String decodeXorBase64(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = constants[0];
        while (i < length) {
            char c = chars[i];
            // Casting back to char keeps the XOR result as a single UTF-16 unit, so the output has
            // as many characters as the decoded text.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    // Resolves an encoded member reference into a constant call site; the length of the last part selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name carries a decimal index into linkNames. The entry is split on
            // decryptedStrings[0], giving parts[0] the owner class name, parts[1] the member name,
            // parts[2] a method descriptor or paramTypes index, and parts[3] the kind marker,
            // whose length is used as the kind.
            String[] parts = linkNames[Integer.parseInt(invokedName)].split(decryptedStrings[constants[0]]);
            // Class.forName with one argument uses this class's defining loader, so the owner must
            // be visible from it.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            int kind = parts[constants[3]].length();
            // Kinds 0 to 2 are methods, whose descriptor in parts[2] is parsed against this
            // class's loader. Kind 2 links findVirtual and kinds 0 and 1 link findStatic; for
            // example, a two-character marker makes a virtual-method site.
            if (kind <= constants[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], WrapperPlayServerCraftProgressBar.class.getClassLoader());
                if (kind == constants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Longer markers are fields: parts[2] is parsed as a paramTypes index, so "1"
                // selects PacketContainer. Length 3 gives an instance getter, 4 a static getter, 5
                // an instance setter, and any greater length a static setter.
                Class fieldType = paramTypes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each cached cell keeps one handle for as
            // long as the class is loaded.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // A null result is not a CallSite, so invokeBootstrap raises a ClassCastException,
            // wraps it in BootstrapMethodError, and the calling stub caches that error for the
            // cell.
            return null;
        }
    }

    /**
     * Builds a new container of the type from site 14 and hands it to AbstractPacket together with
     * the type from site 15. After super has run, the container (site 18) and its modifier (site
     * 17) are passed through site 16, and the result is discarded.
     */
    public WrapperPlayServerCraftProgressBar() {
        super(new PacketContainer(WrapperPlayServerCraftProgressBar.defaultPacketType()), WrapperPlayServerCraftProgressBar.defaultPacketType2());
        WrapperPlayServerCraftProgressBar.filterModifier(WrapperPlayServerCraftProgressBar.getModifier4(WrapperPlayServerCraftProgressBar.getHandle4(this)));
    }

    /**
     * Wraps the given container with the type from site 19. Unlike the no-argument constructor, it
     * makes no site-16 call on the container's modifier.
     */
    public WrapperPlayServerCraftProgressBar(PacketContainer packetContainer) {
        super(packetContainer, WrapperPlayServerCraftProgressBar.packetType3());
    }

    /**
     * Hashes the key's UTF-8 bytes with a MessageDigest, uses the whole digest as the secret key,
     * and decrypts the Base64-decoded input. Mode constants[2] = 2 is the value of
     * Cipher.DECRYPT_MODE. Any exception is printed and yields null, which is then stored in
     * decryptedStrings as is.
     */
    private static String decryptWithDigest(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Writes field index 0 through sites 23 (box), 22 (container), 21 (modifier) and 20 (write).
     */
    public void setWindowId(int value) {
        WrapperPlayServerCraftProgressBar.writeModifier2(WrapperPlayServerCraftProgressBar.getModifier5(WrapperPlayServerCraftProgressBar.getHandle5(this)), constants[0], WrapperPlayServerCraftProgressBar.boxInt2(value));
    }

    /**
     * Follows the same steps as decryptWithDigest, but Arrays.copyOf cuts the digest to
     * constants[8] = 8 bytes, the key length DES takes. Failures are printed and return null.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reads field index constants[1] = 1 through sites 27 (container), 26 (modifier), 25 (read)
     * and 24 (unbox).
     */
    public int getProperty() {
        return WrapperPlayServerCraftProgressBar.unboxInt3((Integer)WrapperPlayServerCraftProgressBar.readModifier3(WrapperPlayServerCraftProgressBar.getModifier6(WrapperPlayServerCraftProgressBar.getHandle6(this)), constants[1]));
    }

    /**
     * Allocates constants[11] = 11 slots. With constants resolved, the assignments fill slots 0 to
     * 10 in ascending order: constants[9] = 6, constants[10] = 7, constants[8] = 8, constants[7] =
     * 9 and constants[6] = 10. Each slot uses one of the three decoders.
     */
    private static void initStrings() {
        decryptedStrings = new String[constants[11]];
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[0]] = WrapperPlayServerCraftProgressBar.decryptDes("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[1]] = WrapperPlayServerCraftProgressBar.decryptWithDigest("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[2]] = WrapperPlayServerCraftProgressBar.decodeXorBase64("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[3]] = WrapperPlayServerCraftProgressBar.decryptWithDigest("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[4]] = WrapperPlayServerCraftProgressBar.decryptWithDigest("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[5]] = WrapperPlayServerCraftProgressBar.decryptDes("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[9]] = WrapperPlayServerCraftProgressBar.decodeXorBase64("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[10]] = WrapperPlayServerCraftProgressBar.decryptDes("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[8]] = WrapperPlayServerCraftProgressBar.decryptDes("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[7]] = WrapperPlayServerCraftProgressBar.decryptDes("", "");
        WrapperPlayServerCraftProgressBar.decryptedStrings[constants[6]] = WrapperPlayServerCraftProgressBar.decryptWithDigest("", "");
    }

    /**
     * Each slot is a constant expression; for example, slot 0 is (0xFC ^ 0xAF) & ~(0x97 ^ 0xC4) =
     * 0x53 & ~0x53 = 0, and slot 4 is 0x31 ^ 0x35 = 4. The full table is 0, 1, 2, 3, 4, 5, 10, 9,
     * 8, 6, 7, 11. This must run first because every other initializer indexes it.
     */
    private static void initConstants() {
        constants = new int[12];
        WrapperPlayServerCraftProgressBar.constants[0] = (0xFC ^ 0xAF) & ~(0x97 ^ 0xC4);
        WrapperPlayServerCraftProgressBar.constants[1] = " ".length();
        WrapperPlayServerCraftProgressBar.constants[2] = "  ".length();
        WrapperPlayServerCraftProgressBar.constants[3] = "   ".length();
        WrapperPlayServerCraftProgressBar.constants[4] = 7 ^ 0x36 ^ (6 ^ 0x33);
        WrapperPlayServerCraftProgressBar.constants[5] = 0x30 ^ 0x35;
        // The + and - operators bind tighter than ^, so this is 172 ^ 166 = 10.
        WrapperPlayServerCraftProgressBar.constants[6] = 149 + 80 - 158 + 101 ^ 49 + 34 - 57 + 140;
        // Likewise 144 ^ 153 = 9, where - -51 adds 51.
        WrapperPlayServerCraftProgressBar.constants[7] = 23 + 17 - -51 + 53 ^ 27 + 88 - 75 + 113;
        WrapperPlayServerCraftProgressBar.constants[8] = 0x93 ^ 0x9B;
        WrapperPlayServerCraftProgressBar.constants[9] = 0x4C ^ 0x4A;
        WrapperPlayServerCraftProgressBar.constants[10] = 0xD4 ^ 0x89 ^ (0x41 ^ 0x1B);
        // 0x22 ^ 0x29 = 11, the size of decryptedStrings.
        WrapperPlayServerCraftProgressBar.constants[11] = 9 ^ 0x2B ^ (0x53 ^ 0x7A);
    }

    /**
     * Writes field index constants[2] = 2, the slot getValue reads, through sites 31 (box), 30
     * (container), 29 (modifier) and 28 (write).
     */
    public void setValue(int value) {
        WrapperPlayServerCraftProgressBar.writeModifier3(WrapperPlayServerCraftProgressBar.getModifier7(WrapperPlayServerCraftProgressBar.getHandle7(this)), constants[2], WrapperPlayServerCraftProgressBar.boxInt3(value));
    }

    /**
     * Stub for cell 0 with type ()PacketType. On first use it gets the bootstrap handle from cell
     * 1, links a call site, and reads the cell back through Linkage.store, so a thread that loses
     * a linking race uses the winner's entry. A link failure is stored and rethrown on this call
     * and every later one.
     */
    private static PacketType createPacketType() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = packetTypeMethodType();
                // invokeBootstrap checks that the site's type equals methodType, and the
                // invokeExact call below depends on that exact match.
                linkage = Linkage.store(0, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(0, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            // The (PacketType) cast is part of the invokeExact call's signature; without it the
            // call would not match ()PacketType and would throw WrongMethodTypeException.
            return (PacketType)methodHandle.invokeExact();
        }
        catch (Throwable throwable) {
            // rethrow lets a checked throwable from the target escape unchanged; writing throw
            // satisfies the compiler's flow analysis.
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 1 caches the handle to a static method of this class with the bootstrap signature
     * (Lookup, String, MethodType)CallSite, and every other stub fetches it before linking.
     * Reflective failures are turned into the matching linkage error by toLinkageError so they can
     * be cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Class<WrapperPlayServerCraftProgressBar> clazz = WrapperPlayServerCraftProgressBar.class;
                MethodType methodType = WrapperPlayServerCraftProgressBar.bootstrapMethodType();
                linkage = Linkage.store(1, lookup.findStatic(clazz, "", methodType), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.store(1, null, Linkage.toLinkageError(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(1, null, linkageError);
            }
        }
        // Throws the cached error if the lookup failed, so a failed lookup is never retried.
        return (MethodHandle)linkage.get();
    }

    /**
     * Shared by every bootstrap call: lookup, call-site name and requested type, returning a
     * CallSite.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    /**
     * Type of the parameterless sites that produce a PacketType, used by cells 0, 14, 15 and 19.
     */
    private static MethodType packetTypeMethodType() {
        Class<?>[] classArray = new Class[]{};
        return MethodType.methodType(PacketType.class, classArray);
    }

    /**
     * Cell 2 stub of type (Integer)int, used by getValue. It links on first call in the same way
     * as createPacketType and afterwards calls the cached target directly. The (int) cast on
     * invokeExact is needed for the exact type match.
     */
    private static int unboxInt(Integer value) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.intFromIntegerMethodType();
                linkage = Linkage.store(2, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(2, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (int)methodHandle.invokeExact(value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (Integer)int, shared by the three unboxing stubs at cells 2, 10 and 24.
     */
    private static MethodType intFromIntegerMethodType() {
        Class<?>[] classArray = new Class[]{Integer.class};
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    /**
     * Cell 3 stub of type (StructureModifier, int)Object; getValue passes index 2. The index stays
     * a primitive int, matching readMethodType exactly.
     */
    private static Object readModifier(StructureModifier structureModifier, int index) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.readMethodType();
                linkage = Linkage.store(3, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(3, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (Object)methodHandle.invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (StructureModifier, int)Object, shared by the read stubs at cells 3, 11 and 25.
     */
    private static MethodType readMethodType() {
        Class<?>[] classArray = new Class[]{StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Cell 4 stub that turns a PacketContainer into a StructureModifier for getValue. The raw
     * StructureModifier return type keeps the call in line with modifierFromContainerMethodType.
     */
    private static StructureModifier getModifier(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.modifierFromContainerMethodType();
                linkage = Linkage.store(4, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(4, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (PacketContainer)StructureModifier, shared by cells 4, 7, 12, 17, 21, 26 and 29.
     */
    private static MethodType modifierFromContainerMethodType() {
        Class<?>[] classArray = new Class[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, classArray);
    }

    /**
     * Cell 5 stub of type (WrapperPlayServerCraftProgressBar)PacketContainer, giving getValue the
     * container obtained from this wrapper.
     */
    private static PacketContainer getHandle(WrapperPlayServerCraftProgressBar wrapper) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.handleMethodType();
                linkage = Linkage.store(5, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(5, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketContainer)methodHandle.invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (WrapperPlayServerCraftProgressBar)PacketContainer, shared by cells 5, 8, 13, 18, 22, 27 and
     * 30.
     */
    private static MethodType handleMethodType() {
        Class<?>[] classArray = new Class[]{WrapperPlayServerCraftProgressBar.class};
        return MethodType.methodType(PacketContainer.class, classArray);
    }

    /**
     * Cell 6 stub of type (StructureModifier, int, Object)StructureModifier, used by setProperty
     * with index 1. The value arrives already boxed because the parameter is Object.
     */
    private static StructureModifier writeModifier(StructureModifier structureModifier, int index, Object value) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.writeMethodType();
                linkage = Linkage.store(6, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(6, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (StructureModifier, int, Object)StructureModifier, shared by the write stubs at cells 6, 20
     * and 28.
     */
    private static MethodType writeMethodType() {
        Class<?>[] classArray = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, classArray);
    }

    /**
     * Cell 7 does the same conversion as cell 4 but has its own cache and is called only from
     * setProperty. Linking one cell never fills another, so each stub links on its own first call.
     */
    private static StructureModifier getModifier2(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.modifierFromContainerMethodType();
                linkage = Linkage.store(7, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(7, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 8 gets the container for setProperty and is linked independently of cell 5.
     */
    private static PacketContainer getHandle2(WrapperPlayServerCraftProgressBar wrapper) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.handleMethodType();
                linkage = Linkage.store(8, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(8, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketContainer)methodHandle.invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 9 stub of type (int)Integer, which boxes the new value for setProperty before the
     * write.
     */
    private static Integer boxInt(int value) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.boxIntMethodType();
                linkage = Linkage.store(9, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(9, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (Integer)methodHandle.invokeExact(value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (int)Integer, shared by the boxing stubs at cells 9, 23 and 31.
     */
    private static MethodType boxIntMethodType() {
        Class<?>[] classArray = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, classArray);
    }

    /**
     * Cell 10 unboxes the value read by getWindowId.
     */
    private static int unboxInt2(Integer value) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.intFromIntegerMethodType();
                linkage = Linkage.store(10, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(10, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (int)methodHandle.invokeExact(value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 11 reads index 0 for getWindowId, with the same type as cell 3.
     */
    private static Object readModifier2(StructureModifier structureModifier, int index) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.readMethodType();
                linkage = Linkage.store(11, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(11, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (Object)methodHandle.invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 12 gets the modifier for getWindowId.
     */
    private static StructureModifier getModifier3(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.modifierFromContainerMethodType();
                linkage = Linkage.store(12, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(12, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 13 gets the container for getWindowId.
     */
    private static PacketContainer getHandle3(WrapperPlayServerCraftProgressBar wrapper) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.handleMethodType();
                linkage = Linkage.store(13, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(13, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketContainer)methodHandle.invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 14 supplies the type for the new PacketContainer in the no-argument constructor. It is
     * evaluated before super is called, which a static method allows.
     */
    private static PacketType defaultPacketType() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.packetTypeMethodType();
                linkage = Linkage.store(14, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(14, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketType)methodHandle.invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 15 supplies the type passed to AbstractPacket in the no-argument constructor. It has
     * its own cache, separate from cell 14.
     */
    private static PacketType defaultPacketType2() {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.packetTypeMethodType();
                linkage = Linkage.store(15, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(15, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketType)methodHandle.invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 16 stub of type (StructureModifier)StructureModifier, called once per no-argument
     * construction on the new container's modifier.
     */
    private static StructureModifier filterModifier(StructureModifier structureModifier) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.filterMethodType();
                linkage = Linkage.store(16, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(16, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(structureModifier);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * (StructureModifier)StructureModifier, used only by cell 16.
     */
    private static MethodType filterMethodType() {
        Class<?>[] classArray = new Class[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, classArray);
    }

    /**
     * Cell 17 gets the modifier that the no-argument constructor passes to cell 16.
     */
    private static StructureModifier getModifier4(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.modifierFromContainerMethodType();
                linkage = Linkage.store(17, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(17, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 18 gets the container in the no-argument constructor, called after super has run.
     */
    private static PacketContainer getHandle4(WrapperPlayServerCraftProgressBar wrapper) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.handleMethodType();
                linkage = Linkage.store(18, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(18, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketContainer)methodHandle.invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 19 supplies the type for the constructor that wraps an existing container.
     */
    private static PacketType packetType3() {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.packetTypeMethodType();
                linkage = Linkage.store(19, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(19, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketType)methodHandle.invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 20 writes index 0 for setWindowId.
     */
    private static StructureModifier writeModifier2(StructureModifier structureModifier, int index, Object value) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.writeMethodType();
                linkage = Linkage.store(20, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(20, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 21 gets the modifier for setWindowId.
     */
    private static StructureModifier getModifier5(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.modifierFromContainerMethodType();
                linkage = Linkage.store(21, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(21, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 22 gets the container for setWindowId.
     */
    private static PacketContainer getHandle5(WrapperPlayServerCraftProgressBar wrapper) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.handleMethodType();
                linkage = Linkage.store(22, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(22, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketContainer)methodHandle.invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 23 boxes the value for setWindowId.
     */
    private static Integer boxInt2(int value) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.boxIntMethodType();
                linkage = Linkage.store(23, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(23, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (Integer)methodHandle.invokeExact(value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 24 unboxes the value read by getProperty.
     */
    private static int unboxInt3(Integer value) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.intFromIntegerMethodType();
                linkage = Linkage.store(24, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(24, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (int)methodHandle.invokeExact(value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 25 reads index 1 for getProperty.
     */
    private static Object readModifier3(StructureModifier structureModifier, int index) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.readMethodType();
                linkage = Linkage.store(25, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(25, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (Object)methodHandle.invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 26 gets the modifier for getProperty.
     */
    private static StructureModifier getModifier6(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.modifierFromContainerMethodType();
                linkage = Linkage.store(26, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(26, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 27 gets the container for getProperty.
     */
    private static PacketContainer getHandle6(WrapperPlayServerCraftProgressBar wrapper) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.handleMethodType();
                linkage = Linkage.store(27, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(27, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketContainer)methodHandle.invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 28 writes index 2 for setValue.
     */
    private static StructureModifier writeModifier3(StructureModifier structureModifier, int index, Object value) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.writeMethodType();
                linkage = Linkage.store(28, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(28, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 29 gets the modifier for setValue.
     */
    private static StructureModifier getModifier7(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.modifierFromContainerMethodType();
                linkage = Linkage.store(29, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(29, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (StructureModifier)methodHandle.invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 30 gets the container for setValue.
     */
    private static PacketContainer getHandle7(WrapperPlayServerCraftProgressBar wrapper) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.handleMethodType();
                linkage = Linkage.store(30, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(30, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (PacketContainer)methodHandle.invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    /**
     * Cell 31, the last of the 32 cells, boxes the value for setValue.
     */
    private static Integer boxInt3(int value) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = WrapperPlayServerCraftProgressBar.bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodType methodType = WrapperPlayServerCraftProgressBar.boxIntMethodType();
                linkage = Linkage.store(31, Linkage.invokeBootstrap(methodHandle, lookup, "", methodType), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.store(31, null, linkageError);
            }
        }
        try {
            CallSite callSite = (CallSite)linkage.get();
            MethodHandle methodHandle = callSite.getTarget();
            return (Integer)methodHandle.invokeExact(value);
        }
        catch (Throwable throwable) {
            throw Linkage.rethrow(throwable);
        }
    }

    // Per-site cache holding either the linked value or the linkage error raised while linking it.
    private static final class Linkage {
        /**
         * One slot per stub, numbered 0 to 31, where an empty slot means not yet linked.
         * AtomicReferenceArray gives the volatile reads and the compare-and-set that let threads
         * link concurrently.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(32);
        /**
         * Stubs store either a value with a null error or a null value with the error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first writer wins: compareAndSet fills only an empty slot, and the slot is then read
         * back. Two threads linking the same site therefore both return the same entry, even if
         * each built its own.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a site that failed to link keeps
         * failing and is not linked again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals arguments[2], the requested type. Errors pass through
         * unchanged. Any other throwable, including the two checks' exceptions, becomes a
         * BootstrapMethodError, which callers catch as a LinkageError and cache.
         */
        static Object invokeBootstrap(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * For bootstraps that produce a constant: the bootstrap must have at least two parameters
         * with a Lookup first. Its result is passed through an identity handle for the class in
         * arguments[2], which converts it to that class or throws. Failures are handled as in
         * invokeBootstrap.
         */
        static Object constantBootstrap(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError, returning a LinkageError cause as is.
         * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * NoSuchMethodError, NoSuchFieldException NoSuchFieldError, and anything else
         * IncompatibleClassChangeError. The new error keeps the original cause, or the exception
         * itself when it has none.
         */
        static LinkageError toLinkageError(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Throws its argument without a checked-exception declaration: the cast to the type
         * variable is erased at run time, so checked throwables pass through. The RuntimeException
         * return value is never produced; it only lets callers write throw Linkage.rethrow(t).
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T)throwable;
        }
    }
}
