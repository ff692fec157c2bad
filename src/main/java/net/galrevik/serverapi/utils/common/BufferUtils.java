/*
 * Turns Java values into byte arrays, sending the stream, buffer, map, UUID and string operations
 * through private wrappers instead of direct calls. Class initialisation first fills a table of
 * small integers, then decodes a string table, then copies those strings into a table of link
 * specs; each step indexes the tables built before it, so that order is fixed. On first use a
 * wrapper asks bootstrap, through Linkage.site, for a call site built from one spec, stores it or
 * the LinkageError raised in its own Linkage cell, and invokes the target with exactly the
 * wrapper's parameter types. Public methods such as writeMap, writeVarInt or writeString create a
 * fresh stream per call, pass the value through a fixed sequence of wrappers and return the byte
 * array produced by the last wrapper. The tables are written only during class initialisation,
 * while the cells are shared by all threads through an AtomicReferenceArray.
 */
package net.galrevik.serverapi.utils.common;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members; the four tables below are filled by the static initialiser and then
 * read by bootstrap, the decoding helpers and the public write methods.
 */
public class BufferUtils {

    /**
     * After initStrings it has 29 slots, each filled once. Slot 0 is the separator that bootstrap
     * splits specs on, and slots 1 to 28 are copied into linkSpecs. A slot can hold null when its
     * decrypt helper caught an exception.
     */
    private static String[] strings = null;
    /**
     * Indexed by the number bootstrap parses from its id, with 28 entries (0 to 27). Each entry is
     * one spec whose fields are joined by strings[0]: owner class, member name, descriptor or type
     * index, and a kind marker.
     */
    private static String[] linkSpecs = null;
    /**
     * Field types for getter and setter specs, looked up by the spec's third field; it has one
     * entry, so that field must parse to 0.
     */
    private static Class[] linkTypes = null;
    /**
     * Constant pool read everywhere as ints[n]; initStrings and initLinkSpecs both dereference it,
     * so it must be filled before either runs.
     */
    private static int[] ints = null;

    static {
        // Reordering these calls makes the first read of a still-null array throw a
        // NullPointerException inside the static initialiser, which surfaces as
        // ExceptionInInitializerError and leaves the class unusable.
        initInts();
        initStrings();
        initLinkSpecs();
    }

    /**
     * Output is the encoded entry count followed by, for each entry in entrySet iteration order,
     * the key bytes and then the value bytes. An empty map gives only the count part. Keys and
     * values are converted by wrappers uuidBytes and stringBytes, not by getBytesFromUUID or
     * writeString.
     */
    public static byte[] writeMap(Map<UUID, String> map) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // mapSize feeds encodeSize, whose byte array goes to writeMapSize; each of the three uses
        // its own cell (3, 2 and 0), so each links its own spec.
        writeMapSize(stream, encodeSize(mapSize(map)));
        // entrySet runs first as the argument, then iteratorOf turns that set into the iterator
        // the loop drives.
        var iterator = iteratorOf(entrySet(map));
        // hasNext is linked once in cell 6 and then reused on every loop test.
        while (hasNext(iterator)) {
            // nextEntry returns Object to keep its call type exact, so the entry has to be cast
            // here; the generic cast is unchecked.
            var entry = (Map.Entry<UUID, String>) nextEntry(iterator);
            // Key and value are written in this order for every entry, so a reader must consume a
            // key block before each value block.
            writeMapKey(stream, uuidBytes((UUID) entryKey(entry)));
            writeMapValue(stream, stringBytes((String) entryValue(entry)));
        }
        // The stream is passed to the flush wrapper before its bytes are taken, so the result
        // reflects everything written above.
        flushMap(stream);
        return toBytesMap(stream);
    }

    /**
     * The DataOutputStream wraps the byte stream; the data stream is flushed first, then the byte
     * stream, and only then are the bytes read. Cells 16 to 19 are used here and by no other
     * method.
     */
    public static byte[] writeLong(long value) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(stream);
        writeLongValue(data, value);
        flushLongStream(data);
        flushLong(stream);
        return toBytesLong(stream);
    }

    /**
     * Same sequence as writeLong with a float argument, using cells 20 to 23; the flush wrappers
     * share types with writeLong's but keep separate cells, so each can link a different spec.
     */
    public static byte[] writeFloat(float value) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(stream);
        writeFloatValue(data, value);
        flushFloatStream(data);
        flushFloat(stream);
        return toBytesFloat(stream);
    }
    /**
     * Values are read only through their index. For example ints[5] is 16 (UUID buffer size),
     * ints[4] is 8 (DES key length and double buffer size), and ints[10] is 2 (cipher mode and a
     * kind threshold in bootstrap).
     */
    private static void initInts() {
        // 34 entries, indices 0 to 33, each assigned exactly once below.
        ints = new int[34];
        // Entries 0 to 3 (-128, 127, 128 and 7) are the mask, low-bits mask, continuation bit and
        // shift width used by writeVarInt.
        ints[0] = -128;
        ints[1] = 127;
        ints[2] = 128;
        ints[3] = 7;
        ints[4] = 8;
        ints[5] = 16;
        // ints[6], 255, is the first value writeRGB passes to writeRgbHeader.
        ints[6] = 255;
        ints[7] = 0;
        ints[8] = 1;
        ints[9] = 3;
        ints[10] = 2;
        ints[11] = 4;
        ints[12] = 5;
        // ints[13], 28, is the length of linkSpecs, and it is also the strings slot copied into
        // linkSpecs[18].
        ints[13] = 28;
        ints[14] = 10;
        ints[15] = 24;
        ints[16] = 26;
        ints[17] = 6;
        ints[18] = 14;
        ints[19] = 11;
        ints[20] = 9;
        ints[21] = 17;
        ints[22] = 20;
        ints[23] = 12;
        ints[24] = 13;
        ints[25] = 19;
        ints[26] = 15;
        ints[27] = 27;
        ints[28] = 18;
        ints[29] = 25;
        ints[30] = 23;
        ints[31] = 21;
        ints[32] = 22;
        // ints[33], 29, is the length of strings, one more than linkSpecs because slot 0 holds the
        // separator.
        ints[33] = 29;
    }
    /**
     * Builds a 16-byte buffer holding the most significant half and then the least significant
     * half of the UUID, and returns the array obtained from that buffer through bufferArray.
     */
    public static byte[] getBytesFromUUID(UUID uuid) {
        ByteBuffer bytes = wrapBytes(new byte[ints[5]]);
        // The high half goes in before the low half; getUUIDFromBytes reads them back in the same
        // order, so swapping either side breaks the round trip.
        putLongValue(bytes, mostSigBits(uuid));
        putLeastBits(bytes, leastSigBits(uuid));
        return bufferArray(bytes);
    }

    /**
     * Same sequence as writeLong for an int, using cells 30 to 33.
     */
    public static byte[] writeInt(int value) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(stream);
        writeIntValue(data, value);
        flushIntStream(data);
        flushInt(stream);
        return toBytesInt(stream);
    }
    /**
     * Derives an 8-byte DES key from the UTF-8 key text, Base64-decodes the input, decrypts it and
     * reads the result as UTF-8. Arrays.copyOf truncates a longer digest to 8 bytes and pads a
     * shorter one with zeros.
     */
    private static String decryptWithKeyDigest(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    ints[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // 2 is the value of Cipher.DECRYPT_MODE, so the cipher is set up for decryption.
            cipher.init(ints[10], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure (digest, key, padding or Base64) is printed and turned into null, so the
            // strings slot this feeds stays null.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns the 8-byte array it allocated, not one taken from the buffer, so the result depends
     * on the wrapped buffer writing into that same array. The ByteBuffer returned by
     * putDoubleValue is discarded.
     */
    public static byte[] writeDouble(double value) {
        byte[] bytes = new byte[ints[4]];
        putDoubleValue(wrapDoubleBytes(bytes), value);
        return bytes;
    }

    /**
     * Java evaluates constructor arguments left to right, so readHigh runs before readLow, which
     * matches the order getBytesFromUUID writes the halves in.
     */
    public static UUID getUUIDFromBytes(byte[] bytes) {
        ByteBuffer byteBuffer = wrapUuidBytes(bytes);
        return new UUID(readHigh(byteBuffer), readLow(byteBuffer));
    }

    /**
     * Emits 7 bits per value, lowest group first, with bit 7 set on every value except the last.
     * For 300: 300 & -128 is 256, so 44 | 128 = 172 is passed and value becomes 2; 2 & -128 is 0,
     * so 2 goes to writeVarIntLast, giving 172 then 2.
     */
    public static byte[] writeVarInt(int value) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // -128 masks every bit above the low seven, so the loop runs while the remaining value
        // does not fit in 7 bits.
        while ((value & ints[0]) != 0) {
            writeVarIntByte(stream, value & ints[1] | ints[2]);
            // The unsigned shift lets negative inputs end. For -1 the loop runs four times (value
            // becomes 0x1FFFFFF, 0x3FFFF, 0x7FF, then 15), and 15 is the last value, five values
            // in all.
            value >>>= ints[3];
        }
        // After the loop, value is in 0 to 127, so it is passed without the continuation bit.
        writeVarIntLast(stream, value);
        flushVarInt(stream);
        return toBytesVarInt(stream);
    }
    /**
     * Same sequence as writeLong for a boolean, using cells 43 to 46.
     */
    public static byte[] writeBoolean(boolean value) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(stream);
        writeBooleanValue(data, value);
        flushBooleanStream(data);
        flushBoolean(stream);
        return toBytesBoolean(stream);
    }
    /**
     * Fills all 29 slots, 0 to 28, exactly once. Each slot uses one of three decoders chosen here:
     * xorDecode, decryptWithEmptyAlgorithm or decryptWithKeyDigest. A decoder failure shows up
     * later only when bootstrap reads the resulting spec.
     */
    private static void initStrings() {
        strings = new String[ints[33]];
        // Slot 0 is the separator bootstrap splits every spec on; initLinkSpecs does not copy it.
        strings[ints[7]] = xorDecode("", "");
        strings[ints[8]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[10]] = xorDecode("",
                "");
        strings[ints[9]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[11]] = xorDecode("",
                "");
        strings[ints[12]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[17]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[3]] = xorDecode("",
                "");
        strings[ints[4]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[20]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[14]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[19]] = xorDecode("",
                "");
        strings[ints[23]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[24]] = xorDecode("",
                "");
        strings[ints[18]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[26]] = xorDecode("",
                "");
        strings[ints[5]] = xorDecode("",
                "");
        strings[ints[21]] = decryptWithEmptyAlgorithm("",
                "");
        strings[ints[28]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[25]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[22]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[31]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[32]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[30]] = xorDecode("",
                "");
        strings[ints[15]] = xorDecode("",
                "");
        strings[ints[29]] = decryptWithEmptyAlgorithm("", "");
        strings[ints[16]] = decryptWithKeyDigest(
                "",
                "");
        strings[ints[27]] = xorDecode("",
                "");
        strings[ints[13]] = decryptWithKeyDigest(
                "",
                "");
    }
    /**
     * Writes a length prefix and then the string's bytes in the charset returned by stringCharset.
     * The prefix is the encoded byte count, not the char count, so a string whose encoding yields
     * 5 bytes gets length 5 whatever its number of characters. The prefix goes through
     * encodeLength (cell 50), not encodeSize (cell 2).
     */
    public static byte[] writeString(String string) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] bytes = stringGetBytes(string, stringCharset());
        writeStringLength(stream, encodeLength(bytes.length));
        writeStringBytes(stream, bytes);
        flushString(stream);
        return toBytesString(stream);
    }
    /**
     * Same flow as decryptWithKeyDigest, except that the whole digest becomes the key without
     * being truncated to 8 bytes.
     */
    private static String decryptWithEmptyAlgorithm(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[10], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the try block threw; the slot being filled then holds null.
        return null;
    }
    // Resolves a call site from its spec: owner class, member name, descriptor or field type index, kind marker.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String id, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The id is parsed as a decimal index into linkSpecs (0 to 27), and that spec is split
            // on strings[0] into its fields.
            String[] parts = linkSpecs[Integer.parseInt(id)].split(strings[ints[7]]);
            // Class.forName with one argument loads through this class's own class loader, so the
            // owner named in the spec must be visible from it.
            Class<?> clazz = Class.forName(parts[ints[7]]);
            String name = parts[ints[8]];
            MethodHandle handle = null;
            // The length of the fourth field picks the handle kind: 2 means virtual method,
            // shorter means static method, 3 instance getter, 4 static getter, 5 instance setter,
            // anything longer static setter.
            int kind = parts[ints[9]].length();
            if (kind <= ints[10]) {
                // For methods the third field is a JVM method descriptor, and the types it names
                // are resolved with this class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[10]], BufferUtils.class.getClassLoader());
                if (kind == ints[10])
                    handle = lookup.findVirtual(clazz, name, methodType);
                else
                    handle = lookup.findStatic(clazz, name, methodType);
            } else {
                // For fields the third field is an index into linkTypes, so a spec naming a field
                // of any type other than Charset cannot be resolved.
                Class fieldType = linkTypes[Integer.parseInt(parts[ints[10]])];
                if (kind == ints[9])
                    handle = lookup.findGetter(clazz, name, fieldType);
                else if (kind == ints[11])
                    handle = lookup.findStaticGetter(clazz, name, fieldType);
                else if (kind == ints[12])
                    handle = lookup.findSetter(clazz, name, fieldType);
                else
                    handle = lookup.findStaticSetter(clazz, name, fieldType);
            }
            // A ConstantCallSite's target cannot change, so the wrappers can cache the site for
            // good.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any exception, for example a null spec, ends in null. Linkage.site turns that null
            // into a ClassCastException wrapped in BootstrapMethodError, which the calling wrapper
            // stores in its cell.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Passes 255 first and then red, green and blue in that order to their own wrappers (cells 54
     * to 57); the components are passed as given, with no range check here.
     */
    public static byte[] writeRGB(int red, int green, int blue) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeRgbHeader(stream, ints[6]);
        writeRed(stream, red);
        writeGreen(stream, green);
        writeBlue(stream, blue);
        flushRgb(stream);
        return toBytesRgb(stream);
    }
    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position, repeating the key. With a 3-character key, the fourth character is XORed
     * with key[0] again.
     */
    private static String xorDecode(String encrypted, String key) {
        encrypted =  new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] keys = key.toCharArray();
        // count starts at 0 and increases once per character, so count % keys.length walks the key
        // cyclically.
        int count = ints[7];
        for (char c : encrypted.toCharArray())
            decrypted.append((char)(c ^ keys[count++ % keys.length]));
        return String.valueOf(decrypted);
    }
    /**
     * Spreads strings 1 to 28 over linkSpecs 0 to 27 in a fixed order, each used once, so every
     * spec index a bootstrap id can name is filled. For example linkSpecs[10] = strings[1] and
     * linkSpecs[0] = strings[22].
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[ints[13]];
        linkSpecs[ints[14]] = strings[ints[8]];
        linkSpecs[ints[15]] = strings[ints[10]];
        linkSpecs[ints[12]] = strings[ints[9]];
        linkSpecs[ints[16]] = strings[ints[11]];
        linkSpecs[ints[5]] = strings[ints[12]];
        linkSpecs[ints[3]] = strings[ints[17]];
        linkSpecs[ints[8]] = strings[ints[3]];
        linkSpecs[ints[18]] = strings[ints[4]];
        linkSpecs[ints[19]] = strings[ints[20]];
        linkSpecs[ints[20]] = strings[ints[14]];
        linkSpecs[ints[21]] = strings[ints[19]];
        linkSpecs[ints[22]] = strings[ints[23]];
        linkSpecs[ints[11]] = strings[ints[24]];
        linkSpecs[ints[25]] = strings[ints[18]];
        linkSpecs[ints[17]] = strings[ints[26]];
        linkSpecs[ints[10]] = strings[ints[5]];
        linkSpecs[ints[27]] = strings[ints[21]];
        linkSpecs[ints[23]] = strings[ints[28]];
        linkSpecs[ints[29]] = strings[ints[25]];
        linkSpecs[ints[30]] = strings[ints[22]];
        linkSpecs[ints[9]] = strings[ints[31]];
        linkSpecs[ints[7]] = strings[ints[32]];
        linkSpecs[ints[24]] = strings[ints[30]];
        linkSpecs[ints[32]] = strings[ints[15]];
        linkSpecs[ints[26]] = strings[ints[29]];
        linkSpecs[ints[4]] = strings[ints[16]];
        linkSpecs[ints[31]] = strings[ints[27]];
        linkSpecs[ints[28]] = strings[ints[13]];
        // One slot: a field spec's third field of "0" resolves to Charset.class.
        linkTypes = new Class[ints[8]];
        linkTypes[ints[7]] = Charset.class;
    }
    /**
     * Cell 0. Lookup is check then keep: two threads may both link, but keep stores only the first
     * result and both continue with it. A LinkageError is stored as well, so later calls rethrow
     * it without linking again.
     */
    private static void writeMapSize(ByteArrayOutputStream stream, byte[] bytes) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments go in the order lookup, name, type; Linkage.site compares the target's
                // type with the third one, so this order must stay.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, bytes);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows unchanged, so checked exceptions from the target escape even
            // though this method declares none.
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 1, shared by every wrapper as the bootstrap handle. If resolving it fails, the stored
     * error makes every wrapper's first link attempt throw that same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The handle's type comes from typeBootstrap, which matches bootstrap's (Lookup,
                // String, MethodType)CallSite signature, so findStatic resolves to it.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BufferUtils.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so the cell can
                // hold them.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        // Either returns the cached handle or throws the stored error.
        return (MethodHandle) linked.get();
    }
    /**
     * Must stay identical to bootstrap's parameter and return types, or findStatic in
     * bootstrapHandle fails.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    /**
     * Shared by writeMapSize, writeMapKey, writeMapValue, writeStringLength and writeStringBytes;
     * each still keeps its own cell.
     */
    private static MethodType typeWriteBytes() {
        Class<?>[] parameters = {ByteArrayOutputStream.class, byte[].class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 2; turns the entry count into the bytes writeMap puts in front of the entries.
     */
    private static byte[] encodeSize(int size) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (byte[]) cast is part of the call's type; without it the call would claim an
            // Object return and fail the exact match.
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(size);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeIntToBytes() {
        Class<?>[] parameters = {Integer.TYPE};
        return MethodType.methodType(byte[].class, parameters);
    }
    /**
     * Cell 3; takes a raw Map so the call type is (Map)int whatever the map's generic types.
     */
    private static int mapSize(Map map) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeMapToInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (int) cast gives the call an int return type matching typeMapToInt.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeMapToInt() {
        Class<?>[] parameters = {Map.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }
    /**
     * Cell 4; builds the iterator writeMap loops over.
     */
    private static Iterator iteratorOf(Set set) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeSetToIterator()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(set);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeSetToIterator() {
        Class<?>[] parameters = {Set.class};
        return MethodType.methodType(Iterator.class, parameters);
    }
    /**
     * Cell 5; supplies the set iteratorOf iterates.
     */
    private static Set entrySet(Map map) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeMapToSet()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeMapToSet() {
        Class<?>[] parameters = {Map.class};
        return MethodType.methodType(Set.class, parameters);
    }
    /**
     * Cell 6; the (boolean) cast fixes the return type to primitive boolean, as
     * typeIteratorToBoolean requires.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIteratorToBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeIteratorToBoolean() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }
    /**
     * Cell 7; the (Object) cast looks redundant but pins the call's return type to Object for the
     * exact match.
     */
    private static Object nextEntry(Iterator iterator) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIteratorToObject()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeIteratorToObject() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 8; same type as writeMapSize and writeMapValue but its own cell, so each can be bound
     * to a different spec.
     */
    private static void writeMapKey(ByteArrayOutputStream stream, byte[] bytes) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 9; produces the key block writeMap writes for each entry.
     */
    private static byte[] uuidBytes(UUID uuid) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUuidToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeUuidToBytes() {
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(byte[].class, parameters);
    }
    /**
     * Cell 10; typeEntryToObject is also used by entryValue in cell 13, but the two link
     * separately.
     */
    private static Object entryKey(Map.Entry entry) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryToObject()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeEntryToObject() {
        Class<?>[] parameters = {Map.Entry.class};
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Cell 11; writes the value block after each key.
     */
    private static void writeMapValue(ByteArrayOutputStream stream, byte[] bytes) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 12; the one-argument (String)byte[] form, unlike stringGetBytes, which also takes a
     * Charset.
     */
    private static byte[] stringBytes(String string) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(string);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeStringToBytes() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(byte[].class, parameters);
    }
    private static Object entryValue(Map.Entry entry) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeEntryToObject()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(entry);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 14; the flush step writeMap runs before reading its result.
     */
    private static void flushMap(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Shared by the flush wrappers of writeMap, writeLong, writeFloat, writeInt, writeVarInt,
     * writeBoolean, writeString and writeRGB.
     */
    private static MethodType typeFlush() {
        Class<?>[] parameters = {ByteArrayOutputStream.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 15; the last step of writeMap, whose byte array becomes its result.
     */
    private static byte[] toBytesMap(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Shared by every toBytes wrapper; each takes the byte stream and returns its bytes.
     */
    private static MethodType typeToBytes() {
        Class<?>[] parameters = {ByteArrayOutputStream.class};
        return MethodType.methodType(byte[].class, parameters);
    }
    /**
     * Cell 16; value must stay a primitive long to match typeDosLong.
     */
    private static void writeLongValue(DataOutputStream data, long value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDosLong()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeDosLong() {
        Class<?>[] parameters = {DataOutputStream.class, Long.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 17; flushes the DataOutputStream layer before writeLong flushes the underlying byte
     * stream.
     */
    private static void flushLongStream(DataOutputStream data) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlushStream()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Shared by the DataOutputStream flush wrappers of writeLong, writeFloat, writeInt and
     * writeBoolean.
     */
    private static MethodType typeFlushStream() {
        Class<?>[] parameters = {DataOutputStream.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 18; byte-stream flush for writeLong.
     */
    private static void flushLong(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 19; result of writeLong.
     */
    private static byte[] toBytesLong(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 20; value stays a primitive float to match typeDosFloat.
     */
    private static void writeFloatValue(DataOutputStream data, float value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDosFloat()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeDosFloat() {
        Class<?>[] parameters = {DataOutputStream.class, Float.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 21.
     */
    private static void flushFloatStream(DataOutputStream data) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlushStream()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 22.
     */
    private static void flushFloat(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 23; result of writeFloat.
     */
    private static byte[] toBytesFloat(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 24, used only by getBytesFromUUID; wrapDoubleBytes (35) and wrapUuidBytes (36) have the
     * same type but link on their own.
     */
    private static ByteBuffer wrapBytes(byte[] bytes) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBytesToBuffer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ByteBuffer) ((CallSite) linked.get()).getTarget().invokeExact(bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeBytesToBuffer() {
        Class<?>[] parameters = {byte[].class};
        return MethodType.methodType(ByteBuffer.class, parameters);
    }
    /**
     * Cell 25; the returned ByteBuffer is ignored by getBytesFromUUID, which keeps its own
     * reference.
     */
    private static ByteBuffer putLongValue(ByteBuffer buffer, long value) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBufferLong()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (ByteBuffer) ((CallSite) linked.get()).getTarget().invokeExact(buffer, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeBufferLong() {
        Class<?>[] parameters = {ByteBuffer.class, Long.TYPE};
        return MethodType.methodType(ByteBuffer.class, parameters);
    }
    /**
     * Cell 26; supplies the half written first.
     */
    private static long mostSigBits(UUID uuid) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUuidToLong()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeUuidToLong() {
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(Long.TYPE, parameters);
    }
    /**
     * Cell 27; same type as putLongValue, separate cell.
     */
    private static ByteBuffer putLeastBits(ByteBuffer buffer, long value) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBufferLong()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (ByteBuffer) ((CallSite) linked.get()).getTarget().invokeExact(buffer, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 28; supplies the half written second.
     */
    private static long leastSigBits(UUID uuid) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUuidToLong()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 29; getBytesFromUUID returns whatever array this yields.
     */
    private static byte[] bufferArray(ByteBuffer buffer) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBufferToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeBufferToBytes() {
        Class<?>[] parameters = {ByteBuffer.class};
        return MethodType.methodType(byte[].class, parameters);
    }
    /**
     * Cell 30; int argument stays primitive to match typeDosInt.
     */
    private static void writeIntValue(DataOutputStream data, int value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDosInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeDosInt() {
        Class<?>[] parameters = {DataOutputStream.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 31.
     */
    private static void flushIntStream(DataOutputStream data) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlushStream()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 32.
     */
    private static void flushInt(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 33; result of writeInt.
     */
    private static byte[] toBytesInt(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 34; writeDouble discards the returned buffer and returns its own array.
     */
    private static ByteBuffer putDoubleValue(ByteBuffer buffer, double value) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBufferDouble()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (ByteBuffer) ((CallSite) linked.get()).getTarget().invokeExact(buffer, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeBufferDouble() {
        Class<?>[] parameters = {ByteBuffer.class, Double.TYPE};
        return MethodType.methodType(ByteBuffer.class, parameters);
    }
    /**
     * Cell 35; wraps the 8-byte array that writeDouble later returns.
     */
    private static ByteBuffer wrapDoubleBytes(byte[] bytes) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBytesToBuffer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (ByteBuffer) ((CallSite) linked.get()).getTarget().invokeExact(bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 36; wraps the caller's array for getUUIDFromBytes.
     */
    private static ByteBuffer wrapUuidBytes(byte[] bytes) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBytesToBuffer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (ByteBuffer) ((CallSite) linked.get()).getTarget().invokeExact(bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 37; called before readLow by getUUIDFromBytes.
     */
    private static long readHigh(ByteBuffer buffer) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBufferToLong()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeBufferToLong() {
        Class<?>[] parameters = {ByteBuffer.class};
        return MethodType.methodType(Long.TYPE, parameters);
    }
    /**
     * Cell 38; called second, for the low half.
     */
    private static long readLow(ByteBuffer buffer) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBufferToLong()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 39; receives (value & 127) | 128, which always lies between 128 and 255.
     */
    private static void writeVarIntByte(ByteArrayOutputStream stream, int value) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBaosInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeBaosInt() {
        Class<?>[] parameters = {ByteArrayOutputStream.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    /**
     * Cell 40; receives the final value, which lies between 0 and 127.
     */
    private static void writeVarIntLast(ByteArrayOutputStream stream, int value) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBaosInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 41.
     */
    private static void flushVarInt(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 42; result of writeVarInt.
     */
    private static byte[] toBytesVarInt(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 43; value stays a primitive boolean to match typeDosBoolean.
     */
    private static void writeBooleanValue(DataOutputStream data, boolean value) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDosBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeDosBoolean() {
        Class<?>[] parameters = {DataOutputStream.class, Boolean.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }
    private static void flushBooleanStream(DataOutputStream data) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlushStream()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void flushBoolean(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static byte[] toBytesBoolean(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 47; encodes the string with the charset writeString passes in, and the returned length
     * becomes the prefix.
     */
    private static byte[] stringGetBytes(String string, Charset charset) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringCharsetBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(string, charset);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType typeStringCharsetBytes() {
        Class<?>[] parameters = {String.class, Charset.class};
        return MethodType.methodType(byte[].class, parameters);
    }
    /**
     * Cell 48; invoked with no arguments. The ()Charset type is the shape findStaticGetter yields
     * for a static field of type linkTypes[0].
     */
    private static Charset stringCharset() {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCharset()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Charset) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Zero parameters: an empty array, not null, so methodType builds ()Charset.
     */
    private static MethodType typeCharset() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(Charset.class, parameters);
    }
    /**
     * Cell 49; writes the length prefix before writeStringBytes writes the body.
     */
    private static void writeStringLength(ByteArrayOutputStream stream, byte[] bytes) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 50; encodes the byte count of the string, not its length in chars.
     */
    private static byte[] encodeLength(int length) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(length);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 51; writes the encoded string body after the prefix.
     */
    private static void writeStringBytes(ByteArrayOutputStream stream, byte[] bytes) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, bytes);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 52.
     */
    private static void flushString(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 53; result of writeString.
     */
    private static byte[] toBytesString(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 54; writeRGB always passes 255 here.
     */
    private static void writeRgbHeader(ByteArrayOutputStream stream, int value) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBaosInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 55; red is passed before green and blue.
     */
    private static void writeRed(ByteArrayOutputStream stream, int value) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBaosInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void writeGreen(ByteArrayOutputStream stream, int value) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBaosInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void writeBlue(ByteArrayOutputStream stream, int value) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBaosInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 58.
     */
    private static void flushRgb(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeFlush()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 59, the highest cell index; cells has exactly 60 slots, so a new wrapper needs the
     * array enlarged.
     */
    private static byte[] toBytesRgb(ByteArrayOutputStream stream) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBytes()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // One cell per call site: holds the resolved value or the linkage error raised while resolving it.
    private static final class Linkage {

        /**
         * Slots 0 to 59 each belong to exactly one wrapper; a slot stays null until that wrapper's
         * first call and is written at most once by keep.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(60);
        /**
         * The cached call site or method handle; left null when error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get then throws it on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. For example NoSuchMethodException becomes
         * NoSuchMethodError with the same message. An exception that already has a LinkageError
         * cause returns that cause, and unmatched types get IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the original exception's cause when it has one, otherwise the
                // exception itself, so the stack trace reaches the real failure.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so the compiler accepts the
            // throw even for checked exceptions; the declared return type only lets callers write
            // "throw pass(...)" and is never reached.
            throw (T) thrown;
        }

        /**
         * compareAndSet installs the new Linkage only if the slot is still empty; reading the slot
         * afterwards makes a losing thread use the winner's value or error instead of its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Used by every wrapper on every call: a stored error is thrown again, so a failed link
         * keeps failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }
    }
}
