/*
 * Scheduler task that, on each run, draws a batch of lines from a start location to an end
 * location moved by three per-axis offsets, then steps a counter and calls cancel once the counter
 * it reads is 0. Every field read, helper call and library call in run and the constructor goes
 * through a static helper rather than direct code. Each helper lazily builds a CallSite by passing
 * a name and a MethodType through the bootstrap handle to resolveCallSite. It caches that site, or
 * the LinkageError raised while building it, in its own Linkage cell and then invokes the target
 * exactly. resolveCallSite reads the strings and classes tables, which the static initializer
 * fills from ints and encryptedStrings in a fixed order.
 */
package net.galrevik.xversions.particles;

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

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Fields prefixed val$ hold the constructor arguments and are final; count is the only non-final
 * instance field, and no shown line assigns it directly.
 */
class XParticle$10 extends BukkitRunnable {
    public final ParticleDisplay val$display;
    public final int val$rate;
    public final Location val$start;
    public final Location val$originEnd;
    public final double val$offsetx;
    public final double val$offsety;
    public final double val$offsetz;
    public int count;
    public final int val$amount;

    /**
     * Resolution table: resolveCallSite splits each entry into an owner class name, a member name,
     * a kind marker and either a method descriptor or an index into classes.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter handles, picked by the index stored in a field entry.
     */
    private static Class[] classes;
    /**
     * Decoded constants; the entry at ints[1] serves as the separator when resolveCallSite splits
     * a strings entry.
     */
    private static String[] encryptedStrings;
    /**
     * Index constants used for array sizes, array slots, split positions and the cipher mode;
     * every other table and method reads them, so they must exist first.
     */
    private static int[] ints;

    static {
        // Order matters: the other two initializers index through ints, and initStrings copies
        // from encryptedStrings, so changing this order leaves nulls or throws during class init.
        initInts();
        initEncryptedStrings();
        initStrings();
    }

    public void run() {
        // The loop tests against zero before decrementing, so it draws exactly amount lines per
        // run, and an amount of 0 draws nothing.
        var countInt = getAmount(this);
        while (countInt-- != 0) {
            // Each axis passes the negated value from the first getter and the value from the
            // second getter to its own two-argument helper, giving one fresh value per line.
            var x = randomOffsetX(-getOffsetX(this), getOffsetXSecond(this));
            var y = randomOffsetY(-getOffsetY(this), getOffsetYSecond(this));
            var z = randomOffsetZ(-getOffsetZ(this), getOffsetZSecond(this));
            // The end point is rebuilt for every line from cloneLocation's result on the origin
            // end, not from the origin end itself, and addOffset then applies x, y and z.
            var end = addOffset(cloneLocation(getOriginEnd(this)), x, y, z);
            // Every line starts at the same start location and uses a spacing argument of 0.1.
            drawLine(getStart(this), end, 0.1, getDisplay(this));
        }

        // current keeps the value read before the step; ints[0] is 1, so the value handed to
        // setCount is one less each run.
        var current = getCount(this);
        setCount(this, current - ints[0]);
        // The test uses the value read before the step. If getCount returns what setCount last
        // stored, a starting count of 3 gives runs that read 3, 2, 1 and 0. cancel is then called
        // on the fourth run, after that run's lines are drawn.
        if (current == 0) cancel(this);
    }

    /**
     * Stores every argument first and only then passes getRate's result to initCount, so both
     * helpers receive this object with its fields already set.
     */
    public XParticle$10(int amount, int rate, double offsetX, double offsetY, double offsetZ, Location originEnd, Location start, ParticleDisplay display) {
        super();
        this.val$amount = amount;
        this.val$rate = rate;
        this.val$offsetx = offsetX;
        this.val$offsety = offsetY;
        this.val$offsetz = offsetZ;
        this.val$originEnd = originEnd;
        this.val$start = start;
        this.val$display = display;
        initCount(this, getRate(this));
    }

    private static void initStrings() {
        // Places decoded constants into strings in a fixed permutation of slots; the slot order
        // must match the numeric names the call-site helpers pass to resolveCallSite.
        strings = new String[ints[6]];
        strings[ints[7]] = encryptedStrings[ints[0]];
        strings[ints[8]] = encryptedStrings[ints[3]];
        strings[ints[5]] = encryptedStrings[ints[2]];
        strings[ints[2]] = encryptedStrings[ints[4]];
        strings[ints[0]] = encryptedStrings[ints[5]];
        strings[ints[9]] = encryptedStrings[ints[10]];
        strings[ints[10]] = encryptedStrings[ints[11]];
        strings[ints[12]] = encryptedStrings[ints[12]];
        strings[ints[13]] = encryptedStrings[ints[13]];
        strings[ints[1]] = encryptedStrings[ints[7]];
        strings[ints[4]] = encryptedStrings[ints[14]];
        strings[ints[3]] = encryptedStrings[ints[15]];
        strings[ints[15]] = encryptedStrings[ints[8]];
        strings[ints[14]] = encryptedStrings[ints[9]];
        strings[ints[11]] = encryptedStrings[ints[6]];
        // classes supplies the field type for getter and setter lookups; only the four slots
        // assigned below are filled.
        classes = new Class[ints[4]];
        classes[ints[2]] = ParticleDisplay.class;
        classes[ints[0]] = double.class;
        classes[ints[3]] = Location.class;
        classes[ints[1]] = int.class;
    }

    private static void initEncryptedStrings() {
        // Each slot is filled by one of three decoders, and a failing DES or cipher decode leaves
        // null in that slot instead of throwing.
        encryptedStrings = new String[ints[16]];
        encryptedStrings[ints[1]] = decryptDes("", "");
        encryptedStrings[ints[0]] = decryptCipher("", "");
        encryptedStrings[ints[3]] = decryptXor("", "");
        encryptedStrings[ints[2]] = decryptDes("", "");
        encryptedStrings[ints[4]] = decryptCipher("", "");
        encryptedStrings[ints[5]] = decryptDes("", "");
        encryptedStrings[ints[10]] = decryptXor("", "");
        encryptedStrings[ints[11]] = decryptCipher("", "");
        encryptedStrings[ints[12]] = decryptXor("", "");
        encryptedStrings[ints[13]] = decryptCipher("", "");
        encryptedStrings[ints[7]] = decryptDes("", "");
        encryptedStrings[ints[14]] = decryptCipher("", "");
        encryptedStrings[ints[15]] = decryptXor("", "");
        encryptedStrings[ints[8]] = decryptXor("", "");
        encryptedStrings[ints[9]] = decryptCipher("", "");
        encryptedStrings[ints[6]] = decryptXor("", "");
    }

    private static void initInts() {
        // Each value is a constant expression evaluated once at class init; because every table is
        // indexed through these, changing one moves slots everywhere.
        ints = new int[17];
        ints[0] = 1;
        ints[1] = (181 + 71 - 45 + 25 ^ 33 + 37 - -45 + 49) & (0x28 ^ 0x12 ^ (0xb2 ^ 0xc4) ^ -1);
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 0x6b ^ 0xf ^ (0xa1 ^ 0xc1);
        ints[5] = 0xb6 ^ 0x8b ^ (0x61 ^ 0x59);
        ints[6] = 0xab ^ 0xa4;
        ints[7] = 0x19 ^ 0x13;
        ints[8] = 0xee ^ 0x8e ^ (0x2f ^ 0x42);
        ints[9] = 0xe3 ^ 0x8e ^ (0x5b ^ 0x38);
        ints[10] = 7 ^ 1;
        ints[11] = 12 + 128 - 103 + 154 ^ 94 + 21 - -40 + 29;
        ints[12] = 0x22 ^ 0x2a;
        ints[13] = 8 + 4 - -105 + 32 ^ 151 + 47 - 158 + 116;
        ints[14] = 13 ^ 5 ^ 3;
        ints[15] = 0x72 ^ 0x5e ^ (0xba ^ 0x9a);
        ints[16] = 0x20 ^ 0x30;
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The key text is hashed and the digest is cut to ints[12] bytes, because DES takes a
            // key of fixed size.
            var keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
            var des = Cipher.getInstance("DES");
            // Mode ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[3], keySpec);
            // The input is Base64 text, and the decrypted bytes are read back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and turned into null, so a bad input yields a null table slot
            // rather than an exception during class init.
            e.printStackTrace();
            return null;
        }
    }

    // Bootstrap: builds a call site from the encoded "class, name, kind, descriptor" table entry
    private static CallSite resolveCallSite(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The part at ints[1] names the owner class and the part at ints[0], which is 1, names
            // the member.
            var split = strings[Integer.parseInt(index)].split(encryptedStrings[ints[1]]);
            var classIn = Class.forName(split[ints[1]]);
            var name = split[ints[0]];
            MethodHandle methodHandle = null;
            // The member kind is coded by the length of the part at ints[2] (3), not by its
            // content. Lengths up to 2 mean a method, and longer lengths mean a field.
            var length = split[ints[2]].length();
            if (length <= ints[3]) {
                // For methods, the part at ints[3] (2) is a JVM method descriptor, resolved
                // against this class's loader.
                var methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], XParticle$10.class.getClassLoader());
                // Length 2 selects an instance method, whose handle takes the receiver as its
                // first argument; any shorter length selects a static method.
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the same part is instead a decimal index into classes, giving the
                // field's type.
                var typeLookup = classes[Integer.parseInt(split[ints[3]])];
                // Length 3 gives an instance getter, the lengths in ints[4] and ints[5] give a
                // static getter and an instance setter, and any other length gives a static
                // setter.
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target permanently; together with the Linkage cache, each
            // helper resolves its entry at most once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On failure null is returned. Linkage.site then fails its CallSite check and throws a
            // ClassCastException, which it wraps in a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String obj, String key) {
        try {
            // Same flow as decryptDes, except that the full digest, not a truncated one, becomes
            // the key.
            var keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            var des = Cipher.getInstance("");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String obj, String key) {
        // The input is Base64-decoded to UTF-8 text first. Each character is then XORed with a key
        // character chosen by its running position, wrapping around the key.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var sb = new StringBuilder();
        var keyChars = key.toCharArray();
        // j starts at ints[1] and rises by one per character, so the key position depends only on
        // the character's position in the text.
        var j = ints[1];
        for (var c : obj.toCharArray()) {
            sb.append((char) (c ^ keyChars[j % keyChars.length]));
            j++;
        }
        return String.valueOf(sb);
    }

    private static int getAmount(XParticle$10 particle) {
        // Pattern shared by every helper below: read this helper's cell, and only when it is empty
        // build the site with this helper's MethodType and store it through keep. A LinkageError
        // is stored too, so later calls rethrow it instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        intOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to match (XParticle$10)int exactly, including the int
            // cast; Linkage.site has already checked the target against intOfThisType.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, whether checked or not, so callers
            // see the target's own exception.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle that every call site shares. A failed lookup is
        // converted to a LinkageError by failure and cached like a site error.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$10.class,
                        "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null,
                        Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a cached error, so a broken bootstrap makes every helper fail with the same
        // error.
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches resolveCallSite's parameters (Lookup, String, MethodType) and its CallSite
        // result.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType intOfThisType() {
        // Shared by getAmount, getCount and getRate: one instance argument, int result.
        Class<?>[] parameters = {XParticle$10.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static double randomOffsetX(double negativeOffset, double offset) {
        // Cell 2; same caching pattern as getAmount, with two double arguments passed in order.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfDoublesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The argument types and the double cast must match doubleOfDoublesType exactly, or
            // invokeExact throws WrongMethodTypeException.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(negativeOffset,
                    offset);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleOfDoublesType() {
        // Shared by the three two-argument per-axis helpers: two doubles in, one double out.
        Class<?>[] parameters = {double.class, double.class};
        return MethodType.methodType(double.class, parameters);
    }

    private static double getOffsetX(XParticle$10 particle) {
        // Cell 3; same shape as getAmount, but the result is a double and the type comes from
        // doubleOfThisType.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleOfThisType() {
        // Shared by the six per-axis getters: instance in, double out.
        Class<?>[] parameters = {XParticle$10.class};
        return MethodType.methodType(double.class, parameters);
    }

    private static double getOffsetXSecond(XParticle$10 particle) {
        // Cell 4. It has the same MethodType as getOffsetX but its own cell, so each helper keeps
        // its own resolved target.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double randomOffsetY(double negativeOffset, double offset) {
        // Cell 5, the y-axis counterpart of randomOffsetX.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfDoublesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(negativeOffset,
                    offset);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getOffsetY(XParticle$10 particle) {
        // Cell 6, read on every line as the negated first argument for randomOffsetY.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getOffsetYSecond(XParticle$10 particle) {
        // Cell 7, supplying the second argument for randomOffsetY.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double randomOffsetZ(double negativeOffset, double offset) {
        // Cell 8, the z-axis counterpart of randomOffsetX.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfDoublesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(negativeOffset,
                    offset);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getOffsetZ(XParticle$10 particle) {
        // Cell 9, negated in run before being passed on.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getOffsetZSecond(XParticle$10 particle) {
        // Cell 10, supplying the second argument for randomOffsetZ.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        doubleOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location addOffset(Location location, double x, double y, double z) {
        // Cell 11; the location comes first and the three doubles follow in x, y, z order,
        // matching locationOffsetType.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        locationOffsetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location,
                    x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType locationOffsetType() {
        Class<?>[] parameters = {Location.class, double.class, double.class, double.class};
        return MethodType.methodType(Location.class, parameters);
    }

    private static Location cloneLocation(Location location) {
        // Cell 12; one Location in and one Location out, matching locationCopyType.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        locationCopyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType locationCopyType() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(Location.class, parameters);
    }

    private static Location getOriginEnd(XParticle$10 particle) {
        // Cell 13; shares locationOfThisType with getStart but uses a separate cell.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        locationOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType locationOfThisType() {
        Class<?>[] parameters = {XParticle$10.class};
        return MethodType.methodType(Location.class, parameters);
    }

    private static void drawLine(Location point1, Location point2, double space, ParticleDisplay display) {
        // Cell 14. The target type returns void, so invokeExact is called as a statement with no
        // cast; a result cast here would break the exact type match.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        drawLineType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(point1, point2,
                    space, display);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType drawLineType() {
        Class<?>[] parameters = {Location.class, Location.class, double.class, ParticleDisplay.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Location getStart(XParticle$10 particle) {
        // Cell 15; read once per line in run, always for the first drawLine argument.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        locationOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ParticleDisplay getDisplay(XParticle$10 particle) {
        // Cell 16; the returned display is passed unchanged to drawLine.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        displayOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType displayOfThisType() {
        Class<?>[] parameters = {XParticle$10.class};
        return MethodType.methodType(ParticleDisplay.class, parameters);
    }

    private static int getCount(XParticle$10 particle) {
        // Cell 17; run reads this once per run, before calling setCount.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        intOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCount(XParticle$10 particle, int value) {
        // Cell 18. It uses the (instance, int) void shape that initCount also uses, though the two
        // keep separate cells.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        setIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(particle, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setIntType() {
        Class<?>[] parameters = {XParticle$10.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void cancel(XParticle$10 particle) {
        // Cell 19; reached from run only when the counter value read is 0.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        voidOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidOfThisType() {
        Class<?>[] parameters = {XParticle$10.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void initCount(XParticle$10 particle, int value) {
        // Cell 20; called once from the constructor with getRate's result.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        setIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(particle, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int getRate(XParticle$10 particle) {
        // Cell 21, the last of the 22 cells.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "",
                        intOfThisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(particle);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static final class Linkage {
        /**
         * Index 1 holds the bootstrap handle and every other index from 0 to 21 belongs to one
         * helper, so a new helper needs both a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
        /**
         * The helpers store either a value or an error; get checks the error first.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet lets only the first writer fill a cell when threads race. Returning
            // the cell's content rather than the new object makes every racing caller use that
            // same winner.
            Linkage.cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                // A cached error is thrown again as the same object on every later call.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The bootstrap receives the lookup, the name and the MethodType. Its result must
                // be a CallSite whose target type equals objectArray[2], the requested type.
                Object result = methodHandle.invokeWithArguments(objectArray);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Requires a handle with at least two parameters, the first a Lookup. After
                // calling it, the result goes through identity on the class in objectArray[2],
                // which casts the result to that type.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            Throwable throwable;
            // When the reflective exception already wraps a LinkageError, that error is returned
            // as it is.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // Starts from IncompatibleClassChangeError and narrows it to the matching error for
            // access, method and field failures; other reflective failures keep the general type.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the inner cause when one exists, otherwise the reflective
            // exception itself.
            error.initCause((throwable = reflectiveOperationException.getCause()) == null ? reflectiveOperationException : throwable);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased, so any throwable, checked or not, leaves here unwrapped.
            // The RuntimeException return type lets callers write throw pass(x), and the method
            // never returns normally.
            throw (T) throwable;
        }
    }
}
