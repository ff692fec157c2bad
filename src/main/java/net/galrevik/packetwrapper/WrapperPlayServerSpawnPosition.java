/*
 * Wraps a ProtocolLib PacketContainer for the server spawn-position packet and exposes its block
 * location as a BlockPosition kept at structure slot ints[0]. Every library call goes through a
 * private static helper that links a CallSite through bootstrap on first use, caches it or its
 * LinkageError in a Linkage cell, then calls the target with invokeExact. bootstrap resolves each
 * member from the strings table, which is filled at class initialisation from decrypted entries.
 * The static block must run initInts, initEncryptedStrings, initStrings and initClasses in that
 * order before TYPE is fetched, because each step indexes the tables built before it.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;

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
 * Wrapper class for the SPAWN_POSITION packet.
 */
public class WrapperPlayServerSpawnPosition extends AbstractPacket {

    /**
     * Filled by initEncryptedStrings; entry ints[0] is also the separator that bootstrap splits
     * member references on.
     */
    private static String[] encryptedStrings;
    /**
     * A reordered copy of encryptedStrings; bootstrap parses its call-site name as a decimal index
     * into this array.
     */
    private static String[] strings;
    /**
     * Constant table that every other method indexes, so it has to be filled before anything else
     * runs.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter references, chosen by the decimal number in a reference's
     * fourth part.
     */
    private static Class[] classes;

    public static final PacketType TYPE;
    static {
        initInts();
        initEncryptedStrings();
        initStrings();
        initClasses();
        // Set last because getType links through bootstrap, which reads the strings, ints and
        // classes tables.
        TYPE = getType();
    }

    // Resolves an encoded member reference into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
          try {
               // The selected entry is split with String.split, so the separator is treated as a
               // regular expression; the parts hold the owner class name, the member name, a kind
               // marker and a descriptor or class index.
               String[] parts = strings[Integer.parseInt(index)].split(encryptedStrings[ints[0]]);
               Class owner = Class.forName(parts[ints[0]]);
               String memberName = parts[ints[1]];
               MethodHandle handle = null;
               // Only the marker's length matters, not its characters: lengths up to ints[3],
               // which is "  ".length() = 2, mean a method, and longer ones mean a field.
               int kind = parts[ints[2]].length();
               if (kind <= ints[3]) {
                   MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], WrapperPlayServerSpawnPosition.class.getClassLoader());
                   // A marker of length 2 resolves an instance method with findVirtual, and length
                   // 1 resolves a static method with findStatic.
                   if (kind == ints[3]) {
                        handle = lookup.findVirtual(owner, memberName, descriptor);
                   } else {
                        handle = lookup.findStatic(owner, memberName, descriptor);
                   }
              } else {
                   // The field type is looked up in classes, so it must have been stored there by
                   // initClasses.
                   Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
                   // Marker length 3 (ints[2]) gives an instance getter, 4 (ints[4]) a static
                   // getter and 5 (ints[5] = 12 ^ 9) an instance setter; any other length above 2
                   // gives a static setter.
                   if (kind == ints[2]) {
                        handle = lookup.findGetter(owner, memberName, fieldType);
                   } else if (kind == ints[4]) {
                        handle = lookup.findStaticGetter(owner, memberName, fieldType);
                   } else if (kind == ints[5]) {
                        handle = lookup.findSetter(owner, memberName, fieldType);
                   } else {
                        handle = lookup.findStaticSetter(owner, memberName, fieldType);
                   }
              }

              // A ConstantCallSite fixes its target for good, so each cached cell keeps calling
              // the same handle.
              return new ConstantCallSite(handle);
          } catch (Exception e) {
              e.printStackTrace();
              // The null is rejected by Linkage.link as not being a CallSite; it becomes a
              // BootstrapMethodError, which the caller stores in its cell, so every later call
              // rethrows it.
              return null;
          }
    }

    public void setLocation(BlockPosition value) {
        // Maps this wrapper to its container and the container to a StructureModifier, then writes
        // value at slot ints[0]; the modifier returned by the write is dropped.
        writeField(getModifier(getHandle(this)), ints[0], value);
    }

    public WrapperPlayServerSpawnPosition() {
        // The new container's type comes from cell 5, while the type given to the superclass comes
        // from cell 6.
        super(new PacketContainer(getTypeForContainer()), getTypeForSuper());
        // Derives a modifier from the new container and passes it through the cell 7 call site;
        // the result is discarded.
        withTargetType(getDefaultModifier(getHandleForConstructor(this)));
    }

    public WrapperPlayServerSpawnPosition(PacketContainer packet) {
        // Wraps an existing container, using the type from cell 13.
        super(packet, getTypeForWrapper());
    }

    public BlockPosition getLocation() {
        // Reads slot ints[0] through cells 12, 11 and 10; the cast throws ClassCastException if
        // that slot holds something other than a BlockPosition.
        return (BlockPosition) readField(getReadModifier(getHandleForGetter(this)), ints[0]);
    }

    // Base64-decodes the data, then XORs it with the repeating key
    private static String decryptBase64Xor(String encryptedData, String decryptionKey) {
        // The decoded bytes are turned back into UTF-8 text first, so the XOR runs on characters
        // rather than raw bytes.
        encryptedData = new String(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = decryptionKey.toCharArray();
        int n = ints[0];
        for (char c : encryptedData.toCharArray()) {
            // The key index wraps with modulo, so the key repeats: with a three-character key, the
            // fourth character uses the same key character as the first.
            stringBuilder.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(stringBuilder);
    }

    // DES decryption with the key's digest cut to eight bytes
    private static String decryptDesHashedKey(String encryptedData, String decryptionKey) {
        try {
            byte[] keyBytes = decryptionKey.getBytes(StandardCharsets.UTF_8);
            byte[] decryptedBytes;
            // The digest is cut to ints[6] = 4 ^ 12 = 8 bytes, the DES key size; Arrays.copyOf
            // would pad a shorter digest with zeros.
            byte[] hashedKey = Arrays.copyOf(MessageDigest.getInstance("").digest(keyBytes), ints[6]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(hashedKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            cipher.init(ints[3], secretKeySpec);
            byte[] bytes = encryptedData.getBytes(StandardCharsets.UTF_8);
            byte[] decodedBytes = Base64.getDecoder().decode(bytes);
            decryptedBytes = cipher.doFinal(decodedBytes);
            String string = new String(decryptedBytes, StandardCharsets.UTF_8);
            return string;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure null is returned and ends up as a table entry.
            return null;
        }
    }

    private static PacketType getType() {
        Linkage linked = Linkage.cells.get(0);
        // A cell that is still empty means this call site has not been linked yet.
        if (linked == null) {
            try {
                // Links through the cached bootstrap handle, passing a lookup, a name and the
                // exact type ()PacketType that the target must match.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.noArgPacketType()), null);
            } catch (LinkageError error) {
                // The error is stored so later calls rethrow it instead of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type to match the target exactly, which is why
            // the result is cast inline.
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Linkage.pass rethrows any throwable unchecked; the throw only satisfies the
            // compiler.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The looked-up signature (Lookup, String, MethodType) returning CallSite matches
                // bootstrap's parameters.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerSpawnPosition.class, "", WrapperPlayServerSpawnPosition.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into LinkageErrors so they can be cached the
                // same way as linking failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType noArgPacketType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2; forwards a modifier, slot index and value to a target of type (StructureModifier,
     * int, Object) returning StructureModifier.
     */
    private static StructureModifier writeField(StructureModifier instance, int ordinal, Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.setterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(instance, ordinal, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setterType() {
        Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 3; maps a container to a modifier, used by setLocation.
     */
    private static StructureModifier getModifier(PacketContainer handle) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType containerToModifierType() {
        Class[] parameters = new Class[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 4; maps a wrapper to its container for setLocation.
     */
    private static PacketContainer getHandle(WrapperPlayServerSpawnPosition instance) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType wrapperToContainerType() {
        Class[] parameters = new Class[]{WrapperPlayServerSpawnPosition.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 5; the packet type used to build a new container in the no-argument constructor.
     */
    private static PacketType getTypeForContainer() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; the packet type handed to the superclass by the no-argument constructor.
     */
    private static PacketType getTypeForSuper() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; takes a modifier and returns one, applied once during no-argument construction.
     */
    private static StructureModifier withTargetType(StructureModifier buffer) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.modifierToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType modifierToModifierType() {
        Class[] parameters = new Class[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 8; maps the freshly built container to the modifier that is passed to cell 7.
     */
    private static StructureModifier getDefaultModifier(PacketContainer handle) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; maps the wrapper being built to its container.
     */
    private static PacketContainer getHandleForConstructor(WrapperPlayServerSpawnPosition instance) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; reads a slot from a modifier as a plain Object.
     */
    private static Object readField(StructureModifier instance, int ordinal) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(instance, ordinal);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readType() {
        Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 11; maps a container to the modifier that getLocation reads from.
     */
    private static StructureModifier getReadModifier(PacketContainer handle) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(handle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; maps a wrapper to its container for getLocation.
     */
    private static PacketContainer getHandleForGetter(WrapperPlayServerSpawnPosition instance) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; the type passed to the superclass when an existing container is wrapped.
     */
    private static PacketType getTypeForWrapper() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnPosition.noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void initStrings() {
        // Sized ints[6] = 8, and each slot takes its value from a different index of
        // encryptedStrings, so a strings index does not equal the encryptedStrings index it was
        // copied from.
        strings = new String[ints[6]];
        strings[ints[7]] = encryptedStrings[ints[1]];
        strings[ints[1]] = encryptedStrings[ints[3]];
        strings[ints[4]] = encryptedStrings[ints[2]];
        strings[ints[3]] = encryptedStrings[ints[4]];
        strings[ints[0]] = encryptedStrings[ints[5]];
        strings[ints[8]] = encryptedStrings[ints[8]];
        strings[ints[2]] = encryptedStrings[ints[7]];
        strings[ints[5]] = encryptedStrings[ints[6]];
    }

    private static void initClasses() {
        // Sized ints[3] = 2.
        classes = new Class[ints[3]];
        classes[ints[1]] = PacketContainer.class;
        classes[ints[0]] = PacketType.class;
    }

    private static void initInts() {
        // Values come from string lengths and XOR arithmetic; for example ints[6] = 4 ^ 12, that
        // is binary 0100 ^ 1100 = 1000 = 8.
        ints = new int[10];
        ints[0] = (0x18 ^ 0x2E ^ (0x6D ^ 0x53)) &(164 ^ 135 ^ (155 ^ 176) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0 ^ 4;
        ints[5] = 12 ^ 9;
        ints[6] = 4 ^ 12;
        ints[7] = 5 ^ 2;
        ints[8] = (116 ^ 99) + (62 ^ 2) - (129 ^ 149) + (123 ^ 89) ^ (142 ^ 189) + (8 ^ 13) - (152 ^ 171) + (131 ^ 225);
        ints[9] = (31 ^ 15) + (1 ^ 34) - (87 ^ 76) + (37 ^ 110) ^ (36 ^ 3) + (6 ^ 8) - (64 ^ 79) + (184 ^ 252);
    }

    // Decryption with the key's full digest as key
    private static String decryptDes(String encryptedData, String decryptionKey) {
       try {
           // Unlike decryptDesHashedKey, the whole digest is used as the key without being cut
           // down.
           MessageDigest messageDigest = MessageDigest.getInstance("");
           byte[] keyBytes = messageDigest.digest(decryptionKey.getBytes(StandardCharsets.UTF_8));
           SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "");
           Cipher cipher = Cipher.getInstance("");
           // ints[3] selects decrypt mode, as in decryptDesHashedKey.
           cipher.init(ints[3], secretKeySpec);
           byte[] data = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
           String decrypted = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
           return decrypted;
       } catch (Exception e) {
           e.printStackTrace();
           // On any failure null is stored in the table.
           return null;
       }
    }

    private static void initEncryptedStrings() {
        // Must run after initInts, whose indices it uses, and before initStrings, which copies
        // from this array; each entry is produced by one of the three decrypting helpers.
        encryptedStrings = new String[ints[9]];
        encryptedStrings[ints[0]] = decryptDesHashedKey("", "");
        encryptedStrings[ints[1]] = decryptDes("", "");
        encryptedStrings[ints[3]] = decryptDes("", "");
        encryptedStrings[ints[2]] = decryptDes("", "");
        encryptedStrings[ints[4]] = decryptBase64Xor("", "");
        encryptedStrings[ints[5]] = decryptDesHashedKey("", "");
        encryptedStrings[ints[8]] = decryptBase64Xor("", "");
        encryptedStrings[ints[7]] = decryptDesHashedKey("", "");
        encryptedStrings[ints[6]] = decryptBase64Xor("", "");
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking; get returns the value
     * or rethrows the error.
     */
    private static final class Linkage {
        /**
         * Fourteen cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 13 each hold one
         * helper's call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result, so threads racing to link the same cell
            // all end up with one shared Linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            // A cached error is rethrown on every call, not only the first.
            if (this.error != null) throw this.error;
            return this.value;
        }
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // arguments[2] is the requested MethodType; a target of any other type is rejected
                // before it can reach invokeExact.
                if (!((CallSite)made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                // Errors, LinkageErrors among them, pass through unchanged.
                throw e;
            } catch (Throwable e) {
                // Anything else is wrapped in BootstrapMethodError, a LinkageError, so the
                // callers' catch blocks store it in the cell.
                throw new BootstrapMethodError(e);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, the first being a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The bootstrap's result is passed through an identity handle for the class in
                // arguments[2], which converts it to that type.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError that is already the cause is returned as it is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            // Each reflective exception becomes its matching error type, with
            // IncompatibleClassChangeError as the default.
            LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                failure = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                failure = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                failure = new NoSuchFieldError(e.getMessage());
            }
            // The cause is set to the original cause when there is one, otherwise to the exception
            // itself.
            failure.initCause(e.getCause() == null ? e : e.getCause());
            return failure;
        }
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // At the call sites T is inferred as RuntimeException, so checked throwables are
            // rethrown without being declared; the return type lets callers write throw
            // Linkage.pass(...).
            throw (T)t;
        }
    }
}
