/*
 * A repeating Bukkit task that, on each run, calls setRotation with getRotation plus getRate,
 * builds a Vector from three scaled and converted values, passes each element of the display array
 * with that Vector to showAt, and finally hands the captured Runnable to execute. Every field
 * read, field write and helper call goes through a private static accessor that links a method
 * handle on first use and caches it in a numbered cell of the nested Linkage class. Linking runs
 * the static bootstrap method, which looks up a packed entry in callSiteNames, resolves the named
 * class and member with this class's Lookup, and wraps the handle in a ConstantCallSite. Those
 * entries are built in the static initializer, so initConstants, initStrings and initMethodNames
 * must all run, in that order, before any accessor is called.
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

import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Holds the six values captured at construction plus a mutable rotation; the static arrays are
 * shared by all instances and filled once, in the static block.
 */
class XParticle$8 extends BukkitRunnable {
    /**
     * The only mutable instance field; every val$ field is final and set once in the constructor.
     */
    public double rotation;
    /**
     * Integer table used for every array size and index in this class; initConstants fills it
     * before anything reads it.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter entries, picked by the number in the fourth part of a
     * field entry.
     */
    private static Class[] classes;
    /**
     * Slot ints[0] holds the separator that bootstrap splits entries on; initMethodNames copies
     * the other filled slots into callSiteNames.
     */
    private static String[] strings;
    /**
     * Packed link entries, indexed by the call-site name that bootstrap parses as an integer; each
     * splits into class name, member name, kind marker, and descriptor or type index.
     */
    private static String[] callSiteNames;
    /**
     * Stored by reference, so changes the caller later makes to the array's elements are seen by
     * run.
     */
    public final ParticleDisplay[] val$displays;
    public final double val$offsetx;
    public final double val$offsety;
    public final double val$offsetz;
    /**
     * Captured like the offsets and read in run only through a linked getter.
     */
    public final double val$rate;
    /**
     * Captured callback, fetched and handed to execute at the end of each run.
     */
    public final Runnable val$runnable;

    static {
        // Order matters: initStrings sizes and indexes its array through ints, and initMethodNames
        // copies out of strings, so each step needs the one before it.
        initConstants();
        initStrings();
        initMethodNames();
    }

    /**
     * Links on first use: reads cell 0 and, if it is empty, runs the bootstrap handle with this
     * class's Lookup and a (XParticle$8, double) to void type, storing either the CallSite or the
     * LinkageError. invokeExact needs the call's static types to match the target exactly, which
     * Linkage.site has already checked at link time.
     */
    private static void setRotation(final XParticle$8 particle, final double d) {
        Linkage cached = Linkage.cells.get(0);
        if (cached == null) {
            try {
                cached = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "", setRotationType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                // A failed link is cached as well, so every later call rethrows the same error
                // from get instead of trying to link again.
                cached = Linkage.keep(0, null, err);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(particle, d);
        } catch (Throwable t) {
            // pass rethrows the original throwable unchecked; the throw keyword only satisfies the
            // compiler, since pass never returns normally.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with the (Lookup, String,
     * MethodType) to CallSite shape; every accessor hands this handle to Linkage.site.
     */
    private static MethodHandle bootstrap() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                cached = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$8.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                // Reflective failures become the matching LinkageError, so a cached failure always
                // has a LinkageError type.
                cached = Linkage.keep(1, null, Linkage.failure(err));
            } catch (LinkageError err) {
                cached = Linkage.keep(1, null, err);
            }
        }
        // get rethrows a cached lookup failure, so it surfaces in every accessor that needs to
        // link for the first time.
        return (MethodHandle) cached.get();
    }

    /**
     * The parameter list that Linkage.site fills in order with lookup, name and requested type.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by setRotation and initRotation: the instance first, then the double to write, with
     * no result.
     */
    private static MethodType setRotationType() {
        final Class<?>[] parameters = new Class<?>[]{XParticle$8.class, Double.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Reads a double from the instance through cell 2; run adds getRate's value to it before
     * passing the sum to setRotation.
     */
    private static double getRotation(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                cached = Linkage.keep(2, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(2, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shape shared by the eight double getters in cells 2, 3, 5, 6, 8, 9, 11 and 12: instance in,
     * double out.
     */
    private static MethodType doubleGetterType() {
        final Class<?>[] parameters = new Class<?>[]{XParticle$8.class};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Cell 3 getter whose value is the amount added in run's first step.
     */
    private static double getRate(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                cached = Linkage.keep(3, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(3, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Static double-to-double call linked in cell 4 and applied to the X product in run;
     * toRadiansY and toRadiansZ share its shape but each has its own cell and links independently.
     */
    private static double toRadiansX(final double value) {
        Linkage cached = Linkage.cells.get(4);
        if (cached == null) {
            try {
                cached = Linkage.keep(4, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleToDoubleType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(4, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(value);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shape for toRadiansX, toRadiansY and toRadiansZ.
     */
    private static MethodType doubleToDoubleType() {
        final Class<?>[] parameters = new Class<?>[]{Double.TYPE};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Cell 5 getter; run adds 90.0 to its value before scaling by getOffsetX.
     */
    private static double getRotationX(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(5);
        if (cached == null) {
            try {
                cached = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(5, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 6 getter supplying the X scale factor.
     */
    private static double getOffsetX(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(6);
        if (cached == null) {
            try {
                cached = Linkage.keep(6, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(6, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 7 counterpart of toRadiansX, used for the Y component.
     */
    private static double toRadiansY(final double value) {
        Linkage cached = Linkage.cells.get(7);
        if (cached == null) {
            try {
                cached = Linkage.keep(7, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleToDoubleType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(7, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(value);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8 getter; run adds 60.0 to it.
     */
    private static double getRotationY(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(8);
        if (cached == null) {
            try {
                cached = Linkage.keep(8, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(8, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 9 getter supplying the Y scale factor.
     */
    private static double getOffsetY(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(9);
        if (cached == null) {
            try {
                cached = Linkage.keep(9, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(9, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10 counterpart of toRadiansX, used for the Z component.
     */
    private static double toRadiansZ(final double value) {
        Linkage cached = Linkage.cells.get(10);
        if (cached == null) {
            try {
                cached = Linkage.keep(10, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleToDoubleType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(10, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(value);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 11 getter; run adds 30.0 to it.
     */
    private static double getRotationZ(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(11);
        if (cached == null) {
            try {
                cached = Linkage.keep(11, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(11, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 12 getter supplying the Z scale factor.
     */
    private static double getOffsetZ(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(12);
        if (cached == null) {
            try {
                cached = Linkage.keep(12, Linkage.site(bootstrap(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(12, null, err);
            }
        }
        try {
            final double r = (double) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return r;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Returns the array read through cell 13; run reads its length directly, so a null result
     * fails there with a NullPointerException.
     */
    private static ParticleDisplay[] getDisplays(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(13);
        if (cached == null) {
            try {
                cached = Linkage.keep(13, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getDisplaysType()), null);

            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(13, null, err);
            }
        }
        try {
            final ParticleDisplay[] a = (ParticleDisplay[]) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return a;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getDisplaysType() {
        final Class<?>[] parameters = new Class<?>[]{XParticle$8.class};
        return MethodType.methodType(ParticleDisplay[].class, parameters);
    }

    /**
     * Cell 14 call taking one display and the shared Vector; run ignores the ParticleDisplay it
     * returns.
     */
    private static ParticleDisplay showAt(final ParticleDisplay display, final Vector offset) {
        Linkage cached = Linkage.cells.get(14);
        if (cached == null) {
            try {
                cached = Linkage.keep(14, Linkage.site(bootstrap(), MethodHandles.lookup(), "", showAtType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(14, null, err);
            }
        }
        try {
            final ParticleDisplay result = (ParticleDisplay) ((CallSite) cached.get()).getTarget().invokeExact(display, offset);
            return result;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType showAtType() {
        final Class<?>[] parameters = new Class<?>[]{ParticleDisplay.class, Vector.class};
        return MethodType.methodType(ParticleDisplay.class, parameters);
    }

    /**
     * Cell 15 call with a (Runnable) to void shape, made once per run after the display loop.
     */
    private static void execute(final Runnable runnable) {
        Linkage cached = Linkage.cells.get(15);
        if (cached == null) {
            try {
                cached = Linkage.keep(15, Linkage.site(bootstrap(), MethodHandles.lookup(), "", executeType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(15, null, err);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType executeType() {
        final Class<?>[] parameters = new Class<?>[]{Runnable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 16 getter for the captured Runnable; run calls it anew on every run.
     */
    private static Runnable getRunnable(final XParticle$8 particle) {
        Linkage cached = Linkage.cells.get(16);
        if (cached == null) {
            try {
                cached = Linkage.keep(16, Linkage.site(bootstrap(), MethodHandles.lookup(), "", getRunnableType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(16, null, err);
            }
        }
        try {
            final Runnable runnable = (Runnable) ((CallSite) cached.get()).getTarget().invokeExact(particle);
            return runnable;
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getRunnableType() {
        final Class<?>[] parameters = new Class<?>[]{XParticle$8.class};
        return MethodType.methodType(Runnable.class, parameters);
    }

    /**
     * Same shape as setRotation but a separate cell 17, so the constructor's write links
     * independently of the writes in run.
     */
    private static void initRotation(final XParticle$8 particle, final double d) {
        Linkage cached = Linkage.cells.get(17);
        if (cached == null) {
            try {
                cached = Linkage.keep(17, Linkage.site(bootstrap(), MethodHandles.lookup(), "", setRotationType()), null);
            } catch (LinkageError err) { // thrown by bootstrap method
                cached = Linkage.keep(17, null, err);
            }
        }
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(particle, d);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Creating an instance first initializes the class, so the static tables are ready before
     * initRotation links. The captured values are stored before any linked call, so a getter
     * linked later reads fields that are already set.
     */
    public XParticle$8(final double rate, final double offsetX, final double offsetY, final double offsetZ,
                       final ParticleDisplay[] displays, final Runnable runnable) {
        this.val$rate = rate;
        this.val$offsetx = offsetX;
        this.val$offsety = offsetY;
        this.val$offsetz = offsetZ;
        this.val$displays = displays;
        this.val$runnable = runnable;
        // The starting value of 180.0 is written through a linked setter, not by a direct
        // assignment.
        initRotation(this, 180.0);
    }

    /**
     * Each call does one animation step: one write, six reads combined into a Vector, one showAt
     * per display, then one execute.
     */
    public void run() {
        // The write happens first, so any getter below that reads what setRotation wrote sees this
        // run's new value.
        setRotation(this, getRotation(this) + getRate(this));
        // For example, if getRotationX returns 30.0 and getOffsetX returns 2.0, toRadiansX
        // receives (90.0 + 30.0) * 2.0 = 240.0.
        final double rotationX = toRadiansX((90.0 + getRotationX(this)) * getOffsetX(this));
        // Each axis has its own base: 60.0 for Y here and 30.0 for Z below, each scaled by its own
        // offset getter.
        final double rotationY = toRadiansY((60.0 + getRotationY(this)) * getOffsetY(this));
        final double rotationZ = toRadiansZ((30.0 + getRotationZ(this)) * getOffsetZ(this));
        // One Vector built from the three converted values is shared by every showAt call in this
        // run.
        final Vector vector = new Vector(rotationX, rotationY, rotationZ);
        // Fetched once into a local, so the loop bound stays fixed for this run.
        final ParticleDisplay[] displays = getDisplays(this);
        final int length = displays.length;
        // The loop starts at index ints[0] and stops before length; execute below runs whether or
        // not any display was passed to showAt.
        int i = ints[0];
        while (i < length) {
            final ParticleDisplay display = displays[i];
            showAt(display, vector);
            i++;
        }
        // The Runnable is fetched through cell 16 and handed to execute as the last step of every
        // run.
        execute(getRunnable(this));
    }

    /**
     * Base64-decodes s as UTF-8 text, then XORs each character with the key character at the same
     * position taken modulo the key length.
     */
    private static String decodeXor(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        int n = 0;
        final char[] charArray = s2.toCharArray();
        for (final char c : s.toCharArray()) {
            // With a three-character key, character 4 is XORed with key character 4 % 3 = 1; an
            // empty key with non-empty input divides by zero and throws ArithmeticException.
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Base64-decodes s, decrypts it with a DES key derived from s2, and reads the result as UTF-8.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            // Arrays.copyOf cuts the digest, or pads it with zeros, to ints[10] bytes, because the
            // cipher needs a key of fixed length while the digest length depends on the hash
            // algorithm.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The cipher mode is taken from the constant table.
            instance.init(ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 13-slot table that sizes and indexes every other array here, so it must run before
     * initStrings and initMethodNames.
     */
    private static void initConstants() {
        ints = new int[13];
        XParticle$8.ints[0] = (0x5a ^ 5) & ~(0x28 ^ 0x77);
        XParticle$8.ints[1] = " ".length();
        XParticle$8.ints[2] = "   ".length();
        XParticle$8.ints[3] = "  ".length();
        XParticle$8.ints[4] = 0x7f ^ 0x7b;
        XParticle$8.ints[5] = 0x35 ^ 0x30;
        XParticle$8.ints[6] = 0x86 ^ 0xa4 ^ (0xf ^ 0x26);
        XParticle$8.ints[7] = 0x5d ^ 0x54;
        XParticle$8.ints[8] = 0xa8 ^ 0xa0 ^ (0x73 ^ 0x7d);
        XParticle$8.ints[9] = 0xe1 ^ 0xbb ^ (0xc0 ^ 0x9d);
        XParticle$8.ints[10] = 83 + 96 - 40 + 47 ^ 101 + 23 - -7 + 47;
        XParticle$8.ints[11] = 65 + 18 - 0 + 96 ^ 115 + 158 - 239 + 151;
        XParticle$8.ints[12] = 0x6e ^ 0x62;
    }

    private static void initStrings() {
        // The array is sized from ints[12], which initConstants must already have set.
        XParticle$8.strings = new String[XParticle$8.ints[12]];
        // Slots are filled in a shuffled index order, each by one of three decoders; a decryption
        // that fails leaves null in its slot.
        XParticle$8.strings[XParticle$8.ints[0]] = decodeXor("", "");
        XParticle$8.strings[XParticle$8.ints[1]] = decryptDesAlt("", "");
        XParticle$8.strings[XParticle$8.ints[3]] = decodeXor("", "");
        XParticle$8.strings[XParticle$8.ints[2]] = decodeXor("", "");
        XParticle$8.strings[XParticle$8.ints[4]] = decodeXor("", "");
        XParticle$8.strings[XParticle$8.ints[5]] = decryptDesAlt("", "");
        XParticle$8.strings[XParticle$8.ints[8]] = decodeXor("", "");
        XParticle$8.strings[XParticle$8.ints[9]] = decryptDes("", "");
        XParticle$8.strings[XParticle$8.ints[10]] = decryptDesAlt("", "");
        XParticle$8.strings[XParticle$8.ints[7]] = decryptDesAlt("", "");
        XParticle$8.strings[XParticle$8.ints[11]] = decodeXor("", "");
        XParticle$8.strings[XParticle$8.ints[6]] = decryptDesAlt("", "");
    }

    /**
     * Moves strings into callSiteNames in a fixed permuted order and builds the field-type table
     * that bootstrap uses for field entries.
     */
    private static void initMethodNames() {
        (XParticle$8.callSiteNames = new String[XParticle$8.ints[6]])[XParticle$8.ints[5]] = XParticle$8.strings[XParticle$8.ints[1]];
        XParticle$8.callSiteNames[XParticle$8.ints[4]] = XParticle$8.strings[XParticle$8.ints[3]];
        XParticle$8.callSiteNames[XParticle$8.ints[7]] = XParticle$8.strings[XParticle$8.ints[2]];
        XParticle$8.callSiteNames[XParticle$8.ints[1]] = XParticle$8.strings[XParticle$8.ints[4]];
        XParticle$8.callSiteNames[XParticle$8.ints[2]] = XParticle$8.strings[XParticle$8.ints[5]];
        XParticle$8.callSiteNames[XParticle$8.ints[3]] = XParticle$8.strings[XParticle$8.ints[8]];
        XParticle$8.callSiteNames[XParticle$8.ints[0]] = XParticle$8.strings[XParticle$8.ints[9]];
        XParticle$8.callSiteNames[XParticle$8.ints[8]] = XParticle$8.strings[XParticle$8.ints[10]];
        XParticle$8.callSiteNames[XParticle$8.ints[10]] = XParticle$8.strings[XParticle$8.ints[7]];
        XParticle$8.callSiteNames[XParticle$8.ints[11]] = XParticle$8.strings[XParticle$8.ints[11]];
        XParticle$8.callSiteNames[XParticle$8.ints[9]] = XParticle$8.strings[XParticle$8.ints[6]];
        // field types referenced by getter/setter call sites
        XParticle$8.classes = new Class[XParticle$8.ints[2]];
        XParticle$8.classes[XParticle$8.ints[3]] = Runnable.class;
        XParticle$8.classes[XParticle$8.ints[0]] = Double.TYPE;
        XParticle$8.classes[XParticle$8.ints[1]] = ParticleDisplay[].class;
    }

    /**
     * Same steps as decryptDes, but the whole digest is the key and the algorithm names come from
     * its own literals, so the key size follows the digest.
     */
    private static String decryptDesAlt(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from its stored "owner, name, kind, descriptor/type" entry.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // The call-site name is parsed as an integer index into callSiteNames; a name that is not
        // a number throws NumberFormatException, which the catch below handles.
        try {
            // After the split: part 0 is the class name, part 1 the member name, part 2 a kind
            // marker of which only the length matters, and part 3 a descriptor or classes index.
            final String[] split = XParticle$8.callSiteNames[Integer.parseInt(index)].split(XParticle$8.strings[XParticle$8.ints[0]]);
            // Class.forName uses this class's loader and initializes the named class.
            final Class<?> classIn = Class.forName(split[XParticle$8.ints[0]]);
            final String name = split[XParticle$8.ints[1]];
            MethodHandle methodHandle = null;
            final int length = split[XParticle$8.ints[2]].length();
            // Kind markers no longer than ints[3] mean methods: exactly ints[3] links a virtual
            // method, whose handle takes the receiver as its first argument, and a shorter marker
            // links a static method.
            if (length <= XParticle$8.ints[3]) {
                // The descriptor is parsed with this class's loader so that it can name classes
                // visible to this class.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[XParticle$8.ints[3]], XParticle$8.class.getClassLoader());
                if (length == XParticle$8.ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Longer markers mean fields: part 3 picks the field type from classes, and the
                // marker length chooses getter, static getter, setter, or static setter, in that
                // order of checks.
                final Class typeLookup = XParticle$8.classes[Integer.parseInt(split[XParticle$8.ints[3]])];
                if (length == XParticle$8.ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == XParticle$8.ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == XParticle$8.ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite keeps its target for good, which fits the one-time caching in
            // Linkage.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Failures return null instead of throwing; Linkage.site then rejects null as not a
            // CallSite and wraps that in a BootstrapMethodError, which the calling accessor
            // caches.
            ex.printStackTrace();
            return null;
        }
    }

    // Caches each linked call site (or its linkage error) by cell index.
    private static final class Linkage {
        /**
         * Eighteen cells, one for each index from 0 to 17 that the accessors use; an index outside
         * that range throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store into an empty cell takes effect; a thread that loses the race drops
         * its own result and returns the winner's, so all callers agree on one link.
         */
        static Linkage keep(final int i, final Object value, final LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                // The same error object is thrown each time, so it keeps the stack trace from the
                // first failed link.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap and checks its result before it is cached: the result must be a
         * CallSite whose target type equals the requested one.
         */
        static Object site(final MethodHandle linkBootstrap, final Object... linkArgs) {
            final Object maybeCSObj;
            try {
                // invokeWithArguments spreads the lookup, name and type over the bootstrap's
                // parameters.
                maybeCSObj = linkBootstrap.invokeWithArguments(linkArgs);
                if (!(maybeCSObj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // linkArgs[2] is the requested MethodType; a mismatch would break the caller's
                // invokeExact, so it is rejected here at link time instead.
                if (!((CallSite) maybeCSObj).getTarget().type().equals(linkArgs[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                // Errors pass through unchanged; anything else, including the two exceptions
                // thrown above, is wrapped in a BootstrapMethodError.
                throw e;
            } catch (Throwable other) {
                throw new BootstrapMethodError(other);
            }
            return maybeCSObj;
        }

        /**
         * Links a constant value rather than a call site: the bootstrap must take a Lookup first
         * and at least two arguments, and its result goes through an identity handle of the class
         * in linkArgs[2], whose invoke casts or unboxes it to that type.
         */
        static Object constant(final MethodHandle linkBootstrap, final Object... linkArgs) {
            final Object maybeConstObj;
            try {
                if (linkBootstrap.type().parameterCount() < 2 || linkBootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                maybeConstObj = MethodHandles.identity((Class<?>) linkArgs[2]).invoke(linkBootstrap.invokeWithArguments(linkArgs));
            } catch (Error e) {
                throw e;
            } catch (Throwable other) {
                throw new BootstrapMethodError(other);
            }
            return maybeConstObj;
        }

        /**
         * Returns a LinkageError cause as it is; otherwise picks the error type that matches the
         * exception's kind, with IncompatibleClassChangeError as the default. The three checked
         * exception types do not extend one another, so at most one of the checks applies.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            // Keeps the deepest known cause: the exception's own cause if it has one, otherwise
            // the exception itself.
            err.initCause((e.getCause() != null) ? e.getCause() : e);
            return err;
        }

        /**
         * Erasure makes the cast to T a no-op, so any throwable, checked or not, is rethrown
         * unchanged without being declared; the RuntimeException return type only lets callers
         * write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable linkThrown) throws T {
            throw (T) linkThrown;
        }
    }
}
