/*
 * Note is one note entry, holding a unique id, a reason and a long time value, tied to the
 * PunishmentPlayer passed to its constructor, that converts to and from a BSON Document.
 * createDocument writes the three fields and readFromDocument fills them back into the same
 * instance. The document keys come from a static string table that the static initializer decodes
 * at class load, using index values from a constants table. A link table built from that string
 * table feeds bootstrap, which turns a numbered spec into a constant call site bound to a method
 * or field handle.
 */
package net.galrevik.modules.punishment.model;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

/**
 * Lombok builds equals, hashCode and toString from the non-static fields only, so the static
 * tables are left out, and two notes compare equal only if their owning players are equal too.
 */
@EqualsAndHashCode
@ToString
public class Note extends DocumentCommon<Document> {

    /**
     * Set once by the constructor, and Lombok adds no setter for it because it is final.
     */
    @Getter
    public final PunishmentPlayer punishmentPlayer;

    @Setter @Getter
    public UUID uniqueId;
    @Setter @Getter
    public String reason;
    /**
     * A primitive long, so it reads as 0 until set or loaded from a document.
     */
    @Setter @Getter
    public long time;

    @Override
    public Document createDocument() {
        // Uses the string table entries at 3, 4 and 5 as keys. getUniqueId().toString() needs
        // uniqueId to be non-null, or this throws NullPointerException.
        return new Document()
                .append(strings[3], getUniqueId().toString())
                .append(strings[4], getReason())
                .append(strings[5], getTime());
    }
    /**
     * constants holds table indexes, strings the decoded texts, classes the field types for link
     * specs, and linkSpecs the call-site specs.
     */
    private static int[] constants;
    private static String[] strings;
    private static Class[] classes;
    private static String[] linkSpecs;

    // index table used to address the string and link tables
    private static void initConstants() {
        // The first six entries equal their own index (constants[k] is k for k up to 5), while the
        // rest map to other values. For example, constants[14] is 11, so strings[constants[14]] is
        // strings[11], the separator that bootstrap splits on.
        constants = new int[40];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 59;
        constants[7] = 32;
        constants[8] = 43;
        constants[9] = 6;
        constants[10] = 7;
        constants[11] = 8;
        constants[12] = 9;
        constants[13] = 10;
        constants[14] = 11;
        constants[15] = 25;
        constants[16] = 19;
        constants[17] = 12;
        constants[18] = 13;
        constants[19] = 14;
        constants[20] = 18;
        constants[21] = 15;
        constants[22] = 16;
        constants[23] = 17;
        constants[24] = 22;
        constants[25] = 24;
        constants[26] = 21;
        constants[27] = 20;
        constants[28] = 23;
        constants[29] = 26;
        constants[30] = 27;
        constants[31] = 28;
        constants[32] = 29;
        constants[33] = 30;
        constants[34] = 31;
        constants[35] = 33;
        constants[36] = 34;
        constants[37] = 35;
        constants[38] = 36;
        constants[39] = 37;
    }

    private static String decryptDes(String str, String key) {
        try {
            // The key is the UTF-8 bytes of key, hashed and cut to constants[11] = 8 bytes, the
            // DES key length. Mode constants[2] = 2 is Cipher.DECRYPT_MODE. Any exception is
            // printed and turns into a null result, so the table slot ends up null.
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithFullKey(String str, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key with no truncation. The
            // failure handling is the same: print and return null.
            SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The input is Base64-decoded to text, then each char is XORed with the key char at the same
     * position modulo the key length. With a 3-char key, char 4 uses key char 1. There is no catch
     * here, so a bad input throws into the caller.
     */
    private static String decryptXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        final char[] charArray;
        final int length = (charArray = str.toCharArray()).length;
        int i = constants[0];
        while (i < length) {
            final char c = charArray[i];
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(builder);
    }

    private static void initLinks() {
        (classes = new Class[constants[4]])[constants[0]] = UUID.class;
        Note.classes[constants[1]] = String.class;
        Note.classes[constants[3]] = PunishmentPlayer.class;
        Note.classes[constants[2]] = Long.TYPE;
        (linkSpecs = new String[constants[15]])[constants[16]] = Note.strings[constants[17]];
        Note.linkSpecs[constants[12]] = Note.strings[constants[18]];
        Note.linkSpecs[constants[1]] = Note.strings[constants[19]];
        Note.linkSpecs[constants[20]] = Note.strings[constants[21]];
        Note.linkSpecs[constants[19]] = Note.strings[constants[22]];
        Note.linkSpecs[constants[18]] = Note.strings[constants[23]];
        Note.linkSpecs[constants[24]] = Note.strings[constants[20]];
        Note.linkSpecs[constants[25]] = Note.strings[constants[16]];
        Note.linkSpecs[constants[26]] = Note.strings[constants[27]];
        Note.linkSpecs[constants[21]] = Note.strings[constants[26]];
        Note.linkSpecs[constants[3]] = Note.strings[constants[24]];
        Note.linkSpecs[constants[4]] = Note.strings[constants[28]];
        Note.linkSpecs[constants[23]] = Note.strings[constants[25]];
        Note.linkSpecs[constants[5]] = Note.strings[constants[15]];
        Note.linkSpecs[constants[10]] = Note.strings[constants[29]];
        Note.linkSpecs[constants[14]] = Note.strings[constants[30]];
        Note.linkSpecs[constants[9]] = Note.strings[constants[31]];
        Note.linkSpecs[constants[17]] = Note.strings[constants[32]];
        Note.linkSpecs[constants[2]] = Note.strings[constants[33]];
        Note.linkSpecs[constants[11]] = Note.strings[constants[34]];
        Note.linkSpecs[constants[13]] = Note.strings[constants[7]];
        Note.linkSpecs[constants[22]] = Note.strings[constants[35]];
        Note.linkSpecs[constants[28]] = Note.strings[constants[36]];
        Note.linkSpecs[constants[27]] = Note.strings[constants[37]];
        Note.linkSpecs[constants[0]] = Note.strings[constants[38]];
    }

    private static void initStrings() {
        // The table holds 37 slots (constants[39]), and each slot from 0 to 36 is assigned exactly
        // once. Slots 0 to 2 are the read keys, 3 to 5 the write keys, 11 the separator, and 12 to
        // 36 feed linkSpecs.
        strings = new String[constants[39]];
        Note.strings[constants[0]] = decryptDes("", "");
        Note.strings[constants[1]] = decryptXor("", "");
        Note.strings[constants[2]] = decryptDes("", "");
        Note.strings[constants[3]] = decryptXor("", "");
        Note.strings[constants[4]] = decryptXor("", "");
        Note.strings[constants[5]] = decryptXor("", "");
        Note.strings[constants[9]] = decryptXor("", "");
        Note.strings[constants[10]] = decryptDes("", "");
        Note.strings[constants[11]] = decryptDes("", "");
        Note.strings[constants[12]] = decryptXor("", "");
        Note.strings[constants[13]] = decryptWithFullKey("", "");
        Note.strings[constants[14]] = decryptXor("", "");
        Note.strings[constants[17]] = decryptDes("", "");
        Note.strings[constants[18]] = decryptDes("", "");
        Note.strings[constants[19]] = decryptDes("", "");
        Note.strings[constants[21]] = decryptWithFullKey("", "");
        Note.strings[constants[22]] = decryptXor("", "");
        Note.strings[constants[23]] = decryptDes("", "");
        Note.strings[constants[20]] = decryptWithFullKey("", "");
        Note.strings[constants[16]] = decryptWithFullKey("", "");
        Note.strings[constants[27]] = decryptWithFullKey("", "");
        Note.strings[constants[26]] = decryptWithFullKey("", "");
        Note.strings[constants[24]] = decryptWithFullKey("", "");
        Note.strings[constants[28]] = decryptDes("", "");
        Note.strings[constants[25]] = decryptDes("", "");
        Note.strings[constants[15]] = decryptDes("", "");
        Note.strings[constants[29]] = decryptWithFullKey("", "");
        Note.strings[constants[30]] = decryptWithFullKey("", "");
        Note.strings[constants[31]] = decryptXor("", "");
        Note.strings[constants[32]] = decryptDes("", "");
        Note.strings[constants[33]] = decryptWithFullKey("", "");
        Note.strings[constants[34]] = decryptWithFullKey("", "");
        Note.strings[constants[7]] = decryptWithFullKey("", "");
        Note.strings[constants[35]] = decryptXor("", "");
        Note.strings[constants[36]] = decryptWithFullKey("", "");
        Note.strings[constants[37]] = decryptWithFullKey("", "");
        Note.strings[constants[38]] = decryptDes("", "");
    }

    // resolves a call site from its link spec: owner, member name, descriptor or field type index, and kind
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String invokedName, final MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is a decimal index into linkSpecs, so a name such as "7" selects
            // linkSpecs[7].
            final int nameIndex = Integer.parseInt(invokedName);
            final String linkSpec = Note.linkSpecs[nameIndex];
            // After the split, part 0 is the owner class name, part 1 the member name, part 2 a
            // method descriptor or a classes index, and part 3 the access kind.
            final String[] linkParts = linkSpec.split(Note.strings[constants[14]]);
            final Class<?> owner = Class.forName(linkParts[constants[0]]);
            final String memberName = linkParts[constants[1]];
            // Only the length of part 3 counts, not its text. Length 2 gives a virtual method, 0
            // or 1 a static method, 3 an instance getter, 4 a static getter, 5 an instance setter,
            // and any longer length a static setter.
            final int opcode = linkParts[constants[3]].length();
            MethodHandle handle = null;
            if (opcode <= constants[2]) {
                // The descriptor is resolved through Note's own class loader, so the types it
                // names must be visible to it.
                final MethodType methodType = MethodType.fromMethodDescriptorString(linkParts[constants[2]], Note.class.getClassLoader());
                if (opcode == constants[2]) {
                    handle = caller.findVirtual(owner, memberName, methodType);
                }
                else {
                    handle = caller.findStatic(owner, memberName, methodType);
                }
            }
            else {
                // Here part 2 is a number, not a descriptor. For example, "1" picks classes[1],
                // which is String.
                final Class<?> fieldType = Note.classes[Integer.parseInt(linkParts[constants[2]])];
                if (opcode == constants[3]) {
                    handle = caller.findGetter(owner, memberName, fieldType);
                }
                else if (opcode == constants[4]) {
                    handle = caller.findStaticGetter(owner, memberName, fieldType);
                }
                else if (opcode == constants[5]) {
                    handle = caller.findSetter(owner, memberName, fieldType);
                }
                else {
                    handle = caller.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite binds the handle for good, so the lookup runs only once per site.
            return new ConstantCallSite(handle);
        }
        catch (Exception e) {
            // Any lookup or parse failure is printed and returns null instead of a call site.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the owner is set here, and the other fields keep their defaults until set or read.
     */
    public Note(final PunishmentPlayer punishmentPlayer) {
        this.punishmentPlayer = punishmentPlayer;
    }

    /**
     * Lombok's equals checks this on the other object, and instanceof lets subclasses pass.
     */
    public boolean canEqual(Object other) {
        return other instanceof Note;
    }

    @Override
    public Note readFromDocument(Document document) {
        uniqueId = getUUID(Note.strings[constants[0]], document);
        reason = document.getString(Note.strings[constants[1]]);
        time = CastUtils.getLong(Note.strings[constants[2]], document);
        return this;
    }

    static {
        // The order is fixed: both later steps index through constants, and initLinks copies from
        // strings. An exception escaping here, for example from decryptXor, fails class
        // initialization with ExceptionInInitializerError.
        initConstants();
        initStrings();
        initLinks();
    }

}
