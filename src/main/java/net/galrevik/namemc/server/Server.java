/*
 * Holds an address, a collection of UUIDs and a cache Instant. The constructor, getters, hasLiked,
 * equals and hashCode do their work only through helper methods, and each helper invokes a lazily
 * linked call site. Class initialisation must finish in a fixed order: fill ints, then strings
 * through initStrings, then names and types through initNames, because each step indexes the
 * arrays built before it. On first use, each invoke helper asks bootstrap, through
 * bootstrapHandle, for a ConstantCallSite. bootstrap reads the member to bind from a names entry.
 * The call site, or the LinkageError raised while linking it, is then kept in its own
 * Linkage.cells slot and reused on every later call.
 */
package net.galrevik.namemc.server;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are mutable through the three public fields, and nothing here guards concurrent writes
 * to them.
 */
public class Server {

    /**
     * Filled by initStrings with ints[14] slots. The slot at ints[1] also serves bootstrap as the
     * separator for splitting names entries.
     */
    private static String[] strings;
    /**
     * Every array index and size in the class is read from this table, so it must be filled before
     * any other static table.
     */
    private static int[] ints;
    /**
     * One descriptor per call-site number. bootstrap turns its String argument into an int and
     * uses it as the index into this array.
     */
    private static String[] names;
    /**
     * Field types for the getter and setter kinds, selected in bootstrap by parsing a descriptor
     * part as an index into this array.
     */
    private static Class[] types;

    static {
        // Assigned before initStrings runs, because initStrings takes its array size and every
        // slot index from these entries.
        ints = new int[15];
        ints[0] = " ".length();
        ints[1] = (0x70 ^ 0x60 ^ (0x23 ^ 0x75)) & (71 + 113 - -44 + 21 ^ 45 + 65 - 95 + 176 ^ -" ".length());
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 122 + 149 - 127 + 15 ^ 128 + 81 - 202 + 148;
        ints[5] = 70 + 87 - 128 + 161 ^ 175 + 61 - 208 + 159;
        ints[6] = 36 + 15 - 13 + 124 ^ 92 + 33 - -18 + 32;
        ints[7] = 7 ^ 0xe;
        ints[8] = 66 + 114 - 51 + 37 ^ 38 + 158 - 61 + 26;
        ints[9] = 0x3f ^ 0x39;
        ints[10] = 2 ^ 0xa;
        ints[11] = 0xa6 ^ 0xad;
        ints[12] = 0x4f ^ 0x45;
        ints[13] = 0x6c ^ 0x31 ^ (0x42 ^ 0x13);
        ints[14] = 0xd ^ 3;
        // initStrings chains into initNames, so once this returns all four static tables are
        // populated, ahead of any lazy linking.
        initStrings();
    }

    private static void initStrings() {
        // Slots are written in a scrambled order, each exactly once. A slot whose decoder hits an
        // exception in decryptDes or decryptCipher ends up null.
        strings = new String[ints[14]];
        // Each entry is produced by one of three decoders, decryptCipher, decodeXor or decryptDes,
        // each given a ciphertext and a key.
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[0]] = decodeXor("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[2]] = decryptCipher("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[12]] = decodeXor("", "");
        strings[ints[11]] = decodeXor("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[6]] = decryptCipher("", "");
        // Must run last, because initNames copies from strings slots that are only final after
        // every assignment above.
        initNames();
    }

    /**
     * Hashes the key's UTF-8 bytes with MessageDigest and keeps the first ints[10] bytes as a DES
     * key. It then Base64-decodes obj, runs the cipher in mode ints[3] and reads the output as
     * UTF-8. Any exception is printed and null is returned instead of propagating.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf truncates the digest to ints[10] bytes, or zero-pads it if the digest
            // is shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDes, except that the whole digest becomes the key and both the algorithm
     * names come from this method's own literals. On any exception it prints the trace and returns
     * null.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set once in the constructor from invokeNewCacheTime, and included in both equals and
     * hashCode.
     */
    @NotNull
    public Instant cacheTime;
    /**
     * Stores what invokeNormalizeAddress returned for the constructor argument, not necessarily
     * the argument itself.
     */
    @NotNull
    public String address;
    /**
     * Receives the constructor's collection through invokeSetLikes. getLikes returns the result of
     * invokeCopyLikes on it, not this field directly.
     */
    @NotNull
    public Collection<UUID> likes;

    /**
     * Three steps run in order: address, then likes, then cacheTime. The first construction links
     * all five call sites used here. A link failure is cached, so every later construction throws
     * the same error.
     */
    public Server(@NotNull String address, @NotNull Collection<UUID> likes) {
        invokeSetAddress(this, invokeNormalizeAddress(address));
        invokeSetLikes(this, likes);
        invokeSetCacheTime(this, invokeNewCacheTime());
    }

    /**
     * Goes through call site cell 0, typed (Server)Instant.
     */
    @NotNull
    public Instant getCacheTime() {
        return invokeGetCacheTime(this);
    }

    /**
     * Goes through call site cell 2, typed (Server)String.
     */
    @NotNull
    public String getAddress() {
        return invokeGetAddress(this);
    }

    /**
     * Two call sites take part: cell 22 fetches the stored collection and cell 21 maps it. What
     * the caller receives is whatever cell 21's target returns.
     */
    @NotNull
    public Collection<UUID> getLikes() {
        return invokeCopyLikes(invokeGetLikesForCopy(this));
    }

    /**
     * Cell 4 supplies the collection and cell 3, typed (Collection,Object)boolean, answers the
     * membership question with the UUID as argument.
     */
    public boolean hasLiked(@NotNull UUID uniqueId) {
        return invokeCollectionContains(invokeGetLikes(this), uniqueId);
    }

    /**
     * Builds names with ints[6] slots, each copied from a strings slot under a remapped index,
     * then builds types. Any slot left unassigned stays null, and bootstrap would fail on it.
     */
    private static void initNames() {
        names = new String[ints[6]];
        names[ints[0]] = strings[ints[0]];
        names[ints[4]] = strings[ints[3]];
        names[ints[1]] = strings[ints[2]];
        names[ints[2]] = strings[ints[4]];
        names[ints[7]] = strings[ints[5]];
        names[ints[8]] = strings[ints[9]];
        names[ints[10]] = strings[ints[8]];
        names[ints[11]] = strings[ints[10]];
        names[ints[3]] = strings[ints[7]];
        names[ints[9]] = strings[ints[12]];
        names[ints[5]] = strings[ints[11]];
        names[ints[12]] = strings[ints[13]];
        names[ints[13]] = strings[ints[6]];
        // bootstrap indexes this array with a parsed number, so any type index stored in a
        // descriptor must be below ints[2].
        types = new Class[ints[2]];
        types[ints[0]] = Collection.class;
        types[ints[3]] = Instant.class;
        types[ints[1]] = String.class;
    }

    /**
     * Base64-decodes obj to UTF-8 text, then XORs each character with a key character chosen by a
     * counter starting at ints[1]. Unlike the two cipher helpers, this one has no catch, so
     * malformed Base64 throws IllegalArgumentException out of class initialisation.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int j = ints[1];
        char[] chars = obj.toCharArray();
        for (char c : chars) {
            // The modulo wraps the counter so the key repeats. With a three-character key,
            // counters 0, 1, 2, 3 pick key positions 0, 1, 2, 0.
            sb.append((char) (c ^ keyChars[j % keyChars.length]));
            ++j;
        }
        return String.valueOf(sb);
    }

    /**
     * Packs address, likes and cacheTime, read through cells 23, 24 and 25, into one Object[] and
     * hands it to cell 26. The result therefore depends on the same three values that equals
     * compares.
     */
    @Override
    public int hashCode() {
        return invokeHashObjects(new Object[]{invokeGetAddressForHash(this), invokeGetLikesForHash(this), invokeGetCacheTimeForHash(this)});
    }

    /**
     * Returns early on the same reference or on null. It then requires equal Class values from
     * cells 5 and 6, and finally compares address, likes and cacheTime pairwise through cells 7 to
     * 15. Because && short-circuits, later comparison sites may stay unlinked while earlier ones
     * return false.
     */
    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) return true;
        if (object == null || invokeGetClassOfThis(this) != invokeGetClassOfObject(object)) return false;
        // The cast relies on the Class comparison above having matched.
        Server that = (Server) object;
        return invokeAddressEquals(invokeGetAddressOfThis(this), invokeGetAddressOfThat(that))
                && invokeLikesEquals(invokeGetLikesOfThis(this), invokeGetLikesOfThat(that))
                && invokeCacheTimeEquals(invokeGetCacheTimeOfThis(this), invokeGetCacheTimeOfThat(that));
    }

    // Resolves the member described by names[s]: owner class, member name, and a kind marker
    // whose length selects virtual/static method or instance/static getter/setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split treats strings[ints[1]] as a regular expression. Parts ints[1],
            // ints[0], ints[2] and ints[3] hold the owner class name, the member name, the kind
            // marker, and a method descriptor or type index.
            String[] split = names[Integer.parseInt(s)].split(strings[ints[1]]);
            // Class.forName here resolves with the loader of Server and initialises the class if
            // needed.
            Class<?> classIn = Class.forName(split[ints[1]]);
            String name = split[ints[0]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters. Lengths up to ints[3] mean a method: equal selects
            // findVirtual, shorter selects findStatic. Longer markers select a getter, static
            // getter or setter, with any other length falling to a static setter.
            int length = split[ints[2]].length();
            if (length <= ints[3]) {
                // The descriptor uses JVM form, for example (Ljava/lang/Object;)Z for a method
                // taking an Object and returning boolean, resolved with Server's class loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], Server.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Here the fourth part is a decimal index into types rather than a descriptor.
                Class typeLookup = types[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite's target never changes, which is why the helpers can keep it in a
            // cell permanently.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On failure null is returned. linkCallSite then sees a non-CallSite, throws
            // ClassCastException and wraps it in BootstrapMethodError, which the caller caches as
            // the cell's error.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Each invoke helper follows this pattern. It reads its cell, links on the first call and
     * stores the outcome through keep. It then calls the target with invokeExact, so the argument
     * and result types written at the call must match the MethodType passed to linkCallSite
     * exactly.
     */
    private static Instant invokeGetCacheTime(Server server) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments are passed in the order bootstrapType declares, Lookup then String
                // then MethodType. linkCallSite checks the returned target against the third one.
                linked = Linkage.keep(0, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToInstant()), null);
            } catch (LinkageError error) {
                // Two threads may both link. keep preserves whichever result reached the cell
                // first, and both threads continue with that one.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast sits directly on invokeExact so the call's symbolic type is
            // (Server)Instant. Casting elsewhere would make invokeExact throw
            // WrongMethodTypeException.
            return (Instant) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            // Passes any Throwable, checked or not, through unchanged, without wrapping or a
            // throws clause.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Caches in cell 1 the handle of a static Server method with bootstrapType. Reflective lookup
     * failures are converted by toLinkageError so the cell's error is always a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Server.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Used by cells 0, 14, 15 and 25.
     */
    private static MethodType serverToInstant() {
        Class<?>[] parameters = {Server.class};
        return MethodType.methodType(Instant.class, parameters);
    }

    /**
     * Cell 2. Its target's type must be (Server)String or linkCallSite rejects it.
     */
    private static String invokeGetAddress(Server server) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by cells 2, 8, 9 and 23.
     */
    private static MethodType serverToString() {
        Class<?>[] parameters = {Server.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 3, used by hasLiked. The raw Collection parameter keeps the invokeExact type at
     * Collection rather than a parameterised form.
     */
    private static boolean invokeCollectionContains(Collection collection, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectionObjectToBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(collection, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType collectionObjectToBoolean() {
        Class<?>[] parameters = {Collection.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 4, feeding the collection to hasLiked.
     */
    private static Collection invokeGetLikes(Server server) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToCollection()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by cells 4, 11, 12, 22 and 24.
     */
    private static MethodType serverToCollection() {
        Class<?>[] parameters = {Server.class};
        return MethodType.methodType(Collection.class, parameters);
    }

    /**
     * Cells 5 and 6 share a type but are linked separately. equals passes this to one and the
     * other object to the other.
     */
    private static Class invokeGetClassOfThis(Object object) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToClass()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType objectToClass() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    private static Class invokeGetClassOfObject(Object object) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToClass()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 7, comparing the two address values.
     */
    private static boolean invokeAddressEquals(Object object, Object other) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectToBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object, other);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by the three comparison sites in cells 7, 10 and 13.
     */
    private static MethodType objectObjectToBoolean() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 8 reads this instance's address for equals.
     */
    private static String invokeGetAddressOfThis(Server server) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 9 reads the other instance's address.
     */
    private static String invokeGetAddressOfThat(Server server) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 10, comparing the two likes collections.
     */
    private static boolean invokeLikesEquals(Object object, Object other) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectToBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object, other);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cells 11 and 12 read likes from this and from the other instance.
     */
    private static Collection invokeGetLikesOfThis(Server server) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToCollection()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Collection invokeGetLikesOfThat(Server server) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToCollection()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 13, comparing the two cache times.
     */
    private static boolean invokeCacheTimeEquals(Object object, Object other) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectObjectToBoolean()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object, other);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cells 14 and 15 read cacheTime from this and from the other instance.
     */
    private static Instant invokeGetCacheTimeOfThis(Server server) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToInstant()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Instant) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Instant invokeGetCacheTimeOfThat(Server server) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToInstant()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Instant) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 16, typed (Server,String)void.
     */
    private static void invokeSetAddress(Server server, String value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverStringToVoid()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        // A void-typed target must be called as a statement. Assigning the result would change the
        // symbolic type and fail invokeExact.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(server, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType serverStringToVoid() {
        Class<?>[] parameters = {Server.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 17, typed (String)String. The constructor stores its result as the address.
     */
    private static String invokeNormalizeAddress(String value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType stringToString() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 18, typed (Server,Collection)void, called by the constructor.
     */
    private static void invokeSetLikes(Server server, Collection value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverCollectionToVoid()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(server, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType serverCollectionToVoid() {
        Class<?>[] parameters = {Server.class, Collection.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 19, typed (Server,Instant)void, the constructor's last step.
     */
    private static void invokeSetCacheTime(Server server, Instant value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverInstantToVoid()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(server, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType serverInstantToVoid() {
        Class<?>[] parameters = {Server.class, Instant.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 20 takes no arguments, so invokeExact is called with none.
     */
    private static Instant invokeNewCacheTime() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToInstant()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Instant) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType noArgsToInstant() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Instant.class, parameters);
    }

    /**
     * Cell 21 maps the stored collection before getLikes returns it.
     */
    private static Collection invokeCopyLikes(Collection value) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", collectionToCollection()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType collectionToCollection() {
        Class<?>[] parameters = {Collection.class};
        return MethodType.methodType(Collection.class, parameters);
    }

    /**
     * Cell 22 reads the stored collection for getLikes.
     */
    private static Collection invokeGetLikesForCopy(Server server) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToCollection()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cells 23, 24 and 25 read the three values that hashCode combines.
     */
    private static String invokeGetAddressForHash(Server server) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToString()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Collection invokeGetLikesForHash(Server server) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToCollection()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Instant invokeGetCacheTimeForHash(Server server) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", serverToInstant()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Instant) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26. Because the type is (Object[])int, the array is passed as a single argument, not
     * spread as varargs.
     */
    private static int invokeHashObjects(Object[] values) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectArrayToInt()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType objectArrayToInt() {
        Class<?>[] parameters = {Object[].class};
        return MethodType.methodType(int.class, parameters);
    }

    // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on each use.
    private static final class Linkage {

        /**
         * Twenty-seven slots, indexes 0 to 26, each used by exactly one helper. Adding a call site
         * needs a new index and a larger size here.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(27);

        /**
         * In every construction shown, one of value and error is set and the other is null. value
         * is a CallSite or, for cell 1, a MethodHandle.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only into an empty slot. Returning cells.get rather
         * than the new object hands every thread the same stored entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on each call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with args and requires a CallSite whose target type equals
         * args[2]. A mismatch or non-CallSite raises WrongMethodTypeException or
         * ClassCastException, which the catch wraps in BootstrapMethodError. Errors from the
         * bootstrap itself propagate unchanged.
         */
        static Object linkCallSite(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (callSite instanceof CallSite) {
                    if (((CallSite) callSite).getTarget().type().equals(args[2])) {
                        return callSite;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Accepts only a bootstrap with at least two parameters whose first is Lookup. Its result
         * passes through an identity handle for the class in args[2], and invoke converts it to
         * that type or throws.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) (args[2])).invoke(bootstrap.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise each exception type
         * maps to its Error counterpart, defaulting to IncompatibleClassChangeError. For example,
         * a NoSuchMethodException with no cause becomes a NoSuchMethodError carrying the same
         * message, with that exception as its cause.
         */
        static LinkageError toLinkageError(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so the original throwable is thrown unwrapped. The
         * RuntimeException return type exists only so callers can write throw, and this method
         * never returns normally.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
            throw (T) error;
        }
    }
}
