/*
 * Passes Bukkit weather-change events to the handlers of a listener provider, routing each step
 * through lazily linked method-handle call sites instead of direct calls. A static initializer
 * fills an int table, then decodes a string table, then builds a spec table from it.
 * createCallSite later splits one spec into a class name, member name, kind marker and descriptor
 * to resolve a handle. Each private static stub owns one Linkage cell, links it on first use
 * through the bootstrap handle, then calls the site's target with invokeExact. A failed link is
 * cached, so every later call to that stub rethrows the same error.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.world;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.World;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.weather.WeatherChangeEvent;

public class WeatherChangeEventHandler extends BukkitEventHandler {
    /**
     * Decoded strings; slot ints[0] holds the separator that createCallSite splits specs on.
     */
    private static String[] strings;
    /**
     * Member specs, selected by createCallSite through the call site name parsed as an index.
     */
    private static String[] specs;
    private static int[] ints;
    /**
     * Field types for field-kind specs, indexed by a number stored in the spec.
     */
    private static Class[] classes;

    static {
        // Order matters: initStrings sizes and indexes with ints and its decoders read ints, and
        // initSpecs copies out of strings, so reordering these calls would dereference a null
        // array.
        initInts();
        initStrings();
        initSpecs();
    }


    /**
     * Base64-decodes obj to text, then XORs each char with the key char at a running index that
     * starts at ints[0] and wraps modulo the key length; with a two-char key and start 0, chars 0
     * and 2 use key[0] and chars 1 and 3 use key[1].
     */
    private static String xorDecode(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] ks = key.toCharArray();
        int j = ints[0];
        for (char c : obj.toCharArray()) {
            sb.append((char) (c ^ ks[j % ks.length]));
            j++;
        }
        return sb.toString();
    }

    private static void initStrings() {
        // The array is sized by ints[8]; each slot is written once, in an order that does not
        // follow slot order.
        strings = new String[ints[8]];
        strings[ints[0]] = desDecrypt("", "");
        strings[ints[1]] = xorDecode("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[2]] = xorDecode("", "");
        strings[ints[4]] = desDecrypt("", "");
        strings[ints[5]] = desDecrypt("", "");
        strings[ints[7]] = desDecrypt("", "");
        strings[ints[6]] = decryptCipher("", "");
    }

    /**
     * Hashes key with a named digest to form the secret key and decrypts the Base64 ciphertext;
     * any exception prints its trace and yields null, which initSpecs then copies into specs
     * unchanged.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            SecretKeySpec k = new SecretKeySpec(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher c = Cipher.getInstance("");
            // ints[3] is 2, the length of a two-space literal, which is the value of
            // Cipher.DECRYPT_MODE.
            c.init(ints[3], k);
            return new String(c.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initSpecs() {
        // specs is sized by ints[6] and takes strings entries under a permuted mapping; for
        // example specs[ints[2]], which is specs[3], takes strings[ints[3]], which is strings[2].
        specs = new String[ints[6]];
        specs[ints[0]] = strings[ints[1]];
        specs[ints[2]] = strings[ints[3]];
        specs[ints[3]] = strings[ints[2]];
        specs[ints[4]] = strings[ints[4]];
        specs[ints[1]] = strings[ints[5]];
        specs[ints[7]] = strings[ints[7]];
        specs[ints[5]] = strings[ints[6]];
        classes = new Class[ints[0]];
    }

    private static void initInts() {
        ints = new int[9];
        ints[0] = (0x33 ^ 0x10 ^ (0x24 ^ 0x16)) & (137 + 191 - 148 + 33 ^ 45 + 85 - -27 + 39 ^ -" ".length());
        // Entries built from space-only literals are plain lengths: ints[1] is 1, ints[3] is 2 and
        // ints[2] is 3.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x33 ^ 0x27 ^ (0x6c ^ 0x7c);
        ints[5] = 0x49 ^ 0x4c;
        ints[6] = 0x56 ^ 0x3f ^ (0x43 ^ 0x2d);
        ints[7] = 0x72 ^ 0x74;
        ints[8] = 0xb0 ^ 0xb8;
    }

    // Bootstrap: resolves a method or field handle from the encoded spec selected by the call site name.
    private static CallSite createCallSite(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call site name is parsed as a decimal index into specs; a non-numeric name
            // throws NumberFormatException, which the catch below turns into a null return.
            String[] spec = specs[Integer.parseInt(s)].split(strings[ints[0]]);
            Class<?> declaringClass = Class.forName(spec[ints[0]]);
            String methodName = spec[ints[1]];
            MethodHandle methodHandle;
            MethodType methodDesc;
            Class<?> type;
            // The member kind is the length of the spec's fourth field (ints[2], which is 3): up
            // to 2 means a method, anything longer a field.
            int refKind = spec[ints[2]].length();
            if (refKind <= ints[3]) {
                // For methods the third field (ints[3]) is a JVM descriptor resolved with this
                // class's loader; kind 2 gives a virtual handle whose receiver becomes the first
                // parameter, and smaller kinds give a static handle.
                methodDesc = MethodType.fromMethodDescriptorString(spec[ints[3]], WeatherChangeEventHandler.class.getClassLoader());
                if (refKind == ints[3]) methodHandle = lookup.findVirtual(declaringClass, methodName, methodDesc);
                else methodHandle = lookup.findStatic(declaringClass, methodName, methodDesc);
            } else {
                // For fields the third field is an index into classes giving the field type; kind
                // 3 gives an instance getter, and the other kinds pick a static getter, setter or
                // static setter by comparison with ints[4] and ints[5].
                type = classes[Integer.parseInt(spec[ints[3]])];
                if (refKind == ints[2]) methodHandle = lookup.findGetter(declaringClass, methodName, type);
                else if (refKind == ints[4])
                    methodHandle = lookup.findStaticGetter(declaringClass, methodName, type);
                else if (refKind == ints[5]) methodHandle = lookup.findSetter(declaringClass, methodName, type);
                else methodHandle = lookup.findStaticSetter(declaringClass, methodName, type);
            }
            // A ConstantCallSite keeps its target for good, which is what lets each stub cache the
            // site in its Linkage cell.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null return is rejected by Linkage.linkSite as a ClassCastException wrapped in
        // BootstrapMethodError, which the calling stub then caches.
        return null;
    }

    @Override
    public void handleEvent(Event event) {
        // The cast makes any other Event type fail here with ClassCastException before call site
        // cell 0 is used.
        invokeHandleEvent(this, (WeatherChangeEvent) event);
    }

    /**
     * Handles a {@link WeatherChangeEvent} by running each handler of the core's
     * {@link ListenerProvider} with the event's world and the event.
     *
     * @param event the WeatherChangeEvent that was invoked
     */
    @EventHandler
    public void handleEvent(WeatherChangeEvent event) {
        // Evaluated inside out: the cloud core is fetched, converted to a BukkitCore, then asked
        // for its provider, each through its own call site.
        ListenerProvider provider = getListenerProvider(toBukkitCore(getCloudCore()));
        // getWorld(event) is inside the lambda, so its call site runs again each time the provider
        // invokes the lambda, not once per event.
        invokeOnProvider(provider, (e) -> dispatchWeather(e,
                getWorld(event), event));
    }

    /**
     * Like decryptCipher but for DES: Arrays.copyOf truncates or zero-pads the digest to ints[8]
     * bytes to form the key; errors print and yield null.
     */
    private static String desDecrypt(String obj, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(md.digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher c = Cipher.getInstance("DES");
            c.init(ints[3], secretKey);
            return new String(c.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    // Lazily linked call sites, one cell per site.
    private static final class Linkage {

        /**
         * Eight cells, one per stub: 0 invokeHandleEvent, 1 bootstrap handle, 2 invokeOnProvider,
         * 3 getListenerProvider, 4 toBukkitCore, 5 getCloudCore, 6 dispatchWeather, 7 getWorld.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        /**
         * Callers store either a value with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet keeps only the first result for a cell; a thread that loses a linking race
         * gets the winner's entry from cells.get, so all callers share one site or one cached
         * error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * A cached error is rethrown on every access, so a cell that failed once never retries
         * linking.
         */
        Object get() { if (error != null) throw error; return value; }

        /**
         * Calls the bootstrap with (lookup, name, type); Errors pass through unchanged and any
         * other throwable becomes BootstrapMethodError.
         */
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // Checking the target type against arguments[2] ensures each stub's later
                // invokeExact sees exactly the type it requested.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError: a LinkageError cause is returned as
         * is, otherwise the exception type picks the Error subclass and anything unmatched becomes
         * IncompatibleClassChangeError; a NoSuchMethodException without a cause becomes a
         * NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause()); return error;
        }

        /**
         * Rethrows any throwable through an unchecked generic cast, so checked exceptions from a
         * target reach callers unwrapped; the return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
    }

    private static void invokeHandleEvent(WeatherChangeEventHandler handler, WeatherChangeEvent event) {
        // An empty cell means not yet linked; concurrent first calls may each link, but keep lets
        // only one result stand.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try { linked = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", invokeHandleEventType()), null); } catch (LinkageError error) { linked = Linkage.keep(0, null, error); }
        }
        // invokeExact requires the static argument and return types here to equal
        // invokeHandleEventType exactly, so the two must change together.
        try { ((CallSite) linked.get()).getTarget().invokeExact(handler, event); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    /**
     * Resolves a static method of this class with the bootstrapType signature once, caching either
     * its handle or the mapped LinkageError in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WeatherChangeEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); } catch (LinkageError error) { linked = Linkage.keep(1, null, error); }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        // Same shape as createCallSite: (Lookup, String, MethodType) returning CallSite.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType invokeHandleEventType() {
        Class<?>[] parameters = new Class<?>[] { WeatherChangeEventHandler.class, WeatherChangeEvent.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2; the raw Runnabled in the site type matches the erased parameter type that
     * invokeExact sees.
     */
    private static void invokeOnProvider(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnable) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try { linked = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", invokeOnProviderType()), null); } catch (LinkageError error) { linked = Linkage.keep(2, null, error); }
        }
        try { ((CallSite) linked.get()).getTarget().invokeExact(provider, runnable); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static MethodType invokeOnProviderType() {
        Class<?>[] parameters = new Class<?>[] { ListenerProvider.class, Runnabled.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static ListenerProvider getListenerProvider(BukkitCore core) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try { linked = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getListenerProviderType()), null); } catch (LinkageError error) { linked = Linkage.keep(3, null, error); }
        }
        // The cast fixes the symbolic return type that invokeExact checks against
        // getListenerProviderType.
        try { return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static MethodType getListenerProviderType() {
        Class<?>[] parameters = new Class<?>[] { BukkitCore.class };
        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    private static BukkitCore toBukkitCore(CloudBasedCore cloudCore) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try { linked = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null); } catch (LinkageError error) { linked = Linkage.keep(4, null, error); }
        }
        // Cell 4; the site type is (CloudBasedCore)BukkitCore.
        try { return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudCore); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static MethodType toBukkitCoreType() {
        Class<?>[] parameters = new Class<?>[] { CloudBasedCore.class };
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try { linked = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getCloudCoreType()), null); } catch (LinkageError error) { linked = Linkage.keep(5, null, error); }
        }
        // Cell 5 takes no arguments; its site type is ()CloudBasedCore.
        try { return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact(); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static MethodType getCloudCoreType() {
        Class<?>[] parameters = new Class<?>[] {  };
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static void dispatchWeather(BukkitHandler handler, World world, WeatherChangeEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try { linked = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", dispatchWeatherType()), null); } catch (LinkageError error) { linked = Linkage.keep(6, null, error); }
        }
        // Cell 6 passes handler, world and event in the order dispatchWeatherType lists them.
        try { ((CallSite) linked.get()).getTarget().invokeExact(handler, world, event); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static MethodType dispatchWeatherType() {
        Class<?>[] parameters = new Class<?>[] { BukkitHandler.class, World.class, WeatherChangeEvent.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static World getWorld(WeatherChangeEvent event) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try { linked = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", getWorldType()), null); } catch (LinkageError error) { linked = Linkage.keep(7, null, error); }
        }
        // Cell 7 maps an event to its World through the site's target.
        try { return (World) ((CallSite) linked.get()).getTarget().invokeExact(event); } catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static MethodType getWorldType() {
        Class<?>[] parameters = new Class<?>[] { WeatherChangeEvent.class };
        return MethodType.methodType(World.class, parameters);
    }

}
