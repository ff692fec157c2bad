/*
 * Keeps named Countdown objects for a GameAPI in a map. create builds a Countdown bound to this
 * adapter and stores it under its name, get looks one up and casts it, and the two remove methods
 * take it out by name or by the key read from the countdown. None of these touch the map directly:
 * each goes through a private static helper that, on first use, asks the bootstrap method to
 * resolve a member described in the decoded site table and then calls it with invokeExact. The
 * static initializer must finish before any helper runs, and each resolved call site, or its
 * linkage error, is cached once per Linkage cell.
 */
package net.galrevik.gameapi.countdown;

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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.GameAdapter;

public class CountdownGameAdapter
extends GameAdapter<Countdown> {
    /**
     * Raw HashMap, so get casts what comes back to Countdown; the constructor assigns it through
     * setCountdowns and the public methods reach it only through the getCountdownsFor helpers.
     */
    public HashMap<String, Countdown> countdowns;
    /**
     * Filled by initSiteNames from encryptedStrings and indexed by the decimal name that bootstrap
     * receives.
     */
    private static String[] siteNames;
    /**
     * Field types for getter and setter entries, picked by the index in the fourth part of a site
     * entry; it holds only HashMap.
     */
    private static Class[] siteTypes;
    /**
     * Decrypted strings; slot constants[0] doubles as the separator that bootstrap splits site
     * entries on, and a slot is null if its decryption failed.
     */
    private static String[] encryptedStrings;
    /**
     * Index table for every other array in this class and for a few sizes, so it must be filled
     * before anything else reads it.
     */
    private static int[] constants;

    // Constants first: the string tables are indexed through them
    static {
        // encryptedStrings must exist before initSiteNames, which copies from it, and before any
        // helper runs bootstrap, which splits on one of its slots.
        initConstants();
        initEncryptedStrings();
        initSiteNames();
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each char with the key char at position j
     * modulo the key length, with j starting at constants[0], so a three-char key repeats every
     * three input chars.
     */
    private static String decodeXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int j = constants[0];
        for (char c : input.toCharArray()) {
            output.append((char)(c ^ keyChars[j % keyChars.length]));
            " ".length();
            ++j;
        }
        return String.valueOf(output);
    }

    /**
     * Hashes the key string to form the secret key, Base64-decodes the input and runs it through
     * the cipher in mode constants[3], which is 2, the value of Cipher.DECRYPT_MODE. Any failure
     * is printed and yields null, so the caller stores null in that table slot instead of stopping
     * class initialization.
     */
    private static String decryptCipher(String input, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies decrypted strings into siteNames through a shuffled index mapping, so a site slot and
     * the encryptedStrings slot that feeds it are generally different; siteTypes is built here too
     * because bootstrap reads both.
     */
    private static void initSiteNames() {
        CountdownGameAdapter.siteNames = new String[constants[6]];
        CountdownGameAdapter.siteNames[constants[2]] = CountdownGameAdapter.encryptedStrings[constants[1]];
        CountdownGameAdapter.siteNames[constants[5]] = CountdownGameAdapter.encryptedStrings[constants[3]];
        CountdownGameAdapter.siteNames[constants[3]] = CountdownGameAdapter.encryptedStrings[constants[2]];
        CountdownGameAdapter.siteNames[constants[4]] = CountdownGameAdapter.encryptedStrings[constants[4]];
        CountdownGameAdapter.siteNames[constants[0]] = CountdownGameAdapter.encryptedStrings[constants[5]];
        CountdownGameAdapter.siteNames[constants[1]] = CountdownGameAdapter.encryptedStrings[constants[6]];
        CountdownGameAdapter.siteTypes = new Class[constants[1]];
        CountdownGameAdapter.siteTypes[constants[0]] = HashMap.class;
    }

    /**
     * Same steps as decryptCipher but for DES: Arrays.copyOf cuts the digest to constants[8]
     * bytes, or zero-pads it up to that length, before it becomes the DES key.
     */
    private static String decryptDesCipher(String input, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills each slot once at class load; slots decoded by different routines sit side by side,
     * and any routine that fails leaves null in its slot.
     */
    private static void initEncryptedStrings() {
        CountdownGameAdapter.encryptedStrings = new String[constants[7]];
        CountdownGameAdapter.encryptedStrings[constants[0]] = CountdownGameAdapter.decryptCipher("", "");
        CountdownGameAdapter.encryptedStrings[constants[1]] = CountdownGameAdapter.decryptCipher("", "");
        CountdownGameAdapter.encryptedStrings[constants[3]] = CountdownGameAdapter.decryptCipher("", "");
        CountdownGameAdapter.encryptedStrings[constants[2]] = CountdownGameAdapter.decryptCipher("", "");
        CountdownGameAdapter.encryptedStrings[constants[4]] = CountdownGameAdapter.decryptDesCipher("", "");
        CountdownGameAdapter.encryptedStrings[constants[5]] = CountdownGameAdapter.decodeXor("", "");
        CountdownGameAdapter.encryptedStrings[constants[6]] = CountdownGameAdapter.decryptDesCipher("", "");
    }

    /**
     * constants[1], constants[3] and constants[2] come from string lengths and equal 1, 2 and 3;
     * the others are fixed integer expressions evaluated once here.
     */
    private static void initConstants() {
        CountdownGameAdapter.constants = new int[9];
        CountdownGameAdapter.constants[0] = (26 + 34 - -41 + 28 ^ 61 + 150 - 194 + 136) & (0x6f ^ 0x2D ^ (0x43 ^ 0x19) ^ -" ".length());
        CountdownGameAdapter.constants[1] = " ".length();
        CountdownGameAdapter.constants[2] = "   ".length();
        CountdownGameAdapter.constants[3] = "  ".length();
        CountdownGameAdapter.constants[4] = 68 + 128 - 154 + 150 ^ 162 + 133 - 223 + 124;
        CountdownGameAdapter.constants[5] = 0x71 ^ 0x74;
        CountdownGameAdapter.constants[6] = 0xA9 ^ 0x8D ^ (0x4C ^ 0x6E);
        CountdownGameAdapter.constants[7] = 105 + 3 - 72 + 92 ^ 65 + 71 - 103 + 102;
        CountdownGameAdapter.constants[8] = 0x7F ^ 0x22 ^ (0x28 ^ 0x7D);
    }

    /**
     * Removes by name through removeKey; whatever the helper returns is dropped.
     */
    public void remove(String name) {
        CountdownGameAdapter.removeKey(CountdownGameAdapter.getCountdownsForRemoveKey(this), name);
    }

    /**
     * The map is assigned through setCountdowns, so the first instance built is where the setter
     * call site gets linked.
     */
    public CountdownGameAdapter(GameAPI api) {
        super(api);
        CountdownGameAdapter.setCountdowns(this, new HashMap());
    }

    /**
     * The raw map helper gives back Object, hence the cast to Countdown.
     */
    public Countdown get(String name) {
        return (Countdown)CountdownGameAdapter.mapGet(CountdownGameAdapter.getCountdownsForGet(this), name);
    }

    /**
     * Passes this adapter into the new Countdown, stores it under the given name through mapPut
     * and returns it whatever mapPut returns.
     */
    public Countdown create(String name, int time, long call) {
        Countdown countdown = new Countdown(this, name, time, call);
        CountdownGameAdapter.mapPut(CountdownGameAdapter.getCountdownsForPut(this), name, countdown);
        return countdown;
    }

    /**
     * Removes by the String key that getCountdownKey reads from the countdown itself, not by the
     * Countdown object.
     */
    public void remove(Countdown countdown) {
        CountdownGameAdapter.mapRemove(CountdownGameAdapter.getCountdownsForRemove(this), CountdownGameAdapter.getCountdownKey(countdown));
    }

    /**
     * Pattern shared by every helper below: read the cell, link on first use, then call the
     * target. Linking builds a call site from the bootstrap handle with the expected MethodType; a
     * LinkageError is stored in the same cell, so every later call rethrows it instead of
     * retrying.
     */
    private static Object removeKey(HashMap map, Object key) {
        Linkage site$ = Linkage.cells.get(constants[0]);
        if (site$ == null) {
            try {
                // Arguments reach Linkage.site as (lookup, name, type), and site compares the
                // built target's type with the third one, here (HashMap, Object) Object.
                site$ = Linkage.keep(constants[0], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.mapAccessType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(constants[0], null, e);
            }
        }
        try {
            // invokeExact needs the static types at the call to equal the target type exactly,
            // which is why the arguments are held in locals typed HashMap and Object and the
            // result is cast to Object.
            HashMap hashMap = map;
            Object object = key;
            return (Object)((CallSite)site$.get()).getTarget().invokeExact(hashMap, object);
        }
        catch (Throwable throwable) {
            // pass rethrows the original Throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler, since pass never returns.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finds the static bootstrap method of this class by name and by bootstrapMethodType, caching
     * the handle in cell constants[1]; a ReflectiveOperationException is turned into the matching
     * LinkageError through failure so that it can be cached like any other.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage site$ = Linkage.cells.get(constants[1]);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(constants[1], MethodHandles.lookup().findStatic(CountdownGameAdapter.class, "", CountdownGameAdapter.bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException re) {
                site$ = Linkage.keep(constants[1], null, Linkage.failure(re));
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(constants[1], null, e);
            }
        }
        return (MethodHandle)site$.get();
    }

    /**
     * Gives (Lookup, String, MethodType) CallSite, the exact signature of bootstrap, which
     * findStatic requires to match.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = MethodHandles.Lookup.class;
        classArray[constants[1]] = String.class;
        classArray[constants[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    // Each site entry holds owner class, member name, an access-kind marker and a descriptor or type index
    private static CallSite bootstrap(MethodHandles.Lookup caller, String constantName, MethodType expectedType) throws IllegalAccessException, NoSuchMethodException {
        // The name received is parsed as a decimal index into siteNames. The length of the third
        // part picks the access kind: up to 2 means a method whose descriptor is the fourth part,
        // with exactly 2 for virtual and shorter for static; 3 means an instance getter; other
        // lengths select a static getter, a setter or, by default, a static setter, typed through
        // siteTypes. For example, a two-character marker leads to findVirtual.
        try {
            String constant = siteNames[Integer.parseInt(constantName)];
            String[] split = constant.split(encryptedStrings[constants[0]]);
            Class<?> delegateClass = Class.forName(split[constants[0]]);
            String delegateName = split[constants[1]];
            MethodHandle target = null;
            int opCode = split[constants[2]].length();
            if (opCode <= constants[3]) {
                // The descriptor is resolved with this class's loader, so the classes it names are
                // looked up from the same loader as this class.
                MethodType mt = MethodType.fromMethodDescriptorString(split[constants[3]], CountdownGameAdapter.class.getClassLoader());
                if (opCode == constants[3]) {
                    target = caller.findVirtual(delegateClass, delegateName, mt);
                } else {
                    target = caller.findStatic(delegateClass, delegateName, mt);
                }
            } else {
                Class<?> delegateType = siteTypes[Integer.parseInt(split[constants[3]])];
                if (opCode == constants[2]) {
                    target = caller.findGetter(delegateClass, delegateName, delegateType);
                } else if (opCode == constants[4]) {
                    target = caller.findStaticGetter(delegateClass, delegateName, delegateType);
                } else if (opCode == constants[5]) {
                    target = caller.findSetter(delegateClass, delegateName, delegateType);
                } else {
                    target = caller.findStaticSetter(delegateClass, delegateName, delegateType);
                }
            }
            // A ConstantCallSite fixes the target for good, which fits the one-time caching in the
            // Linkage cells.
            return new ConstantCallSite(target);
        }
        catch (Exception e) {
            // Any failure is printed and gives null; Linkage.site then rejects null as not a
            // CallSite, throws ClassCastException and wraps it in BootstrapMethodError, which the
            // calling helper caches as its LinkageError.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * (HashMap, Object) Object, shared by removeKey, mapGet and mapRemove, whose call sites are
     * all checked against it.
     */
    private static MethodType mapAccessType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[constants[0]] = HashMap.class;
        classArray[constants[1]] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Reads the countdowns map for remove(String) through cell 2; its site must produce a
     * (CountdownGameAdapter) HashMap target.
     */
    private static HashMap getCountdownsForRemoveKey(CountdownGameAdapter instance) {
        Linkage site$ = Linkage.cells.get(2);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.adapterMapType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(2, null, e);
            }
        }
        try {
            CountdownGameAdapter countdownGameAdapter = instance;
            return (HashMap)((CallSite)site$.get()).getTarget().invokeExact(countdownGameAdapter);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (CountdownGameAdapter) HashMap, shared by the four getCountdownsFor helpers.
     */
    private static MethodType adapterMapType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = CountdownGameAdapter.class;
        return MethodType.methodType(HashMap.class, classArray);
    }

    /**
     * Same linking and call as removeKey but in cell 3; separate cells give each helper its own
     * call site even where the types agree.
     */
    private static Object mapGet(HashMap map, Object key) {
        Linkage site$ = Linkage.cells.get(3);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.mapAccessType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(3, null, e);
            }
        }
        try {
            HashMap hashMap = map;
            Object object = key;
            return (Object)((CallSite)site$.get()).getTarget().invokeExact(hashMap, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Map read for get, kept in cell constants[4] with the same type as the other map reads.
     */
    private static HashMap getCountdownsForGet(CountdownGameAdapter instance) {
        Linkage site$ = Linkage.cells.get(constants[4]);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(constants[4], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.adapterMapType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(constants[4], null, e);
            }
        }
        try {
            CountdownGameAdapter countdownGameAdapter = instance;
            return (HashMap)((CallSite)site$.get()).getTarget().invokeExact(countdownGameAdapter);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Uses the (HashMap, Object) Object type like mapGet, linked in cell constants[5].
     */
    private static Object mapRemove(HashMap map, Object key) {
        Linkage site$ = Linkage.cells.get(constants[5]);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(constants[5], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.mapAccessType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(constants[5], null, e);
            }
        }
        try {
            HashMap hashMap = map;
            Object object = key;
            return (Object)((CallSite)site$.get()).getTarget().invokeExact(hashMap, object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Map read for remove(Countdown), kept in cell constants[6].
     */
    private static HashMap getCountdownsForRemove(CountdownGameAdapter instance) {
        Linkage site$ = Linkage.cells.get(constants[6]);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(constants[6], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.adapterMapType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(constants[6], null, e);
            }
        }
        try {
            CountdownGameAdapter countdownGameAdapter = instance;
            return (HashMap)((CallSite)site$.get()).getTarget().invokeExact(countdownGameAdapter);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Reads the String key from a Countdown through cell constants[7]; the cast to String is part
     * of the exact call type (Countdown) String.
     */
    private static String getCountdownKey(Countdown instance) {
        Linkage site$ = Linkage.cells.get(constants[7]);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(constants[7], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.countdownKeyType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(constants[7], null, e);
            }
        }
        try {
            Countdown countdown = instance;
            return (String)((CallSite)site$.get()).getTarget().invokeExact(countdown);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (Countdown) String for getCountdownKey.
     */
    private static MethodType countdownKeyType() {
        Class<?>[] classArray = new Class[constants[1]];
        classArray[constants[0]] = Countdown.class;
        return MethodType.methodType(String.class, classArray);
    }

    /**
     * Three-argument form in cell constants[8]: the value travels as Object, so the call type is
     * (HashMap, Object, Object) Object from mapPutType.
     */
    private static Object mapPut(HashMap map, Object key, Object value) {
        Linkage site$ = Linkage.cells.get(constants[8]);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(constants[8], Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.mapPutType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(constants[8], null, e);
            }
        }
        try {
            HashMap hashMap = map;
            Object object = key;
            Object object2 = value;
            return (Object)((CallSite)site$.get()).getTarget().invokeExact(hashMap, object, object2);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType mapPutType() {
        Class<?>[] classArray = new Class[constants[2]];
        classArray[constants[0]] = HashMap.class;
        classArray[constants[1]] = Object.class;
        classArray[constants[3]] = Object.class;
        return MethodType.methodType(Object.class, classArray);
    }

    /**
     * Map read for create, kept in cell 9.
     */
    private static HashMap getCountdownsForPut(CountdownGameAdapter instance) {
        Linkage site$ = Linkage.cells.get(9);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.adapterMapType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(9, null, e);
            }
        }
        try {
            CountdownGameAdapter countdownGameAdapter = instance;
            return (HashMap)((CallSite)site$.get()).getTarget().invokeExact(countdownGameAdapter);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Assigns the map through cell 10; the invokeExact statement has no cast, so its call type
     * returns void, which matches setCountdownsType.
     */
    private static void setCountdowns(CountdownGameAdapter instance, HashMap value) {
        Linkage site$ = Linkage.cells.get(10);
        if (site$ == null) {
            try {
                site$ = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", CountdownGameAdapter.setCountdownsType()), null);
            }
            catch (LinkageError e) {
                site$ = Linkage.keep(10, null, e);
            }
        }
        try {
            CountdownGameAdapter countdownGameAdapter = instance;
            HashMap hashMap = value;
            ((CallSite)site$.get()).getTarget().invokeExact(countdownGameAdapter, hashMap);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Void.TYPE is the primitive void class, which MethodType needs for a target that returns
     * nothing.
     */
    private static MethodType setCountdownsType() {
        Class<?>[] classArray = new Class[constants[3]];
        classArray[constants[0]] = CountdownGameAdapter.class;
        classArray[constants[1]] = HashMap.class;
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * One immutable cached outcome per cell: either a linked value or the LinkageError raised
     * while linking.
     */
    private static final class Linkage {
        /**
         * Eleven slots, so every helper's cell index, whether constant or literal, must be below
         * 11 and unshared, or keep would hand one helper another helper's site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when two threads link at once the first
         * result wins and both get it back from the final read.
         */
        static Linkage keep(int cell, Object result, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(result, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a failed link fails the same way each
         * time without retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Checks that the bootstrap handle takes at least two parameters with a Lookup first,
         * invokes it with the arguments, then passes the result through an identity handle for the
         * class in arguments[2], which converts it to that type. Errors pass through unchanged;
         * any other Throwable becomes a BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object rawValue = bootstrap.invokeWithArguments(arguments);
                return MethodHandles.identity((Class)arguments[2]).invoke(rawValue);
            }
            catch (Throwable throwable) {
                if (throwable instanceof Error) {
                    Error e = (Error)throwable;
                    throw e;
                }
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2]; for example, a getter target typed (CountdownGameAdapter)
         * HashMap, returned where (HashMap, Object) Object was asked for, fails with
         * WrongMethodTypeException wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite)made;
                if (!site.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Throwable throwable) {
                if (throwable instanceof Error) {
                    Error e = (Error)throwable;
                    throw e;
                }
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception maps
         * by type to IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
         * IncompatibleClassChangeError, and takes the original cause, or the exception itself if
         * there is none, as its cause.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            Throwable cause;
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError)reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }
            error.initCause(cause = reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        /**
         * The unchecked cast lets any Throwable leave a method that declares none: T is inferred
         * as RuntimeException at the call sites, and the erased cast performs no check.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
