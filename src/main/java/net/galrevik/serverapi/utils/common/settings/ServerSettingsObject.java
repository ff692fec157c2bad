/*
 * Keeps one named settings entry per player, working with DatabasePlayer and bson Document values
 * without direct calls: each operation goes through a private static helper that links a
 * method-handle call site on first use. Each helper owns one slot in Linkage.cells, asks the
 * bootstrap method for a ConstantCallSite, caches the result or the LinkageError, and then calls
 * the target with invokeExact. The bootstrap reads a member description from entries, which the
 * static initializer builds from strings after constants is filled, so that order is required. The
 * constructor adds the entry when it is missing, getData re-checks and wraps it, and setData
 * writes it back and then runs an update call.
 */
package net.galrevik.serverapi.utils.common.settings;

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

import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * Passes the player up to SettingsObject and also keeps it and the entry name in its own final
 * fields; the overridden accessors reach their values through linked call sites rather than these
 * fields.
 */
public class ServerSettingsObject extends SettingsObject {

    /**
     * Assigned once in the constructor; getApiPlayer does not read this field directly but returns
     * what the call site in cell 14 yields for this object.
     */
    public final APIPlayer apiPlayer;
    /**
     * Key of this object's entry; set once and never reassigned, so every lookup done for one
     * instance uses the same key.
     */
    public final String name;

    /**
     * Check-then-insert: an existing entry is left untouched, and only an absent key gets a new
     * empty Document, so building a second object with the same name does not reset stored data.
     */
    public ServerSettingsObject(String name, APIPlayer player) {
        super(player);
        this.apiPlayer = player;
        this.name = name;

        // Uses the constructor argument directly rather than the owner call sites, because those
        // take this object and its fields are only now being set.
        DatabasePlayer databasePlayer = getDatabasePlayer(player);
        // The presence check runs on the Document from cell 3 while the insert targets the
        // Document from cell 5; both sites share one type but are linked independently.
        if(!documentContains(getSettingsDocument(databasePlayer), name)) {
            insertEntry(getPlayerDocument(databasePlayer), name, new Document());
        }
    }

    /**
     * Writes the given Document under this object's name key through the put-shaped site in cell
     * 9, then fetches the DatabasePlayer again through cells 12 and 11 and passes it to the update
     * site in cell 13.
     */
    @Override
    public void setData(Document document) {
        setEntry(getRootDocument(getDatabasePlayerOf(getOwnerOf(this))), nameKeyOf(this), document);
        DatabasePlayer player = getDatabasePlayerFor(getOwnerFor(this));
        // constants[0] is 1, so the array has exactly one slot; constants[1] is 0, so that slot
        // receives strings[0].
        String[] fields = new String[constants[0]];
        fields[constants[1]] = strings[constants[1]];
        updatePlayer(player, fields);
    }

    /**
     * Resolved through the call site in cell 14, which takes this object and must return an
     * APIPlayer.
     */
    @Override
    public APIPlayer getApiPlayer() {
        return resolveApiPlayer(this);
    }

    /**
     * Resolved through cell 15, which has the same (ServerSettingsObject) to String type as the
     * name-key helpers but is linked separately.
     */
    public String getName() {
        return resolveName(this);
    }

    /**
     * Gets the owner (cell 18), its DatabasePlayer (cell 17) and a Document from it (cell 16),
     * makes sure the name key is present, then hands the key and that Document to the site in cell
     * 23 and returns its result.
     */
    @Override
    public Document getData() {
        Document data = getDataDocument(getDatabasePlayerForData(getOwnerForData(this)));
        // Adds an empty Document only when the check in cell 19 reports the key absent, mirroring
        // the constructor so that an entry removed after construction is created again before the
        // final step.
        if(!dataContains(data, nameKeyForDocument(this))) {
            addEntry(data, nameKeyOfData(this), new Document());
        }
        return buildNamedDocument(nameKeyForDocumentOwner(this), data);
    }

    /**
     * Index table holding a shuffle of 0 to 10; other code indexes through it instead of using
     * literals, for example constants[6] is 8 and constants[10] is 10.
     */
    private static int[] constants;
    /**
     * Ten decoded strings, sized by constants[10]; slot 0 fills the update field array in setData
     * and slot 1 is the separator the bootstrap splits on.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter handles, chosen by an index parsed from a member
     * description.
     */
    private static Class[] classes;
    /**
     * Member descriptions indexed by call site name; the bootstrap parses its name argument as an
     * index into this array.
     */
    private static String[] entries;

    static {
        // Order matters: initStrings and initEntries index through constants, and initEntries
        // copies from strings, so swapping these calls would hit null arrays.
        initConstants();
        initStrings();
        initEntries();
    }

    /**
     * Indices 0 to 10 receive the values 1, 0, 3, 2, 4, 5, 8, 7, 6, 9, 10, each value in 0 to 10
     * exactly once, so reading constants[k] maps every index to a distinct index.
     */
    private static void initConstants() {
        constants = new int[11];
        constants[0] = 1;
        constants[1] = 0;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 8;
        constants[7] = 7;
        constants[8] = 6;
        constants[9] = 9;
        constants[10] = 10;
    }

    /**
     * The ten indices used, constants[0] through constants[9], take the values 1, 0, 3, 2, 4, 5,
     * 8, 7, 6, 9, so every slot from 0 to 9 is written once; slot 7 alone comes from
     * decryptDesRaw.
     */
    private static void initStrings() {
        strings = new String[constants[10]];
        strings[constants[1]] = decodeXor("", "");
        strings[constants[0]] = decryptDes("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[4]] = decodeXor("", "");
        strings[constants[5]] = decodeXor("", "");
        strings[constants[8]] = decodeXor("", "");
        strings[constants[7]] = decryptDesRaw("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[9]] = decryptDes("", "");
    }

    // Member references resolved by the bootstrap method, indexed by call site name
    private static void initEntries() {
        entries = new String[constants[6]];
        entries[constants[7]] = strings[constants[3]];
        entries[constants[5]] = strings[constants[2]];
        entries[constants[4]] = strings[constants[4]];
        entries[constants[3]] = strings[constants[5]];
        entries[constants[2]] = strings[constants[8]];
        entries[constants[0]] = strings[constants[7]];
        entries[constants[8]] = strings[constants[6]];
        entries[constants[1]] = strings[constants[9]];
        // Two slots (constants[3] is 2): index 0 holds APIPlayer.class and index 1 holds
        // String.class, matching the field index a description can carry.
        classes = new Class[constants[3]];
        classes[constants[0]] = String.class;
        classes[constants[1]] = APIPlayer.class;
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, starting at 0 (constants[1]); with a 3-character
     * key, input character 4 uses key character 1.
     */
    private static String decodeXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int i = constants[1];

        for (char c : input.toCharArray()) {
            output.append((char) (c ^ keyArray[i % keyArray.length]));
            i++;
        }
        return String.valueOf(output);
    }

    /**
     * Hashes the key, keeps the first 8 bytes (constants[6]) as the DES key, and decrypts the
     * Base64-decoded input; mode constants[3] is 2, the value of Cipher.DECRYPT_MODE.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same decode-and-decrypt flow as decryptDes, but the whole digest becomes the key with no
     * truncation; errors are likewise printed and yield null.
     */
    private static String decryptDesRaw(String input, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // The length of the kind part selects virtual/static method or field getter/setter
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name is parsed as an integer index into entries, and the chosen description is
            // split on the separator in strings[1]; part 0 is the owner class name and part 1 the
            // member name.
            String[] parts = entries[Integer.parseInt(name)].split(strings[constants[0]]);
            Class<?> owner = Class.forName(parts[constants[1]]);
            String memberName = parts[constants[0]];
            MethodHandle handle = null;
            // The length of part 3 picks the handle kind: length 2 gives a virtual method, lengths
            // 0 or 1 a static method, 3 a field getter, 4 a static getter, 5 a setter and anything
            // longer a static setter.
            int kind = parts[constants[2]].length();
            if (kind <= constants[3]) {
                // For methods, part 2 is a JVM method descriptor resolved with this class's
                // loader; for example a descriptor of one APIPlayer argument returning
                // DatabasePlayer yields that MethodType.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[3]], ServerSettingsObject.class.getClassLoader());
                if (kind == constants[3]) handle = lookup.findVirtual(owner, memberName, methodType);
                else handle = lookup.findStatic(owner, memberName, methodType);
            } else {
                // For fields, part 2 is instead an index into classes, so "0" selects APIPlayer
                // and "1" selects String as the field type.
                Class<?> fieldType = classes[Integer.parseInt(parts[constants[3]])];
                if (kind == constants[2]) handle = lookup.findGetter(owner, memberName, fieldType);
                else if (kind == constants[4]) handle = lookup.findStaticGetter(owner, memberName, fieldType);
                else if (kind == constants[5]) handle = lookup.findSetter(owner, memberName, fieldType);
                else handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
            // A ConstantCallSite fixes the target for good, so each helper resolves its member
            // once and later calls reuse the handle.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // On any exception the trace is printed and null is returned; Linkage.site then
            // rejects the null because it is not a CallSite and reports a BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Pattern shared by every helper below: read the helper's own cell, link and cache on first
     * use, then invoke the cached target with invokeExact; this one uses cell 0 and maps an
     * APIPlayer to a DatabasePlayer.
     */
    private static DatabasePlayer getDatabasePlayer(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site passes the lookup, a name and the required type to the bootstrap
                // and checks that the returned target has exactly that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApiPlayerToDatabase()), null);
            } catch (LinkageError error) {
                // Caching the error means every later call rethrows the same LinkageError without
                // retrying the bootstrap.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument and cast types to match the site type exactly;
            // casting to any other type than DatabasePlayer would throw WrongMethodTypeException.
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            // Rethrows whatever the target threw, checked exceptions included, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a handle to a static method of this class with the bootstrap signature; every
     * helper passes this handle to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerSettingsObject.class, "", typeBootstrap()), null);
            } catch (final ReflectiveOperationException error) {
                // Reflective lookup failures are converted into the matching LinkageError so that
                // they can be cached like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (final LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap parameters (Lookup, String, MethodType) and its CallSite result;
     * findStatic needs this exact shape.
     */
    private static MethodType typeBootstrap() {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Shared by cells 0, 7, 11 and 17, all of which map an APIPlayer to a DatabasePlayer.
     */
    private static MethodType typeApiPlayerToDatabase() {
        return MethodType.methodType(DatabasePlayer.class, new Class<?>[] {APIPlayer.class});
    }

    /**
     * Cell 2; takes a Document and a key object and returns the boolean of the linked target, used
     * by the constructor.
     */
    private static boolean documentContains(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeContains()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeContains() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Document.class, Object.class});
    }

    /**
     * Cell 3; maps a DatabasePlayer to the Document the constructor checks for the name key.
     */
    private static Document getSettingsDocument(DatabasePlayer p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDatabaseToDocument()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeDatabaseToDocument() {
        return MethodType.methodType(Document.class, new Class<?>[]{DatabasePlayer.class});
    }

    /**
     * Cell 4; put-shaped site taking a Document, a String key and a value, used by the constructor
     * to add the empty entry.
     */
    private static Document insertEntry(Document p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePut()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 4, 9 and 21; the Document return must be declared even when a caller ignores
     * it, because invokeExact matches the full type.
     */
    private static MethodType typePut() {
        return MethodType.methodType(Document.class, new Class<?>[]{Document.class, String.class, Object.class});
    }

    /**
     * Cell 5; same type as cell 3, but it yields the Document that receives the insert.
     */
    private static Document getPlayerDocument(DatabasePlayer p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDatabaseToDocument()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; yields the Document that setData writes into.
     */
    private static Document getRootDocument(DatabasePlayer p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDatabaseToDocument()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; DatabasePlayer lookup used only at the start of setData.
     */
    private static DatabasePlayer getDatabasePlayerOf(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApiPlayerToDatabase()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; takes this object and returns an APIPlayer for the first step of setData.
     */
    private static APIPlayer getOwnerOf(ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToApiPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeToApiPlayer() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[]{ServerSettingsObject.class});
    }

    /**
     * Cell 9; the put-shaped site through which setData stores the caller's Document under the
     * name key.
     */
    private static Document setEntry(Document p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePut()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; yields the key setData writes under.
     */
    private static String nameKeyOf(ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeToString() {
        return MethodType.methodType(String.class, new Class<?>[]{ServerSettingsObject.class});
    }

    /**
     * Cell 11; second DatabasePlayer lookup in setData, feeding the update call.
     */
    private static DatabasePlayer getDatabasePlayerFor(final APIPlayer p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApiPlayerToDatabase()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; owner lookup for the update step of setData.
     */
    private static APIPlayer getOwnerFor(final ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToApiPlayer()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; void target taking a DatabasePlayer and a String array, so the invokeExact call has
     * no result to cast.
     */
    private static void updatePlayer(final DatabasePlayer p0, final String[] p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUpdatePlayer()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeUpdatePlayer() {
        return MethodType.methodType(void.class, new Class<?>[]{DatabasePlayer.class, String[].class});
    }

    /**
     * Cell 14; backs getApiPlayer.
     */
    private static APIPlayer resolveApiPlayer(final ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToApiPlayer()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; backs getName.
     */
    private static String resolveName(final ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16; yields the Document that getData checks and returns.
     */
    private static Document getDataDocument(final DatabasePlayer p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDatabaseToDocument()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; DatabasePlayer lookup for getData.
     */
    private static DatabasePlayer getDatabasePlayerForData(final APIPlayer p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApiPlayerToDatabase()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; first step of getData, mapping this object to an APIPlayer.
     */
    private static APIPlayer getOwnerForData(final ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToApiPlayer()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19; the presence check in getData, with the same type as cell 2.
     */
    private static boolean dataContains(final Document p0, final Object p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeContains()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; key used for the presence check in getData.
     */
    private static String nameKeyForDocument(final ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; adds the empty entry in getData when the key is absent.
     */
    private static Document addEntry(final Document p0, final String p1, final Object p2) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePut()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; key used when adding the entry in getData.
     */
    private static String nameKeyOfData(final ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; takes a String and a Document and returns a Document, producing the value getData
     * hands back.
     */
    private static Document buildNamedDocument(final String p0, final Document p1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeStringDocument()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeStringDocument() {
        return MethodType.methodType(Document.class, new Class<?>[]{String.class, Document.class});
    }

    /**
     * Cell 24; key passed to the final step of getData.
     */
    private static String nameKeyForDocumentOwner(final ServerSettingsObject p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToString()), null);
            } catch (final LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown
    private static final class Linkage {
        /**
         * 25 cells, indices 0 to 24, one per helper including the bootstrap handle in cell 1; no
         * two helpers share a cell.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored value, so when threads link the same cell at
         * once, all of them return the winner's result.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached error is thrown again on every call, so a failed link keeps failing in the same
         * way.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), requires a CallSite back and requires its
         * target type to equal arguments[2], the type the helper will use with invokeExact.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (final Error x) {
                throw x;
            } catch (final Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error x) {
                throw x;
            } catch (final Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as is,
         * otherwise IncompatibleClassChangeError is replaced by the more specific error for
         * access, method or field failures.
         */
        static LinkageError failure(final ReflectiveOperationException x) {
            if (x.getCause() instanceof LinkageError) return (LinkageError)x.getCause();
            LinkageError le;
            le = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException)
                le = new IllegalAccessError(x.getMessage());
            if (x instanceof NoSuchMethodException)
                le = new NoSuchMethodError(x.getMessage());
            if (x instanceof NoSuchFieldException)
                le = new NoSuchFieldError(x.getMessage());
            // The cause is kept for diagnosis; when the exception has none, the exception itself
            // becomes the cause.
            le.initCause(x.getCause() == null ? x : x.getCause());
            return le;
        }

        /**
         * Erasure makes the cast to T unchecked, so any Throwable is rethrown without being
         * declared; the RuntimeException return type lets callers write throw pass(x) so the
         * compiler sees the method end there.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable x) throws T {
            throw (T)x;
        }
    }
}
