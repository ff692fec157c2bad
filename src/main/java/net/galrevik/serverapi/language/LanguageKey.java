/*
 * Holds a language key string together with a PlaceholderProvider, and gives value equality,
 * hashing and a text form over those two fields. Nearly every field read, equality test, hash and
 * StringBuilder call runs through a method handle that is resolved at runtime. The static
 * initializer builds an int table, decodes a table of strings, copies link specs out of it and
 * records two field types. The bootstrap method turns a spec into a ConstantCallSite. Each private
 * helper links its call site once through CallLinkage, caches it in its own cell, and then invokes
 * the target with invokeExact.
 */
package net.galrevik.serverapi.language;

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

import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;

/**
 * The public getters and the Object overrides do not read the fields directly. They go through
 * linked call sites, so their results depend on what each cell's spec resolves to.
 */
public class LanguageKey<T extends LanguageMessage> {

    /**
     * May be null, since the constructor does not check it; equals and hashCode give a null key
     * its own branch.
     */
    public final String key;
    public final PlaceholderProvider<T> placeholderProvider;

    /**
     * Stores both arguments exactly as given, with no validation or copying.
     */
    public LanguageKey(String key, PlaceholderProvider<T> placeholderProvider)
    {
        this.key = key;
        this.placeholderProvider = placeholderProvider;
    }

    /**
     * Shared constant table used for array indices, array sizes and arithmetic constants by every
     * other static method here, so it has to be filled before anything else reads it.
     */
    private static int[] ints;
    /**
     * Field types that bootstrap chooses from when a spec describes a getter or setter; the spec's
     * third part is parsed as an index into this array.
     */
    private static Class[] classes;
    /**
     * Decoded text table. Entry 3 is the separator that bootstrap splits specs on, three entries
     * supply the fixed text pieces of toString, and initLinkNames copies the rest into strings.
     */
    private static String[] linkNames;
    /**
     * Link specs that bootstrap selects by parsing its call site name as an integer index.
     */
    private static String[] strings;

    static {
        // The order matters: both later steps index through ints, and initLinkNames copies entries
        // that initStrings must already have decoded into linkNames.
        initIntTable();
        initStrings();
        initLinkNames();
    }

    // Resolves a method or field handle from the encoded link spec selected by the call site name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {

            // The selected spec is split on linkNames[3] into parts. Part ints[1] names the owner
            // class, part 1 is the member name, part 2 is a descriptor or a type index, and the
            // length of part 3 selects the kind of handle to build.
            String[] split = strings[Integer.parseInt(spec)].split(linkNames[ints[5]]);
            Class<?> classIn = Class.forName(split[ints[1]]);
            String name = split[ints[0]];
            MethodHandle methodHandle = null;
            int length = split[ints[5]].length();
            // A kind code of length 2 or less means a method, and part 2 is then a JVM method
            // descriptor resolved with this class's loader. For example, a part 3 of length 2
            // gives findVirtual, while a length of 0 or 1 gives findStatic.
            if (length <= ints[4]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[4]], LanguageKey.class.getClassLoader());
                if (length == ints[4]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For a field, part 2 is parsed into an index into classes. A kind length of 3
                // builds an instance getter, ints[6] a static getter and ints[7] a setter; any
                // other length falls through to a static setter.
                Class typeLookup = classes[Integer.parseInt(split[ints[4]])];
                if (length == ints[5]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else {
                    if (length == ints[6]) {
                        methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                    } else {
                        if (length == ints[7]) {
                            methodHandle = lookup.findSetter(classIn, name, typeLookup);
                        } else {
                            methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                        }
                    }
                }
            }
            // ConstantCallSite fixes the target, so later relinking cannot change what a cached
            // cell invokes.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure is printed and the method returns null. CallLinkage.createCallSite then
            // rejects that null as not a CallSite and wraps the error in a BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }


    @Override
    public boolean equals(Object o)
    {
        // ints[0] is the length of a one-character string, so ints[0] != 0 is true and an instance
        // equals itself.
        if(o == this) return ints[0] != 0;
        // Any object that is not a LanguageKey, including null, takes the mismatch result ints[1]
        // != 0.
        if(!(o instanceof LanguageKey)) return ints[1] != 0;
        LanguageKey<?> other = (LanguageKey<?>) o;
        // The arguments go in the order (other, this), so the linked check runs with the other
        // object as receiver before any fields are compared.
        if(!invokeEquals(other, this)) return ints[1] != 0;
        Object this$key = getKeyField(this);
        Object other$key = getOtherKey(other);
        // A null key matches only another null key; otherwise objectsEqual compares the two values
        // through its own linked handle.
        if (this$key == null ? other$key != null : !objectsEqual(this$key, other$key)) {
            return ints[1] != 0;
        }
        Object this$placeholderProvider = getPlaceholderProviderField(this);
        Object other$placeholderProvider = getOtherPlaceholderProvider(other);
        // The provider comparison follows the same null rule, but uses a separately cached handle
        // in cell 7.
        if (this$placeholderProvider == null ? other$placeholderProvider != null : !objectsEqual2(this$placeholderProvider, other$placeholderProvider))
            return ints[1] != 0;
        return ints[0] != 0;
    }
    
    public String getKey()
    {
        // Returns whatever the handle linked in cell 8 yields for this instance; that handle's
        // type is fixed to (LanguageKey)String.
        return getKeyValue(this);
    }
    
    @Override
    public int hashCode()
    {
        // The hash is built by repeated multiply-and-add: it starts at ints[0], which is 1, and
        // multiplies by PRIME before adding each field's contribution.
        int PRIME = ints[2];
        int result = ints[0];
        Object $key = getKeyFieldForHash(this);
        // With key hash k and provider hash p, the result is (1 * PRIME + k) * PRIME + p. A null
        // field contributes ints[3] instead, so two keys with null fields still hash equally. int
        // overflow simply wraps around.
        result = result * PRIME + ($key == null ? ints[3] :hashOf($key));
        Object $placeholderProvider = getPlaceholderProviderFieldForHash(this);
        result = result * PRIME + ($placeholderProvider == null ? ints[3] :hashOf2($placeholderProvider));
        return result;
    }
    
    public boolean canEqual(Object other)
    {
        // True for any LanguageKey instance, including subclasses, and false for null.
        return other instanceof LanguageKey;
    }
    
    @Override
    public String toString()
    {
        // The nesting runs from the inside out: a leading piece linkNames[ints[1]], then the key,
        // then linkNames[1], then the provider appended as an Object, then the trailing piece
        // linkNames[2]. Each append goes through its own cell (18, 17, 16, 15, 14), and cell 13
        // produces the final String.
        return builderToString(appendString(appendObject(appendString2(appendString3(appendString4(new StringBuilder(), linkNames[ints[1]]), getKeyValueForToString(this)), linkNames[ints[0]]), getPlaceholderProviderFieldForToString(this)), linkNames[ints[4]]));
    }
    
    public PlaceholderProvider<T> getPlaceholderProvider()
    {
        // Reads through cell 21, whose handle type is (LanguageKey)PlaceholderProvider.
        return getPlaceholderProviderValue(this);
    }

    private static void initIntTable() {
        // Entries 0, 4 and 5 are the lengths of one-, two- and three-space strings, that is 1, 2
        // and 3. The other entries come from constant integer expressions. Changing any entry
        // changes array sizes and slots across the whole class.
        ints = new int[17];
        ints[0] = " ".length();
        ints[1] = (0x70 ^ 0x3F) & ~(0x37 ^ 0x78);
        ints[2] = 0x79 ^ 0x42;
        ints[3] = 0x7E ^ 0x55;
        ints[4] = "  ".length();
        ints[5] = "   ".length();
        ints[6] = 37 + 31 - 14 + 84 ^ 141 + 25 - 50 + 26;
        ints[7] = 0x9D ^ 0x98;
        ints[8] = 0xCC ^ 0xC6;
        ints[9] = 0x8F ^ 0x88;
        ints[10] = 0x77 ^ 0x2E ^ (0x49 ^ 0x19);
        ints[11] = 0x1E ^ 0x18;
        ints[12] = 83 + 63 - -8 + 36 ^ 73 + 17 - 80 + 172;
        ints[13] = 0x5F ^ 0x36 ^ (0xD6 ^ 0xB4);
        ints[14] = 0xA6 ^ 0xAA;
        ints[15] = 0x48 ^ 0x45;
        ints[16] = 0xE2 ^ 0x9A ^ (0x4C ^ 0x3A);
    }

    private static void initStrings() {
        // Every slot is filled by one of three decoders, each given a Base64 text and a key. A
        // decoder that fails returns null for its slot.
        linkNames = new String[ints[16]];
        linkNames[ints[1]] = decryptSecret("", "");
        linkNames[ints[0]] = decryptDes("", "");
        linkNames[ints[4]] = decryptXor("", "");
        linkNames[ints[5]] = decryptSecret("", "");
        linkNames[ints[6]] = decryptDes("", "");
        linkNames[ints[7]] = decryptSecret("", "");
        linkNames[ints[11]] = decryptSecret("", "");
        linkNames[ints[9]] = decryptXor("", "");
        linkNames[ints[12]] = decryptXor("", "");
        linkNames[ints[10]] = decryptXor("", "");
        linkNames[ints[8]] = decryptDes("", "");
        linkNames[ints[13]] = decryptSecret("", "");
        linkNames[ints[14]] = decryptDes("", "");
        linkNames[ints[15]] = decryptXor("", "");
    }

    private static void initLinkNames() {
        // Each strings slot copies one decoded linkNames entry, so the index bootstrap parses from
        // a call site name maps to a slot here, not to a slot in linkNames.
        strings = new String[ints[8]];
        strings[ints[9]] = linkNames[ints[6]];
        strings[ints[10]] = linkNames[ints[7]];
        strings[ints[0]] = linkNames[ints[11]];
        strings[ints[4]] = linkNames[ints[9]];
        strings[ints[6]] = linkNames[ints[12]];
        strings[ints[5]] = linkNames[ints[10]];
        strings[ints[1]] = linkNames[ints[8]];
        strings[ints[7]] = linkNames[ints[13]];
        strings[ints[12]] = linkNames[ints[14]];
        strings[ints[11]] = linkNames[ints[15]];
        // Two types only: slot 1 is PlaceholderProvider and slot ints[1] is String, so a field
        // spec can only describe a field of one of these types.
        classes = new Class[ints[4]];
        classes[ints[0]] = PlaceholderProvider.class;
        classes[ints[1]] = String.class;
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The key text is UTF-8 encoded and digested, and the digest is cut or padded to
            // ints[12] bytes before being used as a DES key.
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]),
                    "DES"
            );
            Cipher des = Cipher.getInstance("DES");
            // ints[4] is 2, which is Cipher.DECRYPT_MODE, so the cipher decrypts.
            des.init(ints[4], keySpec);
            // The input is Base64 decoded first; the decrypted bytes are then read as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any checked or runtime failure is printed, and the method returns null instead of
            // throwing.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptSecret(String obj, String key) {
        try {
            // Unlike decryptDes, the full digest is used as the key, with no truncation, and the
            // cipher algorithm is given by the literal in the call.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String obj, String key) {
        // The Base64 input is turned into UTF-8 text before the XOR, so the mask works on chars
        // rather than raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[1];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int charIndex = ints[1];
        while (charIndex < length) {
            char c = chars[charIndex];
            // The key position advances together with the character position, so the key repeats
            // every keyChars.length characters; with a two-char key, text chars 0, 1, 2 use key
            // chars 0, 1, 0.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++charIndex;
        }
        return String.valueOf(sb);
    }


    private static MethodType bootstrapType() {
        // Builds the standard invokedynamic bootstrap shape (Lookup, String, MethodType)CallSite:
        // Lookup goes in slot ints[1], String in slot 1 and MethodType in slot 2.
        Class[] classes = new Class[ints[5]];
        classes[ints[1]] = MethodHandles.Lookup.class;
        classes[ints[0]] = String.class;
        classes[ints[4]] = MethodType.class;
        return MethodType.methodType(CallSite.class, classes);
    }

    private static MethodHandle bootstrapHandle() {
        // The bootstrap handle is cached in cell 1 and shared by all later linkage, so the lookup
        // runs only until one result is stored.
        CallLinkage hanged = CallLinkage.cells.get(ints[0]);
        if (hanged == null) {
            try {
                // Looks up a static method of LanguageKey with the bootstrap signature, using this
                // class's own lookup so private members are reachable.
                hanged = CallLinkage.keep(ints[0], MethodHandles.lookup().findStatic(LanguageKey.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                // A reflective failure is converted to a LinkageError and cached, so every later
                // call rethrows the same error from get instead of retrying the lookup.
                hanged = CallLinkage.keep(ints[0], null, CallLinkage.failure(exception));
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(ints[0], null, exception);
            }
        }
        return (MethodHandle) hanged.get();
    }

    private static MethodType equalsType() {
        // Call site type (LanguageKey, Object)boolean; createCallSite rejects a linked target of
        // any other type.
        Class<?>[] classes = {LanguageKey.class, Object.class};
        return MethodType.methodType(boolean.class, classes);
    }

    private static boolean invokeEquals(LanguageKey self, Object other) {
        // The equality call site lives in cell ints[1], which must stay distinct from the literal
        // cells 1 to 21 used by the other helpers.
        CallLinkage hanged = CallLinkage.cells.get(ints[1]);
        if(hanged == null) {
            try {
                hanged = CallLinkage.keep(ints[1], CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", equalsType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(ints[1], null, exception);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match the target type
            // exactly. Changing the cast to Boolean or widening self to Object would throw
            // WrongMethodTypeException.
            return (boolean)((CallSite)hanged.get()).getTarget().invokeExact(self, other);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable unwrapped, so errors from the target reach the caller as
            // they are.
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType stringGetterType() {
        // Type (LanguageKey)String, shared by the four key-reading call sites in cells 2, 3, 8, 9
        // and 19.
        Class[] classes = new Class[ints[0]];
        classes[ints[1]] = LanguageKey.class;
        return MethodType.methodType(String.class, classes);
    }

    private static String getKeyField(LanguageKey self) {
        // Cell 2 serves the receiver side of equals; getOtherKey links the same type separately in
        // cell 3.
        CallLinkage hanged = CallLinkage.cells.get(2);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(2, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(2, null, exception);
            }
        }
        try {
            return (String) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String getOtherKey(LanguageKey self) {
        // This has the same shape as getKeyField but a separate cell, so its spec and resolved
        // target can differ.
        CallLinkage hanged = CallLinkage.cells.get(3);
        if (hanged == null){
            try {
                hanged = CallLinkage.keep(3, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(3, null, exception);
            }
        }
        try {
            return (String) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType objectPairBooleanType(){
        // Type (Object, Object)boolean, used by the two field comparisons in cells 4 and 7.
        Class<?>[] classes = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, classes);
    }

    private static boolean objectsEqual(Object a, Object b){
        // Each two-object comparison gets its own cached site; cell 4 serves the key comparison in
        // equals.
        CallLinkage hanged = CallLinkage.cells.get(4);
        if(hanged == null) {
            try {
                hanged = CallLinkage.keep(4, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairBooleanType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(4, null, exception);
            }
        }
        try {
            return (boolean) ((CallSite) hanged.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static PlaceholderProvider getPlaceholderProviderField(LanguageKey self){
        // Provider read for the receiver side of equals, cached in cell 5.
        CallLinkage hanged = CallLinkage.cells.get(5);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(5, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", providerGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(5, null, exception);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType providerGetterType() {
        // Type (LanguageKey)PlaceholderProvider, shared by the provider readers in cells 5, 6, 11,
        // 20 and 21.
        Class[] classes = new Class[ints[0]];
        classes[ints[1]] = LanguageKey.class;
        return MethodType.methodType(PlaceholderProvider.class, classes);
    }

    private static PlaceholderProvider getOtherPlaceholderProvider(LanguageKey self) {
        // Provider read for the other object in equals, cached in cell 6.
        CallLinkage hanged = CallLinkage.cells.get(6);
        if (hanged == null){
            try {
                hanged = CallLinkage.keep(6, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", providerGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(6, null, exception);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static boolean objectsEqual2(Object a, Object b) {
        // Cell 7 serves the provider comparison in equals; it is reached only when this side's
        // provider is not null.
        CallLinkage hanged = CallLinkage.cells.get(7);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(7, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairBooleanType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(7, null, exception);
            }
        }
        try {
            return (boolean) ((CallSite) hanged.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType objectToIntType() {
        // Type (Object)int, used by the two hash contributions in cells 10 and 12.
        Class<?>[] classes = {Object.class};
        return MethodType.methodType(int.class, classes);
    }

    private static String getKeyValue(LanguageKey self) {
        // Backs the public getKey, through cell 8.
        CallLinkage hanged = CallLinkage.cells.get(8);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(8, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(8, null, exception);
            }
        }
        try {
            return (String) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String getKeyFieldForHash(LanguageKey self) {
        // Key read used by hashCode, cached in cell 9.
        CallLinkage hanged = CallLinkage.cells.get(9);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(9, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(9, null, exception);
            }
        }
        try {
            return (String) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static int hashOf(Object value) {
        // Called only with a non-null key by hashCode, so its target never receives null from
        // there.
        CallLinkage hanged = CallLinkage.cells.get(10);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(10, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(10, null, exception);
            }
        }
        try {
            return (int) ((CallSite) hanged.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static PlaceholderProvider getPlaceholderProviderFieldForHash(LanguageKey self) {
        // Provider read used by hashCode, cached in cell 11.
        CallLinkage hanged = CallLinkage.cells.get(11);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(11, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", providerGetterType()), null);
            } catch (LinkageError expection) {
                hanged = CallLinkage.keep(11, null, expection);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static int hashOf2(Object value) {
        // Receives only a non-null provider from hashCode.
        CallLinkage hanged = CallLinkage.cells.get(12);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(12, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError expection) {
                hanged = CallLinkage.keep(12, null, expection);
            }
        }
        try {
            return (int) ((CallSite) hanged.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType builderToStringType() {
        // Type (StringBuilder)String, used for the final conversion in toString.
        Class[] classes = new Class[ints[0]];
        classes[ints[1]] = StringBuilder.class;
        return MethodType.methodType(String.class, classes);
    }

    private static String builderToString(StringBuilder builder) {
        // The last step of toString, through cell 13.
        CallLinkage hanged = CallLinkage.cells.get(13);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(13, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError expection) {
                hanged = CallLinkage.keep(13, null, expection);
            }
        }
        try {
            return (String) ((CallSite) hanged.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType builderAppendStringType() {
        // Type (StringBuilder, String)StringBuilder, shared by the four text appends in cells 14,
        // 16, 17 and 18.
        Class[] classes = new Class[ints[4]];
        classes[ints[1]] = StringBuilder.class;
        classes[ints[0]] = String.class;
        return MethodType.methodType(StringBuilder.class, classes);
    }

    private static StringBuilder appendString(StringBuilder builder, String text) {
        // Appends the trailing piece of toString; the returned builder is the one passed to
        // builderToString.
        CallLinkage hanged = CallLinkage.cells.get(14);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(14, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(14, null, exception);
            }
        }
        try {
            return (StringBuilder) ((CallSite) hanged.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType builderAppendObjectType() {
        // The second parameter is Object, so the provider is appended through a different overload
        // shape than the text pieces.
        Class[] classes = new Class[ints[4]];
        classes[ints[1]] = StringBuilder.class;
        classes[ints[0]] = Object.class;
        return MethodType.methodType(StringBuilder.class, classes);
    }

    private static StringBuilder appendObject(StringBuilder builder, Object value) {
        // Appends the provider value through cell 15; the value is whatever the provider reader in
        // cell 20 returned, which may be null.
        CallLinkage hanged = CallLinkage.cells.get(15);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(15, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendObjectType()), null);
            } catch (LinkageError e) {
                hanged = CallLinkage.keep(15, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) hanged.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendString2(StringBuilder builder, String text) {
        // Appends the separator between key and provider in toString, through cell 16.
        CallLinkage hanged = CallLinkage.cells.get(16);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(16, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(16, null, exception);
            }
        }

        try {
            return (StringBuilder) ((CallSite) hanged.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendString3(StringBuilder builder, String text)
    {
        // Appends the key text in toString, through cell 17.
        CallLinkage hanged = CallLinkage.cells.get(17);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(17, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(17, null, exception);
            }
        }

        try {
            return (StringBuilder) ((CallSite) hanged.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendString4(StringBuilder builder, String text)
    {
        // The innermost toString call: it receives the fresh StringBuilder and the leading piece,
        // through cell 18.
        CallLinkage hanged = CallLinkage.cells.get(18);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(18, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(18, null, exception);
            }
        }

        try {
            return (StringBuilder) ((CallSite) hanged.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String getKeyValueForToString(LanguageKey self) {
        // Key read for toString, cached in cell 19.
        CallLinkage hanged = CallLinkage.cells.get(19);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(19, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(19, null, exception);
            }
        }
        try {
            return (String) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static PlaceholderProvider getPlaceholderProviderFieldForToString(LanguageKey self) {
        // Provider read for toString, cached in cell 20.
        CallLinkage hanged = CallLinkage.cells.get(20);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(20, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", providerGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(20, null, exception);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static PlaceholderProvider getPlaceholderProviderValue(LanguageKey self) {
        // Backs the public getPlaceholderProvider, through cell 21.
        CallLinkage hanged = CallLinkage.cells.get(21);
        if (hanged == null) {
            try {
                hanged = CallLinkage.keep(21, CallLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", providerGetterType()), null);
            } catch (LinkageError exception) {
                hanged = CallLinkage.keep(21, null, exception);
            }
        }
        try {
            return (PlaceholderProvider) ((CallSite) hanged.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    // Caches each linked call site (or its linkage error) once per cell index.
    private static final class CallLinkage {
        /**
         * Sized for cells 0 to 21, one per linked site; an index of 22 or more would throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        /**
         * Exactly one of the two fields is meant to be set: value holds the linked object, error
         * holds the stored failure.
         */
        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int index, Object key, LinkageError cause) {
            // compareAndSet lets the first writer win under a race. The method returns the cell's
            // current content, so a losing thread gets the winner's linkage and all threads end up
            // sharing one call site.
            cells.compareAndSet(index, null, new CallLinkage(key, cause));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A stored failure is thrown again on every access, so a cell that failed once
                // keeps failing the same way.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are (lookup, name, type) and are handed to the bootstrap handle in
                // that order.
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error exception) {
                // Errors, including the two thrown just above, pass through unchanged; any other
                // Throwable is wrapped in BootstrapMethodError.
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two parameters with a Lookup first; otherwise it fails before
                // invoking anything.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle of the class given in
                // arguments[2], which casts or converts the result to that type.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error exception) {
                throw exception;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A reflective exception that already wraps a LinkageError yields that cause directly,
            // so the original error type is kept.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                // The error defaults to IncompatibleClassChangeError, and each matching check
                // below replaces it with a more specific error: IllegalAccessError,
                // NoSuchMethodError or NoSuchFieldError.
                LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                // The cause is the exception's own cause when it has one, and otherwise the
                // exception itself, so the stack trace leads back to the reflective failure.
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            // Because T is erased, this cast is not checked, and checked exceptions escape without
            // wrapping. The method never returns; its RuntimeException return type lets callers
            // write throw pass(x).
            throw (T) exception;
        }
    }
}
