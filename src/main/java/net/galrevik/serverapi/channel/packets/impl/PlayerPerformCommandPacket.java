/*
 * Carries a player UUID and a command string as a BSON Document and, on receipt, resolves an
 * APIPlayer and passes it the command. Every field access and outside call goes through a private
 * static helper that links a CallSite on first use by invoking this class's bootstrap method, then
 * caches the outcome in Linkage.linkages. The static initializer must fill ints, then strings,
 * then DecodeSTRs and tes, because each table indexes or copies the earlier ones. bootstrap then
 * reads DecodeSTRs and tes to find each call site's target.
 */
package net.galrevik.serverapi.channel.packets.impl;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * A packet whose state is the two public fields below, reached at run time through linked getter
 * and setter call sites rather than direct field access.
 */
public class PlayerPerformCommandPacket extends ChannelPacket {

    public UUID uniqueId;
    public String command;

    @Override
    public ChannelPacket emptyPacket() {
        return new PlayerPerformCommandPacket();
    }

    /**
     * Fills this packet from a Document and returns the same instance, so calls can be chained.
     * The UUID is read under the key in strings[0] and the command under strings[1].
     */
    public PlayerPerformCommandPacket readFromDocument_3(Document document) {
        // The UUID is read first and stored through the setter call site in cell 0. A failure to
        // link or read propagates unchecked through Linkage.pass.
        setUniqueIdOnRead(this, readUniqueId(strings[0], document));
        setCommandOnRead(this, readString(document, strings[1]));
        return this;
    }

    /**
     * Returns whatever the target linked in cell 12 returns for this packet and document. The call
     * site's type demands a PlayerPerformCommandPacket result.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return readFromDocumentCommon(this, document);
    }

    /**
     * Same call shape as readFromDocument_2, but linked separately in cell 21, so the two may
     * resolve to different targets.
     */
    @Override
    public ChannelPacket readFromDocument(Document document) {
        return readFromDocumentInto(this, document);
    }

    /**
     * Builds a fresh Document holding the UUID as a string and the command, under the keys in
     * strings[2] and strings[3].
     */
    @Override
    public Document createDocument() {
        // The UUID goes through a UUID-to-String call site before it is appended. The Document
        // returned by this append is the one the command is appended to next.
        Document document = appendUniqueId(new Document(), strings[2], uuidToString(getUniqueIdForDocument(this)));
        // The write keys come from strings[2] and strings[3], not the read keys in strings[0] and
        // strings[1].
        return appendCommand(document, strings[3], getCommandForDocument(this));
    }

    /**
     * Runs when the packet arrives. It obtains a CloudBasedCore from a no-argument call site and
     * passes it with this packet's UUID to a call site returning an APIPlayer. Core, player and
     * command then go to a void call site.
     */
    @Override
    public void received() {
        // The core is fetched through cell 16 here and through cell 19 for the next line. Each is
        // linked on its own, so the two lookups can reach different targets.
        APIPlayer player = findPlayer(getCoreForPlayer(), getUniqueIdForPlayer(this));
        handleCommand(getCoreForCommand(), player, getCommandForPerform(this));
    }

    /**
     * Reads the UUID through the getter call site in cell 13, not the uniqueId field directly.
     */
    public UUID getUniqueId() {
        return getUniqueIdField(this);
    }

    /**
     * Writes through the setter call site in cell 11. Its type is the same as cell 0's, but it is
     * linked independently.
     */
    public void setUniqueId(UUID uniqueId) {
        setUniqueIdField(this, uniqueId);
    }

    public String getCommand() {
        return getCommandField(this);
    }

    public void setCommand(String command) {
        setCommandField(this, command);
    }

    /**
     * Small integer constants built from literal arithmetic by initInts. They serve as array
     * sizes, array indexes and cipher arguments throughout the class.
     */
    private static int ints[];
    /**
     * Decoded strings indexed through ints. They supply the Document keys, the field separator
     * used by bootstrap, and the raw descriptors copied into DecodeSTRs.
     */
    private static String[] strings;
    /**
     * Field types for the getter and setter branch of bootstrap, chosen by a numeric index parsed
     * from a descriptor.
     */
    private static Class[] tes;
    /**
     * Member descriptors, one per bootstrap token. bootstrap parses the token as an int and uses
     * it as the index into this array.
     */
    private static String[] DecodeSTRs;

    static {
        // The order matters: initStrings indexes ints, and initDesStrings copies from strings.
        initInts();
        initStrings();
        initDesStrings();
    }

    /**
     * Derives a key by hashing the key text and keeping the first ints[8] bytes of the digest. It
     * then Base64-decodes the input, decrypts it and reads the result as UTF-8. Any exception is
     * printed and the method returns null, so a failed entry leaves a null slot in strings.
     */
    private static String decryptDES(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The cipher mode is taken from the ints table rather than a Cipher constant.
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the running counter modulo the key length. For a three-character key with the counter
     * starting at 0, input characters 0, 1, 2 and 3 use key characters 0, 1, 2 and 0.
     */
    private static String decodeXOR(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyArray = key.toCharArray();
        // The counter starts at ints[0] and grows by one per input character, so the key repeats
        // cyclically.
        int counter = ints[0];
        for (char ch : input.toCharArray()) {
            result.append((char) (ch ^ keyArray[counter % keyArray.length]));
            counter++;
        }
        return String.valueOf(result);
    }

    /**
     * Works like decryptDES, except the key is the whole digest rather than a truncated copy. The
     * algorithm names are passed as given. On any exception it prints the trace and returns null.
     */
    private static String decryptHash(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Allocates ints[17] slots and fills each from one of the three decoders. Slot indexes come
     * from ints, so the assignment order here is not the slot order.
     */
    private static void initStrings() {
        strings = new String[ints[17]];
        strings[ints[0]] = decodeXOR("", "");
        strings[ints[1]] = decryptDES("", "");
        strings[ints[2]] = decryptDES("", "");
        strings[ints[3]] = decryptDES("", "");
        strings[ints[4]] = decodeXOR("", "");
        strings[ints[5]] = decodeXOR("", "");
        strings[ints[9]] = decryptHash("", "");
        strings[ints[10]] = decodeXOR("", "");
        strings[ints[8]] = decryptHash("", "");
        strings[ints[11]] = decryptDES("", "");
        strings[ints[12]] = decryptDES("", "");
        strings[ints[7]] = decodeXOR("", "");
        strings[ints[6]] = decryptHash("", "");
        strings[ints[13]] = decryptHash("", "");
        strings[ints[14]] = decryptHash("", "");
        strings[ints[15]] = decryptHash("", "");
        strings[ints[16]] = decryptDES("", "");
    }

    /**
     * Resolves one call site. The token selects a DecodeSTRs entry, which is split on
     * strings[ints[4]] into a class name, a member name, a third field and a kind field. The
     * length of the kind field picks the lookup. On any exception it prints the trace and returns
     * null, and Linkage.site then turns that null into a ClassCastException wrapped in
     * BootstrapMethodError.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String token, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        CallSite callSite = null;
        try {
            String[] refs = DecodeSTRs[Integer.parseInt(token)].split(strings[ints[4]]);
            // The class is loaded by name with Class.forName, so it must be reachable from this
            // class's loader.
            Class<?> refc = Class.forName(refs[ints[0]]);
            String name = refs[ints[1]];
            MethodHandle handle = null;
            // k is the length of the field at ints[3], which is index 3, since ints[3] is the
            // length of a three-space string. A length up to ints[2] means a method; a longer one
            // means a field.
            int k = refs[ints[3]].length();
            if (k <= ints[2]) {
                // For methods, the third field is a JVM method descriptor, resolved against this
                // class's loader. A length equal to ints[2] gives a virtual method; a shorter one
                // gives a static method.
                MethodType methodType = MethodType.fromMethodDescriptorString(refs[ints[2]], PlayerPerformCommandPacket.class.getClassLoader());
                if (k == ints[2]) {
                    handle = lookup.findVirtual(refc, name, methodType);
                } else {
                    handle = lookup.findStatic(refc, name, methodType);
                }
            } else {
                // For fields, the third field is an index into tes giving the field type. Kind
                // lengths of ints[3], ints[4] and ints[5] give an instance getter, a static getter
                // and an instance setter. Any other length gives a static setter.
                Class<?> t = tes[Integer.parseInt(refs[ints[2]])];
                if (k == ints[3]) {
                    handle = lookup.findGetter(refc, name, t);
                } else if (k == ints[4]) {
                    handle = lookup.findStaticGetter(refc, name, t);
                } else if (k == ints[5]) {
                    handle = lookup.findSetter(refc, name, t);
                } else {
                    handle = lookup.findStaticSetter(refc, name, t);
                }
            }
            // A ConstantCallSite fixes the target for good, so each linked cell keeps calling the
            // same handle.
            callSite = new ConstantCallSite(handle);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return callSite;
    }

    /**
     * Copies selected strings entries into DecodeSTRs, whose size is ints[6]. A null left by a
     * failed decode is copied as null.
     */
    private static void initDesStrings() {
        DecodeSTRs = new String[ints[6]];
        DecodeSTRs[ints[7]] = strings[ints[5]];
        DecodeSTRs[ints[8]] = strings[ints[9]];
        DecodeSTRs[ints[2]] = strings[ints[10]];
        DecodeSTRs[ints[1]] = strings[ints[8]];
        DecodeSTRs[ints[3]] = strings[ints[11]];
        DecodeSTRs[ints[12]] = strings[ints[12]];
        DecodeSTRs[ints[10]] = strings[ints[7]];
        DecodeSTRs[ints[5]] = strings[ints[6]];
        DecodeSTRs[ints[9]] = strings[ints[13]];
        DecodeSTRs[ints[0]] = strings[ints[14]];
        DecodeSTRs[ints[4]] = strings[ints[15]];
        DecodeSTRs[ints[11]] = strings[ints[16]];
        // tes has ints[2] slots. Slot ints[1] holds String and slot ints[0] holds UUID, matching
        // the two field types this packet exposes.
        tes = new Class[ints[2]];
        tes[ints[1]] = String.class;
        tes[ints[0]] = UUID.class;
    }

    /**
     * Each value is a constant expression. ints[1], ints[2] and ints[3] are the lengths of one-,
     * two- and three-space strings, and the rest come from XOR and additive arithmetic on
     * literals.
     */
    private static void initInts() {
        ints = new int[18];
        ints[0] = (0x91 ^ 0x81) & ~(0x95 ^ 0x85);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x1c ^ 0x18;
        ints[5] = 0x98 ^ 0x9d;
        ints[6] = 80 + 59 - 120 + 124 ^ 4 + 16 - -3 + 108;
        ints[7] = 0xca ^ 0xc1;
        ints[8] = 0x13 ^ 0x1b;
        ints[9] = 87 + 30 - 91 + 112 ^ 136 + 134 - 253 + 123;
        ints[10] = 0xbf ^ 0xb8;
        ints[11] = 76 + 20 - 20 + 100 ^ 32 + 14 - -102 + 37;
        ints[12] = 0x83 ^ 0x89;
        ints[13] = 0xb6 ^ 0x90 ^ (0x24 ^ 0xf);
        ints[14] = 97 + 19 - -57 + 2 ^ 134 + 120 - 204 + 111;
        ints[15] = 0x60 ^ 0x6f;
        ints[16] = 0xd0 ^ 0xc0;
        ints[17] = 0x9f ^ 0x8e;
    }

    // Each call site below is linked once through the bootstrap method and cached in its own cell.
    private static void setUniqueIdOnRead(PlayerPerformCommandPacket instance, UUID uniqueId) {
        // The cell is null only until the first call stores a Linkage. After that, even a stored
        // failure is reused, without another link attempt.
        Linkage linked = Linkage.linkages.get(0);
        if (linked == null) {
            try {
                // The MethodType passed here must equal the linked target's type exactly.
                // Linkage.site checks this, because invokeExact below would otherwise throw at
                // every call.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidSetterType()), null);
            } catch (LinkageError error) {
                // A linkage error is stored as the cell's outcome, so every later call rethrows
                // the same error from Linkage.get.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, uniqueId);
        } catch (Throwable ex) {
            // pass rethrows the original throwable unchecked, so checked exceptions from the
            // target reach the caller unwrapped.
            throw Linkage.pass(ex);
        }
    }

    /**
     * Finds the static bootstrap method of this class by its MethodType and caches the handle in
     * cell 1. That cell holds a MethodHandle, not a CallSite.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.linkages.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PlayerPerformCommandPacket.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is first converted into the matching LinkageError,
                // so it can be stored and rethrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape of an instance setter taking a UUID. Cells 0 and 11 both use it.
     */
    private static MethodType uuidSetterType() {
        Class<?>[] parameters = {PlayerPerformCommandPacket.class, UUID.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Returns the UUID that the target linked in cell 2 produces from a key and a Document.
     */
    private static UUID readUniqueId(String key, Document document) {
        Linkage linked = Linkage.linkages.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readUniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType readUniqueIdType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static void setCommandOnRead(PlayerPerformCommandPacket instance, String newValue) {
        Linkage linked = Linkage.linkages.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, newValue);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType stringSetterType() {
        Class<?>[] parameters = {PlayerPerformCommandPacket.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Reads a String from a Document. The key is typed as Object to match the linked target's
     * exact type.
     */
    private static String readString(Document document, Object object) {
        Linkage linked = Linkage.linkages.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, object);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType readStringType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void setCommandField(PlayerPerformCommandPacket instance, String newValue) {
        Linkage linked = Linkage.linkages.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, newValue);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Appends a value to a Document and returns the Document for chaining. Cells 6 and 7 share
     * this shape but are linked separately.
     */
    private static Document appendCommand(Document document, String string, Object object) {
        Linkage linked = Linkage.linkages.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, string, object);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Document appendUniqueId(Document document, String string, Object object) {
        Linkage linked = Linkage.linkages.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, string, object);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Converts a UUID to its String form through cell 8 before it is stored in a Document.
     */
    private static String uuidToString(UUID uuid) {
        Linkage linked = Linkage.linkages.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType uuidToStringType() {
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Each getter cell (9, 13 and 17 for the UUID, and 10, 14 and 20 for the command) is linked on
     * its own, although several share one MethodType.
     */
    private static UUID getUniqueIdForDocument(PlayerPerformCommandPacket instance) {
        Linkage linked = Linkage.linkages.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType uuidGetterType() {
        Class<?>[] parameters = {PlayerPerformCommandPacket.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static String getCommandForDocument(PlayerPerformCommandPacket instance) {
        Linkage linked = Linkage.linkages.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType stringGetterType() {
        Class<?>[] parameters = {PlayerPerformCommandPacket.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void setUniqueIdField(PlayerPerformCommandPacket instance, UUID newValue) {
        Linkage linked = Linkage.linkages.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, newValue);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static PlayerPerformCommandPacket readFromDocumentCommon(PlayerPerformCommandPacket instance, Document document) {
        Linkage linked = Linkage.linkages.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PlayerPerformCommandPacket) ((CallSite) linked.get()).getTarget().invokeExact(instance, document);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType readFromDocumentType() {
        Class<?>[] parameters = {PlayerPerformCommandPacket.class, Document.class};
        return MethodType.methodType(PlayerPerformCommandPacket.class, parameters);
    }

    private static UUID getUniqueIdField(PlayerPerformCommandPacket instance) {
        Linkage linked = Linkage.linkages.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String getCommandField(PlayerPerformCommandPacket instance) {
        Linkage linked = Linkage.linkages.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Looks up an APIPlayer from a core and a UUID. The result goes straight into handleCommand,
     * with no null check here.
     */
    private static APIPlayer findPlayer(CloudBasedCore cloudBasedCore, UUID uniqueId) {
        Linkage linked = Linkage.linkages.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore, uniqueId);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType findPlayerType() {
        Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Obtains the core from a call site with no arguments, so the target must be a static method
     * or a static field getter.
     */
    private static CloudBasedCore getCoreForPlayer() {
        Linkage linked = Linkage.linkages.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static UUID getUniqueIdForPlayer(PlayerPerformCommandPacket instance) {
        Linkage linked = Linkage.linkages.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Hands the core, the player and the command to a void target. Exceptions it throws propagate
     * to received's caller.
     */
    private static void handleCommand(CloudBasedCore cloudBasedCore, APIPlayer player, String string) {
        Linkage linked = Linkage.linkages.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleCommandType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore, player, string);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType handleCommandType() {
        Class<?>[] parameters = {CloudBasedCore.class, APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static CloudBasedCore getCoreForCommand() {
        Linkage linked = Linkage.linkages.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String getCommandForPerform(PlayerPerformCommandPacket instance) {
        Linkage linked = Linkage.linkages.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static PlayerPerformCommandPacket readFromDocumentInto(PlayerPerformCommandPacket instance, Document document) {
        Linkage linked = Linkage.linkages.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (PlayerPerformCommandPacket) ((CallSite) linked.get()).getTarget().invokeExact(instance, document);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Holds one cached link outcome, either a value or a LinkageError. It also provides the
     * helpers that create, check and rethrow these outcomes.
     */
    private static final class Linkage {
        /**
         * Has 22 cells, matching the highest cell index used above, which is 21. Cells are shared
         * by every thread, so linking is lazy and lock-free.
         */
        static final AtomicReferenceArray<Linkage> linkages = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int ordinal, Object value, LinkageError error) {
            // compareAndSet keeps only the first outcome stored. If two threads link the same cell
            // at once, both then read back and use that one winner.
            linkages.compareAndSet(ordinal, null, new Linkage(value, error));
            return linkages.get(ordinal);
        }

        /**
         * Returns the cached value, or rethrows the stored error, so a failed cell fails the same
         * way on every call.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle with the lookup, name and type. It rejects a result that is
         * not a CallSite, or whose target type differs from the requested type in arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. It invokes the bootstrap and passes the result through an identity handle
         * for the class in arguments[2], so the value is cast to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is;
         * otherwise it picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError by the
         * exception's kind, falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException)
                error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException)
                error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException)
                error = new NoSuchFieldError(exception.getMessage());
            // The new error's cause is the original exception's cause if it has one, and the
            // exception itself if not, so the root problem stays visible.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so any throwable, checked or not, is rethrown without
         * wrapping. It never returns. The RuntimeException return type only lets callers write
         * throw Linkage.pass(ex) to satisfy the compiler.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
