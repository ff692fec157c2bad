/*
 * Maps the four text lines of a sign layout to and from a BSON Document, routing each field read,
 * field write and Document operation through a lazily linked method handle instead of a direct
 * call. readFromDocument passes key strings from the decoded table to four (Document, Object) ->
 * String handles and hands each result to a (SignLayout, String) setter handle. createDocument
 * chains four (Document, String, Object) -> Document handles, feeding each one the value from a
 * (SignLayout) -> String getter handle. Every handle comes from bootstrap, which turns a packed
 * member spec into a ConstantCallSite, and is cached in a fixed slot of Linkage.cells, where only
 * the first result stored in a slot is kept. The static initializer must fill ints, then strings,
 * then methodSpecs, because each step indexes the tables built before it.
 */
package net.galrevik.modules.sign;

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
 * Persistence type for the lines of a sign; the public getters and setters reach the line fields
 * only through linked handles, never by touching the fields directly in this class's code.
 */
public class SignLayout extends DocumentCommon<Document> {

    /**
     * Decoded string table of 20 entries: slots 0 to 3 are the keys passed when reading, 4 to 7
     * the keys written by createDocument, 8 the delimiter bootstrap splits specs on, and 9 to 19
     * are copied into methodSpecs.
     */
    private static String[] strings;
    public String line2;
    public String line3;
    public String line4;
    /**
     * Filled first in static init; the decode helpers also read it (ints[2] as the cipher mode,
     * ints[8] as the key length), so it must exist before initStrings runs.
     */
    private static int[] ints;
    public String line1;
    /**
     * Packed member specs of 11 entries, indexed by the integer that bootstrap parses from its
     * name argument.
     */
    private static String[] methodSpecs;
    /**
     * Field types for getter and setter specs; its single slot holds String.class, so a field
     * spec's type index must be 0.
     */
    private static Class<?>[] classes;

    static {
        // Order matters: initStrings sizes and indexes its array through ints, and initMethodSpecs
        // copies entries out of strings, so swapping these calls would hit a null array.
        SignLayout.initInts();
        SignLayout.initStrings();
        SignLayout.initMethodSpecs();
    }

    // Index table used for every array access in this class
    private static void initInts() {
        // Most slots map to themselves, but slots 9, 10 and 11 hold 11, 9 and 10, so code that
        // writes ints[9] means index 11.
        ints = new int[21];
        SignLayout.ints[0] = 0;
        SignLayout.ints[1] = 1;
        SignLayout.ints[2] = 2;
        SignLayout.ints[3] = 3;
        SignLayout.ints[4] = 4;
        SignLayout.ints[5] = 5;
        SignLayout.ints[6] = 6;
        SignLayout.ints[7] = 7;
        SignLayout.ints[8] = 8;
        SignLayout.ints[9] = 11;
        SignLayout.ints[10] = 9;
        SignLayout.ints[11] = 10;
        SignLayout.ints[12] = 12;
        SignLayout.ints[13] = 13;
        SignLayout.ints[14] = 14;
        SignLayout.ints[15] = 15;
        SignLayout.ints[16] = 16;
        SignLayout.ints[17] = 17;
        SignLayout.ints[18] = 18;
        SignLayout.ints[19] = 19;
        SignLayout.ints[20] = 20;
    }

    /**
     * Decodes every table string once at class load; a decode that fails leaves null in its slot,
     * since the DES helpers return null on error.
     */
    private static void initStrings() {
        // ints[20] is 20, so the valid slots are 0 to 19; with the swapped entries below, all
        // twenty slots are assigned exactly once.
        strings = new String[SignLayout.ints[20]];
        SignLayout.strings[SignLayout.ints[0]] = decryptDes("", "");
        SignLayout.strings[SignLayout.ints[1]] = decryptDesTruncated("", "");
        SignLayout.strings[SignLayout.ints[2]] = decryptDes("", "");
        SignLayout.strings[SignLayout.ints[3]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[4]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[5]] = decryptDes("", "");
        SignLayout.strings[SignLayout.ints[6]] = decryptDesTruncated("", "");
        SignLayout.strings[SignLayout.ints[7]] = decryptDes("", "");
        SignLayout.strings[SignLayout.ints[8]] = decryptDes("", "");
        // ints[10] is 9 and ints[11] is 10, so these two lines fill slots 9 and 10 and the next
        // line, through ints[9], fills slot 11.
        SignLayout.strings[SignLayout.ints[10]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[11]] = decryptDesTruncated("", "");
        SignLayout.strings[SignLayout.ints[9]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[12]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[13]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[14]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[15]] = decryptDesTruncated("", "");
        SignLayout.strings[SignLayout.ints[16]] = decryptDes("", "");
        SignLayout.strings[SignLayout.ints[17]] = decryptDes("", "");
        SignLayout.strings[SignLayout.ints[18]] = decodeXor("", "");
        SignLayout.strings[SignLayout.ints[19]] = decryptDes("", "");
    }

    private static void initMethodSpecs() {
        // ints[9] is 11, so methodSpecs holds indices 0 to 10; the assignments below fill each of
        // them once from strings slots 9 to 19.
        methodSpecs = new String[SignLayout.ints[9]];
        // Example of the shuffle: methodSpecs[4] takes strings[ints[10]], which is strings[9],
        // while methodSpecs[0] further down takes strings[16].
        SignLayout.methodSpecs[SignLayout.ints[4]] = SignLayout.strings[SignLayout.ints[10]];
        SignLayout.methodSpecs[SignLayout.ints[11]] = SignLayout.strings[SignLayout.ints[11]];
        SignLayout.methodSpecs[SignLayout.ints[10]] = SignLayout.strings[SignLayout.ints[9]];
        SignLayout.methodSpecs[SignLayout.ints[8]] = SignLayout.strings[SignLayout.ints[12]];
        SignLayout.methodSpecs[SignLayout.ints[1]] = SignLayout.strings[SignLayout.ints[13]];
        SignLayout.methodSpecs[SignLayout.ints[7]] = SignLayout.strings[SignLayout.ints[14]];
        SignLayout.methodSpecs[SignLayout.ints[2]] = SignLayout.strings[SignLayout.ints[15]];
        SignLayout.methodSpecs[SignLayout.ints[0]] = SignLayout.strings[SignLayout.ints[16]];
        SignLayout.methodSpecs[SignLayout.ints[6]] = SignLayout.strings[SignLayout.ints[17]];
        SignLayout.methodSpecs[SignLayout.ints[5]] = SignLayout.strings[SignLayout.ints[18]];
        SignLayout.methodSpecs[SignLayout.ints[3]] = SignLayout.strings[SignLayout.ints[19]];
        // ints[1] is 1, giving a one-element array.
        classes = new Class[SignLayout.ints[1]];
        SignLayout.classes[SignLayout.ints[0]] = String.class;
    }

    /**
     * Stores a value through the setter handle cached in cell 0; readFromDocument uses it for the
     * first line.
     */
    private static void storeLine1FromDocument(final SignLayout signLayout, final String value) {
        // A null cell means nothing has been linked yet; the same check, link and cache pattern
        // repeats in every helper below, each with its own cell index.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Links through bootstrap with the expected (SignLayout, String) void type;
                // Linkage.link rejects a call site whose target type differs, so the invokeExact
                // below cannot mismatch.
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                // Caching the error makes a failed link permanent: later calls rethrow the same
                // LinkageError from get() instead of retrying.
                linkage = Linkage.keep(0, null, err);
            }
        }
        // invokeExact takes its type from the static argument types here, which must stay exactly
        // SignLayout and String with a void result; changing them throws WrongMethodTypeException.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(signLayout, value);
        } catch (Throwable t) {
            // pass rethrows the original throwable unchanged, including checked ones; the throw
            // keyword only satisfies the compiler, since pass itself never returns.
            throw Linkage.pass(t);
        }
    }

    /**
     * Returns the String that the cell-2 handle yields for the document and the key in o;
     * readFromDocument supplies strings[0] as the key.
     */
    private static String readLine1(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadString()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(2, null, err);
            }
        }
        try {
            // The (String) cast is part of the exact type that invokeExact checks against
            // typeReadString, not a runtime conversion.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Type (Document, Object) -> String shared by all four read helpers.
     */
    private static MethodType typeReadString() {
        final Class<?>[] parameterArray = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameterArray);
    }

    /**
     * Same pattern as storeLine1FromDocument, but it uses cell 3 and is called for the second
     * line.
     */
    private static void storeLine2FromDocument(final SignLayout signLayout, final String value) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(3, null, err);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(signLayout, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-4 read of the second line's value, with strings[1] as the key.
     */
    private static String readLine2(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadString()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-5 setter handle for the third line read from a document.
     */
    private static void storeLine3FromDocument(final SignLayout signLayout, final String value) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(5, null, err);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(signLayout, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-6 read of the third line, keyed by strings[2].
     */
    private static String readLine3(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadString()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(6, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-7 setter handle for the fourth line read from a document.
     */
    private static void storeLine4FromDocument(final SignLayout signLayout, final String value) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(7, null, err);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(signLayout, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-8 read of the fourth line, keyed by strings[3].
     */
    private static String readLine4(final Document document, final Object o) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadString()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(8, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Decodes Base64, then decrypts with a key made from the full MessageDigest digest of the key
     * text; the plaintext bytes are read back as UTF-8.
     */
    private static String decryptDes(final String encoded, final String key) {
        try {
            // Using a digest means any length of key text yields key bytes of the digest's fixed
            // length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // ints[2] is 2, the value the Cipher class defines for DECRYPT_MODE.
            cipher.init(SignLayout.ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any exception, from the digest, the cipher or Base64 input, is printed and turned
            // into a null result, so callers get null rather than an exception.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same as decryptDes except that the digest is cut to eight bytes and the cipher is DES.
     */
    private static String decryptDesTruncated(final String encoded, final String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf keeps the first ints[8] = 8 digest bytes;
            // a 32-byte digest, for example, loses its last 24 bytes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), SignLayout.ints[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(SignLayout.ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length.
     */
    private static String decodeXor(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = SignLayout.ints[0];
        final char[] chars = decoded.toCharArray();
        // n and i both start at 0 and rise together, so the key index is simply i mod key length.
        for (int length = chars.length, i = SignLayout.ints[0]; i < length; ++i) {
            // Worked case: with a 3-character key, character 4 is XORed with keyChars[4 % 3], that
            // is keyChars[1], so the key repeats every three characters.
            sb.append((char) (chars[i] ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Fills the four lines in order, reading each value before storing it, and returns this so the
     * call can be chained.
     */
    @Override
    public SignLayout readFromDocument(final Document document) {
        // Key strings[0] feeds the cell-2 reader, and its result goes to the cell-0 setter; the
        // three lines below use keys 1 to 3 in the same way.
        storeLine1FromDocument(this, readLine1(document, SignLayout.strings[SignLayout.ints[0]]));
        storeLine2FromDocument(this, readLine2(document, SignLayout.strings[SignLayout.ints[1]]));
        storeLine3FromDocument(this, readLine3(document, SignLayout.strings[SignLayout.ints[2]]));
        storeLine4FromDocument(this, readLine4(document, SignLayout.strings[SignLayout.ints[3]]));
        return this;
    }

    /**
     * Getter handle in cell 9; getLine2 reaches the second line's value through it.
     */
    private static String fetchLineTwo(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(9, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Type (SignLayout) -> String shared by all getter helpers.
     */
    private static MethodType typeGetter() {
        final Class<?>[] parameterArray = {SignLayout.class};
        return MethodType.methodType(String.class, parameterArray);
    }

    /**
     * Getter handle in cell 10; getLine1 reaches the first line through it, separately from the
     * cell-21 handle that createDocument uses.
     */
    private static String fetchLineOne(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(10, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Public setter; it delegates to the static overload so the write goes through the cell-12
     * handle.
     */
    public void setLine2(String line2) {
        setLine2(this, line2);
    }

    /**
     * Overload with the same name but a static (SignLayout, String) signature, so the instance
     * method above does not call itself.
     */
    private static void setLine2(SignLayout layout, String string) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(12, null, err);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(layout, string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Type (SignLayout, String) void shared by every setter helper.
     */
    private static MethodType typeSetter() {
        final Class<?>[] parameterArray = {SignLayout.class, String.class};
        return MethodType.methodType(Void.TYPE, parameterArray);
    }

    /**
     * Public setter for the third line, routed through setLineThree and cell 13.
     */
    public void setLine3(String lineThree) {
        setLineThree(this, lineThree);
    }

    /**
     * Cell-13 setter handle used only by setLine3.
     */
    private static void setLineThree(SignLayout layout, String string) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(13, null, err);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(layout, string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Public setter delegating to the static overload below, which uses cell 25.
     */
    public void setLine4(String lineFour) {
        setLine4(this, lineFour);
    }

    /**
     * Cell-25 setter handle for the fourth line.
     */
    private static void setLine4(SignLayout layout, String string) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(25, null, err);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(layout, string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Public setter delegating to the static overload below, which uses cell 23.
     */
    public void setLine1(String lineOne) {
        setLine1(this, lineOne);
    }

    /**
     * Cell-23 setter handle for the first line.
     */
    private static void setLine1(SignLayout layout, String string) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(23, null, err);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(layout, string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Builds a new Document from the four lines, with the keys taken from strings slots 4 to 7.
     */
    @Override
    public Document createDocument() {
        // Nested calls run from the inside out: new Document, fetch line two, putLine2, fetch line
        // three, putLine3, fetch line four, putLine4, fetch line one, putLine1; each put returns
        // the Document the next one extends.
        return putLine1(putLine4(putLine3(putLine2(new Document(), SignLayout.strings[SignLayout.ints[4]], fetchLineTwoForDoc(this)), SignLayout.strings[SignLayout.ints[5]], fetchLineThreeForDoc(this)), SignLayout.strings[SignLayout.ints[6]], fetchLineFourForDoc(this)), SignLayout.strings[SignLayout.ints[7]], fetchLineOneForDoc(this));
    }

    /**
     * Applies the cell-17 (Document, String, Object) -> Document handle; its result is the
     * document passed to the next put.
     */
    private static Document putLine2(Document document, String string, Object lineTwo) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePut()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(17, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, string, lineTwo);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Exact type for the four put helpers; value arguments must be passed as Object so invokeExact
     * matches.
     */
    private static MethodType typePut() {
        final Class<?>[] parameterArray = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameterArray);
    }

    /**
     * Cell-18 getter used only while building a document; getLine2 uses cell 9 instead.
     */
    private static String fetchLineTwoForDoc(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(18, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-16 put handle for the third line.
     */
    private static Document putLine3(Document document, String string, Object lineThree) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePut()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(16, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, string, lineThree);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-19 getter for the third line during createDocument.
     */
    private static String fetchLineThreeForDoc(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(19, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-15 put handle for the fourth line.
     */
    private static Document putLine4(Document document, String string, Object lineFour) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePut()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(15, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, string, lineFour);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-20 getter for the fourth line during createDocument.
     */
    private static String fetchLineFourForDoc(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(20, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-14 put handle; it runs last, so its result is what createDocument returns.
     */
    private static Document putLine1(Document document, String string, Object lineOne) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePut()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(14, null, err);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, string, lineOne);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-21 getter for the first line during createDocument.
     */
    private static String fetchLineOneForDoc(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(21, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Public getters; each reads through its own getter handle rather than the public field.
     */
    public String getLine1() {
        return fetchLineOne(this);
    }

    public String getLine2() {
        return fetchLineTwo(this);
    }

    public String getLine3() {
        return fetchLineThree(this);
    }

    public String getLine4() {
        return fetchLineFour(this);
    }

    /**
     * Cell-24 getter behind getLine3.
     */
    private static String fetchLineThree(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(24, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell-22 getter behind getLine4.
     */
    private static String fetchLineFour(SignLayout layout) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetter()), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(22, null, err);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(layout);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Resolves the member described by the packed spec at index "name" into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // The call-site name must be a decimal index into methodSpecs; a bad number, missing class
        // or missing member is caught below and yields null.
        try {
            // Splitting on the strings[8] delimiter gives parts 0 to 3: owner class name, member
            // name, descriptor or type index, and a kind marker whose length alone picks the
            // lookup.
            final String[] split = SignLayout.methodSpecs[Integer.parseInt(name)].split(SignLayout.strings[SignLayout.ints[8]]);
            final Class<?> owner = Class.forName(split[SignLayout.ints[0]]);
            final String memberName = split[SignLayout.ints[1]];
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters, never its characters.
            final int length = split[SignLayout.ints[3]].length();
            // Lengths 0 to 2 mean a method, and part 2 is then a JVM method descriptor resolved
            // with this class's loader.
            if (length <= SignLayout.ints[2]) {
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[SignLayout.ints[2]], SignLayout.class.getClassLoader());
                // Length exactly 2 gives a virtual method; length 0 or 1 gives a static one.
                if (length == SignLayout.ints[2]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // Longer markers mean a field, and part 2 is an index into classes; since classes
                // has one slot, only "0" resolves.
                final Class<?> clazz = SignLayout.classes[Integer.parseInt(split[SignLayout.ints[2]])];
                // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
                // 6 or more a static setter; a marker of length 5 thus calls findSetter.
                if (length == SignLayout.ints[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, clazz);
                } else if (length == SignLayout.ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, clazz);
                } else if (length == SignLayout.ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, clazz);
                }
            }
            // A constant site fixes the target, so later getTarget calls return the same handle.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null makes Linkage.link fail its CallSite check with a ClassCastException,
            // which it wraps in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the handle to bootstrap, cached in cell 1 so the reflective lookup runs only until
     * one result is stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup must match typeBootstrap exactly: (Lookup, String, MethodType) ->
                // CallSite.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(SignLayout.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures become LinkageErrors so they can be cached and rethrown the
                // same way as linking failures.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError err) {
                linkage = Linkage.keep(1, null, err);
            }
        }
        // get() rethrows a cached error, so every helper's link step fails at this point once the
        // bootstrap lookup has failed.
        return (MethodHandle) linkage.get();
    }

    /**
     * Parameter order matches how Linkage.link passes its arguments: lookup, name, then expected
     * type.
     */
    private static MethodType typeBootstrap() {
        final Class<?>[] parameterArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterArray);
    }

    // Caches a linked value or linkage error per call-site cell, first writer wins
    private static final class Linkage {
        /**
         * One slot per helper; the indices in use run from 0 to 25.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked object: a CallSite for member cells or a MethodHandle for cell 1; null when
         * error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get() then throws it.
         */
        final LinkageError error;

        static {
            // Size 26 covers the highest cell index used, 25; a larger index would throw
            // IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<Linkage>(26);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result only if the slot is still empty, then returns whatever the slot
         * holds, so threads racing on a first call all end up with the winner's entry.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * A stored error is thrown on each call, not just the first.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap and checks the result before anyone invokes it; arguments[2] must be
         * the expected MethodType.
         */
        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // invokeWithArguments spreads the varargs array into the bootstrap's lookup, name
                // and type parameters.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checking the target type here turns a mismatch into a linking error that gets
                // cached, rather than a failure at each invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error err) {
                // Errors, including the ClassCastException-free WrongMethodTypeException path's
                // LinkageErrors, pass through unchanged, so a LinkageError thrown here reaches the
                // caller's catch and is cached.
                throw err;
            } catch (Throwable t) {
                // Other throwables, such as the ClassCastException above, are wrapped in
                // BootstrapMethodError, itself a LinkageError.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Runs a constant-style bootstrap: it needs at least two parameters with a Lookup first,
         * and it casts the result through identity on the class given as arguments[2].
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity(type).invoke converts the bootstrap's result to that class, failing
                // with a ClassCastException that becomes a BootstrapMethodError.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective exception into the matching LinkageError subtype, falling back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned directly, keeping the original
            // error.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // The three checks below test distinct exception classes, so at most one replaces this
            // default.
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
            // The cause chain gets the underlying cause when there is one, otherwise the
            // reflective exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Rethrows any throwable without wrapping; because T is inferred as unchecked at call
         * sites, checked exceptions escape with no throws clause.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast is erased, so nothing is checked at run time and the throwable keeps its
            // real type.
            throw (T) t;
        }
    }
}
