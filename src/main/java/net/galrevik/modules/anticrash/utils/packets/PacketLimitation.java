/*
 * Keeps a table of packet limits keyed by packet name and answers whether a name has a limit and
 * what that limit is. The constructor and every map operation run through cached call sites. Each
 * wrapper owns one fixed slot in LinkageCell.cells, links it once through bootstrap using an entry
 * from linkNames, and then calls the target with invokeExact. Static setup has a required order:
 * ints first, then strings built from them, then linkNames and classes filled from strings. Call
 * initialize after construction to add the twenty entries. A linkage failure is cached in its slot
 * and thrown again on every later call through that slot.
 */
package net.galrevik.modules.anticrash.utils.packets;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Instances use no locks, so filling the table and reading it from different threads needs
 * ordering supplied by the caller.
 */
public class PacketLimitation {

    /**
     * This is a plain HashMap, so a repeated name replaces the earlier LimitablePacket. The
     * reference is final, but anyone can change the contents because the field is public.
     */
    public final Map<String, LimitablePacket> limitablePacketMap = new HashMap<>();

    /**
     * The constructor's work runs through call-site slot 0 with the shape (PacketLimitation)void,
     * so whatever target that slot links to runs here with the new instance.
     */
    public PacketLimitation() {
        construct(this);
    }

    /**
     * Makes two linked calls. Slot 3 fetches a Map from this instance, then slot 2 runs a
     * (Map,Object)boolean check on that map with packetName.
     */
    public boolean isLimitable(String packetName) {
        return containsLimit(getLimitMap1(this), packetName);
    }

    /**
     * Slot 45 fetches the Map and slot 44 performs a (Map,Object)Object lookup. The cast to
     * LimitablePacket throws ClassCastException if the target returns some other type, while a
     * null result passes through the cast unchanged.
     */
    public LimitablePacket getLimit(String packetName) {
        return (LimitablePacket) lookupLimit(getLimitMap22(this), packetName);
    }

    /**
     * Each of the twenty entries uses its own pair of slots: one to fetch the map and one to store
     * the entry. The key comes from strings and the limit from ints, so this must run only after
     * static setup, which the class initializer guarantees.
     */
    public void initialize() {
        // The flag argument is a boolean test on an ints entry rather than a literal. This entry
        // and most of the others use ints[0] != 0.
        putLimit1(getLimitMap2(this), strings[ints[0]], new LimitablePacket(ints[1], ints[0] != 0));
        putLimit2(getLimitMap3(this), strings[ints[2]], new LimitablePacket(ints[3], ints[0] != 0));
        putLimit3(getLimitMap4(this), strings[ints[4]], new LimitablePacket(ints[5], ints[0] != 0));
        putLimit4(getLimitMap5(this), strings[ints[3]], new LimitablePacket(ints[3], ints[0] != 0));
        putLimit5(getLimitMap6(this), strings[ints[6]], new LimitablePacket(ints[3], ints[0] != 0));
        // This is the first entry whose flag uses ints[2] != 0. Because ints[2] is " ".length(),
        // which is 1, the flag is true here and in every other entry built the same way.
        putLimit6(getLimitMap7(this), strings[ints[7]], new LimitablePacket(ints[8], ints[2] != 0));
        putLimit7(getLimitMap8(this), strings[ints[9]], new LimitablePacket(ints[10], ints[0] != 0));
        putLimit8(getLimitMap9(this), strings[ints[11]], new LimitablePacket(ints[12], ints[2] != 0));
        putLimit9(getLimitMap10(this), strings[ints[13]], new LimitablePacket(ints[9], ints[0] != 0));
        putLimit10(getLimitMap11(this), strings[ints[1]], new LimitablePacket(ints[14], ints[0] != 0));
        putLimit11(getLimitMap12(this), strings[ints[5]], new LimitablePacket(ints[15], ints[2] != 0));
        putLimit12(getLimitMap13(this), strings[ints[16]], new LimitablePacket(ints[17], ints[0] != 0));
        putLimit13(getLimitMap14(this), strings[ints[18]], new LimitablePacket(ints[15], ints[0] != 0));
        putLimit14(getLimitMap15(this), strings[ints[19]], new LimitablePacket(ints[20], ints[2] != 0));
        putLimit15(getLimitMap16(this), strings[ints[21]], new LimitablePacket(ints[22], ints[0] != 0));
        putLimit16(getLimitMap17(this), strings[ints[23]], new LimitablePacket(ints[24], ints[0] != 0));
        putLimit17(getLimitMap18(this), strings[ints[25]], new LimitablePacket(ints[10], ints[2] != 0));
        putLimit18(getLimitMap19(this), strings[ints[26]], new LimitablePacket(ints[27], ints[0] != 0));
        putLimit19(getLimitMap20(this), strings[ints[28]], new LimitablePacket(ints[29], ints[2] != 0));
        // The value returned by the last store is discarded, as it is for all the earlier ones, so
        // replacing an existing key goes unnoticed.
        putLimit20(getLimitMap21(this), strings[ints[30]], new LimitablePacket(ints[7], ints[0] != 0));

    }

    /**
     * ints holds 37 values. The class uses them as array indices, array sizes, a cipher mode and
     * packet limits, so it must be filled before any other static data is read.
     */
    private static int[] ints;

    /**
     * Every value is a constant expression computed once here, and none of them depends on
     * another. initStrings reads ints[36] as the length of strings, so all of them must be set
     * before that call.
     */
    private static void initInts() {
        ints = new int[37];
        ints[0] = (0x91 ^ 0xBF) & (~(0xEF ^ 0xC1));
        ints[1] = 0xAC ^ 0xA5 ^ ((0x49 ^ 3) & (~(0x53 ^ 0x19)));
        // A literal's length gives a small number directly: one space yields 1 here, three spaces
        // yield 3 below, and two spaces yield 2.
        ints[2] = " ".length();
        ints[3] = "   ".length();
        ints[4] = "  ".length();
        ints[5] = (14 + 121 - 36 + 37 ^ 100 + 41 - 78 + 67);
        ints[6] = 0x4E ^ 0x4A;
        ints[7] = 0x58 ^ 0x65 ^ (0x26 ^ 0x1E);
        ints[8] = (71 + 47 - 29 + 79 + (0x8A ^ 0xA7) - (10 + 133 - 44 + 109) + (23 + 41 - 13 + 114));
        ints[9] = 0x9A ^ 0x9C;
        ints[10] = (-((~0x4048) & 0x664F)) & ((~0x4048) & 0x67DE);
        ints[11] = 0xB2 ^ 0xB5;
        ints[12] = (234 + 201 - 231 + 46);
        ints[13] = 0x92 ^ 0x9A;
        ints[14] = 0x78 ^ 0x55;
        ints[15] = (-((~0x2040) & 0x6EC1)) & ((~0) & 0x4FDE);
        ints[16] = 0x3B ^ 0x42 ^ (0xFC ^ 0x8E);
        ints[17] = (135 + 43 - 50 + 52);
        ints[18] = (56 + 171 - 201 + 149 ^ 105 + 103 - 205 + 160);
        ints[19] = 0x81 ^ 0x8C;
        ints[20] = 0x4C ^ 0x34;
        ints[21] = 0x25 ^ 0x1E ^ (5 ^ 0x30);
        ints[22] = 0xC8 ^ 0xA6;
        ints[23] = 0x36 ^ 0x39;
        ints[24] = (82 + 52 - 36 + 59 ^ 0 + 81 - -23 + 27);
        ints[25] = 0xE1 ^ 0x83 ^ (0xEC ^ 0x9E);
        ints[26] = 0x16 ^ 0x7B ^ (0xDA ^ 0xA6);
        ints[27] = 0x66 ^ 0x50 ^ (0x77 ^ 0x73);
        ints[28] = 0x59 ^ 0x4B;
        ints[29] = 0xAE ^ 0xBA;
        ints[30] = 0xE ^ 0x1D;
        ints[31] = 0x35 ^ 0x20;
        ints[32] = 0x5C ^ 0x4A;
        ints[33] = (38 + 50 - -32 + 13 ^ 11 + 107 - 95 + 123);
        ints[34] = (125 + 62 - 123 + 102 ^ 2 + 132 - -19 + 37);
        ints[35] = 0xFE ^ 0x8F ^ (0x6C ^ 4);
        ints[36] = (2 + 185 - 128 + 161 ^ 184 + 119 - 261 + 156);
    }
    /**
     * strings is sized by ints[36]. Any slot that initStrings does not assign stays null.
     */
    private static String[] strings;
    /**
     * Builds a key from the second argument, decodes the first from Base64, runs it through a DES
     * Cipher and returns the result read as UTF-8.
     */
    private static String decryptDes(String object, String key) {
        try {
            // The key bytes are the digest of the key's UTF-8 bytes, cut or zero-padded to
            // ints[13] bytes by Arrays.copyOf so they fit the length the key spec expects.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[13]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // The mode comes from ints[4], which is "  ".length() and therefore 2, the value of
            // Cipher.DECRYPT_MODE.
            instance.init(ints[4], secretKey);
            // Base64 decoding happens before the cipher step, because doFinal needs raw bytes
            // rather than text.
            return new String(instance.doFinal(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from digest lookup to padding, is printed and turned into a null
            // return, so the strings slot it fills holds null instead of stopping class setup.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Decodes the Base64 input to UTF-8 text, then XORs each character with the key, repeating the
     * key when the text is longer.
     */
    private static String decryptXor(String object, String key) {
        // The text is decoded to characters before the XOR, so the key works on UTF-16 chars
        // rather than on raw bytes.
        object = new String(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // iterator and index start from the same value and advance together, so the key position
        // always tracks the character position through the modulo below.
        int iterator = ints[0];
        char[] stringChars = object.toCharArray();
        int length = stringChars.length;
        int index = ints[0];
        while (index < length) {
            char stringChar = stringChars[index];
            // For example, with a key of length 2, characters 0, 1 and 2 are XORed with key
            // characters 0, 1 and 0, because the modulo wraps 2 back to 0.
            stringBuilder.append((char) (stringChar ^ keyChars[iterator % keyChars.length]));
            iterator++;
            index++;
        }
        return String.valueOf(stringBuilder);
    }
    /**
     * Works the same way as decryptDes, except that the full digest is used as the key without
     * trimming, and the algorithm names come from this method's own literals.
     */
    private static String decryptDesAlt(String object, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            instance.init(ints[4], secretKey);
            return new String(instance.doFinal(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fills strings slot by slot, and each slot uses one of the three decoding routines. Every
     * index and the array size come from ints, so this must run after initInts.
     */
    private static void initStrings() {
        // The array length is ints[36], so each index used below must stay under that value or the
        // assignment throws ArrayIndexOutOfBoundsException during class setup.
        strings = new String[ints[36]];
        strings[ints[0]] = decryptDesAlt("", "");

        strings[ints[2]] = decryptXor("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[9]] = decryptDesAlt("", "");
        strings[ints[11]] = decryptDesAlt("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[19]] = decryptDesAlt("", "");
        strings[ints[21]] = decryptDesAlt("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[25]] = decryptDes("", "");
        strings[ints[26]] = decryptDes("", "");
        strings[ints[28]] = decryptDesAlt("", "");
        strings[ints[30]] = decryptXor("", "");

        // This slot holds the separator that bootstrap splits each link entry on, so it must be
        // set before any call site is linked.
        strings[ints[29]] = decryptXor("", "");
        // This slot and the four after it are the only strings that initLinkNames copies into
        // linkNames.
        strings[ints[31]] = decryptDesAlt("", "");
        strings[ints[32]] = decryptDesAlt("", "");
        strings[ints[33]] = decryptDesAlt("", "");
        strings[ints[34]] = decryptDesAlt("", "");
        strings[ints[35]] = decryptXor("", "");
    }
    /**
     * Lists the field types that bootstrap can use for getter and setter lookups, picked by a
     * number parsed from the link entry.
     */
    private static Class[] classes;
    /**
     * Lists the link entries that bootstrap picks by parsing the call-site name as a number.
     */
    private static String[] linkNames;
    /**
     * Must run after initStrings because it only copies slots that initStrings has already filled.
     */
    private static void initLinkNames() {
        // linkNames is sized by ints[7], and five of its slots are assigned. Any other slot stays
        // null, so a call site naming one of those fails when split is called on null.
        linkNames = new String[ints[7]];
        linkNames[ints[3]] = strings[ints[31]];
        linkNames[ints[6]] = strings[ints[32]];
        linkNames[ints[0]] = strings[ints[33]];
        linkNames[ints[2]] = strings[ints[34]];
        linkNames[ints[4]] = strings[ints[35]];
        // classes has one slot because ints[2] is 1, and that slot holds Map.class. That makes Map
        // the only field type a link entry can name.
        classes = new Class[ints[2]];
        classes[ints[0]] = Map.class;
    }
    // Resolves a call site from an encoded "class, name, kind, descriptor" link entry
    private static CallSite bootstrap(MethodHandles.Lookup callerClass, String dynMethName, MethodType dynMethType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The entry is split on strings[ints[29]] into fields: class name, member name, a kind
            // marker, and either a method descriptor or a classes index.
            String[] split = linkNames[Integer.parseInt(dynMethName)].split(strings[ints[29]]);
            // Class.forName loads the owner class through PacketLimitation's own class loader,
            // since it runs from this class.
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[2]];
            MethodHandle methodHandle = null;
            // The kind is taken from the length of the third field, not its text, so only the
            // number of characters counts.
            int handleType = split[ints[3]].length();
            // A length up to ints[4] means a method, and anything longer means a field accessor.
            if (handleType <= ints[4]) {
                // The descriptor is resolved through this class's loader, so every type it names
                // must be visible from here.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[4]], PacketLimitation.class.getClassLoader());
                if (handleType == ints[4]) {
                    // At exactly ints[4] the lookup is virtual, so the handle takes the receiver
                    // as its first parameter. A shorter marker gives a static lookup instead.
                    methodHandle = callerClass.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = callerClass.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field kinds, the fourth field is a decimal index into classes rather than a
                // descriptor.
                Class typeLookup = classes[Integer.parseInt(split[ints[4]])];
                if (handleType == ints[3]) {
                    methodHandle = callerClass.findGetter(classIn, name, typeLookup);
                } else if (handleType == ints[6]) {
                    methodHandle = callerClass.findStaticGetter(classIn, name, typeLookup);
                } else if (handleType == ints[7]) {
                    methodHandle = callerClass.findSetter(classIn, name, typeLookup);
                } else {
                    // Any field-kind length not matched above falls through to a static setter.
                    methodHandle = callerClass.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target once, so each slot resolves exactly one member
            // for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception obj) {
            // Every failure is printed and turned into a null return. link then fails its CallSite
            // test and throws ClassCastException, which it wraps in BootstrapMethodError, and the
            // wrapper caches that error in its slot.
            obj.printStackTrace();
            return null;
        }
    }

    static {
        // The order matters: each init step reads arrays filled by the one before it.
        initInts();
        initStrings();
        initLinkNames();
    }

    private static void construct(PacketLimitation packetLimitation) {
        // A null cell means the slot has not been linked or tried yet.
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                // Two threads may both link at the same time. keep stores only the first cell, and
                // both threads go on with that same stored cell.
                linked = LinkageCell.keep(0, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", constructorType()), null);
            } catch (LinkageError failure) {
                // The error is cached in the slot, so each later construction throws the same
                // LinkageError instead of trying to link again.
                linked = LinkageCell.keep(0, null, failure);
            }
        }
        // invokeExact needs the call to have exactly the shape (PacketLimitation)void, matching
        // constructorType; any other argument or result type throws WrongMethodTypeException.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            // pass throws the original Throwable unwrapped, checked exceptions included. Writing
            // it after throw tells the compiler that this path always exits.
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Slot 1 caches the static bootstrap handle itself, which every other slot needs before it can
     * link.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(PacketLimitation.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                // A reflective lookup failure is turned into the matching LinkageError so the cell
                // can store it in its error field.
                linked = LinkageCell.keep(1, null, LinkageCell.failure(failure));
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(1, null, failure);
            }
        }
        // get throws the cached error if resolving the handle failed, so every caller of
        // bootstrapHandle sees the same failure.
        return (MethodHandle) linked.get();
    }

    /**
     * This is the (Lookup, String, MethodType)CallSite shape that the bootstrap lookup and
     * bootstrap's own signature must agree on.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * link checks the linked target's type against this exact MethodType, so it must match the
     * constructor call's shape.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = { PacketLimitation.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses slot 2. The check runs on whatever Map the caller passes in, so isLimitable must fetch
     * that map first.
     */
    private static boolean containsLimit(Map map, Object key) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", containsType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(2, null, failure);
            }
        }
        try {
            // The (boolean) cast is part of the symbolic type that invokeExact checks. Changing it
            // to Boolean would throw WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * This (Map,Object)boolean shape must match both the cast in containsLimit and the target that
     * slot 2 links to.
     */
    private static MethodType containsType() {
        Class<?>[] parameters = { Map.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses slot 3. Map fetchers sit at odd slots: getLimitMapN uses slot 2N+1, so getLimitMap1
     * uses 3 and getLimitMap21 uses 43.
     */
    private static Map getLimitMap1(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(3, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * All twenty-two map fetchers share this (PacketLimitation)Map shape, so each of their targets
     * must accept the instance and return a Map.
     */
    private static MethodType mapType() {
        Class<?>[] parameters = { PacketLimitation.class };
        return MethodType.methodType(Map.class, parameters);
    }

    /**
     * Uses slot 4. Store wrappers sit at even slots: putLimitN uses slot 2N+2, so putLimit1 uses 4
     * and putLimit20 uses 42.
     */
    private static Object putLimit1(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(4, null, failure);
            }
        }
        try {
            // The (Object) cast keeps the call's return type at Object, matching putType, even
            // though the result is already an Object.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Key and value are passed as Object, so the shape stays (Map,Object,Object)Object whatever
     * key and value types initialize passes.
     */
    private static MethodType putType() {
        Class<?>[] parameters = { Map.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses slot 5. It fetches the map for the second store in initialize and otherwise matches
     * getLimitMap1.
     */
    private static Map getLimitMap2(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(5, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 6 and stores the second entry through its own call site.
     */
    private static Object putLimit2(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(6, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 7 to fetch the map for the third store.
     */
    private static Map getLimitMap3(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(7, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(7, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 8 to store the third entry.
     */
    private static Object putLimit3(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(8, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(8, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 9 to fetch the map for the fourth store.
     */
    private static Map getLimitMap4(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(9, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(9, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 10 to store the fourth entry.
     */
    private static Object putLimit4(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(10, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(10, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 11 to fetch the map for the fifth store.
     */
    private static Map getLimitMap5(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(11, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(11, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 12 to store the fifth entry.
     */
    private static Object putLimit5(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(12, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(12, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 13 to fetch the map for the sixth store.
     */
    private static Map getLimitMap6(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(13);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(13, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(13, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 14 to store the sixth entry, the first one whose flag is true.
     */
    private static Object putLimit6(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(14);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(14, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(14, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 15 to fetch the map for the seventh store.
     */
    private static Map getLimitMap7(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(15);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(15, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(15, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 16 to store the seventh entry.
     */
    private static Object putLimit7(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(16);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(16, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(16, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 17 to fetch the map for the eighth store.
     */
    private static Map getLimitMap8(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(17);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(17, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(17, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 18 to store the eighth entry.
     */
    private static Object putLimit8(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(18);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(18, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(18, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 19 to fetch the map for the ninth store.
     */
    private static Map getLimitMap9(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(19);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(19, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(19, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 20 to store the ninth entry.
     */
    private static Object putLimit9(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(20);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(20, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(20, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 21 to fetch the map for the tenth store.
     */
    private static Map getLimitMap10(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(21);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(21, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(21, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 22 to store the tenth entry.
     */
    private static Object putLimit10(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(22);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(22, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(22, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 23 to fetch the map for the eleventh store.
     */
    private static Map getLimitMap11(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(23);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(23, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(23, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 24 to store the eleventh entry.
     */
    private static Object putLimit11(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(24);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(24, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(24, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 25 to fetch the map for the twelfth store.
     */
    private static Map getLimitMap12(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(25);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(25, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(25, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 26 to store the twelfth entry.
     */
    private static Object putLimit12(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(26);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(26, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(26, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 27 to fetch the map for the thirteenth store.
     */
    private static Map getLimitMap13(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(27);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(27, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(27, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 28 to store the thirteenth entry.
     */
    private static Object putLimit13(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(28);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(28, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(28, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 29 to fetch the map for the fourteenth store.
     */
    private static Map getLimitMap14(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(29);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(29, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(29, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 30 to store the fourteenth entry.
     */
    private static Object putLimit14(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(30);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(30, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(30, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 31 to fetch the map for the fifteenth store.
     */
    private static Map getLimitMap15(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(31);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(31, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(31, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 32 to store the fifteenth entry.
     */
    private static Object putLimit15(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(32);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(32, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(32, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 33 to fetch the map for the sixteenth store.
     */
    private static Map getLimitMap16(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(33);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(33, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(33, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 34 to store the sixteenth entry.
     */
    private static Object putLimit16(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(34);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(34, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(34, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 35 to fetch the map for the seventeenth store.
     */
    private static Map getLimitMap17(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(35);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(35, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(35, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 36 to store the seventeenth entry.
     */
    private static Object putLimit17(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(36);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(36, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(36, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 37 to fetch the map for the eighteenth store.
     */
    private static Map getLimitMap18(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(37);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(37, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(37, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 38 to store the eighteenth entry.
     */
    private static Object putLimit18(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(38);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(38, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(38, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 39 to fetch the map for the nineteenth store.
     */
    private static Map getLimitMap19(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(39);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(39, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(39, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 40 to store the nineteenth entry.
     */
    private static Object putLimit19(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(40);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(40, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(40, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 41 to fetch the map for the last store.
     */
    private static Map getLimitMap20(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(41);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(41, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(41, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 42, the highest store slot, to add the twentieth and last entry.
     */
    private static Object putLimit20(Map map, Object key, Object value) {
        LinkageCell linked = LinkageCell.cells.get(42);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(42, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", putType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(42, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 43, the last fetcher that initialize uses.
     */
    private static Map getLimitMap21(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(43);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(43, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(43, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * Uses slot 44. getLimit casts the Object it returns, so the target's actual return type
     * matters only at that cast.
     */
    private static Object lookupLimit(Map map, Object key) {
        LinkageCell linked = LinkageCell.cells.get(44);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(44, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", getType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(44, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    /**
     * This (Map,Object)Object shape is separate from containsType because the result is an object
     * rather than a boolean.
     */
    private static MethodType getType() {
        Class<?>[] parameters = { Map.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses slot 45, the highest index in cells, so one more wrapper would need the array to grow.
     */
    private static Map getLimitMap22(PacketLimitation packetLimitation) {
        LinkageCell linked = LinkageCell.cells.get(45);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(45, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError failure) {
                linked = LinkageCell.keep(45, null, failure);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(packetLimitation);
        } catch (Throwable anticrash) {
            throw LinkageCell.pass(anticrash);
        }
    }

    // Caches each linked call site, or the linkage error it failed with
    private static final class LinkageCell {
        /**
         * The array holds 46 slots, indices 0 to 45. A wrapper using a higher index throws
         * IndexOutOfBoundsException from get.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(46);
        /**
         * Holds either the linked CallSite or a MethodHandle, depending on the slot; for a failed
         * slot it is null.
         */
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only when the slot is still empty, and reading back afterwards
         * returns whichever cell won, so racing threads all end up using one cell.
         */
        static LinkageCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        /**
         * A cell that holds an error throws it on every read, so a failed link stays failed and is
         * never tried again.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap handle with the lookup, name and type, then checks that the result
         * is a CallSite whose target type equals the requested one.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // args[2] is the MethodType each wrapper passes, so a target with any other shape
                // is rejected here rather than at invokeExact.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                // Errors pass through unchanged, so a LinkageError from bootstrap reaches the
                // caller's catch as it is. Anything else is wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable wrap) {
                throw new BootstrapMethodError(wrap);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable wrap) {
                throw new BootstrapMethodError(wrap);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError: an existing LinkageError cause is
         * returned directly, and otherwise an error type is chosen from the exception's type.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            // The three exception types are separate sibling classes, so at most one of these
            // tests matches. Anything else stays IncompatibleClassChangeError.
            if (reflective instanceof IllegalAccessException) error = new IllegalAccessError(reflective.getMessage());
            if (reflective instanceof NoSuchMethodException) error = new NoSuchMethodError(reflective.getMessage());
            if (reflective instanceof NoSuchFieldException) error = new NoSuchFieldError(reflective.getMessage());
            // The cause is the original exception's own cause if it has one, otherwise the
            // exception itself, so the stack trace leads back to the lookup that failed.
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        /**
         * The unchecked generic cast is erased at run time, so any Throwable is thrown as it is,
         * without being wrapped or declared. The method never actually returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable anything) throws T {
            throw (T) anything;
        }
    }
}
