/*
 * Holds an immutable pair of a message string and a BSON Document. Every read of those two fields,
 * and the hashing, equality and string building that use them, goes through method handles
 * resolved at run time rather than through direct access. The static initializer fills the numeric
 * table, then the string table from three decoding helpers, then the descriptor and type tables,
 * in that order because each later table is indexed by or copied from the earlier ones. Each
 * control method links its call site on first use through the bootstrap method, caches it in its
 * own CallSiteCell slot, and calls the cached target with invokeExact from then on.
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

import org.bson.Document;

public class MessageObject {
    /**
     * Shared index table: nearly every array index and constant in this class is read from it, so
     * it must be filled before strings, descriptors or any control method is used.
     */
    private static int[] numbers;

    /**
     * Decoded strings, indexed through numbers; they hold the separator that bootstrap splits
     * descriptors on, the toString fragments, and the descriptor texts that initDescriptors
     * copies.
     */
    private static String[] strings;

    /**
     * Field types that bootstrap picks by a numeric part of a field descriptor; slot numbers[0]
     * holds Document and slot numbers[1] holds String.
     */
    private static Class[] types;

    // Encoded member descriptors resolved by the bootstrap method
    private static String[] descriptors;

    /**
     * Set once in the constructor; getMessage, hashCode, equals and toString read it through
     * method handles instead of reading the field directly.
     */
    public final String message;
    public final Document data;

    // Resolves a call site from the descriptor table entry whose index is passed as name
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is the decimal index of a descriptor; a name that is not a number
            // throws NumberFormatException, which the catch below prints before returning null.
            String descriptor = descriptors[Integer.parseInt(name)];
            // After the split on strings[numbers[5]], the parts hold the owner class name, the
            // member name, a kind marker and a type part, each at an index read from numbers.
            String[] parts = descriptor.split(strings[numbers[5]]);
            Class<?> owner = Class.forName(parts[numbers[1]]);
            String memberName = parts[numbers[0]];
            MethodHandle handle = null;
            // The member kind is carried by the length of one part, not by its content: lengths up
            // to numbers[4], which is 2, select a method, and longer ones select a field accessor.
            int kind = parts[numbers[5]].length();


            if (kind <= numbers[4]) {

                // For methods the type part is a JVM method descriptor, parsed with this class's
                // loader so that Document and other application types resolve.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[numbers[4]], MessageObject.class.getClassLoader());

                // Length exactly 2 gives a virtual method, whose receiver becomes the handle's
                // first parameter; any shorter length gives a static method.
                if (kind == numbers[4]) handle = lookup.findVirtual(owner, memberName, methodType);
                else handle = lookup.findStatic(owner, memberName, methodType);

            } else {

                // For fields the type part is a decimal index into types, not a descriptor, so
                // only the two types stored there can be named.
                Class fieldType = types[Integer.parseInt(parts[numbers[4]])];

                // Length numbers[5], which is 3, gives an instance getter; numbers[6] and
                // numbers[7] select a static getter and an instance setter, and every other length
                // selects a static setter.
                if (kind == numbers[5]) handle = lookup.findGetter(owner, memberName, fieldType);
                else if (kind == numbers[6]) handle = lookup.findStaticGetter(owner, memberName, fieldType);
                else if (kind == numbers[7]) handle = lookup.findSetter(owner, memberName, fieldType);
                else handle = lookup.findStaticSetter(owner, memberName, fieldType);

            }
            // ConstantCallSite fixes the target for good, so each descriptor index binds to one
            // member for the life of the class.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure, lookup access errors included, is printed and becomes a null call site;
            // linkCallSite then rejects the null in its instanceof check and wraps the
            // ClassCastException in a BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The key comes from hashing the UTF-8 key text and keeping the first 8 bytes, the key
            // length DES takes; the input is Base64 text, and the decrypted bytes are read back as
            // UTF-8.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any decoding or cipher failure is printed and yields null, so the strings slot that
            // receives it stays null.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String encoded, String key) {
        // The input is Base64-decoded first, and the XOR then works on the resulting UTF-16 chars,
        // not on bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        // The key position starts at numbers[1] and advances by one per char, wrapping modulo the
        // key length, so the key repeats over longer input.
        int index = numbers[1];
        for (char c : encoded.toCharArray())
            builder.append((char) (c ^ key.toCharArray()[index++ % key.length()]));
        return String.valueOf(builder);
    }

    public String getMessage() {
        // Goes through call-site slot 0 with the getter shape (MessageObject)String, so it returns
        // whatever member that slot resolves to.
        return controlString(this);
    }

    static {
        // Order matters: initStrings indexes through numbers, and initDescriptors copies from
        // strings, so swapping these calls would read arrays that are still null.
        initNumbers();
        initStrings();
        initDescriptors();
    }

    public Document getData() {
        // Reads data through slot 13, linked with the (MessageObject)Document getter shape.
        return controlRead00(this);
    }

    private static void initNumbers() {
        // Seventeen slots; initStrings sizes its array from numbers[16] and initDescriptors sizes
        // its array from numbers[8].
        numbers = new int[17];

        // Slots 0, 4 and 5 come from string lengths and hold 1, 2 and 3; the remaining slots come
        // from constant expressions.
        numbers[0] = " ".length();
        numbers[1] = (0x5D ^ 0x63) & ~(0 ^ 0x3E);
        numbers[2] = 0xB0 ^ 0xB6 ^ (0xAF ^ 0x92);
        numbers[3] = 0xB0 ^ 0xAA ^ (0x71 ^ 0x40);
        numbers[4] = "  ".length();
        numbers[5] = "   ".length();
        // In Java, + and - bind tighter than ^, so this line and the similar ones below are the
        // XOR of two sums, not a left-to-right evaluation.
        numbers[6] = 6 + 5 - -108 + 46 ^ 109 + 44 - 99 + 107;
        numbers[7] = 0xB3 ^ 0xA2 ^ (0x96 ^ 0x82);
        numbers[8] = 7 ^ 0x32 ^ (0x48 ^ 0x77);
        numbers[9] = 0x50 ^ 0x57;
        numbers[10] = 8 + 118 - -55 + 5 ^ 72 + 41 - -39 + 36;
        numbers[11] = 0xB8 ^ 0xB0;
        numbers[12] = 129 + 40 - 87 + 50 ^ 125 + 92 - 164 + 88;
        numbers[13] = 0x26 ^ 0x6D ^ (0xE3 ^ 0xA3);
        numbers[14] = 0x3C ^ 0x7A ^ (0x43 ^ 9);
        numbers[15] = 0x83 ^ 0x8E;
        numbers[16] = 0x16 ^ 0x18;

    }

    @Override
    public int hashCode() {
        int PRIME = numbers[2];
        // The hash starts at numbers[0] and folds in each field by multiplying by numbers[2] and
        // adding that field's hash, with numbers[3] used in place of the hash of a null field.
        int result = numbers[0];
        final Object $message = controlRead11(this);
        // The message hash comes from slot 3, linked with the (Object)int shape.
        result = result * numbers[2] + ($message == null ? numbers[3] : controlHash12($message));
        final Object $data = controlRead12(this);
        // Message is folded in before data, so two objects with their values swapped generally
        // hash differently.
        result = result * numbers[2] + ($data == null ? numbers[3] : controlHash22($data));
        return result;
    }

    public MessageObject(String message, Document data) {
        // References are stored as given, with no checks; a null for either argument is handled by
        // the null branches in hashCode and equals.
        this.message = message;
        this.data = data;
    }

    @Override
    public boolean equals(Object object) {
        // Results are written as numbers[0] != 0 or numbers[1] != 0; the identity case and the
        // final success use the numbers[0] form, and every early exit below uses the numbers[1]
        // form.
        if (object == this) return numbers[0] != 0;
        if (!(object instanceof MessageObject)) return numbers[1] != 0;
        final MessageObject other = (MessageObject) object;
        // Slot 6 has canEqual's shape, with receiver other and argument this, so a subclass that
        // narrows canEqual can refuse equality with a plain MessageObject and keep equals
        // symmetric.
        if (!controlInstanceof33(other, this)) return numbers[1] != 0;
        final Object this$message = controlRead44(this);
        final Object other$message = controlRead55(other);
        // A null message on this side matches only a null on the other side; otherwise the
        // comparison goes through slot 9 with the (Object, Object)boolean shape.
        if (this$message == null ? other$message != null : !controlConditional66(this$message, other$message)) return numbers[1] != 0;
        final Object this$data = controlRead77(this);
        final Object other$data = controlRead88(other);
        // Same rule for data, compared through slot 12; this check runs only once the messages
        // have matched.
        if (this$data == null ? other$data != null : !controlConditional77(this$data, other$data)) return numbers[1] != 0;
        return numbers[0] != 0;
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // Uses the whole digest as key bytes, unlike decryptDes, which cuts it to 8, so the
            // key length follows the digest's output size.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Public so that equals can call it on the other object; a subclass that overrides it decides
     * whether instances of this class may equal it.
     */
    public boolean canEqual(Object other) {
        return other instanceof MessageObject;
    }

    @Override
    public String toString() {
        // Reads inside out: an empty builder gets strings[numbers[1]], then the message from slot
        // 20, strings[numbers[0]], the data from slot 21 through the Object overload because
        // Document is not a String, and strings[numbers[4]], and slot 14 then turns the builder
        // into the result.
        return controlBuilderToString(controlAppender(controlAppender(controlAppender77(controlAppender88(controlAppender99(new StringBuilder(), strings[numbers[1]]), controlToString11(this)), strings[numbers[0]]), controlToString22(this)), strings[numbers[4]]));
    }

    private static void initStrings() {
        // Sized by numbers[16]; the fourteen assignments below fill the indices they name, and any
        // index they do not name stays null.
        strings = new String[numbers[16]];

        // Each entry uses one of three decoders, and the slots are filled out of index order, so a
        // line's position says nothing about the slot it fills.
        strings[numbers[1]] = decryptXor("", "");
        strings[numbers[0]] = decryptDes("", "");
        strings[numbers[4]] = decryptXor("", "");
        strings[numbers[5]] = decryptCipher("", "");
        strings[numbers[6]] = decryptDes("", "");
        strings[numbers[7]] = decryptXor("", "");
        strings[numbers[10]] = decryptCipher("", "");
        strings[numbers[9]] = decryptCipher("", "");
        strings[numbers[11]] = decryptDes("", "");
        strings[numbers[12]] = decryptXor("", "");
        strings[numbers[8]] = decryptDes("", "");
        strings[numbers[13]] = decryptCipher("", "");
        strings[numbers[14]] = decryptDes("", "");
        strings[numbers[15]] = decryptDes("", "");

    }

    private static void initDescriptors() {
        // Sized by numbers[8]; the index carried by a call-site name must be below this size, or
        // bootstrap's array read throws, is printed, and yields null.
        descriptors = new String[numbers[8]];

        // Ten descriptors are copied here; the separator at strings[numbers[5]] and the toString
        // fragments at numbers[1], numbers[0] and numbers[4] are not among them.
        descriptors[numbers[5]] = strings[numbers[6]];
        descriptors[numbers[9]] = strings[numbers[7]];
        descriptors[numbers[7]] = strings[numbers[10]];
        descriptors[numbers[0]] = strings[numbers[9]];
        descriptors[numbers[1]] = strings[numbers[11]];
        descriptors[numbers[10]] = strings[numbers[12]];
        descriptors[numbers[4]] = strings[numbers[8]];
        descriptors[numbers[12]] = strings[numbers[13]];
        descriptors[numbers[6]] = strings[numbers[14]];
        descriptors[numbers[11]] = strings[numbers[15]];
        // Two entries, matching the field types of message and data; a field descriptor that names
        // any other index throws inside bootstrap.
        types = new Class[numbers[4]];

        types[numbers[0]] = Document.class;
        types[numbers[1]] = String.class;
    }

    private static String controlString(MessageObject instance) {
        // A null cell means no thread has linked this slot yet.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(0);
        if (callSiteCell == null)
            try {
                // keep stores the new cell only if the slot is still empty, so when two threads
                // race, the loser's call site is dropped and both use the winner's.
                callSiteCell = CallSiteCell.keep(0, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageGetter()), null);
            } catch (LinkageError e) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of trying to link again.
                callSiteCell = CallSiteCell.keep(0, null, e);
            }
        try {
            // invokeExact needs the String cast and the exact argument type to match the target's
            // type, or it throws WrongMethodTypeException at this call.
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unwrapped, so checked exceptions from the
            // target escape as they are.
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to the bootstrap method itself, which every other slot uses to
        // link.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(1);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(MessageObject.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective lookup failure is turned into the matching LinkageError by failure,
                // so the cell can store it like any other linkage error.
                callSiteCell = CallSiteCell.keep(1, null, CallSiteCell.failure(e));
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(1, null, e);
            }
        // Throws the cached error if the lookup failed, so every control method fails the same way
        // from then on.
        return (MethodHandle) callSiteCell.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters, (Lookup, String, MethodType), with CallSite as the
        // result.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType typeMessageGetter() {
        // Shape of an instance getter for message: the receiver is the only parameter.
        return MethodType.methodType(String.class, new Class[]{MessageObject.class});
    }

    private static String controlRead11(MessageObject instance) {
        // Same pattern as controlString but in its own slot 2, so hashCode links separately from
        // getMessage even though both use the getter shape.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(2);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(2, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(2, null, e);
            }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static int controlHash12(Object instance) {
        // Slot 3 uses the (Object)int shape; hashCode passes the message here.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(3);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(3, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(3, null, e);
            }
        try {
            return (int) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType typeHashOf() {
        // Takes Object rather than a concrete type, so hashCode can pass either field without a
        // cast.
        return MethodType.methodType(int.class, new Class[]{Object.class});
    }

    private static Document controlRead12(MessageObject instance) {
        // Slot 4 reads data for hashCode, using the Document getter shape.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(4);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(4, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeDataGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(4, null, e);
            }
        try {
            return (Document) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType typeDataGetter() {
        // Mirrors typeMessageGetter with Document as the result.
        return MethodType.methodType(Document.class, new Class[]{MessageObject.class});
    }

    private static int controlHash22(Object instance) {
        // Slot 5 hashes data; it is separate from slot 3, so it links and caches on its own.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(5);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(5, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeHashOf()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(5, null, e);
            }
        try {
            return (int) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static boolean controlInstanceof33(MessageObject instance, Object other) {
        // The receiver comes first and the argument second, so equals passes other first.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(6);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(6, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeCanEqual()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(6, null, e);
            }
        try {
            return (boolean) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance, other);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType typeCanEqual() {
        return MethodType.methodType(boolean.class, new Class[]{MessageObject.class, Object.class});
    }

    private static String controlRead44(MessageObject instance) {
        // Slot 7 reads this object's message for equals.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(7);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(7, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(7, null, e);
            }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String controlRead55(MessageObject instance) {
        // Slot 8 reads the other object's message, with the same shape as slot 7 but its own
        // cache.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(8);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(8, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(8, null, e);
            }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static boolean controlConditional66(Object left, Object right) {
        // Slot 9 compares the two messages; it is reached only when this side's message is not
        // null.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(9);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(9, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectsEqual()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(9, null, e);
            }
        try {
            return (boolean) ((CallSite) callSiteCell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType typeObjectsEqual() {
        // Two Object parameters, so either field's values can be compared without a cast.
        return MethodType.methodType(boolean.class, new Class[]{Object.class, Object.class});
    }

    private static Document controlRead77(MessageObject instance) {
        // Slot 10 reads this object's data for equals.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(10);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(10, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeDataGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(10, null, e);
            }
        try {
            return (Document) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static Document controlRead88(MessageObject instance) {
        // Slot 11 reads the other object's data.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(11);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(11, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeDataGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(11, null, e);
            }
        try {
            return (Document) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static boolean controlConditional77(Object left, Object right) {
        // Slot 12 compares the two data documents, once the messages have matched.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(12);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(12, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeObjectsEqual()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(12, null, e);
            }
        try {
            return (boolean) ((CallSite) callSiteCell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static Document controlRead00(MessageObject instance) {
        // Slot 13 backs getData.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(13);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(13, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeDataGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(13, null, e);
            }
        try {
            return (Document) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String controlBuilderToString(StringBuilder builder) {
        // Slot 14 ends toString by turning the finished builder into a String.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(14);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(14, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilderToString()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(14, null, e);
            }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType typeBuilderToString() {
        return MethodType.methodType(String.class, new Class[]{StringBuilder.class});
    }

    private static StringBuilder controlAppender(StringBuilder builder, String str) {
        // Slot 15 is the String overload, used for the last toString fragment.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(15);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(15, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(15, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) callSiteCell.get()).getTarget().invokeExact(builder, str);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType typeAppendString() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, String.class});
    }

    private static StringBuilder controlAppender(StringBuilder builder, Object arg) {
        // Slot 16 is the Object overload; Java overload resolution sends the Document argument in
        // toString here.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(16);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(16, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendObject()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(16, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) callSiteCell.get()).getTarget().invokeExact(builder, arg);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static MethodType typeAppendObject() {
        return MethodType.methodType(StringBuilder.class, new Class[]{StringBuilder.class, Object.class});
    }

    private static StringBuilder controlAppender77(StringBuilder builder, String str) {
        // Slot 17 appends the fragment that separates the message from the data in toString.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(17);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(17, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(17, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) callSiteCell.get()).getTarget().invokeExact(builder, str);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static StringBuilder controlAppender88(StringBuilder builder, String str) {
        // Slot 18 appends the message value in toString.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(18);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(18, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(18, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) callSiteCell.get()).getTarget().invokeExact(builder, str);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static StringBuilder controlAppender99(StringBuilder builder, String str) {
        // Slot 19 appends the opening fragment to the empty builder.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(19);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(19, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeAppendString()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(19, null, e);
            }
        try {
            return (StringBuilder) ((CallSite) callSiteCell.get()).getTarget().invokeExact(builder, str);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static String controlToString11(MessageObject instance) {
        // Slot 20 reads the message for toString.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(20);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(20, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeMessageGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(20, null, e);
            }
        try {
            return (String) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    private static Document controlToString22(MessageObject instance) {
        // Slot 21 reads the data for toString and is the last of the 22 cells.
        CallSiteCell callSiteCell = CallSiteCell.cells.get(21);
        if (callSiteCell == null)
            try {
                callSiteCell = CallSiteCell.keep(21, CallSiteCell.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", typeDataGetter()), null);
            } catch (LinkageError e) {
                callSiteCell = CallSiteCell.keep(21, null, e);
            }
        try {
            return (Document) ((CallSite) callSiteCell.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw CallSiteCell.pass(throwable);
        }
    }

    // Caches each linked call site (or its linkage failure) once per slot
    private static final class CallSiteCell {

        /**
         * Twenty-two slots: one for each of the twenty-one control methods, plus slot 1 for the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(22);
        /**
         * Either a CallSite or, in slot 1, a MethodHandle; callers cast it to the type they
         * expect.
         */
        final Object value;
        /**
         * Non-null only when linking failed; value is then null and get rethrows this error.
         */
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null makes the first stored cell permanent; reading the slot back
            // returns whichever cell won, which may not be the one built here.
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // The same error instance is thrown on every call, so its stack trace shows the
                // first failed link, not the current caller.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object linkCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and type, in bootstrap's parameter order.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error ex) {
                // Errors pass through unchanged; a LinkageError is then cached by the calling
                // control method, while other errors escape without being cached.
                throw ex;
            } catch (Throwable ex) {
                // Any other throwable, including the two thrown above, becomes a
                // BootstrapMethodError, which is a LinkageError, so the callers' catch blocks
                // cache it.
                throw new BootstrapMethodError(ex);
            }
        }


        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }


        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned itself, and the reflective
            // wrapper is dropped.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                // Starts as IncompatibleClassChangeError and is replaced by the more specific
                // error for an access, missing-method or missing-field failure; these three
                // exception types do not overlap, so at most one replacement applies.
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }
                // The cause chain keeps the underlying reason: the original exception if it has no
                // cause, otherwise its cause.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast to T lets a checked throwable leave without a throws clause; the
            // RuntimeException return type only lets callers write throw pass(...), and the method
            // never returns normally.
            throw (T) thrown;
        }
    }
}
