/*
 * Base class for adapters that store models of type T, a DocumentCommon subtype, in one MongoDB
 * collection of BSON Documents. Subclasses implement the abstract create, read, update, delete and
 * exists operations; the base class holds the collection plus an optional cache, and its cache
 * helpers forward to AdapterCache. Calls to other objects do not appear directly: each passes
 * through a private static wrapper that resolves a method handle on first use, through bootstrap
 * and a symbol table, and reuses it afterwards. The static initializer must fill NUMBERS, then
 * STRINGS, then the bootstrap tables, because each step reads the one before it.
 */
package net.galrevik.database.mongodb;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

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

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.Core;

import org.bson.Document;

/**
 * T is the model type that subclasses load and save; the raw AdapterCache and Class fields carry
 * no type parameters, so the cache getters cast their results to T without a check.
 */
public abstract class DatabaseAdapter<T extends DocumentCommon> {

    /**
     * Holds 27 entries filled by initStrings. Entries 0 and 1 are the text parts of the
     * checkNullResult message, entry 2 is the separator bootstrap splits symbols on, and entries 3
     * to 26 are copied into BOOTSTRAP_SYMBOLS.
     */
    private static String[] STRINGS;

    /**
     * Index constants used in place of literal ints across the class; the decrypt helpers,
     * bootstrap and several public methods read it, so it must be filled before any of them run.
     */
    private static int[] NUMBERS;
    
    /**
     * Set once by either constructor from the chain of linked calls; getCollection and
     * checkNullResult reach the collection through their own linked calls and do not read this
     * field directly.
     */
    public final MongoCollection<Document> collection;
    /**
     * Left null by the one-argument constructor; only the three-argument constructor assigns it,
     * from the slot 22 call.
     */
    public final AdapterCache adapterCache;
    /**
     * Left null by the one-argument constructor; otherwise it is whatever Class the slot 23 call
     * returns for the obj argument.
     */
    public final Class cacheType;

    static {
        // Order matters: initStrings indexes NUMBERS and its helpers read NUMBERS, and
        // initBootstrapTables copies from STRINGS, so any reordering would read null arrays and
        // fail class initialization.
        initNumbers();
        initStrings();
        initBootstrapTables();
    }

    /**
     * Builds an adapter with no cache: both cache fields stay null, which is what the has-cache
     * checks in the cache methods guard against.
     */
    public DatabaseAdapter(String collection) {
        // Evaluated innermost first: the slot 36 call yields a Core, slot 35 turns it into a
        // MongoConnection, slot 34 into a MongoDatabase, and slot 33 picks the collection by the
        // given name.
        this.collection = linkNamedCollection(linkDatabaseOf(linkConnectionOfCore(linkCoreOf())), collection);
        this.adapterCache = null;
        this.cacheType = null;
    }

    /**
     * Builds an adapter with a cache; D only types the obj argument, whose Class is stored in
     * cacheType.
     */
    public <D> DatabaseAdapter(String collection, D obj, Class cacheProvider) {
        // Same shape of chain as the one-argument constructor but through slots 21, 20, 19 and 18,
        // so each constructor links and keeps its own call sites.
        this.collection = linkCollection(linkDatabase(linkConnectionOf(linkCore())), collection);
        // A fresh AdapterCache is passed with cacheProvider to the slot 22 call, and the
        // AdapterCache that call returns is the one stored.
        this.adapterCache = linkCacheFor(cacheProvider, new AdapterCache<>());
        this.cacheType = linkClassOf(obj);
    }

    /**
     * Lookup by Finder is left to subclasses; the base class itself never calls this or the other
     * abstract operations.
     */
    public abstract T getModel(Finder finder);

    /**
     * Goes through slot 29, whose call type takes this adapter and returns a MongoCollection,
     * instead of reading the collection field.
     */
    public MongoCollection<Document> getCollection(){
        return linkCollectionForGetCollection(this);
    }

    public abstract void createModel(T model);

    public abstract void deleteModel(Finder finder);

    public abstract List<T> getAllModels();

    public abstract boolean exists(Finder finder);

    /**
     * The deleteNullValues flag is passed through to the subclass unchanged; the base class places
     * no rule on it.
     */
    public abstract void updateModel(Finder finder, T element, boolean deleteNullValues);

    public void cache(T model){

    }

    /**
     * Subclasses decide how a model refreshes the cache; no base method here calls it.
     */
    public abstract void updateCache(T model);

    /**
     * Two linked calls: slot 6 gets an AdapterCache from this adapter and slot 5 runs a void
     * operation on it. No null check comes first, so how a missing cache is handled rests on the
     * linked targets.
     */
    public void clearCache() {
        linkClearCache(linkCacheForClear(this));
    }

    /**
     * NUMBERS[0] is 1 and NUMBERS[1] is 0, so a non-null AdapterCache from slot 37 gives 1 != 0,
     * which is true, and a null one gives 0 != 0, which is false.
     */
    public boolean hasCache(){
        return ((linkCacheForHasCache(this) != null) ? NUMBERS[0] : NUMBERS[1]) != 0;
    }

    /**
     * Unlike the plain getters, this checks for a cache first, so an adapter built without one
     * answers false instead of calling into a missing cache.
     */
    public boolean isCached(Finder finder){
        // NUMBERS[1] is 0, so this returns false when the slot 2 check reports no cache.
        if(!linkHasCache(this)) return NUMBERS[1] != 0;
        // Slot 4 fetches the AdapterCache and slot 3 asks it about the finder, returning that
        // boolean as is.
        return linkIsCached(linkCacheForIsCached(this), finder);
    }

    /**
     * Stores model under finder with no has-cache check; slot 41 fetches the AdapterCache and slot
     * 40 performs the three-argument void call.
     */
    public void cache(Finder finder, Object model){
        linkCachePut(linkCacheForCache(this), finder, model);
    }

    /**
     * No has-cache check is made, and the Object from slot 38 is cast to T without checking, so a
     * wrongly typed entry only fails where the caller uses it as T.
     */
    public T getCache(Finder finder){
        return (T) linkGetCache(linkCacheForGetCache(this), finder);
    }

    /**
     * Returns defaultValue without touching any cache when the slot 30 check reports none;
     * otherwise slots 32 and 31 pass the default through to the cache lookup.
     */
    public T getCache(Finder finder, T defaultValue){
        if(!linkHasCacheForGetCache(this)) return defaultValue;
        return (T) linkGetCacheOrDefault(linkCacheForGetCacheDefault(this), finder, defaultValue);
    }

    /**
     * Same guard and default handling as getCache with a default, but through slots 24, 26 and 25
     * and with no cast to T.
     */
    public Object getCachedObject(Finder finder, Object defaultObj){
        if(!linkHasCacheForDefault(this)) return defaultObj;
        return linkGetCachedObjectOrDefault(linkCacheForGetCachedDefault(this), finder, defaultObj);
    }

    /**
     * Unguarded lookup through slots 17 and 16, returning the raw Object.
     */
    public Object getCachedObject(Finder finder){
        return linkGetCachedObject(linkCacheForGetCachedObject(this), finder);
    }

    /**
     * Unguarded removal: slot 28 fetches the AdapterCache and slot 27 performs the two-argument
     * void call with the finder.
     */
    public void removeCache(Finder finder) {
        linkRemoveCache(linkCacheForRemove(this), finder);
    }

    /**
     * Returns whatever the slot 0 call yields for this adapter, which has the same call type as
     * the other cache fetches but its own slot.
     */
    public AdapterCache getAdapterCache() {
        return linkGetAdapterCache(this);
    }

    /**
     * Builds a message and hands it, with the document, to the slot 7 call; what happens when
     * document is null depends on that target.
     */
    public void checkNullResult(Document document, Finder finder) {
        // Read from the inside out: a new StringBuilder gets STRINGS[0], then the collection
        // namespace name (slots 15, 14 and 13), then STRINGS[1], then the finder as an Object, and
        // slot 8 turns it into a String. NUMBERS[1] is 0 and NUMBERS[0] is 1, which fixes that
        // order of the two text parts.
        linkReport(document, linkBuildString(linkAppendObject(linkAppendString(linkAppendString2(linkAppendString3(new StringBuilder(), STRINGS[NUMBERS[1]]), linkNamespaceName(linkNamespace(linkCollectionForCheck(this)))), STRINGS[NUMBERS[0]]), finder)));
    }

    /**
     * Fills 28 slots. Indexes 0 to 3 come from string lengths, so NUMBERS[0] is 1, [1] is 0, [2]
     * is 2 and [3] is 3; the rest are literals. The array is a shuffled set of the ints 0 to 27,
     * for example NUMBERS[6] is 24 and NUMBERS[27] is 27.
     */
    private static void initNumbers() {
        (NUMBERS = new int[28])[0] = " ".length();
        DatabaseAdapter.NUMBERS[1] = 0;
        DatabaseAdapter.NUMBERS[2] = "  ".length();
        DatabaseAdapter.NUMBERS[3] = "   ".length();
        DatabaseAdapter.NUMBERS[4] = 4;
        DatabaseAdapter.NUMBERS[5] = 5;
        DatabaseAdapter.NUMBERS[6] = 24;
        DatabaseAdapter.NUMBERS[7] = 10;
        DatabaseAdapter.NUMBERS[8] = 17;
        DatabaseAdapter.NUMBERS[9] = 6;
        DatabaseAdapter.NUMBERS[10] = 14;
        DatabaseAdapter.NUMBERS[11] = 7;
        DatabaseAdapter.NUMBERS[12] = 8;
        DatabaseAdapter.NUMBERS[13] = 9;
        DatabaseAdapter.NUMBERS[14] = 12;
        DatabaseAdapter.NUMBERS[15] = 11;
        DatabaseAdapter.NUMBERS[16] = 13;
        DatabaseAdapter.NUMBERS[17] = 22;
        DatabaseAdapter.NUMBERS[18] = 15;
        DatabaseAdapter.NUMBERS[19] = 18;
        DatabaseAdapter.NUMBERS[20] = 16;
        DatabaseAdapter.NUMBERS[21] = 19;
        DatabaseAdapter.NUMBERS[22] = 21;
        DatabaseAdapter.NUMBERS[23] = 20;
        DatabaseAdapter.NUMBERS[24] = 23;
        DatabaseAdapter.NUMBERS[25] = 25;
        DatabaseAdapter.NUMBERS[26] = 26;
        DatabaseAdapter.NUMBERS[27] = 27;
    }

    /**
     * Creates STRINGS with NUMBERS[27], which is 27 slots, and fills each index from 0 to 26
     * exactly once, in scrambled order. Each entry comes from one of three decoders, and an entry
     * stays null if its decrypt helper catches an exception.
     */
    private static void initStrings() {
        (STRINGS = new String[NUMBERS[27]])[NUMBERS[1]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[0]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[2]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[3]] = decryptDes("", "");
        DatabaseAdapter.STRINGS[NUMBERS[4]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[5]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[9]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[11]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[12]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[13]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[7]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[15]] = decryptDes("", "");
        DatabaseAdapter.STRINGS[NUMBERS[14]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[16]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[10]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[18]] = decryptDes("", "");
        DatabaseAdapter.STRINGS[NUMBERS[20]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[8]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[19]] = decryptDes("", "");
        DatabaseAdapter.STRINGS[NUMBERS[21]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[23]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[22]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[17]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[24]] = decryptDes("", "");
        DatabaseAdapter.STRINGS[NUMBERS[6]] = decodeXorBase64("", "");
        DatabaseAdapter.STRINGS[NUMBERS[25]] = decryptFullDigestKey("", "");
        DatabaseAdapter.STRINGS[NUMBERS[26]] = decryptFullDigestKey("", "");
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the key's chars
     * in a repeating cycle. With a two-char key, the chars at positions 0, 1, 2 use key chars 0,
     * 1, 0, because keyIndex % 2 wraps.
     */
    private static String decodeXorBase64(String encoded, String key) {
        // The XOR runs on the chars of the decoded UTF-8 text rather than on raw bytes, so the key
        // applies per char.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // NUMBERS[1] is 0, so both the key position and the loop index start at the first char.
        int keyIndex = DatabaseAdapter.NUMBERS[1];
        final char[] chars;
        final int length = (chars = encoded.toCharArray()).length;
        int i = DatabaseAdapter.NUMBERS[1];
        while (i < length) {
            final char c = chars[i];
            // For example, decoded char 'A' (65) XOR key char 'a' (97) gives 32, a space. The
            // result is cast back to char, which keeps it within 16 bits.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(builder);
    }

    /**
     * Builds a DES key from the first 8 bytes (NUMBERS[12] is 8) of a digest of the UTF-8 key,
     * then decrypts the Base64 input and reads the result as UTF-8. Any exception is printed and
     * turns into null, so the matching STRINGS slot is null.
     */
    private static String decryptDes(String encrypted, final String key) {
        try {
            // Arrays.copyOf truncates to 8 bytes because a DES key is 8 bytes; if the digest were
            // shorter, copyOf would pad it with zeros.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), DatabaseAdapter.NUMBERS[12]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // NUMBERS[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up for
            // decryption.
            cipher.init(DatabaseAdapter.NUMBERS[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes, except that the whole digest is the key and the algorithm names
     * come from the strings given here. Failures are printed and give null.
     */
    private static String decryptFullDigestKey(String encrypted, final String key) {
        try {
            // The key length equals the digest length, so the digest and the cipher must agree on
            // key size for init to succeed.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(DatabaseAdapter.NUMBERS[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies STRINGS[3] to STRINGS[26] into the 24 slots of BOOTSTRAP_SYMBOLS, filling each index
     * from 0 to 23 exactly once, then fills the three field-type constants used for getter and
     * setter symbols.
     */
    private static void initBootstrapTables() {
        // NUMBERS[6] is 24, which is why STRINGS entries 0 to 2 are not copied here: entries 0 and
        // 1 serve checkNullResult and entry 2 serves as the separator.
        BOOTSTRAP_SYMBOLS = new String[DatabaseAdapter.NUMBERS[6]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[1]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[3]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[7]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[4]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[8]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[5]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[9]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[9]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[10]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[11]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[12]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[12]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[5]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[13]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[14]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[7]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[2]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[15]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[16]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[14]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[15]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[16]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[0]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[10]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[17]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[18]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[19]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[20]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[13]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[8]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[20]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[19]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[3]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[21]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[22]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[23]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[21]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[22]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[4]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[17]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[11]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[24]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[18]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[6]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[23]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[25]];
        DatabaseAdapter.BOOTSTRAP_SYMBOLS[DatabaseAdapter.NUMBERS[24]] = DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[26]];
        // NUMBERS[3] is 3, so the array holds three classes, indexed by the number that a field
        // symbol carries in its third part.
        BOOTSTRAP_CONSTANTS = new Class[DatabaseAdapter.NUMBERS[3]];
        // Index 1 is AdapterCache, index 2 is Class and index 0 is MongoCollection, matching the
        // types of the adapterCache, cacheType and collection fields.
        DatabaseAdapter.BOOTSTRAP_CONSTANTS[DatabaseAdapter.NUMBERS[0]] = AdapterCache.class;
        DatabaseAdapter.BOOTSTRAP_CONSTANTS[DatabaseAdapter.NUMBERS[2]] = Class.class;
        DatabaseAdapter.BOOTSTRAP_CONSTANTS[DatabaseAdapter.NUMBERS[1]] = MongoCollection.class;
    }

    // Resolves a call site from the symbol table: owner, member name, descriptor or field type index, and a kind marker
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType)  throws IllegalAccessException, NoSuchMethodException{
        // The name argument must parse as an int index into BOOTSTRAP_SYMBOLS. That symbol splits
        // into the owner class name, the member name, a method descriptor or a constant index, and
        // a marker whose length alone picks the kind of lookup.
        try {
            // String.split takes a regular expression, so the separator in STRINGS[2] is treated
            // as a regex pattern, not as literal text.
            final String[] split = DatabaseAdapter.BOOTSTRAP_SYMBOLS[Integer.parseInt(name)].split(DatabaseAdapter.STRINGS[DatabaseAdapter.NUMBERS[2]]);
            // Class.forName uses this class's loader and initializes the owner, so resolving a
            // symbol can run the owner's static initializer.
            final Class<?> owner = Class.forName(split[DatabaseAdapter.NUMBERS[1]]);
            final String memberName = split[DatabaseAdapter.NUMBERS[0]];
            MethodHandle methodHandle = null;
            // The marker is split[3], the fourth part, and only its character count matters: 0 to
            // 2 chars mean a method, 3 to 5 a specific field access, and anything longer a static
            // setter.
            final int length = split[DatabaseAdapter.NUMBERS[3]].length();
            // NUMBERS[2] is 2: a marker of length 2 gives a virtual method, and a marker of length
            // 0 or 1 gives a static method.
            if (length <= DatabaseAdapter.NUMBERS[2]) {
                // The descriptor is parsed with this class's loader, so any class named in it must
                // be visible from that loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[DatabaseAdapter.NUMBERS[2]], DatabaseAdapter.class.getClassLoader());
                if (length == DatabaseAdapter.NUMBERS[2]) {
                    // findVirtual adds the receiver as the first parameter, so a symbol for a
                    // method with no arguments fits a call type such as
                    // (DatabaseAdapter)AdapterCache.
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            }
            else {
                // For field symbols the third part is a number, not a descriptor. A third part of
                // 1 picks AdapterCache from BOOTSTRAP_CONSTANTS, and a number of 3 or more would
                // throw, which the catch turns into a null result.
                final Class<?> fieldType = DatabaseAdapter.BOOTSTRAP_CONSTANTS[Integer.parseInt(split[DatabaseAdapter.NUMBERS[2]])];
                // NUMBERS[3] is 3, NUMBERS[4] is 4 and NUMBERS[5] is 5: a length of 3 gives an
                // instance getter, 4 a static getter, 5 an instance setter, and any other length
                // above 2 a static setter.
                if (length == DatabaseAdapter.NUMBERS[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                }
                else if (length == DatabaseAdapter.NUMBERS[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                }
                else if (length == DatabaseAdapter.NUMBERS[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so each symbol is resolved once and
            // CallLinkage keeps that site.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null here does not hide the failure: CallLinkage.link sees a non-CallSite,
            // throws ClassCastException and turns it into a BootstrapMethodError, which is then
            // cached for that slot.
            ex.printStackTrace();
            return null;
        }
    }

    // Lazily linked call sites, one cell per call site; the first linkage result (or its error) is kept
    private static final class CallLinkage {
        /**
         * Holds 42 slots, 0 to 41. Slot 1 holds the bootstrap handle and each other slot belongs
         * to exactly one wrapper method, so a new wrapper needs an unused slot and a larger array.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(42);

        /**
         * Either a CallSite or, for slot 1, a MethodHandle; it is null when error is set.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get() rethrows it on every later call.
         */
        final LinkageError error;

        /**
         * Instances are immutable once built, so readers never see a half-set pair through the
         * atomic array.
         */
        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores the result only if the slot is still empty and then returns whatever the slot
         * holds, so when threads race, all of them use the first result stored and the others'
         * work is dropped.
         */
        static CallLinkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet against null means a slot is never overwritten: a cached error stays
            // for the life of the class, and that call never links again.
            cells.compareAndSet(slot, null, new CallLinkage(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the same LinkageError instance each time, so repeated failures share one stack
         * trace from the first attempt.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * args are passed in order as the lookup, the name and the expected MethodType, the same
         * shape as bootstrap's parameters, and args[2] is the type the wrapper will call with.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                // A bootstrap that returns null or any other non-CallSite value lands here and
                // ends up wrapped in BootstrapMethodError by the catch below.
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // This check makes the later invokeExact safe: a wrapper that casts to
                // AdapterCache and passes a DatabaseAdapter can only receive a site whose target
                // type is exactly (DatabaseAdapter)AdapterCache.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error. For example,
         * NoSuchMethodException becomes NoSuchMethodError, and ClassNotFoundException, which none
         * of the checks match, becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            // When the cause is already a LinkageError, it is returned as it stands so no extra
            // wrapper layer appears.
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError base = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) base = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) base = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) base = new NoSuchFieldError(exception.getMessage());
            // The cause chain keeps the underlying cause when there is one and the exception
            // itself otherwise, so the first real failure stays reachable.
            base.initCause(exception.getCause() == null ? exception : exception.getCause());
            return base;
        }

        /**
         * The type parameter T is inferred as RuntimeException at each call site, so checked
         * throwables from invokeExact are rethrown unchanged without being declared. Returning
         * RuntimeException lets callers write throw pass(t) so the compiler knows the method ends
         * there.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    /**
     * Slot 0, call type (DatabaseAdapter)AdapterCache. The shape is shared by every wrapper: read
     * the cell, link on first use and cache either the site or the LinkageError, then invoke the
     * target.
     */
    private static AdapterCache linkGetAdapterCache(DatabaseAdapter p0) {
            CallLinkage linked = CallLinkage.cells.get(0);
            if (linked == null) {
                try {
                    // The first call to any wrapper also forces slot 1 to resolve the bootstrap
                    // handle, and that result is cached separately from this slot.
                    linked = CallLinkage.keep(0, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(0, null, error);
                }
            }
            try {
                // invokeExact needs the static argument and return types at this call to match the
                // site type exactly, which is why the result is cast to AdapterCache and p0 is
                // typed DatabaseAdapter.
                return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                // Exceptions thrown by the target itself are not cached; they go to the caller
                // unchanged on each call.
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Filled by initBootstrapTables with 24 symbols; bootstrap reads it by the int that the
     * linking name parses to.
     */
    private static String[] BOOTSTRAP_SYMBOLS;

    /**
     * Field types for getter and setter symbols, indexed by the number in a symbol's third part.
     */
    private static Class[] BOOTSTRAP_CONSTANTS;

    /**
     * Slot 1 caches a MethodHandle, not a CallSite. ReflectiveOperationException is mapped through
     * failure so that, like the other slots, this slot only ever holds a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
            CallLinkage linked = CallLinkage.cells.get(1);
            if (linked == null) {
                try {
                    MethodHandles.Lookup lookup = MethodHandles.lookup();
                    // Looks up a static method of DatabaseAdapter with the callType0 shape, the
                    // same shape as bootstrap's signature; a private lookup from this class can
                    // reach private static members.
                    linked = CallLinkage.keep(1, lookup.findStatic(DatabaseAdapter.class, "", DatabaseAdapter.callType0()), null);
                } catch (ReflectiveOperationException error) {
                    linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(1, null, error);
                }
            }
            // Once slot 1 holds an error, every wrapper that still needs linking rethrows it here,
            // and the calling wrapper then caches it in its own slot.
            return (MethodHandle) linked.get();
        }

    /**
     * The standard bootstrap shape: a Lookup, a name and a MethodType, returning a CallSite.
     */
    private static MethodType callType0() {
            Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, parameters);
        }

    /**
     * Shared by every wrapper that takes a DatabaseAdapter and returns an AdapterCache: slots 0,
     * 4, 6, 17, 26, 28, 32, 37, 39 and 41.
     */
    private static MethodType callType1() {
            Class<?>[] parameters = {DatabaseAdapter.class};
            return MethodType.methodType(AdapterCache.class, parameters);
        }

    /**
     * Slot 2, call type (DatabaseAdapter)boolean, used by isCached to decide before the cache is
     * touched.
     */
    private static boolean linkHasCache(DatabaseAdapter p0) {
            CallLinkage linked = CallLinkage.cells.get(2);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(2, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType2()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(2, null, error);
                }
            }
            try {
                // The cast to boolean rather than Boolean keeps the call type primitive, matching
                // callType2, as invokeExact requires.
                return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Shared by slots 2, 24 and 30, the three has-cache checks.
     */
    private static MethodType callType2() {
            Class<?>[] parameters = {DatabaseAdapter.class};
            return MethodType.methodType(boolean.class, parameters);
        }

    /**
     * Slot 3, call type (AdapterCache, Finder)boolean, the cache query that isCached uses.
     */
    private static boolean linkIsCached(AdapterCache p0, Finder p1) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType3()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Distinct from callType20, which has the same parameters but returns void, so the two kinds
     * of site cannot be swapped.
     */
    private static MethodType callType3() {
        Class<?>[] parameters = {AdapterCache.class, Finder.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 4, fetches the AdapterCache that isCached passes to slot 3.
     */
    private static AdapterCache linkCacheForIsCached(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5, call type (AdapterCache)void, used by clearCache.
     */
    private static void linkClearCache(AdapterCache p0) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType4()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }
        // With no cast and no assignment, this call has return type void, matching callType4
        // exactly.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 5.
     */
    private static MethodType callType4() {
            Class<?>[] parameters = {AdapterCache.class};
            return MethodType.methodType(void.class, parameters);
        }

    /**
     * Slot 6, fetches the AdapterCache that clearCache works on.
     */
    private static AdapterCache linkCacheForClear(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7, call type (Object, String)void. It receives the document from checkNullResult as a
     * plain Object.
     */
    private static void linkReport(Object p0, String p1) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType5()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }
        // A void statement call again, so the site type must be exactly (Object, String)void.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 7.
     */
    private static MethodType callType5() {
        Class<?>[] parameters = {Object.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 8, call type (StringBuilder)String, the last step in building the checkNullResult
     * message.
     */
    private static String linkBuildString(StringBuilder p0) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType6()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 8.
     */
    private static MethodType callType6() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 9, call type (StringBuilder, Object)StringBuilder. The finder is passed as an Object,
     * so a String-typed append site would not match.
     */
    private static StringBuilder linkAppendObject(StringBuilder p0, Object p1) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType7()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 9.
     */
    private static MethodType callType7() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 10, call type (StringBuilder, String)StringBuilder, which appends STRINGS[1] in
     * checkNullResult.
     */
    private static StringBuilder linkAppendString(StringBuilder p0, String p1) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType8()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 10, 11 and 12, the three String appends in checkNullResult.
     */
    private static MethodType callType8() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 11, same call type as slot 10; it appends the namespace name in checkNullResult.
     */
    private static StringBuilder linkAppendString2(StringBuilder p0, String p1) {
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType8()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12, same call type as slot 10; it runs first in the message chain and appends
     * STRINGS[0] to the empty builder.
     */
    private static StringBuilder linkAppendString3(StringBuilder p0, String p1) {
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType8()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 13, call type (MongoNamespace)String, which turns the namespace from slot 14 into the
     * text of the message.
     */
    private static String linkNamespaceName(MongoNamespace p0) {
            CallLinkage linked = CallLinkage.cells.get(13);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(13, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType9()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(13, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Used only by slot 13.
     */
    private static MethodType callType9() {
            Class<?>[] parameters = {MongoNamespace.class};
            return MethodType.methodType(String.class, parameters);
        }

    /**
     * Slot 14, call type (MongoCollection)MongoNamespace; it takes a raw MongoCollection, which
     * still matches because the erased type is the same.
     */
    private static MongoNamespace linkNamespace(MongoCollection p0) {
            CallLinkage linked = CallLinkage.cells.get(14);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(14, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType10()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(14, null, error);
                }
            }
            try {
                return (MongoNamespace) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Used only by slot 14.
     */
    private static MethodType callType10() {
            Class<?>[] parameters = {MongoCollection.class};
            return MethodType.methodType(MongoNamespace.class, parameters);
        }

    /**
     * Slot 15, call type (DatabaseAdapter)MongoCollection, the collection that checkNullResult
     * names in its message.
     */
    private static MongoCollection linkCollectionForCheck(DatabaseAdapter p0) {
            CallLinkage linked = CallLinkage.cells.get(15);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(15, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType11()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(15, null, error);
                }
            }
            try {
                return (MongoCollection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Shared by slots 15 and 29, the two places that get a collection from an adapter.
     */
    private static MethodType callType11() {
            Class<?>[] parameters = {DatabaseAdapter.class};
            return MethodType.methodType(MongoCollection.class, parameters);
        }

    /**
     * Slot 16, call type (AdapterCache, Finder)Object, the unguarded lookup in getCachedObject.
     */
    private static Object linkGetCachedObject(AdapterCache p0, Finder p1) {
        CallLinkage linked = CallLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(16, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType12()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(16, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 16 and 38, the two unguarded lookups by finder.
     */
    private static MethodType callType12() {
        Class<?>[] parameters = {AdapterCache.class, Finder.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 17, fetches the AdapterCache for getCachedObject with no default.
     */
    private static AdapterCache linkCacheForGetCachedObject(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(17, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(17, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 18, call type (MongoDatabase, String)MongoCollection, the last step of the
     * three-argument constructor's chain.
     */
    private static MongoCollection linkCollection(MongoDatabase p0, String p1) {
        CallLinkage linked = CallLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(18, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType13()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(18, null, error);
            }
        }
        try {
            return (MongoCollection) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 18 and 33, one for each constructor.
     */
    private static MethodType callType13() {
            Class<?>[] parameters = {MongoDatabase.class, String.class};
            return MethodType.methodType(MongoCollection.class, parameters);
        }

    /**
     * Slot 19, call type (MongoConnection)MongoDatabase, in the three-argument constructor's
     * chain.
     */
    private static MongoDatabase linkDatabase(MongoConnection p0) {
            CallLinkage linked = CallLinkage.cells.get(19);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(19, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType14()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(19, null, error);
                }
            }
            try {
                return (MongoDatabase) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Shared by slots 19 and 34.
     */
    private static MethodType callType14() {
            Class<?>[] parameters = {MongoConnection.class};
            return MethodType.methodType(MongoDatabase.class, parameters);
        }

    /**
     * Slot 20, call type (Core)MongoConnection, in the three-argument constructor's chain.
     */
    private static MongoConnection linkConnectionOf(Core p0) {
            CallLinkage linked = CallLinkage.cells.get(20);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(20, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType15()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(20, null, error);
                }
            }
            try {
                return (MongoConnection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Shared by slots 20 and 35.
     */
    private static MethodType callType15() {
            Class<?>[] parameters = {Core.class};
            return MethodType.methodType(MongoConnection.class, parameters);
        }

    /**
     * Slot 21, call type ()Core, taking no arguments, so its target must be static or a static
     * getter; the three-argument constructor calls it first.
     */
    private static Core linkCore() {
            CallLinkage linked = CallLinkage.cells.get(21);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(21, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType16()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(21, null, error);
                }
            }
            try {
                // With no arguments, invokeExact checks only that the return type is Core.
                return (Core) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Shared by slots 21 and 36, the first step of each constructor's chain.
     */
    private static MethodType callType16() {
            Class<?>[] parameters = {};
            return MethodType.methodType(Core.class, parameters);
        }

    /**
     * Slot 22, call type (Class, AdapterCache)AdapterCache. It receives the cacheProvider and the
     * new cache, and the AdapterCache it returns is what gets stored.
     */
    private static AdapterCache linkCacheFor(Class p0, AdapterCache p1) {
        CallLinkage linked = CallLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(22, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType17()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(22, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 22.
     */
    private static MethodType callType17() {
        Class<?>[] parameters = {Class.class, AdapterCache.class};
        return MethodType.methodType(AdapterCache.class, parameters);
    }

    /**
     * Slot 23, call type (Object)Class, which gives the value stored in cacheType from the
     * constructor's obj argument.
     */
    private static Class linkClassOf(Object p0) {
        CallLinkage linked = CallLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(23, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType18()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(23, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 23.
     */
    private static MethodType callType18() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Slot 24, the has-cache check for getCachedObject with a default.
     */
    private static boolean linkHasCacheForDefault(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(24, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType2()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(24, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 25, call type (AdapterCache, Finder, Object)Object, which passes the caller's default
     * along with the finder.
     */
    private static Object linkGetCachedObjectOrDefault(AdapterCache p0, Finder p1, Object p2) {
        CallLinkage linked = CallLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(25, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType19()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(25, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 25 and 31, the two lookups that take a default.
     */
    private static MethodType callType19() {
        Class<?>[] parameters = {AdapterCache.class, Finder.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 26, fetches the AdapterCache for getCachedObject with a default.
     */
    private static AdapterCache linkCacheForGetCachedDefault(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(26, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(26, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 27, call type (AdapterCache, Finder)void, used by removeCache.
     */
    private static void linkRemoveCache(AdapterCache p0, Finder p1) {
        CallLinkage linked = CallLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(27, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType20()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 27; it has the same parameters as callType3 but returns void.
     */
    private static MethodType callType20() {
        Class<?>[] parameters = {AdapterCache.class, Finder.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 28, fetches the AdapterCache for removeCache.
     */
    private static AdapterCache linkCacheForRemove(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(28, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(28, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 29, the collection fetch behind getCollection, separate from slot 15 even though both
     * have the same call type.
     */
    private static MongoCollection linkCollectionForGetCollection(DatabaseAdapter p0) {
            CallLinkage linked = CallLinkage.cells.get(29);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(29, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType11()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(29, null, error);
                }
            }
            try {
                return (MongoCollection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Slot 30, the has-cache check for getCache with a default.
     */
    private static boolean linkHasCacheForGetCache(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(30, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType2()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(30, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 31, the lookup with a default behind getCache; its Object result is cast to T by the
     * caller.
     */
    private static Object linkGetCacheOrDefault(AdapterCache p0, Finder p1, Object p2) {
        CallLinkage linked = CallLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(31, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType19()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(31, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 32, fetches the AdapterCache for getCache with a default.
     */
    private static AdapterCache linkCacheForGetCacheDefault(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(32, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(32, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 33, the last step of the one-argument constructor's chain, selecting the collection by
     * name.
     */
    private static MongoCollection linkNamedCollection(MongoDatabase p0, String p1) {
        CallLinkage linked = CallLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(33, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType13()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(33, null, error);
            }
        }
        try {
            return (MongoCollection) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 34, MongoConnection to MongoDatabase in the one-argument constructor's chain.
     */
    private static MongoDatabase linkDatabaseOf(MongoConnection p0) {
            CallLinkage linked = CallLinkage.cells.get(34);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(34, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType14()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(34, null, error);
                }
            }
            try {
                return (MongoDatabase) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Slot 35, Core to MongoConnection in the one-argument constructor's chain.
     */
    private static MongoConnection linkConnectionOfCore(Core p0) {
            CallLinkage linked = CallLinkage.cells.get(35);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(35, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType15()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(35, null, error);
                }
            }
            try {
                return (MongoConnection) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Slot 36, the Core supplier that starts the one-argument constructor's chain.
     */
    private static Core linkCoreOf() {
            CallLinkage linked = CallLinkage.cells.get(36);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(36, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType16()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(36, null, error);
                }
            }
            try {
                return (Core) ((CallSite) linked.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Slot 37, the AdapterCache whose nullness hasCache reports.
     */
    private static AdapterCache linkCacheForHasCache(DatabaseAdapter p0) {
            CallLinkage linked = CallLinkage.cells.get(37);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(37, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(37, null, error);
                }
            }
            try {
                return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Slot 38, the unguarded lookup behind getCache without a default.
     */
    private static Object linkGetCache(AdapterCache p0, Finder p1) {
            CallLinkage linked = CallLinkage.cells.get(38);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(38, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType12()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(38, null, error);
                }
            }
            try {
                return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Slot 39, fetches the AdapterCache for getCache without a default.
     */
    private static AdapterCache linkCacheForGetCache(DatabaseAdapter p0) {
            CallLinkage linked = CallLinkage.cells.get(39);
            if (linked == null) {
                try {
                    linked = CallLinkage.keep(39, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
                } catch (LinkageError error) {
                    linked = CallLinkage.keep(39, null, error);
                }
            }
            try {
                return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
            } catch (Throwable thrown) {
                throw CallLinkage.pass(thrown);
            }
        }

    /**
     * Slot 40, call type (AdapterCache, Finder, Object)void, which stores a model under a finder.
     */
    private static void linkCachePut(AdapterCache p0, Finder p1, Object p2) {
        CallLinkage linked = CallLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(40, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType21()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Used only by slot 40; it has the same parameters as callType19 but returns void.
     */
    private static MethodType callType21() {
            Class<?>[] parameters = {AdapterCache.class, Finder.class, Object.class};
            return MethodType.methodType(void.class, parameters);
        }

    /**
     * Slot 41, the highest slot, fetches the AdapterCache for cache(Finder, Object).
     */
    private static AdapterCache linkCacheForCache(DatabaseAdapter p0) {
        CallLinkage linked = CallLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(41, CallLinkage.link(DatabaseAdapter.bootstrapHandle(), MethodHandles.lookup(), "", DatabaseAdapter.callType1()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(41, null, error);
            }
        }
        try {
            return (AdapterCache) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }


}
