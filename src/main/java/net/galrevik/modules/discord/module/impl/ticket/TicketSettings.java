/*
 * Stores a settings record with one boolean and three strings, and turns it into and back from a
 * BSON Document whose keys come from the encryptedStrings table. Each boxing step, field access
 * and Document call goes through a private static helper. On first use that helper links a
 * ConstantCallSite through the bootstrap method and caches it, or the LinkageError it failed with,
 * in its own CallSiteLinkage cell. The static initializer must fill constants first, then
 * encryptedStrings, then bootstrapStrings, because each later table is indexed by or copied from
 * the earlier ones. bootstrap splits a bootstrapStrings entry into class, member name, type and
 * kind, then looks up the matching method or field handle.
 */
package net.galrevik.modules.discord.module.impl.ticket;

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
 * Persisted through DocumentCommon; createDocument and readFromDocument handle the same four
 * values but use different key slots, encryptedStrings 4 to 7 for writing and 0 to 3 for reading.
 */
public class TicketSettings extends DocumentCommon<Document> {

    /**
     * In this class these four public fields are read and written only through the linked
     * call-site helpers, never by direct access.
     */
    public String closedCategoryId;
    public String channelId;
    public String openCategoryId;
    public boolean enabled;

    /**
     * Twenty-three strings built at class initialization: indices 0 to 7 serve as Document keys,
     * index 8 is the separator that bootstrap splits on, and indices 9 to 22 are copied into
     * bootstrapStrings.
     */
    private static String[] encryptedStrings;
    /**
     * Fourteen member entries, indexed by the number bootstrap parses from its name argument; each
     * is a separator-joined list of class name, member name, type part and kind part.
     */
    private static String[] bootstrapStrings;
    /**
     * Index table of small ints; constants[k] equals k except constants[9], [10], [11], [12] and
     * [14], which hold 14, 11, 9, 10 and 12.
     */
    private static int[] constants;
    /**
     * Field types for field-handle lookups, chosen by the digit in an entry's type part: 0 gives
     * boolean and 1 gives String.
     */
    private static Class[] classConstants;

    @Override
    public Document createDocument() {
        // Builds the Document by chaining appends from the innermost call outward: the boxed
        // boolean under key 4, then key 5, then key 6, and finally key 7 on the next line. Java
        // evaluates arguments left to right, so each value helper runs just before its own append.
        Document document = appendThirdEntry(appendSecondEntry(appendFirstEntry(new Document(), encryptedStrings[constants[4]], boxBoolean(isEnabledOf(this))), encryptedStrings[constants[5]], readSecondEntryValue(this)), encryptedStrings[constants[6]], readThirdEntryValue(this));
        return appendFourthEntry(document, encryptedStrings[constants[7]], readFourthEntryValue(this));
    }

    public String getOpenCategoryId() {
        return openCategoryIdOf(this);
    }

    /**
     * Restores state in a fixed order: the boolean under key 0, then strings under keys 1, 2 and
     * 3. Each value passes through a reader helper and then a writer helper, and the method
     * returns this so calls can chain.
     */
    public TicketSettings readFromDocument(Document document) {
        // The Boolean read under key 0 is unboxed before the setter runs, which keeps the setter
        // helper's exact (TicketSettings, boolean)void type.
        setEnabled(this, unboxBoolean(readEnabled(document, encryptedStrings[constants[0]])));
        writeFirstString(this, readFirstString(document, encryptedStrings[constants[1]]));
        writeSecondString(this, readSecondString(document, encryptedStrings[constants[2]]));
        writeThirdString(this, readThirdString(document, encryptedStrings[constants[3]]));
        return this;
    }

    public String getChannelId() {
        return channelIdOf(this);
    }

    public boolean isEnabled() {
        return getEnabled(this);
    }

    public String getClosedCategoryId() {
        return closedCategoryIdOf(this);
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // The DocumentCommon override delegates to the handle in cell 23, typed (TicketSettings,
        // Document)TicketSettings, and returns its result widened to DocumentCommon.
        return readFromDocumentTarget(this, document);
    }

    /**
     * Cell 0. Every helper below follows the same pattern: read its cell, link on first use, then
     * call the target with invokeExact.
     */
    private static Document appendFourthEntry(Document p0, String p1, Object p2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        // Several threads may link at once; store keeps only the first result, so all callers end
        // up on the same call site.
        if (linked == null) {
            try {
                // createCallSite invokes the bootstrap handle with (lookup, name, type) and checks
                // that the returned site's target type equals appendType. A non-CallSite result or
                // a type mismatch surfaces as a LinkageError, which is caught next.
                linked = CallSiteLinkage.store(0, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                // Caching the error means later calls rethrow it from get() instead of retrying
                // the link.
                linked = CallSiteLinkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static signature to match the target exactly,
            // (Document, String, Object)Document here. The result cast is part of that signature,
            // so changing it or the argument types causes WrongMethodTypeException.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            // rethrow throws the original Throwable unwrapped, checked ones included; the throw
            // keyword only satisfies the compiler, since rethrow never returns.
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Resolves the static bootstrap handle once and caches it in cell 1; every other helper
     * fetches it from there when linking.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(1, MethodHandles.lookup().findStatic(TicketSettings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // findStatic reports failures as ReflectiveOperationException; converting it to a
                // LinkageError lets the cell hold it the same way the helpers store theirs.
                linked = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(1, null, error);
            }
        }
        // If the lookup failed, this throws the cached error, so a bootstrap failure reaches every
        // helper that links after it.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return;
        // findStatic needs this exact type.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType appendType() {
        // Shared by all four append helpers; createCallSite compares each linked target's type
        // against it.
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Document appendThirdEntry(Document p0, String p1, Object p2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(2, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(2, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static Document appendSecondEntry(Document p0, String p1, Object p2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(3, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(3, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static Document appendFirstEntry(Document p0, String p1, Object p2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(4, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(4, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 5. createDocument passes its Boolean result as the Object value argument of the first
     * append.
     */
    private static Boolean boxBoolean(boolean p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(5, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(5, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType boxBooleanType() {
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cells 6 and 21 both use booleanReaderType but are separate cells, so each links and caches
     * on its own.
     */
    private static boolean isEnabledOf(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(6, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType booleanReaderType() {
        Class<?>[] parameters = {TicketSettings.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cells 7, 8, 9, 10, 20 and 22 all share stringReaderType, (TicketSettings)String; only the
     * cell, and so the cached site used, differs between them.
     */
    private static String readSecondEntryValue(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(7, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType stringReaderType() {
        Class<?>[] parameters = {TicketSettings.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String readThirdEntryValue(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(8, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String readFourthEntryValue(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(9, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String openCategoryIdOf(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(10, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 11, typed (TicketSettings, boolean)void; invokeExact is called without a cast because
     * the target returns void.
     */
    private static void setEnabled(TicketSettings p0, boolean p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(11, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanWriterType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType booleanWriterType() {
        Class<?>[] parameters = {TicketSettings.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 12, typed (Boolean)boolean; it receives the Boolean that readEnabled returns in
     * readFromDocument.
     */
    private static boolean unboxBoolean(Boolean p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(12, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType unboxBooleanType() {
        Class<?>[] parameters = {Boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 13. The key is taken as Object, not String, to match the (Document, Object)Boolean type
     * declared by booleanEntryType.
     */
    private static Boolean readEnabled(Document p0, Object p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(13, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanEntryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(13, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType booleanEntryType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cells 14, 16 and 18 share stringWriterType; readFromDocument pairs each with a reader in
     * cells 15, 17 and 19.
     */
    private static void writeFirstString(TicketSettings p0, String p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(14, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringWriterType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType stringWriterType() {
        Class<?>[] parameters = {TicketSettings.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static String readFirstString(Document p0, Object p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(15, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringEntryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(15, null, error);
            }
        }
        try {
            // The String cast is required for invokeExact to match the (Document, Object)String
            // type of stringEntryType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType stringEntryType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void writeSecondString(TicketSettings p0, String p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(16, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringWriterType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String readSecondString(Document p0, Object p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(17, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringEntryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static void writeThirdString(TicketSettings p0, String p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(18, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringWriterType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String readThirdString(Document p0, Object p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(19, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringEntryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String channelIdOf(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(20, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static boolean getEnabled(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(21, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static String closedCategoryIdOf(TicketSettings p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(22, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringReaderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    /**
     * Cell 23, the last of the 24 cells; its target returns TicketSettings, which
     * readFromDocument_2 widens to DocumentCommon.
     */
    private static TicketSettings readFromDocumentTarget(TicketSettings p0, Document p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.store(23, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.store(23, null, error);
            }
        }
        try {
            return (TicketSettings) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.rethrow(thrown);
        }
    }

    private static MethodType readFromDocumentType() {
        Class<?>[] parameters = {TicketSettings.class, Document.class};
        return MethodType.methodType(TicketSettings.class, parameters);
    }

    static {
        // The order is required: both later initializers index constants, and initBootstrapStrings
        // copies from encryptedStrings.
        initConstants();
        initEncryptedStrings();
        initBootstrapStrings();
    }

    /**
     * Base64-decodes the input, hashes the UTF-8 key bytes with the configured digest, and uses
     * the whole hash as the key for the configured cipher. Any exception is printed and null is
     * returned, so the table slot gets null instead of an exception.
     */
    private static String decryptWithDigestKey(String value, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[2], secretKeySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    private static void initBootstrapStrings() {
        // Copies fourteen encryptedStrings entries into shuffled bootstrapStrings slots and fills
        // each slot 0 to 13 once; for example slot 11 gets entry 9 and slot 0 gets entry 14.
        bootstrapStrings = new String[constants[9]];
        bootstrapStrings[constants[10]] = encryptedStrings[constants[11]];
        bootstrapStrings[constants[6]] = encryptedStrings[constants[12]];
        bootstrapStrings[constants[13]] = encryptedStrings[constants[10]];
        bootstrapStrings[constants[1]] = encryptedStrings[constants[14]];
        bootstrapStrings[constants[7]] = encryptedStrings[constants[13]];
        bootstrapStrings[constants[0]] = encryptedStrings[constants[9]];
        bootstrapStrings[constants[8]] = encryptedStrings[constants[15]];
        bootstrapStrings[constants[4]] = encryptedStrings[constants[16]];
        bootstrapStrings[constants[5]] = encryptedStrings[constants[17]];
        bootstrapStrings[constants[14]] = encryptedStrings[constants[18]];
        bootstrapStrings[constants[11]] = encryptedStrings[constants[19]];
        bootstrapStrings[constants[3]] = encryptedStrings[constants[20]];
        bootstrapStrings[constants[12]] = encryptedStrings[constants[21]];
        bootstrapStrings[constants[2]] = encryptedStrings[constants[22]];
        // The size constants[2] is 2, exactly the two field types bootstrap can select.
        classConstants = new Class[constants[2]];
        classConstants[constants[0]] = boolean.class;
        classConstants[constants[1]] = String.class;
    }

    /**
     * Same flow as decryptWithDigestKey, but the hash is cut to constants[8] = 8 bytes, the key
     * length DES uses; Arrays.copyOf would zero-pad a shorter hash.
     */
    private static String decryptDes(String value, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[2], secretKeySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input and reads the bytes as UTF-8, then XORs each char with the key char
     * at counter modulo key length, cycling the key. With a 3-char key, chars 0 to 4 use key chars
     * 0, 1, 2, 0, 1. A Base64 error is not caught here.
     */
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder secret = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // counter and index both start at 0 and advance together, so within this loop counter
        // always equals index.
        int counter = constants[0];
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            secret.append((char) (c ^ keyChars[counter % keyChars.length]));
            counter++;
            index++;
        }
        return String.valueOf(secret);
    }

    private static void initConstants() {
        // Slots 1 to 3 take the lengths of one, two and three spaces, giving 1, 2 and 3. The 24
        // slots cover every index from 0 to 23 used across the class.
        constants = new int[24];
        constants[0] = 0;
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 14;
        constants[10] = 11;
        constants[11] = 9;
        constants[12] = 10;
        constants[13] = 13;
        constants[14] = 12;
        constants[15] = 15;
        constants[16] = 16;
        constants[17] = 17;
        constants[18] = 18;
        constants[19] = 19;
        constants[20] = 20;
        constants[21] = 21;
        constants[22] = 22;
        constants[23] = 23;
    }

    private static void initEncryptedStrings() {
        // The size constants[23] is 23, covering indices 0 to 22, and each slot is filled once.
        // Since this runs during class initialization, an exception from decryptXor fails the
        // class's initialization, while the other two routines leave null.
        encryptedStrings = new String[constants[23]];
        encryptedStrings[constants[0]] = decryptXor("", "");
        encryptedStrings[constants[1]] = decryptDes("", "");
        encryptedStrings[constants[2]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[3]] = decryptDes("", "");
        encryptedStrings[constants[4]] = decryptXor("", "");
        encryptedStrings[constants[5]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[6]] = decryptXor("", "");
        encryptedStrings[constants[7]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[8]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[11]] = decryptXor("", "");
        encryptedStrings[constants[12]] = decryptDes("", "");
        encryptedStrings[constants[10]] = decryptXor("", "");
        encryptedStrings[constants[14]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[13]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[9]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[15]] = decryptDes("", "");
        encryptedStrings[constants[16]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[17]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[18]] = decryptDes("", "");
        encryptedStrings[constants[19]] = decryptXor("", "");
        encryptedStrings[constants[20]] = decryptXor("", "");
        encryptedStrings[constants[21]] = decryptWithDigestKey("", "");
        encryptedStrings[constants[22]] = decryptWithDigestKey("", "");
    }

    // Resolves a method or field handle from an encoded "class, name, descriptor, kind" entry.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        CallSite callSite = null;
        try {
            // name holds a decimal index into bootstrapStrings. The entry is split on separator
            // encryptedStrings[8] into class name, member name, type part and kind part.
            String[] decrypt = bootstrapStrings[Integer.parseInt(name)].split(encryptedStrings[constants[8]]);
            Class<?> callerClass = Class.forName(decrypt[constants[0]]);
            String methodName = decrypt[constants[1]];
            MethodHandle methodHandle = null;
            // The kind is the length of the fourth part, not its content. Length 0 or 1 gives a
            // static method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an
            // instance setter, and anything longer a static setter.
            int invokeType = decrypt[constants[3]].length();
            if (invokeType <= constants[2]) {
                // For methods, the incoming type is replaced by one parsed from the descriptor in
                // the type part, with this class's loader resolving named types.
                type = MethodType.fromMethodDescriptorString(decrypt[constants[2]], TicketSettings.class.getClassLoader());
                if (invokeType == constants[2]) {
                    methodHandle = lookup.findVirtual(callerClass, methodName, type);
                } else {
                    methodHandle = lookup.findStatic(callerClass, methodName, type);
                }
            } else {
                // For fields, the type part is a decimal index into classConstants, so "0" selects
                // boolean and "1" selects String.
                Class<?> paramType = classConstants[Integer.parseInt(decrypt[constants[2]])];
                if (invokeType == constants[3]) {
                    methodHandle = lookup.findGetter(callerClass, methodName, paramType);
                } else if (invokeType == constants[4]) {
                    methodHandle = lookup.findStaticGetter(callerClass, methodName, paramType);
                } else if (invokeType == constants[5]) {
                    methodHandle = lookup.findSetter(callerClass, methodName, paramType);
                } else {
                    methodHandle = lookup.findStaticSetter(callerClass, methodName, paramType);
                }
            }
            // A ConstantCallSite fixes its target permanently, so the link cannot be redirected
            // later.
            callSite = new ConstantCallSite(methodHandle);
        } catch (Exception x) {
            // On any failure the stack trace is printed and null is returned. createCallSite then
            // rejects null as not a CallSite, and the helper caches a BootstrapMethodError.
            x.printStackTrace();
        }
        return callSite;
    }

    // Caches each lazily bootstrapped call site, or the linkage error it failed with.
    private static final class CallSiteLinkage {
        /**
         * One slot per helper, 0 to 23; slot 1 holds the bootstrap MethodHandle and the rest hold
         * CallSites.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(24);
        /**
         * Holds the linked object or the failure; get() checks error first, so a stored error
         * always wins.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage store(int key, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot. Returning cells.get(key) rather than
            // the new object makes a losing thread adopt the winner's result.
            cells.compareAndSet(key, null, new CallSiteLinkage(value, error));
            return cells.get(key);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else return this.value;
        }

        /**
         * args are (lookup, name, type), so args[2] is the expected MethodType and a site whose
         * target type differs is rejected with WrongMethodTypeException. Errors pass through
         * unchanged; other throwables become BootstrapMethodError.
         */
        static Object createCallSite(MethodHandle methodHandle, Object... args) {
            try {
                Object callSiteObject = methodHandle.invokeWithArguments(args);
                if (!(callSiteObject instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)callSiteObject).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSiteObject;
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Accepts only a handle with a Lookup first parameter and at least two parameters. It
         * invokes the handle and passes the result through an identity handle of class args[2],
         * which casts it to that class.
         */
        static Object createConstant(MethodHandle methodHandle, Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(methodHandle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is. Otherwise later checks overwrite earlier
            // ones, so NoSuchMethodException becomes NoSuchMethodError and anything unmatched
            // stays IncompatibleClassChangeError.
            if (ex.getCause() instanceof LinkageError) return (LinkageError)ex.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the exception's own cause if it has one, else the exception itself, so
            // the original stack trace is kept.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * T is erased, so the cast is unchecked and any Throwable, checked or not, leaves
         * unchanged. The RuntimeException return type only lets callers write throw before the
         * call.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T)t;
        }
    }
}
