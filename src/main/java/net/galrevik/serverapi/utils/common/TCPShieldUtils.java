/*
 * Checks whether an IP address matches a fixed list of server entries. Entries that start with a
 * marker string are handled as ranges; all other entries must match the address as a whole. The
 * static initializer runs in a fixed order: it fills an int index table, decodes a string table
 * with one of three decoders, builds a table of member records, and finally builds the entry list.
 * Every step of the check, apart from counting loop parts, goes through a small wrapper. Each
 * wrapper resolves its target once through the bootstrap method and caches it in its own Linkage
 * cell. The int table must be filled before anything else, because every index into the other
 * tables is read from it.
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TCPShieldUtils
{
    /**
     * Built once in the static initializer by listOf. isTcpShieldServer does not read this field;
     * it iterates whatever the linked getIps call returns.
     */
    public static final List<String> IPS;
    /**
     * Every position in the other tables and arrays is read from this table, so initConstants must
     * run before any other initializer. Slot 0 is 0, and slots 1, 2 and 4 are 1, 2 and 3. These
     * small values serve as record field positions in bootstrap and as the true and false results
     * of isTcpShieldServer.
     */
    private static int[] constants;
    /**
     * Filled by initStrings. A slot holds null when its cipher decryption failed, because both
     * cipher decoders return null on error instead of throwing.
     */
    private static String[] strings;
    /**
     * Each slot is one record of separator-joined fields that bootstrap parses. The call-site name
     * given to bootstrap is parsed as a decimal index into this array.
     */
    private static String[] linkNames;
    /**
     * Field types for getter and setter records, indexed by the third record field. Only slot 0 is
     * set, to List.
     */
    private static Class[] linkClasses;

    // Decrypts a Base64 text with a cipher keyed by the digest of the given key.
    private static String decryptDigestKey(String encoded, final String key) {
        try {
            // The whole digest output is used as key bytes, so the key length equals the digest
            // length for the chosen algorithm.
            final MessageDigest digest = MessageDigest.getInstance("");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(digest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // The text is read as UTF-8 bytes, Base64-decoded and decrypted in one doFinal call.
            // The plain bytes are then read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure, such as an unknown algorithm, bad padding or bad Base64, is printed and
            // turned into null. Callers must therefore cope with null table entries.
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from the link table: "class, member, descriptor or type index, kind" split by a separator.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The record is split with String.split, so the separator string is read as a regular
            // expression, not as literal text.
            final String[] split = TCPShieldUtils.linkNames[Integer.parseInt(siteName)].split(TCPShieldUtils.strings[TCPShieldUtils.constants[28]]);
            // Field 0 names the owning class, loaded through Class.forName with the class loader
            // of this class.
            final Class<?> clazz = Class.forName(split[TCPShieldUtils.constants[0]]);
            final String memberName = split[TCPShieldUtils.constants[1]];
            MethodHandle methodHandle = null;
            // The length of field 3, not its content, chooses the lookup. Two chars or fewer means
            // a method, longer means a field. For example, a one-char field picks findStatic, a
            // two-char field picks findVirtual and a three-char field picks findGetter.
            final int length = split[TCPShieldUtils.constants[4]].length();
            if (length <= TCPShieldUtils.constants[2]) {
                // For method records, field 2 is a JVM method descriptor, resolved against this
                // class's loader.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[TCPShieldUtils.constants[2]], TCPShieldUtils.class.getClassLoader());
                if (length == TCPShieldUtils.constants[2]) {
                    methodHandle = lookup.findVirtual(clazz, memberName, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(clazz, memberName, methodDesc);
                }
            }
            else {
                // For field records, field 2 is a decimal index into linkClasses that gives the
                // field type, so it must be 0.
                final Class typeLookup = TCPShieldUtils.linkClasses[Integer.parseInt(split[TCPShieldUtils.constants[2]])];
                if (length == TCPShieldUtils.constants[4]) {
                    methodHandle = lookup.findGetter(clazz, memberName, typeLookup);
                }
                else if (length == TCPShieldUtils.constants[5]) {
                    // A length equal to constants[5] picks a static getter and one equal to
                    // constants[6] picks a setter. Any other length above 3 falls through to a
                    // static setter.
                    methodHandle = lookup.findStaticGetter(clazz, memberName, typeLookup);
                }
                else if (length == TCPShieldUtils.constants[6]) {
                    methodHandle = lookup.findSetter(clazz, memberName, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(clazz, memberName, typeLookup);
                }
            }
            // A ConstantCallSite fixes its target for good. Linkage.site then checks that the
            // target type equals the requested MethodType.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Failure returns null here. Linkage.site rejects the null as not a CallSite and
            // rethrows that as a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // The array is sized by constants[41], so that value must exceed every constants value
        // used as an index below. Slots are not filled in index order (slot constants[3] comes
        // between 25 and 26), so a new string must take a constants index not used here.
        TCPShieldUtils.strings = new String[TCPShieldUtils.constants[41]];
        // decodeXor needs no crypto provider. The other two decoders depend on MessageDigest and
        // Cipher and can leave null.
        TCPShieldUtils.strings[TCPShieldUtils.constants[0]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[1]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[2]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[4]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[5]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[6]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[7]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[8]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[9]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[10]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[11]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[12]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[13]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[14]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[15]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[16]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[17]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[18]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[19]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[20]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[21]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[22]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[23]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[24]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[25]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[3]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[26]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[27]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[28]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[29]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[30]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[31]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[32]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[33]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[34]] = decodeXor("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[35]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[36]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[37]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[38]] = decryptDes("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[39]] = decryptDigestKey("", "");
        TCPShieldUtils.strings[TCPShieldUtils.constants[40]] = decodeXor("", "");
    }

    private static void initConstants() {
        // There are 42 slots, indices 0 to 41. Slot 41 sizes the string table and slot 13 the link
        // table.
        TCPShieldUtils.constants = new int[42];
        // "".length() is 0, and 0 ANDed with anything stays 0, so slot 0 is 0 whatever the XOR
        // part gives.
        TCPShieldUtils.constants[0] = ("".length() & (0x87 ^ 0x9C ^ (0x2D ^ 0x18) ^ -" ".length()));
        // Slots 1, 2 and 4 are the lengths of strings of one, two and three spaces.
        TCPShieldUtils.constants[1] = " ".length();
        TCPShieldUtils.constants[2] = "  ".length();
        // The other slots are XORs of two literals. Changing one moves every table position that
        // reads that slot.
        TCPShieldUtils.constants[3] = (0x3C ^ 0x25);
        TCPShieldUtils.constants[4] = "   ".length();
        TCPShieldUtils.constants[5] = (0x61 ^ 0x65);
        TCPShieldUtils.constants[6] = (0x7A ^ 0x7F);
        TCPShieldUtils.constants[7] = (0xBA ^ 0xBC);
        TCPShieldUtils.constants[8] = (0x48 ^ 0x4F);
        TCPShieldUtils.constants[9] = (0x33 ^ 0x3B);
        TCPShieldUtils.constants[10] = (0xC2 ^ 0xCB);
        TCPShieldUtils.constants[11] = (0x91 ^ 0x9B);
        TCPShieldUtils.constants[12] = (0x64 ^ 0x6F);
        TCPShieldUtils.constants[13] = (0x1E ^ 0x12);
        TCPShieldUtils.constants[14] = (0xA7 ^ 0xAA);
        TCPShieldUtils.constants[15] = (0x52 ^ 0x5C);
        TCPShieldUtils.constants[16] = (0xE0 ^ 0xEF);
        TCPShieldUtils.constants[17] = (0x39 ^ 0x29);
        TCPShieldUtils.constants[18] = (0x6C ^ 0x7D);
        TCPShieldUtils.constants[19] = (0x84 ^ 0x96);
        TCPShieldUtils.constants[20] = (0x25 ^ 0x36);
        TCPShieldUtils.constants[21] = (0xB8 ^ 0xAC);
        TCPShieldUtils.constants[22] = (0x4A ^ 0x5F);
        TCPShieldUtils.constants[23] = (0x73 ^ 0x65);
        TCPShieldUtils.constants[24] = (0xD1 ^ 0xC6);
        TCPShieldUtils.constants[25] = (0x2B ^ 0x33);
        TCPShieldUtils.constants[26] = (0x9F ^ 0x85);
        TCPShieldUtils.constants[27] = (0x44 ^ 0x5F);
        TCPShieldUtils.constants[28] = (0x6D ^ 0x71);
        TCPShieldUtils.constants[29] = (0x3A ^ 0x27);
        TCPShieldUtils.constants[30] = (0xC5 ^ 0xDB);
        TCPShieldUtils.constants[31] = (0x80 ^ 0x9F);
        TCPShieldUtils.constants[32] = (0x47 ^ 0x67);
        TCPShieldUtils.constants[33] = (0x5B ^ 0x7A);
        TCPShieldUtils.constants[34] = (0xE3 ^ 0xC1);
        TCPShieldUtils.constants[35] = (0x16 ^ 0x35);
        TCPShieldUtils.constants[36] = (0xB0 ^ 0x94);
        TCPShieldUtils.constants[37] = (0x0D ^ 0x28);
        TCPShieldUtils.constants[38] = (0x72 ^ 0x54);
        TCPShieldUtils.constants[39] = (0xA9 ^ 0x8E);
        TCPShieldUtils.constants[40] = (0x5D ^ 0x75);
        TCPShieldUtils.constants[41] = (0xF4 ^ 0xDD);
    }

    // Decodes Base64 and XORs each char with the repeating key.
    private static String decodeXor(String encoded, final String key) {
        // The bytes are read as UTF-8 before the XOR, so the XOR runs over chars, not over the raw
        // bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        // The index starts at constants[0], which is 0, so the first char pairs with the first key
        // char.
        int index = TCPShieldUtils.constants[0];
        final char[] keyChars = key.toCharArray();
        final char[] chars = encoded.toCharArray();
        for (char c : chars) {
            // Key chars repeat. With a two-char key, chars 0, 1 and 2 use key chars 0, 1 and 0.
            // The key needs at least one char, since an empty key makes the modulo throw
            // ArithmeticException.
            sb.append((char)(c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(sb);
    }

    private static void initLinkTables() {
        // Sized by constants[13]. Each slot copies an already decoded string, so initStrings must
        // run first. A null string leaves a null record that bootstrap cannot split.
        TCPShieldUtils.linkNames = new String[TCPShieldUtils.constants[13]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[1]] = TCPShieldUtils.strings[TCPShieldUtils.constants[29]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[6]] = TCPShieldUtils.strings[TCPShieldUtils.constants[30]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[11]] = TCPShieldUtils.strings[TCPShieldUtils.constants[31]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[8]] = TCPShieldUtils.strings[TCPShieldUtils.constants[32]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[5]] = TCPShieldUtils.strings[TCPShieldUtils.constants[33]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[4]] = TCPShieldUtils.strings[TCPShieldUtils.constants[34]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[9]] = TCPShieldUtils.strings[TCPShieldUtils.constants[35]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[0]] = TCPShieldUtils.strings[TCPShieldUtils.constants[36]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[12]] = TCPShieldUtils.strings[TCPShieldUtils.constants[37]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[10]] = TCPShieldUtils.strings[TCPShieldUtils.constants[38]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[7]] = TCPShieldUtils.strings[TCPShieldUtils.constants[39]];
        TCPShieldUtils.linkNames[TCPShieldUtils.constants[2]] = TCPShieldUtils.strings[TCPShieldUtils.constants[40]];
        // The array has constants[1] slots, which is 1, so the only usable field-type index is 0.
        TCPShieldUtils.linkClasses = new Class[TCPShieldUtils.constants[1]];
        TCPShieldUtils.linkClasses[TCPShieldUtils.constants[0]] = List.class;
    }

    /**
     * Returns true at the first entry that matches and false once the list is used up, so an empty
     * list gives false.
     */
    public static boolean isTcpShieldServer(final String ipAddress) {
        // The iterator comes from the linked getIps call, not from the IPS field.
        final Iterator iterator = iterator(getIps());
        while (hasNext(iterator)) {
            // next is typed Object, so an element that is not a String throws ClassCastException
            // here.
            final String serverIpAddress = (String) next(iterator);
            // Entries starting with strings[constants[0]] take the range branch. Every other entry
            // must match through equalsAddress.
            if (startsWith(serverIpAddress, strings[constants[0]])) {
                // Range entry: rebuild the prefix without its last part and compare against that
                final String[] splits = split(serverIpAddress, strings[constants[1]]);
                final StringBuilder builder = new StringBuilder();
                // The index starts at 0 and is pre-incremented, so it equals splits.length only on
                // the last part, which the empty branch skips. For example, parts p, q, r, s build
                // p, separator, q, separator, r.
                int index = constants[0];
                for (String part : splits) {
                    if (++index == splits.length) {
                    }
                    else {
                        // The separator is added only once the builder has text, so there is no
                        // leading one. If a leading part is empty, the next part goes in without a
                        // separator.
                        if (!isEmpty(builderText(builder))) {
                            appendSeparator(builder, strings[constants[2]]);
                        }
                        append(builder, part);
                    }
                }
                if (inArea(ipAddress, toString(builder))) {
                    // constants[1] is 1, so this returns true.
                    return constants[1] != 0;
                }
            }
            else {
                if (equalsAddress(serverIpAddress, ipAddress)) {
                    return constants[1] != 0;
                }
            }
        }
        // constants[0] is 0, so this returns false.
        return constants[0] != 0;
    }

    // Decrypts a Base64 text with DES keyed by the first bytes of the digest of the given key.
    private static String decryptDes(String encoded, final String key) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("");
            // Arrays.copyOf cuts the digest to constants[9] bytes, or pads it with zero bytes if
            // the digest is shorter. SecretKeySpec takes those bytes as given.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(digest.digest(key.getBytes(StandardCharsets.UTF_8)), TCPShieldUtils.constants[9]), "DES");
            // The bare name "DES" lets the provider pick its default mode and padding, and
            // decryption must use those same defaults.
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // As in decryptDigestKey, a failure is printed and yields null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0 caches this call site. The first call links it and later calls reuse it. If linking
     * fails, the LinkageError is stored and rethrown on every later call, with no retry.
     */
    private static List listOf(final Object... values) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // This class's own lookup is passed, so bootstrap resolves members with this
                // class's access rights. The MethodType passed is what Linkage.site checks the
                // target against.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match listOfType exactly, an Object[] in and a
            // List out. The cast and argument type must stay as written, or the call throws
            // WrongMethodTypeException.
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact(values);
        }
        catch (Throwable thrown) {
            // pass rethrows the target's throwable unchanged, whether checked or not.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a handle to a static method of this class with the bootstrap signature. Each
     * wrapper fetches it from here before linking its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(TCPShieldUtils.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures are mapped to matching LinkageErrors, so the cell always
                // caches an error of one type.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // A cached error is thrown here from inside a wrapper's linking try block. That wrapper's
        // LinkageError catch then caches the same error in its own cell.
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the bootstrap method's parameters (Lookup, String, MethodType), returning CallSite,
     * so the lookup in bootstrapHandle can find it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, (Class<?>[])new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * One Object[] parameter and a List result, the exact shape invokeExact in listOf relies on.
     */
    private static MethodType listOfType() {
        return MethodType.methodType(List.class, (Class<?>[])new Class[]{Object[].class});
    }

    /**
     * Cell 2. Takes a List and returns an Iterator through the linked target.
     */
    private static Iterator iterator(final List list) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linkage.get()).getTarget().invokeExact(list);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, (Class<?>[])new Class[]{List.class});
    }

    /**
     * Cell 3. The type takes no arguments, so the linked record must be a static method with no
     * parameters or a static getter whose field type is List.
     */
    private static List getIps() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ipsType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (List) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ipsType() {
        return MethodType.methodType(List.class, (Class<?>[])new Class[0]);
    }

    /**
     * Cell 4. The type returns primitive boolean, so the cast must stay primitive for invokeExact
     * to accept it.
     */
    private static boolean hasNext(final Iterator iterator) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType hasNextType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[])new Class[]{Iterator.class});
    }

    /**
     * Cell 5. The result type is Object, whatever the list actually holds.
     */
    private static Object next(final Iterator iterator) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType nextType() {
        return MethodType.methodType(Object.class, (Class<?>[])new Class[]{Iterator.class});
    }

    /**
     * Cell 6. It shares stringPairBooleanType with inArea and equalsAddress, but its own cell lets
     * it link to a different target.
     */
    private static boolean startsWith(final String text, final String prefix) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairBooleanType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(text, prefix);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringPairBooleanType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[])new Class[]{String.class, String.class});
    }

    /**
     * Cell 7. Takes the entry and a separator and returns the parts array used by the range
     * branch.
     */
    private static String[] split(final String text, final String separator) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", splitType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String[]) ((CallSite) linkage.get()).getTarget().invokeExact(text, separator);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType splitType() {
        return MethodType.methodType(String[].class, (Class<?>[])new Class[]{String.class, String.class});
    }

    /**
     * Cell 8. Used only to decide whether a separator goes before the next part.
     */
    private static boolean isEmpty(final String text) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isEmptyType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(text);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType isEmptyType() {
        return MethodType.methodType(Boolean.TYPE, (Class<?>[])new Class[]{String.class});
    }

    /**
     * Cell 9. It has the same type as toString (cell 12), yet each caches its own target.
     */
    private static String builderText(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType builderToStringType() {
        return MethodType.methodType(String.class, (Class<?>[])new Class[]{StringBuilder.class});
    }

    /**
     * Cell 10. Shares appendType with append (cell 11). The caller ignores the returned builder.
     */
    private static StringBuilder appendSeparator(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, (Class<?>[])new Class[]{StringBuilder.class, String.class});
    }

    /**
     * Cell 11. Adds each kept part to the range prefix.
     */
    private static StringBuilder append(final StringBuilder sb, final String text) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, text);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Produces the finished prefix passed to inArea.
     */
    private static String toString(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13. Takes the address first and the built prefix second.
     */
    private static boolean inArea(final String address, final String area) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairBooleanType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(address, area);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, the last of the 15 cells, so a new wrapper needs the cell array in Linkage
     * enlarged.
     */
    private static boolean equalsAddress(final String first, final String second) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringPairBooleanType()), null);
            }
            catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(first, second);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    static {
        // The order here is required: constants provide every index, strings feed the link
        // records, and the list needs both.
        initConstants();
        initStrings();
        initLinkTables();
        // Sized by constants[3]. Entry slots are filled from string slots constants[3] to
        // constants[27], with entry slot constants[23] taking string slot constants[3].
        final String[] entries = new String[TCPShieldUtils.constants[3]];
        entries[TCPShieldUtils.constants[0]] = TCPShieldUtils.strings[TCPShieldUtils.constants[4]];
        entries[TCPShieldUtils.constants[1]] = TCPShieldUtils.strings[TCPShieldUtils.constants[5]];
        entries[TCPShieldUtils.constants[2]] = TCPShieldUtils.strings[TCPShieldUtils.constants[6]];
        entries[TCPShieldUtils.constants[4]] = TCPShieldUtils.strings[TCPShieldUtils.constants[7]];
        entries[TCPShieldUtils.constants[5]] = TCPShieldUtils.strings[TCPShieldUtils.constants[8]];
        entries[TCPShieldUtils.constants[6]] = TCPShieldUtils.strings[TCPShieldUtils.constants[9]];
        entries[TCPShieldUtils.constants[7]] = TCPShieldUtils.strings[TCPShieldUtils.constants[10]];
        entries[TCPShieldUtils.constants[8]] = TCPShieldUtils.strings[TCPShieldUtils.constants[11]];
        entries[TCPShieldUtils.constants[9]] = TCPShieldUtils.strings[TCPShieldUtils.constants[12]];
        entries[TCPShieldUtils.constants[10]] = TCPShieldUtils.strings[TCPShieldUtils.constants[13]];
        entries[TCPShieldUtils.constants[11]] = TCPShieldUtils.strings[TCPShieldUtils.constants[14]];
        entries[TCPShieldUtils.constants[12]] = TCPShieldUtils.strings[TCPShieldUtils.constants[15]];
        entries[TCPShieldUtils.constants[13]] = TCPShieldUtils.strings[TCPShieldUtils.constants[16]];
        entries[TCPShieldUtils.constants[14]] = TCPShieldUtils.strings[TCPShieldUtils.constants[17]];
        entries[TCPShieldUtils.constants[15]] = TCPShieldUtils.strings[TCPShieldUtils.constants[18]];
        entries[TCPShieldUtils.constants[16]] = TCPShieldUtils.strings[TCPShieldUtils.constants[19]];
        entries[TCPShieldUtils.constants[17]] = TCPShieldUtils.strings[TCPShieldUtils.constants[20]];
        entries[TCPShieldUtils.constants[18]] = TCPShieldUtils.strings[TCPShieldUtils.constants[21]];
        entries[TCPShieldUtils.constants[19]] = TCPShieldUtils.strings[TCPShieldUtils.constants[22]];
        entries[TCPShieldUtils.constants[20]] = TCPShieldUtils.strings[TCPShieldUtils.constants[23]];
        entries[TCPShieldUtils.constants[21]] = TCPShieldUtils.strings[TCPShieldUtils.constants[24]];
        entries[TCPShieldUtils.constants[22]] = TCPShieldUtils.strings[TCPShieldUtils.constants[25]];
        entries[TCPShieldUtils.constants[23]] = TCPShieldUtils.strings[TCPShieldUtils.constants[3]];
        entries[TCPShieldUtils.constants[24]] = TCPShieldUtils.strings[TCPShieldUtils.constants[26]];
        entries[TCPShieldUtils.constants[25]] = TCPShieldUtils.strings[TCPShieldUtils.constants[27]];
        // String[] is assignable to Object[], so the array is passed as the varargs array itself.
        // Each string becomes its own list element.
        IPS = listOf(entries);
    }

    // Lazily linked call sites and method handles, cached per cell.
    private static final class Linkage
    {
        /**
         * One slot per wrapper. Each wrapper uses a fixed slot number, and the slot stays null
         * until its first call.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked CallSite or MethodHandle. It is used only when error is null.
         */
        final Object value;
        /**
         * A stored linking failure. It takes precedence over value in get.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot. Under a race the first stored Linkage
         * wins, and every caller, including the thread that lost, gets that same one back.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a failed link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments must come in bootstrap order (lookup, name, type), because arguments[2] is
         * read as the requested MethodType.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // invokeWithArguments adapts the handle to the argument array, so the bootstrap
                // needs no exact call shape.
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested type exactly, or
                // WrongMethodTypeException is thrown, and later wrapped.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, LinkageError included, pass through unwrapped, so a wrapper's
                // LinkageError catch still sees them.
                throw error;
            }
            catch (Throwable thrown) {
                // Other throwables are wrapped in BootstrapMethodError, a LinkageError subclass,
                // so wrappers cache them too.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and has at least two parameters. The
         * result goes through an identity handle for the Class in arguments[2], which converts it
         * to that type as invoke would.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is, so the original error reaches the cache.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The default is IncompatibleClassChangeError. The three exception types checked below
            // are siblings, so at most one of them replaces it.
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
            // The cause is the original cause when there is one, else the exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // The generic cast is unchecked, so the throwable leaves as it is. The
            // RuntimeException return type lets callers write throw, so the compiler sees that the
            // path ends.
            throw (T) thrown;
        }

        static {
            // 15 cells, one for each wrapper index from 0 to 14.
            cells = new AtomicReferenceArray<Linkage>(15);
        }
    }
}
