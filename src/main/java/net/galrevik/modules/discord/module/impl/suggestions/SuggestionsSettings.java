/*
 * Stores a boolean flag and a String id and converts them to and from a BSON Document. Every field
 * access, Document call and boxing step goes through a small static link method instead of direct
 * Java code. On its first call, each link method resolves a method handle from a decoded spec
 * string, caches it in a shared slot array and reuses it afterwards. The static initializer must
 * run its three steps in order: the integer table, then the decoded strings, then the spec and
 * type tables. Slots are filled with compare-and-set, so threads racing to link the same slot all
 * end up using whichever result was stored first.
 */
package net.galrevik.modules.discord.module.impl.suggestions;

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
 * The two overrides supply the DocumentCommon contract for org.bson Documents: createDocument
 * writes the state out and readFromDocument loads it back into this instance.
 */
public class SuggestionsSettings extends DocumentCommon<Document> {

    /**
     * Public, so other code can write it directly; the methods below never name it and reach state
     * only through linked handles.
     */
    public boolean enabled;
    public String channelId;

    @Override
    public Document createDocument() {
        // Starts from an empty Document and adds the boolean entry first (key strings[2]), then
        // the String entry (key strings[3]); each put link returns a Document that feeds the next
        // put. The boolean is boxed because the put handle takes an Object value.
        return putChannelIdEntry(
                putEnabledEntry(new Document(), strings[2], boxBoolean(isEnabledLink(this))),
                strings[3], getChannelIdLink(this));
    }

    @Override
    public SuggestionsSettings readFromDocument(Document document) {
        // The Boolean read from the document is unboxed before assignment because the assign
        // link's handle type takes a primitive boolean. The keys read here are strings[0] and
        // strings[1], not the indices used in createDocument.
        assignEnabled(this, unboxBoolean(getDocumentBoolean(document, strings[0])));
        assignChannelId(this, getDocumentString(document, strings[1]));
        // Mutates and returns this same instance rather than a new one, so callers can chain the
        // call.
        return this;
    }


    /**
     * Field types for getter and setter specs, picked by the numeric third spec component: "0"
     * selects boolean and "1" selects String.
     */
    private static Class[] classTypes;

    static {
        // Order matters: the decrypt helpers read intConstants, and initBootstrapTables copies
        // from strings, so each step needs the one before it.
        initIntConstants();
        initStrings();
        initBootstrapTables();
    }

    /**
     * These static declarations have no initializers, so they do not overwrite the values the
     * static block above assigns.
     */
    private static int[] intConstants;

    private static void initIntConstants() {
        // Index and value match except that slot 6 holds 10 and slots 7 to 10 hold 6 to 9; the
        // code here reads only slots 0 to 5, where each value equals its index.
        intConstants = new int[16];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 10;
        intConstants[7] = 6;
        intConstants[8] = 7;
        intConstants[9] = 8;
        intConstants[10] = 9;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 15;
    }

    private static String[] strings;

    /**
     * Each entry is decoded once at class load. A failed decryption prints a stack trace and
     * leaves null in that slot, which surfaces later when the value is used as a key, separator or
     * spec.
     */
    private static void initStrings() {
        // Slots 0 to 3 serve as document keys, slot 4 as the spec separator, and slots 5 to 14 as
        // the call-site specs copied below.
        strings = new String[15];
        strings[0] = decryptHashed("", "");
        strings[1] = decryptHashed("", "");
        strings[2] = decryptHashed("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptHashed("", "");
        strings[5] = decryptHashed("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptHashed("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptHashed("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptXor("", "");
        strings[14] = decryptHashed("", "");
    }

    private static String[] bootstrapSpecs;

    private static void initBootstrapTables() {
        // Specs are reordered from strings[5..14] into ten slots; bootstrap picks one by parsing
        // its site name as an integer index into this array.
        bootstrapSpecs = new String[10];
        bootstrapSpecs[5] = strings[5];
        bootstrapSpecs[1] = strings[6];
        bootstrapSpecs[4] = strings[7];
        bootstrapSpecs[8] = strings[8];
        bootstrapSpecs[7] = strings[9];
        bootstrapSpecs[2] = strings[10];
        bootstrapSpecs[9] = strings[11];
        bootstrapSpecs[0] = strings[12];
        bootstrapSpecs[6] = strings[13];
        bootstrapSpecs[3] = strings[14];

        classTypes = new Class[2];
        classTypes[1] = String.class;
        classTypes[0] = boolean.class;
    }

    /**
     * Delegates to the link in slot 15, whose handle type is (SuggestionsSettings, boolean)
     * returning void.
     */
    public void setEnabled(boolean enabled) {
        assignEnabledLink(this, enabled);
    }

    /**
     * Delegates to the link in slot 14; slot 12 has the same handle type but is linked and cached
     * separately.
     */
    public boolean isEnabled() {
        return isEnabledCheck(this);
    }

    /**
     * Uses slot 6; slot 4 has the same type but is used only by readFromDocument.
     */
    public void setChannelId(String channelId) {
        assignChannelIdLink(this, channelId);
    }

    /**
     * Uses slot 7, separate from slot 13, which createDocument reads through.
     */
    public String getChannelId() {
        return readChannelId(this);
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each character with the
     * key character at the same position, cycling through the key.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = intConstants[0];
        char[] inputChars = encoded.toCharArray();
        int inputLength = inputChars.length;

        for (int index = intConstants[0]; index < inputLength; index++) {
            char ch = inputChars[index];
            // The key position wraps by modulo: with a three-character key, input index 4 uses
            // keyChars[1]. The counter i runs alongside index and equals it on every step.
            builder.append((char) (ch ^ keyChars[i % keyChars.length]));
            i++;
        }

        return builder.toString();
    }

    /**
     * Hashes the key, keeps the first eight digest bytes as the cipher key and decrypts the
     * Base64-decoded input. On any exception it prints the stack trace and returns null instead of
     * throwing.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so the digest is truncated
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance("")
                                    .digest(
                                            key.getBytes(StandardCharsets.UTF_8)),
                            8),
                    "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            String decrypted = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8

            );

            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unlike decryptDes, this uses the whole digest as key material, with no truncation. Errors
     * are printed and turn into a null result, as in decryptDes.
     */
    private static String decryptHashed(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(intConstants[2], keySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves an encoded call-site spec; the length of its fourth part selects
     * virtual/static method, getter, static getter, setter or static setter.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The spec is split on the separator in strings[4]. The parts are: owner class name,
            // member name, a method descriptor or classTypes index, and a fourth part whose length
            // selects the handle kind.
            String[] components = bootstrapSpecs[Integer.parseInt(siteName)].split(strings[4]);
            Class<?> owner = Class.forName(components[intConstants[0]]);
            String name = components[intConstants[1]];
            MethodHandle handle = null;
            int length = components[intConstants[3]].length();
            // Lengths 0 and 1 give a static method and length 2 a virtual one; lengths from 3 up
            // give a field access.
            if (length <= 2) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(components[2],
                        SuggestionsSettings.class.getClassLoader());
                handle = length == 2 ? lookup.findVirtual(owner, name, descriptor) : lookup.findStatic(owner, name, descriptor);
            } else {
                // Here the third part is a decimal index into classTypes rather than a descriptor;
                // for example, "1" yields String.class.
                Class<?> fieldType = classTypes[Integer.parseInt(components[2])];
                // Length 3 gives a getter, 4 a static getter and 5 a setter; any greater length
                // falls through to a static setter.
                handle = (length == 3 ? lookup.findGetter(owner, name, fieldType)
                        : (length == intConstants[4] ? lookup.findStaticGetter(owner, name, fieldType)
                        : (length == intConstants[5]
                        ? lookup.findSetter(owner, name, fieldType)
                        : lookup.findStaticSetter(owner, name, fieldType))));
            }

            // A constant call site fixes its target, so a linked slot keeps the same handle for
            // the life of the class.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            // A null return fails the instanceof check in Linkage.site, which throws
            // ClassCastException; that is then wrapped in BootstrapMethodError and cached as the
            // slot's error.
            return null;
        }
    }

    /**
     * Lazily linked call sites; each cell keeps either the linked value or the linkage error.
     */
    private static final class Linkage {
        /**
         * Sixteen slots, one per link method (0 to 15). Slot 1 holds the bootstrap handle itself,
         * not a call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int i, Object value, LinkageError error) {
            // Only the first stored result for a slot counts; a thread that loses the race
            // discards its own result and returns the winner's, so all callers share one outcome.
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        /**
         * A cached failure is rethrown as the same error object on every later call; linking is
         * never retried for that slot.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * args must be (Lookup, name, MethodType): args[2] is compared with the target's type, so
         * a site of any other type is rejected with WrongMethodTypeException.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object ret = bootstrap.invokeWithArguments(args);
                if (!(ret instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) ret).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return ret;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects a bootstrap handle that takes fewer than two parameters or whose first
                // parameter is not a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The result is passed through an identity handle for the class in args[2], which
                // applies a cast to that class before the value is returned.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned as-is; otherwise the message is kept and the error
            // type follows the exception kind, defaulting to IncompatibleClassChangeError.
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            // The new error's cause is the original exception's cause when there is one, else the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is unchecked and erased, so the throwable, checked or not, is thrown
            // unchanged. The RuntimeException return type lets callers write "throw pass(t)" so
            // the compiler sees the branch end.
            throw (T) throwable;
        }
    }

    private static void assignEnabled(SuggestionsSettings p0, boolean p1) {
        // Each link method follows the same steps: read the slot, link it and cache the result on
        // first use, then invoke the target. Only LinkageError is caught and cached; other Errors
        // escape without filling the slot.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        enabledSetterType());
                linked = Linkage.keep(0, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the handle type exactly, here
            // (SuggestionsSettings, boolean) returning void, which Linkage.site already checked
            // against enabledSetterType.
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves a static method of this class with the (Lookup, String, MethodType) returning
     * CallSite signature and caches it in slot 1; every link method calls this before building its
     * site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodType type = bootstrapType();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle handle = lookup.findStatic(
                        SuggestionsSettings.class,
                        "",
                        type);
                linked = Linkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are converted into the matching LinkageError first,
                // so slot 1 caches and rethrows an Error like the other slots do.
                linked = Linkage.keep(1, null,
                        Linkage.failure(e));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters and return type, which findStatic requires for an exact
        // match.
        Class<?>[] params = new Class[3];
        params[0] = MethodHandles.Lookup.class;
        params[1] = String.class;
        params[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType enabledSetterType() {
        // Shared by slots 0 and 15.
        Class<?>[] fields = new Class[2];
        fields[0] = SuggestionsSettings.class;
        fields[1] = boolean.class;
        return MethodType.methodType(void.class, fields);
    }

    private static boolean unboxBoolean(Boolean p0) {
        // Links as (Boolean) returning boolean; the cast on the result satisfies invokeExact's
        // exact return type.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        unboxType());
                linked = Linkage.keep(2, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (boolean) target.invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType unboxType() {
        Class<?>[] params = new Class[1];
        params[0] = Boolean.class;
        return MethodType.methodType(boolean.class, params);
    }

    private static Boolean getDocumentBoolean(Document p0, Object p1) {
        // Links as (Document, Object) returning Boolean; the key is typed Object because the
        // handle type declares Object.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        documentGetType());
                linked = Linkage.keep(3, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Boolean) target.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType documentGetType() {
        Class<?>[] params = new Class[2];
        params[0] = Document.class;
        params[1] = Object.class;
        return MethodType.methodType(Boolean.class, params);
    }

    private static void assignChannelId(SuggestionsSettings p0, String p1) {
        // Slot 4 serves readFromDocument; slot 6 has the same type but is cached and linked on its
        // own.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        channelSetterType());
                linked = Linkage.keep(4, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType channelSetterType() {
        // Shared by slots 4 and 6.
        Class<?>[] fields = new Class[2];
        fields[0] = SuggestionsSettings.class;
        fields[1] = String.class;
        return MethodType.methodType(void.class, fields);
    }

    private static String getDocumentString(Document p0, Object p1) {
        // Links as (Document, Object) returning String, the same shape as slot 3 but with a String
        // result.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        documentStringType());
                linked = Linkage.keep(5, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (String) target.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType documentStringType() {
        Class<?>[] params = new Class[2];
        params[0] = Document.class;
        params[1] = Object.class;
        return MethodType.methodType(String.class, params);
    }

    private static void assignChannelIdLink(SuggestionsSettings p0, String p1) {
        // Used by setChannelId; the call fails if slot 6's cached site does not have the
        // channelSetterType shape.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        channelSetterType());
                linked = Linkage.keep(6, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String readChannelId(SuggestionsSettings p0) {
        // Used by getChannelId; slot 13 has the same type and is used by createDocument.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        channelGetterType());
                linked = Linkage.keep(7, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (String) target.invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType channelGetterType() {
        // Shared by slots 7 and 13.
        Class<?>[] params = new Class[1];
        params[0] = SuggestionsSettings.class;
        return MethodType.methodType(String.class, params);
    }

    private static SuggestionsSettings readFromDocumentLink(SuggestionsSettings p0, Document p1) {
        // Links as (SuggestionsSettings, Document) returning SuggestionsSettings, the same shape
        // as readFromDocument on this class.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        fromDocumentType());
                linked = Linkage.keep(8, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (SuggestionsSettings) target.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType fromDocumentType() {
        Class<?>[] params = new Class[2];
        params[0] = SuggestionsSettings.class;
        params[1] = Document.class;
        return MethodType.methodType(SuggestionsSettings.class, params);
    }

    private static Document putChannelIdEntry(Document p0, String p1, Object p2) {
        // Second put in createDocument; its first argument is the Document returned by the slot 10
        // put.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        documentPutType());
                linked = Linkage.keep(9, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Document) target.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType documentPutType() {
        // Shared by slots 9 and 10; the value is typed Object so both the boxed Boolean and the
        // String fit one handle type.
        Class<?>[] params = new Class[3];
        params[0] = Document.class;
        params[1] = String.class;
        params[2] = Object.class;
        return MethodType.methodType(Document.class, params);
    }

    private static Document putEnabledEntry(Document p0, String p1, Object p2) {
        // First put in createDocument; it receives the fresh empty Document.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        documentPutType());
                linked = Linkage.keep(10, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Document) target.invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Boolean boxBoolean(boolean p0) {
        // Links as (boolean) returning Boolean; createDocument needs the boxed form to pass
        // through the Object-typed put.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        boxType());
                linked = Linkage.keep(11, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (Boolean) target.invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType boxType() {
        Class<?>[] params = new Class[1];
        params[0] = boolean.class;
        return MethodType.methodType(Boolean.class, params);
    }

    private static boolean isEnabledLink(SuggestionsSettings p0) {
        // Used by createDocument; slot 14 has the same type and backs isEnabled.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        isEnabledType());
                linked = Linkage.keep(12, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (boolean) target.invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType isEnabledType() {
        Class<?>[] params = new Class[1];
        params[0] = SuggestionsSettings.class;
        return MethodType.methodType(boolean.class, params);
    }

    private static String getChannelIdLink(SuggestionsSettings p0) {
        // Supplies the String value for createDocument's second put.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        channelGetterType());
                linked = Linkage.keep(13, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (String) target.invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean isEnabledCheck(SuggestionsSettings p0) {
        // Backs isEnabled and is linked separately from slot 12.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        isEnabledType());
                linked = Linkage.keep(14, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (boolean) target.invokeExact(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void assignEnabledLink(SuggestionsSettings p0, boolean p1) {
        // Backs setEnabled; slot 0 has the same handle type and serves readFromDocument.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object site = Linkage.site(bootstrap, MethodHandles.lookup(), "",
                        enabledSetterType());
                linked = Linkage.keep(15, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            target.invokeExact(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
