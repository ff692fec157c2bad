/*
 * Defines an abstract inventory record that keeps a UUID, a BSON Document of contents and a Bukkit
 * player handle, and converts itself to and from a Document for storage. Every field access and
 * outside call runs through a private static wrapper. On first use, the wrapper builds a
 * ConstantCallSite with the bootstrap method and caches the site, or its linkage error, in a
 * Linkage cell. The bootstrap reads a spec string from linkSpecs to choose the class, member and
 * kind of handle. The static initializer must fill constants, then strings, then linkSpecs and
 * classes, because each table is indexed and sized from the ones before it.
 */
package net.galrevik.gameapi.inventory;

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
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

/**
 * Concrete subclasses supply the abstract storage operations; getEmpty picks one of the two
 * providers at run time.
 */
public abstract class SavedInventory extends DocumentCommon<Document> {
    /**
     * Small int table used for every array index and size in the class; each slot from 0 to 5 and
     * from 20 to 24 holds its own index, and slots 6 to 19 hold a shuffled set of values.
     */
    private static int[] constants;
    /**
     * Decoded texts: slots 0 to 3 are Document keys, slot 4 is the separator for link specs, and
     * slots 5 to 23 become the entries of linkSpecs.
     */
    private static String[] strings;
    /**
     * Nineteen link specs, each naming the owner class, member, descriptor or type slot, and kind;
     * the bootstrap picks one by the index it is given.
     */
    private static String[] linkSpecs;
    /**
     * Field types for getter and setter handles, chosen by the number in a spec's third part: 0
     * UUID, 1 Document, 2 Environment, 3 BukkitAPIPlayer.
     */
    private static Class[] classes;

    static {
        // The order is required: initStrings sizes its array from constants[24], and initLinkSpecs
        // copies entries out of strings.
        initConstants();
        initStrings();
        initLinkSpecs();
    }

    /**
     * Public, so this and the next two fields can be written directly; the accessor methods below
     * reach their values only through linked call sites.
     */
    public UUID uniqueId;
    public Document data;
    public BukkitAPIPlayer apiPlayer;

    public SavedInventory() {
    }

    /**
     * Compares the Environment of the Core from currentCore() with currentEnvironment(); if they
     * are equal it returns a new BukkitInventoryProvider, otherwise a new BungeeInventoryProvider,
     * so exactly one provider is created per call.
     */
    public static SavedInventory getEmpty() {
        return (environmentOfCore(currentCore()) == currentEnvironment()) ? new BukkitInventoryProvider() : new BungeeInventoryProvider();
    }

    public abstract void getAsync(final String key, final Object defaultValue, final Consumer<Object> callback);

    public abstract Object get(final String key, final Object defaultValue);

    public abstract void create(final String key, final Object value);

    public abstract boolean exists(final String key);

    public abstract void reset(final String key, final Object defaultValue);

    public abstract String toBase64(final Object value);

    public abstract Object fromBase64(final String text);

    public abstract void update(final String key, final Object value);

    @Override
    public Document createDocument() {
        // Builds a fresh Document on each call, so changes to the result do not reach this object.
        Document document = new Document();
        // Stores the UUID, first turned to text by uuidToString, under the key in strings[2].
        putDocumentValue(document, strings[constants[2]], uuidToString(uniqueIdOf(this)));
        putDocumentValueAgain(document, strings[constants[3]], toDocument(this));
        return document;
    }

    @Override
    public SavedInventory readFromDocument(Document document) {
        // Reads the UUID under the key in strings[0] and the nested Document under strings[1];
        // these are different slots from the ones createDocument writes.
        setUniqueIdOf(this, uuidFromDocument(strings[constants[0]], document));
        setDocumentOfAgain(this, documentFromKey(strings[constants[1]], document));
        // Attaches a player only when either Environment comparison matches; otherwise apiPlayer
        // keeps whatever value it already had.
        if (environmentOfCloud(currentCloudCore()) == currentEnvironmentAgain()
                || environmentOfCloudAgain(currentCloudCoreAgain()) == currentEnvironmentOnce())
            setApiPlayerOfAgain(this, playerOf(bukkitCoreOf(currentCloudCoreOnce()), uniqueIdOfOnce(this)));
        // Returns the same instance, so a caller can chain a new SavedInventory with
        // readFromDocument.
        return this;
    }

    /**
     * Each accessor here delegates to one wrapper, and each wrapper uses its own call-site cell,
     * so the getter and the setter for a value are linked independently.
     */
    public UUID getUniqueId() {
        return uniqueIdOfAgain(this);
    }

    /**
     * Uses cell 0, while readFromDocument sets the id through cell 16; both cells have the type
     * (SavedInventory, UUID) -> void.
     */
    public void setUniqueId(UUID uniqueId) {
        invokeSetUniqueId(this, uniqueId);
    }

    public Document getData() {
        return documentOf(this);
    }

    public void setData(Document document) {
        setDocumentOf(this, document);
    }

    public BukkitAPIPlayer getApiPlayer() {
        return apiPlayerOf(this);
    }

    public void setApiPlayer(BukkitAPIPlayer player) {
        setApiPlayerOf(this, player);
    }

    // Bootstrap for the linked call sites; found by name through bootstrapHandle().
    private static CallSite llllllIIIlIIl(MethodHandles.Lookup lookup, String index, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // The index text chooses the spec; splitting on strings[4] gives four parts: owner class
        // name, member name, descriptor or type slot, and a kind marker.
        try {
            String[] parts = linkSpecs[Integer.parseInt(index)].split(strings[constants[4]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle handle;
            // Only the length of the fourth part matters. Lengths 0 to 2 mean a method, 3 a
            // getter, 4 a static getter, 5 a setter, and anything longer a static setter.
            int kind = parts[constants[3]].length();
            if (kind <= constants[2]) {
                // For methods, the third part is a JVM method descriptor, resolved with this
                // class's loader so project types such as Document can be found.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]],
                        SavedInventory.class.getClassLoader());
                if (kind == constants[2]) {
                    // Length 2 means an instance method. For example, a spec whose fourth part is
                    // "ab" takes this branch, and the receiver becomes the first parameter of the
                    // handle.
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, the third part is a number into classes; for example "1" selects
                // Document.class as the field type.
                Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so once a cell stores it, every later call
            // runs the same handle.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // Any lookup or parse failure is printed and turned into a null result; createCallSite
            // then rejects null as not a CallSite, and the caller stores that error in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key, reusing the
     * key from its start each time it runs out.
     */
    private static String decryptXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder xorOutput = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int x;
        x = constants[0];
        // For example, with a three-character key, input character 4 is XORed with key character 4
        // % 3 = 1.
        for (char ch : input.toCharArray()) {
            xorOutput.append((char) (ch ^ keyChars[x % keyChars.length]));
            x++;
        }
        return String.valueOf(xorOutput);
    }

    /**
     * Hashes the key with MessageDigest, uses the digest bytes as the secret key, and decrypts the
     * Base64-decoded input.
     */
    private static String decryptCipher(String input, String key) {
        String output;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            output = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure leaves null in the strings slot that receives this result.
            output = null;
        }
        return output;
    }

    private static String decryptDes(String input, String key) {
        String output;
        try {
            // DES takes an 8-byte key, so the digest is cut to its first constants[11] = 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKey);
            output = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            output = null;
        }
        return output;
    }

    /**
     * Every wrapper below follows this pattern: read its cell, link and store on first use, then
     * call the cached site's target with the exact static types.
     */
    private static void invokeSetUniqueId(SavedInventory instance, UUID value) {
        Linkage l = Linkage.cells.get(0);
        // Two threads may both find the cell empty and both link; keep stores only the first
        // result, and both continue with that one.
        if (l == null) {
            try {
                // The arguments after the bootstrap handle are the lookup, the index text and the
                // expected type; createCallSite checks the built target against methodType1.
                l = Linkage.keep(0, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError e) {
                // A linking error is stored too, so later calls rethrow it at once instead of
                // linking again.
                l = Linkage.keep(0, null, e);
            }
        }
        try {
            // get throws the stored error if linking failed, and the catch below passes it on
            // unchanged.
            CallSite site = (CallSite) l.get();
            // invokeExact needs the argument and return types to match the target exactly; the
            // type check in createCallSite ensures that they do.
            site.getTarget().invokeExact(instance, value);
        } catch (Throwable t) {
            // pass rethrows the original throwable, so checked exceptions from the target reach
            // the caller without being wrapped.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves the static bootstrap method on this class with the signature from bootstrapType and
     * caches the handle in cell 1, which every wrapper shares.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try {
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(SavedInventory.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective exceptions are turned into the matching LinkageError before storage,
                // so get only ever throws Errors for this cell.
                l = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                l = Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapType() {
        // Matches the signature of llllllIIIlIIl: it takes a Lookup, a name and a MethodType, and
        // returns a CallSite.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType methodType1() {
        // Each methodType helper gives the exact type a wrapper passes to createCallSite and
        // relies on for invokeExact; several wrappers share one helper.
        return MethodType.methodType(void.class, SavedInventory.class, UUID.class);
    }

    private static Document putDocumentValue(Document document, String key, Object value) {
        // Cell 2 serves only createDocument's first put; the second put uses cell 5, so each
        // statement has its own linked site.
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.keep(2, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(2, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Document) site.getTarget().invokeExact(document, key, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType2() {
        return MethodType.methodType(Document.class, Document.class, String.class, Object.class);
    }

    private static String uuidToString(UUID instance) {
        // Turns a UUID into text through cell 3, with the type UUID -> String.
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.keep(3, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType3()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(3, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (String) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType3() {
        return MethodType.methodType(String.class, UUID.class);
    }

    private static UUID uniqueIdOf(SavedInventory instance) {
        // Several wrappers read the UUID, each through its own cell (4, 10 and 30), though all
        // share methodType4.
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(4, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (UUID) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType4() {
        return MethodType.methodType(UUID.class, SavedInventory.class);
    }

    private static Document putDocumentValueAgain(Document document, String key, Object value) {
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
            try {
                l = Linkage.keep(5, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType2()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(5, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Document) site.getTarget().invokeExact(document, key, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Through cell 6, produces the nested Document that createDocument stores under strings[3].
     */
    private static Document toDocument(SavedInventory instance) {
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.keep(6, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(6, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Document) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType5() {
        return MethodType.methodType(Document.class, SavedInventory.class);
    }

    private static Document documentOf(SavedInventory instance) {
        Linkage l = Linkage.cells.get(7);
        if (l == null) {
            try {
                l = Linkage.keep(7, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType5()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(7, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Document) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Backs setData through cell 8; readFromDocument uses cell 18 for the same type.
     */
    private static void setDocumentOf(SavedInventory instance, Document document) {
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.keep(8, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(8, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(instance, document);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType6() {
        return MethodType.methodType(void.class, SavedInventory.class, Document.class);
    }

    private static UUID uniqueIdOfAgain(SavedInventory instance) {
        Linkage l = Linkage.cells.get(10);
        if (l == null) {
            try {
                l = Linkage.keep(10, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(10, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (UUID) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Backs getApiPlayer with the type SavedInventory -> BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer apiPlayerOf(SavedInventory instance) {
        Linkage l = Linkage.cells.get(11);
        if (l == null) {
            try {
                l = Linkage.keep(11, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType8()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(11, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (BukkitAPIPlayer) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType8() {
        return MethodType.methodType(BukkitAPIPlayer.class, SavedInventory.class);
    }

    /**
     * Backs setApiPlayer through cell 12; readFromDocument sets the player through cell 26
     * instead.
     */
    private static void setApiPlayerOf(SavedInventory instance, BukkitAPIPlayer player) {
        Linkage l = Linkage.cells.get(12);
        if (l == null) {
            try {
                l = Linkage.keep(12, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(12, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(instance, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType9() {
        return MethodType.methodType(void.class, SavedInventory.class, BukkitAPIPlayer.class);
    }

    /**
     * Takes the Core that getEmpty obtains and returns its Environment for the comparison.
     */
    private static Environment environmentOfCore(Core instance) {
        Linkage l = Linkage.cells.get(13);
        if (l == null) {
            try {
                l = Linkage.keep(13, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType10()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(13, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Environment) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType10() {
        return MethodType.methodType(Environment.class, Core.class);
    }

    /**
     * No-argument site with the type () -> Core; it is used only by getEmpty.
     */
    private static Core currentCore() {
        Linkage l = Linkage.cells.get(14);
        if (l == null) {
            try {
                l = Linkage.keep(14, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType11()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(14, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Core) site.getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType11() {
        return MethodType.methodType(Core.class);
    }

    /**
     * One of three no-argument Environment sites (cells 15, 22 and 25), each linked on its own.
     */
    private static Environment currentEnvironment() {
        Linkage l = Linkage.cells.get(15);
        if (l == null) {
            try {
                l = Linkage.keep(15, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(15, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Environment) site.getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType12() {
        return MethodType.methodType(Environment.class);
    }

    /**
     * Used by readFromDocument to store the UUID read from the Document.
     */
    private static void setUniqueIdOf(SavedInventory instance, UUID value) {
        Linkage l = Linkage.cells.get(16);
        if (l == null) {
            try {
                l = Linkage.keep(16, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType1()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(16, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(instance, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Takes the key first and the Document second, matching the order in methodType13.
     */
    private static UUID uuidFromDocument(String key, Document document) {
        Linkage l = Linkage.cells.get(17);
        if (l == null) {
            try {
                l = Linkage.keep(17, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType13()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(17, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (UUID) site.getTarget().invokeExact(key, document);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType13() {
        return MethodType.methodType(UUID.class, String.class, Document.class);
    }

    /**
     * Stores the nested Document read in readFromDocument.
     */
    private static void setDocumentOfAgain(SavedInventory instance, Document document) {
        Linkage l = Linkage.cells.get(18);
        if (l == null) {
            try {
                l = Linkage.keep(18, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType6()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(18, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(instance, document);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same argument order as uuidFromDocument: the key text, then the Document it is read from.
     */
    private static Document documentFromKey(String key, Document document) {
        Linkage l = Linkage.cells.get(19);
        if (l == null) {
            try {
                l = Linkage.keep(19, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType14()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(19, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Document) site.getTarget().invokeExact(key, document);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType14() {
        return MethodType.methodType(Document.class, String.class, Document.class);
    }

    /**
     * Gives the Environment of a CloudBasedCore for the first comparison in readFromDocument.
     */
    private static Environment environmentOfCloud(CloudBasedCore core) {
        Linkage l = Linkage.cells.get(20);
        if (l == null) {
            try {
                l = Linkage.keep(20, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType15()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(20, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Environment) site.getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType15() {
        return MethodType.methodType(Environment.class, CloudBasedCore.class);
    }

    /**
     * Each call through this site fetches the CloudBasedCore again; readFromDocument uses three
     * such cells (21, 24 and 29).
     */
    private static CloudBasedCore currentCloudCore() {
        Linkage l = Linkage.cells.get(21);
        if (l == null) {
            try {
                l = Linkage.keep(21, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(21, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (CloudBasedCore) site.getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType16() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    private static Environment currentEnvironmentAgain() {
        Linkage l = Linkage.cells.get(22);
        if (l == null) {
            try {
                l = Linkage.keep(22, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(22, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Environment) site.getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Gives the Environment for the second comparison; it is reached only when the first one is
     * false, because || short-circuits.
     */
    private static Environment environmentOfCloudAgain(CloudBasedCore core) {
        Linkage l = Linkage.cells.get(23);
        if (l == null) {
            try {
                l = Linkage.keep(23, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType15()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(23, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Environment) site.getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static CloudBasedCore currentCloudCoreAgain() {
        Linkage l = Linkage.cells.get(24);
        if (l == null) {
            try {
                l = Linkage.keep(24, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(24, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (CloudBasedCore) site.getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Environment currentEnvironmentOnce() {
        Linkage l = Linkage.cells.get(25);
        if (l == null) {
            try {
                l = Linkage.keep(25, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType12()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(25, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (Environment) site.getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Stores the player found for the record's UUID.
     */
    private static void setApiPlayerOfAgain(SavedInventory instance, BukkitAPIPlayer player) {
        Linkage l = Linkage.cells.get(26);
        if (l == null) {
            try {
                l = Linkage.keep(26, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType9()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(26, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            site.getTarget().invokeExact(instance, player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Takes the BukkitCore first and the UUID second, matching methodType17.
     */
    private static BukkitAPIPlayer playerOf(BukkitCore core, UUID uniqueId) {
        Linkage l = Linkage.cells.get(27);
        if (l == null) {
            try {
                l = Linkage.keep(27, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType17()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(27, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (BukkitAPIPlayer) site.getTarget().invokeExact(core, uniqueId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType17() {
        return MethodType.methodType(BukkitAPIPlayer.class, BukkitCore.class, UUID.class);
    }

    /**
     * Converts the CloudBasedCore into the BukkitCore that playerOf needs.
     */
    private static BukkitCore bukkitCoreOf(CloudBasedCore core) {
        Linkage l = Linkage.cells.get(28);
        if (l == null) {
            try {
                l = Linkage.keep(28, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType18()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(28, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (BukkitCore) site.getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType methodType18() {
        return MethodType.methodType(BukkitCore.class, CloudBasedCore.class);
    }

    private static CloudBasedCore currentCloudCoreOnce() {
        Linkage l = Linkage.cells.get(29);
        if (l == null) {
            try {
                l = Linkage.keep(29, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType16()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(29, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (CloudBasedCore) site.getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Reads the UUID that was just set, so it can be used for the player lookup.
     */
    private static UUID uniqueIdOfOnce(SavedInventory instance) {
        Linkage l = Linkage.cells.get(30);
        if (l == null) {
            try {
                l = Linkage.keep(30, Linkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", methodType4()), null);
            } catch (LinkageError e) {
                l = Linkage.keep(30, null, e);
            }
        }
        try {
            CallSite site = (CallSite) l.get();
            return (UUID) site.getTarget().invokeExact(instance);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void initConstants() {
        // The table has 25 slots, one more than the largest index it stores, because constants[24]
        // sizes strings.
        constants = new int[25];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 19;
        constants[7] = 17;
        constants[8] = 6;
        constants[9] = 14;
        constants[10] = 7;
        constants[11] = 8;
        constants[12] = 9;
        constants[13] = 10;
        constants[14] = 11;
        constants[15] = 13;
        constants[16] = 12;
        constants[17] = 18;
        constants[18] = 15;
        constants[19] = 16;
        constants[20] = 20;
        constants[21] = 21;
        constants[22] = 22;
        constants[23] = 23;
        constants[24] = 24;
    }

    private static void initStrings() {
        // Slots 0 to 23 are each filled exactly once, in shuffled order, by one of the three
        // decoders; a decoder that fails leaves null in its slot.
        strings = new String[constants[24]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptCipher("", "");
        strings[constants[2]] = decryptCipher("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptCipher("", "");
        strings[constants[8]] = decryptXor("", "");
        strings[constants[10]] = decryptCipher("", "");
        strings[constants[11]] = decryptDes("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[16]] = decryptCipher("", "");
        strings[constants[15]] = decryptDes("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[18]] = decryptDes("", "");
        strings[constants[19]] = decryptCipher("", "");
        strings[constants[7]] = decryptDes("", "");
        strings[constants[17]] = decryptDes("", "");
        strings[constants[6]] = decryptXor("", "");
        strings[constants[20]] = decryptCipher("", "");
        strings[constants[21]] = decryptDes("", "");
        strings[constants[22]] = decryptXor("", "");
        strings[constants[23]] = decryptDes("", "");
    }

    private static void initLinkSpecs() {
        // Nineteen slots; each is filled once from strings[5] to strings[23]. For example,
        // linkSpecs[17] takes strings[5], because constants[7] is 17 and constants[5] is 5.
        linkSpecs = new String[constants[6]];
        linkSpecs[constants[7]] = strings[constants[5]];
        linkSpecs[constants[3]] = strings[constants[8]];
        linkSpecs[constants[9]] = strings[constants[10]];
        linkSpecs[constants[11]] = strings[constants[11]];
        linkSpecs[constants[8]] = strings[constants[12]];
        linkSpecs[constants[1]] = strings[constants[13]];
        linkSpecs[constants[12]] = strings[constants[14]];
        linkSpecs[constants[15]] = strings[constants[16]];
        linkSpecs[constants[13]] = strings[constants[15]];
        linkSpecs[constants[17]] = strings[constants[9]];
        linkSpecs[constants[14]] = strings[constants[18]];
        linkSpecs[constants[10]] = strings[constants[19]];
        linkSpecs[constants[2]] = strings[constants[7]];
        linkSpecs[constants[5]] = strings[constants[17]];
        linkSpecs[constants[19]] = strings[constants[6]];
        linkSpecs[constants[0]] = strings[constants[20]];
        linkSpecs[constants[18]] = strings[constants[21]];
        linkSpecs[constants[4]] = strings[constants[22]];
        linkSpecs[constants[16]] = strings[constants[23]];
        // Four types, indexed by the number in a field spec's third part.
        classes = new Class[constants[4]];
        classes[constants[2]] = Environment.class;
        classes[constants[3]] = BukkitAPIPlayer.class;
        classes[constants[0]] = UUID.class;
        classes[constants[1]] = Document.class;
    }

    // Caches each linked call site, or the error from linking it, per cell.
    private static final class Linkage {
        /**
         * Thirty-one cells, one for each index from 0 to 30 that the wrappers pass.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(31);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new entry only if the cell is still null, and the return
         * value is re-read from the cell, so every caller ends up with the first entry stored.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * An entry holds either a value or an error; the wrappers construct it so that only one is
         * set.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the MethodType the caller expects, since the arguments are the Lookup,
         * the name and then the type.
         */
        static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null result from the bootstrap fails this check, and the ClassCastException
                // becomes a BootstrapMethodError in the catch below.
                if (!(made instanceof CallSite site)) {
                    throw new ClassCastException();
                } else if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error e) {
                // Errors pass through unchanged, so a LinkageError keeps its own type when the
                // caller stores it.
                throw e;
            } catch (Throwable t) {
                // Other throwables are wrapped in BootstrapMethodError, a LinkageError, so the
                // callers' catch blocks can store them.
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup and which has at least two
         * parameters; it then runs the result through an identity handle for the class in
         * arguments[2].
         */
        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
                throw new java.lang.BootstrapMethodError();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * If the reflective exception already has a LinkageError as its cause, that cause is
         * returned; otherwise a new error of the matching kind is built.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                // The default is IncompatibleClassChangeError; the checks below replace it with
                // IllegalAccessError, NoSuchMethodError or NoSuchFieldError when the exception has
                // that type.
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

                // The cause is the original cause when there is one; for example, a
                // NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At run time the cast to T is not checked, so the throwable leaves unchanged; callers
            // write throw Linkage.pass(t) so the compiler sees the statement ending the path.
            throw (T) thrown;
        }
    }
}
