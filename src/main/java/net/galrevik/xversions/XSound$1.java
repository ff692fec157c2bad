/*
 * A Bukkit task whose run() hands a Player, the Location of an Entity, an Instrument and a Note to
 * one linked method. It then reads an int, stores that value minus one, and calls one more linked
 * method when the value read was zero. None of these accesses are direct: each goes through a
 * private static callSiteN helper. On first use, that helper has the bootstrap method resolve a
 * method or field handle from a descriptors entry, caches the resulting CallSite or linking error
 * in a Linkage cell, and invokes its target with invokeExact. The static initializer must fill
 * constants, then strings, then descriptors, since each later table is indexed by or copied from
 * the earlier ones.
 */
package net.galrevik.xversions;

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

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Note;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class XSound$1 extends BukkitRunnable {
    public int repeating;
    /**
     * Small integers used for every array size and index in this class; filled first by
     * initConstants, so nothing else may read it earlier.
     */
    private static int[] constants;
    /**
     * Field types a descriptor can name by decimal index when the bootstrap builds a getter or
     * setter handle.
     */
    private static Class[] fieldTypes;
    /**
     * Captured constructor argument, like val$playTo, val$player and val$ascendLevel below; final,
     * so assigned once in the constructor.
     */
    public final Instrument val$instrument;
    /**
     * Decoded text: slot constants[1] is the separator the bootstrap splits descriptors on, and
     * initDescriptors copies the other slots into descriptors.
     */
    private static String[] strings;
    public final Entity val$playTo;
    public final Player val$player;
    /**
     * One encoded member reference per call site; the bootstrap parses its name argument as the
     * index into this array.
     */
    private static String[] descriptors;
    public final int val$ascendLevel;

    static {
        // Order matters: initStrings and initDescriptors index through constants, and
        // initDescriptors copies from strings, so swapping these calls would dereference arrays
        // that are still null.
        initConstants();
        initStrings();
        initDescriptors();
    }

    private static void initDescriptors() {
        // Sized by constants[6]; strings slots are copied in shuffled order, so a descriptor's
        // index need not match the index of the string it came from.
        descriptors = new String[constants[6]];
        descriptors[constants[2]] = strings[constants[0]];
        descriptors[constants[1]] = strings[constants[3]];
        descriptors[constants[7]] = strings[constants[2]];
        descriptors[constants[4]] = strings[constants[4]];
        descriptors[constants[8]] = strings[constants[5]];
        descriptors[constants[9]] = strings[constants[10]];
        descriptors[constants[3]] = strings[constants[9]];
        descriptors[constants[11]] = strings[constants[7]];
        descriptors[constants[10]] = strings[constants[8]];
        descriptors[constants[0]] = strings[constants[11]];
        descriptors[constants[5]] = strings[constants[6]];
        // Sized by constants[4]; the four assignments below are the types a field descriptor can
        // select, and an index outside them makes the bootstrap fail and return null.
        fieldTypes = new Class[constants[4]];
        fieldTypes[constants[3]] = Entity.class;
        fieldTypes[constants[1]] = int.class;
        fieldTypes[constants[0]] = Player.class;
        fieldTypes[constants[2]] = Instrument.class;
    }

    public void run() {
        // Arguments are evaluated left to right: callSite1 yields the Player, callSite3 then
        // callSite2 turn this task's Entity into a Location, and callSite4 yields the Instrument.
        // Then callSite5 builds a Note from constants[0] and the Note.Tone chosen by callSite7
        // minus callSite8. For example 5 minus 3 picks element 2, while a negative or too large
        // difference throws ArrayIndexOutOfBoundsException before callSite0 runs.
        callSite0(callSite1(this), callSite2(callSite3(this)), callSite4(this),
                callSite5(constants[0], callSite6()[callSite7(this) - callSite8(this)]));
        // The count is read before it is changed, so the zero test below sees the old value.
        int i = callSite9(this);
        // constants[0] is " ".length(), so the stored value is exactly one less than the value
        // read.
        callSite10(this, i - constants[0]);
        // Example: reading 3 stores 2 and skips callSite11; reading 0 stores -1 and calls
        // callSite11 in the same run.
        if (i == 0) {
            callSite11(this);
        }
    }

    public XSound$1(int ascendLevel, Player player, Entity playTo, Instrument instrument) {
        super();
        val$ascendLevel = ascendLevel;
        val$player = player;
        val$playTo = playTo;
        val$instrument = instrument;
        // Runs after all four final fields are assigned, so any handle reading them through this
        // sees the constructor arguments; the int produced by callSite13 is handed to callSite12.
        callSite12(this, callSite13(this));
    }

    private static String decryptDes(final String obj, final String key) {
        try {
            // The key text is hashed with a MessageDigest and the digest cut to its first
            // constants[7] bytes to form the DES key, so key text of any length maps to a
            // fixed-size key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[3] is "  ".length(), 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[3], keySpec);
            // The input is Base64 text: it is decoded to bytes, decrypted, and the plaintext bytes
            // are read back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null returned, leaving that strings
            // slot null; a descriptor copied from it makes the bootstrap's split throw, which the
            // bootstrap catches, so the call site reports a BootstrapMethodError instead.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bootstrap for the dynamic call sites. The descriptor holds owner, name, a kind marker and a
     * method descriptor or field type index; the marker length selects virtual/static method or
     * field getter/setter.
     */
    private static CallSite llIIlIllII(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // s is the call site name read as a decimal index into descriptors; String.split
            // treats the separator in strings[constants[1]] as a regular expression.
            String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[1]]);
            // Class.forName here initializes the named class and uses this class's defining
            // loader.
            Class<?> classIn = Class.forName(split[constants[1]]);
            String name = split[constants[0]];
            MethodHandle methodHandle = null;
            // Only the marker's length is used, never its characters.
            int length = split[constants[2]].length();
            // constants[3] is "  ".length(), so a marker of length 2 gives findVirtual, lengths 0
            // or 1 give findStatic, and anything longer builds a field handle.
            if (length <= constants[3]) {
                // The descriptor is resolved with this class's loader so it can name Bukkit and
                // plugin types.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        XSound$1.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the part at constants[3] is a decimal index into fieldTypes rather
                // than a method descriptor.
                Class typeLookup = fieldTypes[Integer.parseInt(split[constants[3]])];
                // A length equal to constants[2], "   ".length() or 3, gives an instance getter;
                // constants[4] and constants[5] give a static getter and an instance setter; every
                // other length falls through to a static setter.
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target for good, so each cell links at most once per
            // class load.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null result is turned by Linkage.site into a ClassCastException wrapped in
            // BootstrapMethodError, which the calling helper caches.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String obj, final String key) {
        // Base64 is undone first; the XOR below then works on UTF-8 decoded characters, not on raw
        // bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i and index start at the same value and advance together; index walks the text while i
        // picks the key character.
        int i = constants[1];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int index = constants[1];
        while (index < length) {
            char c = cs[index];
            // The key repeats: with a three-character key, position 4 uses key character 4 % 3 =
            // 1. Applying the same XOR twice restores the original character.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            index++;
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        // Sized by constants[12]; each slot is decoded by one of three schemes, each call with its
        // own text and key.
        strings = new String[constants[12]];
        strings[constants[1]] = decryptDes("", "");
        strings[constants[0]] = decryptXor("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[4]] = decryptXor("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[7]] = decryptCipher("", "");
        strings[constants[8]] = decryptCipher("", "");
        strings[constants[11]] = decryptXor("", "");
        strings[constants[6]] = decryptCipher("", "");
    }

    private static String decryptCipher(final String obj, final String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, and the algorithm name given to
            // SecretKeySpec must agree with the one given to Cipher.getInstance for init to accept
            // the key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Same mode value as in decryptDes, constants[3], so this path always decrypts.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Same failure handling as decryptDes: the slot becomes null and the problem surfaces
            // only when a call site using it is linked.
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Each value comes from a string length or integer arithmetic. In Java + and - bind
        // tighter than ^, so a + b ^ c + d means (a + b) ^ (c + d).
        constants = new int[13];
        constants[0] = " ".length();
        // & binds looser than ^, so both XOR groups are computed before being masked together, and
        // the unary minus applies to the length before its XOR.
        constants[1] = (81 + 100 - 23 + 42 ^ 130 + 77 - 114 + 38) & (0x91 ^ 0x85 ^ (0x51 ^ 0xe) ^ -" ".length());
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x92 ^ 0x96;
        constants[5] = 0xf1 ^ 0x9f ^ (0x6e ^ 5);
        constants[6] = 0x99 ^ 0x92;
        constants[7] = 5 + 120 - 36 + 60 ^ 56 + 20 - -15 + 66;
        constants[8] = 0xf ^ 6;
        constants[9] = 0xd ^ 0xa;
        constants[10] = 0x2c ^ 0x2a;
        constants[11] = 158 + 55 - 104 + 74 ^ 114 + 32 - 16 + 59;
        constants[12] = 0xb5 ^ 0xb9;
    }

    /**
     * Cell 0; the target takes the Player, Location, Instrument and Note gathered in run() and
     * returns nothing.
     */
    private static void callSite0(Player p0, Location p1, Instrument p2, Note p3) {
        // Read without locking; null means no thread has linked this site yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, the site name and siteType1; keep
                // stores only into an empty cell, so threads racing here all end up using the
                // first stored CallSite.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                // Linking errors are cached too, so later calls rethrow the same error instead of
                // linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by every call site in this class.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XSound$1.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // failure converts the reflective exception into a LinkageError so it fits the
                // cell and is rethrown by get().
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the bootstrap's parameters, Lookup, String and MethodType, and its CallSite
     * result, or findStatic cannot find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * invokeExact needs this exact type, and Linkage.site rejects a linked target whose type
     * differs.
     */
    private static MethodType siteType1() {
        Class<?>[] parameters = {Player.class, Location.class, Instrument.class, Note.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2; links a target taking this task and returning the Player passed to callSite0.
     */
    private static Player callSite1(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType2() {
        Class<?>[] parameters = {XSound$1.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 3; turns an Entity into the Location used by callSite0.
     */
    private static Location callSite2(Entity p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType3() {
        Class<?>[] parameters = {Entity.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 4; yields the Entity whose Location run() uses.
     */
    private static Entity callSite3(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        Class<?>[] parameters = {XSound$1.class};
        return MethodType.methodType(Entity.class, parameters);
    }

    /**
     * Cell 5; yields the Instrument for callSite0.
     */
    private static Instrument callSite4(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Instrument) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType5() {
        Class<?>[] parameters = {XSound$1.class};
        return MethodType.methodType(Instrument.class, parameters);
    }

    /**
     * Cell 6; builds a Note from an int and a Note.Tone.
     */
    private static Note callSite5(int p0, Note.Tone p1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Note) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType6() {
        Class<?>[] parameters = {int.class, Note.Tone.class};
        return MethodType.methodType(Note.class, parameters);
    }

    /**
     * Cell 7; takes no arguments and returns the Note.Tone array that run() indexes.
     */
    private static Note.Tone[] callSite6() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Note.Tone[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType7() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Note.Tone[].class, parameters);
    }

    /**
     * Cell 8; its int minus callSite8's int picks the Tone.
     */
    private static int callSite7(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType8() {
        Class<?>[] parameters = {XSound$1.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 9; shares siteType8 with callSite7 but has its own cell and descriptor, so the two can
     * reach different members.
     */
    private static int callSite8(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; gives the count that run() tests against zero.
     */
    private static int callSite9(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; receives the decremented count.
     */
    private static void callSite10(XSound$1 p0, int p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType9() {
        Class<?>[] parameters = {XSound$1.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 12; called only when the count read was zero.
     */
    private static void callSite11(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType10() {
        Class<?>[] parameters = {XSound$1.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 13; same type as callSite10 but linked separately; the constructor uses it to set an
     * int.
     */
    private static void callSite12(XSound$1 p0, int p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; supplies the int the constructor passes to callSite12.
     */
    private static int callSite13(XSound$1 p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lazily links and caches call sites (or the error raised while linking) per cell.
     */
    private static final class Linkage {
        /**
         * The linked CallSite or MethodHandle; null whenever error is set.
         */
        final Object value;
        final LinkageError error;
        /**
         * Fifteen cells: 0 and 2 to 14 for callSite0 to callSite13, and 1 for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(15);

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet fills only an empty cell, so the first result wins and later ones,
            // errors included, are discarded; returning the cell's content rather than the new
            // object keeps every caller on that winner.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            // A cached error is rethrown on every use, so a site that failed to link keeps
            // failing.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // array holds the lookup, name and MethodType passed on to the bootstrap.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the type the helper will use with invokeExact, so a mismatch is
                // reported at link time rather than on each call.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final MethodHandle identity = MethodHandles.identity((Class) array[2]);
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                return identity.invoke(invokeWithArguments);
            } catch (final Error error) {
                throw error;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        // Rethrows any throwable without wrapping it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // At throw Linkage.pass(t), T is inferred as RuntimeException and the erased cast does
            // nothing, so the original throwable escapes unchanged; the return type only lets
            // callers write throw.
            throw (T) t;
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            LinkageError error;
            // A LinkageError cause is reused as is.
            if (ex.getCause() instanceof LinkageError) {
                error = (LinkageError) ex.getCause();
            } else {
                // Defaults to IncompatibleClassChangeError, so a ClassNotFoundException, for
                // example, keeps this type; the checks below replace it for the three matching
                // exception types.
                error = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    error = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(ex.getMessage());
                }
                // The chain keeps the original cause, or the exception itself when it has none.
                error.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            }
            return error;
        }
    }
}
