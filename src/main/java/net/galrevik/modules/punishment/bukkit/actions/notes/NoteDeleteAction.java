/*
 * Deletes a note from a player's punishment record and gives value-style equals, hashCode and
 * toString over the two final fields, apiPlayer and note. Almost every field read and library call
 * goes through a private static helper that owns one CallLinkage cell. On first use the helper
 * builds a CallSite by invoking a handle with the standard bootstrap signature, stores it in its
 * cell, and then calls the site's target with invokeExact. The static initializer must run
 * initInts, initStrings and initSpecs in that order, because strings are placed through ints
 * indexes and specs copies entries out of strings. A linkage failure is stored in its cell and
 * rethrown on every later call through that cell.
 */
package net.galrevik.modules.punishment.bukkit.actions.notes;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.Note;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Instances never change after construction; perform changes the PunishmentPlayer reached through
 * the note, not this object.
 */
public class NoteDeleteAction implements IModuleAction {
    /**
     * Field types that bootstrap picks by the numeric third spec part when it builds field getters
     * or setters. initSpecs fills it.
     */
    private static Class[] classes;
    /**
     * May be null: the constructor does not check it, and equals and hashCode handle null.
     */
    public final APIPlayer apiPlayer;
    /**
     * Decoded text table that initStrings fills. It holds the toString labels, the spec separator
     * at ints[5], and the raw spec entries that initSpecs copies into specs.
     */
    private static String[] strings;
    public final Note note;
    /**
     * Link descriptions, indexed by the call-site name that bootstrap parses as an integer.
     */
    private static String[] specs;
    /**
     * Constants used as array indexes, array sizes and the Cipher mode. It must be filled before
     * any other static member reads strings or specs.
     */
    private static int[] ints;

    static {
        // Must come first, because both following initializers index and size their arrays from
        // ints.
        initInts();
        initStrings();
        // Must follow initStrings, because every spec slot is a reference to an already decoded
        // strings entry.
        initSpecs();
    }

    /**
     * Uses the canEqual pattern: identity, then type, then the linked canEqual site, then
     * apiPlayer, then note. Each mismatch returns ints[1] != 0.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            // ints[0] is the length of a one-space string, so an identical reference yields true.
            return ints[0] != 0;
        }
        if (!(o instanceof NoteDeleteAction)) {
            // null also lands here, because instanceof is false for null.
            return ints[1] != 0;
        }
        final NoteDeleteAction other = (NoteDeleteAction) o;
        // The site is linked with type (NoteDeleteAction, Object) boolean. other is passed in the
        // first position and this in the second.
        if (!callCanEqual(other, this)) {
            return ints[1] != 0;
        }
        // The two reads go through separate cells (2 and 3) even though they share one type,
        // because each use site owns its own cell.
        final Object this$apiPlayer = readApiPlayer(this);
        final Object other$apiPlayer = readApiPlayerOther(other);
        // Null-safe comparison: two nulls count as equal, and exactly one null counts as unequal.
        if (this$apiPlayer == null) {
            if (other$apiPlayer != null) {
                return ints[1] != 0;
            }
        } else if (!objectEquals(this$apiPlayer, other$apiPlayer)) {
            return ints[1] != 0;
        }
        // Reached only when apiPlayer matched. Despite its name, readNoteOther reads this object's
        // note, and readNoteOf reads the other's.
        final Object this$note = readNoteOther(this);
        final Object other$note = readNoteOf(other);
        if (this$note == null) {
            if (other$note != null) {
                return ints[1] != 0;
            }
        } else if (!objectEqualsOf(this$note, other$note)) {
            return ints[1] != 0;
        }
        return ints[0] != 0;
    }

    /**
     * Reads the note through cell 8 rather than through the field directly.
     */
    public Note getNote() {
        return readNote(this);
    }

    @Override
    public String toString() {
        // Evaluates from the innermost call outward: a new builder gets strings[ints[1]],
        // apiPlayer, strings[ints[0]], note and strings[ints[4]], and then builderToString runs.
        // That uses cells 14, 15, 13, 12, 16, 11, 10 and 9 in that order.
        return builderToString(appendString(appendObject(appendStringOf(appendObjectOf(appendStringLast(new StringBuilder(), strings[ints[1]]), readApiPlayerLast(this)), strings[ints[0]]), readNoteLast(this)), strings[ints[4]]));
    }

    private static void initStrings() {
        // The table has ints[20] slots. Every index used below must lie under that size.
        strings = new String[ints[20]];
        // decryptDes and decryptCipher print the stack trace and leave null in their slot on
        // failure. An exception from xorDecode escapes the static initializer instead.
        strings[ints[1]] = decryptDes("", "");
        strings[ints[0]] = xorDecode("", "");
        strings[ints[4]] = decryptCipher("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[6]] = xorDecode("", "");
        strings[ints[7]] = xorDecode("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[11]] = decryptCipher("", "");
        strings[ints[12]] = xorDecode("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[16]] = decryptDes("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[14]] = decryptCipher("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[17]] = decryptCipher("", "");
        strings[ints[18]] = xorDecode("", "");
        strings[ints[19]] = decryptDes("", "");
    }

    private static void initSpecs() {
        // specs has ints[8] slots. Each assignment copies a reference to a strings entry; nothing
        // is decoded again here.
        specs = new String[ints[8]];
        specs[ints[9]] = strings[ints[6]];
        specs[ints[10]] = strings[ints[7]];
        specs[ints[11]] = strings[ints[10]];
        specs[ints[7]] = strings[ints[11]];
        specs[ints[0]] = strings[ints[12]];
        specs[ints[13]] = strings[ints[13]];
        specs[ints[14]] = strings[ints[15]];
        specs[ints[4]] = strings[ints[16]];
        specs[ints[5]] = strings[ints[9]];
        specs[ints[6]] = strings[ints[14]];
        specs[ints[1]] = strings[ints[8]];
        specs[ints[16]] = strings[ints[17]];
        specs[ints[15]] = strings[ints[18]];
        specs[ints[12]] = strings[ints[19]];
        // classes has ints[4] entries, which is two (the length of a two-space string). A spec's
        // field-type index must be 0 or 1.
        classes = new Class[ints[4]];
        classes[ints[1]] = Note.class;
        classes[ints[0]] = APIPlayer.class;
    }

    @Override
    public void perform() {
        // The note is read twice, through cells 18 and 21, and the owning player is found from the
        // note through cell 17 with type (Note) PunishmentPlayer.
        final PunishmentPlayer punishmentPlayer = getPunishmentPlayer(readNoteFirst(this));
        // The boolean from the removal site is discarded, so the save below runs whether or not
        // anything was removed.
        removeFromList(punishmentsOf(punishmentPlayer), readNoteSecond(this));
        // Runs after the removal, so the saved player state no longer lists the note.
        savePlayer(punishmentPlayer);
    }

    /**
     * True for any NoteDeleteAction, including subclasses; false for null.
     */
    public boolean canEqual(final Object other) {
        return other instanceof NoteDeleteAction;
    }

    public APIPlayer getApiPlayer() {
        // Reads through cell 23.
        return readApiPlayerThird(this);
    }

    private static void initInts() {
        // There are 21 entries, indexes 0 to 20. Entries 0, 4 and 5 are the lengths of one-, two-
        // and three-space strings, that is 1, 2 and 3.
        ints = new int[21];
        ints[0] = " ".length();
        ints[1] = (0x4F ^ 0x8) & ~(0x7E ^ 0x39);
        ints[2] = 0x71 ^ 0x4A;
        ints[3] = 0x2A ^ 0x1;
        ints[4] = "  ".length();
        ints[5] = "   ".length();
        ints[6] = 0x9C ^ 0xA8 ^ (0x35 ^ 0x5);
        ints[7] = 90 + 78 - 40 + 15 ^ 49 + 121 - 37 + 5;
        ints[8] = 0xE ^ 0x0;
        ints[9] = 0x8E ^ 0x9D ^ (0x43 ^ 0x5C);
        ints[10] = 0xC3 ^ 0xC5;
        ints[11] = 0xBA ^ 0xA2 ^ (0xD ^ 0x12);
        ints[12] = 0x22 ^ 0x52 ^ (0xD ^ 0x75);
        ints[13] = 0x6A ^ 0x63;
        ints[14] = 107 + 77 - 114 + 114 ^ 75 + 159 - 194 + 141;
        ints[15] = 0x69 ^ 0x63;
        ints[16] = 0x37 ^ 0x3C;
        ints[17] = 0xB ^ 0x4;
        ints[18] = 0x84 ^ 0x94;
        ints[19] = (0x74 ^ 0x3F) & ~(0x15 ^ 0x5E) ^ (0x13 ^ 0x2);
        ints[20] = 154 + 134 - 177 + 102 ^ 52 + 190 - 142 + 99;
    }

    // Resolves a call site from an encoded spec: owner class, member name and descriptor or field type index
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // The name argument is a decimal index into specs. A non-numeric name or an index out of
        // range is caught below and yields null. The spec is split on strings[ints[5]].
        try {
            final String[] split = specs[Integer.parseInt(index)].split(strings[ints[5]]);
            // Class.forName without a loader resolves through this class's defining loader.
            final Class<?> classIn = Class.forName(split[ints[1]]);
            final String name = split[ints[0]];
            MethodHandle methodHandle = null;
            // The length of the fourth part (index ints[5], which is 3) chooses the handle kind.
            // Length 2 means a virtual method, below 2 a static method, and the longer lengths
            // choose among the field accessors.
            final int length = split[ints[5]].length();
            if (length <= ints[4]) {
                // The third part is a method descriptor, resolved against this class's loader so
                // that types such as Note and PunishmentPlayer resolve.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[4]], NoteDeleteAction.class.getClassLoader());
                if (length == ints[4]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the third part is an index into classes, not a descriptor. With
                // length 3 a getter is built, so a part of "1" gives an APIPlayer-typed getter.
                final Class typeLookup = classes[Integer.parseInt(split[ints[4]])];
                if (length == ints[5]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[6]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[7]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite's target never changes, so once a cell holds the site its target
            // is fixed.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Every lookup failure is caught here, so the declared checked exceptions never leave
            // this method. The caller gets null instead.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(final String obj, final String key) {
        try {
            // The whole digest of the key's UTF-8 bytes becomes the key material.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher des = Cipher.getInstance("");
            // Mode ints[4] is two, which Cipher defines as DECRYPT_MODE.
            des.init(ints[4], keySpec);
            // The input is Base64 text. It is decoded to bytes, decrypted, and read back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String obj, final String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to exactly ints[12] bytes before it
            // becomes the DES key.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            des.init(ints[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores both references as given, without copying or null checks.
     */
    public NoteDeleteAction(final APIPlayer apiPlayer, final Note note) {
        this.apiPlayer = apiPlayer;
        this.note = note;
    }

    private static String xorDecode(String obj, final String key) {
        // Base64-decodes the input first, so the XOR works on UTF-16 chars of the decoded UTF-8
        // text.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int i = ints[1];
        final char[] cs = obj.toCharArray();
        final int length = cs.length;
        int i1 = ints[1];
        while (i1 < length) {
            final char c = cs[i1];
            // The key repeats cyclically. With a three-char key, the char at position 4 is XORed
            // with key char 4 % 3 = 1.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            // i and i1 start from the same value and advance together, so the key position always
            // tracks the text position.
            ++i;
            ++i1;
        }
        return String.valueOf(sb);
    }

    @Override
    public int hashCode() {
        // Standard accumulate-and-multiply hash. With both fields null and P = ints[2], N =
        // ints[3], the result is (1 * P + N) * P + N. int overflow wraps silently.
        final int PRIME = ints[2];
        int result = ints[0];
        final Object $apiPlayer = readApiPlayerFourth(this);
        final int n = result * ints[2];
        int n2;
        if ($apiPlayer == null) {
            n2 = ints[3];
        } else {
            n2 = hashOf($apiPlayer);
        }
        result = n + n2;
        final Object $note = readNoteThird(this);
        final int n3 = result * ints[2];
        int n4;
        if ($note == null) {
            n4 = ints[3];
        } else {
            n4 = hashOfSecond($note);
        }
        result = n3 + n4;
        return result;
    }

    private static boolean callCanEqual(final NoteDeleteAction other, final Object self) {
        // Cell 0. Each call reads its cell and links only when the cell is empty.
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                // keep stores with compareAndSet. If two threads link at once, both continue with
                // whichever site was stored first.
                linked = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                // A LinkageError, including the BootstrapMethodError that site throws, is stored,
                // so every later call rethrows it without retrying. Other Errors are not stored,
                // and the next call tries to link again.
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to equal the target type exactly. Here
            // that is (NoteDeleteAction, Object) boolean, which site already checked against
            // canEqualType.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(other, self);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged. The throw keyword only satisfies the
            // compiler, because pass never returns.
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the shared bootstrap MethodHandle itself rather than a CallSite. Every site
        // helper asks for it only while its own cell is empty.
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1, MethodHandles.lookup().findStatic(NoteDeleteAction.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns a failed lookup into a matching LinkageError, so that failure is
                // also stored and rethrown on later calls.
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        // (Lookup, String, MethodType) CallSite matches the three arguments that CallLinkage.site
        // passes in order.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType canEqualType() {
        final Class<?>[] parameters = new Class<?>[2];
        parameters[0] = NoteDeleteAction.class;
        parameters[1] = Object.class;
        // The argument order matches callCanEqual, which passes other first.
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static APIPlayer readApiPlayer(final NoteDeleteAction owner) {
        // Cell 2 backs equals for this object's apiPlayer. The target must take a NoteDeleteAction
        // and return an APIPlayer.
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType apiPlayerGetterType() {
        // Shared by cells 2, 3, 15, 23 and 24. A fresh MethodType is built each time, but
        // MethodType equality is structural, so the type check in site still passes.
        final Class<?>[] parameters = new Class<?>[1];
        parameters[0] = NoteDeleteAction.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static APIPlayer readApiPlayerOther(final NoteDeleteAction owner) {
        // Cell 3 backs equals for the other object's apiPlayer.
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static boolean objectEquals(final Object a, final Object b) {
        // Cell 4 compares two apiPlayer values, which equals reaches only when the first is
        // non-null.
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType objectsEqualType() {
        // Shared by cells 4 and 7.
        final Class<?>[] parameters = new Class<?>[2];
        parameters[0] = Object.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static Note readNoteOther(final NoteDeleteAction owner) {
        // Cell 5 returns this object's note in equals.
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noteGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType noteGetterType() {
        // Shared by cells 5, 6, 8, 16, 18, 21 and 26.
        final Class<?>[] parameters = new Class<?>[1];
        parameters[0] = NoteDeleteAction.class;
        return MethodType.methodType(Note.class, parameters);
    }

    private static Note readNoteOf(final NoteDeleteAction owner) {
        // Cell 6 returns the other object's note in equals.
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noteGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static boolean objectEqualsOf(final Object a, final Object b) {
        // Cell 7 compares the notes, and equals calls it only when this note is non-null.
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static Note readNote(final NoteDeleteAction owner) {
        // Cell 8 backs getNote.
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noteGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static String builderToString(final StringBuilder builder) {
        // Cell 9 turns the finished builder into the toString result.
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType toStringType() {
        final Class<?>[] parameters = new Class<?>[1];
        // The single argument is the builder the append chain returns.
        parameters[0] = StringBuilder.class;
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendString(final StringBuilder builder, final String text) {
        // Cell 10 appends the final label, strings[ints[4]].
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType appendStringType() {
        // Shared by cells 10, 12 and 14, the three label appends.
        final Class<?>[] parameters = new Class<?>[2];
        parameters[0] = StringBuilder.class;
        parameters[1] = String.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendObject(final StringBuilder builder, final Object value) {
        // Cell 11 appends the note value.
        CallLinkage linked = CallLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType appendObjectType() {
        // Shared by cells 11 and 13. Object parameters let one type cover both APIPlayer and Note.
        final Class<?>[] parameters = new Class<?>[2];
        parameters[0] = StringBuilder.class;
        parameters[1] = Object.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendStringOf(final StringBuilder builder, final String text) {
        // Cell 12 appends the middle label, strings[ints[0]].
        CallLinkage linked = CallLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendObjectOf(final StringBuilder builder, final Object value) {
        // Cell 13 appends the apiPlayer value.
        CallLinkage linked = CallLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(13, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static StringBuilder appendStringLast(final StringBuilder builder, final String text) {
        // Cell 14 makes the first append of toString, with strings[ints[1]], despite its name.
        CallLinkage linked = CallLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(14, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static APIPlayer readApiPlayerLast(final NoteDeleteAction owner) {
        // Cell 15 reads apiPlayer for toString.
        CallLinkage linked = CallLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(15, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(15, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static Note readNoteLast(final NoteDeleteAction owner) {
        // Cell 16 reads the note for toString.
        CallLinkage linked = CallLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(16, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noteGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(16, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static PunishmentPlayer getPunishmentPlayer(final Note note) {
        // Cell 17 finds the PunishmentPlayer that owns the given note for perform.
        CallLinkage linked = CallLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(17, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerOfNoteType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(17, null, error);
            }
        }
        try {
            return (PunishmentPlayer) ((CallSite) linked.get()).getTarget().invokeExact(note);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType playerOfNoteType() {
        final Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Note.class;
        return MethodType.methodType(PunishmentPlayer.class, parameters);
    }

    private static Note readNoteFirst(final NoteDeleteAction owner) {
        // Cell 18 supplies the note used to find the owning player in perform.
        CallLinkage linked = CallLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(18, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noteGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(18, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static boolean removeFromList(final List list, final Object note) {
        // Cell 19 takes a raw List and an Object and returns whether the list changed. perform
        // ignores that result.
        CallLinkage linked = CallLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(19, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listRemoveType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(19, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, note);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType listRemoveType() {
        final Class<?>[] parameters = new Class<?>[2];
        parameters[0] = List.class;
        parameters[1] = Object.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static List punishmentsOf(final PunishmentPlayer player) {
        // Cell 20 gets the list from the player that perform removes the note from.
        CallLinkage linked = CallLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(20, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", punishmentsType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(20, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType punishmentsType() {
        final Class<?>[] parameters = new Class<?>[1];
        parameters[0] = PunishmentPlayer.class;
        return MethodType.methodType(List.class, parameters);
    }

    private static Note readNoteSecond(final NoteDeleteAction owner) {
        // Cell 21 supplies the note to remove in perform.
        CallLinkage linked = CallLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(21, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noteGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(21, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static void savePlayer(final PunishmentPlayer player) {
        // Cell 22 persists the player after the removal.
        CallLinkage linked = CallLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(22, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", saveType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType saveType() {
        final Class<?>[] parameters = new Class<?>[1];
        parameters[0] = PunishmentPlayer.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static APIPlayer readApiPlayerThird(final NoteDeleteAction owner) {
        // Cell 23 backs getApiPlayer.
        CallLinkage linked = CallLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(23, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(23, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static APIPlayer readApiPlayerFourth(final NoteDeleteAction owner) {
        // Cell 24 reads apiPlayer for hashCode.
        CallLinkage linked = CallLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(24, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(24, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static int hashOf(final Object value) {
        // Cell 25 hashes the non-null apiPlayer.
        CallLinkage linked = CallLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(25, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static MethodType hashType() {
        // Shared by cells 25 and 27.
        final Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Object.class;
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static Note readNoteThird(final NoteDeleteAction owner) {
        // Cell 26 reads the note for hashCode.
        CallLinkage linked = CallLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(26, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noteGetterType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(26, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(owner);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static int hashOfSecond(final Object value) {
        // Cell 27 hashes the non-null note.
        CallLinkage linked = CallLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(27, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(27, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per use site
    private static final class CallLinkage {
        /**
         * There are 28 cells, indexes 0 to 27, and each helper owns a fixed index. A new use site
         * needs a larger length, or cells.get throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<CallLinkage>(28);
        /**
         * Either the linked CallSite or MethodHandle, or null when the cell records a failure.
         */
        final Object value;
        /**
         * Non-null only for a failed link. get throws it in place of returning value.
         */
        final LinkageError error;

        CallLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(final int cell, final Object value, final LinkageError error) {
            // Installs only into an empty cell, then returns whatever the cell holds. A thread
            // that loses the race drops its own result.
            cells.compareAndSet(cell, null, new CallLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // The same error instance is rethrown on every call, so a failed link is never
                // attempted again.
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // arguments are lookup, name and expected type, in the order bootstrapType
                // declares.
                final Object made = bootstrap.invokeWithArguments(arguments);
                // A bootstrap that returns null, as bootstrap does after a caught failure, fails
                // here, and the exception is wrapped below as a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checks that the target type equals the expected MethodType, so that the helper's
                // later invokeExact cannot fail on a type mismatch.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unwrapped, so a LinkageError from linking reaches the
                // caller's catch as it is.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned directly, with no new wrapper.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // The default for a reflective failure that none of the checks below matches. Each
            // check replaces it only for its own exception type.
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
            // With no cause, the reflective exception itself becomes the cause. A
            // NoSuchMethodException without a cause becomes a NoSuchMethodError with the same
            // message, caused by that exception.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so checked throwables from
            // invokeExact escape without being declared or wrapped.
            throw (T) thrown;
        }
    }
}
