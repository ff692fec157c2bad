/*
 * Holds five rule-acceptance settings, a boolean flag and four strings, and copies them into and
 * out of a BSON Document. The accessors and both conversion methods never touch the fields or the
 * Document directly. Each goes through a private static helper that links a CallSite once through
 * the bootstrap method, caches it in a fixed Linkage cell and then invokes its target exactly.
 * Linking relies on static state built in a fixed order: intConstants first, then strings
 * decrypted with its help, then bootstrapNames and bootstrapTypes, which bootstrap parses to pick
 * a class, a member and a handle kind.
 */
package net.galrevik.modules.discord.module.impl.rules;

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
 * Overrides createDocument and readFromDocument from DocumentCommon<Document> to convert between
 * this object and a Document.
 */
public class RulesSettings extends DocumentCommon<Document> {

    /**
     * Public mutable state. The call sites below take a RulesSettings receiver and boolean or
     * String values, matching these field types, and bootstrapTypes supplies the same two types
     * for field handles.
     */
    public boolean enabled;
    public String rulesRole;
    public String acceptMessageId;
    public String acceptMessageChannelId;
    public String acceptEmoteName;

    @Override
    public Document createDocument() {
        // The nested calls run innermost first. appendFifth adds the key strings[intConstants[5]]
        // with the boxed result of readEnabled to a fresh Document, and each outer call receives
        // the Document returned by the call inside it. Keys therefore go in for indices 5, 6, 7, 8
        // and 9, in that order, and append runs last. Each helper links its own call site, so the
        // five appends use cells 5, 4, 3, 2 and 0.
        return append(appendSecond(appendThird(appendFourth(appendFifth(new Document(),
                strings[intConstants[5]], box(readEnabled(this))),
                strings[intConstants[6]], readRulesRole(this)),
                strings[intConstants[7]], readAcceptMessageId(this)),
                strings[intConstants[8]], readAcceptMessageChannelId(this)),
                strings[intConstants[9]], readAcceptEmoteName(this));
    }

    @Override
    public RulesSettings readFromDocument(Document document) {
        // Keys here come from strings indices 0 to 4, while createDocument writes with indices 5
        // to 9, so a key change touches both entries. The flag comes back as a Boolean from the
        // cell 18 lookup and is unboxed through cell 17 before the cell 16 setter runs.
        writeEnabled(this, unbox(getBoolean(document, strings[intConstants[0]])));
        // Each of the four string values uses its own lookup cell (20, 22, 24, 26) and its own
        // setter cell (19, 21, 23, 25), so the first run of each statement links two call sites.
        writeRulesRoleFromDocument(this, getString(document, strings[intConstants[1]]));
        writeAcceptMessageIdFromDocument(this, getStringAgain(document, strings[intConstants[2]]));
        writeAcceptMessageChannelIdFromDocument(this, getStringThird(document, strings[intConstants[3]]));
        writeAcceptEmoteNameFromDocument(this, getStringFourth(document, strings[intConstants[4]]));
        // Returns this same instance after filling it in place; no new object is built.
        return this;
    }

    /**
     * 27 slots. Slots 0 to 4 are the read keys and 5 to 9 the write keys. Slot 10 is the separator
     * that bootstrap splits on, and 11 to 26 are the raw entries copied into bootstrapNames.
     */
    private static String[] strings;
    /**
     * After initIntConstants, every slot holds its own index except slots 11 to 16, which hold 16,
     * 11, 12, 13, 14 and 15. Code indexing through this array can therefore be read with that
     * mapping.
     */
    private static int[] intConstants;
    /**
     * 16 entries. bootstrap parses its name argument as a decimal index into this array.
     */
    private static String[] bootstrapNames;

    public boolean isEnabled() {
        // Invokes the cell 32 call site, typed (RulesSettings)boolean; the linked target decides
        // what is returned.
        return readEnabledAgain(this);
    }

    public void setEnabled(boolean enabled) {
        // Uses cell 28, which is separate from cell 16, the one readFromDocument uses for the same
        // call type, so each is linked on its own first use.
        writeEnabledAgain(this, enabled);
    }

    public String getRulesRole() {
        // Cell 29, typed (RulesSettings)String.
        return readRulesRoleAgain(this);
    }

    public void setRulesRole(String rulesRole) {
        // Cell 15, typed (RulesSettings,String)void.
        writeRulesRole(this, rulesRole);
    }

    public String getAcceptMessageId() {
        // Cell 13, typed (RulesSettings)String.
        return readAcceptMessageIdAgain(this);
    }

    public void setAcceptMessageId(String acceptMessageId) {
        // Cell 14, typed (RulesSettings,String)void.
        writeAcceptMessageId(this, acceptMessageId);
    }

    public String getAcceptMessageChannelId() {
        // Cell 31, typed (RulesSettings)String.
        return readAcceptMessageChannelIdAgain(this);
    }

    public void setAcceptMessageChannelId(String acceptMessageChannelId) {
        // Cell 12, distinct from cell 23, which readFromDocument uses for the same call type.
        writeAcceptMessageChannelId(this, acceptMessageChannelId);
    }

    public String getAcceptEmoteName() {
        // Cell 27, typed (RulesSettings)String.
        return readAcceptEmoteNameAgain(this);
    }

    public void setAcceptEmoteName(String acceptEmoteName) {
        // Cell 30, typed (RulesSettings,String)void.
        writeAcceptEmoteName(this, acceptEmoteName);
    }

    /**
     * Needs intConstants and strings to be ready. The sixteen slots 0 to 15 are each filled
     * exactly once from strings 11 to 26, not in order. For example, intConstants[10] is 10 and
     * intConstants[12] is 11, so slot 10 gets strings[11], and slot 6 gets strings[12].
     */
    private static void initBootstrapNames() {
        // intConstants[11] is 6 ^ 0x16 = 16, the number of entries bootstrap can select.
        bootstrapNames = new String[intConstants[11]];
        bootstrapNames[intConstants[10]] = strings[intConstants[12]];
        bootstrapNames[intConstants[6]] = strings[intConstants[13]];
        bootstrapNames[intConstants[0]] = strings[intConstants[14]];
        bootstrapNames[intConstants[13]] = strings[intConstants[15]];
        bootstrapNames[intConstants[5]] = strings[intConstants[16]];
        bootstrapNames[intConstants[14]] = strings[intConstants[11]];
        bootstrapNames[intConstants[1]] = strings[intConstants[17]];
        bootstrapNames[intConstants[7]] = strings[intConstants[18]];
        bootstrapNames[intConstants[12]] = strings[intConstants[19]];
        bootstrapNames[intConstants[15]] = strings[intConstants[20]];
        bootstrapNames[intConstants[2]] = strings[intConstants[21]];
        bootstrapNames[intConstants[9]] = strings[intConstants[22]];
        bootstrapNames[intConstants[3]] = strings[intConstants[23]];
        bootstrapNames[intConstants[4]] = strings[intConstants[24]];
        bootstrapNames[intConstants[16]] = strings[intConstants[25]];
        bootstrapNames[intConstants[8]] = strings[intConstants[26]];
    }

    private static void initStrings() {
        // intConstants[27] is 27, and every slot from 0 to 26 is assigned exactly once below. Each
        // slot is bound to one of the three decrypt routines, so moving a slot to another routine
        // changes the text it yields.
        strings = new String[intConstants[27]];
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[3]] = decryptXor("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decryptXor("", "");
        strings[intConstants[6]] = decryptAlt("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[8]] = decryptDes("", "");
        strings[intConstants[9]] = decryptXor("", "");
        strings[intConstants[10]] = decryptXor("", "");
        // intConstants[12] is 11, so this fills strings slot 11, not slot 12.
        strings[intConstants[12]] = decryptXor("",
                "");
        strings[intConstants[13]] = decryptDes("",
                "");
        strings[intConstants[14]] = decryptDes("",
                "");
        strings[intConstants[15]] = decryptXor("",
                "");
        strings[intConstants[16]] = decryptDes("",
                "");
        // intConstants[11] is 16, so this fills strings slot 16, after slots 11 to 15 were set
        // through intConstants[12] to [16].
        strings[intConstants[11]] = decryptDes("",
                "");
        strings[intConstants[17]] = decryptXor("", "");
        strings[intConstants[18]] = decryptDes("",
                "");
        strings[intConstants[19]] = decryptAlt("",
                "");
        strings[intConstants[20]] = decryptXor("",
                "");
        strings[intConstants[21]] = decryptAlt("",
                "");
        strings[intConstants[22]] = decryptDes("",
                "");
        strings[intConstants[23]] = decryptDes("",
                "");
        strings[intConstants[24]] = decryptDes("",
                "");
        strings[intConstants[25]] = decryptDes("",
                "");
        strings[intConstants[26]] = decryptXor("",
                "");
    }

    /**
     * Hashes the key text s as UTF-8 and keeps intConstants[8] = 8 bytes through Arrays.copyOf,
     * which cuts a longer digest and zero-pads a shorter one. Eight bytes is the DES key size.
     */
    private static String decryptDes(String o, String s) {
        String resultString = null;
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(
                    "").digest(s.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], key);
            // o is Base64 text. Its decoded bytes are decrypted and the plaintext is read back as
            // UTF-8.
            resultString = new String(cipher.doFinal(Base64.getDecoder().decode(o.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, bad Base64 or bad padding, is printed and
            // the method returns null. That null lands in the strings slot instead of stopping
            // class initialization.
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Same flow as decryptDes, except the key is the whole digest with no length cut, and the
     * digest, key and cipher algorithms are named separately.
     */
    private static String decryptAlt(String o, String s) {
        String resultString = null;
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(""
            ).digest(s.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], key);
            resultString = new String(cipher.doFinal(Base64.getDecoder().decode(o.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptDes, failures are printed and null is returned.
            e.printStackTrace();
        }
        return resultString;
    }

    /**
     * Has no catch, so an IllegalArgumentException from bad Base64 propagates to the static
     * initializer.
     */
    private static String decryptXor(String o, String s) {
        // The decoded bytes are read as UTF-8 text, so the XOR below works on UTF-16 chars, not on
        // raw bytes.
        o = new String(Base64.getDecoder().decode(o.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] chars = s.toCharArray();
        // intConstants[0] is 0, so the first input char is paired with the first key char.
        int index = intConstants[0];
        for (char obscureChar : o.toCharArray()) {
            // The key repeats cyclically. With a 3-char key, input chars 0, 1, 2 and 3 use key
            // chars 0, 1, 2 and 0. If the key is empty, any input char makes index % 0 throw
            // ArithmeticException.
            sb.append((char) (obscureChar ^ chars[index % chars.length]));
            index++;
        }
        return String.valueOf(sb);
    }
    /**
     * Each entry is plain int arithmetic with no outside state, so this must run before anything
     * that indexes intConstants.
     */
    private static void initIntConstants() {
        intConstants = new int[28];
        // The left side is 0x99 ^ 0x94 ^ 0x2B = 0x26. The right side is 0x26 ^ -1, which equals
        // ~0x26. Their AND is 0x26 & ~0x26 = 0.
        intConstants[0] = (0x99 ^ 0x94 ^ (0x27 ^ 0xC)) & (0x28 ^ 0x20 ^ (0x65 ^ 0x4B) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        // Addition binds tighter than ^, so this is (64+115-154+156) ^ (153+131-117+10) = 181 ^
        // 177 = 4.
        intConstants[4] = 64 + 115 - 154 + 156 ^ 153 + 131 - 117 + 10;
        // 0xA1 ^ 0xC0 = 0x61 and 0x4F ^ 0x2B = 0x64, so 0x61 ^ 0x64 = 5.
        intConstants[5] = 0xA1 ^ 0xC0 ^ (0x4F ^ 0x2B);
        intConstants[6] = 0x8A ^ 0x8C;
        intConstants[7] = 0x6A ^ 0x6D;
        // 7 ^ 0xF = 8, used both as an index and as the DES key length.
        intConstants[8] = 7 ^ 0xF;
        intConstants[9] = 0xBE ^ 0xB7;
        intConstants[10] = 0xB1 ^ 0xBB;
        // 6 ^ 0x16 = 0x10 = 16, the bootstrapNames length; it is not 11.
        intConstants[11] = 6 ^ 0x16;
        intConstants[12] = 0x20 ^ 0x6D ^ (0xCF ^ 0x89);
        intConstants[13] = 0x93 ^ 0xC3 ^ (0x1F ^ 0x43);
        intConstants[14] = 0xA8 ^ 0xA5;
        intConstants[15] = 0x9F ^ 0x91;
        // "  ".length() is 2 and 0xCE ^ 0xC3 is 13, so 2 ^ 13 = 15.
        intConstants[16] = "  ".length() ^ (0xCE ^ 0xC3);
        // The left side is 214 ^ 199 = 17. The mask is ~0xC6, which clears bits 1, 2, 6 and 7,
        // none of them set in 17, so the result stays 17.
        intConstants[17] = (18 + 90 - -103 + 3 ^ 15 + 148 - -31 + 5) & (0xD6 ^ 0x98 ^ ((0x58 ^ 0x49) << "   ".length()) ^ -" ".length());
        intConstants[18] = 9 ^ 0x30 ^ (0xBC ^ 0x97);
        intConstants[19] = 0x50 ^ 0x43;
        intConstants[20] = 124 + 38 - 146 + 140 ^ 1 + 133 - 0 + 2;
        intConstants[21] = 141 + 47 - 33 + 15 ^ 22 + 136 - -7 + 26;
        intConstants[22] = 0xF6 ^ 0x8C ^ (0x52 ^ 0x3E);
        intConstants[23] = 36 + 96 - 73 + 102 ^ 23 + 79 - 41 + 121;
        intConstants[24] = 0x43 ^ 0x5B;
        intConstants[25] = 0x35 ^ 0x2C;
        intConstants[26] = 0xBB ^ 0xA1;
        intConstants[27] = 0x1C ^ 7;
    }

    // Resolves the method or field handle described by the encoded entry selected by name
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        // name must parse as a decimal index into bootstrapNames. The chosen entry must split into
        // at least four parts: class name, member name, a descriptor or type index, and a marker.
        // Only the marker's length matters. Length 2 means findVirtual, 0 or 1 means findStatic, 3
        // a getter, 4 a static getter, 5 a setter, and anything longer a static setter.
        MethodHandle methodHandle = null;
        try {
            // The separator is strings[10], treated as a regex by String.split.
            String[] bytes = bootstrapNames[Integer.parseInt(name)].split(strings[intConstants[10]]);
            Class<?> resolvedClass = Class.forName(bytes[intConstants[0]]);
            String resolvedName = bytes[intConstants[1]];
            int identifier = bytes[intConstants[3]].length();
            if (identifier <= intConstants[2]) {
                // Parses the JVM method descriptor in part 2, resolving its classes through this
                // class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(bytes[intConstants[2]], RulesSettings.class.getClassLoader());
                if (identifier == intConstants[2]) {
                    methodHandle = lookup.findVirtual(resolvedClass, resolvedName, methodType);
                } else {
                    methodHandle = lookup.findStatic(resolvedClass, resolvedName, methodType);
                }
            } else {
                // For field kinds, part 2 is a decimal index into bootstrapTypes. Index 0 gives
                // boolean and 1 gives String; any other value throws, and the catch below handles
                // it.
                Class<?> resolvedType = bootstrapTypes[Integer.parseInt(bytes[intConstants[2]])];
                if (identifier == intConstants[3]) {
                    methodHandle = lookup.findGetter(resolvedClass, resolvedName, resolvedType);
                } else if (identifier == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(resolvedClass, resolvedName, resolvedType);
                } else if (identifier == intConstants[5]) {
                    methodHandle = lookup.findSetter(resolvedClass, resolvedName, resolvedType);
                } else {
                    methodHandle = lookup.findStaticSetter(resolvedClass, resolvedName, resolvedType);
                }
            }
            // A ConstantCallSite fixes the target for good, which suits the one-time caching in
            // Linkage.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning null makes Linkage.site throw ClassCastException, which it wraps in
            // BootstrapMethodError, so the failure is cached for that cell.
            return null;
        }
    }

    private static Class[] bootstrapTypes;

    static {
        // The order matters. initStrings reads intConstants for indices, the DES key length and
        // the cipher mode. initBootstrapNames reads both arrays. bootstrapTypes must exist before
        // any field handle is linked.
        initIntConstants();
        initStrings();
        initBootstrapNames();
        // Two slots, the only indices the field branch of bootstrap can use.
        bootstrapTypes = new Class[intConstants[2]];
        bootstrapTypes[intConstants[1]] = String.class;
        bootstrapTypes[intConstants[0]] = boolean.class;
    }

    // Caches each linked call site (or its linkage error) per cell
    private static final class Linkage {
        /**
         * 34 cells. The helpers below claim cells 0 to 32. Cell 1 holds the bootstrap
         * MethodHandle; the others hold CallSites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);
        /**
         * Holds a CallSite or MethodHandle on success. When error is non-null, linking failed and
         * value is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first publisher win. A racing thread's result
            // is dropped and the winner's is returned, so all callers share one Linkage per cell.
            // Failures are kept the same way, so a broken cell rethrows its cached error on later
            // calls instead of relinking.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrows the same cached LinkageError instance on every call.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are (Lookup, name, MethodType), in the order the bootstrap method
                // declares.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // arguments[2] is the MethodType the helper asked for. Rejecting a mismatch here
                // prevents a later invokeExact from failing with a less clear error.
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                // Errors, including LinkageErrors, pass through unchanged so the caller can cache
                // them; any other Throwable is wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; otherwise
                // it is rejected before it is invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // identity of the Class in arguments[2], invoked through invoke instead of
                // invokeExact, casts the bootstrap result to that class, throwing
                // ClassCastException on a mismatch.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. A cause that is already a
         * LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            // IncompatibleClassChangeError is the default. The checks below replace it with
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError when the exception type
            // matches.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // Chains the underlying cause when present, else the reflective exception itself, so
            // the stack trace keeps the reason.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked throwables from
         * invokeExact leave unwrapped. The return type lets callers write throw Linkage.pass(...)
         * so the compiler sees no fall-through.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static Document append(Document self, String key, Object value) {
        // Every helper follows this pattern: read its cell, and if it is empty, link once and
        // store either the call site or the LinkageError. Then invoke exactly. Other threads may
        // link the same cell at the same time; keep ensures they all end up with the same stored
        // result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        try {
            // invokeExact needs the static types to match appendType exactly: Document, String and
            // Object in, with a cast to Document out. Otherwise it throws
            // WrongMethodTypeException.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(self, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1. Unlike the other helpers, it caches a MethodHandle for a static method of this
     * class, looked up with bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(RulesSettings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A ReflectiveOperationException from findStatic is turned into a LinkageError by
                // failure, so it can be cached like other linkage failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match the bootstrap method's parameter list exactly, because findStatic resolves by
        // full signature.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType appendType() {
        // The type all five append helpers request: (Document, String, Object) returning Document.
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Boolean box(boolean value) {
        // Cell 6, typed (boolean)Boolean. It feeds the flag value to appendFifth in
        // createDocument.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean readEnabled(RulesSettings self) {
        // Cell 7, typed (RulesSettings)boolean, used only by createDocument.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readRulesRole(RulesSettings self) {
        // Cell 8, whose result createDocument passes to appendFourth.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readAcceptMessageId(RulesSettings self) {
        // Cell 9, whose result goes to appendThird.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readAcceptMessageChannelId(RulesSettings self) {
        // Cell 10, whose result goes to appendSecond.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readAcceptEmoteName(RulesSettings self) {
        // Cell 11, whose result goes to the outermost append.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeAcceptMessageChannelId(RulesSettings self, String value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readAcceptMessageIdAgain(RulesSettings self) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeAcceptMessageId(RulesSettings self, String value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeRulesRole(RulesSettings self, String value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeEnabled(RulesSettings self, boolean value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean unbox(Boolean self) {
        // Cell 17, typed (Boolean)boolean. It turns the cell 18 lookup result into the primitive
        // for the cell 16 setter.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Boolean getBoolean(Document self, Object key) {
        // Cell 18. The key is typed Object, not String, to match booleanLookupType exactly for
        // invokeExact.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(self, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeRulesRoleFromDocument(RulesSettings self, String value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getString(Document self, Object key) {
        // Cell 20, the first of four string lookups that share stringLookupType but link
        // separately.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeAcceptMessageIdFromDocument(RulesSettings self, String value) {
        // Cell 21, fed by the cell 22 lookup in readFromDocument.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null)
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getStringAgain(Document self, Object key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null)
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeAcceptMessageChannelIdFromDocument(RulesSettings self, String value) {
        // Cell 23, fed by the cell 24 lookup.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null)
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getStringThird(Document self, Object key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null)
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeAcceptEmoteNameFromDocument(RulesSettings self, String value) {
        // Cell 25, fed by the cell 26 lookup.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null)
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String getStringFourth(Document self, Object key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null)
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readAcceptEmoteNameAgain(RulesSettings self) {
        // Cell 27, backing getAcceptEmoteName.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null)
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeEnabledAgain(RulesSettings self, boolean value) {
        // Cell 28, backing setEnabled.
        Linkage linked = Linkage.cells.get(28);
        if (linked == null)
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readRulesRoleAgain(RulesSettings self) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null)
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeAcceptEmoteName(RulesSettings self, String value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null)
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readAcceptMessageChannelIdAgain(RulesSettings self) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null)
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean readEnabledAgain(RulesSettings self) {
        // Cell 32, the last cell claimed, backing isEnabled.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null)
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxType() {
        // Each type builder returns a fresh MethodType that serves both as the requested call-site
        // type and as the check in Linkage.site.
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static MethodType booleanGetterType() {
        Class<?>[] parameters = {RulesSettings.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType stringGetterType() {
        Class<?>[] parameters = {RulesSettings.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType stringSetterType() {
        Class<?>[] parameters = {RulesSettings.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType booleanSetterType() {
        Class<?>[] parameters = {RulesSettings.class, boolean.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType unboxType() {
        Class<?>[] parameters = {Boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType booleanLookupType() {
        // The key parameter is Object, so helper signatures with an Object key match this type
        // exactly.
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static MethodType stringLookupType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static Document appendSecond(Document self, String key, Object value) {
        // Cell 2. It receives the Document built by appendThird and adds the key
        // strings[intConstants[8]].
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(self, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document appendThird(Document self, String key, Object value) {
        // Cell 3, the key for index 7.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(self, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document appendFourth(Document self, String key, Object value) {
        // Cell 4, the key for index 6.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(self, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document appendFifth(Document self, String key, Object value) {
        // Cell 5, the innermost call in createDocument; it receives the empty new Document.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(self, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
