/*
 * Holds a discussions feature's on/off flag and a topics sub-document, and converts them to and
 * from a BSON Document for DocumentCommon. Each field access and library call in the public
 * methods goes through a private static helper, and each helper links its target at run time on
 * first use. The static initializer decodes a string table, then a table of link entries. A
 * bootstrap method turns one link entry into a fixed MethodHandle. Each helper caches its linked
 * call site, or the error from linking it, in its own Linkage cell, so later calls reuse the first
 * outcome.
 */
package net.galrevik.modules.discord.module.impl.discussion;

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
 * The public accessors and the two conversion methods never read or write enabled or topics
 * directly; each one delegates to a helper whose target is resolved when that helper first runs.
 */
public class DiscussionsSettings extends DocumentCommon<Document> {

    /**
     * Public, so code elsewhere can write it without going through setEnabled.
     */
    public boolean enabled;
    public Document topics;

    public DiscussionsSettings() {
        super();
    }

    @Override
    public Document createDocument() {
        // Starts from an empty Document and makes two puts, the first with key strings[2] and the
        // topics value, the second with key strings[3] and the boxed flag; the Document returned
        // by the first put is the one the second put extends, which fixes their order.
        return putAndReturn(putInitial(new Document(), strings[2], topicsAsDocument(this)), strings[3],
                boxBoolean(readEnabledFlag(this)));
    }

    /**
     * Fills this instance from document and returns this, so a fresh instance can be read and used
     * in one expression.
     */
    public DiscussionsSettings readFromDocument(final Document document) {
        // The sub-document is looked up under key strings[0] before the flag is read, and that
        // value is what gets assigned.
        assignTopics(this, getSubDocument(strings[0], document));
        // The flag is fetched as a Boolean under key strings[1] and unboxed before it is stored
        // into this instance.
        assignEnabled(this, unboxBoolean(getBoolean(document, strings[1])));
        return this;
    }

    public boolean isEnabled() {
        // Goes through its own cell, 7, which is separate from cell 6 used by createDocument, so
        // each links on its own.
        return readEnabledState(this);
    }

    public void setEnabled(final boolean enabled) {
        storeEnabled(this, enabled);
    }

    public Document getTopics() {
        // Uses cell 14, which is linked independently of topicsAsDocument even though both have
        // the same type.
        return getTopicsValue(this);
    }

    public void setTopics(final Document topics) {
        storeTopics(this, topics);
    }

    /**
     * Index-to-constant table that stands in for int literals; most slots hold their own index,
     * but ints[6] is 10, ints[7] is 8, ints[8] is 6 and ints[10] is 7.
     */
    private static int[] ints;
    /**
     * Fifteen decoded strings: the document keys, the link-entry separator and the link entries
     * themselves.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter link entries, chosen by a decimal index in the entry.
     */
    private static Class[] classes;
    /**
     * Ten encoded link entries, indexed by the call site's name parsed as a decimal number.
     */
    private static String[] linkNames;

    static {
        // Must run first, because initStrings and initLinkNames index through ints, and the
        // decoders read ints[0], ints[2] and ints[7].
        initInts();
        initStrings();
        initLinkNames();
    }

    private static String decodeXor(String obj, String key) {
        // The input is Base64 text whose decoded bytes are read back as UTF-8 before the XOR step.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keys = key.toCharArray();
        // j starts at 0 and advances with k, so each character is XORed with the key character at
        // the same position modulo the key length; with a key of length 3, the character at index
        // 4 uses keys[1].
        int j = ints[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        for (int k = ints[0]; k < length; k++) {
            char ch = chars[k];
            result.append((char) (ch ^ keys[j % keys.length]));
            j++;
        }
        return String.valueOf(result);
    }

    /**
     * Hashes secret, uses the digest bytes as the key, and decrypts the Base64-decoded input; any
     * exception is printed and null is returned, which leaves null in that strings slot.
     */
    private static String decryptWithDefault(String str, String secret) {
        try {
            SecretKeySpec key =
                    new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(ints[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String str, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initInts() {
        // Sixteen slots, 0 to 15; ints[15] sizes the strings array.
        ints = new int[16];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 10;
        ints[7] = 8;
        ints[8] = 6;
        ints[9] = 9;
        ints[10] = 7;
        ints[11] = 11;
        ints[12] = 12;
        ints[13] = 13;
        ints[14] = 14;
        ints[15] = 15;
    }

    private static void initStrings() {
        // Size ints[15] is 15, so valid indices run from 0 to 14, and the assignments below fill
        // each of them once.
        strings = new String[ints[15]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decryptWithDefault("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[3]] = decryptWithDefault("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decryptWithDefault("", "");
        // ints[8] is 6; the next lines fill slots 7, 8, 9 and 10 through ints[10], ints[7],
        // ints[9] and ints[6], then slots 11 to 14 in order.
        strings[ints[8]] = decryptWithDefault("",
                "");
        strings[ints[10]] = decryptDes("",
                "");
        strings[ints[7]] = decryptDes("",
                "");
        strings[ints[9]] = decodeXor("",
                "");
        strings[ints[6]] = decodeXor("",
                "");
        strings[ints[11]] = decryptWithDefault("",
                "");
        strings[ints[12]] = decodeXor("",
                "");
        strings[ints[13]] = decodeXor("",
                "");
        strings[ints[14]] = decryptWithDefault("",
                "");
    }

    private static void initLinkNames() {
        // Size ints[6] is 10; the assignments below fill slots 3, 8, 9, 6, 2, 4, 0, 5, 7 and 1
        // from strings[5] to strings[14], so every slot gets exactly one entry.
        linkNames = new String[ints[6]];
        linkNames[ints[3]] = strings[ints[5]];
        linkNames[ints[7]] = strings[ints[8]];
        linkNames[ints[9]] = strings[ints[10]];
        linkNames[ints[8]] = strings[ints[7]];
        linkNames[ints[2]] = strings[ints[9]];
        linkNames[ints[4]] = strings[ints[6]];
        linkNames[ints[0]] = strings[ints[11]];
        linkNames[ints[5]] = strings[ints[12]];
        linkNames[ints[10]] = strings[ints[13]];
        linkNames[ints[1]] = strings[ints[14]];
        // Index 0 means Document and index 1 means boolean when a link entry names a field type.
        classes = new Class[ints[2]];
        classes[ints[0]] = Document.class;
        classes[ints[1]] = boolean.class;
    }

    // Resolves a call site from its encoded link entry; the length of the kind part selects
    // virtual/static method or getter/setter access.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // strings[4] is the separator; String.split reads it as a regular expression. parts[0]
            // is the owner class name, parts[1] the member name, parts[2] a descriptor or a
            // classes index, and parts[3] the kind marker.
            String[] parts = linkNames[Integer.parseInt(siteName)].split(strings[ints[4]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle methodHandle = null;
            int kind = parts[ints[3]].length();
            // Only the marker's length matters: 2 means an instance method, 0 or 1 a static
            // method; 3 means an instance getter, 4 a static getter, 5 an instance setter, and
            // longer a static setter.
            if (kind <= ints[2]) {
                // The descriptor is resolved with this class's loader, so any type it names must
                // be visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]],
                        DiscussionsSettings.class.getClassLoader());
                if (kind == ints[2]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For a marker of length 5 with parts[2] equal to "0", this builds a setter for a
                // Document field.
                Class fieldType = classes[Integer.parseInt(parts[ints[2]])];
                if (kind == ints[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // ConstantCallSite fixes the target for good, so each cell's first link decides the
            // behaviour for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null here makes linkSite's CallSite check fail, so the caller gets a
            // BootstrapMethodError wrapping a ClassCastException.
            ex.printStackTrace();
            return null;
        }
    }

    // Keeps each linked call site, or the error from linking it, per cell.
    private static final class Linkage {

        /**
         * Sixteen cells: cell 1 holds the bootstrap handle, and each helper owns one other cell
         * from 0 and 2 to 14.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        /**
         * keep is called with either a value and a null error or a null value and an error.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only a null cell is replaced, so when threads race the first stored outcome wins,
            // and each caller returns whatever the cell then holds, possibly another thread's
            // entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is thrown again on every later call, so a site that failed once
            // keeps failing.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is reused as is; otherwise the exception type picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError as the default.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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
            // Chains the underlying cause, or the exception itself if it has none, so the original
            // stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast lets a checked Throwable escape without a throws clause; it never
            // returns, and the throw at each call site only satisfies the compiler.
            throw (T) thrown;
        }

        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments is lookup, site name, requested type, in the order bootstrap declares
                // them.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // invokeExact in the helpers needs the target's type to match the requested one
                // exactly, so a mismatch is caught here at link time instead of on each call.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
    }

    private static MethodHandle bootstrapHandle() {
        // The bootstrap handle is looked up once and shared by every helper through cell 1.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(1,
                                     MethodHandles.lookup().findStatic(DiscussionsSettings.class, "", bootstrapType()),
                                     null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted to a LinkageError and stored, so every helper
                // that needs the bootstrap fails the same way.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's own parameters and return type, or findStatic cannot find it.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType settingsDocumentVoidType() {
        // The shape used by storeTopics and assignTopics: settings instance and Document in,
        // nothing out.
        Class<?>[] parameters = {DiscussionsSettings.class, Document.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static MethodType documentAppendType() {
        // Shared by putInitial and putAndReturn; each still links in its own cell.
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return java.lang.invoke.MethodType.methodType(Document.class, parameters);
    }

    private static void storeTopics(DiscussionsSettings p0, Document p1) {
        // Every helper below has this shape: read its cell, link and store on first use, then call
        // the cached target with invokeExact using the exact static types of its declared type.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(0,
                                     Linkage.linkSite(bootstrapHandle(),
                                                      MethodHandles.lookup(),
                                                      "",
                                                      settingsDocumentVoidType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, reaches the caller unchanged.
            throw Linkage.pass(thrown);
        }
    }

    private static Document putAndReturn(Document p0, String p1, Object p2) {
        // Cell 2; invoked second in createDocument, with the result of putInitial as its receiver.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document putInitial(Document p0, String p1, Object p2) {
        // Cell 3; invoked first in createDocument on a new, empty Document.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType settingsToDocumentType() {
        // One settings instance in, a Document out; used by topicsAsDocument and getTopicsValue.
        Class<?>[] parameters = {DiscussionsSettings.class};
        return java.lang.invoke.MethodType.methodType(Document.class, parameters);
    }

    private static Document topicsAsDocument(DiscussionsSettings p0) {
        // Cell 4; supplies the value stored under strings[2] by createDocument.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(4,
                                     Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", settingsToDocumentType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanToBooleanType() {
        // Takes a primitive boolean and returns a Boolean; boxBoolean feeds its result to
        // putAndReturn.
        Class<?>[] parameters = {boolean.class};
        return java.lang.invoke.MethodType.methodType(Boolean.class, parameters);
    }

    private static Boolean boxBoolean(boolean p0) {
        // Cell 5; its result is the Object value handed to putAndReturn.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType settingsToBooleanType() {
        // Shared by readEnabledFlag and readEnabledState, which link separately.
        Class<?>[] parameters = {DiscussionsSettings.class};
        return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    private static boolean readEnabledFlag(DiscussionsSettings p0) {
        // Cell 6; used only by createDocument.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", settingsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // The cast to boolean keeps the call's type equal to the linked target type that
            // invokeExact requires.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean readEnabledState(DiscussionsSettings p0) {
        // Cell 7; used only by isEnabled.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", settingsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void assignTopics(DiscussionsSettings p0, Document p1) {
        // Cell 8; used by readFromDocument, while setTopics uses cell 0 with the same type.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(8,
                                     Linkage.linkSite(bootstrapHandle(),
                                                      MethodHandles.lookup(),
                                                      "",
                                                      settingsDocumentVoidType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringDocumentToDocumentType() {
        // Key first, then the Document, matching the argument order used in readFromDocument.
        Class<?>[] parameters = {String.class, Document.class};
        return java.lang.invoke.MethodType.methodType(Document.class, parameters);
    }

    private static Document getSubDocument(String p0, Document p1) {
        // Cell 9; its result is passed straight to assignTopics.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(9,
                                     Linkage.linkSite(bootstrapHandle(),
                                                      MethodHandles.lookup(),
                                                      "",
                                                      stringDocumentToDocumentType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType settingsBooleanVoidType() {
        // Shared by assignEnabled and storeEnabled.
        Class<?>[] parameters = {DiscussionsSettings.class, boolean.class};
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    private static void assignEnabled(DiscussionsSettings p0, boolean p1) {
        // Cell 10; used by readFromDocument, while setEnabled uses cell 13.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(10,
                                     Linkage.linkSite(bootstrapHandle(),
                                                      MethodHandles.lookup(),
                                                      "",
                                                      settingsBooleanVoidType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanObjectToBooleanType() {
        // Boxed Boolean in, primitive boolean out; sits between getBoolean and assignEnabled.
        Class<?>[] parameters = {Boolean.class};
        return java.lang.invoke.MethodType.methodType(boolean.class, parameters);
    }

    private static boolean unboxBoolean(Boolean p0) {
        // Cell 11; receives the Boolean read by getBoolean.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(11,
                                     Linkage.linkSite(bootstrapHandle(),
                                                      MethodHandles.lookup(),
                                                      "",
                                                      booleanObjectToBooleanType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType documentObjectToBooleanType() {
        // The key is typed as Object here, so any key object can be passed, though
        // readFromDocument passes a String.
        Class<?>[] parameters = {Document.class, Object.class};
        return java.lang.invoke.MethodType.methodType(Boolean.class, parameters);
    }

    private static Boolean getBoolean(Document p0, Object p1) {
        // Cell 12; reads the flag under strings[1] in readFromDocument.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(12,
                                     Linkage.linkSite(bootstrapHandle(),
                                                      MethodHandles.lookup(),
                                                      "",
                                                      documentObjectToBooleanType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void storeEnabled(DiscussionsSettings p0, boolean p1) {
        // Cell 13; used only by setEnabled.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(13,
                                     Linkage.linkSite(bootstrapHandle(),
                                                      MethodHandles.lookup(),
                                                      "",
                                                      settingsBooleanVoidType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document getTopicsValue(DiscussionsSettings p0) {
        // Cell 14, the last cell any helper uses; cell 15 stays empty.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked =
                        Linkage.keep(14,
                                     Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", settingsToDocumentType()),
                                     null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
