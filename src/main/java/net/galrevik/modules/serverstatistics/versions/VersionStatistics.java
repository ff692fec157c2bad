/*
 * Counts, for each id in the player list of the PlayerAdapter, how many resolved cloud players
 * share each int value read from their connection, and caches that map with a time stamp. Every
 * library and field access goes through a small static accessor. Each one links its target once,
 * through a bootstrap method that parses a member description out of a decoded string table, and
 * stores the resulting call site or linkage error in its own slot of Linkage.cells. It then
 * invokes the target with invokeExact. The static initializer must run in its order: the int table
 * first, since the decoders and every later index use it, then the string table, then the
 * bootstrap tables copied from it.
 */
package net.galrevik.modules.serverstatistics.versions;

import eu.thesimplecloud.api.ICloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayerManager;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.connection.IPlayerConnection;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;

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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.PlayerAdapter;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;

/**
 * Holds a per-instance version map and time stamp, with every step of the computation routed
 * through linked call sites rather than direct calls.
 */
public class VersionStatistics {

    /**
     * Decoded text table filled by initStrings; its length is constants[29], and bootstrap reads
     * its separator from slot constants[0].
     */
    private static String[] strings;
    /**
     * Index table used wherever this class needs a small integer; it is filled first so every
     * other initializer can index it.
     */
    private static int[] constants;
    /**
     * Member descriptions for bootstrap, indexed by the number parsed from the name it receives;
     * each entry is a copy of a reference held in strings.
     */
    private static String[] bootstrapStrings;
    /**
     * Field types for the field-lookup branch of bootstrap, chosen by the number in the third part
     * of a description.
     */
    private static Class[] bootstrapClasses;

    static {
        // Order matters: initStrings indexes constants, and the decoders read constants[0],
        // constants[3] and constants[14], so running initInts later would throw a
        // NullPointerException on the still-null array.
        initInts();
        // Must come before initBootstrapData, which only copies references out of strings;
        // swapped, that method would read from a still-null array.
        initStrings();
        initBootstrapData();
    }

    private static void initInts() {
        // Every entry comes from literal arithmetic or from the length of a blank literal, so the
        // table is fixed at class load; for example constants[1] is " ".length(), which is 1,
        // constants[3] is "  ".length(), which is 2, and constants[2] is "   ".length(), which is
        // 3.
        constants=new int[30];
        constants[0]=(0xe1 ^ 0xc5) & ~(0x58 ^ 0x7c);
        constants[1]=" ".length();
        constants[2]="   ".length();
        constants[3]="  ".length();
        constants[4]=0x32 ^ 0x35 ^ "   ".length();
        constants[5]=0xc2 ^ 0xc7;
        constants[6]=0x56 ^ 0x2d ^ (0x7b ^ 0x1c);
        constants[7]=58 + 13 - -89 + 7 ^ 168 + 1 - 97 + 97;
        constants[8]=0x7e ^ 0x64;
        constants[9]=0x4b ^ 0x5e;
        constants[10]=36 + 6 - -100 + 34 ^ 31 + 40 - 31 + 126;
        constants[11]=82 + 4 - -41 + 20 ^ 101 + 16 - 40 + 59;
        constants[12]=0x76 ^ 0x6e ^ (0xdc ^ 0xc2);
        constants[13]=0xb3 ^ 0xb4;
        constants[14]=0x36 ^ 0x3e;
        constants[15]=0xba ^ 0xb3;
        constants[16]=0xf7 ^ 0xab ^ (0x62 ^ 0x34);
        constants[17]=0x8a ^ 0x86 ^ (0x84 ^ 0x9b);
        constants[18]=0xa2 ^ 0xa9;
        constants[19]=53 + 43 - 29 + 83 ^ 27 + 120 - 11 + 19;
        constants[20]=0x23 ^ 0x2f;
        constants[21]=128 + 82 - 108 + 67 ^ 171 + 186 - 333 + 163;
        constants[22]=0xf8 ^ 0xc4 ^ (0x67 ^ 0x4a);
        constants[23]=0x85 ^ 0x8a;
        constants[24]=0x33 ^ 0x6d ^ (0xe9 ^ 0xa0);
        constants[25]=0x3c ^ 0x2c;
        constants[26]=0x2f ^ 0xb ^ (0x10 ^ 0x20);
        constants[27]=0x5d ^ 0x10 ^ (0xeb ^ 0xbe);
        constants[28]=0x46 ^ 0x5f;
        constants[29]=0x9a ^ 0x87;
    }

    private static void initStrings() {
        // Each slot is filled by one of three decoders; a decoder that fails returns null, so a
        // slot can hold null, and a later split on it would throw.
        strings=new String[constants[29]];
        // Slot constants[0] becomes the separator that bootstrap splits descriptions on.
        strings[constants[0]]=decryptDesTruncated("", "");
        strings[constants[1]]=decodeXor("", "");
        strings[constants[3]]=decryptDes("", "");
        strings[constants[2]]=decryptDesTruncated("", "");
        strings[constants[4]]=decodeXor("", "");
        strings[constants[5]]=decodeXor("", "");
        strings[constants[12]]=decryptDes("", "");
        strings[constants[13]]=decryptDes("", "");
        strings[constants[14]]=decodeXor("", "");
        strings[constants[15]]=decryptDes("", "");
        strings[constants[16]]=decryptDesTruncated("", "");
        strings[constants[18]]=decryptDesTruncated("", "");
        strings[constants[20]]=decodeXor("", "");
        strings[constants[19]]=decryptDes("", "");
        strings[constants[7]]=decryptDesTruncated("", "");
        strings[constants[23]]=decryptDes("", "");
        strings[constants[25]]=decodeXor("", "");
        strings[constants[22]]=decodeXor("", "");
        strings[constants[21]]=decodeXor("", "");
        strings[constants[17]]=decryptDesTruncated("", "");
        strings[constants[26]]=decryptDesTruncated("", "");
        strings[constants[9]]=decodeXor("", "");
        strings[constants[10]]=decodeXor("", "");
        strings[constants[24]]=decryptDesTruncated("", "");
        strings[constants[27]]=decryptDes("", "");
        strings[constants[28]]=decryptDes("", "");
        strings[constants[8]]=decryptDes("", "");
        strings[constants[11]]=decryptDes("", "");
        strings[constants[6]]=decryptDes("", "");
    }

    private static void initBootstrapData() {
        // Sized by constants[6]; each write below places a strings entry at a permuted index, so
        // the index bootstrap receives differs from the strings index the text came from.
        bootstrapStrings=new String[constants[6]];
        bootstrapStrings[constants[7]]=strings[constants[1]];
        bootstrapStrings[constants[8]]=strings[constants[3]];
        bootstrapStrings[constants[9]]=strings[constants[2]];
        bootstrapStrings[constants[10]]=strings[constants[4]];
        bootstrapStrings[constants[11]]=strings[constants[5]];
        bootstrapStrings[constants[4]]=strings[constants[12]];
        bootstrapStrings[constants[5]]=strings[constants[13]];
        bootstrapStrings[constants[13]]=strings[constants[14]];
        bootstrapStrings[constants[2]]=strings[constants[15]];
        bootstrapStrings[constants[16]]=strings[constants[16]];
        bootstrapStrings[constants[17]]=strings[constants[18]];
        bootstrapStrings[constants[19]]=strings[constants[20]];
        bootstrapStrings[constants[21]]=strings[constants[19]];
        bootstrapStrings[constants[1]]=strings[constants[7]];
        bootstrapStrings[constants[22]]=strings[constants[23]];
        bootstrapStrings[constants[24]]=strings[constants[25]];
        bootstrapStrings[constants[18]]=strings[constants[22]];
        bootstrapStrings[constants[23]]=strings[constants[21]];
        bootstrapStrings[constants[0]]=strings[constants[17]];
        bootstrapStrings[constants[14]]=strings[constants[26]];
        bootstrapStrings[constants[25]]=strings[constants[9]];
        bootstrapStrings[constants[15]]=strings[constants[10]];
        bootstrapStrings[constants[12]]=strings[constants[24]];
        bootstrapStrings[constants[3]]=strings[constants[27]];
        bootstrapStrings[constants[26]]=strings[constants[28]];
        bootstrapStrings[constants[27]]=strings[constants[8]];
        bootstrapStrings[constants[28]]=strings[constants[11]];
        bootstrapStrings[constants[20]]=strings[constants[6]];
        // Three slots, since constants[2] is 3; the field-lookup branch of bootstrap picks one by
        // index, covering TimeUnit, HashMap and the primitive long.
        bootstrapClasses=new Class[constants[2]];
        bootstrapClasses[constants[3]]=TimeUnit.class;
        bootstrapClasses[constants[1]]=HashMap.class;
        bootstrapClasses[constants[0]]=Long.TYPE;
    }

    /**
     * Map from a connection's int value to the number of players counted with it; it is public and
     * written through linked setters.
     */
    public HashMap<Integer, Integer> cachedVersion;
    /**
     * Time stamp of the last rebuild, compared against the linked time source in
     * getGlobalVersions; the constructor passes -1 for it.
     */
    public long lastCache;

    /**
     * These go through the same setter types used after a rebuild, seeding the time with -1 and
     * the map with null.
     */
    public VersionStatistics() {
        resetLastCache(this, -1L);
        resetCachedVersion(this, null);
    }

    public HashMap<Integer, Integer> getGlobalVersions(boolean forceGet) {
        // The cached map is read through cell 0; a null result skips straight to a rebuild.
        HashMap cachedVersions = getCachedVersion(this);
        if (cachedVersions != null) {
            // The cache counts as fresh while the elapsed time is below one unit of the TimeUnit
            // from cell 5, converted to milliseconds; if one unit were 60000 ms, a stamp 30000 ms
            // old would return the cache and one 70000 ms old would rebuild.
            if (currentTimeMillis() - getLastCache(this) < toMillis(getCacheUnit(), 1L)) {
                // forceGet true bypasses a still-fresh cache, and the new map then replaces it at
                // the end.
                if (!forceGet) {
                    // This second read goes through cell 6, a call site separate from cell 0 but
                    // of the same type.
                    return (HashMap<Integer, Integer>) readCachedVersion(this);
                }
            }
        }
        // A fresh map is built on every rebuild, so the earlier map is replaced rather than
        // modified in place.
        HashMap<Integer, Integer> versions = new HashMap<>();
        // Walks from CloudBasedCore to its AdapterHandler and PlayerAdapter, streams the full
        // player list, maps each DatabasePlayer to its unique id and collects the ids; the
        // Function cast fixes the lambda's type for the untyped map accessor.
        List<UUID> users = (List<UUID>) collect(map(stream(getAllPlayers(getPlayerAdapter(getAdapterHandler(getCloudBasedCore())))),
                (Function<DatabasePlayer, UUID>) DatabasePlayer::getUniqueId), toList());
        // The iterator and its calls are also linked accessors, so the loop never calls Iterator
        // directly.
        Iterator usersIterator = iterator(users);
        while (hasNext(usersIterator)) {
            UUID uniqueId = (UUID) next(usersIterator);
            // Each id is looked up as an offline player through the player manager of the cloud
            // API, and the accessor typed (ICommunicationPromise)Object turns the promise into the
            // object cast here; n ids mean n lookups.
            IOfflineCloudPlayer op = (IOfflineCloudPlayer) getPromiseResult(getOfflinePlayer(getPlayerManager(getCloudAPI()), uniqueId));
            // Ids with no resolved player are skipped and add to no count.
            if (op == null) {
                continue;
            }
            // Reads the current count for this player's connection value, defaulting to the boxed
            // constants[0], and adds one; a value already counted twice becomes 3.
            int total = unboxInt((Integer) getOrDefault(versions, boxVersion(getVersion(getConnection(op))), boxDefault(constants[0]))) + 1;
            // The key is read again through cells 31 and 30 instead of reusing the one above; both
            // pairs have the same types as cells 26 and 25.
            put(versions, boxPutKey(readVersion(readConnection(op))), boxCount(total));
        }
        // The new map is stored before the time stamp, both through linked setters.
        setCachedVersion(this, versions);
        // The stamp comes from cell 35, a separate linked time source with the same no-argument
        // long type as cell 2, which is used in the freshness check.
        setLastCache(this, getCurrentTime());
        // Returns the map just built, whether or not forceGet was set.
        return versions;
    }

    // Resolves an encoded member reference into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException,
            NoSuchMethodException {
        try {
            // A description splits into at least four parts: the one at index 1 is the member
            // name, index 3 is a marker whose length selects the lookup, index 2 is a method
            // descriptor or a bootstrapClasses index, and the part at constants[0] names the owner
            // class.
            String[] parts = bootstrapStrings[Integer.parseInt(index)].split(strings[constants[0]]);
            // Class.forName here uses the loader of this class, so the owner must be visible from
            // it.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle handle = null;
            // Only the marker's length matters; a two-character marker, equal to constants[3],
            // selects findVirtual.
            int kind = parts[constants[2]].length();
            // Lengths up to constants[3] denote methods, whose descriptor is parsed from the part
            // at index 2 with this class's loader.
            if (kind <= constants[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], VersionStatistics.class
                        .getClassLoader());
                if (kind == constants[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    // Any shorter marker, so length 1 or 0, resolves a static method.
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Longer markers denote fields; the part at index 2 is then a number picking the
                // field type from bootstrapClasses.
                Class fieldType = bootstrapClasses[Integer.parseInt(parts[constants[3]])];
                // Length constants[2], which is 3, means an instance getter; constants[4] means a
                // static getter, constants[5] an instance setter, and any other length a static
                // setter.
                if (kind == constants[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so each cell in Linkage is linked once
            // for good.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Failures are only printed and null is returned; Linkage.site then rejects the null
            // as not a CallSite and raises a BootstrapMethodError, which the calling accessor
            // keeps in its cell.
            e.printStackTrace();
        }
        return null;
    }


    private static String decodeXor(String str, String key){

        // The input is Base64 text whose decoded bytes are read as UTF-8 before the XOR step, so
        // both the input and the result are char sequences.
        str= new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);

        char[] keyChars = key.toCharArray();
        // The key position starts at constants[0] and wraps with modulo; with a 3-character key,
        // position 4 uses keyChars[4 % 3], the second key character.
        int i=constants[0];
        StringBuilder result = new StringBuilder();
        for (char c : str.toCharArray()) {
            // XOR works on UTF-16 chars, not bytes, so one decoded char and one key char give one
            // output char.
            result.append((char) (c ^ keyChars[i++%keyChars.length]));
        }
        return result.toString();
    }

    private static String decryptDesTruncated(String str, String key) {
        try {
            // The key text is hashed, and the digest becomes the key material.
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.
                    getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf trims the digest, or zero-pads it, to exactly constants[14] bytes
            // before it is used as the DES key.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, constants[14]);

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher decipher = Cipher.getInstance("DES");
            // The mode is constants[3], which is 2, the value of Cipher.DECRYPT_MODE.
            decipher.init(constants[3], secretKey);
            byte[] plainTextBytes = decipher.doFinal(Base64.getDecoder().
                    decode(str.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String str, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.
                    getBytes(StandardCharsets.UTF_8));

            // Unlike decryptDesTruncated, the whole digest is passed as key material with no
            // length change.
            SecretKeySpec secretKey = new SecretKeySpec(digestOfPassword, "");
            Cipher decipher = Cipher.getInstance("");
            // Same decrypt mode as the truncated variant.
            decipher.init(constants[3], secretKey);
            byte[] plainTextBytes = decipher.doFinal(Base64.getDecoder().
                    decode(str.getBytes(StandardCharsets.UTF_8)));
            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures print and yield null, as in the other decoders.
            e.printStackTrace();
        }
        return null;
    }

    // Holds a lazily linked call site or the error raised while linking it.
    private static final class Linkage {

        /**
         * One slot per accessor, indices 0 to 37; a slot stays null until its accessor first links
         * it.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(38);

        /**
         * The linked object, a CallSite or a MethodHandle, or null when linking failed.
         */
        final Object value;

        /**
         * Error from linking, rethrown on every later use, so a failed link fails the same way
         * each time.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet keeps only the first Linkage stored in a slot; when threads race, the
            // loser's object is dropped, and every caller gets the winner from cells.get.
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            // A stored error takes precedence over the value, so a failed cell never yields null
            // to a caller.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                // The args go straight to the bootstrap method: a Lookup, a name, and at index 2
                // the MethodType the accessor expects.
                Object val = bootstrapMethod.invokeWithArguments(args);
                if (!(val instanceof CallSite))
                    throw new ClassCastException();
                // The target type must equal the MethodType the accessor supplied, because the
                // accessor later uses invokeExact, which needs the exact type; a mismatch becomes
                // a BootstrapMethodError.
                if (!((CallSite) val).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return val;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                // Rejects a bootstrap handle with fewer than two parameters, or one whose first
                // parameter is not a Lookup.
                if (bootstrapMethod.type().parameterCount() < 2 ||
                        bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle for the class in
                // args[2], so invoke converts it to that class or fails.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as it is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // The checks below run in order and each one overwrites t, so the last matching type
            // decides the error; IncompatibleClassChangeError remains only for other reflective
            // exceptions.
            LinkageError t = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                t = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                t = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                t = new NoSuchFieldError(e.getMessage());
            }
            // The original cause is kept when there is one, otherwise the reflective exception
            // itself.
            t.initCause(e.getCause() == null ? e : e.getCause());
            return t;
        }

        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            // The unchecked cast lets a checked Throwable leave methods that don't declare it;
            // pass never returns, and callers write throw before it only so no return is needed
            // after the call.
            @SuppressWarnings("unchecked") T t = (T) e;
            throw t;
        }
    }

    private static HashMap getCachedVersion(VersionStatistics statistics) {
        // Slot 0; each accessor below follows this pattern with its own slot: check the cell, link
        // on first use, then invoke.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup passed is this class's own, so bootstrap resolves members with this
                // class's access rights.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cachedVersionType()), null);
            } catch (LinkageError error) {
                // A linking failure is stored, so this call and every later one rethrow it rather
                // than retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The HashMap cast and the single VersionStatistics argument give invokeExact the type
            // (VersionStatistics)HashMap, matching cachedVersionType; changing either would throw
            // WrongMethodTypeException.
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(statistics);
        } catch (Throwable thrown) {
            // Exceptions from the target, checked or not, leave unchanged through pass.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to this class's static bootstrap method, found by findStatic
        // with bootstrapType; every other accessor calls this first.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VersionStatistics.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }


    private static MethodType bootstrapType() {
        // Signature (Lookup, String, MethodType)CallSite, matching bootstrap.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType cachedVersionType() {
        // Shared by cells 0 and 6; both wrappers cast to HashMap and pass one VersionStatistics.
        return MethodType.methodType(HashMap.class, new Class[]{VersionStatistics.class});
    }

    private static long currentTimeMillis() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // No arguments and a long cast give the exact type ()long from longSupplierType.
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType longSupplierType() {
        // Used by cells 2 and 35.
        return MethodType.methodType(Long.TYPE, new Class[0]);
    }

    private static long getLastCache(VersionStatistics statistics) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lastCacheType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // Typed (VersionStatistics)long; getGlobalVersions subtracts this from the cell 2
            // time.
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(statistics);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType lastCacheType() {
        return MethodType.methodType(Long.TYPE, new Class[]{VersionStatistics.class});
    }

    private static long toMillis(TimeUnit unit, long amount) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toMillisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The amount stays a primitive long; boxing it would break the exact
            // (TimeUnit,long)long type.
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(unit, amount);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toMillisType() {
        return MethodType.methodType(Long.TYPE, new Class[]{TimeUnit.class, Long.TYPE});
    }

    private static TimeUnit getCacheUnit() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheUnitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // Supplies the unit whose single amount, in milliseconds, bounds the cache age.
            return (TimeUnit) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cacheUnitType() {
        return MethodType.methodType(TimeUnit.class, new Class[0]);
    }

    private static HashMap readCachedVersion(VersionStatistics statistics) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cachedVersionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(statistics);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Object collect(Stream stream, Collector collector) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // Stream and Collector are raw here, so the collected value comes back as Object, and
            // getGlobalVersions casts it to List.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(stream, collector);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType collectType() {
        return MethodType.methodType(Object.class, new Class[]{Stream.class, Collector.class});
    }

    private static Stream map(Stream stream, Function mapper) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            // Typed (Stream,Function)Stream; the caller's cast of DatabasePlayer::getUniqueId only
            // matters for building the lambda.
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(stream, mapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType mapType  () {
        return MethodType.methodType(Stream.class, new Class[]{Stream.class, Function.class});
    }

    private static Stream stream(List list) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // Typed (List)Stream, taking the list returned by getAllPlayers.
            return (Stream) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType streamType() {
        return MethodType.methodType(Stream.class, new Class[]{List.class});
    }

    private static List getAllPlayers(PlayerAdapter adapter) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getAllPlayersType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            // Typed (PlayerAdapter)List; its elements are treated as DatabasePlayer by the mapper.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(adapter);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType getAllPlayersType() {
        return MethodType.methodType(List.class, new Class[]{PlayerAdapter.class});
    }

    private static PlayerAdapter getPlayerAdapter(AdapterHandler handler) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerAdapterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            // Typed (AdapterHandler)PlayerAdapter, the middle step of the chain in
            // getGlobalVersions.
            return (PlayerAdapter) ((CallSite) linked.get()).getTarget().invokeExact(handler);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerAdapterType () {
        return MethodType.methodType(PlayerAdapter.class, new Class[]{AdapterHandler.class});
    }

    private static AdapterHandler getAdapterHandler(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getAdapterHandlerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getAdapterHandlerType  () {
        return MethodType.methodType(AdapterHandler.class, new Class[]{CloudBasedCore.class});
    }

    private static CloudBasedCore getCloudBasedCore() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudBasedCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            // Takes no argument, so the CloudBasedCore it yields comes from a static source.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCloudBasedCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    private static Collector toList() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            // Supplies the Collector handed to collect.
            return (Collector) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toListType() {
        return MethodType.methodType(Collector.class, new Class[0]);
    }

    private static Iterator iterator(List list) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            // Typed (List)Iterator over the collected ids.
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, new Class[]{List.class});
    }

    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            // The boolean cast keeps invokeExact at (Iterator)boolean.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }



    private static MethodType hasNextType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{Iterator.class});
    }

    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            // Returned as Object; the loop casts each element to UUID.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType nextType() {
        return MethodType.methodType(Object.class, new Class[]{Iterator.class});
    }

    private static Object getPromiseResult(ICommunicationPromise promise) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPromiseResultType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            // Typed (ICommunicationPromise)Object; the result is cast to IOfflineCloudPlayer and
            // checked for null by the loop.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(promise);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPromiseResultType() {
        return MethodType.methodType(Object.class, new Class[]{ICommunicationPromise.class});
    }

    private static ICommunicationPromise getOfflinePlayer(ICloudPlayerManager playerManager, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getOfflinePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            // Both arguments keep their declared types, so the call matches
            // (ICloudPlayerManager,UUID)ICommunicationPromise.
            return (ICommunicationPromise) ((CallSite) linked.get()).getTarget().invokeExact(playerManager, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getOfflinePlayerType() {
        return MethodType.methodType(ICommunicationPromise.class, new Class[]{ICloudPlayerManager.class, UUID.class});
    }

    private static ICloudPlayerManager getPlayerManager(ICloudAPI cloudAPI) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerManagerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (ICloudPlayerManager) ((CallSite) linked.get()).getTarget().invokeExact(cloudAPI);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerManagerType() {
        return MethodType.methodType(ICloudPlayerManager.class, new Class[]{ICloudAPI.class});
    }

    private static ICloudAPI getCloudAPI() {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCloudAPIType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            // No-argument source of the ICloudAPI whose player manager resolves each id.
            return (ICloudAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCloudAPIType() {
        return MethodType.methodType(ICloudAPI.class, new Class[0]);
    }

    private static int unboxInt(Integer value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            // Typed (Integer)int; the Integer passed in is handed to the target unchanged,
            // including null.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType unboxIntType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Integer.class});
    }

    private static Object getOrDefault(HashMap map, Object key, Object defaultValue) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            // Shares mapAccessType with put: both take the map and two Objects and return Object.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, defaultValue);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType mapAccessType() {
        return MethodType.methodType(Object.class, new Class[]{HashMap.class, Object.class, Object.class});
    }

    private static Integer boxVersion(int value) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            // Cells 24, 27, 29 and 32 all have the type (int)Integer but are linked separately, so
            // each can resolve to its own target.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxIntType() {
        return MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
    }

    private static int getVersion(IPlayerConnection connection) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            // Typed (IPlayerConnection)int; this value becomes the lookup key for getOrDefault.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType versionType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{IPlayerConnection.class});
    }

    private static IPlayerConnection getConnection(IOfflineCloudPlayer player) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            // Typed (IOfflineCloudPlayer)IPlayerConnection, feeding getVersion.
            return (IPlayerConnection) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType connectionType() {
        return MethodType.methodType(IPlayerConnection.class, new Class[]{IOfflineCloudPlayer.class});
    }

    private static Integer boxDefault(int value) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            // Boxes the default count passed to getOrDefault.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static Object put(HashMap map, Object key, Object value) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapAccessType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            // getGlobalVersions ignores the Object this returns.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Integer boxPutKey(int value) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            // Boxes the key for put, separately from the key boxed in cell 24.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static int readVersion(IPlayerConnection connection) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            // Second version reader, of the same type as cell 25.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(connection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }



    private static IPlayerConnection readConnection(IOfflineCloudPlayer player) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", connectionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            // Second connection reader, of the same type as cell 26.
            return (IPlayerConnection) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Integer boxCount(int value) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            // Boxes the incremented count stored by put.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCachedVersion(VersionStatistics statistics, HashMap versions) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setCachedVersionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        // With no cast, invokeExact here has a void result, matching setCachedVersionType.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(statistics, versions);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static MethodType setCachedVersionType() {
        // Void.TYPE marks that the target returns nothing.
        return MethodType.methodType(Void.TYPE, new Class[]{VersionStatistics.class, HashMap.class});
    }

    private static void setLastCache(VersionStatistics statistics, long time) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setLastCacheType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        // The time stays a primitive long to match (VersionStatistics,long)void.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(statistics, time);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setLastCacheType   () {
        return MethodType.methodType(Void.TYPE, new Class[]{VersionStatistics.class, Long.TYPE});
    }

    private static long getCurrentTime() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            // Time read for the new stamp after a rebuild.
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void resetLastCache(VersionStatistics statistics, long time) {
        // Slot 36, called only by the constructor, shares its type with slot 34 but is linked on
        // its own.
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setLastCacheType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(statistics, time);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static void resetCachedVersion(VersionStatistics statistics, HashMap versions) {
        // Slot 37 is the constructor's map setter, the last of the 38 slots in Linkage.cells.
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setCachedVersionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(statistics, versions);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
