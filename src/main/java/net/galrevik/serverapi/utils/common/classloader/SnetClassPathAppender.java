/*
 * Adds jar files to a SnetClassLoader's search path and closes that loader, and builds its error
 * text, without naming the target methods directly. Each such call goes through a private static
 * helper that links a call site on first use, caches it in a Linkage slot, and invokes it through
 * a method handle. The static initializer fills three tables in a fixed order: ints first, then
 * strings (decoded using ints), then linkSpecs (copied from strings). The bootstrap method splits
 * a link spec into the owner class, the member name, the member kind and a descriptor, and returns
 * a constant call site for it.
 */
package net.galrevik.serverapi.utils.common.classloader;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps one SnetClassLoader; the instance methods hand `this` to helpers that read the loader back
 * through linked call sites.
 */
public class SnetClassPathAppender implements ISnetClassPathAppender{

    /**
     * Decoded at class initialization; bootstrap takes strings[ints[1]] as the spec separator, and
     * the constructor takes strings[ints[0]] as the error-message prefix.
     */
    private static String[] strings;
    /**
     * Assigned only when the constructor's argument passes the SnetClassLoader instanceof check,
     * which a null argument fails.
     */
    public final SnetClassLoader classLoader;
    /**
     * One spec per call site, indexed by the number parsed from the site name in bootstrap and
     * filled by initLinkSpecs.
     */
    private static String[] linkSpecs;
    /**
     * Index table read by every other initializer and by bootstrap, so it must be filled before
     * anything else in the static block runs.
     */
    private static int[] ints;
    /**
     * Field types for field-access specs, picked by the numeric index a spec carries;
     * initLinkSpecs gives it exactly one entry, SnetClassLoader.class.
     */
    private static Class[] classes;

    // Resolves a call site from the link spec selected by the site name ("owner", "member", kind, descriptor or type index).
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType) throws IllegalAccessException, NoSuchMethodException {
        // Any failure here (bad index, missing class, no such member, no access) is printed and
        // turned into a null result, which Linkage.site then rejects as not being a CallSite.
        try {
            // A spec holds the owner class name, member name, descriptor or type index, and kind,
            // joined by the separator string.
            String[] parts = linkSpecs[Integer.parseInt(siteName)].split(strings[ints[1]]);
            Class owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle handle = null;
            // Only the length of the kind element counts, not its characters; ints[3] is 2 and
            // ints[2] is 3.
            int kind = parts[ints[2]].length();
            // Lengths up to 2 name methods, whose descriptor is parsed with this class's own
            // loader so that types such as SnetClassLoader resolve.
            if (kind <= ints[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[3]], SnetClassPathAppender.class.getClassLoader());
                // Length exactly 2 picks an instance method, and the receiver becomes the handle's
                // first parameter; shorter lengths fall to the static lookup.
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, memberName, methodType);
                    " ".length();
                } else {
                    handle = lookup.findStatic(owner, memberName, methodType);
                    " ".length();
                }
            } else {
                // For fields, the descriptor element is instead a decimal index into classes.
                Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
                // Length 3 gives an instance getter; ints[4] and ints[5] select a static getter
                // and an instance setter, and any other length gives a static setter.
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                    " ".length();
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                    " ".length();
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                    " ".length();
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                    " ".length();
                }
            }

            // A constant site fixes the target for good, and Linkage.site checks that the target's
            // type equals the type the caller asked for.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Entries 1, 2 and 3 are the lengths of literal strings of one, three and two spaces, so 1, 3
     * and 2; the rest come from constant expressions.
     */
    private static void initInts() {
        ints = new int[14];
        ints[0] = (0xc1 ^ 0x9a) & ~(0x45 ^ 0x1e);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0xde ^ 0xc6 ^ (0xab ^ 0xb7);
        ints[5] = 0x2b ^ 0x7f ^ (0x19 ^ 0x48);
        // Additive operators bind tighter than ^, so this evaluates as (115 + 131 - 156 + 50) ^ (0
        // + 3 - -90 + 42), where - -90 adds 90.
        ints[6] = 115 + 131 - 156 + 50 ^ 0 + 3 - -90 + 42;
        ints[7] = 0x9e ^ 0x94;
        ints[8] = 0x21 ^ 0x26;
        ints[9] = 0xa1 ^ 0xa8;
        ints[10] = 0x87 ^ 0x81;
        ints[11] = 0xe ^ 0x7c ^ (0x5d ^ 0x27);
        ints[12] = 0x65 ^ 0x69;
        ints[13] = 0xa8 ^ 0xa5;
    }

    /**
     * Copies decoded strings into spec slots, so it must run after initStrings; the slot order
     * decides which helper gets which spec.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[ints[6]];
        linkSpecs[ints[2]] = strings[ints[3]];
        linkSpecs[ints[7]] = strings[ints[2]];
        linkSpecs[ints[5]] = strings[ints[4]];
        linkSpecs[ints[8]] = strings[ints[5]];
        linkSpecs[ints[9]] = strings[ints[10]];
        linkSpecs[ints[4]] = strings[ints[8]];
        linkSpecs[ints[0]] = strings[ints[11]];
        linkSpecs[ints[3]] = strings[ints[9]];
        linkSpecs[ints[10]] = strings[ints[7]];
        linkSpecs[ints[11]] = strings[ints[6]];
        linkSpecs[ints[1]] = strings[ints[12]];
        // ints[1] is 1, so classes holds a single type.
        classes = new Class[ints[1]];
        classes[ints[0]] = SnetClassLoader.class;
    }

    /**
     * Accepts only a SnetClassLoader; any other loader makes the constructor throw
     * IllegalArgumentException instead of creating an instance.
     */
    public SnetClassPathAppender(ClassLoader classLoader) {
        if (!(classLoader instanceof SnetClassLoader)) {
            // The message is built through linked call sites: the prefix string, then the name
            // obtained by passing the argument through castToClass and getClassName.
            throw new IllegalArgumentException(toStringCall(appendStr(appendStrAgain(new StringBuilder(), strings[ints[0]]), getClassName(castToClass(classLoader)))));
        } else {
            this.classLoader = (SnetClassLoader)classLoader;
        }
    }

    /**
     * Hashes the key text as UTF-8, keeps the first ints[11] bytes of the digest as the key,
     * Base64-decodes the input and decrypts it as UTF-8 text; any failure is printed and yields
     * null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character
     * chosen by keyIndex modulo the key length.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = ints[0];

        while(index < length) {
            char current = chars[index];
            // The key repeats: with a three-character key, a keyIndex of 4 picks keyChars[4 % 3],
            // which is keyChars[1].
            builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }

        return String.valueOf(builder);
    }

    /**
     * Each slot is filled by one of three decoders; a decoder that fails leaves null in its slot,
     * which any later use of that slot then receives.
     */
    private static void initStrings() {
        strings = new String[ints[13]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[12]] = decryptCipher("", "");
    }

    /**
     * Closes the loader with two linked calls, and prints an IOException from the second one
     * instead of propagating it.
     */
    @Override
    public void close() {
        closeLoader(getLoader(this));

        try {
            // Java rejects a catch of a checked exception that the try body cannot throw; this
            // unreachable throw makes the catch legal, while the real IOException arrives through
            // Linkage.pass.
            if (false) {
                throw (IOException) null;
            }
            closeLoaderAfterIo(getLoaderAgain(this));
        } catch (IOException exception) {
            printStackTraceOf(exception);
        }

    }

    /**
     * Turns the path into a URI, then a URL, and passes it with the loader to addUrl; every step
     * is a linked call.
     */
    @Override
    public void addJarToClasspath(Path file) {
        try {
            // Same purpose as in close: it lets a MalformedURLException, rethrown unchanged by
            // Linkage.pass, be caught and wrapped as unchecked.
            if (false) {
                throw (MalformedURLException) null;
            }
            addUrl(getLoaderOf(this), toUrl(toUri(file)));
        } catch (MalformedURLException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Works like decryptDes, but uses the whole digest as key material, and the algorithm names
     * come from the given strings.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0 helper. It reads its slot; if the slot is empty, it links a site through
     * bootstrapHandle and Linkage.site and stores either the site or the LinkageError with keep;
     * get then rethrows a stored error or yields the site to invoke.
     */
    private static String toStringCall(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, (Object)null, error);
            }
        }

        try {
            // invokeExact needs the call's static types to match typeBuilderToString exactly,
            // which is why the argument is a StringBuilder and the result is cast to String.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            // pass rethrows the target's own throwable unchanged, checked or not; the throw
            // keyword only gives the method an exit for flow analysis.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a handle to a static method of this class with bootstrap's shape; a reflective
     * failure is turned into the matching LinkageError by failure and cached like any other.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SnetClassPathAppender.class, "", typeBootstrap()), (LinkageError)null);
            } catch (ReflectiveOperationException exception) {
                linked = Linkage.keep(1, (Object)null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, (Object)null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * The shape (Lookup, String, MethodType) returning CallSite, which matches bootstrap's
     * parameters.
     */
    private static MethodType typeBootstrap() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Expected site type for toStringCall: StringBuilder in, String out.
     */
    private static MethodType typeBuilderToString() {
        Class[] parameters = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2; it has the same type as appendStrAgain but its own slot, so each is linked from its
     * own spec.
     */
    private static StringBuilder appendStr(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppend()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by appendStr and appendStrAgain: (StringBuilder, String) returning StringBuilder.
     */
    private static MethodType typeBuilderAppend() {
        Class[] parameters = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 3; same pattern and type as appendStr.
     */
    private static StringBuilder appendStrAgain(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderAppend()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, (Object)null, error);
            }
        }

        try {
            return (StringBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; takes a Class and returns a String.
     */
    private static String getClassName(Class type) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeClassName()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeClassName() {
        Class[] parameters = new Class[]{Class.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 5; takes any Object and returns a Class, which feeds getClassName in the constructor's
     * message.
     */
    private static Class castToClass(Object object) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeCastToClass()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, (Object)null, error);
            }
        }

        try {
            return (Class)((CallSite)linked.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeCastToClass() {
        Class[] parameters = new Class[]{Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Cell 6; a void call on the loader, made first in close.
     */
    private static void closeLoader(SnetClassLoader loader) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidLoader()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(loader);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by closeLoader and closeLoaderAfterIo: takes a SnetClassLoader and returns void.
     */
    private static MethodType typeVoidLoader() {
        Class[] parameters = new Class[]{SnetClassLoader.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 7; reads the loader from an appender, and getLoaderAgain (cell 9) and getLoaderOf (cell
     * 12) have the same type.
     */
    private static SnetClassLoader getLoader(SnetClassPathAppender appender) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLoaderOf()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, (Object)null, error);
            }
        }

        try {
            return (SnetClassLoader)((CallSite)linked.get()).getTarget().invokeExact(appender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeLoaderOf() {
        Class[] parameters = new Class[]{SnetClassPathAppender.class};
        return MethodType.methodType(SnetClassLoader.class, parameters);
    }

    /**
     * Cell 8; the second void call on the loader in close, whose IOException close catches.
     */
    private static void closeLoaderAfterIo(SnetClassLoader loader) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidLoader()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(loader);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; supplies the loader for closeLoaderAfterIo.
     */
    private static SnetClassLoader getLoaderAgain(SnetClassPathAppender appender) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLoaderOf()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, (Object)null, error);
            }
        }

        try {
            return (SnetClassLoader)((CallSite)linked.get()).getTarget().invokeExact(appender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; handles the IOException caught in close.
     */
    private static void printStackTraceOf(IOException exception) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidIo()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(exception);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeVoidIo() {
        Class[] parameters = new Class[]{IOException.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 11; takes the loader and a URL, and is the step in addJarToClasspath that hands the jar
     * URL to the loader.
     */
    private static void addUrl(SnetClassLoader loader, URL url) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeVoidLoaderUrl()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, (Object)null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(loader, url);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeVoidLoaderUrl() {
        Class[] parameters = new Class[]{SnetClassLoader.class, URL.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 12; supplies the loader for addJarToClasspath.
     */
    private static SnetClassLoader getLoaderOf(SnetClassPathAppender appender) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeLoaderOf()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, (Object)null, error);
            }
        }

        try {
            return (SnetClassLoader)((CallSite)linked.get()).getTarget().invokeExact(appender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; URI to URL, the step whose MalformedURLException addJarToClasspath wraps.
     */
    private static URL toUrl(URI uri) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUriToUrl()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, (Object)null, error);
            }
        }

        try {
            return (URL)((CallSite)linked.get()).getTarget().invokeExact(uri);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeUriToUrl() {
        Class[] parameters = new Class[]{URI.class};
        return MethodType.methodType(URL.class, parameters);
    }

    /**
     * Cell 14, the highest slot; cells has 15 entries, 0 through 14.
     */
    private static URI toUri(Path path) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePathToUri()), (LinkageError)null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, (Object)null, error);
            }
        }

        try {
            return (URI)((CallSite)linked.get()).getTarget().invokeExact(path);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typePathToUri() {
        Class[] parameters = new Class[]{Path.class};
        return MethodType.methodType(URI.class, parameters);
    }

    static {
        // Order matters: initStrings indexes through ints, and initLinkSpecs copies from strings.
        initInts();
        initStrings();
        initLinkSpecs();

    }

    // Caches each lazily linked call site (or its linkage error) in a fixed slot.
    private static final class Linkage {
        /**
         * The linked result, a CallSite or a MethodHandle depending on the slot, or null when
         * linking failed.
         */
        final Object value;
        /**
         * Non-null when linking failed; get rethrows it on every later call.
         */
        final LinkageError error;
        /**
         * One slot per helper; a slot is written at most once and never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(15);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet makes the first writer win; a thread that loses the race returns the
         * stored entry, so all callers share one result, a cached failure included.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached LinkageError itself on each call rather than a new one, so every
         * failure after the first shows the same stack trace.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2], the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
         * result through an identity handle of type arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, unless its cause already is
         * one, in which case that cause is returned.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                Object error = new IncompatibleClassChangeError(thrown.getMessage());
                // The checks run in sequence and each match replaces the error; an exception of
                // none of these kinds stays an IncompatibleClassChangeError.
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                // For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
                // whose cause is that exception.
                return (LinkageError)error;
            }
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased and never checked at runtime, so a checked throwable leaves
            // without being declared; callers write `throw pass(...)` so their code still has an
            // exit.
            throw (T) thrown;
        }
    }
}
