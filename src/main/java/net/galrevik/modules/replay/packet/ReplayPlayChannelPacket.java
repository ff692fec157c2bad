/*
 * Carries a player UUID and a replay identifier across the channel as a BSON Document, and on
 * receipt schedules a task that looks the player up and starts that replay for them. Field reads
 * and writes, document access, scheduling and player lookups all go through method handles. Each
 * helper that owns a Linkage cell links its call site on first use by calling bootstrap, through
 * Linkage.site, with a spec name and its exact MethodType. It caches either the result or the
 * LinkageError in that cell, then calls the target with invokeExact. bootstrap resolves the spec
 * against the strings table; those entries, the document keys and the toString text all come from
 * encryptedStrings. The static initializer must build ints, then encryptedStrings, then strings,
 * because each step indexes into the one before it.
 */
package net.galrevik.modules.replay.packet;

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

import net.galrevik.modules.replay.ReplayApiProvider;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bson.Document;
import org.bukkit.entity.Player;

/**
 * The only instance state declared here is uniqueId and replayId, so equality, hashing, the
 * document form and toString all depend on exactly these two values.
 */
public class ReplayPlayChannelPacket extends ChannelPacket {

    /**
     * The player the replay is for: written to the document in string form by createDocument, and
     * used to look the player up when the scheduled task in received runs.
     */
    public UUID uniqueId;
    /**
     * Handed to the replay provider when the task runs, and copied into and out of the document
     * unchanged.
     */
    public String replayId;

    /**
     * Has 34 slots, filled by initEncryptedStrings. Slots 0 and 1 are the keys createDocument
     * writes and slots 2 and 3 the keys readFromDocument reads. Slots 4 to 6 are the toString
     * text, slot 7 is the separator bootstrap splits specs on, and slots 8 to 33 are copied into
     * strings.
     */
    private static String[] encryptedStrings;
    /**
     * Set up by initInts; most entries hold a small slot number, so ints[k] is how the rest of the
     * class names a slot. For example, ints[12] is 8, used both as a table slot and as the DES key
     * length.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter specs, picked by the number in a spec's third part: 0
     * gives UUID and 1 gives String.
     */
    private static Class[] classes;
    /**
     * Specs indexed by the number bootstrap receives as its name argument; 26 entries, each copied
     * from one of encryptedStrings slots 8 to 33 in a shuffled order.
     */
    private static String[] strings;

    @Override
    public ChannelPacket readFromDocument(Document doc) {
        // readUniqueIdFrom takes the key before the document, while readStringFrom takes the
        // document first. Each order follows its helper's linked type, (String, Document)UUID
        // versus (Document, Object)String, which invokeExact must match.
        writeUniqueId(this, readUniqueIdFrom(encryptedStrings[ints[2]], doc));
        writeReplayId(this, readStringFrom(doc, encryptedStrings[ints[3]]));
        // Fills and returns the receiving instance itself rather than a new packet.
        return this;
    }

    @Override
    public ChannelPacket emptyPacket() {
        // Both fields start null; readFromDocument or the setters fill them afterwards.
        return new ReplayPlayChannelPacket();
    }

    @Override
    public void received() {
        // Defers the work through the cloud core with a delay of 30 in that scheduler's units; the
        // int it returns is dropped.
        runLater(getCloudCore(), () -> {
            // The packet's fields are read inside the task, so their values when it runs, not when
            // the packet arrived, decide which player and replay are used.
            APIPlayer apiPlayer = getApiPlayer(getCloudCoreForReceive(), uniqueIdForReceive(this));
            BukkitAPIPlayer bukkitPlayer = toBukkitPlayer(apiPlayer);
            // When the check fails, the task just returns: no replay starts and nothing retries.
            if (!isPlayerValid(bukkitPlayer)) return;
            // Java evaluates the arguments left to right, so the module and provider are fetched
            // first, then the replay id, then the Bukkit Player. The boolean from startReplay is
            // ignored.
            startReplay(getReplayApiProvider(getReplayModule()), replayIdForReceive(this), toPlayer(bukkitPlayer));
        }, 30L);
    }

    @Override
    public Document createDocument() {
        // Built inside out. The UUID's string form is put first under the key in slot 0. The
        // Document that put returns then receives replayId under the key in slot 1.
        return putReplayIdField(putUniqueIdField(new Document(), encryptedStrings[ints[0]], uuidToString(uniqueIdForDocument(this))), encryptedStrings[ints[1]], replayIdForDocument(this));
    }

    public String getReplayId() {
        // Reads the field through call site 9 instead of directly; a failed link shows up here as
        // the cached LinkageError.
        return loadReplayId(this);
    }

    public void setReplayId(String replayId) {
        // Writes through its own setter call site, cell 22, separate from the one readFromDocument
        // uses.
        assignReplayId(this, replayId);
    }

    public UUID getUniqueId() {
        // Reads through cell 45; like every accessor here, it fails with the same cached error on
        // every call if linking failed once.
        return readUniqueId(this);
    }

    public void setUniqueId(UUID uniqueId) {
        // Writes through cell 36 with type (ReplayPlayChannelPacket, UUID)void.
        assignUniqueId(this, uniqueId);
    }

    @Override
    public int hashCode() {
        // Starts at 1, multiplies by 59 for each field and adds that field's hash, or 43 for null.
        // With both fields null: 1*59+43 = 102, then 102*59+43 = 6061. The arithmetic wraps on int
        // overflow.
        final int PRIME = ints[4];
        int result = ints[1];
        Object uniqueIdValue = uniqueIdForHash(this);
        // hashOfUniqueId is reached only with a non-null value, so its linked target never
        // receives null from here.
        result = result * PRIME + (uniqueIdValue == null ? ints[5] : hashOfUniqueId(uniqueIdValue));
        Object replayIdValue = replayIdForHash(this);
        result = result * PRIME + (replayIdValue == null ? ints[5] : hashOfReplayId(replayIdValue));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The identity check returns before any call site is linked or invoked.
        if (o == this) return true;
        if (!(o instanceof ReplayPlayChannelPacket)) return false;
        ReplayPlayChannelPacket other = (ReplayPlayChannelPacket) o;
        // The linked check gets other first and this second. If its target is canEqual called on
        // the first argument, other decides whether it accepts this. That keeps equals symmetric
        // when a subclass narrows canEqual.
        if (!canEqualCall(other, this)) return false;
        Object thisUniqueId = uniqueIdForEquals(this);
        Object otherUniqueId = uniqueIdForEqualsOther(other);
        // Null equals only null. A non-null value goes to the linked equality call with this
        // packet's value first; the other value may still be null there.
        if (thisUniqueId == null) {
            if (otherUniqueId != null) return false;
        } else if (!uniqueIdsEqual(thisUniqueId, otherUniqueId)) {
            return false;
        }
        // replayId follows the same null rule, and both fields must match for true.
        Object thisReplayId = replayIdForEquals(this);
        Object otherReplayId = replayIdForEqualsOther(other);
        if (thisReplayId == null) {
            if (otherReplayId != null) return false;
        } else if (!replayIdsEqual(thisReplayId, otherReplayId)) {
            return false;
        }
        return true;
    }

    public boolean canEqual(Object other) {
        // Accepts this class and any subclass; equals consults it so that a subclass narrowing it
        // can reject mixed pairs.
        return other instanceof ReplayPlayChannelPacket;
    }

    @Override
    public String toString() {
        // Reads inside out but appends in reading order: slot 4 text, uniqueId, slot 5 text,
        // replayId, slot 6 text, then the conversion to String. uniqueId goes through the
        // Object-typed append, so a null UUID reaches that target as null.
        return builderToString(appendLast(appendReplayId(appendSecond(appendUniqueId(appendFirst(new StringBuilder(), encryptedStrings[ints[6]]),
                uniqueIdForToString(this)), encryptedStrings[ints[7]]), replayIdForToString(this)), encryptedStrings[ints[8]]));
    }

    static {
        // The order matters. Both other initializers index through ints, and initStrings copies
        // from encryptedStrings, so running it before initEncryptedStrings would dereference a
        // null array.
        initInts();
        initEncryptedStrings();
        initStrings();
    }

    private static void initInts() {
        // 37 entries. ints[36] is 34, the size of encryptedStrings, and ints[10] is 26, the size
        // of strings.
        ints = new int[37];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 2;
        ints[3] = 3;
        // 59 and 43 are the multiplier and the null contribution in hashCode; entries 0 to 3 and 6
        // onward serve as slot numbers.
        ints[4] = 59;
        ints[5] = 43;
        ints[6] = 4;
        ints[7] = 5;
        ints[8] = 6;
        ints[9] = 7;
        ints[10] = 26;
        ints[11] = 22;
        ints[12] = 8;
        ints[13] = 9;
        ints[14] = 11;
        ints[15] = 10;
        ints[16] = 12;
        ints[17] = 13;
        ints[18] = 14;
        ints[19] = 24;
        ints[20] = 15;
        ints[21] = 16;
        ints[22] = 17;
        ints[23] = 18;
        ints[24] = 19;
        ints[25] = 20;
        ints[26] = 21;
        ints[27] = 23;
        ints[28] = 25;
        ints[29] = 27;
        ints[30] = 28;
        ints[31] = 29;
        ints[32] = 30;
        ints[33] = 31;
        ints[34] = 32;
        ints[35] = 33;
        ints[36] = 34;
    }

    // Call site specs for the bootstrap method, taken from the decrypted string table
    private static void initStrings() {
        // Each of the 26 slots is assigned exactly once. For example, strings[22] receives
        // encryptedStrings[8], because ints[11] is 22 and ints[12] is 8.
        strings = new String[ints[10]];
        strings[ints[11]] = encryptedStrings[ints[12]];
        strings[ints[8]] = encryptedStrings[ints[13]];
        strings[ints[14]] = encryptedStrings[ints[15]];
        strings[ints[13]] = encryptedStrings[ints[14]];
        strings[ints[15]] = encryptedStrings[ints[16]];
        strings[ints[12]] = encryptedStrings[ints[17]];
        strings[ints[9]] = encryptedStrings[ints[18]];
        strings[ints[19]] = encryptedStrings[ints[20]];
        strings[ints[0]] = encryptedStrings[ints[21]];
        strings[ints[1]] = encryptedStrings[ints[22]];
        // Target and source slot coincide here: ints[23] is 18, so strings[18] receives
        // encryptedStrings[18].
        strings[ints[23]] = encryptedStrings[ints[23]];
        strings[ints[2]] = encryptedStrings[ints[24]];
        strings[ints[6]] = encryptedStrings[ints[25]];
        strings[ints[22]] = encryptedStrings[ints[26]];
        strings[ints[20]] = encryptedStrings[ints[11]];
        strings[ints[7]] = encryptedStrings[ints[27]];
        strings[ints[18]] = encryptedStrings[ints[19]];
        strings[ints[24]] = encryptedStrings[ints[28]];
        strings[ints[27]] = encryptedStrings[ints[10]];
        strings[ints[16]] = encryptedStrings[ints[29]];
        strings[ints[26]] = encryptedStrings[ints[30]];
        strings[ints[21]] = encryptedStrings[ints[31]];
        strings[ints[3]] = encryptedStrings[ints[32]];
        strings[ints[25]] = encryptedStrings[ints[33]];
        strings[ints[17]] = encryptedStrings[ints[34]];
        strings[ints[28]] = encryptedStrings[ints[35]];
        // Two field types, used by specs whose third part is a number instead of a method
        // descriptor.
        classes = new Class[ints[2]];
        classes[ints[1]] = String.class;
        classes[ints[0]] = UUID.class;
    }

    private static void initEncryptedStrings() {
        // Fills all 34 slots, 0 to 33, once each, with three decoders chosen per slot. A slot
        // whose decryptDes or decryptDesRaw call throws is left null, because those two catch and
        // return null.
        encryptedStrings = new String[ints[36]];
        encryptedStrings[ints[0]] = decryptDesRaw("", "");
        encryptedStrings[ints[1]] = decryptDesRaw("", "");
        encryptedStrings[ints[2]] = decryptDes("", "");
        encryptedStrings[ints[3]] = decryptDes("", "");
        encryptedStrings[ints[6]] = decryptDesRaw("", "");
        // decryptXor has no catch, so a failure in any of its calls aborts class initialization
        // with ExceptionInInitializerError rather than leaving a null slot.
        encryptedStrings[ints[7]] = decryptXor("", "");
        encryptedStrings[ints[8]] = decryptDesRaw("", "");
        encryptedStrings[ints[9]] = decryptDesRaw("", "");
        encryptedStrings[ints[12]] = decryptDesRaw("", "");
        encryptedStrings[ints[13]] = decryptXor("", "");
        encryptedStrings[ints[15]] = decryptXor("", "");
        encryptedStrings[ints[14]] = decryptDes("", "");
        encryptedStrings[ints[16]] = decryptXor("", "");
        encryptedStrings[ints[17]] = decryptXor("", "");
        encryptedStrings[ints[18]] = decryptXor("", "");
        encryptedStrings[ints[20]] = decryptDes("", "");
        encryptedStrings[ints[21]] = decryptDesRaw("", "");
        encryptedStrings[ints[22]] = decryptDesRaw("", "");
        encryptedStrings[ints[23]] = decryptDes("", "");
        encryptedStrings[ints[24]] = decryptDes("", "");
        encryptedStrings[ints[25]] = decryptDesRaw("", "");
        encryptedStrings[ints[26]] = decryptDes("", "");
        encryptedStrings[ints[11]] = decryptXor("", "");
        encryptedStrings[ints[27]] = decryptDes("", "");
        encryptedStrings[ints[19]] = decryptXor("", "");
        encryptedStrings[ints[28]] = decryptDesRaw("", "");
        encryptedStrings[ints[10]] = decryptDes("", "");
        encryptedStrings[ints[29]] = decryptDes("", "");
        encryptedStrings[ints[30]] = decryptDesRaw("", "");
        encryptedStrings[ints[31]] = decryptXor("", "");
        encryptedStrings[ints[32]] = decryptXor("", "");
        encryptedStrings[ints[33]] = decryptDes("", "");
        encryptedStrings[ints[34]] = decryptXor("", "");
        encryptedStrings[ints[35]] = decryptDes("", "");
    }

    // Resolves a call site from a spec "class<sep>name<sep>descriptor-or-type-index<sep>kind"
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // spec is a decimal index into strings, and a non-number throws NumberFormatException,
            // caught below. The chosen entry is split on the slot 7 separator, which String.split
            // treats as a regular expression.
            String[] split = strings[Integer.parseInt(spec)].split(encryptedStrings[ints[9]]);
            // The class is loaded by name, and the member is then looked up with the caller's
            // Lookup, so that Lookup's access rights apply.
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // The member kind is given only by the length of the fourth part: 0 or 1 means static
            // method, 2 virtual method, 3 instance getter, 4 static getter, 5 instance setter, and
            // anything longer static setter. For example, a fourth part three characters long
            // selects findGetter.
            int length = split[ints[3]].length();
            if (length <= ints[2]) {
                // For methods, the third part is a JVM method descriptor resolved with this
                // class's loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]], ReplayPlayChannelPacket.class.getClassLoader());
                if (length == ints[2]) {
                    // findVirtual prepends the receiver as the first parameter, which fits helper
                    // types whose first argument is the object being called.
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the third part indexes classes to give the field type. For example,
                // 0 picks UUID.
                Class typeLookup = classes[Integer.parseInt(split[ints[2]])];
                if (length == ints[3]) {
                    // A UUID getter on this class has type (ReplayPlayChannelPacket)UUID, the same
                    // as packetToUuidType.
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[6]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[7]) {
                    // Setter handles return void, matching the void helper types such as
                    // packetUuidToVoidType.
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes its target, so the handle cached in a cell stays
            // the same for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure, such as a bad index, an unknown class or a missing member, is printed
            // and becomes a null result. Linkage.site then rejects null as not a CallSite and
            // raises BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the UTF-8 key and uses the whole digest as key material. It Base64-decodes the input,
     * decrypts with mode 2, which Cipher defines as DECRYPT_MODE, and reads the output as UTF-8.
     * Any exception is printed and yields null.
     */
    private static String decryptDesRaw(String str, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Differs from decryptDesRaw only in the key. Arrays.copyOf cuts the digest to 8 bytes, or
     * pads it with zeros, because a DES key is 8 bytes long. Failures are likewise printed and
     * return null.
     */
    private static String decryptDes(String str, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decryptXor(String encoded, String key) {
        // The decoded bytes are read as UTF-8 before the XOR, so it works on chars, not raw bytes.
        // Invalid Base64 throws IllegalArgumentException, which is not caught here.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = ints[0];
        // keyIndex and index advance together, so character i uses key character i mod key length.
        // With a 3-character key, character 4 uses key character 1. A key with no characters
        // divides by zero as soon as there is any input.
        while (index < length) {
            char c = chars[index];
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(result);
    }

    // Each call site below is linked once through the bootstrap method and cached in Linkage.cells.

    private static UUID uniqueIdForHash(ReplayPlayChannelPacket packet) {
        // Pattern shared by every cell-backed helper. If cell 0 is empty, the bootstrap handle is
        // asked for a call site, given this class's Lookup, a spec name and the exact type used
        // below, and keep stores it. A LinkageError is stored instead, so later calls rethrow it
        // without relinking. invokeExact needs the argument and result types to match that type
        // exactly, hence the UUID cast right at the call.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads link at once, both run the bootstrap, but keep stores only the
                // first result and both continue with it.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // Linkage.get throws a cached error before the target is reached.
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw unchanged, checked or not. The throw
            // statement lets the compiler see that the method cannot fall through.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap MethodHandle itself, not a CallSite, and every other helper
        // calls this method to get it. It is found once with type (Lookup, String,
        // MethodType)CallSite.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ReplayPlayChannelPacket.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError so they can be cached and
                // rethrown like link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached failure is thrown here, so every helper that needs to link fails with that same
        // error.
        return (MethodHandle) linked.get();
    }

    private static int hashOfUniqueId(Object value) {
        // Called from hashCode only with a non-null value; its int comes straight from the linked
        // target.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String replayIdForHash(ReplayPlayChannelPacket packet) {
        // It has the same type as the other replayId readers but its own cell, so it is linked
        // separately from its own spec.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int hashOfReplayId(Object value) {
        // Shares the (Object)int type with hashOfUniqueId but uses cell 4, so the two can resolve
        // to different targets.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeUniqueId(ReplayPlayChannelPacket packet, UUID uniqueId) {
        // Used only by readFromDocument; setUniqueId writes through a separate cell, 36.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetUuidToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        // No cast and no assignment, because the linked type returns void and invokeExact requires
        // the call to match.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID readUniqueIdFrom(String key, Document doc) {
        // Takes the key before the document, matching the (String, Document)UUID type.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(key, doc);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void writeReplayId(ReplayPlayChannelPacket packet, String replayId) {
        // Used only by readFromDocument; it has the same type as assignReplayId but its own cell.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetStringToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, replayId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String readStringFrom(Document doc, Object value) {
        // The key is typed Object here, so the spec's target must have exactly type (Document,
        // Object)String.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentObjectToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(doc, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String loadReplayId(ReplayPlayChannelPacket packet) {
        // Backs getReplayId with a plain (ReplayPlayChannelPacket)String read.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int runLater(CloudBasedCore cloudCore, Runnable runnable, long delay) {
        // delay is statically long here, so the call matches the long parameter of the
        // (CloudBasedCore, Runnable, long)int type.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(cloudCore, runnable, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore getCloudCore() {
        // With no arguments, the target can only be a static method, because classes offers no
        // CloudBasedCore type for a static getter.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer apiPlayer) {
        // Whatever this returns, null included, goes straight to isPlayerValid.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerToBukkitType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer getApiPlayer(CloudBasedCore cloudCore, UUID uuid) {
        // The core comes first and the UUID second, the order a receiver-first virtual handle on
        // the core needs.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(cloudCore, uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore getCloudCoreForReceive() {
        // Same type as getCloudCore but cell 14; received uses this one inside the task and
        // getCloudCore when scheduling it.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID uniqueIdForReceive(ReplayPlayChannelPacket packet) {
        // Runs when the task executes, so it sees the uniqueId the packet holds at that moment.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isPlayerValid(BukkitAPIPlayer bukkitPlayer) {
        // A false result makes the scheduled task return without starting a replay.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(bukkitPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean startReplay(ReplayApiProvider replayApiProvider, String replayId, Player player) {
        // Takes the provider, then replayId, then Player, the order a receiver-first call on the
        // provider needs.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", startReplayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(replayApiProvider, replayId, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ReplayApiProvider getReplayApiProvider(ReplayModule replayModule) {
        // Its argument comes from getReplayModule and is evaluated first among startReplay's
        // arguments.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", moduleToProviderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (ReplayApiProvider) ((CallSite) linked.get()).getTarget().invokeExact(replayModule);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ReplayModule getReplayModule() {
        // Takes no arguments, so as with getCloudCore the target must be a static method.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", replayModuleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (ReplayModule) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String replayIdForReceive(ReplayPlayChannelPacket packet) {
        // Evaluated after the provider and before the Player conversion.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player toPlayer(BukkitAPIPlayer bukkitPlayer) {
        // Only reached after the validity check has passed for the same Bukkit player.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(bukkitPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void assignReplayId(ReplayPlayChannelPacket packet, String replayId) {
        // Backs setReplayId; a setter handle for a String field has exactly this
        // (ReplayPlayChannelPacket, String)void type.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetStringToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, replayId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document putReplayIdField(Document doc, String key, Object value) {
        // Returns the Document so the chain in createDocument can continue; the value is typed
        // Object, so one type serves any field value.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(doc, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Document putUniqueIdField(Document doc, String key, Object value) {
        // Runs before putReplayIdField in createDocument, because its returned Document is that
        // call's receiver.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentPutType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(doc, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String uuidToString(UUID uniqueId) {
        // The document therefore stores the UUID as the String this call returns, not as a UUID
        // value.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID uniqueIdForDocument(ReplayPlayChannelPacket packet) {
        // Reads uniqueId for createDocument through a cell of its own.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String replayIdForDocument(ReplayPlayChannelPacket packet) {
        // Reads replayId for createDocument; this is the value put under the slot 1 key.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean canEqualCall(ReplayPlayChannelPacket packet, Object object) {
        // Type (ReplayPlayChannelPacket, Object)boolean; equals passes the other packet as the
        // first argument.
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetObjectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(packet, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID uniqueIdForEquals(ReplayPlayChannelPacket packet) {
        // Reads this packet's uniqueId for equals; the other side uses a separately linked cell,
        // 31.
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID uniqueIdForEqualsOther(ReplayPlayChannelPacket packet) {
        // Same type as uniqueIdForEquals but cell 31, used for the other packet.
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean uniqueIdsEqual(Object object1, Object object2) {
        // Reached only when this packet's uniqueId is non-null; the other value reaches the target
        // as is.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object1, object2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String replayIdForEquals(ReplayPlayChannelPacket packet) {
        // Reads this packet's replayId for equals through cell 33.
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String replayIdForEqualsOther(ReplayPlayChannelPacket packet) {
        // Reads the other packet's replayId through cell 34.
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean replayIdsEqual(Object object1, Object object2) {
        // Same (Object, Object)boolean type as uniqueIdsEqual, linked separately in cell 35.
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object1, object2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void assignUniqueId(ReplayPlayChannelPacket packet, UUID uniqueId) {
        // Backs setUniqueId.
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetUuidToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String builderToString(StringBuilder builder) {
        // Last step of toString: turns the finished builder into the returned String.
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendLast(StringBuilder builder, String last) {
        // Four helpers share the (StringBuilder, String)StringBuilder type, each with its own
        // cell. toString appends the next piece to whatever each one returns.
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, last);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendReplayId(StringBuilder builder, String replayId) {
        // Appends replayId between the slot 5 and slot 6 text.
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, replayId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendSecond(StringBuilder builder, String second) {
        // Appends the slot 5 text that separates the two field values.
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, second);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendUniqueId(StringBuilder builder, Object value) {
        // Object parameter, so the UUID is passed untyped and the linked target decides its text.
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder appendFirst(StringBuilder builder, String first) {
        // First append in toString, on the freshly created builder.
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, first);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID uniqueIdForToString(ReplayPlayChannelPacket packet) {
        // Reads uniqueId for toString only.
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String replayIdForToString(ReplayPlayChannelPacket packet) {
        // Reads replayId for toString only.
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID readUniqueId(ReplayPlayChannelPacket packet) {
        // Backs getUniqueId.
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's parameter list exactly. Otherwise the findStatic in
        // bootstrapHandle throws NoSuchMethodException, which is cached as a NoSuchMethodError.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Each type factory builds a new MethodType, but only the linking branch calls it, so the cost
     * is paid once per cell.
     */
    private static MethodType packetToUuidType() {
        Class<?>[] parameters = {ReplayPlayChannelPacket.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static MethodType objectToIntType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType packetToStringType() {
        Class<?>[] parameters = {ReplayPlayChannelPacket.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType packetUuidToVoidType() {
        Class<?>[] parameters = {ReplayPlayChannelPacket.class, UUID.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType stringDocumentToUuidType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static MethodType packetStringToVoidType() {
        Class<?>[] parameters = {ReplayPlayChannelPacket.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodType documentObjectToStringType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The delay is a primitive long, not an int and not boxed.
     */
    private static MethodType scheduleType() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class, long.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * An empty parameter list, used by both cloud core call sites.
     */
    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static MethodType apiPlayerToBukkitType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static MethodType lookupPlayerType() {
        Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static MethodType bukkitPlayerToBooleanType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType startReplayType() {
        Class<?>[] parameters = {ReplayApiProvider.class, String.class, Player.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType moduleToProviderType() {
        Class<?>[] parameters = {ReplayModule.class};
        return MethodType.methodType(ReplayApiProvider.class, parameters);
    }

    private static MethodType replayModuleType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(ReplayModule.class, parameters);
    }

    private static MethodType bukkitPlayerToPlayerType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Shared by both Document put helpers.
     */
    private static MethodType documentPutType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static MethodType uuidToStringType() {
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType packetObjectToBooleanType() {
        Class<?>[] parameters = {ReplayPlayChannelPacket.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Shared by the two field equality checks.
     */
    private static MethodType objectsToBooleanType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType builderStringType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType builderObjectType() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    // Holds a linked call site (or the error from linking it) per cell
    private static final class Linkage {
        /**
         * 46 slots, indexed by the fixed number each helper hard-codes; cell 1 holds a
         * MethodHandle and the cells for linked call sites hold CallSites. AtomicReferenceArray
         * provides the compare-and-set keep needs and makes a stored entry visible to other
         * threads.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(46);
        final Object value;
        final LinkageError error;

        /**
         * keep is called either with a value and a null error, or with a null value and an error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, so the first link wins. The read
         * afterwards returns the winner, which may be another thread's entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, the same instance each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, the name and the requested type. The result must be a
         * CallSite whose target has exactly that type, because the helpers call it with
         * invokeExact.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, a getter for a String field has type
                // (ReplayPlayChannelPacket)String and fails here when the helper asked for
                // packetToUuidType.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * For a bootstrap that yields a value instead of a call site. It needs at least two
         * parameters with Lookup first. The result is converted through an identity handle to the
         * class in arguments[2], so a mismatched value fails with ClassCastException, wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the default
         * IncompatibleClassChangeError is replaced by IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError to match the exception; these types do not extend one another, so at
         * most one replacement applies.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the exception's own cause when it has one, else the exception itself,
            // so the trace still leads to the failed lookup.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchanged without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so no check runs and the throwable leaves unchanged.
            // Callers write throw pass(thrown) so the compiler sees an unconditional throw.
            throw (T) thrown;
        }
    }
}
