/*
 * Bukkit task: the constructor stores its arguments and derives two step sizes and a direction
 * vector, and run() visits points around a circle, updates counters and moves a location. Almost
 * every field access and library call goes through a private static helper that links a CallSite
 * on first use and keeps it in one of 27 Linkage cells, one cell per helper. The static
 * initializer must run initInts, initStrings and initLinkSpecs in that order, since each reads the
 * arrays the one before it built. bootstrap turns an entry of linkSpecs into an owner class,
 * member name, member kind and type, and returns a ConstantCallSite.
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
import org.bukkit.util.Vector;

/**
 * Spiral Logic
 */
class XParticle$1 extends BukkitRunnable {
    /**
     * Set only in the constructor; because they are final, a handle from findSetter could not
     * write them, since Lookup refuses setters on final fields.
     */
    public final double val$rate, val$radiusRate, val$maxRadius;
    public final double val$rateDiv;
    public final double val$radiusDiv;
    public final ParticleDisplay val$display;
    public final Vector val$dir;
    public final double val$extend;
    /**
     * The only non-final instance field, and so the only one here that a setter handle from
     * findSetter or findStaticSetter could target.
     */
    public double dynamicRadius;

    public XParticle$1(double rate, double radiusRate, ParticleDisplay display, double extend, double maxRadius) {
        this.val$rate = rate;
        this.val$radiusRate = radiusRate;
        this.val$display = display;
        this.val$extend = extend;
        this.val$maxRadius = maxRadius;

        // The derived values read the fields above, so they are computed after them.
        this.val$rateDiv = Math.PI / getRateSteps(this);
        this.val$radiusDiv = Math.PI / getRadiusSteps(this);
        // Arguments are evaluated left to right, so the call sites run in the order of cells 7, 6,
        // 5, 4, then 8, then 3, each feeding the next; if any link fails, the constructor throws
        // and the task is never built.
        this.val$dir = multiply(normalize(locationToVector(getLocation(getDisplay(this)))), getExtend(this));

        // Invokes the cell 26 site, typed (XParticle$1, double) to void, with this task and 0.0.
        resetDynamicRadius(this, 0);
    }
    /**
     * Decoded strings, filled by initStrings; slot 0 is the separator bootstrap splits each spec
     * on, and slots 1 to 18 become the link specs.
     */
    private static String[] strings;
    /**
     * Index table from initInts, used throughout instead of literal numbers; every later array
     * access depends on it being filled first.
     */
    private static int[] indices;
    /**
     * One spec per link, filled by initLinkSpecs; bootstrap picks the entry whose index is the
     * call-site name parsed as an integer.
     */
    private static String[] linkSpecs;
    /**
     * Field types for getter and setter links, chosen by the number in a spec's type field.
     */
    private static Class[] linkTypes;
    /**
     * Each call links its helpers' call sites on first use; later calls reuse the cached sites, so
     * only the first tick pays for the lookups.
     */
    public void run() {

        // Product of the cell 9 result and the adjust helper applied to the cell 11 result; it is
        // computed once and used as the radius for every point this tick.
        double distance = getMaxRadius(this) * adjust(getRadiusInput(this));
        double rotation = 0;

        // The step is read again through cell 16 on each pass; with a step of pi/4 the loop visits
        // 0, pi/4 and so on up to 7pi/4, eight points, unless rounding leaves the sum just under
        // 2pi and adds a ninth. A step of zero or below never ends the loop, and a NaN step ends
        // it after the first pass, because NaN < 2pi is false.
        while (rotation < 2 * Math.PI) {
            double x = distance * cosine(rotation);
            double z = distance * sine(rotation);

            // The y offset is 0 for every point, and the returned Location is discarded.
            offsetLocation(getRunDisplay(this), x, 0, z);

            rotation += getRate(this);
        }

        // A read through cell 18 followed by a write through cell 17; the two calls are separate,
        // so this update is not atomic.
        setDynamicRadius(this, getDynamicRadius(this) + getRadiusRate(this));

        // Reads through cell 20 and resets through cell 21 only when the value is strictly greater
        // than pi; a value equal to pi is kept.
        if (getRotation(this) > Math.PI)
            setRotation(this, 0.0D);

        // The display is fetched through cell 24, its location through cell 23 and the vector
        // through cell 25; the Location that addVector returns is discarded.
        addVector(getDisplayLocation(getLocationDisplay(this)), getDirection(this));
    }
    /**
     * Receives the arguments that Linkage.link passes through bootstrapHandle: a lookup, a name
     * and the MethodType that the caller expects.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split reads strings[0] as a regular expression; after the split, field 0 is
            // the owner class, field 1 the member name, field 2 a descriptor or type number, and
            // field 3 holds the kind as its length.
            String[] decoded_params = linkSpecs[Integer.parseInt(name)].split(strings[indices[0]]);
            // Class.forName with one argument resolves the name through the loader of this class.
            Class<?> callerClass = Class.forName(decoded_params[indices[0]]);
            String targetName = decoded_params[indices[1]];
            MethodHandle mh = null;
            // The kind is the length of field 3, not its content: 0 or 1 means a static method, 2
            // a virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // 6 or more a static setter.
            int lookup_type = decoded_params[indices[2]].length();
            if (lookup_type <= indices[3]) {
                // Descriptor types are resolved through this class's loader; for example, a kind
                // field of length 2 reaches findVirtual below with this type.
                MethodType targetType = MethodType.fromMethodDescriptorString(decoded_params[indices[3]], XParticle$1.class.getClassLoader());
                if (lookup_type == indices[3]) {
                    mh = lookup.findVirtual(callerClass, targetName, targetType);
                } else {
                    mh = lookup.findStatic(callerClass, targetName, targetType);
                }
            } else {
                // For field kinds, field 2 is an index into linkTypes; for example, "2" selects
                // Location.class.
                Class targetClass = linkTypes[Integer.parseInt(decoded_params[indices[3]])];
                if (lookup_type == indices[2]) {
                    mh = lookup.findGetter(callerClass, targetName, targetClass);
                } else if (lookup_type == indices[4]) {
                    mh = lookup.findStaticGetter(callerClass, targetName, targetClass);
                } else if (lookup_type == indices[5]) {
                    mh = lookup.findSetter(callerClass, targetName, targetClass);
                } else {
                    mh = lookup.findStaticSetter(callerClass, targetName, targetClass);
                }
            }
            // A ConstantCallSite never changes its target, so the handle found here is final for
            // that cell.
            return new ConstantCallSite(mh);
        }
        catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Fast path: a filled cell is used directly. Slow path: link through bootstrapHandle and store
     * the call site; if linking throws a LinkageError, that error is stored in the cell instead,
     * so every later call rethrows the same error without linking again. When two threads link at
     * once, keep holds the first result and both threads use it.
     */
    private static double getRateSteps(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and the argument types to match the site's type exactly;
            // link has already checked that the target type equals doubleSelfType.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 1 holds the handle to this class's static bootstrap method; helpers call this only on
     * their slow path.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$1.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into its matching LinkageError, so it can be
                // stored and rethrown like any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.toError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Matches the signature of bootstrap: a Lookup, a String and a MethodType, returning a
     * CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, new Class<?>[] { String.class, MethodType.class });
    }
    /**
     * Shared by cells 0, 2, 8, 9, 11, 16, 18, 19 and 20: one XParticle$1 argument and a double
     * result.
     */
    private static MethodType doubleSelfType() {
        return MethodType.methodType(double.class, XParticle$1.class);
    }
    /**
     * Same caching pattern as getRateSteps, on cell 2.
     */
    private static double getRadiusSteps(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 3; the static type (Vector, double) to Vector must match the linked target exactly, or
     * link throws WrongMethodTypeException.
     */
    private static Vector multiply(Vector vector, double factor) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", multiplyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(vector, factor);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType multiplyType() {
        return MethodType.methodType(Vector.class, new Class<?>[] { Vector.class, double.class });
    }
    /**
     * Cell 4, using vectorType.
     */
    private static Vector normalize(Vector vector) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", vectorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(vector);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType vectorType() {
        return MethodType.methodType(Vector.class, Vector.class);
    }
    /**
     * Cell 5; takes a Location and returns the Vector that the linked target produces.
     */
    private static Vector locationToVector(Location location) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToVectorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType locationToVectorType() {
        return MethodType.methodType(Vector.class, Location.class);
    }
    /**
     * Cell 6; it shares displayLocationType with cell 23, but each cell is linked separately.
     */
    private static Location getLocation(ParticleDisplay display) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(display);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType displayLocationType() {
        return MethodType.methodType(Location.class, ParticleDisplay.class);
    }
    /**
     * Cell 7; it shares displayType with cells 15 and 24.
     */
    private static ParticleDisplay getDisplay(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", displayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType displayType() {
        return MethodType.methodType(ParticleDisplay.class, XParticle$1.class);
    }
    /**
     * Cell 8, read in the constructor after the normalize chain has been evaluated.
     */
    private static double getExtend(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 9; its result is the first factor of the distance in run.
     */
    private static double getMaxRadius(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 10; it shares doubleType with cells 12 and 13.
     */
    private static double adjust(double value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * A single double argument and a double result.
     */
    private static MethodType doubleType() {
        return MethodType.methodType(double.class, double.class);
    }
    /**
     * Cell 11; its result is the argument passed to adjust in run.
     */
    private static double getRadiusInput(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 12; called once for each point in run.
     */
    private static double cosine(double value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 13; called once for each point in run, just after cosine.
     */
    private static double sine(double value) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 14; x, y and z are passed as three separate doubles to match offsetType exactly.
     */
    private static Location offsetLocation(ParticleDisplay display, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", offsetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(display, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType offsetType() {
        return MethodType.methodType(Location.class, ParticleDisplay.class, double.class, double.class, double.class);
    }
    /**
     * Cell 15; it is linked separately from cells 7 and 24 even though the type is the same.
     */
    private static ParticleDisplay getRunDisplay(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", displayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 16; run reads it on every loop pass, but only the first call links.
     */
    private static double getRate(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 17; the void result means invokeExact must be used as a statement, with no cast.
     */
    private static void setDynamicRadius(XParticle$1 task, double value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Shared by cells 17, 21 and 26: a task and a double in, nothing out.
     */
    private static MethodType voidSetterType() {
        return MethodType.methodType(void.class, XParticle$1.class, double.class);
    }
    /**
     * Cell 18; run reads it just before the write through cell 17.
     */
    private static double getDynamicRadius(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 19; its result is the increment added in run.
     */
    private static double getRadiusRate(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 20; its result is compared with pi in run.
     */
    private static double getRotation(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 21; called from run only after the comparison there succeeds.
     */
    private static void setRotation(XParticle$1 task, double value) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 22; it takes the Location first and the Vector second, as addType lists them.
     */
    private static Location addVector(Location location, Vector vector) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, vector);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType addType() {
        return MethodType.methodType(Location.class, new Class<?>[] { Location.class, Vector.class });
    }
    /**
     * Cell 23; it is linked separately from cell 6.
     */
    private static Location getDisplayLocation(ParticleDisplay display) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(display);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 24; the first step of the last statement in run.
     */
    private static ParticleDisplay getLocationDisplay(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", displayType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ParticleDisplay) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    /**
     * Cell 25; the only helper that uses selfVectorType.
     */
    private static Vector getDirection(XParticle$1 task) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", selfVectorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    private static MethodType selfVectorType() {
        return MethodType.methodType(Vector.class, XParticle$1.class);
    }
    /**
     * Cell 26; called once, from the constructor.
     */
    private static void resetDynamicRadius(XParticle$1 task, double value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    static {
        // Must run first: initStrings and initLinkSpecs read indices before they touch any other
        // array.
        initInts();
        initStrings();
        initLinkSpecs();
    }
    /**
     * Writes each of the 18 slots in linkSpecs exactly once, from strings 1 to 18; strings[0] is
     * left out because bootstrap uses it as the separator.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[indices[6]];
        linkSpecs[indices[7]] = strings[indices[1]];
        linkSpecs[indices[0]] = strings[indices[3]];
        linkSpecs[indices[8]] = strings[indices[2]];
        linkSpecs[indices[4]] = strings[indices[4]];
        linkSpecs[indices[9]] = strings[indices[5]];
        linkSpecs[indices[10]] = strings[indices[11]];
        linkSpecs[indices[2]] = strings[indices[12]];
        linkSpecs[indices[13]] = strings[indices[14]];
        linkSpecs[indices[15]] = strings[indices[16]];
        linkSpecs[indices[12]] = strings[indices[15]];
        linkSpecs[indices[16]] = strings[indices[17]];
        linkSpecs[indices[3]] = strings[indices[9]];
        linkSpecs[indices[18]] = strings[indices[8]];
        linkSpecs[indices[11]] = strings[indices[13]];
        linkSpecs[indices[1]] = strings[indices[7]];
        linkSpecs[indices[5]] = strings[indices[18]];
        linkSpecs[indices[17]] = strings[indices[10]];
        linkSpecs[indices[14]] = strings[indices[6]];
        // Four types in slots 0 to 3: double at 0, ParticleDisplay at 1, Location at 2 and Vector
        // at 3.
        linkTypes = new Class[indices[4]];
        linkTypes[indices[1]] = ParticleDisplay.class;
        linkTypes[indices[2]] = Vector.class;
        linkTypes[indices[3]] = Location.class;
        linkTypes[indices[0]] = double.class;
    }
    /**
     * Holds one linked value or linkage error per call-site cell.
     */
    private static final class Linkage {
        /**
         * Index i belongs to exactly one helper; a null slot means that helper has not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(27);
        final Object value;
        final LinkageError linkageError;
        Linkage(Object value, LinkageError linkageError) {
            this.value = value;
            this.linkageError = linkageError;
        }
        /**
         * compareAndSet installs an entry only into an empty slot, so the caller gets back
         * whichever entry is stored, which may be another thread's result.
         */
        static Linkage keep(int i, Object value, LinkageError possible_exception) {
            cells.compareAndSet(i, null, new Linkage(value, possible_exception));
            return cells.get(i);
        }
        /**
         * A stored error is thrown again each time, so a failed link fails the same way on every
         * call.
         */
        Object get() {
            if (linkageError != null) {
                throw linkageError;
            }
            return value;
        }
        /**
         * args are the lookup, the name and the expected MethodType, in that order; args[2] is
         * compared with the target's type.
         */
        static Object link(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object site = bootstrapMethod.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodHandle target = ((CallSite)site).getTarget();
                if (target.type().equals(args[2])) {
                    return site;
                }
                throw new WrongMethodTypeException();
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup; args[2] must
         * be a Class, and the identity handle converts the bootstrap's result to that type, or
         * throws, which is wrapped.
         */
        static Object linkConstant(MethodHandle bootstrapMethod, Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class returnType = (Class)args[2];
                Object value = bootstrapMethod.invokeWithArguments(args);
                return MethodHandles.identity(returnType).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * A cause that is already a LinkageError is returned as is; otherwise the exception's type
         * picks the error, and IncompatibleClassChangeError is the default when no listed type
         * matches.
         */
        static LinkageError toError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            // The new error has no cause yet, so initCause cannot fail here; the original cause is
            // kept when there is one.
            linkageError.initCause((e.getCause() != null) ? e.getCause() : e);
            return linkageError;
        }
        /**
         * T is inferred as RuntimeException at each call, so checked throwables escape without
         * being declared; the declared return type lets callers write throw rethrow(t) and satisfy
         * the compiler.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T)t;
        }
    }
    private static void initStrings() {
        // Nineteen slots, and every index from 0 to 18 is assigned once below; decryptDigestKey
        // and decryptDes return null on any exception, so a slot can end up null.
        strings = new String[indices[19]];
        strings[indices[0]] = decryptDigestKey("", "");
        strings[indices[1]] = decryptDigestKey("", "");
        strings[indices[3]] = decodeXor("", "");
        strings[indices[2]] = decryptDes("", "");
        strings[indices[4]] = decodeXor("", "");
        strings[indices[5]] = decryptDigestKey("", "");
        strings[indices[11]] = decryptDigestKey("", "");
        strings[indices[12]] = decryptDes("", "");
        strings[indices[14]] = decryptDigestKey("", "");
        strings[indices[16]] = decryptDes("", "");
        strings[indices[15]] = decodeXor("", "");
        strings[indices[17]] = decryptDes("", "");
        strings[indices[9]] = decryptDes("", "");
        strings[indices[8]] = decodeXor("", "");
        strings[indices[13]] = decryptDes("", "");
        strings[indices[7]] = decryptDigestKey("", "");
        strings[indices[18]] = decryptDigestKey("", "");
        strings[indices[10]] = decodeXor("", "");
        strings[indices[6]] = decryptDes("", "");
    }
    private static void initInts() {
        // The values 0 to 19 in a fixed order; other code depends on several of them, for example
        // index 14 holding the DES key length 8 and index 3 holding 2, the cipher mode.
        indices = new int[20];
        indices[0] = 0;
        indices[1] = 1;
        indices[2] = 3;
        indices[3] = 2;
        indices[4] = 4;
        indices[5] = 5;
        indices[6] = 18;
        indices[7] = 15;
        indices[8] = 13;
        indices[9] = 12;
        indices[10] = 17;
        indices[11] = 6;
        indices[12] = 7;
        indices[13] = 14;
        indices[14] = 8;
        indices[15] = 10;
        indices[16] = 9;
        indices[17] = 11;
        indices[18] = 16;
        indices[19] = 19;
    }
    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the
     * password character at its position modulo the password length; with a three-character
     * password, position 3 uses password character 0 again.
     */
    private static String decodeXor(String input, String password) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] password_a = password.toCharArray();
        int index = indices[0];
        for (char c: input.toCharArray()) {
            decryptedString.append((char) (c ^ password_a[index % password_a.length]));
            index++;
        }

        return String.valueOf(decryptedString);
    }
    /**
     * The key is the whole digest of the secret's UTF-8 bytes; the result is the decrypted bytes
     * read as UTF-8, and any failure is printed and gives null.
     */
    private static String decryptDigestKey(String encodedString, String secretKey) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(sha.digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // A mode of 2 is Cipher.DECRYPT_MODE.
            cipher.init(indices[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encodedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private static String decryptDes(String s, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // The digest is cut to its first 8 bytes, the key length DES requires; a "DES"
            // transformation with no mode or padding uses the provider's defaults.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(sha.digest(password.getBytes(StandardCharsets.UTF_8)), indices[14]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(indices[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
