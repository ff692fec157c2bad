/*
 * Keeps three channel-id strings and an enabled flag as public fields and moves settings values to
 * and from a BSON Document. Every accessor, document read and document write goes through a
 * private static helper. Each helper binds a CallSite once through a bootstrap method and caches
 * it, or the LinkageError from binding, in a shared 28-slot array. The bootstrap resolves its
 * target from a table of decoded strings, so the static initializer must build the int table, then
 * the string table, then the link table before any helper runs. A binding failure is cached and
 * rethrown on every later call.
 */
package net.galrevik.modules.discord.module.impl.daynight;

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
 * Extends DocumentCommon with Document as its type argument; readFromDocument fills this instance
 * from a document and createDocument builds a new one, both through the linked helpers below.
 */
public class DayNightSettings extends DocumentCommon<Document>{

    /**
     * These values are public, but the getters and setters below do not touch them directly; they
     * go through linked call sites instead.
     */
    public String defaultChannelId;
    public String dayChatChannelId;
    public boolean enabled;
    public String nightChatChannelId;
    /**
     * Fourteen link descriptors indexed by call-site number; the bootstrap splits each on the
     * delimiter in encryptedStrings slot 8 into owner class, member name, descriptor or type
     * index, and a kind marker.
     */
    private static String[] linkNames;
    /**
     * Field types for getter and setter links: index 0 is String and index 1 is boolean. A field
     * descriptor picks one by parsing its third part as an index.
     */
    private static Class[] classConstants;
    /**
     * Index table used in place of literals; most slots hold their own index, but slots 9 to 14
     * are permuted (slot 9 holds 14, slot 10 holds 9), so always look a value up rather than
     * assume it.
     */
    private static int[] intConstants;
    /**
     * Decoded strings: slots 0 to 3 are keys for reading a document, 4 to 7 are keys for writing
     * one, 8 is the descriptor delimiter, and 9 to 22 are the link descriptors copied into
     * linkNames.
     */
    private static String[] encryptedStrings;

    static {
        // Order matters: initStrings and initLinkNames index into intConstants, and initLinkNames
        // also reads encryptedStrings, so swapping these calls would hit a null array and fail
        // class initialization.
        initIntConstants();
        initStrings();
        initLinkNames();
    }

    public String getDefaultChannelId() {
        // Returns what the target of the (DayNightSettings)String site in cell 2 yields; the first
        // call also binds that site.
        return linkGetDefaultChannelId2(this);
    }

    public String getDayChatChannelId() {
        // Delegates to the (DayNightSettings)String site in cell 15.
        return linkGetDayChatChannelId2(this);
    }

    public boolean isEnabled() {
        // Delegates to the (DayNightSettings)boolean site in cell 14.
        return linkIsEnabled2(this);
    }

    public void setDayChatChannelId(String dayChatChannelId) {
        // Delegates to the (DayNightSettings, String)void site in cell 27.
        linkSetDayChatChannelId2(this, dayChatChannelId);
    }

    public void setEnabled(boolean enabled) {
        // Delegates to the (DayNightSettings, boolean)void site in cell 0.
        linkApplyEnabled(this, enabled);
    }

    public void setDefaultChannelId(String defaultChannelId) {
        // Delegates to the (DayNightSettings, String)void site in cell 16.
        linkSetDefaultChannelId2(this, defaultChannelId);
    }

    public String getNightChatChannelId() {
        // Delegates to the (DayNightSettings)String site in cell 17.
        return linkGetNightChatChannelId2(this);
    }

    public void setNightChatChannelId(String nightChatChannelId) {
        // Delegates to the (DayNightSettings, String)void site in cell 4.
        linkSetNightChatChannelId2(this, nightChatChannelId);
    }

    private static void initLinkNames() {
        // Sized from intConstants slot 9, which holds 14, so valid link indices run from 0 to 13.
        linkNames = new String[intConstants[9]];
        // Each line moves one decoded descriptor into its link slot through the permuted table;
        // this one stores encryptedStrings[9] into linkNames[3]. Together the lines fill every
        // slot 0 to 13 from encryptedStrings 9 to 22.
        linkNames[intConstants[3]] = encryptedStrings[intConstants[10]];
        linkNames[intConstants[10]] = encryptedStrings[intConstants[11]];
        linkNames[intConstants[12]] = encryptedStrings[intConstants[13]];
        linkNames[intConstants[5]] = encryptedStrings[intConstants[12]];
        linkNames[intConstants[4]] = encryptedStrings[intConstants[14]];
        linkNames[intConstants[14]] = encryptedStrings[intConstants[9]];
        linkNames[intConstants[8]] = encryptedStrings[intConstants[15]];
        linkNames[intConstants[0]] = encryptedStrings[intConstants[16]];
        linkNames[intConstants[6]] = encryptedStrings[intConstants[17]];
        linkNames[intConstants[13]] = encryptedStrings[intConstants[18]];
        linkNames[intConstants[2]] = encryptedStrings[intConstants[19]];
        linkNames[intConstants[7]] = encryptedStrings[intConstants[20]];
        linkNames[intConstants[1]] = encryptedStrings[intConstants[21]];
        linkNames[intConstants[11]] = encryptedStrings[intConstants[22]];
        // Two-entry type table that the bootstrap reads for field links.
        classConstants = new Class[intConstants[2]];
        classConstants[intConstants[0]] = String.class;
        classConstants[intConstants[1]] = boolean.class;
    }

    /**
     * Reads four values in a fixed order through linked document accessors keyed by
     * encryptedStrings slots 0 to 3, and stores each through a linked setter. Returns this so
     * callers can chain.
     */
    public DayNightSettings readFromDocument(Document document){
        linkSetDefaultChannelId(this, readDocumentString(document, encryptedStrings[intConstants[0]]));
        linkSetNightChatChannelId(this, readDocumentString2(document, encryptedStrings[intConstants[1]]));
        // The document value comes back boxed and is unboxed by its own linked site before the
        // setter, which takes a primitive boolean.
        linkSetEnabled(this, unboxBoolean(readDocumentBoolean(document, encryptedStrings[intConstants[2]])));
        linkSetDayChatChannelId(this, readDocumentString3(document, encryptedStrings[intConstants[3]]));
        return this;
    }

    @Override
    public Document createDocument() {
        // The nested calls run inside out: a new empty Document receives the key in slot 4 first,
        // then slots 5, 6 and 7, and each put returns the document handed to the next. The flag is
        // boxed first because put takes an Object.
        return linkPutDocument4(linkPutDocument3(linkPutDocument2(linkPutDocument(new Document(), encryptedStrings[intConstants[4]], linkGetDefaultChannelId(this)), encryptedStrings[intConstants[5]], linkGetNightChatChannelId(this)), encryptedStrings[intConstants[6]], linkBoxBoolean(linkIsEnabled(this))), encryptedStrings[intConstants[7]], linkGetDayChatChannelId(this));
    }

    /**
     * Hashes the key with a MessageDigest, uses the digest bytes as the secret key, Base64-decodes
     * the input, decrypts it and returns the bytes as UTF-8 text.
     */
    private static String decryptRaw(String input, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] keyBytes = md.digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            // The mode comes from intConstants slot 2, which holds 2, the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKey);

            byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptRaw, but with the DES cipher.
     */
    private static String decryptDes(String input, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            // The digest is cut to intConstants slot 8, which holds 8, because a DES key is 8
            // bytes long.
            byte[] keyBytes = Arrays.copyOf(md.digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]);

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);

            byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Runs the site in cell 3, typed (DayNightSettings, Document)DayNightSettings, and returns
        // its result as a DocumentCommon.
        return linkReadFromDocument(this, document);
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs each char with the key char at the
     * same position modulo the key length.
     */
    private static String decodeXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] chars = key.toCharArray();
        // i and j both start at zero and advance together, so i always equals the input position.
        int i = intConstants[0];
        final char[] cs = input.toCharArray();
        final int length = cs.length;
        int j = intConstants[0];
        while (j < length) {
            final char c = cs[j];
            // The key repeats: with a 3-char key, the fifth char (j = 4) uses key char 4 % 3 = 1.
            sb.append((char)(c ^ chars[i % chars.length]));
            ++i;
            ++j;
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        // The table has 23 slots, taken from intConstants slot 23, and each slot is filled by one
        // of the three decoders.
        encryptedStrings = new String[intConstants[23]];
        encryptedStrings[intConstants[0]] = decryptDes("", "");
        encryptedStrings[intConstants[1]] = decryptDes("", "");
        encryptedStrings[intConstants[2]] = decryptRaw("", "");
        encryptedStrings[intConstants[3]] = decryptDes("", "");
        encryptedStrings[intConstants[4]] = decryptDes("", "");
        encryptedStrings[intConstants[5]] = decryptRaw("", "");
        encryptedStrings[intConstants[6]] = decryptRaw("", "");
        encryptedStrings[intConstants[7]] = decodeXor("", "");
        encryptedStrings[intConstants[8]] = decryptDes("", "");
        // From here the indices pass through the permuted slots: [10] is 9, [11] is 10, [13] is
        // 11, [12] is 12, [14] is 13 and [9] is 14, so every slot 0 to 22 is written exactly once.
        encryptedStrings[intConstants[10]] = decryptDes("", "");
        encryptedStrings[intConstants[11]] = decryptRaw("", "");
        encryptedStrings[intConstants[13]] = decryptDes("", "");
        encryptedStrings[intConstants[12]] = decodeXor("", "");
        encryptedStrings[intConstants[14]] = decryptDes("", "");
        encryptedStrings[intConstants[9]] = decryptDes("", "");
        encryptedStrings[intConstants[15]] = decryptRaw("", "");
        encryptedStrings[intConstants[16]] = decryptDes("", "");
        encryptedStrings[intConstants[17]] = decodeXor("", "");
        encryptedStrings[intConstants[18]] = decryptRaw("", "");
        encryptedStrings[intConstants[19]] = decodeXor("", "");
        encryptedStrings[intConstants[20]] = decodeXor("", "");
        encryptedStrings[intConstants[21]] = decodeXor("", "");
        encryptedStrings[intConstants[22]] = decryptRaw("", "");
    }

    private static void initIntConstants() {
        // Must run first in the static block, since every other table access goes through these
        // values.
        intConstants = new int[24];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        // This slot holds 14 rather than its own index; that value is the size of linkNames.
        intConstants[9] = 14;
        intConstants[10] = 9;
        intConstants[11] = 10;
        intConstants[12] = 12;
        intConstants[13] = 11;
        intConstants[14] = 13;
        intConstants[15] = 15;
        intConstants[16] = 16;
        intConstants[17] = 17;
        intConstants[18] = 18;
        intConstants[19] = 19;
        intConstants[20] = 20;
        intConstants[21] = 21;
        intConstants[22] = 22;
        intConstants[23] = 23;
    }

    // Bootstrap for the linked call sites: splits the entry selected by the site name and
    // resolves it to a virtual/static method or a getter/setter handle, depending on the kind field.
    private static CallSite lIlIIllIllIlI(MethodHandles.Lookup lookup, String siteName, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site name is parsed as an index into linkNames and split on the delimiter in
            // encryptedStrings slot 8. Part 0 is the owner class, part 1 the member name, part 2 a
            // descriptor or type index, and part 3 the kind marker.
            String[] split = linkNames[Integer.parseInt(siteName)].split(encryptedStrings[intConstants[8]]);
            Class<?> owner = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters. Lengths 0 or 1 give a static method, 2 a virtual
            // method, 3 a getter, 4 a static getter, 5 a setter, and anything longer a static
            // setter.
            int kind = split[intConstants[3]].length();
            if (kind <= intConstants[2]) {
                // For method links, part 2 is a JVM method descriptor resolved with this class's
                // loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[2]],
                        DayNightSettings.class.getClassLoader());
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // For field links, part 2 is an index into classConstants: a part 2 of 0 gives
                // String and 1 gives boolean.
                Class fieldType = classConstants[Integer.parseInt(split[intConstants[2]])];
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good, which matches the once-only caching in
            // Linkage.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null result makes bootstrapSite throw BootstrapMethodError, which the calling
            // helper then stores as a permanent failure.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Binds a (DayNightSettings, boolean)void site once in cell 0 and then calls its target. The
     * lazy check, the keep call and invokeExact form the pattern that every helper below repeats
     * with its own cell and type.
     */
    private static void linkApplyEnabled(final DayNightSettings instance, final boolean b) {
        // A null cell means the site is not bound yet. Two threads may both bind it, but keep lets
        // only the first result stay and both use that one.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetEnabled()), null);
            }
            catch (LinkageError error) {
                // A link failure is stored as well, so each later call rethrows the same error
                // from get instead of retrying.
                linkage = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument and return types to match the site type exactly,
        // so the arguments keep their declared types and any result is cast to the exact return
        // type.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, b);
        }
        catch (Throwable t) {
            // pass rethrows the target's exception unchanged, checked or not; the throw keyword
            // only satisfies the compiler.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves the static bootstrap handle of type (Lookup, String, MethodType)CallSite once into
     * cell 1; every helper passes it to bootstrapSite.
     */
    private static MethodHandle bootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(DayNightSettings.class, "", typeBootstrap()), null);
            }
            catch (ReflectiveOperationException ex) {
                // failure maps reflective lookup errors to the matching LinkageError, so cell 1
                // only ever caches a handle or a LinkageError.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // Once lookup has failed, every call throws the cached error.
        return (MethodHandle)linkage.get();
    }

    private static MethodType typeBootstrap() {
        // Must match the bootstrap's parameter list exactly for findStatic to succeed.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType typeSetEnabled() {
        // (DayNightSettings, boolean)void, shared by cells 0 and 9.
        return MethodType.methodType(Void.TYPE, DayNightSettings.class, Boolean.TYPE);
    }

    /**
     * Cell 2; backs getDefaultChannelId.
     */
    private static String linkGetDefaultChannelId2(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeGetString() {
        // (DayNightSettings)String, shared by cells 2, 15, 17, 22, 23 and 26.
        return MethodType.methodType(String.class, DayNightSettings.class);
    }

    /**
     * Cell 3; backs readFromDocument_2 and casts the target's result to DayNightSettings.
     */
    private static DayNightSettings linkReadFromDocument(final DayNightSettings instance, final Document document) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeReadDocument()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (DayNightSettings)((CallSite)linkage.get()).getTarget().invokeExact(instance, document);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeReadDocument() {
        return MethodType.methodType(DayNightSettings.class, DayNightSettings.class, Document.class);
    }

    /**
     * Cell 4; backs setNightChatChannelId.
     */
    private static void linkSetNightChatChannelId2(final DayNightSettings instance, final String s) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeSetString() {
        // (DayNightSettings, String)void, shared by cells 4, 5, 7, 12, 16 and 27.
        return MethodType.methodType(Void.TYPE, DayNightSettings.class, String.class);
    }

    /**
     * Cell 5; stores the first value read in readFromDocument.
     */
    private static void linkSetDefaultChannelId(final DayNightSettings instance, final String s) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6; takes the key as Object to match the (Document, Object)String site type, and serves
     * the first read in readFromDocument.
     */
    private static String readDocumentString(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeDocumentGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeDocumentGetString() {
        // (Document, Object)String, shared by cells 6, 8 and 13.
        return MethodType.methodType(String.class, Document.class, Object.class);
    }

    /**
     * Cell 7; stores the second value read in readFromDocument.
     */
    private static void linkSetNightChatChannelId(final DayNightSettings instance, final String s) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8; the second document read.
     */
    private static String readDocumentString2(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeDocumentGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9; receives the unboxed flag in readFromDocument.
     */
    private static void linkSetEnabled(final DayNightSettings instance, final boolean b) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetEnabled()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10, typed (Boolean)boolean; turns the boxed document value into the primitive that the
     * setter site needs.
     */
    private static boolean unboxBoolean(final Boolean b) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeUnboxBoolean()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeUnboxBoolean() {
        return MethodType.methodType(Boolean.TYPE, Boolean.class);
    }

    /**
     * Cell 11, typed (Document, Object)Boolean; the third read in readFromDocument.
     */
    private static Boolean readDocumentBoolean(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeDocumentGetBoolean()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Boolean)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeDocumentGetBoolean() {
        return MethodType.methodType(Boolean.class, Document.class, Object.class);
    }

    /**
     * Cell 12; the last setter in readFromDocument.
     */
    private static void linkSetDayChatChannelId(final DayNightSettings instance, final String s) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 13; the fourth document read.
     */
    private static String readDocumentString3(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeDocumentGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 14, typed (DayNightSettings)boolean; backs isEnabled.
     */
    private static boolean linkIsEnabled2(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetBoolean()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeGetBoolean() {
        // (DayNightSettings)boolean, shared by cells 14 and 25.
        return MethodType.methodType(Boolean.TYPE, DayNightSettings.class);
    }

    /**
     * Cell 15; backs getDayChatChannelId.
     */
    private static String linkGetDayChatChannelId2(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 16; backs setDefaultChannelId.
     */
    private static void linkSetDefaultChannelId2(final DayNightSettings instance, final String s) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 17; backs getNightChatChannelId.
     */
    private static String linkGetNightChatChannelId2(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 18; the outermost put in createDocument, so its result is the document returned.
     */
    private static Document linkPutDocument4(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typePutDocument()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Document)((CallSite)linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typePutDocument() {
        // (Document, String, Object)Document, shared by cells 18 to 21.
        return MethodType.methodType(Document.class, Document.class, String.class, Object.class);
    }

    /**
     * Cell 19; the third put in createDocument.
     */
    private static Document linkPutDocument3(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typePutDocument()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Document)((CallSite)linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 20; the second put in createDocument.
     */
    private static Document linkPutDocument2(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typePutDocument()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Document)((CallSite)linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 21; the innermost put, applied first to the new empty Document.
     */
    private static Document linkPutDocument(final Document document, final String s, final Object o) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typePutDocument()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Document)((CallSite)linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 22; supplies the value for the first put in createDocument.
     */
    private static String linkGetDefaultChannelId(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 23; supplies the value for the second put.
     */
    private static String linkGetNightChatChannelId(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 24, typed (boolean)Boolean; boxes the flag so it fits the Object argument of put.
     */
    private static Boolean linkBoxBoolean(final boolean b) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeBoxBoolean()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Boolean)((CallSite)linkage.get()).getTarget().invokeExact(b);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType typeBoxBoolean() {
        return MethodType.methodType(Boolean.class, Boolean.TYPE);
    }

    /**
     * Cell 25; reads the flag for createDocument.
     */
    private static boolean linkIsEnabled(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetBoolean()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 26; supplies the value for the last put.
     */
    private static String linkGetDayChatChannelId(final DayNightSettings instance) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeGetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(instance);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 27; backs setDayChatChannelId.
     */
    private static void linkSetDayChatChannelId2(final DayNightSettings instance, final String s) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.bootstrapSite(bootstrap(), MethodHandles.lookup(), "", typeSetString()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(instance, s);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * A cache cell that holds either a bound value or the LinkageError raised while binding, and
     * is never replaced once set.
     */
    private static final class Linkage
    {
        /**
         * One slot per helper, indices 0 to 27, shared by all instances and threads;
         * AtomicReferenceArray makes the first store visible to every thread.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet only stores into an empty slot, so a losing thread discards its own
            // result and returns the winner's from the re-read.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            // Rethrows the stored error on every access, so a failed binding fails each call in
            // the same way.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with lookup, name and expected type; array[2] is that MethodType. A
         * result that is not a CallSite, or whose target type differs, is rejected.
         */
        static Object bootstrapSite(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors, LinkageErrors included, pass through unchanged, and everything else is
                // wrapped in BootstrapMethodError, so callers only need to catch LinkageError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object bootstrapConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // If the underlying cause was already a LinkageError, then use that.
            if(ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it with a
            // specific error, and at most one of them matches since these exception types are
            // unrelated classes.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if(ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if(ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The original cause is kept when there is one; otherwise the exception itself becomes
            // the cause.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Erasure makes the cast to T unchecked, so any Throwable, checked ones included, is
            // thrown as is. The RuntimeException return type lets callers write throw pass(t).
            throw (T)t;
        }
        
        static {
            // 28 slots, one for each cell index the helpers use.
            cells = new AtomicReferenceArray<Linkage>(28);
        }
    }
}
