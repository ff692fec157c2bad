/*
 * Holds one replay record in nine public fields, builds it from a BSON Document, writes it back to
 * one, and gives it value-based equals, hashCode and toString. The constructor, the two document
 * methods, toString, hashCode and every getter and setter reach fields and library methods only
 * through private static helpers. On first use, each helper asks the bootstrap handle for a
 * CallSite of a fixed MethodType, stores it in its own Linkage cell and then calls the site's
 * target with invokeExact. The static initializer must run before any of this: it fills the ints
 * index table, then the strings table through the three decoding routines, then the lookup tables
 * that the bootstrap method reads. Keys, labels and lookup entries are all read from strings
 * through ints, so each entry's position in those tables is a fixed contract with the code that
 * uses it.
 */
package net.galrevik.modules.replay;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

/**
 * Extends DocumentCommon parameterised with the BSON Document type and overrides its
 * readFromDocument_2 and createDocument hooks.
 */
public class Replay extends DocumentCommon<Document> {

   /**
    * All nine fields are public, so code elsewhere can read or write them directly, skipping the
    * setters and the helper call sites that the getters and setters go through.
    */
   public String id;
   public String name;
   public long time;
   public long length;
   public int importantLevel;
   public long lastView;
   public UUID lastViewedBy;
   public int views;
   public String storage;


    /**
     * Passes each argument to its own init helper (cells 126 to 134), in declaration order. The
     * first construction links all nine call sites; later constructions reuse the cached sites.
     */
    public Replay (String id, String name, long time, long length, int importantLevel, long lastView, UUID lastViewedBy, int views, String storage) {
        initId( this, id );
        initName( this, name );
        initTime( this, time );
        initLength( this, length );
        initImportantLevel( this, importantLevel );
        initLastView( this, lastView );
        initLastViewedBy( this, lastViewedBy );
        initViews( this, views );
        initStorage( this, storage );
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Keys come from strings slots 0 to 8, reached through ints slots 0 to 8, which map to
        // themselves. The id and storage lookups take (document, key) while the seven others take
        // (key, document), because each helper's exact MethodType fixes its argument order.
        loadId( this, documentGetId( document, strings[ ints[ 0 ] ] ) );
        loadName( this, documentGetName( document, strings[ ints[ 1 ] ] ) );
        // documentGetTime returns a primitive long, so its target must produce a long. The value
        // goes straight into loadTime with no null check.
        loadTime( this, documentGetTime( strings[ ints[ 2 ] ], document ) );
        loadLength( this, documentGetLength( strings[ ints[ 3 ] ], document ) );
        loadImportantLevel( this, documentGetImportantLevel( strings[ ints[ 4 ] ], document ) );
        loadLastView( this, documentGetLastView( strings[ ints[ 5 ] ], document ) );
        // The UUID read here goes to loadLastViewedBy unchanged. Unlike createDocument, this path
        // does no null test and no string conversion of its own.
        loadLastViewedBy( this, documentGetLastViewedBy( strings[ ints[ 6 ] ], document ) );
        loadViews( this, documentGetViews( strings[ ints[ 7 ] ], document ) );
        loadStorage( this, documentGetStorage( document, strings[ ints[ 8 ] ] ) );
        // Returns this same instance after loading, so a caller can chain the call.
        return this;
    }

    @Override
    public Document createDocument() {
        // Starts from a fresh Document and threads the Document returned by each put helper into
        // the next call. The write keys are strings slots 9 to 17, a separate range from the read
        // keys in slots 0 to 8.
        Document document = putId( new Document(), strings[ ints[ 9 ] ], storeId( this ) );
        document = putName( document, strings[ ints[ 10 ] ], storeName( this ) );
        // Each primitive is read through a store helper and boxed through a box helper before the
        // put. This is needed because the put call site's type takes Object as the value.
        document = putTime( document, strings[ ints[ 11 ] ], boxTime( storeTime( this ) ) );
        document = putLength( document, strings[ ints[ 12 ] ], boxLength( storeLength( this ) ) );
        document = putImportantLevel( document, strings[ ints[ 13 ] ], boxImportantLevel( storeImportantLevel( this ) ) );
        document = putLastView( document, strings[ ints[ 14 ] ], boxLastView( storeLastView( this ) ) );
        // The key is read before the null test so that both branches share one put call below.
        String key = strings[ ints[ 15 ] ];
        String lastViewedByText;
        // checkLastViewedBy (cell 116) and storeLastViewedBy (cell 118) are separate call sites,
        // so the value is fetched twice. When the first fetch returns null, null is stored and
        // uuidToString is never called with null.
        if ( checkLastViewedBy( this ) == null ) {
            lastViewedByText = null;
        } else {
            lastViewedByText = uuidToString( storeLastViewedBy( this ) );
        }
        document = putLastViewedBy( document, key, lastViewedByText );
        document = putViews( document, strings[ ints[ 16 ] ], boxViews( storeViews( this ) ) );
        // The storage put is the last in the chain, and its returned Document is the method's
        // result.
        return putStorage( document, strings[ ints[ 17 ] ], storeStorage( this ) );
    }

    @Override
    public String toString() {
        // Builds the text by alternating a label append and a value append for each field, in
        // declaration order. Labels come from strings slots 18 to 27 through ints slots 21 to 30,
        // for example ints[21] = 18 for the first label.
        StringBuilder builder = appendIdLabel( new StringBuilder(), strings[ ints[ 21 ] ] );
        builder = appendId( builder, toStringId( this ) );
        builder = appendNameLabel( builder, strings[ ints[ 22 ] ] );
        builder = appendName( builder, toStringName( this ) );
        builder = appendTimeLabel( builder, strings[ ints[ 23 ] ] );
        builder = appendTime( builder, toStringTime( this ) );
        builder = appendLengthLabel( builder, strings[ ints[ 24 ] ] );
        builder = appendLength( builder, toStringLength( this ) );
        builder = appendImportantLevelLabel( builder, strings[ ints[ 25 ] ] );
        builder = appendImportantLevel( builder, toStringImportantLevel( this ) );
        builder = appendLastViewLabel( builder, strings[ ints[ 26 ] ] );
        builder = appendLastView( builder, toStringLastView( this ) );
        builder = appendLastViewedByLabel( builder, strings[ ints[ 27 ] ] );
        // The UUID value goes to appendLastViewedBy, whose call-site type takes Object. It is the
        // only value append that is not typed to a primitive or String.
        builder = appendLastViewedBy( builder, toStringLastViewedBy( this ) );
        builder = appendViewsLabel( builder, strings[ ints[ 28 ] ] );
        builder = appendViews( builder, toStringViews( this ) );
        builder = appendStorageLabel( builder, strings[ ints[ 29 ] ] );
        builder = appendStorage( builder, toStringStorage( this ) );
        // The closing text comes from strings slot 27 (ints[30]), after the last value and before
        // the builder is turned into a String.
        builder = appendSuffix( builder, strings[ ints[ 30 ] ] );
        return builderToString( builder );
    }

    @Override
    public boolean equals(Object o){
        // !false is true and !true is false, so each early exit returns true on identity and false
        // on any mismatch.
        if (o == this) return !false;
        if (!(o instanceof net.galrevik.modules.replay.Replay)) return !true;
        net.galrevik.modules.replay.Replay that = (net.galrevik.modules.replay.Replay) o;
        // Arguments go in (that, this) order to match the helper's (Replay, Object)boolean type.
        // equals calls this helper, not the public canEqual method directly.
        if (!equalsCanEqual(that, this)) return !true;
        // The five primitive values are compared with != before any object value, so a mismatch in
        // a cheap number exits before the object helpers run.
        if (equalsThisTime(this) != equalsOtherTime(that)) return !true;
        if (equalsThisLength(this) != equalsOtherLength(that)) return !true;
        if (equalsThisImportantLevel(this) != equalsOtherImportantLevel(that)) return !true;
        if (equalsThisLastView(this) != equalsOtherLastView(that)) return !true;
        if (equalsThisViews(this) != equalsOtherViews(that)) return !true;
        final Object this$id = equalsThisId(this);
        final Object other$Id = equalsOtherId(that);
        // A null on this side matches only a null on the other side. A non-null value is passed to
        // the equality helper together with the other value, which may be null.
        if (this$id == null ? other$Id != null : !equalsId(this$id, other$Id)) return !true;
        final Object this$name = equalsThisName(this);
        final Object other$Name = equalsOtherName(that);
        if (this$name == null ? other$Name != null : !equalsName(this$name, other$Name)) return !true;
        final Object this$lastViewedBy = equalsThisLastViewedBy(this);
        final Object other$LastViewedBy = equalsOtherLastViewedBy(that);
        if (this$lastViewedBy == null ? other$LastViewedBy != null : !equalsLastViewedBy(this$lastViewedBy, other$LastViewedBy))
            return !true;
        final Object this$storage = equalsThisStorage(this);
        final Object other$Storage = equalsOtherStorage(that);
        if (this$storage == null ? other$Storage != null : !equalsStorage(this$storage, other$Storage)) return !true;
        // Reached only when all nine value pairs match.
        return !false;
    }

    @Override
    public int hashCode(){
        // PRIME multiplies the running result before each of the nine terms are added, so the
        // order of the terms is part of the hash. hashCode mixes the same nine values, in the same
        // grouping, that equals compares; a change to one must be mirrored in the other to keep
        // equal objects hashing alike.
        final int PRIME = 59;
        int result = 1;
        final long $time = hashTime(this);
        // Folds a long into an int by XOR-ing its high and low halves. With time 0x100000002, time
        // >>> 32 is 1, and 1 ^ 0x100000002 is 0x100000003, whose low 32 bits give 3. So result
        // becomes 1 * 59 + 3 = 62.
        result = result * PRIME + (int) ($time >>> 32 ^ $time);
        final long $length = hashLength(this);
        result = result * PRIME + (int) ($length >>> 32 ^ $length);
        // int values are added directly with no folding. The sum may overflow, which Java int
        // arithmetic wraps silently.
        result = result * PRIME + hashImportantLevel(this);
        final long $lastView = hashLastView(this);
        result = result * PRIME + (int) ($lastView >>> 32 ^ $lastView);
        result = result * PRIME + hashViews(this);
        final Object $id = hashId(this);
        // A null object value adds the fixed 43, so a null field still shifts the hash. The hash
        // helper is called only for non-null values.
        result = result * PRIME + ($id == null ? 43 : hashOfId($id));
        final Object $name = hashName(this);
        result = result * PRIME + ($name == null ? 43 : hashOfName($name));
        final Object $lastViewedBy = hashLastViewedBy(this);
        result = result * PRIME + ($lastViewedBy == null ? 43 : hashOfLastViewedBy($lastViewedBy));
        final Object $storage = hashStorage(this);
        result = result * PRIME + ($storage == null ? 43 : hashOfStorage($storage));
        return result;
    }

    /**
     * Passes the value to writeId (cell 0). That write path is a separate call site from loadId
     * (cell 38) and initId (cell 126), even though all three share the (Replay, String)void type.
     */
    public void setId ( String id ) {
      writeId(this,id);
    }

    /**
     * Passes the value to writeViews, which uses the last cell, 135.
     */
    public void setViews ( int views ) {
      writeViews(this,views);
    }

    /**
     * Passes the value to writeImportantLevel (cell 125), whose type takes a primitive int.
     */
    public void setImportantLevel ( int importantLevel ) {
      writeImportantLevel(this,importantLevel);
    }

    /**
     * Passes the value to writeStorage (cell 36). There is no null check here, so null reaches the
     * call site as is.
     */
    public void setStorage ( String storage ) {
      writeStorage(this,storage);
    }

    /**
     * Passes the value to writeLastViewedBy (cell 98), typed (Replay, UUID)void. null is passed
     * through unchanged.
     */
    public void setLastViewedBy ( UUID lastViewedBy ) {
      writeLastViewedBy(this,lastViewedBy);
    }

    /**
     * Passes the value to writeLastView (cell 80).
     */
    public void setLastView ( long lastView ) {
      writeLastView(this,lastView);
    }

    /**
     * Passes the value to writeLength (cell 97).
     */
    public void setLength ( long length ) {
      writeLength(this,length);
    }

    /**
     * Passes the value to writeName (cell 81).
     */
    public void setName ( String name ) {
      writeName(this,name);
    }

    /**
     * Passes the value to writeTime (cell 33).
     */
    public void setTime ( long time ) {
      writeTime(this,time);
    }

    /**
     * Returns whatever readId (cell 99) yields. The first call links that site.
     */
    public String getId ( ) {
      return readId(this);
    }

    /**
     * Returns the int from readViews (cell 31).
     */
    public int getViews ( ) {
      return readViews(this);
    }

    /**
     * Returns the String from readStorage (cell 35).
     */
    public String getStorage ( ) {
      return readStorage(this);
    }

    /**
     * Returns the UUID from readLastViewedBy (cell 82), which may be null.
     */
    public UUID getLastViewedBy ( ) {
      return readLastViewedBy(this);
    }

    /**
     * Returns the long from readLastView (cell 34).
     */
    public long getLastView ( ) {
      return readLastView(this);
    }

    /**
     * Returns the int from readImportantLevel (cell 37).
     */
    public int getImportantLevel ( ) {
      return readImportantLevel(this);
    }

    /**
     * Returns the long from readLength (cell 96).
     */
    public long getLength ( ) {
      return readLength(this);
    }

    /**
     * Returns the String from readName (cell 32).
     */
    public String getName ( ) {
      return readName(this);
    }

    /**
     * Returns the long from readTime (cell 56).
     */
    public long getTime ( ) {
      return readTime(this);
    }

    /**
     * Public and computed directly, without a call site. Any Replay, including a subclass
     * instance, passes this test.
     */
    public boolean canEqual ( Object other ) {
        return other instanceof Replay;
    }

    /**
     * Filled by initStrings with 72 entries: document keys, toString labels, the bootstrap
     * separator and the raw lookup entries. Entries are read only through ints.
     */
    private static String[] strings;

    /**
     * Maps a slot number to a strings, lookupNames or lookupTypes index. Its 73 values are a
     * permutation of 0 to 72, so no two slots share a target.
     */
    private static int[] ints;

    /**
     * Field types for the bootstrap's getter and setter kinds, indexed by a number parsed from a
     * lookup entry.
     */
    private static Class< ? >[] lookupTypes;

    /**
     * Raw lookup entries, one per bootstrap index. Each holds several parts joined by the
     * separator stored in strings slot 28.
     */
    private static String[] lookupNames;

    static {
      // Order is required: initStrings indexes through ints, and initLookups copies from strings,
      // so swapping these calls would hit a null array.
      initInts();
      initStrings();
      initLookups();
    }

    private static void initInts() {
      // Slots 0 to 17 map to themselves. The later slots are shuffled: for example ints[18] = 59,
      // ints[21] = 18 and ints[32] = 35, so a slot number tells nothing about its target until it
      // is looked up here.
      ints = new int[ 73 ];
      ints[ 0 ] = 0;
      ints[ 1 ] = 1;
      ints[ 2 ] = 2;
      ints[ 3 ] = 3;
      ints[ 4 ] = 4;
      ints[ 5 ] = 5;
      ints[ 6 ] = 6;
      ints[ 7 ] = 7;
      ints[ 8 ] = 8;
      ints[ 9 ] = 9;
      ints[ 10 ] = 10;
      ints[ 11 ] = 11;
      ints[ 12 ] = 12;
      ints[ 13 ] = 13;
      ints[ 14 ] = 14;
      ints[ 15 ] = 15;
      ints[ 16 ] = 16;
      ints[ 17 ] = 17;
      ints[ 18 ] = 59;
      ints[ 19 ] = 32;
      ints[ 20 ] = 43;
      ints[ 21 ] = 18;
      ints[ 22 ] = 19;
      ints[ 23 ] = 20;
      ints[ 24 ] = 21;
      ints[ 25 ] = 22;
      ints[ 26 ] = 23;
      ints[ 27 ] = 24;
      ints[ 28 ] = 25;
      ints[ 29 ] = 26;
      ints[ 30 ] = 27;
      ints[ 31 ] = 28;
      ints[ 32 ] = 35;
      ints[ 33 ] = 29;
      ints[ 34 ] = 30;
      ints[ 35 ] = 31;
      ints[ 36 ] = 33;
      ints[ 37 ] = 34;
      ints[ 38 ] = 36;
      ints[ 39 ] = 37;
      ints[ 40 ] = 38;
      ints[ 41 ] = 39;
      ints[ 42 ] = 40;
      ints[ 43 ] = 41;
      ints[ 44 ] = 42;
      ints[ 45 ] = 44;
      ints[ 46 ] = 45;
      ints[ 47 ] = 46;
      ints[ 48 ] = 47;
      ints[ 49 ] = 48;
      ints[ 50 ] = 49;
      ints[ 51 ] = 50;
      ints[ 52 ] = 51;
      ints[ 53 ] = 52;
      ints[ 54 ] = 53;
      ints[ 55 ] = 54;
      ints[ 56 ] = 55;
      ints[ 57 ] = 56;
      ints[ 58 ] = 57;
      ints[ 59 ] = 58;
      ints[ 60 ] = 60;
      ints[ 61 ] = 61;
      ints[ 62 ] = 62;
      ints[ 63 ] = 63;
      ints[ 64 ] = 64;
      ints[ 65 ] = 65;
      ints[ 66 ] = 66;
      ints[ 67 ] = 67;
      ints[ 68 ] = 68;
      ints[ 69 ] = 69;
      ints[ 70 ] = 70;
      ints[ 71 ] = 71;
      ints[ 72 ] = 72;
    }

    private static void initStrings() {
      // The length is ints[72] = 72, so valid indices run from 0 to 71. Slot 72 is never used as
      // an index.
      strings = new String[ ints[ 72 ] ];
      // Assignments follow ints slots, not string indices. For example, strings[ints[19]] fills
      // string 32 between strings 31 and 33, and all 72 strings from 0 to 71 are assigned exactly
      // once. Each entry goes through one of three decoding routines, chosen per entry.
      strings[ ints[ 0 ] ] = decryptDes( "", "" );
      strings[ ints[ 1 ] ] = decryptXor( "", "" );
      strings[ ints[ 2 ] ] = decryptDes( "", "" );
      strings[ ints[ 3 ] ] = decryptCipher( "", "" );
      strings[ ints[ 4 ] ] = decryptCipher( "", "" );
      strings[ ints[ 5 ] ] = decryptCipher( "", "" );
      strings[ ints[ 6 ] ] = decryptDes( "", "" );
      strings[ ints[ 7 ] ] = decryptCipher( "", "" );
      strings[ ints[ 8 ] ] = decryptXor( "", "" );
      strings[ ints[ 9 ] ] = decryptCipher( "", "" );
      strings[ ints[ 10 ] ] = decryptXor( "", "" );
      strings[ ints[ 11 ] ] = decryptXor( "", "" );
      strings[ ints[ 12 ] ] = decryptCipher( "", "" );
      strings[ ints[ 13 ] ] = decryptDes( "", "" );
      strings[ ints[ 14 ] ] = decryptXor( "", "" );
      strings[ ints[ 15 ] ] = decryptXor( "", "" );
      strings[ ints[ 16 ] ] = decryptCipher( "", "" );
      strings[ ints[ 17 ] ] = decryptDes( "", "" );
      // From here strings 18 to 28 are filled through ints slots 21 to 31. Strings 18 to 27 are
      // the toString labels and suffix, and string 28 is the bootstrap separator.
      strings[ ints[ 21 ] ] = decryptXor( "", "" );
      strings[ ints[ 22 ] ] = decryptCipher( "", "" );
      strings[ ints[ 23 ] ] = decryptCipher( "", "" );
      strings[ ints[ 24 ] ] = decryptCipher( "", "" );
      strings[ ints[ 25 ] ] = decryptCipher( "", "" );
      strings[ ints[ 26 ] ] = decryptDes( "", "" );
      strings[ ints[ 27 ] ] = decryptCipher( "", "" );
      strings[ ints[ 28 ] ] = decryptDes( "", "" );
      strings[ ints[ 29 ] ] = decryptDes( "", "" );
      strings[ ints[ 30 ] ] = decryptXor( "", "" );
      strings[ ints[ 31 ] ] = decryptCipher( "", "" );
      strings[ ints[ 33 ] ] = decryptXor( "", "" );
      strings[ ints[ 34 ] ] = decryptXor( "", "" );
      strings[ ints[ 35 ] ] = decryptDes( "", "" );
      strings[ ints[ 19 ] ] = decryptCipher( "", "" );
      strings[ ints[ 36 ] ] = decryptXor( "", "" );
      strings[ ints[ 37 ] ] = decryptXor( "", "" );
      strings[ ints[ 32 ] ] = decryptDes( "", "" );
      strings[ ints[ 38 ] ] = decryptXor( "", "" );
      strings[ ints[ 39 ] ] = decryptXor( "", "" );
      strings[ ints[ 40 ] ] = decryptCipher( "", "" );
      strings[ ints[ 41 ] ] = decryptCipher( "", "" );
      strings[ ints[ 42 ] ] = decryptDes( "", "" );
      strings[ ints[ 43 ] ] = decryptXor( "", "" );
      strings[ ints[ 44 ] ] = decryptDes( "", "" );
      strings[ ints[ 20 ] ] = decryptDes( "", "" );
      strings[ ints[ 45 ] ] = decryptDes( "", "" );
      strings[ ints[ 46 ] ] = decryptXor( "", "" );
      strings[ ints[ 47 ] ] = decryptXor( "", "" );
      strings[ ints[ 48 ] ] = decryptCipher( "", "" );
      strings[ ints[ 49 ] ] = decryptCipher( "", "" );
      strings[ ints[ 50 ] ] = decryptDes( "", "" );
      strings[ ints[ 51 ] ] = decryptCipher( "", "" );
      strings[ ints[ 52 ] ] = decryptCipher( "", "" );
      strings[ ints[ 53 ] ] = decryptCipher( "", "" );
      strings[ ints[ 54 ] ] = decryptCipher( "", "" );
      strings[ ints[ 55 ] ] = decryptXor( "", "" );
      strings[ ints[ 56 ] ] = decryptDes( "", "" );
      strings[ ints[ 57 ] ] = decryptCipher( "", "" );
      strings[ ints[ 58 ] ] = decryptXor( "", "" );
      strings[ ints[ 59 ] ] = decryptCipher( "", "" );
      strings[ ints[ 18 ] ] = decryptCipher( "", "" );
      strings[ ints[ 60 ] ] = decryptDes( "", "" );
      strings[ ints[ 61 ] ] = decryptDes( "", "" );
      strings[ ints[ 62 ] ] = decryptXor( "", "" );
      strings[ ints[ 63 ] ] = decryptXor( "", "" );
      strings[ ints[ 64 ] ] = decryptCipher( "", "" );
      strings[ ints[ 65 ] ] = decryptCipher( "", "" );
      strings[ ints[ 66 ] ] = decryptCipher( "", "" );
      strings[ ints[ 67 ] ] = decryptDes( "", "" );
      strings[ ints[ 68 ] ] = decryptXor( "", "" );
      strings[ ints[ 69 ] ] = decryptCipher( "", "" );
      strings[ ints[ 70 ] ] = decryptXor( "", "" );
      strings[ ints[ 71 ] ] = decryptDes( "", "" );
    }

    private static void initLookups() {
      // Has ints[20] = 43 slots. Each index from 0 to 42 is set exactly once, copying from strings
      // 29 to 71. The destination order is shuffled through ints in the same way, for example
      // lookupNames[35] takes strings[29].
      lookupNames = new String[ ints[ 20 ] ];
      lookupNames[ ints[ 32 ] ] = strings[ ints[ 33 ] ];
      lookupNames[ ints[ 16 ] ] = strings[ ints[ 34 ] ];
      lookupNames[ ints[ 15 ] ] = strings[ ints[ 35 ] ];
      lookupNames[ ints[ 17 ] ] = strings[ ints[ 19 ] ];
      lookupNames[ ints[ 6 ] ] = strings[ ints[ 36 ] ];
      lookupNames[ ints[ 23 ] ] = strings[ ints[ 37 ] ];
      lookupNames[ ints[ 34 ] ] = strings[ ints[ 32 ] ];
      lookupNames[ ints[ 4 ] ] = strings[ ints[ 38 ] ];
      lookupNames[ ints[ 1 ] ] = strings[ ints[ 39 ] ];
      lookupNames[ ints[ 36 ] ] = strings[ ints[ 40 ] ];
      lookupNames[ ints[ 11 ] ] = strings[ ints[ 41 ] ];
      lookupNames[ ints[ 41 ] ] = strings[ ints[ 42 ] ];
      lookupNames[ ints[ 40 ] ] = strings[ ints[ 43 ] ];
      lookupNames[ ints[ 21 ] ] = strings[ ints[ 44 ] ];
      lookupNames[ ints[ 28 ] ] = strings[ ints[ 20 ] ];
      lookupNames[ ints[ 26 ] ] = strings[ ints[ 45 ] ];
      lookupNames[ ints[ 3 ] ] = strings[ ints[ 46 ] ];
      lookupNames[ ints[ 24 ] ] = strings[ ints[ 47 ] ];
      lookupNames[ ints[ 19 ] ] = strings[ ints[ 48 ] ];
      lookupNames[ ints[ 42 ] ] = strings[ ints[ 49 ] ];
      lookupNames[ ints[ 5 ] ] = strings[ ints[ 50 ] ];
      lookupNames[ ints[ 13 ] ] = strings[ ints[ 51 ] ];
      lookupNames[ ints[ 0 ] ] = strings[ ints[ 52 ] ];
      lookupNames[ ints[ 38 ] ] = strings[ ints[ 53 ] ];
      lookupNames[ ints[ 25 ] ] = strings[ ints[ 54 ] ];
      lookupNames[ ints[ 22 ] ] = strings[ ints[ 55 ] ];
      lookupNames[ ints[ 37 ] ] = strings[ ints[ 56 ] ];
      lookupNames[ ints[ 30 ] ] = strings[ ints[ 57 ] ];
      lookupNames[ ints[ 10 ] ] = strings[ ints[ 58 ] ];
      lookupNames[ ints[ 12 ] ] = strings[ ints[ 59 ] ];
      lookupNames[ ints[ 39 ] ] = strings[ ints[ 18 ] ];
      lookupNames[ ints[ 27 ] ] = strings[ ints[ 60 ] ];
      lookupNames[ ints[ 29 ] ] = strings[ ints[ 61 ] ];
      lookupNames[ ints[ 43 ] ] = strings[ ints[ 62 ] ];
      lookupNames[ ints[ 14 ] ] = strings[ ints[ 63 ] ];
      lookupNames[ ints[ 33 ] ] = strings[ ints[ 64 ] ];
      lookupNames[ ints[ 31 ] ] = strings[ ints[ 65 ] ];
      lookupNames[ ints[ 44 ] ] = strings[ ints[ 66 ] ];
      lookupNames[ ints[ 7 ] ] = strings[ ints[ 67 ] ];
      lookupNames[ ints[ 8 ] ] = strings[ ints[ 68 ] ];
      lookupNames[ ints[ 9 ] ] = strings[ ints[ 69 ] ];
      lookupNames[ ints[ 2 ] ] = strings[ ints[ 70 ] ];
      lookupNames[ ints[ 35 ] ] = strings[ ints[ 71 ] ];
      // Four types, indexed by the number in a getter or setter entry: 0 String, 1 long, 2 int and
      // 3 UUID.
      lookupTypes = new Class< ? >[ ints[ 4 ] ];
      lookupTypes[ ints[ 0 ] ] = String.class;
      lookupTypes[ ints[ 3 ] ] = UUID.class;
      lookupTypes[ ints[ 2 ] ] = int.class;
      lookupTypes[ ints[ 1 ] ] = long.class;
    }

    // Decrypts with DES using the first 8 bytes of the digested key.
    private static String decryptDes ( String obj, String key ) {
      try {
        // DES takes an 8-byte key, so the digest is cut to its first ints[8] = 8 bytes.
        // Arrays.copyOf would pad a shorter digest with zero bytes.
        SecretKeySpec keySpec = new SecretKeySpec( Arrays.copyOf( MessageDigest.getInstance( "" )
            .digest( key.getBytes( StandardCharsets.UTF_8 ) ), ints[ 8 ] ), "DES" );
        Cipher des = Cipher.getInstance( "DES" );
        // ints[2] = 2 is the value of Cipher.DECRYPT_MODE, so the cipher runs in decrypt mode.
        des.init( ints[ 2 ], keySpec );
        // The input is Base64 text. It is decoded to bytes before doFinal, and the plain bytes are
        // read back as UTF-8.
        return new String( des.doFinal( Base64.getDecoder().decode( obj.getBytes( StandardCharsets.UTF_8 ) ) ),
            StandardCharsets.UTF_8 );
      } catch ( Exception e ) {
        // Any failure is printed and turned into null, so that strings slot holds null. Later
        // users of that slot then receive null as a key or label.
        e.printStackTrace();
        return null;
      }
    }

    // Decrypts with a cipher keyed by the full digest of the key.
    private static String decryptCipher ( String obj, String key ) {
      try {
        // Unlike the DES path, the whole digest is used as the key with no truncation.
        SecretKeySpec keySpec = new SecretKeySpec( MessageDigest.getInstance( "" )
            .digest( key.getBytes( StandardCharsets.UTF_8 ) ), "" );
        Cipher cipher = Cipher.getInstance( "" );
        // Uses the same decrypt-mode constant as the DES routine.
        cipher.init( ints[ 2 ], keySpec );
        return new String( cipher.doFinal( Base64.getDecoder().decode( obj.getBytes( StandardCharsets.UTF_8 ) ) ),
            StandardCharsets.UTF_8 );
      } catch ( Exception e ) {
        // As in the DES path, a failure leaves null in the strings slot instead of stopping class
        // initialisation.
        e.printStackTrace();
        return null;
      }
    }

    // Base64-decodes the text and XORs it with the repeating key.
    private static String decryptXor ( String obj, String key ) {
      // The Base64 bytes are turned back into a UTF-8 string before XOR, so the XOR works on
      // UTF-16 chars, not on raw bytes.
      obj = new String( Base64.getDecoder().decode( obj.getBytes( StandardCharsets.UTF_8 ) ), StandardCharsets.UTF_8 );
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // Both counters start at ints[0] = 0 and advance together, so keyIndex always equals index.
      int keyIndex = ints[ 0 ];
      char[] cs = obj.toCharArray();
      int length = cs.length;
      int index = ints[ 0 ];
      while ( index < length ) {
        char c = cs[ index ];
        // The modulo wraps the key, so a five-char text with a two-char key uses key chars 0, 1,
        // 0, 1, 0. For example, 'A' (65) XOR a key char of 32 gives 'a' (97).
        sb.append( (char) ( c ^ keyChars[ keyIndex % keyChars.length ] ) );
        keyIndex++;
        index++;
      }
      return String.valueOf( sb );
    }

    // Bootstrap for the call sites: the entry names owner, member, descriptor or type index, and the access kind.
    private static CallSite lllllIIIIlll ( MethodHandles.Lookup lookup, String s, MethodType methodType )
        throws NoSuchMethodException, IllegalAccessException {
      try {
        // Parses the call-site name as a lookupNames index and splits that entry. split treats
        // strings slot 28 as a regular expression, not as literal text.
        String[] split = lookupNames[ Integer.parseInt( s ) ].split( strings[ ints[ 31 ] ] );
        // The first part is a binary class name, loaded with Class.forName and this class's
        // loader, which initialises that class if it was not yet.
        Class< ? > owner = Class.forName( split[ ints[ 0 ] ] );
        String name = split[ ints[ 1 ] ];
        MethodHandle methodHandle = null;
        // Only the length of the fourth part matters; its characters are ignored. Lengths 0 and 1
        // mean a static method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an
        // instance setter, and any greater length a static setter.
        int kind = split[ ints[ 3 ] ].length();
        if ( kind <= ints[ 2 ] ) {
          // For the method kinds, the third part is a JVM method descriptor, resolved with this
          // class's loader.
          MethodType descriptor = MethodType.fromMethodDescriptorString( split[ ints[ 2 ] ],
              Replay.class.getClassLoader() );
          if ( kind == ints[ 2 ] ) {
            methodHandle = lookup.findVirtual( owner, name, descriptor );
          } else {
            methodHandle = lookup.findStatic( owner, name, descriptor );
          }
        } else {
          // For the field kinds, the third part is a number instead. For example "2" selects
          // int.class and "3" selects UUID.class, and the fourth part's length then picks the
          // getter or setter lookup.
          Class< ? > fieldType = lookupTypes[ Integer.parseInt( split[ ints[ 2 ] ] ) ];
          if ( kind == ints[ 3 ] ) {
            methodHandle = lookup.findGetter( owner, name, fieldType );
          } else if ( kind == ints[ 4 ] ) {
            methodHandle = lookup.findStaticGetter( owner, name, fieldType );
          } else if ( kind == ints[ 5 ] ) {
            methodHandle = lookup.findSetter( owner, name, fieldType );
          } else {
            methodHandle = lookup.findStaticSetter( owner, name, fieldType );
          }
        }
        // A ConstantCallSite keeps its first target for life, so a linked site never changes.
        return new ConstantCallSite( methodHandle );
      } catch ( Exception ex ) {
        // Any lookup or parse failure is printed and null is returned. Linkage.site then rejects
        // the null as not a CallSite and raises BootstrapMethodError.
        ex.printStackTrace();
        return null;
      }
    }

    /**
     * Holds one linking outcome: either a linked value or the LinkageError raised while linking. A
     * stored error is rethrown each time the cell is used.
     */
    private final static class Linkage {

      /**
       * Shared by all helpers. Slot 1 holds the bootstrap handle, and slots 0 and 2 to 135 each
       * belong to one helper, so adding a helper needs a new, unused index and a larger array.
       */
      private final static AtomicReferenceArray< Linkage > cells = new AtomicReferenceArray< Linkage >( 136 );

      private final Object value;

      private final LinkageError error;

      Linkage ( Object value, LinkageError error ) {
        this.value = value;
        this.error = error;
      }

      /**
       * compareAndSet only fills an empty cell, so when two threads link at once the first stored
       * result wins. Both threads then use what get returns, never their own losing result.
       */
      static Linkage keep ( int idx, Object value, LinkageError error ) {
        cells.compareAndSet( idx, null, new Linkage( value, error ) );
        return cells.get( idx );
      }

      Object get ( ) {
        // A cached failure is thrown on every later call instead of linking again.
        if ( error != null ) throw error;
        return value;
      }

      /**
       * Calls the bootstrap with (lookup, name, type) as given in objects, and returns the
       * CallSite only after checking it.
       */
      static Object site ( MethodHandle bootstrap, Object... objects ) {
        try {
            Object result = bootstrap.invokeWithArguments( objects );
            if ( !( result instanceof CallSite ) ) throw new ClassCastException();
            // The target's type must equal the MethodType passed as objects[2]. Each helper's
            // invokeExact depends on this exact match.
            if ( !( (CallSite) result ).getTarget().type().equals( objects[ 2 ] ) ) throw new WrongMethodTypeException();
            return result;
        } catch ( Error error ) {
          // Errors, including LinkageError subclasses, pass through unchanged so the caller can
          // cache them.
          throw error;
        } catch ( Throwable th ) {
          // Any other throwable from the bootstrap is wrapped, so callers only ever see a
          // LinkageError subtype from linking.
          throw new BootstrapMethodError( th );
        }
      }

      static Object constant ( MethodHandle bootstrap, Object... objects ) {
        try {
          if ( bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType( 0 ) != MethodHandles.Lookup.class ) throw new BootstrapMethodError();
          return MethodHandles.identity( (Class< ? >) objects[ 2 ] ).invoke( bootstrap.invokeWithArguments( objects ) );
        } catch ( Error error ) {
          throw error;
        } catch ( Throwable th ) {
          throw new BootstrapMethodError( th );
        }
      }

      /**
       * Returns the cause as is when it is already a LinkageError. Otherwise it builds a matching
       * error type.
       */
      static LinkageError failure ( ReflectiveOperationException ex ) {
        if ( ex.getCause() instanceof LinkageError ) return (LinkageError) ex.getCause();
        // The later tests overwrite this default. IllegalAccessException becomes
        // IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
        // NoSuchFieldException becomes NoSuchFieldError, and anything else stays
        // IncompatibleClassChangeError.
        LinkageError le = new IncompatibleClassChangeError( ex.getMessage() );
        if ( ex instanceof IllegalAccessException ) le = new IllegalAccessError( ex.getMessage() );
        if ( ex instanceof NoSuchMethodException ) le = new NoSuchMethodError( ex.getMessage() );
        if ( ex instanceof NoSuchFieldException ) le = new NoSuchFieldError( ex.getMessage() );
        // Keeps the deepest known reason as the cause: the original cause if there is one,
        // otherwise the reflective exception itself.
        le.initCause( ex.getCause() == null ? ex : ex.getCause() );
        return le;
      }

      @SuppressWarnings( "unchecked" )
      static < T extends Throwable > RuntimeException pass ( Throwable th ) throws T {
        throw (T) th;
      }
    }

    /**
     * Looks up the bootstrap method once and caches the handle in slot 1. Every helper calls this
     * only when its own cell is still empty.
     */
    private static MethodHandle bootstrapHandle ( ) {
      Linkage linked = Linkage.cells.get( 1 );
      if ( linked == null ) {
        try {
          // Looks up a static method of this class with the (Lookup, String, MethodType)CallSite
          // type.
          linked = Linkage.keep( 1, MethodHandles.lookup().findStatic( Replay.class, "", bootstrapType() ), null );
        } catch ( ReflectiveOperationException ex ) {
          // Lookup exceptions are turned into LinkageErrors and cached, so every later caller gets
          // the same error.
          linked = Linkage.keep( 1, null, Linkage.failure( ex ) );
        } catch ( LinkageError ex ) {
          // A LinkageError thrown directly is cached as it is.
          linked = Linkage.keep( 1, null, ex );
        }
      }
      return (MethodHandle) linked.get();
    }

    /**
     * Must match the bootstrap method's signature, (Lookup, String, MethodType) returning
     * CallSite, or the lookup in bootstrapHandle fails.
     */
    private static MethodType bootstrapType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 3 ];
      parTyp[ 0 ] = MethodHandles.Lookup.class;
      parTyp[ 1 ] = String.class;
      parTyp[ 2 ] = MethodType.class;
      return MethodType.methodType( CallSite.class, parTyp );
    }

    /**
     * (Replay, String)void. It is used by nine helpers: writeId, writeName, writeStorage, loadId,
     * loadName, loadStorage, initId, initName and initStorage.
     */
    private static MethodType setStringType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      parTyp[ 1 ] = String.class;
      return MethodType.methodType( void.class, parTyp );
    }

    /**
     * (StringBuilder)String, used only by builderToString.
     */
    private static MethodType builderToStringType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = StringBuilder.class;
      return MethodType.methodType( String.class, parTyp );
    }

    /**
     * (StringBuilder, String)StringBuilder, shared by every label append, the suffix append and
     * the id, name and storage value appends.
     */
    private static MethodType builderAppendStringType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = StringBuilder.class;
      parTyp[ 1 ] = String.class;
      return MethodType.methodType( StringBuilder.class, parTyp );
    }

    /**
     * (StringBuilder, int)StringBuilder, used by appendViews and appendImportantLevel.
     */
    private static MethodType builderAppendIntType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = StringBuilder.class;
      parTyp[ 1 ] = int.class;
      return MethodType.methodType( StringBuilder.class, parTyp );
    }

    /**
     * (StringBuilder, Object)StringBuilder, used only by appendLastViewedBy.
     */
    private static MethodType builderAppendObjectType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = StringBuilder.class;
      parTyp[ 1 ] = Object.class;
      return MethodType.methodType( StringBuilder.class, parTyp );
    }

    /**
     * (StringBuilder, long)StringBuilder, used by appendTime, appendLength and appendLastView.
     */
    private static MethodType builderAppendLongType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = StringBuilder.class;
      parTyp[ 1 ] = long.class;
      return MethodType.methodType( StringBuilder.class, parTyp );
    }

    /**
     * (Replay)String, shared by every read of id, name or storage: toString, equals, hash, getter
     * and store helpers.
     */
    private static MethodType replayStringType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      return MethodType.methodType( String.class, parTyp );
    }

    /**
     * (Replay)long, shared by the reads of time, length and lastView across toString, equals,
     * hashCode, the getters and createDocument.
     */
    private static MethodType replayLongType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      return MethodType.methodType( long.class, parTyp );
    }

    /**
     * (Replay)int, shared by the reads of importantLevel and views.
     */
    private static MethodType replayIntType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      return MethodType.methodType( int.class, parTyp );
    }

    /**
     * (Replay)UUID, shared by the lastViewedBy reads, including both reads that createDocument
     * makes.
     */
    private static MethodType replayUuidType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      return MethodType.methodType( UUID.class, parTyp );
    }

    /**
     * (Replay, long)void, used by the write, load and init helpers for time, length and lastView.
     */
    private static MethodType setLongType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      parTyp[ 1 ] = long.class;
      return MethodType.methodType( void.class, parTyp );
    }

    /**
     * (Document, Object)String, with the document first. It is used by the id, name and storage
     * lookups.
     */
    private static MethodType documentObjectStringType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = Document.class;
      parTyp[ 1 ] = Object.class;
      return MethodType.methodType( String.class, parTyp );
    }

    /**
     * (String, Document)long, with the key first. It is used by the time, length and lastView
     * lookups.
     */
    private static MethodType stringDocumentLongType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = String.class;
      parTyp[ 1 ] = Document.class;
      return MethodType.methodType( long.class, parTyp );
    }

    /**
     * (Replay, int)void, used by the write, load and init helpers for importantLevel and views.
     */
    private static MethodType setIntType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      parTyp[ 1 ] = int.class;
      return MethodType.methodType( void.class, parTyp );
    }

    /**
     * (String, Document)int, used by the importantLevel and views lookups.
     */
    private static MethodType stringDocumentIntType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = String.class;
      parTyp[ 1 ] = Document.class;
      return MethodType.methodType( int.class, parTyp );
    }

    /**
     * (Replay, UUID)void, used by writeLastViewedBy, loadLastViewedBy and initLastViewedBy.
     */
    private static MethodType setUuidType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      parTyp[ 1 ] = UUID.class;
      return MethodType.methodType( void.class, parTyp );
    }

    /**
     * (String, Document)UUID, used only by documentGetLastViewedBy.
     */
    private static MethodType stringDocumentUuidType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = String.class;
      parTyp[ 1 ] = Document.class;
      return MethodType.methodType( UUID.class, parTyp );
    }

    /**
     * (Replay, Object)boolean, used only by equalsCanEqual.
     */
    private static MethodType canEqualType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = net.galrevik.modules.replay.Replay.class;
      parTyp[ 1 ] = Object.class;
      return MethodType.methodType( boolean.class, parTyp );
    }

    /**
     * (Object, Object)boolean, used by the four object-value equality helpers.
     */
    private static MethodType objectsEqualType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 2 ];
      parTyp[ 0 ] = Object.class;
      parTyp[ 1 ] = Object.class;
      return MethodType.methodType( boolean.class, parTyp );
    }

    /**
     * (Object)int, used by the four object-value hash helpers.
     */
    private static MethodType objectHashType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = Object.class;
      return MethodType.methodType( int.class, parTyp );
    }

    /**
     * (Document, String, Object)Document, used by all nine put helpers. Primitive values must be
     * boxed before they reach these helpers.
     */
    private static MethodType documentPutType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 3 ];
      parTyp[ 0 ] = Document.class;
      parTyp[ 1 ] = String.class;
      parTyp[ 2 ] = Object.class;
      return MethodType.methodType( Document.class, parTyp );
    }

    /**
     * (long)Long, used by boxTime, boxLength and boxLastView.
     */
    private static MethodType boxLongType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = long.class;
      return MethodType.methodType( Long.class, parTyp );
    }

    /**
     * (int)Integer, used by boxImportantLevel and boxViews.
     */
    private static MethodType boxIntType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = int.class;
      return MethodType.methodType( Integer.class, parTyp );
    }

    /**
     * (UUID)String, used only by uuidToString.
     */
    private static MethodType uuidStringType ( ) {
      Class< ? >[] parTyp = new Class< ? >[ 1 ];
      parTyp[ 0 ] = UUID.class;
      return MethodType.methodType( String.class, parTyp );
    }

    /**
     * Cell 0, called only by setId. This helper shows the pattern every helper below repeats: read
     * the cell, link and cache on first use, then invoke the cached target.
     */
    private static void writeId ( Replay object, String value ) {
      // Read without locking. A null cell means no thread has linked this site yet.
      Linkage linked = Linkage.cells.get( 0 );
      if ( linked == null ) {
        try {
          // Passes this class's lookup, the call-site name and the exact type that the invokeExact
          // below uses. site rejects a target of any other type.
          linked = Linkage.keep( 0, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          // A linking error is stored in the cell, so every later call rethrows it without another
          // attempt.
          linked = Linkage.keep( 0, null, ex );
        }
      }
      // invokeExact needs the symbolic type (Replay, String)void to match the target exactly. Any
      // throwable, checked or not, is rethrown unwrapped through pass.
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 2, the last step of toString. The (String) cast is part of the exact call type, so
     * removing it or widening it would fail with WrongMethodTypeException.
     */
    private static String builderToString ( StringBuilder builder ) {
      Linkage linked = Linkage.cells.get( 2 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 2, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 2, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( builder ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 3. toString calls it after the storage value, with strings slot 27.
     */
    private static StringBuilder appendSuffix ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 3 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 3, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 3, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 4. It appends the value that toStringStorage returns.
     */
    private static StringBuilder appendStorage ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 4 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 4, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 4, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 5. It appends the storage label from strings slot 26.
     */
    private static StringBuilder appendStorageLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 5 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 5, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 5, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 6. It takes a primitive int, so the views value is never boxed on this path.
     */
    private static StringBuilder appendViews ( StringBuilder builder, int value ) {
      Linkage linked = Linkage.cells.get( 6 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 6, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 6, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 7. It appends the views label from strings slot 25.
     */
    private static StringBuilder appendViewsLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 7 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 7, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 7, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 8. The UUID from toStringLastViewedBy is widened to Object here, matching the site's
     * Object parameter.
     */
    private static StringBuilder appendLastViewedBy ( StringBuilder builder, Object value ) {
      Linkage linked = Linkage.cells.get( 8 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 8, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendObjectType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 8, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 9. It appends the lastViewedBy label from strings slot 24.
     */
    private static StringBuilder appendLastViewedByLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 9 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 9, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 9, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 10. It takes a primitive long for the lastView value.
     */
    private static StringBuilder appendLastView ( StringBuilder builder, long value ) {
      Linkage linked = Linkage.cells.get( 10 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 10, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 10, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 11. It appends the lastView label from strings slot 23.
     */
    private static StringBuilder appendLastViewLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 11 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 11, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 11, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 12. It takes a primitive int for the importantLevel value.
     */
    private static StringBuilder appendImportantLevel ( StringBuilder builder, int value ) {
      Linkage linked = Linkage.cells.get( 12 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 12, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 12, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 13. It appends the importantLevel label from strings slot 22.
     */
    private static StringBuilder appendImportantLevelLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 13 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 13, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 13, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 14. It takes a primitive long for the length value.
     */
    private static StringBuilder appendLength ( StringBuilder builder, long value ) {
      Linkage linked = Linkage.cells.get( 14 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 14, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 14, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 15. It appends the length label from strings slot 21.
     */
    private static StringBuilder appendLengthLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 15 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 15, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 15, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 16. It takes a primitive long for the time value.
     */
    private static StringBuilder appendTime ( StringBuilder builder, long value ) {
      Linkage linked = Linkage.cells.get( 16 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 16, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 16, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 17. It appends the time label from strings slot 20.
     */
    private static StringBuilder appendTimeLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 17 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 17, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 17, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 18. It appends the value from toStringName.
     */
    private static StringBuilder appendName ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 18 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 18, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 18, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 19. It appends the name label from strings slot 19.
     */
    private static StringBuilder appendNameLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 19 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 19, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 19, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 20. It appends the value from toStringId.
     */
    private static StringBuilder appendId ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 20 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 20, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 20, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 21. It is the first append in toString and receives the freshly created StringBuilder
     * with the label from strings slot 18.
     */
    private static StringBuilder appendIdLabel ( StringBuilder builder, String value ) {
      Linkage linked = Linkage.cells.get( 21 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 21, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 21, null, ex );
        }
      }
      try { return (StringBuilder) ( (CallSite) linked.get() ).getTarget().invokeExact( builder, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 22. It reads the id value for toString only; getId, equals and hashCode each use their
     * own cells.
     */
    private static String toStringId ( Replay object ) {
      Linkage linked = Linkage.cells.get( 22 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 22, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 22, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 23. It reads the name value for toString.
     */
    private static String toStringName ( Replay object ) {
      Linkage linked = Linkage.cells.get( 23 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 23, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 23, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 24. It reads the time value for toString as a primitive long.
     */
    private static long toStringTime ( Replay object ) {
      Linkage linked = Linkage.cells.get( 24 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 24, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 24, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 25. It reads the length value for toString.
     */
    private static long toStringLength ( Replay object ) {
      Linkage linked = Linkage.cells.get( 25 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 25, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 25, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 26. It reads the importantLevel value for toString.
     */
    private static int toStringImportantLevel ( Replay object ) {
      Linkage linked = Linkage.cells.get( 26 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 26, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 26, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 27. It reads the lastView value for toString.
     */
    private static long toStringLastView ( Replay object ) {
      Linkage linked = Linkage.cells.get( 27 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 27, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 27, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 28. It reads the lastViewedBy value for toString, which may be null.
     */
    private static UUID toStringLastViewedBy ( Replay object ) {
      Linkage linked = Linkage.cells.get( 28 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 28, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 28, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 29. It reads the views value for toString.
     */
    private static int toStringViews ( Replay object ) {
      Linkage linked = Linkage.cells.get( 29 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 29, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 29, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 30. It reads the storage value for toString.
     */
    private static String toStringStorage ( Replay object ) {
      Linkage linked = Linkage.cells.get( 30 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 30, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 30, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 31, used only by getViews.
     */
    private static int readViews ( Replay object ) {
      Linkage linked = Linkage.cells.get( 31 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 31, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 31, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 32, used only by getName.
     */
    private static String readName ( Replay object ) {
      Linkage linked = Linkage.cells.get( 32 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 32, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 32, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 33, used only by setTime.
     */
    private static void writeTime ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 33 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 33, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 33, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 34, used only by getLastView.
     */
    private static long readLastView ( Replay object ) {
      Linkage linked = Linkage.cells.get( 34 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 34, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 34, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 35, used only by getStorage.
     */
    private static String readStorage ( Replay object ) {
      Linkage linked = Linkage.cells.get( 35 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 35, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 35, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 36, used only by setStorage.
     */
    private static void writeStorage ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 36 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 36, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 36, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 37, used only by getImportantLevel.
     */
    private static int readImportantLevel ( Replay object ) {
      Linkage linked = Linkage.cells.get( 37 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 37, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 37, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 38. It is the first load step in readFromDocument_2, taking the value from
     * documentGetId.
     */
    private static void loadId ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 38 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 38, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 38, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 39. It takes the document first and the key, typed Object, second. readFromDocument_2
     * passes strings slot 0 as the key.
     */
    private static String documentGetId ( Document document, Object key ) {
      Linkage linked = Linkage.cells.get( 39 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 39, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentObjectStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 39, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 40. It loads the value from documentGetName.
     */
    private static void loadName ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 40 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 40, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 40, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 41. It is called with strings slot 1 as the key.
     */
    private static String documentGetName ( Document document, Object key ) {
      Linkage linked = Linkage.cells.get( 41 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 41, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentObjectStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 41, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 42. It loads a primitive long into the replay.
     */
    private static void loadTime ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 42 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 42, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 42, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 43. Note the (key, document) order, the reverse of the id, name and storage lookups.
     * Its key is strings slot 2.
     */
    private static long documentGetTime ( String key, Document document ) {
      Linkage linked = Linkage.cells.get( 43 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 43, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 43, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( key, document ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 44. It loads the length value.
     */
    private static void loadLength ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 44 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 44, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 44, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 45. It is called with strings slot 3 as the key.
     */
    private static long documentGetLength ( String key, Document document ) {
      Linkage linked = Linkage.cells.get( 45 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 45, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 45, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( key, document ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 46. It loads a primitive int.
     */
    private static void loadImportantLevel ( Replay object, int value ) {
      Linkage linked = Linkage.cells.get( 46 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 46, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 46, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 47. It returns a primitive int for strings slot 4.
     */
    private static int documentGetImportantLevel ( String key, Document document ) {
      Linkage linked = Linkage.cells.get( 47 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 47, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 47, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( key, document ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 48. It loads the lastView value.
     */
    private static void loadLastView ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 48 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 48, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 48, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 49. It is called with strings slot 5 as the key.
     */
    private static long documentGetLastView ( String key, Document document ) {
      Linkage linked = Linkage.cells.get( 49 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 49, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 49, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( key, document ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 50. It loads the UUID unchanged, including null.
     */
    private static void loadLastViewedBy ( Replay object, UUID value ) {
      Linkage linked = Linkage.cells.get( 50 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 50, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 50, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 51. It returns a UUID for strings slot 6. readFromDocument_2 does no string-to-UUID
     * step of its own.
     */
    private static UUID documentGetLastViewedBy ( String key, Document document ) {
      Linkage linked = Linkage.cells.get( 51 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 51, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 51, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( key, document ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 52. It loads the views value.
     */
    private static void loadViews ( Replay object, int value ) {
      Linkage linked = Linkage.cells.get( 52 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 52, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 52, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 53. It is called with strings slot 7 as the key.
     */
    private static int documentGetViews ( String key, Document document ) {
      Linkage linked = Linkage.cells.get( 53 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 53, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 53, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( key, document ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 54. It is the last load step in readFromDocument_2.
     */
    private static void loadStorage ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 54 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 54, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 54, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 55. It takes (document, key) like the id lookup, with strings slot 8 as the key.
     */
    private static String documentGetStorage ( Document document, Object key ) {
      Linkage linked = Linkage.cells.get( 55 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 55, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentObjectStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 55, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 56, used only by getTime.
     */
    private static long readTime ( Replay object ) {
      Linkage linked = Linkage.cells.get( 56 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 56, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 56, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 57. equals calls it with the other replay first and this second.
     */
    private static boolean equalsCanEqual ( Replay object, Object other ) {
      Linkage linked = Linkage.cells.get( 57 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 57, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", canEqualType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 57, null, ex );
        }
      }
      try { return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( object, other ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 58. It gives this object's time value for the first primitive comparison in equals.
     */
    private static long equalsThisTime ( Replay object ) {
      Linkage linked = Linkage.cells.get( 58 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 58, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 58, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 59. It gives the other object's time value. It is a separate site from cell 58, so the
     * two sides are read through different targets.
     */
    private static long equalsOtherTime ( Replay object ) {
      Linkage linked = Linkage.cells.get( 59 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 59, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 59, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 60. It gives this side's length.
     */
    private static long equalsThisLength ( Replay object ) {
      Linkage linked = Linkage.cells.get( 60 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 60, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 60, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 61. It gives the other side's length.
     */
    private static long equalsOtherLength ( Replay object ) {
      Linkage linked = Linkage.cells.get( 61 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 61, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 61, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 62. It gives this side's importantLevel as an int.
     */
    private static int equalsThisImportantLevel ( Replay object ) {
      Linkage linked = Linkage.cells.get( 62 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 62, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 62, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 63. It gives the other side's importantLevel.
     */
    private static int equalsOtherImportantLevel ( Replay object ) {
      Linkage linked = Linkage.cells.get( 63 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 63, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 63, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 64. It gives this side's lastView.
     */
    private static long equalsThisLastView ( Replay object ) {
      Linkage linked = Linkage.cells.get( 64 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 64, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 64, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 65. It gives the other side's lastView.
     */
    private static long equalsOtherLastView ( Replay object ) {
      Linkage linked = Linkage.cells.get( 65 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 65, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 65, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 66. It gives this side's views.
     */
    private static int equalsThisViews ( Replay object ) {
      Linkage linked = Linkage.cells.get( 66 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 66, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 66, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 67. It gives the other side's views. This is the last primitive comparison before the
     * object values.
     */
    private static int equalsOtherViews ( Replay object ) {
      Linkage linked = Linkage.cells.get( 67 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 67, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 67, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 68. It gives this side's id. The result is typed String but stored in an Object local
     * in equals.
     */
    private static String equalsThisId ( Replay object ) {
      Linkage linked = Linkage.cells.get( 68 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 68, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 68, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 69. It gives the other side's id.
     */
    private static String equalsOtherId ( Replay object ) {
      Linkage linked = Linkage.cells.get( 69 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 69, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 69, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 70. equals calls it only when this side's id is non-null; the second argument may be
     * null.
     */
    private static boolean equalsId ( Object object, Object other ) {
      Linkage linked = Linkage.cells.get( 70 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 70, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 70, null, ex );
        }
      }
      try { return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( object, other ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 71. It gives this side's name.
     */
    private static String equalsThisName ( Replay object ) {
      Linkage linked = Linkage.cells.get( 71 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 71, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 71, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 72. It gives the other side's name.
     */
    private static String equalsOtherName ( Replay object ) {
      Linkage linked = Linkage.cells.get( 72 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 72, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 72, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 73. It is reached only with a non-null first argument.
     */
    private static boolean equalsName ( Object object, Object other ) {
      Linkage linked = Linkage.cells.get( 73 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 73, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 73, null, ex );
        }
      }
      try { return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( object, other ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 74. It gives this side's lastViewedBy.
     */
    private static UUID equalsThisLastViewedBy ( Replay object ) {
      Linkage linked = Linkage.cells.get( 74 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 74, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 74, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 75. It gives the other side's lastViewedBy.
     */
    private static UUID equalsOtherLastViewedBy ( Replay object ) {
      Linkage linked = Linkage.cells.get( 75 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 75, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 75, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 76. It is reached only with a non-null first argument.
     */
    private static boolean equalsLastViewedBy ( Object object, Object other ) {
      Linkage linked = Linkage.cells.get( 76 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 76, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 76, null, ex );
        }
      }
      try { return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( object, other ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 77. It gives this side's storage.
     */
    private static String equalsThisStorage ( Replay object ) {
      Linkage linked = Linkage.cells.get( 77 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 77, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 77, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 78. It gives the other side's storage.
     */
    private static String equalsOtherStorage ( Replay object ) {
      Linkage linked = Linkage.cells.get( 78 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 78, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 78, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 79. It is the last comparison in equals; a false result here is the final chance to
     * return false.
     */
    private static boolean equalsStorage ( Object object, Object other ) {
      Linkage linked = Linkage.cells.get( 79 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 79, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 79, null, ex );
        }
      }
      try { return (boolean) ( (CallSite) linked.get() ).getTarget().invokeExact( object, other ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 80, used only by setLastView.
     */
    private static void writeLastView ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 80 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 80, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 80, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 81, used only by setName.
     */
    private static void writeName ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 81 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 81, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 81, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 82, used only by getLastViewedBy.
     */
    private static UUID readLastViewedBy ( Replay object ) {
      Linkage linked = Linkage.cells.get( 82 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 82, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 82, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 83. Its long result is folded into 32 bits by hashCode before mixing.
     */
    private static long hashTime ( Replay object ) {
      Linkage linked = Linkage.cells.get( 83 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 83, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 83, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 84. It gives the length value for hashCode.
     */
    private static long hashLength ( Replay object ) {
      Linkage linked = Linkage.cells.get( 84 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 84, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 84, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 85. Its int result is mixed into hashCode directly, with no folding.
     */
    private static int hashImportantLevel ( Replay object ) {
      Linkage linked = Linkage.cells.get( 85 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 85, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 85, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 86. It gives the lastView value, also folded by hashCode.
     */
    private static long hashLastView ( Replay object ) {
      Linkage linked = Linkage.cells.get( 86 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 86, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 86, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 87. It gives the views value for hashCode.
     */
    private static int hashViews ( Replay object ) {
      Linkage linked = Linkage.cells.get( 87 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 87, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 87, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 88. It gives the id value; hashCode checks it for null before hashing.
     */
    private static String hashId ( Replay object ) {
      Linkage linked = Linkage.cells.get( 88 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 88, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 88, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 89. It is called only with a non-null id.
     */
    private static int hashOfId ( Object object ) {
      Linkage linked = Linkage.cells.get( 89 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 89, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectHashType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 89, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 90. It gives the name value for hashCode.
     */
    private static String hashName ( Replay object ) {
      Linkage linked = Linkage.cells.get( 90 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 90, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 90, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 91. It is called only with a non-null name.
     */
    private static int hashOfName ( Object object ) {
      Linkage linked = Linkage.cells.get( 91 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 91, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectHashType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 91, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 92. It gives the lastViewedBy value for hashCode.
     */
    private static UUID hashLastViewedBy ( Replay object ) {
      Linkage linked = Linkage.cells.get( 92 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 92, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 92, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 93. It is called only with a non-null UUID.
     */
    private static int hashOfLastViewedBy ( Object object ) {
      Linkage linked = Linkage.cells.get( 93 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 93, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectHashType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 93, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 94. It gives the storage value for hashCode.
     */
    private static String hashStorage ( Replay object ) {
      Linkage linked = Linkage.cells.get( 94 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 94, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 94, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 95. It supplies the last term mixed into hashCode.
     */
    private static int hashOfStorage ( Object object ) {
      Linkage linked = Linkage.cells.get( 95 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 95, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", objectHashType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 95, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 96, used only by getLength.
     */
    private static long readLength ( Replay object ) {
      Linkage linked = Linkage.cells.get( 96 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 96, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 96, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 97, used only by setLength.
     */
    private static void writeLength ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 97 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 97, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 97, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 98, used only by setLastViewedBy.
     */
    private static void writeLastViewedBy ( Replay object, UUID value ) {
      Linkage linked = Linkage.cells.get( 98 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 98, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 98, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 99, used only by getId.
     */
    private static String readId ( Replay object ) {
      Linkage linked = Linkage.cells.get( 99 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 99, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 99, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 100. It takes the boxed lastView value with strings slot 14 as the key.
     */
    private static Document putLastView ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 100 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 100, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 100, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 101. It takes the boxed importantLevel with strings slot 13 as the key.
     */
    private static Document putImportantLevel ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 101 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 101, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 101, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 102. It takes the boxed length with strings slot 12 as the key.
     */
    private static Document putLength ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 102 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 102, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 102, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 103. It takes the boxed time with strings slot 11 as the key.
     */
    private static Document putTime ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 103 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 103, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 103, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 104. It takes the name with strings slot 10 as the key.
     */
    private static Document putName ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 104 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 104, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 104, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 105. It is the first put in createDocument and receives the new empty Document.
     */
    private static Document putId ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 105 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 105, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 105, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 106. It reads the id for createDocument.
     */
    private static String storeId ( Replay object ) {
      Linkage linked = Linkage.cells.get( 106 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 106, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 106, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 107. It reads the name for createDocument.
     */
    private static String storeName ( Replay object ) {
      Linkage linked = Linkage.cells.get( 107 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 107, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 107, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 108. It turns the long from storeTime into a Long, so it fits the Object parameter of
     * the put site.
     */
    private static Long boxTime ( long value ) {
      Linkage linked = Linkage.cells.get( 108 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 108, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", boxLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 108, null, ex );
        }
      }
      try { return (Long) ( (CallSite) linked.get() ).getTarget().invokeExact( value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 109. It reads the time for createDocument.
     */
    private static long storeTime ( Replay object ) {
      Linkage linked = Linkage.cells.get( 109 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 109, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 109, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 110. It boxes the length value.
     */
    private static Long boxLength ( long value ) {
      Linkage linked = Linkage.cells.get( 110 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 110, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", boxLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 110, null, ex );
        }
      }
      try { return (Long) ( (CallSite) linked.get() ).getTarget().invokeExact( value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 111. It reads the length for createDocument.
     */
    private static long storeLength ( Replay object ) {
      Linkage linked = Linkage.cells.get( 111 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 111, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 111, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 112. It boxes the importantLevel into an Integer.
     */
    private static Integer boxImportantLevel ( int value ) {
      Linkage linked = Linkage.cells.get( 112 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 112, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", boxIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 112, null, ex );
        }
      }
      try { return (Integer) ( (CallSite) linked.get() ).getTarget().invokeExact( value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 113. It reads the importantLevel for createDocument.
     */
    private static int storeImportantLevel ( Replay object ) {
      Linkage linked = Linkage.cells.get( 113 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 113, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 113, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 114. It boxes the lastView value.
     */
    private static Long boxLastView ( long value ) {
      Linkage linked = Linkage.cells.get( 114 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 114, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", boxLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 114, null, ex );
        }
      }
      try { return (Long) ( (CallSite) linked.get() ).getTarget().invokeExact( value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 115. It reads the lastView for createDocument.
     */
    private static long storeLastView ( Replay object ) {
      Linkage linked = Linkage.cells.get( 115 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 115, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 115, null, ex );
        }
      }
      try { return (long) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 116. It is used only for the null test in createDocument; its value is not stored.
     */
    private static UUID checkLastViewedBy ( Replay object ) {
      Linkage linked = Linkage.cells.get( 116 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 116, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 116, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 117. It is reached only after checkLastViewedBy returned non-null, and its result is
     * the text stored under strings slot 15.
     */
    private static String uuidToString ( UUID value ) {
      Linkage linked = Linkage.cells.get( 117 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 117, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", uuidStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 117, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 118. This is the second lastViewedBy read in createDocument; its result is the one
     * converted to text.
     */
    private static UUID storeLastViewedBy ( Replay object ) {
      Linkage linked = Linkage.cells.get( 118 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 118, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 118, null, ex );
        }
      }
      try { return (UUID) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 119. It is the last put in createDocument, and its Document is returned.
     */
    private static Document putStorage ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 119 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 119, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 119, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 120. It takes the boxed views value with strings slot 16 as the key.
     */
    private static Document putViews ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 120 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 120, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 120, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 121. It receives either the UUID text or null, so a missing lastViewedBy is still
     * written under its key.
     */
    private static Document putLastViewedBy ( Document document, String key, Object value ) {
      Linkage linked = Linkage.cells.get( 121 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 121, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", documentPutType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 121, null, ex );
        }
      }
      try { return (Document) ( (CallSite) linked.get() ).getTarget().invokeExact( document, key, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 122. It boxes the views value.
     */
    private static Integer boxViews ( int value ) {
      Linkage linked = Linkage.cells.get( 122 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 122, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", boxIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 122, null, ex );
        }
      }
      try { return (Integer) ( (CallSite) linked.get() ).getTarget().invokeExact( value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 123. It reads the views for createDocument.
     */
    private static int storeViews ( Replay object ) {
      Linkage linked = Linkage.cells.get( 123 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 123, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 123, null, ex );
        }
      }
      try { return (int) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 124. It reads the storage for createDocument.
     */
    private static String storeStorage ( Replay object ) {
      Linkage linked = Linkage.cells.get( 124 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 124, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", replayStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 124, null, ex );
        }
      }
      try { return (String) ( (CallSite) linked.get() ).getTarget().invokeExact( object ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 125, used only by setImportantLevel.
     */
    private static void writeImportantLevel ( Replay object, int value ) {
      Linkage linked = Linkage.cells.get( 125 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 125, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 125, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 126. It is the first step of the constructor.
     */
    private static void initId ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 126 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 126, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 126, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 127. It is used only by the constructor.
     */
    private static void initName ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 127 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 127, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 127, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 128. It sets the constructor's time argument.
     */
    private static void initTime ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 128 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 128, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 128, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 129. It sets the constructor's length argument.
     */
    private static void initLength ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 129 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 129, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 129, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 130. It sets the constructor's importantLevel argument.
     */
    private static void initImportantLevel ( Replay object, int value ) {
      Linkage linked = Linkage.cells.get( 130 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 130, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 130, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 131. It sets the constructor's lastView argument.
     */
    private static void initLastView ( Replay object, long value ) {
      Linkage linked = Linkage.cells.get( 131 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 131, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setLongType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 131, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 132. It passes the constructor's UUID through, including null.
     */
    private static void initLastViewedBy ( Replay object, UUID value ) {
      Linkage linked = Linkage.cells.get( 132 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 132, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setUuidType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 132, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 133. It sets the constructor's views argument.
     */
    private static void initViews ( Replay object, int value ) {
      Linkage linked = Linkage.cells.get( 133 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 133, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 133, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 134. It is the last constructor step.
     */
    private static void initStorage ( Replay object, String value ) {
      Linkage linked = Linkage.cells.get( 134 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 134, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setStringType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 134, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }

    /**
     * Cell 135, the highest slot, which the 136-cell array was sized to include. It is used only
     * by setViews.
     */
    private static void writeViews ( Replay object, int value ) {
      Linkage linked = Linkage.cells.get( 135 );
      if ( linked == null ) {
        try {
          linked = Linkage.keep( 135, Linkage.site( bootstrapHandle(), MethodHandles.lookup(), "", setIntType() ), null );
        } catch ( LinkageError ex ) {
          linked = Linkage.keep( 135, null, ex );
        }
      }
      try { ( (CallSite) linked.get() ).getTarget().invokeExact( object, value ); } catch ( Throwable ex ) { throw Linkage.pass( ex ); }
    }
}
