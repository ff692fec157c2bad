/*
 * Keeps one enabled flag for a chat filter and moves it to and from a BSON Document. The
 * accessors, the Document reads and writes, and boxing and unboxing all run through call sites
 * that are linked on first use and cached in Linkage.cells. Each call helper links its cell
 * through the bootstrap method, then invokes the target with an exact type. Bootstrap turns the
 * link name into an index into linkNames and splits that entry to find an owner class, a member
 * and a kind. The static initializer must build the int, string and link-name tables in that
 * order, because each table reads the one before it.
 */
package net.galrevik.modules.discord.module.impl.filter;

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

public class ChatFilterSettings extends DocumentCommon<Document> {

    /**
     * The flag that readFromDocument and createDocument carry; the public accessors do not touch
     * it directly but go through linked call sites.
     */
    public boolean enabled;

    // Builds the constant tables used by the dynamically linked call sites
    static {
        // Order matters: initStringConstants indexes through intConstants, and initLinkNames reads
        // both earlier tables.
        initIntConstants();
        initStringConstants();
        initLinkNames();
    }

    public void setEnabled(boolean enabled) {
        // Goes through cell 0, so the first call also pays for linking.
        callSetEnabled(this, enabled);
    }

    public boolean isEnabled() {
        return callIsEnabled(this);
    }

    /**
     * If cell 0 is empty, it links a site of type (ChatFilterSettings, boolean)void. A
     * LinkageError is cached too, so later calls rethrow it instead of linking again.
     */
    private static void callSetEnabled(ChatFilterSettings settings, boolean value) {
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // The name argument reaches bootstrap as its index string, where it is parsed as
                // an int into linkNames.
                link = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setEnabledType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(0, (Object)null, linkError);
            }
        }

        // invokeExact needs the static call type to equal setEnabledType exactly, so the argument
        // types here must not change.
        try {
            ((CallSite)link.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable t) {
            // pass rethrows the target's throwable unchanged, even checked ones.
            throw Linkage.pass(t);
        }
    }

    // Resolves the bootstrap method once and caches it in cell 1
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle itself rather than a call site, and every call helper
        // shares it.
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                // bootstrapType matches bootstrap's (Lookup, String, MethodType)CallSite
                // signature, which findStatic needs to resolve it.
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatFilterSettings.class, "", bootstrapType()), (LinkageError)null);
            } catch (ReflectiveOperationException lookupError) {
                // failure turns the reflective exception into the matching LinkageError, so it can
                // be cached like the other linking failures.
                link = Linkage.keep(1, (Object)null, Linkage.failure(lookupError));
            } catch (LinkageError linkError) {
                link = Linkage.keep(1, (Object)null, linkError);
            }
        }

        // If linking failed, get rethrows the same cached error on every call.
        return (MethodHandle)link.get();
    }

    private static MethodType bootstrapType() {
        Class[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType setEnabledType() {
        Class[] params = new Class[]{ChatFilterSettings.class, Boolean.TYPE};
        return MethodType.methodType(Void.TYPE, params);
    }

    /**
     * Cell 2, type (ChatFilterSettings)boolean; it follows the same link-then-invoke pattern as
     * callSetEnabled.
     */
    private static boolean callIsEnabled(ChatFilterSettings settings) {
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isEnabledType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(2, (Object)null, linkError);
            }
        }

        try {
            // The boolean cast is part of the call type that invokeExact checks against
            // isEnabledType.
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType isEnabledType() {
        Class[] params = new Class[]{ChatFilterSettings.class};
        return MethodType.methodType(Boolean.TYPE, params);
    }

    /**
     * Same type as callSetEnabled but its own cell 3, so it is linked separately and can resolve
     * to a different link name.
     */
    private static void callSetEnabledFromDocument(ChatFilterSettings settings, boolean value) {
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setEnabledType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(3, (Object)null, linkError);
            }
        }

        try {
            ((CallSite)link.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 4, type (Boolean)boolean. It feeds readFromDocument the unboxed value of the Document
     * entry.
     */
    private static boolean callUnbox(Boolean value) {
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(4, (Object)null, linkError);
            }
        }

        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType unboxType() {
        Class[] params = new Class[]{Boolean.class};
        return MethodType.methodType(Boolean.TYPE, params);
    }

    /**
     * Cell 5, type (Document, Object)Boolean. The Boolean cast on the result is needed for the
     * exact call type.
     */
    private static Boolean callDocumentGet(Document document, Object key) {
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentGetType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(5, (Object)null, linkError);
            }
        }

        try {
            return (Boolean)((CallSite)link.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType documentGetType() {
        Class[] params = new Class[]{Document.class, Object.class};
        return MethodType.methodType(Boolean.class, params);
    }

    /**
     * Cell 7, type (Document, String, Object)Document. createDocument returns whatever Document
     * this call returns.
     */
    private static Document callDocumentPut(Document document, String key, Object value) {
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(7, (Object)null, linkError);
            }
        }

        try {
            return (Document)((CallSite)link.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType documentPutType() {
        Class[] params = new Class[]{Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, params);
    }

    /**
     * Cell 8, type (boolean)Boolean; it boxes the flag before it is stored in the Document.
     */
    private static Boolean callBox(boolean value) {
        Linkage link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(8, (Object)null, linkError);
            }
        }

        try {
            return (Boolean)((CallSite)link.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType boxType() {
        Class[] params = new Class[]{Boolean.TYPE};
        return MethodType.methodType(Boolean.class, params);
    }

    /**
     * Same type as callIsEnabled but linked in its own cell 9, used only by createDocument.
     */
    private static boolean callIsEnabledForCreate(ChatFilterSettings settings) {
        Linkage link = Linkage.cells.get(9);
        if (link == null) {
            try {
                link = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isEnabledType()), (LinkageError)null);
            } catch (LinkageError linkError) {
                link = Linkage.keep(9, (Object)null, linkError);
            }
        }

        try {
            return (boolean)((CallSite)link.get()).getTarget().invokeExact(settings);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The input is Base64-decoded as UTF-8 text, and each char is then XORed with the key char at
     * the same position, wrapping around the key. With a 3-char key, char 4 uses key char 1 (4 mod
     * 3).
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // intConstants[0] is 0, so the key index and the char index start together and move in
        // step.
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int index = intConstants[0]; index < length; ++index) {
            char current = chars[index];
            builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    /**
     * The key is the digest of the key string's UTF-8 bytes. On any exception the stack trace is
     * printed and null is returned, so a failed entry leaves null in stringConstants.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like decryptWithDigestKey, but the digest is cut to intConstants[8] = 8 bytes, the key
     * length DES takes.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The length of the fourth part selects the member kind: method, getter or setter
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // The linkNames entry is split on stringConstants[2]. Part 0 is a class name, part 1 a
        // member name, part 2 a descriptor or a parameterTypes index, and the length of part 3 is
        // the kind. Length 1 gives findStatic, 2 findVirtual, 3 a getter, 4 a static getter, 5 a
        // setter, and anything longer a static setter.
        try {
            String[] parts = linkNames[Integer.parseInt(index)].split(stringConstants[intConstants[2]]);
            Class owner = Class.forName(parts[intConstants[0]]);
            String memberName = parts[intConstants[1]];
            MethodHandle handle = null;
            int kind = parts[intConstants[3]].length();
            if (kind <= intConstants[2]) {
                // For methods, part 2 is read as a JVM method descriptor and resolved with this
                // class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]], ChatFilterSettings.class.getClassLoader());
                if (kind == intConstants[2]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }

            } else {
                // For fields, part 2 is an index into parameterTypes, whose only entry is boolean
                // at index 0.
                Class fieldType = parameterTypes[Integer.parseInt(parts[intConstants[2]])];
                if (kind == intConstants[3]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }

            // ConstantCallSite fixes the target permanently, so a cell never needs relinking.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Returning null here makes Linkage.site throw ClassCastException, which is wrapped in
            // BootstrapMethodError and cached by the calling helper.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ChatFilterSettings readFromDocument(Document doc) {
        // Reads the entry under stringConstants[0] (cell 5), unboxes it (cell 4) and stores it
        // (cell 3). It returns this so calls can be chained.
        callSetEnabledFromDocument(this, callUnbox(callDocumentGet(doc, stringConstants[intConstants[0]])));
        return this;
    }

    @Override
    public Document createDocument() {
        // Reads the flag (cell 9), boxes it (cell 8) and puts it into a fresh Document under
        // stringConstants[1] (cell 7).
        return callDocumentPut(new Document(), stringConstants[intConstants[1]], callBox(callIsEnabledForCreate(this)));
    }

    private static void initIntConstants() {
        // Each slot holds its own index, except that slots 6 and 7 hold 7 and 6.
        intConstants = new int[11];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 7;
        intConstants[7] = 6;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
    }

    private static void initStringConstants() {
        // The length is intConstants[10] = 10, so slots 0 to 9 are filled.
        stringConstants = new String[intConstants[10]];
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptXor("", "");
        stringConstants[intConstants[2]] = decryptWithDigestKey("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptXor("", "");
        stringConstants[intConstants[5]] = decryptXor("", "");
        // intConstants[7] is 6, so this fills slot 6, and the next line fills slot 7.
        stringConstants[intConstants[7]] = decryptXor("", "");
        stringConstants[intConstants[6]] = decryptXor("", "");
        stringConstants[intConstants[8]] = decryptXor("", "");
        stringConstants[intConstants[9]] = decryptWithDigestKey("", "");
    }

    private static void initLinkNames() {
        // The length is intConstants[6] = 7, so slots 0 to 6 exist, and a parsed link index
        // outside that range fails in bootstrap. Slots 0 to 6 take string entries 3, 7, 6, 4, 9, 8
        // and 5.
        linkNames = new String[intConstants[6]];
        linkNames[intConstants[0]] = stringConstants[intConstants[3]];
        linkNames[intConstants[3]] = stringConstants[intConstants[4]];
        linkNames[intConstants[7]] = stringConstants[intConstants[5]];
        linkNames[intConstants[1]] = stringConstants[intConstants[7]];
        linkNames[intConstants[2]] = stringConstants[intConstants[6]];
        linkNames[intConstants[5]] = stringConstants[intConstants[8]];
        linkNames[intConstants[4]] = stringConstants[intConstants[9]];
        // Holds one field type, which field-kind link names point to by index.
        parameterTypes = new Class[intConstants[1]];
        parameterTypes[intConstants[0]] = Boolean.TYPE;
    }

    private static int[] intConstants;
    private static String[] stringConstants;
    private static Class[] parameterTypes;
    private static String[] linkNames;

    // Caches each linked call site, or the error raised while linking it
    private static final class Linkage {
        /**
         * Callers set either value (a CallSite or the bootstrap MethodHandle) or error, never
         * both.
         */
        final Object value;
        final LinkageError error;
        /**
         * Ten cells, indexed 0 to 9, which covers every index the call helpers use.
         */
        static final AtomicReferenceArray<ChatFilterSettings.Linkage> cells = new AtomicReferenceArray<>(10);

        /**
         * If the cause is already a LinkageError, it is returned as is. Otherwise
         * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * NoSuchMethodError, and NoSuchFieldException NoSuchFieldError, with
         * IncompatibleClassChangeError for any other type.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            LinkageError result;
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            } else {
                result = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    result = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(exception.getMessage());
                }
            }

            // The cause is the original cause when there is one, and otherwise the exception
            // itself.
            result.initCause(exception.getCause() == null ? exception : exception.getCause());
            return result;
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, and the cell's current holder is then
         * returned. When two threads link at once, both use the first result stored.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is thrown on every call, so a failed link never retries.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args are the lookup, the name and the requested type. The result must be a CallSite
         * whose target type equals args[2]. Errors pass through unchanged, and any other throwable
         * is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object result = bootstrapMethod.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    if (((CallSite)result).getTarget().type().equals(args[2])) {
                        return result;
                    } else {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                // The bootstrap must take at least two parameters and start with Lookup. The
                // result is passed through identity of args[2], which casts it to that class.
                if (bootstrapMethod.type().parameterCount() >= 2 && bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to T is erased, so t is thrown as is. The RuntimeException return type lets
            // callers write throw pass(t), so the compiler sees the path end.
            throw (T) t;
        }
    }
}
