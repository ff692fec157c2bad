/*
 * Abstract Runnable module action whose constructor, getData and run do no work of their own: each
 * one calls through a method handle that is linked the first time it is needed. A static
 * initializer fills a small int table first, then uses it to build the string, symbol and class
 * tables. The bootstrap method splits a symbol entry into owner class, member name, kind marker
 * and descriptor, and turns that into a method, getter or setter handle. The Linkage helper caches
 * each linked call site, or the error from linking it, in one of four slots, so each slot is
 * linked at most once.
 */
package net.galrevik.modules;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;

public abstract class RunnableAction extends ModuleAction implements Runnable {

    /**
     * Lookup entries read by bootstrap, each split into parts by the delimiter held in strings
     * slot 0.
     */
    private static String[] symbols;
    private static String[] strings;
    /**
     * Small constants used as array indices and mode values; initIndices computes them as 0, 1, 3,
     * 2, 4, 5.
     */
    private static int[] integers;
    /**
     * Field types for getter and setter entries, chosen by the index in a symbol's fourth part.
     */
    private static Class[] classes;
    public Document data;

    public RunnableAction() {
        // Goes through call-site slot 0, whose target must take exactly this instance and a
        // Document; the fresh Document is handed to whatever member that symbol names.
        linkConstructor(this, new Document());
    }

    private static String decodeXor(String encoded, String key) {
        // Base64 decoding comes first; each resulting char is then XORed with the key char at the
        // same position modulo the key length, so with a three-char key, char 4 uses key char 1.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = integers[0];
        final char[] encodedChars = encoded.toCharArray();
        for (int length = encodedChars.length, i = integers[0]; i < length; ++i) {
            final char c = encodedChars[i];
            sb.append((char)(c ^ keyChars[n % keyChars.length]));

            ++n;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(final String encoded, final String key) {
        try {
            // The key bytes are hashed and the digest itself becomes the key material, so any key
            // length yields a key of fixed size.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // integers[3] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(integers[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public Document getData() {
        return linkGetData(this);
    }

    @Override
    public void run() {
        linkRun(this);
    }

    static {
        // Order matters: initStrings and initSymbols index through integers, and initSymbols
        // copies from strings, so any other order would read a null array.
        initIndices();
        initStrings();
        initSymbols();
    }

    private static void initStrings() {
        RunnableAction.strings = new String[RunnableAction.integers[4]];
        RunnableAction.strings[RunnableAction.integers[0]] = decryptDes("", "");
        RunnableAction.strings[RunnableAction.integers[1]] = decodeXor("", "");
        RunnableAction.strings[RunnableAction.integers[3]] = decryptDes("", "");
        RunnableAction.strings[RunnableAction.integers[2]] = decodeXor("", "");
    }

    private static void initIndices() {
        (RunnableAction.integers = new int[6])[0] = (("  ".length() ^ (0x3D ^ 0x37)) & (0x32 ^ 0x42 ^ (0xBF ^ 0xC7) ^ -" ".length()));
        RunnableAction.integers[1] = " ".length();
        RunnableAction.integers[2] = "   ".length();
        RunnableAction.integers[3] = "  ".length();
        RunnableAction.integers[4] = (0x78 ^ 0x7C);
        // 0x29 ^ 0x2C gives 5, the kind-marker length that bootstrap treats as an instance setter.
        RunnableAction.integers[5] = (0x78 ^ 0x51 ^ (0x7 ^ 0x2B));
    }

    private static void initSymbols() {
        // Three symbols, indexed by the string passed to bootstrap: symbol 0 is strings slot 2,
        // symbol 1 is slot 3 and symbol 2 is slot 1.
        RunnableAction.symbols = new String[RunnableAction.integers[2]];
        RunnableAction.symbols[RunnableAction.integers[3]] = RunnableAction.strings[RunnableAction.integers[1]];
        RunnableAction.symbols[RunnableAction.integers[0]] = RunnableAction.strings[RunnableAction.integers[3]];
        RunnableAction.symbols[RunnableAction.integers[1]] = RunnableAction.strings[RunnableAction.integers[2]];
        // There is only one class entry, so a field symbol can only name index 0, Document.
        RunnableAction.classes = new Class[RunnableAction.integers[1]];
        RunnableAction.classes[RunnableAction.integers[0]] = Document.class;
    }

    // Resolves the indexed symbol entry to a method or field handle.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The index argument is parsed as a decimal slot in symbols; a bad number or an
            // out-of-range slot ends in the catch below.
            final String[] split = RunnableAction.symbols[Integer.parseInt(index)].split(RunnableAction.strings[RunnableAction.integers[0]]);
            final Class<?> owner = Class.forName(split[RunnableAction.integers[0]]);
            final String name = split[RunnableAction.integers[1]];
            // Only the length of the third part matters: 2 means an instance method and 0 or 1 a
            // static method; 3 means a getter, 4 a static getter, 5 a setter, and anything longer
            // a static setter.
            final int length = split[RunnableAction.integers[2]].length();
            MethodHandle methodHandle = null;
            if (length <= RunnableAction.integers[3]) {
                // For methods, the fourth part is a JVM method descriptor resolved with this
                // class's loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[RunnableAction.integers[3]], RunnableAction.class.getClassLoader());
                if (length == RunnableAction.integers[3]) {
                    methodHandle = lookup.findVirtual(owner, name, fromMethodDescriptorString);

                } else {
                    methodHandle = lookup.findStatic(owner, name, fromMethodDescriptorString);
                }
            } else {
                // For fields, the fourth part is instead an index into classes that gives the
                // field type.
                final Class<?> clazz = RunnableAction.classes[Integer.parseInt(split[RunnableAction.integers[3]])];
                if (length == RunnableAction.integers[2]) {
                    methodHandle = lookup.findGetter(owner, name, clazz);

                } else if (length == RunnableAction.integers[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, clazz);

                } else if (length == RunnableAction.integers[5]) {
                    methodHandle = lookup.findSetter(owner, name, clazz);

                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, clazz);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // On a failure the trace is printed and null is returned; Linkage.site then rejects
            // the null because it is not a CallSite.
            e.printStackTrace();
            return null;
        }
    }

    private static final class Linkage {
        /**
         * Slot 0 holds the constructor call site, 1 the bootstrap handle, 2 the getData site and 3
         * the run site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object v; final LinkageError e;

        Linkage(Object v, LinkageError e) { this.v = v; this.e = e; }
        /**
         * compareAndSet keeps whichever result was stored first, so threads racing to link the
         * same slot all use one shared entry.
         */
        static Linkage keep(int i, Object v, LinkageError e) { cells.compareAndSet(i, null, new Linkage(v, e)); return cells.get(i); }
        /**
         * A stored error is thrown again on every use, so a slot that failed to link never
         * retries.
         */
        Object get() { if (e != null) throw e; return v; }

        static Object site(MethodHandle bsm, Object... who) {
            try {
                Object o = bsm.invokeWithArguments(who);
                if (!(o instanceof CallSite)) throw new ClassCastException();
                // The target type must equal the requested MethodType exactly, because callers
                // invoke it with invokeExact and that type.
                if (!((CallSite)o).getTarget().type().equals(who[2])) throw new WrongMethodTypeException();
                return o;
            } catch (Error t) { throw t; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        static Object constant(MethodHandle bsm, Object... who) {
            try {
                // The bootstrap must take a Lookup first plus at least one more argument; its
                // result then passes through an identity handle of the requested class, which
                // casts or unboxes it.
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)who[2]).invoke(bsm.invokeWithArguments(who));
            } catch (Error t) { throw t; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        static  LinkageError failure(ReflectiveOperationException oops) {
            // A LinkageError cause is returned unchanged; otherwise later checks replace the
            // default IncompatibleClassChangeError with a more specific error type.
            if (oops.getCause() instanceof LinkageError) return (LinkageError)oops.getCause();
            LinkageError e = new IncompatibleClassChangeError(oops.getMessage());
            if (oops instanceof IllegalAccessException) e = new IllegalAccessError(oops.getMessage());
            if (oops instanceof NoSuchMethodException) e = new NoSuchMethodError(oops.getMessage());
            if (oops instanceof NoSuchFieldException)  e = new NoSuchFieldError(oops.getMessage());
            e.initCause(oops.getCause() == null ? oops : oops.getCause());
            return e;
        }

        /**
         * Generic erasure lets any Throwable, checked or not, be rethrown without wrapping; the
         * return type only lets callers write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T)e; }
    }
    private static MethodHandle bootstrapHandle() {
        // Looks up this class's static bootstrap method lazily, with the type from bootstrapType,
        // and caches either the handle or the mapped failure in slot 1.
        Linkage p = Linkage.cells.get(1);
        if (p == null) {
            try { p = Linkage.keep(1, MethodHandles.lookup().findStatic(RunnableAction.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException f) { p = Linkage.keep(1, null, Linkage.failure(f)); }
            catch (LinkageError e) { p = Linkage.keep(1, null, e); }
        }
        return (MethodHandle)p.get();
    }
    private static MethodType bootstrapType() { return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class }); }
    private static void linkConstructor(RunnableAction action, Document document) {

        Linkage p = Linkage.cells.get(0);
        if (p == null) {
            // A LinkageError raised while linking is cached, so it repeats on every later
            // construction.
            try { p = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", constructorType()), null); }
            catch (LinkageError e) { p = Linkage.keep(0, null, e); }
        }
        // invokeExact needs the call shape (RunnableAction, Document) returning void, which site
        // has already checked.
        try { ((CallSite)p.get()).getTarget().invokeExact(action, document); } catch (Throwable e) { throw Linkage.pass(e); }
        return;
    }
    private static MethodType constructorType() { return MethodType.methodType(void.class, new Class<?>[] { RunnableAction.class, Document.class }); }
    private static Document linkGetData(RunnableAction action) {
        Linkage p = Linkage.cells.get(2);
        if (p == null) {
            try { p = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getDataType()), null); }
            catch (LinkageError e) { p = Linkage.keep(2, null, e); }
        }
        // The cast to Document is part of the exact call shape and matches getDataType's return
        // type.
        try { return (Document)((CallSite)p.get()).getTarget().invokeExact(action);
        } catch (Throwable e) { throw Linkage.pass(e); }
    }
    private static MethodType getDataType() { return MethodType.methodType(Document.class, new Class<?>[] { RunnableAction.class }); }
    private static void linkRun(RunnableAction action) {
        Linkage p = Linkage.cells.get(3);
        if (p == null) {
            // Follows the same pattern as linkConstructor, using slot 3 and a target that takes
            // only the instance.
            try { p = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null); }
            catch (LinkageError e) { p = Linkage.keep(3, null, e); }
        }
        try { ((CallSite)p.get()).getTarget().invokeExact(action);
        } catch (Throwable e) { throw Linkage.pass(e); }
        return;
    }
    private static MethodType runType() { return MethodType.methodType(void.class, new Class<?>[] { RunnableAction.class }); }
}
