/*
 * Holds an immutable pair of a packet limit and a cancel-only flag, and supplies getters, equals,
 * hashCode and toString for it. Those methods never read the fields directly; each calls a static
 * helper that links a CallSite once, through bootstrap, from an encoded entry in methodRefs,
 * caches it in CallSiteLinkage.cells and then invokes its target. The static initializer must fill
 * constants, then strings, then methodRefs and fieldTypes, because each step indexes or copies the
 * arrays built by the step before. A linking failure is cached too, so every later call through
 * that helper throws the same error.
 */
package net.galrevik.modules.anticrash.utils.packets;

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

public class LimitablePacket {

    /**
     * Field types for getter and setter lookups, chosen in bootstrap by an index parsed from a
     * methodRefs entry; initMethodRefs fills it with int and boolean, the types of the two
     * instance fields.
     */
    private static Class[] fieldTypes;
    /**
     * Encoded member references, indexed by the call-site name that bootstrap parses as an
     * integer; each entry splits into owner class, member name, descriptor or field-type index,
     * and a part whose length selects the lookup kind.
     */
    private static String[] methodRefs;
    /**
     * Decoded once during class initialization; holds the split separator, the toString pieces and
     * the source text copied into methodRefs. A slot whose decoder failed stays null.
     */
    private static String[] strings;
    /**
     * Small integers built in initConstants and used throughout as array indices, the cipher mode,
     * the hash multiplier and the boolean results of equals.
     */
    private static int[] constants;
    public final int limit;
    public final boolean cancelOnly;

    static {
        // Order is required: initStrings indexes with constants and initMethodRefs copies from
        // strings, so swapping these calls would hit a null array and fail class initialization.
        initConstants();
        initStrings();
        initMethodRefs();
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String input, String key) {
        // The decoded bytes are turned back into UTF-8 text first, so the XOR below works on
        // chars, not on raw bytes.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts from the same constant as the loop index and rises with it; the
        // modulo wraps it so a short key repeats across the input. A key with no chars makes the
        // modulo throw ArithmeticException once any input char is processed.
        int k = constants[1];
        char[] cs;
        int length = (cs = input.toCharArray()).length;
        for (int i = constants[1]; i < length; ++i) {
            char c = cs[i];
            sb.append((char) (c ^ keyChars[k % keyChars.length]));
            ++k;
        }
        return String.valueOf(sb);
    }

    public LimitablePacket(int limit, boolean cancelOnly) {
        this.limit = limit;
        this.cancelOnly = cancelOnly;
    }

    /**
     * Uses the digest of the key text as the secret key bytes and decrypts the Base64-decoded
     * input, reading the result as UTF-8.
     */
    private static String decryptDefault(String input, String key) {
        try {
            SecretKeySpec e = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode value 2 is Cipher.DECRYPT_MODE.
            cipher.init(constants[5], e);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e2) {
            // Any failure, whether an unknown algorithm, a bad key or bad padding, is printed and
            // turned into null, so initStrings goes on and leaves that slot null.
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDefault, except that the key digest is cut or zero-padded by Arrays.copyOf
     * to constants[12] bytes before it becomes a DES key.
     */
    private static String decryptDes(String input, String key) {
        try {
            SecretKeySpec e = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[5], e);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is an index into methodRefs. String.split reads the separator
            // string as a regular expression, so any regex metacharacters in it take effect.
            String[] parts = methodRefs[Integer.parseInt(name)].split(strings[constants[6]]);
            Class<?> owner = Class.forName(parts[constants[1]]);
            String methodName = parts[constants[0]];
            MethodHandle mh = null;
            // The length of one part, not its text, chooses the lookup: up to constants[5] (2)
            // means a method, with exactly 2 a virtual lookup and anything shorter a static one.
            int kind = parts[constants[6]].length();
            if (kind <= constants[5]) {
                // The descriptor is resolved with this class's loader, so its parameter and return
                // types must be visible to that loader.
                MethodType mt = MethodType.fromMethodDescriptorString(parts[constants[5]], LimitablePacket.class.getClassLoader());
                if (kind == constants[5]) {
                    mh = lookup.findVirtual(owner, methodName, mt);
                } else {
                    mh = lookup.findStatic(owner, methodName, mt);
                }
            } else {
                // For fields the descriptor part holds an index into fieldTypes instead of a type
                // descriptor.
                Class<?> type2 = fieldTypes[Integer.parseInt(parts[constants[5]])];
                // Length constants[6] (3) gives an instance getter; the next two constant lengths
                // give a static getter and an instance setter; any other length falls through to a
                // static setter.
                if (kind == constants[6]) {
                    mh = lookup.findGetter(owner, methodName, type2);
                } else if (kind == constants[7]) {
                    mh = lookup.findStaticGetter(owner, methodName, type2);
                } else if (kind == constants[8]) {
                    mh = lookup.findSetter(owner, methodName, type2);
                } else {
                    mh = lookup.findStaticSetter(owner, methodName, type2);
                }
            }
            // A ConstantCallSite fixes its target for good, so once a helper has linked it never
            // resolves its member again.
            return new ConstantCallSite(mh);
        } catch (Exception ex) {
            // On failure this returns null; CallSiteLinkage.bootstrap rejects that as a
            // non-CallSite, and the calling helper stores the resulting BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    public int getLimit() {
        // Reads the limit through the handle linked in cell 0 rather than through the field.
        return invokeGetLimit(this);
    }

    public boolean isCancelOnly() {
        return invokeIsCancelOnly(this);
    }

    @Override
    public int hashCode() {
        int PRIME = constants[2];
        int result = constants[0];
        result = result * constants[2] + invokeLimitForHash(this);
        // Each step multiplies the running value by constants[2] and adds one field's share: first
        // the limit, then one of two constants picked by cancelOnly. Objects that equals treats as
        // equal feed in the same two values and so get the same hash.
        result = result * constants[2] + (invokeCancelOnlyForHash(this) ? constants[3] : constants[4]);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return constants[0] != 0;
        }
        if (!(o instanceof LimitablePacket)) {
            return constants[1] != 0;
        }
        LimitablePacket other = (LimitablePacket) o;
        // The other object is passed first and this object second, so the check runs from the
        // other object's side.
        if (!invokeCanEqual(other, this)) {
            return constants[1] != 0;
        }
        if (invokeLimitForEquals(this) != invokeOtherLimitForEquals(other)) {
            return constants[1] != 0;
        }
        if (invokeCancelOnlyForEquals(this) != invokeOtherCancelOnlyForEquals(other)) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    /**
     * Public and overridable, so a subclass can narrow which objects it accepts as equal.
     */
    public boolean canEqual(Object other) {
        return other instanceof LimitablePacket;
    }

    @Override
    public String toString() {
        // The calls nest, so the innermost runs first: prefix string, limit, separator, cancelOnly
        // flag, suffix, then the builder is turned into a String by the helper in cell 10.
        return invokeToString(appendSuffix(appendBoolean(appendSeparator(appendInt(appendPrefix(new StringBuilder(), strings[constants[1]]), invokeLimitForString(this)), strings[constants[0]]), invokeCancelOnlyForString(this)), strings[constants[5]]));
    }

    private static void initStrings() {
        // Sized by constants[16]; every slot assigned below must lie inside that bound.
        strings = new String[constants[16]];
        strings[constants[1]] = decodeXor("", "");
        strings[constants[0]] = decryptDefault("",
                "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptDefault("",
                "");
        strings[constants[7]] = decryptDefault("",
                "");
        strings[constants[8]] = decodeXor("",
                "");
        strings[constants[10]] = decryptDefault("",
                "");
        strings[constants[11]] = decodeXor("",
                "");
        strings[constants[12]] = decryptDes("",
                "");
        strings[constants[9]] = decodeXor("",
                "");
        strings[constants[13]] = decryptDefault("",
                "");
        strings[constants[14]] = decryptDefault("",
                "");
        strings[constants[15]] = decryptDefault("",
                "");
    }

    private static void initMethodRefs() {
        // Each methodRefs slot index is the number bootstrap parses from a call-site name, so the
        // slot chosen here decides which member that call site links to.
        methodRefs = new String[constants[9]];
        methodRefs[constants[5]] = strings[constants[7]];
        methodRefs[constants[6]] = strings[constants[8]];
        methodRefs[constants[10]] = strings[constants[10]];
        methodRefs[constants[7]] = strings[constants[11]];
        methodRefs[constants[1]] = strings[constants[12]];
        methodRefs[constants[12]] = strings[constants[9]];
        methodRefs[constants[11]] = strings[constants[13]];
        methodRefs[constants[8]] = strings[constants[14]];
        methodRefs[constants[0]] = strings[constants[15]];
        // Sized constants[5] (2) to match the two field types stored below.
        fieldTypes = new Class[constants[5]];
        fieldTypes[constants[1]] = Integer.TYPE;
        fieldTypes[constants[0]] = Boolean.TYPE;
    }

    private static void initConstants() {
        // Runs before any other initializer; its 17 slots include constants[16], which sets the
        // length of strings.
        constants = new int[17];
        constants[0] = " ".length();
        constants[1] = (90 + 121 - 182 + 139 ^ 48 + 98 - 3 + 11) & (0x1c ^ 0x31 ^ (0xdb ^ 0xc4) ^ -" ".length());
        constants[2] = 0xb9 ^ 0x82;
        constants[3] = 0xc1 ^ 0x8e;
        constants[4] = 0xdd ^ 0xbc;
        constants[5] = "  ".length();
        constants[6] = "   ".length();
        constants[7] = 0xb9 ^ 0xbd;
        constants[8] = 7 ^ 2;
        constants[9] = 0x71 ^ 0x78;
        constants[10] = 158 + 177 - 204 + 47 ^ 18 + 20 - -37 + 105;
        constants[11] = 87 + 55 - 76 + 73 ^ 20 + 94 - 17 + 43;
        constants[12] = 0xc9 ^ 0xc1;
        constants[13] = 0x82 ^ 0x88;
        constants[14] = 0xce ^ 0xc5;
        constants[15] = 0x2b ^ 0x75 ^ (0xd7 ^ 0x85);
        constants[16] = 0x79 ^ 0x65 ^ (0xa9 ^ 0xb8);
    }

    private static int invokeGetLimit(LimitablePacket o) {
        // Every helper below follows this pattern with its own cell index: read the cached linkage
        // and, if the cell is empty, link through bootstrap with this class's lookup and the exact
        // method type the invocation needs.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", intSelfType()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached like a success, so later calls rethrow it from get()
                // instead of trying to link again.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target type exactly,
            // (LimitablePacket)int here, which is why the result is cast to int right at the call.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            // Errors thrown by the target go out unchanged; rethrow lets checked throwables escape
            // without being declared or wrapped.
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    /**
     * Caches, in cell 1, a handle to a static method of this class whose type is given by
     * bootstrapType; every helper passes it to CallSiteLinkage.bootstrap.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LimitablePacket.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup exceptions are turned into LinkageError subtypes so they fit
                // the same cached-error slot.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error2) {
                linkage = CallSiteLinkage.keep(1, null, error2);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches the bootstrap method signature above: lookup, name and requested type in,
        // CallSite out.
        Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    private static MethodType intSelfType() {
        Class<?>[] array = {LimitablePacket.class};
        return MethodType.methodType(Integer.TYPE, array);
    }

    private static int invokeLimitForHash(LimitablePacket o) {
        // Has its own cell apart from getLimit, so the hash path links and caches its call site on
        // its own.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", intSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static boolean invokeCancelOnlyForHash(LimitablePacket o) {
        // Same pattern, cell 3; the boolean result must be cast at the call to keep the exact
        // (LimitablePacket)boolean type.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", booleanSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static MethodType booleanSelfType() {
        Class<?>[] array = {LimitablePacket.class};
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * The only two-argument instance helper; its type (LimitablePacket, Object)boolean fixes the
     * receiver first and the argument second.
     */
    private static boolean invokeCanEqual(LimitablePacket o, Object other) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", booleanSelfObjectType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o, other);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static MethodType booleanSelfObjectType() {
        Class<?>[] array = {LimitablePacket.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, array);
    }

    private static int invokeLimitForEquals(LimitablePacket o) {
        // Reads this object's limit for equals, cached in cell 5.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", intSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static int invokeOtherLimitForEquals(LimitablePacket o) {
        // Reads the other object's limit for equals, linked on its own in cell 6 even though it
        // has the same type as cell 5.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", intSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static boolean invokeCancelOnlyForEquals(LimitablePacket o) {
        // Reads this object's flag for equals, cell 7.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", booleanSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static boolean invokeOtherCancelOnlyForEquals(LimitablePacket o) {
        // Reads the other object's flag for equals, cell 8.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", booleanSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static boolean invokeIsCancelOnly(LimitablePacket o) {
        // Backs isCancelOnly through cell 9.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", booleanSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static String invokeToString(StringBuilder sb) {
        // Ends the toString chain by turning the builder into a String through the handle in cell
        // 10.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static MethodType toStringType() {
        Class<?>[] array = {StringBuilder.class};
        return MethodType.methodType(String.class, array);
    }

    private static StringBuilder appendSuffix(StringBuilder sb, String value) {
        // Appends the last piece of toString, cell 11; it shares appendStringType with the other
        // string appenders but links separately.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static MethodType appendStringType() {
        Class<?>[] array = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, array);
    }

    private static StringBuilder appendBoolean(StringBuilder sb, boolean value) {
        // Appends the cancelOnly flag through a handle typed (StringBuilder,
        // boolean)StringBuilder, cell 12.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", appendBooleanType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static MethodType appendBooleanType() {
        Class<?>[] array = {StringBuilder.class, Boolean.TYPE};
        return MethodType.methodType(StringBuilder.class, array);
    }

    private static StringBuilder appendSeparator(StringBuilder sb, String value) {
        // Appends the text between the two values, cell 13.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static StringBuilder appendInt(StringBuilder sb, int value) {
        // Appends the limit through a handle typed (StringBuilder, int)StringBuilder, cell 14.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", appendIntType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static MethodType appendIntType() {
        Class<?>[] array = {StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, array);
    }

    private static StringBuilder appendPrefix(StringBuilder sb, String value) {
        // Appends the opening text to the empty builder, cell 15.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, value);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static int invokeLimitForString(LimitablePacket o) {
        // Reads the limit for toString, cell 16.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", intSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    private static boolean invokeCancelOnlyForString(LimitablePacket o) {
        // Reads the flag for toString, cell 17, the last cell in the array.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", booleanSelfType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(o);
        } catch (Throwable error2) {
            throw CallSiteLinkage.rethrow(error2);
        }
    }

    // Caches linked call sites, or the linkage error, per call site index.
    private static final class CallSiteLinkage {

        /**
         * One slot for each cell index 0 to 17 used above; a new helper needs an unused index, and
         * the array must grow if that index is 18 or more.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet stores only into an empty slot, and the stored value is read back, so
            // threads racing on a first link all go on with whichever result landed first, even an
            // error while their own attempt succeeded.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the cached error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object bootstrap(MethodHandle target, Object... arguments) {
            try {
                // arguments[2] is the requested MethodType; the result must be a CallSite whose
                // target has exactly that type, or linking fails.
                Object result = target.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable error2) {
                throw new BootstrapMethodError(error2);
            }
        }

        static Object constant(MethodHandle target, Object... arguments) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(target.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable error2) {
                throw new BootstrapMethodError(error2);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A LinkageError already present as the cause is returned as is. Otherwise the default
            // is IncompatibleClassChangeError, replaced by the subtype matching the exception, and
            // the cause is set to the original exception or to its cause.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(error.getMessage());
            }
            linkage.initCause((error.getCause() == null) ? error : error.getCause());
            return linkage;
        }

        /**
         * The unchecked cast to T lets any throwable, even a checked one, escape without a throws
         * clause; the RuntimeException return type exists only so callers can write throw
         * rethrow(e), and the method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
            throw (T) error;
        }
    }
}
