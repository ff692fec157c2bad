/*
 * Wraps a ProtocolLib PacketContainer and exposes two WrappedChatComponent properties: getters and
 * setters pass index 0 or index 1 to a StructureModifier taken from the container. Every call into
 * the library goes through a private static helper that links a method handle the first time it
 * runs, caches it in one Linkage cell, and calls it with invokeExact. The static initializer must
 * run in a set order: integer constants first, then decrypted strings (which need those integers
 * as modes, sizes and indexes), then the link table built from those strings, and last TYPE, whose
 * linking reads that table through bootstrap.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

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

public class WrapperPlayServerPlayerListHeaderFooter extends AbstractPacket {

    /**
     * Ten small integers computed once at class init and used as array indexes, array sizes, a
     * cipher mode and a key length; in slot order they are 0, 1, 3, 2, 4, 5, 8, 7, 6, 9.
     */
    private static final int[] int$ = new int[10];
    /**
     * Holds the decrypted strings; it has int$[9] = 9 slots, and each of indexes 0 to 8 is written
     * exactly once.
     */
    private static String[] string$;
    /**
     * Member references read by bootstrap, which picks an entry by parsing the call-site name as
     * an integer; there are int$[6] = 8 entries.
     */
    private static String[] linkStrings;
    /**
     * Field types for field-kind references, chosen by an index stored inside the reference text:
     * 0 is PacketType and 1 is PacketContainer.
     */
    private static Class[] linkClasses;


    /**
     * The container gets its packet type from cell 12, and the superclass receives the type from
     * cell 13. The handle-to-modifier chain runs only after super returns, because it needs a
     * fully built this; prepareModifier's return value is discarded.
     */
    public  WrapperPlayServerPlayerListHeaderFooter() {
        super(new PacketContainer(newPacketType()), defaultPacketType());
        prepareModifier(defaultModifier(defaultHandle(this)));
    }


    /**
     * Wraps an existing container and passes the type linked in cell 11 to the superclass; no type
     * check of the container is made here.
     */
    public WrapperPlayServerPlayerListHeaderFooter(PacketContainer packet) {
        super(packet, superPacketType());
    }


    /**
     * Gets this wrapper's container, then a modifier from it, then reads slot int$[0] = 0; the
     * cast throws ClassCastException if the linked target returns some other type.
     */
    public WrappedChatComponent getHeader() {
        return (WrappedChatComponent) readHeader(headerModifier(headerHandle(this)), int$[0]);
    }

    /**
     * Writes slot 0 through a separate chain of cells (9 and 10) from the getter; the modifier
     * returned by writeHeader is ignored.
     */
    public void setHeader(WrappedChatComponent value) {
        writeHeader(headerWriteModifier(headerWriteHandle(this)), int$[0], value);
    }

    /**
     * Same chain as the header getter, but it uses cells 5, 6 and 7 and slot int$[1] = 1.
     */
    public WrappedChatComponent getFooter() {
        return (WrappedChatComponent) readFooter(footerModifier(footerHandle(this)), int$[1]);
    }

    public void setFooter(WrappedChatComponent value) {
        writeFooter(footerWriteModifier(footerWriteHandle(this)), int$[1], value);
    }

    /**
     * Assigned only at the end of the static block, so it is unset while the earlier init steps
     * run.
     */
    public static final PacketType TYPE;


    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
     * running index modulo the key length, so the key repeats; for example, with a 3-character key
     * the fifth character (index 4) uses keyChars[1].
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at int$[0], which is 0, so int$ must already be filled when this
        // runs.
        int keyIndex = int$[0];
        for (char ch : encoded.toCharArray()) {
            sb.append((char) (ch ^ keyChars[keyIndex++ % keyChars.length]));
        }
        return String.valueOf(sb);
    }


    static {
        // Must run first, since every later step indexes arrays through int$.
        initIntConstants();
        // Must come before initLinkStrings, which copies slots out of string$.
        initStringConstants();
        // Must come before lookupPacketType, because bootstrap resolves members from linkStrings
        // and linkClasses.
        initLinkStrings();
        TYPE = lookupPacketType();
    }

    private static void initIntConstants() {
        // Both XOR terms equal 0x3D, so ANDing one with the complement of the other gives 0.
        int$[0] = (0x32 ^ 0xF) & (~(0xBE ^ 0x83));
        int$[1] = " ".length();
        int$[2] = "   ".length();
        int$[3] = "  ".length();
        // 0x4A ^ 0x69 = 0x23 and 0x35 ^ 0x12 = 0x27, and 0x23 ^ 0x27 = 4.
        int$[4] = (0x4A ^ 0x69) ^ (0x35 ^ 0x12);
        int$[5] = 0x4B ^ 0x4E;
        // 0x33 ^ 0x36 = 5 and 0xB6 ^ 0xBB = 13, and 5 ^ 13 = 8; this 8 is used as the linkStrings
        // size and as the DES key length.
        int$[6] = (0x33 ^ 0x36) ^ (0xB6 ^ 0xBB);
        int$[7] = (0x26 ^ 0x58) ^ (0xE9 ^ 0x90);
        int$[8] = 0x5C ^ 0x5A;
        int$[9] = 0x60 ^ 0x69;
    }

    private static void initStringConstants() {
        // The slots are written out of order, but together the nine writes cover indexes 0 to 8,
        // and each slot uses one of the three decoders.
        string$ = new String[int$[9]];
        string$[int$[0]] = decryptCipher("", "");
        string$[int$[1]] = decryptCipher("", "");
        string$[int$[3]] = decryptCipher("", "");
        string$[int$[2]] = decryptCipher("", "");
        string$[int$[4]] = decryptDesKeyed("", "");
        string$[int$[5]] = decodeXor("", "");
        string$[int$[8]] = decryptCipher("", "");
        string$[int$[7]] = decryptCipher("", "");
        string$[int$[6]] = decryptDesKeyed("", "");
    }


    /**
     * Hashes the UTF-8 key bytes with MessageDigest, uses the whole digest as the key, and inits
     * the cipher with mode int$[3] = 2, then Base64-decodes and runs doFinal. Any exception is
     * printed, and the method returns null, which lands in string$.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(int$[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptCipher, except that Arrays.copyOf cuts or pads the digest to int$[6] = 8
     * bytes, the key size DES needs.
     */
    private static String decryptDesKeyed(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), int$[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(int$[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initLinkStrings() {
        // Copies eight string$ slots into linkStrings indexes 0 to 7, each once; string$[0] is not
        // copied because bootstrap uses it as the field separator.
        linkStrings = new String[int$[6]];
        linkStrings[int$[1]] = string$[int$[1]];
        linkStrings[int$[2]] = string$[int$[3]];
        linkStrings[int$[7]] = string$[int$[2]];
        linkStrings[int$[5]] = string$[int$[4]];
        linkStrings[int$[4]] = string$[int$[5]];
        linkStrings[int$[8]] = string$[int$[8]];
        linkStrings[int$[0]] = string$[int$[7]];
        linkStrings[int$[3]] = string$[int$[6]];
        // Two entries, indexed by the number parsed from split[3] of a field-kind reference.
        linkClasses = new Class[int$[3]];
        linkClasses[int$[1]] = PacketContainer.class;
        linkClasses[int$[0]] = PacketType.class;
    }


    // Resolves an encoded member reference (class, name, kind, descriptor or field type) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an index into linkStrings and the entry is split on
            // string$[0]. split[0] is a class name and split[1] a member name; only the length of
            // split[2] matters; split[3] holds a method descriptor or a linkClasses index.
            String[] split = linkStrings[Integer.parseInt(s)].split(string$[int$[0]]);
            Class<?> foundClass = Class.forName(split[int$[0]]);
            String methodName = split[int$[1]];
            MethodHandle handle = null;
            // The length of the third part picks the kind of member: 2 or less means a method,
            // anything longer means a field.
            int refKind = split[int$[2]].length();
            // For example, a length of 2 gives findVirtual, while a length of 0 or 1 gives
            // findStatic.
            if (refKind <= int$[3]) {
                // Descriptor class names are resolved with this class's loader.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(split[int$[3]], WrapperPlayServerPlayerListHeaderFooter.class.getClassLoader());
                if (refKind == int$[3]) {
                    handle = lookup.findVirtual(foundClass, methodName, methodType2);
                } else {
                    handle = lookup.findStatic(foundClass, methodName, methodType2);
                }
            } else {
                // Field kinds: a length of 3 gives an instance getter, 4 a static getter and 5 an
                // instance setter, and any greater length a static setter.
                Class<?> fieldType = linkClasses[Integer.parseInt(split[int$[3]])];
                if (refKind == int$[2]) {
                    handle = lookup.findGetter(foundClass, methodName, fieldType);
                } else if (refKind == int$[4]) {
                    handle = lookup.findStaticGetter(foundClass, methodName, fieldType);
                } else if (refKind == int$[5]) {
                    handle = lookup.findSetter(foundClass, methodName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(foundClass, methodName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so the linked member never changes once cached.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }



    /**
     * Cell 0. Every helper below follows this pattern: read its cell, and if it is empty, link by
     * calling bootstrap with a lookup, a name and the expected MethodType, then store either the
     * call site or the LinkageError, so that later calls reuse or rethrow it.
     */
    private static PacketType lookupPacketType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(0, null, err);
            }
        }
        try {
            // invokeExact requires the cast result and the argument types to match the site type
            // exactly, here () returning PacketType, or it throws WrongMethodTypeException.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows the original throwable unchanged; the throw keyword is there only to
            // satisfy the compiler's flow check.
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 1 holds the handle to this class's static bootstrap method, found with the signature
     * from bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
                    WrapperPlayServerPlayerListHeaderFooter.class, "",
                    bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                // Reflective lookup exceptions are converted into a LinkageError so that they can
                // be cached like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(err));
            } catch (LinkageError err) {
                linked = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature, (Lookup, String, MethodType) returning CallSite, which
     * invokeWithArguments in Linkage.site relies on.
     */
    private static MethodType bootstrapType() {
        Class<?>[] noNameLinkage = new Class<?>[] {
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        return MethodType.methodType(CallSite.class, noNameLinkage);
    }




    /**
     * Site type for cells 0, 11, 12 and 13, all of which take no arguments and return PacketType.
     */
    private static MethodType noArgPacketType() {
        Class<?>[] noNameLinkage = new Class<?>[] {};
        return MethodType.methodType(PacketType.class, noNameLinkage);
    }

    /**
     * Cell 2; it shares readType with cell 5 but keeps its own cell, so the two may link to
     * different members.
     */
    private static Object readHeader(StructureModifier p0, int p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(2, null, err);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    private static MethodType readType() {
        Class<?>[] noNameLinkage = new Class<?>[] {
                StructureModifier.class,
                int.class
        };
        return MethodType.methodType(Object.class, noNameLinkage);
    }

    /**
     * Cell 3; modifierType is shared by cells 3, 6, 9, 15 and 18.
     */
    private static StructureModifier headerModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(3, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    private static MethodType modifierType() {
        Class<?>[] noNameLinkage = new Class<?>[] {
                PacketContainer.class
        };
        return MethodType.methodType(StructureModifier.class, noNameLinkage);
    }

    /**
     * Cell 4; handleType, which takes this wrapper and returns its PacketContainer, is shared by
     * cells 4, 7, 10, 16 and 19.
     */
    private static PacketContainer headerHandle(WrapperPlayServerPlayerListHeaderFooter p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(4, null, err);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    private static MethodType handleType() {
        Class<?>[] noNameLinkage = new Class<?>[] {
                WrapperPlayServerPlayerListHeaderFooter.class
        };
        return MethodType.methodType(PacketContainer.class, noNameLinkage);
    }

    /**
     * Cell 5; this is the read step for slot 1.
     */
    private static Object readFooter(StructureModifier p0, int p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(5, null, err);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 6 supplies the modifier for the slot 1 read.
     */
    private static StructureModifier footerModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(6, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 7 supplies the container for the slot 1 read.
     */
    private static PacketContainer footerHandle(WrapperPlayServerPlayerListHeaderFooter p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(7, null, err);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 8; writeType (modifier, index, value) returning StructureModifier is also used by cell
     * 17.
     */
    private static StructureModifier writeHeader(StructureModifier p0, int p1, Object p2) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(8, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    private static MethodType writeType() {
        Class<?>[] noNameLinkage = new Class<?>[] {
                StructureModifier.class,
                int.class,
                Object.class
        };
        return MethodType.methodType(StructureModifier.class, noNameLinkage);
    }

    /**
     * Cell 9 gives setHeader its own modifier link, separate from the getter's cell 3.
     */
    private static StructureModifier headerWriteModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(9, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 10 gives setHeader its own container link.
     */
    private static PacketContainer headerWriteHandle(WrapperPlayServerPlayerListHeaderFooter p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(10, null, err);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 11; only the wrapping constructor uses it.
     */
    private static PacketType superPacketType() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(11, null, err);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 12 supplies the type used to build a new PacketContainer.
     */
    private static PacketType newPacketType() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(12, null, err);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 13 supplies the type passed to the superclass by the no-argument constructor.
     */
    private static PacketType defaultPacketType() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(13, null, err);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 14 is the only site of type modifierFromModifierType: it takes one StructureModifier
     * and returns one.
     */
    private static StructureModifier prepareModifier(StructureModifier p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", modifierFromModifierType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(14, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    private static MethodType modifierFromModifierType() {
        Class<?>[] noNameLinkage = new Class<?>[] {
                StructureModifier.class
        };
        return MethodType.methodType(StructureModifier.class, noNameLinkage);
    }

    /**
     * Cell 15 supplies the modifier that the no-argument constructor hands to prepareModifier.
     */
    private static StructureModifier defaultModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(15, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 16 is used only from the no-argument constructor, after super has returned.
     */
    private static PacketContainer defaultHandle(WrapperPlayServerPlayerListHeaderFooter p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(16, null, err);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 17; this is the write step for slot 1.
     */
    private static StructureModifier writeFooter(StructureModifier p0, int p1, Object p2) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(17, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 18 supplies the modifier for setFooter.
     */
    private static StructureModifier footerWriteModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(18, null, err);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    /**
     * Cell 19 is the last cell; the indexes used run from 0 to 19, matching the array length of
     * 20.
     */
    private static PacketContainer footerWriteHandle(WrapperPlayServerPlayerListHeaderFooter p0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError err) {
                linked = Linkage.keep(19, null, err);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException> pass(t);
        }
    }

    // Caches each linked call site (or its linkage failure) per cell index.
    private static final class Linkage {
        /**
         * One slot for each helper, indexes 0 to 19. The atomic array lets threads that link at
         * the same time agree on a single stored result.
         */
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<Linkage>(20);

        /**
         * Every keep call passes either a value with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, and the method then returns whatever the
         * cell holds, so a thread that loses a race gets the winner's result and drops its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown as the same error object on every later call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes bootstrap with (lookup, name, type), then requires a CallSite whose target type
         * equals arguments[2], the requested MethodType. An Error passes through as is, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            Object callSite;
            try {
                callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return callSite;
        }

        /**
         * Requires a bootstrap handle with at least two parameters and Lookup first, invokes it,
         * and passes the result through an identity handle for the class in arguments[2], which
         * casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                Class<?>[] parameterTypes = bootstrap.type().parameterArray();
                if (parameterTypes.length < 2 || parameterTypes[0] != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a LinkageError cause unchanged; otherwise it maps the exception type, so for
         * example a NoSuchMethodException becomes a NoSuchMethodError, and anything unmatched
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                err = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(reflective.getMessage());
            }
            // The reflective exception is kept as the cause when it has no cause of its own, so
            // the trace is not lost.
            err.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return err;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
