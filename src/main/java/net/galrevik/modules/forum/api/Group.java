/*
 * Builds a forum group from a BSON Document, reading an id, a name, an order and an optional staff
 * flag, and orders groups by their order values. Every field read and document lookup goes through
 * a method handle that is resolved on first use. Each helper owns a fixed slot in Linkage.cells,
 * asks bootstrap for a CallSite the first time it runs, and caches either that site or the
 * LinkageError it raised, so later calls reuse the same outcome. bootstrap turns the call-site
 * name into an index into descriptors, whose entries are taken from strings, which in turn is
 * indexed through ints, so the static initializer must fill the three tables in that order.
 */
package net.galrevik.modules.forum.api;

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

import org.bson.Document;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Group implements Comparable {
    // Index table that every other table and several constants (cipher mode, key length, array
    // sizes) are read through; it must be filled before any other static state is touched.
    private static int[] ints;
    // Decoded text used as document keys, descriptor entries and the descriptor separator; a slot
    // whose decoding failed holds null.
    private static String[] strings;
    // Each entry describes one member reference and is selected by the numeric call-site name
    // passed to bootstrap.
    private static String[] descriptors;
    // Field types for field-kind descriptors, indexed by the number stored in a descriptor's type
    // part.
    private static Class[] classes;

    static {
        initInts();
        initStrings();
        initDescriptors();
    }

    // All four fields are final and set only by the constructor, so a Group never changes after it
    // is built.
    public final int id;
    public final String name;
    // False when the document has no staff key at all.
    public final boolean staff;
    public final int order;

    // Document keys come from strings rather than literals; the argument order differs between
    // helpers (key first for readId and readOrder, document first for readName) because it must
    // match each handle's exact type.
    public Group(Document group) {
        id = readId(strings[ints[0]], group);
        name = readName(group, strings[ints[1]]);
        order = readOrder(strings[ints[2]], group);
        // containsKey is checked first so the boolean read runs only when the key exists; the
        // check and the read use two separate strings entries, and the trailing & true leaves the
        // result unchanged.
        staff = (containsKey(group, strings[ints[3]]) ? unboxBoolean(getBoolean(group, strings[ints[4]])) : false) & true;
    }

    // Raw Comparable entry point: a non-Group argument fails the cast with ClassCastException
    // before any handle is used; otherwise it dispatches through slot 11 to a (Group, Group) int
    // target.
    @Override
    public int compareTo(Object o) {
        return invokeCompareTo(this, (Group) o);
    }

    // Base64-decodes the input into UTF-8 text, then XORs each character with the key cycled by
    // position; with a three-character key, the character at position 4 is XORed with keyChars[1]
    // because 4 % 3 is 1.
    private static String decryptXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = 0;
        for (char c : string.toCharArray())
            builder.append((char) (c ^ keyChars[i++ % keyChars.length]));
        return String.valueOf(builder);
    }

    // Hashes the key and uses the whole digest as key bytes, then decrypts the Base64 ciphertext
    // in the mode held in ints[2]; any exception is printed and null is returned, so initStrings
    // stores null for that slot.
    private static String decryptDesRaw(String string, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Same flow as decryptDesRaw, but the digest is cut to ints[9] bytes and the cipher is DES; a
    // failure again yields null rather than an exception.
    private static String decryptDes(String string, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Result is this group's order minus the other's, read through slots 12 and 13; with orders 2
    // and 5 it returns -3, so lower order sorts first.
    public int compareTo(Group other) {
        return orderOfThis(this) - orderOfOther(other);
    }

    // The slot mapping is permuted, so a descriptor index usually differs from the strings index
    // it copies (for example descriptors[ints[4]] takes strings[ints[8]]); a null strings entry
    // becomes a null descriptor.
    private static void initDescriptors() {
        descriptors = new String[ints[6]];
        descriptors[ints[7]] = strings[ints[7]];
        descriptors[ints[4]] = strings[ints[8]];
        descriptors[ints[9]] = strings[ints[9]];
        descriptors[ints[10]] = strings[ints[10]];
        descriptors[ints[8]] = strings[ints[6]];
        descriptors[ints[2]] = strings[ints[11]];
        descriptors[ints[0]] = strings[ints[12]];
        descriptors[ints[1]] = strings[ints[13]];
        descriptors[ints[5]] = strings[ints[14]];
        descriptors[ints[3]] = strings[ints[15]];
        // Only three field types are registered, so a field descriptor whose type number falls
        // outside this array fails during bootstrap.
        classes = new Class[ints[3]];
        classes[ints[1]] = String.class;
        classes[ints[2]] = boolean.class;
        classes[ints[0]] = int.class;
    }

    // Resolves the encoded member reference selected by the call site name into a method or field handle
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A name that is not a number or is out of range throws here; the exception is caught
            // below and null is returned. The descriptor splits on strings[ints[5]] into class,
            // member name, type and kind parts.
            String[] descriptor = descriptors[Integer.parseInt(name)].split(strings[ints[5]]);
            Class<?> clazz = Class.forName(descriptor[ints[0]]);
            String methodName = descriptor[ints[1]];
            MethodHandle methodHandle = null;
            // The kind is encoded by the length of the fourth part, not by its characters.
            int kind = descriptor[ints[3]].length();
            // Lengths up to ints[2] mean a method: exactly ints[2] selects a virtual method,
            // shorter selects a static one; longer lengths select one of the four field accessors.
            if (kind <= ints[2]) {
                // Method types are parsed from a JVM descriptor string using this class's loader,
                // so referenced classes must be visible to it.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(descriptor[ints[2]], Group.class.getClassLoader());
                if (kind == ints[2]) methodHandle = caller.findVirtual(clazz, methodName, methodDesc);
                else methodHandle = caller.findStatic(clazz, methodName, methodDesc);
            } else {
                // For fields the type part is a number indexing classes rather than a descriptor.
                Class typeLookup = classes[Integer.parseInt(descriptor[ints[2]])];
                if (kind == ints[3]) methodHandle = caller.findGetter(clazz, methodName, typeLookup);
                else if (kind == ints[4]) methodHandle = caller.findStaticGetter(clazz, methodName, typeLookup);
                else if (kind == ints[5]) methodHandle = caller.findSetter(clazz, methodName, typeLookup);
                else methodHandle = caller.findStaticSetter(clazz, methodName, typeLookup);
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Failures are printed and swallowed; the resulting null then makes Linkage.callSite
            // throw ClassCastException, which it wraps in BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    // Sized by ints[16]; each slot is filled by one of the three decoders, and slots are not
    // filled in index order.
    private static void initStrings() {
        strings = new String[ints[16]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptDesRaw("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptDesRaw("", "");
        strings[ints[7]] = decryptDesRaw("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[9]] = decryptDesRaw("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[12]] = decryptDesRaw("", "");
        strings[ints[13]] = decryptDesRaw("", "");
        strings[ints[14]] = decryptXor("", "");
        strings[ints[15]] = decryptDes("", "");
    }

    // Each Integer.MAX_VALUE & c term equals c for these non-negative literals, so every entry
    // reduces to plain arithmetic on the constants or on string lengths.
    private static void initInts() {
        ints = new int[17];
        ints[0] = "   ".length() & ~"   ".length();
        ints[1] = Integer.MAX_VALUE & " ".length();
        ints[2] = Integer.MAX_VALUE & "  ".length();
        ints[3] = Integer.MAX_VALUE & "   ".length();
        ints[4] = (Integer.MAX_VALUE & 0x60) ^ (Integer.MAX_VALUE & 0x48) ^ (Integer.MAX_VALUE & 0xd) ^ Integer.MAX_VALUE & 0x21;
        ints[5] = ((Integer.MAX_VALUE & 9) + (Integer.MAX_VALUE & 161) - (Integer.MAX_VALUE & 101) + (Integer.MAX_VALUE & 95)) ^ ((Integer.MAX_VALUE & 129) + (Integer.MAX_VALUE & 64) - (Integer.MAX_VALUE & 51) + (Integer.MAX_VALUE & 19));
        ints[6] = (Integer.MAX_VALUE & 0xa9) ^ (Integer.MAX_VALUE & 0xc5) ^ (Integer.MAX_VALUE & 0xd9) ^ Integer.MAX_VALUE & 0xbf;
        ints[7] = (Integer.MAX_VALUE & 0x63) ^ (Integer.MAX_VALUE & 0x5b) ^ (Integer.MAX_VALUE & 6) ^ Integer.MAX_VALUE & 0x38;
        ints[8] = (Integer.MAX_VALUE & 0x38) ^ Integer.MAX_VALUE & 0x3f;
        ints[9] = ((Integer.MAX_VALUE & 0) + (Integer.MAX_VALUE & 98) - (Integer.MAX_VALUE & 43) + (Integer.MAX_VALUE & 102)) ^ ((Integer.MAX_VALUE & 129) + (Integer.MAX_VALUE & 138) - (Integer.MAX_VALUE & 216) + (Integer.MAX_VALUE & 98));
        ints[10] = ((Integer.MAX_VALUE & 124) + (Integer.MAX_VALUE & 24) - (Integer.MAX_VALUE & 102) + (Integer.MAX_VALUE & 108)) ^ ((Integer.MAX_VALUE & 53) + (Integer.MAX_VALUE & 66) - (Integer.MAX_VALUE & 104) + (Integer.MAX_VALUE & 132));
        ints[11] = ((Integer.MAX_VALUE & 61) + (Integer.MAX_VALUE & 115) + (Integer.MAX_VALUE & 12) + (Integer.MAX_VALUE & 2)) ^ ((Integer.MAX_VALUE & 144) + (Integer.MAX_VALUE & 153) - (Integer.MAX_VALUE & 175) + (Integer.MAX_VALUE & 59));
        ints[12] = (Integer.MAX_VALUE & 0x7c) ^ Integer.MAX_VALUE & 0x70;
        ints[13] = (Integer.MAX_VALUE & 0xa1) ^ Integer.MAX_VALUE & 0xac;
        ints[14] = (Integer.MAX_VALUE & 0xa9) ^ Integer.MAX_VALUE & 0xa7;
        ints[15] = (Integer.MAX_VALUE & 0x61) ^ Integer.MAX_VALUE & 0x6e;
        ints[16] = (Integer.MAX_VALUE & 0x5c) ^ Integer.MAX_VALUE & 0x4c;
    }

    // Reads the name through the handle cached in slot 0.
    public String getName() {
        return invokeGetName(this);
    }

    // Must match bootstrap's parameter list exactly, or the lookup in bootstrapHandle fails.
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    // Slot 1 caches the bootstrap handle itself, not a CallSite, and every other slot is linked
    // through it.
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                MethodHandle target = MethodHandles.lookup().findStatic(Group.class, "", bootstrapType());
                linked = Linkage.keep(1, target, null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to a LinkageError so they can be stored and
                // rethrown unchanged by every later call.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        // get rethrows a stored error, so a failed lookup fails every caller in the same way.
        return (MethodHandle) linked.get();
    }

    private static MethodType nameGetterType() {
        Class<?>[] parameters = {Group.class};
        return MethodType.methodType(String.class, parameters);
    }

    // When several threads link at once, each may build a site, but keep stores only the first, so
    // every caller ends up using the same CallSite.
    private static String invokeGetName(Group holder) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameGetterType());
                linked = Linkage.keep(0, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        try {
            // invokeExact requires the cast and the argument to match the handle type exactly, so
            // changing String or Group here causes WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable throwable) {
            // pass rethrows the throwable as it is, checked or not, without wrapping.
            throw Linkage.pass(throwable);
        }
    }

    // Reads the order through the handle cached in slot 2.
    public int getOrder() {
        return invokeGetOrder(this);
    }

    private static MethodType orderGetterType() {
        Class<?>[] parameters = {Group.class};
        return MethodType.methodType(int.class, parameters);
    }

    // Same linking pattern as invokeGetName, using slot 2 and an (Group) int handle type.
    private static int invokeGetOrder(Group holder) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", orderGetterType());
                linked = Linkage.keep(2, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Reads the staff flag through the handle cached in slot 3.
    public boolean isStaff() {
        return invokeIsStaff(this);
    }

    private static MethodType staffGetterType() {
        Class<?>[] parameters = {Group.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    // Same linking pattern, using slot 3 and a (Group) boolean handle type.
    private static boolean invokeIsStaff(Group holder) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", staffGetterType());
                linked = Linkage.keep(3, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Slot 4 is the constructor's id lookup, typed (String, Document) int, so the key is passed
    // before the document.
    private static int readId(String key, Document group) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromStringDocumentType());
                linked = Linkage.keep(4, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(key, group);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType intFromStringDocumentType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(int.class, parameters);
    }

    // Slot 5 is typed (Document, Object) String; the key is declared Object to match that handle
    // exactly.
    private static String readName(Document group, Object key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", stringFromDocumentObjectType());
                linked = Linkage.keep(5, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(group, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType stringFromDocumentObjectType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Shares readId's handle type but owns slot 6, so it is linked to its own call site.
    private static int readOrder(String key, Document group) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromStringDocumentType());
                linked = Linkage.keep(6, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(key, group);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Slot 7 handles the key-presence check the constructor runs before reading the staff flag.
    private static boolean containsKey(Document group, Object key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromDocumentObjectType());
                linked = Linkage.keep(7, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(group, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType booleanFromDocumentObjectType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    // Slot 8 turns the Boolean from getBoolean into a primitive; the constructor reaches it only
    // after containsKey is true.
    private static boolean unboxBoolean(Boolean value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromBooleanType());
                linked = Linkage.keep(8, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType booleanFromBooleanType() {
        Class<?>[] parameters = {Boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    // Slot 9 returns the boxed Boolean stored under the staff key.
    private static Boolean getBoolean(Document group, Object key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanWrapperFromDocumentObjectType());
                linked = Linkage.keep(9, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(group, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType booleanWrapperFromDocumentObjectType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    public int getId() {
        return invokeGetId(this);
    }

    // Reuses orderGetterType because the id getter has the same (Group) int shape, but keeps its
    // own slot 10.
    private static int invokeGetId(Group holder) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", orderGetterType());
                linked = Linkage.keep(10, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType intFromGroupGroupType() {
        Class<?>[] parameters = {Group.class, Group.class};
        return MethodType.methodType(int.class, parameters);
    }

    // Slot 11 backs the raw compareTo, with both groups passed to a two-argument handle.
    private static int invokeCompareTo(Group holder, Group other) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromGroupGroupType());
                linked = Linkage.keep(11, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(holder, other);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Slot 12 reads the receiver's order for compareTo(Group).
    private static int orderOfThis(Group holder) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", orderGetterType());
                linked = Linkage.keep(12, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(holder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Slot 13 reads the other group's order; keeping it apart from slot 12 gives each side its own
    // call site.
    private static int orderOfOther(Group other) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                Object site = Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", orderGetterType());
                linked = Linkage.keep(13, site, null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(other);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Holds the outcome of one linking attempt, either a value or a LinkageError, and is never
    // changed after it is created.
    private static final class Linkage{
        /**
         * Fourteen slots, one per helper above (indexes 0 to 13); the helpers' hard-coded indexes
         * must stay unique and below this size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The compare-and-set succeeds only while the slot is empty, so the first stored result
         * wins, and the value returned may be another thread's.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown on every call rather than retried.
            if (error != null) throw error;
            return value;
        }

        /**
         * Arguments are the lookup, the name and the requested type; the result must be a CallSite
         * whose target type equals arguments[2], or an exception is raised. Errors pass through as
         * they are, and anything else is wrapped in BootstrapMethodError.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                CallSite site = (CallSite) result;
                if (!site.getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * An existing LinkageError cause is returned as it is; otherwise the error type follows
         * the exception's class, with the later checks overriding the IncompatibleClassChangeError
         * default, and its cause is set to the original cause or to the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The cast to T is erased at run time, so the original throwable is thrown unchanged; the
         * RuntimeException return type only lets callers write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
