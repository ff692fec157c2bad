/*
 * Wraps a ProtocolLib PacketContainer for a login-phase server packet and exposes three values: a
 * server id string, a PublicKey and a verify-token byte array, each read or written at field index
 * 0 through a StructureModifier. No member call is written directly; each accessor and constructor
 * goes through small static helpers that lazily link a CallSite by invoking a bootstrap handle
 * with a lookup, a name and the site's MethodType, then cache it in a numbered Linkage cell. The
 * static initializer must fill intConstants, then strings, then linkNames, before TYPE is loaded,
 * because the bootstrap method reads all three. A link failure is cached and rethrown on every
 * later use of that cell.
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
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Instances hold no fields of their own; all state lives in the superclass and in the static
 * tables and Linkage cells below, which every instance shares.
 */
public class WrapperLoginServerEncryptionBegin extends AbstractPacket {

    /**
     * Packet type of the wrapped packet, obtained once during class initialization through cell 0;
     * being final, it is never relinked.
     */
    public static final PacketType TYPE;
    /**
     * Small integers used as array indices, sizes and marker lengths throughout; computed by
     * getIntArray0 and set before any other static table, because every later initializer indexes
     * through it.
     */
    private static int[] intConstants;
    /**
     * Eleven decoded texts: entry 0 is the separator that bootstrap splits on, and entries 1 to 10
     * are copied into linkNames; a slot is null if its DES decoder failed.
     */
    private static String[] strings;
    /**
     * Field types that bootstrap picks by index for getter and setter entries: index 0 is
     * PacketType, index 1 is PacketContainer.
     */
    private static Class[] classes;
    /**
     * Ten link entries, each a separator-joined record of class name, member name, kind marker and
     * descriptor or class index; bootstrap picks one by parsing its name argument as an index.
     */
    private static String[] linkNames;

    static {
        // Order matters: initStrings indexes through intConstants and its decoders read
        // intConstants too, initLinkNames copies from strings, and loading TYPE links a call site
        // whose bootstrap reads linkNames, strings and classes.
        initIntConstants();
        initStrings();
        initLinkNames();
        // An error thrown while linking here escapes the static initializer, so the whole class
        // fails to initialize rather than failing later on first use.
        TYPE = loadPacketType();
    }

    private static PacketType loadPacketType() {
        // Only the first caller, or callers racing before the first store, find the cell empty and
        // run the linking step.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Links a zero-argument site returning PacketType; keep stores the result only if
                // the cell is still empty, so racing threads all end up using whichever linkage
                // was stored first.
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
            } catch (LinkageError linkageError) {
                // A failure is cached too, so every later call rethrows the same error instead of
                // retrying the link.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the call's symbolic type, here no arguments and a PacketType
            // result taken from the cast, to match the target exactly; Linkage.link already
            // checked the target against packetTypeSiteType, so the two agree.
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // get may throw the cached LinkageError and the target may throw anything; pass
            // rethrows it unchanged, and the throw statement tells the compiler the method cannot
            // fall through.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Retrieve Server Id.
     *
     * @return The current Server Id
     */
    public String getServerId() {
        // Three linked steps in order: get this wrapper's PacketContainer (cell 19), get a
        // StructureModifier from it (cell 18), then read index intConstants[0], which is 0 (cell
        // 17). The Object result is cast to String, so a non-String value throws
        // ClassCastException.
        return (String) readServerId(modifierForGetServerId(asContainerForGetServerId(this)), intConstants[0]);
    }

    /**
     * Set Server Id.
     *
     * @param value - new value.
     */
    public void setServerId(String value) {
        // Same container and modifier steps as the getter but through their own cells, 25 and 24;
        // the StructureModifier returned by the write step in cell 23 is discarded.
        writeServerId(modifierForSetServerId(asContainerForSetServerId(this)), intConstants[0], value);
    }

    /**
     * Retrieve Public Key.
     *
     * @return The current Public Key
     */
    public PublicKey getPublicKey() {
        // Unlike the server id path, the modifier step also receives PublicKey.class, so the
        // modifier is chosen by type before index 0 is read through cells 16, 15 and 14.
        return (PublicKey) readKey(keyModifierForGetKey(asContainerForGetKey(this), PublicKey.class),
                intConstants[0]);
    }

    /**
     * Set Public Key.
     *
     * @param value - new value.
     */
    public void setPublicKey(PublicKey value) {
        // Passes PublicKey.class to choose the modifier, then writes value at index 0 through
        // cells 9, 8 and 7; a null value is handed to the linked write target as is.
        writeKey(keyModifierForSetKey(asContainerForSetKey(this), PublicKey.class), intConstants[0],
                value);
    }

    /**
     * Retrieve Verify Token.
     *
     * @return The current Verify Token
     */
    public byte[] getVerifyToken() {
        // Reads index 0 through cells 22, 21 and 20, called in that order, and casts the result to
        // byte[].
        return (byte[]) readToken(modifierForGetToken(asContainerForGetToken(this)), intConstants[0]);
    }

    /**
     * Set Verify Token.
     *
     * @param value - new value.
     */
    public void setVerifyToken(byte[] value) {
        // Writes value at index 0 through cells 12, 11 and 10; the returned modifier is not kept.
        writeToken(modifierForSetToken(asContainerForSetToken(this)), intConstants[0], value);
    }

    public WrapperLoginServerEncryptionBegin() {
        // Builds a fresh PacketContainer from the type in cell 2 and gives the superclass the type
        // from cell 3; both helpers are static, so they may run before the superclass constructor.
        super(new PacketContainer(loadContainerPacketType()),
                loadPacketTypeForSuper());
        // Runs the container, modifier and prepare steps in cells 6, 5 and 4 on the new packet;
        // the StructureModifier returned by the last step is not kept.
        prepareModifier(modifierForInit(asContainerForInit(this)));
    }

    // Resolves a method or field handle from an encoded link entry: class, member name,
    // a marker whose length selects the handle kind, and a descriptor or class index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // A name that is not a number, an index outside 0 to 9, or a null entry or separator
            // throws here, and the catch below turns that into a null return.
            String[] stringArray = linkNames[Integer.parseInt(string)].split(strings[intConstants[0]]);
            // Class.forName with one argument uses this class's defining loader, so the named
            // class must be visible from it.
            Class<?> cls = Class.forName(stringArray[intConstants[0]]);
            String string2 = stringArray[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters. With intConstants 1 to 5 being 1, 3, 2, 4 and 5,
            // length 2 means an instance method, 0 or 1 a static method, 3 an instance getter, 4 a
            // static getter, 5 an instance setter, and 6 or more a static setter.
            int n = stringArray[intConstants[2]].length();
            if (n <= intConstants[3]) {
                // The descriptor is resolved with this class's loader, so every class it names
                // must be reachable from that loader.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(stringArray[intConstants[3]],
                        WrapperLoginServerEncryptionBegin.class.getClassLoader());
                if (n == intConstants[3]) {
                    methodHandle = lookup.findVirtual(cls, string2, methodType2);
                } else {
                    methodHandle = lookup.findStatic(cls, string2, methodType2);
                }
            } else {
                // For field entries, part 3 is a decimal index into classes, so only 0
                // (PacketType) and 1 (PacketContainer) are valid field types; any other index
                // throws and is caught below.
                Class<?> cls2 = classes[Integer.parseInt(stringArray[intConstants[3]])];
                if (n == intConstants[2]) {
                    methodHandle = lookup.findGetter(cls, string2, cls2);
                } else if (n == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(cls, string2, cls2);
                } else if (n == intConstants[5]) {
                    methodHandle = lookup.findSetter(cls, string2, cls2);
                } else {
                    methodHandle = lookup.findStaticSetter(cls, string2, cls2);
                }
            }
            // A ConstantCallSite fixes its target permanently, which is what lets a Linkage cell
            // hold the site for good.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Any lookup failure only prints a trace and returns null; Linkage.link then rejects
            // the null with a ClassCastException wrapped in BootstrapMethodError, and the calling
            // helper caches that error in its cell.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps an existing packet.
     */
    public WrapperLoginServerEncryptionBegin(PacketContainer packetContainer) {
        // Passes the given container and the type linked in cell 13 straight to the superclass;
        // this constructor links nothing else and skips the prepare steps of the no-argument
        // constructor.
        super(packetContainer, loadPacketTypeForCtor());
    }

    private static int[] getIntArray0() {
        // Each entry is a constant expression. In order they evaluate to 0, 1, 3, 2, 4, 5, 10, 6,
        // 8, 7, 9 and 11, a permutation of 0 to 11; for example entry 0 is (0x47 ^ 0x6f) & ~(0xa6
        // ^ 0x8e), which is 0x28 & ~0x28, or 0.
        int[] nArray = new int[12];
        nArray[0] = (0x47 ^ 0x6f) & ~(0xa6 ^ 0x8e);
        nArray[1] = " ".length();
        nArray[2] = "   ".length();
        nArray[3] = "  ".length();
        nArray[4] = 0x26 ^ 0x18 ^ (0x1e ^ 0x24);
        nArray[5] = 0x72 ^ 0x77;
        nArray[6] = 0x81 ^ 0x8b;
        nArray[7] = 0x29 ^ 0x4f ^ (0x6f ^ 0xf);
        nArray[8] = 0x20 ^ 0x64 ^ (0x17 ^ 0x5b);
        nArray[9] = 0x72 ^ 0x75;
        nArray[10] = 0x63 ^ 0x33 ^ (0x6c ^ 0x35);
        nArray[11] = 0x80 ^ 0x8b;
        return nArray;
    }

    /**
     * Cell 2; its PacketType is used to construct the new container in the no-argument
     * constructor.
     */
    private static PacketType loadContainerPacketType() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void initIntConstants() {
        // Must run first in the static initializer, since the other initializers and all three
        // decoders read this array.
        intConstants = getIntArray0();
    }

    /**
     * Cell 13; supplies the type that the wrapping constructor passes to the superclass.
     */
    private static PacketType loadPacketTypeForCtor() {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 3; supplies the type the no-argument constructor passes to the superclass, linked
     * separately from the type used to build its container.
     */
    private static PacketType loadPacketTypeForSuper() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void initStrings() {
        // The array has intConstants[11], that is 11, slots, and the assignments below fill
        // indices 0 to 10 exactly once each, in mixed order.
        strings = new String[intConstants[11]];
        // Slot 0 becomes the separator used by bootstrap. Three decoders are mixed: the two DES
        // decoders leave a slot null on failure, while xorDecode throws instead and so aborts
        // class initialization.
        strings[intConstants[0]] = desDecode("", "");
        strings[intConstants[1]] = desDecode("",
                "");
        strings[intConstants[3]] = xorDecode("",
                "");
        strings[intConstants[2]] = desDecodeWithDigest("",
                "");
        strings[intConstants[4]] = xorDecode("",
                "");
        strings[intConstants[5]] = desDecode("",
                "");
        strings[intConstants[7]] = xorDecode("",
                "");
        strings[intConstants[9]] = xorDecode("",
                "");
        strings[intConstants[8]] = desDecodeWithDigest("",
                "");
        strings[intConstants[10]] = xorDecode("",
                "");
        strings[intConstants[6]] = xorDecode("",
                "");
    }

    private static void initLinkNames() {
        // Ten slots, intConstants[6]; indices 0 to 9 are each filled once from strings 1 to 10, so
        // strings[0], the separator, is never itself a link entry.
        linkNames = new String[intConstants[6]];
        linkNames[intConstants[3]] = strings[intConstants[1]];
        linkNames[intConstants[4]] = strings[intConstants[3]];
        linkNames[intConstants[0]] = strings[intConstants[2]];
        linkNames[intConstants[1]] = strings[intConstants[4]];
        linkNames[intConstants[2]] = strings[intConstants[5]];
        linkNames[intConstants[7]] = strings[intConstants[7]];
        linkNames[intConstants[8]] = strings[intConstants[9]];
        linkNames[intConstants[9]] = strings[intConstants[8]];
        linkNames[intConstants[5]] = strings[intConstants[10]];
        linkNames[intConstants[10]] = strings[intConstants[6]];
        // Two slots, intConstants[3]; bootstrap indexes this array with part 3 of a field entry.
        classes = new Class[intConstants[3]];
        classes[intConstants[0]] = PacketType.class;
        classes[intConstants[1]] = PacketContainer.class;
    }

    /**
     * Base64-decodes the first argument, reads the bytes as UTF-8 text and XORs each character
     * with the key character at the same position modulo the key length, so the key repeats. For
     * example, data 0x41, 0x42, 0x43 with key 0x01, 0x02 gives 0x40, 0x40, 0x42.
     */
    private static String xorDecode(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] cArray = string2.toCharArray();
        // n and n3 both start at 0 and advance together; a key with no characters would make n % 0
        // throw ArithmeticException as soon as there is any data character.
        int n = intConstants[0];
        char[] cArray2 = string.toCharArray();
        int n2 = cArray2.length;
        int n3 = intConstants[0];
        while (n3 < n2) {
            char c = cArray2[n3];
            stringBuilder.append((char) (c ^ cArray[n % cArray.length]));
            ++n;
            ++n3;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Decrypts Base64 text with DES. The key is the first intConstants[8], that is 8, bytes of a
     * digest of the second argument, matching the 8-byte DES key size, and the plaintext is read
     * as UTF-8.
     */
    private static String desDecodeWithDigest(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)),
                            intConstants[8]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as bad Base64 input or a padding error, prints a trace and yields
            // null instead of throwing.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Differs from desDecodeWithDigest in that the whole digest is the key, and the key and cipher
     * algorithm names come from the literals here rather than being fixed to DES.
     */
    private static String desDecode(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Returning null lets class initialization continue with that slot empty; the problem
            // then shows up only when a link entry built from it is used.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 1 holds a MethodHandle rather than a CallSite: a static method of this class with the
     * bootstrapType signature, looked up once and shared by every link call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(WrapperLoginServerEncryptionBegin.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // failure converts the reflective exception into the matching LinkageError,
                // because a cell can only cache a LinkageError.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // A cached lookup failure is thrown here; each call-site helper calls this inside its own
        // try, so the same error is then cached in that helper's cell as well.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Lookup, String and MethodType returning CallSite, the standard shape of an invokedynamic
        // bootstrap method.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType packetTypeSiteType() {
        Class<?>[] parameters = {};
        // Sites taking nothing and returning PacketType: cells 0, 2, 3 and 13.
        return MethodType.methodType(PacketType.class, parameters);
    }

    private static MethodType modifierSiteType() {
        Class<?>[] parameters = {StructureModifier.class};
        // StructureModifier in, StructureModifier out; used by cell 4 only.
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static MethodType containerModifierSiteType() {
        Class<?>[] parameters = {PacketContainer.class};
        // Gets a modifier from a container; used by cells 5, 11, 18, 21 and 24.
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static MethodType containerSiteType() {
        Class<?>[] parameters = {WrapperLoginServerEncryptionBegin.class};
        // Gets a container from a wrapper; used by cells 6, 9, 12, 16, 19, 22 and 25.
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    private static MethodType writeSiteType() {
        Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
        // Used by the write cells 7, 10 and 23; the value is typed Object, so callers can pass any
        // reference type without a type mismatch.
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static MethodType typedModifierSiteType() {
        Class<?>[] parameters = {PacketContainer.class, Class.class};
        // Used by cells 8 and 15, which also receive a Class to choose the modifier.
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static MethodType readSiteType() {
        Class<?>[] parameters = {StructureModifier.class, int.class};
        // Used by the read cells 14, 17 and 20; the public getters cast the Object result.
        return MethodType.methodType(Object.class, parameters);
    }

    private static StructureModifier prepareModifier(StructureModifier modifier) {
        // Each helper from here on follows the loadPacketType pattern with its own cell, here cell
        // 4.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            // The argument is typed StructureModifier and the result is cast to StructureModifier,
            // matching modifierSiteType as invokeExact requires; any other static type here would
            // throw WrongMethodTypeException.
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(modifier);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier modifierForInit(PacketContainer container) {
        // Cell 5; used only by the no-argument constructor.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer asContainerForInit(WrapperLoginServerEncryptionBegin wrapper) {
        // Cell 6; the parameter is declared as this class so the exact call type matches
        // containerSiteType.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier writeKey(StructureModifier modifier, int index, Object value) {
        // Cell 7; index stays a primitive int because writeSiteType declares int and invokeExact
        // performs no boxing.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier keyModifierForSetKey(PacketContainer container, Class type) {
        // Cell 8 shares typedModifierSiteType with cell 15 but keeps its own cell, so the setter
        // and getter paths link, and fail, independently.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typedModifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer asContainerForSetKey(WrapperLoginServerEncryptionBegin wrapper) {
        // Cell 9, the container step of setPublicKey.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier writeToken(StructureModifier modifier, int index, Object value) {
        // Cell 10, the write step of setVerifyToken; the byte array arrives typed as Object to
        // match writeSiteType.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier modifierForSetToken(PacketContainer container) {
        // Cell 11, the modifier step of setVerifyToken.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer asContainerForSetToken(WrapperLoginServerEncryptionBegin wrapper) {
        // Cell 12, the container step of setVerifyToken.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object readKey(StructureModifier modifier, int index) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            // The (Object) cast sets the call's return type to Object, matching readSiteType,
            // since invokeExact takes its return type from the cast.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier keyModifierForGetKey(PacketContainer container, Class type) {
        // Cell 15, the typed modifier step of getPublicKey.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typedModifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer asContainerForGetKey(WrapperLoginServerEncryptionBegin wrapper) {
        // Cell 16, the container step of getPublicKey.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object readServerId(StructureModifier modifier, int index) {
        // Cell 17, the read step of getServerId.
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier modifierForGetServerId(PacketContainer container) {
        // Cell 18, the modifier step of getServerId.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer asContainerForGetServerId(WrapperLoginServerEncryptionBegin wrapper) {
        // Cell 19, the container step of getServerId.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object readToken(StructureModifier modifier, int index) {
        // Cell 20, the read step of getVerifyToken.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier modifierForGetToken(PacketContainer container) {
        // Cell 21, the modifier step of getVerifyToken.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer asContainerForGetToken(WrapperLoginServerEncryptionBegin wrapper) {
        // Cell 22, the container step of getVerifyToken.
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier writeServerId(StructureModifier modifier, int index, Object value) {
        // Cell 23, the write step of setServerId.
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier modifierForSetServerId(PacketContainer container) {
        // Cell 24, the modifier step of setServerId.
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer asContainerForSetServerId(WrapperLoginServerEncryptionBegin wrapper) {
        // Cell 25, the container step of setServerId and the highest of the cells that
        // Linkage.cells holds.
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerSiteType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each linked call site or handle, or the error raised while linking it, one cell per site.
    private static final class Linkage {
        /**
         * 26 slots, indices 0 to 25, one per numbered helper; AtomicReferenceArray lets threads
         * publish a linkage without locks, and an empty slot means that cell has not been linked
         * yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(26);
        /**
         * A CallSite for most cells, a MethodHandle for cell 1; null when error is set.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get rethrows it.
         */
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet stores only if the slot is still null, so the first result stored
            // wins; reading the slot back returns that winner, which may differ from this call's
            // arguments.
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                // The same error object is thrown on every call, so every caller sees the same
                // failure.
                throw this.error;
            }
            return this.value;
        }

        static Object link(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // objectArray holds the lookup, name and MethodType, which become the three
                // arguments of the bootstrap method.
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objectArray[2] is the requested MethodType; checking the target type against it
                // here is what keeps the helpers' later invokeExact calls from failing on type.
                if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                // Errors, including LinkageError, pass through unchanged; any other throwable,
                // like the ClassCastException above, is wrapped in BootstrapMethodError, itself a
                // LinkageError, so the calling helper caches it.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity(((Class) objectArray[2])).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A cause that is already a LinkageError is returned as is, so the original error type
            // survives.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            // IncompatibleClassChangeError is the default, and the checks below replace it by
            // exception type; for example, NoSuchMethodException becomes NoSuchMethodError with
            // the same message.
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself, so the stack trace still leads back to the failed
            // lookup.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased at run time, so any throwable, checked or not, leaves
            // unchanged; the RuntimeException return type only lets callers write throw pass(t),
            // and the method never returns normally.
            throw (T) throwable;
        }
    }
}
