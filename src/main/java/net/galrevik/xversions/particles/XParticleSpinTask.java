/*
 * Runs a repeating Bukkit task that builds a vector from per-instance doubles, rotates it around
 * each axis when that axis is enabled, applies it to the location of every ParticleDisplay, runs a
 * callback, and then applies the vector to the displays a second time. The run method touches no
 * field or outside method directly. Each access goes through a private static helper. On first
 * use, that helper asks a bootstrap method for a call site built from a member description, caches
 * it in a Linkage cell and invokes its target with exact types. The member descriptions come from
 * a string table that the first static initializer decodes and the second reorders, so the first
 * must finish before the second; a linking failure is cached too and rethrown on every later call
 * through the same helper.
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
 * A BukkitRunnable whose scheduled runs each perform one step of the spin; the constructor stores
 * the configuration, and rotation is the only instance field that is not final.
 */
class XParticle$6 extends BukkitRunnable {

    /**
     * Each tick follows a fixed order: update the rotation value, compute three angles, build and
     * rotate the vector, move the displays, run the callback, then move the displays again. Return
     * values of the rotate and add helpers are discarded, so only changes their targets make to
     * the objects passed in carry over.
     */
    @Override
    public void run() {
        // The sum of the values read through getRotation and getRate is handed to advanceRotation;
        // with 180 and 2 read back, 182 is passed.
        advanceRotation(this, getRotation(this) + getRate(this));
        // Each axis adds its own offset to a different base before the wave helper maps it; an X
        // offset of 10 gives 100, a Y offset of 10 gives 70 and a Z offset of 10 gives 40.
        double x = waveX(90.0D + getOffsetX(this));
        double y = waveY(60.0D + getOffsetY(this));
        double z = waveZ(30.0D + getOffsetZ(this));
        // Each of the three values read is scaled by π, so a reading of 0.5 becomes about 1.5708
        // and a reading of 2 about 6.2832.
        Vector vector = new Vector(getAngleX(this) * Math.PI, getAngleY(this) * Math.PI, getAngleZ(this) * Math.PI);
        // Rotation about an axis is applied only when the value read is non-zero; NaN also passes
        // the != test. The checks run in X, Y, Z order, so enabled rotations compose in that
        // order.
        if(isRotatingX(this) != 0.0D) {
            rotateX(vector, x);
        }
        if(isRotatingY(this) != 0.0D) {
            rotateY(vector, y);
        }
        if(isRotatingZ(this) != 0.0D) {
            rotateZ(vector, z);
        }
        // The same vector object is added to every display's location; an empty array skips the
        // loop, and a null array throws a NullPointerException from the enhanced for.
        for(ParticleDisplay display : getDisplays(this)) {
            addVector(getLocation(display), vector);
        }
        // The callback runs between the two passes over the displays, so any change the first pass
        // made is visible to it.
        runRunnable(getRunnable(this));
        // The second pass reads the array and each location through helpers with their own cells,
        // separate from the first pass, and adds the same vector again.
        for(ParticleDisplay display : getDisplaysAgain(this)) {
            addVectorAgain(getLocationAgain(display), vector);
        }
    }

    /**
     * Decoded strings: entry 0 is the separator that bootstrap splits on, and entries 1 to 16 are
     * member descriptions copied into linkSpecs.
     */
    private static String[] linkStrings;
    static {
        // Static initializers run in textual order, so linkStrings is filled before initLinkSpecs
        // reads it; reversing the two blocks would fail class initialization with a
        // NullPointerException.
        initStrings();
    }
    /**
     * Member descriptions indexed by the call-site name that bootstrap parses as an integer; each
     * splits into class name, member name, a kind marker, and either a method descriptor or a
     * linkTypes index.
     */
    private static String[] linkSpecs;
    static {
        initLinkSpecs();
    }
    /**
     * Field types for getter and setter handles, chosen by the fourth part of a field description.
     * The declaration has no initializer, so the values assigned earlier in initLinkSpecs are not
     * overwritten when it is reached.
     */
    private static Class<?>[] linkTypes;

    /**
     * Configuration captured at construction; no method here reads these fields directly, only
     * through linked handles.
     */
    public final double val$rate;

    public final double val$offsetx;

    public final double val$offsety;

    public final double val$offsetz;

    /**
     * The array reference is stored as passed, so changes the caller makes to its elements show up
     * in later ticks.
     */
    public final ParticleDisplay[] val$displays;

    /**
     * Set to 180 by the constructor through setRotation rather than a direct assignment.
     */
    public double rotation;

    public final Runnable val$runnable;

    /**
     * Turns a call-site name into a ConstantCallSite. The name is parsed as an index into
     * linkSpecs, that entry is split on linkStrings[0], and the parts select the class, member,
     * kind and type of the handle. Any exception is printed and null is returned; Linkage.site
     * then rejects the null as not a CallSite and wraps that in a BootstrapMethodError, which the
     * calling helper caches.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A name that is not an integer, or is outside 0 to 15, throws here and ends in the
            // null return below.
            String[] spec = linkSpecs[Integer.parseInt(name)].split(linkStrings[0]);
            // Class.forName with one argument uses this class's loader and initializes the named
            // class if it is not yet initialized.
            Class<?> declaringClass = Class.forName(spec[0]);
            String memberName = spec[1];
            MethodHandle handle = null;
            // the length of the third part selects the kind of member handle
            int kind = spec[2].length();
            // Kinds 0 to 2 are methods whose fourth part is a descriptor string; kinds 3 and above
            // are fields whose fourth part is an index into linkTypes. For example, a
            // two-character third part gives a virtual method handle and a three-character one
            // gives an instance getter.
            if(kind <= 2) {
                MethodType handleType = MethodType.fromMethodDescriptorString(spec[3], XParticle$6.class.getClassLoader());
                if(kind == 2) {
                    handle = lookup.findVirtual(declaringClass, memberName, handleType);
                } else {
                    // Lengths 0 and 1 both land here and give a static method handle.
                    handle = lookup.findStatic(declaringClass, memberName, handleType);
                }
            } else {
                // linkTypes has four entries, so only indices 0 to 3 are valid: 0 double, 1
                // ParticleDisplay[], 2 Runnable, 3 Location.
                Class<?> handleType = linkTypes[Integer.parseInt(spec[3])];
                if(kind == 3) {
                    handle = lookup.findGetter(declaringClass, memberName, handleType);
                } else if(kind == 4) {
                    handle = lookup.findStaticGetter(declaringClass, memberName, handleType);
                } else if(kind == 5) {
                    handle = lookup.findSetter(declaringClass, memberName, handleType);
                } else {
                    // Every length of 6 or more falls through to a static setter.
                    handle = lookup.findStaticSetter(declaringClass, memberName, handleType);
                }
            }
            // A ConstantCallSite keeps its target fixed, so the handle resolved here is the one
            // the helper invokes on every later call.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the captured values, then sets the rotation through setRotation, which links cell 27
     * on first use; construction therefore rethrows a cached linking error if that cell failed.
     */
    public XParticle$6(double rate, double offsetX, double offsetY, double offsetZ, ParticleDisplay[] displays, Runnable runnable) {
        this.val$rate = rate;
        this.val$offsetx = offsetX;
        this.val$offsety = offsetY;
        this.val$offsetz = offsetZ;
        this.val$displays = displays;
        this.val$runnable = runnable;
        setRotation(this, 180.0D);
    }

    /**
     * Decrypts Base64 text with a key whose bytes are the digest of the password and returns the
     * plaintext as UTF-8. Any exception is printed and yields null, which is then stored in
     * linkStrings.
     */
    private static String decryptKeyed(String input, String password) {
        try {
            // The whole digest becomes the key, so the key length equals the digest length.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptKeyed but with a DES cipher, which needs an 8-byte key.
     */
    private static String decryptDesKeyed(String input, String secretKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf keeps the first 8 digest bytes, or pads with zero bytes if the digest
            // is shorter, so DES always receives 8 bytes.
            digestOfPassword = Arrays.copyOf(digestOfPassword, 8);
            SecretKeySpec keySpec = new SecretKeySpec(digestOfPassword, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            // If bootstrap later picks an entry that came back null here, split throws and that
            // call site comes back null.
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key character
     * at the same position modulo the key length.
     */
    private static String decodeXor(String input, String key) {

        // Base64 decoding
        Base64.Decoder decoder = Base64.getDecoder();
        input = new String(decoder.decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        int count = 0;
        StringBuilder builder = new StringBuilder();
        for(char character: input.toCharArray()) {
            // count cycles through the key: with a 3-character key, characters 0, 3 and 6 use
            // key[0] and characters 1, 4 and 7 use key[1]. The XOR works on UTF-16 chars, so the
            // result can hold any char value.
            builder.append((char)(character ^ key.toCharArray()[count++ % key.toCharArray().length]));
        }

        return builder.toString();

    }

    /**
     * Fills all 17 entries. The two cipher decoders return null on failure, but decodeXor has no
     * catch, so an exception from it aborts class initialization with an
     * ExceptionInInitializerError.
     */
    private static void initStrings() {
        linkStrings = new String[17];
        linkStrings[ 0] = decryptDesKeyed("", "");
        linkStrings[ 1] = decryptDesKeyed("", "");
        linkStrings[ 2] = decryptDesKeyed("", "");
        linkStrings[ 3] = decryptDesKeyed("", "");
        linkStrings[ 4] = decryptKeyed("", "");
        linkStrings[ 5] = decryptKeyed("", "");
        linkStrings[ 6] = decodeXor("", "");
        linkStrings[ 7] = decryptDesKeyed("", "");
        linkStrings[ 8] = decodeXor("", "");
        linkStrings[ 9] = decodeXor("", "");
        linkStrings[10] = decryptKeyed("", "");
        linkStrings[11] = decodeXor("", "");
        linkStrings[12] = decryptKeyed("", "");
        linkStrings[13] = decodeXor("", "");
        linkStrings[14] = decryptKeyed("", "");
        linkStrings[15] = decryptDesKeyed("", "");
        linkStrings[16] = decodeXor("", "");
    }

    /**
     * Copies entries 1 to 16 of linkStrings into linkSpecs in a fixed permutation, so linkSpecs[k]
     * is the description for call-site name k; the separator in entry 0 is not copied. For
     * example, name 0 reads linkStrings[6] and name 15 reads linkStrings[5].
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[16];
        linkSpecs[ 1] = linkStrings[ 1];
        linkSpecs[ 2] = linkStrings[ 2];
        linkSpecs[ 9] = linkStrings[ 3];
        linkSpecs[ 7] = linkStrings[ 4];
        linkSpecs[15] = linkStrings[ 5];
        linkSpecs[ 0] = linkStrings[ 6];
        linkSpecs[ 3] = linkStrings[ 7];
        linkSpecs[ 5] = linkStrings[ 8];
        linkSpecs[14] = linkStrings[ 9];
        linkSpecs[11] = linkStrings[10];
        linkSpecs[12] = linkStrings[11];
        linkSpecs[10] = linkStrings[12];
        linkSpecs[ 8] = linkStrings[13];
        linkSpecs[ 4] = linkStrings[14];
        linkSpecs[ 6] = linkStrings[15];
        linkSpecs[13] = linkStrings[16];
        // The indices here must match the numbers that field descriptions carry in their fourth
        // part.
        linkTypes = new Class<?>[4];
        linkTypes[1] = ParticleDisplay[].class;
        linkTypes[0] = double.class;
        linkTypes[3] = Location.class;
        linkTypes[2] = Runnable.class;
    }

    /**
     * Looks up this class's static method with the bootstrap signature once and keeps it in cell
     * 1. A ReflectiveOperationException is converted by Linkage.failure, so the cached failure is
     * always a LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if(linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$6.class, "", bootstrapType()), null);
            } catch(ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch(LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached failure makes get throw that same error again, so a failed lookup is reported
        // on every later call and never retried.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * These type factories give the exact target types the helpers request; Linkage.site compares
     * the linked target against them, and invokeExact needs the call expression to match them
     * exactly.
     */
    private static MethodType doubleSetterType() {
        return MethodType.methodType(void.class, XParticle$6.class, double.class);
    }

    private static MethodType doubleGetterType() {
        return MethodType.methodType(double.class, XParticle$6.class);
    }

    private static MethodType doubleFunctionType() {
        return MethodType.methodType(double.class, double.class);
    }

    private static MethodType vectorRotateType() {
        return MethodType.methodType(Vector.class, Vector.class, double.class);
    }

    private static MethodType displaysGetterType() {
        return MethodType.methodType(ParticleDisplay[].class, XParticle$6.class);
    }

    private static MethodType locationAddType() {
        return MethodType.methodType(Location.class, Location.class, Vector.class);
    }

    private static MethodType locationGetterType() {
        return MethodType.methodType(Location.class, ParticleDisplay.class);
    }

    private static MethodType runType() {
        return MethodType.methodType(void.class, Runnable.class);
    }

    private static MethodType runnableGetterType() {
        return MethodType.methodType(Runnable.class, XParticle$6.class);
    }

    /**
     * Every helper from here to setRotation repeats one pattern with its own cell: read the cell,
     * link on first use through bootstrapHandle and Linkage.site, cache either the call site or
     * the LinkageError, then invoke the target. This one passes the instance and a double to a
     * target of type (XParticle$6, double) void.
     */
    private static void advanceRotation(XParticle$6 instance, double rate) {
        Linkage linked = Linkage.cells.get(0);
        // Two threads may both see null and both link; keep lets only the first stored result win,
        // and both continue with it.
        if(linked == null) {
            try {
                // bootstrapHandle can rethrow its own cached LinkageError, and this catch stores
                // that error in this cell as well.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleSetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // With no cast the call expression is typed void, which matches the target's void return
        // as invokeExact requires.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, rate);
        } catch(Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    private static double getRotation(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(2);
        if(linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The (double) cast fixes the symbolic return type for invokeExact; without it the
            // call would be typed Object and fail with WrongMethodTypeException against a double
            // target.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getRate(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(3);
        if(linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Target type is (double) double; the argument is the base-plus-offset sum computed in run.
     */
    private static double waveX(double x) {
        Linkage linked = Linkage.cells.get(4);
        if(linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFunctionType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getOffsetX(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(5);
        if(linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double waveY(double y) {
        Linkage linked = Linkage.cells.get(6);
        if(linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFunctionType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(y);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getOffsetY(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(7);
        if(linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double waveZ(double z) {
        Linkage linked = Linkage.cells.get(8);
        if(linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleFunctionType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(z);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getOffsetZ(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(9);
        if(linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getAngleX(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(10);
        if(linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getAngleY(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(11);
        if(linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double getAngleZ(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(12);
        if(linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns a double, not a boolean; run treats any non-zero value as enabled.
     */
    private static double isRotatingX(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(13);
        if(linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Target type is (Vector, double) Vector, taking the vector first and then the angle.
     */
    private static Vector rotateX(Vector instance, double x) {
        Linkage linked = Linkage.cells.get(14);
        if(linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorRotateType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(instance, x);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double isRotatingY(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(15);
        if(linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Vector rotateY(Vector instance, double y) {
        Linkage linked = Linkage.cells.get(16);
        if(linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorRotateType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(instance, y);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static double isRotatingZ(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(17);
        if(linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Vector rotateZ(Vector instance, double z) {
        Linkage linked = Linkage.cells.get(18);
        if(linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorRotateType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(instance, z);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Target type is (XParticle$6) ParticleDisplay[]; getDisplaysAgain has the same type but its
     * own cell 24, so the two are linked and cached separately.
     */
    private static ParticleDisplay[] getDisplays(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(19);
        if(linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displaysGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (ParticleDisplay[]) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Target type is (Location, Vector) Location; cell 25 links the same type for the second pass.
     */
    private static Location addVector(Location instance, Vector vector) {
        Linkage linked = Linkage.cells.get(20);
        if(linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationAddType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(instance, vector);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location getLocation(ParticleDisplay instance) {
        Linkage linked = Linkage.cells.get(21);
        if(linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Target type is (Runnable) void; an exception from the callback propagates out of run
     * unchanged through pass.
     */
    private static void runRunnable(Runnable instance) {
        Linkage linked = Linkage.cells.get(22);
        if(linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Runnable getRunnable(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(23);
        if(linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ParticleDisplay[] getDisplaysAgain(XParticle$6 instance) {
        Linkage linked = Linkage.cells.get(24);
        if(linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displaysGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (ParticleDisplay[]) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location addVectorAgain(Location instance, Vector vector) {
        Linkage linked = Linkage.cells.get(25);
        if(linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationAddType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(instance, vector);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Location getLocationAgain(ParticleDisplay instance) {
        Linkage linked = Linkage.cells.get(26);
        if(linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationGetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Writes through a (XParticle$6, double) void target in cell 27, separate from cell 0 used by
     * advanceRotation even though the types match.
     */
    private static void setRotation(XParticle$6 instance, double value) {
        Linkage linked = Linkage.cells.get(27);
        if(linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleSetterType()), null);
            } catch(LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches the linked call sites and handles, or the error that linking produced, one cell per site.
    private static final class Linkage {
        /**
         * Cell 1 holds the bootstrap handle, and cells 0 and 2 to 27 hold one call site per
         * helper; a null cell means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the cell is read again afterwards, so
         * a thread that loses the race discards its own result and uses the winner's.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Either the stored error is thrown or the value is returned; callers cast the value to
         * CallSite or MethodHandle depending on the cell.
         */
        Object get() {
            if(error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and returns the call site only if its
         * target type equals the requested type in arguments[2]. Errors pass through. Any other
         * throwable, including the ClassCastException for a null or non-CallSite result and the
         * WrongMethodTypeException, is wrapped in a BootstrapMethodError, so callers catching
         * LinkageError cache it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if(!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError. A LinkageError
         * cause is returned as is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the original cause if there is one, else the exception
            // itself; a NoSuchMethodException with no cause becomes a NoSuchMethodError caused by
            // that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so nothing is checked at runtime and the
            // throwable leaves as itself; the RuntimeException return type only lets callers write
            // throw pass(...).
            throw (T) thrown;
        }
    }

}
