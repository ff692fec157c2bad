/*
 * Builds an integer-keyed sorted map of three entries and prints each entry as one line, with most
 * calls in main going through lazily linked method handles rather than direct calls. A static
 * initializer fills an index table, then decodes a string table, then builds target descriptors
 * from it. That order matters because each step reads the arrays the earlier one filled. Each $$
 * helper links a call site once through the shared bootstrap handle, caches the outcome in its own
 * slot of Linkage.cells, and invokes the target exactly. The bootstrap method splits a descriptor
 * into class, member name, signature or field-type index, and kind, then resolves it through the
 * caller's Lookup.
 */
package net.galrevik.bootstrap;

import java.io.PrintStream;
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
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TestBootStrap {

    /**
     * Table of decoded strings, always indexed through values from ints; filled by initStrings,
     * then read by initNames, main and the bootstrap method.
     */
    private static String[] strings;
    /**
     * Target descriptors, each copied from one slot of strings; bootstrap picks an entry by
     * parsing the call site name as a decimal index.
     */
    private static String[] names;
    /**
     * Field types for getter and setter targets; a field descriptor's third part holds a decimal
     * index into this array.
     */
    private static Class[] classes;
    /**
     * Index table through which the other array accesses go, so it must be filled before any other
     * initializer runs.
     */
    private static int[] ints;

    static {
        // The order is fixed: initStrings indexes through ints, and initNames copies from strings,
        // so swapping these calls would read a null array.
        initInts();
        initStrings();
        initNames();
    }

    private static void initInts() {
        // ints[9] works out to 4 ^ 2 = 6 and ints[16] to 6 | 12 = 14; all seventeen slots are set
        // and the values are all distinct.
        ints = new int[17];
        ints[0] = 100;
        ints[1] = 0;
        ints[2] = (1 + 1);
        ints[3] = 1;
        ints[4] = 123;
        ints[5] = 3;
        ints[6] = 4;
        ints[7] = 5;
        ints[8] = 9;
        ints[9] = ((188 ^ 184) ^ (9 ^ 11));
        ints[10] = 8;
        ints[11] = 7;
        ints[12] = 10;
        ints[13] = 11;
        ints[14] = 12;
        ints[15] = 13;
        ints[16] = (4 ^ 2) | (2 ^ 14);
    }

    private static void initNames() {
        // ints[8] is 9, so names has nine slots; the nine assignments below fill indices 0 through
        // 8 once each, for example names[3] gets strings[5] and names[0] gets strings[8].
        names = new String[ints[8]];
        names[ints[5]] = strings[ints[7]];
        names[ints[6]] = strings[ints[9]];
        names[ints[10]] = strings[ints[11]];
        names[ints[1]] = strings[ints[10]];
        names[ints[3]] = strings[ints[8]];
        names[ints[9]] = strings[ints[12]];
        names[ints[7]] = strings[ints[13]];
        names[ints[11]] = strings[ints[14]];
        names[ints[2]] = strings[ints[15]];
        // ints[3] is 1, so classes holds only PrintStream at index 0; a field descriptor naming
        // any other index throws ArrayIndexOutOfBoundsException inside bootstrap, where its catch
        // turns it into a null result.
        classes = new Class[ints[3]];
        classes[ints[1]] = PrintStream.class;
    }

    public static void main(String[] args) {
        // The key order of this TreeMap comes from the comparator linked at slot 0, so the
        // printing order below is whatever that comparator imposes, not insertion order.
        Map<Integer, String> map = new TreeMap<>($$comparatorSite());
        // Keys 100, 2 and 123 (ints[0], ints[2], ints[4]) are boxed through sites 3, 5 and 7 and
        // paired with strings[0], strings[1] and strings[2] by the put sites 2, 4 and 6.
        $$putEntry1(map, $$boxInt1(ints[0]), strings[ints[1]]);
        $$putEntry2(map, $$boxInt2(ints[2]), strings[ints[3]]);
        $$putEntry3(map, $$boxInt3(ints[4]), strings[ints[2]]);
        // Each line is built inside out: appendObject adds the key, appendString2 adds strings[3],
        // appendString adds the value, builderToString ends it and printLine writes it to the
        // stream from systemOut. The raw BiConsumer passes key and value as Object, hence the cast
        // of value to String for the String-typed append site.
        $$mapForEach(map, (key, value) -> $$printLine($$systemOut(), $$builderToString($$appendString($$appendString2($$appendObject((new StringBuilder()), key), strings[ints[5]]), (String) value))));
    }

    // Builds a call site from the encoded target entry selected by the call site name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String callSiteName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split treats strings[4] as a regular expression; parts 0 and 1 are class and
            // member name, part 2 is a method descriptor or a field-type index, and part 3 selects
            // the kind by its length alone.
            String[] info = names[Integer.parseInt(callSiteName)].split(strings[ints[6]]);
            // A class that cannot be found throws ClassNotFoundException, which the catch below
            // turns into a null result.
            Class<?> clazz = Class.forName(info[ints[1]]);
            String name = info[ints[3]];
            MethodHandle methodHandle = null;
            // Kind by length of part 3: 0 or 1 characters mean a static method, 2 a virtual
            // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and anything
            // longer a static setter. Example: a part 3 of four characters leads to
            // findStaticGetter.
            int fileType = info[ints[5]].length();
            if (fileType <= ints[2]) {
                // Types named in the descriptor are resolved with this class's own loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(info[ints[2]], TestBootStrap.class.getClassLoader());
                if (fileType == ints[2]) {
                    methodHandle = lookup.findVirtual(clazz, name, methodType);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, methodType);
                }
            } else {
                // For field kinds part 2 must be a decimal index into classes; with its single
                // entry, only 0 is in range.
                Class fieldType = classes[Integer.parseInt(info[ints[2]])];
                if (fileType == ints[5]) {
                    methodHandle = lookup.findGetter(clazz, name, fieldType);
                } else if (fileType == ints[6]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, fieldType);
                } else if (fileType == ints[7]) {
                    methodHandle = lookup.findSetter(clazz, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, name, fieldType);
                }
            }
            // ConstantCallSite fixes the target for good, which fits the one-time caching in
            // Linkage.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any Exception ends here with a printed stack trace and a null result, which
            // Linkage.site rejects; Errors thrown by the lookups are not caught and propagate
            // directly.
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String string, String key) {
        // The Base64 bytes are read as UTF-8 text first, so the XOR works on chars, not raw bytes;
        // malformed Base64 throws IllegalArgumentException out of this method, since nothing
        // catches it.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = ints[1];
        char[] stringChars = string.toCharArray();
        int length = stringChars.length;
        int position = ints[1];
        while (position < length) {
            char stringChar = stringChars[position];
            // The key index i advances with position and wraps by modulo, so a 3-char key is
            // reused from positions 3, 6, 9 onward; each output char is the XOR of the two 16-bit
            // values.
            builder.append((char) (stringChar ^ keyChars[i % keyChars.length]));
            i++;
            position++;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(final String string, String key) {
        try {
            // The key is a digest of the key text cut or zero-padded by Arrays.copyOf to ints[10]
            // = 8 bytes, the key length DES requires.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            // A bare algorithm name leaves mode and padding to the provider's defaults.
            final Cipher c = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            c.init(ints[2], secretKey);
            return new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure, such as a padding or key error, prints the stack trace and returns
            // null, which the caller stores as is.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // ints[16] is 14, and the fourteen assignments below fill indices 0 to 13 once each.
        strings = new String[ints[16]];
        // Slots 0, 12 and 13 use decryptRaw, slots 1, 3, 7 and 9 use decodeXor, and the rest use
        // decryptDes; a decoder that fails stores null in its slot.
        strings[ints[1]] = decryptRaw(
                               "", "");
        strings[ints[3]] = decodeXor(
                               "", "");
        strings[ints[2]] = decryptDes(
                               "", "");
        strings[ints[5]] = decodeXor(
                               "", "");
        strings[ints[6]] = decryptDes(
                               "", "");
        strings[ints[7]] = decryptDes(
                               "", "");
        strings[ints[9]] = decryptDes(
                               "", "");
        strings[ints[11]] = decodeXor(
                                "", "");
        strings[ints[10]] = decryptDes(
                                "", "");
        strings[ints[8]] = decodeXor(
                               "", "");
        strings[ints[12]] = decryptDes(
                                "", "");
        strings[ints[13]] = decryptDes(
                                "", "");
        strings[ints[14]] = decryptRaw(
                                "", "");
        strings[ints[15]] = decryptRaw(
                                "", "");
    }

    private static String decryptRaw(final String string, final String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key with no truncation, so its
            // length must suit the cipher requested.
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher c = Cipher.getInstance("");
            c.init(ints[2], secretKey);
            return new String(c.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // On any failure the stack trace is printed and null returned, as in decryptDes.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Links slot 0 once, then invokes its target with no arguments; the (Comparator) cast is
     * needed because invokeExact requires the call type to equal the handle's type ()Comparator
     * from siteType1.
     */
    private static Comparator $$comparatorSite() {
        // A null cell means not linked yet; two threads may both link, but keep lets only the
        // first stored result survive.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0,
                                       Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()),
                                       null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so later calls rethrow the same error instead
                // of linking again.
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // get rethrows a cached error before getTarget is reached.
            return (Comparator) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass rethrows the throwable unchanged, checked or not, so callers see the target's
            // own exception.
            throw Linkage.pass(throwable);
        }
    }


    /**
     * Resolves, once, the static method of this class with type siteType0 and caches it in slot 1,
     * the handle that every site links through.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  1,
                                  MethodHandles
                                      .lookup()
                                      .findStatic(TestBootStrap.class, "", siteType0()),
                                  null
                              );
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted by failure into a matching LinkageError, so
                // they can be cached and rethrown through get.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Returns the cached handle or rethrows the cached error.
        return (MethodHandle) linkage.get();
    }

    /**
     * Type of the bootstrap method itself: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType siteType0() {
        Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, ptypes);
    }

    /**
     * Site type for slot 0; Linkage.site requires the linked target to have exactly this type.
     */
    private static MethodType siteType1() {
        Class<?>[] ptypes = {};
        return MethodType.methodType(Comparator.class, ptypes);
    }

    /**
     * Site at slot 2 with type (Map, Object, Object)Object; the (Object) cast on the result is
     * what makes the invokeExact call type match.
     */
    private static Object $$putEntry1(Map p0, Object p1, Object p2) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  2,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType2()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Object) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by the three put sites in slots 2, 4 and 6.
     */
    private static MethodType siteType2() {
        Class<?>[] ptypes = {Map.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * Slot 3; the int parameter and Integer result must match siteType3 exactly, so no boxing
     * happens at the invokeExact call itself.
     */
    private static Integer $$boxInt1(int p0) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  3,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType3()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Integer) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by the box sites in slots 3, 5 and 7.
     */
    private static MethodType siteType3() {
        Class<?>[] ptypes = {int.class};
        return MethodType.methodType(Integer.class, ptypes);
    }

    /**
     * Same shape as $$putEntry1 but linked separately in slot 4, so each site keeps its own
     * target.
     */
    private static Object $$putEntry2(Map p0, Object p1, Object p2) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  4,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType2()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Object) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 5, same type as $$boxInt1.
     */
    private static Integer $$boxInt2(int p0) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  5,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType3()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Integer) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 6, same type as $$putEntry1.
     */
    private static Object $$putEntry3(Map p0, Object p1, Object p2) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  6,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType2()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Object) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 7, same type as $$boxInt1.
     */
    private static Integer $$boxInt3(int p0) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  7,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType3()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Integer) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 8; the target returns void, so invokeExact is used as a statement with no cast,
     * matching siteType4.
     */
    private static void $$mapForEach(Map p0, BiConsumer p1) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  8,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType4()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            (
                (CallSite) linkage.get()
            ).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Type (Map, BiConsumer)void for the iteration site.
     */
    private static MethodType siteType4() {
        Class<?>[] ptypes = {Map.class, BiConsumer.class};
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Slot 9; the target takes the stream and the finished line and returns nothing.
     */
    private static void $$printLine(PrintStream p0, String p1) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  9,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType5()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            (
                (CallSite) linkage.get()
            ).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType siteType5() {
        Class<?>[] ptypes = {PrintStream.class, String.class};
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Slot 10; a no-argument target returning PrintStream, which a static getter of a PrintStream
     * field, the one type classes holds, would fit. main uses the result as the stream to print
     * to.
     */
    private static PrintStream $$systemOut() {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  10,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType6()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PrintStream) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType siteType6() {
        Class<?>[] ptypes = {};
        return MethodType.methodType(PrintStream.class, ptypes);
    }

    /**
     * Slot 11; turns the builder into the line printed by main.
     */
    private static String $$builderToString(StringBuilder p0) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  11,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType7()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType siteType7() {
        Class<?>[] ptypes = {StringBuilder.class};
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Slot 12; main uses it for the value, the last part appended.
     */
    private static StringBuilder $$appendString(StringBuilder p0, String p1) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  12,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType8()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType siteType8() {
        Class<?>[] ptypes = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    /**
     * Slot 13, same type siteType8 as slot 12 but its own cell; main uses it for strings[3]
     * between key and value.
     */
    private static StringBuilder $$appendString2(StringBuilder p0, String p1) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  13,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType8()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14; the Object parameter takes the boxed key, the innermost append in main.
     */
    private static StringBuilder $$appendObject(StringBuilder p0, Object p1) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(
                                  14,
                                  Linkage.site(
                                      bootstrapHandle(),
                                      MethodHandles.lookup(),
                                      "",
                                      siteType9()
                                  ),
                                  null
                              );
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) (
                       (CallSite) linkage.get()
                   ).getTarget().invokeExact(p0, p1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType siteType9() {
        Class<?>[] ptypes = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, ptypes);
    }

    // Caches the linked call site or the linkage error for each site index.
    private static final class Linkage {
        /**
         * Fifteen cells, one for each site index 0 to 14; any other index throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(15);

        /**
         * The linked CallSite or MethodHandle, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, so the first result wins; reading the
         * cell back returns that winner even when this call lost the race, so all threads use one
         * outcome.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again on every call, always the same instance.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and site type from proxies, then requires
         * a CallSite whose target type equals proxies[2], the expected site type.
         */
        static Object site(MethodHandle lambdas, Object... proxies) {
            try {
                Object site = lambdas.invokeWithArguments(proxies);
                boolean typeMatches = site instanceof CallSite;
                if (!typeMatches) {
                    throw new ClassCastException();
                }
                // Example: a target of type (int)Integer where siteType2 is expected fails here
                // with WrongMethodTypeException, before any invokeExact could run.
                if (!(typeMatches & ((CallSite) site).getTarget().type().equals(proxies[2]))) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error ex) {
                // ClassCastException and WrongMethodTypeException are not Errors, so they reach
                // the second catch and come out wrapped in BootstrapMethodError; real Errors pass
                // through unchanged.
                throw ex;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Calls a handle that must take at least two parameters with a Lookup first, then passes
         * its result through MethodHandles.identity for the Class in proxies[2], which checks and
         * converts the value to that type.
         */
        static Object constant(MethodHandle lambdas, Object... proxies) {
            try {
                if (lambdas.type().parameterCount() < 2 || lambdas.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return (MethodHandles.identity((Class<?>) proxies[2])).invoke(lambdas.invokeWithArguments(proxies));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A cause that is already a LinkageError is returned as is.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // IncompatibleClassChangeError is the default and is replaced when the exception type
            // is known; the checks are independent, so the last match wins. Example: a
            // NoSuchMethodException becomes a NoSuchMethodError.
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original's cause when present, otherwise the original
            // exception itself.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            // The cast to T is erased, so ex is thrown unchanged; the RuntimeException return type
            // only lets callers write throw Linkage.pass(...) so the compiler sees that path end.
            throw (T) ex;
        }
    }

}
