/*
 * Runs a repeating task that advances a stored angle on each run and walks point indices, turning
 * each index into a fraction of a full turn and passing the derived x and z values, through helper
 * methods, to a ParticleDisplay. No helper calls its target directly. On first use each one links
 * a call site through the static bootstrap, which reads an entry of a target table, and keeps the
 * result in its own Linkage cell. The static initializer must fill intConstants, then strings,
 * then targets, because each table is built from the ones before it.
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
 * Extends BukkitRunnable, so run is the per-tick entry point once the task is scheduled; all state
 * it reads comes from the fields below.
 */
class XParticle$5
extends BukkitRunnable {
    /**
     * Mutable angle accumulated across runs; the constructor sets it through resetTheta and each
     * run adds to it before placing points.
     */
    public double theta;
    /**
     * Captured construction arguments, fixed for the task's life; run reads them only through the
     * linked getter helpers.
     */
    public final int val$points;
    public final ParticleDisplay val$display;
    public final double val$rateDiv;
    /**
     * Static lookup tables shared by every instance. strings holds decoded texts, targets holds
     * call-site descriptions, types holds field types, and intConstants holds the small integers
     * used as indexes everywhere else.
     */
    private static String[] strings;
    private static Class[] types;
    private static String[] targets;
    private static int[] intConstants;

    /**
     * Stores the three arguments and then zeroes theta through a linked call, so the first run
     * starts from zero plus one step.
     */
    public XParticle$5(double rateDiv, int points, ParticleDisplay display) {
        super();
        this.val$rateDiv = rateDiv;
        this.val$points = points;
        this.val$display = display;
        XParticle$5.resetTheta(this, 0.0);
    }

    /**
     * For each index i the angle offset is 2π·i/divisor; for example divisor 4 and i 1 give π/2.
     * The helpers then derive a unit direction from the x and z pair and hand both to the display.
     */
    public void run() {
        // Advancing theta before the loop means every point in a run shares the same updated
        // angle, so the whole ring rotates by one step per run.
        XParticle$5.setTheta(this, XParticle$5.getTheta(this) + XParticle$5.getRateDiv(this));
        // intConstants[0] is 0, since (0x53^0x1C) and (0xC6^0x89) are both 0x4F and x & ~x is 0,
        // so the loop starts at index 0.
        int i = intConstants[0];
        while (i < XParticle$5.getPointCount(this)) {
            // The cast to double keeps i/divisor from being integer division. With a divisor of 0
            // the result becomes NaN at i 0 and infinity after, not an exception.
            double multiplier = 6.283185307179586 * ((double)i / XParticle$5.getPointsDivisor(this));
            double x = XParticle$5.cos(XParticle$5.getThetaForX(this) + multiplier);
            double z = XParticle$5.sin(XParticle$5.getThetaForZ(this) + multiplier);
            // The atan2 result is fed back through the two single-argument helpers, so the
            // direction passed to offset depends only on the angle of (x, z), not on its length.
            double angle = XParticle$5.atan2(z, x);
            double xDirection = XParticle$5.cosOfAngle(angle);
            // Both vertical components are zero, so every point and its direction stay in the
            // horizontal plane through the display.
            double yOffset = 0.0;
            double zDirection = XParticle$5.sinOfAngle(angle);
            // The returned display is discarded; offset is called only for its effect on the
            // display before its location is taken.
            XParticle$5.offset(XParticle$5.getDisplay(this), xDirection, yOffset, zDirection);
            double y = 0.0;
            // The returned Location is discarded as well; only the call itself matters here.
            XParticle$5.toLocation(XParticle$5.getDisplayForLocation(this), x, y, z);
            ++i;
        }
    }

    static {
        // Order matters: initStrings indexes with intConstants, and initTargets copies from
        // strings, so swapping these calls would index through unfilled arrays.
        XParticle$5.initIntConstants();
        XParticle$5.initStrings();
        XParticle$5.initTargets();
    }

    /**
     * The twelve values work out to 0, 1, 3, 2, 4, 5, 10, 6, 8, 7, 9, 11 in array order. For
     * example, index 6 is 0xCE^0xC4, which is 10, and index 11 is 64^75, which is 11.
     */
    private static void initIntConstants() {
        intConstants = new int[12];
        XParticle$5.intConstants[0] = (0x53 ^ 0x1C) & ~(0xC6 ^ 0x89);
        XParticle$5.intConstants[1] = " ".length();
        XParticle$5.intConstants[2] = "   ".length();
        XParticle$5.intConstants[3] = "  ".length();
        XParticle$5.intConstants[4] = (0x7C ^ 0x14) ^ (0x25 ^ 0x49);
        XParticle$5.intConstants[5] = (0x16 ^ 0x29) ^ (0x61 ^ 0x5B);
        XParticle$5.intConstants[6] = 0xCE ^ 0xC4;
        XParticle$5.intConstants[7] = (0x3A ^ 0xE) ^ (0x5C ^ 0x6E);
        XParticle$5.intConstants[8] = 5 ^ 0xD;
        XParticle$5.intConstants[9] = (0x2C ^ 0x38) ^ (0x21 ^ 0x32);
        XParticle$5.intConstants[10] = 201 ^ 192;
        XParticle$5.intConstants[11] = 64 ^ 75;
    }

    private static void initStrings() {
        // The table has 11 entries, and the eleven assignments below fill every index from 0 to 10
        // exactly once.
        strings = new String[intConstants[11]];
        // Entry 0 is not copied into targets; the bootstrap uses it as the separator when it
        // splits a target entry.
        XParticle$5.strings[intConstants[0]] = XParticle$5.xorDecode("", "");
        XParticle$5.strings[intConstants[1]] = XParticle$5.decryptDes("", "");
        XParticle$5.strings[intConstants[3]] = XParticle$5.decryptDigestKey("", "");
        XParticle$5.strings[intConstants[2]] = XParticle$5.decryptDigestKey("", "");
        XParticle$5.strings[intConstants[4]] = XParticle$5.decryptDigestKey("", "");
        XParticle$5.strings[intConstants[5]] = XParticle$5.xorDecode("", "");
        XParticle$5.strings[intConstants[7]] = XParticle$5.decryptDes("", "");
        XParticle$5.strings[intConstants[9]] = XParticle$5.decryptDes("", "");
        XParticle$5.strings[intConstants[8]] = XParticle$5.decryptDigestKey("", "");
        XParticle$5.strings[intConstants[10]] = XParticle$5.decryptDigestKey("", "");
        XParticle$5.strings[intConstants[6]] = XParticle$5.decryptDes("", "");
    }

    private static void initTargets() {
        // The table has 10 entries, and each index from 0 to 9 is assigned once below, from
        // strings entries 1 to 10.
        targets = new String[intConstants[6]];
        XParticle$5.targets[intConstants[1]] = strings[intConstants[1]];
        XParticle$5.targets[intConstants[3]] = strings[intConstants[3]];
        XParticle$5.targets[intConstants[7]] = strings[intConstants[2]];
        XParticle$5.targets[intConstants[8]] = strings[intConstants[4]];
        XParticle$5.targets[intConstants[9]] = strings[intConstants[5]];
        XParticle$5.targets[intConstants[4]] = strings[intConstants[7]];
        XParticle$5.targets[intConstants[5]] = strings[intConstants[9]];
        XParticle$5.targets[intConstants[0]] = strings[intConstants[8]];
        XParticle$5.targets[intConstants[10]] = strings[intConstants[10]];
        XParticle$5.targets[intConstants[2]] = strings[intConstants[6]];
        // The three field types are indexed by the number after the last separator in a field
        // target: 0 is double, 1 is int and 2 is ParticleDisplay.
        types = new Class[intConstants[2]];
        XParticle$5.types[intConstants[1]] = Integer.TYPE;
        XParticle$5.types[intConstants[0]] = Double.TYPE;
        XParticle$5.types[intConstants[3]] = ParticleDisplay.class;
    }

    /*
     * Bootstrap for the call sites below: the site name indexes the target table,
     * whose entries hold owner class, member name and a descriptor or field type index.
     */
    private static CallSite llIIIlIIlIII(MethodHandles.Lookup lookup, String siteName, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The site name is parsed as a decimal index into targets. The entry is split on
            // strings[0] into owner, member name, a kind marker and a descriptor or type index.
            String[] parts = targets[Integer.parseInt(siteName)].split(strings[intConstants[0]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind is encoded as the length of the third part. A length of 2 or less means a
            // method, with 2 meaning virtual and shorter meaning static. Otherwise it is a field:
            // 3 is an instance getter, 4 a static getter, 5 an instance setter and anything longer
            // a static setter.
            int length = parts[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // For methods the fourth part is a JVM method descriptor, resolved with this
                // class's loader so that project types such as ParticleDisplay resolve.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], XParticle$5.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields the fourth part is a decimal index into types, so it must be 0, 1 or
                // 2 or the lookup throws and the catch below returns null.
                Class fieldType = types[Integer.parseInt(parts[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so each helper's cached site keeps
            // calling the same member.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // On any failure the stack trace is printed and null is returned. Linkage.site then
            // rejects null as not a CallSite and wraps that in a BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String xorDecode(String encoded, String key) {
        // The input is Base64 decoded to bytes and read back as UTF-8 text before XOR, so the key
        // is applied to characters, not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = intConstants[0];
        while (index < length) {
            char c = chars[index];
            // keyIndex advances with index, so character i is XORed with key character i mod the
            // key length. A key with no characters makes the modulo throw ArithmeticException for
            // any non-empty input.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(builder);
    }

    /**
     * Decrypts Base64 input with a key built from a digest of the key text. Any failure prints the
     * trace and returns null, which then lands in the strings table.
     */
    private static String decryptDigestKey(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[3] is 2, which is the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut or padded to intConstants[8], which is 8 bytes, the key length DES
            // expects.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Every helper below follows this pattern: read its cell, link and store a call site on first
     * use, then invokeExact on the site's target. Each helper owns one cell from 0 to 17, and cell
     * 1 is the shared bootstrap handle.
     */
    private static void resetTheta(XParticle$5 particle, double value) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linking is not locked, so two threads may both link. keep lets only the first
                // stored result win, and both go on to use it.
                linked = Linkage.keep(0, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.voidDoubleType()), null);
            }
            catch (LinkageError error) {
                // A linkage failure is stored rather than rethrown, so every later call rethrows
                // the same error through get() and never retries.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(particle, value);
        }
        catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, without
            // wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap once and keeps it in cell 1; all sites share this handle, so a
     * failure here fails every helper's first call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$5.class, "", XParticle$5.bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError before being
                // stored, so get() can rethrow them unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * The type matches the bootstrap's (Lookup, String, MethodType) parameters and its CallSite
     * result.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType voidDoubleType() {
        return MethodType.methodType(Void.TYPE, new Class[]{XParticle$5.class, Double.TYPE});
    }

    private static void setTheta(XParticle$5 particle, double value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.voidDoubleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(particle, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getTheta(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (double) cast fixes the symbolic return type for invokeExact so it matches
            // doubleGetterType; without it the exact call would fail its type check.
            return (double)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleGetterType() {
        return MethodType.methodType(Double.TYPE, new Class[]{XParticle$5.class});
    }

    private static double getRateDiv(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links in the same way as the double getters but checks against intGetterType, so the target
     * must return an int exactly.
     */
    private static int getPointCount(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.intGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intGetterType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{XParticle$5.class});
    }

    private static int getPointsDivisor(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.intGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The argument passes through as a double, matching doubleToDoubleType exactly.
     */
    private static double cos(double value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleToDoubleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleToDoubleType() {
        return MethodType.methodType(Double.TYPE, new Class[]{Double.TYPE});
    }

    private static double getThetaForX(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double sin(double value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleToDoubleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getThetaForZ(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double atan2(double y, double x) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleBinaryType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            // Arguments are passed in (y, x) order, the same order as this method's own
            // parameters.
            return (double)((CallSite)linked.get()).getTarget().invokeExact(y, x);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleBinaryType() {
        return MethodType.methodType(Double.TYPE, new Class[]{Double.TYPE, Double.TYPE});
    }

    private static double cosOfAngle(double angle) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleToDoubleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(angle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double sinOfAngle(double angle) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.doubleToDoubleType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (double)((CallSite)linked.get()).getTarget().invokeExact(angle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the display and three doubles and returns a ParticleDisplay, so the target's type must
     * be exactly displayOffsetType.
     */
    private static ParticleDisplay offset(ParticleDisplay display, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.displayOffsetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ParticleDisplay)((CallSite)linked.get()).getTarget().invokeExact(display, x, y, z);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType displayOffsetType() {
        return MethodType.methodType(ParticleDisplay.class, new Class[]{ParticleDisplay.class, Double.TYPE, Double.TYPE, Double.TYPE});
    }

    private static ParticleDisplay getDisplay(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.displayGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (ParticleDisplay)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType displayGetterType() {
        return MethodType.methodType(ParticleDisplay.class, new Class[]{XParticle$5.class});
    }

    /**
     * Same argument shape as offset but must return a Location, as given by locationType.
     */
    private static Location toLocation(ParticleDisplay display, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.locationType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Location)((CallSite)linked.get()).getTarget().invokeExact(display, x, y, z);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType locationType() {
        return MethodType.methodType(Location.class, new Class[]{ParticleDisplay.class, Double.TYPE, Double.TYPE, Double.TYPE});
    }

    private static ParticleDisplay getDisplayForLocation(XParticle$5 particle) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(XParticle$5.bootstrapHandle(), MethodHandles.lookup(), "", XParticle$5.displayGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (ParticleDisplay)((CallSite)linked.get()).getTarget().invokeExact(particle);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site (or its linkage failure) in its own cell.
    private static final class Linkage {
        /**
         * One slot for each helper, 0 to 17; a slot stays null until its first link attempt,
         * whether that succeeds or fails.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null makes the first stored result permanent. Reading the slot
            // back returns the winner even when this thread's attempt lost the race.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Holds exactly one meaningful part. A stored error is thrown on every call, otherwise the
         * value is returned.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are (lookup, name, type), passed straight to the bootstrap.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object object = bootstrap.invokeWithArguments(args);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a site whose target differs is refused
                // here, not at the first invokeExact.
                if (!((CallSite)object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                // Errors pass through unchanged; any other throwable, including the
                // ClassCastException above, is wrapped as a BootstrapMethodError, which is a
                // LinkageError and so can be stored by keep.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. It returns the bootstrap's result, checked against the class given in
         * args[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the exception type chooses
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other type.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is set to the original cause when there is one, or else to the reflective
            // exception itself, so the stack trace keeps the real source.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
