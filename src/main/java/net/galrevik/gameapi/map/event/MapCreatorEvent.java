/*
 * Carries a Map through an event, and routes the map reads in the getter, hashCode, equals and
 * toString, plus the hashing, equality and text building, through method handles linked on first
 * use. The static block fills three tables in a fixed order: integer constants, then strings built
 * from them, then call target entries and field types that index into both. Each handle helper
 * checks one cell of Linkage.cells, asks bootstrap through bootstrapHandle for a ConstantCallSite,
 * then invokes its target exactly with the helper's own argument types. A linking error is stored
 * in the cell, so later calls rethrow it instead of retrying.
 */
package net.galrevik.gameapi.map.event;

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

import net.galrevik.gameapi.map.Map;
import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;

/**
 * Only the constructor writes map directly; reads elsewhere go through linked handles shaped by
 * mapGetterType.
 */
public class MapCreatorEvent extends BukkitCoreEvent {

    /**
     * Entries are picked by the decimal call name given to bootstrap and split by a separator into
     * parts: owner class name, member name, a method descriptor or a fieldTypes index, and a part
     * whose length picks the lookup kind.
     */
    private static String[] callTargets;
    /**
     * Field types for the field lookups in bootstrap, indexed by a number parsed from a call
     * target part; Map.class is the only type stored.
     */
    private static Class[] fieldTypes;
    /**
     * Constants used as the array sizes and indexes in this class and as the cipher mode, so
     * initNumbers must run before any other static code.
     */
    private static int[] numbers;
    public final Map map;
    /**
     * Holds the toString prefix and suffix, the separator bootstrap splits on, and the raw call
     * target entries copied into callTargets.
     */
    private static String[] strings;

    /**
     * Reads through the handle in cell 7, so a failed link there surfaces here as the stored
     * LinkageError.
     */
    public Map getMap() {
        return readMapForGetter(this);
    }

    static {
        // Order matters: strings is sized and indexed by numbers, and callTargets copies from
        // strings, so swapping these calls would read a null array.
        MapCreatorEvent.initNumbers();
        MapCreatorEvent.initStrings();
        MapCreatorEvent.initCallTargets();
    }

    private static void initCallTargets() {
        // Source and target index pairs differ, so an entry's position in callTargets is not its
        // position in strings.
        MapCreatorEvent.callTargets = new String[MapCreatorEvent.numbers[8]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[4]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[5]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[0]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[6]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[9]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[7]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[1]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[9]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[6]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[10]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[5]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[8]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[7]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[11]];
        MapCreatorEvent.callTargets[MapCreatorEvent.numbers[10]] = MapCreatorEvent.strings[MapCreatorEvent.numbers[12]];
        // Sized by a numbers entry; bootstrap reads a field type here by an index parsed from a
        // call target part.
        MapCreatorEvent.fieldTypes = new Class[MapCreatorEvent.numbers[0]];
        MapCreatorEvent.fieldTypes[MapCreatorEvent.numbers[1]] = Map.class;
    }

    private static void initNumbers() {
        // The size must cover the highest index read anywhere, which is numbers[13] in
        // initStrings.
        MapCreatorEvent.numbers = new int[14];
        MapCreatorEvent.numbers[0] = " ".length();
        MapCreatorEvent.numbers[1] = (0xfe ^ 0xab) & ~(0x60 ^ 0x35);
        MapCreatorEvent.numbers[2] = 0xd5 ^ 0x99 ^ (0x56 ^ 0x21);
        MapCreatorEvent.numbers[3] = 0xbe ^ 0x8b ^ (0x47 ^ 0x59);
        MapCreatorEvent.numbers[4] = "  ".length();
        MapCreatorEvent.numbers[5] = "   ".length();
        MapCreatorEvent.numbers[6] = 0xab ^ 0xaf;
        // Java binds + and - tighter than ^, so each side is summed first and the two sums are
        // then XORed.
        MapCreatorEvent.numbers[7] = 112 + 142 - 140 + 52 ^ 124 + 36 - 105 + 108;
        MapCreatorEvent.numbers[8] = 0x7a ^ 0x52 ^ (0x41 ^ 0x61);
        MapCreatorEvent.numbers[9] = 0x63 ^ 0x65;
        MapCreatorEvent.numbers[10] = 0xd3 ^ 0x87 ^ (0x2a ^ 0x79);
        MapCreatorEvent.numbers[11] = 0x17 ^ 0x1e;
        // Same precedence rule: both arithmetic chains are evaluated before the XOR.
        MapCreatorEvent.numbers[12] = 123 + 16 - 22 + 25 ^ 70 + 6 - -42 + 14;
        MapCreatorEvent.numbers[13] = 0xf9 ^ 0xbc ^ (0x66 ^ 0x28);
    }

    private static void initStrings() {
        // Sized by numbers[13], which must exceed every index written below.
        MapCreatorEvent.strings = new String[MapCreatorEvent.numbers[13]];
        // decodeXor entries undergo Base64 decoding and a repeating character key; the others go
        // through decryptWithDigestKey or decryptDes.
        MapCreatorEvent.strings[MapCreatorEvent.numbers[1]] = MapCreatorEvent.decodeXor("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[0]] = MapCreatorEvent.decodeXor("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[4]] = MapCreatorEvent.decodeXor("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[5]] = decryptWithDigestKey("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[6]] = decryptWithDigestKey("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[7]] = decryptWithDigestKey("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[9]] = MapCreatorEvent.decodeXor("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[10]] = decryptDes("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[8]] = decryptDes("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[11]] = MapCreatorEvent.decodeXor("", "");
        MapCreatorEvent.strings[MapCreatorEvent.numbers[12]] = decryptDes("", "");
    }

    /**
     * Stores the map as given; a null map is accepted, and equals and hashCode have explicit null
     * branches for it.
     */
    public MapCreatorEvent(final Map map) {
        this.map = map;
    }

    /**
     * Hashes text2 with MessageDigest, keeps numbers[8] bytes of the digest as a DES key,
     * initialises the cipher in the mode held in numbers[4], and decrypts the Base64-decoded text
     * as UTF-8. Any failure is printed and returns null, and that null is stored in strings.
     */
    private static String decryptDes(final String text, final String text2) {
        try {
            // Arrays.copyOf truncates the digest, or pads it with zero bytes, to exactly
            // numbers[8] bytes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(text2.getBytes(StandardCharsets.UTF_8)), MapCreatorEvent.numbers[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(MapCreatorEvent.numbers[4], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes text from Base64 as UTF-8, then XORs each character with a key character chosen by n
     * modulo the key length, so a short key repeats: with a three-character key the key positions
     * cycle through n % 3 as n grows.
     */
    private static String decodeXor(String text, final String s) {
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        // n and i start from the same entry and both advance once per character, so the key index
        // tracks the text index.
        int n = MapCreatorEvent.numbers[1];
        final char[] charArray2 = text.toCharArray();
        for (int length = charArray2.length, i = MapCreatorEvent.numbers[1]; i < length; ++i) {
            final char c = charArray2[i];
            final char c2 = charArray[n % charArray.length];
            sb.append((char)(c ^ c2));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Uses the whole digest of key as the secret key rather than a truncated copy, then decrypts
     * the Base64 text in the mode held in numbers[4]; failures print and return null.
     */
    private static String decryptWithDigestKey(final String text, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(MapCreatorEvent.numbers[4], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from the target entry whose index is given as the call name;
    // the length of the fourth part selects method or field access.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A call name that is not a number, or whose index is out of range, throws inside this
            // try and ends in a null return.
            final String[] split = MapCreatorEvent.callTargets[Integer.parseInt(s)].split(MapCreatorEvent.strings[MapCreatorEvent.numbers[4]]);
            final Class<?> forName = Class.forName(split[MapCreatorEvent.numbers[1]]);
            final String s2 = split[MapCreatorEvent.numbers[0]];
            MethodHandle methodHandle = null;
            // Only this part's length matters here, not its text.
            final int length = split[MapCreatorEvent.numbers[5]].length();
            if (length <= MapCreatorEvent.numbers[4]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[MapCreatorEvent.numbers[4]], MapCreatorEvent.class.getClassLoader());
                // A length of exactly numbers[4] gives a virtual method handle; any shorter length
                // gives a static one.
                if (length == MapCreatorEvent.numbers[4]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            } else {
                // On the field branch the same part holds a decimal fieldTypes index instead of a
                // descriptor.
                final Class<?> clazz = MapCreatorEvent.fieldTypes[Integer.parseInt(split[MapCreatorEvent.numbers[4]])];
                // Lengths numbers[5], numbers[6] and numbers[7] give an instance getter, a static
                // getter and an instance setter; any other length longer than numbers[4] gives a
                // static setter.
                if (length == MapCreatorEvent.numbers[5]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                } else if (length == MapCreatorEvent.numbers[6]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                } else if (length == MapCreatorEvent.numbers[7]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // A ConstantCallSite fixes its target, so each cell is linked once and never relinked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null return is then rejected by Linkage.site as not being a CallSite, which
            // becomes a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    // Holds a linked call site or method handle, or the error raised while linking it, per cell.
    private static final class Linkage {

        /**
         * Thirteen cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 12 each hold one
         * helper's call site, so a new helper needs a fresh index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store its Linkage; racing threads read back
         * that same cell, so all callers share one handle or one error.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * Rethrows the stored error on every call, so a failed link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type, and accepts the result only if
         * it is a CallSite whose target type equals the requested type in array[2]. Errors pass
         * through as they are; any other throwable, including the ClassCastException and
         * WrongMethodTypeException thrown here, is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This match lets each helper's invokeExact use its fixed signature without a type
                // mismatch at call time.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a LinkageError cause as it is; otherwise maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error forms and anything else to
         * IncompatibleClassChangeError, attaching the original cause or, if there is none, the
         * exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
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
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to X lets checked throwables from invokeExact escape undeclared; the
         * RuntimeException return type only lets callers write throw before the call.
         */
        static <X extends Throwable> RuntimeException pass(final Throwable t) throws X {
            throw (X)t;
        }
    }

    /**
     * True for any MapCreatorEvent, subclasses included; equals consults a handle of this shape on
     * the other event with this as argument.
     */
    public boolean canEqual(final Object o) {
        return o instanceof MapCreatorEvent;
    }

    /**
     * Looks up the static method of bootstrapType on this class once and caches it, or the mapped
     * error, in cell 1; every other helper calls this before linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(MapCreatorEvent.class, "", MapCreatorEvent.bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Lookup, String and MethodType in, CallSite out, the shape bootstrap declares.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Event in, Map out; shared by cells 0, 4, 5, 7 and 12.
     */
    private static MethodType mapGetterType() {
        final Class<?>[] parameterTypes = { MapCreatorEvent.class };
        return MethodType.methodType(Map.class, parameterTypes);
    }

    private static MethodType canEqualType() {
        final Class<?>[] parameterTypes = { MapCreatorEvent.class, Object.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Takes Object so that any map object can be hashed through one handle.
     */
    private static MethodType hashType() {
        final Class<?>[] parameterTypes = { Object.class };
        return MethodType.methodType(int.class, parameterTypes);
    }

    /**
     * Both sides are Object, and the second may be null when reached from equals.
     */
    private static MethodType equalsType() {
        final Class<?>[] parameterTypes = { Object.class, Object.class };
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    @Override
    public int hashCode() {
        final int prime = MapCreatorEvent.numbers[2];
        // Starts from numbers[0], multiplies by numbers[2], then adds the map hash, so events with
        // equal maps get equal hashes.
        int n = MapCreatorEvent.numbers[0];
        final Object map = readMapForHash(this);
        final int n2 = n * MapCreatorEvent.numbers[2];
        // A null map adds the fixed numbers[3] entry instead of calling hashOf.
        final int n3 = (map == null) ? MapCreatorEvent.numbers[3] : hashOf(map);
        n = n2 + n3;
        return n;
    }

    @Override
    public boolean equals(final Object o) {
        // Each boolean result here comes from testing a numbers entry against zero: numbers[0] for
        // the equal outcomes and numbers[1] for the unequal ones.
        if (o == this) {
            return MapCreatorEvent.numbers[0] != 0;
        }
        if (!(o instanceof MapCreatorEvent)) {
            return MapCreatorEvent.numbers[1] != 0;
        }
        final MapCreatorEvent mapCreatorEvent = (MapCreatorEvent)o;
        // Asks the other event whether it accepts this one, so a subclass can refuse the
        // comparison.
        if (!canEqualOf(mapCreatorEvent, this)) {
            return MapCreatorEvent.numbers[1] != 0;
        }
        final Object map = readThisMap(this);
        final Object map2 = readOtherMap(mapCreatorEvent);
        // Two null maps count as equal, a null on only one side does not, and otherwise
        // objectsEqual decides.
        if (map == null) {
            if (map2 != null) {
                return MapCreatorEvent.numbers[1] != 0;
            }
        } else if (!objectsEqual(map, map2)) {
            return MapCreatorEvent.numbers[1] != 0;
        }
        return MapCreatorEvent.numbers[0] != 0;
    }

    @Override
    public String toString() {
        // The calls nest, so appendPrefix runs first, then appendMap and appendSuffix, and
        // builderToString last.
        return builderToString(appendSuffix(appendMap(appendPrefix(new StringBuilder(), MapCreatorEvent.strings[MapCreatorEvent.numbers[1]]), readMapForString(this)), MapCreatorEvent.strings[MapCreatorEvent.numbers[0]]));
    }

    private static MethodType toStringType() {
        final Class<?>[] parameterTypes = { StringBuilder.class };
        return MethodType.methodType(String.class, parameterTypes);
    }

    private static MethodType appendStringType() {
        final Class<?>[] parameterTypes = { StringBuilder.class, String.class };
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    private static MethodType appendObjectType() {
        final Class<?>[] parameterTypes = { StringBuilder.class, Object.class };
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Cell 0: links on first use, then invokes the target exactly with the event; anything the
     * target throws is rethrown unchanged through pass.
     */
    private static Map readMapForHash(final MapCreatorEvent p0) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // A LinkageError while linking, including the BootstrapMethodError from site, is
                // stored so later calls fail the same way.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetterType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the site exactly, which the Map
            // cast and the single event argument supply.
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 2, reached from hashCode only for a non-null map.
     */
    private static int hashOf(final Object p0) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; equals passes the other event as p0 and this event as p1.
     */
    private static boolean canEqualOf(final MapCreatorEvent p0, final Object p1) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4 serves this side of equals; readOtherMap has its own cell even though both share
     * mapGetterType.
     */
    private static Map readThisMap(final MapCreatorEvent p0) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetterType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, reads the map of the event being compared against.
     */
    private static Map readOtherMap(final MapCreatorEvent p0) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetterType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6, reached only when the first map is non-null; the second may still be null.
     */
    private static boolean objectsEqual(final Object p0, final Object p1) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", equalsType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, backs getMap.
     */
    private static Map readMapForGetter(final MapCreatorEvent p0) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetterType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, the last step of toString.
     */
    private static String builderToString(final StringBuilder p0) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, appends the suffix string last in toString.
     */
    private static StringBuilder appendSuffix(final StringBuilder p0, final String p1) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; the Object parameter lets a null map reach the append target as it is.
     */
    private static StringBuilder appendMap(final StringBuilder p0, final Object p1) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, appends the prefix string first in toString.
     */
    private static StringBuilder appendPrefix(final StringBuilder p0, final String p1) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, supplies the map that toString appends.
     */
    private static Map readMapForString(final MapCreatorEvent p0) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetterType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

}
