/*
 * Holds one punishment template, made of a type, a time, a name and a material, and converts it to
 * and from a BSON Document. The getters, readFromDocument and createDocument do not touch the
 * fields or the Document directly. They call private static helpers, and each helper invokes a
 * cached CallSite target whose handle is found on first use through a bootstrap. That bootstrap
 * reads a link table of strings that the static initializer decodes. Each helper owns one slot in
 * Linkage.cells and keeps its first linkage result, or its first LinkageError, for the life of the
 * class. The static initializer must fill ints, then strings, then linkTable, because each table
 * is built from the one before.
 */
package net.galrevik.modules.punishment;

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

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;

/**
 * Extends DocumentCommon with org.bson.Document as its document type, so readFromDocument fills
 * this instance in place and createDocument builds a fresh Document from it.
 */
public class PunishmentTemplate extends DocumentCommon<Document> {

    /**
     * The four public fields are the template's state; the getters and the two conversion methods
     * read and write them only through method handles, so a field's type must match the Class
     * entry used for its link entry.
     */
    public PunishmentType type;
    public long time;
    public String name;
    public XMaterial material;

    /**
     * Decoded text indexed through ints; holds the document keys used by the conversion methods,
     * the link-table separator and the link-table entries themselves.
     */
    private static String[] strings;
    /**
     * Field types that a link entry selects by a numeric index when it describes a getter or
     * setter rather than a method.
     */
    private static Class<?>[] classes;
    /**
     * One entry per linkable member, parsed by the bootstrap; an entry's position is the number
     * the bootstrap receives as its call-site name.
     */
    private static String[] linkTable;
    /**
     * Index table read by nearly every other line; most entries equal their own position, but
     * positions 9 to 17 are permuted, so always look up ints[n] rather than assuming it equals n.
     */
    private static int[] ints;

    static {
        // __initInts__ must run first because the string table takes its size and every slot from
        // ints, and the link table is copied from strings, so this order cannot be changed.
        __initInts__();
        __initStrings__();
        __initLinkTable__();
    }

    /**
     * Resolves through typeOf, which uses cell 0; the other three getters use cells 23, 24 and 25,
     * so each getter links its own handle independently.
     */
    public PunishmentType getType() {
        return typeOf(this);
    }

    public long getTime() {
        return timeOf(this);
    }

    public String getName() {
        return nameOf(this);
    }

    public XMaterial getMaterial() {
        return materialOf(this);
    }

    @Override
    public PunishmentTemplate readFromDocument(Document document) {
        setName(this, __internal_read_name__(document, strings[ints[0]]));
        setMaterial(this, parseMaterial(__internal_read_material__(document, strings[ints[1]])));
        setType(this, parseType(__internal_read_type__(document, strings[ints[2]])));
        // readTime takes the key before the document, the reverse of the three String readers
        // above, because its descriptor is (String, Document)long.
        setTime(this, readTime(strings[ints[3]], document));
        return this;
    }

    @Override
    public Document createDocument() {
        // Material and type are stored as text, and time is boxed to Long by timeBox, because each
        // append helper takes an Object and invokeExact does not box or convert arguments.
        return appendTime(appendType(appendMaterial(appendName(new Document(), strings[ints[4]], nameValue(this)),
                strings[ints[5]], materialText(materialValue(this))), strings[ints[6]], typeText(typeValue(this))),
                strings[ints[7]], timeBox(timeValue(this)));
    }

    /**
     * Creates a 26-slot table, since ints[26] is 26, and fills every slot 0 to 25 exactly once
     * through one of three decoders; a decoder that fails leaves null in its slot.
     */
    private static void __initStrings__() {
        strings = new String[ints[26]];
        strings[ints[0]] = decodeKeyed("", "");
        strings[ints[1]] = decodeDes("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[3]] = decodeDes("", "");
        strings[ints[4]] = decodeKeyed("", "");
        strings[ints[5]] = decodeKeyed("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[7]] = decodeXor("", "");
        // Slot 8 is the separator the bootstrap uses to split a link-table entry into its four
        // parts.
        strings[ints[8]] = decodeKeyed("", "");
        // Slots 9 to 25 are written in permuted order because ints[9] through ints[17] are
        // permuted; they become the link-table entries.
        strings[ints[11]] = decodeDes("",
                "");
        strings[ints[12]] = decodeDes("",
                "");
        strings[ints[10]] = decodeXor("",
                "");
        strings[ints[13]] = decodeXor("",
                "");
        strings[ints[15]] = decodeDes("",
                "");
        strings[ints[16]] = decodeKeyed("",
                "");
        strings[ints[17]] = decodeKeyed("",
                "");
        strings[ints[14]] = decodeKeyed("",
                "");
        strings[ints[9]] = decodeKeyed("",
                "");
        strings[ints[18]] = decodeDes("",
                "");
        strings[ints[19]] = decodeXor("",
                "");
        strings[ints[20]] = decodeKeyed("",
                "");
        strings[ints[21]] = decodeKeyed("",
                "");
        strings[ints[22]] = decodeKeyed("",
                "");
        strings[ints[23]] = decodeXor("",
                "");
        strings[ints[24]] = decodeDes("",
                "");
        strings[ints[25]] = decodeDes("",
                "");
    }

    // Link table entries for the call sites, and the field types they refer to by index.
    private static void __initLinkTable__() {
        // Sized to ints[9], which is 17, and every position 0 to 16 receives exactly one decoded
        // entry, copied from strings slots 9 to 25.
        linkTable = new String[ints[9]];
        linkTable[ints[10]] = strings[ints[11]];
        linkTable[ints[0]] = strings[ints[12]];
        linkTable[ints[8]] = strings[ints[10]];
        linkTable[ints[7]] = strings[ints[13]];
        linkTable[ints[14]] = strings[ints[15]];
        linkTable[ints[15]] = strings[ints[16]];
        linkTable[ints[2]] = strings[ints[17]];
        linkTable[ints[3]] = strings[ints[14]];
        linkTable[ints[5]] = strings[ints[9]];
        linkTable[ints[13]] = strings[ints[18]];
        linkTable[ints[4]] = strings[ints[19]];
        linkTable[ints[1]] = strings[ints[20]];
        linkTable[ints[6]] = strings[ints[21]];
        linkTable[ints[11]] = strings[ints[22]];
        linkTable[ints[12]] = strings[ints[23]];
        linkTable[ints[16]] = strings[ints[24]];
        linkTable[ints[17]] = strings[ints[25]];

        // Four field types at positions 0 to 3: String, XMaterial, PunishmentType and long,
        // matching the types of the name, material, type and time fields.
        classes = new Class[ints[4]];
        classes[ints[3]] = long.class;
        classes[ints[0]] = java.lang.String.class;
        classes[ints[2]] = PunishmentType.class;
        classes[ints[1]] = XMaterial.class;
    }

    /**
     * Base64-decodes the given String and XORs its characters with the repeated key.
     *
     * @param obj the encoded String.
     * @param key the key to XOR with.
     * @return the decoded String.
     */
    private static String decodeXor(String obj, String key) {
        // The Base64 bytes are read as UTF-8 and the XOR runs over chars, not bytes, so a
        // multi-byte character is one unit here.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and charIndex start equal and advance together, so character i uses key
        // character i modulo the key length; for a 3-char key, characters 0, 3 and 6 share key
        // character 0.
        int keyIndex = ints[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int charIndex = ints[0];
        while (charIndex < length) {
            char c = chars[charIndex];
            // Each output char is the input char XOR the key char, for example 0x41 XOR 0x03 gives
            // 0x42.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts the given base64 encoded String with DES, using the first eight bytes of the key's digest.
     *
     * @param obj the encrypted String.
     * @param key the key the cipher key is derived from.
     * @return the decrypted String or null if an error occurred.
     */
    private static String decodeDes(String obj, String key) {
        try {
            // The digest is truncated to ints[8], eight bytes, which is the key length DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and yields null, so the string slot the caller fills is left
            // null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts the given base64 encoded String, using the key's full digest as the cipher key.
     *
     * @param obj the encrypted String.
     * @param key the key the cipher key is derived from.
     * @return the decrypted String or null if an error occurred.
     */
    private static String decodeKeyed(String obj, String key) {
        try {
            // Unlike decodeDes, the whole digest becomes the key, so the digest length must suit
            // the cipher named in getInstance.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[2] is again Cipher.DECRYPT_MODE.
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Bootstrap for the call sites: a link table entry holds the owner class, the member name, a method
    // descriptor or field type index, and a marker whose length selects the kind of handle.
    private static CallSite llIIIllllll(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // Parts after splitting on strings slot 8: 0 is the owner class name, 1 is the member
            // name, 2 is a method descriptor or a classes index, 3 is the marker.
            String[] split = linkTable[Integer.parseInt(index)].split(strings[ints[8]]);
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // The marker's length chooses the handle: length 1 gives a static method, 2 a virtual
            // method, 3 an instance getter, 4 a static getter, 5 an instance setter, and any
            // longer length a static setter.
            int length = split[ints[3]].length();
            if (length <= ints[2]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]],
                        PunishmentTemplate.class.getClassLoader());
                if (length == ints[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field handles, part 2 is a decimal index into classes; for example "3" with
                // a 3-char marker gives a getter for a long field.
                Class<?> typeLookup = classes[Integer.parseInt(split[ints[2]])];
                if (length == ints[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite keeps this target for good, so the helpers' caching of the site
            // never goes stale.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Lookup and parse failures are printed and return null, which Linkage.site then
            // rejects as not being a CallSite.
            ex.printStackTrace();
            return null;
        }
    }

    private static void __initInts__() {
        // Sized 27 so that index 26, the string table's size, is available.
        ints = new int[27];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
        // Positions 9 to 17 hold the permuted values 17, 11, 9, 10, 12, 16, 13, 14 and 15; every
        // other position holds its own index.
        ints[9] = 17;
        ints[10] = 11;
        ints[11] = 9;
        ints[12] = 10;
        ints[13] = 12;
        ints[14] = 16;
        ints[15] = 13;
        ints[16] = 14;
        ints[17] = 15;
        ints[18] = 18;
        ints[19] = 19;
        ints[20] = 20;
        ints[21] = 21;
        ints[22] = 22;
        ints[23] = 23;
        ints[24] = 24;
        ints[25] = 25;
        ints[26] = 26;
    }

    /**
     * The pattern for every helper below: read cell 0, and if it is empty, run the bootstrap with
     * a Lookup of this class and the expected MethodType, then store either the resulting site or
     * the LinkageError raised. Afterwards, invoke the site's target exactly.
     */
    private static PunishmentType typeOf (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(0);
        if (l == null) {
            try {
                // Linkage.store keeps whichever result reached the cell first, so if two threads
                // link at once, both go on with the same site.
                l = Linkage.store(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfDescriptor()), null);
            } catch (LinkageError e) {
                // A linkage failure is cached as well, so every later call rethrows the same error
                // instead of linking again.
                l = Linkage.store(0, null, e);
            }
        }
        try {
            // The cast to PunishmentType makes the call's return type match typeOfDescriptor
            // exactly, which invokeExact requires.
            return (PunishmentType) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            // rethrow passes the Throwable on unchanged, checked or not, so exceptions from the
            // target reach the caller without wrapping.
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Uses cell 1 to cache one MethodHandle to a static method of this class with the bootstrap's
     * signature; every other helper calls this before its own first link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage l = null;
        l = Linkage.cells.get(1);
        if (l == null) {
            try {
                l = Linkage.store(1, MethodHandles.lookup().findStatic(PunishmentTemplate.class, "", bootstrapDescriptor()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup exceptions become LinkageErrors so they can be cached and
                // rethrown like the other helpers' failures.
                l = Linkage.store(1, null, Linkage.toLinkageError(e));
            } catch (LinkageError err) {
                l = Linkage.store(1, null, err);
            }
        }
        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapDescriptor() {
        // (Lookup, String, MethodType)CallSite, the same parameter list and return type as
        // llIIIllllll.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class , String.class , MethodType.class } );
    }

    private static MethodType typeOfDescriptor() {
        // Shared by typeOf in cell 0 and typeValue in cell 20.
        return MethodType.methodType(PunishmentType.class, new Class[]{PunishmentTemplate.class } );
    }

    /**
     * Links through cell 2; the target's type must be (PunishmentTemplate, String)void.
     */
    private static void setName (net.galrevik.modules.punishment.PunishmentTemplate template, java.lang.String value) {
        Linkage l = null;
        l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.store(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setNameDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(2, null, e);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(template, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType setNameDescriptor() {
        return MethodType.methodType(Void.TYPE, new Class[]{PunishmentTemplate.class , java.lang.String.class } );
    }

    /**
     * Cell 3; the key is typed Object because the descriptor's second parameter is Object, so a
     * String key is passed without conversion.
     */
    private static java.lang.String __internal_read_name__ (org.bson.Document document, java.lang.Object key) {
        Linkage l = null;
        l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.store(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(3, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) l.get()).getTarget().invokeExact(document, key);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType readStringDescriptor() {
        // Shared by the three String readers in cells 3, 6 and 9.
        return MethodType.methodType(java.lang.String.class, new Class[]{Document.class , java.lang.Object.class } );
    }

    /**
     * Cell 4; stores an XMaterial through a handle of type (PunishmentTemplate, XMaterial)void.
     */
    private static void setMaterial (net.galrevik.modules.punishment.PunishmentTemplate template, net.galrevik.xversions.XMaterial value) {
        Linkage l = null;
        l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.store(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setMaterialDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(4, null, e);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(template, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType setMaterialDescriptor() {
        return MethodType.methodType(Void.TYPE, new Class[]{PunishmentTemplate.class , XMaterial.class } );
    }

    /**
     * Cell 5; turns the material text read from the document into an XMaterial.
     */
    private static net.galrevik.xversions.XMaterial parseMaterial (java.lang.String text) {
        Linkage l = null;
        l = Linkage.cells.get(5);
        if (l == null) {
            try {
                l = Linkage.store(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", parseMaterialDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(5, null, e);
            }
        }
        try {
            return (net.galrevik.xversions.XMaterial) ((CallSite) l.get()).getTarget().invokeExact(text);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType parseMaterialDescriptor() {
        return MethodType.methodType(net.galrevik.xversions.XMaterial.class, new Class[]{java.lang.String.class } );
    }

    /**
     * Cell 6; identical in shape to __internal_read_name__ but links its own site.
     */
    private static java.lang.String __internal_read_material__ (org.bson.Document document, java.lang.Object key) {
        Linkage l = null;
        l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.store(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(6, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) l.get()).getTarget().invokeExact(document, key);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 7; stores the parsed PunishmentType.
     */
    private static void setType (net.galrevik.modules.punishment.PunishmentTemplate template, net.galrevik.serverapi.enums.PunishmentType value) {
        Linkage l = null;
        l = Linkage.cells.get(7);
        if (l == null) {
            try {
                l = Linkage.store(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTypeDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(7, null, e);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(template, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType setTypeDescriptor() {
        return MethodType.methodType(Void.TYPE, new Class[]{PunishmentTemplate.class , PunishmentType.class } );
    }

    /**
     * Cell 8; turns the type text read from the document into a PunishmentType.
     */
    private static net.galrevik.serverapi.enums.PunishmentType parseType (java.lang.String text) {
        Linkage l = null;
        l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.store(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", parseTypeDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(8, null, e);
            }
        }
        try {
            return (net.galrevik.serverapi.enums.PunishmentType) ((CallSite) l.get()).getTarget().invokeExact(text);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType parseTypeDescriptor() {
        return MethodType.methodType(net.galrevik.serverapi.enums.PunishmentType.class, new Class[]{java.lang.String.class } );
    }

    /**
     * Cell 9; reads the type text.
     */
    private static java.lang.String __internal_read_type__ (org.bson.Document document, java.lang.Object key) {
        Linkage l = null;
        l = Linkage.cells.get(9);
        if (l == null) {
            try {
                l = Linkage.store(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(9, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) l.get()).getTarget().invokeExact(document, key);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 10; the value is a primitive long, matching Long.TYPE in setTimeDescriptor.
     */
    private static void setTime (net.galrevik.modules.punishment.PunishmentTemplate template, long value) {
        Linkage l = null;
        l = Linkage.cells.get(10);
        if (l == null) {
            try {
                l = Linkage.store(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setTimeDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(10, null, e);
            }
        }
        try {
            ((CallSite) l.get()).getTarget().invokeExact(template, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType setTimeDescriptor() {
        return MethodType.methodType(Void.TYPE, new Class[]{PunishmentTemplate.class , Long.TYPE } );
    }

    /**
     * Cell 11; returns a primitive long, and the (long) cast lets invokeExact see the return type
     * the descriptor names.
     */
    private static long readTime (java.lang.String key, org.bson.Document document) {
        Linkage l = null;
        l = Linkage.cells.get(11);
        if (l == null) {
            try {
                l = Linkage.store(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readTimeDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(11, null, e);
            }
        }
        try {
            return (long) ((CallSite) l.get()).getTarget().invokeExact(key, document);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType readTimeDescriptor() {
        return MethodType.methodType(Long.TYPE, new Class[]{java.lang.String.class , Document.class } );
    }

    /**
     * Cell 12; the descriptor returns a Document, which lets createDocument nest these calls.
     */
    private static org.bson.Document appendTime (org.bson.Document document, java.lang.String key, java.lang.Object value) {
        Linkage l = null;
        l = Linkage.cells.get(12);
        if (l == null) {
            try {
                l = Linkage.store(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(12, null, e);
            }
        }
        try {
            return (org.bson.Document) ((CallSite) l.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType appendDescriptor() {
        // Shared by the four append helpers in cells 12 to 15.
        return MethodType.methodType(Document.class, new Class[]{Document.class , java.lang.String.class , java.lang.Object.class } );
    }

    /**
     * Cell 13; appends the type text.
     */
    private static org.bson.Document appendType (org.bson.Document document, java.lang.String key, java.lang.Object value) {
        Linkage l = null;
        l = Linkage.cells.get(13);
        if (l == null) {
            try {
                l = Linkage.store(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(13, null, e);
            }
        }
        try {
            return (org.bson.Document) ((CallSite) l.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 14; appends the material text.
     */
    private static org.bson.Document appendMaterial (org.bson.Document document, java.lang.String key, java.lang.Object value) {
        Linkage l = null;
        l = Linkage.cells.get(14);
        if (l == null) {
            try {
                l = Linkage.store(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(14, null, e);
            }
        }
        try {
            return (org.bson.Document) ((CallSite) l.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 15; runs first in createDocument, on a new Document.
     */
    private static org.bson.Document appendName (org.bson.Document document, java.lang.String key, java.lang.Object value) {
        Linkage l = null;
        l = Linkage.cells.get(15);
        if (l == null) {
            try {
                l = Linkage.store(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(15, null, e);
            }
        }
        try {
            return (org.bson.Document) ((CallSite) l.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 16; reads the name for createDocument, separately from nameOf in cell 24 even though
     * the descriptors match.
     */
    private static java.lang.String nameValue (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(16);
        if (l == null) {
            try {
                l = Linkage.store(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(16, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType nameOfDescriptor() {
        // Shared by cells 16 and 24.
        return MethodType.methodType(java.lang.String.class, new Class[]{PunishmentTemplate.class } );
    }

    /**
     * Cell 17; converts an XMaterial to the String stored in the document.
     */
    private static java.lang.String materialText (net.galrevik.xversions.XMaterial material) {
        Linkage l = null;
        l = Linkage.cells.get(17);
        if (l == null) {
            try {
                l = Linkage.store(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialTextDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(17, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) l.get()).getTarget().invokeExact(material);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType materialTextDescriptor() {
        return MethodType.methodType(java.lang.String.class, new Class[]{XMaterial.class } );
    }

    /**
     * Cell 18; reads the material for createDocument.
     */
    private static net.galrevik.xversions.XMaterial materialValue (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(18);
        if (l == null) {
            try {
                l = Linkage.store(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialOfDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(18, null, e);
            }
        }
        try {
            return (net.galrevik.xversions.XMaterial) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType materialOfDescriptor() {
        // Shared by cells 18 and 25.
        return MethodType.methodType(net.galrevik.xversions.XMaterial.class, new Class[]{PunishmentTemplate.class } );
    }

    /**
     * Cell 19; converts a PunishmentType to the String stored in the document.
     */
    private static java.lang.String typeText (net.galrevik.serverapi.enums.PunishmentType type) {
        Linkage l = null;
        l = Linkage.cells.get(19);
        if (l == null) {
            try {
                l = Linkage.store(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeTextDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(19, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) l.get()).getTarget().invokeExact(type);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType typeTextDescriptor() {
        return MethodType.methodType(java.lang.String.class, new Class[]{PunishmentType.class } );
    }

    /**
     * Cell 20; reads the type for createDocument, separately from typeOf in cell 0.
     */
    private static net.galrevik.serverapi.enums.PunishmentType typeValue (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(20);
        if (l == null) {
            try {
                l = Linkage.store(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(20, null, e);
            }
        }
        try {
            return (net.galrevik.serverapi.enums.PunishmentType) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 21; takes a primitive long and returns a Long, so the time can pass as the Object the
     * append descriptor expects.
     */
    private static java.lang.Long timeBox (long value) {
        Linkage l = null;
        l = Linkage.cells.get(21);
        if (l == null) {
            try {
                l = Linkage.store(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timeBoxDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(21, null, e);
            }
        }
        try {
            return (java.lang.Long) ((CallSite) l.get()).getTarget().invokeExact(value);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType timeBoxDescriptor() {
        return MethodType.methodType(java.lang.Long.class, new Class[]{Long.TYPE } );
    }

    /**
     * Cell 22; reads the time for createDocument.
     */
    private static long timeValue (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(22);
        if (l == null) {
            try {
                l = Linkage.store(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timeOfDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(22, null, e);
            }
        }
        try {
            return (long) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    private static MethodType timeOfDescriptor() {
        // Shared by cells 22 and 23.
        return MethodType.methodType(Long.TYPE, new Class[]{PunishmentTemplate.class } );
    }

    /**
     * Cell 23; backs getTime.
     */
    private static long timeOf (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(23);
        if (l == null) {
            try {
                l = Linkage.store(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", timeOfDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(23, null, e);
            }
        }
        try {
            return (long) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 24; backs getName.
     */
    private static java.lang.String nameOf (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(24);
        if (l == null) {
            try {
                l = Linkage.store(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameOfDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(24, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    /**
     * Cell 25; backs getMaterial.
     */
    private static net.galrevik.xversions.XMaterial materialOf (net.galrevik.modules.punishment.PunishmentTemplate template) {
        Linkage l = null;
        l = Linkage.cells.get(25);
        if (l == null) {
            try {
                l = Linkage.store(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialOfDescriptor()), null);
            } catch (LinkageError e) {
                l = Linkage.store(25, null, e);
            }
        }
        try {
            return (net.galrevik.xversions.XMaterial) ((CallSite) l.get()).getTarget().invokeExact(template);
        } catch (Throwable e) {
            throw Linkage.rethrow( e);
        }
    }

    // Caches the linkage result or error of each call site by its index.
    private static final class Linkage {
        /**
         * One slot per helper, indexed by the number that helper passes to store; a null slot
         * means that helper has not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(27);
        /**
         * Exactly one of value and error is meaningful: a successful link stores a null error, and
         * a failed link stores a null value.
         */
        final java.lang.Object value;
        final LinkageError error;

        Linkage(java.lang.Object value, LinkageError error) {
            this.value = value;this.error = error;
        }

        static Linkage store (int id, java.lang.Object value, LinkageError error) {
            // compareAndSet writes only into an empty slot, and the slot is then read back, so the
            // caller gets the winning Linkage even if its own was discarded.
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        java.lang.Object get() {
            // Throws the cached error on every call, so a failed link keeps failing the same way.
            if (this.error != null)
                throw this.error;
            else
                return this.value;
        }

        /**
         * The args are the Lookup, the name and the expected MethodType, so args[2] is the type
         * the returned target must have.
         */
        static java.lang.Object site(MethodHandle bootstrap, java.lang.Object ...args) {
            try {
                java.lang.Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite))
                    throw new ClassCastException();
                // The target's type must equal the expected type exactly, because the helpers call
                // invokeExact with that shape.
                if (!((CallSite) callSite).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters, the first of them a Lookup;
         * then it invokes the bootstrap and passes the result through the identity handle for the
         * class in args[2], which casts the result to that class.
         */
        static java.lang.Object constant(MethodHandle bootstrap, java.lang.Object ...args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Reuses a LinkageError cause when there is one; otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their matching Errors, and anything
         * else to IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException opEx) {
            if (opEx.getCause() instanceof LinkageError)
                return (LinkageError) opEx.getCause();
            else {
                LinkageError err = new IncompatibleClassChangeError(opEx.getMessage());
                if (opEx instanceof IllegalAccessException)
                    err = new IllegalAccessError(opEx.getMessage());
                if (opEx instanceof NoSuchMethodException)
                    err = new NoSuchMethodError(opEx.getMessage());
                if (opEx instanceof NoSuchFieldException)
                    err = new NoSuchFieldError(opEx.getMessage());
                // The cause is the original exception's own cause if it has one, otherwise the
                // exception itself; for example, a NoSuchMethodException with no cause becomes a
                // NoSuchMethodError caused by that exception.
                err.initCause(opEx.getCause() == null ? opEx : opEx.getCause());
                return err;
            }
        }

        /**
         * The cast to T is erased, so t is thrown as it is, even if it is a checked exception; the
         * RuntimeException return type lets callers write "throw rethrow(e)", though the method
         * never returns normally.
         */
        @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T {
            throw (T) t;
        }
    }
}
