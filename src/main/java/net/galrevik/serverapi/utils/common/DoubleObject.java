/*
 * Holds an immutable pair of values and gives it equals, hashCode and toString, but reads the
 * fields, compares, hashes and builds text through method handles resolved at run time. The static
 * initializer fills a table of integers, decodes a table of strings using those integers as
 * indexes, and then copies some of those strings into a table of call site specs. That order
 * matters because each step indexes the tables built before it. Each private helper owns one slot
 * in Linkage.cells. On its first call it asks the bootstrap method, found by bootstrapHandle, for
 * a call site and stores either the site or the linking error; later calls reuse what was stored.
 */
package net.galrevik.serverapi.utils.common;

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

public class DoubleObject<K, V> {

    /**
     * Small integer constants used as array indexes, sizes and literal values everywhere else, so
     * initNumbers must run before any other static step.
     */
    private static int[] numbers;
    /**
     * Field types for getter and setter specs, selected by the number in a spec's third part; only
     * slot 0 exists, and it holds Object.
     */
    private static Class[] fieldTypes;

    /**
     * Decoded text: slots 0, 1 and 2 give toString its prefix, separator and suffix, slot 3 is the
     * regex that bootstrap splits specs on, and slots 4 to 13 become specs.
     */
    private static String[] strings;
    /**
     * Ten spec strings; bootstrap parses a call site's name as a decimal index into this array.
     */
    private static String[] siteSpecs;

    /**
     * Both values are public and final, are set only by the constructor, and may be null.
     */
    public final V object2;
    public final K object1;

    static {
        // Order is required: strings are decoded with indexes from numbers, and specs are copied
        // from strings.
        initNumbers();
        initStrings();
        initSiteSpecs();
    }

    /**
     * Stores both values as given; null is allowed in either slot, and equals and hashCode treat a
     * null slot as its own case.
     */
    public DoubleObject(final K object1, final V object2) {
        this.object1 = object1;
        this.object2 = object2;
    }

    /**
     * Copies strings 4 to 13 into every one of the ten spec slots in a scattered order; strings 0
     * to 3 stay out because toString and the splitter use them.
     */
    private static void initSiteSpecs() {
        siteSpecs = new String[numbers[8]];
        siteSpecs[numbers[9]] = strings[numbers[6]];
        siteSpecs[numbers[4]] = strings[numbers[7]];
        siteSpecs[numbers[5]] = strings[numbers[10]];
        siteSpecs[numbers[1]] = strings[numbers[9]];
        siteSpecs[numbers[7]] = strings[numbers[11]];
        siteSpecs[numbers[10]] = strings[numbers[12]];
        siteSpecs[numbers[12]] = strings[numbers[8]];
        siteSpecs[numbers[6]] = strings[numbers[13]];
        siteSpecs[numbers[11]] = strings[numbers[14]];
        siteSpecs[numbers[0]] = strings[numbers[15]];
        // numbers[0] is 1, so the array has one slot, and numbers[1] is 0, so that slot gets
        // Object.
        fieldTypes = new Class[numbers[0]];
        fieldTypes[numbers[1]] = Object.class;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            // numbers[0] is 1, so this comparison yields true; the returns below that test
            // numbers[1], which is 0, yield false.
            return numbers[0] != 0;
        }
        if (!(o instanceof DoubleObject)) {
            return numbers[1] != 0;
        }
        final DoubleObject other = (DoubleObject) o;
        // The linked target gets the other pair first and this pair second, so the other side can
        // refuse the match before any value is compared.
        if (!equalsCanEqual(other, this)) {
            return numbers[1] != 0;
        }
        final Object thisObject1 = equalsThisObject1(this);
        final Object otherObject1 = equalsOtherObject1(other);
        // Breaking out of the labelled block means the first values match, including when both are
        // null; falling through to the return means they differ.
        checkObject1:
        {
            if (thisObject1 == null) {
                if (otherObject1 == null) {
                    break checkObject1;
                }
            } else if (equalsObject1Equals(thisObject1, otherObject1)) {
                break checkObject1;
            }
            return numbers[1] != 0;
        }
        final Object thisObject2 = equalsThisObject2(this);
        final Object otherObject2 = equalsOtherObject2(other);
        // Applies the same null rule to the second values; no label is needed because only the
        // final true result follows.
        if (thisObject2 == null) {
            if (otherObject2 != null) {
                return numbers[1] != 0;
            }
        } else if (!equalsObject2Equals(thisObject2, otherObject2)) {
            return numbers[1] != 0;
        }
        return numbers[0] != 0;
    }

    /**
     * Must run first. The length calls give 1, 2 and 3, so slots 0 to 16 hold 1, 0, 59, 43, 2, 3,
     * 4, 5, 10, 7, 6, 8, 9, 11, 12, 13, 14.
     */
    private static void initNumbers() {
        numbers = new int[17];
        numbers[0] = " ".length();
        numbers[1] = 0;
        numbers[2] = 59;
        numbers[3] = 43;
        numbers[4] = "  ".length();
        numbers[5] = "   ".length();
        numbers[6] = 4;
        numbers[7] = 5;
        numbers[8] = 10;
        numbers[9] = 7;
        numbers[10] = 6;
        numbers[11] = 8;
        numbers[12] = 9;
        numbers[13] = 11;
        numbers[14] = 12;
        numbers[15] = 13;
        numbers[16] = 14;
    }

    /**
     * Reads through the getter linked in cell 8 rather than the field itself, then casts unchecked
     * to V.
     */
    public V getObject2() {
        return (V) getObject2Field(this);
    }

    public String toString() {
        // Evaluated from the inside out: a new builder gets the prefix strings[0], then the first
        // value, the separator strings[1], the second value and the suffix strings[2], and the
        // last helper turns it into a String.
        return toStringBuild(toStringAppendSuffix(toStringAppendObject2(toStringAppendSeparator(toStringAppendObject1(
                toStringAppendPrefix(new StringBuilder(), strings[numbers[1]]), toStringObject1(this)),
                strings[numbers[0]]), toStringObject2(this)), strings[numbers[4]]));
    }

    public K getObject1() {
        return (K) getObject1Field(this);
    }

    // Base64-decodes the text and XORs it with the key, repeating the key as needed.
    private static String decryptXor(String s, final String key) {
        // The Base64 bytes are read back as UTF-8 text first, so the XOR below works on chars, not
        // bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = numbers[1];
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        for (int i = numbers[1]; i < length; ++i) {
            final char c = chars[i];
            // The key index wraps around: with a 3-char key and 5 chars of text, key positions 0,
            // 1, 2, 0, 1 are used.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the key's UTF-8 bytes into key material, decodes the Base64 input and decrypts it. On
     * any exception it prints the trace and returns null, which then fills that strings slot.
     */
    private static String decryptCipher(final String s, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // numbers[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(numbers[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * True for any DoubleObject, subclasses included; a null argument gives false because
     * instanceof fails.
     */
    public boolean canEqual(final Object o) {
        return o instanceof DoubleObject;
    }

    // Resolves a call site from its spec: owner class, member name, descriptor or field type index,
    // and a marker whose length selects the kind of handle.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The spec has four parts split on strings[3]: part 0 is a class name loaded with
            // Class.forName, part 1 is the member name, part 2 is a descriptor or field type
            // index, and part 3 is the marker.
            final String[] split = siteSpecs[Integer.parseInt(s)].split(strings[numbers[5]]);
            final Class<?> owner = Class.forName(split[numbers[1]]);
            final String name = split[numbers[0]];
            MethodHandle methodHandle = null;
            final int length = split[numbers[5]].length();
            // Marker length 2 gives a virtual method and lengths up to 1 a static method; longer
            // markers select field access by the branches below.
            if (length <= numbers[4]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible there.
                final MethodType methodType = MethodType.fromMethodDescriptorString(split[numbers[4]], DoubleObject.class.getClassLoader());
                if (length == numbers[4]) {
                    methodHandle = lookup.findVirtual(owner, name, methodType);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodType);
                }
            } else {
                final Class fieldType = fieldTypes[Integer.parseInt(split[numbers[4]])];
                // Length 3 is an instance getter, 4 a static getter, 5 an instance setter, and
                // anything longer a static setter.
                if (length == numbers[5]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (length == numbers[6]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (length == numbers[7]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite's target never changes, so storing the site once in a cell is
            // enough for all later calls.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null here is later turned by Linkage.site into a BootstrapMethodError,
            // which the calling helper then stores.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String s, final String key) {
        try {
            // Arrays.copyOf cuts the digest to numbers[11], which is 8 bytes, the DES key length,
            // and pads a shorter digest with zeros.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[11]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(numbers[4], keySpec);
            s = new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return s;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Fourteen slots (numbers[16]), each filled exactly once by one of the three decoders; a
        // decoder that fails leaves null in its slot.
        strings = new String[numbers[16]];
        strings[numbers[1]] = decryptXor("", "");
        strings[numbers[0]] = decryptCipher("", "");
        strings[numbers[4]] = decryptXor("", "");
        strings[numbers[5]] = decryptDes("", "");
        strings[numbers[6]] = decryptDes("", "");
        strings[numbers[7]] = decryptXor("", "");
        strings[numbers[10]] = decryptDes("", "");
        strings[numbers[9]] = decryptXor("", "");
        strings[numbers[11]] = decryptDes("", "");
        strings[numbers[12]] = decryptXor("", "");
        strings[numbers[8]] = decryptDes("", "");
        strings[numbers[13]] = decryptCipher("", "");
        strings[numbers[14]] = decryptXor("", "");
        strings[numbers[15]] = decryptDes("", "");
    }

    /**
     * Combines the values as result times 59 plus each value's hash, starting from 1 and using 43
     * for a null slot. Example: first hash 10 and second value null give 1*59+10 = 69, then
     * 69*59+43 = 4114. Overflow wraps silently.
     */
    public int hashCode() {
        final int PRIME = numbers[2];
        int result = numbers[0];
        final Object object1 = hashCodeObject1(this);
        // The running result is scaled before the value's hash is added, so swapping the two
        // values usually changes the hash.
        final int scaled1 = result * numbers[2];
        final int object1Hash;
        if (object1 == null) {
            object1Hash = numbers[3];
        } else {
            object1Hash = hashCodeOfObject1(object1);
        }
        result = scaled1 + object1Hash;
        final Object object2 = hashCodeObject2(this);
        final int scaled2 = result * numbers[2];
        final int object2Hash;
        if (object2 == null) {
            object2Hash = numbers[3];
        } else {
            object2Hash = hashCodeOfObject2(object2);
        }
        result = scaled2 + object2Hash;
        return result;
    }

    // Each call helper links its own cell once through the bootstrap method and then invokes the cached target.
    private static boolean equalsCanEqual(final DoubleObject doubleObject, final Object o) {
        // Cell 0 belongs to this helper alone; a null slot means it has not been linked yet.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError linkageError) {
                // A linking error is stored too, so every later call rethrows the same error
                // instead of linking again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact static types (DoubleObject, Object) and boolean;
            // Linkage.site has already checked that the target has that type.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject, o);
        } catch (Throwable t) {
            // Passes on whatever the target throws, checked exceptions included, without wrapping
            // it.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle that every other helper shares, so it is looked up
        // only once.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(DoubleObject.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into LinkageError subtypes so they can be stored
                // in a cell like other linking errors.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: Lookup, name and MethodType in, CallSite out.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType canEqualType() {
        // Linkage.site compares a linked target against this type, so it must match the
        // invokeExact call in equalsCanEqual exactly.
        return MethodType.methodType(Boolean.TYPE, new Class[]{DoubleObject.class, Object.class});
    }

    private static Object equalsThisObject1(final DoubleObject doubleObject) {
        // Cell 2; its result is what equals treats as this pair's first value.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getterType() {
        // Shared by every helper that reads one value from a pair.
        return MethodType.methodType(Object.class, new Class[]{DoubleObject.class});
    }

    private static Object equalsOtherObject1(final DoubleObject doubleObject) {
        // Cell 3; reads the other pair's first value with the same getter type as cell 2.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean equalsObject1Equals(final Object o, final Object o2) {
        // Cell 4; the result decides whether the first values match, and the target is reached
        // only when the first argument is non-null.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectsEqualType() {
        // Two Object arguments and a boolean result, used by both value comparisons in equals.
        return MethodType.methodType(Boolean.TYPE, new Class[]{Object.class, Object.class});
    }

    private static Object equalsThisObject2(final DoubleObject doubleObject) {
        // Cell 5; reads this pair's second value for equals.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object equalsOtherObject2(final DoubleObject doubleObject) {
        // Cell 6; reads the other pair's second value for equals.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean equalsObject2Equals(final Object o, final Object o2) {
        // Cell 7; compares the second values, and equals calls it only when this pair's second
        // value is non-null.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o, o2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object getObject2Field(final DoubleObject doubleObject) {
        // Cell 8; the result is returned by getObject2.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static String toStringBuild(final StringBuilder sb) {
        // Cell 9; turns the finished builder into the text toString returns.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType stringOfType() {
        // A StringBuilder in and a String out, used only by toStringBuild.
        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    private static StringBuilder toStringAppendSuffix(final StringBuilder sb, final String s) {
        // Cell 10; appends the suffix as the last step before the text is built.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendStringType() {
        // Shared by the prefix, separator and suffix helpers, which each append a String.
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    private static StringBuilder toStringAppendObject2(final StringBuilder sb, final Object o) {
        // Cell 11; appends the second value, taking it as an Object.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType appendObjectType() {
        return MethodType.methodType( StringBuilder.class, new Class[] {StringBuilder.class, Object.class});
    }

    private static StringBuilder toStringAppendSeparator(final StringBuilder sb, final String s) {
        // Cell 12; appends the separator between the two values.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder toStringAppendObject1(final StringBuilder sb, final Object o) {
        // Cell 13; appends the first value right after the prefix.
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StringBuilder toStringAppendPrefix(final StringBuilder sb, final String s) {
        // Cell 14; appends the prefix to the empty builder, so it is the first append toString
        // makes.
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object toStringObject1(final DoubleObject doubleObject) {
        // Cell 15; reads the first value for toString.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object toStringObject2(final DoubleObject doubleObject) {
        // Cell 16; reads the second value for toString.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object getObject1Field(final DoubleObject doubleObject) {
        // Cell 17; the result is returned by getObject1.
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object hashCodeObject1(final DoubleObject doubleObject) {
        // Cell 18; reads the first value for hashCode.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int hashCodeOfObject1(final Object o) {
        // Cell 19; hashes a first value that hashCode has already found to be non-null.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType hashType() {
        // One Object in and an int out, used by both hashing helpers.
        return MethodType.methodType(Integer.TYPE, new Class[]{Object.class});
    }

    private static Object hashCodeObject2(final DoubleObject doubleObject) {
        // Cell 20; reads the second value for hashCode.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(doubleObject);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int hashCodeOfObject2(final Object o) {
        // Cell 21, the highest index, so the cell array must have at least 22 slots.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Holds one linked value per cell, or the error that linking it produced.
    private static final class Linkage
    {
        /**
         * A CallSite in most cells and a MethodHandle in cell 1; null whenever error is set.
         */
        final Object value;
        final LinkageError error;
        /**
         * One slot per helper, indexed 0 to 21; an empty slot means that helper has not linked
         * yet.
         */
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object o, final LinkageError linkageError) {
            // Stores only into an empty slot, then returns whatever the slot holds, so when
            // threads race, the losers drop their own result and use the first one stored.
            Linkage.cells.compareAndSet(index, null, new Linkage(o, linkageError));
            return Linkage.cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on every call, so a failed cell never recovers.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // The arguments are the lookup, the name and the expected MethodType, in the order
                // bootstrap takes them.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                // A result that is not a CallSite, including the null a failed bootstrap returns,
                // becomes a ClassCastException and then a BootstrapMethodError below.
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the requested MethodType; the target must equal it exactly, or the
                // helper's later invokeExact would not match.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unchanged, and other throwables are wrapped so callers only
                // ever see LinkageError subtypes.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // The handle must take at least two parameters, with Lookup first, as a bootstrap
                // method does.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passes the bootstrap result through identity for the class in array[2], which
                // converts it to that class or throws.
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as it is, so the original error
            // type is kept.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Defaults to IncompatibleClassChangeError; the three exception checks below cover
            // separate types, so at most one replaces the default.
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
            // The new error's cause is the exception's own cause when it has one, and otherwise
            // the exception itself.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so a checked throwable leaves without being declared; the
            // RuntimeException return type lets callers write throw pass(t).
            throw (T) t;
        }

        static {
            // Twenty-two slots match cell indexes 0 to 21 used by the helpers.
            cells = new AtomicReferenceArray<Linkage>(22);
        }
    }
}
