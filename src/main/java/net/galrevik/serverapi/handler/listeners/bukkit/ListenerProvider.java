/*
 * Keeps a list of BukkitHandler objects that callers can add to, remove from, test, clear and
 * read, and runs a Runnabled callback over them grouped by HandlerPriority. For each handler, the
 * priority is taken from an EventHandler value found for its class; handlers without one use a
 * default priority. Most collection, map, iterator, timing, string and logging steps go through
 * private static wrappers. Each wrapper links a CallSite on first use, stores it in its own slot
 * of Linkage.cells and calls the site's target exactly. Sites come from a bootstrap handle that
 * reads tables the static initializer fills in order: link0 indexes, then link3 strings, then
 * link1 descriptors and link2 field types.
 */
package net.galrevik.serverapi.handler.listeners.bukkit;

import java.lang.annotation.Annotation;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.utils.common.Runnabled;

/**
 * Holds handlers in registration order per priority; the public methods reach the handler list
 * only through the cached call sites below, never by reading the field directly.
 */
public class ListenerProvider {

    /**
     * Index table of 35 ints; every table lookup goes through it rather than a literal. Entries 0
     * to 5 and 31 to 34 map to themselves, and the rest are permuted, so link0[6] is 30 and
     * link0[7] is 13.
     */
    private static int[] link0;
    /**
     * Descriptor strings indexed by the number bootstrap0 parses from a call-site name; sized
     * link0[6] = 30, and initDescriptors fills each of slots 0 to 29 once from link3.
     */
    private static String[] link1;
    /**
     * Field types for accessor descriptors; bootstrap0 indexes it with the third descriptor group,
     * so "0" selects Collection.class and "1" selects HandlerPriority.class.
     */
    private static Class[] link2;
    /**
     * Strings produced by the three decoders, sized link0[34] = 34 with each of slots 0 to 33 set
     * once. Slots 0, 1 and 2 are message pieces used by iterator, and slot 3 is the split pattern
     * in bootstrap0.
     */
    private static String[] link3;
    /**
     * Backing store for all registered handlers; public and final, so outside code can change its
     * contents but never replace the list itself.
     */
    public final Collection<BukkitHandler> handlers;

    static {
        // Must run first, since initStrings and initDescriptors index every array through link0.
        initNumbers();
        // Must run before initDescriptors, because that method copies entries out of link3.
        initStrings();
        // Runs last; its tables are only read later, when bootstrap0 links a call site.
        initDescriptors();
    }

    // Index table used by every other lookup in this class.
    private static void initNumbers() {
        // Sized 35 so link0[34] exists as the length used for link3; each value below is an index
        // into another table, for example link0[6] = 30 sizes link1.
        link0 = new int[35];
        link0[0] = 0;
        link0[1] = 1;
        link0[2] = 2;
        link0[3] = 3;
        link0[4] = 4;
        link0[5] = 5;
        link0[6] = 30;
        link0[7] = 13;
        link0[8] = 21;
        link0[9] = 6;
        link0[10] = 22;
        link0[11] = 7;
        link0[12] = 10;
        link0[13] = 8;
        link0[14] = 17;
        link0[15] = 9;
        link0[16] = 19;
        link0[17] = 11;
        link0[18] = 20;
        link0[19] = 12;
        link0[20] = 29;
        link0[21] = 14;
        link0[22] = 28;
        link0[23] = 15;
        link0[24] = 24;
        link0[25] = 16;
        link0[26] = 18;
        link0[27] = 23;
        link0[28] = 27;
        link0[29] = 25;
        link0[30] = 26;
        link0[31] = 31;
        link0[32] = 32;
        link0[33] = 33;
        link0[34] = 34;
    }

    /**
     * Fills link3 one slot per call, choosing the decoder per slot. The two cipher decoders return
     * null on any failure, so such a slot ends up null. decodeXor has no catch, so an exception
     * there escapes the static initializer and fails class initialization.
     */
    private static void initStrings() {
        // link0[34] is 34, giving slots 0 to 33, which is exactly the set of link0[0..33] values
        // written below.
        link3 = new String[link0[34]];
        // Slot link0[0] = 0 is the text appended after the handler class name in the slow-handler
        // warning.
        link3[link0[0]] = decryptDefault("", "");
        link3[link0[1]] = decryptDes("", "");
        link3[link0[2]] = decryptDefault("", "");
        // Slot link0[3] = 3 becomes the separator that bootstrap0 splits descriptors on.
        link3[link0[3]] = decryptDes("", "");
        link3[link0[4]] = decodeXor("", "");
        link3[link0[5]] = decryptDefault("", "");
        link3[link0[9]] = decryptDefault("", "");
        link3[link0[11]] = decryptDes("", "");
        link3[link0[13]] = decryptDefault("", "");
        link3[link0[15]] = decryptDefault("", "");
        link3[link0[12]] = decryptDes("", "");
        link3[link0[17]] = decryptDes("", "");
        link3[link0[19]] = decryptDes("", "");
        link3[link0[7]] = decryptDes("", "");
        link3[link0[21]] = decryptDes("", "");
        link3[link0[23]] = decryptDefault("", "");
        link3[link0[25]] = decryptDefault("", "");
        link3[link0[14]] = decodeXor("", "");
        link3[link0[26]] = decryptDes("", "");
        link3[link0[16]] = decodeXor("", "");
        link3[link0[18]] = decryptDes("", "");
        link3[link0[8]] = decryptDefault("", "");
        link3[link0[10]] = decryptDes("", "");
        link3[link0[27]] = decryptDes("", "");
        link3[link0[24]] = decryptDefault("", "");
        link3[link0[29]] = decodeXor("", "");
        link3[link0[30]] = decryptDes("", "");
        link3[link0[28]] = decryptDes("", "");
        link3[link0[22]] = decryptDes("", "");
        link3[link0[20]] = decryptDefault("", "");
        link3[link0[6]] = decryptDes("", "");
        link3[link0[31]] = decryptDefault("", "");
        link3[link0[32]] = decodeXor("", "");
        link3[link0[33]] = decryptDes("", "");
    }

    // Call-site descriptors resolved by bootstrap0, plus the field types it needs.
    private static void initDescriptors() {
        // Worked mapping: link1[link0[7]] = link3[link0[4]] below means link1[13] = link3[4]; each
        // of the 30 assignments writes a distinct link1 slot.
        link1 = new String[link0[6]];
        link1[link0[7]] = link3[link0[4]];
        link1[link0[8]] = link3[link0[5]];
        link1[link0[9]] = link3[link0[9]];
        link1[link0[10]] = link3[link0[11]];
        link1[link0[12]] = link3[link0[13]];
        link1[link0[14]] = link3[link0[15]];
        link1[link0[13]] = link3[link0[12]];
        link1[link0[16]] = link3[link0[17]];
        link1[link0[18]] = link3[link0[19]];
        link1[link0[11]] = link3[link0[7]];
        link1[link0[20]] = link3[link0[21]];
        link1[link0[22]] = link3[link0[23]];
        link1[link0[24]] = link3[link0[25]];
        link1[link0[21]] = link3[link0[14]];
        link1[link0[0]] = link3[link0[26]];
        link1[link0[5]] = link3[link0[16]];
        link1[link0[1]] = link3[link0[18]];
        link1[link0[19]] = link3[link0[8]];
        link1[link0[2]] = link3[link0[10]];
        link1[link0[3]] = link3[link0[27]];
        link1[link0[28]] = link3[link0[24]];
        link1[link0[29]] = link3[link0[29]];
        link1[link0[15]] = link3[link0[30]];
        link1[link0[4]] = link3[link0[28]];
        link1[link0[25]] = link3[link0[22]];
        link1[link0[17]] = link3[link0[20]];
        link1[link0[27]] = link3[link0[6]];
        link1[link0[23]] = link3[link0[31]];
        link1[link0[26]] = link3[link0[32]];
        link1[link0[30]] = link3[link0[33]];
        // Two slots, matching the two indexes "0" and "1" that a field descriptor's third group
        // can name.
        link2 = new Class[link0[2]];
        link2[link0[1]] = HandlerPriority.class;
        link2[link0[0]] = Collection.class;
    }

    /**
     * Derives a key by hashing the UTF-8 bytes of key and using the whole digest as key material,
     * Base64-decodes value, decrypts it and reads the result as UTF-8. Any exception, including a
     * bad algorithm name, bad padding or bad Base64, is printed and turns into a null result
     * instead of propagating.
     */
    private static String decryptDefault(String value, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // link0[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            cipher.init(link0[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDefault, but the key is fed to DES. Failures are printed and yield
     * null.
     */
    private static String decryptDes(String value, String key) {
        try {
            // DES keys are 8 bytes, so the digest is cut to link0[13] = 8 bytes; Arrays.copyOf
            // would pad with zero bytes if the digest were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), link0[13]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(link0[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a call site from a descriptor. The call-site name is parsed as an integer index
     * into link1, and that entry is split on link3[3] into groups: owner class name, member name,
     * method descriptor or link2 index, and a selector group. Only the selector's length is used.
     * The resulting handle is fixed in a ConstantCallSite. Any exception is printed and null is
     * returned, so the declared checked exceptions never escape.
     */
    private static CallSite bootstrap0(MethodHandles.Lookup inputCallerClass, String invokedName, MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
        MethodHandle mh = null;
        try {
            String[] groups = link1[Integer.parseInt(invokedName)].split(link3[3]);
            Class caller = Class.forName(groups[0]);
            String handleName = groups[1];
            // Worked choice: a selector of length 2 picks findVirtual; lengths 0 and 1 pick
            // findStatic; 3 a getter, 4 a static getter, 5 a setter, and anything longer a static
            // setter.
            int op = groups[3].length();
            if (op <= link0[2]) {
                // Method descriptors are parsed with this class's loader, so every type they name
                // must be visible to it.
                MethodType signature = MethodType.fromMethodDescriptorString(groups[2], ListenerProvider.class.getClassLoader());
                mh = op == link0[2] ? inputCallerClass.findVirtual(caller, handleName, signature) : inputCallerClass.findStatic(caller, handleName, signature);
            } else {
                // For field access the third group is not a descriptor but a decimal index into
                // link2; a non-number throws and ends in the null return.
                Class type = link2[Integer.parseInt(groups[2])];
                mh = op == link0[3] ? inputCallerClass.findGetter(caller, handleName, type) : (op == link0[4] ? inputCallerClass.findStaticGetter(caller, handleName, type) : (op == link0[5] ? inputCallerClass.findSetter(caller, handleName, type) : inputCallerClass.findStaticSetter(caller, handleName, type)));
            }
            // A ConstantCallSite never changes target, which is why each wrapper can link it once
            // and keep it in its cell.
            return new ConstantCallSite(mh);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A null here reaches Linkage.callSite, which throws ClassCastException because null
            // is not a CallSite, then wraps it in BootstrapMethodError; the calling wrapper stores
            // that error.
            return null;
        }
    }

    /**
     * Template shared by every wrapper below. It reads its own cell (0 here), and if the cell is
     * empty links a site of type (Collection, Object) boolean through the bootstrap handle and
     * stores it. A LinkageError is stored instead, so every later call rethrows that same error.
     * The site's target is then invoked exactly. isRegistered relies on this wrapper.
     */
    private static boolean contains(Collection collection, Object object) {
        Linkage keep;
        // keep starts as the cached cell and is overwritten by whatever Linkage.keep reports as
        // the slot's final content, which may come from another thread.
        Linkage linkage = keep = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // callSite rejects a result whose target type differs from containsType(), so a
                // mismatched descriptor fails here instead of at invokeExact.
                keep = Linkage.keep(0, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.containsType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to match exactly; the boolean cast and
            // the Collection and Object static argument types give (Collection, Object) boolean,
            // equal to containsType(). Changing either cast or argument type throws
            // WrongMethodTypeException.
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(collection, object);
        }
        catch (Throwable throwable) {
            // Rethrows whatever the target threw, checked or not, without wrapping; the throw
            // keyword only satisfies the compiler, since pass itself always throws.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Links cell 1: a static method of this class named by the string argument with the (Lookup,
     * String, MethodType) CallSite shape of bootstrap0. Every other wrapper calls this first when
     * its cell is empty, so a failure here fails all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                keep = Linkage.keep(1, MethodHandles.lookup().findStatic(ListenerProvider.class, "", ListenerProvider.bootstrapType()), null);
            }
            catch (ReflectiveOperationException exception) {
                // A ReflectiveOperationException is turned into a LinkageError by failure(), so it
                // can be kept in the cell and rethrown like other link errors.
                keep = Linkage.keep(1, null, Linkage.failure(exception));
            }
            catch (LinkageError error) {
                keep = Linkage.keep(1, null, error);
            }
        }
        // get() throws the stored error on every call once linking has failed, otherwise returns
        // the MethodHandle.
        return (MethodHandle)keep.get();
    }

    /**
     * Standard bootstrap signature: caller lookup, call-site name and requested type, returning a
     * CallSite; bootstrap0 has exactly this shape.
     */
    private static MethodType bootstrapType() {
        Class[] args = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * Shape (Collection, Object) boolean, shared by the sites in cells 0, 3, 5 and 9; sharing a
     * type does not share a cell.
     */
    private static MethodType containsType() {
        Class[] args = new Class[]{Collection.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, args);
    }

    /**
     * Links cell 2 with type (ListenerProvider) Collection and returns the target's result for
     * this provider; isRegistered uses it to get the handler list passed to contains.
     */
    private static Collection handlersOf(ListenerProvider listenerProvider) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                keep = Linkage.keep(2, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.handlersType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Collection)((CallSite)keep.get()).getTarget().invokeExact(listenerProvider);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (ListenerProvider) Collection, used by the seven handlersOf wrappers in cells 2, 4, 6,
     * 8, 10, 12 and 48.
     */
    private static MethodType handlersType() {
        Class[] args = new Class[]{ListenerProvider.class};
        return MethodType.methodType(Collection.class, args);
    }

    /**
     * Same type as contains but its own cell 3; unregister uses it for the membership check before
     * removing.
     */
    private static boolean contains2(Collection collection, Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                keep = Linkage.keep(3, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.containsType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(collection, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 4 variant of handlersOf, supplying the list for unregister's membership check.
     */
    private static Collection handlersOf2(ListenerProvider listenerProvider) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                keep = Linkage.keep(4, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.handlersType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Collection)((CallSite)keep.get()).getTarget().invokeExact(listenerProvider);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 5 site of type (Collection, Object) boolean; unregister calls it only after contains2
     * returned true, and discards its result.
     */
    private static boolean remove(Collection collection, Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                keep = Linkage.keep(5, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.containsType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(collection, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 6 variant of handlersOf, fetched again for the removal step of unregister.
     */
    private static Collection handlersOf3(ListenerProvider listenerProvider) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                keep = Linkage.keep(6, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.handlersType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Collection)((CallSite)keep.get()).getTarget().invokeExact(listenerProvider);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 7 site with a void result; the target is invoked as a statement, matching the
     * (Collection) void type from clearType.
     */
    private static void collectionClear(Collection collection) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                keep = Linkage.keep(7, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.clearType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(collection);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Collection) void, used only by collectionClear.
     */
    private static MethodType clearType() {
        Class[] args = new Class[]{Collection.class};
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Cell 8 variant of handlersOf, used by clear.
     */
    private static Collection handlersOf4(ListenerProvider listenerProvider) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                keep = Linkage.keep(8, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.handlersType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Collection)((CallSite)keep.get()).getTarget().invokeExact(listenerProvider);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 9 site of type (Collection, Object) boolean; register ignores the boolean it returns.
     */
    private static boolean collectionAdd(Collection collection, Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                keep = Linkage.keep(9, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.containsType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(collection, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10 variant of handlersOf, used by register.
     */
    private static Collection handlersOf5(ListenerProvider listenerProvider) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                keep = Linkage.keep(10, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.handlersType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Collection)((CallSite)keep.get()).getTarget().invokeExact(listenerProvider);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Base64-decodes value as UTF-8, then XORs each character with the key's characters in a
     * repeating cycle. Worked example: with a three-character key, characters 0 to 4 use key
     * characters 0, 1, 2, 0, 1. Unlike the cipher decoders, exceptions are not caught here.
     */
    private static String decodeXor(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        int keyIndex = link0[0];
        char[] keyChars = key.toCharArray();
        char[] charArray = value.toCharArray();
        int length = charArray.length;
        int index = link0[0];
        while (index < length) {
            char c = charArray[index];
            // keyIndex only grows; the modulo wraps it back into the key's range on each
            // character.
            stringBuilder.append((char)(c ^ keyChars[keyIndex++ % keyChars.length]));
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Cell 11 site of type (Collection) Iterator; iterator uses it to walk the handler list in its
     * first phase.
     */
    private static Iterator iteratorOf(Collection collection) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                keep = Linkage.keep(11, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.iteratorType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Iterator)((CallSite)keep.get()).getTarget().invokeExact(collection);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Collection) Iterator, used only by iteratorOf.
     */
    private static MethodType iteratorType() {
        Class[] args = new Class[]{Collection.class};
        return MethodType.methodType(Iterator.class, args);
    }

    /**
     * Cell 12 variant of handlersOf, supplying the list that iterator groups by priority.
     */
    private static Collection handlersOf6(ListenerProvider listenerProvider) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                keep = Linkage.keep(12, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.handlersType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Collection)((CallSite)keep.get()).getTarget().invokeExact(listenerProvider);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13 site of type (Iterator) boolean, driving the grouping loop; the run loop uses its
     * own cell through hasNext2.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                keep = Linkage.keep(13, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.hasNextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Iterator) boolean, shared by hasNext and hasNext2.
     */
    private static MethodType hasNextType() {
        Class[] args = new Class[]{Iterator.class};
        return MethodType.methodType(Boolean.TYPE, args);
    }

    /**
     * Cell 14 site of type (Iterator) Object; the result is returned uncast, so the caller's
     * BukkitHandler cast is where a wrong element type would fail.
     */
    private static Object next(Iterator iterator) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                keep = Linkage.keep(14, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.nextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(14, null, error);
            }
        }
        try {
            return ((CallSite)keep.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Iterator) Object, shared by next and next2.
     */
    private static MethodType nextType() {
        Class[] args = new Class[]{Iterator.class};
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Cell 15 site of type (Class, Class) Annotation; iterator passes a handler's class and
     * EventHandler.class and treats null as "no priority given".
     */
    private static Annotation getAnnotation(Class class_, Class class_2) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                keep = Linkage.keep(15, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.annotationType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Annotation)((CallSite)keep.get()).getTarget().invokeExact(class_, class_2);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Class, Class) Annotation, used only by getAnnotation.
     */
    private static MethodType annotationType() {
        Class[] args = new Class[]{Class.class, Class.class};
        return MethodType.methodType(Annotation.class, args);
    }

    /**
     * Cell 16 site of type (Object) Class, used in the grouping phase to get the class whose
     * EventHandler value is looked up.
     */
    private static Class classOf(Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                keep = Linkage.keep(16, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.classType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Class)((CallSite)keep.get()).getTarget().invokeExact(object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Object) Class, shared by classOf, classOf2 and classOf3.
     */
    private static MethodType classType() {
        Class[] args = new Class[]{Object.class};
        return MethodType.methodType(Class.class, args);
    }

    /**
     * Cell 17 site with no arguments returning a HandlerPriority; iterator uses it for handlers
     * with no EventHandler value.
     */
    private static HandlerPriority defaultPriority() {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                keep = Linkage.keep(17, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.defaultPriorityType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(17, null, error);
            }
        }
        try {
            return (HandlerPriority)((CallSite)keep.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape () HandlerPriority, used only by defaultPriority.
     */
    private static MethodType defaultPriorityType() {
        Class[] args = new Class[0];
        return MethodType.methodType(HandlerPriority.class, args);
    }

    /**
     * Cell 18 site of type (EventHandler) HandlerPriority, reading the priority to group a handler
     * under.
     */
    private static HandlerPriority priorityOf(EventHandler eventHandler) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                keep = Linkage.keep(18, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.priorityOfType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(18, null, error);
            }
        }
        try {
            return (HandlerPriority)((CallSite)keep.get()).getTarget().invokeExact(eventHandler);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (EventHandler) HandlerPriority, used only by priorityOf.
     */
    private static MethodType priorityOfType() {
        Class[] args = new Class[]{EventHandler.class};
        return MethodType.methodType(HandlerPriority.class, args);
    }

    /**
     * Cell 19 site of type (HashMap, Object, Object) Object; iterator passes a fresh list as the
     * third argument and uses the result as the list to append to.
     */
    private static Object mapGetOrDefault(HashMap hashMap, Object object, Object object2) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                keep = Linkage.keep(19, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.mapEntryType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(19, null, error);
            }
        }
        try {
            return ((CallSite)keep.get()).getTarget().invokeExact(hashMap, object, object2);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (HashMap, Object, Object) Object, shared by mapGetOrDefault and mapPut.
     */
    private static MethodType mapEntryType() {
        Class[] args = new Class[]{HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Cell 20 site of type (List, Object) boolean; iterator discards its result.
     */
    private static boolean listAdd(List list, Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                keep = Linkage.keep(20, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.listAddType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(20, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(list, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (List, Object) boolean, used only by listAdd.
     */
    private static MethodType listAddType() {
        Class[] args = new Class[]{List.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, args);
    }

    /**
     * Cell 21 site with the same type as mapGetOrDefault; iterator uses it to store the list back
     * under its priority and discards the result.
     */
    private static Object mapPut(HashMap hashMap, Object object, Object object2) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                keep = Linkage.keep(21, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.mapEntryType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(21, null, error);
            }
        }
        try {
            return ((CallSite)keep.get()).getTarget().invokeExact(hashMap, object, object2);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22 site with no arguments returning a HandlerPriority array; the order of that array is
     * the order iterator runs priority groups in.
     */
    private static HandlerPriority[] priorities() {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                keep = Linkage.keep(22, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.prioritiesType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(22, null, error);
            }
        }
        try {
            return (HandlerPriority[])((CallSite)keep.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape () HandlerPriority[], used only by priorities.
     */
    private static MethodType prioritiesType() {
        Class[] args = new Class[0];
        return MethodType.methodType(HandlerPriority[].class, args);
    }

    /**
     * Cell 23 site of type (HashMap, Object) boolean; iterator uses it to skip priorities that
     * have no handlers.
     */
    private static boolean mapContainsKey(HashMap hashMap, Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                keep = Linkage.keep(23, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.mapContainsKeyType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(hashMap, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (HashMap, Object) boolean, used only by mapContainsKey.
     */
    private static MethodType mapContainsKeyType() {
        Class[] args = new Class[]{HashMap.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, args);
    }

    /**
     * Cell 24 site of type (List) Iterator, walking one priority's list in the run phase.
     */
    private static Iterator listIterator(List list) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                keep = Linkage.keep(24, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.listIteratorType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Iterator)((CallSite)keep.get()).getTarget().invokeExact(list);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (List) Iterator, used only by listIterator.
     */
    private static MethodType listIteratorType() {
        Class[] args = new Class[]{List.class};
        return MethodType.methodType(Iterator.class, args);
    }

    /**
     * Cell 25 site of type (HashMap, Object) Object; iterator casts its result to List after
     * mapContainsKey has confirmed the key.
     */
    private static Object mapGet(HashMap hashMap, Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                keep = Linkage.keep(25, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.mapGetType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(25, null, error);
            }
        }
        try {
            return ((CallSite)keep.get()).getTarget().invokeExact(hashMap, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (HashMap, Object) Object, used only by mapGet.
     */
    private static MethodType mapGetType() {
        Class[] args = new Class[]{HashMap.class, Object.class};
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Cell 26, separate from hasNext's cell 13, so the inner run loop has its own linked site.
     */
    private static boolean hasNext2(Iterator iterator) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                keep = Linkage.keep(26, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.hasNextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(26, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 27 site for the run loop; its Object result is cast to BukkitHandler by the caller.
     */
    private static Object next2(Iterator iterator) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                keep = Linkage.keep(27, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.nextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(27, null, error);
            }
        }
        try {
            return ((CallSite)keep.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 28 site with no arguments returning long; iterator reads it just before running a
     * handler.
     */
    private static long currentTimeMillis() {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                keep = Linkage.keep(28, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.currentTimeType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(28, null, error);
            }
        }
        try {
            return (long)((CallSite)keep.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape () long, shared by currentTimeMillis and currentTimeMillis2.
     */
    private static MethodType currentTimeType() {
        Class[] args = new Class[0];
        return MethodType.methodType(Long.TYPE, args);
    }

    /**
     * Cell 29 site of type (Runnabled, Object) void; iterator passes the callback and one handler,
     * typed as Object to match that shape.
     */
    private static void runTask(Runnabled runnabled, Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                keep = Linkage.keep(29, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.runTaskType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(29, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(runnabled, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Runnabled, Object) void, used only by runTask.
     */
    private static MethodType runTaskType() {
        Class[] args = new Class[]{Runnabled.class, Object.class};
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Cell 30 site of type (CloudBasedCore) boolean; iterator checks it after each handler run to
     * decide whether slow runs are reported.
     */
    private static boolean isLogging(CloudBasedCore cloudBasedCore) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                keep = Linkage.keep(30, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.isLoggingType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(30, null, error);
            }
        }
        try {
            return (boolean)((CallSite)keep.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (CloudBasedCore) boolean, used only by isLogging.
     */
    private static MethodType isLoggingType() {
        Class[] args = new Class[]{CloudBasedCore.class};
        return MethodType.methodType(Boolean.TYPE, args);
    }

    /**
     * Cell 31 site with no arguments returning CloudBasedCore; iterator calls it again for every
     * handler, with no caching.
     */
    private static CloudBasedCore getInstance() {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                keep = Linkage.keep(31, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.getInstanceType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(31, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)keep.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape () CloudBasedCore, used only by getInstance.
     */
    private static MethodType getInstanceType() {
        Class[] args = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, args);
    }

    /**
     * Cell 32 site, the second clock read after a handler has run; the difference from the cell 28
     * read is the elapsed time.
     */
    private static long currentTimeMillis2() {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                keep = Linkage.keep(32, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.currentTimeType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(32, null, error);
            }
        }
        try {
            return (long)((CallSite)keep.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 33 site of type (String) void, used for the slow-handler message.
     */
    private static void logWarning(String string) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                keep = Linkage.keep(33, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.logType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(string);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (String) void, shared by logWarning and logFailure.
     */
    private static MethodType logType() {
        Class[] args = new Class[]{String.class};
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Cell 34 site of type (StringBuilder) String, turning the slow-handler message into a string.
     */
    private static String builderToString(StringBuilder stringBuilder) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                keep = Linkage.keep(34, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.builderToStringType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (StringBuilder) String, shared by builderToString and builderToText.
     */
    private static MethodType builderToStringType() {
        Class[] args = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Cell 35 site of type (StringBuilder, String) StringBuilder; iterator keeps the returned
     * builder rather than relying on the one it passed in.
     */
    private static StringBuilder appendText(StringBuilder stringBuilder, String string) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                keep = Linkage.keep(35, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.appendTextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (StringBuilder, String) StringBuilder, used by the five appendText wrappers in cells
     * 35, 37, 38, 43 and 44.
     */
    private static MethodType appendTextType() {
        Class[] args = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, args);
    }

    /**
     * Cell 36 site taking a primitive long; the long parameter keeps the exact type
     * (StringBuilder, long) StringBuilder, with no boxing.
     */
    private static StringBuilder appendNumber(StringBuilder stringBuilder, long l) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                keep = Linkage.keep(36, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.appendNumberType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder, l);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (StringBuilder, long) StringBuilder, used only by appendNumber.
     */
    private static MethodType appendNumberType() {
        Class[] args = new Class[]{StringBuilder.class, Long.TYPE};
        return MethodType.methodType(StringBuilder.class, args);
    }

    /**
     * Cell 37 site, appending the link3[0] text after the class name in the slow-handler message.
     */
    private static StringBuilder appendText2(StringBuilder stringBuilder, String string) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                keep = Linkage.keep(37, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.appendTextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 38 site, appending the class name that starts the slow-handler message.
     */
    private static StringBuilder appendText3(StringBuilder stringBuilder, String string) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                keep = Linkage.keep(38, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.appendTextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 39 site of type (Class) String, giving the name shown for a slow handler.
     */
    private static String classNameOf(Class class_) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                keep = Linkage.keep(39, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.classNameType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(39, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(class_);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Class) String, shared by classNameOf and classNameOf2.
     */
    private static MethodType classNameType() {
        Class[] args = new Class[]{Class.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Cell 40 site giving the handler class for the slow-handler message.
     */
    private static Class classOf2(Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                keep = Linkage.keep(40, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.classType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Class)((CallSite)keep.get()).getTarget().invokeExact(object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 41 site of type (String) void, used for the failure message before the exception itself
     * is logged.
     */
    private static void logFailure(String string) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                keep = Linkage.keep(41, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.logType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(41, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(string);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 42 site turning the failure message builder into a string.
     */
    private static String builderToText(StringBuilder stringBuilder) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                keep = Linkage.keep(42, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.builderToStringType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(42, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 43 site, appending the failing handler's class name after the link3[2] text.
     */
    private static StringBuilder appendText4(StringBuilder stringBuilder, String string) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                keep = Linkage.keep(43, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.appendTextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 44 site, appending the link3[2] text that starts the failure message.
     */
    private static StringBuilder appendText5(StringBuilder stringBuilder, String string) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                keep = Linkage.keep(44, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.appendTextType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)keep.get()).getTarget().invokeExact(stringBuilder, string);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 45 site giving the class name in the failure message.
     */
    private static String classNameOf2(Class class_) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                keep = Linkage.keep(45, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.classNameType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(45, null, error);
            }
        }
        try {
            return (String)((CallSite)keep.get()).getTarget().invokeExact(class_);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 46 site giving the failing handler's class.
     */
    private static Class classOf3(Object object) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                keep = Linkage.keep(46, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.classType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(46, null, error);
            }
        }
        try {
            return (Class)((CallSite)keep.get()).getTarget().invokeExact(object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 47 site of type (Exception) void, called after logFailure with the caught exception.
     */
    private static void logException(Exception exception) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                keep = Linkage.keep(47, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.logExceptionType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(47, null, error);
            }
        }
        try {
            ((CallSite)keep.get()).getTarget().invokeExact(exception);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shape (Exception) void, used only by logException.
     */
    private static MethodType logExceptionType() {
        Class[] args = new Class[]{Exception.class};
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Cell 48, the last of the 49 slots, backing getHandlers.
     */
    private static Collection handlersOf7(ListenerProvider listenerProvider) {
        Linkage keep;
        Linkage linkage = keep = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                keep = Linkage.keep(48, Linkage.callSite(ListenerProvider.bootstrapHandle(), MethodHandles.lookup(), "", ListenerProvider.handlersType()), null);
            }
            catch (LinkageError error) {
                keep = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Collection)((CallSite)keep.get()).getTarget().invokeExact(listenerProvider);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The list is an ArrayList, so it keeps insertion order; the per-priority lists built in
     * iterator inherit that order.
     */
    public ListenerProvider() {
        this.handlers = new ArrayList<BukkitHandler>();
    }

    /**
     * Hands the list from the cell 2 site and the handler to the cell 0 site and returns its
     * answer.
     */
    public boolean isRegistered(BukkitHandler bukkitHandler) {
        return ListenerProvider.contains(ListenerProvider.handlersOf(this), bukkitHandler);
    }

    /**
     * Checks membership through cells 4 and 3 first and returns early when that check is false;
     * otherwise it fetches the list again through cell 6 and passes it to the cell 5 site.
     */
    public void unregister(BukkitHandler bukkitHandler) {
        if (!ListenerProvider.contains2(ListenerProvider.handlersOf2(this), bukkitHandler)) {
            return;
        }
        ListenerProvider.remove(ListenerProvider.handlersOf3(this), bukkitHandler);
    }

    /**
     * Passes the list from the cell 8 site to the cell 7 site; nothing else is reset, since the
     * handler list is this class's only instance state.
     */
    public void clear() {
        ListenerProvider.collectionClear(ListenerProvider.handlersOf4(this));
    }

    /**
     * Passes the list from the cell 10 site and the handler to the cell 9 site without any prior
     * membership check and ignores its boolean.
     */
    public void register(BukkitHandler bukkitHandler) {
        ListenerProvider.collectionAdd(ListenerProvider.handlersOf5(this), bukkitHandler);
    }

    /**
     * Runs in two phases. It first groups every handler by priority into a map of lists. It then
     * walks the priorities array in order and calls runnabled for each handler of each priority
     * present. With logging on, a run longer than 20 ms gets a warning. An Exception from one
     * handler is logged and the loop moves on, while other Throwables escape and end the pass.
     */
    public void iterator(Runnabled<BukkitHandler> runnabled) {
        // Group the handlers by the priority of their EventHandler annotation.
        HashMap<HandlerPriority, List<BukkitHandler>> hashMap = new HashMap<>();
        // Iterates the list fetched through cell 12; the second phase works only from the map, so
        // changes to the list after this loop do not affect which handlers run.
        Iterator iterator = ListenerProvider.iteratorOf(ListenerProvider.handlersOf6(this));
        while (ListenerProvider.hasNext(iterator)) {
            BukkitHandler handler = (BukkitHandler)ListenerProvider.next(iterator);
            // The lookup uses the handler's own class, so the priority comes from the class and
            // not from any single method.
            EventHandler eventHandler = (EventHandler)ListenerProvider.getAnnotation(ListenerProvider.classOf(handler), EventHandler.class);
            // The default is fetched for every handler and replaced only when an EventHandler
            // value was found.
            HandlerPriority handlerPriority = ListenerProvider.defaultPriority();
            if (eventHandler != null) {
                handlerPriority = ListenerProvider.priorityOf(eventHandler);
            }
            // Returns the existing list for this priority or the new empty one; the put on the
            // next lines stores a new list the first time. Worked example: A and C marked with one
            // priority and B unmarked give {that priority: [A, C], default: [B]}.
            List<BukkitHandler> list = (List)ListenerProvider.mapGetOrDefault(hashMap, handlerPriority, new ArrayList<BukkitHandler>());
            ListenerProvider.listAdd(list, handler);
            ListenerProvider.mapPut(hashMap, handlerPriority, list);
        }
        // The array order fixes the run order of groups, and a priority missing from the map is
        // skipped rather than creating an empty group.
        HandlerPriority[] priorities = ListenerProvider.priorities();
        int length = priorities.length;
        // link0[0] is 0, so the walk starts at the first priority in the array.
        int m = link0[0];
        while (m < length) {
            HandlerPriority priority = priorities[m];
            if (ListenerProvider.mapContainsKey(hashMap, priority)) {
                Iterator iterator2 = ListenerProvider.listIterator((List)ListenerProvider.mapGet(hashMap, priority));
                while (ListenerProvider.hasNext2(iterator2)) {
                    BukkitHandler handler = (BukkitHandler)ListenerProvider.next2(iterator2);
                    try {
                        // Only runTask sits between the two clock reads, so the elapsed value
                        // covers the callback alone and not the logging check.
                        long startTime = ListenerProvider.currentTimeMillis();
                        ListenerProvider.runTask(runnabled, handler);
                        // The logging flag is read after the run, so timing is always taken but
                        // reported only when the flag is true.
                        if (ListenerProvider.isLogging(ListenerProvider.getInstance())) {
                            // Elapsed milliseconds; worked example: start 1000 and end 1035 give
                            // 35, above 20, so a warning is logged; exactly 20 logs nothing.
                            long remain = ListenerProvider.currentTimeMillis2() - startTime;
                            if (remain > 20L) {
                                StringBuilder builder = new StringBuilder();
                                // Message order: handler class name, then link3[0], then the
                                // elapsed number, then link3[1].
                                builder = ListenerProvider.appendText3(builder, ListenerProvider.classNameOf(ListenerProvider.classOf2(handler)));
                                builder = ListenerProvider.appendText2(builder, link3[link0[0]]);
                                builder = ListenerProvider.appendNumber(builder, remain);
                                builder = ListenerProvider.appendText(builder, link3[link0[1]]);
                                ListenerProvider.logWarning(ListenerProvider.builderToString(builder));
                            }
                        }
                        continue;
                    }
                    catch (Exception exception) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Failure message order: link3[2] first, then the handler class name.
                        stringBuilder = ListenerProvider.appendText5(stringBuilder, link3[link0[2]]);
                        stringBuilder = ListenerProvider.appendText4(stringBuilder, ListenerProvider.classNameOf2(ListenerProvider.classOf3(handler)));
                        ListenerProvider.logFailure(ListenerProvider.builderToText(stringBuilder));
                        // Logged after the message so the two appear together; the loop then
                        // continues with the next handler of the same priority.
                        ListenerProvider.logException(exception);
                    }
                }
            }
            // Advances to the next priority only after every handler in the current group has run
            // or failed.
            ++m;
        }
    }

    /**
     * Returns whatever the cell 48 site yields for this provider rather than the field itself.
     */
    public Collection<BukkitHandler> getHandlers() {
        return ListenerProvider.handlersOf7(this);
    }

    // Lazily linked call sites, one cell per call.
    private static final class Linkage {
        /**
         * 49 slots, one per wrapper index 0 to 48; atomic so threads that link the same slot at
         * once agree on one stored entry.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(49);
        /**
         * The linked CallSite or MethodHandle, null when linking failed.
         */
        final Object value;
        /**
         * The failure stored in place of a value; when set, get() throws it on every call.
         */
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Installs the entry only if the slot is still empty, then returns the slot's content; a
         * thread that loses the race gets the winner's entry, which may be an error while its own
         * result succeeded, or the other way round.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * Turns a cached failure into a throw at each use, so a site that failed once fails the
         * same way every later time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and checks both that the result
         * is a CallSite and that its target type equals the requested type. Errors pass through as
         * they are, and any other Throwable becomes a BootstrapMethodError. That is a
         * LinkageError, so the calling wrapper caches it in its cell.
         */
        static Object callSite(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objectArray[2] is the MethodType argument each wrapper passes, so the target
                // must match the type that wrapper later uses with invokeExact.
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap-style handle that must take at least two parameters with Lookup first.
         * The result is passed through an identity handle of the class given as the third
         * argument, which casts it to that class or throws. Failures other than Errors become
         * BootstrapMethodError.
         */
        static Object constantValue(MethodHandle methodHandle, Object ... objectArray) {
            Object object;
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                object = methodHandle.invokeWithArguments(objectArray);
                // invoke on the identity handle converts object to the class in objectArray[2]; a
                // value of another type throws ClassCastException, which the catch below wraps.
                return MethodHandles.identity((Class)objectArray[2]).invoke(object);
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and any other
         * exception becomes IncompatibleClassChangeError. Each keeps the original message.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Chains the original cause when there is one, otherwise the exception itself, so the
            // stack trace still shows what went wrong.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() != null ? reflectiveOperationException.getCause() : reflectiveOperationException);
            return incompatibleClassChangeError;
        }

        /**
         * Throws its argument unchanged; T is erased, so the cast does nothing at run time and
         * checked exceptions escape without being declared. The RuntimeException return type lets
         * callers write throw pass(t), and the method never actually returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
