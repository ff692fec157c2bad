/*
 * Wraps a ProtocolLib PacketContainer so callers can read and write a player-info action and a
 * list of PlayerInfoData at field index 0 of the packet's structure modifiers, with each library
 * call made through a lazily resolved method handle. The static initializer fills ints, then
 * strings, then methodNames and paramTypes, and only then resolves TYPE, because each step indexes
 * the arrays built before it. Each linkN helper owns one cell of Linkage.cells. On first use it
 * asks bootstrap, through bootstrapHandle, for a ConstantCallSite of a fixed MethodType and caches
 * it, or caches the LinkageError. Later calls reuse the cell and invoke the site's target exactly.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WrapperPlayServerPlayerInfo
        extends AbstractPacket {
    /**
     * Packet type resolved once in the static initializer through link0; it is assigned last
     * there, since link0 needs methodNames and paramTypes already filled.
     */
    public static final PacketType TYPE;
    /**
     * Ten entries built by initStrings; index 0 is the separator bootstrap splits on, and indexes
     * 1 to 9 feed methodNames.
     */
    private static String[] strings;
    /**
     * Small index constants, set by initInts to 0, 1, 3, 2, 4, 5, 9, 8, 7, 6, 10 in slot order;
     * almost every array index and length here goes through it, so it must be filled first.
     */
    private static int[] ints;
    /**
     * Nine encoded member references, indexed by the number bootstrap parses from its name
     * argument.
     */
    private static String[] methodNames;
    /**
     * Field types bootstrap can pick by number: slot 0 is PacketType, slot 1 PacketContainer.
     */
    private static Class[] paramTypes;

    // Resolves an encoded member reference ("owner, name, kind, descriptor") into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as an index into methodNames, and the entry is split on
            // strings[0]; a non-numeric name or an out-of-range index ends in the catch below.
            String[] chunks = methodNames[Integer.parseInt(string)].split(strings[ints[0]]);
            // Chunk 0 names the owner class, loaded with Class.forName; chunk 1 is the member
            // name.
            Class<?> owner = Class.forName(chunks[ints[0]]);
            String methodName = chunks[ints[1]];
            MethodHandle methodHandle = null;
            // The member kind is the length of chunk 3, not its text: lengths 0 and 1 pick a
            // static method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an
            // instance setter, anything longer a static setter.
            int kind = chunks[ints[2]].length();
            if (kind <= ints[3]) {
                // For methods, chunk 2 is a JVM descriptor resolved with this class's loader, so
                // every type it names must be visible to that loader.
                MethodType methodDescriptor = MethodType.fromMethodDescriptorString(chunks[ints[3]], WrapperPlayServerPlayerInfo.class.getClassLoader());
                if (kind == ints[3]) {
                    methodHandle = lookup.findVirtual(owner, methodName, methodDescriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, methodName, methodDescriptor);
                }
            } else {
                // For fields, chunk 2 is instead a number that selects the field type from
                // paramTypes; for example "1" gives PacketContainer.
                Class<?> fieldType = paramTypes[Integer.parseInt(chunks[ints[3]])];
                if (kind == ints[2]) {
                    methodHandle = lookup.findGetter(owner, methodName, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, methodName, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, methodName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, methodName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each linkN helper resolves its member once.
            ConstantCallSite constantCallSite = new ConstantCallSite(methodHandle);
            return constantCallSite;
        }
        catch (Exception exception) {
            // Any failure returns null instead of throwing; Linkage.site then rejects the null as
            // not a CallSite and reports a BootstrapMethodError, which the calling helper's cell
            // caches.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Must run before anything else in the class, since every later index goes through these
     * slots; slots 2 and 3 hold 3 and 2, so ints[3] is the value 2.
     */
    private static void initInts() {
        WrapperPlayServerPlayerInfo.ints = new int[11];
        ints[0] = 0;
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 9;
        ints[7] = 8;
        ints[8] = 7;
        ints[9] = 6;
        ints[10] = 10;
    }

    /**
     * Each slot comes from one of the three decoders below, each call with its own input and key;
     * a decoder that fails puts null into its slot, and that null surfaces only later, when
     * bootstrap splits or loads from it.
     */
    private static void initStrings() {
        WrapperPlayServerPlayerInfo.strings = new String[ints[10]];
        WrapperPlayServerPlayerInfo.strings[ints[0]] = WrapperPlayServerPlayerInfo.decryptXor("", "");
        WrapperPlayServerPlayerInfo.strings[ints[1]] = WrapperPlayServerPlayerInfo.decryptDes("", "");
        WrapperPlayServerPlayerInfo.strings[ints[3]] = WrapperPlayServerPlayerInfo.decryptXor("", "");
        WrapperPlayServerPlayerInfo.strings[ints[2]] = WrapperPlayServerPlayerInfo.decryptDes("", "");
        WrapperPlayServerPlayerInfo.strings[ints[4]] = WrapperPlayServerPlayerInfo.decryptDes("", "");
        WrapperPlayServerPlayerInfo.strings[ints[5]] = WrapperPlayServerPlayerInfo.decryptXor("", "");
        WrapperPlayServerPlayerInfo.strings[ints[9]] = WrapperPlayServerPlayerInfo.decryptDes("", "");
        WrapperPlayServerPlayerInfo.strings[ints[8]] = WrapperPlayServerPlayerInfo.decryptDes("", "");
        WrapperPlayServerPlayerInfo.strings[ints[7]] = WrapperPlayServerPlayerInfo.decryptDesDigest("", "");
        WrapperPlayServerPlayerInfo.strings[ints[6]] = WrapperPlayServerPlayerInfo.decryptDes("", "");
    }

    /**
     * Copies strings 1 to 9 into methodNames in a different order, so the number bootstrap parses
     * refers to methodNames, not strings; for example methodNames[2] receives strings[9] and
     * methodNames[3] receives strings[8].
     */
    private static void initMethodNames() {
        methodNames = new String[ints[6]];
        methodNames[ints[1]] = strings[ints[1]];
        methodNames[ints[0]] = strings[ints[3]];
        methodNames[ints[4]] = strings[ints[2]];
        methodNames[ints[5]] = strings[ints[4]];
        methodNames[ints[7]] = strings[ints[5]];
        methodNames[ints[8]] = strings[ints[9]];
        methodNames[ints[9]] = strings[ints[8]];
        methodNames[ints[2]] = strings[ints[7]];
        methodNames[ints[3]] = strings[ints[6]];
        paramTypes = new Class[ints[3]];
        WrapperPlayServerPlayerInfo.paramTypes[ints[1]] = PacketContainer.class;
        WrapperPlayServerPlayerInfo.paramTypes[ints[0]] = PacketType.class;
    }

    /**
     * Builds a fresh packet: link2 supplies the type for the new PacketContainer and link3 the
     * type handed to the superclass. The second line runs after super has stored the container. It
     * reads the container back via link6, takes a StructureModifier from it with link5 and applies
     * link4's StructureModifier-to-StructureModifier call, whose result is dropped.
     */
    public WrapperPlayServerPlayerInfo() {
        super(new PacketContainer(link2()), link3());
        link4(link5(link6(this)));
    }

    /**
     * Wraps an existing container; link1 supplies the packet type passed to the superclass with
     * it.
     */
    public WrapperPlayServerPlayerInfo(PacketContainer packet) {
        super(packet, link1());
    }

    /**
     * Reads field 0 through a chain of helpers: link18 gives this wrapper's container, link17 a
     * modifier from it and link16 the value. The value is then cast, so an object of another type
     * fails here with ClassCastException.
     */
    public EnumWrappers.PlayerInfoAction getAction() {
        return (EnumWrappers.PlayerInfoAction)link16(link17(link18(this)), ints[0]);
    }

    /**
     * Writes the action into field 0 through link9, link8 and link7, passing it as a plain Object;
     * link7's returned modifier is ignored.
     */
    public void setAction(EnumWrappers.PlayerInfoAction playerInfoAction) {
        link7(link8(link9(this)), ints[0], playerInfoAction);
    }

    /**
     * Same chain shape as getAction but through its own cells 14 to 16 (link13, link14, link15);
     * the cast to List is unchecked, so element types are not verified here.
     */
    public List<PlayerInfoData> getData() {
        return (List)link13(link14(link15(this)), ints[0]);
    }

    /**
     * Writes the list into field 0 through link12, link11 and link10, which use cells 13, 12 and
     * 11.
     */
    public void setData(List<PlayerInfoData> list) {
        link10(link11(link12(this)), ints[0], list);
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key's characters
     * in turn, wrapping with the modulo; with a 3-character key, characters 0, 1, 2, 0, 1 are
     * applied to a 5-character input.
     */
    private static String decryptXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] inputChars = input.toCharArray();
        int length = inputChars.length;
        int index = ints[0];
        while (index < length) {
            char c = inputChars[index];
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Hashes the key bytes with a MessageDigest and uses the whole digest as key material for a
     * Cipher started in mode 2, which is Cipher.DECRYPT_MODE. It then decrypts the Base64-decoded
     * input and reads the bytes as UTF-8. Any failure is printed and returns null.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes but keeps only the first 8 bytes of the digest (ints[7]), the key
     * length DES needs, and fixes the cipher to DES; Arrays.copyOf would pad with zeros if the
     * digest were shorter.
     */
    private static String decryptDesDigest(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the value read at index n of the given modifier through cell 14. The casts on
     * invokeExact must match linkType6 exactly, or the call throws WrongMethodTypeException.
     */
    private static Object link13(StructureModifier structureModifier, int n) {
        Linkage linkage = Linkage.cells.get(14);
        // Two threads may both link a cell at once, but keep stores only the first result and both
        // receive it.
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType6()), null);
            }
            catch (LinkageError linkageError) {
                // The LinkageError is cached, so each later call of this helper rethrows the same
                // error instead of retrying.
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable throwable) {
            // Anything thrown by the target, checked or not, leaves through pass unchanged.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Type shared by link13 and link16: (StructureModifier, int) returning Object. Linkage.site
     * requires the call site's target to have exactly this type.
     */
    private static MethodType linkType6() {
        MethodType methodType = MethodType.methodType(Object.class, new Class<?>[] { StructureModifier.class, int.class });
        return methodType;
    }

    /**
     * Gets a StructureModifier from a PacketContainer through cell 15; link5, link8, link11 and
     * link17 have the same shape, each with its own cell.
     */
    private static StructureModifier link14(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Gets a wrapper's PacketContainer through cell 16, typed by linkType4 like link6, link9,
     * link12 and link18.
     */
    private static PacketContainer link15(WrapperPlayServerPlayerInfo wrapperPlayServerPlayerInfo) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerPlayerInfo);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Read step of getAction, cell 17, with the same type as link13.
     */
    private static Object link16(StructureModifier structureModifier, int n) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 18; supplies getAction's modifier.
     */
    private static StructureModifier link17(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 19, the last slot of the 20-cell array; supplies getAction's container.
     */
    private static PacketContainer link18(WrapperPlayServerPlayerInfo wrapperPlayServerPlayerInfo) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerPlayerInfo);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 6; called only from the no-argument constructor.
     */
    private static StructureModifier link5(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * PacketContainer to StructureModifier, the type of link5, link8, link11, link14 and link17.
     */
    private static MethodType linkType3() {
        MethodType methodType = MethodType.methodType(StructureModifier.class, new Class<?>[] { PacketContainer.class });
        return methodType;
    }

    /**
     * Cell 7; reads the container of the wrapper under construction, so it depends on super having
     * run first.
     */
    private static PacketContainer link6(WrapperPlayServerPlayerInfo wrapperPlayServerPlayerInfo) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerPlayerInfo);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Wrapper to PacketContainer, the type of link6, link9, link12, link15 and link18.
     */
    private static MethodType linkType4() {
        MethodType methodType = MethodType.methodType(PacketContainer.class, new Class<?>[] { WrapperPlayServerPlayerInfo.class });
        return methodType;
    }

    /**
     * Cell 5; the constructor discards its StructureModifier result.
     */
    private static StructureModifier link4(StructureModifier structureModifier) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * StructureModifier to StructureModifier, used only by link4.
     */
    private static MethodType linkType2() {
        MethodType methodType = MethodType.methodType(StructureModifier.class, new Class<?>[] { StructureModifier.class });
        return methodType;
    }

    /**
     * Cell 8; invokes (StructureModifier, int, Object) returning StructureModifier for setAction.
     */
    private static StructureModifier link7(StructureModifier structureModifier, int n, Object object) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Write signature shared by link7 and link10; the value travels as Object, so no type check
     * happens at this level.
     */
    private static MethodType linkType5() {
        MethodType methodType = MethodType.methodType(StructureModifier.class, new Class<?>[] { StructureModifier.class, int.class, Object.class });
        return methodType;
    }

    /**
     * Cell 9; supplies setAction's modifier.
     */
    private static StructureModifier link8(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10; supplies setAction's container.
     */
    private static PacketContainer link9(WrapperPlayServerPlayerInfo wrapperPlayServerPlayerInfo) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerPlayerInfo);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 11; the write step of setData.
     */
    private static StructureModifier link10(StructureModifier structureModifier, int n, Object object) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, n, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 12; supplies setData's modifier.
     */
    private static StructureModifier link11(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13; supplies setData's container.
     */
    private static PacketContainer link12(WrapperPlayServerPlayerInfo wrapperPlayServerPlayerInfo) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerPlayerInfo);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looks up a static method of this class with the signature of linkType0 once and caches it in
     * cell 1. Every linkN helper needs this handle before it can link its own cell. Reflective
     * failures become LinkageErrors through failure, so a missing or inaccessible method is cached
     * and rethrown on each call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerPlayerInfo.class, "", WrapperPlayServerPlayerInfo.linkType0()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * Cell 4; a no-argument call returning the PacketType that the no-argument constructor passes
     * to the superclass.
     */
    private static PacketType link3() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 3; returns the type used to create the new PacketContainer.
     */
    private static PacketType link2() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 2; returns the type passed to the superclass by the wrapping constructor.
     */
    private static PacketType link1() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 0; called once from the static initializer to set TYPE. An Error thrown here aborts
     * class initialization, and later uses of the class then fail with NoClassDefFoundError.
     */
    private static PacketType link0() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(WrapperPlayServerPlayerInfo.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerPlayerInfo.linkType1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * No arguments, PacketType result: the shape of link0 to link3.
     */
    private static MethodType linkType1() {
        MethodType methodType = MethodType.methodType(PacketType.class, new Class<?>[0]);
        return methodType;
    }

    /**
     * The (Lookup, String, MethodType) to CallSite shape that bootstrap has, used to find the
     * bootstrap handle.
     */
    private static MethodType linkType0() {
        MethodType methodType = MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
        return methodType;
    }

    static {
        // Order is required: initStrings sizes and indexes its array through ints, initMethodNames
        // reads strings, and link0's bootstrap reads methodNames and paramTypes.
        WrapperPlayServerPlayerInfo.initInts();
        WrapperPlayServerPlayerInfo.initStrings();
        WrapperPlayServerPlayerInfo.initMethodNames();
        TYPE = WrapperPlayServerPlayerInfo.link0();
    }

    // Lazily linked call sites, one cell per call site; a failed link is cached as its error.
    private static final class Linkage {
        /**
         * Twenty slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 19 hold the linkN
         * call sites. Each slot is written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Exactly one of value and error is meaningful; get checks error first.
         */
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(20);
        }

        /**
         * Publishes a new Linkage only if the slot is still empty and returns whatever the slot
         * holds, so racing threads all end up with the first stored result even if their own lost.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Rethrows the cached error on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and requires a CallSite whose
         * target type equals the requested type in objectArray[2]. A null from bootstrap fails the
         * instanceof and ends as a BootstrapMethodError with a ClassCastException cause. Errors
         * pass through unwrapped, while other throwables are wrapped.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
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
         * Requires the handle to take at least two parameters with a Lookup first, invokes it with
         * the given arguments, and converts the result through an identity handle of the class in
         * objectArray[2]; a result of the wrong type fails and is wrapped as a
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < WrapperPlayServerPlayerInfo.ints[3] || methodHandle.type().parameterType(WrapperPlayServerPlayerInfo.ints[0]) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle identity = MethodHandles.identity((Class<?>)objectArray[2]);
                Object object = methodHandle.invokeWithArguments(objectArray);
                return identity.invoke(object);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure onto a LinkageError. A cause that is already a
         * LinkageError is returned as it is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
         * NoSuchMethodError and NoSuchFieldError, and any other kind becomes
         * IncompatibleClassChangeError. The new error's cause is the original cause, or the
         * exception itself when it has none.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // Rethrows any throwable without wrapping it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased and checks nothing; the RuntimeException return type exists
            // only so callers can write throw Linkage.pass(t) and satisfy the compiler, as the
            // method never returns.
            throw (T)throwable;
        }
    }
}
