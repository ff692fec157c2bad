/*
 * Keeps a per-instance map from Finder keys to cached objects and a class-wide registry from Class
 * keys to AdapterCache instances. Every public operation delegates to a private static helper that
 * runs through a method-handle call site. Each helper links its site on first use by calling the
 * bootstrap method on an entry of bootstrapStrings, and stores the result in its own cell of
 * Linkage.cells; later calls reuse that cell, and a failed link is stored and rethrown on each
 * later call. The static initializer has to run initConstants, initStrings and
 * initBootstrapStrings in that order, because each one reads arrays that the earlier ones fill.
 */
package net.galrevik.database.mongodb;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;

/**
 * T is used only in unchecked casts on values read back from untyped maps, so nothing checks that
 * a stored value really is a T until the caller uses it.
 */
public class AdapterCache<T> {

    /**
     * Field types for getter and setter link entries, indexed by the third part of an entry;
     * initBootstrapStrings fills it with a single HashMap.class slot.
     */
    private static Class[] classes;
    /**
     * Encoded link entries; bootstrap picks one by parsing the call-site name as an integer index.
     */
    private static String[] bootstrapStrings;
    /**
     * Small integers used elsewhere as array sizes, array indices, a cipher mode, a key length and
     * a starting offset, so it must be filled before anything else reads it.
     */
    private static int[] constants;
    /**
     * Decoded text; bootstrap splits entries on the value at index 0, and initBootstrapStrings
     * copies the other slots into bootstrapStrings.
     */
    private static String[] strings;

    /**
     * One plain HashMap shared by the whole class, keyed by Class, reached through the no-argument
     * sites in cells 7, 16 and 23.
     */
    public static final HashMap<Class, AdapterCache> adapters;
    public HashMap<Finder, Object> data;

    static {
        // Order matters: initStrings indexes by constants, and initBootstrapStrings reads both
        // constants and strings.
        initConstants();
        initStrings();
        initBootstrapStrings();
        adapters = new HashMap<>();
    }

    /**
     * Gets this cache's map through the cell 2 site, then passes that map and the finder to the
     * (HashMap, Object)Object site in cell 0.
     */
    public Object getObjectCache(final Finder finder) {
        return getObjectCacheEntry(cacheMapOf(this), finder);
    }

    /**
     * Hands this instance and a new HashMap to the setter-shaped (AdapterCache, HashMap)void site
     * in cell 3.
     */
    public AdapterCache() {
        setCacheMap(this, new HashMap<>());
    }

    /**
     * Hashes the keyword and uses the digest as the key bytes, Base64-decodes the text, runs it
     * through the cipher and reads the output as UTF-8.
     */
    private static String decryptWithDigest(String text, String keyword) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(keyword.getBytes(StandardCharsets.UTF_8)), "");
            Cipher desCipher = Cipher.getInstance("");
            // The mode comes from constants[3], the length of a two-character string, which is 2,
            // the value Cipher uses for DECRYPT_MODE.
            desCipher.init(constants[3], key);
            byte[] array = Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8));
            byte[] array2 = desCipher.doFinal(array);
            return new String(array2, StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Returning null instead of throwing leaves that strings slot null and lets class
            // initialization go on.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the map through the cell 5 site and looks the finder up through the cell 4 site; the
     * cast to T is unchecked.
     */
    public T getCache(final Finder finder) {
        return (T) getCacheEntry(cacheMapForGet(this), finder);
    }

    /**
     * Stores the pair through the cell 6 site, ignoring that call's result.
     */
    public static AdapterCache saveAdapter(Class classOfT, final AdapterCache adapterCache) {
        putAdapterEntry(adaptersMapForSave(), classOfT, adapterCache);
        // The returned value comes from a second lookup through the cell 8 site, not straight from
        // the adapterCache argument.
        return lookupAdapter(classOfT);
    }

    // Resolves an encoded "owner, name, kind, descriptor" entry into a call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name parses to a bootstrapStrings index; a name that isn't a number throws
            // NumberFormatException, which the catch below turns into a null return.
            final String[] split = AdapterCache.bootstrapStrings[Integer.parseInt(s)].split(AdapterCache.strings[0]);
            // Class.forName loads and initializes the owner class with this class's loader.
            final Class<?> forName = Class.forName(split[0]);
            final String s2 = split[1];
            MethodHandle methodHandle = null;
            // The length of the fourth part selects the kind of handle; for example, a fourth part
            // of length 2 means split[2] is a method descriptor and the method is found with
            // findVirtual.
            final int length = split[3].length();
            if (length <= 2) {
                // The descriptor is parsed against this class's loader, so the types it names must
                // be visible to that loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[2], AdapterCache.class.getClassLoader());
                if (length == 2) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    // Fourth parts of length 0 or 1 mean a static method.
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For field entries the third part is an index into classes, not a descriptor.
                final Class clazz = AdapterCache.classes[Integer.parseInt(split[2])];
                if (length == 3) {
                    methodHandle = lookup.findGetter(forName, s2, (Class<?>)clazz);
                }
                else if (length == 4) {
                    methodHandle = lookup.findStaticGetter(forName, s2, (Class<?>)clazz);
                }
                else if (length == 5) {
                    methodHandle = lookup.findSetter(forName, s2, (Class<?>)clazz);
                }
                else {
                    // Any length of 6 or more falls through to a static setter.
                    methodHandle = lookup.findStaticSetter(forName, s2, (Class<?>)clazz);
                }
            }
            // A ConstantCallSite fixes the target for good, and each helper links its cell only
            // once.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // The null goes back to Linkage.site, which rejects it because it is not a CallSite.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get-or-put: the presence test uses the cell 9 site, the read uses cell 10 and the store uses
     * cell 11.
     */
    public T getCache(final Finder finder, final T t) {
        if (hasCachedValue(this, finder)) {
            return (T)getCachedValue(this, finder);
        }
        // When the finder is absent, t is stored and returned, so the first caller's default
        // becomes the value later callers get back.
        putCachedValue(this, finder, t);
        return t;
    }

    /**
     * Same steps as decryptWithDigest, except the digest is cut with Arrays.copyOf to constants[7]
     * bytes, because a DES key has a fixed byte length.
     */
    private static String decryptDes(String text, String keyword) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyword.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(constants[3], key);
            byte[] array = Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8));
            byte[] array2 = desCipher.doFinal(array);
            return new String(array2, StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Each slot is filled by one of the three decoders; both cipher decoders return null on
     * failure, but decryptXor catches nothing, so an exception there aborts class initialization.
     */
    private static void initStrings() {
        // The array length comes from constants[13], so every index below has to be smaller than
        // that value.
        AdapterCache.strings = new String[constants[13]];
        AdapterCache.strings[constants[0]] = decryptDes("", "");
        AdapterCache.strings[constants[1]] = decryptWithDigest("", "");
        AdapterCache.strings[constants[3]] = decryptXor("", "");
        AdapterCache.strings[constants[2]] = decryptWithDigest("", "");
        AdapterCache.strings[constants[4]] = decryptDes("", "");
        AdapterCache.strings[constants[5]] = decryptDes("", "");
        AdapterCache.strings[constants[8]] = decryptDes("", "");
        AdapterCache.strings[constants[11]] = decryptWithDigest("", "");
        AdapterCache.strings[constants[7]] = decryptDes("", "");
        AdapterCache.strings[constants[12]] = decryptWithDigest("", "");
        AdapterCache.strings[constants[9]] = decryptWithDigest("", "");
        AdapterCache.strings[constants[10]] = decryptWithDigest("", "");
        AdapterCache.strings[constants[6]] = decryptDes("", "");
    }

    /**
     * Gets the map through the cell 13 site and tests the finder through the (HashMap,
     * Object)boolean site in cell 12.
     */
    public boolean isCached(final Finder finder) {
        return containsCacheKey(cacheMapForIsCached(this), finder);
    }

    /**
     * Unlike getCache(Finder, T), this stores nothing; it sends the map, the finder and the
     * fallback in a single call to the three-argument site in cell 14.
     */
    public Object getObjectCache(final Finder finder, final Object o) {
        return getObjectCacheOrDefault(cacheMapForDefault(this), finder, o);
    }

    /**
     * Uses the no-argument site in cell 16, which gets no instance and so can reach only static
     * state.
     */
    public static HashMap<Class, AdapterCache> getAdapters() {
        return getAdaptersMap();
    }

    /**
     * Copies strings into bootstrapStrings in a different order, sharing the same String
     * references, and also creates classes, sized constants[1] (a one-character string's length,
     * so 1).
     */
    private static void initBootstrapStrings() {
        AdapterCache.bootstrapStrings = new String[constants[6]];
        AdapterCache.bootstrapStrings[constants[2]] = AdapterCache.strings[constants[1]];
        AdapterCache.bootstrapStrings[constants[3]] = AdapterCache.strings[constants[3]];
        AdapterCache.bootstrapStrings[constants[7]] = AdapterCache.strings[constants[2]];
        AdapterCache.bootstrapStrings[constants[8]] = AdapterCache.strings[constants[4]];
        AdapterCache.bootstrapStrings[constants[9]] = AdapterCache.strings[constants[5]];
        AdapterCache.bootstrapStrings[constants[0]] = AdapterCache.strings[constants[8]];
        AdapterCache.bootstrapStrings[constants[10]] = AdapterCache.strings[constants[11]];
        AdapterCache.bootstrapStrings[constants[12]] = AdapterCache.strings[constants[7]];
        AdapterCache.bootstrapStrings[constants[4]] = AdapterCache.strings[constants[12]];
        AdapterCache.bootstrapStrings[constants[5]] = AdapterCache.strings[constants[9]];
        AdapterCache.bootstrapStrings[constants[11]] = AdapterCache.strings[constants[10]];
        AdapterCache.bootstrapStrings[constants[1]] = AdapterCache.strings[constants[6]];
        (AdapterCache.classes = new Class[constants[1]])[constants[0]] = HashMap.class;
    }

    /**
     * The presence test (cells 18 and 17) and the removal (cells 20 and 19) are separate calls, so
     * another thread could change the map between them.
     */
    public void remove(final Finder finder) {
        if (!containsKeyBeforeRemove(cacheMapForCheck(this), finder)) {
            return;
        }
        removeCacheEntry(cacheMapForRemoval(this), finder);
    }

    /**
     * Each value comes from an XOR or mask expression or from a string literal's length; nothing
     * else in the class writes to this array.
     */
    private static void initConstants() {
        (AdapterCache.constants = new int[14])[0] = (0xDE ^ 0x82) & ~(0xFD ^ 0xA1);
        // These three come from string lengths, so constants[1], [2] and [3] are 1, 3 and 2.
        AdapterCache.constants[1] = " ".length();
        AdapterCache.constants[2] = "   ".length();
        AdapterCache.constants[3] = "  ".length();
        AdapterCache.constants[4] = (0x85 ^ 0x81);
        AdapterCache.constants[5] = (0x58 ^ 0x5D);
        AdapterCache.constants[6] = (0x7D ^ 0x74 ^ (0x11 ^ 0x14));
        AdapterCache.constants[7] = (0x4D ^ 0x2 ^ (0x12 ^ 0x55));
        AdapterCache.constants[8] = (0xA3 ^ 0xA5);
        AdapterCache.constants[9] = (0x2F ^ 0x25);
        AdapterCache.constants[10] = (0x75 ^ 0x7E);
        AdapterCache.constants[11] = (0x73 ^ 0x74);
        AdapterCache.constants[12] = (0x14 ^ 0x70 ^ (0x12 ^ 0x7F));
        AdapterCache.constants[13] = (0x47 ^ 0x4A);
    }

    /**
     * Goes through the cell 21 site, so the caller gets whatever map object that site returns, not
     * a copy made here.
     */
    public HashMap<Finder, Object> getData() {
        return getCacheMap(this);
    }

    /**
     * Static overload chosen by its Class argument; it looks the class up in the registry through
     * cells 23 and 22 and casts without checking.
     */
    public static AdapterCache getCache(Class classOfT) {
        return (AdapterCache) lookupAdapterByClass(adaptersMapForGetCache(), classOfT);
    }

    /**
     * Unlike getCache(Finder, T), this writes without checking first, through cells 25 and 24, so
     * an existing entry for the finder is overwritten.
     */
    public void cache(final Finder finder, final Object o) {
        putCacheEntry(cacheMapForCache(this), finder, o);
    }

    /**
     * Base64-decodes the text into a UTF-8 string, then XORs each character with the keyword
     * character at the same position, reusing the keyword cyclically.
     */
    private static String decryptXor(String text, String keyword) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = keyword.toCharArray();
        // The keyword position starts at constants[0] and moves up by one per character.
        int n = constants[0];
        for (final char c : text.toCharArray()) {
            // The modulo wraps the keyword; with a three-character keyword, text characters 0, 1,
            // 2, 3 pair with keyword characters 0, 1, 2, 0.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Hands a fresh HashMap to the cell 26 site, which has the same setter shape as the
     * constructor's cell 3 site but is linked separately.
     */
    public void clear() {
        resetCacheMap(this, new HashMap<>());
    }

    /**
     * Pattern shared by every helper below: read the cell, link it on first use, then call the
     * linked target with arguments of exactly the site's static type.
     */
    private static Object getObjectCacheEntry(final HashMap map, final Object key) {
        // A null cell means no thread has linked this site yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking passes the bootstrap handle, this class's lookup, a name and the
                // expected MethodType, which Linkage.site checks against the target it gets back.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectGetType()), null);
            }
            catch (LinkageError error) {
                // Keeping the error means later calls rethrow it from get() instead of trying to
                // link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument and return types to match the site's MethodType
            // exactly, which is why the result is cast to Object and why objectGetType has to
            // agree with this call.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable thrown) {
            // pass throws the original Throwable unchanged, so checked exceptions from the target
            // reach the caller without being wrapped; the throw keyword only satisfies the
            // compiler.
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Finds the bootstrap method reflectively and keeps it in cell 1, so every other helper shares
     * one handle.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AdapterCache.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // A ReflectiveOperationException is turned into a LinkageError so it fits the
                // cell's error field and is rethrown the same way as other linking failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap method's signature, (Lookup, String, MethodType)CallSite; if they
     * differ, findStatic fails.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by cells 0, 4, 19 and 22; it must match the Object cast and the two arguments used at
     * those call sites.
     */
    private static MethodType objectGetType() {
        final Class<?>[] parameters = new Class[] { HashMap.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Gets this instance's map through cell 2 for getObjectCache(Finder).
     */
    private static HashMap cacheMapOf(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by cells 2, 5, 13, 15, 18, 20, 21 and 25, each linked as its own site even though
     * they have the same type.
     */
    private static MethodType cacheMapType() {
        final Class<?>[] parameters = new Class[] { AdapterCache.class };
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Cell 3 has a void type, so its invokeExact call is a plain statement with no cast; adding a
     * cast would change the call's type and make it fail.
     */
    private static void setCacheMap(final AdapterCache cache, final HashMap map) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setCacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cache, map);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by the constructor's cell 3 site and clear's cell 26 site.
     */
    private static MethodType setCacheMapType() {
        final Class<?>[] parameters = new Class[] { AdapterCache.class, HashMap.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4 lookup used by getCache(Finder).
     */
    private static Object getCacheEntry(final HashMap map, final Object key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectGetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 5 map read used by getCache(Finder).
     */
    private static HashMap cacheMapForGet(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 6 store used by saveAdapter; it returns the site's result, which saveAdapter discards.
     */
    private static Object putAdapterEntry(final HashMap map, final Object key, final Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", triObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by cells 6, 14 and 24, all of which take a map and two Object values.
     */
    private static MethodType triObjectType() {
        final Class<?>[] parameters = new Class[] { HashMap.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 7 takes no arguments and yields the registry map for saveAdapter.
     */
    private static HashMap adaptersMapForSave() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", adaptersMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * The empty parameter array gives a ()HashMap type for cells 7, 16 and 23.
     */
    private static MethodType adaptersMapType() {
        final Class<?>[] parameters = new Class[0];
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Cell 8 takes only a Class and returns an AdapterCache, the value saveAdapter hands back.
     */
    private static AdapterCache lookupAdapter(final Class clazz) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", adapterLookupType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * The AdapterCache return type must match the cast in lookupAdapter exactly, because the call
     * uses invokeExact.
     */
    private static MethodType adapterLookupType() {
        final Class<?>[] parameters = new Class[] { Class.class };
        return MethodType.methodType(AdapterCache.class, parameters);
    }

    /**
     * Cell 9 takes the cache itself, not its map, unlike containsCacheKey.
     */
    private static boolean hasCachedValue(final AdapterCache cache, final Finder finder) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasCachedType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // The primitive boolean cast is part of the exact call type; casting to Boolean would
            // not match the site.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cache, finder);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Gives the (AdapterCache, Finder)boolean type that hasCachedValue's cast relies on.
     */
    private static MethodType hasCachedType() {
        final Class<?>[] parameters = new Class[] { AdapterCache.class, Finder.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 10 read that getCache(Finder, T) uses once the presence test returns true.
     */
    private static Object getCachedValue(final AdapterCache cache, final Finder finder) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCachedType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(cache, finder);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Same parameters as hasCachedType, but with an Object return.
     */
    private static MethodType getCachedType() {
        final Class<?>[] parameters = new Class[] { AdapterCache.class, Finder.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 11 store for the default in getCache(Finder, T); void, so there is no cast.
     */
    private static void putCachedValue(final AdapterCache cache, final Finder finder, final Object value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", putCachedType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cache, finder, value);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Three parameters with a void return, matching putCachedValue's statement call.
     */
    private static MethodType putCachedType() {
        final Class<?>[] parameters = new Class[] { AdapterCache.class, Finder.class, Object.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 12 presence test used by isCached.
     */
    private static boolean containsCacheKey(final HashMap map, final Object key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsKeyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Shared by cells 12 and 17.
     */
    private static MethodType containsKeyType() {
        final Class<?>[] parameters = new Class[] { HashMap.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 13 map read used by isCached.
     */
    private static HashMap cacheMapForIsCached(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 14 takes the map, key and fallback in a single call for getObjectCache(Finder, Object).
     */
    private static Object getObjectCacheOrDefault(final HashMap map, final Object key, final Object defaultValue) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", triObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, defaultValue);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 15 map read used by getObjectCache(Finder, Object).
     */
    private static HashMap cacheMapForDefault(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 16 registry read used by getAdapters.
     */
    private static HashMap getAdaptersMap() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", adaptersMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 17 presence test that remove runs before removing.
     */
    private static boolean containsKeyBeforeRemove(final HashMap map, final Object key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsKeyType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 18 map read for remove's presence test.
     */
    private static HashMap cacheMapForCheck(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 19 takes a map and key and returns an Object, which remove ignores.
     */
    private static Object removeCacheEntry(final HashMap map, final Object key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectGetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 20 map read for remove's removal step; it is separate from cell 18, so the two steps
     * may see different map objects.
     */
    private static HashMap cacheMapForRemoval(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 21 map read used by getData.
     */
    private static HashMap getCacheMap(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 22 lookup used by the static getCache(Class).
     */
    private static Object lookupAdapterByClass(final HashMap map, final Object key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectGetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 23 registry read used by the static getCache(Class).
     */
    private static HashMap adaptersMapForGetCache() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", adaptersMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 24 store used by cache; its result is discarded there.
     */
    private static Object putCacheEntry(final HashMap map, final Object key, final Object value) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", triObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 25 map read used by cache.
     */
    private static HashMap cacheMapForCache(final AdapterCache cache) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(cache);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 26 setter-shaped site used by clear.
     */
    private static void resetCacheMap(final AdapterCache cache, final HashMap map) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setCacheMapType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cache, map);
        }
        catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on each use
    private static final class Linkage
    {
        /**
         * One slot per helper, 0 through 26; an AtomicReferenceArray lets threads publish a linked
         * site without locking.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Threads that race to link the same cell may each run the bootstrap, but all of them end
         * up using whichever Linkage was stored first.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            final Linkage linkage = new Linkage(value, error);
            // compareAndSet only writes into an empty cell, so the first stored value or error is
            // never replaced.
            Linkage.cells.compareAndSet(cell, null, linkage);
            // Reading the cell back, instead of returning the new object, is what makes every
            // racing thread agree.
            return Linkage.cells.get(cell);
        }
        
        /**
         * A Linkage holds either a value or an error; a stored error wins and is thrown on every
         * call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals the requested type.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType; if it does not match, the helper's
                // later invokeExact would fail, so the mismatch is reported here at link time.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                // Errors pass through as they are; any other Throwable, such as the
                // ClassCastException above, is wrapped in a BootstrapMethodError, which a helper's
                // catch keeps in its cell.
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Runs a bootstrap that must take at least two parameters with a Lookup first, and passes
         * its result through an identity handle for the class given as arguments[2].
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invoking the identity handle with invoke converts the bootstrap result to that
                // class, so a wrong type fails here.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Returns the cause directly when it is already a LinkageError; otherwise maps the
         * reflective exception to the matching error type, defaulting to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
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
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        /**
         * Because the unchecked cast to T is erased, the Throwable is rethrown as is while the
         * compiler treats it as an unchecked RuntimeException.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            // Sized 27, which must match the highest cell index used by the helpers plus one.
            cells = new AtomicReferenceArray<Linkage>(27);
        }
    }
}
