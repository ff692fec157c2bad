/*
 * A Bukkit task whose run() hands an XSound, the Location of an Entity and two float values to one
 * linked method. It then reads an int, stores that value minus one, and calls a further linked
 * method when the value read was zero. The constructor also copies one int through a read handle
 * and a write handle once the captured arguments are set. Every such access goes through a private
 * static callSiteN helper. On first use, that helper links a CallSite through the bootstrap
 * method, which builds a method or field handle from a descriptors entry, and keeps the result or
 * the linking error in a Linkage cell. The static tables must be built in the order constants,
 * strings, descriptors.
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

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;

class XSound$2 extends BukkitRunnable {
    /**
     * Captured constructor value, like val$entity, val$volume, val$pitch and the enclosing XSound
     * in this$0; all final and assigned once in the constructor.
     */
    public final int val$repeat;
    public int repeating;
    /**
     * Every array size and index in this class; must be filled before any decoder or table builder
     * runs.
     */
    private static int[] constants;
    public final XSound this$0;
    public final float val$pitch;
    /**
     * Decoded text; slot constants[1] is the split separator, and the other slots become
     * descriptors.
     */
    private static String[] strings;
    /**
     * Entries selected by the call site name, parsed as a decimal index.
     */
    private static String[] descriptors;
    public final float val$volume;
    public final Entity val$entity;
    /**
     * Types a field descriptor can select by index.
     */
    private static Class[] fieldTypes;

    static {
        // initStrings reads constants and initDescriptors reads strings, so this order is
        // required.
        initConstants();
        initStrings();
        initDescriptors();
    }

    private static String decryptXor(String obj, final String key) {
        // The text is Base64-decoded into UTF-8 characters before the XOR.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both counters start at constants[1] and move together; i chooses the key character.
        int i = constants[1];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int index = constants[1];
        while (index < length) {
            char c = cs[index];
            // The key wraps: with a key of length 4, position 6 uses character 6 % 4 = 2. XOR with
            // the same key restores the input.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            index++;
        }
        return String.valueOf(sb);
    }

    private static String decryptCipher(final String obj, final String key) {
        try {
            // The key text's digest is used whole as the key, and the algorithm names given here
            // must agree.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] equals "  ".length(), 2, which is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Prints and returns null; the null slot later breaks the bootstrap's split and
            // surfaces as a BootstrapMethodError when that site links.
            e.printStackTrace();
            return null;
        }
    }

    public XSound$2(XSound outer, int repeat, Entity entity, float volume, float pitch) {
        super();
        this.this$0 = outer;
        val$repeat = repeat;
        val$entity = entity;
        val$volume = volume;
        val$pitch = pitch;
        // Runs last, so any handle reading the final fields through this sees the constructor's
        // arguments; the int from callSite1 is passed to callSite0.
        callSite0(this, callSite1(this));
    }

    public void run() {
        // Left to right: callSite3 yields the XSound, callSite5 then callSite4 turn this task's
        // Entity into a Location, and callSite6 and callSite7 yield the two floats, all before
        // callSite2 is invoked.
        callSite2(callSite3(this), callSite4(callSite5(this)), callSite6(this), callSite7(this));
        // Read before writing, so the zero test uses the old value.
        int i = callSite8(this);
        // constants[0] is " ".length(), so the stored value is one less than the value read.
        callSite9(this, i - constants[0]);
        // Reading 1 stores 0 and skips callSite10; a run that reads 0 stores -1 and calls it.
        if (i == 0) {
            callSite10(this);
        }
    }

    private static void initConstants() {
        // Twelve values from string lengths or arithmetic; + and - bind tighter than ^ and & binds
        // looser, so each group is computed before being combined.
        constants = new int[12];
        constants[0] = " ".length();
        constants[1] = (0xc1 ^ 0x9d ^ 68 + 32 - 45 + 72) & (0xec ^ 0xaf ^ (1 ^ 0x61) ^ -" ".length());
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0xbd ^ 0xb9;
        constants[5] = 0xc7 ^ 0xa5 ^ (0x71 ^ 0x16);
        constants[6] = 108 + 122 - 59 + 5 ^ 113 + 17 - 81 + 137;
        constants[7] = 0x31 ^ 0x39 ^ " ".length();
        constants[8] = 0x38 ^ 9 ^ (0x53 ^ 0x6a);
        constants[9] = 146 + 52 - 127 + 113 ^ 166 + 65 - 152 + 111;
        constants[10] = 0x2f ^ 0x28;
        constants[11] = 0x42 ^ 0x49;
    }

    private static void initStrings() {
        // Sized by constants[11]; each slot is filled by one of the three decoders, each call with
        // its own text and key.
        strings = new String[constants[11]];
        strings[constants[1]] = decryptXor("", "");
        strings[constants[0]] = decryptDes("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[4]] = decryptCipher("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[9]] = decryptCipher("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[8]] = decryptXor("", "");
        strings[constants[7]] = decryptCipher("", "");
        strings[constants[6]] = decryptDes("", "");
    }

    private static void initDescriptors() {
        // Sized by constants[6]; strings are copied into shuffled slots, so a descriptor's index
        // need not equal its string's index.
        descriptors = new String[constants[6]];
        descriptors[constants[7]] = strings[constants[0]];
        descriptors[constants[8]] = strings[constants[3]];
        descriptors[constants[0]] = strings[constants[2]];
        descriptors[constants[2]] = strings[constants[4]];
        descriptors[constants[3]] = strings[constants[5]];
        descriptors[constants[5]] = strings[constants[9]];
        descriptors[constants[4]] = strings[constants[10]];
        descriptors[constants[1]] = strings[constants[8]];
        descriptors[constants[9]] = strings[constants[7]];
        descriptors[constants[10]] = strings[constants[6]];
        // Sized by constants[4]; a field descriptor may name only these four types.
        fieldTypes = new Class[constants[4]];
        fieldTypes[constants[3]] = Entity.class;
        fieldTypes[constants[0]] = int.class;
        fieldTypes[constants[2]] = float.class;
        fieldTypes[constants[1]] = XSound.class;
    }

    /**
     * Bootstrap for the dynamic call sites. The descriptor holds owner, name, a kind marker and a
     * method descriptor or field type index; the marker length selects virtual/static method or
     * field getter/setter.
     */
    private static CallSite lIIIIllIIIIIIl(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // s is a decimal index into descriptors, and String.split treats the separator as a
            // regular expression.
            String[] split = descriptors[Integer.parseInt(s)].split(strings[constants[1]]);
            // Loaded with Class.forName, which initializes the class.
            Class<?> classIn = Class.forName(split[constants[1]]);
            String name = split[constants[0]];
            MethodHandle methodHandle = null;
            // The marker's length, not its content, picks the kind of handle.
            int length = split[constants[2]].length();
            // With constants[3] equal to 2, length 2 links findVirtual, length 0 or 1 findStatic,
            // and longer lengths a field handle.
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        XSound$2.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, that part is a decimal index into fieldTypes.
                Class typeLookup = fieldTypes[Integer.parseInt(split[constants[3]])];
                // constants[2], which is 3, selects an instance getter; constants[4] a static
                // getter; constants[5] an instance setter; any other length a static setter.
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
            // The target stays fixed once linked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // A null result makes Linkage.site throw, and the helper caches that error.
            return null;
        }
    }

    private static String decryptDes(final String obj, final String key) {
        try {
            // The digest is truncated to constants[8] bytes to form the DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // Decrypt mode, the same value decryptCipher uses.
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On failure the slot stays null, as with the other decoders.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 0; takes this task and an int; used by the constructor.
     */
    private static void callSite0(XSound$2 p0, int p1) {
        // An unlocked read; null means the site is not linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep stores only into an empty cell, so racing threads share the first CallSite.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                // The error is cached so every later call rethrows it.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // The target's exception escapes unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1; the bootstrap handle shared by all sites in this class.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(XSound$2.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become LinkageErrors so they can be cached and rethrown.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the bootstrap method's signature for findStatic to succeed.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by callSite0 and callSite9, each with its own cell.
     */
    private static MethodType siteType1() {
        Class<?>[] parameters = {XSound$2.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2; yields the int the constructor passes to callSite0.
     */
    private static int callSite1(XSound$2 p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType2() {
        Class<?>[] parameters = {XSound$2.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 3; the void target run() invokes with the XSound, the Location and both floats.
     */
    private static void callSite2(XSound p0, Location p1, float p2, float p3) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType3() {
        Class<?>[] parameters = {XSound.class, Location.class, float.class, float.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4; yields the XSound for callSite2.
     */
    private static XSound callSite3(XSound$2 p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (XSound) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType4() {
        Class<?>[] parameters = {XSound$2.class};
        return MethodType.methodType(XSound.class, parameters);
    }

    /**
     * Cell 5; turns an Entity into a Location.
     */
    private static Location callSite4(Entity p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType5() {
        Class<?>[] parameters = {Entity.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 6; yields the Entity whose Location run() uses.
     */
    private static Entity callSite5(XSound$2 p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType6() {
        Class<?>[] parameters = {XSound$2.class};
        return MethodType.methodType(Entity.class, parameters);
    }

    /**
     * Cell 7; yields the first float.
     */
    private static float callSite6(XSound$2 p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType7() {
        Class<?>[] parameters = {XSound$2.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Cell 8; same type as callSite6 but a separate cell and descriptor; yields the second float.
     */
    private static float callSite7(XSound$2 p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; the count run() reads.
     */
    private static int callSite8(XSound$2 p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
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
     * Cell 10; receives the decremented count.
     */
    private static void callSite9(XSound$2 p0, int p1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; called only when the count read was zero.
     */
    private static void callSite10(XSound$2 p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType siteType8() {
        Class<?>[] parameters = {XSound$2.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Lazily links and caches call sites (or the error raised while linking) per cell.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        /**
         * Twelve cells: 0 and 2 to 11 for callSite0 to callSite10, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(12);

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // The first stored result wins, and later callers adopt it.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            // A cached error is thrown on each use.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the requested type; invokeExact needs an exact match.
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
            // T is inferred as RuntimeException and the erased cast is a no-op, so the original
            // throwable escapes.
            throw (T) t;
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            LinkageError error;
            // A LinkageError cause is reused directly.
            if (ex.getCause() instanceof LinkageError) {
                error = (LinkageError) ex.getCause();
            } else {
                // IncompatibleClassChangeError is the default, replaced for the three specific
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
                // Keeps the root cause, or the exception itself when it has none.
                error.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            }
            return error;
        }
    }
}
