/*
 * Keeps a list of CloudHandler objects behind a small public API (register, unregister, iterate,
 * clear) and routes every library call through lazily linked method handles rather than direct
 * calls. A static initializer first builds an int table, then decodes a string table with those
 * ints, then builds a names table from those strings. On first use, each private wrapper asks the
 * static bootstrap method to resolve a names entry into a method or field handle. It caches the
 * resulting call site, or the linkage error, in one slot of Linkage.cells, so each wrapper links
 * at most once.
 */
package net.galrevik.serverapi.handler.listeners.cloud;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.utils.common.Runnabled;

/**
 * The class-level warning suppressions only affect IDE inspections and have no runtime effect.
 */
@SuppressWarnings({"StringOperationCanBeSimplified", "UnstableApiUsage", "DuplicatedCode", "unused"})
public class ListenerProvider {

    // Public and backed by an unsynchronized ArrayList, so callers can also change it directly.
    // The handlersType getters below take a ListenerProvider and return a Collection, the type of
    // this field.
    public final Collection<CloudHandler> handlers = new ArrayList<>();

    // Decoded strings, indexed through the ints table. initStrings fills it and initNames and the
    // error message in iterator read it.
    private static String[] strings;
    // Index table used in place of literal numbers throughout the class. It must be filled before
    // anything else in the static initializer, because decoding and table sizing read it.
    private static int[] ints;
    // Each entry holds four parts joined by the separator strings[ints[1]]: owner class name,
    // member name, a kind marker whose length selects the member kind, and a descriptor or a
    // classes index. bootstrap reads it.
    private static String[] names;
    // Field types that bootstrap looks up by the index in the fourth part of a field entry.
    private static Class[] classes;
            
    // Passes this instance's collection, obtained through a linked getter, and the handler to the
    // linked (Collection, Object) -> boolean target. The boolean result is discarded.
    public void register(CloudHandler handler) {
        addHandler(getHandlers2(this), handler);
    }

    // The first linked (Collection, Object) target acts as a guard: only when it returns true is
    // the second one invoked with the same handler.
    public void unregister(CloudHandler handler) {
        if (!containsHandler(getHandlers3(this), handler)) return;
        removeHandler(getHandlers4(this), handler);
    }

    // Walks the collection with the linked hasNext and next targets. For each element it runs the
    // task through the linked accept target.
    public void iterator(Runnabled<CloudHandler> handlerTask) {
        Iterator<CloudHandler> iterator = iteratorOf(getHandlers5(this));
        while (hasNext(iterator)) {
            CloudHandler handler = (CloudHandler) next(iterator);
            // Only Exception subclasses are caught, so one failing task is logged and the loop
            // moves on to the next handler. Errors escape and end the walk.
            try {
                accept(handlerTask, handler);
            } catch (Exception throwable) {
                // The log text is strings[ints[0]] followed by the failing handler's runtime class
                // name, assembled with the linked StringBuilder targets.
                logError(toString(appendName(append(new StringBuilder(), strings[ints[0]]), getName(classOf(handler)))));
                logException(throwable);
            }
        }
    }

    // Hands the collection to the linked (Collection) -> void target.
    public void clear() {
        invokeClear(getHandlers(this));
    }

    /**
     * Decoder
     *
     * @param obj: the string being decoded
     * @param key: the key to decode obj
     * @return the decoded string
     */
    private static String decodeXor(String obj, String key) {
        // The input is Base64 text. After decoding, the bytes are read as UTF-8 characters, and
        // those characters are what gets XORed.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at ints[0], so ints must be set before this runs. Character n of
        // the decoded text is XORed with keyChars[(ints[0] + n) % keyChars.length], cycling
        // through the key.
        int i = ints[0];
        for (char c : obj.toCharArray()) {
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    /**
     * Decoder
     *
     * @param obj: the string being decoded
     * @param key: the key to decode obj
     * @return the decoded string
     */
    private static String decodeDes(String obj, String key) {
        try {
            // The key bytes are the digest of the UTF-8 key, cut to ints[11] bytes by
            // Arrays.copyOf. If the digest is longer, the extra bytes are dropped.
            final SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            @SuppressWarnings("SpellCheckingInspection") final Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is passed to Cipher.init as the operation mode.
            cipher.init(ints[3], skeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decoder
     *
     * @param obj: the string being decoded
     * @param key: the key to decode obj
     * @return the decoded string
     */
    private static String decodeDesDefault(String obj, String key) {
        try {
            // Unlike decodeDes, the whole digest becomes the key, with no truncation, and the
            // algorithm names come from the string literals in this method.
            @SuppressWarnings("CryptographicApi") final SecretKeySpec skeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            @SuppressWarnings("CipherInitializationVector") final Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], skeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a dynamic call site from the names table: owner class, member name, member kind and descriptor
     *
     * @param lookup lookup used to find the member
     * @param name   index into the names table
     * @param type   type of the call site
     * @return CallSite bound to the resolved method or field handle, or null if it could not be resolved
     */
    @SuppressWarnings("ConstantConditions")
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into names. A non-numeric name or an
            // out-of-range index lands in the catch below and yields null.
            String[] namesFieldTypeAndDescriptor = names[Integer.parseInt(name)].split(strings[ints[1]]);
            Class<?> className = Class.forName(namesFieldTypeAndDescriptor[ints[0]]);
            String fieldName = namesFieldTypeAndDescriptor[ints[1]];
            MethodHandle handle = null;
            // the length of the third part selects the member kind
            int kind = namesFieldTypeAndDescriptor[ints[2]].length();
            // Kind markers no longer than ints[3] mean a method whose fourth part is a JVM method
            // descriptor. Longer markers mean a field whose fourth part is an index into classes.
            if (kind <= ints[3]) {
                // The descriptor's class names are resolved against this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(namesFieldTypeAndDescriptor[ints[3]], ListenerProvider.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(className, fieldName, descriptor);
                } else {
                    handle = lookup.findStatic(className, fieldName, descriptor);
                }
            } else {
                // For fields, the fourth part is parsed as an integer and used as an index into
                // classes. The only slot initNames fills holds Collection.class.
                Class<?> fieldType = classes[Integer.parseInt(namesFieldTypeAndDescriptor[ints[3]])];
                // ints[2] selects an instance getter and ints[4] a static getter. ints[5] selects
                // an instance setter, and any other longer marker a static setter.
                if (kind == ints[2]) {
                    handle = lookup.findGetter(className, fieldName, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(className, fieldName, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(className, fieldName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(className, fieldName, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so the handle resolved here stays in use
            // for the life of the cached cell.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // The array is sized by ints[17], and slots are filled in a scrambled order. Any slot not
        // assigned below stays null.
        strings = new String[ints[17]];
        strings[ints[0]] = decodeDes("", "");
        strings[ints[1]] = decodeDesDefault("", "");
        strings[ints[3]] = decodeDes("", "");
        strings[ints[2]] = decodeDes("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[10]] = decodeDesDefault("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[11]] = decodeDesDefault("", "");
        strings[ints[12]] = decodeDesDefault("", "");
        strings[ints[13]] = decodeDesDefault("", "");
        strings[ints[15]] = decodeDesDefault("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[14]] = decodeDesDefault("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[16]] = decodeXor("", "");
    }

    private static void initInts() {
        // The table has 18 entries. Each value is built from arithmetic on literals, and the table
        // is read only by index elsewhere.
        ints = new int[18];
        ints[0] = (247 ^ 135 ^ (31 ^ 120)) & (35 ^ 81 ^ (5 ^ 96) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = (17 + 68 - -61 + 17 ^ 161 + 138 - 136 + 4);
        ints[5] = (26 ^ 31);
        ints[6] = (183 ^ 177 ^ (120 ^ 113));
        ints[7] = (94 ^ 45 ^ (60 ^ 66));
        ints[8] = (28 ^ 27);
        ints[9] = (147 ^ 160 ^ (250 ^ 197));
        ints[10] = (11 + 33 - -63 + 29 ^ 101 + 21 - 40 + 60);
        ints[11] = (28 ^ 20);
        ints[12] = (83 ^ 90);
        ints[13] = (13 ^ 7);
        ints[14] = (19 ^ 82 ^ (80 ^ 31));
        ints[15] = (18 ^ 25);
        ints[16] = (110 ^ 126);
        ints[17] = (106 ^ 93 ^ (135 ^ 161));
    }

    private static void initNames() {
        // names is sized by ints[6]. Each entry is a copy of a decoded string, so a null decode
        // result becomes a null entry that bootstrap cannot split.
        names = new String[ints[6]];
        names[ints[0]] = strings[ints[3]];
        names[ints[7]] = strings[ints[2]];
        names[ints[8]] = strings[ints[4]];
        names[ints[9]] = strings[ints[5]];
        names[ints[5]] = strings[ints[10]];
        names[ints[1]] = strings[ints[8]];
        names[ints[2]] = strings[ints[11]];
        names[ints[10]] = strings[ints[12]];
        names[ints[13]] = strings[ints[13]];
        names[ints[14]] = strings[ints[15]];
        names[ints[4]] = strings[ints[9]];
        names[ints[11]] = strings[ints[7]];
        names[ints[3]] = strings[ints[14]];
        names[ints[15]] = strings[ints[6]];
        names[ints[12]] = strings[ints[16]];
        // classes is sized by ints[1], and its slot ints[0] holds Collection.class for field
        // entries in bootstrap.
        classes = new Class[ints[1]];
        classes[ints[0]] = Collection.class;
    }

    static {
        // The order is required: initStrings sizes and indexes with ints and decodeXor reads
        // ints[0], and initNames copies from strings.
        initInts();
        initStrings();
        initNames();
    }

    // Each wrapper follows the same pattern. It reads its own cell, here slot 19, and if the cell
    // is empty it links through bootstrapHandle and Linkage.site with the exact type the call
    // needs. A LinkageError raised while linking is stored instead of a call site.
    private static boolean addHandler(Collection clazz, Object o) {
        Linkage linked2 = Linkage.cells.get(19);
        if (linked2 == null) try {
            linked2 = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectionObjectType()), null);
        } catch (LinkageError throwable) {
            linked2 = Linkage.keep(19, null, throwable);
        }
        try {
            // invokeExact needs the target type to match (Collection, Object) -> boolean exactly.
            // Linkage.site has already checked this against collectionObjectType.
            return (boolean) ((CallSite) linked2.get()).getTarget().invokeExact(clazz, o);
        } catch (Throwable linked3) {
            // Linkage.pass rethrows whatever the target threw, checked or not, unchanged. It also
            // rethrows a cached LinkageError from get().
            throw Linkage.pass(linked3);
        }
    }

    private static boolean containsHandler(Collection clazz, Object clazz2) {
        // Slot 3 is used by this wrapper alone. Every cell index from 0 to 20 belongs to exactly
        // one method in this class.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectionObjectType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(3, null, throwable);
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(clazz, clazz2);
        } catch (Throwable linked2) {
            throw Linkage.pass(linked2);
        }
    }

    private static boolean removeHandler(Collection clazz, Object clazz2) {
        // The same linked shape as containsHandler, but a separate slot, so the two can resolve to
        // different targets.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", collectionObjectType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(5, null, throwable);
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(clazz, clazz2);
        } catch (Throwable linked2) {
            throw Linkage.pass(linked2);
        }
    }

    private static void logException(Exception clazz) {
        // If linking failed once, the stored error is rethrown on every later call. A broken link
        // never retries.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionVoidType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(18, null, throwable);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable linked2) {
            throw Linkage.pass(linked2);
        }
    }

    private static void logError(String string) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringVoidType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(12, null, throwable);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(string);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Iterator iteratorOf(Collection i) {
        // The linked target takes a Collection and returns an Iterator. iterator walks the result
        // with the hasNext and next wrappers.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(7, null, throwable);
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(i);
        } catch (Throwable linked2) {
            throw Linkage.pass(linked2);
        }
    }

    private static String getName(Class clazz) {
        // The linked target maps a Class to a String. iterator uses it to name a failing handler's
        // class.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classStringType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(16, null, throwable);
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object next(Iterator clazz) {
        // Returns Object because iteratorObjectType declares Object. iterator casts the result to
        // CloudHandler.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorObjectType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(10, null, throwable);
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable linked2) {
            throw Linkage.pass(linked2);
        }
    }

    private static boolean hasNext(Iterator clazz) {
        // Slot 9. The (Iterator) -> boolean result decides when the loop in iterator stops.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorBooleanType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(9, null, throwable);
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable linked2) {
            throw Linkage.pass(linked2);
        }
    }

    private static void invokeClear(Collection p0) {
        // Slot 0 is the lowest cell. The void target is invoked only for its effect on the passed
        // collection.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", clearType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(0, null, throwable);
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable linked3) {
            throw Linkage.pass(linked3);
        }
    }

    private static StringBuilder append(StringBuilder clazz, String clazz2) {
        // append and appendName share builderAppendType but use separate slots, 15 and 14, and can
        // therefore link different targets.
        Linkage linked2 = Linkage.cells.get(15);
        if (linked2 == null) try {
            linked2 = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
        } catch (LinkageError throwable) {
            linked2 = Linkage.keep(15, null, throwable);
        }
        try {
            return (StringBuilder) ((CallSite) linked2.get()).getTarget().invokeExact(clazz, clazz2);
        } catch (Throwable linked3) {
            throw Linkage.pass(linked3);
        }
    }

    private static StringBuilder appendName(StringBuilder clazz, String clazz2) {
        Linkage linked2 = Linkage.cells.get(14);
        if (linked2 == null) try {
            linked2 = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType()), null);
        } catch (LinkageError throwable) {
            linked2 = Linkage.keep(14, null, throwable);
        }
        try {
            return (StringBuilder) ((CallSite) linked2.get()).getTarget().invokeExact(clazz, clazz2);
        } catch (Throwable linked3) {
            throw Linkage.pass(linked3);
        }
    }

    private static void accept(Runnabled clazz, Object o) {
        // The task is passed as the first argument, so the linked (Runnabled, Object) -> void
        // target receives the task and then the handler.
        Linkage linked2 = Linkage.cells.get(11);
        if (linked2 == null) try {
            linked2 = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", acceptType()), null);
        } catch (LinkageError throwable) {
            linked2 = Linkage.keep(11, null, throwable);
        }
        try {
            ((CallSite) linked2.get()).getTarget().invokeExact(clazz, o);
        } catch (Throwable linked3) {
            throw Linkage.pass(linked3);
        }
    }

    private static Class classOf(Object o) {
        // The linked target maps any Object to a Class. iterator uses it on the handler before
        // looking up its name.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectClassType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(17, null, throwable);
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String toString(StringBuilder clazz) {
        // Turns the builder assembled in iterator into the message text passed to logError.
        Linkage linked2 = Linkage.cells.get(13);
        if (linked2 == null) try {
            linked2 = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
        } catch (LinkageError throwable) {
            linked2 = Linkage.keep(13, null, throwable);
        }
        try {
            return (String) ((CallSite) linked2.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // The five getHandlers variants share one type but each has its own slot, 2, 20, 4, 6 and 8.
    // Each links separately, and any one can fail without affecting the others.
    private static Collection getHandlers(ListenerProvider listenerProvider) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlersType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(2, null, throwable);
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Collection getHandlers2(ListenerProvider listenerProvider) {
        // Slot 20 is the last index of the 21-cell array, and only register uses it.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlersType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(20, null, throwable);
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Collection getHandlers3(ListenerProvider listenerProvider) {
        // The getter for unregister's guard call, linked on its own.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlersType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(4, null, throwable);
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Collection getHandlers4(ListenerProvider listenerProvider) {
        // The getter for unregister's removal call, separate from the one used by the guard.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlersType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(6, null, throwable);
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Collection getHandlers5(ListenerProvider listenerProvider) {
        // The getter that iterator uses before creating the iterator.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlersType()), null);
        } catch (LinkageError throwable) {
            linked = Linkage.keep(8, null, throwable);
        }
        try {
            return (Collection) ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // An immutable result of one linking attempt, holding either a value or the LinkageError that
    // stopped linking.
    private static final class Linkage {

        final Object value;

        final LinkageError error;

        /**
         * One cell per linked member, 21 in all. Cells start null, which means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(21);

        Linkage(Object o, LinkageError error) {
            this.value = o;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer win when threads race. Each caller then returns
         * whatever is stored, so all threads share one result per slot.
         */
        static Linkage keep(int i, Object o, LinkageError o2) {
            cells.compareAndSet(i, null, new Linkage(o, o2));
            return cells.get(i);
        }

        /**
         * A cached failure turns every later use into the same thrown error instance.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * The arguments are the lookup, the name and the requested MethodType, in that order. o[2]
         * is that type, and the target of the returned site must equal it.
         */
        static Object site(MethodHandle mh, Object... o) {
            try {
                Object result = mh.invokeWithArguments(o);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // The type check runs before any invokeExact call, so a wrong shape fails here as
                // a WrongMethodTypeException wrapped below.
                if (!((CallSite) result).getTarget().type().equals(o[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle mh, Object... o) {
            try {
                // The bootstrap handle must take at least two parameters, with a Lookup first, or
                // a BootstrapMethodError is raised.
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // identity on the class in o[2] casts the bootstrap result to that class before it
                // is returned.
                return MethodHandles.identity((Class<?>) o[2]).invoke(mh.invokeWithArguments(o));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks the error: IllegalAccess, NoSuchMethod or NoSuchField, falling back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException f) {
            if (f.getCause() instanceof LinkageError) {
                return (LinkageError) f.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(f.getMessage());
            if (f instanceof IllegalAccessException) {
                e = new IllegalAccessError(f.getMessage());
            }
            if (f instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(f.getMessage());
            }
            if (f instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(f.getMessage());
            }
            // The new error keeps the underlying cause when one exists, otherwise the reflective
            // exception itself.
            e.initCause(f.getCause() == null ? f : f.getCause());
            return e;
        }

        /**
         * The unchecked cast to T is erased, so any Throwable leaves without being declared. The
         * RuntimeException return type lets callers write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {

            throw (T) e;
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap method handle itself, found once as a static method of this
        // class with bootstrapType. A failed lookup is cached as a LinkageError through failure.
        Linkage kept = Linkage.cells.get(1);
        if (kept == null) try {
            kept = Linkage.keep(1, MethodHandles.lookup().findStatic(ListenerProvider.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
            kept = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError e) {
            kept = Linkage.keep(1, null, e);
        }
        return (MethodHandle) kept.get();
    }

    // Lookup, String and MethodType returning CallSite, the parameter order bootstrap declares and
    // Linkage.site supplies.
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    // Each factory below gives the exact type one or more wrappers request. Changing a wrapper's
    // arguments without changing its factory makes Linkage.site reject the link.
    private static MethodType clearType() {
        return MethodType.methodType(void.class, new Class<?>[]{Collection.class});
    }

    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, new Class<?>[]{Collection.class});
    }

    private static MethodType iteratorBooleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[]{Iterator.class});
    }

    private static MethodType iteratorObjectType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Iterator.class});
    }

    private static MethodType collectionObjectType() {
        // Shared by addHandler, containsHandler and removeHandler.
        return MethodType.methodType(boolean.class, new Class<?>[]{Collection.class, Object.class});
    }

    private static MethodType exceptionVoidType() {
        return MethodType.methodType(void.class, new Class<?>[]{Exception.class});
    }

    private static MethodType stringVoidType() {
        return MethodType.methodType(void.class, new Class<?>[]{String.class});
    }

    private static MethodType acceptType() {
        return MethodType.methodType(void.class, new Class<?>[]{Runnabled.class, Object.class});
    }

    private static MethodType handlersType() {
        // Shared by all five getHandlers variants.
        return MethodType.methodType(Collection.class, new Class<?>[]{ListenerProvider.class});
    }

    private static MethodType classStringType() {
        return MethodType.methodType(String.class, new Class<?>[]{Class.class});
    }

    private static MethodType objectClassType() {
        return MethodType.methodType(Class.class, new Class<?>[]{Object.class});
    }

    private static MethodType builderAppendType() {
        // Shared by append and appendName.
        return MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, String.class});
    }

    private static MethodType builderStringType() {
        // Used only by toString.
        return MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
    }
}
