/*
 * Wraps a ProtocolLib PacketContainer and exposes an int slot and a Bukkit ItemStack through
 * getters and setters, where every step of each read or write is a call through a method handle
 * linked at run time. Static initialization fills intConstants, then strings, then bootstrapInfo
 * and classes, and last links TYPE; each step reads arrays filled by the step before it, so the
 * order cannot change. Each private stub links its call site once through bootstrap, caches the
 * site or the linkage error in its own Linkage cell, and then calls the target with invokeExact. A
 * failed link is kept and thrown again on every later call instead of being retried.
 */
package net.galrevik.packetwrapper;

import java.lang.invoke.MethodHandles;

/**
 * Both constructors hand the superclass constructor a container and a PacketType, and every
 * accessor reaches the container only through the linked stubs below, never through a direct call.
 */
public class WrapperPlayClientSetCreativeSlot extends net.galrevik.packetwrapper.AbstractPacket {

    /**
     * Builds a new container from the type that newPacketType returns and passes the result of
     * superPacketType to the superclass. Then it runs applyDefaults on the modifier from
     * getDefaultModifier of this wrapper's container; that step uses this, so it can only follow
     * the super call.
     */
    public WrapperPlayClientSetCreativeSlot() {
        super(new com.comphenix.protocol.events.PacketContainer(WrapperPlayClientSetCreativeSlot.newPacketType()), WrapperPlayClientSetCreativeSlot.superPacketType());
        WrapperPlayClientSetCreativeSlot.applyDefaults(WrapperPlayClientSetCreativeSlot.getDefaultModifier(WrapperPlayClientSetCreativeSlot.toDefaultsContainer(this)));
    }

    /**
     * Wraps a container the caller already has; unlike the no-argument constructor, it does not
     * call applyDefaults.
     */
    public WrapperPlayClientSetCreativeSlot(com.comphenix.protocol.events.PacketContainer packet) {
        super(packet, WrapperPlayClientSetCreativeSlot.packetConstructorType());
    }

    /**
     * Set exactly once, by initType at the end of the static block, after every table that linking
     * reads has been filled.
     */
    public static final com.comphenix.protocol.PacketType TYPE;

    static {
        // intConstants must come first because every later step indexes through it; initStrings
        // must run before initBootstrapInfo, which copies from strings.
        initIntConstants();
        initStrings();
        initBootstrapInfo();
        // Linking here needs bootstrapInfo and classes, so it runs last; a LinkageError thrown by
        // initType leaves the static initializer, and the class then fails to load.
        TYPE = initType();
    }

    public int getSlot() {
        // Gets the container through toContainer and its modifier through getIntegerModifier, then
        // reads index intConstants[0] (0 by its comment). The Integer cast throws
        // ClassCastException if the linked read returns any other type, and the boxed value is
        // then unboxed through unboxInt.
        return unboxInt((Integer) WrapperPlayClientSetCreativeSlot.readField(WrapperPlayClientSetCreativeSlot.getIntegerModifier(WrapperPlayClientSetCreativeSlot.toContainer(this)), intConstants[0]));
    }

    public void setSlot(int value) {
        // The value is boxed first because writeSignature declares the written value as Object;
        // the modifier that writeSlot returns is dropped.
        WrapperPlayClientSetCreativeSlot.writeSlot(WrapperPlayClientSetCreativeSlot.getSlotModifier(WrapperPlayClientSetCreativeSlot.toSlotContainer(this)), intConstants[0], WrapperPlayClientSetCreativeSlot.boxInt(value));
    }

    public org.bukkit.inventory.ItemStack getClickedItem() {
        // Reads index 0 of the item-read modifier and casts the result to ItemStack; a value of
        // another type fails at this cast, not inside the stub.
        return (org.bukkit.inventory.ItemStack) WrapperPlayClientSetCreativeSlot.readItem(WrapperPlayClientSetCreativeSlot.getItemReadModifier(WrapperPlayClientSetCreativeSlot.toReadContainer(this)), intConstants[0]);
    }

    public void setClickedItem(org.bukkit.inventory.ItemStack value) {
        // The ItemStack goes through as a plain Object, and the stub does no null check of its
        // own, so a null reaches the linked target as it is.
        WrapperPlayClientSetCreativeSlot.writeItem(WrapperPlayClientSetCreativeSlot.getItemWriteModifier(WrapperPlayClientSetCreativeSlot.toWriteContainer(this)), intConstants[0], value);
    }

    /**
     * Every array index and size used elsewhere in the class comes from this table, so it must be
     * filled before any other static step runs.
     */
    private static int[] intConstants;

    private static void initIntConstants() {
        // Thirteen slots, and the lines below set each of them exactly once.
        intConstants = new int[13];
        intConstants[0] = (0x76 ^ 0x68) & ~(0x93 ^ 0x8d); // 0
        intConstants[1] = " ".length(); // 1
        intConstants[2] = "   ".length(); // 3
        intConstants[3] = "  ".length(); // 2
        intConstants[4] = 0x7d ^ 0x79; // 4
        intConstants[5] = 0x9f ^ 0x9a; // 5
        intConstants[6] = 0xdc ^ 0x95 ^ (0xd8 ^ 0x9a); // 11
        intConstants[7] = 0x1d ^ 0x52 ^ (0xcf ^ 0x89); // 9
        intConstants[8] = 0x11 ^ 0x1b; // 10
        intConstants[9] = 0xb4 ^ 0x8c ^ (0x54 ^ 0x6b); // 7
        intConstants[10] = 108 + 14 - 86 + 129 ^ 126 + 63 - 138 + 122; // 8
        intConstants[11] = 0x55 ^ 0x53; // 6
        intConstants[12] = 0xbb ^ 0xb7; // 12
    }

    private static String[] strings;

    private static void initStrings() {
        // Sized by intConstants[12], which is 12 by its comment, so the valid indices are 0 to 11;
        // the lines below fill each of them exactly once, in permuted order.
        strings = new String[intConstants[12]];
        // Entry 0 is never copied into bootstrapInfo; bootstrap uses it as the separator when it
        // splits each entry.
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptCipher("", "");
        strings[intConstants[3]] = decryptDes("", "");
        strings[intConstants[2]] = decryptCipher("", "");
        strings[intConstants[4]] = decryptCipher("", "");
        strings[intConstants[5]] = decryptDes("", "");
        strings[intConstants[11]] = decryptCipher("", "");
        strings[intConstants[9]] = decryptCipher("", "");
        strings[intConstants[10]] = decryptCipher("", "");
        strings[intConstants[7]] = decryptXor("", "");
        strings[intConstants[8]] = decryptDes("", "");
        strings[intConstants[6]] = decryptDes("", "");
    }

    /**
     * Hashes the password's UTF-8 bytes to make the key, Base64-decodes the data, runs doFinal and
     * reads the result back as UTF-8. Any exception is printed and null is returned, so a failed
     * entry lands in strings as null and only shows up when it is used.
     */
    private static  String decryptCipher(String data, String password) {
        try {
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("").digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(data.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data to text and XORs each char with the password char at i % passLen, so
     * the key repeats. For 5 data chars and a 2-char password, positions 0 to 4 use key chars 0,
     * 1, 0, 1, 0. Unlike the other two decoders, it catches no exception.
     */
    private static String decryptXor(String data, String password) {
        data = new String(java.util.Base64.getDecoder().decode(data.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] passChars = password.toCharArray();
        for (int i = intConstants[0], dataLen = data.toCharArray().length, passLen = passChars.length ; i < dataLen ; ++i) {
            // The output has exactly as many chars as the decoded text, since each position yields
            // one char.
            stringBuilder.append((char) (data.toCharArray()[i] ^ passChars[i % passLen]));
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Same flow as decryptCipher, except that Arrays.copyOf cuts or zero-pads the digest to
     * intConstants[10] bytes (8 by its comment), the key length that DES takes.
     */
    private static  String decryptDes(String data, String password) {
        try {
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8)), intConstants[10]), "DES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(data.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies strings 1 to 11 into the intConstants[6] slots of bootstrapInfo (11 by its comment)
     * in permuted order, so each slot from 0 to 10 gets exactly one entry. For example, slot
     * intConstants[7], 9 by its comment, receives strings[intConstants[3]], which is strings[2].
     * The index that a call site passes to bootstrap selects from this array, not from strings.
     */
    private static void initBootstrapInfo() {
        bootstrapInfo = new String[intConstants[6]];
        bootstrapInfo[intConstants[0]] = strings[intConstants[1]];
        bootstrapInfo[intConstants[7]] = strings[intConstants[3]];
        bootstrapInfo[intConstants[3]] = strings[intConstants[2]];
        bootstrapInfo[intConstants[8]] = strings[intConstants[4]];
        bootstrapInfo[intConstants[9]] = strings[intConstants[5]];
        bootstrapInfo[intConstants[10]] = strings[intConstants[11]];
        bootstrapInfo[intConstants[2]] = strings[intConstants[9]];
        bootstrapInfo[intConstants[1]] = strings[intConstants[10]];
        bootstrapInfo[intConstants[11]] = strings[intConstants[7]];
        bootstrapInfo[intConstants[5]] = strings[intConstants[8]];
        bootstrapInfo[intConstants[4]] = strings[intConstants[6]];
        // Two entries, so a field entry's class index in bootstrap can only be 0, for PacketType,
        // or 1, for PacketContainer.
        classes = new Class[intConstants[3]];
        classes[intConstants[0]] = com.comphenix.protocol.PacketType.class;
        classes[intConstants[1]] = com.comphenix.protocol.events.PacketContainer.class;
    }

    // Each entry holds owner class, member name, kind marker and descriptor (or class index), split by a separator
    private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup callerLookup, String callArg, java.lang.invoke.MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // Parts after the split: 0 is the owner class name, loaded with Class.forName; 1 is
            // the member name; 2 is the kind marker, read by its length; 3 is a method descriptor
            // or a class index.
            String[] strings1 = bootstrapInfo[Integer.parseInt(callArg)].split(strings[intConstants[0]]);
            Class<?> implClass = Class.forName(strings1[intConstants[0]]);
            String implName = strings1[intConstants[1]];
            java.lang.invoke.MethodHandle handle = null;

            // Worked by the constants' comments: length 2 uses findVirtual, 0 or 1 uses
            // findStatic, 3 a getter, 4 a static getter, 5 a setter, and any longer marker a
            // static setter.
            int type = strings1[intConstants[2]].length();

            if (type <= intConstants[3]) {
                // The descriptor is parsed with this class's loader, so every type it names must
                // be visible to that loader.
                java.lang.invoke.MethodType implMethodType = java.lang.invoke.MethodType.fromMethodDescriptorString(strings1[intConstants[3]], net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot.class.getClassLoader());
                if (type == intConstants[3]) {
                    handle = callerLookup.findVirtual(implClass, implName, implMethodType);
                } else {
                    handle = callerLookup.findStatic(implClass, implName, implMethodType);
                }
            } else {
                // A class index outside 0 to 1, or one that is not a number, throws, and the catch
                // below handles it.
                Class<?> implType = classes[Integer.parseInt(strings1[intConstants[3]])];
                if (type == intConstants[2]) {
                    handle = callerLookup.findGetter(implClass, implName, implType);
                } else if (type == intConstants[4]) {
                    handle = callerLookup.findStaticGetter(implClass, implName, implType);
                } else if (type == intConstants[5]) {
                    handle = callerLookup.findSetter(implClass, implName, implType);
                } else {
                    handle = callerLookup.findStaticSetter(implClass, implName, implType);
                }
            }

            // A ConstantCallSite keeps its target for life, which is what lets each stub cache the
            // site and link its cell only once.
            return new java.lang.invoke.ConstantCallSite(handle);
        } catch (Exception ex) {
            // Any failure is printed and null is returned; Linkage.callSite then sees something
            // that is not a CallSite and raises a ClassCastException wrapped in
            // BootstrapMethodError, which the calling stub caches.
            ex.printStackTrace();
        }

        return null;
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle that every other stub shares; a stub calls this only
        // while its own cell is still empty.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Uses this class's own lookup so it can reach a private static method of the type
                // from bootstrapMethodType. Reflective failures go through Linkage.failure and
                // become a LinkageError, so they are cached like every other link error.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot.class, ""
                        , bootstrapMethodType()), null);
            } catch (ReflectiveOperationException wrapped) {
                linked = Linkage.keep(1, null, Linkage.failure(wrapped));
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        // get throws the cached error on every call, so a failed lookup is never tried again.
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapMethodType() {
        // Matches the arguments that Linkage.callSite passes: the caller's lookup, a name string
        // and the expected MethodType, returning a CallSite.
        Class<?>[] paramTypes = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, paramTypes);
    }

    private static com.comphenix.protocol.PacketType initType() {
        // Cell 0 belongs only to TYPE's initializer.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The expected type is ()PacketType; callSite rejects a linked site whose target
                // has any other type.
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , packetTypeSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the call to match ()PacketType exactly, so the cast and the empty
            // argument list must stay as they are.
            return (com.comphenix.protocol.PacketType) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable pass) {
            // pass throws whatever the target threw unchanged, checked exceptions included,
            // without wrapping it.
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType packetTypeSignature() {
        Class<?>[] paramTypes = {};
        return java.lang.invoke.MethodType.methodType(com.comphenix.protocol.PacketType.class, paramTypes);
    }

    private static int unboxInt(Integer intValue) {
        // Cell 2; the unboxing target is reached only through the linked handle.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , unboxIntSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(2, null, failure);
            }
        }
        try {
            // The Integer argument and the (int) cast together give the call type (Integer)int,
            // which must equal unboxIntSignature for invokeExact to succeed.
            return (int) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(intValue);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType unboxIntSignature() {
        Class<?>[] paramTypes = {Integer.class};
        return java.lang.invoke.MethodType.methodType(int.class, paramTypes);
    }

    private static Object readField(com.comphenix.protocol.reflect.StructureModifier structureModifier, int index) {
        // Cell 3 for the int read; readItem has the same signature but its own cell, 15, so the
        // two link separately.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , readSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(3, null, failure);
            }
        }
        try {
            // The (Object) cast looks redundant but fixes the return type that invokeExact checks
            // against readSignature.
            return (Object) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(structureModifier, index);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType readSignature() {
        Class<?>[] paramTypes = {com.comphenix.protocol.reflect.StructureModifier.class, int.class};
        return java.lang.invoke.MethodType.methodType(Object.class, paramTypes);
    }

    private static com.comphenix.protocol.reflect.StructureModifier getIntegerModifier(com.comphenix.protocol.events.PacketContainer packetContainer) {
        // Cell 4; shares modifierSignature with the other modifier stubs but links its own entry.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , modifierSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(4, null, failure);
            }
        }
        try {
            // The declared StructureModifier cast must match modifierSignature's return type
            // exactly.
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType modifierSignature() {
        Class<?>[] paramTypes = {com.comphenix.protocol.events.PacketContainer.class};
        return java.lang.invoke.MethodType.methodType(com.comphenix.protocol.reflect.StructureModifier.class, paramTypes);
    }

    private static com.comphenix.protocol.events.PacketContainer toContainer(net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot wrapper) {
        // Cell 5; like the other container stubs, it takes the wrapper and returns a
        // PacketContainer.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , containerSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(5, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType containerSignature() {
        Class<?>[] paramTypes = {net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot.class};
        return java.lang.invoke.MethodType.methodType(com.comphenix.protocol.events.PacketContainer.class, paramTypes);
    }

    /**
     * Cell 6; writeItem and writeSlot share writeSignature, (StructureModifier, int,
     * Object)StructureModifier, but keep separate cells.
     */
    private static com.comphenix.protocol.reflect.StructureModifier writeItem(com.comphenix.protocol.reflect.StructureModifier structureModifier, int index, Object writeValue) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , writeSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(6, null, failure);
            }
        }
        try {
            // The callers ignore the StructureModifier that comes back.
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(structureModifier, index, writeValue);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType writeSignature() {
        Class<?>[] paramTypes = {com.comphenix.protocol.reflect.StructureModifier.class, int.class, Object.class};
        return java.lang.invoke.MethodType.methodType(com.comphenix.protocol.reflect.StructureModifier.class, paramTypes);
    }

    private static com.comphenix.protocol.reflect.StructureModifier getItemWriteModifier(com.comphenix.protocol.events.PacketContainer packetContainer) {
        // Cell 7, the modifier that setClickedItem writes through.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , modifierSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(7, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.events.PacketContainer toWriteContainer(net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot wrapper) {
        // Cell 8, the container that setClickedItem uses.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , containerSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(8, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.PacketType newPacketType() {
        // Cell 9; its result builds the new container in the no-argument constructor.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , packetTypeSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(9, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.PacketType) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.PacketType superPacketType() {
        // Cell 10; its result goes to the superclass in the no-argument constructor.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , packetTypeSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(10, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.PacketType) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.reflect.StructureModifier applyDefaults(com.comphenix.protocol.reflect.StructureModifier structureModifier) {
        // Cell 11; the one stub with defaultsSignature, (StructureModifier)StructureModifier, and
        // its result is discarded by the constructor.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , defaultsSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(11, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType defaultsSignature() {
        Class<?>[] paramTypes = {com.comphenix.protocol.reflect.StructureModifier.class};
        return java.lang.invoke.MethodType.methodType(com.comphenix.protocol.reflect.StructureModifier.class, paramTypes);
    }

    private static com.comphenix.protocol.reflect.StructureModifier getDefaultModifier(com.comphenix.protocol.events.PacketContainer packetContainer) {
        // Cell 12, the modifier handed to applyDefaults.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , modifierSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(12, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.events.PacketContainer toDefaultsContainer(net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot wrapper) {
        // Cell 13, the container that the defaults step reads.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , containerSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(13, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.PacketType packetConstructorType() {
        // Cell 14; its result goes to the superclass from the constructor that wraps an existing
        // container.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , packetTypeSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(14, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.PacketType) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static Object readItem(com.comphenix.protocol.reflect.StructureModifier structureModifier, int index) {
        // Cell 15, the read behind getClickedItem.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , readSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(15, null, failure);
            }
        }
        try {
            return (Object) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(structureModifier, index);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.reflect.StructureModifier getItemReadModifier(com.comphenix.protocol.events.PacketContainer packetContainer) {
        // Cell 16, the modifier that getClickedItem reads from.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , modifierSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(16, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.events.PacketContainer toReadContainer(net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot wrapper) {
        // Cell 17, the container that getClickedItem uses.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , containerSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(17, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.reflect.StructureModifier writeSlot(com.comphenix.protocol.reflect.StructureModifier structureModifier, int index, Object writeValue) {
        // Cell 18, the write behind setSlot.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , writeSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(18, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(structureModifier, index, writeValue);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.reflect.StructureModifier getSlotModifier(com.comphenix.protocol.events.PacketContainer packetContainer) {
        // Cell 19, the modifier that setSlot writes through.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , modifierSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(19, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static com.comphenix.protocol.events.PacketContainer toSlotContainer(net.galrevik.packetwrapper.WrapperPlayClientSetCreativeSlot wrapper) {
        // Cell 20, the container that setSlot uses.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , containerSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(20, null, failure);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static Integer boxInt(int primitiveInt) {
        // Cell 21, the last of the 22 cells; it boxes the value that setSlot writes.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), ""
                        , boxIntSignature()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(21, null, failure);
            }
        }
        try {
            return (Integer) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(primitiveInt);
        } catch (Throwable pass) {
            throw Linkage.pass(pass);
        }
    }

    private static java.lang.invoke.MethodType boxIntSignature() {
        Class<?>[] paramTypes = {int.class};
        return java.lang.invoke.MethodType.methodType(Integer.class, paramTypes);
    }

    // Caches one linked call site (or its linkage failure) per call slot
    private static final class Linkage {
        /**
         * One cell per stub: 0 for initType, 1 for bootstrapHandle, then 2 to 21 for the others,
         * each used by exactly one stub. The atomic array lets threads that link at the same
         * moment agree on one result.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(22);
        /**
         * Every keep call in this class passes either a value with a null error or a null value
         * with an error, never both.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so a thread that loses a race drops its own
         * result and returns the winner's, and every caller then uses the same site or the same
         * error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown again on each call, so a cell that failed stays failed for
            // the life of the class.
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and expected type, then checks that it
         * got a CallSite whose target type equals the expected type.
         */
        static Object callSite(java.lang.invoke.MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite))
                    throw new ClassCastException();
                // args[2] is the expected MethodType. For unboxInt that is (Integer)int, so a site
                // of any other type raises WrongMethodTypeException, which is then wrapped below.
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2
                        || boot.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * If the reflective exception already wraps a LinkageError, that error is returned.
         * Otherwise the exception maps by kind: IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException wrapped) {
            if (wrapped.getCause() instanceof LinkageError) {
                return (LinkageError) wrapped.getCause();
            }
            LinkageError converted = new IncompatibleClassChangeError(wrapped.getMessage());
            if (wrapped instanceof IllegalAccessException)
                converted = new IllegalAccessError(wrapped.getMessage());
            if (wrapped instanceof NoSuchMethodException)
                converted = new NoSuchMethodError(wrapped.getMessage());
            if (wrapped instanceof NoSuchFieldException)
                converted = new NoSuchFieldError(wrapped.getMessage());
            // The cause is the wrapped exception's own cause when it has one, otherwise the
            // wrapped exception itself.
            converted.initCause(wrapped.getCause() == null ? wrapped : wrapped.getCause());
            return converted;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Filled by initBootstrapInfo and read by bootstrap, which picks an entry by the index parsed
     * from its String argument.
     */
    private static String[] bootstrapInfo;

    /**
     * Filled by initBootstrapInfo and indexed only by field-kind entries in bootstrap.
     */
    private static Class[] classes;

}
