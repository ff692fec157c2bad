/*
 * Fetches text over a URL or drains a BufferedReader into one String, routing almost every library
 * call through call sites resolved at run time instead of direct calls. The static block first
 * fills an int table, then a table of decoded strings, then a table of call-site descriptions
 * copied from those strings. Each private wrapper resolves its call site once through the
 * bootstrap method, caches it or its LinkageError in a fixed slot of Linkage.cells, and invokes
 * its target on every later call. The two public methods just chain these wrappers.
 */
package net.galrevik.namemc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

public final class IOHelper {

    /**
     * Strings decoded once in the static block; null in any slot whose decoding threw.
     */
    private static String[] decodedStrings;

    /**
     * Index table used everywhere below in place of literal ints, so it must be filled before
     * anything else reads it.
     */
    private static int[] constants;

    /**
     * Field types for field-access call sites, indexed by the number parsed from part constants[2]
     * of a site description.
     */
    private static Class[] classConstants;

    /**
     * Call-site descriptions indexed by the call-site name parsed in bootstrap; each is split into
     * owner, member, descriptor or type index, and kind tag.
     */
    private static String[] siteNames;

    static {
        // Order matters: strings and site names index through constants, and siteNames copies
        // entries out of decodedStrings, so each step needs the one before it.
        initConstants();
        initStrings();
        initSiteNames();
    }

    private static void initSiteNames() {
        // Each slot copies an already decoded string; a null there makes bootstrap fail with a
        // NullPointerException on split, which it catches, and it then returns null.
        siteNames = new String[constants[6]];
        siteNames[constants[7]] = decodedStrings[constants[4]];
        siteNames[constants[8]] = decodedStrings[constants[5]];
        siteNames[constants[0]] = decodedStrings[constants[9]];
        siteNames[constants[3]] = decodedStrings[constants[7]];
        siteNames[constants[10]] = decodedStrings[constants[8]];
        siteNames[constants[1]] = decodedStrings[constants[10]];
        siteNames[constants[2]] = decodedStrings[constants[11]];
        siteNames[constants[9]] = decodedStrings[constants[6]];
        siteNames[constants[11]] = decodedStrings[constants[12]];
        siteNames[constants[5]] = decodedStrings[constants[13]];
        siteNames[constants[4]] = decodedStrings[constants[14]];
        // The array has constants[1] = 1 slot, so the next store succeeds only if constants[0] is
        // 0.
        classConstants = new Class[constants[1]];
        classConstants[constants[0]] = Charset.class;
    }

    /**
     * Result is the start string from slot constants[1] followed by every line the slot-0 call
     * site returns, each line followed by the slot-8 separator, the last line included; the loop
     * ends when that call returns null.
     */
    public static String getReaderContent(@NotNull BufferedReader reader) throws IOException {
        String result = decodedStrings[constants[1]];
        String line;
        while ((line = readLine(reader)) != null) {
            // Builds start + line in a fresh builder using slots 4 then 3, then converts it with
            // slot 2.
            result = builderToString(append(appendSecond(new StringBuilder(), result), line));
            // Appends the separator in a second fresh builder, so each pass copies the whole
            // accumulated text.
            result = builderToStringSecond(appendThird(appendFourth(new StringBuilder(), result), currentSeparator()));
        }
        return result;
    }

    // Resolves a call site from its encoded owner, member name, descriptor and kind tag
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name must parse as an int that indexes siteNames; the separator used
            // for split is itself a decoded string.
            String[] siteType = siteNames[Integer.parseInt(name)].split(decodedStrings[constants[3]]);
            Class<?> owner = Class.forName(siteType[constants[0]]);
            String member = siteType[constants[1]];
            MethodHandle target = null;
            // Only the length of the tag part matters, not its characters; lengths up to
            // constants[2] denote methods, longer ones denote fields.
            int tag = siteType[constants[3]].length();
            if (tag <= constants[2]) {
                // Method sites carry a JVM descriptor in part constants[2], resolved with this
                // class's loader so owner-side types match.
                MethodType invocationType = MethodType.fromMethodDescriptorString(siteType[constants[2]],
                        IOHelper.class.getClassLoader());
                // Tag length equal to constants[2] gives an instance method, whose handle takes
                // the receiver as its first argument; shorter tags give a static method.
                if (tag == constants[2]) {
                    target = lookup.findVirtual(owner, member, invocationType);
                } else {
                    target = lookup.findStatic(owner, member, invocationType);
                }
            } else {
                // Field sites carry an index into classConstants in place of a descriptor; any tag
                // length not matched by the three checks below gives a static setter.
                Class fieldType = classConstants[Integer.parseInt(siteType[constants[2]])];
                if (tag == constants[3]) {
                    target = lookup.findGetter(owner, member, fieldType);
                } else if (tag == constants[4]) {
                    target = lookup.findStaticGetter(owner, member, fieldType);
                } else if (tag == constants[5]) {
                    target = lookup.findSetter(owner, member, fieldType);
                } else {
                    target = lookup.findStaticSetter(owner, member, fieldType);
                }
            }
            // The constant site binds the target permanently, which is what lets the wrappers
            // cache it.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // Any failure is printed and null is returned; Linkage.site then rejects that null as
            // not a CallSite and raises BootstrapMethodError, which the wrapper caches.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the UTF-8 key, uses the whole digest as the secret key, decrypts the Base64 text and
     * reads it back as UTF-8; on any exception prints the trace and returns null.
     */
    private static String decryptWithFullDigest(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // constants[2] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Table size is constants[15]; the slots are filled out of index order, so a slot is only
     * valid once this method has finished.
     */
    private static void initStrings() {
        decodedStrings = new String[constants[15]];
        decodedStrings[constants[0]] = decodeXor("", "");
        decodedStrings[constants[1]] = decodeXor("", "");
        decodedStrings[constants[2]] = decryptWithFullDigest("", "");
        decodedStrings[constants[3]] = decodeXor("", "");
        decodedStrings[constants[4]] = decryptDes("", "");
        decodedStrings[constants[5]] = decryptDes("", "");
        decodedStrings[constants[9]] = decodeXor("", "");
        decodedStrings[constants[7]] = decryptDes("", "");
        decodedStrings[constants[8]] = decryptDes("", "");
        decodedStrings[constants[10]] = decodeXor("", "");
        decodedStrings[constants[11]] = decryptDes("", "");
        decodedStrings[constants[6]] = decodeXor("", "");
        decodedStrings[constants[12]] = decodeXor("", "");
        decodedStrings[constants[13]] = decodeXor("", "");
        decodedStrings[constants[14]] = decodeXor("", "");
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key's chars in a
     * repeating cycle; with a three-char key, the fifth char counted from the start offset uses
     * key index 4 % 3 = 1.
     */
    private static String decodeXor(String encodedXor, String key) {
        StringBuilder result = new StringBuilder();
        encodedXor = new String(Base64.getDecoder().decode(encodedXor.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        char[] chars = key.toCharArray();
        // Start offset into the key comes from constants[0], not a literal zero.
        int c = constants[0];
        for (char z : encodedXor.toCharArray())
            result.append((char) (z ^ chars[c++ % chars.length]));
        return String.valueOf(result);
    }

    /**
     * Rejects the URL with an IllegalArgumentException when the slot-9 check returns true,
     * otherwise opens it, reads the whole body with the slot-11 charset and closes reader and
     * stream in order, like a try-with-resources over both.
     */
    public static String getWebsiteContent(@NotNull String url) throws IOException {
        if (isEmptyUrl(url)) {
            throw new IllegalArgumentException(decodedStrings[constants[2]]);
        }
        InputStream in = openStream(new URL(url));
        String content;
        try {
            // Wrapping in the reader happens inside the outer try so the stream is still closed if
            // this construction or the read fails.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, defaultCharset()));
            try {
                content = readAll(reader);
            } catch (Throwable e) {
                try {
                    closeReader(reader);
                } catch (Throwable closeError) {
                    addSuppressed(e, closeError);
                    throw e;
                }
                throw e;
            }
            // Reader close on success runs outside the inner catch, so a close error here goes
            // only to the outer handler.
            closeReaderFinal(reader);
        } catch (Throwable e) {
            if (in != null) {
                try {
                    closeStream(in);
                } catch (Throwable closeError) {
                    // Any close error is recorded on the first failure rather than replacing it.
                    addSuppressedStream(e, closeError);
                    throw e;
                }
            }
            throw e;
        }
        // Normal path: the stream is closed only after the reader close succeeded.
        if (in != null) {
            closeStreamFinal(in);
        }
        return content;
    }

    /**
     * Same as decryptWithFullDigest except the digest is cut to constants[8] bytes by
     * Arrays.copyOf, zero-padded if shorter, and the cipher is "DES".
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKey);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sixteen slots; slots 1 to 3 are the lengths of one, two and three spaces, and the rest are
     * mixed-hex expressions evaluated once here.
     */
    private static void initConstants() {
        constants = new int[16];
        // Java precedence applies: + and - bind before ^, and ^ before &, so each side of & is a
        // sum chain XORed together.
        constants[0] = (0x79 + 0x7b - 0xd0 + 0x79 ^ 0xaf + 0x9a - 0xc8 + 70) & (0x37 + 0x8 - -40 + 105 ^ 0x26 + 0x3e - 0x54 + 0x7a ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x68 ^ 0x6c;
        constants[5] = 0xb7 ^ 0xb2;
        constants[6] = 0xb8 + 0x1f - 0xd3 + 0xba ^ 0x89 + 0x99 - 0xf4 + 0x87;
        constants[7] = 0x93 ^ 0xc0 ^ 0x23 ^ 0x77;
        constants[8] = 0x2a ^ 0x22;
        constants[9] = 0x6d ^ 0x6b;
        constants[10] = 0x7f ^ 0xf ^ 0x49 ^ 0x30;
        constants[11] = 0x92 ^ 0x98;
        constants[12] = 0x7f ^ 0x73;
        constants[13] = 0xbc ^ 0xb1;
        constants[14] = 0x14 ^ 0x1a;
        constants[15] = 0x56 ^ 0x59;
    }

    /**
     * Always throws, so the class cannot be instantiated even by reflection; the message is a
     * decoded string.
     */
    public IOHelper() {
        throw new UnsupportedOperationException(decodedStrings[constants[0]]);
    }

    /**
     * Invokes the slot-0 call site with exact type (BufferedReader)String; the first caller links
     * it and every later call reuses the cached site.
     */
    private static String readLine(BufferedReader reader) {
        // Unlinked slots hold null; once filled, a slot never changes.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Bootstrap arguments are the lookup, the call-site name and the expected type;
                // Linkage.site checks the returned target has exactly that type so invokeExact
                // below cannot mismatch.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readerToStringType()), null);
            } catch (LinkageError error) {
                // A link failure is cached too, so every later call rethrows the same error
                // without retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and argument types to equal the site type exactly, which
            // the (String) cast and BufferedReader argument provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(reader);
        } catch (Throwable thrown) {
            // Errors from the target, checked ones such as IOException included, reach the caller
            // unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up the static bootstrap method once and caches the handle in cell 1, shared by every
     * wrapper.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(IOHelper.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError so callers
                // see the same error types a JVM link failure would give.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's parameters: lookup, name and requested type, returning a CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class,
                MethodType.class);
    }

    private static MethodType readerToStringType() {
        return MethodType.methodType(String.class, BufferedReader.class);
    }

    /**
     * Slot 2, type (StringBuilder)String; linked and invoked like readLine.
     */
    private static String builderToString(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderToStringType() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * Slots 3, 4, 6 and 7 share this (StringBuilder, String)StringBuilder type but each has its
     * own cell, so each may resolve to a different target.
     */
    private static StringBuilder append(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderAppendType() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    private static StringBuilder appendSecond(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String builderToStringSecond(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendThird(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendFourth(StringBuilder builder, String value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8 takes no arguments and returns the String appended after every line in
     * getReaderContent.
     */
    private static String currentSeparator() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noArgStringType() {
        return MethodType.methodType(String.class);
    }

    /**
     * Slot 9, (String)boolean; a true result makes getWebsiteContent throw before opening
     * anything.
     */
    private static boolean isEmptyUrl(String url) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(url);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringToBooleanType() {
        return MethodType.methodType(boolean.class, String.class);
    }

    /**
     * Slot 10 turns the URL into the stream that getWebsiteContent owns and must close.
     */
    private static InputStream openStream(URL url) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", urlToStreamType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(url);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType urlToStreamType() {
        return MethodType.methodType(InputStream.class, URL.class);
    }

    /**
     * Slot 11 supplies the Charset used to decode the response bytes.
     */
    private static Charset defaultCharset() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charsetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Charset) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType charsetType() {
        return MethodType.methodType(Charset.class);
    }

    /**
     * Slot 12 shares readLine's type but returns the whole body in getWebsiteContent.
     */
    private static String readAll(BufferedReader reader) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readerToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(reader);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13 closes the reader on the failure path only; slot 15 does the same on success.
     */
    private static void closeReader(BufferedReader reader) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readerVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(reader);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readerVoidType() {
        return MethodType.methodType(void.class, BufferedReader.class);
    }

    /**
     * Slots 14 and 17 take the primary error first and the close error second.
     */
    private static void addSuppressed(Throwable primary, Throwable secondary) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwablesVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, secondary);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType throwablesVoidType() {
        return MethodType.methodType(void.class, Throwable.class, Throwable.class);
    }

    private static void closeReaderFinal(BufferedReader reader) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readerVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(reader);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16 closes the stream on the failure path; slot 18 on success.
     */
    private static void closeStream(InputStream stream) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType streamVoidType() {
        return MethodType.methodType(void.class, InputStream.class);
    }

    private static void addSuppressedStream(Throwable primary, Throwable secondary) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwablesVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(primary, secondary);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void closeStreamFinal(InputStream stream) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(stream);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or its linkage failure) in a fixed slot
    private static final class Linkage {
        /**
         * Nineteen cells, one per wrapper slot 0 to 18 plus the bootstrap handle in cell 1, each
         * written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
        /**
         * Holds a CallSite or MethodHandle when linking worked; null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty cell, so when threads race every one gets back
         * the single winning entry and all share one link result.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the cached error on each call instead of returning null, so a failed link keeps
         * failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with args ordered lookup, name, type; args[2] must be the requested
         * MethodType for the check below.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A null or non-CallSite result ends up as BootstrapMethodError through the catch
                // below.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Target type must equal the requested type exactly, since the wrappers call it
                // with invokeExact.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two bootstrap parameters with a Lookup first, otherwise fails
                // before invoking.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle for the class in args[2] converts
                // it to that type and fails if it cannot be.
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is reused directly; otherwise the default
         * IncompatibleClassChangeError is replaced by the specific error for the three listed
         * exception types, the last matching check winning.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            LinkageError result;
            if (reflective.getCause() instanceof LinkageError) {
                result = (LinkageError) reflective.getCause();
            } else {
                result = new IncompatibleClassChangeError(reflective.getMessage());
                if (reflective instanceof IllegalAccessException) {
                    result = new IllegalAccessError(reflective.getMessage());
                }
                if (reflective instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(reflective.getMessage());
                }
                if (reflective instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(reflective.getMessage());
                }
                // The new error's cause is the underlying cause when one exists, else the
                // reflective exception itself.
                result.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            }
            return result;
        }

        // Rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked cast is erased, so any throwable leaves as-is; the RuntimeException
            // return type lets callers write throw pass(t) to satisfy the compiler.
            throw (T) t;
        }
    }
}
