/*
 * Holds one channel identifier as role-management settings and converts it to and from a BSON
 * Document, with the field keys looked up in static tables rather than written as literals. The
 * static block fills those tables in a fixed order: integer indexes first, then strings decoded by
 * DES or repeating-key XOR, then member-reference strings and a class table. The bootstrap method
 * turns a reference string chosen by a numeric name into a constant call site for a method, getter
 * or setter.
 */
package net.galrevik.modules.discord.module.impl.rolemanagement;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

public class RoleManagementSettings extends DocumentCommon<Document> {
    /**
     * Decoded strings: Document keys, the reference separator and reference texts, all reached
     * through indexes held in ints.
     */
    private static String[] strings;
    /**
     * Index table that every other static table reads, so it must be filled before them.
     */
    private static int[] ints;
    private static Class[] classes;
    private static String[] bootstrapRefs;
    /**
     * The only instance state; both conversion methods read or write it through the accessors.
     */
    public String channelId;

    public RoleManagementSettings() {
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    /**
     * Reads the channel id under the key at strings[ints[0]] and returns this for chaining.
     */
    public RoleManagementSettings readFromDocument(Document document) {
        this.setChannelId(document.getString(strings[ints[0]]));
        return this;
    }

    @Override
    public Document createDocument() {
        // Builds a new Document whose single entry is keyed by strings[ints[1]].
        return new Document().append(strings[ints[1]], this.getChannelId());
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return this.readFromDocument(document);
    }

    private static void initBootstrapRefs() {
        // Each slot takes a string that initStrings has already filled, so that call must run
        // first.
        bootstrapRefs = new String[ints[5]];
        bootstrapRefs[ints[3]] = strings[ints[3]];
        bootstrapRefs[ints[2]] = strings[ints[4]];
        bootstrapRefs[ints[1]] = strings[ints[5]];
        bootstrapRefs[ints[0]] = strings[ints[6]];
        bootstrapRefs[ints[4]] = strings[ints[7]];
        // Fills the field-type table that bootstrap indexes for getters and setters.
        initClasses();
    }

    private static void initStrings() {
        strings = new String[ints[8]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[3]] = decryptXor("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[7]] = decryptXor("", "");
    }

    private static void initClasses() {
        // One slot, String, the type used for field handles.
        classes = new Class[ints[1]];
        classes[ints[0]] = String.class;
    }

    private static void initInts() {
        ints = new int[9];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 184 ^ 188;
        ints[5] = 32 ^ 37;
        ints[6] = 68 ^ 38 ^ 116 ^ 16;
        ints[7] = 74 ^ 77;
        ints[8] = 41 ^ 33;
    }

    // Decodes a Base64 DES ciphertext with a key derived from the digest of the given key
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves a null entry in the string table instead of stopping class
            // loading.
            return null;
        }
    }

    // Decodes Base64 text and XORs it with the repeating key
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = obj.toCharArray();
        int length = chars.length;

        // The key repeats: with key "ab", the characters of the text are XORed with a, b, a, b and
        // so on.
        for(int i = 0; i < length; ++i) {
            char c = chars[i];
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(sb);
    }

    // Resolves an encoded method or field reference into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index into bootstrapRefs, and the separator string
            // splits the reference into owner class, member name, descriptor or class index, and a
            // marker whose length selects the kind of handle.
            String[] parts = bootstrapRefs[Integer.parseInt(name)].split(strings[ints[2]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle handle;
            int kind = parts[ints[3]].length();
            // Lengths up to 2 mean methods: 2 gives a virtual lookup and shorter markers give a
            // static one.
            if (kind <= ints[2]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[2]], RoleManagementSettings.class.getClassLoader());
                if (kind == ints[2]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // Field kinds read the type from the classes table, so the third part must be a
                // valid index there.
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[2]])];
                if (kind == ints[3]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }

            // The handle never changes, so a constant call site binds it once.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            // Lookup errors are printed and give a null call site.
            return null;
        }
    }

    static {
        // initInts must run first because every other initializer indexes into ints.
        initInts();
        initStrings();
        initBootstrapRefs();
    }
}
