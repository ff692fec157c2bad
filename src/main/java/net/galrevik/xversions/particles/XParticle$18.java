/*
 * A repeating scheduler task: each run asks the stored Callable for a Location, hands it with the
 * render map, quality, speed and size to spawn, then counts a counter down and cancels the task
 * once the value read falls below one. Every field read, field write and outside call goes through
 * a private static helper. On first use, that helper links a CallSite through the bootstrap method
 * and caches it in Linkage.cells under its own index. bootstrap turns a numeric name into an entry
 * of memberNames, so the static tables must be built in the order constants, strings, memberNames
 * before any helper runs. Link failures are cached as errors and rethrown on each later call
 * through that helper.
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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds one task's settings in final fields plus a mutable countdown; the static tables below are
 * shared by every instance.
 */
@SuppressWarnings("unchecked")
class XParticle$18
extends BukkitRunnable {
    public final int val$repeat;
    public final Callable val$location;
    /**
     * Decoded text table filled by initStrings; bootstrap reads slot constants[1] as the separator
     * for member entries and initMemberNames copies the other slots.
     */
    private static String[] strings;
    public final Map val$render;
    public final int val$quality;
    public final float val$size;
    /**
     * Countdown that the constructor seeds through initTimes and that run lowers through setTimes.
     */
    public int times;
    /**
     * Index table built first in the static block; the other tables are sized and indexed through
     * it, so it must exist before initStrings or initMemberNames runs.
     */
    private static int[] constants;
    /**
     * Field types picked by number when bootstrap links a getter or setter.
     */
    private static Class[] classes;
    public final int val$speed;
    /**
     * Member entries, one per numeric call-site name, each split by bootstrap into owner class,
     * member name, kind and descriptor.
     */
    private static String[] memberNames;

    static {
        // Order is required: initStrings indexes through constants and calls decoders that read
        // constants, and initMemberNames copies from strings.
        initConstants();
        initStrings();
        initMemberNames();
    }

    private static void initMemberNames() {
        // Each slot receives one decoded entry from strings; which slot a call site reads is
        // chosen by the integer its name parses to in bootstrap.
        memberNames = new String[constants[6]];
        memberNames[constants[7]] = strings[constants[0]];
        memberNames[constants[8]] = strings[constants[3]];
        memberNames[constants[0]] = strings[constants[2]];
        memberNames[constants[2]] = strings[constants[4]];
        memberNames[constants[5]] = strings[constants[5]];
        memberNames[constants[3]] = strings[constants[7]];
        memberNames[constants[9]] = strings[constants[10]];
        memberNames[constants[10]] = strings[constants[8]];
        memberNames[constants[11]] = strings[constants[11]];
        memberNames[constants[4]] = strings[constants[12]];
        memberNames[constants[12]] = strings[constants[9]];
        memberNames[constants[1]] = strings[constants[6]];
        // For a field entry, bootstrap parses the last part to an index into this array to get the
        // field type, so int, float, Callable and Map are the field types set here.
        classes = new Class[constants[4]];
        classes[constants[1]] = Integer.TYPE;
        classes[constants[2]] = Float.TYPE;
        classes[constants[3]] = Callable.class;
        classes[constants[0]] = Map.class;
    }

    private static String decodeString(String string, String key) {
        // The Base64 text is decoded to UTF-8 first, then each character is XORed with the key
        // character at a cycling position.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder dataBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int length = constants[1];
        char[] charArray = string.toCharArray();
        int stringLen = charArray.length;
        int n = constants[1];
        while (n < stringLen) {
            char c = charArray[n];
            // The counter wraps with modulo, so a three-character key is reused: counter value 4
            // selects keyChars[1].
            dataBuilder.append((char)(c ^ keyChars[length % keyChars.length]));
            ++length;
            ++n;
        }
        return String.valueOf(dataBuilder);
    }

    // Resolves an encoded member entry (owner, name, kind, descriptor) to a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // invokedName carries a number, not a member name; it picks the memberNames entry,
            // which the separator in strings[constants[1]] splits into parts.
            String[] data = memberNames[Integer.parseInt(invokedName)].split(strings[constants[1]]);
            Class<?> callerClass = Class.forName(data[constants[1]]);
            String methodOrFieldName = data[constants[0]];
            MethodHandle methodHandle = null;
            // The kind is given by the length of that part: with constants[3] equal to 2, a length
            // of 2 links an instance method, 1 or less a static method, and longer lengths select
            // a field accessor.
            int invocationType = data[constants[2]].length();
            if (invocationType <= constants[3]) {
                // Methods take their type from a JVM descriptor string resolved with this class's
                // loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(data[constants[3]], XParticle$18.class.getClassLoader());
                if (invocationType == constants[3]) {
                    methodHandle = caller.findVirtual(callerClass, methodOrFieldName, methodType);
                } else {
                    methodHandle = caller.findStatic(callerClass, methodOrFieldName, methodType);
                }
            } else {
                // Fields carry a number in the last part that indexes classes; length 3
                // (constants[2]) gives an instance getter, the constants[4] and constants[5]
                // lengths give a static getter and an instance setter, and anything else a static
                // setter.
                Class<?> returnType = classes[Integer.parseInt(data[constants[3]])];
                if (invocationType == constants[2]) {
                    methodHandle = caller.findGetter(callerClass, methodOrFieldName, returnType);
                } else if (invocationType == constants[4]) {
                    methodHandle = caller.findStaticGetter(callerClass, methodOrFieldName, returnType);
                } else if (invocationType == constants[5]) {
                    methodHandle = caller.findSetter(callerClass, methodOrFieldName, returnType);
                } else {
                    methodHandle = caller.findStaticSetter(callerClass, methodOrFieldName, returnType);
                }
            }
            // ConstantCallSite fixes the target, so each cached site keeps calling the member
            // resolved here.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception e) {
            // On failure this returns null; Linkage.site then rejects the null as a non-CallSite
            // and reports it as a BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDigest(String string, String key) {
        try {
            // The key is a digest of the key text, and constants[3] (2) is Cipher.DECRYPT_MODE, so
            // the Base64 input is decrypted.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher decipher = Cipher.getInstance("");
            decipher.init(constants[3], secretKey);
            return new String(decipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failure prints the trace and yields null, which initStrings stores as is.
            return null;
        }
    }

    public void run() {
        try {
            // callLocation returns Object, so the cast to Location happens here; a
            // ClassCastException, or an exception the Callable throws through Linkage.pass, lands
            // in the catch below.
            spawn(getRender(this), (Location)callLocation(getLocationCallable(this)), getQuality(this), getSpeed(this), getSize(this));
        }
        catch (Exception e) {
            // Failures are handed on rather than rethrown, so the countdown below still runs after
            // a failed spawn.
            handleException(e);
        }
        // Counts down and cancels once the counter has dropped below one.
        int currentTime = getTimes(this);
        setTimes(this, currentTime - constants[0]);
        // The check uses the value read before decrementing: if getTimes returns 2, setTimes gets
        // 1 and nothing stops; when it returns 0, setTimes gets -1 and cancelTask runs, so with
        // reads matching writes the spawn happens once more than the starting count.
        if (currentTime < constants[0]) {
            cancelTask(this);
        }
    }

    /**
     * Stores the six settings first, because getRepeat reads its value back through a linked
     * helper after assignment.
     */
    public XParticle$18(int repeat, Map render, Callable location, int quality, int speed, float size) {
        val$repeat = repeat;
        val$render = render;
        val$location = location;
        val$quality = quality;
        val$speed = speed;
        val$size = size;
        // The counter starts at the repeat value.
        initTimes(this, getRepeat(this));
    }

    private static String decryptDes(String string, String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to constants[8] bytes, giving the
            // fixed-length key that the DES key spec is built from; the rest matches
            // decryptDigest.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher decipher = Cipher.getInstance("DES");
            decipher.init(constants[3], secretKey);
            return new String(decipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Each slot is computed from string lengths or XOR expressions; slot 0 is 1 from a
        // one-space string, slot 2 is 3 and slot 3 is 2, values that bootstrap and the cipher
        // methods rely on.
        constants = new int[14];
        constants[0] = " ".length();
        constants[1] = (0x3E ^ 0x77) & ~(0xD0 ^ 0x99);
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x2C ^ 0x28;
        constants[5] = 35 + 59 - 46 + 103 ^ 98 + 3 - -45 + 0;
        constants[6] = 16 + 31 - -22 + 88 ^ 122 + 42 - 129 + 110;
        constants[7] = 0x1C ^ 0x32 ^ (0x5E ^ 0x76);
        constants[8] = 0x6F ^ 0x1E ^ (0x31 ^ 0x48);
        constants[9] = 0xB3 ^ 0xBC ^ (0x53 ^ 0x57);
        constants[10] = 0x30 ^ 0x65 ^ (0xD4 ^ 0x86);
        constants[11] = 0x3C ^ 0x5D ^ (1 ^ 0x69);
        constants[12] = 0xD8 ^ 0xA5 ^ (8 ^ 0x7F);
        constants[13] = 0xCF ^ 0xC2;
    }

    private static void initStrings() {
        // The array length comes from constants[13]; slots are filled out of order, each by one of
        // the three decoders, and slot constants[1] ends up holding the separator bootstrap splits
        // on.
        strings = new String[constants[13]];
        strings[constants[1]] = decodeString("", "");
        strings[constants[0]] = decryptDigest("", "");
        strings[constants[3]] = decodeString("", "");
        strings[constants[2]] = decodeString("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptDigest("", "");
        strings[constants[7]] = decodeString("", "");
        strings[constants[10]] = decodeString("", "");
        strings[constants[8]] = decodeString("", "");
        strings[constants[11]] = decryptDigest("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[9]] = decodeString("", "");
        strings[constants[6]] = decryptDes("", "");
    }

    /**
     * Pattern shared by every helper below: fetch the cached Linkage in this helper's cell (0
     * here), link it on first use, then invoke the target with exactly the (Map, Location, int,
     * int, float) void type from getType6.
     */
    private static void spawn(Map map, Location location, int quality, int speed, float size) {
        MethodHandle handle;
        // A null cell means no thread has linked this site yet.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                // Linkage.site calls the bootstrap handle with a lookup, a name and the expected
                // type and checks the result's type; keep stores it only while the cell is still
                // empty, so racing threads end up using the same result.
                cell = Linkage.keep(0, Linkage.site(get(), MethodHandles.lookup(), "", getType6()), null);
            }
            catch (LinkageError e) {
                // Link errors are cached too, so each later call rethrows the same error instead
                // of retrying.
                cell = Linkage.keep(0, null, e);
            }
        }
        try {
            // get() returns the CallSite or throws the cached error.
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            // The argument and return types here match getType6 exactly, which invokeExact
            // requires.
            handle.invokeExact(map, location, quality, speed, size);
        }
        catch (Throwable throwable) {
            // Linkage.pass rethrows whatever the target threw unchanged, checked exceptions
            // included.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap method of this class as a static handle with the getType signature
     * and caches it in cell 1, the one index no call-site helper uses.
     */
    private static MethodHandle get() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(XParticle$18.class, "", getType()), null);
            }
            catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError by failure
                // before being cached.
                cell = Linkage.keep(1, null, Linkage.failure(e));
            }
            catch (LinkageError e) {
                cell = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle)cell.get();
    }

    private static MethodType getType() {
        // Positions 1 and 2 of the array hold String and MethodType, matching the bootstrap
        // parameters after the Lookup.
        Class[] clazzArray = new Class[constants[2]];
        clazzArray[constants[1]] = MethodHandles.Lookup.class;
        clazzArray[constants[0]] = String.class;
        clazzArray[constants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, clazzArray);
    }

    private static MethodType getType6() {
        return MethodType.methodType(Void.TYPE, new Class[]{Map.class, Location.class, Integer.TYPE, Integer.TYPE, Float.TYPE});
    }

    /**
     * Cell 2; the linked target takes the task instance and returns a Map, per getRenderType.
     */
    private static Map getRender(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(get(), MethodHandles.lookup(), "", getRenderType()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(2, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return (Map)handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getRenderType() {
        return MethodType.methodType(Map.class, XParticle$18.class);
    }

    /**
     * Cell 3; the linked target takes the Callable and returns a plain Object, which run casts to
     * Location.
     */
    private static Object callLocation(Callable callable) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(get(), MethodHandles.lookup(), "", getType2()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(3, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return handle.invokeExact(callable);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getType2() {
        return MethodType.methodType(Object.class, Callable.class);
    }

    /**
     * Cell 4; like getRender but typed to return a Callable.
     */
    private static Callable getLocationCallable(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(get(), MethodHandles.lookup(), "", getLocationType()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(4, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return (Callable)handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getLocationType() {
        return MethodType.methodType(Callable.class, XParticle$18.class);
    }

    /**
     * Cell 5. getQuality, getSpeed, getTimes and getRepeat share the int-returning type from
     * getType3 but keep separate cells, so each resolves its own member entry.
     */
    private static int getQuality(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.site(get(), MethodHandles.lookup(), "", getType3()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(5, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return (int)handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getType3() {
        return MethodType.methodType(Integer.TYPE, XParticle$18.class);
    }

    /**
     * Cell 6; same type as getQuality, linked separately.
     */
    private static int getSpeed(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.site(get(), MethodHandles.lookup(), "", getType3()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(6, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return (int)handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 7; the float return type must match the linked member exactly, since invokeExact does
     * no widening.
     */
    private static float getSize(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.site(get(), MethodHandles.lookup(), "", getSizeType()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(7, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return (float)handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getSizeType() {
        return MethodType.methodType(Float.TYPE, XParticle$18.class);
    }

    /**
     * Cell 8; called from run's catch, so an exception thrown here leaves run before the countdown
     * is updated.
     */
    private static void handleException(Exception exception) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.site(get(), MethodHandles.lookup(), "", getType4()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(8, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            handle.invokeExact(exception);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getType4() {
        return MethodType.methodType(Void.TYPE, Exception.class);
    }

    /**
     * Cell 9; run reads it before the decrement.
     */
    private static int getTimes(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.site(get(), MethodHandles.lookup(), "", getType3()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(9, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return (int)handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10; takes the task and the new counter value.
     */
    private static void setTimes(XParticle$18 particle$18, int times) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell = Linkage.keep(10, Linkage.site(get(), MethodHandles.lookup(), "", getTimesType()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(10, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            handle.invokeExact(particle$18, times);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getTimesType() {
        return MethodType.methodType(Void.TYPE, XParticle$18.class, Integer.TYPE);
    }

    /**
     * Cell 11; run calls it only after the counter value it read was below one.
     */
    private static void cancelTask(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11, Linkage.site(get(), MethodHandles.lookup(), "", getCancelTaskType()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(11, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCancelTaskType() {
        return MethodType.methodType(Void.TYPE, XParticle$18.class);
    }

    /**
     * Cell 12; shares getTimesType with setTimes but links separately, and the constructor calls
     * it once.
     */
    private static void initTimes(XParticle$18 particle$18, int times) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12, Linkage.site(get(), MethodHandles.lookup(), "", getTimesType()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(12, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            handle.invokeExact(particle$18, times);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13, the last of the fourteen slots in Linkage.cells.
     */
    private static int getRepeat(XParticle$18 particle$18) {
        MethodHandle handle;
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13, Linkage.site(get(), MethodHandles.lookup(), "", getType3()), null);
            }
            catch (LinkageError e) {
                cell = Linkage.keep(13, null, e);
            }
        }
        try {
            CallSite callSite = (CallSite)cell.get();

            handle = callSite.getTarget();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
        try {
            return (int)handle.invokeExact(particle$18);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Per-index link result: either a resolved value or the LinkageError raised while resolving
     * it, never replaced once stored.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        /**
         * Fourteen slots, indices 0 to 13: one per call-site helper plus cell 1 for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet writes only into an empty slot; the following get returns whichever
            // Linkage won, which may differ from the one just built.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // Throws the stored error on every call, so a failed link never retries.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... args) {
            Object site;
            try {
                // args are the lookup, the name and the expected type, passed straight to the
                // bootstrap method.
                site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected MethodType; a mismatch would make the callers'
                // invokeExact fail later, so it is rejected here.
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            }
            catch (Error e) {
                // Errors pass through unchanged, so a LinkageError from the bootstrap keeps its
                // type; other throwables become a BootstrapMethodError.
                throw e;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return site;
        }

        static Object constant(MethodHandle bootstrap, Object ... args) {
            Object c;
            try {
                // Only bootstraps with a Lookup first and at least two parameters are accepted.
                boolean link = bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class;
                if (!link) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the type in args[2] makes invoke convert the bootstrap
                // result to that type, failing if it cannot.
                c = MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
            return c;
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError cause is returned as is; otherwise the exception type picks the
            // matching error, with IncompatibleClassChangeError as the fallback.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            }
            LinkageError match = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                match = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                match = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                match = new NoSuchFieldError(e.getMessage());
            }
            // The original cause, or the exception itself when it has none, is kept as the cause
            // for the stack trace.
            match.initCause(e.getCause() == null ? e : e.getCause());
            return match;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The cast to T is erased at runtime, so t is thrown as it is; the RuntimeException
            // return type only lets callers write throw before the call.
            throw (T) t;
        }
    }

}
