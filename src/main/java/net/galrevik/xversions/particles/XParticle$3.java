/*
 * Draws a ring of particle points in the x-z plane as a Bukkit task, then changes a radius value
 * and shifts a location by a fixed vector so that each later run draws a different ring. The
 * constructor stores the caller's five values and derives val$radiusDiv and val$dir. Every field
 * read, field write and library call goes through a private static helper, which links a CallSite
 * once, caches it in a Linkage cell and then invokes it. __bootstrap builds each handle from the
 * linkSpecs entry named by the call-site name. The static initializer must fill ints, then
 * strings, then linkSpecs and types before any helper runs.
 */
package net.galrevik.xversions.particles;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The val$ fields are set once in the constructor, and no shown code reads them directly.
 * dynamicRadius is the only field that is not final.
 */
class XParticle$3 extends BukkitRunnable {

    /**
     * Copied unchanged from the constructor argument of the same name.
     */
    public final double val$radiusRate;

    public final ParticleDisplay val$display;

    public final double val$distance;

    public final double val$radius;

    public final double val$rate;

    /**
     * Set to π divided by whatever getRadius returns. Because this is double division, a zero
     * result gives Infinity rather than an exception.
     */
    public final double val$radiusDiv;

    /**
     * Built once at construction from the display's location. run adds it on every pass, so every
     * pass moves by the same amount.
     */
    public final Vector val$dir;

    /**
     * Its starting value is written in the constructor by updateDynamicRadiusTo, using the value
     * getInitialRadius returns.
     */
    public double dynamicRadius;

    /**
     * All five parameter fields are assigned before the first linked helper runs, so any of those
     * fields that a helper reads already holds its final value.
     */
    public XParticle$3(double radiusRate, ParticleDisplay display, double distance, double radius, double rate) {
        this.val$radiusRate = radiusRate;
        this.val$display = display;
        this.val$distance = distance;
        this.val$radius = radius;
        this.val$rate = rate;
        // getRadius links call-site cell 0 on first use. If linking fails, the LinkageError is
        // stored in that cell and thrown here, which aborts construction.
        this.val$radiusDiv = 3.141592653589793 / getRadius(this);
        // The calls run from the inside out: display, its location, that location as a vector, the
        // normalized vector, then that vector times the value getDistance returns. If the
        // location's vector has zero length, the result depends on the linked normalize target.
        this.val$dir = multiplyVector(normalizeVector(locationToVector(getDisplayLocation(getDisplay(this)))), getDistance(this));
        updateDynamicRadiusTo(this, getInitialRadius(this));
    }

    @Override
    public void run() {
        // The angle step is π divided by the product of two linked values. For example, with
        // values 5 and 2 the step is π/10, which gives about 20 points around the ring. A product
        // of zero makes the step Infinity, so only theta 0 is drawn. The product must be positive
        // for theta to climb and the loop to end.
        final double rateDiv = 3.141592653589793 / (getDistanceForRate(this) * getRate(this));
        double theta = 0.0;
        // The bound is 2π. Because the step is added repeatedly in floating point, the final point
        // can land just below 2π, which adds one extra point.
        while (theta < 6.283185307179586) {
            // x and z use separately linked radius getters, so the ring is a circle only when both
            // getters return the same value.
            final double x = getDynamicRadiusForX(this) * cosine(theta);
            final double z = getDynamicRadiusForZ(this) * sine(theta);
            // The y offset is always 0, so every point lies in one horizontal plane relative to
            // the display's location. The returned Location is ignored.
            displayLocationAt(getDisplayForEmit(this), x, 0.0, z);
            theta += rateDiv;
        }
        // Reads the current radius, adds the per-run rate and writes the sum back. The next run
        // can then read the new value, for example 1.0 plus 0.5 gives 1.5.
        updateDynamicRadius(this, getDynamicRadius(this) + getRadiusRate(this));
        // Runs after the ring is drawn, so this pass's points use the location from before the
        // shift.
        addToLocation(getRunLocation(getDisplayForRun(this)), getDirection(this));
    }

    // Resolves an encoded member spec into a method or field handle.
    private static CallSite __bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name must be a decimal index into linkSpecs. The chosen spec is split
            // on strings[0], and the parts are read in this order: owner class at part 0, member
            // name at part 1, kind marker at part 3, then a descriptor or type index at part 2.
            String[] linkage = linkSpecs[Integer.parseInt(name)].split(strings[ints[0]]);
            Class<?> ownerClass = Class.forName(linkage[ints[0]]);
            String memberName = linkage[ints[1]];
            MethodHandle handle = null;
            // Only the marker's length matters. A length of 2 gives findVirtual, 0 or 1 gives
            // findStatic, 3 gives findGetter, 4 gives findStaticGetter, 5 gives findSetter, and 6
            // or more gives findStaticSetter.
            int indicator = linkage[ints[2]].length();
            if (indicator <= ints[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(linkage[ints[3]], XParticle$3.class.getClassLoader());
                if (indicator == ints[3]) {
                    handle = lookup.findVirtual(ownerClass, memberName, methodType);
                } else {
                    handle = lookup.findStatic(ownerClass, memberName, methodType);
                }
            } else {
                // For fields, part 2 is an index into types: 0 is double, 1 is ParticleDisplay, 2
                // is Location and 3 is Vector.
                Class<?> fieldType = types[Integer.parseInt(linkage[ints[3]])];
                if (indicator == ints[2]) {
                    handle = lookup.findGetter(ownerClass, memberName, fieldType);
                } else if (indicator == ints[4]) {
                    handle = lookup.findStaticGetter(ownerClass, memberName, fieldType);
                } else if (indicator == ints[5]) {
                    handle = lookup.findSetter(ownerClass, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(ownerClass, memberName, fieldType);
                }
            }
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, and XORs each character with the key
     * characters in turn, starting from key index 0.
     */
    private static String decryptXor(String ciphertext, String key) {
        String clear = new String(java.util.Base64.getDecoder().decode(ciphertext.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = ints[0];
        for (char normal : clear.toCharArray()) {
            // The key index wraps with modulo. With a three-character key, the fifth character
            // uses key index 4 % 3 = 1.
            builder.append((char) (normal ^ keyChars[index++ % keyChars.length]));
        }
        return String.valueOf(builder);
    }

    /**
     * On any failure this prints the exception and returns null, so the matching strings slot
     * holds null.
     */
    private static String decryptDes(String encrypted, String passphrase) {
        try {
            // The key is the first 8 bytes (ints[9]) of the digest of the passphrase's UTF-8
            // bytes. The digest is padded with zeros if it is shorter than 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(passphrase.getBytes(java.nio.charset.StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The mode is ints[3], which is 2, the value of Cipher.DECRYPT_MODE. The input is
            // Base64-decoded before doFinal.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encrypted.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, except the whole digest is the key and the key and cipher algorithm
     * names are passed as they stand.
     */
    private static String decryptDesRaw(String encrypted, String passphrase) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(java.security.MessageDigest.getInstance("").digest(passphrase.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(encrypted.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 18 slots, indices 0 to 17. Slot 0 is the separator that __bootstrap splits on.
     * Slots 1 to 17 are copied into linkSpecs, so this must run before initLinkSpecs.
     */
    private static void initStrings() {
        strings = new String[ints[18]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[11]] = decryptXor("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[9]] = decryptDesRaw("", "");
        strings[ints[8]] = decryptDesRaw("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[15]] = decryptDesRaw("", "");
        strings[ints[16]] = decryptXor("", "");
        strings[ints[14]] = decryptDesRaw("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[12]] = decryptDesRaw("", "");
        strings[ints[7]] = decryptDesRaw("", "");
        strings[ints[6]] = decryptDesRaw("", "");
    }

    /**
     * A fixed index table that the other initializers and __bootstrap read. Every other static
     * array is sized and indexed through it, so it must be filled first.
     */
    private static void initInts() {
        ints = new int[19];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 17;
        ints[7] = 16;
        ints[8] = 9;
        ints[9] = 8;
        ints[10] = 7;
        ints[11] = 6;
        ints[12] = 15;
        ints[13] = 10;
        ints[14] = 13;
        ints[15] = 11;
        ints[16] = 12;
        ints[17] = 14;
        ints[18] = 18;
    }

    /**
     * Sized at 17 (ints[6]). Each slot 0 to 16 receives exactly one of strings 1 to 17, for
     * example slot 2 gets strings[1] and slot 0 gets strings[15].
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[ints[6]];
        linkSpecs[ints[3]] = strings[ints[1]];
        linkSpecs[ints[2]] = strings[ints[3]];
        linkSpecs[ints[7]] = strings[ints[2]];
        linkSpecs[ints[8]] = strings[ints[4]];
        linkSpecs[ints[9]] = strings[ints[5]];
        linkSpecs[ints[10]] = strings[ints[11]];
        linkSpecs[ints[11]] = strings[ints[10]];
        linkSpecs[ints[12]] = strings[ints[9]];
        linkSpecs[ints[4]] = strings[ints[8]];
        linkSpecs[ints[1]] = strings[ints[13]];
        linkSpecs[ints[14]] = strings[ints[15]];
        linkSpecs[ints[5]] = strings[ints[16]];
        linkSpecs[ints[13]] = strings[ints[14]];
        linkSpecs[ints[17]] = strings[ints[17]];
        linkSpecs[ints[0]] = strings[ints[12]];
        linkSpecs[ints[15]] = strings[ints[7]];
        linkSpecs[ints[16]] = strings[ints[6]];
        // Sized at 4 (ints[4]). __bootstrap reads this table by index when it resolves field
        // handles.
        types = new Class<?>[ints[4]];
        types[ints[0]] = double.class;
        types[ints[1]] = ParticleDisplay.class;
        types[ints[3]] = Location.class;
        types[ints[2]] = Vector.class;
    }

    // Lazily links and caches the call sites used by the accessor methods below.
    private static final class Linkage {

        /**
         * There are 25 cells, and each of the indices 0 to 24 belongs to exactly one helper below.
         * A null cell means that helper has not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(25);

        /**
         * Holds the linked result when linking succeeded; it is null when linking failed.
         */
        private final Object value;

        /**
         * Holds the failure to rethrow; it is null when linking succeeded.
         */
        private final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs the new Linkage if the cell is still empty. When two threads
         * link at once, both get back whichever result was stored first, so every caller uses the
         * same call site or the same error.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a link that failed once fails the same
         * way every time afterward.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are lookup, name and expected MethodType. Errors pass through unchanged,
         * and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Compares the target's type with args[2] exactly. This guarantees the later
                // invokeExact calls have an exact type match.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The bootstrap handle must take at least two parameters, and the first must be a Lookup.
         * Its result is passed through an identity handle of the class in args[2], which checks it
         * against that class.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // If args[2] is not a Class, the cast throws ClassCastException, which is wrapped
                // in BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * If the reflective exception already wraps a LinkageError, that error is returned as is.
         * Otherwise IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the inner cause if there is one, and otherwise the
            // reflective exception itself.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * The unchecked generic cast lets t be thrown unchanged, even a checked Throwable, without
         * being declared. The RuntimeException return type only lets callers write throw, and the
         * method never actually returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Maps the field-type indices found in link specs to classes.
     */
    private static Class<?>[] types;

    /**
     * Holds the link specs that __bootstrap selects by parsing the call-site name as an index.
     */
    private static String[] linkSpecs;

    private static String[] strings;

    /**
     * Must be filled before strings, linkSpecs or types, because all three are sized and indexed
     * through it.
     */
    private static int[] ints;

    /**
     * Every helper below follows this pattern. It reads its cell, links through bootstrapHandle
     * and Linkage.site if the cell is empty, caches the success or LinkageError with keep, and
     * then invokes the target. Any exception from the target reaches the caller unchanged through
     * pass.
     */
    private static double getRadius(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // Both invokeExact and the cast to double must match the type from getterType exactly,
            // and Linkage.site checked that type when linking.
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 1 and caches the static bootstrap method found on this class. Reflective lookup
     * exceptions are converted to LinkageErrors by failure, so the same error is thrown on every
     * later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$3.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the signature of __bootstrap: a Lookup, a String name and a MethodType, returning a
     * CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static double getDynamicRadius(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by every helper that reads a double from an instance, so those targets all have the
     * type (XParticle$3)double.
     */
    private static MethodType getterType() {
        return MethodType.methodType(double.class, XParticle$3.class);
    }

    private static double getRadiusRate(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getRate(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 6. getDisplayForEmit and getDisplayForRun link through the same displayType but
     * use their own cells, 17 and 23, so each is linked separately.
     */
    private static ParticleDisplay getDisplay(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (ParticleDisplay) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType displayType() {
        return MethodType.methodType(ParticleDisplay.class, XParticle$3.class);
    }

    /**
     * Uses cell 22. It has the same type as getDisplayLocation, which uses cell 5, but the two are
     * linked independently.
     */
    private static Location getRunLocation(final ParticleDisplay display) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(display);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType displayLocationType() {
        return MethodType.methodType(Location.class, ParticleDisplay.class);
    }

    private static Vector getDirection(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", directionType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        try {
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType directionType() {
        return MethodType.methodType(Vector.class, XParticle$3.class);
    }

    /**
     * Uses cell 21. Its result is returned, but run does not use it.
     */
    private static Location addToLocation(final Location location, final Vector vector) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addToLocationType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(location, vector);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType addToLocationType() {
        return MethodType.methodType(Location.class, Location.class, Vector.class);
    }

    /**
     * Uses cell 16. The four arguments passed to invokeExact must be exactly ParticleDisplay,
     * double, double, double to match displayLocationAtType.
     */
    private static Location displayLocationAt(final ParticleDisplay display, final double x, final double y, final double z) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationAtType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(display, x, y, z);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType displayLocationAtType() {
        return MethodType.methodType(Location.class, ParticleDisplay.class, double.class, double.class, double.class);
    }

    private static ParticleDisplay getDisplayForEmit(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            return (ParticleDisplay) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getInitialRadius(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getDistanceForRate(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getDynamicRadiusForX(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 13. mathType is (double)double, and sine shares it on cell 15.
     */
    private static double cosine(final double angle) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mathType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(angle);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType mathType() {
        return MethodType.methodType(double.class, double.class);
    }

    private static double getDynamicRadiusForZ(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double sine(final double angle) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mathType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(angle);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 18. It is linked separately from updateDynamicRadiusTo on cell 8, even though both
     * share setterType.
     */
    private static void updateDynamicRadius(final XParticle$3 instance, final double value) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType setterType() {
        return MethodType.methodType(void.class, XParticle$3.class, double.class);
    }

    /**
     * Called only from the constructor to write the starting radius value.
     */
    private static void updateDynamicRadiusTo(final XParticle$3 instance, final double value) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(instance, value);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Vector locationToVector(final Location location) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToVectorType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(location);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType locationToVectorType() {
        return MethodType.methodType(Vector.class, Location.class);
    }

    /**
     * Uses cell 3, linked with normalizeType, which is (Vector)Vector.
     */
    private static Vector normalizeVector(final Vector vector) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", normalizeType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(vector);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType normalizeType() {
        return MethodType.methodType(Vector.class, Vector.class);
    }

    /**
     * Uses cell 2. The double factor is passed unboxed to match multiplyType exactly.
     */
    private static Vector multiplyVector(final Vector vector, final double factor) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", multiplyType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (Vector) ((CallSite) linkage.get()).getTarget().invokeExact(vector, factor);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType multiplyType() {
        return MethodType.methodType(Vector.class, Vector.class, double.class);
    }

    /**
     * Uses cell 5. In the shown code it is called only during construction.
     */
    private static Location getDisplayLocation(final ParticleDisplay display) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Location) ((CallSite) linkage.get()).getTarget().invokeExact(display);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 7. Its value scales the direction vector in the constructor.
     */
    private static double getDistance(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getterType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (double) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses cell 23. run uses the result only to get the location that is shifted.
     */
    private static ParticleDisplay getDisplayForRun(final XParticle$3 instance) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayType()), null);
            } catch (final LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }
        try {
            return (ParticleDisplay) ((CallSite) linkage.get()).getTarget().invokeExact(instance);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    static {
        // This order is required: ints first, because both later methods index through it; then
        // strings, whose entries initLinkSpecs copies.
        initInts();
        initStrings();
        initLinkSpecs();
    }

}
