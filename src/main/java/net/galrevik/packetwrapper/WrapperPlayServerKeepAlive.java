/*
 * Wraps a keep-alive packet container and exposes its integer identifier through getKeepAliveId
 * and setKeepAliveId, reaching the packet type, container getters and field accessors through
 * method handles rather than direct calls. Each private accessor checks its own slot in
 * CallSiteLinkage.cells and, on first use, runs bootstrap. Bootstrap splits a linkNames record
 * into owner, member, kind and descriptor and resolves a MethodHandle from it. The static
 * initializer must fill constants, then encodedStrings, then linkNames before any accessor runs,
 * because bootstrap reads all three. Each slot caches one outcome, a resolved call site or its
 * linkage error, so later calls either invoke the same target or rethrow the same error.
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

public class WrapperPlayServerKeepAlive
        extends AbstractPacket {
    /**
     * Records resolved by bootstrap, each naming an owner class, a member, a kind marker and a
     * descriptor or class index, joined by a separator; initLinkNames fills it from
     * encodedStrings.
     */
    private static String[] linkNames;
    /**
     * Packet type read once in the static initializer through call-site slot 0.
     */
    public static final PacketType TYPE;
    /**
     * Decoded strings; the entry at constants[0] is the separator bootstrap splits link records
     * on, and the others are copied into linkNames.
     */
    private static String[] encodedStrings;
    /**
     * Field types for getter and setter handles, chosen by the numeric fourth part of a field-kind
     * link record.
     */
    private static Class[] linkClasses;
    /**
     * Small integers used as array indices, array sizes, kind thresholds and the cipher mode;
     * initConstants must run before anything reads them.
     */
    private static int[] constants;

    /**
     * Entries 1, 2 and 3 come from string lengths and so equal 1, 3 and 2; these values drive the
     * kind tests in bootstrap and the cipher mode.
     */
    private static void initConstants() {
        constants = new int[11 + 1];
        WrapperPlayServerKeepAlive.constants[0] = (0xAA ^ 0x8B) & ~(0x7F ^ 0x5E);
        WrapperPlayServerKeepAlive.constants[1] = " ".length();
        WrapperPlayServerKeepAlive.constants[2] = "   ".length();
        WrapperPlayServerKeepAlive.constants[3] = "  ".length();
        WrapperPlayServerKeepAlive.constants[4] = ((18 + 50 - 44 + 116) ^ (83 + 55 - 18 + 16));
        WrapperPlayServerKeepAlive.constants[5] = (0x4F ^ 0x4A);
        WrapperPlayServerKeepAlive.constants[6] = (0x61 ^ 0x6B);
        WrapperPlayServerKeepAlive.constants[7] = (0xA ^ 0x57 ^ (0x93 ^ 0xC6));
        WrapperPlayServerKeepAlive.constants[8] = (0xAF ^ 0xA9);
        WrapperPlayServerKeepAlive.constants[9] = ((28 + 53 - 80 + 147) ^ (32 + 36 - -4 + 75));
        WrapperPlayServerKeepAlive.constants[10] = (0xB ^ 0x2);
        WrapperPlayServerKeepAlive.constants[11] = (0x49 ^ 0x42);
    }

    /**
     * Each entry is decoded by one of three decoders and stored by index; the two DES decoders
     * print their exception and return null, so a failed entry is left null rather than stopping
     * initialization.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[constants[11]];
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[0]] = WrapperPlayServerKeepAlive.decodeXor("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[1]] = WrapperPlayServerKeepAlive.decodeXor("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[3]] = decryptDes("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[2]] = decryptDesDefault("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[4]] = decryptDesDefault("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[5]] = decryptDesDefault("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[8]] = WrapperPlayServerKeepAlive.decodeXor("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[9]] = WrapperPlayServerKeepAlive.decodeXor("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[7]] = WrapperPlayServerKeepAlive.decryptDesDefault("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[10]] = WrapperPlayServerKeepAlive.decryptDes("", "");
        WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[6]] = WrapperPlayServerKeepAlive.decryptDesDefault("", "");
    }

    /**
     * Copies decoded strings into linkNames under a reordered index, so a record's position here
     * differs from its position in encodedStrings; bootstrap looks records up by their linkNames
     * index.
     */
    private static void initLinkNames() {
        linkNames = new String[constants[6]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[0]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[1]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[7]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[3]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[1]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[2]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[5]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[4]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[8]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[5]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[4]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[8]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[2]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[9]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[10]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[7]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[9]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[10]];
        WrapperPlayServerKeepAlive.linkNames[WrapperPlayServerKeepAlive.constants[3]] = WrapperPlayServerKeepAlive.encodedStrings[WrapperPlayServerKeepAlive.constants[6]];
        // Two entries, indexed by the numeric fourth part of field-kind link records.
        linkClasses = new Class[constants[3]];
        WrapperPlayServerKeepAlive.linkClasses[WrapperPlayServerKeepAlive.constants[0]] = PacketType.class;
        WrapperPlayServerKeepAlive.linkClasses[WrapperPlayServerKeepAlive.constants[1]] = PacketContainer.class;
    }

    /*
     * Each link name holds the owner class, the member name, a kind marker whose
     * length selects the lookup, and a method descriptor or a field class index.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as a decimal index into linkNames; a non-numeric name or
            // an out-of-range index throws and lands in the catch below.
            String[] parts = linkNames[Integer.parseInt(siteIndex)].split(encodedStrings[constants[0]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the marker part is used; its characters are ignored.
            int kind = parts[constants[2]].length();
            // Lengths up to 2 select a method: length 2 gives an instance method via findVirtual,
            // and any shorter length gives a static method.
            if (kind <= constants[3]) {
                // The descriptor is parsed with this class's loader, so every type it names must
                // be visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], WrapperPlayServerKeepAlive.class.getClassLoader());
                if (kind == constants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For field kinds the fourth part is an index into linkClasses rather than a
                // descriptor; length 3 gives an instance getter, the next two compared lengths
                // give a static getter and an instance setter, and any other length falls through
                // to a static setter.
                Class fieldType = linkClasses[Integer.parseInt(parts[constants[3]])];
                if (kind == constants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target, so a slot cached in CallSiteLinkage keeps the
            // same target for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // Any failure yields null; CallSiteLinkage.bootstrap then rejects the null as not a
            // CallSite and raises a BootstrapMethodError, which the calling accessor stores in its
            // slot.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a fresh container with the type from slot 2 and passes the type from slot 3 to the
     * superclass; the readModifier call then runs this wrapper's modifier through slot 4 and
     * discards the result.
     */
    public WrapperPlayServerKeepAlive() {
        super(new PacketContainer(WrapperPlayServerKeepAlive.packetTypeForContainer()), WrapperPlayServerKeepAlive.packetTypeForSuper());
        WrapperPlayServerKeepAlive.readModifier(WrapperPlayServerKeepAlive.getModifier(WrapperPlayServerKeepAlive.getHandle(this)));
    }

    /**
     * Base64-decodes the first argument as UTF-8 text, then XORs each character with a key
     * character; the key position advances in step with the text position and wraps with the
     * modulo, so a 2-character key alternates between its two characters.
     */
    private static String decodeXor(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] arrc = string2.toCharArray();
        int n = constants[0];
        char[] arrc2 = string.toCharArray();
        int n2 = arrc2.length;
        int n3 = constants[0];
        while (n3 < n2) {
            char c = arrc2[n3];
            stringBuilder.append((char)(c ^ arrc[n % arrc.length]));
            String.valueOf("".length());
            ++n;
            ++n3;
            String.valueOf("".length());
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Reads cell 6; when it is empty, links a site of type
     * (WrapperPlayServerKeepAlive)PacketContainer through the bootstrap handle and stores it. If
     * linking threw a LinkageError, that error is stored instead, so later calls rethrow it
     * without linking again.
     */
    private static PacketContainer getHandle(WrapperPlayServerKeepAlive wrapperPlayServerKeepAlive) {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(6);
        if (c == null) {
            try {
                // keep installs only the first value for a slot, so if two threads link at once,
                // both go on to use whichever result won the compareAndSet.
                c = CallSiteLinkage.keep(6, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.containerFromWrapperType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(6, null, linkageError);
            }
        }
        try {
            // invokeExact needs the cast and the argument type to match containerFromWrapperType
            // exactly; changing either side throws WrongMethodTypeException at call time.
            return (PacketContainer)((CallSite)c.get()).getTarget().invokeExact(wrapperPlayServerKeepAlive);
        }
        catch (Throwable throwable) {
            // pass rethrows the target's exception unchanged, checked or not, so callers see
            // exactly what the linked member threw.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Decrypts Base64 ciphertext with DES, keyed by the first constants[7] bytes of a digest of
     * the key string; mode constants[3] is 2, which is Cipher.DECRYPT_MODE.
     */
    private static String decryptDes(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // On any failure, including bad padding or a wrong key, the stack trace is printed and
            // null returned, and the caller stores that null.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Passes a modifier through the target linked in slot 4 and returns that target's result; the
     * no-argument constructor is its one caller.
     */
    private static StructureModifier readModifier(StructureModifier structureModifier) {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(4);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(4, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.modifierFromModifierType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)c.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Follows the same decryption path as decryptDes but keys with the whole digest and takes the
     * key and cipher algorithm from its own strings, so the digest length must suit that
     * algorithm.
     */
    private static String decryptDesDefault(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Turns a container into its modifier through slot 5; getModifierForSetter and
     * getModifierForGetter link the same shape in slots 9 and 14, so each caller keeps its own
     * cached site.
     */
    private static StructureModifier getModifier(PacketContainer packetContainer) {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(5);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(5, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.modifierFromContainerType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)c.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Zero-argument site in slot 2 that yields the packet type used to build the container in the
     * no-argument constructor.
     */
    private static PacketType packetTypeForContainer() {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(2);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(2, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.packetTypeType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)c.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same shape as packetTypeForContainer but cached in slot 3; its result is what the superclass
     * receives from the no-argument constructor.
     */
    private static PacketType packetTypeForSuper() {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(3);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(3, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.packetTypeType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)c.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Wraps an existing container without building a new one; the type given to the superclass
     * comes from slot 7.
     */
    public WrapperPlayServerKeepAlive(PacketContainer packetContainer) {
        super(packetContainer, WrapperPlayServerKeepAlive.packetTypeForDefault());
    }

    /**
     * Reads the value at index n of the modifier through slot 13; the result comes back as Object,
     * and the caller casts it.
     */
    private static Object readField(StructureModifier structureModifier, int n) {
        CallSiteLinkage c = CallSiteLinkage.cells.get(13);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(13, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.readFieldType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(13, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)c.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Writes serializable at index n through slot 8 and returns whatever modifier the target
     * returns.
     */
    private static StructureModifier writeField(StructureModifier structureModifier, int n, Object serializable) {
        CallSiteLinkage c = CallSiteLinkage.cells.get(8);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(8, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.writeFieldType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)c.get()).getTarget().invokeExact(structureModifier, n, serializable);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Boxes n through the site in slot 11, so setKeepAliveId hands writeField an Integer rather
     * than a primitive.
     */
    private static Integer boxInt(int n) {
        CallSiteLinkage c = CallSiteLinkage.cells.get(11);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(11, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.boxIntType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(11, null, linkageError);
            }
        }
        try {
            return (Integer)((CallSite)c.get()).getTarget().invokeExact(n);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 9 counterpart of getModifier, called only from setKeepAliveId.
     */
    private static StructureModifier getModifierForSetter(PacketContainer packetContainer) {
        CallSiteLinkage c = CallSiteLinkage.cells.get(9);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(9, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.modifierFromContainerType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(9, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)c.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 7 packet type, called only from the constructor that wraps an existing container.
     */
    private static PacketType packetTypeForDefault() {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(7);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(7, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.packetTypeType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(7, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)c.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 10 counterpart of getHandle, called only from setKeepAliveId.
     */
    private static PacketContainer getHandleForSetter(WrapperPlayServerKeepAlive wrapperPlayServerKeepAlive) {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(10);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(10, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.containerFromWrapperType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(10, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)c.get()).getTarget().invokeExact(wrapperPlayServerKeepAlive);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Unboxes through slot 12; the (int) cast keeps the invokeExact return type primitive,
     * matching unboxIntType.
     */
    private static int unboxInt(Integer n) {
        CallSiteLinkage c = CallSiteLinkage.cells.get(12);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(12, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.unboxIntType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(12, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)c.get()).getTarget().invokeExact(n);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Chains the handle from slot 15, the modifier from slot 14, a read of index constants[0]
     * through slot 13 and unboxing through slot 12; a stored value that is not an Integer fails
     * the cast with ClassCastException.
     */
    public int getKeepAliveId() {
        return WrapperPlayServerKeepAlive.unboxInt((Integer)WrapperPlayServerKeepAlive.readField(WrapperPlayServerKeepAlive.getModifierForGetter(WrapperPlayServerKeepAlive.getHandleForGetter(this)), WrapperPlayServerKeepAlive.constants[0]));
    }

    /**
     * Slot 15 counterpart of getHandle, called only from getKeepAliveId.
     */
    private static PacketContainer getHandleForGetter(WrapperPlayServerKeepAlive wrapperPlayServerKeepAlive) {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(15);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(15, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.containerFromWrapperType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(15, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)c.get()).getTarget().invokeExact(wrapperPlayServerKeepAlive);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 14 counterpart of getModifier, called only from getKeepAliveId.
     */
    private static StructureModifier getModifierForGetter(PacketContainer packetContainer) {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(14);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(14, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.modifierFromContainerType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(14, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)c.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Writes at index constants[0], the same index getKeepAliveId reads; Java evaluates the
     * arguments left to right, so the handle and modifier are resolved before n is boxed.
     */
    public void setKeepAliveId(int n) {
        WrapperPlayServerKeepAlive.writeField(WrapperPlayServerKeepAlive.getModifierForSetter(WrapperPlayServerKeepAlive.getHandleForSetter(this)), WrapperPlayServerKeepAlive.constants[0], WrapperPlayServerKeepAlive.boxInt(n));
    }

    static {
        // Order matters: initEncodedStrings sizes and indexes its array with constants,
        // initLinkNames reads encodedStrings, and the TYPE lookup runs bootstrap, which needs all
        // three tables.
        WrapperPlayServerKeepAlive.initConstants();
        WrapperPlayServerKeepAlive.initEncodedStrings();
        WrapperPlayServerKeepAlive.initLinkNames();
        // A linking error stored in slot 0 is rethrown here during class initialization, so the
        // class then fails to initialize.
        TYPE = WrapperPlayServerKeepAlive.packetTypeForField();
    }

    /**
     * Slot 0 site supplying TYPE; it is first reached from the static initializer.
     */
    private static PacketType packetTypeForField() {
        CallSiteLinkage c = WrapperPlayServerKeepAlive.CallSiteLinkage.cells.get(0);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(0, CallSiteLinkage.bootstrap(WrapperPlayServerKeepAlive.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerKeepAlive.packetTypeType()), null);
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)c.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Resolves this class's static bootstrap method with bootstrapType and caches it in slot 1;
     * failure converts a ReflectiveOperationException into a LinkageError so it can be stored and
     * rethrown like other linking errors.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage c = CallSiteLinkage.cells.get(1);
        if (c == null) {
            try {
                c = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerKeepAlive.class, "", WrapperPlayServerKeepAlive.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                c = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                c = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        // Returns the cached handle or rethrows the cached error; each accessor calls this only on
        // its own slot's first use.
        return (MethodHandle)c.get();
    }

    /**
     * Matches the bootstrap method's signature, (Lookup, String, MethodType)CallSite; findStatic
     * fails if the two differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type for the four packet-type sites in slots 0, 2, 3 and 7: no arguments and a PacketType
     * result.
     */
    private static MethodType packetTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Type for slot 4; CallSiteLinkage.bootstrap compares each linked target against the type
     * passed here.
     */
    private static MethodType modifierFromModifierType() {
        Class<?>[] parameters = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Shared by slots 5, 9 and 14.
     */
    private static MethodType modifierFromContainerType() {
        Class<?>[] parameters = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Shared by slots 6, 10 and 15.
     */
    private static MethodType containerFromWrapperType() {
        Class<?>[] parameters = {WrapperPlayServerKeepAlive.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Type for slot 8; the parameter order must match the order in which writeField passes its
     * arguments to invokeExact.
     */
    private static MethodType writeFieldType() {
        Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Type for slot 11, a primitive int in and a boxed Integer out.
     */
    private static MethodType boxIntType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Type for slot 12, the reverse of boxIntType.
     */
    private static MethodType unboxIntType() {
        Class<?>[] parameters = {Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Type for slot 13; the Object return is why readField's caller must cast.
     */
    private static MethodType readFieldType() {
        Class<?>[] parameters = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Holds one cached linking outcome: either a value, meaning a call site or the bootstrap
     * handle, or the error that stopped linking.
     */
    private static final class CallSiteLinkage {
        /**
         * Sixteen cells, one per accessor slot from 0 to 15; each slot is read and written by
         * exactly one accessor method.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(16);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet installs the record only if the cell is still empty, and the re-read
         * returns whichever record is there, so the first stored result for a slot wins and is
         * never replaced.
         */
        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * A stored error is thrown on each call, so a failed slot keeps failing without retrying
         * the lookup.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type, then checks the result. A
         * non-CallSite result, including null, becomes ClassCastException, and a target whose type
         * differs from arrobject[2] becomes WrongMethodTypeException. Both are wrapped in
         * BootstrapMethodError, while Errors pass through unchanged.
         */
        static Object bootstrap(MethodHandle methodHandle, Object ... arrobject) {
            try {
                Object object = methodHandle.invokeWithArguments(arrobject);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(arrobject[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires at least two parameters with a Lookup first, runs the handle, and passes the
         * result through an identity handle for the class in arrobject[2], which converts the
         * result to that type or throws.
         */
        static Object constant(MethodHandle methodHandle, Object ... arrobject) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)arrobject[2]).invoke(methodHandle.invokeWithArguments(arrobject));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns a LinkageError already held as the cause; otherwise it maps the exception type
         * to the matching error, defaulting to IncompatibleClassChangeError, and keeps the
         * message.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            Throwable t;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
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
            if ((t = reflectiveOperationException.getCause()) == null) {
                t = reflectiveOperationException;
            }
            // The cause is the original cause when there is one, otherwise the exception itself,
            // so the stack trace shows where resolution failed.
            linkageError.initCause(t);
            return linkageError;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased, so the compiler treats the throwable as unchecked; the
            // RuntimeException return type lets callers write throw pass(...) to end the method.
            throw (T)throwable;
        }

    }

}
