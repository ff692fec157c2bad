/*
 * Stores one game configuration: a class path, a game type, a server group and a nested API-data
 * document, and converts it to and from a BSON Document. Every public accessor and every step of
 * readFromDocument and createDocument goes through a private static helper that resolves a
 * MethodHandle on first use and invokes it with invokeExact. Each helper links through
 * bootstrapHandle and Linkage.site, which call bootstrap; bootstrap picks a member reference from
 * methodRefs and builds a ConstantCallSite around it. The outcome, either the site or the
 * LinkageError, is cached in its own Linkage cell and reused on later calls. The static
 * initializer must fill stringConstants before methodRefs and types, because bootstrap reads all
 * three tables.
 */
package net.galrevik.games;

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

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

/**
 * Extends DocumentCommon with BSON Document as its stored form, so the two overrides below are the
 * conversion hooks that DocumentCommon exposes.
 */
public class GameConfiguration extends DocumentCommon<Document> {
    /**
     * Field types that bootstrap uses for field handles: index 0 is String, 1 is GameType and 2 is
     * Document, as set in initTypes.
     */
    private static Class<?>[] types;
    public Document gameApiData;
    /**
     * Sixteen member references, one per slot 0 to 15; bootstrap splits each one into owner class,
     * member name, descriptor or type index, and a kind marker.
     */
    private static String[] methodRefs;
    /**
     * Twenty-six strings: slots 0 to 8 are document keys used by readFromDocument and
     * createDocument, slot 9 is the separator bootstrap splits on, and slots 10 to 25 become
     * methodRefs.
     */
    private static String[] stringConstants;
    public String serverGroup;
    public GameType gameType;
    public String gameClassPath;

    public GameConfiguration() {
        super();
    }

    /**
     * Runs through the handle cached in cell 0 instead of assigning the field directly, so it
     * behaves however that linked target behaves.
     */
    public void setGameClassPath(String arg_gameClassPath) {
        GameConfiguration.callSetGameClassPath(this, arg_gameClassPath);
    }

    /**
     * Uses cell 24; the first call links the handle and later calls reuse it.
     */
    public net.galrevik.games.GameType getGameType() {
        return GameConfiguration.callGetGameType(this);
    }

    public void setGameType(net.galrevik.games.GameType arg_gameType) {
        GameConfiguration.callSetGameType(this, arg_gameType);
    }

    /**
     * Uses cell 2, whose handle must have the exact type (GameConfiguration)Document.
     */
    public Document getGameApiData() {
        return GameConfiguration.callGetGameApiData(this);
    }

    public void setGameApiData(Document arg_gameApiData) {
        GameConfiguration.callSetGameApiData(this, arg_gameApiData);
    }

    public String getServerGroup() {
        return GameConfiguration.callGetServerGroup(this);
    }

    public void setServerGroup(String arg_serverGroup) {
        GameConfiguration.callSetServerGroup(this, arg_serverGroup);
    }

    /**
     * Uses cell 18; readFromDocument and createDocument use their own cells (5 and 21) for the
     * same shapes, so each is linked separately.
     */
    public String getGameClassPath() {
        return GameConfiguration.callGetGameClassPath(this);
    }

    /**
     * Fills this instance from the given document in four steps, in a fixed order, and returns
     * this so the call can be chained.
     */
    public GameConfiguration readFromDocument(Document arg_document) {
        GameConfiguration instance = this;
        // The class path is read with no presence check, so whatever the linked read returns for
        // an absent key is stored as is.
        GameConfiguration.readSetGameClassPath(instance, GameConfiguration.readGetGameClassPath(arg_document, stringConstants[0]));
        // Presence is tested under key 1 but the value is read under key 2; when the test fails,
        // the value from the no-argument handle in cell 10 is stored instead, and parseGameType
        // never runs.
        GameConfiguration.readSetGameType(instance, (GameConfiguration.readContainsGameType(arg_document, stringConstants[1])) ? GameConfiguration.parseGameType(GameConfiguration.readGetGameType(arg_document, stringConstants[2])) : GameConfiguration.defaultGameType());
        // An absent server group is stored as null, replacing any value the instance held before.
        GameConfiguration.readSetServerGroup(instance, (GameConfiguration.readContainsServerGroup(arg_document, stringConstants[3])) ? GameConfiguration.readGetServerGroup(arg_document, stringConstants[4]) : null);
        // The nested data is loaded by a handle that takes the key first and the document second,
        // the reverse of the other reads; when the key is absent, null is stored.
        GameConfiguration.readSetGameApiData(instance, (GameConfiguration.readContainsGameApiData(arg_document, stringConstants[5])) ? GameConfiguration.readGameApiData(stringConstants[6], arg_document) : null);
        return this;
    }

    /**
     * Writes only two entries, the class path under key 7 and then the game type as a String under
     * key 8; server group and API data are not written by this method.
     */
    @Override
    public Document createDocument() {
        GameConfiguration instance = this;
        // Arguments run left to right, so the class path is read and appended before the game type
        // is read and turned into a String by the handle in cell 22.
        return GameConfiguration.appendGameType(GameConfiguration.appendGameClassPath(new Document(), stringConstants[7], GameConfiguration.createGetGameClassPath(instance)), stringConstants[8], GameConfiguration.gameTypeName(GameConfiguration.createGetGameType(instance)));
    }

    @Override
    public DocumentCommon readFromDocument_2(Document arg_document) {
        // Routes through cell 27, whose handle must return GameConfiguration for the type check in
        // Linkage.site to pass.
        return GameConfiguration.callReadFromDocument(this, arg_document);
    }

    static {
        // Must come first, because initMethodRefs copies from stringConstants and bootstrap reads
        // its separator from there.
        GameConfiguration.stringConstants = initStringConstants();
        GameConfiguration.methodRefs = initMethodRefs();
        GameConfiguration.types = initTypes();
    }

    /**
     * Each slot is decoded by one of three routines; decryptDes and decryptCipher return null on
     * failure, so a slot can hold null, while an exception from decryptXor escapes the static
     * initializer.
     */
    private static final String[] initStringConstants() {
        String[] prev_stringConstants = new String[26];
        prev_stringConstants[0] = decryptDes("", "");
        prev_stringConstants[1] = decryptXor("", "");
        prev_stringConstants[2] = decryptDes("", "");
        prev_stringConstants[3] = decryptCipher("", "");
        prev_stringConstants[4] = decryptDes("", "");
        prev_stringConstants[5] = decryptXor("", "");
        prev_stringConstants[6] = decryptXor("", "");
        prev_stringConstants[7] = decryptCipher("", "");
        prev_stringConstants[8] = decryptDes("", "");
        prev_stringConstants[9] = decryptCipher("", "");
        prev_stringConstants[10] = decryptDes("", "");
        prev_stringConstants[11] = decryptXor("", "");
        prev_stringConstants[12] = decryptXor("", "");
        prev_stringConstants[13] = decryptDes("", "");
        prev_stringConstants[14] = decryptDes("", "");
        prev_stringConstants[15] = decryptXor("", "");
        prev_stringConstants[16] = decryptDes("", "");
        prev_stringConstants[17] = decryptDes("", "");
        prev_stringConstants[18] = decryptCipher("", "");
        prev_stringConstants[19] = decryptXor("", "");
        prev_stringConstants[20] = decryptDes("", "");
        prev_stringConstants[21] = decryptDes("", "");
        prev_stringConstants[22] = decryptCipher("", "");
        prev_stringConstants[23] = decryptXor("", "");
        prev_stringConstants[24] = decryptCipher("", "");
        prev_stringConstants[25] = decryptCipher("", "");
        return prev_stringConstants;
    }

    /**
     * Fills each of the sixteen slots exactly once from stringConstants 10 to 25, in a shuffled
     * order; the slot number is the index that bootstrap looks up.
     */
    private static final String[] initMethodRefs() {
        String[] prev_methodRefs = new String[16];
        prev_methodRefs[4] = stringConstants[10];
        prev_methodRefs[13] = stringConstants[11];
        prev_methodRefs[11] = stringConstants[12];
        prev_methodRefs[5] = stringConstants[13];
        prev_methodRefs[15] = stringConstants[14];
        prev_methodRefs[10] = stringConstants[15];
        prev_methodRefs[3] = stringConstants[16];
        prev_methodRefs[8] = stringConstants[17];
        prev_methodRefs[12] = stringConstants[18];
        prev_methodRefs[14] = stringConstants[19];
        prev_methodRefs[1] = stringConstants[20];
        prev_methodRefs[6] = stringConstants[21];
        prev_methodRefs[0] = stringConstants[22];
        prev_methodRefs[7] = stringConstants[23];
        prev_methodRefs[9] = stringConstants[24];
        prev_methodRefs[2] = stringConstants[25];
        return prev_methodRefs;
    }

    /**
     * Indices here are what the third part of a field reference names; for example the reference
     * part "2" makes bootstrap use Document.class as the field type.
     */
    private static final Class<?>[] initTypes() {
        Class<?>[] prev_types = new Class<?>[3];
        prev_types[1] = GameType.class;
        prev_types[2] = Document.class;
        prev_types[0] = String.class;
        return prev_types;
    }

    /**
     * Base64-decodes the input into a UTF-8 string, then XORs each char with the key char at the
     * same position, wrapping around the key; with a three-char key, input char 4 uses key char 1.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        // Works on decoded chars, not bytes, so any multi-byte UTF-8 sequence counts as one char
        // here.
        for (char c : obj.toCharArray()) {
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds the key from a digest of the UTF-8 key bytes and decrypts the Base64-decoded input;
     * any exception is printed and null is returned.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptCipher but with DES, which needs an 8-byte key, so the digest is cut or
     * zero-padded to exactly 8 bytes by Arrays.copyOf.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returns null rather than throwing, so the static initializer finishes and later
            // lookups of this slot see null.
            e.printStackTrace();
            return null;
        }
    }

    // Builds the handle for a call site from its member reference; the length of the
    // fourth part selects the kind of handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // The call-site name is parsed as a decimal index into methodRefs; a bad index or any
        // failure below is caught and turns into a null result.
        try {
            // The separator is stringConstants slot 9; the code reads parts 0 to 3, so a reference
            // with fewer than four parts throws ArrayIndexOutOfBoundsException and ends in the
            // catch.
            String[] parts = methodRefs[Integer.parseInt(index)].split(stringConstants[9]);
            // Class.forName here uses this class's defining loader to resolve the owner class.
            Class<?> owner = Class.forName(parts[0]);
            String name = parts[1];
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters, not its content: up to 2 selects a method, 3 to 6
            // or more selects a field accessor.
            int kind = parts[3].length();
            if (kind <= 2) {
                // For methods, part 2 is a JVM descriptor such as (Ljava/lang/String;)V, parsed
                // with this class's loader so that GameType and Document resolve.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[2],
                        GameConfiguration.class.getClassLoader());
                // Length 2 gives an instance method, whose handle takes the receiver as its first
                // argument; lengths 0 and 1 give a static method.
                if (kind == 2) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, part 2 is an index into types; for example "1" with a part-3 length
                // of 5 gives findSetter(owner, name, GameType.class), a handle of type (owner,
                // GameType)void.
                Class<?> fieldType = types[Integer.parseInt(parts[2])];
                if (kind == 3) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == 4) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == 5) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite target can never be replaced, so caching the site in a Linkage
            // cell is enough to keep the handle.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // After printing the trace, the null returned here makes Linkage.site throw
            // ClassCastException, which it wraps in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the static bootstrap method on this class once and caches it in cell 1; every
     * call-site helper passes this handle to Linkage.site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup is created inside this class, so it can reach the private static
                // bootstrap method.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(GameConfiguration.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become matching LinkageErrors through Linkage.failure so
                // that one error type can be cached and rethrown.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If cell 1 holds an error, get throws it again here, so every later call-site link fails
        // the same way without another lookup.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the signature of bootstrap, (Lookup, String, MethodType)CallSite, or findStatic
     * fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each MethodType factory below must equal the static type of the invokeExact call in the
     * helper that uses it; Linkage.site also checks it against the linked target's type.
     */
    private static MethodType stringSetterType() {
        Class<?>[] parameters = {GameConfiguration.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType documentGetterType() {
        Class<?>[] parameters = {GameConfiguration.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static MethodType gameTypeSetterType() {
        Class<?>[] parameters = {GameConfiguration.class, GameType.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType documentSetterType() {
        Class<?>[] parameters = {GameConfiguration.class, Document.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * The key parameter is Object, not String, because the read helpers declare arg_key as Object
     * and invokeExact matches the declared types exactly.
     */
    private static MethodType documentGetStringType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Returns primitive boolean; the helpers cast the invokeExact result to (boolean) so the
     * call's type ends in boolean and matches.
     */
    private static MethodType documentContainsType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType gameTypeParseType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(GameType.class, parameters);
    }

    private static MethodType gameTypeSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(GameType.class, parameters);
    }

    private static MethodType documentLoadType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static MethodType stringGetterType() {
        Class<?>[] parameters = {GameConfiguration.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Used by both append helpers; the value slot is Object, so a String passed by createDocument
     * is widened before the exact call.
     */
    private static MethodType documentAppendType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static MethodType gameTypeNameType() {
        Class<?>[] parameters = {GameType.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType gameTypeGetterType() {
        Class<?>[] parameters = {GameConfiguration.class};
        return MethodType.methodType(GameType.class, parameters);
    }

    /**
     * The return type GameConfiguration matches the cast in callReadFromDocument.
     */
    private static MethodType readFromDocumentType() {
        Class<?>[] parameters = {GameConfiguration.class, Document.class};
        return MethodType.methodType(GameConfiguration.class, parameters);
    }

    /**
     * Every call helper below follows the same pattern: read its own cell, link it on the first
     * call, then invoke the cached site's target.
     */
    private static void callSetGameClassPath(GameConfiguration arg_this, String arg_gameClassPath) {
        // Each helper owns a fixed cell number from 0 to 27, skipping 1 (the bootstrap handle), so
        // two helpers never share a cached site.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments become the lookup, name and type passed to bootstrap; a failure
                // surfaces as a LinkageError, which is cached.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact demands that the argument and return types here equal the target's type
        // exactly; a void call statement gives return type void.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_gameClassPath);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    private static Document callGetGameApiData(GameConfiguration arg_this) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to Document sets the expected return type for invokeExact; without it the
            // call type would end in Object and fail to match.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(arg_this);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void callSetGameType(GameConfiguration arg_this, GameType arg_gameType) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameTypeSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_gameType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void callSetGameApiData(GameConfiguration arg_this, Document arg_gameApiData) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_gameApiData);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same shape as callSetGameClassPath but linked in cell 5, which is what readFromDocument
     * uses.
     */
    private static void readSetGameClassPath(GameConfiguration arg_this, String arg_value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Both the document and the key are passed through unchanged; the key comes from
     * stringConstants slot 0.
     */
    private static String readGetGameClassPath(Document arg_document, Object arg_key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentGetStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Called before readGetGameType so that a missing key selects the default instead of parsing a
     * missing value.
     */
    private static boolean readContainsGameType(Document arg_document, Object arg_key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentContainsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the String read under key 2 and turns it into a GameType through the handle in cell 8;
     * a null or unknown string is handled by that target.
     */
    private static GameType parseGameType(String arg_gameType) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameTypeParseType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(arg_gameType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readGetGameType(Document arg_document, Object arg_key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentGetStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes no arguments, so bootstrap must resolve to a static method or a static getter for the
     * type check to pass.
     */
    private static GameType defaultGameType() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            // invokeExact with no arguments matches the type ()GameType from gameTypeSupplierType.
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void readSetGameType(GameConfiguration arg_this, GameType arg_gameType) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameTypeSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_gameType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean readContainsServerGroup(Document arg_document, Object arg_key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentContainsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readGetServerGroup(Document arg_document, Object arg_key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentGetStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void readSetServerGroup(GameConfiguration arg_this, String arg_serverGroup) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_serverGroup);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean readContainsGameApiData(Document arg_document, Object arg_key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentContainsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Note the argument order, key first, then document, which matches documentLoadType and not
     * the (Document, Object) order of the other reads.
     */
    private static Document readGameApiData(String arg_key, Document arg_document) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentLoadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(arg_key, arg_document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void readSetGameApiData(GameConfiguration arg_this, Document arg_gameApiData) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_gameApiData);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String callGetGameClassPath(GameConfiguration arg_this) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg_this);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Applied second in createDocument, to the Document returned by appendGameClassPath, so the
     * two entries end up in class-path, game-type order.
     */
    private static Document appendGameType(Document arg_document, String arg_key, Object arg_value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key, arg_value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Receives the fresh Document created in createDocument; its return value is what the next
     * append works on.
     */
    private static Document appendGameClassPath(Document arg_document, String arg_key, Object arg_value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(arg_document, arg_key, arg_value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String createGetGameClassPath(GameConfiguration arg_this) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg_this);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String gameTypeName(GameType arg_gameType) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameTypeNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg_gameType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static GameType createGetGameType(GameConfiguration arg_this) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameTypeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(arg_this);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static GameType callGetGameType(GameConfiguration arg_this) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameTypeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(arg_this);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void callSetServerGroup(GameConfiguration arg_this, String arg_serverGroup) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_serverGroup);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String callGetServerGroup(GameConfiguration arg_this) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg_this);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Called only from readFromDocument_2; the handle in cell 27 receives this instance as its
     * first argument.
     */
    private static GameConfiguration callReadFromDocument(GameConfiguration arg_this, Document arg_document) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (GameConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(arg_this, arg_document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds each resolved call site, or the error raised while linking it, in its own cell.
     */
    private static final class Linkage {
        /**
         * Twenty-eight cells, one per helper number 0 to 27; a null cell means that site has not
         * been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        /**
         * Holds the CallSite for call helpers, or the MethodHandle for cell 1; value is null when
         * error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first outcome stored in a cell wins; a thread that loses the race gets the
         * winner's Linkage back, so all threads use one site per cell.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every use rather than retried, so a site that failed
         * once stays failed for the life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the spread arguments (lookup, name, type) and checks the
         * result before it is cached.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments adapts the Object array to the bootstrap's three parameters,
                // so argument 2 must be a MethodType.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested type; for example a getter linked
                // where (GameConfiguration, String)void was asked for is rejected here.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors, including BootstrapMethodError and other LinkageErrors, pass through
                // unchanged.
                throw error;
            } catch (Throwable thrown) {
                // Wrapping in BootstrapMethodError makes every other failure a LinkageError, which
                // is the only type the helpers' catch blocks store.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError of the same meaning, preferring a
         * LinkageError that is already its cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the three checks below replace it when
            // the exception type matches.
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
            // The new error is built without a cause, so initCause can be called once here; it
            // records the original cause when there is one, or else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Declaring a RuntimeException return lets callers write throw pass(...), which ends
            // the path for the compiler, while the unchecked cast to T lets checked throwables
            // leave undeclared.
            throw (T) thrown;
        }
    }
}
