/*
 * AltAccount holds a UUID and two strings and converts them to and from a BSON Document through
 * createDocument and readFromDocument_2. None of its methods touch fields or Document directly:
 * each call goes through a private static call* helper that links a CallSite once through
 * bootstrap, caches it in a Linkage cell, and then invokes its target with invokeExact. The static
 * initializer must fill intConstants, then strings, then memberRefs, because each table is indexed
 * by or built from the one before. bootstrap resolves each call site by parsing an entry of
 * memberRefs into a class, a member name, a type and a kind.
 */
package net.galrevik.modules.antialt.model;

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
 * Implements the DocumentCommon contract: createDocument writes the three values into a fresh
 * Document, and readFromDocument_2 reads them back into this instance.
 */
public class AltAccount extends DocumentCommon<Document> {
    public UUID uniqueId;
    public String source;
    public String lastUsername;
    /**
     * Field types for getter and setter references; bootstrap picks an entry by the numeric third
     * part of a member reference.
     */
    private static Class[] classTable;
    /**
     * Integer table used in place of literal indices; initIntConstants sets each entry, and every
     * other table lookup in the class goes through it.
     */
    private static int[] intConstants;
    /**
     * Member reference strings that bootstrap splits into owner class, member name, type and kind;
     * the numeric call-site name selects the entry.
     */
    private static String[] memberRefs;
    /**
     * Decrypted string table holding document keys, member references and the split delimiter; it
     * is filled before memberRefs, which copies from it.
     */
    private static String[] strings;

    static {
        // Order matters: initStrings and initMemberRefs index through intConstants, and
        // initMemberRefs copies from strings, so a different order would fail with a
        // NullPointerException during class initialization.
        initIntConstants();
        initStrings();
        initMemberRefs();
    }

    @Override
    public Document createDocument() {
        // Each put-typed helper returns a Document, and that result feeds the next call, so the
        // three entries end up in the one Document that is returned.
        Document document = new Document();
        // The UUID is passed through callUuidToString first, so this entry is stored as text
        // rather than as a UUID object; readFromDocument_2 reads it back with a UUID-returning
        // helper.
        Document document2 = this.callDocumentPutThird(document, strings[intConstants[5]], this.callUuidToString(this.callGetUniqueId(this)));
        Document document3 = this.callDocumentPutSecond(document2, strings[intConstants[6]], this.callGetSourceForDocument(this));
        return this.callDocumentPut(document3, strings[intConstants[7]], this.callGetLastUsername(this));
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // The UUID is read unconditionally, but the two string entries are read only when the
        // presence check succeeds, so a document missing them leaves those values as they were
        // before the call.
        this.callSetUniqueIdFromDocument(this, this.callDocumentUuid(strings[intConstants[0]], document));
        // The presence key and the read key come from different strings entries (1 and 2, then 3
        // and 4), so both entries must hold the same key for the check to guard the read.
        if (this.callDocumentHas(document, strings[intConstants[1]])) {
            this.callSetSourceFromDocument(this, this.callDocumentString(document, strings[intConstants[2]]));
        }
        if (this.callDocumentHasSecond(document, strings[intConstants[3]])) {
            this.callSetLastUsernameFromDocument(this, this.callDocumentStringSecond(document, strings[intConstants[4]]));
        }
        // Returns this instance, so callers can chain after filling it from a document.
        return this;
    }
    private static void initMemberRefs() {
        // intConstants[9] is 11, and the eleven destination indices used below (0 through 10) each
        // appear exactly once, so every slot is filled. Source indices start at strings[9] by way
        // of intConstants[10], which is 9.
        AltAccount.memberRefs = new String[intConstants[9]];
        AltAccount.memberRefs[intConstants[2]] = AltAccount.strings[intConstants[10]];
        AltAccount.memberRefs[intConstants[4]] = AltAccount.strings[intConstants[11]];
        AltAccount.memberRefs[intConstants[0]] = AltAccount.strings[intConstants[9]];
        AltAccount.memberRefs[intConstants[10]] = AltAccount.strings[intConstants[12]];
        AltAccount.memberRefs[intConstants[7]] = AltAccount.strings[intConstants[13]];
        AltAccount.memberRefs[intConstants[1]] = AltAccount.strings[intConstants[14]];
        AltAccount.memberRefs[intConstants[5]] = AltAccount.strings[intConstants[15]];
        AltAccount.memberRefs[intConstants[3]] = AltAccount.strings[intConstants[16]];
        AltAccount.memberRefs[intConstants[8]] = AltAccount.strings[intConstants[17]];
        AltAccount.memberRefs[intConstants[6]] = AltAccount.strings[intConstants[18]];
        AltAccount.memberRefs[intConstants[11]] = AltAccount.strings[intConstants[19]];
        // A two-entry table: slot 0 is UUID and slot 1 is String. A field reference whose third
        // part is "0" or "1" therefore resolves to one of these types.
        AltAccount.classTable = new Class[intConstants[2]];
        AltAccount.classTable[intConstants[0]] = UUID.class;
        AltAccount.classTable[intConstants[1]] = String.class;
    }

    public String getLastUsername() {
        // Delegates to a linked call site of type (AltAccount)String; the public accessors and
        // mutators below work the same way and do not read or write the fields directly.
        return this.callGetLastUsernameSecond(this);
    }

    public UUID getUniqueId() {
        return this.callGetUniqueIdSecond(this);
    }

    public String getSource() {
        return this.callGetSource(this);
    }

    public void setUniqueId(UUID uniqueId) {
        // Each public setter uses its own cache cell, separate from the ones used by
        // readFromDocument_2, so the two paths link independently even when they target the same
        // member.
        this.callSetUniqueId(this, uniqueId);
    }

    public void setSource(String source) {
        this.callSetSource(this, source);
    }

    public void setLastUsername(String lastUsername) {
        this.callSetLastUsername(this, lastUsername);
    }

    // Resolves the member reference stored at the given index into a constant call site;
    // the length of the fourth part selects virtual/static method or field getter/setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into memberRefs, and the reference
            // is split on strings[8]. Because String.split treats the delimiter as a regular
            // expression, a delimiter containing regex metacharacters would split differently.
            String[] parts = memberRefs[Integer.parseInt(s)].split(strings[intConstants[8]]);
            Class<?> ownerClass = Class.forName(parts[intConstants[0]]);
            String memberName = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind is the length of the fourth part, not its content. Length 2 means a virtual
            // method, 0 or 1 a static method, 3 an instance getter, 4 a static getter, 5 an
            // instance setter, and anything longer a static setter.
            int kind = parts[intConstants[3]].length();
            if (kind <= intConstants[2]) {
                // For methods, the third part is a JVM method descriptor resolved with this
                // class's loader, so owner and parameter types must be visible to that loader.
                MethodType memberType = MethodType.fromMethodDescriptorString(parts[intConstants[2]], AltAccount.class.getClassLoader());
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findVirtual(ownerClass, memberName, memberType);
                } else {
                    methodHandle = lookup.findStatic(ownerClass, memberName, memberType);
                }
            } else {
                // For fields, the third part is a decimal index into classTable, so only UUID or
                // String fields can be reached; any other index throws
                // ArrayIndexOutOfBoundsException, which the catch below absorbs.
                Class<?> fieldType = classTable[Integer.parseInt(parts[intConstants[2]])];
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(ownerClass, memberName, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(ownerClass, memberName, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(ownerClass, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(ownerClass, memberName, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // Any failure returns null. Linkage.link then rejects the null as not a CallSite and
            // throws a BootstrapMethodError, which is cached in that helper's cell.
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // intConstants[20] is 20, and the assignments below fill every index from 0 to 19. Slots
        // 9, 10 and 11 are reached through intConstants[10], [11] and [9], whose values are 9, 10
        // and 11.
        AltAccount.strings = new String[intConstants[20]];
        // Each slot gets the output of one of three decryptors. decryptCipherA and decryptDes
        // return null on any failure, and that null then lands in the table and later in
        // memberRefs.
        AltAccount.strings[intConstants[0]] = AltAccount.decryptXor("", "");
        AltAccount.strings[intConstants[1]] = AltAccount.decryptDes("", "");
        AltAccount.strings[intConstants[2]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[3]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[4]] = AltAccount.decryptXor("", "");
        AltAccount.strings[intConstants[5]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[6]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[7]] = AltAccount.decryptDes("", "");
        AltAccount.strings[intConstants[8]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[10]] = AltAccount.decryptDes("", "");
        AltAccount.strings[intConstants[11]] = AltAccount.decryptXor("", "");
        AltAccount.strings[intConstants[9]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[12]] = AltAccount.decryptXor("", "");
        AltAccount.strings[intConstants[13]] = AltAccount.decryptDes("", "");
        AltAccount.strings[intConstants[14]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[15]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[16]] = AltAccount.decryptCipherA("", "");
        AltAccount.strings[intConstants[17]] = AltAccount.decryptXor("", "");
        AltAccount.strings[intConstants[18]] = AltAccount.decryptXor("", "");
        AltAccount.strings[intConstants[19]] = AltAccount.decryptCipherA("", "");
    }

    private static void callSetSource(AltAccount obj, String s) {
        // Each call helper owns one fixed cell of Linkage.cells; this one uses cell 0. The first
        // call links through bootstrap and stores either the CallSite or the LinkageError. Later
        // calls reuse that result and never retry, so a failed link keeps throwing the same error.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The requested type (AltAccount,String)void must equal the linked target's type,
                // because Linkage.link checks it and invokeExact below needs an exact match.
                linkage = Linkage.keep(0, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.voidAccountStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
            return;
        }
        catch (Throwable throwable) {
            // Whatever the target throws, checked or not, is rethrown unchanged through
            // Linkage.pass rather than wrapped.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidAccountStringType() {
        // Shared by cells 0, 7, 10 and 19; building a new MethodType on each call is harmless
        // because MethodType compares by value in Linkage.link.
        Class<?>[] classArray = new Class[]{AltAccount.class, String.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the MethodHandle to this class's static bootstrap method rather than a
        // CallSite; every call helper goes through it while linking.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(AltAccount.class, "", AltAccount.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are converted to LinkageErrors so they can be cached and
                // rethrown like other linkage failures.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // On a cached failure, get throws the stored error instead of returning a handle.
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameter list (Lookup, String, MethodType) and return type
        // CallSite, which is what findStatic requires to locate it.
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static void initIntConstants() {
        // Worked out, intConstants[i] equals i for every i from 0 to 20 except 9, 10 and 11, which
        // hold 11, 9 and 10. For example, entry 0 is 0x4D & ~0x4D = 0, and entry 17 is 212 ^ 197 =
        // 17, since + and - bind tighter than ^.
        AltAccount.intConstants = new int[21];
        AltAccount.intConstants[0] = (0xE4 ^ 0xA9) & ~(0xC6 ^ 0x8B);
        AltAccount.intConstants[1] = " ".length();
        AltAccount.intConstants[2] = "  ".length();
        AltAccount.intConstants[3] = "   ".length();
        AltAccount.intConstants[4] = 0x8B ^ 0xC2 ^ (0xC8 ^ 0x85);
        AltAccount.intConstants[5] = 0x17 ^ 0x12;
        AltAccount.intConstants[6] = 0xB5 ^ 0xAF ^ (0xB7 ^ 0xAB);
        AltAccount.intConstants[7] = 0xA9 ^ 0xAE;
        AltAccount.intConstants[8] = (0x71 ^ 0x3B) ^ (0x50 ^ 0x12);
        AltAccount.intConstants[9] = 0x57 ^ 0x5C;
        AltAccount.intConstants[10] = 0x77 ^ 0x7E;
        AltAccount.intConstants[11] = (0x92 ^ 0x9F) ^ (0xAE ^ 0xA9);
        AltAccount.intConstants[12] = (0x78 ^ 0x54) ^ (0x29 ^ 9);
        AltAccount.intConstants[13] = 0x52 ^ 0x5F;
        AltAccount.intConstants[14] = (0x26 ^ 0x41) ^ (0x36 ^ 0x5F);
        AltAccount.intConstants[15] = 0xC ^ 3;
        AltAccount.intConstants[16] = (0x73 ^ 5) ^ (0xC8 ^ 0xAE);
        AltAccount.intConstants[17] = 201 + 104 - 189 + 96 ^ 194 + 145 - 145 + 3;
        AltAccount.intConstants[18] = 0x34 ^ 0x68 ^ (0xD0 ^ 0x9E);
        AltAccount.intConstants[19] = 0xB7 ^ 0xA4;
        AltAccount.intConstants[20] = (0x53 ^ 8) ^ (7 ^ 0x48);
    }

    private static UUID callDocumentUuid(String s, Document document) {
        // Cell 5; links a target of type (String,Document)UUID and passes the key before the
        // document, unlike the other document helpers, which take the document first.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.uuidStringDocumentType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(s, document);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Decrypts a Base64 string with a key derived from the hashed password.
    private static String decryptCipherA(String obj, String password) {
        try {
            // The key is the full digest of the UTF-8 password, so its length depends on the
            // digest algorithm and must be a size the chosen cipher accepts, or init throws and
            // null is returned.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(AltAccount.intConstants[2], secretKeySpec);
            // The input is Base64 text; decode errors, padding errors and key errors all reach the
            // catch below and produce null instead of an exception.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static MethodType uuidStringDocumentType() {
        Class<?>[] classArray = new Class[]{String.class, Document.class};
        return MethodType.methodType(UUID.class, classArray);
    }

    private static void callSetUniqueId(AltAccount obj, UUID uniqueId) {
        // Cell 2, used by setUniqueId; cell 4 serves readFromDocument_2 with the same type.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.voidAccountUuidType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, uniqueId);
            return;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType voidAccountUuidType() {
        Class<?>[] classArray = new Class[]{AltAccount.class, UUID.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    private static String callGetSource(AltAccount obj) {
        // Cell 3, used by getSource; createDocument uses cell 17 with the same type.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.stringAccountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType stringAccountType() {
        Class<?>[] classArray = new Class[]{AltAccount.class};
        return MethodType.methodType(String.class, classArray);
    }

    private static void callSetUniqueIdFromDocument(AltAccount obj, UUID uniqueId) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.voidAccountUuidType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, uniqueId);
            return;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static boolean callDocumentHas(Document document, Object o) {
        // Cell 6, boolean result of type (Document,Object); cell 9 repeats this check for the
        // second optional entry.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.booleanDocumentObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            // The cast to primitive boolean keeps the call's return type as boolean so invokeExact
            // matches the linked target's type.
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType booleanDocumentObjectType() {
        Class<?>[] classArray = new Class[]{Document.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, classArray);
    }

    private static void callSetSourceFromDocument(AltAccount obj, String s) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.voidAccountStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
            return;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String callDocumentString(Document document, Object o) {
        // Cell 8; the String result is whatever the target returns for the key, and it is passed
        // as-is to the mutator helper.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.stringDocumentObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType stringDocumentObjectType() {
        Class<?>[] classArray = new Class[]{Document.class, Object.class};
        return MethodType.methodType(String.class, classArray);
    }

    private static boolean callDocumentHasSecond(Document document, Object o) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.booleanDocumentObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetLastUsernameFromDocument(AltAccount obj, String s) {
        // Cell 10; it differs from cell 19 only in which caller uses it.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.voidAccountStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
            return;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String callDocumentStringSecond(Document document, Object o) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.stringDocumentObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(document, o);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Base64-decodes the input and XORs each character with the repeating key.
    private static String decryptXor(String obj, String password) {
        // The Base64 input is decoded and read as UTF-8 before the XOR, so the loop works on chars
        // rather than bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = password.toCharArray();
        // intConstants[0] is 0, so the key starts at its first char and wraps with modulo. With a
        // 3-char key, input char 4 uses key char 1.
        int index = AltAccount.intConstants[0];
        for (char c : obj.toCharArray()) {
            // XOR is its own inverse, so applying the same key again restores the input. An empty
            // key with non-empty input makes the modulo throw ArithmeticException, which this
            // method does not catch.
            stringBuilder.append((char)(c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static Document callDocumentPut(Document document, String s, Object o) {
        // Cells 12, 13 and 14 share the put type (Document,String,Object)Document; createDocument
        // uses them in reverse order, 14, 13, then 12.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.documentDocumentStringObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (Document)((CallSite)linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType documentDocumentStringObjectType() {
        Class<?>[] classArray = new Class[]{Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, classArray);
    }

    private static Document callDocumentPutSecond(Document document, String s, Object o) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.documentDocumentStringObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (Document)((CallSite)linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Document callDocumentPutThird(Document document, String s, Object o) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.documentDocumentStringObjectType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (Document)((CallSite)linkage.get()).getTarget().invokeExact(document, s, o);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String callUuidToString(UUID obj) {
        // Cell 15 converts the UUID to text for storage; a null UUID reaches the target unchanged.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.stringUuidType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType stringUuidType() {
        Class<?>[] classArray = new Class[]{UUID.class};
        return MethodType.methodType(String.class, classArray);
    }

    private static UUID callGetUniqueId(AltAccount obj) {
        // Cell 16 serves createDocument; getUniqueId uses cell 21 for the same type.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.uuidAccountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType uuidAccountType() {
        Class<?>[] classArray = new Class[]{AltAccount.class};
        return MethodType.methodType(UUID.class, classArray);
    }

    private static String callGetSourceForDocument(AltAccount obj) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.stringAccountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Decrypts a Base64 string with DES, using the first bytes of the hashed password as key.
    private static String decryptDes(String obj, String password) {
        try {
            // Arrays.copyOf keeps the first intConstants[8] bytes, which is 8, the key length DES
            // requires; a shorter digest would be padded with zero bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), AltAccount.intConstants[8]), "DES");
            // A bare DES transformation uses the provider's default mode and padding, so data
            // encrypted under another mode would not decrypt here.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(AltAccount.intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String callGetLastUsername(AltAccount obj) {
        // Cell 18 serves createDocument; getLastUsername uses cell 20.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.stringAccountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetLastUsername(AltAccount obj, String s) {
        // Cell 19, used by setLastUsername.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.voidAccountStringType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(obj, s);
            return;
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String callGetLastUsernameSecond(AltAccount obj) {
        // Cell 20, used by getLastUsername.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.stringAccountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static UUID callGetUniqueIdSecond(AltAccount obj) {
        // Cell 21, the last of the 22 cells; any new helper needs the array size at the cells
        // field raised.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(AltAccount.bootstrapHandle(), MethodHandles.lookup(), "", AltAccount.uuidAccountType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (UUID)((CallSite)linkage.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Lazily linked call site targets (or linkage errors), cached once per cell.
    private static final class Linkage {
        /**
         * Holds a linked CallSite or MethodHandle, or null when error is set; exactly one of the
         * two is meaningful.
         */
        final Object value;
        final LinkageError error;
        /**
         * One slot per call helper, indexed 0 to 21. Slots start null, meaning not yet linked, and
         * each is written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot. If two threads link at the same time,
            // the first stored Linkage wins, and both return what the slot holds, not necessarily
            // their own result.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object link(MethodHandle bootstrap, Object ... arguments) {
            try {
                // The arguments are lookup, name and the expected MethodType, in that order, which
                // is why arguments[2] is used for the type check below.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null from bootstrap also fails this check, so a failed bootstrap becomes a
                // ClassCastException wrapped in BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The check rejects a CallSite whose target type differs from the requested one,
                // so a mismatched member reference fails here rather than at invokeExact.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constantLink(MethodHandle target, Object ... args) {
            try {
                // The target must take at least two parameters, the first being a Lookup, as a
                // bootstrap method does; otherwise linking fails immediately.
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The result is passed through an identity handle for the class in args[2], which
                // casts it to that type and fails if it does not fit.
                return MethodHandles.identity((Class<?>)args[2]).invoke(target.invokeWithArguments(args));
            }
            catch (Error error2) {
                throw error2;
            }
            catch (Throwable error2) {
                throw new BootstrapMethodError(error2);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned directly, so an error raised while resolving the
            // member keeps its original type.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // IncompatibleClassChangeError is the fallback; each later check replaces it with the
            // matching error type. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError whose cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            // Because of erasure, the cast is unchecked and T is inferred as RuntimeException at
            // call sites, so checked exceptions escape without being declared. The
            // RuntimeException return type lets callers write throw pass(t) so the compiler treats
            // the path as ending.
            throw (T) error;
        }
    }

}
